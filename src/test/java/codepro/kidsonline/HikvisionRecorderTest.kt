/*
 * Tests the Hikvision path, with class 102 giving three channels and 109 a failed login, through
 * HCNetSDK and the PlayM4 Player, whose state it reads back. cards opens the list and waits for
 * three rows, and tapFirstCard opens the first row's full screen through ScreenTest.tapToOpen. The
 * tests check the previews, sound muting across stop and restart, and login counts as screens
 * close. They also check the screenshot, back and zoom buttons.
 */
package codepro.kidsonline

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.SystemClock
import android.provider.MediaStore
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import codepro.kidsonline.cameraCCTV.netsdk.CameraLivePreviewChannelDetailActivity
import codepro.kidsonline.cameraCCTV.netsdk.CameraLivePreviewChannelDetailActivity.Companion.EXTRA_ID_LOGIN_HIK
import com.hikvision.netsdk.HCNetSDK
import org.MediaPlayer.PlayM4.Player
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream

/**
 * RecyclerView has children only for rows it has laid out, so the screen size limits how high
 * childCount can go.
 */
@Config(qualifiers = "w411dp-h891dp")
class HikvisionRecorderTest : ScreenTest() {

    /**
     * A port counts only while it is playing and bound to this surface's holder; a stopped port on
     * the same holder is ignored.
     */
    private fun playingPort(surface: SurfaceView) =
        Player.getInstance().ports().entries.firstOrNull { it.value.playing && it.value.window === surface.holder }?.key

    private fun cards(): RecyclerView {
        val cards = open(102).findViewById<RecyclerView>(R.id.recyclerViewHik)
        // childCount counts laid-out rows, so this also waits for the list's layout.
        assertTrue(Host.waitUntil { cards.childCount == 3 })
        return cards
    }

    private fun tapFirstCard() = cards().getChildAt(0).let { tapToOpen<CameraLivePreviewChannelDetailActivity>(list.get(), it) }

    @Test
    fun aCardPerAvailableChannelEachPlayingItsPreview() {
        val cards = cards()
        assertEquals(View.VISIBLE, cards.visibility)
        val titles = (0..2).map { cards.getChildAt(it).findViewById<TextView>(R.id.tvTitle).text.toString() }
        assertEquals(listOf("CAM 1", "CAM 2", "CAM 33"), titles)
        assertTrue(Host.waitUntil { (0..2).all { playingPort(cards.getChildAt(it).findViewById(R.id.cameraSurfaceView)) != null } })
        // The probes' streams are stopped; the recorder plays the three previews.
        cards.getChildAt(0).performClick()
        // The click only records the start intent here; it is read for the list's login id, on
        // which exactly the three previews play.
        val user = shadowOf(list.get()).nextStartedActivity.getIntExtra(EXTRA_ID_LOGIN_HIK, -1)
        assertEquals(3, HCNetSDK.getInstance().plays(user))
    }

    @Test
    fun aFailedLoginShowsTheNoDataView() {
        val noData = open(109).findViewById<View>(R.id.tvNoData)
        assertTrue(Host.waitUntil { noData.visibility == View.VISIBLE })
    }

    @Test
    fun theFullScreenChannelPlaysWithItsSoundMutedWhileTheAppIsLeft() {
        val detail = tapFirstCard()
        val screen = detail.get()
        // The count is taken after the detail screen is set up, so it already includes that
        // screen's own login.
        val logins = HCNetSDK.getInstance().logins()
        val listUser = screen.intent.getIntExtra(EXTRA_ID_LOGIN_HIK, -1)
        assertEquals("CAM 1", screen.findViewById<TextView>(R.id.tvTitle).text)
        var port: Int? = null
        assertTrue(Host.waitUntil { playingPort(screen.findViewById(R.id.cameraSurfaceView))?.also { port = it } != null })
        // Once the preview has started, HikSDKModel's retry loop ends and no longer runs the clock on.
        Thread.sleep(100)
        // The clock moving less than 2 s across 200 ms of real time shows that nothing keeps
        // advancing the looper in the background.
        val clock = SystemClock.uptimeMillis()
        Thread.sleep(200)
        assertTrue(SystemClock.uptimeMillis() - clock < 2000)

        screen.findViewById<View>(R.id.fmSound).performClick()
        assertEquals(port, Player.getInstance().soundPort())
        assertEquals(R.drawable.camera_unmute, shadowOf(screen.findViewById<ImageView>(R.id.imvSound).drawable).createdFromResId)
        // While stopped, no port has sound (-1); restarting gives the sound back to the same port,
        // and a later tap mutes it.
        detail.pause().stop()
        assertEquals(-1, Player.getInstance().soundPort())
        detail.restart().start().resume()
        assertEquals(port, Player.getInstance().soundPort())
        screen.findViewById<View>(R.id.fmSound).performClick()
        assertEquals(-1, Player.getInstance().soundPort())
        assertEquals(R.drawable.camera_mute, shadowOf(screen.findViewById<ImageView>(R.id.imvSound).drawable).createdFromResId)

        val state = Bundle()
        detail.saveInstanceState(state)
        // The play port is kept in the saved state under playPort.
        assertEquals(port, state.getInt("playPort", -1))
        // The screen plays on its own login and ends it; the list's goes on until the list closes.
        assertEquals(logins + 1, HCNetSDK.getInstance().logins())
        // Closing the detail screen ends only its own login, and the list's three previews keep
        // playing on the list's login until the list closes.
        detail.pause().stop().destroy()
        assertEquals(logins, HCNetSDK.getInstance().logins())
        assertEquals(3, HCNetSDK.getInstance().plays(listUser))
        list.pause().stop().destroy()
        assertEquals(logins - 1, HCNetSDK.getInstance().logins())
    }

    @Test
    fun theScreenshotZoomAndBackButtonsWork() {
        val screen = tapFirstCard().get()
        val jpeg = ByteArrayOutputStream()
        val resolver = shadowOf(screen.contentResolver)
        // The first insert of a screen's resolver answers .../1.
        resolver.registerOutputStream(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath("1").build(), jpeg)
        // The output stream registered above for .../1 receives the screenshot, so its bytes can
        // be checked.
        screen.findViewById<View>(R.id.ivCapScreen).performClick()
        assertTrue(Host.waitUntil { ShadowToast.getTextOfLatestToast() == screen.getString(R.string.camera_screen_shot_success) })
        val saved = resolver.insertStatements.last().contentValues
        assertEquals("image/jpeg", saved.getAsString(MediaStore.MediaColumns.MIME_TYPE))
        assertEquals("DCIM/Camera", saved.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        // FF D8 is the JPEG start-of-image marker, so the saved bytes really are JPEG.
        assertArrayEquals(byteArrayOf(0xFF.toByte(), 0xD8.toByte()), jpeg.toByteArray().copyOf(2))

        screen.findViewById<View>(R.id.imvAction).performClick()
        // imvAction finishes the screen here, as a back button.
        assertTrue(screen.isFinishing)

        val zoomed = tapFirstCard().get()
        zoomed.findViewById<View>(R.id.fmZoom).performClick()
        // Zoom must leave the screen asking for landscape; waitUntil allows for the change being
        // made by posted work.
        assertTrue(Host.waitUntil { zoomed.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE })
    }
}

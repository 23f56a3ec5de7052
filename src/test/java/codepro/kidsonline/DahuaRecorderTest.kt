/*
 * Tests the Dahua path through INetSDK and IPlaySDK, whose state it reads back: class 101 logs in
 * and gets one card per channel, 107 and 108 fail with mapped messages, and a tapped card plays
 * full screen. portShowing scans player ports 1 to 1000 for the one drawing into a view, so null
 * means no open port draws there. The last test ties the detail screen's port and the list's login
 * to their screens' lifetimes.
 */
package codepro.kidsonline

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import codepro.kidsonline.cameraCCTV.ConfigAccountCameraDialog
import codepro.kidsonline.cameraCCTV.netsdk.CameraLivePreviewChannelDetailActivity
import codepro.kidsonline.cameraCCTV.netsdk.CameraLivePreviewChannelDetailActivity.Companion.EXTRA_CHN
import codepro.kidsonline.cameraCCTV.netsdk.CameraLivePreviewChannelDetailActivity.Companion.EXTRA_ID_LOGIN_DAHUA
import codepro.kidsonline.cameraCCTV.netsdk.CameraLivePreviewChannelDetailActivity.Companion.EXTRA_TYPE_CAMERA
import com.company.NetSDK.INetSDK
import com.company.PlaySDK.IPlaySDK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class DahuaRecorderTest : ScreenTest() {

    /** The player port that shows on the view, or null. */
    private fun portShowing(view: View) = (1..1000).firstOrNull { IPlaySDK.port(it)?.view === view }

    @Test
    fun oneAccountIsTakenAtOnceWithACardPerChannel() {
        val screen = open(101)
        val cards = screen.findViewById<ViewGroup>(R.id.lnCamera)
        // Waiting for progress to be GONE as well makes sure loading has ended, not just that four
        // cards exist.
        assertTrue(Host.waitUntil { cards.childCount == 4 && screen.findViewById<View>(R.id.progress).visibility == View.GONE })
        // A single account means the chooser dialog is never shown.
        assertNull(screen.supportFragmentManager.findFragmentByTag(ConfigAccountCameraDialog.TAG))
        for (i in 0 until 4) {
            val card = cards.getChildAt(i)
            assertEquals("Camera ${i + 1}", card.findViewById<TextView>(R.id.tvTitle).text)
            // Channel index 2 is the offline one in class 101's data: its card shows the error
            // view instead of the surface.
            assertEquals(if (i == 2) View.VISIBLE else View.GONE, card.findViewById<View>(R.id.cvError).visibility)
            assertEquals(if (i == 2) View.GONE else View.VISIBLE, card.findViewById<View>(R.id.cameraSurfaceView).visibility)
        }
        // The offline channel's player port is closed again.
        val offline = cards.getChildAt(2).findViewById<View>(R.id.cameraSurfaceView)
        assertNull(portShowing(offline))
    }

    @Test
    fun aFailedLoginShowsTheMappedError() {
        // Class 107 has a wrong password and class 108 an unreachable recorder; each maps to its
        // own string resource.
        for ((classId, message) in listOf(107 to R.string.NET_LOGIN_ERROR_PASSWORD, 108 to R.string.NET_LOGIN_ERROR_CONNECT)) {
            val screen = open(classId)
            assertTrue(Host.waitUntil { ShadowToast.getTextOfLatestToast() == screen.getString(message) })
            assertEquals(0, screen.findViewById<ViewGroup>(R.id.lnCamera).childCount)
        }
    }

    @Test
    fun aTappedCardPlaysFullScreenWithItsSoundAndReleasesItsPort() {
        val cards = open(101).findViewById<ViewGroup>(R.id.lnCamera)
        assertTrue(Host.waitUntil { cards.childCount == 4 })
        // A screen left at once plays nothing.
        val left = tapToOpen<CameraLivePreviewChannelDetailActivity>(list.get(), cards.getChildAt(1).findViewById(R.id.cvMain))
        val leftSurface = left.get().findViewById<View>(R.id.cameraSurfaceView)
        // The screen is destroyed before the looper runs, so any player start comes after destroy;
        // a null port means nothing plays on the dead surface.
        left.pause().stop().destroy()
        Host.waitUntil(1) { false }
        assertNull(portShowing(leftSurface))

        val detail = tapToOpen<CameraLivePreviewChannelDetailActivity>(list.get(), cards.getChildAt(1).findViewById(R.id.cvMain))
        val screen = detail.get()
        // The extras are those of the second card: camera type 1 and zero-based channel 1, titled
        // Camera 2.
        assertEquals(1, screen.intent.getIntExtra(EXTRA_TYPE_CAMERA, 0))
        assertEquals(1, screen.intent.getIntExtra(EXTRA_CHN, -1))
        // The handle passed in is the list screen's login. SetLocalMode answers true only while
        // that login exists in INetSDK, which the checks at the end use.
        val loginHandle = screen.intent.getLongExtra(EXTRA_ID_LOGIN_DAHUA, 0)
        assertEquals("Camera 2", screen.findViewById<TextView>(R.id.tvTitle).text)
        val surface = screen.findViewById<View>(R.id.cameraSurfaceView)
        var port = 0
        assertTrue(Host.waitUntil { portShowing(surface)?.also { port = it } != null })
        assertEquals("playing", IPlaySDK.port(port).state)
        // Growing bytes show the data callback is feeding the player, not only that the port is
        // open.
        assertTrue(Host.waitUntil { IPlaySDK.port(port).bytes > 0 })

        val sound = screen.findViewById<ImageView>(R.id.imvSound)
        // Each tap flips both the port's sound and the icon; a second tap restores both.
        screen.findViewById<View>(R.id.fmSound).performClick()
        assertTrue(IPlaySDK.port(port).sound)
        assertEquals(R.drawable.camera_unmute, shadowOf(sound.drawable).createdFromResId)
        screen.findViewById<View>(R.id.fmSound).performClick()
        assertFalse(IPlaySDK.port(port).sound)
        assertEquals(R.drawable.camera_mute, shadowOf(sound.drawable).createdFromResId)

        detail.pause().stop().destroy()
        // Destroying the detail screen closes its port at once, without idling the looper.
        assertNull(IPlaySDK.port(port))
        assertTrue(INetSDK.SetLocalMode(loginHandle, 101, 3))
        list.pause().stop().destroy()
        // Only destroying the list screen logs its login out.
        assertFalse(INetSDK.SetLocalMode(loginHandle, 101, 3))
    }
}

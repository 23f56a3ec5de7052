/*
 * Tests the camera list screen's loading, error and closing rules against the per-test copy of
 * cameras.json. Each class id selects a case in that data: 101 is one Dahua account, 103 several
 * accounts, 104 and 105 an account about to close or closed, and 106 an empty list. Every test
 * opens the screen through ScreenTest.open, which launches MainActivity and follows its
 * startCameras call. Host.waitUntil then drives the main looper until a condition holds.
 */
package codepro.kidsonline

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import codepro.kidsonline.cameraCCTV.ConfigAccountCameraDialog
import codepro.kidsonline.cameraCCTV.helper.Resource
import codepro.kidsonline.cameraCCTV.widget.NoDataTextView
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast
import java.nio.file.Files
import java.time.Duration
import java.util.concurrent.TimeUnit

class CameraListTest : ScreenTest() {

    @Test
    fun progressShowsUntilTheAccountsArrive() {
        val io = TestScheduler()
        // With a TestScheduler in place of the io scheduler, every Schedulers.io() task waits for
        // triggerActions, so the progress bar can be seen before any account arrives.
        RxJavaPlugins.setIoSchedulerHandler { io }
        try {
            val screen = open(101)
            assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.progress).visibility)
            io.triggerActions()
            assertTrue(Host.waitUntil { screen.cameraResource.value is Resource.Success })
        } finally {
            // reset restores the default schedulers, so later tests are not held by this
            // TestScheduler.
            RxJavaPlugins.reset()
        }
    }

    @Test
    fun aLoadErrorShowsTheNoDataViewForTheGenderAndAToast() {
        // Each pair is one way of failing to load plus the picture expected for the gender: no
        // network with gender 2 gives the girl picture, and a wrong token with gender 1 gives the
        // boy one.
        for ((open, picture) in listOf(
            { open(101, gender = 2, network = false) } to R.drawable.no_data_girl,
            { open(101, token = "wrong", gender = 1) } to R.drawable.no_data_boy
        )) {
            val screen = open()
            val noData = screen.findViewById<NoDataTextView>(R.id.tvNoData)
            assertTrue(Host.waitUntil { noData.visibility == View.VISIBLE })
            // Index 1 of compoundDrawables is the top drawable, the one NoDataTextView.init picks
            // by gender.
            assertEquals(picture, shadowOf(noData.compoundDrawables[1]).createdFromResId)
            assertEquals("Không tìm thấy camera.", ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun anEmptyListClosesTheScreenAndSoDoesTheBackArrow() {
        val empty = open(106)
        // Class 106 lists no camera, so the screen finishes itself and shows the close message as
        // a toast.
        assertTrue(Host.waitUntil { empty.isFinishing })
        assertEquals(empty.getString(R.string.camera_api_close), ShadowToast.getTextOfLatestToast())

        val screen = open(101)
        screen.findViewById<View>(R.id.ivBack).performClick()
        // The back arrow finishes the screen at once, without running the looper.
        assertTrue(screen.isFinishing)
    }

    @Test
    fun severalAccountsOpenTheChooserAndTheTappedOnePlays() {
        val screen = open(103)
        lateinit var dialog: ConfigAccountCameraDialog
        // The dialog is looked up by tag until its view exists; dialog keeps the instance found,
        // for the lines below.
        assertTrue(Host.waitUntil {
            (screen.supportFragmentManager.findFragmentByTag(ConfigAccountCameraDialog.TAG) as? ConfigAccountCameraDialog)
                ?.also { dialog = it }?.view != null
        })
        val first = dialog.requireView() as RecyclerView
        assertEquals(2, first.adapter!!.itemCount)
        assertTrue(Host.waitUntil { first.childCount == 2 })
        // The rows keep the data's account order, admin first and then viewer.
        assertEquals(listOf("admin", "viewer"), (0..1).map { first.getChildAt(it).findViewById<TextView>(R.id.tvTitle).text.toString() })

        // Turned, the screen asks again with one chooser.
        list.recreate()
        // recreate replaced the activity inside the same controller, so list.get() now gives the
        // new instance.
        val again = list.get()
        // A chooser whose listCamera is still empty is not taken, so dialog ends on one that holds
        // the accounts; the next assertion checks that recreation left exactly one fragment.
        assertTrue(Host.waitUntil {
            (again.supportFragmentManager.findFragmentByTag(ConfigAccountCameraDialog.TAG) as? ConfigAccountCameraDialog)
                ?.takeIf { it.listCamera.isNotEmpty() }?.also { dialog = it }?.view != null
        })
        assertEquals(1, again.supportFragmentManager.fragments.size)
        val rows = dialog.requireView() as RecyclerView
        assertTrue(Host.waitUntil { rows.childCount == 2 })
        // Tapping the second row must select only that account, load its three cameras into
        // recyclerViewHik and dismiss the chooser.
        rows.getChildAt(1).findViewById<View>(R.id.lnMain).performClick()
        assertEquals(listOf(false, true), dialog.listCamera.map { it.isSelected })
        val hik = again.findViewById<RecyclerView>(R.id.recyclerViewHik)
        assertTrue(Host.waitUntil { hik.visibility == View.VISIBLE && hik.adapter?.itemCount == 3 })
        assertTrue(again.supportFragmentManager.findFragmentByTag(ConfigAccountCameraDialog.TAG) == null)
    }

    @Test
    fun aScreenLeftBeforeItsLoginHasAnsweredShowsNoCards() {
        val logins = mutableListOf<Runnable>()
        // overrideExecutor holds each AsyncTask body in logins instead of running it, so the test
        // decides whether the login runs before or after the screen is destroyed.
        ShadowPausedAsyncTask.overrideExecutor { logins += it }
        // Left while the login waits to start, then while it runs.
        for (started in listOf(false, true)) {
            val screen = open(101)
            assertTrue(Host.waitUntil { screen.cameraResource.value is Resource.Success })
            // In the second pass the login is first allowed to reach the executor, so the screen
            // is left while it is pending there.
            if (started) assertTrue(Host.waitUntil { logins.isNotEmpty() })
            list.pause().stop().destroy()
            Host.waitUntil(1) { false }
            // The held logins run only after destroy; onEach runs them in order, and clear empties
            // the list for the next pass.
            logins.onEach { it.run() }.clear()
            Host.waitUntil(1) { false }
            // No card means a login that finishes after destroy adds nothing to the dead screen.
            assertEquals(0, screen.findViewById<ViewGroup>(R.id.lnCamera).childCount)
        }
    }

    @Test
    fun anAccountAboutToCloseClosesAfterItsCountDownAndAClosedOneAtOnce() {
        val closing = open(104)
        val cards = closing.findViewById<ViewGroup>(R.id.lnCamera)
        // Class 104's four channels still show while its count-down runs.
        assertTrue(Host.waitUntil { cards.childCount == 4 })
        assertFalse(closing.isFinishing)
        // Five seconds of looper time are enough for the count-down to finish the screen with the
        // close message.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        assertTrue(closing.isFinishing)
        assertEquals(closing.getString(R.string.camera_api_close), ShadowToast.getTextOfLatestToast())

        val closed = open(105)
        assertTrue(Host.waitUntil { closed.isFinishing })
        // Class 105 is already closed, so the screen finishes without building any card.
        assertEquals(0, closed.findViewById<ViewGroup>(R.id.lnCamera).childCount)
    }

    @Test
    fun theScreenStaysWhileTheAccountIsListedEveryFiveMinutesAndClosesWhenItIsGone() {
        val screen = open(101)
        assertTrue(Host.waitUntil { screen.cameraResource.value is Resource.Success })
        // Five minutes of looper time reach the screen's periodic recheck; the account is still
        // listed, so the screen stays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5))
        assertTrue(Host.waitUntil { screen.cameraResource.value is Resource.Success })
        assertFalse(screen.isFinishing)

        // Class 101 keeps one account, on another recorder.
        val moved = Files.readString(data).replaceFirst("\"address\": \"127.0.0.21\"", "\"address\": \"127.0.0.23\"")
        // The server reads this temp copy, so after the edit the next recheck no longer finds the
        // screen's account; replaceFirst changes only the first match.
        Files.writeString(data, moved)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5))
        assertTrue(Host.waitUntil { screen.isFinishing })
        // showedToast looks through every toast shown in the test, not only the latest one.
        assertTrue(ShadowToast.showedToast("Camera đang bị đóng! Vui lòng thử lại sau."))
    }
}

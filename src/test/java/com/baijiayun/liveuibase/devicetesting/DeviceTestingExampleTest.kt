/*
 * Runs the device check and the camera-error panel through their example host under Robolectric.
 * launch grants the chosen permissions and builds the host, which shows the prepare step. waitFor
 * lets background work progress in real time, such as the HTTP speed test against a local server
 * and microphone reads from ShadowAudioRecord, while it advances the main looper. Choreographer
 * frames are paused, so progress bars and reveals move only as far as the test moves the looper
 * clock. One test walks the four steps from network to microphone. The others cover the permission
 * prepare step, the confirmation dialog, and the three ways the error panel can end.
 */
package com.baijiayun.liveuibase.devicetesting

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.ascamera.error.ErrorFragment.ErrorType
import com.baijiayun.liveuibase.devicetesting.fragment.DeviceTestingDialogFragment
import com.baijiayun.liveuibase.devicetesting.fragment.DeviceTestingFragment
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowChoreographer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.atomic.AtomicBoolean

/** One test per job of the device check and the camera-error panel, run through the example host. */
@RunWith(RobolectricTestRunner::class)
class DeviceTestingExampleTest {

    /**
     * Kept so the microphone step can pause and resume the host.
     */
    private lateinit var controller: ActivityController<DeviceTestingExampleActivity>
    private lateinit var activity: DeviceTestingExampleActivity
    /**
     * Null in tests that start no server, so tearDown stops one only when it exists.
     */
    private var server: HttpServer? = null

    /** Animation frames follow the clock the test advances, instead of running to their end at once. */
    @Before
    fun pauseFrames() = ShadowChoreographer.setPaused(true)

    @After
    fun tearDown() {
        server?.stop(0)
        // The audio source is set on a static shadow, so it is cleared to keep one test's
        // microphone out of the next.
        ShadowAudioRecord.clearSource()
    }

    /**
     * Permissions are granted before the host is built, so the prepare step reads them on its
     * first check; with no netTestUrl, a null extra is put.
     */
    private fun launch(vararg granted: String, netTestUrl: String? = null) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*granted)
        val intent = Intent(RuntimeEnvironment.getApplication(), DeviceTestingExampleActivity::class.java)
            .putExtra(DeviceTestingExampleActivity.EXTRA_NET_TEST_URL, netTestUrl)
        // setup drives the host through create, start and resume, so the prepare fragment is on
        // screen when this returns.
        controller = Robolectric.buildActivity(DeviceTestingExampleActivity::class.java, intent).setup()
        activity = controller.get()
    }

    /** Advances the main looper's clock while real-time timers and threads do their part. */
    private fun waitFor(what: String, condition: () -> Boolean) {
        // Up to 300 rounds of 50 ms of looper time plus a 20 ms real sleep give the condition 15 s
        // on the looper clock and at least 6 s of wall time before the test fails.
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            // The real sleep gives network and audio threads, which do not follow the looper
            // clock, time to post their results.
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    private fun idle(ms: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun <T : View> view(id: Int): T = activity.findViewById(id)
    private fun text(id: Int) = view<TextView>(id).text.toString()
    /**
     * After the tap, 50 ms of looper time run so the click's posted work is done before the next
     * check.
     */
    private fun click(id: Int) = view<View>(id).performClick().also { idle() }
    private fun string(id: Int) = activity.getString(id)
    /**
     * Throws if no confirmation dialog is shown under the tag, or if it has no view yet.
     */
    private fun dialogButton(tag: String, id: Int) =
        (activity.supportFragmentManager.findFragmentByTag(tag) as DeviceTestingDialogFragment).requireView().findViewById<View>(id)

    @Test
    fun fourStepCheckMovesOnWithEachAnswerAndARepeatCheckShowsEarlierResults() {
        // Port 0 lets the system pick a free loopback port, which the check's URL then uses.
        val loopback = InetAddress.getLoopbackAddress()
        server = HttpServer.create(InetSocketAddress(loopback, 0), 0).apply {
            createContext("/") { exchange ->
                exchange.requestBody.readBytes()
                if (exchange.requestMethod == "GET") {
                    // Downloads get a fixed body of 256 × 1024 = 262144 zero bytes.
                    exchange.sendResponseHeaders(200, 256 * 1024L)
                    exchange.responseBody.write(ByteArray(256 * 1024))
                } else {
                    // Length −1 tells HttpServer to send no body.
                    exchange.sendResponseHeaders(503, -1) // the upload fails
                }
                exchange.close()
            }
            start()
        }
        val loud = AtomicBoolean() // the microphone is silent at first
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(data: ShortArray, offset: Int, size: Int, blocking: Boolean): Int {
                data.fill(if (loud.get()) 1000 else 0, offset, offset + size) // 1000: mean square 10^6, 60 dB, six blocks
                return size
            }
        })
        // Both permissions are granted, so the prepare step can finish and enable its button.
        launch(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            netTestUrl = "http://${loopback.hostAddress}:${server!!.address.port}/")
        waitFor("the prepare step") { view<Button>(R.id.bjy_base_fragment_device_testing_positive_btn).isEnabled }
        click(R.id.bjy_base_fragment_device_testing_positive_btn)

        // Network: the download is measured, the failed upload is painted red.
        assertEquals(string(R.string.bjy_base_device_testing_check_net), text(R.id.bjy_base_fragment_device_testing_title_tv))
        waitFor("both speeds") { view<View>(R.id.bjy_base_fragment_device_testing_net_next_step_btn).visibility == View.VISIBLE }
        // The upload got a 503, so its speed reads zero and its text is painted red.
        assertEquals("0.0 Mbps", text(R.id.bjy_base_fragment_device_testing_upload_tv))
        assertEquals(Color.RED, view<TextView>(R.id.bjy_base_fragment_device_testing_upload_tv).currentTextColor)
        // The download is formatted with one decimal, and a full 256 KiB reply gives a non-zero
        // figure.
        assertTrue(text(R.id.bjy_base_fragment_device_testing_download_tv).matches(Regex("\\d+\\.\\d Mbps")))
        assertFalse(text(R.id.bjy_base_fragment_device_testing_download_tv).startsWith("0.0"))
        assertEquals(loopback.hostAddress, text(R.id.bjy_base_fragment_device_testing_net_ip_tv))
        click(R.id.bjy_base_fragment_device_testing_net_next_step_btn)

        // Camera: the network result shows as failed.
        assertEquals(string(R.string.bjy_base_device_testing_check_camera), text(R.id.bjy_base_fragment_device_testing_title_tv))
        // A disabled result icon means failed; the failed upload marks the network step as failed.
        assertFalse(view<ImageView>(R.id.bjy_base_fragment_device_testing_net_check_result_iv).isEnabled)
        click(R.id.bjy_base_fragment_device_testing_camera_positive_btn)

        // Speaker: play, pause, resume; the bar fills while playing and stands still while paused.
        assertEquals(string(R.string.bjy_base_device_testing_check_speaker), text(R.id.bjy_base_fragment_device_testing_title_tv))
        // The camera's positive answer leaves its icon enabled, meaning passed.
        assertTrue(view<ImageView>(R.id.bjy_base_fragment_device_testing_camera_check_result_iv).isEnabled)
        val bar = view<ProgressBar>(R.id.bjy_base_fragment_device_testing_sound_progress)
        click(R.id.bjy_base_fragment_device_testing_play_iv)
        assertEquals(string(R.string.bjy_base_device_testing_speaker_is_playing), text(R.id.bjy_base_fragment_device_testing_play_description))
        // With frames paused, 900 ms of looper time is how far the bar can move while playing.
        idle(900)
        val paused = bar.progress
        assertTrue(paused > 0)
        click(R.id.bjy_base_fragment_device_testing_play_iv)
        assertEquals(string(R.string.bjy_base_device_testing_speaker_play_tip), text(R.id.bjy_base_fragment_device_testing_play_description))
        idle(900)
        // While paused, the same 900 ms leave the bar where it was.
        assertEquals(paused, bar.progress)
        click(R.id.bjy_base_fragment_device_testing_play_iv)
        idle(900)
        assertTrue(bar.progress > paused)
        assertEquals(View.VISIBLE, view<View>(R.id.bjy_base_fragment_device_testing_speaker_positive_btn).visibility)

        // "Can't hear it", then "try again": a repeat check with the earlier results shown.
        click(R.id.bjy_base_fragment_device_testing_speaker_negative_btn)
        idle()
        // The dialog's negative button starts the repeat check; the host's step observer dismisses
        // the "speaker" and "mic" dialogs on every step change, so the dialog is gone afterwards.
        dialogButton("speaker", R.id.bjy_base_device_testing_dialog_negative_btn).performClick()
        idle()
        assertTrue(activity.testingModel.isRepeatCheck)
        assertNull(activity.supportFragmentManager.findFragmentByTag("speaker"))
        // The repeat check keeps the earlier results: network failed, camera passed, and the
        // microphone icon shown.
        assertFalse(view<ImageView>(R.id.bjy_base_fragment_device_testing_net_check_result_iv).isEnabled)
        assertTrue(view<ImageView>(R.id.bjy_base_fragment_device_testing_camera_check_result_iv).isEnabled)
        assertEquals(View.VISIBLE, view<View>(R.id.bjy_base_fragment_device_testing_mic_check_result_iv).visibility)
        click(R.id.bjy_base_fragment_device_testing_speaker_check_iv)
        click(R.id.bjy_base_fragment_device_testing_play_iv)
        // 2100 ms of playing lets the speaker step reach the point where its positive answer is
        // taken.
        idle(2100)
        click(R.id.bjy_base_fragment_device_testing_speaker_positive_btn)

        // Microphone: silence lights no block (after the answer buttons' reveal lights ten), the
        // recorded loudness six; "they light up" ends the check.
        assertEquals(string(R.string.bjy_base_device_testing_check_mic), text(R.id.bjy_base_fragment_device_testing_title_tv))
        assertTrue(view<ImageView>(R.id.bjy_base_fragment_device_testing_speaker_check_result_iv).isEnabled)
        val blocks = view<LinearLayout>(R.id.bjy_base_fragment_device_testing_mic_volume_container)
        // Colour of the lit block drawable; litBlocks counts the blocks whose background has that
        // colour.
        val lit = (ContextCompat.getDrawable(activity, R.drawable.bjy_base_fragment_device_testing_bg_volume_enable) as GradientDrawable).color?.defaultColor
        fun litBlocks() = (0 until blocks.childCount).count { (blocks.getChildAt(it).background as GradientDrawable).color?.defaultColor == lit }
        // Pausing and resuming right away must not stop the microphone check.
        controller.pause().resume() // the user leaves and comes back at once: the check goes on
        waitFor("the answer buttons") { view<View>(R.id.bjy_base_fragment_device_testing_mic_positive_btn).visibility == View.VISIBLE }
        // More than six blocks must exist, so the later count of six lit is a part of the row
        // rather than all of it.
        waitFor("no lit block") { blocks.childCount > 6 && litBlocks() == 0 }
        loud.set(true)
        // Once the source returns 1000, reads light exactly six blocks.
        waitFor("six lit blocks") { litBlocks() == 6 }
        // The positive answer ends the check with the microphone icon shown and enabled.
        click(R.id.bjy_base_fragment_device_testing_mic_positive_btn)
        view<ImageView>(R.id.bjy_base_fragment_device_testing_mic_check_result_iv).run {
            assertEquals(View.VISIBLE, visibility)
            assertTrue(isEnabled)
        }
    }

    @Test
    fun prepareStepChecksPermissionsThenGrantsAndGoesOn() {
        // Only the microphone is granted, so the camera check fails.
        launch(Manifest.permission.RECORD_AUDIO)
        val bar = view<ProgressBar>(R.id.bjy_base_device_testing_progress_bar)
        waitFor("the progress") { bar.visibility == View.VISIBLE }
        // Caught while still running, the bar is below 100.
        assertTrue(bar.progress < 100)
        // The bar turns invisible once the results are in, by which time it stands at 100.
        waitFor("the results") { bar.visibility == View.INVISIBLE }
        assertEquals(100, bar.progress)
        assertEquals(string(R.string.bjy_base_device_testing_device_fail), text(R.id.bjy_base_fragment_device_testing_progress_description_tv))
        assertTrue(view<ImageView>(R.id.bjy_base_fragment_device_testing_net_check_result_iv).isEnabled)
        assertFalse(view<ImageView>(R.id.bjy_base_fragment_device_testing_camera_check_result_iv).isEnabled)
        assertTrue(view<ImageView>(R.id.bjy_base_fragment_device_testing_mic_check_result_iv).isEnabled)
        assertEquals(string(R.string.bjy_base_device_testing_to_authorize), text(R.id.bjy_base_fragment_device_testing_positive_btn))

        // With a permission missing, the positive button reads as authorize and requests just the
        // camera.
        click(R.id.bjy_base_fragment_device_testing_positive_btn)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        // Robolectric records the request without answering it, so the test delivers the grant
        // itself.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle()
        assertEquals(string(R.string.bjy_base_device_testing_result_ok), text(R.id.bjy_base_fragment_device_testing_progress_description_tv))
        assertTrue(view<ImageView>(R.id.bjy_base_fragment_device_testing_camera_check_result_iv).isEnabled)

        // With every result passing, the positive button moves on to the four-step check.
        click(R.id.bjy_base_fragment_device_testing_positive_btn)
        assertTrue(activity.supportFragmentManager.fragments.any { it is DeviceTestingFragment })
    }

    @Test
    fun confirmationDialogShowsItsTextsAndReportsEachTap() {
        // Launched with no permissions, since the dialog does not depend on them.
        launch()
        val taps = mutableListOf<String>()
        val dialog = DeviceTestingDialogFragment().apply {
            setTitle("Leave the check?")
            setContent("Your results are kept.")
            setPositiveButtonText("Leave")
            setNegativeButtonText("Stay")
            setButtonClickedListener(object : DeviceTestingDialogFragment.OnButtonClickedListener {
                override fun onPositive() { taps += "positive" }
                override fun onNegative() { taps += "negative" }
                override fun onDismiss() { taps += "dismiss" }
            })
        }
        dialog.show(activity.supportFragmentManager, "quit")
        idle()
        val root = dialog.requireView()
        fun text(id: Int) = root.findViewById<TextView>(id).text.toString()
        assertEquals(listOf("Leave the check?", "Your results are kept.", "Leave", "Stay"),
            listOf(text(R.id.bjy_base_device_testing_dialog_title_tv), text(R.id.bjy_base_device_testing_dialog_content_tv),
                text(R.id.bjy_base_device_testing_dialog_positive_btn), text(R.id.bjy_base_device_testing_dialog_negative_btn)))
        root.findViewById<View>(R.id.bjy_base_device_testing_dialog_positive_btn).performClick()
        root.findViewById<View>(R.id.bjy_base_device_testing_dialog_negative_btn).performClick()
        idle()
        // The positive and negative taps are reported but do not close the dialog.
        assertTrue(dialog.isAdded)
        // A tap on the background closes it and reports dismiss, the third entry.
        root.findViewById<View>(R.id.bjy_base_device_testing_dialog_background).performClick()
        idle()
        assertFalse(dialog.isAdded)
        assertEquals(listOf("positive", "negative", "dismiss"), taps)
    }

    @Test
    fun errorPanelDoesWhatHandlerWaySaysAndNegativeFinishes() {
        launch()
        // The empty negative text hides the negative button.
        activity.showError(ErrorType.ERROR_HANDLE_REENTER, "Camera lost", "Enter the room again?", "Re-enter", "")
        idle(100)
        assertEquals("Camera lost", text(R.id.base_error_title_tv))
        assertEquals("Enter the room again?", text(R.id.base_error_content_tv))
        assertEquals(View.GONE, view<View>(R.id.base_error_negative_btn).visibility)
        // The re-enter way calls reEnterRoom with reconnect on; the host counts the call and
        // removes the panel.
        click(R.id.base_error_positive_btn)
        assertEquals(1, activity.reEnterCount)
        assertTrue(activity.isReconnect)
        assertNull(activity.findViewById<View>(R.id.base_error_title_tv))

        // The do-nothing way only closes the panel, so the re-enter count stays at 1.
        activity.showError(ErrorType.ERROR_HANDLE_NOTHING, "Camera busy", "Another app uses it.", "OK", "Quit")
        idle(100)
        click(R.id.base_error_positive_btn)
        assertEquals(1, activity.reEnterCount)
        assertNull(activity.findViewById<View>(R.id.base_error_title_tv))

        activity.showError(ErrorType.ERROR_HANDLE_NOTHING, "Camera busy", "Another app uses it.", "OK", "Quit")
        idle(100)
        assertEquals("Quit", text(R.id.base_error_negative_btn))
        // The negative button finishes the host.
        click(R.id.base_error_negative_btn)
        assertTrue(activity.isFinishing)
    }
}

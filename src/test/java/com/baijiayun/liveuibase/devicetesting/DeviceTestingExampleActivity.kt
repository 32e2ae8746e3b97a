package com.baijiayun.liveuibase.devicetesting

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.baijiayun.liveuibase.ascamera.AsCameraListener
import com.baijiayun.liveuibase.ascamera.error.ErrorFragment
import com.baijiayun.liveuibase.ascamera.error.ErrorViewModel
import com.baijiayun.liveuibase.devicetesting.DeviceTestingViewModel.TestStep
import com.baijiayun.liveuibase.devicetesting.fragment.DeviceTestingFragment
import com.baijiayun.liveuibase.devicetesting.fragment.DeviceTestingPrepareFragment

/**
 * The example host of the device check and the camera-error panel: it holds both activity-scoped
 * view models, names the network test server (extra [EXTRA_NET_TEST_URL]), shows the prepare step,
 * then the four-step check, and moves the flow on where the steps leave it to the host. [showError]
 * puts the error panel over the screen; re-enter and dismiss come back as [AsCameraListener].
 */
class DeviceTestingExampleActivity : AppCompatActivity(), AsCameraListener {

    val testingModel by lazy { ViewModelProvider(this)[DeviceTestingViewModel::class.java] }
    val errorModel by lazy { ViewModelProvider(this)[ErrorViewModel::class.java] }
    private val container = View.generateViewId()
    override var isReconnect = false
    var reEnterCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = container })
        testingModel.setNetTestUrl(intent.getStringExtra(EXTRA_NET_TEST_URL))
        testingModel.testStepChange.observe(this) { step ->
            // The steps' confirmation dialogs do not close themselves.
            listOf("speaker", "mic").forEach { (supportFragmentManager.findFragmentByTag(it) as? DialogFragment)?.dismissAllowingStateLoss() }
            when (step) {
                TestStep.Start, TestStep.TestAudioDevice -> show(DeviceTestingFragment())
                TestStep.TestHelp -> testingModel.setTestStep(TestStep.TestMic)
                else -> {}
            }
        }
        if (savedInstanceState == null) show(DeviceTestingPrepareFragment())
    }

    private fun show(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(container, fragment).commitNow()
    }

    fun showError(way: ErrorFragment.ErrorType, title: String, content: String, positive: String, negative: String) {
        errorModel.handlerWay = way
        errorModel.title.value = title
        errorModel.content.value = content
        errorModel.positiveText.value = positive
        errorModel.negativeText.value = negative
        supportFragmentManager.beginTransaction().add(android.R.id.content, ErrorFragment(), ERROR_TAG).commitNow()
    }

    override fun reEnterRoom(checkUnique: Boolean, reconnect: Boolean) {
        reEnterCount++
        isReconnect = reconnect
        dismissErrorDlg()
    }

    override fun dismissErrorDlg() {
        supportFragmentManager.findFragmentByTag(ERROR_TAG)?.let { supportFragmentManager.beginTransaction().remove(it).commitNow() }
    }

    companion object {
        const val EXTRA_NET_TEST_URL = "netTestUrl"
        const val ERROR_TAG = "error"
    }
}

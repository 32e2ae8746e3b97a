/*
 * Runs a microphone check in which a background thread records mono 16-bit audio at 8000 Hz and
 * turns each buffer's loudness into a count of lit blocks in a row of volume views. Counts reach
 * the main thread through the Handler, which redraws the row. After two seconds the description
 * and the yes/no buttons appear, and the answer goes to the shared activity-scoped view model as
 * the mic result and the end step. Pausing clears the run flag so that the thread stops and
 * releases the recorder.
 */
package com.baijiayun.liveuibase.devicetesting.fragment

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.baijiayun.bjyutils.kt.getDp
import com.baijiayun.bjyutils.reactivex.RxUtils
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.devicetesting.DeviceTestingViewModel

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import kotlin.math.log10

class DeviceTestingMicFragment : Fragment() {

    /**
     * Obtained from the activity in onViewCreated, so it is shared with the other testing screens
     * and cannot be used before the view exists.
     */
    lateinit var viewModel: DeviceTestingViewModel

    private val SAMPLE_RATE_IN_HZ = 8000
    private val mLock = Object()
    private var audioRecord: AudioRecord? = null
    private var bufferSize = 0
    /**
     * The loop checks this flag on every pass and onPause clears it, so the recording thread ends
     * after its current read and wait.
     */
    @Volatile
    private var isRun = false
    private var disposableOfTime: Disposable? = null
    private var recordThread: Thread? = null

    /**
     * Stays 0 until the posted layout pass has built the blocks, and updateMicVolumeView ignores
     * updates until then.
     */
    private var volumeBlockNum = 0
    /**
     * Moves block counts from the recording thread to the main thread, where the views may be
     * changed. Only messages with what 1 are handled.
     */
    private val mHandler = Handler(Handler.Callback {
        when (it.what) {
            1 -> if (view != null) updateMicVolumeView(it.obj as Int)
        }
        true
    })

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bjy_base_fragment_device_testing_mic, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel =
            ViewModelProvider(requireActivity()).get(DeviceTestingViewModel::class.java)
        initView()
        initAction()
    }

    private fun initView() {
        initMicVolumeView()
        requireView().findViewById<TextView>(R.id.bjy_base_fragment_device_testing_mic_description_tv).visibility = View.INVISIBLE
        requireView().findViewById<Button>(R.id.bjy_base_fragment_device_testing_mic_positive_btn).visibility = View.INVISIBLE
        requireView().findViewById<Button>(R.id.bjy_base_fragment_device_testing_mic_negative_btn).visibility = View.INVISIBLE
        requireView().findViewById<Button>(R.id.bjy_base_fragment_device_testing_mic_positive_btn).setOnClickListener {
            viewModel.setMicResult(true)
            viewModel.setTestStep(DeviceTestingViewModel.TestStep.TestEnd)
        }
        requireView().findViewById<Button>(R.id.bjy_base_fragment_device_testing_mic_negative_btn).setOnClickListener {
            // A "no" answer is not recorded at once. Its dialog's positive button records the mic
            // as failed and ends the test, and its negative button only dismisses the dialog.
            val dialog = DeviceTestingDialogFragment()
            dialog.setTitle(getString(R.string.bjy_base_device_testing_mic_confirm_question))
            dialog.setContent(getString(R.string.bjy_base_device_testing_mic_confirm_tip))
            dialog.setNegativeButtonText(getString(R.string.bjy_base_device_testing_mic_no))
            dialog.setPositiveButtonText(getString(R.string.bjy_base_device_testing_mic_yes))
            dialog.setButtonClickedListener(object : DeviceTestingDialogFragment.OnButtonClickedListener {
                override fun onPositive() {
                    viewModel.setMicResult(false)
                    viewModel.setTestStep(DeviceTestingViewModel.TestStep.TestEnd)
                }

                override fun onNegative() {
                    dialog.dismiss()
                }
            })
            dialog.show(requireActivity().supportFragmentManager, "mic")
        }
    }

    override fun onResume() {
        super.onResume()
        // Drops any earlier timer so that only one two-second reveal is pending.
        RxUtils.dispose(disposableOfTime)
        disposableOfTime = Observable.timer(2, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                requireView().findViewById<TextView>(R.id.bjy_base_fragment_device_testing_mic_description_tv).visibility = View.VISIBLE
                requireView().findViewById<Button>(R.id.bjy_base_fragment_device_testing_mic_positive_btn).visibility = View.VISIBLE
                requireView().findViewById<Button>(R.id.bjy_base_fragment_device_testing_mic_negative_btn).visibility = View.VISIBLE
                // Lights the first 10 blocks when the buttons appear.
                updateMicVolumeView(10)
            }

        recordThread?.join()
        isRun = true
        recordThread = Thread {
            bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT)
            audioRecord = AudioRecord(MediaRecorder.AudioSource.MIC,
                SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
                bufferSize) // 缓冲区字节大小
            try {
                audioRecord?.startRecording()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
                audioRecord?.release()
                audioRecord = null
                return@Thread
            }

            // The array gets bufferSize elements, and each read asks for that many samples.
            val bufferLR = ShortArray(bufferSize)
            while (isRun) {
                val r = audioRecord?.read(bufferLR, 0, bufferSize)
                var v: Long = 0
                // 将 buffer 内容取出，进行平方和运算
                for (i in bufferLR.indices) {
                    v += (bufferLR[i] * bufferLR[i]).toLong()
                }

                // v / r is the mean square of the samples, and its log gives a decibel-like
                // figure. For example, a mean square of 1,000,000 gives 10 × 6 = 60. The next line
                // maps that to (60 − 30) / 5 = 6 lit blocks. Any result of 30 or less lights no
                // block; silence counts as a mean square of 1 (0 dB) instead of −∞.
                var db = (10 * log10((v / r!!).coerceAtLeast(1).toDouble())).toInt()
                db = (db - 30) / 5

                val message = Message()
                message.what = 1
                message.obj = db
                mHandler.sendMessage(message)
                // No code in this class calls notify on mLock, so each pass pauses for the full
                // 200 ms. Volume updates therefore come about five times a second.
                synchronized(mLock) {
                    try {
                        mLock.wait(200)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                }
            }

            // These steps run on the recording thread only after the loop ends, so the recorder is
            // stopped and released by the thread that made it.
            audioRecord?.stop()
            audioRecord?.release()
            audioRecord = null
        }
        recordThread?.start()
    }

    private fun initAction() {
        // The observer is tied to the fragment's lifecycle. A true earphone state shows the
        // alternate microphone name, and false shows the default one.
        viewModel.earphoneState.observe(this, Observer {
            requireView().findViewById<TextView>(R.id.bjy_base_fragment_device_testing_mic_name_tv).text =
                getString(if (it) R.string.bjy_base_device_testing_mic_other else R.string.bjy_base_device_testing_mic_default)
        })
    }

    private fun initMicVolumeView() {
        // Posting waits until layout has run, so the container has a real width. A width of 300
        // divided by a 12 from getDp gives 25 blocks, which matches each block's 8 width plus its
        // 4 end margin.
        requireView().findViewById<LinearLayout>(R.id.bjy_base_fragment_device_testing_mic_volume_container)
            .post {
                volumeBlockNum =
                    (requireView().findViewById<LinearLayout>(R.id.bjy_base_fragment_device_testing_mic_volume_container).width / getDp(
                        12f
                    )).toInt()
                for (i in 0 until volumeBlockNum) {
                    val view = View(requireContext())
                    view.background = ContextCompat.getDrawable(requireContext(), R.drawable.bjy_base_fragment_device_testing_bg_volume_normal)
                    val params = LinearLayout.LayoutParams(getDp(8), ViewGroup.LayoutParams.MATCH_PARENT)
                    params.marginEnd = getDp(4)
                    view.layoutParams = params
                    requireView().findViewById<LinearLayout>(R.id.bjy_base_fragment_device_testing_mic_volume_container).addView(view, i)
                }
            }
    }

    private fun updateMicVolumeView(enableNum: Int) {
        // Returns when the blocks have not been built yet. Counts that come first are dropped.
        if (volumeBlockNum == 0) return
        for (i in 0 until volumeBlockNum) {
            // Blocks with an index below enableNum get the enabled drawable and the rest get the
            // normal one, so a count of 0 or less clears the whole row.
            if (i < enableNum)  {
                requireView().findViewById<LinearLayout>(R.id.bjy_base_fragment_device_testing_mic_volume_container)?.getChildAt(i)?.background =
                    ContextCompat.getDrawable(requireContext(), R.drawable.bjy_base_fragment_device_testing_bg_volume_enable)
            } else {
                requireView().findViewById<LinearLayout>(R.id.bjy_base_fragment_device_testing_mic_volume_container)?.getChildAt(i)?.background =
                    ContextCompat.getDrawable(requireContext(), R.drawable.bjy_base_fragment_device_testing_bg_volume_normal)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Cancels a reveal that has not fired yet and tells the recording loop to stop. The thread
        // may still finish one read and one wait before it releases the recorder.
        RxUtils.dispose(disposableOfTime)
        isRun = false
    }
}

/*
 * Runs the speaker step of a device test by playing a bundled sound through a SoundPool on the
 * music stream, while a ValueAnimator fills a progress bar over nine seconds. One play button
 * cycles through play, pause and resume, using the isPlaying and isPause flags. When the animator
 * reaches 100, or when onPause runs, the UI goes back to idle and the pool is released. The user's
 * answer is written to the activity-scoped DeviceTestingViewModel through speakerResult, testStep
 * and isRepeatCheck, so this fragment never navigates by itself.
 */
package com.baijiayun.liveuibase.devicetesting.fragment

import android.animation.ValueAnimator
import android.content.Context
import android.media.AudioManager
import android.media.SoundPool
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.devicetesting.DeviceTestingViewModel

class DeviceTestingSpeakerFragment : Fragment() {
    /**
     * Only meaningful while isPlaying is true; releaseAudio resets both flags to false.
     */
    private var isPause = false // 当前音频文件是播放，还是暂停。
    private var isPlaying = false // 当前是否在播放音频文件
    private lateinit var viewModel: DeviceTestingViewModel
    private var soundPool: SoundPool? = null // 用于播放音频文件
    /**
     * Holds the id returned by load; releaseAudio treats 0 as nothing loaded and skips unload.
     */
    private var soundId = 0 // 用于当前播放的音频id
    private var streamId = 0 // play 返回的流id，用于暂停和恢复
    /**
     * playAudio overwrites this with the music stream's current volume index, converted to a
     * float, and passes it to play for both channels.
     */
    private var volumeCurrent = 1f // 当前音量，与系统音量同步
    private var valueAnimator: ValueAnimator? = null
    /**
     * Makes sure the delayed reveal of the answer controls is scheduled only on the first tap of
     * the play button.
     */
    private var isFirstPlay = true


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.bjy_base_fragment_device_testing_speaker,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoping to the activity lets the other test steps read the results written here.
        viewModel =
            ViewModelProvider(requireActivity()).get(DeviceTestingViewModel::class.java)
        initView()
        initAction()
    }

    private fun initView() {
        // INVISIBLE rather than GONE keeps the layout stable until the user has played the sound
        // at least once.
        requireView().findViewById<TextView>(R.id.bjy_base_fragment_device_testing_speaker_description_tv).visibility = View.INVISIBLE
        requireView().findViewById<Button>(R.id.bjy_base_fragment_device_testing_speaker_positive_btn).visibility = View.INVISIBLE
        requireView().findViewById<Button>(R.id.bjy_base_fragment_device_testing_speaker_negative_btn).visibility = View.INVISIBLE
        // 点击 -- 能正常播放音频, 进入麦克风检测
        requireView().findViewById<Button>(R.id.bjy_base_fragment_device_testing_speaker_positive_btn)
            .setOnClickListener {
                viewModel.speakerResult = true
                // The flow advances only by writing testStep; whoever observes it switches
                // screens.
                viewModel.testStep = DeviceTestingViewModel.TestStep.TestMic
            }
        requireView().findViewById<Button>(R.id.bjy_base_fragment_device_testing_speaker_negative_btn)
            .setOnClickListener {
                // 点击 -- 不能正常播放音频, 弹窗确认
                val fragment = DeviceTestingDialogFragment()
                fragment.setTitle(getString(R.string.bjy_base_device_testing_speaker_no_as_question))
                fragment.setContent( getString(R.string.bjy_base_device_testing_speaker_confirm_question))
                fragment.setNegativeButtonText( getString(R.string.bjy_base_device_testing_speaker_no))
                fragment.setPositiveButtonText( getString(R.string.bjy_base_device_testing_speaker_yes))
                // Confirming "no" records a failed speaker and moves to the help step. Choosing
                // retry sets isRepeatCheck and moves to the audio device step. Dismissing the
                // dialog clears isRepeatCheck.
                fragment.setButtonClickedListener(object : DeviceTestingDialogFragment.OnButtonClickedListener {
                    override fun onDismiss() {
                        viewModel.isRepeatCheck = false
                    }

                    override fun onPositive() {
                        viewModel.speakerResult = false
                        viewModel.testStep = DeviceTestingViewModel.TestStep.TestHelp
                    }

                    override fun onNegative() {
                        viewModel.isRepeatCheck = true
                        viewModel.testStep = DeviceTestingViewModel.TestStep.TestAudioDevice
                    }
                })
                // Throws if the fragment is no longer attached when the button is tapped.
                fragment.show(activity!!.supportFragmentManager, "speaker")
            }

        requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_play_iv)
            .setOnClickListener {
                if (isFirstPlay) {
                    isFirstPlay = false
                    // Reveals the answer controls 2000 ms after the first tap; the safe calls on
                    // view cover the case where the view was destroyed during the delay.
                    requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_play_iv).postDelayed({
                        // 视图可能已在延迟期间销毁
                        view?.findViewById<TextView>(R.id.bjy_base_fragment_device_testing_speaker_description_tv)?.visibility = View.VISIBLE
                        view?.findViewById<Button>(R.id.bjy_base_fragment_device_testing_speaker_positive_btn)?.visibility = View.VISIBLE
                        view?.findViewById<Button>(R.id.bjy_base_fragment_device_testing_speaker_negative_btn)?.visibility = View.VISIBLE
                    }, 2000)
                }
                // Example: the first tap plays, the second sees isPlaying true and isPause false
                // and pauses, the third sees both true and resumes.
                if (isPlaying && isPause) {
                    resumeAudio()
                } else if (isPlaying) {
                    pauseAudio()
                } else {
                    playAudio()
                }
            }
        // On a repeat check, forces the two-second reveal to be scheduled again.
        if (viewModel.isRepeatCheck) {
            isFirstPlay = true
        }
    }

    private fun initAction() {
        // Uses the fragment as lifecycle owner; the name label switches between the default and
        // the other speaker string with each earphone state change.
        viewModel.earphoneState.observe(this) { isOpen ->
            requireView().findViewById<TextView>(R.id.bjy_base_fragment_device_testing_speaker_name_tv).text =
                if (isOpen) {
                    getString(R.string.bjy_base_device_testing_speaker_other)
                } else {
                    getString(R.string.bjy_base_device_testing_speaker_default)
                }
        }
    }

    private fun playAudio() {
        // Starting from scratch guarantees that only one pool and one animator exist, and it
        // clears any paused state.
        releaseAnimator()
        releaseAudio()
        context!!.getSystemService(Context.AUDIO_SERVICE).let {
            volumeCurrent = (it as AudioManager).getStreamVolume(AudioManager.STREAM_MUSIC)
                .toFloat()
        }
        // One simultaneous stream is enough, because each playback uses a new pool.
        soundPool = SoundPool(
            1, AudioManager.STREAM_MUSIC,
            0
        )

        soundId = soundPool!!.load(context!!, R.raw.speaker, 1)
        // Loading is asynchronous, so sound begins only in this callback, possibly slightly after
        // the progress animation starts.
        soundPool!!.setOnLoadCompleteListener { soundPool, sampleId, status ->
            streamId = soundPool.play(soundId, volumeCurrent, volumeCurrent, 0, 0, 1f)
        }
        isPlaying = true
        requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_play_iv)
            .setImageResource(R.drawable.bjy_base_device_testing_icon_pause_normal)
        requireView().findViewById<TextView>(R.id.bjy_base_fragment_device_testing_play_description)
            .text = getText(R.string.bjy_base_device_testing_speaker_is_playing)
        requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_play_click_iv)
            .setImageResource(R.drawable.bjy_base_device_testing_icon_audio)
        // 0 to 100 over 9000 ms is about 11 progress units per second; reaching 100 counts as the
        // end of playback, whatever the real sound length.
        valueAnimator = ValueAnimator.ofInt(0, 100)
        valueAnimator?.duration = 9000
        valueAnimator?.run {
            this.addUpdateListener {
                requireView().findViewById<ProgressBar>(R.id.bjy_base_fragment_device_testing_sound_progress).progress = it.animatedValue as Int
                // The final animation frame reports exactly 100, so this branch runs once and
                // returns the UI to its idle icons and tip text.
                if (it.animatedValue as Int == 100) {
                    requireView().findViewById<ProgressBar>(R.id.bjy_base_fragment_device_testing_sound_progress).progress = 0
                    requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_play_iv)
                        .setImageResource(R.drawable.bjy_base_device_testing_icon_play_normal)
                    requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_play_click_iv)
                        .setImageResource(R.drawable.bjy_base_device_testing_icon_click)
                    requireView().findViewById<TextView>(R.id.bjy_base_fragment_device_testing_play_description)
                        .text = getText(R.string.bjy_base_device_testing_speaker_play_tip)
                    // Releasing here sets isPlaying to false, so the next tap calls playAudio
                    // instead of pause.
                    releaseAnimator()
                    releaseAudio()
                }
            }
        }
        valueAnimator?.start()
    }

    /**
     * Does nothing when no pool exists, for example after playback has finished.
     */
    private fun pauseAudio() {
        if (soundPool != null) {
            soundPool!!.pause(streamId)
            requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_play_iv)
                .setImageResource(R.drawable.bjy_base_device_testing_icon_play_normal)
            requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_play_click_iv)
                .setImageResource(R.drawable.bjy_base_device_testing_icon_click)
            requireView().findViewById<TextView>(R.id.bjy_base_fragment_device_testing_play_description)
                .text = getText(R.string.bjy_base_device_testing_speaker_play_tip)
            // Freezing the animator keeps the progress value, so resume continues from the same
            // point.
            valueAnimator?.pause()
            isPause = true
        }
    }

    private fun resumeAudio() {
        if (soundPool != null) {
            // Mirrors pauseAudio step for step: restores the playing icons and text, resumes the
            // animator and clears isPause.
            soundPool!!.resume(streamId)
            requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_play_iv)
                .setImageResource(R.drawable.bjy_base_device_testing_icon_pause_normal)
            requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_play_click_iv)
                .setImageResource(R.drawable.bjy_base_device_testing_icon_audio)
            requireView().findViewById<TextView>(R.id.bjy_base_fragment_device_testing_play_description)
                .text = getText(R.string.bjy_base_device_testing_speaker_is_playing)
            valueAnimator?.resume()
            isPause = false
        }
    }

    /**
     * Unloads the sample before releasing the pool, then clears both flags so the button returns
     * to its play behaviour.
     */
    private fun releaseAudio() {
        if (soundPool != null) {
            if (soundId != 0) {
                soundPool!!.unload(soundId)
            }
            soundPool!!.release()
            soundPool = null
            isPause = false
            isPlaying = false
        }
    }

    private fun releaseAnimator() {
        // Cancelling also stops further update callbacks, so the end-of-playback branch cannot run
        // again.
        valueAnimator?.cancel()
        valueAnimator = null
    }

    /**
     * Leaving the screen stops both sound and animation; the next tap after returning starts
     * playback from the beginning.
     */
    override fun onPause() {
        super.onPause()
        releaseAudio()
        releaseAnimator()
        view?.findViewById<ProgressBar>(R.id.bjy_base_fragment_device_testing_sound_progress)?.progress = 0
        view?.findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_play_iv)
            ?.setImageResource(R.drawable.bjy_base_device_testing_icon_play_normal)
        view?.findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_play_click_iv)
            ?.setImageResource(R.drawable.bjy_base_device_testing_icon_click)
        view?.findViewById<TextView>(R.id.bjy_base_fragment_device_testing_play_description)
            ?.text = getText(R.string.bjy_base_device_testing_speaker_play_tip)
    }
}

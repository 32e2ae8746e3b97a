/*
 * The camera step of the device check: shows the front camera's preview and asks whether the user
 * can see themselves. The answer goes to the activity-scoped DeviceTestingViewModel as cameraResult
 * and moves the flow on to the speaker step. A camera that cannot be opened (no permission, no
 * device) leaves the preview empty.
 */
package com.baijiayun.liveuibase.devicetesting.fragment

import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.os.Bundle
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.devicetesting.DeviceTestingViewModel

@Suppress("DEPRECATION")
class DeviceTestingCameraFragment : Fragment(), TextureView.SurfaceTextureListener {

    private lateinit var viewModel: DeviceTestingViewModel
    /**
     * The open camera, or null; openCamera and releaseCamera keep at most one open, and onPause
     * gives it back.
     */
    private var camera: Camera? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.bjy_base_fragment_device_testing_camera, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Activity scope lets the result and the next step reach the other device-check fragments
        // sharing this ViewModel.
        viewModel = ViewModelProvider(requireActivity())[DeviceTestingViewModel::class.java]
        view.findViewById<TextureView>(R.id.bjy_base_fragment_device_testing_camera_preview).surfaceTextureListener = this
        view.findViewById<Button>(R.id.bjy_base_fragment_device_testing_camera_positive_btn).setOnClickListener { answer(true) }
        view.findViewById<Button>(R.id.bjy_base_fragment_device_testing_camera_negative_btn).setOnClickListener { answer(false) }
    }

    private fun answer(canSee: Boolean) {
        viewModel.cameraResult = canSee
        viewModel.setTestStep(DeviceTestingViewModel.TestStep.TestSpeaker)
    }

    private fun openCamera(surface: SurfaceTexture) {
        // onResume and onSurfaceTextureAvailable can both fire for one showing; the second call
        // must not open the device again.
        if (camera != null) return
        // Picks the first front-facing index, e.g. with cameras 0 (back) and 1 (front) it takes 1;
        // with no front camera it falls back to 0.
        val front = (0 until Camera.getNumberOfCameras()).firstOrNull {
            Camera.CameraInfo().apply { Camera.getCameraInfo(it, this) }.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
        } ?: 0
        camera = try {
            Camera.open(front).apply {
                try {
                    setPreviewTexture(surface)
                    startPreview()
                } catch (e: Exception) {
                    release()
                    throw e
                }
            }
        } catch (e: Exception) {
            null
        }
    }

    private fun releaseCamera() {
        camera?.run {
            stopPreview()
            release()
        }
        camera = null
    }

    override fun onResume() {
        super.onResume()
        // The surface may already exist when resuming, in which case onSurfaceTextureAvailable
        // will not fire again.
        view?.findViewById<TextureView>(R.id.bjy_base_fragment_device_testing_camera_preview)?.surfaceTexture?.let { openCamera(it) }
    }

    override fun onPause() {
        super.onPause()
        releaseCamera()
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) = openCamera(surface)

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        releaseCamera()
        // Returning true lets TextureView release the surface, so the camera is stopped first.
        return true
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
}

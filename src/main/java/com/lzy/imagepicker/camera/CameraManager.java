/*
 * Singleton over android.hardware.Camera and MediaRecorder. openCamera first closes any open
 * camera, then opens the one matching cameraFacing, sets the orientation, flash and a focus mode
 * based on cameraType, and starts the preview on the given SurfaceTexture. The flash and facing
 * toggles change the stored state and then reopen the camera so that the change takes effect.
 * Recording hands the unlocked camera to MediaRecorder; stopMediaRecord relocks it, and
 * closeCamera stops any recording before releasing the camera.
 */
package com.lzy.imagepicker.camera;

import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;

/**
 * 打开相机预览、拍照、录像（android.hardware.Camera + MediaRecorder）。
 * 闪光灯状态：1 开，2 关。
 */
public class CameraManager {

    /**
     * The Application passed on the first call is the one kept.
     */
    private static CameraManager mInstance;

    private Application context;
    private Camera camera;
    private MediaRecorder mediaRecorder;
    /**
     * Must be set before openCamera, because the focus mode is chosen only when the camera opens.
     */
    private int cameraType;          //0 拍照，1 录像
    private int cameraFlash = 2;
    private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private int orientation;         //相机相对竖屏的角度

    private CameraManager(Application context) {
        this.context = context;
    }

    public static CameraManager getInstance(Application context) {
        if (mInstance == null) {
            mInstance = new CameraManager(context);
        }
        return mInstance;
    }

    public void setCameraType(int cameraType) {
        this.cameraType = cameraType;
    }

    public boolean isSupportFlashCamera() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public boolean isSupportFrontCamera() {
        return findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT) != -1;
    }

    public boolean isCameraFrontFacing() {
        return cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public int getCameraFlash() {
        return cameraFlash;
    }

    /**
     * Returns the index of the first camera with the given facing, or -1 if there is none.
     */
    private int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) return i;
        }
        return -1;
    }

    public void openCamera(SurfaceTexture surfaceTexture, int width, int height) {
        // Releasing first lets callers reopen freely, because Camera.open fails while this process
        // still holds the camera.
        closeCamera();
        int id = findCamera(cameraFacing);
        // With no matching camera the field stays null, and takePhoto, zoom and recording then do
        // nothing.
        if (id == -1) return;
        try {
            camera = Camera.open(id);
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(id, info);
            orientation = info.orientation;
            //竖屏：预览转正，照片方向由相机写入
            camera.setDisplayOrientation(isCameraFrontFacing() ? (360 - orientation) % 360 : orientation);
            Camera.Parameters parameters = camera.getParameters();
            parameters.setRotation(orientation);
            if (parameters.getSupportedFlashModes() != null) {
                // Flash state 1 uses torch mode, which keeps the light on during preview and
                // recording; this is skipped when the device lists no flash modes.
                parameters.setFlashMode(cameraFlash == 1 ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            }
            // The continuous video or picture focus mode is used only if the device supports it;
            // otherwise the default focus mode stays.
            if (parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes().contains(
                    cameraType == 1 ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO : Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(cameraType == 1 ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO : Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            camera.setParameters(parameters);
            camera.setPreviewTexture(surfaceTexture);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e("CameraManager", "openCamera", e);
            // Any failure releases the camera so that it is not left half-configured.
            closeCamera();
        }
    }

    public void closeCamera() {
        stopMediaRecord();
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void changeCameraFlash(SurfaceTexture surfaceTexture, int width, int height) {
        // Toggles between 1 and 2, for example 2 → 1 turns the torch on when the camera reopens.
        cameraFlash = cameraFlash == 1 ? 2 : 1;
        openCamera(surfaceTexture, width, height);
    }

    public void changeCameraFacing(SurfaceTexture surfaceTexture, int width, int height) {
        cameraFacing = isCameraFrontFacing() ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        openCamera(surfaceTexture, width, height);
    }

    public void takePhoto(Camera.PictureCallback callback) {
        if (camera != null) {
            camera.takePicture(null, null, callback);
        }
    }

    public void restartPreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    public void handleZoom(boolean isZoomIn) {
        if (camera == null) return;
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.isZoomSupported()) {
            // Moves one zoom step; a step past either end is ignored, for example at a max of 30,
            // zooming in from 30 gives 31 and changes nothing.
            int zoom = parameters.getZoom() + (isZoomIn ? 1 : -1);
            if (zoom >= 0 && zoom <= parameters.getMaxZoom()) {
                parameters.setZoom(zoom);
                camera.setParameters(parameters);
            }
        }
    }

    public void startMediaRecord(String path) {
        if (camera == null) return;
        try {
            // The camera must be unlocked before MediaRecorder.setCamera; stopMediaRecord locks it
            // again.
            camera.unlock();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setCamera(camera);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // CamcorderProfile.get throws if the camera does not support 480p, and the catch below
            // handles that.
            mediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_480P));
            // Uses the same angle as the photo rotation, so recorded video plays upright.
            mediaRecorder.setOrientationHint(orientation);
            mediaRecorder.setOutputFile(path);
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            Log.e("CameraManager", "startMediaRecord", e);
            // On failure the recorder is released and the camera is relocked, so preview and
            // photos still work.
            stopMediaRecord();
        }
    }

    //没有在录像时什么也不做
    public void stopMediaRecord() {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                Log.e("CameraManager", "stopMediaRecord", e);
            }
            mediaRecorder.release();
            mediaRecorder = null;
            // Gives the camera back to this process after MediaRecorder used it.
            camera.lock();
        }
    }
}

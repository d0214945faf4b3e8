package com.lorrelin.jinsha.jinsha;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadow.api.Shadow;

import java.io.ByteArrayOutputStream;

/**
 * The phone's cameras (a shadow of android.hardware.Camera, use with @Config(shadows = ...)): a
 * camera id the phone does not have fails to open, as on a phone, and a shot delivers a JPEG of
 * the picture size, green from the back camera and blue from the front one. Robolectric's own
 * camera opens any id and delivers an empty JPEG.
 */
@Implements(Camera.class)
public class PhoneCamera extends ShadowCamera {

    @RealObject Camera camera;

    /** A back camera (id 0) and a front one (id 1); with false, none. */
    public static void install(boolean cameras) {
        clearCameraInfo();
        if (!cameras) return;
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        addCameraInfo(1, front);
    }

    @Implementation
    protected static Camera open(int cameraId) {
        if (cameraId < 0 || cameraId >= getNumberOfCameras()) throw new RuntimeException("Fail to connect to camera service");
        return ShadowCamera.open(cameraId);
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) shutter.onShutter();
        Camera.Size size = camera.getParameters().getPictureSize();
        Bitmap scene = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        scene.eraseColor(getLastOpenedCameraId() == 1 ? Color.BLUE : Color.GREEN);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scene.compress(Bitmap.CompressFormat.JPEG, 90, out);
        if (raw != null) raw.onPictureTaken(null, camera);
        if (jpeg != null) jpeg.onPictureTaken(out.toByteArray(), camera);
    }

    /** The screen shows a SurfaceView: its surface is created and given the view's size. */
    public static void showSurface(SurfaceView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        holder.emitSurfaceChanged(0, view.getWidth(), view.getHeight());
    }
}

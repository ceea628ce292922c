/*
 * Stand-in for the device's camera (android.hardware.Camera), a Robolectric shadow: a back and a
 * front camera whose preview, once started, delivers a frame every 100 ms on the main looper to
 * the preview callback (into the buffers the app hands back, as the real camera does). What is in
 * front of the camera is set by a run with show(code): the code's text is written into the frame's
 * grey plane, where BarcodeDetectorStandIn reads it. Apply with @Config(shadows = ...).
 */
package standin.vision;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowCamera;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;

@Implements(Camera.class)
public class CameraStandIn extends ShadowCamera {

    private static volatile String scene;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayDeque<byte[]> buffers = new ArrayDeque<>();

    /** Puts a code in front of the camera (null: nothing to see). */
    public static void show(String code) {
        scene = code;
    }

    @Resetter
    public static void reset() {
        scene = null;
    }

    @Implementation
    protected static int getNumberOfCameras() {
        return 2;
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo info) {
        info.facing = cameraId == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = 90;
    }

    @Implementation
    @Override
    protected void addCallbackBuffer(byte[] buffer) {
        super.addCallbackBuffer(buffer);
        buffers.add(buffer);
    }

    @Implementation
    @Override
    protected void startPreview() {
        super.startPreview();
        handler.postDelayed(this::frame, 100);
    }

    private void frame() {
        if (!isPreviewing() || isReleased()) return;
        byte[] buffer = buffers.poll();
        if (buffer != null) {
            Arrays.fill(buffer, (byte) 0);
            String code = scene;
            if (code != null) {
                byte[] text = code.getBytes(StandardCharsets.UTF_8);
                buffer[0] = 'Q';
                buffer[1] = (byte) text.length;
                System.arraycopy(text, 0, buffer, 2, text.length);
            }
            invokePreviewCallback(buffer);
        }
        handler.postDelayed(this::frame, 100);
    }
}

package com.pelratia.wallpaper.touchripplesfree;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.opengl.Matrix;
import android.os.Looper;
import android.view.SurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.RecordingEgl;
import javax.microedition.khronos.opengles.GL10;

/**
 * Does the Android system's part for the start and the tests: starts the service, asks it for an
 * engine, hands the engine its surface and shows it. Also reads what the renderer recorded.
 */
public final class WallpaperHost {
    public static final String PREFERENCES = "com.pelratia.wallpaper.touchripplesfree";

    public final ServiceController<TouchRipplesWallpaperService> controller;
    public final RippleWallpaperEngine engine;

    public WallpaperHost(int width, int height) {
        controller = Robolectric.buildService(TouchRipplesWallpaperService.class).create();
        engine = (RippleWallpaperEngine) controller.get().onCreateEngine();
        SurfaceHolder holder = engine.getSurfaceHolder();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGB_565, width, height);
        engine.onVisibilityChanged(true);
    }

    public void stop() {
        engine.onVisibilityChanged(false);
        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        engine.onDestroy();
        controller.destroy();
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static List<RecordingEgl.Call> calls(String name) {
        List<RecordingEgl.Call> found = new ArrayList<>();
        for (RecordingEgl.Call call : RecordingEgl.CALLS) {
            if (call.name.equals(name)) {
                found.add(call);
            }
        }
        return found;
    }

    /** The last texture upload: target, level, bitmap width and height, colour at its centre. */
    public static RecordingEgl.Call lastUpload() {
        List<RecordingEgl.Call> uploads = calls("texImage2D");
        return uploads.get(uploads.size() - 1);
    }

    /** Colours match within the precision of RGB_565. */
    public static void assertColour(int expected, int actual) {
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(Integer.toHexString(actual), (expected >> shift) & 0xff, (actual >> shift) & 0xff, 8);
        }
    }

    /** The last projection loaded: it maps the picture's pixels to clip space. */
    public static float[] projection() {
        return walk(new ArrayList<>());
    }

    /** Each ripple mesh drawn: its origin in the picture, its scale and its origin in clip space. */
    public static List<float[]> ripples() {
        List<float[]> ripples = new ArrayList<>();
        walk(ripples);
        return ripples;
    }

    private static float[] walk(List<float[]> ripples) {
        float[] projection = null;
        float[] ripple = null;
        int mode = 0;
        for (RecordingEgl.Call call : RecordingEgl.CALLS) {
            if (call.name.equals("glMatrixMode")) {
                mode = (int) call.args[0];
            } else if (call.name.equals("glLoadMatrixf") && mode == GL10.GL_PROJECTION) {
                projection = (float[]) call.args[0];
            } else if (call.name.equals("glTranslatef")) {
                ripple = new float[] {(float) call.args[0], (float) call.args[1], 0, 0, 0, 0, 0};
            } else if (call.name.equals("glScalef")) {
                ripple[2] = (float) call.args[0];
            } else if (call.name.equals("glDrawElements") && (int) call.args[0] == GL10.GL_TRIANGLES) {
                Matrix.multiplyMV(ripple, 3, projection, 0, new float[] {ripple[0], ripple[1], 0, 1}, 0);
                ripples.add(ripple);
            }
        }
        return projection;
    }
}

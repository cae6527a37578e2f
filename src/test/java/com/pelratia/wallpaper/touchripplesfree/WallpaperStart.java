/*
 * Runs the wallpaper end to end as the system and the wallpaper picker would, driven by the size
 * and touches system properties. It then prints what the recording stubs kept: each texture
 * upload, the number of picture quads, each ripple's place on screen and in the picture with its
 * range of scales, and the titles of the settings rows. It is a test only so that Robolectric
 * supplies the Android classes, and it asserts nothing.
 */
package com.pelratia.wallpaper.touchripplesfree;

import android.os.SystemClock;
import android.preference.PreferenceScreen;
import android.view.MotionEvent;

import com.pelratia.wallpaper.touchripplesfree.settings.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.microedition.khronos.egl.RecordingEgl;
import javax.microedition.khronos.opengles.GL10;

/**
 * The start: does the host's part (the Android system and the wallpaper picker) and prints what was
 * drawn. Run with mvn -q test -Dtest=WallpaperStart -Dsize=1080x1920 -Dtouches="100,200 540,960"
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperStart {
    @Test
    public void start() {
        // The size is given as WIDTHxHEIGHT; a value with no x, or with a part that is not a
        // number, throws here.
        String[] size = System.getProperty("size", "1080x1920").split("x");
        int width = Integer.parseInt(size[0]);
        int height = Integer.parseInt(size[1]);

        WallpaperHost host = new WallpaperHost(width, height);
        // An xOffset of 0.5 pans halfway across the part of the picture that is wider than the
        // screen.
        host.engine.onOffsetsChanged(0.5f, 0f, 0.25f, 0f, 0, 0);
        // Touches are x,y pairs separated by whitespace. Each becomes a press and then a release
        // at the same point, with 500 ms between touches so their ripples get drawn.
        for (String touch : System.getProperty("touches", "100,200 540,960").trim().split("\\s+")) {
            String[] point = touch.split(",");
            long now = SystemClock.uptimeMillis();
            MotionEvent press = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, Float.parseFloat(point[0]), Float.parseFloat(point[1]), 0);
            host.engine.onTouchEvent(press);
            // The same event object is reused with its action changed to up.
            press.setAction(MotionEvent.ACTION_UP);
            host.engine.onTouchEvent(press);
            WallpaperHost.idle(500);
        }
        WallpaperHost.idle(2000);
        host.stop();

        for (RecordingEgl.Call upload : WallpaperHost.calls("texImage2D")) {
            System.out.printf("texture upload: bitmap %dx%d, colour %06x%n", upload.args[2], upload.args[3], (int) upload.args[4] & 0xffffff);
        }
        int quads = 0;
        for (RecordingEgl.Call draw : WallpaperHost.calls("glDrawElements")) {
            // Triangle strips count as picture quads; ripple meshes are drawn as GL_TRIANGLES,
            // which WallpaperHost.ripples picks out.
            quads += (int) draw.args[0] == GL10.GL_TRIANGLE_STRIP ? 1 : 0;
        }
        System.out.println("picture quads drawn: " + quads);
        // The projection maps each ripple's origin in the picture to the screen.
        Map<String, float[]> ripples = new LinkedHashMap<>();
        for (float[] ripple : WallpaperHost.ripples()) {
            // Clip space runs from -1 to 1 with y pointing up, so (x + 1) / 2 * width and (1 - y)
            // / 2 * height give screen pixels. For example, clip (0, 0) on 1080x1920 is (540,
            // 960).
            String at = String.format("(%.0f, %.0f) on screen, (%.1f, %.1f) in the picture", (ripple[3] + 1f) / 2f * width, (1f - ripple[4]) / 2f * height, ripple[0], ripple[1]);
            // Draws of the same ripple produce the same key, so each entry collects the smallest
            // scale, the largest scale and a frame count. The minimum starts at Float.MAX_VALUE so
            // the first draw replaces it.
            float[] scales = ripples.computeIfAbsent(at, key -> new float[] {Float.MAX_VALUE, 0f, 0f});
            scales[0] = Math.min(scales[0], ripple[2]);
            scales[1] = Math.max(scales[1], ripple[2]);
            scales[2]++;
        }
        ripples.forEach((at, scales) -> System.out.printf("ripple mesh at %s: %.0f frames, scale %.1f to %.1f%n", at, scales[2], scales[0], scales[1]));

        // setup runs the activity through its lifecycle until it is resumed, so its preference
        // screen exists.
        PreferenceScreen rows = Robolectric.buildActivity(Settings.class).setup().get().getPreferenceScreen();
        for (int i = 0; i < rows.getPreferenceCount(); i++) {
            System.out.println("settings row: " + rows.getPreference(i).getTitle());
        }
    }
}

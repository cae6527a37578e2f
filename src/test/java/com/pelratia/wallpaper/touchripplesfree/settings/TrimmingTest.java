/*
 * Robolectric tests for the Trimming activity. The first test writes a 200x100 PNG to the cache
 * and opens Trimming on its file URI. It then drags a selection across the shown image, presses
 * OK, and checks the result code, the cropped file, the picture revision preference and the width
 * the wallpaper last uploads. The second test opens Trimming on a file that does not exist and
 * expects a cancelled result with nothing saved.
 */
package com.pelratia.wallpaper.touchripplesfree.settings;

import static com.pelratia.wallpaper.touchripplesfree.WallpaperHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pelratia.wallpaper.touchripplesfree.WallpaperHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class TrimmingTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Trimming open(File picture) {
        Intent intent = new Intent(app, Trimming.class).setData(Uri.fromFile(picture));
        return Robolectric.buildActivity(Trimming.class, intent).setup().get();
    }

    /**
     * Down time and event time are both the current uptime, and the meta state is 0.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void dragThenOkSavesTheRegionAndTheWallpaperShowsIt() throws Exception {
        new WallpaperHost(1080, 1920);
        Bitmap source = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                // Red is x and green is 2y, so each pixel's colour is distinct and pins its
                // position, which lets the crop be checked pixel by pixel.
                source.setPixel(x, y, Color.rgb(x, 2 * y, 100));
            }
        }
        File picture = new File(app.getCacheDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless and ignores the quality argument, so every pixel reads back
            // unchanged.
            source.compress(Bitmap.CompressFormat.PNG, 0, out);
        }
        Trimming trimming = open(picture);
        ViewGroup root = (ViewGroup) ((ViewGroup) trimming.findViewById(android.R.id.content)).getChildAt(0);
        View image = root.getChildAt(0);
        // The picture is taken to be fitted into the view at its top-left corner. With a 1000x800
        // view, scale is min(5, 8) = 5, so a touch at (250, 100) maps to source pixel (50, 20).
        float scale = Math.min(image.getWidth() / 200f, image.getHeight() / 100f);
        touch(image, MotionEvent.ACTION_DOWN, 50 * scale, 20 * scale);
        touch(image, MotionEvent.ACTION_MOVE, 100 * scale, 50 * scale);
        // The press at (50, 20) and the release at (150, 80) span 100 by 60 source pixels, which
        // the size checks below expect.
        touch(image, MotionEvent.ACTION_UP, 150 * scale, 80 * scale);
        trimming.findViewById(android.R.id.button1).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(trimming).getResultCode());
        assertTrue(trimming.isFinishing());
        Bitmap saved = BitmapFactory.decodeFile(app.getFileStreamPath("selected_wallpaper.png").getPath());
        assertEquals(100, saved.getWidth());
        assertEquals(60, saved.getHeight());
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 60; y++) {
                assertEquals(source.getPixel(50 + x, 20 + y), saved.getPixel(x, y));
            }
        }
        // A single save raises the revision from the default 0 to 1.
        assertEquals(1, app.getSharedPreferences(WallpaperHost.PREFERENCES, Context.MODE_PRIVATE).getLong("revision_picture", 0));
        idle(200);
        // In the recorded texImage2D call, args[2] is the uploaded bitmap's width.
        assertEquals(128, WallpaperHost.lastUpload().args[2]);
    }

    @Test
    public void anUnreadableImageEndsTheScreenAndSavesNothing() {
        // The file is never written, so the image cannot be decoded.
        Trimming trimming = open(new File(app.getCacheDir(), "missing.png"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(trimming).getResultCode());
        assertTrue(trimming.isFinishing());
        assertFalse(app.getFileStreamPath("selected_wallpaper.png").exists());
    }
}

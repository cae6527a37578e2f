/*
 * Runs the live wallpaper service under Robolectric and checks, through the GL and EGL calls the
 * recording stubs keep, what it uploads and draws. That covers the saved or default picture,
 * panning by offsets, ripples from presses and reloads on preference changes, plus the rate
 * limiter, the choice of config and small helpers. Each wallpaper test builds a fresh host, which
 * starts the service and shows an engine. The record is cleared before each test and preview is
 * switched off after it, so no state carries over between tests.
 */
package com.pelratia.wallpaper.touchripplesfree;

import static com.pelratia.wallpaper.touchripplesfree.WallpaperHost.assertColour;
import static com.pelratia.wallpaper.touchripplesfree.WallpaperHost.calls;
import static com.pelratia.wallpaper.touchripplesfree.WallpaperHost.idle;
import static com.pelratia.wallpaper.touchripplesfree.WallpaperHost.ripples;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.velvelio.android.graphics.EGLError;
import com.velvelio.android.graphics.EglHelper;
import com.velvelio.android.graphics.EglManager;
import com.velvelio.android.graphics.ErrorCode;
import com.velvelio.throttle.RateLimiter;
import com.velvelio.util.MathUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.RecordingEgl;

import stubs.ShadowWallpaperEngine;

@RunWith(RobolectricTestRunner.class)
public class TouchRipplesWallpaperServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = app.getSharedPreferences(WallpaperHost.PREFERENCES, Context.MODE_PRIVATE);

    @Before
    public void clearRecord() {
        // The call record is static and shared, so calls left over from an earlier test would
        // otherwise skew the counts asserted here.
        RecordingEgl.CALLS.clear();
    }

    @After
    public void noPreview() {
        ShadowWallpaperEngine.preview = false;
    }

    private static int lastUploadColour() {
        // Index 4 of a texImage2D record is the colour at the centre of the uploaded bitmap.
        return (int) WallpaperHost.lastUpload().args[4];
    }

    private void savePicture(int colour) throws Exception {
        // The picture is one solid colour, so whatever pixel the upload samples shows that colour.
        // PNG is lossless, so the quality argument of 0 does not change it.
        Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(colour);
        try (OutputStream out = app.openFileOutput("selected_wallpaper.png", Context.MODE_PRIVATE)) {
            picture.compress(Bitmap.CompressFormat.PNG, 0, out);
        }
    }

    private void press(WallpaperHost host, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The event goes straight to the engine, the way the system hands on a touch on the
        // wallpaper; down time and event time are the same moment.
        host.engine.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static Set<String> rippleOrigins() {
        Set<String> origins = new HashSet<>();
        // Each origin becomes an "x,y" string, so the set shows which presses have ripples however
        // many frames drew each one.
        for (float[] ripple : ripples()) {
            origins.add(ripple[0] + "," + ripple[1]);
        }
        return origins;
    }

    @Test
    public void serviceStartInitialisesEglAndLoadsTheSavedPicture() throws Exception {
        // Version 27 is already stored, so the saved settings and picture are expected to survive
        // the start.
        preferences.edit().putInt("application_version", 27).putInt("default_picture", 2).commit();
        savePicture(Color.RED);
        new WallpaperHost(1080, 1920);
        assertEquals(1, calls("eglInitialize").size());
        assertEquals(27, preferences.getInt("application_version", 0));
        assertEquals(2, preferences.getInt("default_picture", 0));
        assertColour(Color.RED, lastUploadColour());
    }

    @Test
    public void versionsBelow27LoseTheirPreferencesAndSavedPicture() throws Exception {
        // A stored version of 26 makes the start delete the saved picture and the default_picture
        // key and store 27. The upload then matches 0x3366cc.
        preferences.edit().putInt("application_version", 26).putInt("default_picture", 2).commit();
        savePicture(Color.RED);
        new WallpaperHost(1080, 1920);
        assertFalse(app.getFileStreamPath("selected_wallpaper.png").exists());
        assertFalse(preferences.contains("default_picture"));
        assertEquals(27, preferences.getInt("application_version", 0));
        assertColour(0x3366cc, lastUploadColour());
    }

    private static float clipX(float pictureX) {
        float[] clip = new float[4];
        // Multiplies the point (pictureX, 0) by the last projection and keeps its clip-space x; -1
        // is the left edge of the screen.
        Matrix.multiplyMV(clip, 0, WallpaperHost.projection(), 0, new float[] {pictureX, 0f, 0f, 1f}, 0);
        return clip[0];
    }

    @Test
    public void engineDrawsThePicturePannedByTheOffsetsUntilHidden() {
        WallpaperHost host = new WallpaperHost(1080, 1920);
        assertEquals(1, calls("eglCreateContext").size());
        assertEquals(1, calls("eglCreateWindowSurface").size());
        host.engine.onOffsetsChanged(0.25f, 0f, 0.25f, 0f, 0, 0);
        idle(1000);
        assertFalse(calls("texImage2D").isEmpty());
        // More than ten draws in one simulated second shows that frames keep coming after the
        // offset change.
        assertTrue(calls("glDrawElements").size() > 10);
        // The 64 px picture is scaled to 1920 px; a quarter of the 840 px left over is 210 px.
        assertEquals(-1f, clipX(210f), 1e-4f);
        // A tap command that asks for a result must get a non-null one back.
        assertNotNull(host.engine.onCommand("android.wallpaper.tap", 1, 2, 0, null, true));

        host.engine.onVisibilityChanged(false);
        // Clearing after hiding means any draw or swap seen in the next second happened while
        // hidden; none is allowed.
        RecordingEgl.CALLS.clear();
        idle(1000);
        assertTrue(calls("glDrawElements").isEmpty());
        assertTrue(calls("eglSwapBuffers").isEmpty());
    }

    @Test
    public void previewShowsTheCentreOfThePicture() {
        // In preview the offsets are ignored and the picture is centred. Half of the 840 px left
        // over is 420 px, so picture pixel 420 lands on the left edge although xOffset is 0.
        ShadowWallpaperEngine.preview = true;
        WallpaperHost host = new WallpaperHost(1080, 1920);
        host.engine.onOffsetsChanged(0f, 0f, 0.25f, 0f, 0, 0);
        idle(200);
        assertEquals(-1f, clipX(420f), 1e-4f);
    }

    @Test
    public void pressStartsARippleThatIsDisplacedGrowsAndExpires() {
        WallpaperHost host = new WallpaperHost(1080, 1920);
        press(host, MotionEvent.ACTION_DOWN, 300f, 400f);
        idle(500);
        List<float[]> ripples = ripples();
        // After 500 ms only this press has a ripple. Its last drawn scale is larger than its
        // first, so it grows.
        assertEquals(Set.of("300.0,400.0"), rippleOrigins());
        assertTrue(ripples.get(ripples.size() - 1)[2] > ripples.get(0)[2]);
        RecordingEgl.Call vertices = calls("glVertexPointer").get(calls("glVertexPointer").size() - 1);
        RecordingEgl.Call texCoords = calls("glTexCoordPointer").get(calls("glTexCoordPointer").size() - 1);
        // The vertex array and the texture coordinate array must differ, so the mesh is drawn
        // displaced and not flat.
        assertFalse(Arrays.equals((float[]) vertices.args[3], (float[]) texCoords.args[3]));

        idle(4000);
        // Clearing after the 4 s wait keeps only draws from the last 500 ms, so an expired ripple
        // no longer shows up.
        RecordingEgl.CALLS.clear();
        idle(500);
        assertFalse(rippleOrigins().contains("300.0,400.0"));
    }

    @Test
    public void onlyPressesStartRipplesAndAFullRingDropsTheNext() {
        WallpaperHost host = new WallpaperHost(1080, 1920);
        // The release starts nothing. Of the six presses only the first five get a ripple, so the
        // one at 600,100 is dropped.
        press(host, MotionEvent.ACTION_UP, 50f, 50f);
        for (int i = 1; i <= 6; i++) {
            press(host, MotionEvent.ACTION_DOWN, 100f * i, 100f);
        }
        idle(200);
        assertEquals(Set.of("100.0,100.0", "200.0,100.0", "300.0,100.0", "400.0,100.0", "500.0,100.0"), rippleOrigins());
    }

    @Test
    public void ripplesStartByThemselves() {
        new WallpaperHost(1080, 1920);
        // With no touches at all, five seconds are enough for at least one ripple mesh to be
        // drawn.
        idle(5000);
        assertFalse(ripples().isEmpty());
    }

    @Test
    public void changedPictureSettingsReloadThePicture() {
        new WallpaperHost(1080, 1920);
        idle(200);
        // Changing default_picture while the engine runs must cause a new upload, here matching
        // 0x8844aa.
        preferences.edit().putInt("default_picture", 3).commit();
        idle(200);
        assertColour(0x8844aa, lastUploadColour());
    }

    @Test
    public void theStoredDefaultChosenAgainReplacesTheCropAndOtherKeysDoNotReload() throws Exception {
        // With a saved picture and a revision stored, the start uploads the saved red picture and
        // not a default one.
        preferences.edit().putInt("application_version", 27).putInt("default_picture", 1).putLong("revision_picture", 1).commit();
        savePicture(Color.RED);
        new WallpaperHost(1080, 1920);
        idle(200);
        assertColour(Color.RED, lastUploadColour());
        RecordingEgl.CALLS.clear();
        // A drawing_fps change must not upload any texture.
        preferences.edit().putString("drawing_fps", "30").commit();
        idle(200);
        assertTrue(calls("texImage2D").isEmpty());
        // What ResetWallpaperThread does when "Picture 2" is chosen again.
        app.deleteFile("selected_wallpaper.png");
        // default_picture is written with the value it already holds. Deleting the file and
        // removing revision_picture in the same commit is still enough for a reload, which now
        // matches 0x33aa55.
        preferences.edit().putInt("default_picture", 1).remove("revision_picture").commit();
        idle(200);
        assertColour(0x33aa55, lastUploadColour());
        preferences.edit().putString("color_depth", "8,8,8,8").commit();
        idle(200);
        // Counting from the clear, the reload and the color_depth change together must account for
        // exactly two uploads.
        assertEquals(2, calls("texImage2D").size());
    }

    @Test
    public void rateLimiterCountsTheTimeSpentAndRestartsWhenLate() {
        // At 20 ticks a second the period is 50 ms. A minRate of 10 lets a tick run up to 100 ms
        // late before the schedule restarts.
        RateLimiter limiter = new RateLimiter(20, 10, 30);
        limiter.reset(1000);
        // Trace: reset at 1000 puts the next tick due at 1050, a wait of 50. At 1080 the tick is
        // 30 ms late, so due becomes 1100 and the wait is 20. At 1160 it is 60 late, so due
        // becomes 1150 and the wait of -10 is clamped to 0. At 1400 it is 250 late, which is over
        // 100, so due restarts at 1400, then 1450, a wait of 50.
        assertEquals(50, limiter.nextDelay(1000));
        assertEquals(20, limiter.nextDelay(1080));
        assertEquals(0, limiter.nextDelay(1160));
        assertEquals(50, limiter.nextDelay(1400));
    }

    @Test
    public void eglHelperPicksTheClosestWindowConfig() throws Exception {
        EglManager manager = new EglManager();
        assertTrue(manager.initialize(EGL10.EGL_DEFAULT_DISPLAY));
        EglHelper helper = manager.createEglHelper();
        // Asking for the same window again with another format must pick another config from the
        // recorded list. Over both creations exactly two destroy calls are expected, contexts and
        // surfaces counted together.
        assertTrue(helper.createContextAndSurface(new Object(), PixelFormat.RGB_565));
        assertSame(RecordingEgl.CONFIGS[3], calls("eglCreateContext").get(0).args[1]);
        assertTrue(helper.createContextAndSurface(new Object(), PixelFormat.RGBA_8888));
        assertSame(RecordingEgl.CONFIGS[0], calls("eglCreateContext").get(1).args[1]);
        assertEquals(2, calls("eglDestroyContext").size() + calls("eglDestroySurface").size());
    }

    @Test
    public void helpersRoundUpToPowersOfTwoAndNameEveryEglError() {
        // 1920 rounds up to 2048, while 1024, already a power of two, stays as it is. 0x300E maps
        // to EGL_CONTEXT_LOST, and a code with no constant falls back to UNKNOWN.
        assertEquals(2048, MathUtil.nextPowerOfTwo(1920));
        assertEquals(1024, MathUtil.nextPowerOfTwo(1024));
        assertEquals(ErrorCode.EGL_CONTEXT_LOST, new EGLError(0x300E).getError());
        assertEquals(ErrorCode.UNKNOWN, new EGLError(0x1234).getError());
    }
}

/*
 * Runs one live wallpaper instance and holds the state that UpdateRunnable and RenderRunnable read
 * and write directly. onCreate builds the EGL helper, renderer and frame limiter and marks every
 * setting as pending. onSurfaceChanged creates the GL context for the new size. Preference changes
 * only set pending flags. onVisibilityChanged applies those flags when the engine becomes visible
 * and starts the update/render loop on the service handler. Hiding or destroying the surface
 * removes the queued runnables.
 */
package com.pelratia.wallpaper.touchripplesfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.opengl.GLES11;
import android.os.Bundle;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.pelratia.wallpaper.touchripplesfree.ripples.RippleRenderer;
import com.velvelio.android.graphics.EGLError;
import com.velvelio.android.graphics.EGLHelperException;
import com.velvelio.android.graphics.EglHelper;
import com.velvelio.throttle.RateLimiter;

import java.util.Objects;

import javax.microedition.khronos.opengles.GL10;

public final class RippleWallpaperEngine extends WallpaperService.Engine implements SharedPreferences.OnSharedPreferenceChangeListener {

    final TouchRipplesWallpaperService service;
    UpdateRunnable updateRunnable;
    RenderRunnable renderRunnable;
    int width;
    int height;
    float xOffset;
    float yOffset;
    EglHelper glHelper;
    RippleRenderer renderer;
    /**
     * While true, the update loop calls prepareGl instead of drawing. It is cleared only when
     * prepareGl succeeds.
     */
    boolean needsRedraw;
    /**
     * Both runnables check this flag, and stop rescheduling once it is false.
     */
    boolean visible;
    boolean preview;
    RateLimiter frameTimer;
    /**
     * Wall-clock milliseconds of the last ripple update, used to measure the elapsed frame time.
     */
    long lastFrameTime;
    /**
     * A 4x4 column-major projection matrix, rebuilt in place every frame by RenderRunnable.
     */
    final float[] matrix;

    /**
     * The offsets exactly as the system delivered them, before inversion, kept so they can be
     * replayed through onOffsetsChanged.
     */
    private float rawXOffset;
    private float rawYOffset;
    private float xStep;
    private float yStep;
    private int xPixels;
    private int yPixels;
    /**
     * Pending-setting flags. Each is set by a preference change and cleared once
     * onVisibilityChanged pushes that setting into the renderer.
     */
    private boolean needsCreationUpdate;
    private boolean needsDisplayableUpdate;
    private boolean needsLayerUpdate;
    private boolean needsRandomUpdate;
    private boolean needsShapeUpdate;
    private boolean needsSizeUpdate;
    private boolean invertedScroll;

    public RippleWallpaperEngine(TouchRipplesWallpaperService service) {
        service.super();
        this.updateRunnable = new UpdateRunnable(this);
        this.renderRunnable = new RenderRunnable(this);
        this.matrix = new float[16];
        this.service = service;

    }

    private static void configureFormat(SurfaceHolder holder) {
        // The color depth is fixed to 16-bit.
        String colorDepth = "5,6,5,0";
        // Because colorDepth is fixed to "5,6,5,0", this condition always selects RGB_565.
        holder.setFormat(!"5,6,5,0".equals(colorDepth) && "8,8,8,8".equals(colorDepth) ? PixelFormat.RGBA_8888 : PixelFormat.RGB_565);
    }

    /**
     * Returns false if the context cannot be made current or has no GL object. The caller then
     * leaves needsRedraw set and retries on a later tick. The blend function ONE/ZERO makes any
     * blending plain replacement.
     */
    static boolean prepareGl(RippleWallpaperEngine engine) {
        if (!engine.glHelper.makeCurrent()) {
            return false;
        }
        final GL10 gl = (GL10) engine.glHelper.getGL();
        if (gl == null) {
            return false;
        }
        gl.glViewport(0, 0, engine.width, engine.height);
        gl.glClearColor(0, 0, 1, 1);
        gl.glDisable(GLES11.GL_DEPTH_TEST);
        gl.glDisable(GLES11.GL_CULL_FACE);
        gl.glDisable(GLES11.GL_LIGHTING);
        gl.glDisable(GLES11.GL_BLEND);
        gl.glDisable(GLES11.GL_LINE_SMOOTH);
        gl.glDisable(GLES11.GL_POINT_SMOOTH);
        gl.glShadeModel(GLES11.GL_FLAT);
        gl.glBlendFunc(GLES11.GL_ONE, GLES11.GL_ZERO);
        return true;
    }

    @Override
    public final void onCreate(SurfaceHolder holder) {
        configureFormat(holder);
        super.onCreate(holder);
        this.glHelper = this.service.eglManager.createEglHelper();
        this.needsRedraw = true;
        this.service.preferences.registerOnSharedPreferenceChangeListener(this);
        this.needsCreationUpdate = true;
        this.needsDisplayableUpdate = true;
        this.needsLayerUpdate = true;
        this.needsRandomUpdate = true;
        this.needsShapeUpdate = true;
        this.needsSizeUpdate = true;
        this.invertedScroll = false;
        // Every pending flag starts true, so the first time the engine becomes visible, all
        // settings are pushed into the renderer.
        this.renderer = new RippleRenderer(Objects.requireNonNull(this.service.pictureManager), this, Integer.parseInt("5"));
        this.renderer.init();
        // speedMod evaluates to 1.0, so the limiter receives 20, 10 and 30 unchanged.
        double speedMod = Integer.parseInt("20") / 20d;
        this.frameTimer = new RateLimiter((int) (20 * speedMod), (int) (10 * speedMod), (int) (30 * speedMod));
        this.visible = false;
        this.preview = false;
        setTouchEventsEnabled(true);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        setTouchEventsEnabled(false);
        this.service.preferences.unregisterOnSharedPreferenceChangeListener(this);
        // The renderer is released before the EGL helper it draws through.
        this.renderer.destroy();
        this.glHelper.destroy();
    }

    @Override
    public final Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
        if (resultRequested) {
            Bundle bundle = new Bundle();
            Bundle cmdResultBundle = super.onCommand(action, x, y, z, extras, resultRequested);
            if (cmdResultBundle != null) {
                bundle.putAll(cmdResultBundle);
            }
            return bundle;
        }
        return super.onCommand(action, x, y, z, extras, resultRequested);
    }

    @Override
    public final void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
        this.rawXOffset = xOffset;
        this.rawYOffset = yOffset;
        this.xStep = xOffsetStep;
        this.yStep = yOffsetStep;
        this.xPixels = xPixelOffset;
        this.yPixels = yPixelOffset;
        if (this.invertedScroll) {
            xPixelOffset = (this.width - this.renderer.getTextureWidth()) - xPixelOffset;
            yPixelOffset = (this.height - this.renderer.getTextureHeight()) - yPixelOffset;
            // Inversion mirrors each offset, for example 0.25 becomes 0.75. The pixel offset is
            // mirrored within the screen-minus-texture slack.
            yOffset = 1.0f - yOffset;
            xOffset = 1.0f - xOffset;
        }
        super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
        // RenderRunnable reads these offsets to position the texture.
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        this.renderer.setOffsets(xOffset, yOffset);
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // The service handles the picture keys by reloading the image. Every other key here either
        // changes the format or limiter immediately, or sets a pending flag.
        if (!("revision_picture".equals(key) || "default_picture".equals(key))) {
            if ("color_depth".equals(key)) {
                configureFormat(getSurfaceHolder());
            } else if ("drawing_fps".equals(key)) {
                double speedMod = Integer.parseInt("20") / 20d;
                this.frameTimer = new RateLimiter((int) (20 * speedMod), (int) (10 * speedMod), (int) (30 * speedMod));
            } else if ("inverted_scroll".equals(key)) {
                // This branch only ever turns inversion off. When inversion was on, it replays the
                // stored raw offsets so that xOffset, yOffset and the renderer are recomputed.
                if (this.invertedScroll) {
                    this.invertedScroll = false;
                    onOffsetsChanged(this.rawXOffset, this.rawYOffset, this.xStep, this.yStep, this.xPixels, this.yPixels);
                }
            } else if ("maximum_cycle".equals(key)) {
                this.needsShapeUpdate = true;
            } else if ("shape_quality".equals(key)) {
                this.needsShapeUpdate = true;
            } else if ("refractive_quality".equals(key)) {
                this.needsShapeUpdate = true;
            } else if ("displayable_num".equals(key)) {
                this.needsDisplayableUpdate = true;
            } else if ("creation_trigger".equals(key)) {
                this.needsCreationUpdate = true;
            } else if ("random_creation".equals(key)) {
                this.needsRandomUpdate = true;
            } else if ("drawing_layer".equals(key)) {
                this.needsLayerUpdate = true;
            } else {
                // Any key not matched above, including unknown ones, marks the ripple sizes as
                // pending.
                this.needsSizeUpdate = true;
            }
        }
    }

    @Override
    public final void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The size is stored before the context is created, so that the renderer and prepareGl's
        // viewport both use the new dimensions.
        this.width = width;
        this.height = height;
        super.onSurfaceChanged(holder, format, width, height);
        try {
            this.glHelper.createContextAndSurface(holder, format);
            this.renderer.setSize(this.width, this.height);
            // This forces prepareGl to run on the next update tick, which reapplies the viewport.
            this.needsRedraw = true;
        } catch (EGLError e) {
            // EGL failures are rethrown unchecked, and the EGL error name becomes the message.
            throw new RuntimeException(e.getError().name(), e);
        } catch (EGLHelperException e2) {
            throw new RuntimeException(e2);
        }
    }

    @Override
    public final void onSurfaceCreated(SurfaceHolder holder) {
        configureFormat(holder);
        super.onSurfaceCreated(holder);
        // Offsets restart at zero until the system reports new ones.
        this.xOffset = 0;
        this.yOffset = 0;
        this.rawXOffset = 0;
        this.rawYOffset = 0;
        this.xStep = 0;
        this.yStep = 0;
        this.xPixels = 0;
        this.yPixels = 0;
        this.renderer.surfaceCreated();
    }

    @Override
    public final void onSurfaceDestroyed(SurfaceHolder holder) {
        super.onSurfaceDestroyed(holder);
        // Stops the loop, since no surface remains to draw on.
        this.service.handler.removeCallbacks(this.updateRunnable);
        this.service.handler.removeCallbacks(this.renderRunnable);
    }

    @Override
    public final void onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        this.renderer.handleTouch(event);
    }

    @Override
    public final void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        this.visible = visible;
        this.needsRedraw = true;
        if (visible) {
            this.preview = isPreview();
            // The service keeps a count of visible engines, which UpdateRunnable uses to decide
            // whether to prepare GL.
            this.service.visibleEngines++;
            if (this.needsShapeUpdate) {
                this.renderer.buildMesh(Integer.parseInt("2"), Integer.parseInt("1"), Integer.parseInt("16"));
                this.needsShapeUpdate = false;
            }
            if (this.needsSizeUpdate) {
                double distance = Double.parseDouble("120.0");
                double dropRadius = Double.parseDouble("40.0");
                double rippleRadius = Double.parseDouble("320.0");
                double rippleDuration = Double.parseDouble("7.5");
                DisplayMetrics dm = new DisplayMetrics();
                ((WindowManager) this.service.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
                // Sizes are scaled by scaledDensity, so a density of 2.0 turns the 120.0 distance
                // into 240.0.
                this.renderer.setRippleParams(dm.scaledDensity * distance, dm.scaledDensity * dropRadius, dm.scaledDensity * rippleRadius, dm.scaledDensity * rippleDuration);
                this.needsSizeUpdate = false;
            }
            if (this.needsDisplayableUpdate) {
                this.renderer.initRipples(Integer.parseInt("5"));
                this.needsDisplayableUpdate = false;
            }
            if (this.needsCreationUpdate) {
                int triggerToMask;
                // The parsed value is 1, so the mask passed on is 2.
                switch (Integer.parseInt("1")) {
                    case 0x0:
                        triggerToMask = 1;
                        break;
                    case 0x1:
                        triggerToMask = 2;
                        break;
                    case 0x2:
                        triggerToMask = 3;
                        break;
                    case 0x3:
                        triggerToMask = 0;
                        break;
                    default:
                        triggerToMask = 0;
                        break;
                }
                this.renderer.setPointerMask(triggerToMask);
                this.needsCreationUpdate = false;
            }
            if (this.needsRandomUpdate) {
                this.renderer.setSpawnRate(Double.parseDouble("1.0"));
                this.needsRandomUpdate = false;
            }
            if (this.needsLayerUpdate) {
                this.renderer.setMode(Integer.parseInt("0"));
                this.needsLayerUpdate = false;
            }
            // Pending callbacks are removed first so that a restart never leaves two loops
            // running.
            this.service.handler.removeCallbacks(this.updateRunnable);
            this.service.handler.removeCallbacks(this.renderRunnable);
            this.frameTimer.reset(SystemClock.uptimeMillis());
            // Resetting both clocks here keeps the first elapsed time short, so time spent hidden
            // is not counted.
            this.lastFrameTime = System.currentTimeMillis();
            // Runs the first tick synchronously, and that tick then schedules the rest.
            this.updateRunnable.run();
        } else {
            this.service.handler.removeCallbacks(this.updateRunnable);
            this.service.handler.removeCallbacks(this.renderRunnable);
            // Decremented only on a hide, so each show and hide pair balances the count.
            this.service.visibleEngines--;
        }
        this.renderer.setVisible(visible);
    }
}

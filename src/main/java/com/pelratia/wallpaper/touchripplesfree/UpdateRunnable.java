/*
 * Advances the ripple simulation by one frame while the engine is visible, then posts
 * RenderRunnable to draw it. While GL is not ready, or the context has been lost, it calls
 * prepareGl instead of stepping the ripples. If that fails, it reschedules itself after the frame
 * limiter's delay.
 */
package com.pelratia.wallpaper.touchripplesfree;

import android.os.SystemClock;

import javax.microedition.khronos.opengles.GL10;

final class UpdateRunnable implements Runnable {
    private RippleWallpaperEngine engine;

    UpdateRunnable(RippleWallpaperEngine engine) {
        this.engine = engine;
    }

    @Override
    public final void run() {
        if (this.engine.visible) {
            // A lost context forces GL setup to run again before any more drawing.
            if (this.engine.glHelper.isContextLost()) {
                this.engine.needsRedraw = true;
            }
            // GL setup is attempted only when at most one engine is visible.
            if (this.engine.needsRedraw && this.engine.service.visibleEngines <= 1) {
                this.engine.needsRedraw = !RippleWallpaperEngine.prepareGl(this.engine);
                // The ripples are reset every time setup is attempted, whether or not it succeeds.
                this.engine.renderer.resetRipples();
            }
            if (!this.engine.needsRedraw) {
                long currentTime = System.currentTimeMillis();
                long elapsedTime = currentTime - this.engine.lastFrameTime;
                // The frame time is never shorter than one frame at the maximum rate. If
                // getMaxRate returned 30, 33.3 ms would be used. With 50 ms elapsed, 50 ms is
                // used, giving a sceneFrameTime of 20 × 50 / 1000 = 1.0.
                double targetFrameTime = Math.max(1000d / this.engine.frameTimer.getMaxRate(), elapsedTime);
                double targetTimeFactor = 20;
                double sceneFrameTime = (targetTimeFactor * targetFrameTime) / 1000.0d;
                GL10 gl = (GL10) this.engine.glHelper.getGL();
                this.engine.renderer.setFrameTime(sceneFrameTime);
                this.engine.renderer.updateRipples(gl);
                this.engine.lastFrameTime = currentTime;
                // Returns here, so the next update is scheduled by RenderRunnable after it draws.
                this.engine.service.handler.post(this.engine.renderRunnable);
                return;
            }
            this.engine.service.handler.postDelayed(this.engine.updateRunnable, this.engine.frameTimer.nextDelay(SystemClock.uptimeMillis()));
        }
    }
}

/*
 * Draws one ripple frame on the engine's GL surface while the engine is visible, then queues the
 * engine's update step on the service handler. Together with UpdateRunnable this forms a loop:
 * update, then render, then a delayed update. All state, including the shared projection matrix,
 * is read from the engine.
 */
package com.pelratia.wallpaper.touchripplesfree;

import android.opengl.Matrix;
import android.os.SystemClock;

import javax.microedition.khronos.opengles.GL10;

final class RenderRunnable implements Runnable {
    private RippleWallpaperEngine engine;

    RenderRunnable(RippleWallpaperEngine engine) {
        this.engine = engine;
    }

    @Override
    public final void run() {
        if (this.engine.visible) {
            GL10 gl = (GL10) this.engine.glHelper.getGL();
            if (gl != null) {
                // In preview the picture is always centred, whatever offsets the launcher sent.
                if (this.engine.preview) {
                    this.engine.xOffset = 0.5f;
                    this.engine.yOffset = 0.5f;
                }
                gl.glMatrixMode(GL10.GL_PROJECTION);
                Matrix.setIdentityM(this.engine.matrix, 0);
                Matrix.translateM(this.engine.matrix, 0, -1.0f, 1.0f, 0.0f);
                // The matrix maps pixel coordinates to clip space with y pointing down, so x' = -1
                // + 2x/width; translations applied after this are in pixels.
                Matrix.scaleM(this.engine.matrix, 0, 2.0f / this.engine.width, -2.0f / this.engine.height, 1.0f);
                // The slack between screen and texture is shifted by the scroll offset. For
                // example, width 1080, texture 2160 and xOffset 0.5 give a shift of -540 px.
                Matrix.translateM(this.engine.matrix, 0, (this.engine.width - this.engine.renderer.getTextureWidth()) * this.engine.xOffset, (this.engine.height - this.engine.renderer.getTextureHeight()) * this.engine.yOffset, 0.0f);
                gl.glLoadMatrixf(this.engine.matrix, 0);
                this.engine.renderer.drawRipples(gl);
                gl.glFinish();
                this.engine.glHelper.swapBuffers();
            }
            // This runs even when no GL is available, so the loop keeps going while visible.
            this.engine.service.handler.postDelayed(this.engine.updateRunnable, this.engine.frameTimer.nextDelay(SystemClock.uptimeMillis()));
        }
    }
}

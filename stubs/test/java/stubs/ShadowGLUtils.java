/*
 * Stand-in for the native part of the renderer's texture upload: GLUtils.texImage2D runs its own
 * checks, then this records the upload, the bitmap's size and the colour at its centre with the GL
 * calls of RecordingEgl.
 */
package stubs;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import javax.microedition.khronos.egl.RecordingEgl;

@Implements( GLUtils.class )
public class ShadowGLUtils
{
	@Implementation
	protected static int native_texImage2D( int target, int level, int internalformat, Bitmap bitmap, int type, int border )
	{
		RecordingEgl.record( "texImage2D", target, level, bitmap.getWidth(), bitmap.getHeight(),
				bitmap.getPixel( bitmap.getWidth() / 2, bitmap.getHeight() / 2 ) );
		return 0;
	}
}

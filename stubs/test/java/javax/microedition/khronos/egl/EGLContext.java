/*
 * Stand-in for the platform's EGLContext, which loads the native EGL binding (the renderer is not
 * rebuilt here). It comes before android-all on the test class path, since Robolectric never
 * instruments javax classes and so cannot shadow getEGL(): getEGL() gives the recording EGL of
 * RecordingEgl.
 */
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext
{
	public static EGL getEGL()
	{
		return RecordingEgl.EGL;
	}
	
	public abstract GL getGL();
}

/*
 * Stand-in for the platform's native EGL context handle, which EGL10.EGL_NO_CONTEXT is made of; the
 * real one loads the native GL binding (the renderer is not rebuilt here). It has no GL.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext
{
	public EGLContextImpl( long context )
	{
		super();
	}
	
	@Override
	public GL getGL()
	{
		return null;
	}
}

/*
 * Holds the EGL10 entry point and one EGLDisplay that EglHelper reads directly through package
 * access. Call initialize before a helper creates a context, and terminate after the helpers are
 * destroyed. checkError converts a pending EGL error into an EGLError.
 */
package com.velvelio.android.graphics;

import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public final class EglManager
{
	// EGL
	protected EGL10 egl;
	// ディスプレイ
	protected EGLDisplay display;
	
	/**
	 * @param egl
	 * @throws EGLError
	 */
	static void checkError( EGL10 egl ) throws EGLError
	{
		// Reading the error also resets it to EGL_SUCCESS, so each pending error is reported once.
		int error = egl.eglGetError();
		if( error != EGL10.EGL_SUCCESS )
		{
			throw new EGLError( error );
		}
	}
	
	/**
	 * コンストラクタ
	 */
	public EglManager()
	{
		super();
		
		egl = (EGL10)EGLContext.getEGL();
		// Stays EGL_NO_DISPLAY until initialize succeeds in getting a display.
		display = EGL10.EGL_NO_DISPLAY;
	}
	
	public final boolean terminate()
	{
		// ret
		boolean result = false;
		
		// Resetting display afterwards makes a second terminate return false without calling EGL.
		if( display != EGL10.EGL_NO_DISPLAY )
		{
			result = egl.eglTerminate( display );
			
			display = EGL10.EGL_NO_DISPLAY;
		}
		
		return result;
	}
	
	/**
	 * EGL を初期化します.
	 * @param nativeDisplay
	 * @throws EGLError
	 */
	public final boolean initialize( Object nativeDisplay ) throws EGLError
	{
		// 初期化の成否
		boolean result = false;
		
		// ディスプレイの取得
		display = egl.eglGetDisplay( nativeDisplay );
		
		if( display != EGL10.EGL_NO_DISPLAY )
		{
			// eglInitialize writes the major version to index 0 and the minor to index 1.
			int[] versions = new int[2];
			
			// EGL の initialize
			result = egl.eglInitialize( display, versions );
			if( !result )
			{
				// Throws EGLError if EGL reports why initialization failed; otherwise false is
				// returned.
				checkError( egl );
			}
			Log.i( "sample_engine", "egl version major: " + versions[0] );
			Log.i( "sample_engine", "egl version minor: " + versions[1] );
		}
		
		// False when no display was found or initialization failed without a pending error.
		return result;
	}
	
	public final EglHelper createEglHelper()
	{
		return new EglHelper( this );
	}
}

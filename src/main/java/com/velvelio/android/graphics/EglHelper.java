/*
 * Owns one EGL context and its window surface on the display held by an EglManager.
 * createContextAndSurface first releases any earlier pair. It then picks the window-capable config
 * whose color bit sizes best match the requested PixelFormat and creates a context and a window
 * surface for the given native window. makeCurrent, getGL and swapBuffers then act on that pair,
 * and destroy releases it. All EGL calls use the manager's egl and display fields, so the manager
 * must be initialized first.
 */
package com.velvelio.android.graphics;

import android.graphics.PixelFormat;
import android.os.Build;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

public final class EglHelper
{
	// 親
	private EglManager manager;
	
	// コンテキスト
	private EGLContext context;
	
	// サーフェイス
	private EGLSurface surface;
	
	/**
	 * コンストラクタ
	 * @param manager
	 */
	protected EglHelper( EglManager manager )
	{
		super();
		this.manager = manager;
		
		surface = EGL10.EGL_NO_SURFACE;
		context = EGL10.EGL_NO_CONTEXT;
	}
	
	public final boolean isContextLost()
	{
		// eglGetError returns and clears the thread's last EGL error, so this check consumes an
		// error that a later checkError would otherwise see.
		return manager.egl.eglGetError() == EGL11.EGL_CONTEXT_LOST;
	}
	
	/**
	 * @param nativeWindow
	 * @param renderMode
	 * @return
	 * @throws EGLError
	 * @throws EGLHelperException
	 */
	public final boolean createContextAndSurface( Object nativeWindow, int renderMode ) throws EGLError, EGLHelperException
	{
		// Becomes true only when both the context and the surface are created.
		boolean ret = false;
		
		// Releasing the previous context and surface first means repeated calls do not keep the
		// old pair alive.
		destroy();
		
		// コンフィグの選択
		EGL10 egl = manager.egl;
		EGLDisplay display = manager.display;
		// サーフェイスのタイプ
		int renderableType = 4;
		
		int red = 0;
		int green = 0;
		int blue = 0;
		int alpha = 0;
		// Maps the PixelFormat to target bits per channel; a zero target means that channel is not
		// scored. Unlisted formats fall back to 4/4/4 with no alpha.
		switch( renderMode )
		{
		case PixelFormat.RGB_888:
			red = 8;
			green = 8;
			blue = 8;
			alpha = 0;
			break;
		case PixelFormat.RGBA_4444:
			red = 4;
			green = 4;
			blue = 4;
			alpha = 4;
			break;
		case PixelFormat.RGBA_8888:
			red = 8;
			green = 8;
			blue = 8;
			alpha = 8;
			break;
		case PixelFormat.RGBA_5551:
			red = 5;
			green = 5;
			blue = 5;
			alpha = 1;
			break;
		case PixelFormat.RGB_565:
			red = 5;
			green = 6;
			blue = 5;
			alpha = 0;
			break;
		case PixelFormat.A_8:
			// Only alpha is targeted, so configs are scored on alpha alone and those without alpha
			// bits are skipped.
			alpha = 8;
			break;
		case PixelFormat.RGB_332:
			red = 3;
			green = 3;
			blue = 2;
			alpha = 0;
			break;
		default:
			red = 4;
			green = 4;
			blue = 4;
			alpha = 0;
			break;
		}
		int zDepth = 0;
		int sampleBuffers = 0;
		int samples = 0;
		int stencil = 0;
		
		// コンフィグ
		EGLConfig config = null;
		
		// コンフィギュレーションの構成
		int[] configAttributes = new int[]
		{
			// Minimum bits of Red
			EGL10.EGL_RED_SIZE, 4,
			// Minimum bits of Green
			EGL10.EGL_GREEN_SIZE, 4,
			// Minimum bits of Blue
			EGL10.EGL_BLUE_SIZE, 4,
			EGL10.EGL_NONE
		};
		
		//
		// サイズの取得
		//
		int[] configsCount = new int[1];
		// The first call passes a null array to learn only how many configs meet the 4-bit minimum
		// for red, green and blue.
		if( !egl.eglChooseConfig( display, configAttributes, null, 0, configsCount ) )
		{
			// Throws EGLError when EGL reports an error; with no pending error, execution
			// continues using whatever count was written.
			EglManager.checkError( egl );
		}
		EGLConfig[] configs = new EGLConfig[configsCount[0]];
		
		//
		// コンフィグの情報取得
		//
		if( !egl.eglChooseConfig( display, configAttributes, configs, configs.length, configsCount ) )
		{
			// The second call fills the array sized by the first; configsCount is rewritten with
			// the number actually returned.
			EglManager.checkError( egl );
		}
		
		//
		// ベストなヒットコンフィグの取得
		//
		int[] componentSizes = new int[1];
		// A config is taken only when it scores strictly higher, so among equal scores the
		// earliest one in EGL's list wins. A config scoring 0 is never chosen.
		float bestMatch = 0;
		// Every targeted channel adds a weight times min(actual, target)/max(actual, target). The
		// weights are red 8, green 16, blue 8 and alpha 4, so an exact RGBA_8888 match scores 36.
		// For RGB_565, an 8/8/8 config scores 5+12+5 = 22 and a 5/6/5 config scores 32, so the
		// 5/6/5 config is chosen.
		for( int i = 0, n = configsCount[0]; i < n; i++ )
		{
			EGLConfig currentConfig = configs[i];
			if( currentConfig != null )
			{
				//
				// 最低条件の Red, Green, Blue が揃っていることは分かっている
				//
				
				float match = 0;
				
				// サーフェイスタイプの取得
				egl.eglGetConfigAttrib( display, currentConfig, EGL10.EGL_SURFACE_TYPE, componentSizes );
				
				// ウィンドウの描画が可能であるかどうか
				if( (componentSizes[0] & EGL10.EGL_WINDOW_BIT) != 0 )
				{
					if( red != 0 )
					{
						egl.eglGetConfigAttrib( display, currentConfig, EGL10.EGL_RED_SIZE, componentSizes );
						// continue moves to the next config and drops the partial score; a config
						// lacking a targeted channel can never be chosen.
						if( componentSizes[0] <= 0 )
						{
							// Red が無い場合はスキップ
							continue;
						}
						// 差異を計算
						match += 8f * ((componentSizes[0] < red) ? (float)componentSizes[0] / red : (float)red / componentSizes[0]);
					}
					
					if( green != 0 )
					{
						egl.eglGetConfigAttrib( display, currentConfig, EGL10.EGL_GREEN_SIZE, componentSizes );
						if( componentSizes[0] <= 0 )
						{
							// Green が無い場合はスキップ
							continue;
						}
						// 差異を計算
						match += 16f * ((componentSizes[0] < green) ? (float)componentSizes[0] / green : (float)green / componentSizes[0]);
					}
					
					if( blue != 0 )
					{
						egl.eglGetConfigAttrib( display, currentConfig, EGL10.EGL_BLUE_SIZE, componentSizes );
						if( componentSizes[0] <= 0 )
						{
							// Blue が無い場合はスキップ
							continue;
						}
						// 差異を計算
						match += 8f * ((componentSizes[0] < blue) ? (float)componentSizes[0] / blue : (float)blue / componentSizes[0]);
					}
					
					if( alpha != 0 )
					{
						egl.eglGetConfigAttrib( display, currentConfig, EGL10.EGL_ALPHA_SIZE, componentSizes );
						if( componentSizes[0] <= 0 )
						{
							// Alpha が無い場合はスキップ
							continue;
						}
						// 差異を計算
						match += 4f * ((componentSizes[0] < alpha) ? (float)componentSizes[0] / alpha : (float)alpha / componentSizes[0]);
					}
					
					if( bestMatch < match )
					{
						bestMatch = match;
						config = currentConfig;
					}
				}
			}
		}
		
		// No window-capable config scored above zero. The message records the device and the
		// requested sizes for diagnosis.
		if( config == null )
		{
			throw new EGLHelperException(
					"Not find Requested config. " +
					"manufacturer: " + Build.MANUFACTURER + " " +
					"model: " + Build.MODEL + " " +
					"sdk_version: " + Build.VERSION.SDK + " " +
					"client_version: " + 0 + " " +
					"red: " + red + " " +
					"green: " + green + " " +
					"blue: " + blue + " " +
					"alpha: " + alpha + " " +
					"z_depth: " + zDepth + " " +
					"sample_buffers: " + sampleBuffers + " " +
					"samples: " + samples + " " +
					"stencil: " + stencil + " " +
					"type: " + renderableType
			);
		}
		
		// コンテキストの作成
		egl.eglMakeCurrent( display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT );
		
		// EGL_NO_CONTEXT as the share context and null attributes give an unshared context with
		// EGL's default attributes.
		EGLContext eglContext = egl.eglCreateContext( display, config, EGL10.EGL_NO_CONTEXT, null );
		// If creation failed and no error is pending, checkError does not throw; the failed value
		// is stored and the method returns false.
		if( eglContext == EGL10.EGL_NO_CONTEXT || eglContext == null )
		{
			// エラーの判定
			EglManager.checkError( egl );
		}
		context = eglContext;
		
		if( context != EGL10.EGL_NO_CONTEXT && context != null )
		{
			// サーフェイスの作成
			EGLSurface eglSurface = egl.eglCreateWindowSurface(
					display,
					config,
					nativeWindow,
					null
			);
			// Stored before the check so a later destroy acts on whatever EGL returned.
			surface = eglSurface;
			
			if( eglSurface == EGL10.EGL_NO_SURFACE || eglSurface == null )
			{
				EglManager.checkError( egl );
			}else
			{
				ret = true;
			}
		}
		
		return ret;
	}
	
	/**
	 * Unbinds any current context first, then binds this surface as both draw and read target.
	 * Returns the result of the second call, false if binding failed.
	 */
	public final boolean makeCurrent()
	{
		manager.egl.eglMakeCurrent(
				manager.display,
				EGL10.EGL_NO_SURFACE,
				EGL10.EGL_NO_SURFACE,
				EGL10.EGL_NO_CONTEXT
		);
		
		return manager.egl.eglMakeCurrent(
				manager.display,
				surface,
				surface,
				context
		);
	}
	
	public final GL getGL()
	{
		// Null when there is no context; GL calls on the result need this context to be current on
		// the calling thread.
		return context != EGL10.EGL_NO_CONTEXT ? context.getGL() : null;
	}
	
	public final boolean swapBuffers()
	{
		// Posts the back buffer of this helper's surface; a false result can be followed by
		// isContextLost to check for context loss.
		return manager.egl.eglSwapBuffers( manager.display, surface );
	}
	
	/**
	 * The context is destroyed before the surface, and each handle is reset so a second call does
	 * nothing. Returns true only when both existed and were destroyed in this call.
	 */
	public final boolean destroy()
	{
		boolean destroyedContext = false;
		boolean destroyedSurface = false;
		
		// コンテキストの破棄
		if( context != EGL10.EGL_NO_CONTEXT && context != null )
		{
			destroyedContext = manager.egl.eglDestroyContext( manager.display, context );
			context = EGL10.EGL_NO_CONTEXT;
		}
		
		// サーフェイスの破棄
		if( surface != EGL10.EGL_NO_SURFACE && surface != null )
		{
			destroyedSurface = manager.egl.eglDestroySurface( manager.display, surface );
			surface = EGL10.EGL_NO_SURFACE;
		}
		
		return destroyedContext && destroyedSurface;
	}
}

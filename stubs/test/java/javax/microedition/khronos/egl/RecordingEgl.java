/*
 * Stand-in for the renderer (native EGL and GL do not run under Robolectric): an EGL10 with one
 * display and a few configs, whose contexts give a GL10 that records every call it gets, in order,
 * with copies of the arrays and float buffers it is handed. It lives beside EGLContext, outside what
 * Robolectric loads per test, so the service under test and the test see the same record.
 */
package javax.microedition.khronos.egl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public final class RecordingEgl implements InvocationHandler
{
	/** One recorded call. */
	public static final class Call
	{
		public final String name;
		public final Object[] args;
		
		Call( String name, Object[] args )
		{
			this.name = name;
			this.args = args;
		}
		
		@Override
		public String toString()
		{
			return name + Arrays.deepToString( args );
		}
	}
	
	/** A config with its attributes, as EGL_SURFACE_TYPE, RED, GREEN, BLUE and ALPHA sizes. */
	public static final class Config extends EGLConfig
	{
		public final int[] attributes;
		
		Config( int surfaceType, int red, int green, int blue, int alpha )
		{
			attributes = new int[] { EGL10.EGL_SURFACE_TYPE, surfaceType, EGL10.EGL_RED_SIZE, red, EGL10.EGL_GREEN_SIZE, green,
					EGL10.EGL_BLUE_SIZE, blue, EGL10.EGL_ALPHA_SIZE, alpha };
		}
		
		int get( int attribute )
		{
			for( int i = 0; i < attributes.length; i += 2 )
			{
				if( attributes[i] == attribute )
				{
					return attributes[i + 1];
				}
			}
			return 0;
		}
	}
	
	public static final List<Call> CALLS = new ArrayList<>();
	
	public static final Config[] CONFIGS = {
		new Config( EGL10.EGL_WINDOW_BIT, 8, 8, 8, 8 ),
		new Config( EGL10.EGL_PBUFFER_BIT, 5, 6, 5, 0 ),
		new Config( EGL10.EGL_WINDOW_BIT, 8, 8, 8, 0 ),
		new Config( EGL10.EGL_WINDOW_BIT, 5, 6, 5, 0 ),
		new Config( EGL10.EGL_WINDOW_BIT, 3, 3, 2, 0 ),
	};
	
	static final EGL10 EGL = (EGL10)proxy( EGL10.class );
	
	private static final EGLDisplay DISPLAY = new EGLDisplay()
	{
	};
	
	private static int nextTexture = 1;
	
	private RecordingEgl()
	{
	}
	
	private static Object proxy( Class<?> type )
	{
		return Proxy.newProxyInstance( type.getClassLoader(), new Class<?>[] { type }, new RecordingEgl() );
	}
	
	public static synchronized void record( String name, Object... args )
	{
		CALLS.add( new Call( name, args ) );
	}
	
	@Override
	public Object invoke( Object proxy, Method method, Object[] args ) throws Throwable
	{
		Object[] copies = args == null ? new Object[0] : args.clone();
		for( int i = 0; i < copies.length; i++ )
		{
			if( copies[i] instanceof FloatBuffer )
			{
				FloatBuffer buffer = ((FloatBuffer)copies[i]).duplicate();
				buffer.rewind();
				float[] values = new float[buffer.remaining()];
				buffer.get( values );
				copies[i] = values;
			}else if( copies[i] instanceof float[] )
			{
				copies[i] = ((float[])copies[i]).clone();
			}
		}
		record( method.getName(), copies );
		switch( method.getName() )
		{
		case "eglGetDisplay":
			return DISPLAY;
		case "eglInitialize":
			((int[])args[1])[0] = 1;
			((int[])args[1])[1] = 4;
			return true;
		case "eglChooseConfig":
			return chooseConfig( (int[])args[1], (EGLConfig[])args[2], (int)args[3], (int[])args[4] );
		case "eglGetConfigAttrib":
			((int[])args[3])[0] = ((Config)args[1]).get( (int)args[2] );
			return true;
		case "eglCreateContext":
			final GL10 gl = (GL10)proxy( GL10.class );
			return new EGLContext()
			{
				@Override
				public GL10 getGL()
				{
					return gl;
				}
			};
		case "eglCreateWindowSurface":
			return new EGLSurface()
			{
			};
		case "eglGetError":
			return EGL10.EGL_SUCCESS;
		case "glGenTextures":
			for( int i = 0; i < (int)args[0]; i++ )
			{
				((IntBuffer)args[1]).put( i, nextTexture++ );
			}
			return null;
		case "eglMakeCurrent":
		case "eglSwapBuffers":
		case "eglDestroyContext":
		case "eglDestroySurface":
		case "eglTerminate":
			return true;
		default:
			if( method.getReturnType() != void.class )
			{
				throw new UnsupportedOperationException( method.getName() );
			}
			return null;
		}
	}
	
	// The configs whose sizes are at least those asked for and whose surface type has every bit asked.
	private static boolean chooseConfig( int[] wanted, EGLConfig[] configs, int size, int[] count )
	{
		int found = 0;
		for( Config config : CONFIGS )
		{
			boolean matches = true;
			for( int i = 0; i + 1 < wanted.length && wanted[i] != EGL10.EGL_NONE; i += 2 )
			{
				int value = config.get( wanted[i] );
				matches &= wanted[i] == EGL10.EGL_SURFACE_TYPE ? (value & wanted[i + 1]) == wanted[i + 1] : value >= wanted[i + 1];
			}
			if( matches )
			{
				if( configs != null && found < size )
				{
					configs[found] = config;
				}
				found++;
			}
		}
		count[0] = configs == null ? found : Math.min( found, size );
		return true;
	}
}

package com.pelratia.wallpaper;

import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

/**
 * One engine's renderer of a shared scene. The engine and its runnables call the entry points; each
 * hands on to the hook a subclass implements.
 */
public abstract class GlRenderer
{
	protected final WallpaperService.Engine engine;
	
	/**
	 * @param scene the shared scene, which the subclass keeps and draws
	 * @param engine the engine this renderer draws for
	 */
	protected GlRenderer( WallpaperBase scene, WallpaperService.Engine engine )
	{
		super();
		this.engine = engine;
	}
	
	public final void init()
	{
		onCreate();
	}
	
	public final void destroy()
	{
		onDestroy();
	}
	
	public final void setOffsets( float xOffset, float yOffset )
	{
		setScale( xOffset, yOffset );
	}
	
	public final void handleTouch( MotionEvent event )
	{
		onTouchEvent( event );
	}
	
	public final void setVisible( boolean visible )
	{
		onVisibilityChanged( visible );
	}
	
	public final void updateRipples( GL10 gl )
	{
		updateFrame( gl );
	}
	
	public final void drawRipples( GL10 gl )
	{
		draw( gl );
	}
	
	/**
	 * A new surface: the engine has just put its offsets back to 0.
	 */
	public final void surfaceCreated()
	{
		resetScale();
	}
	
	/**
	 * A freshly prepared GL context: the texture has to be uploaded again.
	 */
	public final void resetRipples()
	{
		markDirty();
	}
	
	protected abstract void onCreate();
	
	protected abstract void onDestroy();
	
	public abstract void setScale( float scaleX, float scaleY );
	
	public abstract void setSize( int width, int height );
	
	protected abstract void onTouchEvent( MotionEvent event );
	
	protected abstract void updateFrame( GL10 gl );
	
	protected abstract void onVisibilityChanged( boolean visible );
	
	protected abstract void draw( GL10 gl );
	
	protected abstract void resetScale();
	
	protected abstract void markDirty();
}

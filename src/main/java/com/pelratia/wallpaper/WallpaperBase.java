package com.pelratia.wallpaper;

import android.content.Context;

/**
 * What a wallpaper shares between its engines, created once by the service.
 */
public abstract class WallpaperBase
{
	protected final Context context;
	
	protected WallpaperBase( Context context )
	{
		super();
		this.context = context;
	}
	
	public abstract void init();
	
	public abstract void release();
	
	public void destroy()
	{
		release();
	}
}

/*
 * Stand-in for the wallpaper system's side of an engine, which its attach would give and which does
 * not run under Robolectric: whether the engine is a preview (false unless the start or a test sets
 * preview), and the surface holder's format request, which is kept by the holder
 * (getRequestedFormat()) instead of being sent to the window that the system would relayout.
 */
package stubs;

import android.service.wallpaper.WallpaperService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements( WallpaperService.Engine.class )
public class ShadowWallpaperEngine
{
	public static boolean preview;
	
	@Implementation
	protected boolean isPreview()
	{
		return preview;
	}
	
	/** The engine's surface holder. */
	@Implements( className = "android.service.wallpaper.WallpaperService$Engine$1" )
	public static class ShadowEngineSurfaceHolder
	{
		@Implementation
		protected void onUpdateSurface()
		{
		}
	}
}

/*
 * Restores a built-in wallpaper on a background thread. It deletes the user's saved picture file
 * and stores the chosen index as default_picture. It then removes revision_picture, and the
 * finally block closes the progress dialog even if a step throws.
 */
package com.pelratia.wallpaper.touchripplesfree.settings;

import android.app.ProgressDialog;
import android.content.SharedPreferences;

final class ResetWallpaperThread extends Thread
{
	private DefaultPictureItemListener listener;
	private final ProgressDialog dialog;
	private final int defaultIndex;
	
	ResetWallpaperThread( DefaultPictureItemListener listener, ProgressDialog progressDialog, int defaultIndex )
	{
		super();
		this.listener = listener;
		this.dialog = progressDialog;
		this.defaultIndex = defaultIndex;
	}
	
	@Override
	public final void run()
	{
		try
		{
			// 保存されている画像を削除
			listener.owner.settings.deleteFile( "selected_wallpaper.png" );
			
			// SharedPreferences
			SharedPreferences.Editor editor = listener.owner.settings.preferences.edit();
			
			// Stores the list position chosen in the default-picture dialog.
			editor.putInt( "default_picture", defaultIndex );
			// Removing the revision makes later reads return the default 0, which
			// DefaultPictureItemListener treats as no user picture.
			editor.remove( "revision_picture" );
			// commit() writes synchronously; this runs on this worker thread, not the UI thread.
			editor.commit();
		}finally
		{
			// In finally so the non-cancelable progress dialog always goes away.
			dialog.cancel();
		}
	}
}

/*
 * Reacts to a choice in the default-picture list. It closes the list, then decides whether a reset
 * is needed from two preference values. When it is, it shows a blocking progress dialog and hands
 * the chosen index to ResetWallpaperThread, which writes the preferences and closes the dialog.
 */
package com.pelratia.wallpaper.touchripplesfree.settings;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.pelratia.wallpaper.touchripplesfree.R;

final class DefaultPictureItemListener implements DialogInterface.OnClickListener
{
	final DefaultPictureClickListener owner;
	
	DefaultPictureItemListener( DefaultPictureClickListener owner )
	{
		this.owner = owner;
	}
	
	@Override
	public final void onClick( DialogInterface dialog, int which )
	{
		// AlertDialog のキャンセル
		dialog.cancel();
		
		//
		// デフォルト画像の Index が同じ場合は処理しない
		// 画像が無い場合は処理しない
		//
		if(
				owner.settings.preferences.getLong( "revision_picture", 0 ) != 0 ||
				owner.settings.preferences.getInt( "default_picture", 0 ) != which
		)
		{
			// 処理の実行
			// ProgressDialog
			ProgressDialog progressDialog = ProgressDialog.show(
					owner.settings,
					owner.settings.getString( R.string.restore_default_picture ),
					owner.settings.getString( R.string.please_waiting )
			);
			
			// Not cancelable, so the user cannot dismiss it before the thread cancels it.
			progressDialog.setCancelable( false );
			
			// The reset runs off the UI thread. This listener is passed so the thread can reach
			// the settings activity through owner.settings.
			new ResetWallpaperThread( this, progressDialog, which ).start();
		}
	}
}

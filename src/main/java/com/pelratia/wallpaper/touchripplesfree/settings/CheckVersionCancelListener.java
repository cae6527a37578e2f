/*
 * Handles the negative button of the version-check dialog that CheckVersionClickListener builds;
 * pressing it only cancels that dialog.
 */
package com.pelratia.wallpaper.touchripplesfree.settings;

import android.content.DialogInterface;

/**
 * 確認ダイアログのキャンセル
 * 
 * @see com.pelratia.wallpaper.touchripplesfree.settings.CheckVersionClickListener.onPreferenceClick()
 */
final class CheckVersionCancelListener implements DialogInterface.OnClickListener
{
	private CheckVersionClickListener owner;
	
	/**
	 * コンストラクタ
	 * 
	 * @param owner
	 */
	CheckVersionCancelListener( CheckVersionClickListener owner )
	{
		this.owner = owner;
	}
	
	/**
	 * @see DialogInterface.OnClickListener#onClick(DialogInterface, int)
	 */
	@Override
	public final void onClick( DialogInterface dialog, int which )
	{
		// cancel() also runs any cancel listener set on the dialog, so this button behaves like
		// the back key on this cancelable dialog.
		dialog.cancel();
	}
}

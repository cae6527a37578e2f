/*
 * Handles the negative button of the full-version dialog that FullVersionClickListener builds;
 * pressing it only cancels that dialog.
 */
package com.pelratia.wallpaper.touchripplesfree.settings;

import android.content.DialogInterface;

/**
 * 有料版のダウンロードのキャンセル
 * 
 * @see com.pelratia.wallpaper.touchripplesfree.settings.FullVersionClickListener#onPreferenceClick(Preference)
 */
final class FullVersionCancelListener implements DialogInterface.OnClickListener
{
	private FullVersionClickListener owner;
	
	/**
	 * コンストラクタ
	 * 
	 * @param owner
	 */
	FullVersionCancelListener( FullVersionClickListener owner )
	{
		this.owner = owner;
	}
	
	/**
	 * @see DialogInterface.OnClickListener#onClick(DialogInterface, int)
	 */
	@Override
	public final void onClick( DialogInterface dialog, int which )
	{
		// cancel() also runs any cancel listener set on the dialog, matching a back-key dismissal.
		dialog.cancel();
	}
}

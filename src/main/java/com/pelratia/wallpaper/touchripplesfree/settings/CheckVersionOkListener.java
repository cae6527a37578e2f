/*
 * Handles the OK button of the confirmation dialog that the owning click listener shows. It opens
 * the store page of this app through the owner's settings activity.
 */
package com.pelratia.wallpaper.touchripplesfree.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * 確認ダイアログの OK: マーケットのこのアプリのページを開く
 * 
 * @see com.pelratia.wallpaper.touchripplesfree.settings.CheckVersionClickListener#onPreferenceClick(Preference)
 */
final class CheckVersionOkListener implements DialogInterface.OnClickListener
{
	private CheckVersionClickListener owner;
	
	/**
	 * コンストラクタ
	 * 
	 * @param owner
	 */
	CheckVersionOkListener( CheckVersionClickListener owner )
	{
		this.owner = owner;
	}
	
	/**
	 * @see DialogInterface.OnClickListener#onClick(DialogInterface, int)
	 */
	@Override
	public final void onClick( DialogInterface dialog, int which )
	{
		// The id comes from getPackageName, so the page always matches whichever package is
		// running.
		owner.settings.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=" + owner.settings.getPackageName() ) ) );
	}
}

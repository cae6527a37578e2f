/*
 * Handles the OK button of the full-edition download dialog. It opens a store page through the
 * owner's settings activity.
 */
package com.pelratia.wallpaper.touchripplesfree.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * 有料版のダウンロードの OK: マーケットの有料版のページを開く
 * 
 * @see com.pelratia.wallpaper.touchripplesfree.settings.FullVersionClickListener#onPreferenceClick(Preference)
 */
final class FullVersionOkListener implements DialogInterface.OnClickListener
{
	private FullVersionClickListener owner;
	
	/**
	 * コンストラクタ
	 * 
	 * @param owner
	 */
	FullVersionOkListener( FullVersionClickListener owner )
	{
		this.owner = owner;
	}
	
	/**
	 * @see DialogInterface.OnClickListener#onClick(DialogInterface, int)
	 */
	@Override
	public final void onClick( DialogInterface dialog, int which )
	{
		// Unlike the version check, the package id is fixed in the string here, so it names the
		// other edition and not the running one.
		owner.settings.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=com.pelratia.wallpaper.touchripples" ) ) );
	}
}

/*
 * Shows a confirmation dialog when the full-version preference is tapped. Title and message are
 * string resources. OK goes to FullVersionOkListener and Cancel to FullVersionCancelListener, each
 * given this instance as owner. The settings activity serves as context and string source.
 */
package com.pelratia.wallpaper.touchripplesfree.settings;

import android.app.AlertDialog;
import android.preference.Preference;

import com.pelratia.wallpaper.touchripplesfree.R;

/**
 * 有料版のダウンロード
 * 
 * @see android.preference.Preference.OnPreferenceClickListener
 */
final class FullVersionClickListener implements Preference.OnPreferenceClickListener
{
	// 親
	final Settings settings;
	
	/**
	 * コンストラクタ
	 * 
	 * @param settings
	 */
	FullVersionClickListener( Settings settings )
	{
		super();
		this.settings = settings;
	}
	
	/**
	 * @see android.preference.Preference.OnPreferenceClickListener#onPreferenceClick(android.preference.Preference)
	 */
	@Override
	public final boolean onPreferenceClick( Preference preference )
	{
		AlertDialog.Builder builder = new AlertDialog.Builder( settings );
		
		builder.setTitle( settings.getString( R.string.setting_full_version ) );
		builder.setMessage( settings.getString( R.string.view_android_market ) );
		// Cancelable, so the back key closes it without reaching either button listener.
		builder.setCancelable( true );
		builder.setPositiveButton( R.string.ok, new FullVersionOkListener( this ) );
		builder.setNegativeButton( R.string.cancel, new FullVersionCancelListener( this ) );
		builder.show();
		
		// True marks the click handled, so the preference framework does nothing further.
		return true;
	}
}

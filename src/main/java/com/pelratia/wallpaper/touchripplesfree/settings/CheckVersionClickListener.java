/*
 * Shows a confirmation dialog when the version-check preference is tapped. The title and message
 * come from string resources. OK goes to CheckVersionOkListener and Cancel to
 * CheckVersionCancelListener, and each receives this instance as owner. The settings activity is
 * both the dialog's context and the source of the strings.
 */
package com.pelratia.wallpaper.touchripplesfree.settings;

import android.app.AlertDialog;
import android.preference.Preference;

import com.pelratia.wallpaper.touchripplesfree.R;

/**
 * バージョンの確認
 * 
 * @see android.preference.Preference.OnPreferenceClickListener
 */
final class CheckVersionClickListener implements Preference.OnPreferenceClickListener
{
	// 親
	final Settings settings;
	
	/**
	 * コンストラクタ
	 * 
	 * @param settings
	 */
	CheckVersionClickListener( Settings settings )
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
		
		builder.setTitle( settings.getString( R.string.setting_check_version ) );
		builder.setMessage( settings.getString( R.string.view_android_market ) );
		// Cancelable, so the back key closes the dialog without calling either button listener.
		builder.setCancelable( true );
		builder.setPositiveButton( R.string.ok, new CheckVersionOkListener( this ) );
		builder.setNegativeButton( R.string.cancel, new CheckVersionCancelListener( this ) );
		builder.show();
		
		// Returning true tells the preference framework the click is handled, so no default
		// preference action runs.
		return true;
	}
}

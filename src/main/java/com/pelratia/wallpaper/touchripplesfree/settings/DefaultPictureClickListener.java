/*
 * Opens a list dialog of built-in wallpapers from a string-array resource when the default-picture
 * preference is tapped. Tapping an entry passes its position to DefaultPictureItemListener, which
 * may reset the stored picture. Cancel only closes the dialog.
 */
package com.pelratia.wallpaper.touchripplesfree.settings;

import android.app.AlertDialog;
import android.preference.Preference;

import com.pelratia.wallpaper.touchripplesfree.R;

/**
 * デフォルトの壁紙に戻す
 * 
 * @see android.preference.Preference.OnPreferenceClickListener
 */
final class DefaultPictureClickListener implements Preference.OnPreferenceClickListener
{
	// 親
	final Settings settings;
	
	/**
	 * コンストラクタ
	 * 
	 * @param settings
	 */
	DefaultPictureClickListener( Settings settings )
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
		
		builder.setTitle( R.string.setting_default_picture );
		builder.setCancelable( true );
		// The position of the tapped entry in this array becomes the which argument that is later
		// stored as default_picture.
		builder.setItems( R.array.setting_default_picture_entries, new DefaultPictureItemListener( this ) );
		builder.setNegativeButton( R.string.cancel, new DefaultPictureCancelListener( this ) );
		
		builder.show();
		
		return true;
	}
}

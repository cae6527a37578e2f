/*
 * Starts image selection when the picture preference is tapped. It measures the display and
 * derives one square size from the larger side with MathUtil.nextPowerOfTwo. It then opens a
 * chooser for any app that returns image content, passing that size as extras. The result comes
 * back to Settings.onActivityResult under request code 1.
 */
package com.pelratia.wallpaper.touchripplesfree.settings;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.pelratia.wallpaper.touchripplesfree.R;
import com.velvelio.util.MathUtil;

/**
 * 壁紙の選択
 * 
 * @see android.preference.Preference.OnPreferenceClickListener
 */
final class SelectPictureClickListener implements Preference.OnPreferenceClickListener
{
	// 親
	private Settings settings;
	
	/**
	 * コンストラクタ
	 * 
	 * @param settings
	 */
	SelectPictureClickListener( Settings settings )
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
		// DisplayMetrics
		DisplayMetrics displayMetrics = new DisplayMetrics();
		// ディスプレイサイズの取得
		((WindowManager)settings.getSystemService( Context.WINDOW_SERVICE )).getDefaultDisplay().getMetrics( displayMetrics );
		// 要求する画像サイズ
		final int maxDimensionSample = MathUtil.nextPowerOfTwo( Math.max( displayMetrics.widthPixels, displayMetrics.heightPixels ) );
		
		// Intent
		Intent intent = new Intent();
		
		intent.setAction( Intent.ACTION_GET_CONTENT );
		intent.setType( "image/*" );
		// Width and height get the same value; on a 1080x1920 display, 1920 is the side passed to
		// nextPowerOfTwo.
		intent.putExtra( "width_req", maxDimensionSample );
		intent.putExtra( "height_req", maxDimensionSample );
		
		// Request code 1 must stay equal to the case in Settings.onActivityResult, or the chosen
		// image is never sent to Trimming.
		settings.startActivityForResult( Intent.createChooser( intent, settings.getString( R.string.setting_select_picture_provider ) ), 1 );
		
		return true;
	}
}

/*
 * Preference screen for the wallpaper. onCreate binds it to a private preferences file, loads the
 * XML layout and attaches one click listener per preference key, then appends an ad view and
 * requests an ad. A picked image returns under request code 1 and is forwarded to Trimming under
 * request code 2. The preferences field is shared with the listener classes through their settings
 * reference.
 */
package com.pelratia.wallpaper.touchripplesfree.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.pelratia.wallpaper.touchripplesfree.R;

public class Settings extends PreferenceActivity
{
	// SharedPreferences
	SharedPreferences preferences;
	
	/**
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
		
		// Only request code 1 is acted on; other codes, including 2 from Trimming, pass through
		// with no effect.
		switch( requestCode )
		{
			// 画像の選択
		case 1:
			// If the picker was cancelled, nothing happens and no trimming screen opens.
			if( resultCode == Activity.RESULT_OK )
			{
				Intent intent = new Intent( this, Trimming.class );
				// The content URI from the picker is handed on as the intent data that
				// Trimming.loadBitmap reads.
				intent.setData( data.getData() );
				startActivityForResult( intent, 2 );
			}
			break;
		}
	}
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		// The preferences name set below must equal the name Trimming passes to
		// getSharedPreferences. Both sides read and write revision_picture in that file.
		PreferenceManager preferenceManager = super.getPreferenceManager();
		
		// SharedPreferences
		preferenceManager.setSharedPreferencesName( "com.pelratia.wallpaper.touchripplesfree" );
		preferenceManager.setSharedPreferencesMode( Context.MODE_PRIVATE );
		// Must be assigned before any listener runs; DefaultPictureItemListener and
		// ResetWallpaperThread read this field.
		preferences = preferenceManager.getSharedPreferences();
		
		// Each key looked up below must exist in this XML, or findPreference returns null and the
		// chained call throws.
		addPreferencesFromResource( R.xml.settings );
		
		// 壁紙の選択
		findPreference( "select_picture" ).setOnPreferenceClickListener( new SelectPictureClickListener( this ) );
		
		// デフォルトの壁紙に戻す
		findPreference( "default_picture" ).setOnPreferenceClickListener( new DefaultPictureClickListener( this ) );

		// バージョンの確認
		findPreference( "check_version" ).setOnPreferenceClickListener( new CheckVersionClickListener( this ) );

		// 有料版のダウンロード
		findPreference( "full_version" ).setOnPreferenceClickListener( new FullVersionClickListener( this ) );
		
		// AdView
		// 広告の表示
		LayoutInflater layoutInflater = (LayoutInflater)getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		
		// The ad layout is added on top of the existing preference content, filling the window in
		// both directions.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT
		);
		
		// AdMob
		addContentView(
				layoutInflater.inflate( R.layout.admob, null ),
				layoutParams
		);
		
		// 広告リクエスト
		AdView adMob = (AdView)findViewById( R.id.adView );
		// R.layout.admob must contain a view with id adView, since it is cast to AdView here and
		// again in onDestroy.
		adMob.loadAd( new AdRequest() );
	}
	
	/**
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy()
	{
		// 広告の破棄
		((AdView)findViewById( R.id.adView )).destroy();
		// The ad view is destroyed before the activity's own teardown runs.
		super.onDestroy();
	}
	
}

/*
 * Adapts the shared trimming screen to this wallpaper. loadBitmap decodes the image URI it was
 * started with, subsampled to roughly the display size. saveTrimmedBitmap crops the result, writes
 * it as a private PNG file and bumps revision_picture. That revision counter is how the rest of
 * the settings code knows a user picture exists.
 */
package com.pelratia.wallpaper.touchripplesfree.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.pelratia.trimming.TrimmingActivity;
import com.velvelio.android.graphics.BitmapLoader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

public class Trimming extends TrimmingActivity
{
	
	/**
	 * @see com.pelratia.trimming.TrimmingActivity#loadBitmap(int, int)
	 */
	@Override
	protected final Bitmap loadBitmap( int displayWidth, int displayHeight )
	{
		// イメージデータ
		Bitmap image = null;
		
		// BitmapFactory.Options
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Zero densities and inScaled false stop density scaling, so outWidth and outHeight are
		// raw pixel counts.
		options.inDensity = 0;
		options.inTargetDensity = 0;
		options.inScaled = false;
		options.inSampleSize = 1;
		// The first decode only fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		
		// Uri
		Uri uri = getIntent().getData();
		
		// イメージサイズの取得
		BitmapLoader.decodeUri( getContentResolver(), uri, options );
		
		// If either size is known the image is decoded. If neither is, for example when the stream
		// could not be opened, null is returned.
		if( options.outWidth > 0 || options.outHeight > 0 )
		{
			// サンプルサイズの計算
			options.inSampleSize = BitmapLoader.calculateSampleSize( displayWidth, displayHeight, options.outWidth, options.outHeight );
			options.inJustDecodeBounds = false;
			
			// イメージの読み込み
			image = BitmapLoader.decodeUri( getContentResolver(), uri, options );
		}
		
		return image;
	}

	/**
	 * @see com.pelratia.trimming.TrimmingActivity#saveTrimmedBitmap(android.graphics.Bitmap, int, int, int, int)
	 */
	@Override
	protected final void saveTrimmedBitmap( Bitmap image, int x, int y, int width, int height )
	{
		// SharedPreferences
		SharedPreferences preferences = getSharedPreferences( "com.pelratia.wallpaper.touchripplesfree", Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = preferences.edit();
		
		// イメージのカット
		Bitmap trimmedImage;
		if(
				width == image.getWidth() &&
				height == image.getHeight()
		)
		{
			// When the crop spans the whole image, x and y are not used and the source bitmap is
			// written as is.
			trimmedImage = image;
		}else
		{
			trimmedImage = Bitmap.createBitmap( image, x, y, width, height );
			// The source is freed once the cropped copy exists. In the other branch it is freed
			// later as trimmedImage.
			image.recycle();
		}
		
		OutputStream outputStream = null;
		
		try
		{
			// Same file name that ResetWallpaperThread deletes; MODE_PRIVATE overwrites any
			// earlier picture.
			outputStream = openFileOutput( "selected_wallpaper.png", Context.MODE_PRIVATE );
			
			// PNG is lossless, so the quality argument 0 has no effect on the output.
			trimmedImage.compress( Bitmap.CompressFormat.PNG, 0, outputStream );
		}catch( FileNotFoundException e )
		{
			e.printStackTrace();
		}finally
		{
			if( outputStream != null )
			{
				try
				{
					outputStream.close();
				}catch( IOException e )
				{
					e.printStackTrace();
				}
			}
		}
		
		// Recycled after the stream is closed, whether or not writing succeeded.
		trimmedImage.recycle();
		
		// 画像のリビジョンのインクリメント
		editor.putLong( "revision_picture", preferences.getLong( "revision_picture", 0 ) + 1 );
		editor.commit();
	}
	
}

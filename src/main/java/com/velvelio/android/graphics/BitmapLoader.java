package com.velvelio.android.graphics;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.velvelio.util.MathUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Android のイメージをテクスチャとしてロードします.
 */
public final class BitmapLoader
{
	/**
	 * コンストラクタ
	 */
	private BitmapLoader()
	{
		super();
	}
	
	/**
	 * イメージサイズの差分を計算します.
	 * 
	 * @param displayWidth
	 * @param displayHeight
	 * @param textureWidth
	 * @param textureHeight
	 * @param maxDimension
	 * @return 計算した差分を返します.
	 */
	public static double calculateScale(
			int displayWidth,
			int displayHeight,
			int textureWidth,
			int textureHeight,
			boolean maxDimension
	)
	{
		double widthMap = (double)displayWidth / (double)textureWidth;
		double heightMap = (double)displayHeight / (double)textureHeight;
		
		// Example: display 720x1280 and texture 1024x1024 give 0.703 and 1.25. With maxDimension
		// true the result is 1.25, which covers both sides; with false it is 0.703, which fits
		// inside both.
		return maxDimension ? Math.max( widthMap, heightMap ) : Math.min( widthMap, heightMap );
	}
	
	/**
	 * Texture の読み込みの際の採集サイズを適正化します.
	 * 
	 * @param width
	 * @param height
	 * @return 適正化した Bitmap のスケールを返します.
	 */
	public static int getMaxDimensionSample( int width, int height )
	{
		return MathUtil.nextPowerOfTwo( Math.max( width, height ) );
	}
	
	/**
	 * Texture の読み込みの際の採集サイズを計算します.
	 * 
	 * @param textureWidth
	 * @param textureHeight
	 * @param maxWidthCandidate
	 * @param maxHeightCandidate
	 * @return 計算した Texture のサイズを返します.
	 */
	public static int calculateSampleSize( int textureWidth, int textureHeight, int maxWidthCandidate, int maxHeightCandidate )
	{
		// Integer division floors each ratio, and the result is at least 1; the first two
		// arguments must be nonzero. Example: 720x1280 against 2000x3000 gives max(2, 2) = 2.
		// BitmapFactory may round inSampleSize down to a power of two.
		return Math.max( Math.max( maxWidthCandidate / textureWidth, maxHeightCandidate / textureHeight ), 1 );
	}

	/**
	 * 指定されたイメージを Bitmap としてデコードします.
	 * 
	 * @param contentResolver
	 * @param uri
	 * @param options
	 * @return 解析結果の Bitmap を返します.
	 */
	public static Bitmap decodeUri(
			ContentResolver contentResolver,
			Uri uri,
			BitmapFactory.Options options
	)
	{
		// Bitmap
		Bitmap result = null;
		
		// テクスチャのロード
		InputStream inputStream = null;
		// Returns null when the URI cannot be opened or decoding fails. With inJustDecodeBounds
		// set, the result is null but outWidth and outHeight are filled. Only
		// FileNotFoundException is caught.
		try
		{
			// インプットストリームの構成
			inputStream = contentResolver.openInputStream( uri );
			
			// イメージの読み込み
			result = BitmapFactory.decodeStream( inputStream, null, options );
		}catch( FileNotFoundException e )
		{
			e.printStackTrace();
		}finally
		{
			// インプットストリームの終了
			if( inputStream != null )
			{
				try
				{
					inputStream.close();
				}catch( IOException e )
				{
					e.printStackTrace();
				}
			}
		}
		
		return result;
	}
	
	/**
	 * 指定されたイメージを Bitmap としてデコードします.
	 * 
	 * @param context Android の Context, InternalStorage の読み込みに使用するので出来ればActivity, Service が理想です.
	 * @param fileName
	 * @param options
	 * @return 解析結果の Bitmap を返します.
	 */
	public static Bitmap decodeInternalFile(
			Context context,
			String fileName,
			BitmapFactory.Options options
	)
	{
		// Bitmap
		Bitmap result = null;
		
		// テクスチャのロード
		InputStream inputStream = null;
		// Reads from the app's private files directory; a missing file gives null.
		try
		{
			// インプットストリームの構成
			inputStream = context.openFileInput( fileName );
			
			// イメージの読み込み
			result = BitmapFactory.decodeStream( inputStream, null, options );
		}catch( FileNotFoundException e )
		{
			e.printStackTrace();
		}finally
		{
			// インプットストリームの終了
			if( inputStream != null )
			{
				try
				{
					inputStream.close();
				}catch( IOException e )
				{
					e.printStackTrace();
				}
			}
		}
		
		return result;
	}
}

/*
 * Holds what the ripple renderers share: a unit quad, a scratch matrix, the decoded bitmap with
 * its source size, and the list of registered renderers. loadImage decodes a user picture from
 * internal storage, or falls back to a bundled default, then scales it to a square texture. Each
 * registered renderer then recomputes its texture size.
 */
package com.pelratia.wallpaper.touchripplesfree.ripples;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.pelratia.wallpaper.WallpaperBase;
import com.pelratia.wallpaper.touchripplesfree.R;
import com.velvelio.util.BufferUtil;
import com.velvelio.util.MathUtil;
import com.velvelio.android.graphics.BitmapLoader;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

public final class RippleScene extends WallpaperBase {

	private SharedPreferences _preferences;

	/**
	 * Renderers add themselves in onCreate and remove themselves in onDestroy.
	 */
	List<RippleRenderer> ripples = new ArrayList<RippleRenderer>(10);

	Bitmap bitmap;

	/**
	 * Source picture size before the square scaling; renderers derive their texture size from it.
	 */
	int width;
	int height;

	public RippleScene(Context context_) {
		super(context_);

	}

	@Override
	public final void init() {
		_preferences = this.context.getSharedPreferences("com.pelratia.wallpaper.touchripplesfree", Context.MODE_PRIVATE);

		bitmap = null;
		loadImage();

	}

	@Override
	public final void release() {
		// Drops every renderer registration before freeing the bitmap.
		ripples.clear();
		this.releaseBitmap();
	}

	/**
	 * Scratch matrix that renderers rewrite before each glLoadMatrixf.
	 */
	final float[] matrix = new float[16];

	/**
	 * Unit square in triangle-strip order (0,0), (1,0), (0,1), (1,1), with matching texture
	 * coordinates.
	 */
	FloatBuffer quadVertices = BufferUtil.wrap(new float[] { 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f });
	FloatBuffer quadTexCoords = BufferUtil.wrap(new float[] { 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f });
	ShortBuffer quadIndices = BufferUtil.wrap(new short[] { 0, 1, 2, 3 });

	public final void loadImage() {
		releaseBitmap();

		Bitmap decoded = null;

		BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
		bitmapFactoryOptions.inDensity = 0;
		bitmapFactoryOptions.inTargetDensity = 0;
		bitmapFactoryOptions.inScaled = false;
		bitmapFactoryOptions.inSampleSize = 1;
		bitmapFactoryOptions.inDither = true;
		// This first decode only fills outWidth and outHeight, which are used to reject an empty
		// or unreadable file.
		bitmapFactoryOptions.inJustDecodeBounds = true;
		bitmapFactoryOptions.inPurgeable = true;
		bitmapFactoryOptions.inInputShareable = true;
		if (!"5,6,5,0".equals("5,6,5,0") && "8,8,8,8".equals("5,6,5,0")) {
			bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		} else {
			bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		}

		DisplayMetrics displayMetrics = new DisplayMetrics();
		((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
		int maxDimension = MathUtil.nextPowerOfTwo(Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels));

		BitmapLoader.decodeInternalFile(this.context, "selected_wallpaper.png", bitmapFactoryOptions);
		if (bitmapFactoryOptions.outWidth > 0 && bitmapFactoryOptions.outHeight > 0) {
			bitmapFactoryOptions.inJustDecodeBounds = false;
			decoded = BitmapLoader.decodeInternalFile(this.context, "selected_wallpaper.png", bitmapFactoryOptions);
			if (decoded == null) {
				// A file that cannot be decoded is deleted, so later loads fall back to the
				// default picture.
				this.context.deleteFile("selected_wallpaper.png");
			}
		} else {
			this.context.deleteFile("selected_wallpaper.png");
		}

		if (decoded == null) {
			int resId = R.drawable.default_picture_0;
			// Preference values outside 0 to 3 keep default_picture_0.
			switch (_preferences.getInt("default_picture", 0)) {
				case 0:
					resId = R.drawable.default_picture_0;
				break;
				case 1:
					resId = R.drawable.default_picture_1;
				break;
				case 2:
					resId = R.drawable.default_picture_2;
				break;
				case 3:
					resId = R.drawable.default_picture_3;
				break;
			}
			BitmapFactory.decodeResource(this.context.getResources(), resId, bitmapFactoryOptions);
			bitmapFactoryOptions.inSampleSize = BitmapLoader.calculateSampleSize(maxDimension, maxDimension, bitmapFactoryOptions.outWidth, bitmapFactoryOptions.outHeight);
			bitmapFactoryOptions.inJustDecodeBounds = false;
			decoded = BitmapFactory.decodeResource(this.context.getResources(), resId, bitmapFactoryOptions);
		}

		width = decoded.getWidth();
		height = decoded.getHeight();
		int bestMaxDimension = BitmapLoader.getMaxDimensionSample(width, height);
		// Both sides become textureSize, so the texture is square whatever the picture's aspect
		// ratio.
		int textureSize = Math.min(maxDimension, bestMaxDimension);
		bitmap = Bitmap.createScaledBitmap(decoded, textureSize, textureSize, true);
		// createScaledBitmap can return its input unchanged, so the source is recycled only when a
		// new bitmap was made.
		if (bitmap != decoded) {
			decoded.recycle();
		}

		final int nRipples = ripples.size();
		for (int i = 0; i < nRipples; ++i) {
			ripples.get(i).updateTextureSize();
		}
		android.util.Log.d("touch_ripples", "load_image: width_src=" + width + "; height_src=" + height + "; width_tex=" + bitmap.getWidth() + "; height_tex=" + bitmap.getHeight() + "; config="
				+ bitmapFactoryOptions.inPreferredConfig.name());

	}

	/**
	 * Keeps the recycled reference, so RippleRenderer.updateFrame sees isRecycled and reloads the
	 * picture.
	 */
	public final void releaseBitmap() {
		if (bitmap != null) {
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}
}

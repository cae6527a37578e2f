package com.pelratia.trimming;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 画像の切り抜き画面. The subclass loads the image and saves the part the user keeps; this screen
 * shows the image fitted to the screen and lets the user drag the crop frame over it.
 */
public abstract class TrimmingActivity extends Activity
{
	// イメージ
	private Bitmap image;
	
	// 切り抜き枠
	private TrimmingView trimmingView;
	
	/**
	 * @param displayWidth
	 * @param displayHeight
	 * @return 切り抜く画像, 読めない場合は null を返します.
	 */
	protected abstract Bitmap loadBitmap( int displayWidth, int displayHeight );
	
	/**
	 * @param image 読み込んだ画像
	 * @param x 枠の左端 (画像のピクセル)
	 * @param y 枠の上端
	 * @param width 枠の幅
	 * @param height 枠の高さ
	 */
	protected abstract void saveTrimmedBitmap( Bitmap image, int x, int y, int width, int height );
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics( displayMetrics );
		image = loadBitmap( displayMetrics.widthPixels, displayMetrics.heightPixels );
		if( image == null )
		{
			setResult( RESULT_CANCELED );
			finish();
			return;
		}
		
		trimmingView = new TrimmingView( this, image );
		
		Button okButton = new Button( this );
		okButton.setId( android.R.id.button1 );
		okButton.setText( R.string.ok );
		okButton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View view )
			{
				Rect frame = trimmingView.frame;
				saveTrimmedBitmap( image, frame.left, frame.top, frame.width(), frame.height() );
				setResult( RESULT_OK );
				finish();
			}
		} );
		
		Button cancelButton = new Button( this );
		cancelButton.setId( android.R.id.button2 );
		cancelButton.setText( R.string.cancel );
		cancelButton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View view )
			{
				setResult( RESULT_CANCELED );
				finish();
			}
		} );
		
		LinearLayout buttons = new LinearLayout( this );
		buttons.addView( okButton, new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f ) );
		buttons.addView( cancelButton, new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f ) );
		
		LinearLayout root = new LinearLayout( this );
		root.setOrientation( LinearLayout.VERTICAL );
		root.addView( trimmingView, new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f ) );
		root.addView( buttons, new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT ) );
		setContentView( root );
	}
	
	/**
	 * Shows the image from the top left corner, scaled to fit, with the frame on it. A drag sets the
	 * frame to the rectangle between where it started and where it is now.
	 */
	private static final class TrimmingView extends View
	{
		private final Bitmap image;
		
		// 枠 (画像のピクセル). 初めは画像全体.
		final Rect frame;
		
		private int startX;
		private int startY;
		
		private final Paint framePaint = new Paint();
		
		TrimmingView( Context context, Bitmap image )
		{
			super( context );
			this.image = image;
			frame = new Rect( 0, 0, image.getWidth(), image.getHeight() );
			framePaint.setStyle( Paint.Style.STROKE );
			framePaint.setStrokeWidth( 3f );
			framePaint.setColor( Color.YELLOW );
		}
		
		private float scale()
		{
			return Math.min( (float)getWidth() / image.getWidth(), (float)getHeight() / image.getHeight() );
		}
		
		// View の座標を画像のピクセルにします.
		private static int toImage( float position, float scale, int size )
		{
			return Math.max( 0, Math.min( size, Math.round( position / scale ) ) );
		}
		
		@Override
		public boolean onTouchEvent( MotionEvent event )
		{
			float scale = scale();
			int x = toImage( event.getX(), scale, image.getWidth() );
			int y = toImage( event.getY(), scale, image.getHeight() );
			if( event.getAction() == MotionEvent.ACTION_DOWN )
			{
				startX = x;
				startY = y;
			}else if( x != startX && y != startY )
			{
				// A drag with no area leaves the frame as it was.
				frame.set( Math.min( startX, x ), Math.min( startY, y ), Math.max( startX, x ), Math.max( startY, y ) );
				invalidate();
			}
			return true;
		}
		
		@Override
		protected void onDraw( Canvas canvas )
		{
			float scale = scale();
			canvas.drawBitmap( image, null, new RectF( 0f, 0f, image.getWidth() * scale, image.getHeight() * scale ), null );
			canvas.drawRect( frame.left * scale, frame.top * scale, frame.right * scale, frame.bottom * scale, framePaint );
		}
	}
}

/*
 * Stand-in for the AdMob SDK's ad view (the ad service is not rebuilt here): an empty view that the
 * layout inflater can create. It fetches and shows no ads.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View
{
	public AdView( Context context, AttributeSet attributes )
	{
		super( context, attributes );
	}
	
	public void loadAd( AdRequest request )
	{
	}
	
	public void destroy()
	{
	}
}

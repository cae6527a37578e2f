/*
 * Closes the default-picture list dialog when its Cancel button is pressed, leaving preferences
 * untouched.
 */
package com.pelratia.wallpaper.touchripplesfree.settings;

import android.content.DialogInterface;

final class DefaultPictureCancelListener implements DialogInterface.OnClickListener
{
	private DefaultPictureClickListener owner;
	
	DefaultPictureCancelListener( DefaultPictureClickListener owner )
	{
		this.owner = owner;
	}
	
	@Override
	public final void onClick( DialogInterface dialog, int which )
	{
		dialog.cancel();
	}
}

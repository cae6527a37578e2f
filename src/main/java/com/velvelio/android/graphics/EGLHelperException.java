/*
 * Checked exception for EGL setup failures that carry only a message, such as no usable config.
 */
package com.velvelio.android.graphics;

public class EGLHelperException extends Exception
{
	/**
	 * コンストラクタ
	 */
	public EGLHelperException()
	{
		super();
	}
	
	/**
	 * コンストラクタ
	 * @param detailMessage
	 */
	public EGLHelperException( String detailMessage )
	{
		super( detailMessage );
	}
}

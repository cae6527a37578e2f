/*
 * Checked exception that EglManager.checkError raises, holding the ErrorCode built from the raw
 * EGL error number.
 */
package com.velvelio.android.graphics;

public class EGLError extends Exception
{
	private final ErrorCode error;
	/**
	 * コンストラクタ
	 * @param error
	 */
	public EGLError( int error )
	{
		super();
		this.error = ErrorCode.fromCode( error );
	}
	
	public final ErrorCode getError()
	{
		return error;
	}
}

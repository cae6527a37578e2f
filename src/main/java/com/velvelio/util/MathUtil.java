package com.velvelio.util;

public final class MathUtil
{
	private MathUtil()
	{
		super();
	}
	
	/**
	 * @param value
	 * @return value 以上で最小の 2 の累乗を返します. 例: 1920 は 2048, 1024 は 1024, 1 以下は 1.
	 */
	public static int nextPowerOfTwo( int value )
	{
		return value <= 1 ? 1 : Integer.highestOneBit( value - 1 ) << 1;
	}
}

/*
 * Builds direct buffers in the platform's native byte order for handing to GL. Each public method
 * allocates through one shared helper and returns its buffer at position 0.
 */
package com.velvelio.util;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * GL に渡すための direct, native order のバッファを作ります. どれも position 0 で返します.
 */
public final class BufferUtil
{
	private BufferUtil()
	{
		super();
	}
	
	private static ByteBuffer allocateBytes( int bytes )
	{
		return ByteBuffer.allocateDirect( bytes ).order( ByteOrder.nativeOrder() );
	}
	
	/**
	 * @param type 要素の型, float.class のみ
	 * @param length 要素数
	 * @return 0 で埋めたバッファを返します.
	 */
	public static Buffer allocate( Class<?> type, int length )
	{
		// Only the primitive float class is accepted; any other class, Float.class included,
		// throws.
		if( type != float.class )
		{
			throw new IllegalArgumentException( "unsupported element type: " + type );
		}
		// The byte count is elements times four; a length of 0 gives an empty buffer.
		return allocateBytes( length * Float.BYTES ).asFloatBuffer();
	}
	
	public static FloatBuffer wrap( float[] values )
	{
		FloatBuffer buffer = allocateBytes( values.length * Float.BYTES ).asFloatBuffer();
		// put leaves the position at the end, so rewind sets it back to 0 and the reader starts at
		// the first value.
		buffer.put( values ).rewind();
		return buffer;
	}
	
	public static ShortBuffer wrap( short[] values )
	{
		ShortBuffer buffer = allocateBytes( values.length * Short.BYTES ).asShortBuffer();
		buffer.put( values ).rewind();
		return buffer;
	}
}

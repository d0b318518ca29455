/*
 * Presents a native file handle as an OutputStream, passing each write, flush and close to a
 * static native method along with the handle. close frees the handle once and zeroes it.
 * detachNative zeroes the handle without closing it.
 */
package com.app.mobile;

import androidx.annotation.Keep;

import java.io.OutputStream;

public class NativeFileOutputStream  extends OutputStream 
{

	@Keep
	public NativeFileOutputStream(long nativeHandle_)
	{
		nativeHandle = nativeHandle_;
	}

	public long nativeHandle;

	public static native long NativeGetFileSize(long nativeHandle);

	public static native void NativeJump(long nativeHandle, long pos);

	public static native void	NativeWrite(long nativeHandle,byte[] buffer, int bufLen, int byteOffset, int byteCount);

	public static native void NativeWriteByte(long nativeHandle, int oneByte);

	public static native void NativeClose(long nativeHandle);

	public static native void NativeFlush(long nativeHandle);

	@Override
	public final void close()
	{
		if(nativeHandle != 0)
		{
			NativeClose(nativeHandle);
			detachNative();
		}
	}

	@Keep
	public void detachNative() {
		nativeHandle = 0;
	}

	@Override
	public final void flush()
	{
		NativeFlush(nativeHandle);
	}

	@Override
	public final void write(byte[] buffer)
	{
		// Writing a whole array passes its length, offset 0 and count equal to its length, so 16
		// bytes give (16, 0, 16).
		NativeWrite(nativeHandle, buffer, buffer.length, 0, buffer.length);
	}

	@Override
	public final void write(byte[] buffer, int byteOffset, int byteCount)
	{
		NativeWrite(nativeHandle, buffer, buffer.length, byteOffset, byteCount);
	}

	@Override
	public final void write(int oneByte) {
		NativeWriteByte(nativeHandle, oneByte);
	}

}

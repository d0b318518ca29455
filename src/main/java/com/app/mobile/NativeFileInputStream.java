/*
 * Presents a native file handle as an InputStream, passing each operation to a static native
 * method along with the handle. close releases the handle once and zeroes it, so a second close
 * does nothing. detachNative zeroes the handle without closing it, which leaves the handle with
 * native code.
 */
package com.app.mobile;

import androidx.annotation.Keep;

import java.io.InputStream;

class NativeFileInputStream extends InputStream {
	public long nativeHandle;

	@Keep
	public NativeFileInputStream(long nativeHandle) {
		this.nativeHandle = nativeHandle;
	}

	public static native int NativeAvailable(long nativeHandle);

	public static native void NativeClose(long nativeHandle);

	public static native void NativeMark(long nativeHandle,
			int readLimit);

	public static native int NativeRead(long nativeHandle, byte[] buffer,
			int bufLen, int byteOffset, int byteCount);

	public static native int NativeReadByte(long nativeHandle);

	public static native int NativeReadFull(long nativeHandle,
			byte[] buffer);

	public static native void NativeReset(long nativeHandle);

	public static native long NativeSkip(long nativeHandle, long byteCount);

	@Override
	public final int available() {
		return NativeAvailable(nativeHandle);
	}

	@Override
	public final void close() {
		if (nativeHandle != 0) {
			NativeClose(nativeHandle);
			detachNative();
		}
	}

        @Keep
	public void detachNative() {
		nativeHandle = 0;
	}

	@Override
	public final void mark(int limit) {
		NativeMark(nativeHandle, limit);
	}

	@Override
	public final boolean markSupported() {
		// Reports mark support in every case, since mark and reset are handed to native code.
		return true;
	}

	@Override
	public final int read() {
		return NativeReadByte(nativeHandle);
	}

	@Override
	public final int read(byte[] buffer) {
		// A whole-array read goes to its own native call rather than through read(buffer, 0,
		// length).
		return NativeReadFull(nativeHandle, buffer);
	}

	@Override
	public final int read(byte[] buffer, int byteOffset, int byteCount) {
		// The array length is passed along with the offset and count.
		return NativeRead(nativeHandle, buffer, buffer.length, byteOffset, byteCount);
	}

	@Override
	public synchronized final void reset() {
		NativeReset(nativeHandle);
	}

	@Override
	public final long skip(long byteCount) {
		return NativeSkip(nativeHandle, byteCount);
	}
}

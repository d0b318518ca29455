/*
 * Contract for a frame streaming channel: connect, send Bitmap frames, disconnect and pipe data
 * between streams, with each step able to fail with a CodedException.
 */
package com.app.mobile;

import android.graphics.Bitmap;

import java.io.InputStream;
import java.io.OutputStream;

public interface StreamProcessor
{
    void connect() throws CodedException;

    void sendFrame(final Bitmap frame) throws CodedException;

    void disconnect() throws CodedException;

    void pipe(final int mode, final InputStream input, final OutputStream output) throws CodedException;
}

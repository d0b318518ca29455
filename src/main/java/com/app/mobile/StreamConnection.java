/*
 * Connection abstraction that hands out input and output streams and can connect and close; stream
 * and close failures surface as CodedException.
 */
package com.app.mobile;

import java.io.InputStream;
import java.io.OutputStream;

// Interface for opening/accessing stream connections
public interface StreamConnection {
    OutputStream openOutputStream() throws CodedException;
    InputStream openInputStream() throws CodedException;
    void closeConnection() throws CodedException;
    boolean connect();
}

package transport;

import com.app.mobile.CodedException;
import com.app.mobile.StreamConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Objects;

// A printer link over TCP (network printers, usually port 9100); the caller sets host and port
// before connect(). An open link to the same host and port is the same printer, so it can be reused.
public class TcpConnection implements StreamConnection {
    public static final int CONNECT_TIMEOUT_MS = 5000;

    public Socket socket;
    public String host;
    public int port;

    // The two arguments carry nothing: PrintToolsImpl passes fixed values (2, 0).
    public TcpConnection(int unused, byte unusedFlags) {
    }

    @Override
    public boolean connect() {
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            socket = s;
            return true;
        } catch (IOException | IllegalArgumentException | SecurityException e) {
            e.printStackTrace();
            try {
                s.close();
            } catch (IOException ignored) {
            }
            return false;
        }
    }

    @Override
    public OutputStream openOutputStream() throws CodedException {
        if (socket != null) {
            try {
                return socket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
                throw new CodedException("Error during getting OutputStream", 3);
            }
        }
        return null;
    }

    @Override
    public InputStream openInputStream() throws CodedException {
        if (socket != null) {
            try {
                return socket.getInputStream();
            } catch (IOException e) {
                e.printStackTrace();
                throw new CodedException("Error during getting InputStream", 3);
            }
        }
        return null;
    }

    @Override
    public void closeConnection() throws CodedException {
        try {
            if (socket == null) return;
            socket.close();
            socket = null;
        } catch (IOException e) {
            e.printStackTrace();
            throw new CodedException("Closing connection error", 6);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TcpConnection)) return false;
        TcpConnection other = (TcpConnection) o;
        // A closed link (socket null) is never reused: connectToPrinter must open it again.
        return socket != null && port == other.port && Objects.equals(host, other.host);
    }

    @Override
    public int hashCode() {
        return Objects.hash(host, port);
    }
}

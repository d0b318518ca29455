package com.app.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PrintToolsImplTest.ShadowPCL3.class, PrintToolsImplTest.ShadowZPL.class,
        PrintToolsImplTest.ShadowBluetoothConnection.class})
public class PrintToolsImplTest {
    // The engine's raster encoders: fixed bytes, so the byte stream is known.
    @Implements(PrinterDriverPCL3.class)
    public static class ShadowPCL3 {
        @Implementation
        protected static byte[][] coloredTIFFEncoding(int[] matrix, int height, int width) {
            return new byte[][]{{1, 2}, {3}, {4, 5, 6}};
        }
    }

    @Implements(PrinterDriverZPL.class)
    public static class ShadowZPL {
        @Implementation
        protected static byte[] encodeBitmapToGRF(int[] matrix, int height, int width) {
            return new byte[]{(byte) 0x80, 0, 0};
        }
    }

    @Implements(BluetoothConnection.class)
    public static class ShadowBluetoothConnection {
        static final List<String> found = new ArrayList<>();

        @Implementation
        protected static void nativeOnPrinterFound(String address, String name, long ctx) {
            found.add(address + "|" + name + "|" + ctx);
        }
    }

    /** A raw TCP printer on 127.0.0.1: records what it gets and answers each ~HS with an 80-byte status. */
    static class FakePrinter extends Thread {
        final ServerSocket server = new ServerSocket(0, 2, java.net.InetAddress.getByName("127.0.0.1"));
        final List<String> jobs = new ArrayList<>();
        final char paperOut;

        FakePrinter(char paperOut) throws Exception {
            this.paperOut = paperOut;
            setDaemon(true);
            start();
        }

        @Override
        public void run() {
            try {
                while (true) {
                    try (Socket s = server.accept()) {
                        InputStream in = s.getInputStream();
                        OutputStream out = s.getOutputStream();
                        ByteArrayOutputStream got = new ByteArrayOutputStream();
                        int b;
                        while ((b = in.read()) != -1) {
                            got.write(b);
                            if (got.toString("UTF-8").endsWith("~HS")) {
                                char[] status = new char[80];
                                Arrays.fill(status, '0');
                                status[5] = paperOut;
                                out.write(new String(status).getBytes(StandardCharsets.US_ASCII));
                                out.flush();
                            }
                        }
                        synchronized (jobs) {
                            jobs.add(got.toString("UTF-8"));
                            jobs.notifyAll();
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        String job(int index) throws InterruptedException {
            synchronized (jobs) {
                for (int i = 0; i < 100 && jobs.size() <= index; i++) {
                    jobs.wait(50);
                }
                return jobs.get(index);
            }
        }
    }

    private FakePrinter printer;

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        App.sActivity = Robolectric.buildActivity(App.class).get();
        BluetoothDiscovery.connection = null;
        BluetoothConnection.connectionAvailable = false;
        ShadowBluetoothConnection.found.clear();
    }

    @After
    public void tearDown() throws Exception {
        if (printer != null) {
            printer.server.close();
        }
        App.sActivity = null;
    }

    private static Bitmap frame() {
        return Bitmap.createBitmap(8, 3, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void pcl3JobGoesOverBluetoothSpp() throws Exception {
        shadowOf(BluetoothConnection.adapter).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        assertTrue(PrintToolsImpl.connectToPrinter("HP", "00:11:22:33:44:55", 0, 0, 9 /* A4 */, 0));
        BluetoothConnection link = (BluetoothConnection) BluetoothDiscovery.connection;
        InputStream sink = shadowOf(link.socket).getOutputStreamSink();

        assertEquals(0, PrintToolsImpl.startPrinting());
        assertEquals(0, PrintToolsImpl.sendImageToPrinter(frame()));
        assertEquals(0, PrintToolsImpl.endPrinting());

        ByteArrayOutputStream got = new ByteArrayOutputStream();
        byte[] buf = new byte[256];
        int n;
        while ((n = sink.read(buf)) > 0) {
            got.write(buf, 0, n);
        }
        String expected = "\033%-12345X\033E\033&l26A\033&l0E\033&l0L\033*t300R\033*r3U\033*r0F\033*r1A\033*b2M"
                + "\033*b2V\001\002\033*b1V\003\033*b3W\004\005\006"
                + "\033*rC\033%-12345X\033E";
        assertEquals(expected, got.toString("ISO-8859-1"));
    }

    @Test
    public void zplJobGoesToATcpPrinter() throws Exception {
        printer = new FakePrinter('0');
        int port = printer.server.getLocalPort();

        assertTrue(PrintToolsImpl.connectToPrinter("Zebra", "127.0.0.1", port, 1, -1, 1));
        assertEquals(0, PrintToolsImpl.startPrinting());
        assertEquals(0, PrintToolsImpl.sendImageToPrinter(frame()));
        assertEquals(0, PrintToolsImpl.endPrinting());

        assertEquals("~HS~DGRIMAGE1.GRF,3,1,800000\n"
                + "^XA^MNN^LL3^LH0,0^JUS^XZ^XA^POI^FO0,0^XGRIMAGE1.GRF,1,1^FS^XZ^XA^IDR:RIMAGE1.GRF^FS^XZ~HS",
                printer.job(0));

        // The engine prints the next job on the same printer: it must get a working link again.
        assertTrue(PrintToolsImpl.connectToPrinter("Zebra", "127.0.0.1", port, 1, -1, 1));
        assertEquals(0, PrintToolsImpl.startPrinting());
        assertEquals(0, PrintToolsImpl.endPrinting());
        assertEquals("~HS^XA^MNN^LL0^LH0,0^JUS^XZ^XA^POI^XZ~HS", printer.job(1));
    }

    @Test
    public void zplPrinterOutOfPaperAndPrinterNotReachable() throws Exception {
        printer = new FakePrinter('1');
        assertTrue(PrintToolsImpl.connectToPrinter("Zebra", "127.0.0.1", printer.server.getLocalPort(), 1, -1, 1));
        assertEquals(5, PrintToolsImpl.startPrinting());
        assertEquals(0, PrintToolsImpl.disconnectLastConnection());

        printer.server.close();
        assertFalse(PrintToolsImpl.connectToPrinter("Zebra", "127.0.0.1", printer.server.getLocalPort(), 1, -1, 1));
        // An unknown command set selects no driver.
        assertFalse(PrintToolsImpl.connectToPrinter("X", "127.0.0.1", 9100, 1, -1, 7));
    }

    @Test
    public void zplStatusReplyCutShortIsAReadError() {
        try {
            new PrinterDriverZPL().pipe(-1, new ByteArrayInputStream("00000".getBytes()), new ByteArrayOutputStream());
            fail("a short reply passed as the printer's status");
        } catch (CodedException e) {
            assertEquals(4, e.code);
        }
    }

    @Test
    public void pcl3JobWhoseLastBytesCannotBeSentFails() throws Exception {
        PrinterDriverPCL3 pcl3 = new PrinterDriverPCL3();
        pcl3.pipe(9, null, new BufferedOutputStream(new PipedOutputStream())); // the link's far end is gone
        PrintToolsImpl.printerDriver = pcl3;
        assertEquals(4, PrintToolsImpl.endPrinting());
    }

    @Test
    public void discoveryReportsImagingDevicesUntilFinished() {
        BluetoothAdapter adapter = BluetoothConnection.adapter;
        shadowOf(adapter).setEnabled(true);

        assertEquals(0, PrintToolsImpl.startSearchingPrinters(42));
        assertTrue(adapter.isDiscovering());
        assertEquals(2, PrintToolsImpl.startSearchingPrinters(43)); // already running: refused, 42 keeps it

        BluetoothDevice printerDevice = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printerDevice).setName("Zebra ZQ520");
        shadowOf(printerDevice).setBluetoothClass(new BluetoothClass(0x0680));
        BluetoothDevice phone = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
        shadowOf(phone).setName("Phone");
        shadowOf(phone).setBluetoothClass(new BluetoothClass(0x020C));
        App.sActivity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, phone));
        App.sActivity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printerDevice));
        App.sActivity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("00:11:22:33:44:55|Zebra ZQ520|42"), ShadowBluetoothConnection.found);
        assertFalse(BluetoothConnection.connectionAvailable);
        assertTrue(shadowOf(App.sActivity.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(w -> w.broadcastReceiver == BluetoothConnection.factory));
    }
}

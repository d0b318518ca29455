/*
 * Prints bitmaps on a ZPL label printer by storing each frame as a graphic in printer memory and
 * then recalling the stored frames into one label. pipe stores the streams, starts an empty list
 * of stored images and checks the printer status. sendFrame uploads a frame and records its name
 * and height, and connect prints every stored frame stacked top to bottom and then deletes them.
 * disconnect prints whatever is left, checks the status again and flushes. storedImages is created
 * only in pipe, so pipe must run before any other call.
 */
package com.app.mobile;

import android.graphics.Bitmap;
import android.util.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class PrinterDriverZPL implements StreamProcessor {

    public OutputStream outputStream;
    public InputStream inputStream;
    public ArrayList storedImages;
    /**
     * Shared by all instances; readPrinterStatus waits on it until the reader thread notifies.
     */
    public static final Object lock = new Object();
    public byte[] statusBytes;

    private static native byte[] encodeBitmapToGRF(int[] matrix, int height, int width);

    public PrinterDriverZPL() {
    }

    public final void writeCommand(String cmd) throws CodedException{
        try {
            outputStream.write(cmd.getBytes());
        }
        catch(IOException e){
            e.printStackTrace();
            throw new CodedException("Error during writing bytes", 4);
        }
    }

    public final void readPrinterStatus() throws CodedException{
        writeCommand("~HS");
        // Cleared first so that a reply which never arrives shows up as null below, where the
        // resulting NullPointerException becomes error code 4.
        statusBytes = null;
        synchronized (lock){
            // Started while holding the lock, so the reader's notify cannot come before the wait.
            new ZplReadThread(this).start();
            try {
                lock.wait();
            }
            catch(InterruptedException e){
                e.printStackTrace();
            }
        }

        String out;
        try {
            out = new String(statusBytes,"UTF-8");
        }
        catch(UnsupportedEncodingException e){
            e.printStackTrace();
            throw new CodedException("Error during reading bytes", 4);
        }
        catch(NullPointerException e){
            e.printStackTrace();
            throw new CodedException("Error during reading bytes", 4);
        }

        // The reply is checked at characters 5 and 45; a numeric 1 at either position means the
        // printer is out of paper, which is reported as code 5.
        if (Character.getNumericValue(out.charAt(5)) == 1 || Character.getNumericValue(out.charAt(45)) == 1){
            throw new CodedException("Out of paper", 5);
        }
    }

    public final void deleteStoredImages() throws CodedException{
        if(storedImages.size() == 0)
            return;

        writeCommand("^XA");
        for (Object obp : storedImages) {
            Pair pair = (Pair) obp;
            // Uses the same "R" prefix as sendFrame so the names match; for example, IMAGE1.GRF is
            // deleted as RIMAGE1.GRF.
            String name = "R" + (String) pair.first;
            writeCommand("^IDR:" + name);
            writeCommand("^FS");
        }
        writeCommand("^XZ");
        storedImages.clear();
    }

    @Override
    public final void sendFrame(Bitmap buffer) throws CodedException{
        if(outputStream == null)
            throw new CodedException("Output Stream is null", 4);

        int height = buffer.getHeight();
        int width = buffer.getWidth();
        int[] pixels = new int[height * width];
        buffer.getPixels(pixels, 0, width, 0, 0, width, height);

        byte[] zplData=encodeBitmapToGRF(pixels, height, width);

        final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
        // Each byte becomes two uppercase hex digits, high nibble first; byte -1 gives v = 255 and
        // "FF", and byte 10 gives "0A".
        char[] strData = new char[zplData.length * 2];
        for (int j = 0; j < zplData.length; j++) {
            int v = zplData[j] & 0xFF;
            strData[j * 2] = HEX_DIGITS[v >>> 4];
            strData[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }

        String hexData = new String(strData);

        String imgName = "IMAGE";
        // Names count up from the list size plus one, so the first frame since the last deletion
        // is IMAGE1.GRF, and names repeat once deleteStoredImages clears the list.
        imgName += String.valueOf(storedImages.size() + 1);
        imgName += ".GRF";

        storedImages.add(new Pair(imgName,height));
        // The numeric fields are the total byte count and the bytes per row; a 5000-byte frame of
        // 100 rows sends 5000 and 50.
        writeCommand(String.format("~DG%s%s,%d,%d,%s\n","R", imgName ,zplData.length, zplData.length/height, hexData));
    }

    @Override
    public final void  pipe(int code, InputStream inputStream, OutputStream outputStream) throws CodedException{
        this.outputStream = outputStream;
        this.inputStream=inputStream;
        if(outputStream == null)
            throw new CodedException("Output Stream is null", 4);

        storedImages = new ArrayList();
        readPrinterStatus();
    }

    @Override
    public final void  connect() throws CodedException{
        // The label length is the sum of all stored heights; frames of 200 and 300 rows, for
        // example, give ^LL500.
        int labelheight=0;
        for (Object obp : storedImages) {
            Pair pair = (Pair) obp;
            int imgHeight = (int) pair.second;
            labelheight += imgHeight;
        }
        writeCommand("^XA");
        writeCommand("^MNN");
        writeCommand(String.format("^LL%d", labelheight));
        writeCommand(String.format("^LH%d,%d", 0, 0));
        writeCommand("^JUS");
        writeCommand("^XZ");

        writeCommand("^XA");
        writeCommand("^POI");

        int offset=0;
        // Each frame is placed below the previous one, at y offsets 0, 200 and so on as the
        // heights accumulate.
        for (Object obp : storedImages) {
            Pair pair = (Pair) obp;
            writeCommand(String.format("^FO%d,%d", 0, offset));
            writeCommand(String.format("^XG%s%s,%d,%d", "R", pair.first, 1, 1));
            writeCommand("^FS");
            int imgHeight = (int) pair.second;
            offset += imgHeight;
        }
        writeCommand("^XZ");
        deleteStoredImages();
    }

    @Override
    public final void  disconnect() throws CodedException {
        if(outputStream == null)
            throw new CodedException("Output Stream is null", 4);
        // connect already empties the list, so the following deleteStoredImages returns at once,
        // and the status read then reports any paper error raised by the print.
        connect();
        deleteStoredImages();
        readPrinterStatus();
        try {
            outputStream.flush();
        }
        catch(IOException e){
            e.printStackTrace();
            throw new CodedException("Error during writing bytes", 4);
        }
    }
}

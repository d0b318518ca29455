/*
 * Streams raster images to a PCL3 printer as compressed rows. pipe chooses the page size from the
 * code, stores the output stream and writes the job header and raster setup. sendFrame converts a
 * bitmap to pixels, has native code encode them, and sends each resulting array after a command
 * that carries its length. connect emits a form feed to start a new page, and disconnect ends
 * raster mode, resets the printer and flushes. Every write failure becomes a CodedException with
 * code 4, and each step refuses to run until pipe has set a stream.
 */
package com.app.mobile;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PrinterDriverPCL3 implements StreamProcessor {

    public OutputStream outputStream;

    /**
     * Native encoder; sendFrame sends its arrays in order, each one preceded by a command that
     * carries its length.
     */
    private static native byte[][] coloredTIFFEncoding(int[] matrix, int height, int width);

    public final void writeCommand(String cmd) throws CodedException{
        try {
            outputStream.write(cmd.getBytes());
        }
        catch(IOException e){
            e.printStackTrace();
            throw new CodedException("Error during writing bytes", 4);
        }
    }

    @Override
    public final void sendFrame(Bitmap buffer) throws CodedException{
        if(outputStream == null)
            throw new CodedException("Output Stream is null", 4);

        int height = buffer.getHeight();
        int width = buffer.getWidth();
        // getPixels fills the array row by row with a stride equal to width, so pixel (x, y) lands
        // at index y * width + x.
        int[] pixels = new int[height * width];
        buffer.getPixels(pixels, 0, width, 0, 0, width, height);

        byte[][] tiffData = coloredTIFFEncoding(pixels, height, width);

        // packType cycles 1, 2, 3: arrays 0 and 1 go with the V command, array 2 with W, array 3
        // with V again, and so on, so every third array is announced with W.
        int packType = 1;
        for(int i = 0; i < tiffData.length; ++i){
            if(packType != 3)
                writeCommand(String.format("\033*b%dV", tiffData[i].length));
            else
                writeCommand(String.format("\033*b%dW", tiffData[i].length));

            packType += 1;
            if(packType > 3)
                packType = 1;

            try {
                outputStream.write(tiffData[i]);
            }
            catch(IOException e){
                e.printStackTrace();
                throw new CodedException("Error during writing bytes", 4);
            }
        }
    }

    @Override
    public final void  pipe(int code, InputStream inputStream, OutputStream outputStream) throws CodedException {
        PaperSize paperSize = PaperSize.AUTO;
        // A code that matches no PaperSize leaves AUTO in place, and AUTO is sent as the A4 value
        // 26.
        for (PaperSize size : PaperSize.values()) {
            if (size.code == code) {
                paperSize = size;
            }
        }

        this.outputStream = outputStream;

        if(outputStream == null)
            throw new CodedException("Output Stream is null", 4);

        writeCommand("\033%-12345X");
        writeCommand("\033E");
        int pcl3PaperSize = 26; // A4 (PCL3 param)
        if (paperSize == PaperSize.A4 || paperSize == PaperSize.AUTO) {
            pcl3PaperSize = 26;
        } else if (paperSize == PaperSize.CUSTOM) {
            pcl3PaperSize = 101;
        } else if (paperSize == PaperSize.LETTER) {
            pcl3PaperSize = 2;
        } else if (paperSize == PaperSize.LEGAL) {
            pcl3PaperSize = 3;
        } else if (paperSize == PaperSize.EXECUTIVE) {
            pcl3PaperSize = 1;
        } else if (paperSize == PaperSize.A5) {
            pcl3PaperSize = 25;
        } else if (paperSize == PaperSize.B5) {
            pcl3PaperSize = 45;
        } else if (paperSize == PaperSize.ENV_10) {
            pcl3PaperSize = 81;
        } else if (paperSize == PaperSize.ENV_DL) {
            pcl3PaperSize = 90;
        } else if (paperSize == PaperSize.ENV_C6) {
            pcl3PaperSize = 92;
        } else if (paperSize == PaperSize.JAPANESE_POSTCARD) {
            pcl3PaperSize = 71;
        } else if (paperSize == PaperSize.A6) {
            pcl3PaperSize = 73;
        } else if (paperSize == PaperSize.DBL_JAPANESE_POSTCARD_ROTATED) {
            pcl3PaperSize = 72;
        }
        writeCommand(String.format("\033&l%dA", pcl3PaperSize));
        writeCommand(String.format("\033&l%dE", 0));
        writeCommand(String.format("\033&l%dL", 0));
        writeCommand(String.format("\033*t%dR", 300));
        writeCommand(String.format("\033*r%dU", 3));
        writeCommand("\033*r0F");
        writeCommand("\033*r1A");
        writeCommand(String.format("\033*b%dM", 2));
    }

    @Override
    public final void  connect() throws CodedException{
        if(outputStream == null)
            throw new CodedException("Output Stream is null", 4);

        // A form feed ejects the current page, which is how newPage in PrintToolsImpl starts the
        // next one.
        writeCommand("\f");
    }

    @Override
    public final  void  disconnect() throws CodedException{
        if(outputStream == null)
            throw new CodedException("Output Stream is null", 4);

        writeCommand("\033*rC");
        writeCommand("\033%-12345X");
        writeCommand("\033E");

        // A flush failure is reported like any write failure, since buffered bytes may not have
        // reached the printer.
        try {
            outputStream.flush();
        }
        catch(IOException e){
            e.printStackTrace();
            throw new CodedException("Error during writing bytes", 4);
        }
    }
}

/*
 * Builds a multi-page PDF with Android's PdfDocument and writes it to a file. Callers use create
 * first, then createPage once per page to get a GraphicsImpl that draws on that page's canvas, and
 * finally close, which finishes the last page and saves the file. Only one page is open at a time.
 */
package com.app.mobile;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import androidx.annotation.Keep;

import java.io.FileOutputStream;

@SuppressLint("NewApi")
class PDFDoc {

    @Keep
    public static PDFDoc create(int width, int height, String path){
        PDFDoc document = new PDFDoc();
        document.width = width;
        document.height = height;
        document.filePath = path;

        document.document = new PdfDocument();

        return document;
    }

    @Keep
    public int close() {
        try {
            if (page != null) {
                document.finishPage(page);
                page = null;
            }

            if(graphics != null) {
                graphics = null;
            }

            // With append set to false, any existing file at filePath is overwritten; the method
            // returns 0 on success and 1 for any exception, including a path that cannot be
            // opened.
            try (FileOutputStream fos = new FileOutputStream(filePath, false)) {
                document.writeTo(fos);
            } finally {
                document.close();
            }

            return 0;
        }  catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
    }

    @Keep
    public GraphicsImpl createPage() {
        // PdfDocument allows only one open page, so the previous page is finished before the next
        // one starts.
        if (page != null) {
            document.finishPage(page);
            page = null;
        }

        if(graphics != null) {
            graphics = null;
        }

        // pageNumber starts at 0, so the first page is numbered 1.
        ++pageNumber;

        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(width, height, pageNumber).create();

        page = document.startPage(pageInfo);

        final Canvas canvas = page.getCanvas();
        graphics = GraphicsImpl.create(canvas);
        return graphics;
    }

    public int width;
    public int height;
    public String filePath;
    public int pageNumber;
    public PdfDocument document;
    public PdfDocument.Page page;
    public GraphicsImpl graphics;
}

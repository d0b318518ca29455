package com.app.mobile;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MobilePrintDocumentAdapterTest.ShadowAdapter.class)
public class MobilePrintDocumentAdapterTest {
    static final List<String> calls = new ArrayList<>();
    static int pages;

    @Implements(MobilePrintDocumentAdapter.class)
    public static class ShadowAdapter {
        @Implementation
        protected static int nativeOnPaginatePage(int w, int h, int l, int t, int scale, long handle) {
            calls.add("paginate " + w + " " + h + " " + l + " " + t + " " + scale + " " + handle);
            return pages;
        }

        /** The engine draws page 1 red and page 2 blue, from the content area's corner. */
        @Implementation
        protected static void nativeOnDrawPage(GraphicsImpl g, int page, long handle) {
            g.setBrush(page == 1 ? Color.RED : Color.BLUE);
            g.fillRect(0, 0, 10, 10);
        }

        @Implementation
        protected static void nativeOnComplete(long handle) {
            calls.add("complete " + handle);
        }
    }

    /** An adapter as doPrint hands it to the print spooler. */
    private static MobilePrintDocumentAdapter adapter() {
        MobilePrintDocumentAdapter adapter = new MobilePrintDocumentAdapter();
        adapter.jobHandle = 5;
        adapter.context = RuntimeEnvironment.getApplication();
        adapter.printing = true;
        return adapter;
    }

    /** The colour of a PDF page's image (the page as drawn) at x, y from its top left. */
    private static int color(PDDocument pdf, int page, int x, int y) throws Exception {
        PDResources resources = pdf.getPage(page).getResources();
        PDImageXObject image = (PDImageXObject) resources.getXObject(resources.getXObjectNames().iterator().next());
        return image.getImage().getRGB(x, y) | 0xFF000000;
    }

    private final PrintAttributes a4 = new PrintAttributes.Builder()
            .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
            .setResolution(new PrintAttributes.Resolution("r", "300", 300, 300))
            .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
            .setMinMargins(new PrintAttributes.Margins(500, 500, 500, 500))
            .build();

    @Test
    public void layoutAsksTheEngineForPagesOnA4() {
        MobilePrintDocumentAdapter adapter = adapter();
        List<String> results = new ArrayList<>();
        PrintDocumentAdapter.LayoutResultCallback callback = new PrintDocumentAdapter.LayoutResultCallback() {
            @Override public void onLayoutFinished(PrintDocumentInfo info, boolean changed) { results.add("pages " + info.getPageCount()); }
            @Override public void onLayoutFailed(CharSequence error) { results.add("failed " + error); }
        };

        pages = 2;
        adapter.onLayout(null, a4, new CancellationSignal(), callback, null);
        pages = 0;
        adapter.onLayout(null, a4, new CancellationSignal(), callback, null);
        adapter.onFinish();
        adapter.onFinish();

        assertEquals("[pages 2, failed Page count calculation failed.]", results.toString());
        assertEquals("[paginate 595 841 36 36 72 5, paginate 595 841 36 36 72 5, complete 5]", calls.toString());
        assertEquals(523, adapter.contentWidth);
        assertEquals(769, adapter.contentHeight);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void writeDrawsTheEnginesPagesIntoThePdf() throws Exception {
        MobilePrintDocumentAdapter adapter = adapter();
        pages = 2;
        adapter.onLayout(null, a4, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() { }, null);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "print.pdf");
        List<String> results = new ArrayList<>();
        try (ParcelFileDescriptor out = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_WRITE_ONLY)) {
            adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, out, new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
                @Override public void onWriteFinished(PageRange[] written) { results.add("written"); }
                @Override public void onWriteFailed(CharSequence error) { results.add("failed " + error); }
            });
        }
        assertEquals("[written]", results.toString());
        try (PDDocument pdf = Loader.loadPDF(file)) {
            assertEquals(2, pdf.getNumberOfPages());
            assertEquals(595, (int) pdf.getPage(0).getMediaBox().getWidth());
            assertEquals(Color.RED, color(pdf, 0, 40, 40));    // the content area starts at the 36 pt margin
            assertEquals(Color.WHITE, color(pdf, 0, 30, 30));
            assertEquals(Color.BLUE, color(pdf, 1, 40, 40));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void writeKeepsEveryRequestedRange() throws Exception {
        MobilePrintDocumentAdapter adapter = adapter();
        pages = 3;
        adapter.onLayout(null, a4, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() { }, null);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ranges.pdf");
        try (ParcelFileDescriptor out = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_WRITE_ONLY)) {
            adapter.onWrite(new PageRange[]{new PageRange(0, 0), new PageRange(2, 2)}, out, new CancellationSignal(),
                    new PrintDocumentAdapter.WriteResultCallback() { });
        }
        try (PDDocument pdf = Loader.loadPDF(file)) {
            assertEquals(2, pdf.getNumberOfPages());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pdfDocWritesItsPagesToTheFile() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "doc.pdf");
        PDFDoc doc = PDFDoc.create(100, 50, file.getPath());
        GraphicsImpl g = doc.createPage();
        g.setBrush(Color.GREEN);
        g.fillRect(0, 0, 100, 50);
        doc.createPage();
        assertEquals(0, doc.close());
        try (PDDocument pdf = Loader.loadPDF(file)) {
            assertEquals(2, pdf.getNumberOfPages());
            assertEquals(Color.GREEN, color(pdf, 0, 50, 25));
            assertEquals(Color.WHITE, color(pdf, 1, 50, 25));
        }
    }
}

package com.app.mobile;

import static org.junit.Assert.assertEquals;

import android.os.CancellationSignal;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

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

        @Implementation
        protected static void nativeOnComplete(long handle) {
            calls.add("complete " + handle);
        }
    }

    @Test
    public void layoutAsksTheEngineForPagesOnA4() {
        // As doPrint hands it to the print spooler.
        MobilePrintDocumentAdapter adapter = new MobilePrintDocumentAdapter();
        adapter.jobHandle = 5;
        adapter.context = RuntimeEnvironment.getApplication();
        adapter.printing = true;
        PrintAttributes a4 = new PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("r", "300", 300, 300))
                .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                .setMinMargins(new PrintAttributes.Margins(500, 500, 500, 500))
                .build();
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
}

/*
 * Bridges native pagination and drawing into Android's print framework. doPrint applies
 * orientation and colour, binds a new adapter to a native job handle and hands it to PrintManager,
 * which then calls onLayout, onWrite and onFinish. onLayout converts the media size and minimum
 * margins from mils to points, asks native code for a page count and stores the content area.
 * onWrite renders each requested page into a PrintedPdfDocument through native drawing and writes
 * it to the destination. The printing flag limits nativeOnComplete to one call, made on finish or
 * on the first exception in layout or write.
 */
package com.app.mobile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.print.pdf.PrintedPdfDocument;

import androidx.annotation.Keep;

import java.io.FileOutputStream;
import java.io.IOException;

class MobilePrintDocumentAdapter extends PrintDocumentAdapter {
	private static native int nativeOnPaginatePage(int wPt, int hPt, int lPt, int tPt, int scale, long handler);
	private static native void nativeOnDrawPage(GraphicsImpl g, int pageNumber, long handler);
	private static native void nativeOnComplete(long handler);
	
	/**
	 * Printable area in points after the margins are subtracted; set in onLayout and used for the
	 * scale in onWrite.
	 */
	public int contentWidth;
	public int contentHeight;
	/**
	 * Returned by native pagination; onWrite walks indexes 0 to pageCount-1.
	 */
	public int pageCount;
	public long jobHandle;
	/**
	 * True from doPrint until nativeOnComplete is sent, which stops a second completion call.
	 */
	public boolean printing;
	public PrintedPdfDocument pdfDocument;
	public Context context;
	
	@Keep
	public static void doPrint(long handle, boolean landscape, boolean monochrome) {
		PrintManager printManager = (PrintManager) App.sActivity.getSystemService(Context.PRINT_SERVICE);
		PrintAttributes.Builder printAttrBuilder = new PrintAttributes.Builder();
		System.out.println("/Acme landscape=" + landscape + " momochrome=" + monochrome);
		if (landscape) {
			printAttrBuilder.setMediaSize(PrintAttributes.MediaSize.UNKNOWN_LANDSCAPE);
		}
		if (monochrome) {
			printAttrBuilder.setColorMode(PrintAttributes.COLOR_MODE_MONOCHROME);
		}
		Context context = App.sActivity;
		MobilePrintDocumentAdapter printAdapter = new MobilePrintDocumentAdapter();
		printAdapter.jobHandle = handle;
		printAdapter.context = context.getApplicationContext();
		printAdapter.printing = true;
		String printJobName = " Document";
		printManager.print(printJobName, printAdapter, printAttrBuilder.build());
	}
	
	public MobilePrintDocumentAdapter() {
	}
	
	@Override
	public final void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
							   CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle metadata) {
		// Once completion has been sent, every later layout fails.
		if (!printing) {
			callback.onLayoutFailed("Page count calculation failed.");
			return;
		}
		
		try {
			// Each layout replaces the document, so the page size follows the new attributes.
			if (pdfDocument != null) {
				pdfDocument.close();
			}
			pdfDocument = new PrintedPdfDocument(context, newAttributes);
			
			if (cancellationSignal.isCanceled()) {
				callback.onLayoutCancelled();
				return;
			}
			// Mils to points uses integer division: an A4 width of 8268 mils gives 8268*72/1000 =
			// 595 points.
			int wPt = newAttributes.getMediaSize().getWidthMils() * 72 / 1000;
			int hPt = newAttributes.getMediaSize().getHeightMils() * 72 / 1000;
			System.out.println("/Acme getMediaSize w=" + newAttributes.getMediaSize().getWidthMils() + " h=" + newAttributes.getMediaSize().getHeightMils());
			int lPt = newAttributes.getMinMargins().getLeftMils() * 72 / 1000;
			int tPt = newAttributes.getMinMargins().getTopMils() * 72 / 1000;
			int rPt = newAttributes.getMinMargins().getRightMils() * 72 / 1000;
			int bPt = newAttributes.getMinMargins().getBottomMils() * 72 / 1000;
			System.out.println("/Acme getMinMargins l=" + newAttributes.getMinMargins().getLeftMils() + " t=" + newAttributes.getMinMargins().getTopMils());
			System.out.println("/Acme getMinMargins r=" + newAttributes.getMinMargins().getRightMils() + " b=" + newAttributes.getMinMargins().getBottomMils());
			contentWidth = wPt - lPt - rPt;
			contentHeight = hPt - tPt - bPt;
			int scale = 72; // 72 points per inch (1 inch = 1000 mils)
			// Native code receives the page size, the left and top margins and the scale, and
			// returns the page count; 0 or less fails the layout.
			pageCount = nativeOnPaginatePage(wPt, hPt, lPt, tPt, scale, jobHandle);
			
			if (pageCount > 0) {
				PrintDocumentInfo info = new PrintDocumentInfo.Builder("print_output.pdf")
						.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
						.setPageCount(pageCount).build();
				// Passing true reports the layout as changed.
				callback.onLayoutFinished(info, true);
			} else {
				callback.onLayoutFailed("Page count calculation failed.");
			}
		} catch (Exception e) {
			e.printStackTrace();
			
			if (printing) {
				printing = false;
				nativeOnComplete(jobHandle);
			}
			// Rethrown after completion is sent, so the framework still sees the failure.
			throw e;
		}
	}
	
	@Override
	public final void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
							  CancellationSignal cancellationSignal, WriteResultCallback callback) {
		long currentHandle = jobHandle;
		
		if (!(printing)) {
			callback.onWriteCancelled();
			return;
		}
		
		try {
			// Indexes are zero-based here, but native drawing gets i + 1, so index 0 is drawn as
			// page 1.
			for (int i = 0; i < pageCount; i++) {
				if (containsPage(pages, i)) {
					PdfDocument.Page pdfDocumentPage = pdfDocument.startPage(i);
					
					// On cancel, the open page is finished before the document is closed and
					// dropped.
					if (cancellationSignal.isCanceled()) {
						callback.onWriteCancelled();
						pdfDocument.finishPage(pdfDocumentPage);
						pdfDocument.close();
						pdfDocument = null;
						return;
					}
					// The smaller of the width and height ratios between the PDF content rect and
					// the layout content area.
					float scale = Math.min((float) pdfDocument.getPageContentRect().width() / contentWidth,
							(float) pdfDocument.getPageContentRect().height() / contentHeight);
					
					Canvas canvas = pdfDocumentPage.getCanvas();
					System.out.println("/Acme canvas scale=" + scale + " w=" + canvas.getWidth() + " " + canvas.getHeight());
					
					// GraphicsImpl.acquire wraps the page canvas for native drawing.
					nativeOnDrawPage(GraphicsImpl.acquire(canvas), i + 1, currentHandle);
					
					pdfDocument.finishPage(pdfDocumentPage);
				}
			}
			
			try {
				// The finally block closes and clears the document whether writing succeeds or
				// fails, so the next layout starts with a fresh one.
				pdfDocument.writeTo(new FileOutputStream(destination.getFileDescriptor()));
			} catch (IOException e) {
				callback.onWriteFailed(e.toString());
				return;
			} finally {
				pdfDocument.close();
				pdfDocument = null;
			}
			
			// Reports the requested ranges as written, since every page inside them was rendered.
			callback.onWriteFinished(pages);
			
		} catch (Exception e) {
			e.printStackTrace();
			
			if (printing) {
				printing = false;
				nativeOnComplete(currentHandle);
			}
			throw e;
		}
	}
	
	private static boolean containsPage(PageRange[] pages, int page) {
		for (PageRange range : pages) {
			// Both ends are inclusive: the range 2 to 4 contains pages 2, 3 and 4.
			if (range.getStart() <= page && range.getEnd() >= page) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public final void onFinish() {
		// Sends completion only if an earlier error has not already done so.
		if (printing) {
			printing = false;
			nativeOnComplete(jobHandle);
		}
	}
}

/*
 * Main-thread handler that drives the scan loop between the camera, a DecoderThread and the
 * capture screen. restart_preview and decode_failed ask the camera for another preview frame once
 * the decoder thread's latch is open. decode_succeeded enters each result into a three-slot ring;
 * PRODUCT or INDUSTRIAL results are accepted only after three such hits with no failure or
 * accepted result in between, and are then replaced by a vote over the ring, while other kinds are
 * accepted at once. An accepted result is drawn, broadcast inside the app, shown with an
 * animation, and followed by restart_preview after two seconds.
 */
package barcode.scanner;

import akcl.dev.grm.R;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.oldcamera.CameraManager;

import feedback.ScanFeedback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import scanning.BarcodePoint;
import scanning.DecoderThread;
import scanning.FormatKinds;
import scanning.ScanResult;

public final class DecodeHandler extends Handler
{
	public final CaptureActivity activity;
	public final DecoderThread decodeThread;
	public final CameraManager cameraManager;
	/**
	 * 2 after construction and after an accepted result, 1 once a frame request is under way;
	 * restart_preview acts only when it is 2.
	 */
	public int state;
	
	// Used for requiring several decode results to be consistent.
	public int ringIndex;
	/**
	 * Filled with placeholder entries in the constructor and overwritten in place, one slot per
	 * successful decode.
	 */
	public final RecentResult[] recentResults = new RecentResult[RECENT_RESULT_SIZE];
	/**
	 * Size of the ring and also the number of PRODUCT/INDUSTRIAL hits needed before the vote runs.
	 */
	private static final int RECENT_RESULT_SIZE = 3;
	/**
	 * PRODUCT/INDUSTRIAL successes since the last failure or accepted result; both of those reset
	 * it to 0.
	 */
	public int hitCount;
	
	
	/**
	 * Starts the decoder thread at once and registers this handler on the camera manager; state
	 * starts at 2 so the first restart_preview message starts the frame loop.
	 */
	public DecodeHandler(CaptureActivity activity, CameraManager cameraManager, int[] decodeHints)
	{
		this.activity = activity;
		
		// Set up the decoding thread
		this.decodeThread = new DecoderThread(activity, activity.viewfinderView, decodeHints);
		decodeThread.start();
		state = 2;
		
		// Placeholder slots hold empty text and format 3 until three real results have replaced
		// them, so early votes can include them.
		for (int i = 0; i < RECENT_RESULT_SIZE; i++)
		{
			RecentResult voteResult = new RecentResult();
			voteResult.text = "";
			voteResult.format = 3;
			recentResults[i] = voteResult;
		}
		
		// Set up the camera manager
		this.cameraManager = cameraManager;
		cameraManager.handler = this;
	}
	
	/**
	 * Returns the key with the highest count, or null for an empty map; only a strictly greater
	 * count replaces the leader, so on a tie the entry met first in HashMap iteration wins.
	 * Example: {A:2, B:1} gives A.
	 */
	public static RecentResult getMostFrequentResult(HashMap<RecentResult, Integer> votes)
	{
		int peakVotes = 0;
		RecentResult peakResult = null;
		
		for (Map.Entry<RecentResult, Integer> entry : votes.entrySet())
		{
			if (entry.getValue() > peakVotes)
			{
				peakVotes = entry.getValue();
				peakResult = entry.getKey();
			}
		}
		
		if (peakVotes > 0)
		{
			return peakResult;
		}
		else
		{
			return null;
		}
	}
	
	@Override
	public final void handleMessage(Message message)
	{
		int what = message.what;
		if (what == R.id.restart_preview)
		{
			Log.d("n", "Got restart preview message");
			// A restart that arrives while a frame is already being decoded (state 1) does
			// nothing, so only one frame request is outstanding.
			if (this.state == 2)
			{
				this.state = 1;
				try
				{
					// Waits on the decoder thread's readyLatch so decodeThread.handler is used
					// only after it opens; an interrupt is swallowed and the request goes ahead.
					decodeThread.readyLatch.await();
				}
				catch (InterruptedException e)
				{
				}
				cameraManager.requestPreviewFrame(decodeThread.handler);
				activity.viewfinderView.invalidate();
			}
			
			return;
		}
		else if (what == R.id.decode_succeeded)
		{
			ScanResult rawResult = (ScanResult) message.obj;
			
			String formatName;
			// The name is used only in the log line; unknown codes log as "null".
			switch (rawResult.format)
			{
				case 1:
					formatName = "AZTEC";
					break;
				case 2:
					formatName = "CODABAR";
					break;
				case 3:
					formatName = "CODE_39";
					break;
				case 4:
					formatName = "CODE_93";
					break;
				case 5:
					formatName = "CODE_128";
					break;
				case 6:
					formatName = "DATA_MATRIX";
					break;
				case 7:
					formatName = "EAN_8";
					break;
				case 8:
					formatName = "EAN_13";
					break;
				case 9:
					formatName = "ITF";
					break;
				case 10:
					formatName = "MAXICODE";
					break;
				case 11:
					formatName = "PDF_417";
					break;
				case 12:
					formatName = "QR_CODE";
					break;
				case 13:
					formatName = "RSS_14";
					break;
				case 14:
					formatName = "RSS_EXPANDED";
					break;
				case 15:
					formatName = "UPC_A";
					break;
				case 16:
					formatName = "UPC_E";
					break;
				case 17:
					formatName = "UPC_EAN_EXTENSION";
					break;
				default:
					formatName = "null";
					break;
			}
			
			Log.d("n", "Got result. " + formatName + " #" + hitCount + ": " + rawResult.text);
			
			// The current success is written into the ring before any vote, so it always takes
			// part in it.
			int ringIdx = ringIndex;
			RecentResult voteResult = recentResults[ringIdx];
			voteResult.text = rawResult.text;
			voteResult.format = rawResult.format;
			ringIndex = (ringIdx + 1) % RECENT_RESULT_SIZE;
			
			// Results of any other kind skip confirmation and are processed straight away.
			int format = FormatKinds.kindOf(rawResult.format);
			if (format == FormatKinds.PRODUCT || format == FormatKinds.INDUSTRIAL)
			{
				hitCount++;
				// Example: the first two PRODUCT hits after a failure are discarded and the third
				// starts the vote.
				if (hitCount >= RECENT_RESULT_SIZE)
				{
					// Pick the most frequent of the recent results
					
					// First, count only the results of the other format kinds
					HashMap<RecentResult, Integer> votesFor2D = new HashMap<>();
					for (int i = 0; i < RECENT_RESULT_SIZE; i++)
					{
						voteResult = recentResults[i];
						int format2 = FormatKinds.kindOf(voteResult.format);
						if (format2 != FormatKinds.PRODUCT && format2 != FormatKinds.INDUSTRIAL)
						{
							if (votesFor2D.containsKey(voteResult))
							{
								votesFor2D.put(voteResult, votesFor2D.get(voteResult) + 1);
							}
							else
							{
								votesFor2D.put(voteResult, 1);
							}
						}
					}
					// If any slot holds a result of another kind, the most common of those wins
					// even over a product result seen more often; a ring with two PRODUCT results
					// and one of another kind yields the other one.
					RecentResult mostFrequentResult2D = getMostFrequentResult(votesFor2D);
					// Only when all three slots are PRODUCT/INDUSTRIAL does the count cover the
					// whole ring, so the most common of them is used.
					if (mostFrequentResult2D == null)
					{
						// Otherwise count all recent results
						HashMap<RecentResult, Integer> votesForAll = new HashMap<>();
						for (int i = 0; i < RECENT_RESULT_SIZE; i++)
						{
							voteResult = recentResults[i];
							if (votesForAll.containsKey(voteResult))
							{
								votesForAll.put(voteResult, votesForAll.get(voteResult) + 1);
							}
							else
							{
								votesForAll.put(voteResult, 1);
							}
						}
						mostFrequentResult2D = getMostFrequentResult(votesForAll);
					}
					// Only text and format are copied, so the broadcast uses the voted value while
					// the points drawn below still come from the current frame.
					if (mostFrequentResult2D != null)
					{
						// Override the result with the more frequent one
						rawResult.text = mostFrequentResult2D.text;
						rawResult.format = mostFrequentResult2D.format;
					}
					else
					{
						rawResult = null;
					}
				}
				else
				{
					rawResult = null; // Result wasn't seen enough times in a row, discard it for now
				}
			}
			
			if (rawResult != null) // Result is non-null if it should be processed now
			{
				hitCount = 0; // Reset
				// State 2 lets the delayed restart_preview below start the next frame request.
				state = 2;
				
				Bitmap barcode = null;
				float scaleFactor = 1.0f;
				// The decoder may attach a thumbnail as an int pixel array with its size and the
				// source frame width; without pixels no bitmap is made and the overlay, sound and
				// vibration are skipped.
				Bundle bundle = message.getData();
				if (bundle != null)
				{
					int[] pixels = bundle.getIntArray("barcode_thumbnail");
					int width = bundle.getInt("barcode_thumbnail_width");
					int height = bundle.getInt("barcode_thumbnail_height");
					int sourceWidth = bundle.getInt("barcode_source_width");
					if (pixels != null)
					{
						barcode = Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.ARGB_8888);
						// A bitmap created from a pixel array is immutable, so it is copied into a
						// mutable one that the canvas can draw on.
						barcode = barcode.copy(Bitmap.Config.ARGB_8888, true);
						// Maps source-frame coordinates onto the thumbnail; e.g. a 240-pixel-wide
						// thumbnail of a 960-pixel frame gives 0.25.
						scaleFactor = (float) width / sourceWidth;
					}
				}
				
				Log.d("n", "Return result: " + rawResult.text);
				
				Paint paint = activity.resultPaint;
				
				activity.inactivityTimer.onActivity();
				
				// Create overlay from point(s) of interest
				if (barcode != null)
				{
					// Sound and vibration happen only when a thumbnail came with the result.
					ScanFeedback feedback = activity.scanFeedback;
					if (feedback.playSound)
					{
						MediaPlayer mediaPlayer = feedback.mediaPlayer;
						if (mediaPlayer != null)
						{
							mediaPlayer.start();
						}
					}
					
					if (feedback.vibrate)
					{
						Vibrator vibrator = (Vibrator) feedback.activity.getSystemService(Context.VIBRATOR_SERVICE);
						vibrator.vibrate(200L);
					}
					
					BarcodePoint[] points = rawResult.points;
					if (points != null && points.length > 0)
					{
						Canvas canvas = activity.resultCanvas;
						canvas.setBitmap(barcode);
						
						if (points.length == 2)
						{
							paint.setStrokeWidth(4.0f);
							BarcodePoint point1 = points[0];
							BarcodePoint point2 = points[1];
							if (point1 != null && point2 != null)
							{
								canvas.drawLine(scaleFactor * point1.x, scaleFactor * point1.y, scaleFactor * point2.x, scaleFactor * point2.y, paint);
							}
						}
						else if (points.length == 4 && (rawResult.format == 15 || rawResult.format == 8))
						{
							paint.setStrokeWidth(0.0f);
							
							// Special case: draw two lines
							BarcodePoint point1 = points[0];
							BarcodePoint point2 = points[1];
							if (point1 != null && point2 != null)
							{
								canvas.drawLine(scaleFactor * point1.x, scaleFactor * point1.y, scaleFactor * point2.x, scaleFactor * point2.y, paint);
							}
							BarcodePoint point2a = points[2];
							BarcodePoint point3 = points[3];
							if (point2a != null && point3 != null)
							{
								canvas.drawLine(scaleFactor * point2a.x, scaleFactor * point2a.y, scaleFactor * point3.x, scaleFactor * point3.y, paint);
							}
						}
						else
						{
							paint.setStrokeWidth(10.0f);
							for (BarcodePoint point : points)
							{
								if (point != null)
								{
									canvas.drawPoint(scaleFactor * point.x, scaleFactor * point.y, paint);
								}
							}
						}
					}
				}
				
				Intent intent = new Intent();
				intent.setAction("com.zxing.scanner.BARCODE_RECEIVED");
				intent.putExtra("BARCODE_RECEIVED", rawResult.text);
				
				intent.setPackage(activity.getPackageName()); // Limited explicit intent
				
				// From API 24 the broadcast is sent once per receiver found in this package, each
				// time made explicit with that receiver's class; if none match, nothing is sent.
				// Below 24 one package-limited broadcast goes out.
				if (Build.VERSION.SDK_INT >= 24)
				{
					List<ResolveInfo> receivers = activity.getPackageManager().queryBroadcastReceivers(intent, 0);
					for (ResolveInfo resolveInfo : receivers)
					{
						ActivityInfo info = resolveInfo.activityInfo;
						// The same Intent is reused, so each setClassName replaces the previous
						// target before sending.
						intent.setClassName(info.packageName, info.name);
						activity.sendBroadcast(intent);
					}
				}
				else
				{
					activity.sendBroadcast(intent);
				}
				
				Handler handler = activity.decodeHandler;
				if (handler != null)
				{
					// After 2000 ms restart_preview requests frames again, which works because
					// state was set to 2 above.
					handler.sendEmptyMessageDelayed(R.id.restart_preview, 2000L);
				}
				
				String str = activity.hintMessage;
				// The hint is replaced only by non-empty text, but the hint view is made visible
				// either way.
				if (str != null && str.length() > 0)
				{
					activity.hintText.setText(activity.hintMessage);
				}
				
				activity.hintText.setVisibility(View.VISIBLE);
				activity.viewfinderView.setVisibility(View.VISIBLE);
				
				// Show the result image over the viewfinder frame
				Rect bounds = activity.viewfinderView.getFrame();
				// The result image is one pixel larger than the viewfinder frame in each direction
				// and placed at the frame's top-left corner.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bounds.width() + 1, bounds.height() + 1);
				
				params.leftMargin = bounds.left;
				params.topMargin = bounds.top;
				
				activity.resultImage.setLayoutParams(params);
				activity.resultImage.setImageBitmap(barcode);
				activity.resultLayout.removeAllViews();
				activity.resultLayout.addView(activity.resultImage);
				activity.resultImage.setVisibility(View.VISIBLE);
				
				// Animate the result image
				Animation animation = AnimationUtils.loadAnimation(activity, R.animator.scan_animation);
				// When the animation ends, ResultAnimationListener hides the image and sets
				// scanning back to true.
				animation.setAnimationListener(new ResultAnimationListener(activity));
				activity.resultImage.startAnimation(animation);
				
				activity.viewfinderView.scanning = false;
				return;
			}
			
			// Result doesn't qualify for processing yet, so request another frame
			try
			{
				// A recorded but not yet accepted result requests the next frame at once and
				// leaves state and the ring as they are.
				decodeThread.readyLatch.await();
			}
			catch (InterruptedException e)
			{
			}
			cameraManager.requestPreviewFrame(decodeThread.handler);
			return;
		}
		else if (what == R.id.decode_failed)
		{
			// A failed decode ends the run of hits, so counting starts over; the next frame is
			// requested right away.
			hitCount = 0;
			this.state = 1;
			try
			{
				decodeThread.readyLatch.await();
			}
			catch (InterruptedException e)
			{
			}
			cameraManager.requestPreviewFrame(decodeThread.handler);
		}
	}
}

/*
 * Connects the Android system clipboard to native code. The getters read the primary clip only
 * when its description lists the wanted MIME type, and they return the first usable item as a
 * string. Every setter goes through setPrimaryClipData, which lists text/plain alongside any
 * custom type. Date and numeric values are stored as content URIs whose last path segment carries
 * the identifier given when writing. The getters, hasType and the listener toggle reach the
 * clipboard through App.sActivity and return null or false, or do nothing, when it is null.
 */
package com.app.mobile;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.PersistableBundle;
import android.text.Html;

import androidx.annotation.Keep;


class Clipboard {
	/**
	 * Holds the one registered change listener, or null when none is registered;
	 * setClipboardListener uses it to avoid adding a second listener and to remove the same
	 * instance later.
	 */
	public static ClipboardChangeListener clipListener;

	/**
	 * Returns the whole primary clip, not one item, and only when its description lists the given
	 * MIME type; null covers a missing activity, a missing clipboard service, an empty clipboard
	 * and a type mismatch alike.
	 */
	public static ClipData getPrimaryClipByMime(String mime) {
		if (App.sActivity != null) {
			ClipboardManager clipboardManager =
					(ClipboardManager)App.sActivity.getSystemService(Context.CLIPBOARD_SERVICE);
			if (clipboardManager != null && clipboardManager.hasPrimaryClip()) {
				if (clipboardManager.getPrimaryClipDescription().hasMimeType(mime))
					return clipboardManager.getPrimaryClip();
			}
		}
		return null;
	}

	@Keep
	static public String getRTF() {
		// text/rtf is a plain string, not an Android constant, so only clips written with the same
		// string match, such as those from setRTF; the first item with non-null text is returned.
		ClipData clipData = getPrimaryClipByMime("text/rtf");
		if (clipData != null) {
			String rc;
			for (int i = 0; i < clipData.getItemCount(); i++) {
				ClipData.Item item = clipData.getItemAt(i);
				CharSequence text = item.getText();
				if (text != null) {
					rc = text.toString();
					return rc;
				}
			}
		}
		return null;
	}

	@Keep
	static public String getHtml() {
		ClipData clipData = getPrimaryClipByMime(ClipDescription.MIMETYPE_TEXT_HTML);
		if (clipData != null) {
			for (int i = 0; i < clipData.getItemCount(); i++) {
				ClipData.Item item = clipData.getItemAt(i);
				// getHtmlText is read rather than getText, so this returns the markup stored by
				// setHtmlText, not its plain-text companion.
				String html = item.getHtmlText();
				if (html != null) {
					return html;
				}
			}
		}
		return null;
	}

	@Keep
	static public String getPlainText() {
		ClipData clipData = getPrimaryClipByMime(ClipDescription.MIMETYPE_TEXT_PLAIN);
		if (clipData != null) {
			String rc;
			for (int i = 0; i < clipData.getItemCount(); i++) {
				ClipData.Item item = clipData.getItemAt(i);
				CharSequence text = item.getText();
				if (text != null) {
					rc = text.toString();
					return rc;
				}
			}
		}

		// Fallback when no plain-text item is found: an HTML clip is rendered and its markup
		// stripped, so "<b>Hi</b>" becomes "Hi"; parsing errors are swallowed and give null.
		String html = getHtml();
		if (html != null) {
			try {
				CharSequence charsequence = Html.fromHtml(html);
				if (charsequence != null)
					return charsequence.toString();
			} catch (RuntimeException ignored) {
			}
		}
		return null;
	}

	@Keep
	static public String getDate() {
		String rc;
		// Reads back what setDate wrote: for an idStr of "42" the stored URI ends in "/42" and its
		// last path segment "42" is returned; items without a URI are skipped.
		ClipData clipData = getPrimaryClipByMime("com.e1c.mobile/date");
		if (clipData != null) {
			for (int i = 0; i < clipData.getItemCount(); i++) {
				ClipData.Item item = clipData.getItemAt(i);
				Uri uri = item.getUri();
				if (uri != null) {
					rc = uri.getLastPathSegment();
					return rc;
				}
			}
		}
		return null;
	}

	@Keep
	static public String getNumeric() {
		String rc;
		// Same URI round trip as getDate, for the numeric MIME type written by setNumeric.
		ClipData clipData = getPrimaryClipByMime("com.e1c.mobile/numeric");
		if (clipData != null) {
			for (int i = 0; i < clipData.getItemCount(); i++) {
				ClipData.Item item = clipData.getItemAt(i);
				Uri uri = item.getUri();
				if (uri != null) {
					rc = uri.getLastPathSegment();
					return rc;
				}
			}
		}
		return null;
	}

	@Keep
	static public String getFiles() {
		String rc;
		ClipData clipData = getPrimaryClipByMime(ClipDescription.MIMETYPE_TEXT_URILIST);
		if (clipData != null) {
			String uris = null;
			String tmp;

			for (int i = 0; i < clipData.getItemCount(); i++) {
				ClipData.Item item = clipData.getItemAt(i);
				Uri uri = item.getUri();
				if (uri != null) {
					tmp = uri.toString();
					if (uris != null) {
						uris += ";" + tmp;
					} else {
						uris = tmp;
					}
				} else {
					CharSequence text = item.getText();
					if (text != null) {
						tmp = text.toString();
						if (uris != null) {
							uris += ";" + tmp;
						} else {
							uris = tmp;
						}
					}
				}
			}
			if (uris != null) {
				rc = uris;
				return rc;
			}
		}
		return null;
	}

	@Keep
	static public boolean hasType(int type) {
		if (App.sActivity != null) {
			ClipboardManager clipboardManager =
					(ClipboardManager)App.sActivity.getSystemService(Context.CLIPBOARD_SERVICE);
			if (clipboardManager != null && clipboardManager.hasPrimaryClip()) {
				ClipDescription clipDescription = clipboardManager.getPrimaryClipDescription();
				// Code 0 accepts plain text or HTML, which matches the HTML fallback in
				// getPlainText; 5 means HTML only, 1 date, 2 numeric and 4 URI list; any other
				// code, 3 included, falls through to false.
				switch (type) {
				case 0:
					if (!clipDescription.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))
						return clipDescription.hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML);
					return true;
				case 5:
					return clipDescription.hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML);
				case 1:
					return clipDescription.hasMimeType("com.e1c.mobile/date");
				case 2:
					return clipDescription.hasMimeType("com.e1c.mobile/numeric");
				case 4:
					return clipDescription.hasMimeType(ClipDescription.MIMETYPE_TEXT_URILIST);
				}
			}
		}
		return false;
	}

	/**
	 * Builds a one-item clip and makes it the primary clip; idStr is appended to a content URI so
	 * that typed values survive a round trip, and html is used only when mime equals text/html
	 * ignoring case.
	 */
	public static void setPrimaryClipData(Activity activity, String label, String idStr,
			String data, String mime, String html, boolean sensitive) {

		if (activity != null) {
			ClipboardManager clipboardManager =
					(ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
			if (clipboardManager != null) {
				ClipData clipData;

				String[] mime_type;
				Uri uri = null;

				// text/plain is always listed, after the custom type when there is one, so every
				// clip written here also matches text/plain in hasType and getPlainText.
				if (mime != null) {
					mime_type = new String[2];
					mime_type[0] = mime;
					mime_type[1] = ClipDescription.MIMETYPE_TEXT_PLAIN;
				} else {
					mime_type = new String[1];
					mime_type[0] = ClipDescription.MIMETYPE_TEXT_PLAIN;
				}

				ClipData.Item item;
				if (mime != null && ClipDescription.MIMETYPE_TEXT_HTML.compareToIgnoreCase(
						mime) == 0) {
					if (idStr != null) {
						uri = Uri.parse("content://" + mime + "/" + idStr);
					}
					item = new ClipData.Item(data, html, null, uri);
				} else {
					if (idStr != null) {
						uri = Uri.parse("content://" + mime + "/" + idStr);
					}
					item = new ClipData.Item(data, null, uri);
				}
				clipData = new ClipData(label, mime_type, item);
				// Android 13+: mark the clip as sensitive through its description extras
				if (sensitive && Build.VERSION.SDK_INT >= 33) {
					PersistableBundle bundle = new PersistableBundle();
					ClipExtras.markSensitive(bundle);
					clipData.getDescription().setExtras(bundle);
				}
				// Replaces whatever was on the clipboard; the system then notifies registered
				// listeners, clipListener included.
				clipboardManager.setPrimaryClip(clipData);
			}
		}
	}

	@Keep
	static public void setPlainText(String data, boolean sensitive) {
		setPrimaryClipData(App.sActivity, "text", null, data, null, null, sensitive);
	}

	@Keep
	static public void setHtmlText(String html, String text, boolean sensitive) {
		setPrimaryClipData(App.sActivity, "html", null, text, ClipDescription.MIMETYPE_TEXT_HTML,
				html, sensitive);
	}

	@Keep
	static public void setRTF(String data, boolean sensitive) {
		setPrimaryClipData(App.sActivity, "text", null, data, "text/rtf",
				null, sensitive);
	}

	@Keep
	static public void setDate(String idStr, String data, boolean sensitive) {
		setPrimaryClipData(App.sActivity, "date", idStr, data, "com.e1c.mobile/date", null, sensitive);
	}

	@Keep
	static public void setNumeric(String idStr, String data, boolean sensitive) {
		setPrimaryClipData(App.sActivity, "numeric", idStr, data, "com.e1c.mobile/numeric", null,
				sensitive);
	}

	@Keep
	static public void setClipboardListener(boolean flag) {
		if (App.sActivity == null)
			return;
		ClipboardManager clipboardManager =
				(ClipboardManager)App.sActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		// Repeated true calls keep exactly one listener, and false removes it only when one is
		// registered.
		if (flag) {
			if (clipListener == null) {
				clipListener = new ClipboardChangeListener();
				clipboardManager.addPrimaryClipChangedListener(clipListener);
			}
		} else if (clipListener != null) {
			clipboardManager.removePrimaryClipChangedListener(clipListener);
			clipListener = null;
		}
	}

	/**
	 * Declared native, so its body lives in a loaded native library; no method in this class calls
	 * it.
	 */
	public static native void NativeOnClipboardChange();
}

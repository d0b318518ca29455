/*
 * Provides two static helpers for native callers: writing bytes into an attachments folder under
 * the exchange directory, and launching an email composer. createFileFromBinaryData returns the
 * written file's absolute path, or null on I/O errors or when the name would resolve outside that
 * folder. sendEmail attaches readable paths as content URIs through ExFileProvider and prefers the
 * plain-text body, falling back to HTML rendered as styled text.
 */
package com.app.mobile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.webkit.MimeTypeMap;

import androidx.annotation.Keep;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

class MailToolsImpl {
	@Keep
	public static String createFileFromBinaryData(byte[] data, String filename, String mimeType)
	{
		try
		{
			String extension, prefix = Utils.getExchangeDirectory() + "/attachments/";
			File dir = new File(prefix);
			dir.mkdirs();
			if( filename == null || filename.isEmpty() )
			{
				// With no name, the file is named by the current epoch milliseconds plus the MIME
				// type's extension if known, e.g. <millis>.pdf for application/pdf.
				extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
				filename = "" + (new Date()).getTime();
				if( extension != null && !extension.isEmpty() )
				{ filename += "." + extension; }
			}
			String path = prefix + filename;
			File file = new File(path);
			// The canonical-path check rejects names such as ../x that resolve outside the folder;
			// the trailing separator stops a sibling such as attachments2 from matching.
			if( !file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator) )
			{ return null; }
			// An existing file with the same name is overwritten.
			if( file.exists() || file.createNewFile() )
			{
				FileOutputStream outputStream = new FileOutputStream(file);
				try { outputStream.write(data); }
				finally { outputStream.close(); }

				return file.getAbsolutePath();
			}
		}
		catch (FileNotFoundException e) { e.printStackTrace(); }
		catch (IOException e) { e.printStackTrace(); }
		// Reached after a caught exception or when the file could not be created.
		return null;
	}

	// arrayOfStrings holds the paths of the files to attach.
	@Keep
	public static void sendEmail(String[] sendto, String[] cc, String[] bcc, String topic, String ptext, String htext, String[] arrayOfStrings, String title)
	{
		Intent emailIntent;

		Context context = App.sActivity;

		// Attach the readable files, if any
		if (arrayOfStrings.length > 0) {
			ArrayList<Uri> filepaths = new ArrayList<>();
			emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			for (String arrayOfString : arrayOfStrings) {
				if (arrayOfString == null) {
					continue;
				}
				File file = new File(arrayOfString);
				if( file.exists() && file.canRead() )
				{
					filepaths.add(ExFileProvider.toContentUri(context, file.getAbsolutePath()));
				}
			}
			emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, filepaths);
		} else {
			emailIntent = new Intent(Intent.ACTION_SEND);
		}

		// Grants the receiving app read access to the attached content URIs.
		emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		// From API 23 a mailto selector limits the choice to email apps, while the outer send
		// intent carries the extras; older releases match by MIME type instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			emailIntent.setSelector(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
		} else {
			emailIntent.setType("message/rfc822");
		}

		// Add all data.
		emailIntent.putExtra(Intent.EXTRA_EMAIL,   sendto);
		emailIntent.putExtra(Intent.EXTRA_CC,      cc);
		emailIntent.putExtra(Intent.EXTRA_BCC,     bcc);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, topic);

		CharSequence text;
		// ptext must not be null; when it is empty, the body is rendered from htext.
		if (ptext.isEmpty())
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			{ text = Html.fromHtml(htext, Html.FROM_HTML_MODE_LEGACY); }
			else
			{
				@SuppressWarnings("deprecation")
				Spanned spanned = Html.fromHtml(htext);
				text = spanned;
			}
		}
		else
		{ text = ptext; }
		// An empty body is left out entirely.
		if (text.length() > 0)
		{ emailIntent.putExtra(Intent.EXTRA_TEXT, text); }

		if (htext != null && htext.length() > 0) {
			// The raw HTML is also passed in the HTML_TEXT extra.
			emailIntent.putExtra("android.intent.extra.HTML_TEXT", htext);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// From API 33 the intent is wrapped in a chooser that shows title.
			emailIntent = Intent.createChooser(emailIntent, title);
		}

		App.startActivityInternal(emailIntent, true, 0);
	}
}

/*
 * Wraps one or two content query cursors as a forward-only iterator that native code uses to walk
 * media items or albums. createContentLibrary maps a numeric type to content URIs, runs the
 * queries, caches column indices and returns the iterator. getFirst and then getNext move across
 * the cursors in order. The per-item getters read the row the current cursor sits on, so they are
 * meaningful only after an iteration step. In album mode each distinct album or bucket id is
 * returned once, tracked through seenIds, and close releases the cursors.
 */
package com.app.mobile;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.Keep;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

class ContentFileStat {

	@Keep
	public String getNext() {
		// Calling getNext before getFirst, while the position is still -1, simply starts the
		// iteration.
		if (cursors[cursorIndex] != null && idColumn != -1 ) {
			if (cursors[cursorIndex].getPosition() < 0) {
				return getFirst();
			}
			// Type 6 queries a single content URI, so there is never a second entry.
			if (type == 6) {
				return null;
			}
			for (;;) {
				// In album mode the rows are sorted by album id in ascending order, so skipping
				// rows equal to the previous id returns each album once. For ids 7,7,9 the call
				// after getFirst returns "9". seenIds also stops an album found in both the image
				// and video cursors from repeating.
				if (albumMode) {
					while (cursors[cursorIndex].moveToNext()) {
						int newAlbumId = cursors[cursorIndex].getInt(bucketIdColumn);
						if (currentAlbumId != newAlbumId) {
							currentAlbumId = newAlbumId;
							if (!seenIds.contains(newAlbumId)) {
								seenIds.add(newAlbumId);
								return Long.toString(currentAlbumId);
							}
						}
					}
				} else if (cursors[cursorIndex].moveToNext()){
					currentId = cursors[cursorIndex].getLong(idColumn);
					return Long.toString(currentId);
				}
				// The current cursor is exhausted, so the iterator moves to the next non-empty
				// cursor, which readIdFrom places on its first row; when no cursor remains the
				// result is null.
				if (++cursorIndex == cursors.length) {
					break;
				}
				String ret = readIdFrom(cursors[cursorIndex]);
				while (ret == null) {
					if (++cursorIndex == cursors.length) {
						break;
					}
					ret = readIdFrom(cursors[cursorIndex]);
				}
				if (ret == null) {
					break;
				}
				// In album mode the new cursor's first album is returned only if no earlier cursor
				// returned it; otherwise the loop goes back to scanning rows.
				if (albumMode) {
					if (!seenIds.contains((int)currentAlbumId)) {
						seenIds.add((int)currentAlbumId);
						return Long.toString(currentAlbumId);
					}
				} else {
					return ret;
				}
			}
		}
		return null;
	}

	@Keep
	public String getFirst() {
		// Clears album tracking so a repeated getFirst restarts the iteration from the top.
		seenIds.clear();
		// Type 6 reports only whether its single row exists, returning the fixed id "0" when it
		// does.
		if (type == 6) {
			if (cursors[0].moveToFirst()) {
				return "0";
			}
			return null;
		}
		String ret = null;
		int i = 0;
		while (i < cursors.length) {
			ret = readIdFrom(cursors[i]);
			if (ret != null) {
				break;
			}
			++i;
		}
		// When every cursor is null or empty the cursors are closed at once, so later calls find
		// no data.
		if (i == cursors.length) {
			close();
			return null;
		}
		// Records the first album so that getNext skips it if it reappears in the video cursor,
		// which only type 5 queries.
		if (type == 5) {
			seenIds.add((int)currentAlbumId);
		}
		// Selects the cursor that all the row getters below read from.
		cursorIndex = i;
		return ret;
	}

	/**
	 * Moves the cursor to its first row and records currentId, and in album mode also
	 * currentAlbumId, returning whichever id is being iterated; null means the cursor is null,
	 * empty or lacks an id column.
	 */
	public final String readIdFrom(Cursor cursor) {
		if (cursor == null || cursor.getCount() == 0 || (!cursor.moveToFirst()) || idColumn == -1) {
			return null;
		}
		currentId = cursor.getLong(idColumn);
		if (albumMode) {
			currentAlbumId = cursor.getLong(bucketIdColumn);
			return Long.toString(currentAlbumId);
		}
		return Long.toString(currentId);
	}

	@Keep
	public void close() {
		// Each slot is set to null once closed, so a second call does nothing and the getters see
		// null rather than a closed cursor.
		for (int i = 0; i < cursors.length; ++i) {
			if (cursors[i] != null) {
				cursors[i].close();
				cursors[i] = null;
			}
		}
	}

	@Keep
	public long getCreatedDate() {
		// MediaStore stores DATE_ADDED in seconds since the epoch; 0 is returned when the column
		// is absent, as for type 6.
		if (cursors[cursorIndex] != null && dateAddedColumn != -1) {
			return cursors[cursorIndex].getLong(dateAddedColumn);
		}
		return 0;
	}

	@Keep
	public long getModifiedDate() {
		if (cursors[cursorIndex] != null && dateModifiedColumn != -1) {
			return cursors[cursorIndex].getLong(dateModifiedColumn);
		}
		return 0;
	}

	@Keep
	public long getSize() {
		if (cursors[cursorIndex] != null) {
			return cursors[cursorIndex].getLong(sizeColumn);
		}
		return 0;
	}

	@Keep
	public String getMime() {
		if (cursors[cursorIndex] != null && mimeColumn != -1) {
			return cursors[cursorIndex].getString(mimeColumn);
		}
		return null;
	}

	@Keep
	public String getData() {
		// Prefers the file path column and falls back to the display name; in album mode
		// dataColumn is -1 and nameColumn points at the album or bucket name, so the album name is
		// returned.
		if (cursors[cursorIndex] == null) { return null; }
		if (dataColumn != -1) {
			return cursors[cursorIndex].getString(dataColumn);
		}
		if (nameColumn != -1) {
			return cursors[cursorIndex].getString(nameColumn);
		}
		return null;
	}

	@Keep
	public Bitmap getThumbnail() {
		Bitmap thumbnail = null;

		ContentResolver resolver = App.sActivity.getContentResolver();

		// Video is recognized only by a "video/" MIME prefix; anything else, a null MIME included,
		// takes the image path.
		boolean is_video = false;
		String mime = getMime();
		if (mime != null && mime.startsWith("video/")) {
			is_video = true;
		}
		if (is_video) {
			try {
				// The stored MediaStore thumbnail is tried first, and any failure is swallowed so
				// the next method can run.
				thumbnail = MediaStore.Video.Thumbnails.getThumbnail(resolver, currentId,
						MediaStore.Video.Thumbnails.MINI_KIND, null);
			} catch (Throwable ignored) {
			}
			if (thumbnail == null) {
				try {
					// The file path feeds ThumbnailUtils; when the column is absent null is passed
					// and any failure is swallowed.
					final String uri = dataColumn != -1 ? cursors[cursorIndex].getString(dataColumn) : null;
					thumbnail = ThumbnailUtils.createVideoThumbnail(uri,
							MediaStore.Video.Thumbnails.MINI_KIND);
				} catch (Throwable ignored) {
				}
			}
		} else {
			try {
				thumbnail = MediaStore.Images.Thumbnails.getThumbnail(resolver, currentId,
						MediaStore.Images.Thumbnails.MINI_KIND, null);
			} catch (Throwable ignored) {
			}
			if (thumbnail == null) {
				// The last image fallback decodes the item URI in two passes, first bounds only,
				// then the real decode on a reopened stream because the first pass consumed it;
				// uri is set only when a file id was given.
				final int IMAGE_MAX_SIZE = 320;
				InputStream is = null;
				final Uri uri = this.uri;
				try {
					BitmapFactory.Options o = new BitmapFactory.Options();
					o.inSampleSize = 1;
					o.inJustDecodeBounds = true;
					is = resolver.openInputStream(uri);
					BitmapFactory.decodeStream(is, null, o);
					is.close();
					is = resolver.openInputStream(uri);
					Bitmap decoded;
					// When the bounds are unknown (-1) the image is decoded at full size.
					if (o.mCancel || o.outWidth == -1 || o.outHeight == -1) {
						decoded = BitmapFactory.decodeStream(is);
					} else {
						// even subsampling factor relative to the target size
						int sampleSize = Math.min(o.outWidth / IMAGE_MAX_SIZE,
								o.outHeight / IMAGE_MAX_SIZE) / 2 * 2;
						// Worked example for a 4000x3000 image: 4000/320=12 and 3000/320=9, so min
						// 9 is rounded down to even 8 and the decode is about 500x375. If the
						// short side is under 640 the factor is 0, so the image is decoded at full
						// size.
						if (sampleSize >= 2) {
							o.inSampleSize = sampleSize;
							o.inJustDecodeBounds = false;
							o.inDither = false;
							o.inPreferredConfig = Bitmap.Config.ARGB_8888;
							decoded = BitmapFactory.decodeStream(is, null, o);
						} else {
							decoded = BitmapFactory.decodeStream(is);
						}
					}
					is.close();
					is = null;
					if (decoded != null) {
						// Fits the bitmap inside 320x320 keeping its aspect ratio, enlarging small
						// images too: 500x375 gives min(0.64, 0.853)=0.64 and a 320x240 thumbnail.
						final float scale = Math.min((float)IMAGE_MAX_SIZE / decoded.getWidth(),
								(float)IMAGE_MAX_SIZE / decoded.getHeight());
						thumbnail = Bitmap.createScaledBitmap(decoded,
								Math.round(decoded.getWidth() * scale),
								Math.round(decoded.getHeight() * scale), true);
					}
				} catch (Throwable ignored) {
				} finally {
					// Closes the stream if an exception left it open; is is set to null after the
					// normal close so it is not closed twice.
					if (is != null) {
						try {
							is.close();
						} catch (IOException ignored) {
						}
					}
				}
			}
		}
		return thumbnail;
	}

	@Keep
	public static ContentFileStat createContentLibrary(int type, String album_id, String file_id,
			boolean sortAlbum, String content) {
		Uri baseUri;
		Uri differentUri = null;
		Cursor cursor;
		Cursor cursor2 = null;
		boolean albumMode = false;

		switch (type) {
		case 2:
			baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			break;
		case 3:
			baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			break;
		case 5:
			baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			differentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			break;
		case 1:
			baseUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			break;
		case 4:
			baseUri = MediaStore.Files.getContentUri("external");
			break;
		case 6:
			baseUri = Uri.parse(content);
			break;
		default:
			return null;
		}

		// Audio groups by album id while the other types group by bucket id; this column drives
		// both album filtering and album sorting.
		String albumIdPrefix = MediaStore.Images.Media.BUCKET_ID;
		if (type == 1) {
			albumIdPrefix = MediaStore.Audio.Media.ALBUM_ID;
		}
		String albumAlias = type == 1 ?
				MediaStore.Audio.Media.ALBUM_ID : MediaStore.Images.Media.BUCKET_ID;
		String albumDisplayNameAlias = type == 1 ?
				MediaStore.Audio.Media.ALBUM : MediaStore.Images.Media.BUCKET_DISPLAY_NAME;
		try {
			String[] projection = {
					MediaStore.Images.Media._ID,
					MediaStore.Images.Media.DATE_ADDED,
					MediaStore.Images.Media.DATE_MODIFIED,
					MediaStore.Images.Media.MIME_TYPE,
					albumAlias,
					albumDisplayNameAlias,
					MediaStore.Images.Media.DISPLAY_NAME,
					MediaStore.Images.Media.DATA,
					MediaStore.Images.Media.SIZE
			};

			// Type 6 queries the single item at content/file_id for id, name and size only, so the
			// remaining column indices are fixed at -1 below.
			if (type == 6) {
				Uri contentUri = ExFileProvider.unwrapIfExternal(Uri.parse(Uri.withAppendedPath(baseUri,
						file_id).toString()));
				String[] contentProjection = {
						MediaStore.Images.Media._ID,
						MediaStore.Images.Media.DISPLAY_NAME,
						MediaStore.Images.Media.SIZE
				};

				cursor = App.sActivity.getContentResolver().query(
						contentUri,
						contentProjection,
						null,
						null,
						null
				);

			} else if (type == 4 && file_id.isEmpty()) {
				// With type 4 and no file id, lists items whose non-empty MIME type is neither
				// image nor video, newest first by DATE_ADDED.
				String[] args = new String[1];
				String selection;
				args[0] = file_id;
				if (file_id.isEmpty()) {
					selection = MediaStore.Images.Media.MIME_TYPE.concat("<>''");
					selection += " AND NOT ";
					selection += MediaStore.Images.Media.MIME_TYPE.concat(" LIKE 'image/%'");
					selection += " AND NOT ";
					selection += MediaStore.Images.Media.MIME_TYPE.concat(" LIKE 'video/%'");

					cursor = App.sActivity.getContentResolver()
							.query(baseUri, projection, selection, null, MediaStore.Images.Media.DATE_ADDED
									+ " DESC");
				} else {
					selection = MediaStore.Images.Media._ID.concat("=?");
					cursor = App.sActivity.getContentResolver()
							.query(baseUri, projection, selection, args, null);
				}
			} else if (album_id.isEmpty() && file_id.isEmpty()) {
				// With no album and no file given, every item is listed. When sortAlbum is false
				// the rows are sorted by album id and album mode turns on, so the iterator returns
				// album ids instead of item ids.
				String sortOrder = null;
				if (!sortAlbum) {
					sortOrder = albumIdPrefix.concat(" ASC");
					albumMode = true;
				}
				cursor = App.sActivity.getContentResolver().query(
						baseUri, projection, null, null, sortOrder);
				if (differentUri != null) {
					cursor2 = App.sActivity.getContentResolver().query(
							differentUri, projection, null, null, sortOrder);
				}
			} else {
				String selection;
				String[] selectionArg = new String[1];
				// An album id restricts the rows to that album or bucket, while a file id selects
				// the one row with that _ID; type 5 runs the same selection on the video table
				// too.
				if (file_id.isEmpty()) {
					selection = albumIdPrefix.concat("=?");
					selectionArg[0] = album_id;
					cursor = App.sActivity.getContentResolver()
							.query(baseUri, projection, selection, selectionArg, null);
					if (differentUri != null) {
						cursor2 = App.sActivity.getContentResolver()
								.query(differentUri, projection, selection, selectionArg, null);
					}
				} else {
					selection = MediaStore.Images.Media._ID.concat("=?");
					selectionArg[0] = file_id;
					cursor = App.sActivity.getContentResolver()
							.query(baseUri, projection, selection, selectionArg, null);
					if (differentUri != null) {
						cursor2 = App.sActivity.getContentResolver()
								.query(differentUri, projection, selection, selectionArg, null);
					}
				}
			}

			// If only the second query returned a cursor it moves into slot 0, because column
			// indices are read from slot 0 and getFirst starts there. Both queries share one
			// projection, so the indices fit either cursor.
			if (cursor != null || cursor2 != null) {
				if (cursor == null) {
					cursor = cursor2;
					cursor2 = null;
				}

				ContentFileStat stat = new ContentFileStat();
				stat.albumMode = albumMode;
				stat.type = type;
				stat.cursors = new Cursor[2];
				stat.cursors[0] = cursor;
				stat.cursors[1] = cursor2;
				stat.seenIds = new ArrayList<>();
				if (type == 6) {
					stat.idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
					stat.dateAddedColumn = -1;
					stat.dateModifiedColumn = -1;
					stat.mimeColumn = -1;
					stat.sizeColumn = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
					stat.bucketIdColumn = -1;
					stat.bucketNameColumn = -1;
					stat.nameColumn = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
					stat.dataColumn = -1;
				} else {
					stat.idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
					stat.dateAddedColumn = cursor.getColumnIndex(
							MediaStore.Images.Media.DATE_ADDED);
					stat.dateModifiedColumn = cursor.getColumnIndex(
							MediaStore.Images.Media.DATE_MODIFIED);
					stat.mimeColumn = cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
					stat.sizeColumn = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);

					if (type == 1) {
						stat.bucketIdColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
						stat.bucketNameColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
					} else {
						stat.bucketIdColumn = cursor.getColumnIndex(
								MediaStore.Images.Media.BUCKET_ID);
						stat.bucketNameColumn = cursor.getColumnIndex(
								MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
					}

					// In album mode the name column becomes the album name, so getData reports
					// album names.
					if (stat.albumMode) {
						stat.nameColumn = stat.bucketNameColumn;
						stat.dataColumn = -1;
					} else {
						stat.nameColumn = cursor.getColumnIndex(
								MediaStore.Images.Media.DISPLAY_NAME);
						stat.dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					}
				}
				// uri is set only for a specific file id, and getThumbnail decodes from it as its
				// last image fallback.
				if (!file_id.isEmpty()) {
					stat.uri = Uri.withAppendedPath(baseUri, file_id);
				}
				return stat;
			}
		} catch (Exception ignored) {
		}

		return null;
	}

	/**
	 * Album ids already returned in the current iteration, stored as boxed Integer values.
	 */
	public ArrayList seenIds;
	public Cursor[] cursors;
	/**
	 * Index into cursors of the cursor that the getters read, either 0 or 1.
	 */
	public int cursorIndex;
	public int type;
	public boolean albumMode;
	/**
	 * Each column index is -1 when the cursor lacks that column.
	 */
	public int idColumn;
	public int dateAddedColumn;
	public int dateModifiedColumn;
	public int mimeColumn;
	public int sizeColumn;
	public int nameColumn;
	public int dataColumn;
	public int bucketIdColumn;
	public int bucketNameColumn;
	/**
	 * Id of the row last read by readIdFrom or by a non-album getNext step; getThumbnail passes it
	 * to the MediaStore thumbnail lookups.
	 */
	public long currentId;
	public long currentAlbumId;
	public Uri uri;

	public ContentFileStat() {}
}

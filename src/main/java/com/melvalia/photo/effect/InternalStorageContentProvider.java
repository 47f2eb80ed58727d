/*
 * Hands a camera app a writable file in the app's private files directory through a content Uri.
 * Only openFile does any work: it creates the file when needed and opens it read-write, while
 * query, insert, update and delete change nothing.
 */
package com.melvalia.photo.effect;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Hands the camera app files/temp_photo.jpg when external storage is not mounted.
 */
public class InternalStorageContentProvider extends ContentProvider {
	/**
	 * openFile ignores the Uri it is given, so this Uri and any other under the authority open the
	 * same file.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.melvalia.photo.effect/");

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File file = new File(getContext().getFilesDir(), MainActivity.TEMP_PHOTO_FILE_NAME);
		try {
			// An existing file is left as it is; an IOException becomes a FileNotFoundException,
			// the one checked exception openFile allows.
			file.createNewFile();
		} catch (IOException e) {
			throw new FileNotFoundException(e.toString());
		}
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}

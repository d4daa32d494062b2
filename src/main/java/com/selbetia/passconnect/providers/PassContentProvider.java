/*
 * Exposes installed passes through a read-only content provider. query lists the subdirectories of
 * the pass install directory whose names split into "<type>-<serial>.pass" and returns one row per
 * match, holding the requested columns. The URI matcher tells the whole collection apart from a
 * single-segment filter. insert, update and delete each throw UnsupportedOperationException.
 */
package com.selbetia.passconnect.providers;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.selbetia.passconnect.models.Pass;
import com.selbetia.toolkit.utils.iM3Logger;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("Registered")
public class PassContentProvider extends ContentProvider {
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		uriMatcher.addURI("com.selbetia.passconnect", "passes", 1);
		// A single segment after "passes" gets code 2, which query uses as a substring filter on
		// directory names before falling through to the listing.
		uriMatcher.addURI("com.selbetia.passconnect", "passes/*", 2);
	}

	public static class Passes {
		public static final Uri contentUri = Uri.parse("content://com.selbetia.passconnect/passes/");

		private Passes() {
		}
	}

	/**
	 * Both groups are lazy, so group 1 stops at the first hyphen and group 2 takes the rest up to
	 * ".pass"; for example "abc-12-3.pass" gives "abc" and "12-3".
	 */
	private static final Pattern passFilenamePattern = Pattern.compile("^(.*?)-(.*?)\\.pass$");

	public PassContentProvider() {
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int uriType = uriMatcher.match(uri);

		// A URI that matches neither pattern returns this null cursor instead of throwing.
		MatrixCursor cursor = null;
		if (uriType != UriMatcher.NO_MATCH) {
			if (projection == null) {
				projection = new String[] {"id", "pass_type_identifier"};
			}
			// Any selection or selection arguments throw, so callers can filter only through the
			// URI segment.
			if (TextUtils.isEmpty(selection) && selectionArgs == null) {
				cursor = new MatrixCursor(projection);

				// Starts empty because contains("") is true for every name, which lets the
				// collection URI list all directories.
				String serialNumber = "";
				switch (uriType) {
				case 2:
					// The segment is matched as a substring anywhere in the name, so "12" also
					// selects "x-123.pass".
					serialNumber = uri.getLastPathSegment();
					iM3Logger.info("Filtering on " + serialNumber);
					//$FALL-THROUGH$
				case 1: {
					// listFiles returns null when the directory is missing or unreadable, and the
					// cursor is then returned with no rows.
					File[] dirs = Pass.getInstalledDirectory(getContext()).listFiles();
					if (dirs != null) {
						for (File dir : dirs) {
							if (dir.getName().contains(serialNumber)) {
								// directory names have the form <pass type identifier>-<serial number>.pass
								Matcher matcher = passFilenamePattern.matcher(dir.getName());
								if (!matcher.matches()) {
									iM3Logger.warn("Skipping directory " + dir.getName());
									continue;
								}
								MatrixCursor.RowBuilder row = cursor.newRow();
								// Values are added in projection order, and a column with any
								// other name adds no value.
								for (String column : projection) {
									if ("id".equals(column)) {
										row.add(matcher.group(2));
									} else if ("pass_type_identifier".equals(column)) {
										row.add(matcher.group(1));
									}
								}
							}
						}
					}
				}
				break;
				}
			} else {
				throw new IllegalArgumentException("Filtering selection is not supported");
			}
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("Not supported");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Not supported");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Not supported");
	}
}

// Stand-in for the platform's TV provider (authority android.media.tv), which the host (Robolectric) lacks: channels
// and preview programs in an in-memory SQLite database, for the home-screen channel. The host registers it
// (src/test/java/com/talsara/AppTestRunner.java); the app does not.
package com.android.providers.tv;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class TvProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE channel (_id INTEGER PRIMARY KEY, type, display_name, app_link_intent_uri, browsable DEFAULT 0)");
        db.execSQL("CREATE TABLE preview_program (_id INTEGER PRIMARY KEY, channel_id INTEGER, type, title, short_description,"
                + " intent_uri, poster_art_aspect_ratio, poster_art_uri, internal_provider_id)");
        return true;
    }

    /** content://android.media.tv/{channel|preview_program}[/id][?channel=id] as a WHERE clause with its arguments. */
    private static String[] where(Uri uri) {
        if (uri.getPathSegments().size() > 1) return new String[]{"_id = ?", uri.getPathSegments().get(1)};
        String channel = uri.getQueryParameter("channel");
        return channel == null ? new String[]{null} : new String[]{"channel_id = ?", channel};
    }

    private static String[] args(String[] where) {
        return where[0] == null ? null : new String[]{where[1]};
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The selection and its arguments are ignored here, though the platform provider applies
        // them; only the URI filters rows.
        String[] where = where(uri);
        return db.query(uri.getPathSegments().get(0), projection, where[0], args(where), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] where = where(uri);
        return db.delete(uri.getPathSegments().get(0), where[0], args(where));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and returns 0, where the platform provider updates the matching rows.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // The platform provider returns the channel and program MIME types; this returns null.
        return null;
    }
}

// Stand-in for androidx.tvprovider's Channel: a channel row of the platform's TV provider.
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public final class Channel {
    private final ContentValues values;

    private Channel(ContentValues values) {
        this.values = values;
    }

    public long getId() {
        Long id = values.getAsLong(TvContractCompat.Channels._ID);
        return id == null ? -1 : id;
    }

    public String getDisplayName() {
        return values.getAsString(TvContractCompat.Channels.COLUMN_DISPLAY_NAME);
    }

    public ContentValues toContentValues() {
        ContentValues copy = new ContentValues(values);
        copy.remove(TvContractCompat.Channels._ID);
        return copy;
    }

    /**
     * Only _id, display name and browsable are read here; the library's fromCursor reads every
     * channel column the cursor holds.
     */
    public static Channel fromCursor(Cursor cursor) {
        ContentValues values = new ContentValues();
        int id = cursor.getColumnIndex(TvContractCompat.Channels._ID);
        if (id >= 0 && !cursor.isNull(id)) values.put(TvContractCompat.Channels._ID, cursor.getLong(id));
        int name = cursor.getColumnIndex(TvContractCompat.Channels.COLUMN_DISPLAY_NAME);
        if (name >= 0) values.put(TvContractCompat.Channels.COLUMN_DISPLAY_NAME, cursor.getString(name));
        int browsable = cursor.getColumnIndex(TvContractCompat.Channels.COLUMN_BROWSABLE);
        if (browsable >= 0) values.put(TvContractCompat.Channels.COLUMN_BROWSABLE, cursor.getInt(browsable));
        return new Channel(values);
    }

    public static final class Builder {
        private final ContentValues values = new ContentValues();

        public Builder setType(String type) {
            values.put(TvContractCompat.Channels.COLUMN_TYPE, type);
            return this;
        }

        public Builder setDisplayName(String displayName) {
            values.put(TvContractCompat.Channels.COLUMN_DISPLAY_NAME, displayName);
            return this;
        }

        public Builder setAppLinkIntentUri(Uri uri) {
            values.put(TvContractCompat.Channels.COLUMN_APP_LINK_INTENT_URI, uri == null ? null : uri.toString());
            return this;
        }

        public Channel build() {
            return new Channel(new ContentValues(values));
        }
    }
}

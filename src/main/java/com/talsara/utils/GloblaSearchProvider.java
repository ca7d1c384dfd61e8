package com.talsara.utils;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.talsara.HBOApplication;
import com.talsara.channel.BootupBroadcastReceiver;
import com.talsara.handlers.HBOClient;
import com.talsara.handlers.LocalDataHelper;
import com.talsara.models.Channel;
import com.talsara.models.Item;
import com.talsara.models.ThumbnailProfiles;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Answers system search suggestion queries. The lookup runs synchronously on the calling thread
 * and waits for the app client's requests.
 */
public class GloblaSearchProvider extends ContentProvider {

    private static final String SUGGEST_COLUMN_PROGRESS_BAR_PERCENTAGE = "progress_bar_percentage";
    /**
     * Search columns.
     */
    private static final String[] SEARCHABLE_COLUMNS = {
            SearchManager.SUGGEST_COLUMN_TEXT_1,
            SearchManager.SUGGEST_COLUMN_TEXT_2,
            SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE,
            SearchManager.SUGGEST_COLUMN_INTENT_ACTION,
            SearchManager.SUGGEST_COLUMN_CONTENT_TYPE,
            SearchManager.SUGGEST_COLUMN_IS_LIVE,
            SearchManager.SUGGEST_COLUMN_DURATION,
            SearchManager.SUGGEST_COLUMN_PRODUCTION_YEAR,
            SearchManager.SUGGEST_COLUMN_INTENT_DATA,
    };
    static final int DEFAULT_SEARCH_ACTION = 1;
    static final String SUGGEST_PARAMETER_ACTION = "action";
    /**
     * Expected path prefix.
     */
    private static final String EXPECTED_PATH_PREFIX = "/" + SearchManager.SUGGEST_URI_PATH_QUERY;
    /**
     * SUGGEST_COLUMN_IS_LIVE holds a string, so these flags are strings rather than booleans.
     */
    private static final String LIVE_CONTENTS = "1";
    private static final String NO_LIVE_CONTENTS = "0";
    private static final int DEFAULT_SEARCH_LIMIT = 10;
    private Context mContext;
    private HBOClient mClient;
    private RequestQueue mVolleyRequestQueue;
    private LocalDataHelper local_data_helper;

    @Override
    public boolean onCreate() {
        mContext = getContext();
        mVolleyRequestQueue = newRequestQueue(mContext);
        local_data_helper = new LocalDataHelper(mContext);
        mClient = ((HBOApplication) mContext.getApplicationContext()).getHBOClient();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String query = null;


        // The search text comes from the first selection argument. Without arguments the query
        // stays null and no request is sent.
        if (selectionArgs != null) {
            query = selectionArgs[0];
        }

        int limit = DEFAULT_SEARCH_LIMIT;
        // A missing or non-numeric limit keeps DEFAULT_SEARCH_LIMIT. getQueryParameter throws
        // UnsupportedOperationException for non-hierarchical URIs. The limit is assigned before
        // the action is parsed, so a bad action still keeps a valid limit.
        try {
            limit = Integer.parseInt(uri.getQueryParameter(SearchManager.SUGGEST_PARAMETER_LIMIT));
            Integer.parseInt(uri.getQueryParameter(SUGGEST_PARAMETER_ACTION));
        } catch (NumberFormatException | UnsupportedOperationException ignored) {
        }


        // Brute force: synchronize search. The client is read here, because this provider is
        // created before the application makes it.
        mClient = ((HBOApplication) mContext.getApplicationContext()).getHBOClient();
        String email = local_data_helper.getUserMail();
        // Query text, device id, device token and user mail must all be present, or no network
        // call is made.
        if (!TextUtils.isEmpty(query) && local_data_helper.getDeviceId() != null && local_data_helper.getDeviceToken() != null && email != null) {

            try {
                // The app's own discovery (the server's host) and search, waited for; the
                // language and the kids filter follow the app's settings.
                mClient.discover(email).blockingGet();
                return createSuggestionsCursor(mClient.search(Uri.encode(query)).blockingGet(), limit);
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        return createSuggestionsCursor(null);
    }


    /**
     * Creates the RequestQueue.
     *
     * @param context Instance of the context
     * @return An instance of the RequestQueue
     */
    private RequestQueue newRequestQueue(Context context) {
        // Responses are cached on disk in a "volley" folder under the app cache dir, capped at 20
        // * 1024 * 1024 = 20 MiB.
        File cacheDir = new File(context.getCacheDir().getAbsolutePath(), "volley");
        HurlStack ur = new HurlStack();
        BasicNetwork network = new BasicNetwork((HttpStack) ur);
        RequestQueue vQueue = new RequestQueue(new DiskBasedCache(cacheDir, 20 * 1024 * 1024), network);
        // Starting the queue launches its dispatcher threads. Without this, added requests never
        // run and every future times out.
        vQueue.start();
        return vQueue;
    }

    /**
     * Suggestions are read-only: insert, delete and update change nothing.
     */
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Only URIs under the search-suggest query path get a MIME type; all others get null.
        if (!checkUriCorrect(uri)) {
            return null;
        }
        return "vnd.android.cursor.dir/vnd.android.search.suggest";
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        return 0;
    }

    /**
     * Check if the request is correct.
     *
     * @param uri Uri of the request.
     * @return True if correct; false if not.
     */
    private static boolean checkUriCorrect(Uri uri) {
        return uri != null && uri.getPath()
                                 .startsWith(EXPECTED_PATH_PREFIX);
    }

    /**
     * Converts the list of {@link Item} to a {@link Cursor} from the {@link MatrixCursor} class.
     *
     * @param channel Model to take the data from.
     * @return A {@link Cursor} with the data from the {@link Item} list.
     */

    private Cursor createSuggestionsCursor(Channel channel) {
        return createSuggestionsCursor(channel, Integer.MAX_VALUE);
    }

    private Cursor createSuggestionsCursor(Channel channel, int limit) {
        // A null channel, a null item list or an empty list yields a null cursor, not an empty
        // one.
        if (channel == null || channel.getItems() == null || channel.getItems()
                                                                    .size() == 0) {
            return null;
        }

        MatrixCursor cursor = new MatrixCursor(SEARCHABLE_COLUMNS, channel.getItems()
                                                                          .size());
        // One row list is reused for every item. addRow copies its values, so clearing it per item
        // is required. The add order must match SEARCHABLE_COLUMNS.
        List<Object> row = new ArrayList<>(SEARCHABLE_COLUMNS.length);
        for (Item item : channel.getItems()) {
            if (cursor.getCount() >= limit) {
                break;
            }
            row.clear();
            row.add(item.getTitle()); // SearchManager.SUGGEST_COLUMN_TEXT_1: 0
            row.add(item.getDescription()); // SearchManager.SUGGEST_COLUMN_TEXT_2: 1
            row.add((item.getThumbnail(ThumbnailProfiles.standardShelf) != null) ? item.getThumbnail(ThumbnailProfiles.standardShelf)
                                                                                       .getUrl() : null); // SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE: 2
            row.add(Intent.ACTION_VIEW); // SearchManager.SUGGEST_COLUMN_INTENT_ACTION: 3
            row.add("vnd.android.cursor.item/" + item.getItemType());// SearchManager.SUGGEST_COLUMN_CONTENT_TYPE: 4
            row.add(NO_LIVE_CONTENTS);// SearchManager.SUGGEST_COLUMN_IS_LIVE: 5
            // The duration column expects milliseconds, so 2700 becomes "2700000". Items without
            // content get no duration.
            row.add(item.getContent() == null ? null : "" + (item.getDuration() * 1000));// SearchManager.SUGGEST_COLUMN_DURATION: 6
            // A year of -1 leaves the column null.
            row.add(item.getYear() != -1 ? "" + item.getYear() : null); // SearchManager.SUGGEST_COLUMN_PRODUCTION_YEAR: 7
            // The deep link SplashActivity reads: a chosen suggestion reaches MainActivity with it.
            row.add(BootupBroadcastReceiver.RECO_CHANNEL_URI + "?type=" + Tools.getItemType(item) + "&guid="
                    + item.getGuid() + "&title=" + Uri.encode(item.getTitle())); // SearchManager.SUGGEST_COLUMN_INTENT_DATA: 8
            cursor.addRow(row);
        }
        return cursor;
    }
}

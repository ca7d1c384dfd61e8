/*
 * Manages the recommendations channel in the TV provider and its periodic refresh.
 * createChannelAndLaunchJob finds a channel by display name or creates one, stores a logo for it
 * and passes its id to updateChannel. updateChannel saves the id under the given preference key
 * and requests that the channel be browsable; for the "reco_channel_id" key it also replaces any
 * queued RecoChannelWorker job with a new 15-minute periodic one. deleteChannel removes the
 * preview programs whose ids the worker saved.
 */
package com.talsara.channel;

import android.app.UiModeManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.tvprovider.media.tv.Channel;
import androidx.tvprovider.media.tv.ChannelLogoUtils;
import androidx.tvprovider.media.tv.TvContractCompat;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.talsara.HBOApplication;
import com.talsara.R;
import com.talsara.handlers.LocalDataHelper;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class UtilJobScheduler {
    private static final String TAG = UtilJobScheduler.class.getSimpleName();

    private static final String[] CHANNELS_PROJECTION = {
        TvContractCompat.Channels._ID,
        TvContractCompat.Channels.COLUMN_DISPLAY_NAME,
        TvContractCompat.Channels.COLUMN_BROWSABLE
    };

    /**
     * Create a channel to logically group a set of TvProvider entries together.
     *
     * @param context
     */
    public static long createChannelAndLaunchJob(Context context, String displayName,
        String defaultUri, String channelName) {
        // Only create a channel on Android O or above, and an Android TV device.
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        if (uiModeManager.getCurrentModeType() != Configuration.UI_MODE_TYPE_TELEVISION ||
            Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return -1L;
        }

        Cursor cursor =
            context.getContentResolver().query(TvContractCompat.Channels.CONTENT_URI, CHANNELS_PROJECTION, null, null, null);

        // Walks the channel rows until one's display name equals displayName. The first match is
        // reused, and the cursor is closed before returning. A null cursor or an empty result
        // falls through to creation.
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Channel channel = Channel.fromCursor(cursor);

                if (displayName.equals(channel.getDisplayName())) {
                    Log.d(TAG,
                        "Channel already exists. Returning channel "
                                + channel.getId() + " from TV Provider.");
                    Bitmap channelLogo = null;

                    // isNordic is checked before isEspa, and when neither is set no logo is
                    // stored. The drawable must be a BitmapDrawable, or the cast throws.
                    if (((HBOApplication)context.getApplicationContext()).isNordic()) {
                        channelLogo = ((BitmapDrawable)context.getResources()
                            .getDrawable(R.drawable.channel_nordic_logo)).getBitmap();
                    } else if (((HBOApplication)context.getApplicationContext()).isEspa()) {
                        channelLogo = ((BitmapDrawable)context.getResources()
                            .getDrawable(R.drawable.channel_espana_logo)).getBitmap();
                    }

                    if (channelLogo != null) {
                        ChannelLogoUtils.storeChannelLogo(context, channel.getId(), channelLogo);
                    }

                    cursor.close();
                    return updateChannel(context, channel.getId(), channelName);
                }
                cursor.moveToNext();
            }
        }
        // This point is reached only when no channel matched, so the cursor still has to be closed
        // here.
        if (cursor != null) {
            cursor.close();
        }

        // Create the channel since it doesn't already exist.
        Uri appLinkIntentUri = Uri.parse(defaultUri);

        // A preview channel's app link URI is what the launcher opens when the channel itself is
        // selected.
        Channel.Builder builder = new Channel.Builder();
        builder.setType(TvContractCompat.Channels.TYPE_PREVIEW)
            .setDisplayName(displayName)
            .setAppLinkIntentUri(appLinkIntentUri);

        Log.d(TAG, "Creating channel: HBO " + displayName);
        Uri channelUri =
            context.getContentResolver().insert(TvContractCompat.Channels.CONTENT_URI, builder.build().toContentValues());
        Log.d(TAG, "Creating channel: HBO Uri::" + displayName);
        Log.d(TAG, "channel insert at " + channelUri);
        // parseId takes the numeric last segment of the inserted row's URI, for example 42 from a
        // URI ending in /42.
        long channelId = ContentUris.parseId(channelUri);
        Log.d(TAG, "channel id " + channelId);
        Bitmap channelLogo = null;

        // The id is saved under "reco_channel_id" whatever channelName is. updateChannel then
        // saves it under channelName as well, so the two keys agree only when channelName is that
        // same key.
        new LocalDataHelper(context).setLong("reco_channel_id", channelId);

        if (((HBOApplication)context.getApplicationContext()).isNordic()) {
            channelLogo = ((BitmapDrawable)context.getResources()
                .getDrawable(R.drawable.channel_nordic_logo)).getBitmap();
        } else if (((HBOApplication)context.getApplicationContext()).isEspa()) {
            channelLogo = ((BitmapDrawable)context.getResources()
                .getDrawable(R.drawable.channel_espana_logo)).getBitmap();
        }

        if (channelLogo != null) {
            ChannelLogoUtils.storeChannelLogo(context, channelId, channelLogo);
        }

        return updateChannel(context, channelId, channelName);
    }

    /**
     * Removes only the programs listed in the worker's last save, with one delete per id. The
     * channel row itself is kept, and an empty list deletes nothing.
     */
    public static void deleteChannel(Context context){
        List<Long> recoList = new LocalDataHelper(context).getChannelContentList();

        for(long id : recoList){
            Uri programsUri = TvContractCompat.buildPreviewProgramUri(id);

            context.getApplicationContext().getContentResolver().delete(
                programsUri, null, null);
            Log.v(TAG, "old reco deleted :: "+id);
        }
    }

    public static long updateChannel(Context context, long channelId, String channelName) {
        LocalDataHelper helper = new LocalDataHelper(context);

        // The preference is written only when the stored id differs.
        if (helper.getLong(channelName) != channelId) {
            helper.setLong(channelName, channelId);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The browsable request is made on every call, whether the channel was just created or
            // was found.
            TvContractCompat.requestChannelBrowsable(context, channelId);
        }

        switch (channelName) {
            case "reco_channel_id":
                PeriodicWorkRequest work =
                    new PeriodicWorkRequest.Builder(RecoChannelWorker.class, 15,
                        TimeUnit.MINUTES)
                        .addTag("reco_work")
                        .build();

                // Cancelling by tag first keeps a single periodic job however often this runs, for
                // example on each broadcast. Fifteen minutes is WorkManager's shortest allowed
                // period.
                WorkManager.getInstance().cancelAllWorkByTag("reco_work");
                WorkManager.getInstance().enqueue(work);
                break;
            // Other keys only get the id saved and the browsable request; no work is scheduled for
            // them.
            default:
                break;
        }

        return channelId;
    }
}

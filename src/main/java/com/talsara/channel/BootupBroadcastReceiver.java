/*
 * Reacts to a broadcast by setting up the recommendations channel. On Android O or later, and only
 * when a user mail is stored, it passes the channel name, the deep-link URI and the preference key
 * to UtilJobScheduler, which finds or creates the channel and schedules its refresh work.
 */
package com.talsara.channel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.tvprovider.media.tv.TvContractCompat;

import com.talsara.handlers.LocalDataHelper;

public class BootupBroadcastReceiver extends BroadcastReceiver {

    public static String RECO_CHANNEL_NAME = "HBO";
    public static final long INITIAL_DELAY = 900000L; //15mins
    public static final String RECO_CHANNEL_URI = "hbo://android.tv.hbo/splash";

    private static final String[] CHANNELS_PROJECTION = {
            TvContractCompat.Channels._ID,
            TvContractCompat.Channels.COLUMN_DISPLAY_NAME,
            TvContractCompat.Channels.COLUMN_BROWSABLE
    };

    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // With no stored mail nothing is created; the worker checks the same value before it
            // fetches anything.
            if (new LocalDataHelper(context).getUserMail() != null) {
                UtilJobScheduler.createChannelAndLaunchJob(
                        mContext, RECO_CHANNEL_NAME, RECO_CHANNEL_URI, "reco_channel_id");
            }
        }
    }


}

/*
 * Refreshes the preview programs of the recommendations channel as a WorkManager job. doWork calls
 * getRecommendations, which clears the channel's programs and fetches a chain of pages through the
 * application's client. It then inserts one preview program for each usable item of the last page
 * and stores the new program ids through LocalDataHelper, where UtilJobScheduler.deleteChannel
 * reads them. The channel id comes from the "reco_channel_id" preference that UtilJobScheduler
 * writes, so the channel must be created before this worker runs.
 */
package com.talsara.channel;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.tvprovider.media.tv.PreviewProgram;
import androidx.tvprovider.media.tv.TvContractCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.talsara.HBOApplication;
import com.talsara.handlers.LocalDataHelper;
import com.talsara.models.Item;
import com.talsara.models.ThumbnailProfiles;
import com.talsara.screens.SplashActivity;
import com.talsara.utils.Tools;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class RecoChannelWorker extends Worker {

    private final String TAG = RecoChannelWorker.class.getSimpleName();
    /**
     * Extra key under which buildPendingIntent puts the item into the launch intent.
     */
    public static final String HBO_CHANNEL_ITEM = "hbo_channel_item";

    private Context applicationContext;

    public RecoChannelWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        applicationContext = getApplicationContext();

        // The fetch is waited for, so success is returned once the programs are inserted. Network
        // errors land here too.
        try {
            getRecommendations();
        } catch (Throwable t) {
            Log.e(TAG, "Error updating reco channel", t);
            return Result.failure();
        }

        return Result.success();
    }

    /**
     * Everything runs on the worker thread except the doOnSuccess block. observeOn moves that
     * block to the main thread, while blockingGet keeps this thread waiting until it finishes.
     */
    private void getRecommendations(){
        LocalDataHelper localDataHelper = new LocalDataHelper(applicationContext);
        long mChannelID = localDataHelper.getLong("reco_channel_id");

        //delete old reco
        Uri programs = TvContractCompat.buildPreviewProgramsUriForChannel(localDataHelper.getLong("reco_channel_id"));
        // Every preview program of the channel is deleted before the fetch starts. A failed fetch,
        // or a missing user mail, therefore leaves the channel empty until a later run succeeds.
        applicationContext.getContentResolver().delete(programs, null, null);

        Log.v(TAG, "myHBO reco mChannelID "+mChannelID);

        // Discover (which sets the server the URLs are built on, also in a new process), then three
        // requests in sequence: the home page, then the link of its first item, then the link of
        // that page's first item. The last page's items become programs. An empty item list at
        // any step throws out of doWork.
        if (localDataHelper.getUserMail() != null) {
            ((HBOApplication)getApplicationContext()).getHBOClient().discover(localDataHelper.getUserMail())
                .flatMap(v -> ((HBOApplication)getApplicationContext()).getHBOClient()
                .getPage(((HBOApplication) getApplicationContext()).getHBOClient()
                    .getBASE_URL_HOME()))
                .flatMap(layoutResponse ->
                    ((HBOApplication) getApplicationContext()).getHBOClient()
                        .getPage(layoutResponse.getItems().get(0).getLink()))
                .map(linkedPageResponse -> linkedPageResponse.getItems().get(0).getLink())
                .flatMap(link ->
                    ((HBOApplication) getApplicationContext()).getHBOClient().getPage(link))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(linkedPage -> {
                    Log.v(TAG, "ch getItems() size :: " + linkedPage.getItems().size());

                    // Only ids of programs that were actually inserted are collected, so the
                    // stored list matches what deleteChannel removes later.
                    List<Long> recoItemIds = new ArrayList<>();

                    for (Item item : linkedPage.getItems()) {

                        Log.v(TAG,
                            "item :: " + item.getTitle() + ", type :: " + Tools.getItemType(item) +
                                "\n" + item.toString());

                        // Items without a type keep the bare channel URI. Example: type movie,
                        // guid g1 and title "A B" give RECO_CHANNEL_URI +
                        // "?type=movie&guid=g1&title=A%20B"; only the title is encoded.
                        String deeplink = BootupBroadcastReceiver.RECO_CHANNEL_URI;
                        if (Tools.getItemType(item) != null) {
                            deeplink =
                                BootupBroadcastReceiver.RECO_CHANNEL_URI + "?type=" + Tools.getItemType(item) + "&guid=" +
                                    item.getGuid() + "&title=" + Uri.encode(item.getTitle());
                        }

                        Log.v(TAG, "deeplink :: " + deeplink);

                        PreviewProgram.Builder builder = new PreviewProgram.Builder();

                        // Description example: line1 "X" with line2 "Y" gives "X\nY", and line2
                        // alone gives "\nY", which starts with a line break. With no tagline the
                        // description stays an empty string.
                        String itemDescription = "";

                        if (item.getTagline() != null) {
                            if (item.getTagline().getLine1() != null) {
                                itemDescription = "" + item.getTagline().getLine1();
                            }
                        }

                        if (item.getTagline() != null) {
                            if (item.getTagline().getLine2() != null) {
                                itemDescription += "\n" + item.getTagline().getLine2();
                            }
                        }

                        // Items with no type, or with no carousel-channel thumbnail URL, are
                        // skipped, so a page can yield fewer programs than items, or none at all.
                        if (Tools.getItemType(item) != null && item.getThumbnail(
                            ThumbnailProfiles.carouselChannel) != null &&
                            item.getThumbnail(ThumbnailProfiles.carouselChannel).getUrl() != null) {
                            builder.setChannelId(mChannelID).setType(
                                TvContractCompat.PreviewPrograms.TYPE_MOVIE)
                                .setTitle(item.getTitle())
                                .setIntent(buildPendingIntent(item, deeplink))
                                .setDescription(itemDescription)
                                .setPosterArtAspectRatio(
                                    TvContractCompat.PreviewProgramColumns.ASPECT_RATIO_16_9)
                                .setPosterArtUri(
                                    Uri.parse(
                                        item.getThumbnail(ThumbnailProfiles.carouselChannel)
                                            .getUrl()))
                                .setInternalProviderId(item.getGuid());

                            // setChannelId links the program to the channel. The provider returns
                            // the new row's URI, and the last segment of that URI is the program's
                            // id.
                            Uri programUri =
                                applicationContext.getContentResolver().insert(TvContractCompat
                                    .PreviewPrograms.CONTENT_URI, builder
                                    .build()
                                    .toContentValues());

                            // If the id cannot be parsed, the program stays in the provider but is
                            // left out of the stored list.
                            try {
                                recoItemIds.add(ContentUris.parseId(programUri));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Saves this run's program ids so that deleteChannel can later remove them one
                    // by one.
                    localDataHelper.setChannelContentList(recoItemIds);
                }).blockingGet();

        }
    }

    /**
     * Builds the intent that is fired when the program is opened. It starts SplashActivity with
     * the deeplink as its data and the whole item as an extra, so the activity can read either
     * one.
     */
    private Intent buildPendingIntent(Item item, String deeplink) {
        Intent intent = new Intent(applicationContext, SplashActivity.class);
        intent.setData(Uri.parse(deeplink));
        intent.putExtra(HBO_CHANNEL_ITEM, item);

        return intent;
    }
}

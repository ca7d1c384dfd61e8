/*
 * Removes an item from the user's watch list and refreshes the application's cached copy of that
 * list, both through the client held by the application object. deleteFromWatchList first fetches
 * the current list, then uses the item's type to decide whether to remove just that guid or every
 * listed entry of the same series. updateWatchList fetches the list and stores it on the
 * application.
 */
package com.talsara.screens.watchlist;

import android.content.Context;

import com.talsara.HBOApplication;
import com.talsara.models.Item;
import com.talsara.utils.Tools;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

public class WatchListUtils {


    public static Single<Boolean> deleteFromWatchList(Context context, final Item item){

        return ((HBOApplication)context.getApplicationContext()).getHBOClient().getWatchList().flatMap(channel -> {
            List<String> serieGuids = new ArrayList();

            for (Item item1 : channel.getItems()) {
                // The switch tests the passed-in item, not item1, so the same case is taken on
                // every pass; for a "movie" the first pass returns its removal at once.
                switch (Tools.getItemType(item)){
                    case "episode":
                        // Series names match case-insensitively, so "Show" and "show" are the same
                        // series.
                        if (item.getSeries().equalsIgnoreCase(item1.getSeries())){
                            serieGuids.add(item1.getGuid());
                        }
                        break;
                    case "movie":
                        return ((HBOApplication) context.getApplicationContext()).getHBOClient().removeFromWatchList(item.getGuid());
                    default:

                }
            }

            // For an episode with matches, every matching guid is removed, and reduce ANDs the
            // results starting from true, so a single false yields false. Otherwise, for an empty
            // list, a type other than episode or movie, or no series match, only the item's own
            // guid is removed.
            if (serieGuids.size() > 0) {

                return Observable.fromIterable(serieGuids)
                                 .flatMapSingle(guid -> ((HBOApplication) context.getApplicationContext()).getHBOClient().removeFromWatchList(guid))
                                 .reduce(true, (allRemoved, result) -> allRemoved && result);
            } else {

                return ((HBOApplication) context.getApplicationContext()).getHBOClient().removeFromWatchList(item.getGuid());
            }
        });
    }



    /**
     * The result is not returned; errors are only printed, and the cached list changes whenever
     * the fetch completes.
     */
    public static void updateWatchList(Context context){

        ((HBOApplication) context.getApplicationContext()).getHBOClient().getWatchList().toObservable().subscribe(
                channel -> {
                    ((HBOApplication) context.getApplicationContext()).setmWatchListChannel(channel);
                },
                Throwable::printStackTrace
        );
    }


}

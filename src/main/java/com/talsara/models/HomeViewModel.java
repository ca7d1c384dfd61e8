/*
 * Holds three lazily created LiveData streams for a home screen: adult shelves, kids shelves and a
 * recently viewed channel. getHomeData and getHomeKids start a load only when their LiveData is
 * first created, while getViewedContent reloads on every call and reuses its LiveData. Each load
 * fetches a root page through the application's client, fans out to child pages, filters and
 * rebuilds the results as Channel objects, then posts them. Errors are parsed into an
 * ErrorReturned and handed to the listener set with setmListener, if there is one. All
 * subscriptions go into one CompositeDisposable that onCleared disposes.
 */
package com.talsara.models;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.talsara.HBOApplication;
import com.talsara.handlers.ErrorHandling;
import com.talsara.utils.Tools;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class HomeViewModel extends ViewModel {

    /**
     * Each of these stays null until its getter first runs, and again after resetData; the
     * getters' null checks are what start a new load.
     */
    private MutableLiveData<List<Channel>> adult_data;
    private MutableLiveData<List<Channel>> kids_data;
    private MutableLiveData<Channel> viewed_data;
    /**
     * May be null, in which case load errors are only printed.
     */
    private ErrorManagementListener mListener;
    /**
     * Every subscription made by loadHome and loadViewed is added here, so onCleared can cancel
     * requests still in flight.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();


    public void setmListener(ErrorManagementListener mListener) {
        this.mListener = mListener;
    }

    public interface ErrorManagementListener {
        void onClickEvent(ErrorHandling.ErrorReturned error);
    }

    /**
     * Slot 0 of the application's home array is the root page; later calls return the same
     * LiveData without refetching until resetData clears it.
     */
    public MutableLiveData<List<Channel>> getHomeData(Context context) {
        if (adult_data == null) {
            adult_data = new MutableLiveData<>();
            loadHome(context, ((HBOApplication) context.getApplicationContext()).getHome()[0], adult_data);
        }
        return adult_data;
    }

    /**
     * kids_data is assigned before loadHome runs because loadHome compares its target against
     * kids_data by reference to apply the kids-only shelf filter.
     */
    public MutableLiveData<List<Channel>> getHomeKids(Context context) {
        if (kids_data == null) {
            kids_data = new MutableLiveData<>();
            loadHome(context, ((HBOApplication) context.getApplicationContext()).getHome()[1], kids_data);
        }
        return kids_data;
    }

    /**
     * The LiveData is created once, but loadViewed runs on each call, so every call triggers a new
     * fetch.
     */
    public MutableLiveData<Channel> getViewedContent(Context context) {
        if (viewed_data == null) {
            viewed_data = new MutableLiveData<>();
        }
        loadViewed(context);
        return viewed_data;
    }

    /**
     * Later getter calls then create new LiveData and reload. loadHome callbacks still running
     * keep the old instance. loadViewed callbacks read the field when they deliver and skip
     * posting while it is null.
     */
    public void resetData() {
        adult_data = null;
        kids_data = null;
        viewed_data = null;
    }

    /**
     * Fetches the root page and then every page its items link to, all through flatMap. It
     * collects those pages into one list and keeps one Channel for each shelf item whose link
     * contains a fetched page's header guid.
     */
    private void loadHome(Context context, Item item, MutableLiveData<List<Channel>> data) {
        // Posting null lets observers see that no page is configured for this slot.
        if (item == null) {// Check if the item from the button exist
            data.postValue(null);
            return;
        }

        disposables.add(((HBOApplication) context.getApplicationContext()).getHBOClient()
                .getPage(item.getLink())
                .toObservable()
                .flatMap(channel ->
                        //Get the different folder
                        Observable.fromIterable(Objects.requireNonNull(channel.getItems()))
                                .flatMap(item1 ->
                                        //Pull each items
                                        ((HBOApplication) context.getApplicationContext())
                                                .getHBOClient()
                                                .getPage(Objects.requireNonNull(item1.getLink()), false, true)
                                                .toObservable()
                                )
                                .toList()
                                .toObservable()
                                .map(list -> {
                                    // The outer loop walks the root page's items rather than the
                                    // fetched list, so the result follows the root's shelf order
                                    // even though flatMap can deliver pages in any order.
                                    List<Channel> tmp = new ArrayList<>();
                                    //Save only the correct one
                                    for (Item item1 : channel.getItems()) {
                                        // Null keywords count as having no keywords, so such a
                                        // shelf is kept.
                                        if (item1 != null && (item1.getKeywords() == null || (!item1.getKeywords().contains("alphabetic") && !item1.getKeywords().contains("age_range_shelf")))) {  //Skip alphabetic and age range shelves
                                            for (Channel channel1 : list) {
                                                // The match is by substring: a link that contains a
                                                // page's guid anywhere pairs with that page, and the
                                                // breaks below stop at the first page that is used.
                                                if (channel1 != null && channel1.getHeader() != null && channel1.getHeader().getGuid() != null && item1.getLink() != null && item1.getLink().contains(channel1.getHeader().getGuid())) {
                                                    // An empty page, or one whose first item's type is
                                                    // age_range, is passed over, and the search goes on
                                                    // with the next fetched page.
                                                    if (channel1.getItems() != null && channel1.getItems().size() > 0 && !"age_range".equals(Tools.getItemType(channel1.getItems().get(0)))) {
                                                        // Only the load started by getHomeKids passes
                                                        // kids_data as data. The break ends the search for
                                                        // this shelf item, so that shelf gets no Channel.
                                                        if (data == kids_data && ("Movies".equals(item1.getAnalyticsLabel()) || "All Series".equals(item1.getAnalyticsLabel()))) { //Skip the Movies and All Series shelves for kids
                                                            break;
                                                        }
                                                        // A new Channel carrying only the header and items
                                                        // is added instead of the fetched page object.
                                                        Channel channel2 = new Channel();
                                                        channel2.setHeader(channel1.getHeader());
                                                        channel2.setItems(channel1.getItems());
                                                        tmp.add(channel2);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    return tmp;
                                })
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data::postValue, error -> {
                    error.printStackTrace();
                    // Any failure in the chain, including a requireNonNull on a missing items list
                    // or link, ends the whole load, and the LiveData is left unposted.
                    ErrorHandling.ErrorReturned err = ErrorHandling.Companion.parseNetworkResponse(error);
                    if(mListener != null) {
                        mListener.onClickEvent(err);
                    }
                }));
    }


    /**
     * Reads slot 2 of the home array and fetches that page. It drops repeated series and nearly
     * finished movies, then looks up a series header for each remaining item and posts a Channel
     * of Watched_Item wrappers.
     */
    private void loadViewed(Context context) {
        Item item = ((HBOApplication) context.getApplicationContext()).getHome()[2];
        if (item == null) {// Check if the item from the button exist
            viewed_data.postValue(null);
            return;
        }
        disposables.add(((HBOApplication) context.getApplicationContext()).getHBOClient()
                .getPage(item.getLink())
                .toObservable()
                .flatMap(channel -> {
                    if (channel != null && channel.getItems() != null && channel.getItems().size() > 0) {
                        List<Item> items = new ArrayList<>();
                        // Each item is compared only with items already kept, so the first entry
                        // of each series wins and items with a null series are never treated as
                        // repeats.
                        for (Item item1 : channel.getItems()) { //Remove the duplicate serie and the watched movies
                            boolean dup = false;
                            boolean is_watched;
                            for (Item item2 : items) {
                                if (item1.getSeries() != null && item2.getSeries() != null && item1.getSeries().equals(item2.getSeries())) {
                                    dup = true;
                                    break;
                                }
                            }
                            // With a duration of 6000 the threshold is 5700, so a movie bookmarked
                            // at 5701 is dropped. Items whose type is not movie are never dropped
                            // by this test.
                            is_watched = item1.getBookmark() > (item1.getDuration() * 95) / 100 && "movie".equals(Tools.getItemType(item1));
                            if (!dup && !is_watched) {
                                items.add(item1);
                            }
                        }
                        return Observable.fromIterable(items)
                                .flatMap(item1 -> {
                                    // The item's parent folder is fetched first, and then that
                                    // folder's own parent folder; the second page's header title
                                    // is what gets matched against the series name.
                                    if (item1.getParentFolderUri() != null) {
                                        return ((HBOApplication) context.getApplicationContext())
                                                .getHBOClient()
                                                .getPage(Objects.requireNonNull(item1.getParentFolderUri()))
                                                .toObservable()
                                                .flatMap(channel1 -> {
                                                    if (channel1 != null && channel1.getHeader() != null && channel1.getHeader().getParentFolderUri() != null) {
                                                        return ((HBOApplication) context.getApplicationContext())
                                                                .getHBOClient()
                                                                .getPage(Objects.requireNonNull(channel1.getHeader().getParentFolderUri()))
                                                                .toObservable();
                                                    } else {
                                                        // An empty Channel stands in when no parent can be
                                                        // found, so toList still gets one entry per item;
                                                        // its null header is skipped by the matching loop.
                                                        return Observable.just(new Channel());
                                                    }
                                                });
                                    } else {
                                        return Observable.just(new Channel());
                                    }
                                })
                                .toList()
                                .toObservable()
                                .map(list -> {
                                    // Attach the series header to each item
                                    List<Item> get_items = new ArrayList<>();
                                    // The walk is over the kept items, not the fetched pages,
                                    // because flatMap can deliver pages out of order. An item with
                                    // no matching header is still added, just without a series
                                    // item.
                                    for (Item item1 : items) {
                                        Watched_Item watched_item = new Watched_Item(item1);
                                        for (Channel channel1 : list) {
                                            if (channel1 != null && channel1.getHeader() != null) {
                                                if (Objects.equals(item1.getSeries(), channel1.getHeader().getTitle())) {
                                                    watched_item.setSerieItem(channel1.getHeader());
                                                    break;
                                                }

                                            }
                                        }
                                        get_items.add(watched_item);
                                    }
                                    Channel channel1 = new Channel();
                                    channel1.setHeader(channel.getHeader());
                                    // The cast holds because get_items is created as an ArrayList
                                    // above.
                                    channel1.setItems((ArrayList<Item>) get_items);
                                    return channel1;
                                });
                    } else {
                        // A root page that is null or has no items yields an empty Channel, not
                        // null.
                        return Observable.just(new Channel());
                    }
                })
                .subscribe(home -> {
                    // resetData may have cleared the field while the request was running, so
                    // nothing is posted then.
                    if (viewed_data != null) {
                        viewed_data.postValue(home);
                    }
                }, error -> {
                    // Posting null on failure lets observers leave any loading state.
                    if (viewed_data != null) {
                        viewed_data.postValue(null);
                    }
                    error.printStackTrace();
                    ErrorHandling.ErrorReturned err = ErrorHandling.Companion.parseNetworkResponse(error);
                    if(mListener != null) {
                        mListener.onClickEvent(err);
                    }
                }));
    }

    @Override
    protected void onCleared() {
        // Disposing cancels the subscriptions of pending loads so they do not post after the
        // ViewModel is gone.
        disposables.dispose();
        super.onCleared();
    }
}

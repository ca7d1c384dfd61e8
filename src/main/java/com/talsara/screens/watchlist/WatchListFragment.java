/*
 * Shows the user's watch list as a grid of five columns, or an empty-state message with an explore
 * button when there is nothing to show. A load fetches the watch list from the application's
 * client on an io thread and keeps one item per series. For each kept item it fetches the item's
 * parent page and then that page's own parent page. It merges the matching page header and its
 * last item's tagline into Watched_Item wrappers and hands the result to the main thread.
 * getWatchListData wires the grid (layout manager, span lookup, click and focus listener,
 * adapter); getUpdateWatchListData only swaps the adapter data, and falls back to getWatchListData
 * if no adapter is attached yet. onResume starts a refresh when the application's update flag is
 * set, and onDestroyView disposes both subscriptions.
 */
package com.talsara.screens.watchlist;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talsara.HBOApplication;
import com.talsara.R;
import com.talsara.components.LoaderPulse;
import com.talsara.models.Channel;
import com.talsara.models.Item;
import com.talsara.models.Tagline;
import com.talsara.models.Watched_Item;
import com.talsara.screens.detail.MovieDetailActivity;
import com.talsara.screens.detail.SerieDetailActivity;
import com.talsara.screens.home.MainActivity;
import com.talsara.utils.Tools;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Every lifecycle callback and load result casts getActivity() to MainActivity, so this fragment
 * assumes that activity as its host for the top-bar focus links, the shared gradient and the
 * current-page tracking.
 */
public class WatchListFragment extends Fragment {


    /**
     * Created once per onCreateView. getWatchListData configures it and attaches it to the grid;
     * getUpdateWatchListData later reuses the same instance and only replaces its item list.
     */
    WatchListAdapter mAdapter;

    /**
     * Two handles are kept apart so that onDestroyView can dispose whichever of the first load or
     * an update is still running.
     */
    private Disposable watchListDisposable;
    private Disposable watchListUpdateDisposable;

    private RecyclerView vertical_grid;
    protected LoaderPulse image_loader;
    private final String TAG = "WatchListFragment";
    protected RelativeLayout back_image;
    private TextView error_text;
    /**
     * Holds -1 until an item has received focus; onItemFocused writes the adapter position here
     * and isTop compares it with 0.
     */
    private int focusedIndex = -1;
    /**
     * Stays null until a load reaches its success callback; onResume checks for null so it does
     * not refresh before a first result has arrived.
     */
    private Channel watchListChannel = null;

    private TextView explorerBtn;

    private ImageView mGlobalGradient;

    public void setFocusedIndex(int focusedIndex) {
        this.focusedIndex = focusedIndex;
    }

    public int getFocusedIndex() {
        return focusedIndex;
    }

    /**
     * Binds and styles the views, then starts the first load before returning the view. The loader
     * stays visible until hideloading runs in a result or error callback.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_watch_list, container, false);
        mAdapter = new WatchListAdapter();
        image_loader = view.findViewById(R.id.image_loader);
        mGlobalGradient = view.findViewById(R.id.pulse_gradient);
        back_image = view.findViewById(R.id.mainGrid);
        image_loader.setVisibility(View.VISIBLE);
        vertical_grid = view.findViewById(R.id.vertical_grid);
        // The side and bottom insets go through Tools.convertPXtoDP, while the top inset of 30 is
        // passed as a raw pixel value.
        vertical_grid.setPadding(Tools.convertPXtoDP(getActivity(), 45), 30, Tools.convertPXtoDP(getActivity(), 45), Tools.convertPXtoDP(getActivity(), 38));
        error_text = view.findViewById(R.id.error_text);
        explorerBtn = view.findViewById(R.id.explorer_btn);

        Typeface tf = ResourcesCompat.getFont(getActivity(), R.font.gotham_medium);
        error_text.setTypeface(tf);
        // Both visible strings are looked up by key in the application's locals, so the
        // empty-state copy follows the loaded localisation.
        error_text.setText(((HBOApplication) getActivity().getApplicationContext()).getLocals().getText("WatchlistEmpty.description"));
        explorerBtn.setTypeface(tf);
        explorerBtn.setFocusable(true);
        explorerBtn.setText(((HBOApplication) getActivity().getApplicationContext()).getLocals().getText("Explore.button"));
        explorerBtn.setTextColor(getActivity().getResources().getColor(R.color.White));
        // Focus drives the button's look: it gets the focused drawable at full opacity when
        // focused, and the unfocused drawable at 0.6 alpha otherwise. The white text colour is
        // only reapplied on gaining focus.
        explorerBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    explorerBtn.setBackground(getActivity().getResources().getDrawable(R.drawable.btn_focused));
                    explorerBtn.setAlpha(1.0F);
                    explorerBtn.setTextColor(getActivity().getResources().getColor(R.color.White));
                } else {
                    explorerBtn.setBackground(getActivity().getResources().getDrawable(R.drawable.btn_unfocused));
                    explorerBtn.setAlpha(0.6F);
                }
            }
        });
        explorerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exploring is delegated to the host's back handling, which leaves this screen
                // instead of opening one.
                getActivity().onBackPressed();
            }
        });

        mGlobalGradient = view.findViewById(R.id.pulse_gradient);
        // The gradient view in this layout is kept invisible; the loading gradient the user sees
        // is the activity's, toggled through setGlobalGradientVisibility.
        mGlobalGradient.setVisibility(View.INVISIBLE);
        // The view is returned at once while the fetch continues; all grid, text and button
        // visibility changes happen later in the main-thread callbacks.
        getWatchListData();
        return view;
    }

    @Override
    public void onResume() {
        // Marks the watch list as the current page each time the fragment resumes, then asks the
        // activity to check the account state.
        super.onResume();
        ((MainActivity) getActivity()).setCurrentPage(MainActivity.WATCHLIST_FRAGMENT);
        ((MainActivity) getActivity()).checkAcountState(false);

        // A refresh runs only when the shared flag asks for one and a list is already loaded. The
        // flag is cleared right after the refresh starts, so later resumes do not refetch until it
        // is set again. Passing false suppresses the removal toast.
        if (((HBOApplication) getActivity().getApplicationContext()).getLocal_data_helper().isWatchListToUpdate() && watchListChannel != null) {
            getUpdateWatchListData(false);
            ((HBOApplication) getActivity().getApplicationContext()).getLocal_data_helper().setWatchListToUpdate(false);
        }
    }

    /**
     * Reruns the same fetch, dedupe and merge pipeline as getWatchListData, but only updates the
     * adapter's data in place. Unlike the first load, it stores the merged result on the
     * application object, and it shows a removal-success toast when isShowToast is true. Item
     * clicks call it with true after a successful delete; onResume calls it with false.
     */
    final void getUpdateWatchListData(boolean isShowToast) {
        ((MainActivity) getActivity()).setGlobalGradientVisibility(true);
        image_loader.setVisibility(View.VISIBLE);
        // The watch-list result is turned into an Observable so that flatMap can chain the
        // per-item page requests after it.
        watchListUpdateDisposable = ((HBOApplication) getActivity().getApplication()).getHBOClient().getWatchList().toObservable().flatMap(new Function<Channel, io.reactivex.Observable<Channel>>() {
            @Override
            public io.reactivex.Observable<Channel> apply(Channel channel) throws Exception {
                Log.i(TAG, " :: watch list size ::" + channel.getItems().size());
                // Only a list with items goes through the merge; a null or empty list emits a
                // fresh empty Channel, which the subscriber treats as an empty watch list.
                if (channel != null && channel.getItems() != null && channel.getItems().size() > 0) {

                    // keep only one item per series
                    List<Item> uniqueSeries = new ArrayList<>();
                    // Quadratic scan that keeps the first item of each series and preserves the
                    // original order. Items whose series is null never count as duplicates, so all
                    // of them are kept. Example: series A, B, A, null, null gives A, B, null,
                    // null.
                    for (Item item : channel.getItems()) {
                        boolean duplicate = false;
                        for (Item uniqueItem : uniqueSeries) {
                            if (item.getSeries() != null && uniqueItem.getSeries() != null && item.getSeries().equals(uniqueItem.getSeries())) {
                                duplicate = true;
                                break;
                            }
                        }
                        if (!duplicate) {
                            uniqueSeries.add(item);
                        }
                    }

                    // load the grandparent page (the series page) of each item
                    return io.reactivex.Observable.fromIterable(uniqueSeries)
                            .flatMap(new Function<Item, io.reactivex.Observable<Channel>>() {
                                @Override
                                public io.reactivex.Observable<Channel> apply(Item uniqueItem) throws Exception {
                                    // An item without a parent folder URI yields an empty Channel
                                    // placeholder, so the collected list still has one entry for
                                    // every kept item.
                                    if (uniqueItem.getParentFolderUri() != null) {
                                        return ((HBOApplication) getActivity().getApplicationContext()).getHBOClient().getPage(Objects.requireNonNull(uniqueItem.getParentFolderUri())).toObservable()
                                                .flatMap(new Function<Channel, io.reactivex.Observable<Channel>>() {
                                                    @Override
                                                    public io.reactivex.Observable<Channel> apply(Channel parentPage) throws Exception {
                                                        // Second hop: the parent page's header carries its
                                                        // own parent folder URI, and the page at that URI is
                                                        // the one matched against the item's series. If that
                                                        // URI is missing, an empty Channel stands in.
                                                        if (parentPage != null && parentPage.getHeader() != null && parentPage.getHeader().getParentFolderUri() != null) {

                                                            return ((HBOApplication) getActivity().getApplicationContext()).getHBOClient().getPage(Objects.requireNonNull(parentPage.getHeader().getParentFolderUri())).toObservable();
                                                        } else {
                                                            return io.reactivex.Observable.just(new Channel());
                                                        }
                                                    }
                                                });
                                    } else {
                                        return io.reactivex.Observable.just(new Channel());
                                    }
                                }
                            }).toList().toObservable().map(new Function<List<Channel>, Channel>() {
                                @Override
                                public Channel apply(List<Channel> parentPages) throws Exception {

                                    // For each kept item, in the deduped order, wraps the item in
                                    // a Watched_Item and looks for the first fetched page whose
                                    // header title equals the item's series. Objects.equals treats
                                    // two nulls as equal.
                                    List<Item> finalList = new ArrayList<>();
                                    for (Item uniqueItem : uniqueSeries) {
                                        Watched_Item tmpItem = new Watched_Item(uniqueItem);
                                        for (Channel parentPage : parentPages) {
                                            if (parentPage != null && parentPage.getHeader() != null && Objects.equals(uniqueItem.getSeries(), parentPage.getHeader().getTitle())) {
                                                tmpItem.setSerieItem(parentPage.getHeader());
                                                // When a series page is found, any line3 already on
                                                // the wrapper's tagline is cleared. Position,
                                                // colour, line1 and line2 are kept.
                                                if (tmpItem.getTagline() != null && tmpItem.getTagline().getLine3() != null) {
                                                    tmpItem.setTagline(new Tagline(tmpItem.getTagline().getPosition(), tmpItem.getTagline().getColor(), tmpItem.getTagline().getLine1(), tmpItem.getTagline().getLine2(), null));
                                                }

                                                // Reads line3 from the tagline of the series page's
                                                // last item, guarding against an empty list and a
                                                // null tagline, and writes it into the wrapper's
                                                // tagline as line3.
                                                if (parentPage.getItems() != null && !parentPage.getItems().isEmpty() && parentPage.getItems().get(parentPage.getItems().size() - 1).getTagline() != null && parentPage.getItems().get(parentPage.getItems().size() - 1).getTagline().getLine3() != null) {
                                                    String eventDate = parentPage.getItems().get(parentPage.getItems().size() - 1).getTagline().getLine3();
                                                    if (tmpItem.getTagline() != null && tmpItem.getTagline().getLine3() != null) {
                                                        tmpItem.setTagline(new Tagline(tmpItem.getTagline().getPosition(), tmpItem.getTagline().getColor(), tmpItem.getTagline().getLine1(), tmpItem.getTagline().getLine2(), eventDate));
                                                    } else {
                                                        tmpItem.setTagline(new Tagline(null, -1, null, null, eventDate));
                                                    }
                                                }

                                                // Only the first matching page is used for each
                                                // item.
                                                break;
                                            }
                                        }
                                        // The wrapper is added whether or not a page matched, so
                                        // the final list has exactly as many entries as
                                        // uniqueSeries, in the same order.
                                        finalList.add(tmpItem);
                                    }

                                    // The result keeps the watch list's original header, whose
                                    // title the adapter shows, with its items replaced by the
                                    // wrappers. The ArrayList cast holds because finalList was
                                    // created as an ArrayList.
                                    Channel finalChannel = new Channel();
                                    finalChannel.setHeader(channel.getHeader());
                                    finalChannel.setItems((ArrayList<Item>) finalList);
                                    return finalChannel;
                                }
                            });
                } else {
                    return io.reactivex.Observable.just(new Channel());
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(channel -> {
                    // The merged channel goes both into the field, which onResume checks, and onto
                    // the application object through setmWatchListChannel.
                    watchListChannel = channel;
                    ((HBOApplication) getActivity().getApplicationContext()).setmWatchListChannel(watchListChannel);
                    hideloading();
                    // The custom toast is inflated from the add/remove layout, given the success
                    // icon and the localised removal text, placed at the top of the screen and
                    // shown for LENGTH_LONG.
                    if (isShowToast) {
                        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                        View layout = inflater.inflate(R.layout.add_remove_success_view, null);
                        TextView success_text = layout.findViewById(R.id.success_message);
                        ImageView check_icon = layout.findViewById(R.id.check);
                        check_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_remove_success));
                        success_text.setText(((HBOApplication) getActivity().getApplicationContext()).getLocals().getText("RemovedFromWatchlist.toaster"));
                        Toast toast = new Toast(getActivity().getApplicationContext());
                        toast.setGravity(Gravity.TOP, 0, 0);
                        toast.setDuration(Toast.LENGTH_LONG);
                        toast.setView(layout);
                        toast.show();

                        Log.i(TAG, ":: watch list final size ::" + watchListChannel.getItems().size());
                    }
                    // A non-empty result hides the empty-state views and refreshes the grid;
                    // anything else shows the empty state.
                    if (channel != null && channel.getItems() != null && channel.getItems().size() > 0) {
                        error_text.setVisibility(View.GONE);
                        explorerBtn.setVisibility(View.GONE);
                        // Only the data changes here. The grid setup from the first load is
                        // reused when it exists.
                        vertical_grid.setVisibility(View.VISIBLE);
                        // A missing adapter means the first load never reached grid setup, for
                        // example because it came back empty or failed. The full load is rerun to
                        // fetch the data again and wire the grid, and return skips the in-place
                        // update.
                        if (vertical_grid.getAdapter() == null) {
                            getWatchListData();
                            return;
                        }
                        // Links focus between the top bar's watch entry and the grid in both
                        // directions, so D-pad up and down move between them.
                        vertical_grid.setNextFocusUpId(R.id.watchlist_text);
                        ((MainActivity) getActivity()).getWatchTop().setNextFocusDownId(R.id.vertical_grid);
                        // Replaces the adapter's items and rebinds every cell; the layout manager,
                        // span lookup and listeners from the first load stay in place.
                        mAdapter.setItemList(channel.getItems());
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // In the empty state the grid is hidden and the watch entry's focus-down
                        // target moves to the explore button, the only focusable content left.
                        error_text.setVisibility(View.VISIBLE);
                        explorerBtn.setVisibility(View.VISIBLE);
                        vertical_grid.setVisibility(View.GONE);
                        explorerBtn.setNextFocusUpId(R.id.watchlist_text);
                        ((MainActivity) getActivity()).getWatchTop().setNextFocusDownId(R.id.explorer_btn);
                    }
                }, throwable -> {
                    // On error the loader is hidden and the empty state is shown. The focus link
                    // is only set while the fragment is still attached to an activity.
                    hideloading();
                    Log.i(TAG, " :: error ::" + throwable);
                    error_text.setVisibility(View.VISIBLE);
                    explorerBtn.setVisibility(View.VISIBLE);
                    explorerBtn.setNextFocusUpId(R.id.watchlist_text);
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).getWatchTop().setNextFocusDownId(R.id.explorer_btn);
                });
    }

    /**
     * Full load, used by onCreateView and as the fallback from getUpdateWatchListData. Beyond
     * fetching and merging, its success callback builds the grid's layout manager, span lookup and
     * listeners and attaches the adapter.
     */
    public void getWatchListData() {
        ((MainActivity) getActivity()).setGlobalGradientVisibility(true);
        image_loader.setVisibility(View.VISIBLE);
        watchListDisposable = ((HBOApplication) getActivity().getApplication()).getHBOClient().getWatchList().toObservable().flatMap(new Function<Channel, io.reactivex.Observable<Channel>>() {
            @Override
            public io.reactivex.Observable<Channel> apply(Channel channel) throws Exception {
                Log.i(TAG, " :: watch list size ::" + channel.getItems().size());
                ((HBOApplication) getActivity().getApplicationContext()).setmWatchListChannel(channel);
                if (channel != null && channel.getItems() != null && channel.getItems().size() > 0) {

                    // keep only one item per series
                    List<Item> uniqueSeries = new ArrayList<>();
                    for (Item item : channel.getItems()) {
                        boolean duplicate = false;
                        for (Item uniqueItem : uniqueSeries) {
                            if (item.getSeries() != null && uniqueItem.getSeries() != null && item.getSeries().equals(uniqueItem.getSeries())) {
                                duplicate = true;
                                break;
                            }
                        }
                        if (!duplicate) {
                            uniqueSeries.add(item);
                        }
                    }

                    // load the grandparent page (the series page) of each item
                    return io.reactivex.Observable.fromIterable(uniqueSeries)
                            .flatMap(new Function<Item, io.reactivex.Observable<Channel>>() {
                                @Override
                                public io.reactivex.Observable<Channel> apply(Item uniqueItem) throws Exception {
                                    if (uniqueItem.getParentFolderUri() != null) {
                                        return ((HBOApplication) getActivity().getApplicationContext()).getHBOClient().getPage(Objects.requireNonNull(uniqueItem.getParentFolderUri())).toObservable()
                                                .flatMap(new Function<Channel, io.reactivex.Observable<Channel>>() {
                                                    @Override
                                                    public io.reactivex.Observable<Channel> apply(Channel parentPage) throws Exception {
                                                        if (parentPage != null && parentPage.getHeader() != null && parentPage.getHeader().getParentFolderUri() != null) {

                                                            return ((HBOApplication) getActivity().getApplicationContext()).getHBOClient().getPage(Objects.requireNonNull(parentPage.getHeader().getParentFolderUri())).toObservable();
                                                        } else {
                                                            return io.reactivex.Observable.just(new Channel());
                                                        }
                                                    }
                                                });
                                    } else {
                                        return io.reactivex.Observable.just(new Channel());
                                    }
                                }
                            }).toList().toObservable().map(new Function<List<Channel>, Channel>() {
                                @Override
                                public Channel apply(List<Channel> parentPages) throws Exception {

                                    List<Item> finalList = new ArrayList<>();
                                    for (Item uniqueItem : uniqueSeries) {
                                        Watched_Item tmpItem = new Watched_Item(uniqueItem);
                                        for (Channel parentPage : parentPages) {
                                            if (parentPage != null && parentPage.getHeader() != null && Objects.equals(uniqueItem.getSeries(), parentPage.getHeader().getTitle())) {
                                                tmpItem.setSerieItem(parentPage.getHeader());
                                                if (tmpItem.getTagline() != null && tmpItem.getTagline().getLine3() != null) {
                                                    tmpItem.setTagline(new Tagline(tmpItem.getTagline().getPosition(), tmpItem.getTagline().getColor(), tmpItem.getTagline().getLine1(), tmpItem.getTagline().getLine2(), null));
                                                }

                                                if (parentPage.getItems() != null && !parentPage.getItems().isEmpty() && parentPage.getItems().get(parentPage.getItems().size() - 1).getTagline() != null && parentPage.getItems().get(parentPage.getItems().size() - 1).getTagline().getLine3() != null) {
                                                    String eventDate = parentPage.getItems().get(parentPage.getItems().size() - 1).getTagline().getLine3();
                                                    if (tmpItem.getTagline() != null && tmpItem.getTagline().getLine3() != null) {
                                                        tmpItem.setTagline(new Tagline(tmpItem.getTagline().getPosition(), tmpItem.getTagline().getColor(), tmpItem.getTagline().getLine1(), tmpItem.getTagline().getLine2(), eventDate));
                                                    } else {
                                                        tmpItem.setTagline(new Tagline(null, -1, null, null, eventDate));
                                                    }
                                                }

                                                break;
                                            }
                                        }
                                        finalList.add(tmpItem);
                                    }

                                    Channel finalChannel = new Channel();
                                    finalChannel.setHeader(channel.getHeader());
                                    finalChannel.setItems((ArrayList<Item>) finalList);
                                    return finalChannel;
                                }
                            });
                } else {
                    return io.reactivex.Observable.just(new Channel());
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(channel -> {
            // Stored so that onResume knows a first result exists before it allows a refresh.
            watchListChannel = channel;
            hideloading();
            Log.i(TAG, ":: watch list final size ::" + watchListChannel.getItems().size());
            // A non-empty result sets up the whole grid; an empty one shows the empty-state text
            // and button.
            if (watchListChannel != null && watchListChannel.getItems() != null && watchListChannel.getItems().size() > 0) {
                error_text.setVisibility(View.GONE);
                explorerBtn.setVisibility(View.GONE);
                vertical_grid.setNextFocusUpId(R.id.watchlist_text);
                ((MainActivity) getActivity()).getWatchTop().setNextFocusDownId(R.id.vertical_grid);

                // Edit mode is turned off, and the header title and merged items are given to the
                // adapter before it is attached.
                mAdapter.setEditMode(false);
                mAdapter.setTitleString(watchListChannel.getHeader().getTitle());
                mAdapter.setItemList(watchListChannel.getItems());
                // The grid has five columns. The span lookup lets any position whose view type is
                // 0 take all 5 spans, a full row, while every other position takes 1. Example: one
                // full-width cell followed by seven items fills three rows: the wide cell, five
                // items, then two items.
                vertical_grid.setLayoutManager(new GridLayoutManager(getActivity(), 5));
                ((GridLayoutManager) vertical_grid.getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // view type 0 spans the whole row
                        switch (mAdapter.getItemViewType(position)) {
                            case 0:
                                return 5;

                            default:
                                return 1;
                        }
                    }
                });

                mAdapter.setHBOItemClickedListener(new WatchListAdapter.HBOItemClickedListener() {
                    @Override
                    public void onItemClicked(Item item, boolean inWatchList) {
                        // These local codes translate the string from Tools.getItemType into a
                        // switch value. An unrecognised string leaves itemCode at -1, which
                        // matches no case, so the click does nothing; category clicks also do
                        // nothing.
                        final int CATEGORY = 0;
                        final int EPISODE = 1;
                        final int SEASON = 2;
                        final int SERIE = 3;
                        final int MOVIE = 4;

                        String itemType = Tools.getItemType(item);
                        int itemCode = -1;
                        switch (itemType) {
                            case "episode":
                                itemCode = EPISODE;
                                break;
                            case "season":
                                itemCode = SEASON;
                                break;
                            case "serie":
                                itemCode = SERIE;
                                break;
                            case "movie":
                                itemCode = MOVIE;
                                break;
                            case "category":
                                itemCode = CATEGORY;
                                break;
                        }

                        switch (itemCode) {
                            case CATEGORY:

                                break;
                            case EPISODE:
                            case SEASON:
                            case SERIE:
                                // With inWatchList true the click removes the item. A true result
                                // reloads through getUpdateWatchListData with the success toast; a
                                // false result or an error shows the failure toast. Otherwise it
                                // opens the series detail screen.
                                if (inWatchList) {
                                    WatchListUtils.deleteFromWatchList(getActivity(), item).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                                        @Override
                                        public void accept(Boolean aBoolean) throws Exception {
                                            if (aBoolean) {
                                                getUpdateWatchListData(true);
                                            } else {
                                                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                                                View layout = inflater.inflate(R.layout.add_remove_success_view, null);
                                                // This local shadows the fragment's error_text
                                                // field, so only the toast's message view is changed
                                                // here.
                                                TextView error_text = layout.findViewById(R.id.success_message);
                                                ImageView check_icon = layout.findViewById(R.id.check);
                                                check_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_remove_failed));
                                                error_text.setText(((HBOApplication) getActivity().getApplicationContext()).getLocals().getText("ErrorWatchlistNotRemoved.toaster"));
                                                Toast toast = new Toast(getActivity().getApplicationContext());
                                                toast.setGravity(Gravity.TOP, 0, 0);
                                                toast.setDuration(Toast.LENGTH_LONG);
                                                toast.setView(layout);
                                                toast.show();
                                            }
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                                            View layout = inflater.inflate(R.layout.add_remove_success_view, null);
                                            TextView error_text = layout.findViewById(R.id.success_message);
                                            ImageView check_icon = layout.findViewById(R.id.check);
                                            check_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_remove_failed));
                                            error_text.setText(((HBOApplication) getActivity().getApplicationContext()).getLocals().getText("ErrorWatchlistNotRemoved.toaster"));
                                            Toast toast = new Toast(getActivity().getApplicationContext());
                                            toast.setGravity(Gravity.TOP, 0, 0);
                                            toast.setDuration(Toast.LENGTH_LONG);
                                            toast.setView(layout);
                                            toast.show();
                                        }
                                    });
                                } else {

                                    // Episodes, seasons and series all open the series detail
                                    // screen with SerieDetailActivity.ITEM_TYPE_SERIE as the type.
                                    SerieDetailActivity.startSerieDetailFragment(getActivity(), item, SerieDetailActivity.ITEM_TYPE_SERIE, false, true);
                                }

                                break;
                            case MOVIE:
                                // Movies follow the same removal and toast rules as series types,
                                // but open the movie detail screen when not removing.
                                if (inWatchList) {
                                    WatchListUtils.deleteFromWatchList(getActivity(), item).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                                        @Override
                                        public void accept(Boolean aBoolean) throws Exception {
                                            if (aBoolean) {
                                                getUpdateWatchListData(true);
                                            } else {
                                                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                                                View layout = inflater.inflate(R.layout.add_remove_success_view, null);
                                                TextView error_text = layout.findViewById(R.id.success_message);
                                                ImageView check_icon = layout.findViewById(R.id.check);
                                                check_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_remove_failed));
                                                error_text.setText(((HBOApplication) getActivity().getApplicationContext()).getLocals().getText("ErrorWatchlistNotRemoved.toaster"));
                                                Toast toast = new Toast(getActivity().getApplicationContext());
                                                toast.setGravity(Gravity.TOP, 0, 0);
                                                toast.setDuration(Toast.LENGTH_LONG);
                                                toast.setView(layout);
                                                toast.show();
                                            }
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                                            View layout = inflater.inflate(R.layout.add_remove_success_view, null);
                                            TextView error_text = layout.findViewById(R.id.success_message);
                                            ImageView check_icon = layout.findViewById(R.id.check);
                                            check_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_remove_failed));
                                            error_text.setText(((HBOApplication) getActivity().getApplicationContext()).getLocals().getText("ErrorWatchlistNotRemoved.toaster"));
                                            Toast toast = new Toast(getActivity().getApplicationContext());
                                            toast.setGravity(Gravity.TOP, 0, 0);
                                            toast.setDuration(Toast.LENGTH_LONG);
                                            toast.setView(layout);
                                            toast.show();
                                        }
                                    });
                                } else {

                                    // Opens the movie detail screen for the clicked item.
                                    MovieDetailActivity.startMovieDetail(getActivity(), item);
                                }
                                break;
                        }


                    }

                    @Override
                    public void onItemFocused(Item item, int itemPos) {
                        setFocusedIndex(itemPos);
                        ((MainActivity) getActivity()).setTopBarEnable((itemPos == 0));
                        if (itemPos == 0) {
                            scrollToTop();
                        }
                    }
                });

                // The adapter is attached only after its items, title and listener are set. After
                // that, every top-bar entry's focus-down target points to the grid.
                vertical_grid.setAdapter(mAdapter);
                vertical_grid.setNextFocusUpId(R.id.watchlist_text);
                ((MainActivity) getActivity()).getSearchTop().setNextFocusDownId(R.id.vertical_grid);
                ((MainActivity) getActivity()).getSettingTop().setNextFocusDownId(R.id.vertical_grid);
                ((MainActivity) getActivity()).getHomeTop().setNextFocusDownId(R.id.vertical_grid);
                ((MainActivity) getActivity()).getHomeKidsTop().setNextFocusDownId(R.id.vertical_grid);
                ((MainActivity) getActivity()).getWatchTop().setNextFocusDownId(R.id.vertical_grid);
            } else {
                // When the list is empty the grid is left without an adapter, which later makes
                // getUpdateWatchListData fall back to this method.
                error_text.setVisibility(View.VISIBLE);
                explorerBtn.setVisibility(View.VISIBLE);
                explorerBtn.setNextFocusUpId(R.id.watchlist_text);
                ((MainActivity) getActivity()).getWatchTop().setNextFocusDownId(R.id.explorer_btn);
            }
        }, throwable -> {
            // Same error handling as the update path: the loader is hidden, the empty state is
            // shown, and the focus link is set only while attached.
            hideloading();
            Log.i(TAG, " :: error ::" + throwable);
            error_text.setVisibility(View.VISIBLE);
            explorerBtn.setVisibility(View.VISIBLE);
            explorerBtn.setNextFocusUpId(R.id.watchlist_text);
            if (getActivity() != null)
                ((MainActivity) getActivity()).getWatchTop().setNextFocusDownId(R.id.explorer_btn);
        });
    }

    @Override
    public void onDestroyView() {
        // Both subscriptions are disposed before the views go away, so that a late result does not
        // update views after onDestroyView.
        if (watchListDisposable != null) watchListDisposable.dispose();
        if (watchListUpdateDisposable != null) watchListUpdateDisposable.dispose();
        super.onDestroyView();
    }

    public void scrollToTop() {
        // Animates the grid back to its first position; onItemFocused calls it when position 0
        // gains focus.
        vertical_grid.smoothScrollToPosition(0);
    }

    public boolean isTop() {
        // Stays false until some item has been focused, because focusedIndex starts at -1.
        return (focusedIndex == 0);
    }

    /**
     * The black background and the hidden activity gradient are applied only while the fragment is
     * attached; the loader is hidden either way.
     */
    protected void hideloading() {
        if (getActivity() != null) {
            back_image.setBackgroundColor(getActivity().getResources().getColor(R.color.Black));
            ((MainActivity) getActivity()).setGlobalGradientVisibility(false);
        }
        image_loader.setVisibility(View.GONE);
    }
}

/*
 * Drives a TV search screen in which each change of the search bar's text goes to downloadData,
 * which picks a state from the query length. Two or more characters start a remote search on an IO
 * thread and show the results in one horizontal row. One character shows prompt text, and an empty
 * or null query shows the stored search history for the current kids-mode setting. The results row
 * and the history row share the single adapter mAdapter, whose card listener sends a click, by
 * item type, to a collection list, series or season detail, the player, or a fetched movie page.
 * onResume restyles the views for kids mode and reloads when that mode changed since the last
 * load, and onStop disposes any pending search. Top margins come from the restricted flag at
 * creation, then from paimentStatusListener while the fragment is resumed.
 */
package com.talsara.screens.search;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.SearchBar;

import com.talsara.HBOApplication;
import com.talsara.R;
import com.talsara.components.bases.HBOBaseCardView;
import com.talsara.components.search_bar.HBOSearchBar;
import com.talsara.handlers.ErrorHandling;
import com.talsara.models.Channel;
import com.talsara.models.Item;
import com.talsara.screens.collection_list.CollectionListActivity;
import com.talsara.screens.detail.EpisodeHorizontalGridAdapter;
import com.talsara.screens.detail.MovieDetailActivity;
import com.talsara.screens.detail.SerieDetailActivity;
import com.talsara.screens.error.HBOErrorManager;
import com.talsara.screens.home.MainActivity;
import com.talsara.screens.player.PlayerActivity;
import com.talsara.screens.settings.SettingsManager;
import com.talsara.utils.Tools;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends Fragment {
    private static final String TAG = SearchFragment.class.getSimpleName();

    protected RelativeLayout back_image;
    protected LinearLayout global_layout;
    protected View separator;
    /**
     * Loaded once in onCreateView; gotham_book styles the row labels and gotham_medium is applied
     * to the empty-state text on each resume.
     */
    protected Typeface gotham_book;
    protected Typeface gotham_medium;

    private HBOSearchBar search_bar;
    private HorizontalGridView result_line;
    private TextView row_title;
    /**
     * Shows either the result total (for example "12") or, once a card is focused, the focused
     * position against the total (for example "3 | 12").
     */
    TextView row_number;
    private TextView text_no_data;

    /**
     * Holds whatever the row currently shows, either the items of the last search page or the
     * history list; each load replaces it rather than appending to it.
     */
    protected List<Item> searchResult;
    /**
     * Updated only by onSearchQueryChange. It starts empty, so a reload from onResume before
     * anything is typed falls into the history state.
     */
    protected String searchQuery = "";
    /**
     * Kids-mode value seen at the last full load; onResume compares it with the current setting to
     * detect a switch and reload.
     */
    private boolean isCurrentKids = false;

    /**
     * True only while the row shows search results, so clicking a result adds it to history, while
     * clicking a history entry does not add it again.
     */
    boolean isNeededToSave = false;
    EpisodeHorizontalGridAdapter mAdapter;

    protected RelativeLayout searchLayout;

    protected Single<Channel> watchObs;
    /**
     * Request code 16 passed to requestPermissions and matched again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_SPEECH = 0x00000010;
    /**
     * Subscription of the in-flight search. It is disposed before each new request and in onStop,
     * so a late response cannot overwrite newer content or touch views after the fragment stops.
     */
    private Disposable searchRequestDisposable = null;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout and wires the search bar, then loads the initial history state
        // through downloadData("") before it sets the margins.
        View v = inflater.inflate(R.layout.fragment_search, container, false);
        back_image = v.findViewById(R.id.back_image);
        global_layout = v.findViewById(R.id.search_grid_layout);
        separator = v.findViewById(R.id.separator);

        gotham_book = ResourcesCompat.getFont(getActivity(), R.font.gotham_book);
        gotham_medium = ResourcesCompat.getFont(getActivity(), R.font.gotham_medium);
        searchLayout = v.findViewById(R.id.search_layout);

        search_bar = v.findViewById(R.id.search_bar);
        search_bar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Forwards focus to the bar's own setFocus each time the bar view gains focus.
                if (hasFocus) search_bar.setFocus();
            }
        });
        search_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        result_line = v.findViewById(R.id.result_line);
        row_title = v.findViewById(R.id.row_title);
        row_number = v.findViewById(R.id.row_number);
        row_title.setTypeface(gotham_book);
        row_number.setTypeface(gotham_book);
        // The row and its counter stay hidden until a search page or a non-empty history fills the
        // adapter.
        result_line.setVisibility(View.GONE);
        row_number.setVisibility(View.GONE);

        text_no_data = v.findViewById(R.id.text_no_data);

        // One adapter serves the whole view lifetime; downloadData and no_text_entered each swap
        // in a new item list and card listener.
        mAdapter = new EpisodeHorizontalGridAdapter();
        mAdapter.setToSelect(false);

        // The speech recognizer is created only while the fragment is attached to an activity,
        // because it needs that context.
        if (getActivity() != null) {
            search_bar.setSpeechRecognizer(SpeechRecognizer
                    .createSpeechRecognizer(getActivity()));
        }

        search_bar.setSearchBarListener(new SearchBar.SearchBarListener() {
            @Override
            public void onSearchQueryChange(String query) {
                // Every keystroke calls downloadData, which first cancels the previous request, so
                // only the newest query's response reaches the row.
                searchQuery = query;
                downloadData(query);
            }

            @Override
            public void onSearchQuerySubmit(String query) {
                // Submitting reloads the given text but does not store it in searchQuery, so a
                // later reload from onResume uses the last changed text instead.
                downloadData(query);
            }

            @Override
            public void onKeyboardDismiss(String query) {

            }
        });

        // The bar asks for microphone access through this callback; the answer comes back in
        // onRequestPermissionsResult under REQUEST_SPEECH.
        search_bar.setPermissionListener(() -> requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, REQUEST_SPEECH));

        // Recorded before the first load, so onResume reloads only if kids mode changes
        // afterwards.
        isCurrentKids = SettingsManager.isKidsMode();

        // An empty query takes the history branch of downloadData.
        downloadData("");

        // Top margins depend on whether the account is restricted
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) global_layout.getLayoutParams();
        // Both casts require the two views to sit inside a RelativeLayout. A restricted account
        // gets a 50dp grid top margin and a 45dp left and 90dp top margin on the text; otherwise
        // these are 70dp and 110dp. For example, 50dp on a 2.0-density screen becomes 100px.
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) text_no_data.getLayoutParams();
        if (((HBOApplication) getActivity().getApplicationContext()).isRestricted) {
            params.setMargins(0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getActivity().getResources().getDisplayMetrics()), 0, 0);
            params1.setMargins((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getActivity().getResources().getDisplayMetrics()), (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getActivity().getResources().getDisplayMetrics()), 0, 0);
        } else {
            params.setMargins(0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getActivity().getResources().getDisplayMetrics()), 0, 0);
            params1.setMargins((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getActivity().getResources().getDisplayMetrics()), (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, getActivity().getResources().getDisplayMetrics()), 0, 0);
        }
        global_layout.setLayoutParams(params);
        text_no_data.setLayoutParams(params1);
        return v;
    }

    /**
     * Applies the same margins as onCreateView, with paimentStatus true giving the 50dp/90dp
     * layout. Because it calls getActivity, it relies on the pairing of registration in onResume
     * with removal in onPause, so it only runs while the fragment is resumed.
     */
    HBOApplication.HBOPaiementInterfaceListener paimentStatusListener = new HBOApplication.HBOPaiementInterfaceListener() {
        @Override
        public void onPaimentStatus(boolean paimentStatus) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) global_layout.getLayoutParams();
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams)text_no_data.getLayoutParams();
            if (paimentStatus) {
                params.setMargins(0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getActivity().getResources().getDisplayMetrics()), 0, 0);
                params1.setMargins((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getActivity().getResources().getDisplayMetrics()), (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getActivity().getResources().getDisplayMetrics()), 0, 0);
            } else {
                params.setMargins(0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getActivity().getResources().getDisplayMetrics()), 0, 0);
                params1.setMargins((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getActivity().getResources().getDisplayMetrics()), (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, getActivity().getResources().getDisplayMetrics()), 0, 0);
            }
            global_layout.setLayoutParams(params);
            text_no_data.setLayoutParams(params1);
        }
    };

    @Override
    public void onPause() {
        // Removing the listener here balances the add in onResume, so repeated pause and resume
        // cycles never register it twice.
        super.onPause();

        ((HBOApplication)getActivity().getApplicationContext()).removeHBOPaiementInterfaceListener(paimentStatusListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears focus so the bar does not take it again when the screen returns.
        search_bar.clearFocus();

        ((MainActivity)getActivity()).setCurrentPage(MainActivity.SEARCH_FRAGMENT);
        ((HBOApplication)getActivity().getApplicationContext()).addHBOPaiementInterfaceListener(paimentStatusListener);

        if (getActivity() != null) {
            // Kids mode switches the separator, background, text and icon colours; these are
            // reapplied on every resume because the mode can change on other screens.
            separator.setBackgroundColor(SettingsManager.isKidsMode() ? getActivity().getResources().getColor(R.color.White) : getActivity().getResources().getColor(R.color.LightGray));
            searchLayout.setBackgroundColor(SettingsManager.isKidsMode() ? getActivity().getResources().getColor(R.color.White) : getActivity().getResources().getColor(R.color.white0));

            text_no_data.setTextColor(SettingsManager.isKidsMode() ? getActivity().getResources().getColor(R.color.Blue) : getActivity().getResources().getColor(R.color.White));
            text_no_data.setTypeface(gotham_medium);
            search_bar.setBadgeDrawable(SettingsManager.isKidsMode() ? getResources().getDrawable(R.drawable.search_blue) : getResources().getDrawable(R.drawable.search_white));

            if (SettingsManager.isKidsMode())
                back_image.setBackground(getActivity().getResources().getDrawable(R.drawable.background_kids));
            else
                back_image.setBackgroundColor(getActivity().getResources().getColor(R.color.Black));

            row_title.setTextColor(SettingsManager.isKidsMode() ? getActivity().getResources().getColor(R.color.Blue) : getActivity().getResources().getColor(R.color.White));
            row_number.setTextColor(SettingsManager.isKidsMode() ? getActivity().getResources().getColor(R.color.Blue) : getActivity().getResources().getColor(R.color.white40));
        }

        // After a mode switch, the stale row is hidden and the same query is reloaded, so results
        // or history come from the new mode, since history is read and written per kids-mode flag.
        if (SettingsManager.isKidsMode() != isCurrentKids) {
            isCurrentKids = SettingsManager.isKidsMode();

            result_line.setVisibility(View.GONE);
            row_number.setVisibility(View.GONE);
            downloadData(searchQuery);
        }

        ((MainActivity)getActivity()).checkAcountState(SettingsManager.isKidsMode());
    }

    @Override
    public void onStop() {
        if (watchObs != null) {
            watchObs.unsubscribeOn(Schedulers.io());
        }

        // Setting the field to null after disposing lets the null checks in downloadData skip the
        // already-disposed subscription.
        if (searchRequestDisposable != null) {
            searchRequestDisposable.dispose();
            searchRequestDisposable = null;
        }

        super.onStop();
    }

    /**
     * Restyles for the current mode, cancels any pending search, then branches on length: at least
     * 2 characters searches, exactly 1 shows the prompt, and 0 or null shows history. For example
     * "a" gives the prompt and "ab" sends a request.
     */
    private void downloadData(String value) {
        if (getActivity() != null) {
            search_bar.setBadgeDrawable(SettingsManager.isKidsMode() ? getResources().getDrawable(R.drawable.search_blue) : getResources().getDrawable(R.drawable.search_white));

            if (SettingsManager.isKidsMode())
                back_image.setBackground(getActivity().getResources().getDrawable(R.drawable.background_kids));
            else
                back_image.setBackground(getActivity().getResources().getDrawable(R.drawable.search_skeleton));

            text_no_data.setTextColor(SettingsManager.isKidsMode() ? getActivity().getResources().getColor(R.color.Blue) : getActivity().getResources().getColor(R.color.White));

            // Cancelling before branching also drops an in-flight search when the text shrinks to
            // one character or becomes empty, so its response cannot replace the prompt or
            // history.
            if (searchRequestDisposable != null) {
                searchRequestDisposable.dispose();
                searchRequestDisposable = null;
            }
            if (value != null && value.length() >= 2) {
                text_no_data.setText("");

                if (watchObs != null) {
                    watchObs.unsubscribeOn(Schedulers.io());
                }

                if (searchRequestDisposable != null) {
                    searchRequestDisposable.dispose();
                    searchRequestDisposable = null;
                }

                watchObs = getDownloader(value);

                // The request runs on the IO scheduler and its result is delivered on the main
                // thread, where the views are changed.
                searchRequestDisposable = watchObs
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(page -> {
                            // Ignores a response that arrives after the fragment detaches, because
                            // everything below needs the activity and application.
                            if (page != null && getActivity() != null && (HBOApplication) getActivity().getApplication() != null) {
                                searchResult = page.getItems();
                                // A null or empty page shows the localized no-results text, but
                                // the row and adapter are still set, showing no cards.
                                if (searchResult != null && searchResult.size() > 0) {
                                    text_no_data.setText("");
                                } else {
                                    if (getActivity() != null) {
                                        text_no_data.setText(((HBOApplication) getActivity().getApplication()).getLocals().getText("searchResults.noResults"));
                                    }
                                }

                                if (SettingsManager.isKidsMode())
                                    back_image.setBackground(getActivity().getResources().getDrawable(R.drawable.background_kids));
                                else
                                    back_image.setBackgroundColor(getActivity().getResources().getColor(R.color.Black));

                                // Marks the row as live results, so clicks below are saved to
                                // history under the current kids-mode flag.
                                isNeededToSave = true;

                                // A new listener is attached for each result page, and it captures
                                // page, so the focus counter uses that page's size.
                                mAdapter.setItemList(searchResult, new HBOBaseCardView.HBOCardInterfaceListener() {
                                    @Override
                                    public void onClickedEvent(Item item) {
                                        if (getActivity() != null) {

                                            if (isNeededToSave && getActivity() != null) {
                                                ((HBOApplication) getActivity().getApplication()).getLocal_data_helper().addSearchHistory(item, SettingsManager.isKidsMode());
                                            }
                                            // Dispatches on the type string from
                                            // Tools.getItemType; a type matching none of the five
                                            // cases falls through the switch and does nothing.
                                            if (item != null && Tools.getItemType(item) != null) {
                                                switch (Tools.getItemType(item)) {
                                                    case "category":
                                                        CollectionListActivity.startCollectionList(getActivity(), item, false, false);
                                                        break;
                                                    case "serie":
                                                        SerieDetailActivity.startSerieDetailFragment(getActivity(), item, SerieDetailActivity.ITEM_TYPE_SERIE, false, false);
                                                        break;
                                                    case "season":
                                                        SerieDetailActivity.startSerieDetailFragment(getActivity(), item, SerieDetailActivity.ITEM_TYPE_SEASON, false, false);
                                                        break;
                                                    case "episode":
                                                        PlayerActivity.startPlayer(getActivity(), item);
                                                        break;
                                                    // For a movie, the item's link is fetched as a page
                                                    // and that page's first item opens the movie detail.
                                                    // An empty page does nothing, and a failure shows an
                                                    // error popup without retry.
                                                    case "movie":
                                                        ((HBOApplication) getActivity().getApplicationContext()).getHBOClient().getPage(item.getLink()).subscribeOn(Schedulers.io())
                                                                .observeOn(AndroidSchedulers.mainThread())
                                                                .subscribe(page -> {
                                                                    if (page != null && page.getItems() != null && page.getItems().size() > 0) {
                                                                        MovieDetailActivity.startMovieDetail(getActivity(), page.getItems().get(0));
                                                                    }
                                                                }, error -> {
                                                                    ErrorHandling.ErrorReturned errorCode = ErrorHandling.Companion.parseNetworkResponse(error);
                                                                    HBOErrorManager.displayErrorPopup(getActivity(), errorCode, false, which -> {
                                                                    });
                                                                    error.printStackTrace();
                                                                });
                                                        break;
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFocusedEvent(View v) {
                                        // The position comes from the adapter's list and is shown
                                        // 1-based against the page size, so focusing the third of
                                        // 12 cards shows "3 | 12".
                                        final int currentPosition = mAdapter.getItemList().indexOf(((HBOBaseCardView) v).getItem());
                                        row_number.setText((currentPosition + 1) + " | " + page.getItems().size());
                                        row_number.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onSelectEvent(Item item) {
                                        // Marks the chosen card by its index in the adapter list.
                                        mAdapter.setSelectedEpisodePosition(mAdapter.getItemList().indexOf(item));
                                    }
                                });

                                result_line.setAdapter(mAdapter);
                                // Before any card is focused the counter shows only the total,
                                // such as "12", or an empty string when there are no results.
                                row_number.setText(searchResult != null && searchResult.size() > 0 ? searchResult.size() + "" : "");

                                result_line.setVisibility(View.VISIBLE);
                                row_number.setVisibility(View.VISIBLE);
                            }
                        }, error -> {
                            if (getActivity() != null) {
                                // On failure the background returns to the plain or kids variant,
                                // replacing the search_skeleton drawable that downloadData set for
                                // non-kids mode.
                                if (SettingsManager.isKidsMode())
                                    back_image.setBackground(getActivity().getResources().getDrawable(R.drawable.background_kids));
                                else
                                    back_image.setBackgroundColor(getActivity().getResources().getColor(R.color.Black));

                                ErrorHandling.ErrorReturned errorCode = ErrorHandling.Companion.parseNetworkResponse(error);
                                if (getActivity() != null) {
                                    // Retry the search for errors that may be temporary
                                    HBOErrorManager.displayErrorPopup(getActivity(), errorCode, true, which -> {
                                        // Only these three error codes reload with the same value.
                                        // Any other code closes the popup without a new request.
                                        if (errorCode == ErrorHandling.ErrorReturned.MAINTENANCE_MODE ||
                                                errorCode == ErrorHandling.ErrorReturned.GENERIC_ERROR ||
                                                errorCode == ErrorHandling.ErrorReturned.NO_CONNEXION) {
                                            downloadData(value);
                                        }
                                    });
                                }
                            }
                        });
            } else if (value != null && value.length() == 1) {
                // One character is too short to search: the prompt texts are shown and the row and
                // counter are hidden.
                if (SettingsManager.isKidsMode())
                    back_image.setBackground(getActivity().getResources().getDrawable(R.drawable.background_kids));
                else
                    back_image.setBackgroundColor(getActivity().getResources().getColor(R.color.Black));

                // Cleared so nothing is saved to history while no results are shown.
                isNeededToSave = false;
                if (getActivity() != null) {
                    text_no_data.setText(((HBOApplication) getActivity().getApplication()).getLocals().getText("searchResults.description"));
                    row_title.setText(((HBOApplication) getActivity().getApplication()).getLocals().getText("searchResults.title"));
                } else {
                    text_no_data.setText("");
                    row_title.setText("");
                }

                result_line.setVisibility(View.GONE);
                row_number.setVisibility(View.GONE);
            } else {
                // Reached for an empty or null value.
                no_text_entered();
            }
        }
    }

    /**
     * Reads the stored history for the current kids-mode flag and shows it in the same row and
     * adapter that search results use.
     */
    private void no_text_entered() {
        if (getActivity() != null) {
            searchResult = ((HBOApplication) getActivity().getApplication()).getLocal_data_helper().getSearchHistory(SettingsManager.isKidsMode());
        } else {
            searchResult = null;
        }

        // Non-empty history appears under the recent-searches title with the counter hidden; an
        // empty or missing history falls back to the same prompt as the one-character state.
        if (searchResult != null && searchResult.size() > 0) {
            text_no_data.setText("");
            if (getActivity() != null) {
                row_title.setText(((HBOApplication) getActivity().getApplication()).getLocals().getText("recentSearches.title"));
                row_number.setVisibility(View.GONE);
                if (SettingsManager.isKidsMode())
                    back_image.setBackground(getActivity().getResources().getDrawable(R.drawable.background_kids));
                else
                    back_image.setBackgroundColor(getActivity().getResources().getColor(R.color.Black));
            }

            // False here, so clicking a history entry does not add it to history again.
            isNeededToSave = false;

            mAdapter.setItemList(searchResult, new HBOBaseCardView.HBOCardInterfaceListener() {
                @Override
                public void onClickedEvent(Item item) {
                    // The flag is read when the click happens, not when this listener is attached.
                    if (isNeededToSave) {
                        ((HBOApplication)getActivity().getApplication()).getLocal_data_helper().addSearchHistory(item, SettingsManager.isKidsMode());
                    }
                    // Like the search-result listener, an item with no known type does nothing
                    // when clicked.
                    if (item == null || Tools.getItemType(item) == null) return;
                    switch (Tools.getItemType(item)) {
                        case "category":
                            CollectionListActivity.startCollectionList(getActivity(), item, false, false);
                            break;
                        case "serie":
                            SerieDetailActivity.startSerieDetailFragment(getActivity(), item, SerieDetailActivity.ITEM_TYPE_SERIE, false, false);
                            break;
                        case "season":
                            SerieDetailActivity.startSerieDetailFragment(getActivity(), item, SerieDetailActivity.ITEM_TYPE_SEASON, false, false);
                            break;
                        case "episode":
                            PlayerActivity.startPlayer(getActivity(), item);
                            break;
                        case "movie":
                            ((HBOApplication)getActivity().getApplicationContext()).getHBOClient().getPage(item.getLink()).subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(page -> {
                                        if (page != null && page.getItems() != null && page.getItems().size() > 0) {
                                            MovieDetailActivity.startMovieDetail(getActivity(), page.getItems().get(0));
                                        }
                                    }, error -> {
                                        ErrorHandling.ErrorReturned errorCode = ErrorHandling.Companion.parseNetworkResponse(error);
                                        HBOErrorManager.displayErrorPopup(getActivity(), errorCode, false, which -> {
                                        });
                                        error.printStackTrace();
                                    });
                            break;
                    }
                }

                @Override
                public void onFocusedEvent(View v) {
                    // Unlike the results listener, focusing a history card does not update
                    // row_number, which stays hidden in this state.
                    final int currentPosition = mAdapter.getItemList().indexOf(((HBOBaseCardView) v).getItem());
                }

                @Override
                public void onSelectEvent(Item item) {
                    mAdapter.setSelectedEpisodePosition(mAdapter.getItemList().indexOf(item));
                }
            });

            result_line.setAdapter(mAdapter);

            result_line.setVisibility(View.VISIBLE);
        } else {
            if (getActivity() != null) {
                if (SettingsManager.isKidsMode())
                    back_image.setBackground(getActivity().getResources().getDrawable(R.drawable.background_kids));
                else
                    back_image.setBackgroundColor(getActivity().getResources().getColor(R.color.Black));

                text_no_data.setText(((HBOApplication) getActivity().getApplication()).getLocals().getText("searchResults.description"));
                row_title.setText(((HBOApplication) getActivity().getApplication()).getLocals().getText("searchResults.title"));
            }

            isNeededToSave = false;
            result_line.setVisibility(View.GONE);
            row_number.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only REQUEST_SPEECH is handled here. An empty grantResults array, as when the request is
        // cancelled, counts as a denial and shows the toast.
        switch (requestCode){
            case REQUEST_SPEECH:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    search_bar.startRecognition();
                }else if (getActivity() != null){
                    Toast.makeText(getActivity(), "Permission was not granted",Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * URL-encodes the query as UTF-8 before passing it to the client's search, so "tom hanks" is
     * sent as "tom+hanks". The result is null when the fragment is detached or the encoding
     * throws.
     */
    private Single<Channel> getDownloader(String value) {
        Single<Channel> single = null;
        try {

            if (getActivity() != null) {
                single = ((HBOApplication) getActivity().getApplication()).getHBOClient().search(URLEncoder.encode(value, "UTF-8"));
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return single;
    }

    /**
     * Returns a new list holding, in their original order, only the items for which
     * Tools.isKidsContent is true. A null input gives an empty list, and the input list is left
     * unchanged.
     */
    public List<Item> filterListChildren(List<Item> channel_items_list) {
        List<Item> items_filtered = new ArrayList<Item>();
        if (channel_items_list != null) {
            for (Item content : channel_items_list) {
                if (Tools.isKidsContent(content)) {
                    items_filtered.add(content);
                }
            }
        }
        return items_filtered;
    }
}

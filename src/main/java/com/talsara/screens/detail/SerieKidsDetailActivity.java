/*
 * Shows a series detail screen driven by a remote control. It loads the series page, fetches every
 * season page, and puts the seasons back into the series order. It then builds a season row whose
 * first entry is a resume or start entry and, for kids content, a five-column episode grid.
 * Watchlist add and remove buttons, an account-state check on each resume that toggles a payment
 * bar, and key handling that adjusts scrolling and focus sit around that flow. Each reload through
 * createRequest rewrites the shared state mListSeason, mSerieChannel, mKidsAdapter and dhome.
 * onCreate must find all views before getSerieMetadata's main-thread callback reads them.
 */
package com.talsara.screens.detail;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.VerticalGridView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.talsara.HBOApplication;
import com.talsara.R;
import com.talsara.components.LoaderPulse;
import com.talsara.components.cells.MovieCell;
import com.talsara.components.cells.SerieSeasonButton;
import com.talsara.components.top_bar.HeroZoneView;
import com.talsara.components.top_bar.KidsLockedTopBar;
import com.talsara.dialogs.TextDialog;
import com.talsara.handlers.ErrorHandling;
import com.talsara.models.Account;
import com.talsara.models.Channel;
import com.talsara.models.Item;
import com.talsara.models.ThumbnailProfiles;
import com.talsara.screens.error.HBOErrorManager;
import com.talsara.screens.home.MainActivity;
import com.talsara.screens.player.PlayerActivity;
import com.talsara.screens.settings.SettingsManager;
import com.talsara.screens.watchlist.WatchListUtils;
import com.talsara.utils.Localizer;
import com.talsara.utils.Tools;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class SerieKidsDetailActivity extends Activity {

    /**
     * Intent extra key for the Serializable Item. onCreate reads it twice, into mItem and
     * baseItem.
     */
    private static final String ITEM = "item";
    /**
     * Grid position that onActivityResult reselects after playback returns. It is package-private,
     * so other classes in this package can set it.
     */
    int episodeIndex;
    /**
     * Values for the ITEM_TYPE extra passed to startSerieDetailFragment. SEASON and EPISODE both
     * make isContentSeason true.
     */
    public static final int ITEM_TYPE_SERIE = 0, ITEM_TYPE_SEASON = 1, ITEM_TYPE_EPISODE = 2;
    private static final String ITEM_TYPE = "item_type";
    private final String TAG = SerieKidsDetailActivity.class.getSimpleName();
    /**
     * Stays -1 only until onCreate reads the extra. If the extra is missing, it defaults to
     * ITEM_TYPE_SERIE.
     */
    private int mItemTYPE = -1;
    private ImageView previousSeason, nextSeason, mLockImage;
    private TextView homeTop, homeKidsTop, mAddBtn, mDeleteBtn;
    private TextView mEpisodeKidsGridTitle;
    private FrameLayout searchTop, settingTop;
    private KidsLockedTopBar lockTopBar;
    HeroZoneView topbar;
    private Disposable dhome;
    protected ImageLoader mImageLoader;
    private TextView label_avalable, update_payment_text;
    /**
     * isContentKids comes first from the intent item's keywords. getSerieMetadata can also set it
     * from the first episode's keywords. It gates the season kids view, the episode grid loading
     * in setEpisodeList and the lock bar in setUIbackground.
     */
    boolean isContentKids = false, isContentSeason = false;
    protected Typeface mGothamBook;
    protected Typeface mGothamMedium;
    protected Typeface mGothamLight;
    protected LoaderPulse image_loader;
    Channel firstSeason;
    Item mCurrentItem;
    private RelativeLayout main_grid;
    protected ImageLoader.ImageContainer mAiringImgContainer = null;
    VerticalGridView episodesKidsGrid;
    private ImageView mPoster, mPosterMask;
    ScrollView mScrollView;
    private int firstCase = 0;
    SeasonsGridAdapter mSeasonAdapter;
    Channel mSerieChannel;
    private LinearLayout mSeasonKidsView, mAddRemoveBtns;
    /**
     * Season channels in the series' own order, as returned by createRequest. Every successful
     * reload replaces the whole list.
     */
    private List<Channel> mListSeason = new ArrayList<>();
    private TextView mTitle, mGenre, mCSALevel;
    /**
     * Built in getSerieMetadata by joining the first episode's keywords with ", ". For example,
     * keywords [Comedy, Kids] become "Comedy, Kids".
     */
    private String mGenreText = "";
    Localizer locals;
    private RelativeLayout payment_bar;
    HorizontalGridView seasonsGrid;
    /**
     * Position in the season row, which counts the leading resume entry at 0. onActivityResult
     * uses it to pick which season's episodes to reload.
     */
    int seasonIndex = 0;
    /**
     * One-shot request to focus the episode grid. setEpisodeList clears it after its load
     * finishes, whether the load succeeds or fails.
     */
    boolean isEpisodeGridTofocus;
    private boolean isLastEpisodeTofocus;
    /**
     * Results of the resume scan in getSerieMetadata and getSerieLastEpisode. They decide what the
     * first entry of the season row shows.
     */
    Item episodeToplay = null;
    private boolean isFinishWatching = false;
    /**
     * First entry of the season row. getSerieMetadata may replace it with the episode object to
     * resume.
     */
    protected Item firstItem = new Item();

    /**
     * Expects a label of at least four parts separated by "::": text, start date, end date and
     * color. For example, "NEW::<start>::<end>::#FF8800" shows "NEW" on an orange badge while the
     * current time is strictly inside the window. Dates are parsed with the application's
     * hot-label date format. A date that fails to parse counts as a missing bound rather than
     * hiding the badge.
     */
    public void setHotLabel(String hot_label) {
        boolean show = false;
        // In kids mode, or when there is no label, the badge is cleared and hidden.
        if (!SettingsManager.isKidsMode() && hot_label != null) {
            // With three parts or fewer, this block is skipped and show stays false, so the badge
            // is hidden below.
            if (hot_label != null && hot_label.split("::").length > 3) {
                String date_debut = hot_label.split("::")[1];
                String date_fin = hot_label.split("::")[2];
                Date date_debut_value = null;
                Date date_fin_vallue = null;
                try {
                    date_debut_value = ((HBOApplication) getApplicationContext()).getHotLabelDateFormatt().parse(date_debut);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                try {
                    date_fin_vallue = ((HBOApplication) getApplicationContext()).getHotLabelDateFormatt().parse(date_fin);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                long currentTime = System.currentTimeMillis();
                // Only a start date: show after it. Only an end date: show before it. Both dates:
                // show strictly between them. Neither date: show without a time limit.
                if (date_fin_vallue != null || date_debut_value != null) {
                    if (date_fin_vallue == null) {
                        if (date_debut_value != null && currentTime > date_debut_value.getTime()) {
                            show = true;
                        }
                    } else if (date_debut_value == null) {
                        if (date_fin_vallue != null && currentTime < date_fin_vallue.getTime()) {
                            show = true;
                        }
                    } else if (currentTime < date_fin_vallue.getTime() && currentTime > date_debut_value.getTime()) {
                        show = true;
                    }
                } else {
                    // no readable date: the label is not time-limited
                    show = true;
                }
            }
            if (show) {
                if (hot_label != null && hot_label.split("::").length > 3) {
                    String color = hot_label.split("::")[3].trim();
                    // mutate() gives this view its own drawable state, so recoloring the shared
                    // background resource does not change other views that use it.
                    Drawable d = getDrawable(R.drawable.new_episode_notif_background).mutate();
                    try {
                        // A color string that Color.parseColor rejects, or a background that is
                        // not a GradientDrawable, throws into the catch below. That hides the
                        // badge instead of showing it uncolored.
                        int color_int = Color.parseColor(color);
                        ((GradientDrawable) d).setColor(color_int);
                        label_avalable.setBackground(d);
                    } catch (Exception e) {
                        e.printStackTrace();
                        show = false;
                    }
                }
            }
            if (show) {
                // Part 0 is the display text. An empty text hides the badge even when the date
                // window and color allow it.
                String label = hot_label.split("::")[0];
                if (label != null && !label.isEmpty()) {
                    label_avalable.setText(label);
                    label_avalable.setVisibility(View.VISIBLE);
                } else {
                    label_avalable.setText("");
                    label_avalable.setVisibility(View.GONE);
                }
            } else {
                label_avalable.setVisibility(View.GONE);
            }
        } else {
            label_avalable.setText("");
            label_avalable.setVisibility(View.GONE);
        }
    }

    /**
     * Starts this activity with the item and its type as extras. A null context or item does
     * nothing, without any error.
     */
    public static void startSerieDetailFragment(Context context, Item item, int type) {
        if (context != null && item != null) {
            Intent intent = new Intent(context, SerieKidsDetailActivity.class);
            intent.putExtra(ITEM, item);
            intent.putExtra(ITEM_TYPE, type);
            context.startActivity(intent);
        }
    }

    Item baseItem;
    private Disposable paimentDisposable;
    protected Item mItem;
    private EpisodeVerticalGridAdapter mKidsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_serie_kids_detail);
        image_loader = findViewById(R.id.image_loader);
        // The loader stays visible until the first successful metadata load hides it. It stays
        // visible on failure, because the error callback never hides it.
        image_loader.setVisibility(View.VISIBLE);
        mGothamBook = ResourcesCompat.getFont(SerieKidsDetailActivity.this, R.font.gotham_book);
        mGothamMedium = ResourcesCompat.getFont(SerieKidsDetailActivity.this, R.font.gotham_medium);
        mGothamLight = ResourcesCompat.getFont(SerieKidsDetailActivity.this, R.font.gotham_light);
        // mItem can later be replaced inside createRequest with an episode's season header, while
        // baseItem keeps deciding how the series page URI is resolved.
        mItem = (Item) getIntent().getSerializableExtra(ITEM);
        baseItem = (Item) getIntent().getSerializableExtra(ITEM);
        // A missing type extra is treated as a series.
        mItemTYPE = getIntent().getIntExtra(ITEM_TYPE, ITEM_TYPE_SERIE);
        mImageLoader = ((HBOApplication) this.getApplicationContext()).getImageLoader();
        // getKeywords is assumed non-null here. The loop stops at the first case-insensitive
        // "kids" keyword.
        for (String mKeyword : mItem.getKeywords()) {
            if ("kids".equalsIgnoreCase(mKeyword)) {
                isContentKids = true;
                break;
            }
        }
        isContentSeason = mItemTYPE == ITEM_TYPE_SEASON || mItemTYPE == ITEM_TYPE_EPISODE;

        mScrollView = findViewById(R.id.scroll_view);
        // View.setOnScrollChangeListener exists only from API 23. On older devices, resetGrid is
        // never consumed and the scroll background never animates.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mScrollView.setOnScrollChangeListener((View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) -> {
                // Back at the top, the first season button regains focus when onBackPressed asked
                // for it, and the background snaps to the *0 color. Leaving the top, shown by
                // oldScrollY being 0, fades to the *70 color over 200 ms.
                if (scrollY == 0) {
                    if (resetGrid) {
                        resetGrid = false;
                        seasonsGrid.getChildAt(0).requestFocus();
                    }
                    if (SettingsManager.isKidsMode()) {
                        mScrollView.setBackgroundColor(getResources().getColor(R.color.white0));
                    } else {
                        mScrollView.setBackgroundColor(getResources().getColor(R.color.black0));
                    }
                } else if (oldScrollY == 0) {
                    ObjectAnimator colorAnimation;
                    if (SettingsManager.isKidsMode()) {
                        colorAnimation = ObjectAnimator.ofObject(mScrollView, "backgroundColor", new ArgbEvaluator(), getResources().getColor(R.color.white0), getResources().getColor(R.color.white70));
                    } else {
                        colorAnimation = ObjectAnimator.ofObject(mScrollView, "backgroundColor", new ArgbEvaluator(), getResources().getColor(R.color.black0), getResources().getColor(R.color.black70));
                    }
                    colorAnimation.setDuration(200);
                    colorAnimation.start();
                }
            });
        }
        label_avalable = findViewById(R.id.new_available);
        label_avalable.setTypeface(mGothamMedium);
        mSeasonKidsView = findViewById(R.id.season_kids_view);
        mSeasonKidsView.setVisibility(View.GONE);
        previousSeason = findViewById(R.id.previous_season);
        nextSeason = findViewById(R.id.next_season);
        seasonsGrid = findViewById(R.id.seasons);
        seasonsGrid.setHorizontalMargin(getResources().getDimensionPixelSize(R.dimen.serie_btn_margin));
        episodesKidsGrid = findViewById(R.id.episodes_kids);
        // Five columns per row. The grid height math in setEpisodeList and the row checks in
        // dispatchKeyEvent (positions 0-4 and 5-9) depend on this count.
        episodesKidsGrid.setNumColumns(5);
        // On key-up of play or play/pause, the grid passes the adapter's selected item to the
        // adapter's own listener, as if the card were clicked. Returning true stops the grid from
        // handling the key.
        episodesKidsGrid.setOnKeyInterceptListener((KeyEvent event) -> {
            if (event.getAction() == KeyEvent.ACTION_UP && (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY)) {
                mKidsAdapter.getmListener().onClickedEvent(mKidsAdapter.getItemList().get(mKidsAdapter.getSelectedPosition()));
                return true;
            } else {
                return false;
            }
        });
        mEpisodeKidsGridTitle = findViewById(R.id.kids_episode_title);
        mEpisodeKidsGridTitle.setTypeface(mGothamBook);
        mPoster = findViewById(R.id.poster);
        mPosterMask = findViewById(R.id.poster_mask);
        mTitle = findViewById(R.id.title);

        locals = ((HBOApplication) this.getApplication()).getLocals();
        mCSALevel = findViewById(R.id.csa_level);
        mGenre = findViewById(R.id.genre);

        topbar = findViewById(R.id.top_bar);

        homeTop = topbar.findViewById(R.id.home_text);
        homeKidsTop = topbar.findViewById(R.id.kids_text);
        searchTop = topbar.findViewById(R.id.search_button);
        settingTop = topbar.findViewById(R.id.settings_button);
        // The top bar starts hidden. A click on any of its entries sends MainActivity the entry's
        // id as NEW_PAGE, with CLEAR_TOP, so the stack is cleared back to MainActivity.
        topbar.hideBar();
        topbar.setSelectedInterface(new HeroZoneView.onSelectedInterface() {
            @Override
            public void onSelected(int id) {
            }

            @Override
            public void onClicked(int id) {
                Intent intent = new Intent(SerieKidsDetailActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(MainActivity.NEW_PAGE, id);
                startActivity(intent);
            }
        });
        lockTopBar = findViewById(R.id.kids_top_bar);
        mLockImage = lockTopBar.findViewById(R.id.lock_btn);
        // Up from the lock button goes to the kids entry of the top bar.
        mLockImage.setNextFocusUpId(R.id.kids_text);
        main_grid = findViewById(R.id.main_grid);

        lockTopBar.setRestrictedRequired(true);
        topbar.setRestrictedRequired(true);
        topbar.setLastDisplayIndex(1);
        payment_bar = findViewById(R.id.payment_bar);
        update_payment_text = findViewById(R.id.update_payment_text);
        update_payment_text.setTypeface(mGothamMedium);
        // Fills the payment bar text now. onResume decides whether the bar is visible.
        update_payment_text();
        // SettingsManager keeps this listener until onDestroy removes it.
        SettingsManager.addKidsModeListener(listener);
        // The result arrives through the main-thread scheduler after onCreate returns, so the
        // adapters and buttons created below already exist when the callback uses them.
        getSerieMetadata();
        mPoster.setVisibility(View.VISIBLE);
        mKidsAdapter = new EpisodeVerticalGridAdapter();
        mSeasonAdapter = new SeasonsGridAdapter();
        mAddRemoveBtns = findViewById(R.id.add_remove);
        mAddBtn = findViewById(R.id.btn_add);
        mAddBtn.setAlpha(1f);
        mDeleteBtn = findViewById(R.id.btn_delete);
        mDeleteBtn.setAlpha(1);
        // Focusing either watchlist button scrolls to the top and resets the background. It also
        // makes the season row focusable again with children first, so moving right from the
        // button reaches a season entry.
        mAddBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    mAddBtn.setAlpha(1f);
                } else {
                    mScrollView.smoothScrollTo(0, 0);
                    if (SettingsManager.isKidsMode()) {
                        mScrollView.setBackgroundColor(getResources().getColor(R.color.white0));
                    } else {
                        mScrollView.setBackgroundColor(getResources().getColor(R.color.black0));
                    }
                    mAddBtn.setAlpha(1f);
                    seasonsGrid.setFocusable(true);
                    seasonsGrid.setSelectedPosition(0);
                    seasonsGrid.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                }
            }
        });
        mDeleteBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    mDeleteBtn.setAlpha(1f);
                } else {
                    mScrollView.smoothScrollTo(0, 0);
                    if (SettingsManager.isKidsMode()) {
                        mScrollView.setBackgroundColor(getResources().getColor(R.color.white0));
                    } else {
                        mScrollView.setBackgroundColor(getResources().getColor(R.color.black0));
                    }
                    mDeleteBtn.setAlpha(1f);
                    seasonsGrid.setFocusable(true);
                    seasonsGrid.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                }
            }
        });
        // Adds the series by adding the first episode of the first season. If the season list or
        // its first season is empty, the exception is caught, the GUID stays null and the failure
        // toast below is shown.
        mAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String firstEpisodeID = null;
                try {
                    firstEpisodeID = mListSeason.get(0).getItems().get(0).getGuid();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (firstEpisodeID != null) {
                    // The watchlist is fetched on an io thread. A list of exactly 30 entries is
                    // treated as full and asks the user to drop entry 29 first. Any other size
                    // adds directly.
                    final String itemGuid = firstEpisodeID;
                    ((HBOApplication) getApplication()).getHBOClient().getWatchList().subscribeOn(Schedulers.io()).subscribe(channel -> {
                        Log.i(TAG, " :: watch list size ::" + channel.getItems().size());
                        if (channel != null && channel.getItems().size() == 30) {
                            Item itemToRemove = channel.getItems().get(29);
                            // The message repeats the title and then the description, with
                            // "<Series/Movie title>" replaced by the entry's series name or, if
                            // that is null, its title.
                            TextDialog.Builder builder = new TextDialog.Builder(SerieKidsDetailActivity.this)
                                    .setTitle_2(((HBOApplication) getApplicationContext()).getLocals().getText("ErrorWatchlistFull.title"))
                                    .setMessage_2(((HBOApplication) getApplicationContext()).getLocals().getText("ErrorWatchlistFull.title")
                                            + ", " + ((HBOApplication) getApplicationContext()).getLocals().getText("ErrorWatchlistFull.description").replace("<Series/Movie title>", itemToRemove.getSeries() != null ? itemToRemove.getSeries() : itemToRemove.getTitle()));
                            // Confirm removes the entry and then adds this series. If the removal
                            // fails, its error is ignored and nothing is added.
                            builder.addButton(((HBOApplication) getApplicationContext()).getLocals().getText("Confirm.button").toUpperCase(), (dialogInterface, i) -> {
                                WatchListUtils.deleteFromWatchList(SerieKidsDetailActivity.this, itemToRemove).subscribe(aBoolean -> addSerie(itemGuid), throwable -> { });
                                dialogInterface.dismiss();
                            });
                            builder.addButton(((HBOApplication) getApplicationContext()).getLocals().getText("button.cancel"), (dialogInterface, i) -> dialogInterface.dismiss())
                                    .create().show();
                        } else {
                            addSerie(itemGuid);
                        }
                    }, e -> {
                        Log.i(TAG, " :: error ::" + e);
                    });
                } else {
                    // The same top-of-screen toast layout is used for every watchlist result. Only
                    // the icon and the localized text change.
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    //inflate the layout of the toast
                    View layout = inflater.inflate(R.layout.add_remove_success_view, null);
                    //Inflate the Message from the layout
                    TextView text = (TextView) layout.findViewById(R.id.success_message);
                    ImageView sucessImg = layout.findViewById(R.id.check);
                    sucessImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_remove_failed));
                    text.setText(((HBOApplication) getApplicationContext()).getLocals().getText("ErrorWatchlistNotAdded.toaster"));
                    Toast toast = new Toast(getApplicationContext());
                    //set the gravity of the toast
                    toast.setGravity(Gravity.TOP, 0, 0);
                    //set the toast duration
                    toast.setDuration(Toast.LENGTH_LONG);
                    //add the view of toast layout to toast
                    toast.setView(layout);
                    //display toast
                    toast.show();
                }
            }
        });
        mDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removal works on episode entries. Each watchlist entry whose type is "episode"
                // and whose parent GUID matches a season item of mSerieChannel is removed. The
                // other type codes from the switch are computed but never acted on.
                watchListDisposable = ((HBOApplication) getApplication()).getHBOClient().getWatchList().flatMap(channel -> {
                    List<String> movies_to_remove = new ArrayList<>();
                    for (Item item : channel.getItems()) {
                        int episodesInSerie = 0;
                        switch (Tools.getItemType(item)) {
                            case "episode":
                                episodesInSerie = 0;
                                break;
                            case "movie":
                                episodesInSerie = 1;
                                break;
                            case "season":
                                episodesInSerie = 2;
                                break;
                            case "serie":
                                episodesInSerie = 3;
                                break;
                            case "category":
                                episodesInSerie = 4;
                                break;
                            default:
                                episodesInSerie = -1;
                                break;
                        }
                        if (episodesInSerie == 0) {
                            if (mSerieChannel != null) {
                                for (Item serieItem : mSerieChannel.getItems()) {
                                    // The parent GUID is compared case-insensitively with each
                                    // season item's GUID. The loop breaks after the first match,
                                    // so each watchlist entry is collected at most once.
                                    if (item.getParentGuid().equalsIgnoreCase(serieItem.getGuid())) {
                                        movies_to_remove.add(item.getGuid());
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Each removal yields a boolean, and reduce ANDs them starting from true. For
                    // example, true, false and true give false and the failure toast. With nothing
                    // to remove, the result stays true and the success toast is shown.
                    return Observable.fromIterable(movies_to_remove).flatMapSingle(movie_id -> ((HBOApplication) getApplication()).getHBOClient().removeFromWatchList(movie_id)).reduce(true, (aggregate, next) -> aggregate && next);
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(aBoolean -> {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    //inflate the layout of the toast
                    View layout = inflater.inflate(R.layout.add_remove_success_view, null);
                    //Inflate the Message from the layout
                    TextView text = layout.findViewById(R.id.success_message);
                    ImageView sucessImg = layout.findViewById(R.id.check);
                    // On success, the buttons swap so that Add is shown and focused, and Up from
                    // the episode grid is routed to it. The shared watchlist is also refreshed and
                    // flagged for update elsewhere.
                    if (aBoolean) {
                        sucessImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_remove_success));
                        text.setText(((HBOApplication) getApplicationContext()).getLocals().getText("RemovedFromWatchlist.toaster"));
                        mAddBtn.setVisibility(View.VISIBLE);
                        mAddBtn.requestFocus();
                        episodesKidsGrid.setNextFocusUpId(R.id.btn_add);
                        mDeleteBtn.setVisibility(View.GONE);
                        WatchListUtils.updateWatchList(SerieKidsDetailActivity.this);
                        ((HBOApplication) getApplicationContext()).getLocal_data_helper().setWatchListToUpdate(true);
                    } else {
                        sucessImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_remove_failed));
                        text.setText(((HBOApplication) getApplicationContext()).getLocals().getText("ErrorWatchlistNotRemoved.toaster"));
                    }
                    Toast toast = new Toast(getApplicationContext());
                    //set the gravity of the toast
                    toast.setGravity(Gravity.TOP, 0, 0);
                    //set the toast duration
                    toast.setDuration(Toast.LENGTH_LONG);
                    //add the view of toast layout to toast
                    toast.setView(layout);
                    //display toast
                    toast.show();
                }, e -> {
                    // A failed fetch or removal only logs the error and shows the removal-failure
                    // toast. The buttons are left as they were.
                    Log.i(TAG, " :: error ::" + e);
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    //inflate the layout of the toast
                    View layout = inflater.inflate(R.layout.add_remove_success_view, null);
                    //Inflate the Message from the layout
                    TextView text = (TextView) layout.findViewById(R.id.success_message);
                    ImageView sucessImg = layout.findViewById(R.id.check);
                    sucessImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_remove_failed));
                    text.setText(((HBOApplication) getApplicationContext()).getLocals().getText("ErrorWatchlistNotRemoved.toaster"));
                    Toast toast = new Toast(getApplicationContext());
                    //set the gravity of the toast
                    toast.setGravity(Gravity.TOP, 0, 0);
                    //set the toast duration
                    toast.setDuration(Toast.LENGTH_LONG);
                    //add the view of toast layout to toast
                    toast.setView(layout);
                    //display toast
                    toast.show();
                });
            }
        });
    }

    /**
     * Adds one GUID to the watchlist and reports the result on the main thread. On true, the
     * Delete button replaces Add, takes focus and becomes the Up target of the episode grid. The
     * shared watchlist is refreshed and flagged, mirroring the Delete button's handler. On false
     * or on error, the buttons stay unchanged and only the failure toast is shown.
     */
    private void addSerie(String itemGuid) {

        ((HBOApplication) getApplication()).getHBOClient().addToWatchList(itemGuid)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    //inflate the layout of the toast
                    View layout = inflater.inflate(R.layout.add_remove_success_view, null);
                    //Inflate the Message from the layout
                    TextView text = layout.findViewById(R.id.success_message);
                    ImageView sucessImg = layout.findViewById(R.id.check);
                    if (aBoolean) {
                        sucessImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_remove_success));
                        text.setText(((HBOApplication) getApplicationContext()).getLocals().getText("AddedToWatchlist.toaster"));
                        mDeleteBtn.setVisibility(View.VISIBLE);
                        mDeleteBtn.requestFocus();
                        mAddBtn.setVisibility(View.GONE);
                        episodesKidsGrid.setNextFocusUpId(R.id.btn_delete);
                        WatchListUtils.updateWatchList(SerieKidsDetailActivity.this);
                        ((HBOApplication) getApplicationContext()).getLocal_data_helper().setWatchListToUpdate(true);
                    } else {
                        sucessImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_remove_failed));
                        text.setText(((HBOApplication) getApplicationContext()).getLocals().getText("ErrorWatchlistNotAdded.toaster"));
                    }
                    Toast toast = new Toast(getApplicationContext());
                    //set the gravity of the toast
                    toast.setGravity(Gravity.TOP, 0, 0);
                    //set the toast duration
                    toast.setDuration(Toast.LENGTH_LONG);
                    //add the view of toast layout to toast
                    toast.setView(layout);
                    //display toast
                    toast.show();
                }, e -> {
                    Log.i(TAG, " :: error ::" + e);
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    //inflate the layout of the toast
                    View layout = inflater.inflate(R.layout.add_remove_success_view, null);
                    //Inflate the Message from the layout
                    TextView text = (TextView) layout.findViewById(R.id.success_message);
                    ImageView sucessImg = layout.findViewById(R.id.check);
                    sucessImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_remove_failed));
                    text.setText(((HBOApplication) getApplicationContext()).getLocals().getText("ErrorWatchlistNotAdded.toaster"));
                    Toast toast = new Toast(getApplicationContext());
                    //set the gravity of the toast
                    toast.setGravity(Gravity.TOP, 0, 0);
                    //set the toast duration
                    toast.setDuration(Toast.LENGTH_LONG);
                    //add the view of toast layout to toast
                    toast.setView(layout);
                    //display toast
                    toast.show();

                });
    }

    /**
     * Set by onBackPressed and consumed by the scroll listener once the view is back at the top.
     * This two-step hand-off refocuses the first season button only after the smooth scroll has
     * finished.
     */
    private boolean resetGrid = false;

    /**
     * Reapplies colors and fonts when kids mode changes and redraws the episode cards. The
     * watchlist buttons are hidden in kids mode. Entering kids mode also pads the season row and
     * sends Down from the lock button to the seasons.
     */
    private SettingsManager.KidsModeListener listener = new SettingsManager.KidsModeListener() {
        @Override
        public void onModeChanged(boolean mode) {
            setUIbackground();
            if (mKidsAdapter != null)
                mKidsAdapter.notifyDataSetChanged();
            // Leaving kids mode only shows the buttons again. The padding and focus routes set
            // when entering kids mode are left as they are.
            mAddRemoveBtns.setVisibility(mode ? View.GONE : View.VISIBLE);
            if (mode) {
                if (seasonsGrid.getAdapter() != null)
                    seasonsGrid.getAdapter().notifyDataSetChanged();
                seasonsGrid.setPadding(getResources().getDimensionPixelSize(R.dimen.app_padding), 0, getResources().getDimensionPixelSize(R.dimen.app_padding), 0);
                seasonsGrid.setClipToPadding(false);
                mLockImage.setNextFocusDownId(R.id.seasons);
            }
        }
    };
    private Disposable watchListDisposable;
    /**
     * Created with the activity, on the main thread, so the delayed refresh in onActivityResult
     * runs on the main thread. onDestroy clears its pending callbacks.
     */
    private final Handler mRefreshHandler = new Handler();

    /**
     * The first Back press while scrolled down clears the grid selection, scrolls to the top,
     * focuses the season row and sets resetGrid. Only a Back press at the top leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (mScrollView.getScrollY() != 0) {
            episodesKidsGrid.setSelectedPosition(0);
            episodesKidsGrid.setSelected(false);
            mScrollView.smoothScrollTo(0, 0);
            if (episodesKidsGrid.getAdapter() != null && episodesKidsGrid.getAdapter() != null) {
                ((EpisodeVerticalGridAdapter) episodesKidsGrid.getAdapter()).setSelectedPosition(-1);
                ((EpisodeVerticalGridAdapter) episodesKidsGrid.getAdapter()).notifyDataSetChanged();
            }
            seasonsGrid.requestFocus();
            resetGrid = true;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Runs on every resume. If the client has no active product yet, it restores kids mode from
     * local storage and runs discover, init_account and account_details in sequence. Otherwise it
     * only fetches account_details.
     */
    @Override
    public void onResume() {
        super.onResume();
        setUIbackground();
        if (((HBOApplication) getApplicationContext()).getHBOClient().getActive_product() == null) {
            SettingsManager.setKidsMode(((HBOApplication) getApplicationContext()).getLocal_data_helper().isKidsMode(), this);
            paimentDisposable = ((HBOApplication) getApplication())
                    .getHBOClient()
                    .discover(((HBOApplication) getApplication()).getLocal_data_helper().getUserMail())
                    .flatMap((Function<Integer, SingleSource<Integer>>) integer -> ((HBOApplication) getApplication())
                            .getHBOClient()
                            .init_account(((HBOApplication) getApplication()).getLocal_data_helper().getDeviceId(), ((HBOApplication) getApplication()).getLocal_data_helper().getDeviceToken()))
                    .flatMap((Function<Integer, SingleSource<Account>>) integer -> ((HBOApplication) getApplicationContext())
                            .getHBOClient()
                            .account_details(((HBOApplication) getApplication()).getLocal_data_helper().getDeviceId(), ((HBOApplication) getApplication()).getLocal_data_helper().getDeviceToken()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(account -> {
                        // The states pending, overdue, suspended and closed, compared in lower
                        // case, show the payment bar and mark the application as restricted. Any
                        // other state hides the bar and lifts the restriction. Errors are only
                        // printed, so the bar keeps its last state.
                        if (account.getAccountState().toLowerCase().equals("pending") || account.getAccountState().toLowerCase().equals("overdue") || account.getAccountState().toLowerCase().equals("suspended") || account.getAccountState().toLowerCase().equals("closed")) {
                            payment_bar.setVisibility(View.VISIBLE);
                            ((HBOApplication) getApplicationContext()).setRestricted(true);
                        } else {
                            payment_bar.setVisibility(View.GONE);
                            ((HBOApplication) getApplicationContext()).setRestricted(false);
                        }
                    }, e -> e.printStackTrace());
        } else {
            paimentDisposable = ((HBOApplication) getApplicationContext())
                    .getHBOClient()
                    .account_details(((HBOApplication) getApplication()).getLocal_data_helper().getDeviceId(), ((HBOApplication) getApplication()).getLocal_data_helper().getDeviceToken())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(account -> {
                        if (account.getAccountState().toLowerCase().equals("pending") || account.getAccountState().toLowerCase().equals("overdue") || account.getAccountState().toLowerCase().equals("suspended") || account.getAccountState().toLowerCase().equals("closed")) {
                            payment_bar.setVisibility(View.VISIBLE);
                            ((HBOApplication) getApplicationContext()).setRestricted(true);
                        } else {
                            payment_bar.setVisibility(View.GONE);
                            ((HBOApplication) getApplicationContext()).setRestricted(false);
                        }
                    }, e -> e.printStackTrace());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The lock bar's internal visible flag is cleared while paused. setUIbackground in
        // onResume sets it again for kids content with a PIN.
        lockTopBar.setVisile(false);
    }

    @Override
    public void onDestroy() {
        // Disposes the three in-flight requests, so their callbacks do not touch views of a
        // destroyed activity.
        if (dhome != null) dhome.dispose();
        if (paimentDisposable != null) paimentDisposable.dispose();
        if (watchListDisposable != null) watchListDisposable.dispose();
        // Drops a pending post-playback refresh. Without this, the delayed request from
        // onActivityResult could still start after destruction.
        mRefreshHandler.removeCallbacksAndMessages(null);
        // The listener list in SettingsManager would otherwise keep a reference to this activity
        // after it is destroyed.
        SettingsManager.removeKidsModeListener(listener);
        super.onDestroy();
    }

    /**
     * The checks run in order and the first matching branch decides. Only the last-row check below
     * runs in addition to them. Anything not consumed goes to the normal dispatch.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While left or right is held on an episode card, only repeats 0, 4, 8 and so on pass
        // through. Repeats 1, 2 and 3 are consumed, which slows fast scrolling through the grid.
        if ((getCurrentFocus() instanceof MovieCell) && event.getRepeatCount() % 4 != 0 && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            return true;
        } else if (getCurrentFocus() instanceof SerieSeasonButton && seasonsGrid.getSelectedPosition() == 0 && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mAddRemoveBtns.getVisibility() == View.VISIBLE && mAddBtn.getVisibility() == View.VISIBLE)
                mAddBtn.requestFocus();
            else if (mAddRemoveBtns.getVisibility() == View.VISIBLE && mDeleteBtn.getVisibility() == View.VISIBLE)
                mDeleteBtn.requestFocus();
            return true;
        } else if (getCurrentFocus() instanceof MovieCell && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0 && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && mKidsAdapter.getSelectedPosition() < 10 && 5 <= mKidsAdapter.getSelectedPosition() && mScrollView.getScrollY() > Tools.convertPXtoDP(this, 140)) {
            mScrollView.smoothScrollTo(0, Tools.convertPXtoDP(this, 140));
            return false;
        } else if (getCurrentFocus() instanceof MovieCell && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0 && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && 5 > mKidsAdapter.getSelectedPosition() && mKidsAdapter.getSelectedPosition() >= 0) {
            mScrollView.smoothScrollTo(0, Tools.convertPXtoDP(this, 140));
            return false;
        } else if (event.getAction() == KeyEvent.ACTION_UP && event.getRepeatCount() == 0 && !(getCurrentFocus() instanceof MovieCell)) {
            if (mKidsAdapter != null)
                mKidsAdapter.setSelectedPosition(-1);
        }

        // When the current item is among the last five, down jumps to the last child. For example,
        // with 12 items, indices 7 to 11 qualify and focus goes to child 11. indexOf gives -1 for
        // an item not in the list, which never qualifies.
        if (getCurrentFocus() instanceof MovieCell && mKidsAdapter != null && mCurrentItem != null) {
            if (mKidsAdapter.getItemList().size() > 0) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && mKidsAdapter.getItemList().indexOf(mCurrentItem) < mKidsAdapter.getItemList().size() && mKidsAdapter.getItemList().indexOf(mCurrentItem) > mKidsAdapter.getItemList().size() - 6 && event.getAction() == KeyEvent.ACTION_DOWN) {
                    episodesKidsGrid.getChildAt(mKidsAdapter.getItemList().size() - 1).requestFocus();
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Resolves the series page URI from baseItem's type. For a season, it uses the parent folder
     * URI. For a series, it uses its link. For an episode, it first loads the episode's parent
     * page, keeps its header in mItem, and uses that header's parent folder URI. Any other type
     * keeps the initial source unchanged.
     */
    private Observable<List<Channel>> createRequest() {
        Single<String> source = Single.just("");
        switch (Tools.getItemType(baseItem)) {
            case "season":
                source = Single.just(baseItem.getParentFolderUri());
                break;
            case "serie":
                source = Single.just(baseItem.getLink());
                break;
            case "episode":
                source = source
                        .flatMap(empty -> ((HBOApplication) this.getApplicationContext())
                                .getHBOClient().getPage(baseItem.getParentFolderUri(), true, true))
                        .map(channel -> {
                            mItem = channel.getHeader();
                            return channel.getHeader().getParentFolderUri();
                        });
                break;
        }
        // The series page is stored in mSerieChannel before the seasons load, so callers can read
        // it once the final list arrives.
        return source
                .flatMap(uri -> ((HBOApplication) this.getApplicationContext())
                        .getHBOClient().getPage(uri, true, false)).toObservable()
                .flatMap(channel -> {
                    mSerieChannel = channel;
                    // Each season item's link page is requested, and Objects.requireNonNull fails
                    // the whole chain if the items list or any link is null. One failed season
                    // page fails the request.
                    return Observable.fromIterable(Objects.requireNonNull(channel.getItems()))
                            .flatMap(seasonItem -> ((HBOApplication) this.getApplicationContext())
                                    .getHBOClient().getPage(Objects.requireNonNull(seasonItem.getLink()), true, false).toObservable())
                            .toList().toObservable()
                            .map(seasonChannels -> {
                                List<Channel> seasonChannelList = new ArrayList<>();
                                for (Item serieItem : channel.getItems()) {
                                    for (Channel seasonChannel : seasonChannels) {
                                        if (serieItem != null && seasonChannel != null && seasonChannel.getHeader() != null
                                                && Objects.equals(serieItem.getCategory(), seasonChannel.getHeader().getCategory())
                                                && Objects.equals(serieItem.getTitle(), seasonChannel.getHeader().getTitle())) {
                                            seasonChannelList.add(seasonChannel);
                                            break;
                                        }
                                    }
                                }
                                return seasonChannelList;
                            });
                });
    }

    /**
     * Rebuilds the season row after playback from fresh season data. The first entry is the
     * episode to resume, or a placeholder titled "series.overview" when watching is finished or
     * "series.startWatching" when nothing was started. The series items follow, unless a kids
     * series has exactly one season.
     */
    private void getSerieLastEpisode(List<Channel> channelSeason) {
        mListSeason = channelSeason;
        List<Item> itemList = new ArrayList<>();
        Item mLastItem = new Item();
        episodeToplay = null;
        isFinishWatching = false;
        for (int i = 0; i < mListSeason.size(); i++) {
            Channel channel_ = mListSeason.get(i);
            for (int j = 0; j < channel_.getItems().size(); j++) {
                Item item_ = channel_.getItems().get(j);
                // An episode counts as started once its bookmark passes 5% of its duration. Under
                // 95%, that episode is the one to resume. For example, duration 1000 and bookmark
                // 400 resume it. Later matches overwrite earlier ones, so the last qualifying
                // episode in series order wins.
                if (item_.getBookmark() > 5 * (item_.getDuration()) / 100) {
                    if (item_.getBookmark() < 95 * (item_.getDuration()) / 100) {
                        episodeToplay = item_;
                    } else {
                        // if next episode
                        if (channel_.getItems().size() > j + 1) {
                            // At 95% or more, the next episode of the same season is resumed. For
                            // the last episode of a season, the first episode of the next season
                            // is resumed.
                            episodeToplay = channel_.getItems().get(j + 1);
                        } else {
                            if (mListSeason.size() > i + 1) {
                                episodeToplay = mListSeason.get(i + 1).getItems().get(0);
                            } else {
                                // Only reachable from the last episode of the last season. Once
                                // set, it outranks episodeToplay in the choice below.
                                isFinishWatching = true;
                            }
                        }
                    }
                }
            }
        }
        if (isFinishWatching) {
            mLastItem.setTitle(locals.getText("series.overview"));
        } else if (episodeToplay != null) {
            mLastItem = episodeToplay;
        } else {
            mLastItem.setTitle(locals.getText("series.startWatching"));
        }
        itemList.add(mLastItem);
        // A kids series with a single season shows only the resume entry, without season buttons.
        if (mSerieChannel.getItems().size() == 1 && isContentKids) {
            // skip
        } else {
            for (int i = 0; i < mSerieChannel.getItems().size(); i++) {
                Item item = mSerieChannel.getItems().get(i);
                itemList.add(item);
            }
        }
        mSeasonAdapter.setItemList(itemList);
        mSeasonAdapter.notifyDataSetChanged();
    }

    /**
     * Runs the first full load. On success, it fills the title, genre, resume entry, season row,
     * watchlist buttons and rating badge, then opens either the season named by the intent item or
     * the default view. On failure, it shows an error popup that can retry or close the screen.
     */
    private void getSerieMetadata() {
        dhome = createRequest()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(channelSeason -> {
                    mListSeason = channelSeason;
                    mEpisodeKidsGridTitle.setText(((HBOApplication) getApplicationContext()).getLocals().getText("series.episodes"));
                    // At least one season is required. An empty list throws here, inside the
                    // success callback.
                    Channel channel = mListSeason.get(0);
                    firstSeason = channel;
                    mTitle.setText(mSerieChannel.getHeader().getTitle());
                    image_loader.setVisibility(View.GONE);
                    // Genre text and kids detection both come from the first episode of the first
                    // season. A ", " is added before every keyword after the first.
                    for (int i = 0; i < channel.getItems().get(0).getKeywords().size(); i++) {
                        if (i > 0 && i < channel.getItems().get(0).getKeywords().size()) {
                            mGenreText = mGenreText + ", ";
                        }
                        mGenreText = mGenreText + channel.getItems().get(0).getKeywords().get(i);
                        if ("kids".equalsIgnoreCase(channel.getItems().get(0).getKeywords().get(i))) {
                            isContentKids = true;
                        }
                    }
                    // Reapplies the background only when the kids flag is now set. The flag may
                    // have turned true just above.
                    if (isContentKids) {
                        setUIbackground();
                    }

                    mGenre.setText(mGenreText);
                    List<Item> itemList = new ArrayList<>();
                    episodeToplay = null;
                    isFinishWatching = false;
                    // Uses the same resume scan as getSerieLastEpisode. The branches below differ
                    // only in how the first entry's title is finally set.
                    for (int i = 0; i < mListSeason.size(); i++) {
                        Channel channel_ = mListSeason.get(i);
                        for (int j = 0; j < channel_.getItems().size(); j++) {
                            Item item_ = channel_.getItems().get(j);
                            if (item_.getBookmark() > 5 * (item_.getDuration()) / 100) {
                                if (item_.getBookmark() < 95 * (item_.getDuration()) / 100) {
                                    episodeToplay = item_;
                                } else {
                                    // if next episode
                                    if (channel_.getItems().size() > j + 1) {
                                        episodeToplay = channel_.getItems().get(j + 1);
                                    } else {
                                        if (mListSeason.size() > i + 1) {
                                            episodeToplay = mListSeason.get(i + 1).getItems().get(0);
                                        } else {
                                            isFinishWatching = true;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (isFinishWatching) {
                        firstItem.setTitle(locals.getText("series.overview"));
                    } else if (episodeToplay != null) {
                        firstItem = episodeToplay;
                    } else {
                        firstItem.setTitle(locals.getText("series.startWatching"));
                    }
                    // firstItem is added by reference. Setting its title again further down
                    // changes what the season row shows, without rebuilding the list.
                    itemList.add(firstItem);
                    // Stays -1 unless the intent item matches a season. The final branch of this
                    // callback uses it to choose between opening that season and showing the
                    // default view.
                    int initialSeasonIndex = -1;
                    if (SettingsManager.isKidsMode()) {
                        mLockImage.setNextFocusDownId(R.id.seasons);
                        seasonsGrid.setNextFocusUpId(R.id.lock_btn);
                    }
                    if (mSerieChannel.getItems().size() == 1 && isContentKids) {
                        // skip
                    } else {
                        for (int i = 0; i < mSerieChannel.getItems().size(); i++) {
                            Item item = mSerieChannel.getItems().get(i);
                            itemList.add(item);
                            // The intent item's shortcut GUID, or its own GUID when that is null,
                            // is matched against each season's shortcut GUID. The index is i + 1
                            // because entry 0 is the resume entry. For example, a match on the
                            // second season gives 2.
                            String currentSeasonGuid = mItem.getShortcutToGuid() != null ? mItem.getShortcutToGuid() : mItem.getGuid();
                            if (currentSeasonGuid.equalsIgnoreCase(item.getShortcutToGuid())) {
                                initialSeasonIndex = i + 1;
                            }
                        }
                    }
                    if (isContentKids) {
                        mSeasonKidsView.setVisibility(View.VISIBLE);
                    }
                    // Outside kids mode, watchlist status comes from the application's cached
                    // watchlist. A series counts as added when any "episode" entry's parent GUID
                    // equals one of its season GUIDs, the same rule the Delete button uses.
                    if (!SettingsManager.isKidsMode()) {
                        mAddRemoveBtns.setVisibility(View.VISIBLE);
                        boolean watchlist_status = false;
                        if (((HBOApplication) getApplication()).getmWatchListChannel() != null && ((HBOApplication) getApplication()).getmWatchListChannel().getItems().size() > 0) {
                            for (Item item : ((HBOApplication) getApplication()).getmWatchListChannel()
                                    .getItems()) {
                                int episodesInSerie = 0;
                                switch (Tools.getItemType(item)) {

                                    case "episode":
                                        episodesInSerie = 0;
                                        break;
                                    case "movie":
                                        episodesInSerie = 1;
                                        break;
                                    case "season":
                                        episodesInSerie = 2;
                                        break;

                                    case "serie":
                                        episodesInSerie = 3;
                                        break;
                                    case "category":
                                        episodesInSerie = 4;
                                        break;
                                    default:
                                        episodesInSerie = -1;
                                        break;
                                }
                                if (episodesInSerie == 0) {
                                    if (mSerieChannel != null) {
                                        for (Item serieItem : mSerieChannel.getItems()) {
                                            if (item.getParentGuid().equalsIgnoreCase(serieItem.getGuid())) {
                                                watchlist_status = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }

                        }
                        // Left from the season row, Down from the lock button and Up from the
                        // episode grid are all routed to whichever button is shown.
                        if (watchlist_status) {
                            mAddBtn.setVisibility(View.GONE);
                            mDeleteBtn.setVisibility(View.VISIBLE);
                            seasonsGrid.setNextFocusLeftId(R.id.btn_delete);
                            mLockImage.setNextFocusDownId(R.id.btn_delete);
                            episodesKidsGrid.setNextFocusUpId(R.id.btn_delete);

                        } else {
                            mAddBtn.setVisibility(View.VISIBLE);
                            mDeleteBtn.setVisibility(View.GONE);
                            episodesKidsGrid.setNextFocusUpId(R.id.btn_add);

                            seasonsGrid.setNextFocusLeftId(R.id.btn_add);
                            mLockImage.setNextFocusDownId(R.id.btn_add);
                        }
                    } else {
                        // In kids mode, the buttons are hidden and the season row is padded on
                        // both sides with clipping off, so the first and last entries are not cut
                        // at the edges.
                        mAddRemoveBtns.setVisibility(View.GONE);
                        seasonsGrid.setPadding(getResources().getDimensionPixelSize(R.dimen.app_padding), 0, getResources().getDimensionPixelSize(R.dimen.app_padding), 0);
                        seasonsGrid.setClipToPadding(false);
                        mLockImage.setNextFocusDownId(R.id.seasons);
                    }
                    mSeasonAdapter.setItemList(itemList);
                    // When resuming, episodeToplay itself is retitled with
                    // "series.seasonEpisode.short", where {season} and {episode} are filled in.
                    // That episode object is also in mListSeason, so it carries the new title
                    // there too.
                    if (isFinishWatching) {
                        firstItem.setTitle(locals.getText("series.overview"));
                    } else if (episodeToplay != null) {
                        String episodeSE = locals.getText("series.seasonEpisode.short").replace("{season}", "" + episodeToplay.getSeason()).replace("{episode}", "" + episodeToplay.getEpisodeInSeason());
                        firstItem = episodeToplay;
                        firstItem.setTitle(episodeSE);
                    } else {
                        firstItem.setTitle(locals.getText("series.startWatching"));
                    }
                    seasonsGrid.setAdapter(mSeasonAdapter);

                    // Clicks on season entries are handled by SerieKidsSeasonListener, which
                    // receives this activity.
                    SeasonsGridAdapter.HBOSeasonClickListener mSeasonClickListener = new SerieKidsSeasonListener(SerieKidsDetailActivity.this);
                    mSeasonAdapter.addHBOSeasonClickListener(mSeasonClickListener);
                    Log.i(TAG, "initialSeasonIndex::" + initialSeasonIndex);
                    seasonsGrid.requestFocus();
                    // With no season buttons, the resume entry is marked selected.
                    if (mSerieChannel.getItems().size() == 1 && isContentKids) {
                        if (mSeasonAdapter != null) {
                            mSeasonAdapter.setSelectedPosition(0);
                        }
                    }

                    // The badge uses the first episode's rating level, and -1 hides it. Under
                    // isEspa, 0 hides it, and 17, 4, 9, 13 and 15 show "TP", "7", "12", "16" and
                    // "18" on blue, yellow or red badges. Any other value above 16 shows "X".
                    // Other values leave the badge as it was. Under isNordic, the number is shown
                    // on a grey badge.
                    int rating = channel.getItems().get(0).getRatingLevel();
                    if (rating != -1) {
                        if (((HBOApplication) getApplicationContext()).isEspa()) {
                            if (rating == 0) {
                                mCSALevel.setVisibility(View.GONE);
                            } else {
                                if (rating == 17) {
                                    mCSALevel.setText("TP");
                                    mCSALevel.setBackground(getResources().getDrawable(R.drawable.rating_blue_icon));
                                    mCSALevel.setVisibility(View.VISIBLE);
                                } else if (rating == 4) {
                                    mCSALevel.setText("7");
                                    mCSALevel.setBackground(getResources().getDrawable(R.drawable.rating_blue_icon));
                                    mCSALevel.setVisibility(View.VISIBLE);
                                } else if (rating == 9) {
                                    mCSALevel.setText("12");
                                    mCSALevel.setBackground(getResources().getDrawable(R.drawable.rating_yellow_icon));
                                    mCSALevel.setVisibility(View.VISIBLE);
                                } else if (rating == 13) {
                                    mCSALevel.setText("16");
                                    mCSALevel.setBackground(getResources().getDrawable(R.drawable.rating_yellow_icon));
                                    mCSALevel.setVisibility(View.VISIBLE);
                                } else if (rating == 15) {
                                    mCSALevel.setText("18");
                                    mCSALevel.setBackground(getResources().getDrawable(R.drawable.rating_red_icon));
                                    mCSALevel.setVisibility(View.VISIBLE);
                                } else if (rating > 16) {
                                    mCSALevel.setText("X");
                                    mCSALevel.setBackground(getResources().getDrawable(R.drawable.rating_red_icon));
                                    mCSALevel.setVisibility(View.VISIBLE);
                                }
                            }
                        } else if (((HBOApplication) getApplicationContext()).isNordic()) {
                            mCSALevel.setBackground(getResources().getDrawable(R.drawable.rating_grey_icon));
                            mCSALevel.setText("" + rating);
                            mCSALevel.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mCSALevel.setVisibility(View.GONE);
                    }
                    // A season named by the intent item is scrolled to and opened through the
                    // adapter's own click path. Otherwise, kids content loads the first season's
                    // episodes, entry 0 is selected, and the series hero image becomes the poster
                    // when it exists.
                    if (initialSeasonIndex > 0) {
                        seasonsGrid.smoothScrollToPosition(initialSeasonIndex);
                        ((SeasonsGridAdapter) seasonsGrid.getAdapter()).onClickSeason(initialSeasonIndex);
                    } else {
                        if (isContentKids) {
                            setEpisodeList(null, 0, false);
                        }
                        if (mSeasonAdapter != null) {
                            mSeasonAdapter.setSelectedPosition(0);
                        }
                        if (mSerieChannel.getHeader().getThumbnail(ThumbnailProfiles.cardHeroBackground) != null) {
                            setPoster(mSerieChannel.getHeader().getThumbnail(ThumbnailProfiles.cardHeroBackground).getUrl());
                        }
                    }

                }, e -> {
                    e.printStackTrace();
                    // Clearing dhome lets the popup's second callback tell whether a retry was
                    // started. getSerieMetadata assigns dhome again at once, so only the no-retry
                    // case finishes the activity.
                    dhome = null;
                    final ErrorHandling.ErrorReturned error = ErrorHandling.Companion.parseNetworkResponse(e);

                    HBOErrorManager.displayErrorPopup(SerieKidsDetailActivity.this, error, true, dialog -> {
                        // Only maintenance, generic and no-connection errors trigger a retry from
                        // the first callback.
                        if (error == ErrorHandling.ErrorReturned.MAINTENANCE_MODE || error == ErrorHandling.ErrorReturned.GENERIC_ERROR || error == ErrorHandling.ErrorReturned.NO_CONNEXION) {
                            getSerieMetadata();
                        }
                    }, dialog -> {
                        if (dhome == null) {
                            this.finish();
                        }
                    });

                });
    }

    /**
     * Set by each setEpisodeList load to the season whose episodes the grid shows.
     */
    Channel mCurrentChannel;

    /**
     * Selects season row entry index and, for kids content only, sets the poster and reloads the
     * episode grid. Index 0 stands for the resume entry and shows the first season. A higher index
     * looks for the season whose header title equals item's title, ignoring case. Without kids
     * content, only the selection changes.
     */
    final void setEpisodeList(Item item, int index, boolean switchToGridEpisode) {
        if (mSeasonAdapter != null) {
            mSeasonAdapter.setSelectedPosition(index);
        }
        if (isContentKids) {
            mSeasonKidsView.setVisibility(View.VISIBLE);
            // Poster choice: index 0 uses the first season's hero background. A higher index uses
            // item's hero background. Without either, a placeholder matching isEspa or isNordic
            // and the current mode is shown.
            if (index == 0 && mListSeason.get(0).getHeader().getThumbnail(ThumbnailProfiles.cardHeroBackground) != null) {
                setPoster(mListSeason.get(0).getHeader().getThumbnail(ThumbnailProfiles.cardHeroBackground).getUrl());
            } else if (item != null && item.getThumbnail(ThumbnailProfiles.cardHeroBackground) != null) {
                setPoster(item.getThumbnail(ThumbnailProfiles.cardHeroBackground).getUrl());
            } else {
                if (SettingsManager.isKidsMode()) {
                    if (((HBOApplication) getApplicationContext()).isEspa()) {
                        mPoster.setImageDrawable(getResources().getDrawable(R.drawable.image_hbo_esp_kid_season_placeholder));
                    } else if (((HBOApplication) getApplicationContext()).isNordic()) {
                        mPoster.setImageDrawable(getResources().getDrawable(R.drawable.image_hbo_nor_kid_season_placeholder));
                    }
                } else {
                    if (((HBOApplication) getApplicationContext()).isEspa()) {
                        mPoster.setImageDrawable(getResources().getDrawable(R.drawable.hbo_esp_season_placeholder));
                    } else if (((HBOApplication) getApplicationContext()).isNordic()) {
                        mPoster.setImageDrawable(getResources().getDrawable(R.drawable.hbo_nor_season_placeholder));
                    }
                }
                mPoster.setVisibility(View.VISIBLE);
            }
            // Any earlier load is disposed, so a slower older response cannot overwrite the newer
            // season.
            if (dhome != null) dhome.dispose();
            // Seasons are fetched again on each call rather than read from mListSeason, so
            // bookmarks are current when the grid is built.
            dhome = createRequest()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((channelSeason) -> {
                        mListSeason = channelSeason;
                        for (int k = 0; k < mListSeason.size(); k++) {
                            Channel channel_ = mListSeason.get(k);
                            // Reset on every pass, so after the loop it is non-null only if the
                            // loop broke on a match.
                            mCurrentChannel = null;
                            if (index > 0 && channel_.getHeader() != null && item != null && channel_.getHeader().getTitle().equalsIgnoreCase(item.getTitle())) {
                                mCurrentChannel = channel_;
                                // With switchToGridEpisode and an existing adapter, the list is
                                // swapped in place. Otherwise, a new adapter is built and the grid
                                // is resized to fit all rows, because nested scrolling is off and
                                // the outer ScrollView does the scrolling.
                                if (episodesKidsGrid.getAdapter() != null && switchToGridEpisode) {
                                    ((EpisodeVerticalGridAdapter) episodesKidsGrid.getAdapter()).setNewItemList(mCurrentChannel.getItems());
                                    ((EpisodeVerticalGridAdapter) episodesKidsGrid.getAdapter()).notifyDataSetChanged();
                                } else {
                                    mKidsAdapter = new EpisodeVerticalGridAdapter();
                                    int height = 0;
                                    // rows = ceil(count / 5) and height = rows × (item height + 2
                                    // × vertical margin) + top padding. For example, 10 items give
                                    // 2 rows and 12 items give 3. With 0 items, only the padding
                                    // is left.
                                    if (mCurrentChannel.getItems().size() % 5 == 0) {
                                        height = (mCurrentChannel.getItems().size() / 5) * (getResources().getDimensionPixelSize(R.dimen.vertical_grid_item_height) + getResources().getDimensionPixelSize(R.dimen.vertical_grid_vertical_margin) * 2) + getResources().getDimensionPixelSize(R.dimen.vertical_grid_padding_top);

                                    } else {
                                        height = ((mCurrentChannel.getItems().size() / 5) + 1) * (getResources().getDimensionPixelSize(R.dimen.vertical_grid_item_height) + getResources().getDimensionPixelSize(R.dimen.vertical_grid_vertical_margin) * 2) + getResources().getDimensionPixelSize(R.dimen.vertical_grid_padding_top);
                                    }
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                                    episodesKidsGrid.setLayoutParams(layoutParams);
                                    mKidsAdapter.setItemList(mCurrentChannel.getItems(), new SerieKidsEpisodeGridCardListener(SerieKidsDetailActivity.this));
                                    mKidsAdapter.isContentToPlay(true);
                                    episodesKidsGrid.setAdapter(mKidsAdapter);
                                    ViewCompat.setNestedScrollingEnabled(episodesKidsGrid, false);
                                }
                                break;
                            }
                        }

                        // With no match, including index 0 or a null item, the first season is
                        // shown.
                        if (mCurrentChannel == null) {
                            mCurrentChannel = mListSeason.get(0);
                            if ((EpisodeVerticalGridAdapter) episodesKidsGrid.getAdapter() != null && switchToGridEpisode) {
                                ((EpisodeVerticalGridAdapter) episodesKidsGrid.getAdapter()).setNewItemList(mCurrentChannel.getItems());
                                ((EpisodeVerticalGridAdapter) episodesKidsGrid.getAdapter()).notifyDataSetChanged();
                            } else {
                                mKidsAdapter = new EpisodeVerticalGridAdapter();
                                int height = 0;
                                if (mCurrentChannel.getItems().size() % 5 == 0) {
                                    height = (mCurrentChannel.getItems().size() / 5) * (getResources().getDimensionPixelSize(R.dimen.vertical_grid_item_height) + getResources().getDimensionPixelSize(R.dimen.vertical_grid_vertical_margin) * 2) + getResources().getDimensionPixelSize(R.dimen.vertical_grid_padding_top);

                                } else {
                                    height = ((mCurrentChannel.getItems().size() / 5) + 1) * (getResources().getDimensionPixelSize(R.dimen.vertical_grid_item_height) + getResources().getDimensionPixelSize(R.dimen.vertical_grid_vertical_margin) * 2) + getResources().getDimensionPixelSize(R.dimen.vertical_grid_padding_top);
                                }
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                                episodesKidsGrid.setLayoutParams(layoutParams);
                                mKidsAdapter.setItemList(mCurrentChannel.getItems(), new SerieKidsEpisodeGridCardListener(SerieKidsDetailActivity.this));
                                mKidsAdapter.isContentToPlay(true);
                                episodesKidsGrid.setAdapter(mKidsAdapter);
                                ViewCompat.setNestedScrollingEnabled(episodesKidsGrid, false);
                            }
                        }


                        // Consumes the focus request only after the grid holds the new list.
                        if (isEpisodeGridTofocus) {
                            episodesKidsGrid.requestFocus();
                            isEpisodeGridTofocus = false;
                        }

                    }, e -> {
                        // On failure, the same selection runs over the previous mListSeason, so
                        // the grid still shows the last loaded seasons.
                        e.printStackTrace();
                        for (int k = 0; k < mListSeason.size(); k++) {
                            Channel channel_ = mListSeason.get(k);
                            mCurrentChannel = null;
                            if (index > 0 && channel_.getHeader() != null && item != null && channel_.getHeader().getTitle().equalsIgnoreCase(item.getTitle())) {
                                mCurrentChannel = channel_;
                                if (episodesKidsGrid.getAdapter() != null && switchToGridEpisode) {
                                    ((EpisodeVerticalGridAdapter) episodesKidsGrid.getAdapter()).setNewItemList(mCurrentChannel.getItems());
                                    ((EpisodeVerticalGridAdapter) episodesKidsGrid.getAdapter()).notifyDataSetChanged();
                                } else {
                                    mKidsAdapter = new EpisodeVerticalGridAdapter();
                                    int height = 0;
                                    if (mCurrentChannel.getItems().size() % 5 == 0) {
                                        height = (mCurrentChannel.getItems().size() / 5) * (getResources().getDimensionPixelSize(R.dimen.vertical_grid_item_height) + getResources().getDimensionPixelSize(R.dimen.vertical_grid_vertical_margin) * 2) + getResources().getDimensionPixelSize(R.dimen.vertical_grid_padding_top);

                                    } else {
                                        height = ((mCurrentChannel.getItems().size() / 5) + 1) * (getResources().getDimensionPixelSize(R.dimen.vertical_grid_item_height) + getResources().getDimensionPixelSize(R.dimen.vertical_grid_vertical_margin) * 2) + getResources().getDimensionPixelSize(R.dimen.vertical_grid_padding_top);
                                    }
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                                    episodesKidsGrid.setLayoutParams(layoutParams);
                                    mKidsAdapter.setItemList(mCurrentChannel.getItems(), new SerieKidsEpisodeGridCardListener(SerieKidsDetailActivity.this));
                                    mKidsAdapter.isContentToPlay(true);
                                    episodesKidsGrid.setAdapter(mKidsAdapter);
                                    ViewCompat.setNestedScrollingEnabled(episodesKidsGrid, false);
                                }
                                break;
                            }
                        }
                        if (mCurrentChannel == null) {
                            mCurrentChannel = mListSeason.get(0);
                            if ((EpisodeVerticalGridAdapter) episodesKidsGrid.getAdapter() != null && switchToGridEpisode) {
                                ((EpisodeVerticalGridAdapter) episodesKidsGrid.getAdapter()).setNewItemList(mCurrentChannel.getItems());
                                ((EpisodeVerticalGridAdapter) episodesKidsGrid.getAdapter()).notifyDataSetChanged();
                            } else {
                                mKidsAdapter = new EpisodeVerticalGridAdapter();
                                int height = 0;
                                if (mCurrentChannel.getItems().size() % 5 == 0) {
                                    height = (mCurrentChannel.getItems().size() / 5) * (getResources().getDimensionPixelSize(R.dimen.vertical_grid_item_height) + getResources().getDimensionPixelSize(R.dimen.vertical_grid_vertical_margin) * 2) + getResources().getDimensionPixelSize(R.dimen.vertical_grid_padding_top);

                                } else {
                                    height = ((mCurrentChannel.getItems().size() / 5) + 1) * (getResources().getDimensionPixelSize(R.dimen.vertical_grid_item_height) + getResources().getDimensionPixelSize(R.dimen.vertical_grid_vertical_margin) * 2) + getResources().getDimensionPixelSize(R.dimen.vertical_grid_padding_top);
                                }
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                                episodesKidsGrid.setLayoutParams(layoutParams);
                                mKidsAdapter.setItemList(mCurrentChannel.getItems(), new SerieKidsEpisodeGridCardListener(SerieKidsDetailActivity.this));
                                mKidsAdapter.isContentToPlay(true);
                                episodesKidsGrid.setAdapter(mKidsAdapter);
                                ViewCompat.setNestedScrollingEnabled(episodesKidsGrid, false);
                            }
                        }
                        if (isEpisodeGridTofocus) {
                            episodesKidsGrid.requestFocus();
                            isEpisodeGridTofocus = false;
                        }
                    });
        }
    }

    /**
     * Marks the given item as selected in the episode grid. indexOf gives -1 for an item not in
     * the current list, which clears the selection.
     */
    final void _onSelectedEvent(Item item) {
        String episodeSE = locals.getText("series.seasonEpisode.short").replace("{season}", "" + item.getSeason()).replace("{episode}", "" + item.getEpisodeInSeason());
        if (mKidsAdapter != null) {
            mKidsAdapter.setSelectedPosition(mKidsAdapter.getItemList().indexOf(item));
        }
    }


    /**
     * Volley's ImageLoader first calls onResponse at once with a null bitmap when the image is not
     * cached, then again with the image. The poster is therefore cleared until the download ends.
     * On failure, a placeholder for the region and mode is shown. A no-connection error also opens
     * a popup whose callback requests the same URL again.
     */
    public void setPoster(String posterUrl) {
        mAiringImgContainer = mImageLoader.get(posterUrl, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                mPoster.setImageBitmap(response.getBitmap());
                mPoster.setVisibility(View.VISIBLE);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (((HBOApplication) getApplicationContext()).isEspa()) {
                    if (SettingsManager.isKidsMode())
                        mPoster.setImageDrawable(getResources().getDrawable(R.drawable.image_hbo_esp_kid_movie_detail_placeholder));
                    else
                        mPoster.setImageDrawable(getResources().getDrawable(R.drawable.image_hbo_esp_movie_detail_placeholder));
                } else if (((HBOApplication) getApplicationContext()).isNordic()) {
                    if (SettingsManager.isKidsMode())
                        mPoster.setImageDrawable(getResources().getDrawable(R.drawable.image_hbo_nor_kid_movie_detail_placeholder));
                    else
                        mPoster.setImageDrawable(getResources().getDrawable(R.drawable.image_hbo_nor_movie_detail_placeholder));
                }
                mPoster.setVisibility(View.VISIBLE);
                final ErrorHandling.ErrorReturned error_code = ErrorHandling.Companion.parseNetworkResponse(error);
                if (error_code == ErrorHandling.ErrorReturned.NO_CONNEXION) {
                    HBOErrorManager.displayErrorPopup(SerieKidsDetailActivity.this, error_code, false, dialog -> {
                        setPoster(posterUrl);
                    });
                }
            }
        });
    }

    /**
     * The lock bar appears only for kids content with a PIN set. Down from every top bar entry
     * then leads to the lock button. Fonts, text colors, the main background and the poster
     * gradient follow kids mode. This runs on resume, on a mode change and after the first load of
     * kids content.
     */
    private void setUIbackground() {
        if (isContentKids && SettingsManager.ismPinSet()) {
            lockTopBar.setVisibility(View.VISIBLE);
            lockTopBar.setVisile(true);
            lockTopBar.updateUI();
            // These down routes are not undone in the else branch, so they remain after the lock
            // bar is hidden.
            homeTop.setNextFocusDownId(R.id.lock_btn);
            homeKidsTop.setNextFocusDownId(R.id.lock_btn);

            searchTop.setNextFocusDownId(R.id.lock_btn);
            settingTop.setNextFocusDownId(R.id.lock_btn);

        } else {
            lockTopBar.setVisibility(View.GONE);
            lockTopBar.setVisile(false);
            lockTopBar.updateUI();
        }
        mTitle.setTypeface(SettingsManager.isKidsMode() ? mGothamMedium : mGothamBook);
        mCSALevel.setTypeface(SettingsManager.isKidsMode() ? mGothamMedium : mGothamBook);
        mGenre.setTypeface(SettingsManager.isKidsMode() ? mGothamMedium : mGothamLight);
        if (SettingsManager.isKidsMode()) {

            main_grid.setBackgroundColor(getResources().getColor(R.color.White_background));
            mPosterMask.setBackground(getResources().getDrawable(R.drawable.bottom_kids_gradient));
            mGenre.setTextColor(getResources().getColor(R.color.Blue));
            mTitle.setTextColor(getResources().getColor(R.color.Blue));
            mEpisodeKidsGridTitle.setTextColor(getResources().getColor(R.color.Blue));
        } else {
            main_grid.setBackgroundColor(getResources().getColor(R.color.Black));
            mPosterMask.setBackground(getResources().getDrawable(R.drawable.serie_gradient));
            mGenre.setTextColor(getResources().getColor(R.color.White));
            mTitle.setTextColor(getResources().getColor(R.color.White));
            mEpisodeKidsGridTitle.setTextColor(getResources().getColor(R.color.White));

        }
    }

    /**
     * Fills the {activation_url} placeholder of the localized account notice with a host chosen by
     * isNordic. A null text is set as is, and no replacement is attempted.
     */
    public void update_payment_text() {
        String text = ((HBOApplication) getApplication()).getLocals().getText("accountState.notification");
        if (text != null) {
            if (((HBOApplication) getApplication()).isNordic()) {
                text = text.replace("{activation_url}", "streaming-north.example");
            } else {
                text = text.replace("{activation_url}", "streaming-south.example");
            }
        }
        update_payment_text.setText(text);
    }

    /**
     * Only a return from PlayerActivity with any result other than ITEM_CANCELED refreshes the
     * screen. The selection is restored at once, and the data is reloaded after 1000 ms.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PlayerActivity.ITEM_PLAY && resultCode != PlayerActivity.ITEM_CANCELED) {
            if (episodesKidsGrid.getAdapter() != null) {
                ((EpisodeVerticalGridAdapter) episodesKidsGrid.getAdapter()).setSelectedPosition(episodeIndex);
            }
            // The delayed request reloads every season. This handler's callbacks are cleared in
            // onDestroy, so a destroyed screen does not start it.
            mRefreshHandler.postDelayed(() -> {
                dhome = createRequest()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(channelSeason -> {
                            mListSeason = channelSeason;
                            firstSeason = mListSeason.get(0);
                            image_loader.setVisibility(View.GONE);
                            // Only kids content with an existing grid gets its list swapped. The
                            // scroll offset is read first and restored after the swap, so the view
                            // does not jump.
                            if (isContentKids && episodesKidsGrid.getAdapter() != null) {
                                int scrollOffset = mScrollView.getScrollY();
                                // seasonIndex counts the leading resume entry, so season N sits at
                                // list index N-1. With a single season, or at the leading entry
                                // (0, whose grid shows the first season), index 0 is used directly.
                                ArrayList<Item> targetList = mListSeason.get(mListSeason.size() > 1 && seasonIndex > 0 ? seasonIndex - 1 : 0).getItems();
                                ((EpisodeVerticalGridAdapter) episodesKidsGrid.getAdapter()).setNewItemList(targetList);
                                ((EpisodeVerticalGridAdapter) episodesKidsGrid.getAdapter()).setSelectedPosition(episodeIndex);
                                episodesKidsGrid.getAdapter().notifyDataSetChanged();
                                mScrollView.smoothScrollTo(0, scrollOffset);
                            }
                            // The grid is refocused even without kids content. getSerieLastEpisode
                            // then rebuilds the season row so the resume entry reflects the new
                            // bookmark.
                            episodesKidsGrid.requestFocus();
                            getSerieLastEpisode(mListSeason);
                        }, e -> {
                            e.printStackTrace();
                            // The popup's callback calls onActivityResult again with the same
                            // arguments. This repeats the selection restore and the delayed
                            // reload.
                            HBOErrorManager.displayErrorPopup(this, ErrorHandling.Companion.parseNetworkResponse(e), false, dialog -> {
                                onActivityResult(requestCode, resultCode, data);
                            });
                        });
            }, 1000);
        }
    }

    private boolean isKeyToIntercepte = false;


    /**
     * Any key other than Y goes to the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.i(TAG, " :: keyCode ::" + keyCode);

        // The Y button acts as a shortcut for the search button.
        if (keyCode == KeyEvent.KEYCODE_BUTTON_Y) {
            searchTop.performClick();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}

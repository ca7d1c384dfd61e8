/*
 * Shows a series detail screen driven by D-pad keys: it loads the series page and each of its
 * season pages, then fills the header (title, description, genre, cast, director, year, rating
 * badge), a row of season buttons led by a start, resume or overview button, an episode grid for
 * the chosen season, a recommendations shelf and watchlist add/remove buttons. The static
 * startSerieDetailFragment runs the same series-and-seasons lookup first, to choose between the
 * kids screen and this one. In the activity, onCreate binds views and calls getSerieMetadata,
 * which subscribes to createRequest; setEpisodeList fills the episode grid for a season button;
 * the grid key interceptors jump between seasons at the grid edges; and onActivityResult reloads
 * after playback so the resume target moves on. mListSeason, mSerieChannel, mCurrentChannel,
 * seasonIndex and episodeIndex are the state these steps share, while onResume checks the account
 * state on its own to show or hide a payment bar.
 */
package com.talsara.screens.detail;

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
import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.HorizontalGridView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talsara.HBOApplication;
import com.talsara.R;
import com.talsara.components.LoaderPulse;
import com.talsara.components.bases.HBOBaseCardView;
import com.talsara.components.cells.CategoriesCell;
import com.talsara.components.cells.MovieCell;
import com.talsara.components.cells.SeeAllCell;
import com.talsara.components.cells.SerieSeasonButton;
import com.talsara.components.circular_grid.CircularGridTitleView;
import com.talsara.components.search_bar.HBOSearchBar;
import com.talsara.components.top_bar.HeroZoneView;
import com.talsara.dialogs.InfoDetailDialog;
import com.talsara.dialogs.TextDialog;
import com.talsara.handlers.ErrorHandling;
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
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * The season grid holds one leading button at position 0 followed by the series' season entries,
 * so the code treats positions from 1 upward as seasons and reads the episode list for position p
 * from mListSeason index p - 1.
 */
public class SerieDetailActivity extends Activity {

    private final String TAG = "SerieDetailActivity";
    /**
     * Intent extra keys. ITEM carries the Serializable Item, ITEM_TYPE carries one of the
     * ITEM_TYPE_* values, and ITEM_ORIGINE carries a boolean that onCreate stores in
     * isFromWatchList.
     */
    public static final String ITEM = "item";
    public static final String ITEM_ORIGINE = "item_origine";
    public static final String ITEM_TYPE = "item_type";
    /**
     * Values for ITEM_TYPE. onCreate falls back to ITEM_TYPE_SERIE when the extra is absent, and
     * both SEASON and EPISODE make the screen open on the season view instead of the serie view.
     */
    public static final int ITEM_TYPE_SERIE = 0;
    public static final int ITEM_TYPE_SEASON = 1;
    public static final int ITEM_TYPE_EPISODE = 2;

    /**
     * Series page from the last createRequest run. Its items are the season entries, and its
     * header supplies the title, description and poster. It is assigned inside the request chain,
     * so it only holds data once a load has reached that step.
     */
    Channel mSerieChannel;

    // UI
    private RelativeLayout main_grid;
    private FrameLayout searchTop;
    private FrameLayout settingTop;
    private TextView update_payment_text;
    private RelativeLayout payment_bar;
    private HeroZoneView topbar;

    private TextView homeTop;
    private TextView homeKidsTop;
    private ScrollView mScrollView;

    ImageView mPoster;
    private TextView mTitle;
    private ImageView mPosterMask;
    private ImageView mLockImage;
    private TextView mEpisodeGridTitle;
    TextView mEpisodeGridSize;

    private TextView mDescription;
    private TextView mCSALevel;
    private TextView mGenre;
    protected LoaderPulse image_loader;
    private TextView mDescriptionTitle;
    private TextView infoBtn;
    private TextView infoEpisodeTitleBtn;
    private TextView infoEpisodeBtn;

    private TextView mYeartitle;
    private TextView mYear;
    private TextView mCastTitle;
    private TextView mCast;
    private TextView mDirectorTitle;
    private TextView mDirector;
    private TextView mAddBtn;
    private TextView mDeleteBtn;

    /**
     * Recommendation shelf, filled from the first reco link of the series page. While one of its
     * cells has focus, key handling blocks the season grid from taking focus.
     */
    CircularGridTitleView mRecoShelf;


    // Fonts
    protected Typeface mGothamLight;
    protected Typeface mGothamBook;
    protected Typeface mGothamMedium;

    TextView label_avalable;

    // Image
    protected ImageLoader mImageLoader;

    /**
     * Handle of the most recent poster request from setPoster; each call replaces it.
     */
    protected ImageLoader.ImageContainer mAiringImgContainer = null;

    // Data
    private Item mItem;
    /**
     * Stays -1 only until onCreate reads ITEM_TYPE.
     */
    private int mItemTYPE = -1;
    /**
     * Becomes true when the bookmark scan finds the last episode of the last season watched past
     * 95 percent with nothing after it. It then picks the overview title over a start or resume
     * title.
     */
    boolean isFinishWatching;

    /**
     * First entry of mListSeason, reassigned after each load and each refresh.
     */
    Channel firstSeason;
    /**
     * True for season and episode launches. It selects the season view, and it keeps the
     * start-watching title off the first button.
     */
    private boolean isContentSeason = false;
    private boolean isFromWatchList = false;

    private int firstCase = 0;
    /**
     * Season pages in the order of the series page's items, as rebuilt by createRequest.
     * getSerieMetadata and the refresh in onActivityResult replace the whole list.
     */
    private List<Channel> mListSeason = new ArrayList<>();
    /**
     * Season whose episodes fill episodesGrid. It is null until setEpisodeList first matches or
     * falls back to a season, and that method never resets it to null.
     */
    private Channel mCurrentChannel;

    private HBOSearchBar search_bar;

    Localizer locals;

    LinearLayout mSerieView;
    LinearLayout mSeasonView;
    LinearLayout mEpisodeLayoutInfo;
    HorizontalGridView episodesGrid;
    HorizontalGridView seasonsGrid;
    ImageView nextSeason;
    ImageView previousSeason;
    // Presenter
    EpisodeHorizontalGridAdapter mAdapter;
    SeasonsGridAdapter mSeasonAdapter;

    /**
     * Display strings joined from the first season's first item. Each load clears and rebuilds
     * them, so a reload does not append to old values.
     */
    String mGenreText = "";
    String mCastText = "";
    String directorTitle = "";
    String mDirectorText = "";

    /**
     * Subscriptions held so onDestroy can dispose them. dserie also acts as a marker: the error
     * path of getSerieMetadata sets it to null and later checks whether a retry has replaced it.
     */
    private Disposable paimentDisposable;
    private Disposable watchListDisposable;
    private Disposable dserie;
    /**
     * Runs the delayed reload after playback. onDestroy empties its queue, so a pending reload
     * does not start after the screen is gone.
     */
    private final Handler mRefreshHandler = new Handler();
    /**
     * Singular and plural labels for the director row, read from the localized "creator" JSON. The
     * series header uses them, and so does every episode info dialog built later.
     */
    private String directorOne = "";
    private String directorOther = "";
    /**
     * Season grid position of the season whose episodes are shown. Position 0 is the leading
     * button, so the first season sits at 1. The episode grid key interceptor moves it up or down
     * by one.
     */
    int seasonIndex = 0;
    /**
     * Position within mCurrentChannel of the episode last sent to the player. onActivityResult
     * uses it to restore the grid selection.
     */
    int episodeIndex = 0;
    /**
     * Set by onFocusedEvent when focus rests on the first or last episode and a neighbouring
     * season exists. It lets the key interceptor turn the next left or right press into a season
     * change, and it is cleared after the jump.
     */
    boolean isKeyToIntercepte = false;
    boolean isRecoShelfClicked = false;
    /**
     * Tells setEpisodeList to move focus into the episode grid once the season it is drawing has
     * been filled; it is cleared after use.
     */
    boolean isEpisodeGridTofocus = false;
    /**
     * Like isEpisodeGridTofocus, but it selects the last episode instead of the first. It is set
     * when stepping back into the previous season.
     */
    private boolean isLastEpisodeTofocus = false;
    private boolean isSerieDeletedFromWatchlist = false;
    /**
     * Resume target found by the bookmark scan. Its season and episode numbers become the title of
     * the first season-grid button.
     */
    Item episodeToplay = null;

    private SimpleDateFormat hotLabelDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    private Item baseItem;

    /**
     * Raw string last accepted by setHotLabel, or null whenever no label is shown.
     */
    String hotLabel = null;

    // Format: <label>::<start date>::<end date>::<color>
    public void setHotLabel(String labelPlusDates){

        // Kids mode or a null string hides the label and clears hotLabel. Otherwise the string is
        // split on "::", and fewer than four parts leave isDateVerified false, so a value such as
        // "NEW::from::to" ends up hidden as well.
        if(SettingsManager.isKidsMode() || labelPlusDates==null){
            hotLabel = null;
            label_avalable.setText("");
            label_avalable.setVisibility(View.GONE);
            return;
        }

        boolean isDateVerified = false;
        String dateLabel = null;
        if( labelPlusDates.split("::").length > 3) {
            dateLabel = labelPlusDates.split("::")[0];

            String sDateFrom = labelPlusDates.split("::")[1];
            String sDateTo = labelPlusDates.split("::")[2];

            Date dateFrom = null;
            try {
                // A parse failure is printed and leaves that date null. The window check below
                // then treats the null date as an open bound, using the application's shared date
                // format for both ends.
                dateFrom = ((HBOApplication) getApplicationContext()).getHotLabelDateFormatt().parse(sDateFrom);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            Date dateTo = null;
            try {
                dateTo = ((HBOApplication) getApplicationContext()).getHotLabelDateFormatt().parse(sDateTo);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Window rules: when both dates parsed, now must lie strictly between them; when only
            // one parsed, only that side is checked; when neither parsed, the label is accepted
            // without a time check.
            long today = System.currentTimeMillis();
            if(dateFrom != null || dateTo != null){
                if(dateTo != null){
                    if(dateFrom != null){
                        if(today < dateTo.getTime() && today > dateFrom.getTime()) isDateVerified = true;
                    }else{
                        if(today < dateTo.getTime()) isDateVerified = true;
                    }
                }else{
                    if(dateFrom != null){
                        if(today > dateFrom.getTime()) isDateVerified = true;
                    }
                }
            } else {
                isDateVerified = true;
            }

        }
        boolean canUpdate = isDateVerified;

        // The colour is the fourth part, trimmed. An empty value, or one that Color.parseColor
        // rejects, vetoes the label. The drawable is mutated before recolouring so the change does
        // not spread to other users of the same drawable resource.
        if(canUpdate){
            hotLabel = labelPlusDates;
            if(hotLabel.split("::").length > 3){
                String color = hotLabel.split("::")[3].trim();
                Drawable shape = getDrawable(R.drawable.new_episode_notif_background).mutate();
                if(!color.isEmpty()) {
                    try {
                        int colorv = Color.parseColor(color);
                        ((GradientDrawable) shape).setColor(colorv);
                        label_avalable.setBackground(shape);
                    } catch (Exception e) {
                        e.printStackTrace();
                        canUpdate = false;
                    }
                }else{
                    canUpdate = false;
                }
            }
        }

        // The label shows only when its first part is non-empty. For example,
        // "NEW::from::to::#FF0000" inside its window shows "NEW" on red, while
        // "::from::to::#FF0000" hides the label and resets hotLabel.
        if(canUpdate){
            if(dateLabel != null && ! dateLabel.isEmpty()){
                label_avalable.setText(dateLabel);
                label_avalable.setVisibility(View.VISIBLE);
            } else{
                hotLabel = null;
                label_avalable.setText("");
                label_avalable.setVisibility(View.GONE);
            }
        } else {
            hotLabel = null;
            label_avalable.setText("");
            label_avalable.setVisibility(View.GONE);
        }
    }

    /**
     * Resolves the series behind mItem, loads it and its seasons, then opens either the kids
     * detail screen or this one. It returns at once without opening anything for a null context or
     * item, for a serie with no link, or for a season with no parent folder uri.
     */
    public static void startSerieDetailFragment(final Context mContext, final Item mItem, final int item_type, final boolean isFromWatchList, final boolean isFromWatchlistItem){

        if(mContext == null || mItem == null) return;

        // The kids flag is set when any keyword of the passed item equals "kids", ignoring case. A
        // null or empty keyword list leaves it false.
        boolean isKidsMode = false;
        List<String> keywords = mItem.getKeywords();
        if(keywords != null && keywords.size() > 0) {
            for (String key : keywords) {
                if ("kids".equalsIgnoreCase(key)) {
                    isKidsMode = true;
                    break;
                }
            }
        }

        final boolean isKidMode = isKidsMode;

        Single<String> linkSingle = Single.just("");

        // Builds the series link per item type. A serie uses its own link and a season its parent
        // folder. An episode costs one extra page request for its season, whose header's parent
        // folder is the series. Any other type keeps the empty string.
        switch (item_type) {
            case ITEM_TYPE_SERIE:
                if(mItem.getLink() == null) return;
                linkSingle = Single.just(mItem.getLink());
                break;
            case ITEM_TYPE_SEASON:
                if(mItem.getParentFolderUri() == null) return;
                linkSingle = Single.just(mItem.getParentFolderUri());
                break;
            case ITEM_TYPE_EPISODE:
                linkSingle = linkSingle.flatMap(new Function<String, Single<Channel>>() {
                    @Override
                    public Single<Channel> apply(String t) throws Exception {
                        return ((HBOApplication) mContext.getApplicationContext()).getHBOClient().getPage(mItem.getParentFolderUri());
                    }
                }).map(new Function<Channel, String>() {
                    @Override
                    public String apply(Channel channel) throws Exception {
                        return channel.getHeader().getParentFolderUri();
                    }
                });
                break;
            default:
                break;
        }

        // Loads the series page, then every season page concurrently. flatMap emits pages in the
        // order they complete, so the map below restores the series' own order by pairing each
        // season entry with the page whose header has the same category and title. Entries with no
        // matching page are dropped, and a null item list or link throws inside the chain, which
        // ends in the error callback.
        linkSingle.flatMap(new Function<String, Single<Channel>>() {
            @Override
            public Single<Channel> apply(String t) throws Exception {
                return ((HBOApplication) mContext.getApplicationContext()).getHBOClient().getPage(t, true, false);
            }
        }).toObservable().flatMap(new Function<Channel, Observable<List<Channel>>>() {
            @Override
            public Observable<List<Channel>> apply(final Channel channel) {
                return Observable.fromIterable(Objects.requireNonNull(channel.getItems()))
                        .flatMap(new Function<Item, Observable<Channel>>() {
                            @Override
                            public Observable<Channel> apply(Item item) throws Exception {
                                return ((HBOApplication) mContext.getApplicationContext()).getHBOClient().getPage(Objects.requireNonNull(item.getLink()), true,false).toObservable();
                            }
                        }).toList()
                        .toObservable()
                        .map(new Function<List<Channel>, List<Channel>>() {
                            @Override
                            public List<Channel> apply(List<Channel> channels) {
                                List<Channel> mListSeason = new ArrayList<>();
                                for (Item it : channel.getItems()) {
                                    for (Channel ch : channels) {
                                        if (it != null && ch != null && ch.getHeader() != null &&
                                                (Objects.equals(it.getCategory(), ch.getHeader().getCategory()))
                                                && (Objects.equals(it.getTitle(), ch.getHeader().getTitle()))) {
                                            mListSeason.add(ch);
                                            break;
                                        }
                                    }
                                }

                                return mListSeason;
                            }
                        });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(list -> {
            // The first season's first item is checked for a "kids" keyword. If it has one, or the
            // passed item was flagged kids, SerieKidsDetailActivity opens, and that screen gets no
            // ITEM_ORIGINE extra. When the season list is empty, only the passed item's keywords
            // decide.
            if(list != null && list.size() > 0){
                Channel firstChannel = list.get(0);
                boolean kids = false;
                for (int i = 0; i < firstChannel.getItems().get(0).getKeywords().size(); i++) {
                    if("kids".equalsIgnoreCase(firstChannel.getItems().get(0).getKeywords().get(i))){
                        kids = true;
                        break;
                    }
                }
                if(kids){
                    Intent mIntent = new Intent(mContext, SerieKidsDetailActivity.class);
                    mIntent.putExtra(SerieDetailActivity.ITEM, mItem);
                    mIntent.putExtra(SerieDetailActivity.ITEM_TYPE, item_type);

                    // Coming from the watchlist, MainActivity with NEW_PAGE 0 is started together
                    // with the detail screen and sits beneath it, so leaving the detail screen
                    // lands on that main page.
                    if(isFromWatchList){
                        Intent intenta = new Intent(mContext, MainActivity.class);
                        intenta.putExtra(MainActivity.NEW_PAGE, 0);
                        mContext.startActivities(new Intent[] { intenta, mIntent});
                    } else{
                        mContext.startActivity(mIntent);
                    }
                } else if (isKidMode) {
                    Intent mIntent = new Intent(mContext, SerieKidsDetailActivity.class);
                    mIntent.putExtra(SerieDetailActivity.ITEM, mItem);
                    mIntent.putExtra(SerieDetailActivity.ITEM_TYPE, item_type);

                    if(isFromWatchList){
                        Intent intenta = new Intent(mContext, MainActivity.class);
                        intenta.putExtra(MainActivity.NEW_PAGE, 0);
                        mContext.startActivities(new Intent[] { intenta, mIntent});
                    } else{
                        mContext.startActivity(mIntent);
                    }
                } else {
                    Intent mIntent = new Intent(mContext, SerieDetailActivity.class);
                    // Only this regular screen receives ITEM_ORIGINE, which onCreate stores in
                    // isFromWatchList to skip the automatic jump to the matched season.
                    mIntent.putExtra(SerieDetailActivity.ITEM_ORIGINE, isFromWatchlistItem);
                    mIntent.putExtra(SerieDetailActivity.ITEM, mItem);
                    mIntent.putExtra(SerieDetailActivity.ITEM_TYPE, item_type);

                    if(isFromWatchList){
                        Intent intenta = new Intent(mContext, MainActivity.class);
                        intenta.putExtra(MainActivity.NEW_PAGE, 0);
                        mContext.startActivities(new Intent[] { intenta, mIntent});
                    } else{
                        mContext.startActivity(mIntent);
                    }
                }
            } else if (isKidMode) {
                Intent mIntent = new Intent(mContext, SerieKidsDetailActivity.class);
                mIntent.putExtra(SerieDetailActivity.ITEM, mItem);
                mIntent.putExtra(SerieDetailActivity.ITEM_TYPE, item_type);

                if(isFromWatchList){
                    Intent intenta = new Intent(mContext, MainActivity.class);
                    intenta.putExtra(MainActivity.NEW_PAGE, 0);
                    mContext.startActivities(new Intent[] { intenta, mIntent});
                } else{
                    mContext.startActivity(mIntent);
                }

            } else {
                Intent mIntent = new Intent(mContext, SerieDetailActivity.class);
                mIntent.putExtra(SerieDetailActivity.ITEM_ORIGINE, isFromWatchlistItem);
                mIntent.putExtra(SerieDetailActivity.ITEM, mItem);
                mIntent.putExtra(SerieDetailActivity.ITEM_TYPE, item_type);

                if(isFromWatchList){
                    Intent intenta = new Intent(mContext, MainActivity.class);
                    intenta.putExtra(MainActivity.NEW_PAGE, 0);
                    mContext.startActivities(new Intent[] { intenta, mIntent});
                } else{
                    mContext.startActivity(mIntent);
                }
            }
        }, error -> {
            // A popup appears only when the context is an Activity. Dismissing it after a
            // maintenance or no-connection error repeats the whole lookup with the same arguments;
            // other error types end there.
            error.printStackTrace();

            if (mContext != null && mContext instanceof Activity) {
                final ErrorHandling.ErrorReturned errorType = ErrorHandling.Companion.parseNetworkResponse(error);

                HBOErrorManager.displayErrorPopup((Activity) mContext, errorType, true, dialog -> {
                    if (errorType == ErrorHandling.ErrorReturned.MAINTENANCE_MODE
                            || errorType == ErrorHandling.ErrorReturned.NO_CONNEXION) {
                        startSerieDetailFragment(mContext, mItem, item_type, isFromWatchList, isFromWatchlistItem);
                    }
                }, null);
            }
        });
    }

    /**
     * Reuses this instance for a new item. It animates the serie view back to the top over 250 ms,
     * stores the new intent and runs onCreate again, which re-inflates the layout and reloads
     * everything from the new extras.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(mSerieView != null && mSerieView.getVisibility()==View.VISIBLE){
            ObjectAnimator objAnimator = ObjectAnimator.ofInt(mScrollView, "scrollY", Tools.convertPXtoDP(this, 0)).setDuration(250);
            objAnimator.start();
        }

        // These reads use the intent held before the setIntent call below. onCreate then reads the
        // same fields again, this time from the new intent.
        mItem = (Item) getIntent().getSerializableExtra(ITEM);
        mItemTYPE = getIntent().getIntExtra(ITEM_TYPE, ITEM_TYPE_SERIE);
        isFromWatchList = getIntent().getBooleanExtra(ITEM_ORIGINE, false);
        setIntent(intent);
        onCreate(null);
    }

    /**
     * Inflates the layout, binds the views, applies typefaces and colours, starts the series load
     * and wires focus, click and key handling. onNewIntent calls it again with a null bundle.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_serie_detail);

        image_loader = findViewById(R.id.image_loader);
        image_loader.setVisibility(View.VISIBLE);
        mGothamBook = ResourcesCompat.getFont(SerieDetailActivity.this, R.font.gotham_book);
        mGothamMedium = ResourcesCompat.getFont(SerieDetailActivity.this, R.font.gotham_medium);
        mGothamLight = ResourcesCompat.getFont(SerieDetailActivity.this, R.font.gotham_light);
        mItem = (Item) getIntent().getSerializableExtra(ITEM);
        // baseItem keeps the launch item for createRequest, because an episode launch replaces
        // mItem with its season header partway through the request.
        baseItem = (Item) getIntent().getSerializableExtra(ITEM);
        mItemTYPE = getIntent().getIntExtra(ITEM_TYPE, ITEM_TYPE_SERIE);
        isFromWatchList = getIntent().getBooleanExtra(ITEM_ORIGINE, false);
        mImageLoader = ((HBOApplication) getApplicationContext()).getImageLoader();
        isContentSeason = mItemTYPE==ITEM_TYPE_SEASON || mItemTYPE==ITEM_TYPE_EPISODE;

        label_avalable = findViewById(R.id.new_available);
        label_avalable.setTypeface(mGothamMedium);

        mScrollView = findViewById(R.id.scroll_view);

        mRecoShelf = findViewById(R.id.reco_shelf);

        // setOnScrollChangeListener exists on View only from API 23, hence the version check. The
        // listener switches the scroll view between the black0 and black70 colours at a scrollY of
        // 180.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (scrollY < 180) {
                        mScrollView.setBackgroundColor(getResources().getColor(R.color.black0));

                    } else {
                        mScrollView.setBackgroundColor(getResources().getColor(R.color.black70));
                    }
                }
            });

        }

        mSerieView = findViewById(R.id.serie_view);
        mSeasonView = findViewById(R.id.season_view);
        // Both content views stay hidden until the load finishes and getSerieMetadata shows one of
        // them.
        mSerieView.setVisibility(View.GONE);
        mSeasonView.setVisibility(View.GONE);

        mEpisodeLayoutInfo = findViewById(R.id.layout_info);
        episodesGrid = findViewById(R.id.episodes);
        previousSeason = findViewById(R.id.previous_season);
        nextSeason = findViewById(R.id.next_season);
        seasonsGrid = findViewById(R.id.seasons);
        seasonsGrid.setHorizontalMargin(getResources().getDimensionPixelSize(R.dimen.serie_btn_margin));

        mEpisodeGridTitle = findViewById(R.id.episode_title);
        mEpisodeGridSize = findViewById(R.id.episode_size);
        mEpisodeGridTitle.setTypeface(mGothamBook);
        mEpisodeGridSize.setTypeface(mGothamBook);

        mPoster = findViewById(R.id.poster);
        mPosterMask = findViewById(R.id.poster_mask);
        mTitle = findViewById(R.id.title);

        locals = ((HBOApplication) getApplication()).getLocals();
        mDescription = findViewById(R.id.description);
        mCSALevel = findViewById(R.id.csa_level);
        mGenre = findViewById(R.id.genre);

        mDescriptionTitle = findViewById(R.id.descrip_title);
        mDescriptionTitle.setTypeface(mGothamMedium);

        infoBtn = findViewById(R.id.btn_info);
        // Buttons rest at 60 percent alpha and become fully opaque while focused.
        infoBtn.setAlpha(0.6f);

        mAddBtn = findViewById(R.id.btn_add);
        mAddBtn.setAlpha(0.6f);

        mDeleteBtn = findViewById(R.id.btn_delete);
        mDeleteBtn.setAlpha(0.6f);

        mAddBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    mAddBtn.setAlpha(0.6f);
                } else {
                    mAddBtn.setAlpha(1f);
                    // Focus on the add, delete or info button re-enables the season grid.
                    // dispatchKeyEvent and onKeyDown block that grid while a recommendation cell
                    // holds focus.
                    seasonsGrid.setFocusable(true);
                    seasonsGrid.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

                }
            }
        });

        mDeleteBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    mDeleteBtn.setAlpha(0.6f);
                } else {
                    mDeleteBtn.setAlpha(1f);
                    seasonsGrid.setFocusable(true);
                    seasonsGrid.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                }
            }
        });

        // Adds the series through the guid of its first season's first episode. If there is no
        // season or episode, the lookup throws, guid stays null, and the failure toast shows
        // without any request being made.
        mAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String guid = null;

                try {
                    guid = mListSeason.get(0).getItems().get(0).getGuid();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(guid == null) {
                    LayoutInflater inflater = (LayoutInflater) SerieDetailActivity.this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    View layout = inflater.inflate(R.layout.add_remove_success_view, null);
                    TextView text_message = layout.findViewById(R.id.success_message);
                    ImageView check_image = layout.findViewById(R.id.check);
                    check_image.setImageDrawable(SerieDetailActivity.this.getResources().getDrawable(R.drawable.ic_add_remove_failed));
                    text_message.setText(((HBOApplication) SerieDetailActivity.this.getApplicationContext()).getLocals().getText("ErrorWatchlistNotAdded.toaster"));

                    Toast toast = new Toast(SerieDetailActivity.this.getApplicationContext());
                    toast.setGravity(Gravity.TOP, 0, 0);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setView(layout);
                    toast.show();
                } else {
                    final String itemGuid = guid;

                    ((HBOApplication) SerieDetailActivity.this.getApplication()).getHBOClient()
                            .getWatchList()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(getChannel -> {
                                Log.i("SerieDetailActivity"," :: watch list size ::"+getChannel.getItems().size());
                                // A watchlist of exactly 30 items counts as full. A dialog names
                                // the item at index 29, and on confirm deletes it and adds this
                                // series only once that delete succeeds; a failed delete adds
                                // nothing. Any other size, including a null channel, goes straight
                                // to addSerie.
                                if (getChannel != null && getChannel.getItems().size() == 30) {
                                    Item lastItem = getChannel.getItems().get(29);
                                    // Dialog for replace
                                    new TextDialog.Builder(SerieDetailActivity.this)
                                            .setTitle_2(((HBOApplication) SerieDetailActivity.this.getApplicationContext()).getLocals().getText("ErrorWatchlistFull.title"))
                                            .setMessage_2(((HBOApplication) SerieDetailActivity.this.getApplicationContext()).getLocals().getText("ErrorWatchlistFull.title")
                                                    + ", " + ((HBOApplication) SerieDetailActivity.this.getApplicationContext()).getLocals().getText("ErrorWatchlistFull.description")
                                                    .replace("<Series/Movie title>", lastItem.getSeries() != null ? lastItem.getSeries() : lastItem.getTitle()))
                                            .addButton(((HBOApplication) SerieDetailActivity.this.getApplicationContext()).getLocals().getText("Confirm.button").toUpperCase(), (dialog, which) -> {
                                                WatchListUtils.deleteFromWatchList(SerieDetailActivity.this, lastItem).subscribe((a) -> {
                                                    SerieDetailActivity.this.addSerie(itemGuid);
                                                }, (e) -> {
                                                });
                                                dialog.dismiss();
                                            })
                                            .addButton(((HBOApplication) SerieDetailActivity.this.getApplicationContext()).getLocals().getText("button.cancel"),
                                                    (dialog, which) -> dialog.dismiss())
                                            .create().show();
                                } else
                                    SerieDetailActivity.this.addSerie(itemGuid);

                            },(e)->{
                                Log.i("SerieDetailActivity"," :: error ::"+e);

                            });
                }
            }
        });

        // Removal works on episodes: every watchlist episode whose parent guid matches one of this
        // series' item guids is removed with its own request, and the results are combined with
        // AND.
        mDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSerieDeletedFromWatchlist = true;
                watchListDisposable = ((HBOApplication) SerieDetailActivity.this.getApplication()).getHBOClient().getWatchList()
                        .flatMap(new Function<Channel, Single<Boolean>>() {
                            @Override
                            public Single<Boolean> apply(Channel channel) throws Exception {

                                List<String> wl = new ArrayList<>();

                                // Only episode entries can belong to the series here; every other
                                // type is skipped. mSerieChannel must already be loaded, otherwise
                                // the list of guids stays empty.
                                for (Item item : channel.getItems()) {
                                    switch (Tools.getItemType(item)) {
                                        case "movie":
                                            break;
                                        case "serie":
                                            break;
                                        case "season":
                                            break;
                                        case "episode":
                                            if (mSerieChannel != null) {
                                                for (Item seasonItem : mSerieChannel.getItems()) {
                                                    if (item.getParentGuid().equalsIgnoreCase(seasonItem.getGuid())) {
                                                        wl.add(item.getGuid());
                                                        break;
                                                    }
                                                }
                                            }
                                            break;
                                        case "category":
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                // reduce(true, &&) returns true for an empty list, such as when no
                                // episode matched, and false if any single removal reports false:
                                // true, true, false gives false.
                                return Observable.fromIterable(wl)
                                        .flatMapSingle(new Function<String, SingleSource<Boolean>>() {
                                            @Override
                                            public SingleSource<Boolean> apply(String item) throws Exception {
                                                return ((HBOApplication) SerieDetailActivity.this.getApplication()).getHBOClient()
                                                        .removeFromWatchList(item);
                                            }
                                        })
                                        .reduce(true, new BiFunction<Boolean, Boolean, Boolean>() {
                                            @Override
                                            public Boolean apply(Boolean aBoolean, Boolean aBoolean2) throws Exception {
                                                return aBoolean && aBoolean2;
                                            }
                                        });
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                success -> {
                                    LayoutInflater inflater = (LayoutInflater) ((Activity) SerieDetailActivity.this).getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                                    View layout = null;
                                    layout = inflater.inflate(R.layout.add_remove_success_view, null);
                                    TextView text_message = layout.findViewById(R.id.success_message);
                                    ImageView check_image = layout.findViewById(R.id.check);
                                    // On success the add button comes back and takes focus. The
                                    // application's watchlist is refreshed and marked for update
                                    // in local data, matching what addSerie does in the opposite
                                    // direction.
                                    if (success) {
                                        check_image.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_remove_success));
                                        text_message.setText(((HBOApplication) getApplicationContext()).getLocals().getText("RemovedFromWatchlist.toaster"));
                                        mAddBtn.setVisibility(View.VISIBLE);
                                        mAddBtn.requestFocus();
                                        mDeleteBtn.setVisibility(View.GONE);

                                        WatchListUtils.updateWatchList(SerieDetailActivity.this);
                                        ((HBOApplication) getApplicationContext()).getLocal_data_helper().setWatchListToUpdate(true);
                                    } else {
                                        check_image.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_remove_failed));
                                        text_message.setText(((HBOApplication) getApplicationContext()).getLocals().getText("ErrorWatchlistNotRemoved.toaster"));
                                    }
                                    Toast toast = new Toast(getApplicationContext());
                                    toast.setGravity(Gravity.TOP, 0, 0);
                                    toast.setDuration(Toast.LENGTH_LONG);
                                    toast.setView(layout);
                                    toast.show();
                                }, error -> {
                                    Log.i("SerieDetailActivity"," :: error ::"+error);
                                    LayoutInflater inflater = (LayoutInflater) SerieDetailActivity.this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                                    View layout = inflater.inflate(R.layout.add_remove_success_view, null);
                                    TextView text_message = layout.findViewById(R.id.success_message);
                                    ImageView check_image = layout.findViewById(R.id.check);
                                    check_image.setImageDrawable(SerieDetailActivity.this.getResources().getDrawable(R.drawable.ic_add_remove_failed));
                                    text_message.setText(((HBOApplication) SerieDetailActivity.this.getApplicationContext()).getLocals().getText("ErrorWatchlistNotRemoved.toaster"));

                                    Toast toast = new Toast(SerieDetailActivity.this.getApplicationContext());
                                    toast.setGravity(Gravity.TOP, 0, 0);
                                    toast.setDuration(Toast.LENGTH_LONG);
                                    toast.setView(layout);
                                    toast.show();
                                });
            }
        });

        infoBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    infoBtn.setAlpha(0.6f);
                } else {
                    infoBtn.setAlpha(1f);
                    seasonsGrid.setFocusable(true);
                    seasonsGrid.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                }
            }
        });

        infoEpisodeBtn = findViewById(R.id.btn_info_episode);
        infoEpisodeBtn.setAlpha(0.6f);
        // The episode info button only changes its alpha; unlike the other buttons, it leaves the
        // season grid's focus settings alone.
        infoEpisodeBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    infoEpisodeBtn.setAlpha(0.6f);
                } else {
                    infoEpisodeBtn.setAlpha(1f);
                }
            }
        });

        infoEpisodeTitleBtn = findViewById(R.id.btn_info_episode_title);
        infoEpisodeTitleBtn.setTypeface(mGothamMedium);

        mCastTitle = findViewById(R.id.cast_title);
        mCastTitle.setTypeface(mGothamMedium);
        mCast = findViewById(R.id.cast);

        mDirectorTitle = findViewById(R.id.director_title);
        mDirectorTitle.setTypeface(mGothamMedium);
        mDirector = findViewById(R.id.director);

        mYeartitle = findViewById(R.id.year_title);
        mYeartitle.setTypeface(mGothamMedium);
        mYear = findViewById(R.id.year);

        // Top bar
        topbar = findViewById(R.id.top_bar);
        homeTop = topbar.findViewById(R.id.home_text);
        homeKidsTop = topbar.findViewById(R.id.kids_text);
        searchTop = topbar.findViewById(R.id.search_button);
        settingTop = topbar.findViewById(R.id.settings_button);
        // The top bar starts hidden. A click on one of its pages returns to MainActivity with
        // NEW_PAGE set, using the new-task and clear-top flags.
        topbar.hideBar();

        topbar.setSelectedInterface(new HeroZoneView.onSelectedInterface() {
            @Override
            public void onClicked(int newpage) {
                Intent intenta = new Intent(SerieDetailActivity.this, MainActivity.class);
                intenta.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intenta.putExtra(MainActivity.NEW_PAGE, newpage);
                SerieDetailActivity.this.startActivity(intenta);
            }

            @Override
            public void onSelected(int newpage) {

            }
        });

        main_grid = findViewById(R.id.main_grid);

        topbar.setRestrictedRequired(true);

        payment_bar = findViewById(R.id.payment_bar);
        update_payment_text = findViewById(R.id.update_payment_text);
        update_payment_text.setTypeface(mGothamMedium);
        update_payment_text();

        setUIbackground();

        // The load is asynchronous and its result is delivered through the main-thread scheduler,
        // so the adapters created just below already exist when the result is applied.
        getSerieMetadata();

        mPoster.setVisibility(View.VISIBLE);

        mAdapter = new EpisodeHorizontalGridAdapter();
        mSeasonAdapter = new SeasonsGridAdapter();

        episodesGrid.setOnKeyInterceptListener(new BaseGridView.OnKeyInterceptListener() {
            @Override
            public boolean onInterceptKeyEvent(KeyEvent event) {
                if(event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Moving right from last episode of a season
                    if (isKeyToIntercepte && event.getKeyCode()==KeyEvent.KEYCODE_DPAD_RIGHT && episodesGrid.getAdapter()!=null && episodesGrid.getSelectedPosition() == (episodesGrid.getAdapter().getItemCount() - 1) && seasonIndex < (seasonsGrid.getAdapter().getItemCount() - 1)) {
                        seasonIndex = seasonIndex + 1;
                        isKeyToIntercepte = false;
                        isEpisodeGridTofocus = true;
                        ((SeasonsGridAdapter) seasonsGrid.getAdapter()).onClickSeason(seasonIndex);
                        seasonsGrid.smoothScrollToPosition(seasonIndex);
                        return true;

                    // Moving left from first episode of a season
                    } else if (isKeyToIntercepte && event.getKeyCode()==KeyEvent.KEYCODE_DPAD_LEFT && episodesGrid.getSelectedPosition() == 0 && seasonIndex > 1) {
                        seasonIndex = seasonIndex - 1;
                        isKeyToIntercepte = false;
                        isEpisodeGridTofocus = true;
                        isLastEpisodeTofocus = true;
                        ((SeasonsGridAdapter) seasonsGrid.getAdapter()).onClickSeason(seasonIndex);
                        seasonsGrid.smoothScrollToPosition(seasonIndex);
                        return true;
                    }
                }
                else if (event.getAction() == KeyEvent.ACTION_UP && (getCurrentFocus() instanceof MovieCell)
                        && ( (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) || (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY))
                        && mAdapter.getSelectedPosition() > -1) {
                    mAdapter.getmListener().onClickedEvent(mAdapter.getItemList().get(mAdapter.getSelectedPosition()));
                    return true;
                }

                return false;
            }
        });
        seasonsGrid.setOnKeyInterceptListener(new BaseGridView.OnKeyInterceptListener() {
            @Override
            public boolean onInterceptKeyEvent(KeyEvent event) {
                // Play keys released on a season button click it only when its title equals the
                // localized start-watching text. The key is consumed either way.
                if ((getCurrentFocus() instanceof SerieSeasonButton) && event.getAction() == KeyEvent.ACTION_UP
                        && ((event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) || (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY))) {
                    if( locals.getText("series.startWatching").equalsIgnoreCase(((SerieSeasonButton)SerieDetailActivity.this.getCurrentFocus()).getTitle()) ) {
                        SerieDetailActivity.this.getCurrentFocus().performClick();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Adds the guid to the watchlist and reports the outcome with a toast. On success it swaps in
     * the delete button and focuses it, then refreshes the application's watchlist and marks it
     * for update.
     */
    private void addSerie(String itemGuid){
        ((HBOApplication) SerieDetailActivity.this.getApplication()).getHBOClient()
                .addToWatchList(itemGuid).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> {
                    LayoutInflater inflater = (LayoutInflater) SerieDetailActivity.this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    View layout = inflater.inflate(R.layout.add_remove_success_view, null);
                    TextView text_message = layout.findViewById(R.id.success_message);
                    ImageView check_image = layout.findViewById(R.id.check);
                    if (success) {
                        check_image.setImageDrawable(SerieDetailActivity.this.getResources().getDrawable(R.drawable.ic_add_remove_success));
                        text_message.setText(((HBOApplication) getApplicationContext()).getLocals().getText("AddedToWatchlist.toaster"));
                        mDeleteBtn.setVisibility(View.VISIBLE);
                        mDeleteBtn.requestFocus();
                        mAddBtn.setVisibility(View.GONE);

                        WatchListUtils.updateWatchList(SerieDetailActivity.this);
                        ((HBOApplication) getApplicationContext()).getLocal_data_helper().setWatchListToUpdate(true);
                    } else {
                        check_image.setImageDrawable(SerieDetailActivity.this.getResources().getDrawable(R.drawable.ic_add_remove_failed));
                        text_message.setText(((HBOApplication) SerieDetailActivity.this.getApplicationContext()).getLocals().getText("ErrorWatchlistNotAdded.toaster"));
                    }
                    Toast toast = new Toast(SerieDetailActivity.this.getApplicationContext());
                    toast.setGravity(Gravity.TOP, 0, 0);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setView(layout);
                    toast.show();
                }, error -> {
                    Log.i("SerieDetailActivity"," :: error ::"+error);
                    LayoutInflater inflater = (LayoutInflater) SerieDetailActivity.this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    View layout = inflater.inflate(R.layout.add_remove_success_view, null);
                    TextView text_message = layout.findViewById(R.id.success_message);
                    ImageView check_image = layout.findViewById(R.id.check);
                    check_image.setImageDrawable(SerieDetailActivity.this.getResources().getDrawable(R.drawable.ic_add_remove_failed));
                    text_message.setText(((HBOApplication) SerieDetailActivity.this.getApplicationContext()).getLocals().getText("ErrorWatchlistNotAdded.toaster"));

                    Toast toast = new Toast(SerieDetailActivity.this.getApplicationContext());
                    toast.setGravity(Gravity.TOP, 0, 0);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setView(layout);
                    toast.show();
                });
    }

    /**
     * Checks the account state again on every resume. Without an active product the client runs
     * discover, then init_account, then account_details in sequence; otherwise only
     * account_details runs.
     */
    @Override
    public void onResume() {
        super.onResume();

        isRecoShelfClicked = false;

        if ((((HBOApplication) getApplicationContext()).getHBOClient().getActive_product()) == null) {
            paimentDisposable = ((HBOApplication) SerieDetailActivity.this.getApplication()).getHBOClient()
                    .discover(((HBOApplication) getApplication()).getLocal_data_helper().getUserMail())
                    .flatMap(discoverResult -> ((HBOApplication) SerieDetailActivity.this.getApplication()).getHBOClient()
                            .init_account(((HBOApplication) SerieDetailActivity.this.getApplication())
                                    .getLocal_data_helper().getDeviceId(), ((HBOApplication) SerieDetailActivity.this.getApplication())
                                    .getLocal_data_helper().getDeviceToken()))
                    .flatMap(initResult -> ((HBOApplication) getApplicationContext()).getHBOClient()
                            .account_details(((HBOApplication) SerieDetailActivity.this.getApplication())
                                    .getLocal_data_helper().getDeviceId(), ((HBOApplication) SerieDetailActivity.this.getApplication())
                                    .getLocal_data_helper().getDeviceToken()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        // The states pending, overdue, suspended and closed, compared after
                        // lowercasing, show the payment bar and mark the application restricted.
                        // Any other state hides the bar and lifts the restriction. Errors are only
                        // printed.
                        if (result.getAccountState().toLowerCase().equals("pending") || result.getAccountState().toLowerCase().equals("overdue") || result.getAccountState().toLowerCase().equals("suspended") || result.getAccountState().toLowerCase().equals("closed")) {
                            payment_bar.setVisibility(View.VISIBLE);
                            ((HBOApplication) getApplicationContext()).setRestricted(true);
                        } else {
                            payment_bar.setVisibility(View.GONE);
                            ((HBOApplication) getApplicationContext()).setRestricted(false);
                        }

                    }, error->{
                        error.printStackTrace();
                    });
        } else {
            paimentDisposable = ((HBOApplication) getApplicationContext()).getHBOClient()
                    .account_details(((HBOApplication) SerieDetailActivity.this.getApplication()).getLocal_data_helper().getDeviceId(), ((HBOApplication) SerieDetailActivity.this.getApplication()).getLocal_data_helper().getDeviceToken())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        if (result.getAccountState().toLowerCase().equals("pending") || result.getAccountState().toLowerCase().equals("overdue") || result.getAccountState().toLowerCase().equals("suspended") || result.getAccountState().toLowerCase().equals("closed")) {
                            payment_bar.setVisibility(View.VISIBLE);
                            ((HBOApplication) getApplicationContext()).setRestricted(true);
                        } else {
                            payment_bar.setVisibility(View.GONE);
                            ((HBOApplication) getApplicationContext()).setRestricted(false);
                        }

                    }, error->{
                        error.printStackTrace();
                    });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        setResult(99);
    }

    @Override
    public void onDestroy() {

        // Disposes the three held subscriptions and drops any queued refresh, so none of them
        // writes to views after the activity is destroyed.
        if (dserie != null) {
            dserie.dispose();
        }
        if (paimentDisposable != null) {
            paimentDisposable.dispose();
        }
        if (watchListDisposable!=null) {
            watchListDisposable.dispose();
        }
        mRefreshHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Builds, without subscribing, the same series-and-seasons request as
     * startSerieDetailFragment, choosing the path from baseItem's type string. As it runs it
     * stores the series page in mSerieChannel and, for an episode launch, replaces mItem. Every
     * subscription repeats all of its requests.
     */
    private Observable<List<Channel>> createRequest(){
        Single<String> linkSingle = Single.just("");

        switch (Tools.getItemType(baseItem)) {
            case "serie":
                linkSingle = Single.just(baseItem.getLink());
                break;
            case "season":
                linkSingle = Single.just(baseItem.getParentFolderUri());
                break;
            case "episode":
                linkSingle = linkSingle.flatMap(new Function<String, Single<Channel>>() {
                    @Override
                    public Single<Channel> apply(String t) throws Exception {
                        return ((HBOApplication) getApplicationContext()).getHBOClient().getPage(baseItem.getParentFolderUri(), true, true);
                    }
                }).map(new Function<Channel, String>() {
                    @Override
                    public String apply(Channel channel) throws Exception {
                        // mItem becomes the season header, so later matching in getSerieMetadata
                        // compares against the season rather than the episode.
                        mItem = channel.getHeader();
                        return channel.getHeader().getParentFolderUri();
                    }
                });
                break;
            default:
                break;
        }

        return linkSingle.flatMap(new Function<String, Single<Channel>>() {
                    @Override
                    public Single<Channel> apply(String t) throws Exception {
                        return ((HBOApplication) getApplicationContext()).getHBOClient().getPage(t,true, false);
                    }
                }).toObservable()
                .flatMap(new Function<Channel, Observable<List<Channel>>>() {
                    @Override
                    public Observable<List<Channel>> apply(final Channel mSerieChannel) {
                        SerieDetailActivity.this.mSerieChannel = mSerieChannel;
                        return Observable.fromIterable(Objects.requireNonNull(mSerieChannel.getItems()))
                            .flatMap(new Function<Item, Observable<Channel>>() {
                            @Override
                            public Observable<Channel> apply(Item item) throws Exception {
                                return ((HBOApplication) getApplicationContext()).getHBOClient().getPage(Objects.requireNonNull(item.getLink()), true, false).toObservable();
                            }
                        }).toList()
                        .toObservable()
                        .map(new Function<List<Channel>, List<Channel>>() {
                            @Override
                            public List<Channel> apply(List<Channel> channels) {

                                List<Channel> mListSeason = new ArrayList<>();

                                if(Tools.getItemType(mItem) != null && "serie".equalsIgnoreCase(""+Tools.getItemType(mItem)) ){
                                    setHotLabel(mSerieChannel.getItems().get(mSerieChannel.getItems().size()-1).getTagline().getLine3());
                                }

                                // The same ordering step as in startSerieDetailFragment: series
                                // order is kept, pages are matched on category and title, and
                                // unmatched entries are dropped.
                                for (Item it : mSerieChannel.getItems()) {
                                    for (Channel ch : channels) {
                                        if (it != null && ch != null && ch.getHeader() != null &&
                                                (Objects.equals(it.getCategory(), ch.getHeader().getCategory()))
                                                && (Objects.equals(it.getTitle(), ch.getHeader().getTitle()))) {
                                            mListSeason.add(ch);
                                            break;
                                        }
                                    }
                                }

                                return mListSeason;
                            }
                        });
                    }
                });
    }

    /**
     * Subscribes to createRequest and fills the whole screen from the result. A previous load is
     * disposed first, so only the newest result is applied.
     */
    private void getSerieMetadata() {

        if(dserie != null){ dserie.dispose(); }

        dserie = createRequest()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result ->{
                            mListSeason = result;

                            mEpisodeGridTitle.setText(((HBOApplication) getApplicationContext()).getLocals().getText("series.episodes"));

                            // The first season's first item supplies the genre, cast, director,
                            // year and rating shown for the whole series.
                            final Channel seasonChannel = mListSeason.get(0);
                            firstSeason = seasonChannel;

                            mDescriptionTitle.setText(((HBOApplication) getApplicationContext()).getLocals().getText("series.overview"));
                            mCastTitle.setText(((HBOApplication) getApplicationContext()).getLocals().getText("cast"));
                            mYeartitle.setText(((HBOApplication) getApplicationContext()).getLocals().getText("year"));

                            mTitle.setText(mSerieChannel.getHeader().getTitle());
                            mDescription.setText(mSerieChannel.getHeader().getDescription());

                            infoBtn.setVisibility(View.VISIBLE);
                            infoBtn.setOnClickListener(new SerieDetailInfoClickListener(SerieDetailActivity.this, seasonChannel));


                            // Keywords are joined with ", ": the list "Drama", "Crime" gives
                            // "Drama, Crime".
                            mGenreText = "";
                            for (int i = 0; i < seasonChannel.getItems().get(0).getKeywords().size(); i++) {
                                if (i > 0 && i < seasonChannel.getItems().get(0).getKeywords().size()) {
                                    mGenreText = mGenreText + ", ";
                                }
                                mGenreText = mGenreText + seasonChannel.getItems().get(0).getKeywords().get(i);
                            }

                            mGenre.setText(mGenreText);

                            List<Item> items = new ArrayList<>();
                            Item item_overview = new Item();
                            isFinishWatching = false;

                            Log.e("MRA_MRA", "mListSeason size = "+mListSeason.size());

                            // Resume scan over all seasons in order. A later match overwrites an
                            // earlier one, so the last bookmarked episode wins. With duration
                            // 3000: bookmark 100 is under 5 percent (150) and is ignored; 1200
                            // lies between 150 and 2850, so that episode resumes; 2900 is past 95
                            // percent, so the next episode, or the first of the next season, is
                            // chosen.
                            for (int i = 0; i < mListSeason.size(); i++) {
                                Channel channel = mListSeason.get(i);
                                for (int j = 0; j < channel.getItems().size(); j++) {
                                    Item item = channel.getItems().get(j);
                                    // Get the episode to play
                                    if (item.getBookmark() > ((5 * item.getDuration()) / 100)) {
                                        if (item.getBookmark() < ((95 * item.getDuration()) / 100)) {
                                            episodeToplay = item;
                                        } else if (channel.getItems().size() > j + 1) {
                                            episodeToplay = channel.getItems().get(j + 1);
                                        } else if (mListSeason.size() > i + 1) {
                                            episodeToplay = mListSeason.get(i + 1).getItems().get(0);
                                        } else {
                                            Log.e("MRA_MRA", "isFinishWatching = true");
                                            isFinishWatching = true;
                                        }
                                    }
                                }
                            }

                            // The leading button gets a title here only when there is no resume
                            // target or the series is finished: start-watching for a serie launch
                            // that is not finished, overview otherwise. With a resume target the
                            // title is set further down from its season and episode numbers.
                            if (episodeToplay == null || isFinishWatching) {
                                if (!isContentSeason) {
                                    if(isFinishWatching == false) {
                                        item_overview.setTitle((isFinishWatching == false) ? locals.getText("series.startWatching") : locals.getText("series.overview"));
                                    } else{
                                        item_overview.setTitle( locals.getText("series.overview"));
                                    }
                                } else {
                                    item_overview.setTitle( locals.getText("series.overview"));
                                }
                            }

                            // The leading button comes first in items, followed by every item of
                            // the series page.
                            items.add(item_overview);
                            image_loader.setVisibility(View.GONE);
                            int recoChannelCount = 0;
                            for (int i = 0; i < mSerieChannel.getItems().size(); i++) {

                                Item item = mSerieChannel.getItems().get(i);
                                items.add(item);
                                // recoChannelCount becomes one plus the index of the last series
                                // item whose shortcut guid equals the launch item's shortcut guid,
                                // or its guid when it has none. The plus one skips the leading
                                // button, so a match at index 2 gives position 3.
                                if (mItem.getShortcutToGuid() != null && mItem.getShortcutToGuid().equalsIgnoreCase(item.getShortcutToGuid()) ||
                                        (mItem.getShortcutToGuid() == null && mItem.getGuid().equalsIgnoreCase(item.getShortcutToGuid()))) {
                                    recoChannelCount = i + 1;
                                }
                            }

                            // With recommendations, the description is cut to 3 lines and the
                            // first reco link is loaded into the shelf. Without them the shelf is
                            // hidden and the description gets 6 lines.
                            if (mSerieChannel.getRecos().size() > 0) {
                                mRecoShelf.setVisibility(View.VISIBLE);
                                mDescription.setMaxLines(3);
                                ((HBOApplication) getApplicationContext()).getHBOClient().getPage(mSerieChannel.getRecos().get(0).getLink(), true, true)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe( channel -> {
                                    mRecoShelf.setData(channel, new SerieDetailRecoCardListener(SerieDetailActivity.this));
                                    mRecoShelf.setItem(0);
                                });
                            } else {
                                Log.i(TAG, "Reco channel empty::");
                                mRecoShelf.setVisibility(View.GONE);
                                mDescription.setMaxLines(6);
                            }

                            // isContentSeason picks the view: season and episode launches go
                            // straight to the season view, and a serie launch shows the serie
                            // view.
                            if (isContentSeason) {
                                mSeasonView.setVisibility(View.VISIBLE);
                                mSerieView.setVisibility(View.GONE);
                            } else {
                                mSeasonView.setVisibility(View.GONE);
                                mSerieView.setVisibility(View.VISIBLE);
                            }

                            // The series counts as in the watchlist when any episode in the
                            // application's cached watchlist has a parent guid equal to one of
                            // this series' item guids. That result decides whether the add or the
                            // delete button shows.
                            boolean isAddedToWatchlist = false;
                            if(((HBOApplication) getApplication()).getmWatchListChannel() != null
                                    && ((HBOApplication) getApplication()).getmWatchListChannel().getItems().size()>0){
                                for (Item item : ((HBOApplication) getApplication()).getmWatchListChannel().getItems()) {
                                    switch (Tools.getItemType(item)) {
                                        case "movie":
                                            break;
                                        case "serie":
                                            break;
                                        case "season":
                                            break;
                                        case "episode":
                                            if(mSerieChannel != null){
                                                for (Item episode : mSerieChannel.getItems()) {
                                                    if(mSerieChannel != null && item.getParentGuid().equalsIgnoreCase(episode.getGuid())) {
                                                        isAddedToWatchlist = true;
                                                        break;
                                                    }
                                                }
                                            }
                                            break;
                                        case "category":
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }

                            if(isAddedToWatchlist){
                                mAddBtn.setVisibility(View.GONE);
                                mDeleteBtn.setVisibility(View.VISIBLE);
                            }else{
                                mAddBtn.setVisibility(View.VISIBLE);
                                mDeleteBtn.setVisibility(View.GONE);
                            }

                            mSeasonAdapter.setItemList(items);

                            // With a resume target and an unfinished series, the leading button
                            // shows the localized season/episode pattern; season 2 episode 5 fills
                            // {season} with 2 and {episode} with 5.
                            if(episodeToplay != null && (isFinishWatching == false)){
                                String startWatching = locals.getText("series.seasonEpisode.short")
                                        .replace("{season}", ""+episodeToplay.getSeason())
                                        .replace("{episode}", ""+episodeToplay.getEpisodeInSeason());
                                mSeasonAdapter.setFirstButtonTitle(startWatching);
                            }

                            // The adapter gets its items before being attached to the grid. The
                            // season click listener is added right after, before the grid takes
                            // focus.
                            seasonsGrid.setAdapter(mSeasonAdapter);
                            final int finalRecoChannelCount = recoChannelCount;

                            mSeasonAdapter.addHBOSeasonClickListener(new SerieDetailSeasonListener(SerieDetailActivity.this));

                            seasonsGrid.requestFocus();
                            // The "creator" text must parse as a JSON object with string members
                            // "one" and "other". More than one realisator selects "other" for the
                            // director title.
                            JsonObject object = new JsonParser().parse(((HBOApplication) getApplicationContext()).getLocals().getText("creator")).getAsJsonObject();
                            directorOne = object.get("one").getAsString();
                            directorOther = object.get("other").getAsString();

                            if (seasonChannel.getItems().get(0).getRealisator() != null && seasonChannel.getItems().get(0).getRealisator().size() > 1) {
                                directorTitle = directorOther;
                            } else {
                                directorTitle = directorOne;
                            }

                            mDirectorTitle.setText(directorTitle);

                            // A rating of -1 hides the badge. When isEspa() is true, levels map
                            // through the switch below to a badge text and colour: 0 hides the
                            // badge, and unlisted values above 16 show "X". When isNordic() is
                            // true, the level is shown as a number on a grey badge.
                            if (seasonChannel.getItems().get(0).getRatingLevel() != -1) {
                                if (((HBOApplication) getApplicationContext()).isEspa()) {
                                    switch (seasonChannel.getItems().get(0).getRatingLevel()) {
                                        case 0:
                                            mCSALevel.setVisibility(View.GONE);
                                            break;
                                        case 17:
                                            mCSALevel.setText("TP");
                                            mCSALevel.setBackground(getResources().getDrawable(R.drawable.rating_blue_icon));
                                            mCSALevel.setVisibility(View.VISIBLE);
                                            break;
                                        case 4:
                                            mCSALevel.setText("7");
                                            mCSALevel.setBackground(getResources().getDrawable(R.drawable.rating_blue_icon));
                                            mCSALevel.setVisibility(View.VISIBLE);
                                            break;
                                        case 9:
                                            mCSALevel.setText("12");
                                            mCSALevel.setBackground(getResources().getDrawable(R.drawable.rating_yellow_icon));
                                            mCSALevel.setVisibility(View.VISIBLE);
                                            break;
                                        case 13:
                                            mCSALevel.setText("16");
                                            mCSALevel.setBackground(getResources().getDrawable(R.drawable.rating_yellow_icon));
                                            mCSALevel.setVisibility(View.VISIBLE);
                                            break;
                                        case 15:
                                            mCSALevel.setText("18");
                                            mCSALevel.setBackground(getResources().getDrawable(R.drawable.rating_red_icon));
                                            mCSALevel.setVisibility(View.VISIBLE);
                                            break;
                                        default:
                                            if (seasonChannel.getItems().get(0).getRatingLevel() > 16) {
                                                mCSALevel.setText("X");
                                                mCSALevel.setBackground(getResources().getDrawable(R.drawable.rating_red_icon));
                                                mCSALevel.setVisibility(View.VISIBLE);
                                            }
                                            break;

                                    }
                                } else if (((HBOApplication) getApplicationContext()).isNordic()) {
                                    mCSALevel.setBackground(getResources().getDrawable(R.drawable.rating_grey_icon));
                                    mCSALevel.setText(seasonChannel.getItems().get(0).getRatingLevel() + "");
                                    mCSALevel.setVisibility(View.VISIBLE);
                                }
                            } else {
                                mCSALevel.setVisibility(View.GONE);
                            }

                            // Cleared first, as mGenreText is, so a reload does not append to the
                            // previous names.
                            mDirectorText = "";
                            mCastText = "";
                            if (seasonChannel.getItems().get(0).getRealisator() != null) {
                                for (int i = 0; i < seasonChannel.getItems().get(0).getRealisator().size(); i++) {
                                    if (i > 0 && i < seasonChannel.getItems().get(0).getRealisator().size()) {
                                        mDirectorText = mDirectorText + ", ";
                                    }
                                    mDirectorText = mDirectorText + seasonChannel.getItems().get(0).getRealisator().get(i);
                                }
                            }
                            // An empty name list hides both the names and their title row; the
                            // cast block below follows the same rule.
                            if (!"".equalsIgnoreCase(mDirectorText)) {
                                mDirector.setText(mDirectorText);
                                mDirectorTitle.setVisibility(View.VISIBLE);
                            } else {
                                mDirector.setVisibility(View.GONE);
                                mDirectorTitle.setVisibility(View.GONE);

                            }

                            if (seasonChannel.getItems().get(0).getActor() != null && seasonChannel.getItems().get(0).getActor().size() > 0) {
                                for (int i = 0; i < seasonChannel.getItems().get(0).getActor().size(); i++) {
                                    if (i > 0 && i < seasonChannel.getItems().get(0).getActor().size()) {
                                        mCastText = mCastText + ", ";
                                    }
                                    mCastText = mCastText + seasonChannel.getItems().get(0).getActor().get(i);
                                }
                            }

                            if (!"".equalsIgnoreCase(mCastText)) {
                                mCast.setText(mCastText);
                                mCastTitle.setVisibility(View.VISIBLE);
                            } else {
                                mCast.setVisibility(View.GONE);
                                mCastTitle.setVisibility(View.GONE);
                            }

                            // A year of zero or less hides both the year and its title.
                            if (seasonChannel.getItems().get(0).getYear() > 0) {
                                mYear.setText(seasonChannel.getItems().get(0).getYear() + "");
                                mYear.setVisibility(View.VISIBLE);
                                mYeartitle.setVisibility(View.VISIBLE);
                            } else {
                                mYear.setVisibility(View.GONE);
                                mYeartitle.setVisibility(View.GONE);
                            }
                            // A launch that matched a season opens that season after scrolling to
                            // it, unless it came from the watchlist. Otherwise the leading button
                            // is selected, and the series' hero background, or a placeholder
                            // chosen by isEspa() or isNordic(), fills the poster.
                            if (finalRecoChannelCount > 0 && !isFromWatchList) {
                                seasonsGrid.smoothScrollToPosition(finalRecoChannelCount);
                                ((SeasonsGridAdapter) seasonsGrid.getAdapter()).onClickSeason(finalRecoChannelCount);
                            } else {
                                mSeasonAdapter.setSelectedPosition(0);

                                if(mSerieChannel.getHeader().getThumbnail(ThumbnailProfiles.cardHeroBackground) != null) {
                                    setPoster(mSerieChannel.getHeader().getThumbnail(ThumbnailProfiles.cardHeroBackground).getUrl());
                                } else {
                                    if (((HBOApplication) getApplicationContext()).isEspa()) {
                                        mPoster.setImageDrawable(getResources().getDrawable(R.drawable.hbo_esp_season_placeholder));
                                    } else if (((HBOApplication) getApplicationContext()).isNordic()) {
                                        mPoster.setImageDrawable(getResources().getDrawable(R.drawable.hbo_nor_season_placeholder));
                                    }
                                    mPoster.setVisibility(View.VISIBLE);
                                }
                            }

                        },
                        e -> {
                            // dserie is cleared first so the dismiss callback can tell whether a
                            // retry has started. Maintenance, generic and no-connection errors
                            // rerun getSerieMetadata, which sets dserie again; if it is still null
                            // when the popup closes, the screen finishes.
                            e.printStackTrace();
                            dserie = null;

                            final ErrorHandling.ErrorReturned errorType = ErrorHandling.Companion.parseNetworkResponse(e);

                            HBOErrorManager.displayErrorPopup(this, errorType, true, dialog -> {
                                if (errorType == ErrorHandling.ErrorReturned.MAINTENANCE_MODE
                                        || errorType == ErrorHandling.ErrorReturned.GENERIC_ERROR
                                        || errorType == ErrorHandling.ErrorReturned.NO_CONNEXION ) {
                                    getSerieMetadata();
                                }
                            }, dialogInterface -> {
                                if(dserie == null){ finish(); }
                            });
                        });
    }

    /**
     * Loads the poster through Volley's ImageLoader. Volley may first call onResponse with
     * isImmediate true and a null bitmap when the image is not cached, and call it again once the
     * bitmap arrives.
     */
    public void setPoster(String imageurl) {
        mAiringImgContainer = mImageLoader.get(imageurl, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer Container, boolean isImmediate) {
                mPoster.setImageBitmap(Container.getBitmap());
                mPoster.setVisibility(View.VISIBLE);
            }

            @Override
            public void onErrorResponse(VolleyError error) {

                // On failure, a placeholder is chosen by isEspa() or isNordic() and by kids mode.
                // A no-connection error also shows a popup whose dismissal retries the same url.
                if (((HBOApplication) getApplicationContext()).isEspa()) {
                    if(SettingsManager.isKidsMode()){
                        mPoster.setImageDrawable(getResources().getDrawable(R.drawable.image_hbo_esp_kid_movie_detail_placeholder));
                    } else {
                        mPoster.setImageDrawable(getResources().getDrawable(R.drawable.image_hbo_esp_movie_detail_placeholder));
                    }
                } else if (((HBOApplication) getApplicationContext()).isNordic()) {
                    if(SettingsManager.isKidsMode()){
                        mPoster.setImageDrawable(getResources().getDrawable(R.drawable.image_hbo_nor_kid_movie_detail_placeholder));
                    } else {
                        mPoster.setImageDrawable(getResources().getDrawable(R.drawable.image_hbo_nor_movie_detail_placeholder));
                    }
                }
                mPoster.setVisibility(View.VISIBLE);

                final ErrorHandling.ErrorReturned error_message = ErrorHandling.Companion.parseNetworkResponse(error);

                if (error_message == ErrorHandling.ErrorReturned.NO_CONNEXION) {
                    HBOErrorManager.displayErrorPopup((Activity) SerieDetailActivity.this, error_message, false, dialogInterface -> {
                        setPoster(imageurl);
                    });
                }
            }
        });
    }

    /**
     * Switches to the season view for the season button at position, labels it, sets the poster
     * and fills the episode grid. Position 0 never matches a season, so it only ends up showing
     * the first season when no season is current yet.
     */
    final void setEpisodeList(Item mItem, int position, boolean gridRefresh) {

        mSerieView.setVisibility(View.GONE);
        mSeasonAdapter.setSelectedPosition(position);

        String seasonEpisode = locals.getText("series.seasonEpisode.short")
                .replace("{season}", ""+mItem.getSeason())
                .replace("{episode}", ""+mItem.getEpisodeInSeason());

        // The episode label is filled here only while it is empty; afterwards onSelectEvent
        // overwrites it for each selected episode.
        if(infoEpisodeTitleBtn.getText() == null || "".equalsIgnoreCase(infoEpisodeTitleBtn.getText().toString())) {
            infoEpisodeTitleBtn.setText(seasonEpisode);
        }

        mSeasonView.setVisibility(View.VISIBLE);

        if(mItem != null && mItem.getThumbnail(ThumbnailProfiles.cardHeroBackground) != null) {
            setPoster(mItem.getThumbnail(ThumbnailProfiles.cardHeroBackground).getUrl());
        } else {
            if (((HBOApplication) getApplicationContext()).isEspa()) {
                mPoster.setImageDrawable(getResources().getDrawable(R.drawable.hbo_esp_season_placeholder));
            } else if (((HBOApplication) getApplicationContext()).isNordic()) {
                mPoster.setImageDrawable(getResources().getDrawable(R.drawable.hbo_nor_season_placeholder));
            }
            mPoster.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < mListSeason.size(); i++) {
            Channel channel = mListSeason.get(i);

            // Seasons are found by comparing the header title with the clicked item's title,
            // ignoring case; the first match wins and ends the loop.
            if(mItem != null && position > 0 && channel.getHeader() != null && channel.getHeader().getTitle().equalsIgnoreCase(mItem.getTitle()) ){
                mCurrentChannel = channel;

                // The episode selection is cleared and the info row and counter are hidden until
                // an episode is selected.
                mEpisodeLayoutInfo.setVisibility(View.INVISIBLE);
                mAdapter.setSelectedEpisodePosition(-1);
                mAdapter.setSelectedPosition(-1);
                mEpisodeGridSize.setVisibility(View.INVISIBLE);

                // With an existing adapter and gridRefresh, only the item list is swapped;
                // otherwise a new adapter is built with its own listener. In both branches the
                // episodes are sorted in place by episode number, so 3, 1, 2 becomes 1, 2, 3.
                if (episodesGrid.getAdapter() != null && gridRefresh) {
                    ArrayList<Item> items = mCurrentChannel.getItems();
                    Collections.sort(items, new Comparator<Item>() {
                        @Override
                        public int compare(Item imcoming, Item current) {
                            return Double.compare(imcoming.getEpisodeInSeason(), current.getEpisodeInSeason());
                        }
                    });

                    ((EpisodeHorizontalGridAdapter) episodesGrid.getAdapter()).setNewItemList(items);
                    ((EpisodeHorizontalGridAdapter) episodesGrid.getAdapter()).notifyDataSetChanged();
                } else {
                    mAdapter = new EpisodeHorizontalGridAdapter();

                    ArrayList<Item> items = channel.getItems();
                    Collections.sort(items, new Comparator<Item>() {
                        @Override
                        public int compare(Item imcoming, Item current) {
                            return Double.compare(imcoming.getEpisodeInSeason(), current.getEpisodeInSeason());
                        }
                    });

                    mAdapter.setItemList(items, new HBOBaseCardView.HBOCardInterfaceListener() {
                        @Override
                        public void onClickedEvent(Item mItem) {

                            // episodeIndex becomes the position of the clicked episode, matched by
                            // guid, so that onActivityResult can restore it.
                            for(int i=0; i<mCurrentChannel.getItems().size();i++){
                                if ( mItem.getGuid().equalsIgnoreCase(mCurrentChannel.getItems().get(i).getGuid())){
                                    episodeIndex = i;
                                }
                            }
                            Log.v(TAG, "onClickedEvent episodeIndex="+episodeIndex+", seasonIndex="+seasonIndex);
                            PlayerActivity.startPlayerForResult(SerieDetailActivity.this, mItem);
                        }

                        @Override
                        public void onSelectEvent(Item child) {

                            String episodeText = locals.getText("series.seasonEpisode.short")
                                    .replace("{season}", "" + child.getSeason())
                                    .replace("{episode}", "" + child.getEpisodeInSeason());

                            // The adapter and the grid both select the child's index in the
                            // adapter list, keeping the highlight and the grid position in step.
                            mAdapter.setSelectedEpisodePosition(mAdapter.getItemList().indexOf(child));
                            mAdapter.setSelectedPosition(mAdapter.getItemList().indexOf(child));
                            episodesGrid.setSelectedPosition(mAdapter.getItemList().indexOf(child));
                            mEpisodeLayoutInfo.setVisibility(View.VISIBLE);
                            mEpisodeGridSize.setVisibility(View.VISIBLE);

                            infoEpisodeTitleBtn.setText(episodeText);

                            infoEpisodeBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Log.i("SerieDetailActivity", "info clicked::");
                                    String genreText = "";
                                    for (int i = 0; i < child.getKeywords().size(); i++) {
                                        if (i > 0 && i < child.getKeywords().size()) {
                                            genreText = genreText + ", ";
                                        }
                                        genreText = genreText + child.getKeywords().get(i);
                                    }

                                    String castText = "";
                                    if (child.getActor() != null && child.getActor().size() > 0) {
                                        for (int i = 0; i < child.getActor().size(); i++) {
                                            if (i > 0 && i < child.getActor().size()) {
                                                castText = castText + ", ";
                                            }
                                            castText = castText + child.getActor().get(i);
                                        }
                                    }
                                    String directorTitle;

                                    if (child.getRealisator() != null && child.getRealisator().size() > 1) {
                                        directorTitle = directorOther;
                                    } else {
                                        directorTitle = directorOne;
                                    }

                                    String directorText = "";
                                    if (child.getRealisator() != null) {
                                        for (int i = 0; i < child.getRealisator().size(); i++) {
                                            if (i > 0 && i < child.getRealisator().size()) {
                                                directorText = directorText + ", ";
                                            }
                                            directorText = directorText + child.getRealisator().get(i);
                                        }
                                    }

                                    String seasonEpisodeText = locals.getText("series.seasonEpisode.short")
                                            .replace("{season}", ""+child.getSeason())
                                            .replace("{episode}", ""+child.getEpisodeInSeason());

                                    // Hot label of the episode: <label>::<start date>::<end date>::<color>
                                    boolean isMarkAvailable = false;
                                    String newMarkAvailable = null;
                                    int newMarkColor = -1;

                                    // Episode hot label. It needs at least three parts, and its
                                    // dates follow the same window rules as setHotLabel but use a
                                    // local format. With four parts the label needs a valid
                                    // colour; with exactly three it is passed with colour -1.
                                    if(!SettingsManager.isKidsMode() && child.getTagline().getLine3() != null){
                                        if(child.getTagline().getLine3().split("::").length > 2){
                                            String availableFromString = child.getTagline().getLine3().split("::")[1];
                                            String availableToString = child.getTagline().getLine3().split("::")[2];

                                            SimpleDateFormat sdfAvailabilityFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

                                            Date fromDate = null;
                                            Date toDate = null;
                                            try {
                                                fromDate = sdfAvailabilityFormat.parse(availableFromString);
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }

                                            try {
                                                toDate = sdfAvailabilityFormat.parse(availableToString);
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }

                                            long nowTime = System.currentTimeMillis();
                                            if(fromDate != null || toDate != null){
                                                if(toDate != null){
                                                    if(fromDate != null){
                                                        if(nowTime < toDate.getTime() && nowTime > fromDate.getTime()) isMarkAvailable = true;
                                                    }else{
                                                        if(nowTime < toDate.getTime()) isMarkAvailable = true;
                                                    }
                                                }else{
                                                    if(fromDate != null){
                                                        if(nowTime > fromDate.getTime()) isMarkAvailable = true;
                                                    }
                                                }
                                            } else {
                                                isMarkAvailable = true;
                                            }

                                        }

                                        if(isMarkAvailable){
                                            String markLabel = child.getTagline().getLine3().split("::")[0];
                                            if( child.getTagline().getLine3().split("::").length > 3) {
                                                String colorCode = child.getTagline().getLine3().split("::")[3];
                                                if(!colorCode.isEmpty()) {
                                                    try {
                                                        newMarkColor = Color.parseColor(colorCode);
                                                        newMarkAvailable = markLabel;
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            } else {
                                                newMarkAvailable = markLabel;
                                            }
                                        }
                                    }

                                     // Everything goes into InfoDetailDialog. Here the dialog
                                     // title is the episode's own title, and setLocale gets a code
                                     // chosen by isEspa() and isNordic().
                                     new InfoDetailDialog.Builder(SerieDetailActivity.this)
                                            .setTitle_2("" + child.getTitle())
                                            .setSubTitle_2(mSerieChannel.getHeader().getTitle() +" : "+ seasonEpisodeText)
                                            .setTitleLinesMax(2)
                                            .setDescription_2("" + (child.getDescription() != null ? child.getDescription() : ""))
                                            .setGothamBookFont(mGothamBook)
                                            .setGothamMedium(mGothamMedium)
                                            .setGothamLight(mGothamLight)
                                            .setKidsMode_2(SettingsManager.isKidsMode())
                                            .setLocale(((HBOApplication) getApplicationContext()).isEspa() ? "hboe" : ((HBOApplication) getApplicationContext()).isNordic() ? "hbon" : "hbo")
                                            .setRating_2(child.getRatingLevel())
                                            .setGenre_2("" + genreText)
                                            .setCasting("" + castText)
                                            .setDuration_2(""+ Tools.stringForTime( child.getContent() != null ? child.getContent().getDuration() : 0) )
                                            .setYear_2("" + child.getYear())
                                            .setDirector_2("" + directorText)
                                            .setDirectorTitle_2("" + directorTitle)
                                             .setHotLabel(newMarkAvailable)
                                             .setLabelColor(newMarkColor)
                                             .create().show();
                                }
                            });
                        }

                        @Override
                        public void onFocusedEvent(View childView) {
                            childView.setSelected(true);

                            // The counter shows the view's tag, read as a zero-based position,
                            // plus one, over the season's episode count: tag 4 in a 10-episode
                            // season gives "5 | 10".
                            mEpisodeGridSize.setText(((int)childView.getTag() + 1) + " | " + mCurrentChannel.getItems().size());

                            // The arrows and isKeyToIntercepte follow the same tests as the key
                            // interceptor. The last episode with a later season shows the next
                            // arrow; the first episode with seasonIndex above 1 shows the previous
                            // arrow.
                            if (episodesGrid.getAdapter() != null && episodesGrid.getSelectedPosition() == (episodesGrid.getAdapter().getItemCount() - 1) && seasonIndex < (seasonsGrid.getAdapter().getItemCount() - 1)) {
                                nextSeason.setVisibility(View.VISIBLE);
                                previousSeason.setVisibility(View.INVISIBLE);
                                isKeyToIntercepte = true;
                            } else if (episodesGrid.getSelectedPosition() == 0 && seasonIndex > 1) {
                                nextSeason.setVisibility(View.INVISIBLE);
                                previousSeason.setVisibility(View.VISIBLE);
                                isKeyToIntercepte = true;
                            } else{
                                nextSeason.setVisibility(View.INVISIBLE);
                                previousSeason.setVisibility(View.INVISIBLE);
                                isKeyToIntercepte = false;
                            }
                        }
                    });


                    mAdapter.isContentToPlay(true);
                    // Until an episode takes focus, the counter shows only the episode count.
                    mEpisodeGridSize.setText("" + mCurrentChannel.getItems().size());

                    episodesGrid.setAdapter(mAdapter);
                }
                break;
            }
        }
        // Runs while no season is current yet: the first season fills the existing adapter. Its
        // listener differs from the one above. onSelectEvent does not move the grid selection,
        // onFocusedEvent does not update the counter, and its info dialog is titled with the
        // series name.
        if (mCurrentChannel == null) {
            mCurrentChannel = mListSeason.get(0);

            mAdapter.setItemList(mCurrentChannel.getItems(), new HBOBaseCardView.HBOCardInterfaceListener() {
                @Override
                public void onClickedEvent(Item mItem) {

                    for(int i=0; i<mCurrentChannel.getItems().size();i++){
                        if ( mItem.getGuid().equalsIgnoreCase(mCurrentChannel.getItems().get(i).getGuid())){
                            episodeIndex = i;
                        }
                    }
                    Log.v(TAG, "onClickedEvent episodeIndex="+episodeIndex+", seasonIndex="+seasonIndex);
                    PlayerActivity.startPlayerForResult(SerieDetailActivity.this, mItem);
                }

                @Override
                public void onSelectEvent(Item child) {

                    String episodeText = locals.getText("series.seasonEpisode.short")
                            .replace("{season}", "" + child.getSeason())
                            .replace("{episode}", "" + child.getEpisodeInSeason());

                    infoEpisodeTitleBtn.setText(episodeText);
                    mEpisodeLayoutInfo.setVisibility(View.VISIBLE);
                    mEpisodeGridSize.setVisibility(View.VISIBLE);
                    infoEpisodeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.i("SerieDetailActivity", "info clicked::");
                            String genreText = "";
                            for (int i = 0; i < child.getKeywords().size(); i++) {
                                if (i > 0 && i < child.getKeywords().size()) {
                                    genreText = genreText + ", ";
                                }
                                genreText = genreText + child.getKeywords().get(i);
                            }

                            String castText = "";
                            if (child.getActor() != null && child.getActor().size() > 0) {
                                for (int i = 0; i < child.getActor().size(); i++) {
                                    if (i > 0 && i < child.getActor().size()) {
                                        castText = castText + ", ";
                                    }
                                    castText = castText + child.getActor().get(i);
                                }
                            }
                            String directorTitle;
                            if (child.getRealisator() != null && child.getRealisator().size() > 1) {
                                directorTitle = directorOther;
                            } else {
                                directorTitle = directorOne;
                            }

                            String directorText = "";
                            if (child.getRealisator() != null) {
                                for (int i = 0; i < child.getRealisator().size(); i++) {
                                    if (i > 0 && i < child.getRealisator().size()) {
                                        directorText = directorText + ", ";
                                    }
                                    directorText = directorText + child.getRealisator().get(i);
                                }
                            }

                            String seasonEpisodeText = locals.getText("series.seasonEpisode.short")
                                    .replace("{season}", ""+child.getSeason())
                                    .replace("{episode}", ""+child.getEpisodeInSeason());


                            // Hot label of the episode: <label>::<start date>::<end date>::<color>
                            boolean isMarkAvailable = false;
                            String newMarkAvailable = null;
                            int newMarkColor = -1;

                            if(!SettingsManager.isKidsMode() && child.getTagline().getLine3() != null){
                                if(child.getTagline().getLine3().split("::").length > 2){
                                    String availableFromString = child.getTagline().getLine3().split("::")[1];
                                    String availableToString = child.getTagline().getLine3().split("::")[2];

                                    SimpleDateFormat sdfAvailabilityFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

                                    // Here both dates must parse and now must lie strictly between
                                    // them; a parse failure in either one skips the label
                                    // entirely.
                                    try {
                                        Date fromDate = sdfAvailabilityFormat.parse(availableFromString);
                                        Date toDate = sdfAvailabilityFormat.parse(availableToString);
                                        long nowTime = System.currentTimeMillis();
                                        if(nowTime < toDate.getTime() && nowTime > fromDate.getTime()) isMarkAvailable = true;
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                }

                                if(isMarkAvailable){
                                    String markLabel = child.getTagline().getLine3().split("::")[0];
                                    if( child.getTagline().getLine3().split("::").length > 3) {
                                        String colorCode = child.getTagline().getLine3().split("::")[3];
                                        if(!colorCode.isEmpty()) {
                                            try {
                                                newMarkColor = Color.parseColor(colorCode);
                                                newMarkAvailable = markLabel;
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        newMarkAvailable = markLabel;
                                    }
                                }
                            }

                            new InfoDetailDialog.Builder(SerieDetailActivity.this)
                                    .setTitle_2(mSerieChannel.getHeader().getTitle())
                                    .setSubTitle_2(mSerieChannel.getHeader().getTitle() +" : "+ seasonEpisodeText)
                                    .setTitleLinesMax(2)
                                    .setDescription_2("" + (child.getDescription() != null ? child.getDescription() : ""))
                                    .setGothamBookFont(mGothamBook)
                                    .setGothamMedium(mGothamMedium)
                                    .setGothamLight(mGothamLight)
                                    .setKidsMode_2(SettingsManager.isKidsMode())
                                    .setLocale(((HBOApplication) getApplicationContext()).isEspa() ? "hboe" : ((HBOApplication) getApplicationContext()).isNordic() ? "hbon" : "hbo")
                                    .setRating_2(child.getRatingLevel())
                                    .setGenre_2("" + genreText)
                                    .setCasting("" + castText)
                                    .setDuration_2("" + Tools.stringForTime(child.getContent() != null ? child.getContent().getDuration() : 0))
                                    .setYear_2("" + child.getYear())
                                    .setDirector_2("" + directorText)
                                    .setDirectorTitle_2("" + directorTitle)
                                    .setHotLabel(newMarkAvailable)
                                    .setLabelColor(newMarkColor)
                                    .create().show();
                        }
                    });

                }

                @Override
                public void onFocusedEvent(View childView) {
                    if (episodesGrid.getAdapter() != null &&
                            episodesGrid.getSelectedPosition() == (episodesGrid.getAdapter().getItemCount() - 1)
                            && seasonIndex < (seasonsGrid.getAdapter().getItemCount() - 1)
                    ) {
                        Log.v(TAG, "  seasonIndex :11: " + seasonIndex + " episodeIndex :11: " + episodesGrid.getSelectedPosition());
                        nextSeason.setVisibility(View.VISIBLE);
                        previousSeason.setVisibility(View.INVISIBLE);
                        isKeyToIntercepte = true;
                    } else if ( episodesGrid.getSelectedPosition() == 0
                            && seasonIndex > 1
                    ) {
                        Log.v(TAG, "  seasonIndex :22: " + seasonIndex + " episodeIndex :22: " + episodesGrid.getSelectedPosition());
                        nextSeason.setVisibility(View.INVISIBLE);
                        previousSeason.setVisibility(View.VISIBLE);
                        isKeyToIntercepte = true;
                    }
                    else{
                        Log.v(TAG, "  seasonIndex :33: " + seasonIndex + " episodeIndex :33: " + episodesGrid.getSelectedPosition());
                        nextSeason.setVisibility(View.INVISIBLE);
                        previousSeason.setVisibility(View.INVISIBLE);
                        isKeyToIntercepte = false;
                    }

                }
            });

            mAdapter.isContentToPlay(true);
            episodesGrid.setAdapter(mAdapter);
        }
        // After a season jump, stepping back selects and focuses the last episode, and stepping
        // forward selects the first. The previous arrow stays visible only past the first season.
        if (isLastEpisodeTofocus) {
            if(mAdapter != null){
                episodesGrid.smoothScrollToPosition(episodesGrid.getAdapter().getItemCount() - 1);
                mAdapter.setSelectedPosition(episodesGrid.getAdapter().getItemCount() - 1);
                mAdapter.setSelectedEpisodePosition(episodesGrid.getAdapter().getItemCount() - 1);
                episodesGrid.setSelectedPosition(episodesGrid.getAdapter().getItemCount() - 1);
            }
            episodesGrid.requestFocus();
            isLastEpisodeTofocus = false;
            isEpisodeGridTofocus = false;
        } else if (isEpisodeGridTofocus) {
            if(mAdapter != null){
                mAdapter.setSelectedPosition(0);
                mAdapter.setSelectedEpisodePosition(0);
                episodesGrid.setSelectedPosition(0);
            }
            episodesGrid.requestFocus();
            isEpisodeGridTofocus = false;
            if(seasonIndex > 1){
                nextSeason.setVisibility(View.INVISIBLE);
                previousSeason.setVisibility(View.VISIBLE);
            }else {
                nextSeason.setVisibility(View.INVISIBLE);
                previousSeason.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Kids mode switches every text to the medium typeface. Otherwise most texts use the book
     * typeface and the genre uses the light one. Colours and backgrounds are fixed for both modes.
     */
    private void setUIbackground() {

        mTitle.setTypeface(SettingsManager.isKidsMode() ? mGothamMedium : mGothamBook);
        mDescription.setTypeface(SettingsManager.isKidsMode() ? mGothamMedium : mGothamBook);
        mCSALevel.setTypeface(SettingsManager.isKidsMode() ? mGothamMedium : mGothamBook);
        mGenre.setTypeface(SettingsManager.isKidsMode() ? mGothamMedium : mGothamLight);
        mCast.setTypeface(SettingsManager.isKidsMode() ? mGothamMedium : mGothamBook);
        mDirector.setTypeface(SettingsManager.isKidsMode() ? mGothamMedium : mGothamBook);
        mYear.setTypeface(SettingsManager.isKidsMode() ? mGothamMedium : mGothamBook);

        main_grid.setBackgroundColor(getResources().getColor(R.color.Black));
        mPosterMask.setBackground(getResources().getDrawable(R.drawable.serie_gradient));

        infoBtn.setBackground(getResources().getDrawable(R.drawable.info_btn_selector));
        infoEpisodeBtn.setBackground(getResources().getDrawable(R.drawable.info_btn_selector));

        mGenre.setTextColor(getResources().getColor(R.color.White));
        mTitle.setTextColor(getResources().getColor(R.color.White));
        mEpisodeGridTitle.setTextColor(getResources().getColor(R.color.white60));
        mEpisodeGridSize.setTextColor(getResources().getColor(R.color.white40));

        mDescriptionTitle.setTextColor(getResources().getColor(R.color.white60));
        mDescription.setTextColor(getResources().getColor(R.color.White));

        mCastTitle.setTextColor(getResources().getColor(R.color.white60));
        mDirectorTitle.setTextColor(getResources().getColor(R.color.white60));
        mYeartitle.setTextColor(getResources().getColor(R.color.white60));

        mCast.setTextColor(getResources().getColor(R.color.White));
        mDirector.setTextColor(getResources().getColor(R.color.White));
        mYear.setTextColor(getResources().getColor(R.color.White));
        infoEpisodeTitleBtn.setTextColor(getResources().getColor(R.color.White));

    }

    /**
     * Fills the payment notice, replacing {activation_url} with a host chosen by isNordic(). A
     * null text is passed to setText as it is.
     */
    public void update_payment_text() {
        String mpayment_text = ((HBOApplication) getApplication()).getLocals().getText("accountState.notification");
        if (mpayment_text != null) {
            if (((HBOApplication) getApplication()).isNordic()) {
                mpayment_text = mpayment_text.replace("{activation_url}", "video-north.example");
            } else {
                mpayment_text = mpayment_text.replace("{activation_url}", "video-south.example");
            }
        }
        update_payment_text.setText(mpayment_text);
    }

    /**
     * After the player returns, the last played episode is reselected. After 1000 ms the series is
     * reloaded to pick up the new bookmarks, and the episode grid is refilled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(TAG, "onActivityResult");

        if (requestCode == PlayerActivity.ITEM_PLAY) {

            if (mAdapter != null) {
                mAdapter.setSelectedEpisodePosition(episodeIndex);
            }

            mAdapter.setSelectedPosition(episodeIndex);
            episodesGrid.setSelectedPosition(episodeIndex);

            mRefreshHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delayed reload is held in dserie so onDestroy can dispose it. An error
                    // shows a popup whose dismissal repeats this whole step, including the delay.
                    dserie = createRequest().subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(result -> {

                                image_loader.setVisibility(View.GONE);

                                // refresh
                                mListSeason = result;
                                episodeToplay = null;
                                isFinishWatching = false;

                                Log.e("MRA_MRA", "mListSeason size = "+mListSeason.size());

                                for (int i = 0; i < mListSeason.size(); i++) {
                                    Channel channel = mListSeason.get(i);
                                    for (int j = 0; j < channel.getItems().size(); j++) {
                                        Item item = channel.getItems().get(j);
                                        // Get the episode to play
                                        if (item.getBookmark() > ((5 * item.getDuration()) / 100)) {
                                            if (item.getBookmark() < ((95 * item.getDuration()) / 100)) {
                                                episodeToplay = item;
                                            } else if (channel.getItems().size() > j + 1) {
                                                episodeToplay = channel.getItems().get(j + 1);
                                            } else if (mListSeason.size() > i + 1) {
                                                episodeToplay = mListSeason.get(i + 1).getItems().get(0);
                                            } else {
                                                isFinishWatching = true;
                                            }
                                        }
                                    }
                                }

                                // The leading button's title changes only while it contains "/" or
                                // the start-watching text. Without a target, it shows
                                // start-watching while the series is unfinished and the serie view
                                // is not gone, and overview otherwise.
                                if (episodeToplay != null && isFinishWatching == false) {
                                    if(episodeToplay != null && (mSeasonAdapter.getItemList().get(0).getTitle().contains("/") || mSeasonAdapter.getItemList().get(0).getTitle().contains(locals.getText("series.startWatching")) )) {
                                        String startWatching = locals.getText("series.seasonEpisode.short")
                                                .replace("{season}", ""+episodeToplay.getSeason())
                                                .replace("{episode}", ""+episodeToplay.getEpisodeInSeason());

                                        mSeasonAdapter.setFirstButtonTitle(startWatching);
                                        mSeasonAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    String title = (isFinishWatching == false && mSerieView.getVisibility()!=View.GONE) ? locals.getText("series.startWatching") : locals.getText("series.overview");
                                    mSeasonAdapter.setFirstButtonTitle(title);
                                    mSeasonAdapter.notifyDataSetChanged();
                                }



                                firstSeason = result.get(0);
                                // The grid list comes from position seasonIndex - 1 when there are
                                // several seasons, else from the only season. episodeIndex keeps
                                // the selection on the episode just played.
                                ArrayList<Item> items = mListSeason.get( (mListSeason.size() > 1 ? (seasonIndex - 1) : 0) ).getItems();
                                ((EpisodeHorizontalGridAdapter) episodesGrid.getAdapter()).setNewItemList(items, episodeIndex);
                                ((EpisodeHorizontalGridAdapter) episodesGrid.getAdapter()).notifyDataSetChanged();

                            }, e -> {
                                e.printStackTrace();

                                final ErrorHandling.ErrorReturned errorType = ErrorHandling.Companion.parseNetworkResponse(e);

                                HBOErrorManager.displayErrorPopup(SerieDetailActivity.this, errorType, false, dialog -> {
                                    onActivityResult(requestCode, resultCode, data);
                                });
                            });
                }
            }, 1000);
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Adjusts scrolling and focus only while the serie view is visible; every key still
        // reaches the usual dispatch unless a branch below returns early.
        if (mSerieView.getVisibility() == View.VISIBLE) {
            if (getCurrentFocus() instanceof SerieSeasonButton) {
                // Up on a season button while the view is scrolled returns false without calling
                // super, so this press only scrolls back to the top and focus does not move.
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && mScrollView.getScrollY() != 0) {
                    mScrollView.smoothScrollTo(0, 0);
                    return false;
                }
            }
            if (getCurrentFocus() instanceof MovieCell
                    || getCurrentFocus() instanceof SeeAllCell
                    || getCurrentFocus() instanceof CategoriesCell) {
                // Down from a recommendation cell scrolls to the offset Tools.convertPXtoDP gives
                // for 140 and consumes the key.
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                    mScrollView.smoothScrollTo(0, Tools.convertPXtoDP(this, 140));
                    return true;
                }
            }
            // Any key while a recommendation cell has focus blocks the season grid, so focus
            // cannot jump from the shelf into it. The add, delete and info buttons re-enable the
            // grid when they gain focus.
            if (getCurrentFocus() instanceof MovieCell || getCurrentFocus() instanceof SeeAllCell || getCurrentFocus() instanceof CategoriesCell) {

                seasonsGrid.setFocusable(false);
                seasonsGrid.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only let every fourth repeated left/right press through on the cells
        if (mSerieView.getVisibility() == View.VISIBLE) {
            if (getCurrentFocus() instanceof MovieCell) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {

                    // Repeat counts 0, 4, 8 and so on pass through and block the season grid, as
                    // dispatchKeyEvent does. Counts 1 to 3, 5 to 7 and so on are consumed, so
                    // holding a key moves at a quarter of the repeat rate.
                    if (event.getRepeatCount() % 4 != 0) {
                        return true;
                    } else {
                        seasonsGrid.setFocusable(false);
                        seasonsGrid.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Releasing the Y button anywhere on the screen clicks the top bar's search button.
        if (keyCode == KeyEvent.KEYCODE_BUTTON_Y) {
            searchTop.performClick();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}

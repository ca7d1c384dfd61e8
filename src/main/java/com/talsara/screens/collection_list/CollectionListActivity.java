/*
 * Shows one collection page as a five-column grid of item cells and sends a click on a cell to a
 * detail screen, the player or a nested list, depending on the item's type. onCreate reads the
 * item and two flags from the intent, builds the grid and its adapter, then loads the page through
 * init(). A list of watched items skips that step and is loaded by initRecently() on every
 * onResume. Each loaded list is kept in unfilteredItem, so filterList() and filterListChildren()
 * can rebuild the adapter's contents when kids content is hidden or kids mode changes. More items
 * are fetched by page offset in downloadAllContent() when focus comes near the end of what is
 * loaded. The isClickToManage flag is set when a load ends and cleared while a further page is
 * fetched; it gates back handling and D-pad input.
 */
package com.talsara.screens.collection_list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.talsara.HBOApplication;
import com.talsara.R;
import com.talsara.components.LoaderPulse;
import com.talsara.components.bases.HBOBaseCardView;
import com.talsara.components.cells.MovieCell;
import com.talsara.handlers.ErrorHandling;
import com.talsara.models.Channel;
import com.talsara.models.Item;
import com.talsara.models.ThumbnailProfiles;
import com.talsara.models.Watched_Item;
import com.talsara.screens.detail.MovieDetailActivity;
import com.talsara.screens.detail.SerieDetailActivity;
import com.talsara.screens.error.HBOErrorManager;
import com.talsara.screens.player.PlayerActivity;
import com.talsara.screens.settings.SettingsManager;
import com.talsara.utils.Tools;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Registering as a kids-mode listener lets onModeChanged close this screen when kids mode is
 * switched on from elsewhere.
 */
public class CollectionListActivity extends Activity implements SettingsManager.KidsModeListener {


    /**
     * Intent extra keys: startCollectionList writes them and onCreate reads them back, so the
     * names must match on both sides.
     */
    public static final String ITEM = "m_item";
    public static final String ITEM_ISKID = "m_item_iskid";
    public static final String ITEM_ISWATCHED = "m_item_iswatched";


    RecyclerView vertical_grid;
    ImageView mPoster;
    ImageView mGradient;
    Bitmap mPosterBitmap;
    protected ImageLoader mImageLoader;
    /**
     * Holds the container returned by the image loader for the banner poster request made in
     * init().
     */
    protected ImageLoader.ImageContainer mAiringImgContainer = null;
    protected LoaderPulse image_loader;
    private Item mainItem;
    private Item mCurrentItem;
    private TextView error_text;
    /**
     * isKid comes from the intent and, in the watched-items path, limits the list to kids items.
     */
    private boolean isKid = false;
    /**
     * Snapshot of SettingsManager.isKidsMode() taken in onCreate; onResume compares it with the
     * current setting to see whether the list must be refiltered.
     */
    private boolean isKidMode = false;
    private boolean isItemWached = false;
    /**
     * Re-entry guard for onClickedEvent: the first click sets it, so further presses do nothing
     * until onResume clears it or a branch that opens no screen resets it.
     */
    private boolean isItemClicked = false;
    private CollectionListAdapter mAdapter;
    /**
     * True when the main item has a hero background thumbnail; it selects the paddings, the
     * background drawables and whether init loads a poster image.
     */
    private boolean isBanner = false;
    private LinearLayout mainGridlayout;
    private RelativeLayout mainGrid;
    private ImageView mGlobalGradient;
    private Bitmap mPosterBluredBitmap;
    /**
     * Current page subscription, from init, initRecently or downloadAllContent; onPause disposes
     * it, and onResume restarts loading when it finds it disposed. The error handlers set it to
     * null, which keeps onResume from restarting a failed load.
     */
    private Disposable request = null;
    private RelativeLayout payment_bar;
    private TextView update_payment_text;
    private Disposable paimentDisposable;
    /**
     * oldTime and now throttle held D-pad keys in onKeyDown.
     */
    private long oldTime = 0;
    private long now = 0;
    /**
     * Set when back starts a scroll to the top, so the idle-scroll listener moves focus only once
     * for that press.
     */
    private boolean isBackToTop = false;
    /**
     * Set when a load succeeds or fails and cleared while a further page is requested; until it is
     * set, D-pad down and most keys are swallowed and back does nothing.
     */
    private boolean isClickToManage = false;
    /**
     * The full list from the last page load, the source for both filter methods; pages added by
     * downloadAllContent go only into the adapter, not into this list.
     */
    private List<Item> unfilteredItem;
    /**
     * Total result count from the page header; paging continues while the adapter holds fewer
     * items than this.
     */
    private int totalItemCount = 0;
    /**
     * Adapter position of the last focused cell, selected again after downloadAllContent appends
     * items.
     */
    private int focusedPosition = 0;
    private final String TAG = CollectionListActivity.class.getSimpleName();
    /**
     * Set after the first full render of watched items, so that later reloads of the same size can
     * use updateList instead of a full reset.
     */
    private boolean started = false;

    /**
     * Starts this screen with the item and the two flags as extras; with a null context or item
     * nothing starts. onCreate reads the item back with getSerializableExtra and casts it to Item.
     */
    public static void startCollectionList(Context context, Item mainItem, boolean isKid, boolean isWatched) {

        if (context != null && mainItem != null) {
            Intent intent = new Intent(context, CollectionListActivity.class);
            intent.putExtra(ITEM, mainItem);
            intent.putExtra(ITEM_ISKID, isKid);
            intent.putExtra(ITEM_ISWATCHED, isWatched);
            context.startActivity(intent);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate::");

        // Registered before anything else so a kids-mode change during loading still reaches
        // onModeChanged.
        SettingsManager.addKidsModeListener(this);

        // mainItem is used below without a null check; startCollectionList only launches with a
        // non-null item.
        mainItem = (Item) getIntent().getSerializableExtra(ITEM);
        isKid = getIntent().getBooleanExtra(ITEM_ISKID, false);
        isItemWached = getIntent().getBooleanExtra(ITEM_ISWATCHED, false);
        mImageLoader = ((HBOApplication) getApplicationContext()).getImageLoader();
        // A banner is chosen once here, from whether the hero background thumbnail exists, and the
        // choice is not revisited later.
        isBanner = mainItem.getThumbnail(ThumbnailProfiles.cardHeroBackground) != null;

        setContentView(R.layout.fragment_vertical_list);

        //Displaying loader an showing background
        image_loader = (LoaderPulse) findViewById(R.id.image_loader);
        mGlobalGradient = (ImageView) findViewById(R.id.pulse_gradient);

        // The pulse loader and its gradient stay visible until a load callback hides them.
        image_loader.setVisibility(View.VISIBLE);
        mGlobalGradient.setVisibility(View.VISIBLE);

        isKidMode = SettingsManager.isKidsMode();

        vertical_grid = (RecyclerView) findViewById(R.id.vertical_grid);
        mPoster = (ImageView) findViewById(R.id.poster);
        error_text = (TextView) findViewById(R.id.error_text);
        mGradient = (ImageView) findViewById(R.id.poster_gradient);
        mainGridlayout = (LinearLayout) findViewById(R.id.mainGridLayout);
        mainGrid = (RelativeLayout) findViewById(R.id.mainGrid);

        //Loading fonts
        Typeface font = ResourcesCompat.getFont(this, R.font.gotham_medium);
        error_text.setTypeface(font);

        //Displaying kids errors
        error_text.setText(((HBOApplication) getApplicationContext()).getLocals().getText("showKidsContent.nothingToDisplay"));
        // The initial visibility comes from the restricted flag cached on the application object;
        // onResume later refreshes it from the account service.
        payment_bar = (RelativeLayout) findViewById(R.id.payment_bar);
        update_payment_text = (TextView) findViewById(R.id.update_payment_text);
        update_payment_text.setTypeface(font);
        update_payment_text();
        if (((HBOApplication) getApplicationContext()).isRestrictedAccount()) {
            payment_bar.setVisibility(View.VISIBLE);
        } else {
            payment_bar.setVisibility(View.GONE);
        }

        //If is banner set recycler paddings
        if (isBanner) {
            // A banner grid gets 230 units of top padding, passed through Tools.convertPXtoDP, to
            // leave room for the hero poster. Without a banner the top padding is a raw 16 that
            // does not go through the conversion.
            vertical_grid.setPadding(Tools.convertPXtoDP(this, 38), Tools.convertPXtoDP(this, 230), Tools.convertPXtoDP(this, 38), Tools.convertPXtoDP(this, 38));
        } else {
            vertical_grid.setPadding(Tools.convertPXtoDP(this, 45), 16, Tools.convertPXtoDP(this, 45), Tools.convertPXtoDP(this, 38));
        }
        ResourcesCompat.getFont(this, R.font.gotham_book);


        //Setup layout manager
        vertical_grid.setLayoutManager(new GridLayoutManager(this, 5));

        ((GridLayoutManager) vertical_grid.getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Positions whose view type is 0 take all 5 spans and so fill a row alone; every
                // other type takes 1 span, giving five cells per row. mAdapter is assigned before
                // setAdapter, so it exists by the time layout calls this.
                int type = mAdapter.getItemViewType(position);
                return type == 0 ? 5 : 1;
            }
        });

        //Instanciating adapter
        mAdapter = new CollectionListAdapter();
        vertical_grid.setAdapter(mAdapter);
        // Passes the intent's kids flag to the adapter before any items arrive.
        mAdapter.setKids(isKid);

        //Setup grid background
        if (SettingsManager.isKidsMode()) {
            if (isBanner) {
                mainGrid.setBackground(getResources().getDrawable(R.drawable.collection_kid_hero_list_skeleton));
            } else {
                mainGrid.setBackground(getResources().getDrawable(R.drawable.collection_kid_list_skeleton));

            }
        } else {
            if (isBanner) {
                mainGrid.setBackground(getResources().getDrawable(R.drawable.collection_hero_list_skeleton));
            } else {
                mainGrid.setBackground(getResources().getDrawable(R.drawable.collection_list_skeleton));
            }
        }
//Check if it's watched item to change the title
        if (isItemWached) {
            // For a list of watched items the title is the localized continue-watching text; init
            // may set the title again from the page header later.
            mAdapter.setTitleString((mainItem != null && isItemWached ?
                    ((HBOApplication) getApplicationContext()).getLocals().getText("continueWatching.title") : ""));
        }

        //Listener item click and items focused
        mAdapter.setmListenerHide(new HBOBaseCardView.HBOCardInterfaceListener() {
            @Override
            public void onClickedEvent(Item i) {
                // Ignores a click while a screen launched by an earlier click is still pending.
                if (isItemClicked) {
                    return;
                }
                isItemClicked = true;
                // An item whose description is "seeall" opens another list built from that item,
                // and this check comes before any type check.
                if (i != null && i.getDescription() != null && i.getDescription().equals("seeall")) {
                    CollectionListActivity.startCollectionList(CollectionListActivity.this, i, false, false);
                } else if (i != null && Tools.getItemType(i) != null) {
                    // For an item without a link, the guard stays set while launching. An
                    // unknown type falls through to the second switch, where default clears it.
                    if (i.getLink() == null) {
                        if (i != null && Tools.getItemType(i) != null) {
                            //Get item type to lad activity
                            switch (Tools.getItemType(i)) {
                                case "movie":
                                    // A movie that is a Watched_Item goes straight to the player,
                                    // while any other movie opens its detail screen.
                                    if (i instanceof Watched_Item) {
                                        PlayerActivity.startPlayer(CollectionListActivity.this, i);
                                        return;
                                    } else {
                                        MovieDetailActivity.startMovieDetail(CollectionListActivity.this, i);
                                    }
                                    return;
                                case "episode":
                                    PlayerActivity.startPlayer(CollectionListActivity.this, i);
                                    return;
                                // A category opens another instance of this screen for that item,
                                // with both flags false.
                                case "category":
                                    CollectionListActivity.startCollectionList(CollectionListActivity.this, i, false, false);
                                    return;
                                case "season":
                                    // Season and series open the same screen, each with its item
                                    // type. A season without a parent folder and a series
                                    // without a link open nothing, so the guard is cleared.
                                    if (i.getParentFolderUri() == null) isItemClicked = false;
                                    SerieDetailActivity.startSerieDetailFragment(CollectionListActivity.this, i, SerieDetailActivity.ITEM_TYPE_SEASON, false, false);
                                    return;
                                case "serie":
                                    isItemClicked = false;
                                    SerieDetailActivity.startSerieDetailFragment(CollectionListActivity.this, i, SerieDetailActivity.ITEM_TYPE_SERIE, false, false);
                                    return;
                            }
                        }
                    }
                    //Get item type to lad activity
                    switch (Tools.getItemType(i)) {
                        case "movie":
                            if (i instanceof Watched_Item) {
                                PlayerActivity.startPlayer(CollectionListActivity.this, i);
                                return;
                            } else {
                                MovieDetailActivity.startMovieDetail(CollectionListActivity.this, i);
                            }
                            return;
                        case "episode":
                            PlayerActivity.startPlayer(CollectionListActivity.this, i);
                            return;
                        case "category":
                            CollectionListActivity.startCollectionList(CollectionListActivity.this, i, false, false);
                            return;
                        case "season":
                            SerieDetailActivity.startSerieDetailFragment(CollectionListActivity.this, i, SerieDetailActivity.ITEM_TYPE_SEASON, false, false);
                            return;
                        case "serie":
                            SerieDetailActivity.startSerieDetailFragment(CollectionListActivity.this, i, SerieDetailActivity.ITEM_TYPE_SERIE, false, false);
                            return;
                        // An unknown type opens nothing, so the guard is cleared to let the next
                        // click through.
                        default:
                            isItemClicked = false;
                            break;
                    }

                } else {
                    isItemClicked = false;
                    // First toggle: if limited mode is off and kids content is not yet hidden,
                    // limited mode is switched on and the setting saved, and only non-kids items
                    // are shown. The error text appears when that filtered list is empty.
                    if (i == null && !mAdapter.isLimitedMode() && !SettingsManager.isIsKidsHidden(CollectionListActivity.this)) {
                        mAdapter.setLimitedMode(true);
                        SettingsManager.setIsKidsHidden(CollectionListActivity.this, true);
                        mAdapter.setItemList(filterList());
                        if (filterList().size() == 0) {
                            error_text.setVisibility(View.VISIBLE);
                        } else {
                            error_text.setVisibility(View.GONE);
                        }
                    } else {
                        // Second toggle: clears the hidden setting and limited mode and shows the
                        // full list again. A non-null item with no type only triggers the refresh
                        // below.
                        if (i == null) {
                            SettingsManager.setIsKidsHidden(CollectionListActivity.this, false);
                            mAdapter.setLimitedMode(false);
                            mAdapter.setItemList(unfilteredItem);
                            if (unfilteredItem.size() == 0) {
                                error_text.setVisibility(View.VISIBLE);
                            } else {
                                error_text.setVisibility(View.GONE);
                            }
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFocusedEvent(View view) {
                // The focused view is cast to MovieCell, so focus events are expected only from
                // movie cells; the position is also pushed to the adapter as its selection.
                focusedPosition = ((MovieCell) view).itemPosition;
                mAdapter.setSelectedPosition(focusedPosition);
                // The row is the position divided by 6, so positions 0 to 5 give row 0, 6 to 11
                // give row 1, and so on.
                int row = ((MovieCell) view).itemPosition / 6;
                // Paging starts when the header total is larger than what the adapter holds and
                // focus lands within the last 6 positions. Example: total 100 and 41 positions, so
                // focusing position 36 (above 35) fetches the next page. Clearing isClickToManage
                // blocks D-pad down until that page answers.
                if (totalItemCount > mAdapter.getItemCount() && ((MovieCell) view).itemPosition > mAdapter.getItemCount() - 6) {
                    isClickToManage = false;
                    // The link is rewritten the same way as in init, with the parent guid replaced
                    // by the item's own guid, so the next page comes from the same collection.
                    String url = mainItem.getLink();
                    if (totalItemCount > mAdapter.getItemCount()) {
                        if (url != null && mainItem.getParentGuid() != null && mainItem.getGuid() != null) {
                            if (url.contains(mainItem.getParentGuid())) {
                                url = url.replace(mainItem.getParentGuid(), mainItem.getGuid());
                            }
                        }
                        downloadAllContent(url);
                    }
                }
                // On a banner grid, row 0 restores the tall top padding and scrolls to the start
                // so the poster shows again; row 1 switches to 80 units of padding. Rows below
                // keep the padding last set and only change the background colour.
                if (isBanner) {
                    if (row == 0) {
                        vertical_grid.setPadding(Tools.convertPXtoDP(CollectionListActivity.this, 45), Tools.convertPXtoDP(CollectionListActivity.this, 230), Tools.convertPXtoDP(CollectionListActivity.this, 45), Tools.convertPXtoDP(CollectionListActivity.this, 38));
                        vertical_grid.smoothScrollToPosition(0);
                        if (SettingsManager.isKidsMode()) {
                            mainGridlayout.setBackgroundColor(getResources().getColor(R.color.white0));
                        } else {
                            mainGridlayout.setBackgroundColor(getResources().getColor(R.color.black0));
                        }
                    } else if (row == 1) {
                        vertical_grid.setPadding(Tools.convertPXtoDP(CollectionListActivity.this, 45), Tools.convertPXtoDP(CollectionListActivity.this, 80), Tools.convertPXtoDP(CollectionListActivity.this, 45), Tools.convertPXtoDP(CollectionListActivity.this, 38));
                        if (SettingsManager.isKidsMode()) {
                            mainGridlayout.setBackgroundColor(getResources().getColor(R.color.white100));
                        } else {

                            mainGridlayout.setBackgroundColor(getResources().getColor(R.color.black100));
                        }
                    } else {
                        if (SettingsManager.isKidsMode()) {
                            mainGridlayout.setBackgroundColor(getResources().getColor(R.color.white100));
                        } else {
                            mainGridlayout.setBackgroundColor(getResources().getColor(R.color.black100));
                        }
                    }

                }
            }

            @Override
            public void onSelectEvent(Item i) {
                Log.e(TAG, "onSelectEvent 1 ");
                // The last selected item is kept for onResume, which looks up its index after
                // refiltering, and for onKeyDown's end-of-list check.
                mCurrentItem = i;
            }
        });

        //If it is not wacthed item we initialize
        if (!isItemWached) {
            // A list of watched items is not loaded here, because onResume calls initRecently on
            // every resume, the first one included.
            init();
        }
    }

    @Override
    public void onBackPressed() {

        //If mAdapter is at a certain position return smoothly to back
        if (((GridLayoutManager) vertical_grid.getLayoutManager()).findFirstVisibleItemPosition() != 0) {
            isBackToTop = true;
            // A new listener is added on each such press and stays attached; isBackToTop makes it
            // act only once, when the scroll to the top goes idle.
            vertical_grid.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (isBackToTop) {
                            //Highlight and focus the first cell once back at the top
                            vertical_grid.getLayoutManager().getChildAt(1).setSelected(true);
                            vertical_grid.getLayoutManager().getChildAt(1).requestFocus();
                            isBackToTop = false;
                        }
                    }

                }
            });
            vertical_grid.smoothScrollToPosition(0);
        } else {
            // At the top, back only works once a load has finished or failed; the current
            // subscription is disposed before the screen closes.
            if (isClickToManage) {
                request.dispose();
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        //Allow down click if only list is fully loaded
        if ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) && !isClickToManage) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.i(TAG, "onResume");

        // Clearing the guard here lets clicks work again after returning from a screen that an
        // earlier click opened.
        isItemClicked = false;
        //If kids mode has changed since creation we refilter the list and update the background
        if (isKidMode != SettingsManager.isKidsMode()) {

            if (SettingsManager.isKidsMode()) {

                if (mAdapter != null) {
                    mAdapter.setItemList(filterListChildren());
                    // The position used is the current item's index in the kids list plus one; an
                    // item missing from that list gives indexOf -1, so position 0.
                    int index = filterListChildren().indexOf(mCurrentItem) + 1;
                    mAdapter.setSelectedPosition(index);
                    vertical_grid.scrollToPosition(index);

                    mAdapter.notifyDataSetChanged();

                    if (filterListChildren().size() == 0) {
                        error_text.setVisibility(View.VISIBLE);
                    } else {
                        error_text.setVisibility(View.GONE);
                    }

                }

                // Backgrounds switch from the skeleton drawables to a plain colour, or to the kids
                // drawable when there is no banner.
                if (isBanner) {
                    mainGrid.setBackgroundColor(getResources().getColor(R.color.White));
                } else {
                    mainGrid.setBackground(getResources().getDrawable(R.drawable.background_kids));
                }
            } else {
                if (isBanner) {
                    mainGrid.setBackgroundColor(getResources().getColor(R.color.Black));
                } else {
                    mainGrid.setBackgroundColor(getResources().getColor(R.color.Black));
                }
            }
        }
        //Recently watched lists are reloaded on every resume
        if (isItemWached) {
            initRecently();
        }
        // A load dropped by onPause before it completed is started again.
        if (!isItemWached && request != null && request.isDisposed() && !isClickToManage) {
            // If nothing was ever loaded, the full init runs again with a fresh image loader,
            // since onPause set it to null. Otherwise only the next page is fetched by offset,
            // with the link rewritten as in init.
            if (unfilteredItem == null) {
                mImageLoader = ((HBOApplication) getApplicationContext()).getImageLoader();
                init();
            } else {
                String url = mainItem.getLink();
                if (url != null && mainItem.getParentGuid() != null && mainItem.getGuid() != null && url.contains(mainItem.getParentGuid())) {
                    url = url.replace(mainItem.getParentGuid(), mainItem.getGuid());
                }
                downloadAllContent(url);
            }
        }

        //Getting user service status to display payment bar
        if (((HBOApplication) getApplicationContext()).getHBOClient().getActive_product() != null) {
            paimentDisposable = ((HBOApplication) getApplicationContext()).getHBOClient().account_details(
                    ((HBOApplication) getApplication()).getLocal_data_helper().getDeviceId(),
                    ((HBOApplication) getApplication()).getLocal_data_helper().getDeviceToken()
            ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(account -> {
                // The state is compared in lower case, so "Pending" and "pending" both count. The
                // four listed states show the payment bar and set the restricted flag; any other
                // state hides the bar and clears the flag. Errors are only printed.
                if ((account.getAccountState().toLowerCase().equals("pending") || account.getAccountState().toLowerCase().equals("overdue") || account.getAccountState().toLowerCase().equals("suspended") || account.getAccountState().toLowerCase().equals("closed"))) {
                    payment_bar.setVisibility(View.VISIBLE);
                    ((HBOApplication) getApplicationContext()).setRestricted(true);
                } else {
                    payment_bar.setVisibility(View.GONE);
                    ((HBOApplication) getApplicationContext()).setRestricted(false);
                }
            }, throwable -> throwable.printStackTrace());
        } else {
            // Without an active product, kids mode is first set again from locally stored data
            // before the account chain is started.
            SettingsManager.setKidsMode(((HBOApplication) getApplicationContext()).getLocal_data_helper().isKidsMode(), this);
            paimentDisposable = ((HBOApplication) getApplication()).getHBOClient().discover(((HBOApplication) getApplication()).getLocal_data_helper().getUserMail()).flatMap(integer -> {
                return ((HBOApplication) getApplication()).getHBOClient().init_account(
                        ((HBOApplication) getApplication()).getLocal_data_helper().getDeviceId(),
                        ((HBOApplication) getApplication()).getLocal_data_helper().getDeviceToken());
            }).flatMap(integer -> {
                return ((HBOApplication) getApplicationContext()).getHBOClient().account_details(
                        ((HBOApplication) getApplication()).getLocal_data_helper().getDeviceId(),
                        ((HBOApplication) getApplication()).getLocal_data_helper().getDeviceToken()
                );
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(account -> {
                if ((account.getAccountState().toLowerCase().equals("pending") || account.getAccountState().toLowerCase().equals("overdue") || account.getAccountState().toLowerCase().equals("suspended") || account.getAccountState().toLowerCase().equals("closed"))) {
                    payment_bar.setVisibility(View.VISIBLE);
                    ((HBOApplication) getApplicationContext()).setRestricted(true);
                } else {
                    payment_bar.setVisibility(View.GONE);
                    ((HBOApplication) getApplicationContext()).setRestricted(false);
                }
            }, throwable -> throwable.printStackTrace());
        }

    }

    /**
     * Disposing both subscriptions stops their callbacks from touching views while the screen is
     * paused. Dropping the image loader makes init skip the poster request until onResume supplies
     * a loader again.
     */
    @Override
    public void onPause() {
        //We dispose de request on pause

        if (request != null) {
            request.dispose();
        }
        if (paimentDisposable != null) {
            paimentDisposable.dispose();
        }
        mImageLoader = null;
        super.onPause();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Every key press is swallowed until the current load has finished or failed.
        if(!isClickToManage) {
            return true;
        }

        // Play or play-pause on a focused cell holding a Watched_Item acts as a click, which
        // onClickedEvent turns into a player launch.
        if ((getCurrentFocus() instanceof MovieCell) && (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY)) {
            if (((MovieCell) vertical_grid.getFocusedChild()).getItem() instanceof Watched_Item) {
                getCurrentFocus().performClick();
                return true;
            }
        } else if (((CollectionListAdapter) vertical_grid.getAdapter()).getSelectedPosition() < mAdapter.getItemList().size()) {

            if (mAdapter != null) {
                // When the whole collection is loaded and down is pressed on one of the last six
                // items, focus moves to the adapter position equal to the list size. Example: 20
                // items and the current item at index 17 (above 14) send focus to position 20.
                if (mAdapter.getItemList().size() >= totalItemCount) {
                    if (mCurrentItem != null && mAdapter.getItemList().size() > 0 && keyCode == KeyEvent.KEYCODE_DPAD_DOWN &&
                            mAdapter.getItemList().indexOf(mCurrentItem) < mAdapter.getItemList().size() &&
                            mAdapter.getItemList().indexOf(mCurrentItem) > mAdapter.getItemList().size() - 6) {

                        View view = null;

                        try {
                            ((CollectionListAdapter) vertical_grid.getAdapter()).setSelectedPosition(mAdapter.getItemList().size());
                            view = vertical_grid.getLayoutManager().findViewByPosition(mAdapter.getItemList().size());
                            view.requestFocus();
                            vertical_grid.smoothScrollToPosition(mAdapter.getItemList().size());
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // Held D-pad keys pass only on every fifth repeat (repeat counts 5, 10 and so on). A first
        // press passes only if more than 200 ms have gone by since the last accepted first press;
        // everything else is consumed.
        if (event.getAction() == KeyEvent.ACTION_DOWN && (
                keyCode == KeyEvent.KEYCODE_DPAD_UP
                        || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                        || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                        || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            now = System.currentTimeMillis();

            if (event.getRepeatCount() > 0 && (event.getRepeatCount() % 5) == 0) {
                return super.onKeyDown(keyCode, event);
            } else if (event.getRepeatCount() == 0 && (now - oldTime) > 200) {
                oldTime = now;
                return super.onKeyDown(keyCode, event);
            } else {
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_BUTTON_Y) {
            return true;
        } else {

            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Loads the regular, non-watched collection page. The link's parent guid is replaced with the
     * item's guid, and the result fills the adapter, sets the title and total, and swaps the
     * skeleton for the final background.
     */
    private void init() {

        Log.i(TAG, "init::");

        if (mainItem != null) {
            // The adapter's RW flag stays false for regular lists; initRecently sets it to true
            // for watched items.
            mAdapter.setRW(false);
            String uri = mainItem.getLink();
            if (uri != null && mainItem.getParentGuid() != null && mainItem.getGuid() != null) {
                if (uri.contains(mainItem.getParentGuid())) {
                    uri = uri.replace(mainItem.getParentGuid(), mainItem.getGuid());
                }
            }

            request = ((HBOApplication) getApplicationContext()).getHBOClient().getPage(uri, false, true).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(channel -> {

                isClickToManage = true;
                image_loader.setVisibility(View.GONE);
                mGlobalGradient.setVisibility(View.GONE);


                if (isBanner) {
                    if (mImageLoader != null) {
                        // The hero thumbnail exists because isBanner was derived from it in
                        // onCreate. The request is skipped while mImageLoader is null after
                        // onPause.
                        mAiringImgContainer = mImageLoader.get(mainItem.getThumbnail(ThumbnailProfiles.cardHeroBackground).getUrl(), new ImageLoader.ImageListener() {
                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                // A null bitmap leaves the poster hidden; the poster and its
                                // gradient appear once a bitmap arrives.
                                if (response.getBitmap() != null) {
                                    mPosterBitmap = response.getBitmap();
                                    mPoster.setImageBitmap(mPosterBitmap);
                                    if (SettingsManager.isKidsMode()) {
                                        mGradient.setImageDrawable(getResources().getDrawable(R.drawable.bottom_kids_gradient));
                                    } else {

                                        mGradient.setImageDrawable(getResources().getDrawable(R.drawable.bottom_gradient));
                                    }
                                    vertical_grid.getScrollY();

                                    mGradient.setVisibility(View.VISIBLE);
                                    mPoster.setVisibility(View.VISIBLE);
                                }
                                vertical_grid.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                    @Override
                                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                        super.onScrollStateChanged(recyclerView, newState);
                                    }

                                    @Override
                                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                        super.onScrolled(recyclerView, dx, dy);
                                        ((GridLayoutManager) vertical_grid.getLayoutManager()).findFirstVisibleItemPosition();
                                    }
                                });
                            }

                            @Override
                            public void onErrorResponse(VolleyError e) {
                                // On a failed image request a placeholder is chosen by kids mode
                                // and by isEspa() or isNordic(); when neither check matches, the
                                // poster keeps whatever it showed before, but the gradient and
                                // poster are still made visible.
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

                                if (SettingsManager.isKidsMode()) {
                                    mGradient.setImageDrawable(getResources().getDrawable(R.drawable.bottom_kids_gradient));
                                } else {

                                    mGradient.setImageDrawable(getResources().getDrawable(R.drawable.bottom_gradient));
                                }

                                mGradient.setVisibility(View.VISIBLE);
                                mPoster.setVisibility(View.VISIBLE);

                            }
                        });

                    }
                }


                if (SettingsManager.isKidsMode()) {
                    if (isBanner) {
                        mainGrid.setBackgroundColor(getResources().getColor(R.color.White));
                    } else {
                        mainGrid.setBackground(getResources().getDrawable(R.drawable.background_kids));
                    }
                } else {
                    if (isBanner) {
                        mainGrid.setBackgroundColor(getResources().getColor(R.color.Black));
                    } else {
                        mainGrid.setBackgroundColor(getResources().getColor(R.color.Black));
                    }
                }

                // The full list is kept before any filtering, so filterList and filterListChildren
                // work from it later.
                unfilteredItem = channel.getItems();
                // The title is the upper-cased continue-watching text for a watched list;
                // otherwise it is the header title, or empty when there is no header.
                mAdapter.setTitleString(mainItem != null && isItemWached ? ((HBOApplication) getApplicationContext()).getLocals().getText("continueWatching.title").toUpperCase() : mainItem != null && channel.getHeader() != null ? channel.getHeader().getTitle() : "");
                // With kids content hidden and a watched list, only kids items are shown;
                // otherwise every item of the page.
                mAdapter.setItemList(SettingsManager.isIsKidsHidden(this) && isItemWached ? filterListChildren() : channel.getItems());
                mAdapter.notifyDataSetChanged();

                // The error text follows the emptiness of the same list that was handed to the
                // adapter.
                if (SettingsManager.isIsKidsHidden(this) && isItemWached) {
                    if (filterListChildren().size() == 0) {
                        error_text.setVisibility(View.VISIBLE);
                    } else {
                        error_text.setVisibility(View.GONE);
                    }
                } else {
                    if (channel.getItems().size() == 0) {
                        error_text.setVisibility(View.VISIBLE);
                    } else {
                        error_text.setVisibility(View.GONE);
                    }
                }

                vertical_grid.requestFocus();
                // totalItemCount drives paging in onFocusedEvent, and is read only when the page
                // carries a header.
                if (channel.getHeader() != null) {
                    totalItemCount = channel.getHeader().getTotalResults();
                }
            }, e -> {

                isClickToManage = true;
                e.printStackTrace();
                request = null;
                ErrorHandling.ErrorReturned errorType = ErrorHandling.Companion.parseNetworkResponse(e);
                HBOErrorManager.displayErrorPopup(this, errorType, true, dialog -> {
                    if (errorType == ErrorHandling.ErrorReturned.MAINTENANCE_MODE || errorType == ErrorHandling.ErrorReturned.GENERIC_ERROR || errorType == ErrorHandling.ErrorReturned.NO_CONNEXION) {
                        init();
                    }
                }, dialog -> {
                    if (request == null) {
                        finish();
                    }
                });
            });
        }
    }

    /**
     * Loads the watched-items list: fetches the page, keeps one item per series, drops movies that
     * are nearly finished, loads each kept item's series page, and shows the results wrapped as
     * Watched_Item.
     */
    private void initRecently() {

        Log.i(TAG, "initRecently::");

        if (mainItem != null) {

            error_text.setVisibility(View.GONE);
            // RW is set to true so the adapter treats the list as watched items.
            mAdapter.setRW(true);


            String uri = mainItem.getLink();
            // Point the browse link at the item's guid
            if (uri != null) {
                // The link is made to end in the item's guid. Example: ".../browse" becomes
                // ".../browse/guid", and ".../browse/x" becomes ".../browse/guid". For
                // ".../browse/" split drops the trailing empty part, so "browse" is last and the
                // slash check keeps the slash from doubling.
                String[] parts = uri.split("/");
                if (parts.length > 1) {
                    if ("browse".equals(parts[parts.length - 1])) {
                        uri += ('/' == uri.charAt(uri.length() - 1) ? "" : "/") + mainItem.getGuid();
                    } else if ("browse".equals(parts[parts.length - 2])) {
                        uri = uri.substring(0, uri.lastIndexOf("/")) + "/" + mainItem.getGuid();
                    }
                }
            }

            //Getting response from service
            request = ((HBOApplication) getApplicationContext()).getHBOClient().getPage(uri, false, true).toObservable().flatMap(resource -> {
                isClickToManage = true;

                //Keep one item per series and skip movies watched past 95%
                List<Item> groupByList = new ArrayList<>();

                if (resource != null && resource.getItems() != null) {
                    for (Item object : resource.getItems()) {
                        // Only the first item of a series is kept, and later items with an equal
                        // series are skipped; items with a null series are never treated as
                        // duplicates.
                        boolean exist = false;
                        for (Item object1 : groupByList) {
                            if (object.getSeries() != null && object1.getSeries() != null) {
                                if (object.getSeries().equals(object1.getSeries())) {
                                    exist = true;
                                    break;
                                }
                            }
                        }
                        boolean isOverNintyFive = false;
                        // A movie counts as finished when its bookmark is past 95% of its
                        // duration. Example: duration 6000 gives a limit of 5700, so a bookmark of
                        // 5800 is skipped.
                        if (object.getBookmark() > ((object.getDuration() * 95) / 100) && "movie".equals(Tools.getItemType(object))) {
                            isOverNintyFive = true;
                        }

                        if (!exist && !isOverNintyFive) {
                            groupByList.add(object);
                        }
                    }
                }
                //Loading the series page of each item

                return Observable.fromIterable(groupByList).flatMap(object -> {
                    if (object.getParentFolderUri() != null) {
                        return ((HBOApplication) getApplicationContext()).getHBOClient().getPage(Objects.requireNonNull(object.getParentFolderUri()), false, true).toObservable().flatMap(object1 -> {
                            if (object1 != null && object1.getHeader() != null && object1.getHeader().getParentFolderUri() != null) {
                                return ((HBOApplication) getApplicationContext()).getHBOClient().getPage(Objects.requireNonNull(object1.getHeader().getParentFolderUri()), false, true).toObservable();
                            } else {
                                return Observable.just(new Channel());
                            }
                        });
                    } else {
                        return Observable.just(new Channel());
                    }
                }).toList().toObservable().map(channels -> {
                    isClickToManage = true;
                    List<Item> ri = new ArrayList<>();

                    // flatMap does not keep order, so channels are matched to items by series name
                    // against the header title, not by index; the first match gives the item its
                    // series header.
                    for (Item object : groupByList) {
                        Watched_Item it = new Watched_Item(object);
                        for (Channel channel : channels) {
                            if (channel != null && channel.getHeader() != null && Objects.equals(object.getSeries(), channel.getHeader().getTitle())) {
                                it.setSerieItem(channel.getHeader());
                                break;
                            }
                        }
                        ri.add(it);
                    }

                    // The new channel keeps the original page header and carries only the wrapped
                    // items.
                    Channel ch = new Channel();
                    ch.setHeader(resource.getHeader());
                    ch.setItems((ArrayList<Item>) ri);
                    return ch;
                });
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(resource -> {
                isClickToManage = true;
                unfilteredItem = resource.getItems();
                // After the first render, a reload whose count is one less than the adapter's item
                // count goes to updateList instead of a full reset; for example, 12 items against
                // 13 positions.
                if (started && resource.getItems().size() == (mAdapter.getItemCount() - 1)) {
                    mAdapter.updateList(resource.getItems());
                } else {
                    if (SettingsManager.isKidsMode()) {
                        if (isBanner) {
                            mainGrid.setBackgroundColor(getResources().getColor(R.color.White));
                        } else {
                            mainGrid.setBackgroundColor(getResources().getColor(R.color.White));
                        }
                    } else {
                        if (isBanner) {
                            mainGrid.setBackgroundColor(getResources().getColor(R.color.Black));
                        } else {
                            mainGrid.setBackgroundColor(getResources().getColor(R.color.Black));
                        }
                    }

                    unfilteredItem = resource.getItems();
                    // A kids list turns limited mode on and shows only kids items, with the error
                    // text when there are none.
                    if (isKid) {
                        mAdapter.setLimitedMode(true);
                        mAdapter.setItemList(filterListChildren());

                        if (filterListChildren().size() == 0) {
                            error_text.setVisibility(View.VISIBLE);
                        } else {
                            error_text.setVisibility(View.GONE);
                        }
                    } else {
                        mAdapter.setLimitedMode(mAdapter.isLimitedMode());
                        // Otherwise kids content is hidden for a watched list when the saved
                        // setting says so, and the full list is shown in every other case.
                        mAdapter.setItemList(SettingsManager.isIsKidsHidden(this) && isItemWached ? filterList() : unfilteredItem);
                        if (SettingsManager.isIsKidsHidden(this) && isItemWached) {
                            if (filterList().size() == 0) {
                                error_text.setVisibility(View.VISIBLE);
                            } else {
                                error_text.setVisibility(View.GONE);
                            }
                        } else {
                            if (unfilteredItem.size() == 0) {
                                error_text.setVisibility(View.VISIBLE);
                            } else {
                                error_text.setVisibility(View.GONE);
                            }
                        }
                    }

                    mAdapter.notifyDataSetChanged();

                    started = true;

                }
                // The loader is hidden on both the update path and the full-render path.
                image_loader.setVisibility(View.GONE);
                mGlobalGradient.setVisibility(View.GONE);
            }, e -> {
                e.printStackTrace();
                request = null;
                isClickToManage = true;
                ErrorHandling.ErrorReturned errorType = ErrorHandling.Companion.parseNetworkResponse(e);
                HBOErrorManager.displayErrorPopup(this, errorType, true, dialog -> {
                    if (errorType == ErrorHandling.ErrorReturned.MAINTENANCE_MODE || errorType == ErrorHandling.ErrorReturned.GENERIC_ERROR || errorType == ErrorHandling.ErrorReturned.NO_CONNEXION) {
                        initRecently();
                    }
                }, dialog -> {
                    if (request == null) {
                        finish();
                    }
                });
            });

        }
    }

    /**
     * Fetches the next page and appends it to the adapter. The offset is the adapter's item count
     * divided, as integers, by the client's page size; for example, 41 positions with a page size
     * of 20 give offset 2. Input is unblocked on success and on error, and errors are only
     * printed.
     */
    private void downloadAllContent(String uri) {

        request = getObservableWithOffset(mAdapter.getItemCount() / ((HBOApplication) getApplicationContext()).getHBOClient().getMAX_ITEMS_CALL(), uri).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {

            if (response != null) {
                if (response.getItems() != null && response.getItems().size() > 0) {
                    ((CollectionListAdapter) vertical_grid.getAdapter()).addItemList(response.getItems());
                    vertical_grid.getAdapter().notifyDataSetChanged();
                    ((CollectionListAdapter) vertical_grid.getAdapter()).setSelectedPosition(focusedPosition);

                }
            }

            isClickToManage = true;
        }, e -> {

            isClickToManage = true;
            e.printStackTrace();
        });
    }

    /**
     * Uses the client's getPage overload that takes an offset, not the one init uses.
     */
    private Single<Channel> getObservableWithOffset(int offset, String uri) {

        return ((HBOApplication) getApplicationContext()).getHBOClient().getPage(uri, offset);

    }

    /**
     * Returns a new list of the loaded items that Tools.isKidsContent rejects; it is empty when
     * nothing has been loaded, and unfilteredItem is never changed.
     */
    public List<Item> filterList() {
        List<Item> filteredlist = new ArrayList<>();
        if (unfilteredItem != null) {
            for (Item item : unfilteredItem) {
                if (!Tools.isKidsContent(item)) {
                    filteredlist.add(item);
                }
            }
        }
        return filteredlist;
    }

    /**
     * The mirror of filterList: a new list of only the items Tools.isKidsContent accepts, and
     * empty before any load.
     */
    public List<Item> filterListChildren() {
        List<Item> filteredlist = new ArrayList<>();
        if (unfilteredItem != null) {
            for (Item item : unfilteredItem) {
                if (Tools.isKidsContent(item)) {
                    filteredlist.add(item);
                }
            }
        }
        return filteredlist;
    }

    /**
     * Fills the payment bar from the localized account notice, replacing its {activation_url}
     * placeholder with a region-specific address chosen by isNordic(). A missing text is set as it
     * is, without any replacement.
     */
    public void update_payment_text() {

        String regionalized_message = ((HBOApplication) getApplication()).getLocals().getText("accountState.notification");

        if (regionalized_message != null) {


            if (((HBOApplication) getApplication()).isNordic()) {

                regionalized_message = regionalized_message.replace("{activation_url}", "activation-north.example");

            } else {

                regionalized_message = regionalized_message.replace("{activation_url}", "activation-south.example");

            }

        }
        update_payment_text.setText(regionalized_message);


    }

    @Override
    public void onModeChanged(boolean kidsMode) {
        // Switching kids mode on closes this screen; switching it off leaves it open, and onResume
        // handles the list and background changes.
        if (kidsMode) {
            finish();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.i(TAG, " :: keyCode ::" + keyCode);

        // Repeats onKeyDown's play-key shortcut on key release, but without the isClickToManage
        // gate.
        if ((getCurrentFocus() instanceof MovieCell) && (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY)) {
            if (((MovieCell) vertical_grid.getFocusedChild()).getItem() instanceof Watched_Item) {
                getCurrentFocus().performClick();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);

    }

}

/*
 * Shows the detail screen for one movie on a remote-driven UI. It reads the Item from the
 * launching intent and fills in the title, description, rating badge, duration, year, cast,
 * directors, genres, watch progress and an optional time-limited label, and it wires the Play,
 * Info, Add and Delete buttons. onCreate builds the content and listeners once. onResume runs on
 * every return to the screen: it recomputes watch-list membership, checks the account state to
 * show or hide the payment bar, and refreshes the progress bar from a server copy of the item.
 * Kids-mode styling comes from updateUiMode, which runs at creation and again through a
 * SettingsManager listener that is registered in onCreate and removed in onDestroy; subscriptions
 * kept in fields are disposed in onStop.
 */
package com.talsara.screens.detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talsara.HBOApplication;
import com.talsara.R;
import com.talsara.components.LoaderPulse;
import com.talsara.components.top_bar.HeroZoneView;
import com.talsara.components.top_bar.KidsLockedTopBar;
import com.talsara.dialogs.InfoDetailDialog;
import com.talsara.dialogs.TextDialog;
import com.talsara.handlers.ErrorHandling;
import com.talsara.models.Item;
import com.talsara.models.ThumbnailProfiles;
import com.talsara.screens.error.HBOErrorManager;
import com.talsara.screens.home.MainActivity;
import com.talsara.screens.player.PlayerActivity;
import com.talsara.screens.settings.SettingsManager;
import com.talsara.screens.watchlist.WatchListUtils;
import com.talsara.utils.Tools;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Activity showing one Item, held in mainItem. Views are looked up once in onCreate and are then
 * changed by click handlers, RxJava callbacks and the kids-mode listener.
 */
public class MovieDetailActivity   extends Activity {


    /**
     * Intent extra key for the Item. onCreate reads it back through the literal "item", so the
     * constant and that literal must stay equal.
     */
    public static final String ITEM = "item";
    private final String TAG = "MovieDetailActivity";


    /**
     * Shared image loader taken from the application object. The container field holds the request
     * returned by the latest setPoster call, and each retry replaces it.
     */
    protected ImageLoader mImageLoader;
    protected ImageLoader.ImageContainer mAiringImgContainer = null;
    private ImageView mPoster;
    private ImageView mPosterMaskBottom;
    private ImageView mPosterMaskLeft;
    private TextView mPlayBtn;
    private TextView mInfoBtn;
    private TextView mAddBtn;
    private TextView mDeleteBtn;
    private TextView mDescription;
    private TextView mTitle;
    private TextView mCSALevel;
    private TextView mDuration;
    private TextView mGenre;
    /**
     * Keywords joined with ", " in onCreate, or empty when there are none. The Info dialog reuses
     * it as its genre text.
     */
    private String mGenreText = "";
    private TextView mCast;
    /**
     * Actor names joined with ", " in onCreate. An empty value hides the cast row and is also
     * passed unchanged to the Info dialog.
     */
    private String mCastText = "";
    private TextView mDirector;
    /**
     * Singular or plural heading chosen in onCreate from the localized "director" JSON. The Info
     * dialog reuses it alongside mDirectorText.
     */
    private String directorTitle = "";
    private String mDirectorText = "";
    private Item mainItem;
    private FrameLayout searchTop;
    private FrameLayout settingTop;
    private HeroZoneView topbar;
    protected Typeface mGothamBook;
    protected Typeface mGothamMedium;
    protected Typeface mGothamLight;

    private TextView mYeartitle;
    private TextView mDurationTitle;
    private TextView mCastTitle;
    private TextView mDirectorTitle;
    private RelativeLayout main_relative;
    private ProgressBar mProgressBar;
    private TextView homeKidsTop;
    private TextView homeTop;
    private KidsLockedTopBar lockTopBar;
    private ImageView mLockImage;
    /**
     * True when Tools.isKidsContent judges mainItem to be kids content. Together with a set PIN,
     * it makes updateUiMode show the lock bar.
     */
    private boolean isContentKids = false;
    /**
     * Subscriptions started in onResume and disposed in onStop. Each onResume stores its new
     * subscription in these fields.
     */
    private Disposable refreshDisposable;
    private Disposable paimentDisposable;
    private Disposable watchListDisposable;
    private RelativeLayout payment_bar;
    private TextView update_payment_text;
    protected LoaderPulse image_loader;
    private TextView mYear;
    /**
     * Label text and colour taken from the tagline in onCreate when the label is visible.
     * labelColor stays -1 when no colour parsed.
     */
    private String label = null;
    private int labelColor = -1;
    private TextView new_avalable;
    /**
     * The item at index 29 of a watch list that holds exactly 30 entries. It is kept so the
     * dialog's confirm button can delete it before mainItem is added.
     */
    private Item lastItemFromWatchList = null;

    private LinearLayout mDurationView;
    private LinearLayout mCastView;
    private LinearLayout mDirectorView;
    private LinearLayout mYearView;


    /**
     * Starts the detail screen for item from any Context, carrying it as an extra under ITEM. If
     * either argument is null it does nothing and starts no activity.
     */
    public static void startMovieDetail(Context ctx, Item item)
    {
        if (ctx != null && item != null)
        {
            final Intent mMovieDetailIntent = new Intent(ctx, MovieDetailActivity.class );
            mMovieDetailIntent.putExtra(ITEM, item);
            ctx.startActivity(mMovieDetailIntent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the whole screen in one pass, and the order matters. Fonts load before views
        // receive typefaces, setContentView runs before any findViewById, and every view is found
        // before updateUiMode near the end restyles them.
        super.onCreate(savedInstanceState);


        mGothamBook = ResourcesCompat.getFont(this, R.font.gotham_book);
        mGothamMedium = ResourcesCompat.getFont(this, R.font.gotham_medium);
        mGothamLight = ResourcesCompat.getFont(this, R.font.gotham_light);

        Intent intent = getIntent();
        // Precondition: the intent carries an Item under this key. Every later step uses mainItem
        // without checking it for null; startMovieDetail is the launcher that puts it there.
        mainItem = (Item)intent.getSerializableExtra("item");

        isContentKids = Tools.isKidsContent(mainItem);

        mImageLoader =  ((HBOApplication) this.getApplicationContext()).getImageLoader();
        setContentView(R.layout.fragment_movie_detail);

        new_avalable = findViewById(R.id.new_available);
        new_avalable.setTypeface(mGothamMedium);

        image_loader = findViewById(R.id.image_loader);
        // The pulse loader stays visible until the page refresh in onResume succeeds and hides it.
        image_loader.setVisibility(View.VISIBLE);
        mPoster = (ImageView) findViewById(R.id.poster);
        mPosterMaskBottom = (ImageView) findViewById(R.id.poster_mask_bottom);
        mPosterMaskLeft = (ImageView) findViewById(R.id.poster_mask_left);
        mTitle = (TextView) findViewById(R.id.title);

        mDescription = (TextView) findViewById(R.id.subtitle);

        mCSALevel = (TextView) findViewById(R.id.csa_level);

        mDuration = (TextView) findViewById(R.id.duration_value);
        mYear = (TextView) findViewById(R.id.year_value);
        mYeartitle = findViewById(R.id.year_name);
        mYeartitle.setTypeface(mGothamMedium);
        mCast = (TextView) findViewById(R.id.cast_value);

        mDirector = (TextView) findViewById(R.id.director_value);

        mCastTitle = findViewById(R.id.cast_name);
        mCastTitle.setTypeface(mGothamMedium);

        mDurationTitle = findViewById(R.id.duration_name);
        mDurationTitle.setTypeface(mGothamMedium);

        mDirectorTitle = findViewById(R.id.director_name);
        mDirectorTitle.setTypeface(mGothamMedium);

        mGenre = (TextView) findViewById(R.id.genre);

        mProgressBar = (ProgressBar)findViewById(R.id.progress);

        mTitle.setText(mainItem.getTitle());

        // How many description lines fit depends on how many lines the title wraps to. That count
        // is only known after layout, so the choice waits for the first global layout pass.
        mTitle.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        // A title of 1, 2 or 3 lines leaves 5, 4 or 3 description lines, so title
                        // plus description always come to six lines. Four or more title lines keep
                        // the description limits from the layout.
                        switch(mTitle.getLineCount())
                        {
                            case 1:
                                mDescription.setMaxLines(5);
                                mDescription.setLines(5);
                                break;
                            case 2:
                                mDescription.setMaxLines(4);
                                mDescription.setLines(4);
                                break;
                            case 3:
                                mDescription.setMaxLines(3);
                                mDescription.setLines(3);
                                break;
                        }

                        // The description text is set only after its line limit is fixed in the
                        // switch above.
                        mDescription.setText(mainItem.getDescription());

                        // Removing the listener makes this a one-time adjustment. When the payment
                        // bar appears later, onResume shrinks the description itself.
                        mTitle.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    }
                });

        mPlayBtn = (TextView) findViewById(R.id.btn_play);
        mInfoBtn = (TextView) findViewById(R.id.btn_info);
        mAddBtn = (TextView) findViewById(R.id.btn_add);
        mDeleteBtn = (TextView) findViewById(R.id.btn_delete);

        // Pressing up from Add or Delete moves focus to the top bar's home entry.
        mAddBtn.setNextFocusUpId(R.id.home_text);
        mDeleteBtn.setNextFocusUpId(R.id.home_text);
        main_relative = findViewById(R.id.main_relative);

        // Add is dimmed to 0.6 alpha when unfocused and fully opaque when focused. updateUiMode
        // sets the same 0.6 starting value in normal mode. The Delete listener below works the
        // same way.
        mAddBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {

                if(!b){
                    mAddBtn.setAlpha(0.6f);
                }
                else{
                    mAddBtn.setAlpha(1f);
                }
            }
        });

        mDeleteBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {

                if(!b){
                    mDeleteBtn.setAlpha(0.6f);
                }
                else{
                    mDeleteBtn.setAlpha(1f);
                }
            }
        });

        // Fetches the current watch list first because the list is capped. If it already holds
        // exactly 30 items, the user must confirm removing the item at index 29 before mainItem is
        // added. Otherwise mainItem is added straight away through addItemToWatchList.
        mAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("MovieDetailActivity", "mAddBtn clicked::");
                ((HBOApplication)getApplication()).getHBOClient().getWatchList().subscribeOn(Schedulers.io()).subscribe( channel -> {
                    Log.i("MovieDetailActivity", " :: watch list size ::" +channel.getItems().size() );
                    // Only a size of exactly 30 opens the confirm dialog. The message replaces the
                    // "<Series/Movie title>" placeholder with the removed item's series name, or
                    // with its title when the series is null.
                    if(channel != null && channel.getItems().size() == 30){
                        lastItemFromWatchList = channel.getItems().get(29);
                        Dialog textDialog = new TextDialog.Builder(MovieDetailActivity.this)
                                .setTitle_2(((HBOApplication)getApplicationContext()).getLocals().getText("ErrorWatchlistFull.title"))
                                .setMessage_2(((HBOApplication)getApplicationContext()).getLocals().getText("ErrorWatchlistFull.title") + ", " +((HBOApplication)getApplicationContext()).getLocals().getText("ErrorWatchlistFull.description").replace("<Series/Movie title>", (lastItemFromWatchList.getSeries()  != null) ? lastItemFromWatchList.getSeries():lastItemFromWatchList.getTitle())).addButton(((HBOApplication)getApplicationContext()).getLocals().getText("Confirm.button").toUpperCase(), (dialog, which) -> {
                                    // Confirm chains delete and then add, so mainItem is added
                                    // only after the removal succeeds. If the delete fails, the
                                    // error callback does nothing and no item is added.
                                    WatchListUtils.deleteFromWatchList(MovieDetailActivity.this, lastItemFromWatchList).subscribe(success -> {
                                       addItemToWatchList(mainItem);
                                    }, error -> {

                                    });
                                    dialog.dismiss();
                                }).addButton(((HBOApplication)getApplicationContext()).getLocals().getText("button.cancel"),(dialog, which) -> {
                                    // Cancel only closes the dialog and leaves the watch list
                                    // unchanged.
                                    dialog.dismiss();
                                }).create();
                        textDialog.show();
                    }else{
                        addItemToWatchList(mainItem);
                    }
                }, this::onWatchListError);
            }

            // A failure to fetch the watch list is only logged. No toast is shown and nothing is
            // added.
            private void onWatchListError(Throwable throwable) throws Exception {
                Log.i("MovieDetailActivity", " :: error ::" +throwable);
            }
        });


        // Removes mainItem by guid on the io scheduler and handles the result on the main thread,
        // where the views are changed. A true result swaps Delete for Add and refreshes the watch
        // list. A false result or an error only shows the failure toast.
        mDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("MovieDetailActivity", "mDeleteBtn clicked::");
                ((HBOApplication)getApplication()).getHBOClient().removeFromWatchList(mainItem.getGuid()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(success -> {

                        final LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                        final View layout = inflater.inflate(R.layout.add_remove_success_view, null);

                        TextView success_message = (TextView) layout.findViewById(R.id.success_message);

                        ImageView imageview = (ImageView) layout.findViewById(R.id.check);
                        if(success){
                            //wl remove
                            imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_remove_success));
                            success_message.setText(((HBOApplication)getApplicationContext()).getLocals().getText("RemovedFromWatchlist.toaster"));
                            // Add takes focus before Delete is hidden, so focus stays on the
                            // watch-list control that is still visible.
                            mAddBtn.setVisibility(View.VISIBLE);
                            mAddBtn.requestFocus();
                            mDeleteBtn.setVisibility(View.GONE);
                            // Refreshes the shared watch list and sets the update flag in local
                            // data so the change is reflected beyond this screen.
                            WatchListUtils.updateWatchList(MovieDetailActivity.this);
                            ((HBOApplication)getApplicationContext()).getLocal_data_helper().setWatchListToUpdate(true);

                        }else{
                            //wl not removed
                            imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_remove_failed));
                            success_message.setText(((HBOApplication)getApplicationContext()).getLocals().getText("ErrorWatchlistNotRemoved.toaster"));
                        }

                        // The inflated success layout becomes the toast's custom view, shown at
                        // the top of the screen for the long duration.
                        Toast toast = new Toast(getApplicationContext()); // Context passed as a parameter
                        toast.setGravity(Gravity.TOP,0,0);
                        toast.setDuration(Toast.LENGTH_LONG);
                        toast.setView(layout);
                        toast.show();

                }, error ->{
                    // An error is handled like a false result: the failed icon and the not-removed
                    // message, with the buttons left as they were.
                    Log.i("MovieDetailActivity", " :: error ::" +error);

                    final LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    final View layout = inflater.inflate(R.layout.add_remove_success_view, null);

                    TextView success_message = (TextView) layout.findViewById(R.id.success_message);

                    ImageView imageview = (ImageView) layout.findViewById(R.id.check);
                    imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_remove_failed));
                    success_message.setText(((HBOApplication)getApplicationContext()).getLocals().getText("ErrorWatchlistNotRemoved.toaster"));

                    Toast toast = new Toast(getApplicationContext()); // Context passed as a parameter
                    toast.setGravity(Gravity.TOP,0,0);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setView(layout);
                    toast.show();
                });
            }
        });


        mInfoBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(!b){
                    // In kids mode Info stays fully opaque even when it loses focus. In normal
                    // mode it dims to 0.6 like Add and Delete.
                    mInfoBtn.setAlpha(SettingsManager.isKidsMode() ? 1f : 0.6f);
                }
                else{
                    mInfoBtn.setAlpha(1f);
                }
            }
        });
        // Rebuilds the label from the tagline on each click rather than reading the fields set in
        // onCreate, then opens the Info dialog with the screen's texts. The local label and
        // labelColor hide the fields of the same names.
        mInfoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int labelColor = -1;
                boolean hasLabel = true;
                String label = null;

                // No label is computed in kids mode or when line3 is null. In that case the dialog
                // receives a null label and colour -1.
                if(!SettingsManager.isKidsMode() && mainItem.getTagline().getLine3() != null){

                    // line3 is split on "::" as label, start, end and colour. This path needs all
                    // four parts, so "Label::start::end" with no colour gives no label in the
                    // dialog, while onCreate still shows it on the screen.
                    if(mainItem.getTagline().getLine3().split("::").length > 3){
                        String hotLabelStartDate = mainItem.getTagline().getLine3().split("::")[1];
                        String hotLabelEndDate = mainItem.getTagline().getLine3().split("::")[2];
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        long timeNow = System.currentTimeMillis();
                        Date startDate = null;
                        Date endDate = null;

                        try {
                            // Both dates are parsed with the application's shared hot-label
                            // format. A value that fails to parse leaves its bound null, and the
                            // check below treats it as missing.
                            startDate = ((HBOApplication)getApplicationContext()).getHotLabelDateFormatt().parse(hotLabelStartDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        try {
                            endDate = ((HBOApplication)getApplicationContext()).getHotLabelDateFormatt().parse(hotLabelEndDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // With both bounds, the label shows only strictly between start and end.
                        // With only an end, it hides at or after the end; with only a start, it
                        // hides at or before the start. If neither date parsed, it stays visible.
                        if ((endDate != null || startDate != null) ) {

                            if(endDate != null)
                            {
                                if (startDate != null) {
                                    if(timeNow >= endDate.getTime()  || timeNow <= startDate.getTime()){
                                        hasLabel = false;
                                    }
                                    else{
                                        hasLabel = true;
                                    }
                                } else if(timeNow >= endDate.getTime()){
                                    hasLabel = false;
                                }
                            }
                            else {
                                if(timeNow <= startDate.getTime()){
                                    hasLabel = false;
                                }
                            }
                        }

                    }else{
                        hasLabel = false;
                    }

                    // The fourth part, trimmed, must be non-empty and accepted by
                    // Color.parseColor, for example "#FF0000"; otherwise there is no label. The
                    // outer catch turns any other failure while reading that part into no label as
                    // well.
                    if(hasLabel && mainItem.getTagline().getLine3().split("::").length > 3)
                    {
                        try{
                            String labelColorHex = mainItem.getTagline().getLine3().split("::")[3].trim();
                            if(!labelColorHex.isEmpty())
                            {
                                try {
                                    labelColor = Color.parseColor(labelColorHex);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    hasLabel = false;
                                }
                            }else{
                                hasLabel = false;
                            }

                        }catch (Exception e)
                        {
                            e.printStackTrace();
                            hasLabel = false;
                        }
                    }
                    if(hasLabel)
                    {
                        // The label text is the part before the first "::".
                        label = mainItem.getTagline().getLine3().split("::")[0];
                    }
                }

                // The locale code is chosen by checking isEspa first and then isNordic, with a
                // third code otherwise. A null description becomes an empty string, and the
                // duration goes through Tools.stringForTime.
                new InfoDetailDialog.Builder(MovieDetailActivity.this)
                        .setTitle_2(mainItem.getTitle())
                        .setDescription_2(mainItem.getDescription() != null ? mainItem.getDescription()+"" : "")
                        .setGothamBookFont(mGothamBook)
                        .setGothamMedium(mGothamMedium)
                        .setGothamLight(mGothamLight)
                        .setKidsMode_2(SettingsManager.isKidsMode())
                        .setLocale(((HBOApplication)getApplicationContext()).isEspa() ? "hboe" : ((HBOApplication)getApplicationContext()).isNordic() ? "hbon" : "hbo")
                        .setRating_2(mainItem.getRatingLevel())
                        .setGenre_2(mGenreText+"")
                        .setCasting(mCastText+"")
                        .setDuration_2("" + Tools.stringForTime(mainItem.getDuration()))
                        .setYear_2(mainItem.getYear()+"")
                        .setDirector_2(mDirectorText+"")
                        .setDirectorTitle_2(directorTitle+"")
                        .setLabelColor(labelColor)
                        .setHotLabel(label)
                        .create()
                        .show();
            }
        });

        mPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Play hands mainItem to PlayerActivity. The media keys in onKeyUp reuse this
                // handler through performClick.
                PlayerActivity.startPlayer(MovieDetailActivity.this, mainItem);
                Log.i("MovieDetailActivity", "play clicked::");
            }
        });

        topbar = findViewById(R.id.top_bar);
        homeTop = topbar.findViewById(R.id.home_text);
        homeKidsTop = topbar.findViewById(R.id.kids_text);
        searchTop = topbar.findViewById(R.id.search_button);
        settingTop = topbar.findViewById(R.id.settings_button);
        lockTopBar = findViewById(R.id.kids_top_bar);
        // Pressing down from any top-bar entry lands on Play. updateUiMode points these links at
        // the lock button instead when the lock bar is shown.
        homeKidsTop.setNextFocusDownId(R.id.btn_play);
        homeTop.setNextFocusDownId(R.id.btn_play);
        searchTop.setNextFocusDownId(R.id.btn_play);
        settingTop.setNextFocusDownId(R.id.btn_play);
        mLockImage = lockTopBar.findViewById(R.id.lock_btn);
        mLockImage.setNextFocusDownId(R.id.btn_play);
        topbar.hideBar();
        topbar.setSelectedInterface(new HeroZoneView.onSelectedInterface() {
            @Override
            public void onSelected(int index) {

            }

            @Override
            public void onClicked(int index) {
                // Clicking a top-bar entry returns to MainActivity, with the entry's index under
                // NEW_PAGE. If MainActivity is already in the task, CLEAR_TOP finishes the
                // activities above it, including this one.
                Intent intent = new Intent(MovieDetailActivity.this,MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(MainActivity.NEW_PAGE, index);
                startActivity(intent);
            }
        });

        mDurationView = findViewById(R.id.duration_view);
        mCastView = findViewById(R.id.cast_view);
        mDirectorView = findViewById(R.id.director_view);
        mYearView = findViewById(R.id.year_view);

        lockTopBar.setRestrictedRequired(true);
        topbar.setRestrictedRequired(true);
        payment_bar = findViewById(R.id.payment_bar);
        update_payment_text = findViewById(R.id.update_payment_text);
        update_payment_text.setTypeface(mGothamMedium);
        // Fills the payment notice text now. Whether the bar is visible is decided later, in
        // onResume.
        update_payment_text();
            // Progress is the bookmark as a percentage of the duration, and anything above 95%
            // counts as watched and shows 100. For a duration of 6000, bookmark 5800 is above 5700
            // and gives 100, and bookmark 3000 gives 3000*100/6000 = 50. Integer division
            // truncates, so bookmark 59 gives 0.
            if (mainItem.getBookmark() > 0) {
                if(mainItem.getBookmark() > (mainItem.getDuration()*95)/100){
                    mProgressBar.setProgress(100);
                }else{
                    mProgressBar.setProgress( (mainItem.getBookmark() * 100) / mainItem.getDuration());
                }

            } else {
                mProgressBar.setProgress(0);
            }

        // The raw rating number is shown first. The region block further down may replace it,
        // restyle it or hide it.
        mCSALevel.setText(mainItem.getRatingLevel() + "");

        mDurationTitle.setText(((HBOApplication)this.getApplicationContext()).getLocals().getText("duration"));
        // The duration row appears only for a positive duration, formatted by Tools.stringForTime.
        if(mainItem.getDuration() > 0 )
        {
            mDuration.setText(Tools.stringForTime(mainItem.getDuration()));
            mDurationView.setVisibility(View.VISIBLE);
        } else {
            mDurationView.setVisibility(View.GONE);
        }

        mCastTitle.setText(((HBOApplication)this.getApplicationContext()).getLocals().getText("cast"));
        // Actors are joined with ", ", so [A, B, C] becomes "A, B, C". The separator goes before
        // every name except the first.
        if(mainItem.getActor() != null && mainItem.getActor().size() > 0)
        {
            for(int i = 0; i < mainItem.getActor().size(); i++)
            {
                if(i > 0 && i < mainItem.getActor().size() )
                    mCastText += ", ";
                mCastText += mainItem.getActor().get(i);
            }
        }
        // The cast row is hidden when the joined text is empty, which covers both a null and an
        // empty actor list.
        if("".equalsIgnoreCase(mCastText))
        {
            mCastView.setVisibility(View.GONE);
        } else {
            mCastView.setVisibility(View.VISIBLE);
            mCast.setText(mCastText);
        }

        //directorTitle
        JsonObject jsonObject = new JsonParser().parse(((HBOApplication)this.getApplicationContext()).getLocals().getText("director")).getAsJsonObject();
        // The localized "director" text must parse as a JSON object with "one" and "other" string
        // members, which give the singular and plural headings.
        String one = jsonObject.get("one").getAsString();
        String other = jsonObject.get("other").getAsString();

        // Two or more directors select the plural heading. None, one, or a null list select the
        // singular.
        if (mainItem.getRealisator() != null && mainItem.getRealisator().size() > 1) {
            directorTitle = other;
        } else {
            directorTitle = one;
        }
        mDirectorTitle.setText(directorTitle);
        // Directors are joined with ", " in the same way as the cast. A null or empty list hides
        // the director row below.
        if(mainItem.getRealisator() != null)
        {
            for(int i = 0; i < mainItem.getRealisator().size(); i++)
            {
                if(i > 0 && i < mainItem.getRealisator().size() )
                    mDirectorText += ", ";
                mDirectorText += mainItem.getRealisator().get(i);
            }
        }
        if("".equalsIgnoreCase(mDirectorText))
        {
            mDirectorView.setVisibility(View.GONE);
        } else {
            mDirectorView.setVisibility(View.VISIBLE);
            mDirector.setText(mDirectorText);
        }

        mYeartitle.setText(((HBOApplication)this.getApplicationContext()).getLocals().getText("year"));
        // The year row shows only for a positive year.
        if(mainItem.getYear() > 0)
        {
            mYearView.setVisibility(View.VISIBLE);
            mYear.setText(mainItem.getYear()+"");
        }
        else
        {
            mYearView.setVisibility(View.GONE);
        }


        // Precondition: getKeywords returns a list. An empty list leaves the genre text empty, but
        // the genre view is still set.
        for(int i = 0; i < mainItem.getKeywords().size(); i++)
        {
            if(i > 0 && i < mainItem.getKeywords().size() )
                mGenreText += ", ";
            mGenreText += mainItem.getKeywords().get(i);
        }
        mGenre.setText(mGenreText);

        // A rating of -1 hides the badge. Under isEspa, the listed levels map to fixed texts and
        // colours: 0 hides, 17 shows "TP" blue, 4 shows "7" blue, 9 shows "12" yellow, 13 shows
        // "16" yellow, 15 shows "18" red. Other levels keep the raw number and the default
        // background. Under isNordic the raw number gets a grey badge, and other regions leave it
        // untouched.
        int levelRating = mainItem.getRatingLevel();
        if(levelRating != -1)
        {
            if(((HBOApplication)getApplicationContext()).isEspa()) {
                if (levelRating == 0) {
                    mCSALevel.setVisibility(View.GONE);
                } else if (levelRating == 17) {
                    mCSALevel.setText("TP");
                    mCSALevel.setBackground(getResources().getDrawable(R.drawable.rating_blue_icon));
                    mCSALevel.setVisibility(View.VISIBLE);
                } else if (levelRating == 4) {
                    mCSALevel.setText("7");
                    mCSALevel.setBackground(getResources().getDrawable(R.drawable.rating_blue_icon));
                    mCSALevel.setVisibility(View.VISIBLE);
                } else if (levelRating == 9) {
                    mCSALevel.setText("12");
                    mCSALevel.setBackground(getResources().getDrawable(R.drawable.rating_yellow_icon));
                    mCSALevel.setVisibility(View.VISIBLE);
                } else if (levelRating == 13) {
                    mCSALevel.setText("16");
                    mCSALevel.setBackground(getResources().getDrawable(R.drawable.rating_yellow_icon));
                    mCSALevel.setVisibility(View.VISIBLE);
                } else if (levelRating == 15) {
                    mCSALevel.setText("18");
                    mCSALevel.setBackground(getResources().getDrawable(R.drawable.rating_red_icon));
                    mCSALevel.setVisibility(View.VISIBLE);
                } else if (levelRating > 16) {
                    mCSALevel.setText("X");
                    mCSALevel.setBackground(getResources().getDrawable(R.drawable.rating_red_icon));
                    mCSALevel.setVisibility(View.VISIBLE);
                }
            }else if(((HBOApplication)getApplicationContext()).isNordic()){
                mCSALevel.setBackground(getResources().getDrawable(R.drawable.rating_grey_icon));
                mCSALevel.setText(levelRating+"");
                mCSALevel.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            mCSALevel.setVisibility(View.GONE);
        }

        // The poster loads only when a movie-background thumbnail exists. Otherwise the poster
        // view keeps whatever the layout gives it.
        if(mainItem.getThumbnail(ThumbnailProfiles.movieBackground)!= null)
            setPoster(mainItem.getThumbnail(ThumbnailProfiles.movieBackground).getUrl());

        // Registration that onDestroy undoes. Until then, kids-mode changes restyle this screen.
        SettingsManager.addKidsModeListener(listener);

        // Play takes the initial focus. updateUiMode runs only after every view it restyles has
        // been found.
        mPlayBtn.requestFocus();
        updateUiMode();
        // Same tagline rules as the Info click, but here three parts are enough.
        // "Label::start::end" inside its window shows the label on the default background, and a
        // fourth colour part tints it. The dates use a local pattern in the device's default time
        // zone.
        boolean hasLabel = true;
        if(!SettingsManager.isKidsMode() && mainItem.getTagline().getLine3() != null){

            if(mainItem.getTagline().getLine3().split("::").length > 2){
                String hotLabelStartDate = mainItem.getTagline().getLine3().split("::")[1];
                String hotLabelEndDate = mainItem.getTagline().getLine3().split("::")[2];
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                Date startDate = null;
                Date endDate = null;

                try {
                    startDate = sdf.parse(hotLabelStartDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                try {
                    endDate = sdf.parse(hotLabelEndDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                long timeNow = System.currentTimeMillis();
                if ((endDate != null || startDate != null)) {
                    if (endDate != null) {
                        if (startDate != null) {
                            if(timeNow >= endDate.getTime()  || timeNow <= startDate.getTime()){
                                hasLabel = false;
                            }
                            else{
                                hasLabel = true;
                            }
                        } else if(timeNow >= endDate.getTime()){
                            hasLabel = false;
                        }
                    } else if(timeNow <= startDate.getTime()){
                        hasLabel = false;
                    }

                }

            }else{
                hasLabel = false;
            }

            // The label background is a GradientDrawable set to the parsed colour. A colour that
            // fails to parse, or a drawable of another type, removes the label through the catch.
            if(hasLabel && mainItem.getTagline().getLine3().split("::").length > 3)
            {
                try{
                    String temp_color = mainItem.getTagline().getLine3().split("::")[3].trim();
                    if(!temp_color.isEmpty())
                    {
                        try {
                            Drawable background = getDrawable(R.drawable.label_detail_background);
                            labelColor = Color.parseColor(temp_color);
                            ((GradientDrawable) background).setColor(labelColor);
                            new_avalable.setBackground(background);
                        } catch (Exception e) {
                            e.printStackTrace();
                            hasLabel = false;
                        }
                    }else{
                        hasLabel = false;
                    }

                }catch (Exception e)
                {
                    e.printStackTrace();
                    hasLabel = false;
                }
            }
            // When the label is visible, its text and colour are also stored in the label and
            // labelColor fields.
            if(hasLabel)
            {
                if(mainItem.getTagline().getLine3().split("::").length > 3)
                {
                    String color = mainItem.getTagline().getLine3().split("::")[3].trim();
                    Drawable background = getDrawable(R.drawable.label_detail_background);
                    labelColor = Color.parseColor(color);
                    ((GradientDrawable) background).setColor(labelColor);
                    new_avalable.setBackground(background);
                }
                label = mainItem.getTagline().getLine3().split("::")[0];
                new_avalable.setText(label);
                new_avalable.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Adds item by guid and handles the result on the main thread, mirroring the Delete handler.
     * True swaps Add for Delete, moves focus to Delete and refreshes the shared watch list. False
     * or an error shows the not-added toast. It is called directly from Add and after the removal
     * from a full list succeeds.
     */
    private void addItemToWatchList(Item item) {
        ((HBOApplication)getApplication()).getHBOClient().addToWatchList(item.getGuid()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(success -> {


            final LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            final View layout = inflater.inflate(R.layout.add_remove_success_view, null);

            TextView success_message = (TextView) layout.findViewById(R.id.success_message);

            ImageView imageview = (ImageView) layout.findViewById(R.id.check);
            if(success){
                //wl added
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_remove_success));
                success_message.setText(((HBOApplication)getApplicationContext()).getLocals().getText("AddedToWatchlist.toaster"));
                mDeleteBtn.setVisibility(View.VISIBLE);
                mDeleteBtn.requestFocus();
                mAddBtn.setVisibility(View.GONE);
                // Inside the lambda, this is the activity, because Java lambdas do not bind their
                // own this.
                WatchListUtils.updateWatchList(this);
                ((HBOApplication)getApplicationContext()).getLocal_data_helper().setWatchListToUpdate(true);
            }else{
                //wl not added
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_remove_failed));
                success_message.setText(((HBOApplication)getApplicationContext()).getLocals().getText("ErrorWatchlistNotAdded.toaster"));
            }

            Toast toast = new Toast(getApplicationContext()); // Context passed as a parameter
            toast.setGravity(Gravity.TOP,0,0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(layout);
            toast.show();
        }, e -> {
            final LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            final View layout = inflater.inflate(R.layout.add_remove_success_view, null);

            TextView success_message = (TextView) layout.findViewById(R.id.success_message);

            ImageView imageview = (ImageView) layout.findViewById(R.id.check);
            imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_remove_failed));
            success_message.setText(((HBOApplication)getApplicationContext()).getLocals().getText("ErrorWatchlistNotAdded.toaster"));

            Toast toast = new Toast(getApplicationContext()); // Context passed as a parameter
            toast.setGravity(Gravity.TOP,0,0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(layout);
            toast.show();
        });
    }

    /**
     * Requests the background image through Volley's ImageLoader and shows it in mPoster. Volley
     * may first call onResponse with isImmediate true and a null bitmap when the image is not
     * cached, then call it again with the loaded bitmap.
     */
    public void setPoster(String url) {

        mAiringImgContainer = mImageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    mPoster.setImageBitmap(response.getBitmap());
            }

            @Override
            public void onErrorResponse(final VolleyError error) {

                    if(((HBOApplication)getApplicationContext()).isEspa())
                    {
                        if(SettingsManager.isKidsMode())
                            mPoster.setImageDrawable(getResources().getDrawable(R.drawable.image_hbo_esp_kid_movie_detail_placeholder));
                        else
                            mPoster.setImageDrawable(getResources().getDrawable(R.drawable.image_hbo_esp_movie_detail_placeholder));
                    }
                    else if(((HBOApplication)getApplicationContext()).isNordic()){
                        if(SettingsManager.isKidsMode())
                            mPoster.setImageDrawable(getResources().getDrawable(R.drawable.image_hbo_nor_kid_movie_detail_placeholder));
                        else
                            mPoster.setImageDrawable(getResources().getDrawable(R.drawable.image_hbo_nor_movie_detail_placeholder));

                    }
                ErrorHandling.ErrorReturned errorReturned = ErrorHandling.Companion.parseNetworkResponse(error);

                if(errorReturned == ErrorHandling.ErrorReturned.NO_CONNEXION){
                    HBOErrorManager.displayErrorPopup(MovieDetailActivity.this, errorReturned, false, isOK -> {
                        // The thumbnail is looked up again. It is non-null here because setPoster
                        // is only reached when that thumbnail exists.
                        setPoster(mainItem.getThumbnail(ThumbnailProfiles.movieBackground).getUrl());
                    });
                }
            }
        });
    }

    @Override
    public void onResume() {
        // Runs every time the screen becomes active, so the watch-list buttons, the payment bar
        // and the progress bar follow changes made while the screen was away.
        super.onResume();

        boolean isAlreadyAdded = false;


        // Membership is read from the application's cached watch-list channel, with no new
        // request. A null or empty channel means the item is not in the list.
        if(((HBOApplication)getApplication()).getmWatchListChannel() != null && ((HBOApplication)getApplication()).getmWatchListChannel().getItems().size() > 0){
           for(Item item: ((HBOApplication)getApplication()).getmWatchListChannel().getItems()){
                int type = -1;
                // Tools.getItemType returns a type string that is mapped to a small code; unknown
                // strings leave the code at -1.
                switch (Tools.getItemType(item)) {

                    case "category":
                        type = 1;
                        break;
                    case "movie":
                        type = 0;
                        break;
                    case "episode":
                        type = 2;
                        break;
                    case "season":
                        type = 3;
                        break;
                    case "serie":
                        type = 4;
                        break;
                    default:
                        break;
                }
                // only movies are matched against the current item
                if(type == 0 && item.getGuid().equalsIgnoreCase(mainItem.getGuid())){
                    isAlreadyAdded = true;
                }
            }
        }

        // Kids mode hides both watch-list buttons. Otherwise exactly one of Add and Delete is
        // visible, depending on membership.
        if(SettingsManager.isKidsMode()){
            mAddBtn.setVisibility(View.GONE);
            mDeleteBtn.setVisibility(View.GONE);
        }else{
            if(isAlreadyAdded){
                mAddBtn.setVisibility(View.GONE);
                mDeleteBtn.setVisibility(View.VISIBLE);
            }else{
                mAddBtn.setVisibility(View.VISIBLE);
                mDeleteBtn.setVisibility(View.GONE);
            }
        }

        // If a product is active, only the account details are fetched. Otherwise kids mode is
        // reloaded from local data, and discover, init_account and account_details run in order
        // through flatMap, each starting only after the previous one emits.
        if(((HBOApplication)this.getApplicationContext()).getHBOClient().getActive_product() != null){
            paimentDisposable = ((HBOApplication)getApplicationContext()).getHBOClient().account_details(((HBOApplication)getApplication()).getLocal_data_helper().getDeviceId(), ((HBOApplication)getApplication()).getLocal_data_helper().getDeviceToken())
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(account -> {
                        // States pending, overdue, suspended and closed, compared in lower case so
                        // "Overdue" also matches, show the payment bar and mark the app
                        // restricted. Any other state hides the bar and clears the flag.
                        if(account.getAccountState().toLowerCase().equals("pending") || account.getAccountState().toLowerCase().equals("overdue") || account.getAccountState().toLowerCase().equals("suspended") || account.getAccountState().toLowerCase().equals("closed"))
                        {
                            payment_bar.setVisibility(View.VISIBLE);
                            ((HBOApplication)getApplicationContext()).setRestricted(true);
                            // With the bar visible, each title line count leaves one fewer
                            // description line than in onCreate: 1, 2 or 3 title lines give 4, 3
                            // or 2.
                            switch(mTitle.getLineCount())
                            {
                                case 1:
                                    mDescription.setMaxLines(4);
                                    mDescription.setLines(4);
                                    break;
                                case 2:
                                    mDescription.setMaxLines(3);
                                    mDescription.setLines(3);
                                    break;
                                case 3:
                                    mDescription.setMaxLines(2);
                                    mDescription.setLines(2);
                                    break;
                            }

                        }
                        else{
                            payment_bar.setVisibility(View.GONE);
                            ((HBOApplication)getApplicationContext()).setRestricted(false);

                        }

            }, tmp_e->{
                        // Errors are only printed, so the bar and the restricted flag keep their
                        // previous state.
                        tmp_e.printStackTrace();
            });
        }else {
            // The stored kids-mode flag is handed to SettingsManager before the account chain
            // starts.
            SettingsManager.setKidsMode(((HBOApplication)this.getApplicationContext()).getLocal_data_helper().isKidsMode(), this);
            paimentDisposable = ((HBOApplication) getApplication()).getHBOClient().discover(((HBOApplication) getApplication()).getLocal_data_helper().getUserMail())
                    .flatMap(tmp_success -> ((HBOApplication) getApplication()).getHBOClient().init_account(((HBOApplication) getApplication()).getLocal_data_helper().getDeviceId(), ((HBOApplication) getApplication()).getLocal_data_helper().getDeviceToken()))
                    .flatMap(tmp_success -> ((HBOApplication) this.getApplicationContext()).getHBOClient().account_details(((HBOApplication) getApplication()).getLocal_data_helper().getDeviceId(), ((HBOApplication) getApplication()).getLocal_data_helper().getDeviceToken()))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(account -> {
                if(account.getAccountState().toLowerCase().equals("pending") || account.getAccountState().toLowerCase().equals("overdue") || account.getAccountState().toLowerCase().equals("suspended") || account.getAccountState().toLowerCase().equals("closed"))
                {
                    payment_bar.setVisibility(View.VISIBLE);
                    ((HBOApplication)getApplicationContext()).setRestricted(true);
                    switch(mTitle.getLineCount())
                    {
                        case 1:
                            mDescription.setMaxLines(4);
                            mDescription.setLines(4);
                            break;
                        case 2:
                            mDescription.setMaxLines(3);
                            mDescription.setLines(3);
                            break;
                        case 3:
                            mDescription.setMaxLines(2);
                            mDescription.setLines(2);
                            break;
                    }

                }
                else{
                    payment_bar.setVisibility(View.GONE);
                    ((HBOApplication)getApplicationContext()).setRestricted(false);

                }
            }, tmp_e ->{
                tmp_e.printStackTrace();
            });
        }

        // Fetches the item's page by link and treats its first item as the fresh copy for
        // recomputing progress, using the same 95% rule as onCreate. On success the pulse loader
        // is hidden even when the page has no items.
        refreshDisposable = ((HBOApplication)this.getApplicationContext()).getHBOClient().getPage(mainItem.getLink()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(channel -> {
            image_loader.setVisibility(View.GONE);
            if (channel != null && channel.getItems() != null && channel.getItems().size() > 0) {
                if (channel.getItems().get(0).getBookmark() > 0) {
                    if(channel.getItems().get(0).getBookmark() > (channel.getItems().get(0).getDuration()*95)/100){
                        mProgressBar.setProgress(100);
                    }else{
                        mProgressBar.setProgress(channel.getItems().get(0).getBookmark() * 100 / channel.getItems().get(0).getDuration());
                    }

                } else {
                    mProgressBar.setProgress(0);
                }
            }
        }, throwable -> {

            // Any error opens a popup. Its callback reloads the poster and calls onResume again,
            // which repeats the watch-list check, the account request and the page request, and
            // stores the new subscriptions in the fields.
            ErrorHandling.ErrorReturned errorReturned = ErrorHandling.Companion.parseNetworkResponse(throwable);

            HBOErrorManager.displayErrorPopup(this, errorReturned, false, isSuccess -> {

                if(mainItem.getThumbnail(ThumbnailProfiles.movieBackground)!= null)
                    setPoster(mainItem.getThumbnail(ThumbnailProfiles.movieBackground).getUrl());
                onResume();
            });
            throwable.printStackTrace();
        });
    }

    @Override
    public void onStop() {

        // Disposing stops these callbacks from touching the views after the screen leaves.
        // onResume starts new subscriptions when it returns.
        if (refreshDisposable != null)
            refreshDisposable.dispose();

        if(paimentDisposable != null){
            paimentDisposable.dispose();
        }

        if(watchListDisposable != null){
            watchListDisposable.dispose();
        }
        super.onStop();
    }



    @Override
    public void onDestroy() {
        // Removes the listener added in onCreate, so SettingsManager no longer calls into this
        // activity once it is destroyed.
        SettingsManager.removeKidsModeListener(listener);
        super.onDestroy();
    }


    /**
     * Restyles the screen whenever kids mode changes while this activity is alive.
     */
    private SettingsManager.KidsModeListener listener = new SettingsManager.KidsModeListener() {
        @Override
        public void onModeChanged(boolean isKidsMode) {
            updateUiMode();
        }
    };

    /**
     * Applies kids or normal styling: typefaces (medium in kids mode, book otherwise, light for
     * the genre in normal mode), the lock bar and its focus links, gradients, button backgrounds
     * and text colours. It hides Add and Delete in kids mode, but showing them again is left to
     * onResume.
     */
    private void updateUiMode() {
        mTitle.setTypeface(SettingsManager.isKidsMode() ? mGothamMedium : mGothamBook);
        mDescription.setTypeface(SettingsManager.isKidsMode() ? mGothamMedium : mGothamBook);
        mCSALevel.setTypeface(SettingsManager.isKidsMode() ? mGothamMedium : mGothamBook);
        mDuration.setTypeface(SettingsManager.isKidsMode() ? mGothamMedium : mGothamBook);
        mDuration.setTypeface(SettingsManager.isKidsMode() ? mGothamMedium : mGothamBook);
        mYear.setTypeface(SettingsManager.isKidsMode() ? mGothamMedium : mGothamBook);
        mCast.setTypeface(SettingsManager.isKidsMode() ? mGothamMedium : mGothamBook);
        mDirector.setTypeface(SettingsManager.isKidsMode() ? mGothamMedium : mGothamBook);
        mDirector.setTypeface(SettingsManager.isKidsMode() ? mGothamMedium : mGothamBook);
        mGenre.setTypeface(SettingsManager.isKidsMode() ? mGothamMedium : mGothamLight);

        // The lock bar appears only for kids content when a PIN is set. Focus from the top-bar
        // entries then goes down to the lock button, and up from Play and Info also goes to it, so
        // the chain is top bar, lock, buttons.
        if (isContentKids && SettingsManager.ismPinSet()) {
            lockTopBar.setVisibility(View.VISIBLE);
            lockTopBar.setVisile(true);
            lockTopBar.updateUI();
            homeTop.setNextFocusDownId(R.id.lock_btn);
            homeKidsTop.setNextFocusDownId(R.id.lock_btn);
            searchTop.setNextFocusDownId(R.id.lock_btn);
            settingTop.setNextFocusDownId(R.id.lock_btn);
            mPlayBtn.setNextFocusUpId(R.id.lock_btn);
            mInfoBtn.setNextFocusUpId(R.id.lock_btn);
            topbar.setLastDisplayIndex(1);
            topbar.setLastDisplay(homeKidsTop);
            mLockImage.setNextFocusUpId(R.id.kids_text);

        }else{
            // Otherwise the lock bar is hidden, and pressing up from Play and Info returns to the
            // home entry.
            lockTopBar.setVisibility(View.GONE);
            lockTopBar.setVisile(false);
            lockTopBar.updateUI();
            mPlayBtn.setNextFocusUpId(R.id.home_text);
            mInfoBtn.setNextFocusUpId(R.id.home_text);
        }

        if(SettingsManager.isKidsMode()){
            mPosterMaskBottom.setImageDrawable(getResources().getDrawable(R.drawable.bottom_kids_gradient));
            mPosterMaskLeft.setImageDrawable(getResources().getDrawable(R.drawable.left_kids_gradient));
            mPlayBtn.setBackground(getResources().getDrawable(R.drawable.btn_kids_play_selector));
            mInfoBtn.setAlpha(1f);
            mAddBtn.setVisibility(View.GONE);
            mDeleteBtn.setVisibility(View.GONE);
            main_relative.setBackgroundColor(getResources().getColor(R.color.White_background));
            mInfoBtn.setBackground(getResources().getDrawable(R.drawable.info_kids_btn_selector));
            mGenre.setTextColor(getResources().getColor(R.color.Blue));
            mTitle.setTextColor(getResources().getColor(R.color.Blue));
            mDescription.setTextColor(getResources().getColor(R.color.Blue));

            mDurationTitle.setTextColor(getResources().getColor(R.color.Blue60));
            mCastTitle.setTextColor(getResources().getColor(R.color.Blue60));
            mDirectorTitle.setTextColor(getResources().getColor(R.color.Blue60));
            mYeartitle.setTextColor(getResources().getColor(R.color.Blue60));

            mDuration.setTextColor(getResources().getColor(R.color.Blue));
            mCast.setTextColor(getResources().getColor(R.color.Blue));
            mDirector.setTextColor(getResources().getColor(R.color.Blue));
            mYear.setTextColor(getResources().getColor(R.color.Blue));

        }
        else{
            mPosterMaskBottom.setImageDrawable(getResources().getDrawable(R.drawable.bottom_gradient));
            mPosterMaskLeft.setImageDrawable(getResources().getDrawable(R.drawable.left_gradient));
            mPlayBtn.setBackground(getResources().getDrawable(R.drawable.btn_play_selector));
            // Normal mode resets Add, Delete and Info to the 0.6 alpha that their focus listeners
            // use when they are unfocused.
            mDeleteBtn.setAlpha(0.6f);
            mInfoBtn.setAlpha(0.6f);
            mAddBtn.setAlpha(0.6f);
            main_relative.setBackgroundColor(getResources().getColor(R.color.Black));
            mInfoBtn.setBackground(getResources().getDrawable(R.drawable.info_btn_selector));
            mGenre.setTextColor(getResources().getColor(R.color.White));
            mTitle.setTextColor(getResources().getColor(R.color.White));
            mDescription.setTextColor(getResources().getColor(R.color.White));

            mDurationTitle.setTextColor(getResources().getColor(R.color.white25));
            mCastTitle.setTextColor(getResources().getColor(R.color.white25));
            mDirectorTitle.setTextColor(getResources().getColor(R.color.white25));
            mYeartitle.setTextColor(getResources().getColor(R.color.white25));

            mDuration.setTextColor(getResources().getColor(R.color.White));
            mCast.setTextColor(getResources().getColor(R.color.White));
            mDirector.setTextColor(getResources().getColor(R.color.White));
            mYear.setTextColor(getResources().getColor(R.color.White));

        }

    }




    public void update_payment_text()
    {
        // Fills the payment notice from the localized "accountState.notification" text. Its
        // {activation_url} placeholder is replaced with one of two region-specific addresses
        // chosen by isNordic, and a null text is passed to the view unchanged.
        String text = ((HBOApplication)getApplication()).getLocals().getText("accountState.notification");
        if(text != null)
        {
            if(((HBOApplication)getApplication()).isNordic())
                text = text.replace("{activation_url}", "northtv.example");
            else
                text = text.replace("{activation_url}", "southtv.example");
        }
        update_payment_text.setText(text);
    }



    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Called when a key is released. Keys that are not handled below go to the Activity's
        // default handling.
        Log.i("MovieDetailActivity", " :: keyCode ::" +keyCode );


        // The Y button opens search from anywhere on this screen and consumes the event.
        if(keyCode == KeyEvent.KEYCODE_BUTTON_Y)
        {
            searchTop.performClick();
            return true;
        }
        // Play/pause and play start playback only while Play has focus. Otherwise they fall
        // through to default handling.
        if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY))
        {
            if (mPlayBtn.isFocused())
            {
                mPlayBtn.performClick();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }
}

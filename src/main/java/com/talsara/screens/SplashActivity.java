/*
 * Shows the launch screen and, after a one-second delay, sends the user either through an
 * automatic sign-in with the stored account or to the sign-in screen. onCreate drops a repeated
 * launcher start and reads an optional deep link's type, guid and title query parameters. It also
 * fills the version and legal texts, slides the logo up and posts initRunnable. init picks
 * gotoAutologin when mail, device id and device token are all stored, otherwise gotoSingin. Each
 * path runs a chain of network calls on the io scheduler and routes to the next screen on the main
 * thread. The dispo field holds the running chain so onStop can cancel it, and initPending lets
 * onRestart start init again.
 */
package com.talsara.screens;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import com.talsara.HBOApplication;
import com.talsara.R;
import com.talsara.channel.BootupBroadcastReceiver;
import com.talsara.channel.UtilJobScheduler;
import com.talsara.dialogs.TextDialog;
import com.talsara.handlers.ErrorHandling;
import com.talsara.handlers.LocalDataHelper;
import com.talsara.models.Item;
import com.talsara.models.PinCodeStatus;
import com.talsara.screens.collection_list.CollectionListActivity;
import com.talsara.screens.detail.MovieDetailActivity;
import com.talsara.screens.detail.SerieDetailActivity;
import com.talsara.screens.error.HBOErrorManager;
import com.talsara.screens.home.MainActivity;
import com.talsara.screens.login.SelectSectionActivity;
import com.talsara.screens.login.SignInActivity;
import com.talsara.screens.pincode.PinCodeManager;
import com.talsara.screens.pincode.PincodeActivity;
import com.talsara.screens.settings.SettingsManager;
import com.talsara.screens.watchlist.WatchListUtils;
import com.talsara.utils.Tools;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * This class displays the splash screen at the launch of the application.
 * If the user info have already been stored, it logs in automatically, otherwise it goes to sign in.
 */
public class SplashActivity extends FragmentActivity {
    /**
     * Log tag for the autologin error callbacks.
     */
    private final String TAG = SplashActivity.class.getSimpleName();

    /**
     * Intent extra keys; ITEM carries the matched item to the movie and pin code screens, and
     * ITEM_TYPE and ITEM_TITLE go to the pin code screen with it.
     */
    public static final String ITEM = "item";
    public final static String ITEM_ID = "item_id";
    public final static String ITEM_TYPE = "item_type";
    public final static String ITEM_TITLE = "item_title";

    /**
     * Subscription of the chain now in flight, or null. The error callbacks set it back to null,
     * and the sign-in popup's second callback reads that null to know no retry has started.
     */
    private Disposable dispo = null;
    /**
     * Filled only from deep link query parameters and null otherwise; the deep link path of
     * gotoAutologin needs both type and item_id, while title is optional.
     */
    private String item_id, type, title;
    private final Handler handler = new Handler();
    /**
     * True from onCreate until initRunnable runs, and set again when onStop cancels a live chain,
     * so that onRestart knows init still has to run.
     */
    private boolean initPending = false;
    private final Runnable initRunnable = new Runnable() {
        @Override
        public void run() {
            // Cleared before init so that a later stop and restart does not post init a second
            // time.
            initPending = false;
            init();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resets the static isShown flag of HBOErrorManager at the start of each launch of this
        // screen.
        HBOErrorManager.isShown = false;
        // When this instance is not the task root but came from the launcher's MAIN intent, the
        // app's task already exists. Finishing at once brings its existing screens forward instead
        // of running the login flow again.
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {

            finish();
            return;
        }

        Item deeplink_item = (Item) getIntent().getSerializableExtra("hbo_channel_item");

        Uri uriData = getIntent().getData();
        if (uriData != null) {
            // getQueryParameter throws UnsupportedOperationException for an opaque URI; the fields
            // then keep their null values and the plain autologin path is used.
            try {
                type = uriData.getQueryParameter("type");
                item_id = uriData.getQueryParameter("guid");
                title = uriData.getQueryParameter("title");
            } catch (UnsupportedOperationException ignored) {}
        }

        ((HBOApplication) getApplication()).forceResetAtStart();

        setContentView(R.layout.activity_splash);

        Typeface tf = ResourcesCompat.getFont(this, R.font.gotham_medium);

        TextView version_text = findViewById(R.id.version_number);
        TextView legal = findViewById(R.id.hbo_legal);
        ImageView hbo_logo = findViewById(R.id.image_logo);

        version_text.setTypeface(tf);

        legal.setTypeface(tf);
        // The legal line is looked up in the localized text table by key rather than taken from
        // resources.
        legal.setText(((HBOApplication) getApplicationContext()).getLocals().getText("splash.legal.text"));

        String version = Tools.appVersionCode(this);
        version_text.setText(version);

        // initPending is set before posting, so that if onStop removes the callback before it
        // fires, onRestart reposts it.
        initPending = true;
        // A one-second delay before init keeps the splash and its 700 ms logo animation on screen.
        handler.postDelayed(initRunnable, 1000);

        moveUpAnimation();
    }

    @Override
    public void onStop() {
        // Drops a not-yet-run init; initPending is still true in that case, so a restart runs it.
        handler.removeCallbacks(initRunnable);
        // Only a chain that is still live is disposed and marked pending. A chain that already
        // ended in its error callback has dispo null, so the popup it opened is left to drive the
        // retry.
        if (dispo != null && !dispo.isDisposed()) {
            dispo.dispose();
            initPending = true;
        }
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Posted without delay, since the splash has already been shown once.
        if (initPending)
            handler.post(initRunnable);
    }

    /**
     * This function animates the HBO Logo to make it slide up into its place
     */
    private void moveUpAnimation() {
        ImageView hbo_logo = findViewById(R.id.image_logo);

        // Absolute units, so the logo starts 200 pixels below its layout position and moves up to
        // it; fillAfter keeps it at the end position once the 700 ms run ends.
        TranslateAnimation animate = new TranslateAnimation(
                0,                 // fromXDelta
                0,                 // toXDelta
                200,  // fromYDelta
                0);                // toYDelta
        animate.setDuration(700);
        animate.setFillAfter(true);
        hbo_logo.startAnimation(animate);
    }

    private void init() {
        // Every launch starts with kids mode off and no temporary email, whatever the last session
        // left.
        SettingsManager.setKidsMode(false, this);
        ((HBOApplication) getApplication()).temporary_email = null;
        LocalDataHelper localDataHelper = ((HBOApplication) getApplication()).getLocal_data_helper();

        // All three stored values are needed to sign in again; if any is null the user goes to
        // sign-in.
        if (localDataHelper.getUserMail() != null
                && localDataHelper.getDeviceId() != null
                && localDataHelper.getDeviceToken() != null) {
            gotoAutologin();
        } else {
            gotoSingin();
        }
    }

    private void gotoAutologin() {
        // Both type and guid must be present to try to open the linked content; a link missing
        // either falls back to the plain autologin.
        if (type != null && item_id != null) {
            /* gotoAutologin with a deeplink */
            final PinCodeStatus[] pinCodeStatus = new PinCodeStatus[1];

            // Each step waits for the previous one: discover with the stored mail, then
            // init_account with device id and token, then the pin status, then the page lookups.
            dispo = ((HBOApplication) getApplication()).getHBOClient().discover(((HBOApplication) getApplication()).getLocal_data_helper().getUserMail())
                    .flatMap((Integer v) -> ((HBOApplication) getApplication()).getHBOClient().init_account(((HBOApplication) getApplication()).getLocal_data_helper().getDeviceId(), ((HBOApplication) getApplication()).getLocal_data_helper().getDeviceToken()))
                    .flatMap((Integer v) -> PinCodeManager.getPinCodeStatus(this))
                    .flatMap(pyStatus -> {
                        pinCodeStatus[0] = pyStatus;
                        // Walks three pages: the home page, the link of its first item, then the
                        // link of that page's first item. The last page's items are searched for
                        // the guid. An empty item list makes get(0) throw inside the chain, which
                        // ends in the error callback.
                        return ((HBOApplication) getApplicationContext()).getHBOClient().getPage(((HBOApplication) getApplicationContext()).getHBOClient().getBASE_URL_HOME())
                                .flatMap(p -> ((HBOApplication) getApplicationContext()).getHBOClient().getPage(p.getItems().get(0).getLink()))
                                .map(p -> p.getItems().get(0).getLink())
                                .flatMap(link -> ((HBOApplication) getApplicationContext()).getHBOClient().getPage(link));
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(channel -> {
                        // The watch list is refreshed before any navigation.
                        WatchListUtils.updateWatchList(this);
                        Item item = null;

                        // The first item whose guid and title both match, ignoring case, wins
                        // (the guid alone for a link without title). With no match, item stays
                        // null and the fallback branch runs.
                        for (Item i : channel.getItems()) {
                            if (item_id.equalsIgnoreCase(i.getGuid())
                                    && (title == null || title.equalsIgnoreCase(i.getTitle()))) {
                                item = i;
                                break;
                            }
                        }
                        if (item != null) {
                            // When the account asks for no PIN the content opens directly.
                            // Otherwise the pin code screen receives the item, type and title.
                            if (!pinCodeStatus[0].needPINRequest()) {
                                // A type other than these five starts no screen, but finish()
                                // below still runs.
                                switch (type) {
                                    case "category":
                                        Intent detailIntent = new Intent(SplashActivity.this, CollectionListActivity.class);
                                        detailIntent.putExtra("m_item", item);
                                        detailIntent.putExtra("m_item_iskid", Tools.isKidsContent(item));
                                        detailIntent.putExtra("m_item_iswatched", false);

                                        Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
                                        mainIntent.putExtra(MainActivity.NEW_PAGE, 0);
                                        // startActivities places MainActivity under the collection
                                        // screen, so Back from the detail returns to the home page
                                        // rather than leaving the app.
                                        startActivities(new Intent[]{mainIntent, detailIntent});
                                        break;
                                    case "movie":
                                        Intent intent_movie = new Intent(SplashActivity.this, MovieDetailActivity.class);
                                        intent_movie.putExtra(ITEM, item);

                                        Intent intentWl = new Intent(SplashActivity.this, MainActivity.class);
                                        intentWl.putExtra(MainActivity.NEW_PAGE, 0);
                                        startActivities(new Intent[]{intentWl, intent_movie});
                                        break;
                                    case "serie":
                                        // The serie, season and episode cases differ only in the
                                        // item type passed.
                                        SerieDetailActivity.startSerieDetailFragment(SplashActivity.this, item, SerieDetailActivity.ITEM_TYPE_SERIE, true, false);
                                        break;
                                    case "season":
                                        SerieDetailActivity.startSerieDetailFragment(SplashActivity.this, item, SerieDetailActivity.ITEM_TYPE_SEASON, true, false);
                                        break;
                                    case "episode":
                                        SerieDetailActivity.startSerieDetailFragment(SplashActivity.this, item, SerieDetailActivity.ITEM_TYPE_EPISODE, true, false);
                                        break;
                                }
                                finish();
                            } else {
                                Intent intent = new Intent(SplashActivity.this, PincodeActivity.class);
                                // CLEAR_TASK with NEW_TASK clears the task, so Back from the pin
                                // code screen cannot return to the splash.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra(ITEM, item);
                                intent.putExtra(ITEM_TYPE, type);
                                intent.putExtra(ITEM_TITLE, title);

                                startActivity(intent);
                                finish();
                            }
                        } else {
                            // No item matched the link, so the user lands where a plain start
                            // would go: section selection without a PIN, or the pin code screen
                            // without an item.
                            if (!pinCodeStatus[0].needPINRequest()) {
                                Intent intent = new Intent(SplashActivity.this, SelectSectionActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                        | Intent.FLAG_ACTIVITY_NEW_TASK);

                                startActivity(intent);
                                finish();
                            } else {
                                Intent intent = new Intent(SplashActivity.this, PincodeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                        | Intent.FLAG_ACTIVITY_NEW_TASK);

                                startActivity(intent);
                                finish();
                            }
                        }
                    }, e -> {
                        e.printStackTrace();
                        // Marks that no chain is running, so a later onStop does not set
                        // initPending while the error popup is up.
                        dispo = null;
                        Log.e(TAG, "Error on autologin");
                        ErrorHandling.ErrorReturned error = ErrorHandling.Companion.parseNetworkResponse(e);
                        // Maintenance, no connection and update errors show a popup whose callback
                        // runs gotoAutologin again. Any other error is taken as unusable stored
                        // credentials: user and local data are wiped and the user goes to sign-in.
                        if(error == ErrorHandling.ErrorReturned.MAINTENANCE_MODE
                                || error == ErrorHandling.ErrorReturned.NO_CONNEXION
                                || error == ErrorHandling.ErrorReturned.UPDATE_APPLICATION_DIALOG
                        ) {
                            HBOErrorManager.displayErrorPopup(this, error, false, dialogInterface -> gotoAutologin());
                        }else{
                            ((HBOApplication) getApplicationContext()).getUserData().reset();
                            ((HBOApplication) getApplicationContext()).getLocal_data_helper().reset();
                            gotoSingin();
                        }
                    });
        } else {
            /* gotoAutologin without a deeplink */
            dispo = ((HBOApplication) getApplication()).getHBOClient().discover(((HBOApplication) getApplication()).getLocal_data_helper().getUserMail())
                    .flatMap((Integer v) -> ((HBOApplication) getApplication()).getHBOClient().init_account(((HBOApplication) getApplication()).getLocal_data_helper().getDeviceId(), ((HBOApplication) getApplication()).getLocal_data_helper().getDeviceToken()))
                    .flatMap((Integer v) -> PinCodeManager.getPinCodeStatus(this))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(pinCodeStatus -> {
                                WatchListUtils.updateWatchList(this);
                                // When the pin status says to ignore kids mode, home opens
                                // directly at index 0; otherwise the user first picks a section.
                                if (pinCodeStatus.getKidsModeIgnore()) {
                                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                    intent.putExtra(MainActivity.HOME_DEFAULT_INDEX, 0);
                                    intent.putExtra(MainActivity.NEW_PAGE, 0);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                            | Intent.FLAG_ACTIVITY_NEW_TASK);

                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(SplashActivity.this, SelectSectionActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                            | Intent.FLAG_ACTIVITY_NEW_TASK);

                                    startActivity(intent);
                                }
                                // The recommendation channel job exists only on API 26 and up, and
                                // is created only while a user mail is stored. That mail is read
                                // through a fresh LocalDataHelper instance.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    if (new LocalDataHelper(this).getUserMail() != null) {
                                        UtilJobScheduler.createChannelAndLaunchJob(this,
                                                BootupBroadcastReceiver.RECO_CHANNEL_NAME,
                                                "hbo://android.tv.hbo/splash",
                                                "reco_channel_id");
                                    }
                                }
                            },
                            e -> {
                                e.printStackTrace();
                                dispo = null;
                                Log.e(TAG, "Error on autologin");
                                ErrorHandling.ErrorReturned error = ErrorHandling.Companion.parseNetworkResponse(e);
                                // Same split as the deep link path: the three listed errors retry
                                // the plain autologin, and any other error wipes the stored
                                // account and goes to sign-in.
                                if(error == ErrorHandling.ErrorReturned.MAINTENANCE_MODE
                                        || error == ErrorHandling.ErrorReturned.NO_CONNEXION
                                        || error == ErrorHandling.ErrorReturned.UPDATE_APPLICATION_DIALOG
                                ) {
                                    HBOErrorManager.displayErrorPopup(this, error, false, dialogInterface -> gotoAutologin());
                                }else{
                                    ((HBOApplication) getApplicationContext()).getUserData().reset();
                                    ((HBOApplication) getApplicationContext()).getLocal_data_helper().reset();
                                    gotoSingin();
                                }
                            });
        }
    }

    private void gotoSingin() {
        // discover is called without a mail, and the added two-second delay means the sign-in
        // screen appears about three seconds or more after launch, counting the first one-second
        // wait.
        dispo = ((HBOApplication) getApplication()).getHBOClient().discover(null)
                .delay(2, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(status -> {
                            Intent intent = new Intent(SplashActivity.this, SignInActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    | Intent.FLAG_ACTIVITY_NEW_TASK);

                            startActivity(intent);
                            finish();
                        },
                        e -> {
                            e.printStackTrace();
                            dispo = null;
                            ErrorHandling.ErrorReturned error = ErrorHandling.Companion.parseNetworkResponse(e);
                            if(error == ErrorHandling.ErrorReturned.MAINTENANCE_MODE
                                || error == ErrorHandling.ErrorReturned.NO_CONNEXION
                                || error == ErrorHandling.ErrorReturned.UPDATE_APPLICATION_DIALOG
                            ) {
                                // The listed errors get a popup that retries gotoSingin itself,
                                // since sign-in cannot go on without discover succeeding.
                                HBOErrorManager.displayErrorPopup(this, error, false, dialogInterface -> gotoSingin());
                            }else {
                                // Maintenance and no connection were handled above, so in this
                                // branch only GENERIC_ERROR retries through the first callback. If
                                // displayErrorPopup returns true, show_error also shows the
                                // generic dialog.
                                if (HBOErrorManager.displayErrorPopup(this, error, true, dialogInterface -> {
                                    if (error == ErrorHandling.ErrorReturned.MAINTENANCE_MODE
                                            || error == ErrorHandling.ErrorReturned.GENERIC_ERROR
                                            || error == ErrorHandling.ErrorReturned.NO_CONNEXION) {
                                        gotoSingin();
                                    }
                                }, dialogInterface -> {
                                    // Reset and finish only when no retry has started; a retry
                                    // from the first callback would have set dispo again.
                                    if (dispo == null) {
                                        ((HBOApplication) getApplicationContext()).getUserData().reset();
                                        ((HBOApplication) getApplicationContext()).getLocal_data_helper().reset();
                                        finish();
                                    }
                                })) {
                                    show_error();
                                }
                            }
                        });
    }

    private void show_error() {
        // Called from the main-thread error callback, so the dialog is built at once. The resets
        // below run right after it is shown, not when it is dismissed.
        runOnUiThread(() -> {
            TextDialog.Builder builder = new TextDialog.Builder(this);
            builder
                    .setTitle_2((((HBOApplication) getApplicationContext()).getLocals().getText("error.generic.title")))
                    .setMessage_2((((HBOApplication) getApplicationContext()).getLocals().getText("error.generic.subtitle")))
                    .addButton(((HBOApplication) getApplicationContext()).getLocals().getText("button.back"), (dialog, which) -> {
                        // The only button closes the splash, which leaves the app since the task
                        // holds nothing else started here.
                        finish();
                    }).create().show();
        });

        ((HBOApplication) getApplicationContext()).getUserData().reset();
        ((HBOApplication) getApplicationContext()).getLocal_data_helper().reset();
    }
}

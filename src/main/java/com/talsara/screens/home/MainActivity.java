/*
 * Hosts the main screen: a top bar of five page items (home, kids home, watchlist, search,
 * settings) that swaps one fragment at a time into a single container, plus a kids lock bar, a
 * payment warning bar and a full-screen gradient overlay. Page changes from top bar clicks,
 * incoming intents, resume and back presses all go through selectFragment, which keeps currentPage
 * and the top bar focus index in step. Account checks run as RxJava chains on the io scheduler and
 * update the payment bar and the application's restricted flag on the main thread. Keys are
 * swallowed while the gradient shows, and d-pad presses are throttled.
 */
package com.talsara.screens.home;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.talsara.HBOApplication;
import com.talsara.R;
import com.talsara.components.top_bar.HeroZoneView;
import com.talsara.components.top_bar.KidsLockedTopBar;
import com.talsara.handlers.ErrorHandling;
import com.talsara.models.HomeViewModel;
import com.talsara.screens.SplashActivity;
import com.talsara.screens.error.HBOErrorManager;
import com.talsara.screens.pincode.PincodeActivity;
import com.talsara.screens.search.SearchFragment;
import com.talsara.screens.settings.SettingsFragment;
import com.talsara.screens.settings.SettingsManager;
import com.talsara.screens.watchlist.WatchListFragment;
import com.raygun.raygun4android.RaygunClient;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class MainActivity extends FragmentActivity {

    /**
     * View model scoped to this activity; its error listener, set in onCreate, drives the error
     * popups and the data refetch.
     */
    public HomeViewModel home_data;
    /**
     * Page indices. Values 0 to 4 match the indices the top bar reports to onClicked and receives
     * through setFocusIndex. Value 5 is a settings sub-page that is never passed to the top bar as
     * a focus index.
     */
    public static int HOME_FRAGMENT=0;
    public static int HOME_KIDS_FRAGMENT=1;
    public static int WATCHLIST_FRAGMENT=2;
    public static int SEARCH_FRAGMENT=3;

    public static int SETTINGS_FRAGMENT=4;
    public static int SETTINGS_SUBTITLES_FRAGMENT=5;
    /**
     * Index of the page now shown, or -1 before the first selectFragment call; onCreate's initial
     * focus maps -1 to the home item.
     */
    private int currentPage=-1;
    private RelativeLayout payment_bar;
    private TextView update_payment_text;
    private ImageView mLockImage;
    private TextView homeTop;
    private TextView homeKidsTop;
    private TextView watchTop;
    private FrameLayout searchTop;
    private FrameLayout settingTop;
    private KidsLockedTopBar lockTopBar;
    /**
     * Intent extra keys. handleIntent opens the page index held in NEW_PAGE, and relaunchHome
     * writes both keys.
     */
    public static String NEW_PAGE="updatePage";
    public static String HOME_DEFAULT_INDEX="home_index";
        private HeroZoneView topbar;
    private final String TAG = MainActivity.class.getSimpleName();

    private Handler mHandler;
    boolean isPaused=false;
    ImageView mGlobalGradient;
    /**
     * Account-state chain from checkAcountState, disposed before each new check and in onStop.
     */
    private Disposable paimentDisposable;
    /**
     * Chain started by relaunchHome, disposed in onDestroy.
     */
    private Disposable dispo = null;
    /**
     * Both exit flags are read by onBackPressed. isToExit makes the next back press finish the
     * activity after a geoblocking error. backWillExit makes a back press finish directly and
     * stops exitApp from showing its popup.
     */
    private boolean backWillExit=false;
    boolean isToExit=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setup ui
        setContentView(com.talsara.R.layout.activity_main);

        // init crash mangement
        RaygunClient.init(getApplication());
        RaygunClient.enableCrashReporting();
        RaygunClient.enableRUM(this);
        // The medium font is applied to the payment warning text further down.
        Typeface gotham_medium = ResourcesCompat.getFont(this, R.font.gotham_medium);
        ResourcesCompat.getFont(this, R.font.gotham_book);

        // load settings
        SettingsManager.loadSettings(this,false);

        //get globl gradient background
        mGlobalGradient = (ImageView)findViewById(R.id.pulse_gradient);
        // Get the ViewModel.
        home_data = ViewModelProviders.of(this).get(HomeViewModel.class);

        // set error listener
        home_data.setmListener(error -> {

            // Cached data is cleared at once. The popup and overlay work is posted with
            // runOnUiThread, which runs it inline when already on the main thread.
            home_data.resetData();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setGlobalGradientVisibility(false);
                    // A geoblocking error arms isToExit, so the next back press closes the
                    // activity instead of navigating; any other error clears it.
                    isToExit = error== ErrorHandling.ErrorReturned.GEOBLOCKING ;
                    HBOErrorManager.displayErrorPopup(MainActivity.this, error, true, new HBOErrorManager.errorManagementListener() {
                        @Override
                        public void onClickEvent(int buttonId) {
                            // Only errors that a retry can cure trigger a refetch. The first
                            // fragment in the manager is asked to reload if it is one of the two
                            // home pages; other pages and error types do nothing here.
                            if (error == ErrorHandling.ErrorReturned.MAINTENANCE_MODE || error == ErrorHandling.ErrorReturned.GENERIC_ERROR || error == ErrorHandling.ErrorReturned.NO_CONNEXION)
                            {
                                List<Fragment> frag= getSupportFragmentManager().getFragments();
                                if (frag != null)
                                {
                                    if (frag.get(0) instanceof HomeFragment)
                                    {
                                        ((HomeFragment)frag.get(0)).getData();
                                    }
                                    else if (frag.get(0) instanceof HomeKidFragment)
                                    {
                                        ((HomeKidFragment)frag.get(0)).getData();
                                    }

                                }

                            }
                        }
                    });
                }
            });
        });

        // init ui elements
        topbar=(HeroZoneView) findViewById(R.id.top_bar);
        homeTop = topbar.findViewById(R.id.home_text);
        homeKidsTop = topbar.findViewById(R.id.kids_text);
        watchTop=topbar.findViewById(R.id.watchlist_text);

        searchTop = topbar.findViewById(R.id.search_button);
        settingTop=topbar.findViewById(R.id.settings_button);

        // The lock button sends focus up to the kids item of the top bar. setKidsLockBar wires the
        // top bar items down to it while the bar is visible.
        lockTopBar = (KidsLockedTopBar) findViewById(R.id.kids_top_bar);
        mLockImage = lockTopBar.findViewById(R.id.lock_btn);
        mLockImage.setNextFocusUpId(R.id.kids_text);
        lockTopBar.setRestrictedRequired(true);
        topbar.setRestrictedRequired(true);
        payment_bar=(RelativeLayout)findViewById(R.id.payment_bar);
        update_payment_text=(TextView)findViewById(R.id.update_payment_text);
        update_payment_text.setTypeface(gotham_medium);
        // Fills the payment bar's text now; checkAcountState decides later whether the bar is
        // visible.
        update_payment_text();

        // init handlers
        mHandler = new Handler();
        exitHandler = new Handler();

        // set interface for selection
        topbar.setSelectedInterface(new HeroZoneView.onSelectedInterface() {

            // Leaving the kids home page while kids mode is on needs the PIN, so no switch happens
            // here. Instead PincodeActivity receives the target index in MAIN_INDEX_TO_ENTER.
            // Search stays reachable without a PIN. Example: in kids mode on index 1, clicking
            // settings (4) starts PincodeActivity with 4, while clicking search (3) opens search
            // directly.
            public void onClicked(int index) {
                if (currentPage == HOME_KIDS_FRAGMENT && SettingsManager.isKidsMode() && index != HOME_KIDS_FRAGMENT && index != SEARCH_FRAGMENT) {
                    Intent i = new Intent(MainActivity.this, PincodeActivity.class);
                    i.putExtra(PincodeActivity.IS_TO_EXIT_KIDS, true);
                    i.putExtra(PincodeActivity.IS_TO_ENTER_APP, false);
                    i.putExtra(PincodeActivity.MAIN_INDEX_TO_ENTER, index);
                    startActivity(i);
                }
                else {
                    // Each case skips the switch when that page is already shown, so repeated
                    // clicks do not rebuild the fragment. Every case except kids home also hides
                    // the lock bar.
                    switch (index) {
                        case 0:
                            //home
                            if (currentPage != HOME_FRAGMENT) {
                                selectFragment(HOME_FRAGMENT, new HomeFragment(),false);
                                setKidsLockBar(false);
                            }
                            break;
                        case 1:
                            //home kids
                            if (currentPage != HOME_KIDS_FRAGMENT) {
                                    selectFragment(HOME_KIDS_FRAGMENT, new HomeKidFragment(),false);

                            }
                            break;
                        case 2:
                            if (currentPage != WATCHLIST_FRAGMENT) {
                                selectFragment(WATCHLIST_FRAGMENT, new WatchListFragment(), true);
                                setKidsLockBar(false);
                            }
                            break;
                        case 3:
                            if (currentPage != SEARCH_FRAGMENT) {
                                selectFragment(SEARCH_FRAGMENT, new SearchFragment(),true);
                                setKidsLockBar(false);
                            }
                            break;

                        case 4:
                            if (currentPage != SETTINGS_FRAGMENT )
                            {
                                selectFragment(SETTINGS_FRAGMENT,new SettingsFragment(), true);
                                setKidsLockBar(false);
                            }
                            break;
                    }
                }
        }

        public void onSelected(int index) {

        }});
        // Initial focus: kids mode wins with index 1. Otherwise currentPage, which is still -1 at
        // this point, maps to 0 (home).
        topbar.setFocusIndex((SettingsManager.isKidsMode()==true ? 1:currentPage == -1 ? 0 : currentPage));
        topbar.requestFocus();

        // init data for first launch
        handleIntent(getIntent());

    }

    /**
     * Fades the overlay in or out using the view animator's default duration. While its alpha is
     * above 0, including mid-fade, dispatchKeyEvent and onKeyDown swallow every key.
     */
    public void setGlobalGradientVisibility(boolean bVisible) {
        if (bVisible) {
            mGlobalGradient.animate().alpha(1.0f);
        } else {
            mGlobalGradient.animate().alpha(0.0f);
        }
    }
    /**
     * Shows or hides the kids lock bar and rewires d-pad focus. When the bar is visible, pressing
     * down on the home, kids, search or settings item lands on the lock button. When it is hidden,
     * NO_ID hands down navigation back to the framework's default focus search.
     */
    public void setKidsLockBar(boolean isVisible)
    {
        lockTopBar.setVisibility(isVisible==true ? View.VISIBLE:View.GONE);
        lockTopBar.setVisile(isVisible);
        lockTopBar.updateUI();
        if(isVisible)
        {
            homeTop.setNextFocusDownId(R.id.lock_btn);
            homeKidsTop.setNextFocusDownId(R.id.lock_btn);
            searchTop.setNextFocusDownId(R.id.lock_btn);
            settingTop.setNextFocusDownId(R.id.lock_btn);
            settingTop.setNextFocusDownId(R.id.lock_btn);
            mLockImage.setNextFocusUpId(R.id.kids_text);
        }else
        {
            homeTop.setNextFocusDownId(View.NO_ID);
            homeKidsTop.setNextFocusDownId(View.NO_ID);
            searchTop.setNextFocusDownId(View.NO_ID);
            settingTop.setNextFocusDownId(View.NO_ID);
            settingTop.setNextFocusDownId(View.NO_ID);
        }
    }
    /**
     * animType 1 puts the bar back in place and fades it in over 500 ms. Value 2 moves it 150
     * pixels up with no animation. Any other value does nothing.
     */
    public void setKidsLockBarAnim(int animType)
    {
        switch (animType)
        {
            case 1:
                AlphaAnimation fadeIn= new AlphaAnimation(0.0f,1.0f);
                fadeIn.setDuration(500);
                lockTopBar.setTranslationY(0);
                lockTopBar.startAnimation(fadeIn);
                break;
            case 2:
                lockTopBar.setTranslationY(-150);
                break;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Intents delivered to this running instance take the same path as the launch intent,
        // including a NEW_PAGE extra.
        handleIntent(intent);
    }
    /**
     * Simulates a click on the top bar's search item; onKeyDown does the same for the Y button.
     */
    public void performSearchClick()
    {
        searchTop.performClick();
    }


    /**
     * Forwards the flag to the top bar's setAvoidAnimation. onBackPressed sets it before going
     * from the subtitles page back to settings.
     */
    public void setBlockTopBar(Boolean blocket)
    {
        topbar.setAvoidAnimation(blocket);
    }
    /**
     * GONE removes the bar from the layout rather than only hiding it.
     */
    public void setTopBarEnable(Boolean enable)
    {

        topbar.setVisibility(enable==true ? View.VISIBLE:View.GONE);

    }
    /**
     * Null intents are ignored. A search or view intent that carries a data URI is handed to
     * SplashActivity, and this activity finishes; the NEW_PAGE extra is still read afterwards.
     * NEW_PAGE values 0 to 4 select that page with a fresh fragment even if it is already shown,
     * unlike onClicked. A missing extra (-1) or any other value leaves the page unchanged.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (Intent.ACTION_SEARCH.equals(intent.getAction()) || Intent.ACTION_VIEW.equals(intent.getAction())) {
            final String query = intent.getStringExtra(SearchManager.QUERY);
            // A suggestion chosen in the system's search (GloblaSearchProvider) carries its item's
            // deep link, which SplashActivity opens once signed in.
            if (intent.getData() != null) {
                startActivity(new Intent(Intent.ACTION_VIEW, intent.getData(), this, SplashActivity.class));
                finish();
            }
        }
        // relaunchHome stores currentPage here, so a restarted activity reopens the page the user
        // was on. The subtitles index (5) matches no case.
        int new_page=intent.getIntExtra(NEW_PAGE,-1);
        switch (new_page)
        {
            case 0:
                //home
                selectFragment(HOME_FRAGMENT, new HomeFragment(),false);
                setKidsLockBar(false);
                break;
            case 1:
                //home kids
                selectFragment(HOME_KIDS_FRAGMENT, new HomeKidFragment(),false);
                break;
            case 2:
                //watchlist
                selectFragment(WATCHLIST_FRAGMENT, new WatchListFragment(), true);
                setKidsLockBar(false);
                break;
            case 3:
                //search
                selectFragment(SEARCH_FRAGMENT, new SearchFragment(),true);
                setKidsLockBar(false);
                break;

            case 4:
                //settings
                selectFragment(SETTINGS_FRAGMENT,new SettingsFragment(), true);
                setKidsLockBar(false);
                break;
        }

    }

    /**
     * Reads the localized account-state notification and fills its {activation_url} placeholder
     * with one of two hosts, chosen by the application's isNordic flag. When the string is
     * missing, the replace is skipped and the text is set to null.
     */
    public void update_payment_text()
    {
        String warning_text=((HBOApplication)getApplication()).getLocals().getText("accountState.notification");
        if(warning_text!=null) {
            if (((HBOApplication) getApplication()).isNordic()) {
                warning_text = warning_text.replace("{activation_url}", "hbonordic.com");
            } else {
                warning_text = warning_text.replace("{activation_url}", "hboespana.com");
            }
        }
        update_payment_text.setText(warning_text);
    }

    /**
     * Updates only when the page changes. Indices above 4 (the subtitles page) are dropped, so
     * currentPage and the top bar focus stay on the previous page.
     */
    public void setCurrentPage(int selectedPage) {
        if(currentPage!=selectedPage)
        {
            if(selectedPage>4){
                return;
            }
            currentPage =selectedPage;
            topbar.setFocusIndex(selectedPage);
        }
    }

    @Override
    public void onResume()
{
    // Runs on each return to the foreground, for example when PincodeActivity closes, so the
    // kids-mode setting as it stands at that moment decides the page.
    super.onResume();
    // with kids mode on, go back to the kids page unless already there or on search
    if (currentPage != HOME_KIDS_FRAGMENT&& currentPage != SEARCH_FRAGMENT && SettingsManager.isKidsMode())
        selectFragment(HOME_KIDS_FRAGMENT, new HomeKidFragment(), false);
}

    /**
     * Any earlier check still running is disposed first, so two results cannot race. With an
     * active product, only the account details are fetched. Without one, kids mode is first
     * restored from local data, then discover, init_account and account_details run in sequence,
     * and a success also calls relaunchHome. Both paths end the same way, and errors are only
     * printed.
     */
    public void checkAcountState(boolean blockBackScreen)
    {
        if(paimentDisposable!=null)
            paimentDisposable.dispose();
        if(((HBOApplication)getApplicationContext()).getHBOClient().getActive_product()!=null) {
            paimentDisposable = ((HBOApplication) getApplicationContext()).getHBOClient().account_details(
                    ((HBOApplication) getApplication()).getLocal_data_helper().getDeviceId(),
                    ((HBOApplication) getApplication()).getLocal_data_helper().getDeviceToken()
            )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((account) ->
                            {

                                // A state of pending, overdue, suspended or closed, compared in
                                // lower case, shows the payment bar and marks the application
                                // restricted. Example: "Overdue" lowers to "overdue" and shows the
                                // bar, while any other value hides it and clears the flag.
                                if (account.getAccountState().toLowerCase().equals("pending") ||
                                        account.getAccountState().toLowerCase().equals("overdue") ||
                                        account.getAccountState().toLowerCase().equals("suspended") ||
                                        account.getAccountState().toLowerCase().equals("closed")
                                ) {
                                    payment_bar.setVisibility(View.VISIBLE);
                                    ((HBOApplication) getApplicationContext()).setRestricted(true);
                                } else {
                                    payment_bar.setVisibility(View.GONE);
                                    ((HBOApplication) getApplicationContext()).setRestricted(false);
                                }
                            }
                            , (error) -> {
                                error.printStackTrace();
                            });

        }else {
            // Restores the kids-mode setting from local storage before the account is initialised
            // again.
            SettingsManager.setKidsMode(((HBOApplication) getApplicationContext()).getLocal_data_helper().isKidsMode(), this);
            paimentDisposable = ((HBOApplication) getApplication()).getHBOClient().discover(
                    ((HBOApplication) getApplication()).getLocal_data_helper().getUserMail())
                    .flatMap((integer) ->
                    {
                        return ((HBOApplication) getApplication()).getHBOClient().init_account(
                                ((HBOApplication) getApplication()).getLocal_data_helper().getDeviceId(),
                                ((HBOApplication) getApplication()).getLocal_data_helper().getDeviceToken()
                        );
                    })
                    .flatMap(integer -> {
                        return ((HBOApplication) getApplicationContext()).getHBOClient().account_details(
                                ((HBOApplication) getApplication()).getLocal_data_helper().getDeviceId(),
                                ((HBOApplication) getApplication()).getLocal_data_helper().getDeviceToken()
                        );
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((account) ->
                            {
                                Log.e(TAG,"reload active product and page metadata");
                                // relaunchHome starts its own discover and init_account chain and
                                // then restarts the activity, so the payment bar update below
                                // holds only until that restart.
                                relaunchHome();
                                if (account.getAccountState().toLowerCase().equals("pending") ||
                                        account.getAccountState().toLowerCase().equals("overdue") ||
                                        account.getAccountState().toLowerCase().equals("suspended") ||
                                        account.getAccountState().toLowerCase().equals("closed")) {
                                    payment_bar.setVisibility(View.VISIBLE);
                                    ((HBOApplication) getApplicationContext()).setRestricted(true);
                                } else {
                                    payment_bar.setVisibility(View.GONE);
                                    ((HBOApplication) getApplicationContext()).setRestricted(false);
                                }
                            }
                            , (error) -> {
                                error.printStackTrace();
                            });


        }
    }
    public void relaunchHome()
    {
        // Runs discover and then init_account again. On success it starts a fresh MainActivity in
        // a cleared task, carrying currentPage as both NEW_PAGE and HOME_DEFAULT_INDEX, which
        // replaces this instance and its fragments. Errors are only printed.
        dispo = ((HBOApplication) getApplication()).getHBOClient().discover(
                ((HBOApplication) getApplication()).getLocal_data_helper().getUserMail())
                .flatMap((integer) ->
                {
                    return ((HBOApplication) getApplication()).getHBOClient().init_account(
                            ((HBOApplication) getApplication()).getLocal_data_helper().getDeviceId(),
                            ((HBOApplication) getApplication()).getLocal_data_helper().getDeviceToken()
                    );
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((integer -> {

                    Intent i = new Intent(this,MainActivity.class);
                    i.putExtra(HOME_DEFAULT_INDEX,currentPage);
                    i.putExtra(NEW_PAGE, currentPage);
                    // CLEAR_TASK combined with NEW_TASK finishes every activity in the task before
                    // the new one starts.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);

                })
                        , (error) -> {
                            error.printStackTrace();
                        });
    }
    public void updateTopBar()
    {
        topbar.updateUiMode();
    }
    @Override
    public void onPause()
    {
        super.onPause();
        // Only the lock bar's own flag is cleared here; its view visibility stays as
        // setKidsLockBar left it.
        isPaused=true;
        lockTopBar.setVisile(false);
    }
    /**
     * Every page change ends here. currentPage is set to newFragmentIndex, and the top bar focus
     * follows for indices below 5. newFragment replaces whatever is in the container and is tagged
     * with its class's canonical name. The transaction adds no back stack entry, so going back
     * between pages is handled entirely by onBackPressed.
     */
    public void selectFragment(int newFragmentIndex, Fragment newFragment, boolean allowToStack) {

        if (currentPage != newFragmentIndex) {
                currentPage =newFragmentIndex;
        }


        // Kept for onBackPressed and setOnTop, which treat it as a HomeBaseFragment.
        _currentFragment = newFragment;
        if(currentPage<5) {
            topbar.setFocusIndex(currentPage);
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.epg_fragment, newFragment, newFragment.getClass().getCanonicalName());
        // commitAllowingStateLoss lets this run from async callbacks and onResume after state has
        // been saved without throwing. The cost is that the change may be lost if the activity is
        // restored.
        fragmentTransaction.commitAllowingStateLoss();

    }

    /**
     * Does nothing when home_data has not been set yet.
     */
    public void invalidateCache() {
        if(home_data!=null)
        {
            home_data.resetData();
        }
    }
    /**
     * Detaching and then attaching in one transaction destroys and recreates the fragment's view
     * while keeping the same instance.
     */
    public void reloadCurrentFragment(Fragment fragment)
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.detach(fragment).attach(fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Clears backWillExit when it runs.
     */
    private Runnable exitRunnable = () ->
    {
        backWillExit=false;
    };
    private Handler exitHandler;
    /**
     * Requires the current fragment to be a HomeBaseFragment. It is scrolled to the top, and focus
     * returns to the top bar.
     */
    public void setOnTop() {
        ((HomeBaseFragment)_currentFragment).scrollToTop();
        topbar.requestFocus();
    }
    private Fragment _currentFragment = null;
    @Override
    public void onBackPressed() {
        if(isToExit)
        {
            isToExit=false;
            finish();
            return;
        }
        if((currentPage==WATCHLIST_FRAGMENT || currentPage==HOME_KIDS_FRAGMENT || currentPage==HOME_FRAGMENT) && _currentFragment!=null && _currentFragment instanceof HomeBaseFragment && !((HomeBaseFragment)_currentFragment).isTop())
        {
            ((HomeBaseFragment)_currentFragment).scrollToTop();
            topbar.requestFocus();
            return;
        }
        if(backWillExit)
        {
            finish();
        }
        if(currentPage==SEARCH_FRAGMENT || currentPage==SETTINGS_FRAGMENT || currentPage==WATCHLIST_FRAGMENT )
        {
            if(SettingsManager.isKidsMode())
            {
                topbar.setFocusIndex(1);
                selectFragment(HOME_KIDS_FRAGMENT,new HomeKidFragment(),false);
            }else
            {
                topbar.setFocusIndex(0);
                selectFragment(HOME_FRAGMENT,new HomeFragment(),false);
                setKidsLockBar(false);
            }

        }else if(currentPage== SETTINGS_SUBTITLES_FRAGMENT)
        {
            // Going back from subtitles returns to settings with the top bar's animation avoided.
            setBlockTopBar(true);
            selectFragment(SETTINGS_FRAGMENT,new SettingsFragment(),false);
            setKidsLockBar(false);
        }else if(currentPage==HOME_KIDS_FRAGMENT)
        {
            if(SettingsManager.isKidsMode())
            {
                exitApp();
            }else
            {
                selectFragment(HOME_FRAGMENT,new HomeFragment(),false);
                setKidsLockBar(false);
            }
        }else
        {
            exitApp();
        }

    }
    @Override
    public void onStop() {
        // The account check stops when the activity leaves the screen, and the overlay fades out.
        // relaunchHome's chain is disposed only in onDestroy.
        if( paimentDisposable!=null) {
            paimentDisposable.dispose();
        }
        super.onStop();
        setGlobalGradientVisibility(false);
    }
    @Override
    protected void onDestroy() {
        if (dispo != null) {
            dispo.dispose();
        }
        super.onDestroy();
    }
    /**
     * Time of the last accepted first d-pad press, used by the throttle in onKeyDown.
     */
    private long oldTime=0;
    private long now=0;
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // While the overlay shows at any alpha above 0, every key event, down or up, is consumed
        // before it reaches focus handling or onKeyDown.
        if(mGlobalGradient.getAlpha()>0f)
        {
            return true;
        }

        return super.dispatchKeyEvent(event);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if(mGlobalGradient.getAlpha()>0f)
        {
            return true;
        }
        // The Y button is routed to the search button.
        if(keyCode==KeyEvent.KEYCODE_BUTTON_Y)
        {
            searchTop.performClick();
            return true;
        }else {

            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        // throttle d-pad navigation: first press after 200 ms, then every 5th repeat
                        now = System.currentTimeMillis();
                        // Example: first presses at 0, 150 and 250 ms. The press at 0 passes. The
                        // press at 150 is swallowed and leaves oldTime at 0. The press at 250
                        // passes because 250 - 0 > 200. While a key is held, repeats 5, 10, 15 and
                        // so on pass, and all others are swallowed.
                        if ((event.getRepeatCount() == 0 && (now - oldTime) > 200)) {
                            oldTime = now;
                            return super.onKeyDown(keyCode, event);
                        } else if (event.getRepeatCount() > 0 && event.getRepeatCount() % 5 == 0) {
                            return super.onKeyDown(keyCode, event);
                        } else {
                            return true;
                        }
                }
            }
        }
        // Keys other than the d-pad and Y button get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the exit confirmation popup. A button click runs FragmentActivity's default back
     * handling, which finishes the activity because page switches add no back stack entries.
     * Nothing happens while backWillExit is true.
     */
    public void exitApp() {
        if(!backWillExit) {
            HBOErrorManager.displayErrorPopup(this, ErrorHandling.ErrorReturned.APP_EXIT, true, new HBOErrorManager.errorManagementListener() {
                @Override
                public void onClickEvent(int buttonId) {
                    MainActivity.super.onBackPressed();

                }
            });
        }
    }

    /**
     * Accessors for the top bar item views found in onCreate; they return null before onCreate
     * runs.
     */
    public TextView getWatchTop() {
        return watchTop;
    }
    public FrameLayout getSearchTop() {
        return searchTop;
    }
    public FrameLayout getSettingTop() {
        return settingTop;
    }

    public TextView getHomeTop() {
        return homeTop;
    }

    public TextView getHomeKidsTop() {
        return homeKidsTop;
    }
}

/*
 * Holds app-wide shared state for one process. onCreate builds the client, user data, localizer,
 * Volley image loader and local data helper, sets up Raygun crash reporting with a device tag and
 * device id, then registers for activity lifecycle callbacks. Screens reach these objects through
 * the getters, and the active product from HBOClient decides the language region and the two
 * product checks. setRestricted pushes the payment restriction flag to registered listeners. The
 * first activity start registers a connectivity receiver, which then follows whichever activity
 * started last.
 */
package com.talsara;

import android.app.Activity;
import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.talsara.handlers.HBOClient;
import com.talsara.handlers.LocalDataHelper;
import com.talsara.models.Account;
import com.talsara.models.Channel;
import com.talsara.models.Item;
import com.talsara.models.UserData;
import com.talsara.network.BitmapLruCache;
import com.talsara.screens.error.NetworkStateReceiver;
import com.talsara.utils.Localizer;
import com.raygun.raygun4android.RaygunClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HBOApplication extends Application implements Application.ActivityLifecycleCallbacks {

    private final String TAG = HBOApplication.class.getSimpleName();

    /**
     * Created in onCreate; getLanguageRegion, isNordic and isEspa all fall back when it or its
     * active product is null.
     */
    private HBOClient mClient;
    private UserData _user;
    public String temporary_email = null;
    private Localizer mLocals;
    private ImageLoader mImageLoader;
    private Item[] home_items;
    private LocalDataHelper local_data_helper;
    private Channel mWatchListChannel;
    public Account mCurrentAccount = null;// current account
    public SimpleDateFormat hotLabelDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    /**
     * Writing this public field directly skips the listener notification that setRestricted
     * performs.
     */
    public boolean isRestricted = false;

    private NetworkStateReceiver networkStateReceiver;

    public interface HBOPaiementInterfaceListener{
        void onPaimentStatus(boolean isRestricted);
    }
    /**
     * Duplicates are allowed and each registration is notified separately; removing a listener
     * drops only its first matching entry.
     */
    public List<HBOPaiementInterfaceListener> mHBOPaiementInterfaceListeners = new ArrayList<>();
    public void addHBOPaiementInterfaceListener(HBOPaiementInterfaceListener listener){
        if(mHBOPaiementInterfaceListeners == null)
            mHBOPaiementInterfaceListeners = new ArrayList<>();
        mHBOPaiementInterfaceListeners.add(listener);
    }
    public void removeHBOPaiementInterfaceListener(HBOPaiementInterfaceListener listener){
        if(mHBOPaiementInterfaceListeners ==null || mHBOPaiementInterfaceListeners.size()==0)
            return;
        mHBOPaiementInterfaceListeners.remove(listener);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        mWatchListChannel = null;
        // Created before the Raygun setup below, which reads the device id from it.
        local_data_helper = new LocalDataHelper(getApplicationContext());
        _user = new UserData();
        mLocals = new Localizer(this);
        mClient = new HBOClient(this);
        home_items = new Item[4];
        temporary_email = null;
        // All image requests share one Volley queue and a BitmapLruCache tied to this application.
        mImageLoader = new ImageLoader(Volley.newRequestQueue(HBOApplication.this), new BitmapLruCache(HBOApplication.this));
        RaygunClient.init(this);
        RaygunClient.enableCrashReporting();
        // The tag becomes Supported only when the lower-cased manufacturer or brand exactly equals
        // an entry in supportedList; a partial match does not count.
        String build_tag = "Unsupported";
        for (String item : supportedList) {
            if (item.equals(android.os.Build.MANUFACTURER.toLowerCase()) || item.equals(android.os.Build.BRAND.toLowerCase())) {
                build_tag = "Supported";
            }
        }
        Map map = new HashMap<String, Object>();
        map.put("deviceID", this.getLocal_data_helper().getDeviceId());
        RaygunClient.setTags(Arrays.asList(build_tag));
        RaygunClient.setCustomData(map);

        // Clears the four home slots, then registers for lifecycle callbacks so onActivityStarted
        // can attach the network receiver.
        init_data();
        registerActivityLifecycleCallbacks(this);
    }
    @Override
    public void onTerminate() {
        super.onTerminate();
        unregisterActivityLifecycleCallbacks(this);
    }

    public void forceResetAtStart() {
        mLocals = new Localizer(this);
    }

    public Channel getmWatchListChannel() {
        return mWatchListChannel;
    }

    public HBOClient getHBOClient() {
        return mClient;
    }

    public UserData getUserData() {
        return _user;
    }

    public LocalDataHelper getLocal_data_helper() {
        return local_data_helper;
    }

    /**
     * Builds a fresh Localizer on each call instead of returning mLocals, so forceResetAtStart
     * does not change what callers get here.
     */
    public Localizer getLocals() {
        return new Localizer(this);
    }

    public Item[] getHome() {
        return this.home_items;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    public SimpleDateFormat getHotLabelDateFormatt() {
        return hotLabelDateFormat;
    }

    /**
     * Without a client or active product the fixed default is returned. Otherwise the result is
     * the stored language, an underscore, and one of two suffixes, chosen by whether the product
     * code equals the code isNordic checks; every other code gets the second suffix.
     */
    public String getLanguageRegion() {
        return mClient == null || mClient.getActive_product() == null ? "en_hbon" : this.local_data_helper.getLanguage() + "_" + ("hbon".equals(this.mClient.getActive_product().getProduct()) ? "hbon" : "hboespana");
    }

    /**
     * Needs a non-null channel with a non-null item list, because the item count is logged before
     * the channel is stored.
     */
    public void setmWatchListChannel(Channel mWatchListChannel) {
        Log.e(TAG, "watchlist size =" + mWatchListChannel.getItems().size());
        this.mWatchListChannel = mWatchListChannel;

    }

    public boolean isNordic() {
        if (this.mClient != null && mClient.getActive_product() != null) {
            return "hbon".equals(mClient.getActive_product().getProduct());
        }
        return false;
    }

    /**
     * A product matching neither code makes both isNordic and isEspa false, while
     * getLanguageRegion still gives it the second suffix.
     */
    public boolean isEspa() {
        if (this.mClient != null && mClient.getActive_product() != null) {
            return "hboe".equals(mClient.getActive_product().getProduct());
        }
        return false;
    }

    public boolean isRestrictedAccount() {
        return isRestricted;
    }

    public Account getmCurrentAccount() {
        return mCurrentAccount;
    }

    public void setmCurrentAccount(Account mCurrentAccount) {
        this.mCurrentAccount = mCurrentAccount;
    }
    /**
     * Stores the flag, then calls every registered listener synchronously in registration order
     * with the new value, even when the value did not change.
     */
    public void setRestricted(boolean restricted){
        isRestricted = restricted;
        if(mHBOPaiementInterfaceListeners !=null){
            for(HBOPaiementInterfaceListener listener: mHBOPaiementInterfaceListeners){
                listener.onPaimentStatus(isRestricted);
            }
        }
    }
    /**
     * home_items holds four slots, created in onCreate; this sets each one to null.
     */
    private void init_data() {
        home_items[0] = null;
        home_items[1] = null;
        home_items[2] = null;
        home_items[3] = null;
    }

    /**
     * Field initializers run when the application object is constructed, so this list is ready
     * before onCreate reads it.
     */
    private String[] supportedList = {"nvidia", "sony", "philips", "xiaomi"};

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The receiver is created and registered for connectivity broadcasts only on the first
        // activity start. Every start, the first included, points it at the activity being
        // started, so it tracks the most recently started one.
        if(networkStateReceiver ==null) {
            networkStateReceiver = new NetworkStateReceiver();
            registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        networkStateReceiver.setActivity(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}

/*
 * Keeps per-install app state in one private SharedPreferences file: kids flags, device
 * identifiers, language, audio and subtitle choices, subtitle styling, recent searches and
 * recommendation channel ids. Each getter reads a fixed key and falls back to a default when the
 * key is absent. Language and audio defaults come from the device locale's ISO 639-2 code combined
 * with region checks on the application object. Settings writes go through updateSettings, which
 * stores the value and then hands the listener a list rebuilt from the same preferences. Search
 * history is kept as numbered string keys holding item JSON, at most five per profile.
 */
package com.talsara.handlers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.JsonSyntaxException;
import com.talsara.HBOApplication;
import com.talsara.models.Item;
import com.talsara.models.Setting;
import com.talsara.screens.settings.SettingsManager;
import com.talsara.screens.settings.SubtitlesCustomizeFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalDataHelper {

    /**
     * Preference key holding the recommendation channel's item ids as a string set; public so
     * other classes can use the same key.
     */
    public static final String RECO_CHANNEL_ITEMS_IDS = "channel_items_ids";

    public static final String RECO_CHANNEL_ID = "reco_channel_id";

    private static final String TAG = LocalDataHelper.class.getSimpleName();

    /**
     * Keys for three boolean flags; each flag reads back as false until it is first set.
     */
    private final String MY_LIST_IS_CHANGED = "is_watchlist_changed";
    private final String KIDS_CONTENT_HIDDEN = "kids_content_hidden";
    private final String KIDS_MODE = "kids_mode";

    /**
     * Every getter and setter in this class reads or writes this one preference file.
     */
    private SharedPreferences mSharedPreferences;

    /**
     * Held so the language and audio defaults can reach the application object for its region
     * checks.
     */
    private Context mContext;

    public LocalDataHelper(Context context) {
        // MODE_PRIVATE limits the file to this app; each instance built with any context of the
        // app reads the same file.
        mSharedPreferences = context.getSharedPreferences("hbo_local_data",
            Context.MODE_PRIVATE);
        mContext = context;
    }

    public void setKidsContentHidden(boolean value) {
        mSharedPreferences.edit().putBoolean(KIDS_CONTENT_HIDDEN, value).apply();
    }

    public boolean isKidsContentHidden() {
        return mSharedPreferences.getBoolean(KIDS_CONTENT_HIDDEN, false);
    }

    public void setKidsMode(boolean value) {
        mSharedPreferences.edit().putBoolean(KIDS_MODE, value).apply();
    }

    public boolean isKidsMode() {
        return mSharedPreferences.getBoolean(KIDS_MODE, false);
    }

    public void setWatchListToUpdate(boolean value) {
        mSharedPreferences.edit().putBoolean(MY_LIST_IS_CHANGED, value).apply();
    }

    public boolean isWatchListToUpdate() {
        return mSharedPreferences.getBoolean(MY_LIST_IS_CHANGED, false);
    }

    public void setDeviceId(String deviceId) {
        mSharedPreferences.edit().putString("deviceId", deviceId).apply();
    }

    public void setClientAdapter(String adapter) {
        mSharedPreferences.edit().putString("client_adapter", adapter).apply();
    }

    public String getClientAdapter() {

        return mSharedPreferences.getString("client_adapter", null);
    }

    public String getDeviceId() {

        return mSharedPreferences.getString("deviceId", null);
    }

    public void setLockBarNeedToBeDisplayed(boolean deviceId) {

        mSharedPreferences.edit().putBoolean("locktobedisplayed", deviceId).apply();
    }

    /**
     * Defaults to true, so the lock bar counts as needed until a false value has been stored.
     */
    public Boolean getLockBarNeedToBeDisplayed(){
        return mSharedPreferences.getBoolean("locktobedisplayed", true);
    }

    public void setDeviceToken(String deviceId) {

        mSharedPreferences.edit().putString("deviceToken", deviceId).apply();
    }

    public String getDeviceToken() {

        return mSharedPreferences.getString("deviceToken", null);
    }

    public void setLanguage(String lang) {

        mSharedPreferences.edit().putString("language", lang).apply();
    }

    // A logged-in user outside the Nordic region on the Spanish service gets Spanish by default.
    private boolean isEspaUser() {
        HBOApplication application = (HBOApplication) mContext.getApplicationContext();
        return application.getUserData() != null && !application.isNordic() && application.isEspa();
    }

    /**
     * A stored "language" value always wins; the locale switch only picks the fallback. Example:
     * device locale "swe" with no stored value gives "sv", or "es" when isEspaUser holds.
     */
    public String getLanguage() {

        // Three-letter ISO 639-2 codes such as "nob", "fin" or "swe", not two-letter codes.
        String applicationLanguage = Locale.getDefault().getISO3Language();

        String appLanguageValue = "en";

        switch (applicationLanguage) {
            case "nob":
                appLanguageValue = isEspaUser() ? "es" : "no";
                break;
            case "fin":
                appLanguageValue = isEspaUser() ? "es" : "fi";
                break;
            case "swe":
                appLanguageValue = isEspaUser() ? "es" : "sv";
                break;
            case "eng":
                appLanguageValue = "en";
                break;
            // Spanish and Catalan locales get "en" only for a logged-in Nordic user; logged-out
            // users get "es".
            case "spa":
            case "cat":
                if(((HBOApplication)mContext.getApplicationContext()).getUserData() != null
                        && ((HBOApplication)mContext.getApplicationContext()).isNordic()) {
                    appLanguageValue = "en";
                } else {
                    appLanguageValue = "es";
                }
                break;
            case "dan":
                appLanguageValue = isEspaUser() ? "es" : "da";
                break;
            // Any other locale gives "es" only to a logged-in, non-Nordic Spanish-service user,
            // and "en" to everyone else, logged out included.
            default:
                if(((HBOApplication)mContext.getApplicationContext()).getUserData() != null) {

                    if(((HBOApplication)mContext.getApplicationContext()).isNordic()) {
                        appLanguageValue = "en";
                    } else {
                        if(((HBOApplication)mContext.getApplicationContext()).isEspa()) {
                            appLanguageValue = "es";
                        } else {
                            appLanguageValue = "en";
                        }
                    }
                } else {
                    appLanguageValue = "en";
                }
                break;
        }

        return mSharedPreferences.getString("language", appLanguageValue);
    }

    /**
     * Only the kids key is written here; with isKids false the call stores nothing, and the adult
     * audio value is written by updateSettings.
     */
    public void setAudioLanguage(String language, boolean isKids) {

        if (isKids) {

            mSharedPreferences.edit().putString("kidsAudioValue", language).apply();
        }
    }

    public String getAudioLanguage(boolean isKids) {

        String applicationLanguage = Locale.getDefault().getISO3Language();

        String audioValue = "en";

        // The kids profile gets no locale-based default: it returns the stored value or null.
        if (isKids) {

            return mSharedPreferences.getString("kidsAudioValue", null);
        }

        // Same locale and region mapping as getLanguage, used as the fallback when no "audioValue"
        // is stored.
        switch (applicationLanguage) {
            case "nob":
                audioValue = isEspaUser() ? "es" : "no";
                break;
            case "fin":
                audioValue = isEspaUser() ? "es" : "fi";
                break;
            case "swe":
                audioValue = isEspaUser() ? "es" : "sv";
                break;
            case "eng":
                audioValue = "en";
                break;
            case "spa":
            case "cat":
                if(((HBOApplication)mContext.getApplicationContext()).getUserData() != null
                        && ((HBOApplication)mContext.getApplicationContext()).isNordic()) {
                    audioValue = "en";
                } else {
                    audioValue = "es";
                }
                break;
            case "dan":
                audioValue = isEspaUser() ? "es" : "da";
                break;
            default:
                if(((HBOApplication)mContext.getApplicationContext()).getUserData() != null) {

                    if(((HBOApplication)mContext.getApplicationContext()).isNordic()) {
                        audioValue = "en";
                    } else {
                        if(((HBOApplication)mContext.getApplicationContext()).isEspa()) {
                            audioValue = "es";
                        } else {
                            audioValue = "en";
                        }
                    }
                } else {
                    audioValue = "en";
                }
                break;
        }

        return mSharedPreferences.getString("audioValue", audioValue);
    }


    public void setUserMail(String userMail) {

        mSharedPreferences.edit().putString("userMail", userMail).apply();
    }

    public String getUserMail() {

        return mSharedPreferences.getString("userMail", null);
    }

    /**
     * Wipes every key except the user mail, which is read first and written back after the clear.
     */
    public void reset() {

        String userMail = getUserMail();
        // commit() writes synchronously, so the clear is done before the later edits are applied.
        mSharedPreferences.edit().clear().commit();
        mSharedPreferences.edit().putString("deviceToken", null).apply();

        // Restored only when a mail was stored; with null the key stays absent after the clear.
        if (userMail != null)
            setUserMail(userMail);
    }

    /**
     * category selects the menu and option selects which key is written; an option matching no
     * case writes nothing but still notifies the listener. apply() updates the in-memory map at
     * once, so the list passed to the listener already holds the new value.
     */
    public void updateSettings(Context context, SettingsManager.SettingsListener listener, int category, int option, String value, int channelCount, boolean isKids) {

        if (category == SettingsManager.SETTINGS_MAIN) {
            switch (option) {

                case SettingsManager.MENU_SUBTITLES:
                    if (isKids) {
                        mSharedPreferences.edit().putString("kidsSubtitlesValue", value).apply();
                    } else {
                        mSharedPreferences.edit().putString("subtitlesValue", value).apply();
                    }
                    break;
                case SettingsManager.MENU_AUDIO:
                    if (isKids) {
                        mSharedPreferences.edit().putString("kidsAudioValue", value).apply();

                    } else {
                        mSharedPreferences.edit().putString("audioValue", value).apply();
                        Log.e("audioChannelCount", "set audioChannelCount::" + channelCount);
                    }
                    // The channel count is stored for both profiles, so a kids audio change also
                    // replaces the adult count.
                    mSharedPreferences.edit().putInt("audioChannelCount", channelCount).apply();
                    break;
                case SettingsManager.MENU_APP_LANGUAGE:
                    mSharedPreferences.edit().putString("appLanguageValue", value).apply();
                    break;
            }
            if (listener != null) {
                // The listener gets the whole main settings list for the given profile, not just
                // the changed entry.
                listener.onSettingsChanged(option, getSettings(context, isKids));
            }
        } else if (category == SettingsManager.SETTINGS_SUBTITLES_CUSTOMIZE) {
            switch (option) {

                case SubtitlesCustomizeFragment.MENU_FONT_SIZE:
                    mSharedPreferences.edit().putString("fontSize", value).apply();
                    break;
                case SubtitlesCustomizeFragment.MENU_FONT_COLOR:
                    mSharedPreferences.edit().putString("fontColor", value).apply();
                    break;
                case SubtitlesCustomizeFragment.MENU_BACKGROUND_COLOR:
                    mSharedPreferences.edit().putString("backgroundColor", value).apply();
                    break;
                case SubtitlesCustomizeFragment.MENU_BACKGROUND_OPACITY:
                    mSharedPreferences.edit().putString("backgroundOpacity", value).apply();
                    break;
            }
            if (listener != null) {
                // The listener gets the four subtitle style entries rebuilt from preferences.
                listener.onSettingsChanged(option, getSettingsSubtitlesCustomize(context));
            }
        }
    }

    /**
     * Returns 0 until an audio choice has been saved through updateSettings.
     */
    public int getAudioChannelCount() {

        return mSharedPreferences.getInt("audioChannelCount", 0);
    }

    /**
     * Returns only the stored choice, null when absent, without the locale fallback used by
     * getAudioLanguage.
     */
    public String getAudioUser(boolean isKids) {
        if (isKids)
            return mSharedPreferences.getString("kidsAudioValue", null);
        else
            return mSharedPreferences.getString("audioValue", null);
    }

    public void setSubtitlesLanguage(String language, boolean isKids) {

        if (isKids) {

            mSharedPreferences.edit().putString("kidsSubtitlesValue", language).apply();
        } else {
            mSharedPreferences.edit().putString("subtitlesValue", language).apply();
        }
    }

    public String getSubtitlesLanguage(boolean isKids) {

        if (isKids) {

            return mSharedPreferences.getString("kidsSubtitlesValue", null);
        }

        return mSharedPreferences.getString("subtitlesValue", null);
    }

    /**
     * Builds four entries in a fixed order: subtitles, audio, app language, parental PIN. Each
     * stored value falls back to the SettingsManager default for the profile.
     */
    public List<Setting> getSettings(Context context, boolean isKids) {

        ArrayList<Setting> settings = new ArrayList<>();

        if (isKids) {
            settings.add(new Setting("settings.subtitles.title", mSharedPreferences.getString("kidsSubtitlesValue", SettingsManager.getDefaultSubtitles(context, true))));
        } else {
            settings.add(new Setting("settings.subtitles.title", mSharedPreferences.getString("subtitlesValue", SettingsManager.getDefaultSubtitles(context, false))));
        }

        if (isKids) {
            settings.add(new Setting("settings.audio.title", mSharedPreferences.getString("kidsAudioValue", SettingsManager.getDefaultAudio(context, true))));
        } else {
            settings.add(new Setting("settings.audio.title", mSharedPreferences.getString("audioValue", SettingsManager.getDefaultAudio(context, false))));
        }

        // Reads "appLanguageValue", the key updateSettings writes, which is separate from the
        // "language" key read by getLanguage.
        settings.add(new Setting("settings.language.title", mSharedPreferences.getString("appLanguageValue", SettingsManager.getDefaultLanguage(context))));
        // The PIN entry always takes the SettingsManager default; no stored value is read for it.
        settings.add(new Setting("settings.parentalPin.title", SettingsManager.getDefaultParentalPin(context)));

        return settings;
    }

    /**
     * Returns font size, font color, background color and background opacity in that order, each
     * falling back to its SettingsManager default.
     */
    public List<Setting> getSettingsSubtitlesCustomize(Context context) {

        ArrayList<Setting> settings = new ArrayList<>();

        settings.add(new Setting("settings.subtitles.customize.font", mSharedPreferences.getString("fontSize", SettingsManager.getDefaultSubtitlesFont(context))));
        settings.add(new Setting("settings.subtitles.customize.font.color", mSharedPreferences.getString("fontColor", SettingsManager.getDefaultSubtitlesFontColor(context))));
        settings.add(new Setting("settings.subtitles.customize.bg.color", mSharedPreferences.getString("backgroundColor", SettingsManager.getDefaultSubtitlesBGColor(context))));
        settings.add(new Setting("settings.subtitles.customize.bg.opacity", mSharedPreferences.getString("backgroundOpacity", SettingsManager.getDefaultSubtitlesBGOpacity(context))));

        return settings;
    }

    /**
     * Moves an item to the newest position: any stored entry with the same guid is removed, the
     * item's JSON is appended, and only the last five entries are written back.
     */
    public void addSearchHistory(Item item, boolean isKids) {

        List<String> searchHistoryList = getHistory(isKids);

        // Each entry is parsed as JSON to compare guids; an entry that fails to parse is logged
        // and kept.
        for (String id : searchHistoryList) {

            try {
                JSONObject itemJSON = new JSONObject(id);
                if (item.getGuid().equals(itemJSON.optString("guid", ""))) {
                    // Removing while iterating is followed straight away by break, so the loop
                    // never advances after the list changes.
                    searchHistoryList.remove(id);
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // New entries go at the end, so index 0 is the oldest and the last index the newest.
        searchHistoryList.add(item.convertToJson());

        // Keep only the five most recent entries.
        setHistory(isKids, searchHistoryList.subList(searchHistoryList.size()>5?searchHistoryList.size()-5:0, searchHistoryList.size()));
    }

    /**
     * Converts each stored JSON string back into an Item, oldest first.
     */
    public List<Item> getSearchHistory(boolean isKids) {

        List<Item> searchList = new ArrayList<>();

        List<String> searchHistoryList = getHistory(isKids);

        for(String searchItem : searchHistoryList){
            searchList.add(Item.Companion.getObjectFromJSON(searchItem));
        }

        return searchList;
    }

    /**
     * Reads keys such as "search_history_0" or "search_history_kids_0" in index order and stops at
     * the first missing index, so at most five entries come back.
     */
    private List<String> getHistory(boolean isKids){
        List<String> historyList = new ArrayList<>();
        // The bound of 5 matches the cap applied by addSearchHistory and setHistory.
        for (int i = 0; i < 5; i++) {

            String oldVal = mSharedPreferences.getString("search_history" + (isKids?"_kids":"") + "_" + i, null);

            if (oldVal != null) {
                historyList.add(oldVal);
            } else break;
        }
        return historyList;
    }

    /**
     * Writes entries to indexes 0 up to at most 4; stored keys past data.size() are not touched.
     */
    private void setHistory(boolean isKids, List<String> data){
        for (int i = 0; i < Math.min(data.size(), 5); i++) {
            mSharedPreferences.edit().putString("search_history" + (isKids?"_kids":"") + "_" + i, data.get(i)).apply();
        }
    }

    /**
     * Converts the ids to decimal strings and stores them under RECO_CHANNEL_ITEMS_IDS in one
     * apply().
     */
    public void setChannelContentList(List<Long> channelItems) {
        SharedPreferences.Editor sharedPref = mSharedPreferences.edit();

        // A set keeps one copy of each id, so duplicate ids in the input are stored once.
        Set<String> items = new LinkedHashSet<>(channelItems.size());
        for (Long item : channelItems)
            items.add(String.valueOf(item.longValue()));
        sharedPref.putStringSet(RECO_CHANNEL_ITEMS_IDS, items);
        sharedPref.apply();
    }

    /**
     * Parses the stored id strings back into longs; an absent or empty set gives an empty list.
     */
    public List<Long> getChannelContentList() {
        // getStringSet returns a Set, so the list order follows that set's iteration rather than
        // the order passed to setChannelContentList.
        Set<String> channelItems = mSharedPreferences.getStringSet(RECO_CHANNEL_ITEMS_IDS, new HashSet<String>());
        if (channelItems.isEmpty()) {
            return new ArrayList<>();
        }
        try {
            List<Long> itemIds = new ArrayList<>();
            for (String channelItem : channelItems) {
                itemIds.add(Long.valueOf(channelItem));
            }
            return itemIds;
        } catch (JsonSyntaxException e) {
            Log.e(TAG, "Could not parse json.", e);
            return Collections.emptyList();
        }
    }

    /**
     * Stores any long under the caller's key; commit() writes synchronously before returning.
     */
    public void setLong(String key, long value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * Returns -1 when the key was never stored.
     */
    public long getLong(String key) {
        return mSharedPreferences.getLong(key, -1);
    }

}

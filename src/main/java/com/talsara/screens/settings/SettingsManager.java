/*
 * Keeps the settings screens' state and option lists in static members: kids mode, parental PIN
 * state and subtitle-settings progress. It tells registered kids-mode listeners when the mode
 * changes. For the subtitle, audio, app-language, parental-PIN and subtitle-customize menus it
 * builds option lists and defaults as localization keys, choosing the set by the application's
 * isNordic and isEspa flags. Reading and storing the chosen values goes through a LocalDataHelper,
 * either created for each call or taken from the application object. loadSettings writes the
 * computed default subtitle and audio choices back through that helper.
 */
package com.talsara.screens.settings;

import android.content.Context;
import android.util.Log;

import com.talsara.HBOApplication;
import com.talsara.handlers.LocalDataHelper;
import com.talsara.models.Setting;
import com.talsara.utils.Localizer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SettingsManager {

    private static final String TAG = SettingsManager.class.getSimpleName();

    /**
     * Held only in memory, so it starts false on each process start until setmPin is called; the
     * parental PIN option list and default value both branch on it.
     */
    private static boolean mPinIsSet = false;
    /**
     * In-memory copy of kids mode, written only by setKidsMode, which also persists it and
     * notifies listeners.
     */
    private static boolean mIsKidsMode = false;

    /**
     * Set to true as a side effect of every getDefaultAudio call and never reset in this class.
     */
    public static boolean isDefaultAudioSet = false;

    /**
     * Indexes that identify main-menu entries; the value 3 is also the row position the adapter
     * treats specially when it shows unsaved values.
     */
    public static final int MENU_SUBTITLES = 0;
    public static final int MENU_AUDIO = 1;
    public static final int MENU_APP_LANGUAGE = 2;
    public static final int MENU_PARENTAL_PIN = 3;

    /**
     * Menu identifiers passed to LocalDataHelper.updateSettings to say which settings list is
     * being edited.
     */
    public static final int SETTINGS_MAIN = 0;
    public static final int SETTINGS_SUBTITLES_CUSTOMIZE = 1;

    /**
     * Listeners are held weakly so that registering does not keep a screen alive; cleared
     * references stay in the list and are skipped when notifying.
     */
    private static List<WeakReference<KidsModeListener>> mKidsModeListeners = new ArrayList<>();

    /**
     * A listener is added only once: an identity match against the live references makes a
     * repeated registration return early.
     */
    public static void addKidsModeListener(KidsModeListener listener) {
        WeakReference<KidsModeListener> listenerRef = new WeakReference<>(listener);

        for(WeakReference<KidsModeListener> l : mKidsModeListeners) {
            if(l != null && l.get() != null && l.get() == listener) {
                return;
            }
        }
        mKidsModeListeners.add(listenerRef);
    }

    /**
     * Removes the first live entry that refers to this listener and breaks right away, so the loop
     * never continues over the list after changing it.
     */
    public static void removeKidsModeListener (KidsModeListener listener) {
        for(WeakReference<KidsModeListener> l : mKidsModeListeners) {
            if(l != null && l.get() != null && l.get() == listener) {
                mKidsModeListeners.remove(l);
                break;
            }
        }
    }

    /**
     * Reads the flag from the application's shared LocalDataHelper rather than from a field in
     * this class.
     */
    public static boolean isIsKidsHidden(Context context) {
        HBOApplication application = (HBOApplication)context.getApplicationContext();
        return application.getLocal_data_helper().isKidsContentHidden();
    }

    public static void setIsKidsHidden(Context context, boolean isKidsHidden) {
        HBOApplication application = (HBOApplication)context.getApplicationContext();
        application.getLocal_data_helper().setKidsContentHidden(isKidsHidden);
    }

    private static boolean isKidsHidden = false;

    /**
     * These two flags are only stored here; callers set and read them to track the subtitle
     * customize screen.
     */
    private static boolean mSubtitlesSettingsWasOpened = false;
    private static boolean mSubtitlesSettingsSaved = false;

    public static boolean isSubtitlesSettingsWasOpened() {
        return mSubtitlesSettingsWasOpened;
    }

    public static void setSubtitlesSettingsWasOpened(boolean isOpened) {
        mSubtitlesSettingsWasOpened = isOpened;
    }

    public static boolean isSubtitlesSettingsSaved() {
        return mSubtitlesSettingsSaved;
    }

    public static void setSubtitlesSettingsSaved(boolean isSaved) {
        mSubtitlesSettingsSaved = isSaved;
    }

    /**
     * Forwards a main-menu change with SETTINGS_MAIN to a new LocalDataHelper: position selects
     * the entry, value and valuePosition give the chosen option, and needSave and the listener are
     * passed on unchanged.
     */
    public static void updateSettingsMain(Context context, SettingsListener settingsListener, int position, String value, int valuePosition, boolean needSave) {
        Log.v(TAG, "updateSettingsMain value::" + value);

        LocalDataHelper helper = new LocalDataHelper( context );
        helper.updateSettings( context, settingsListener, SETTINGS_MAIN, position, value, valuePosition, needSave);
    }

    public static List<Setting> getSettingsMain(Context context, boolean userCurrentValues) {
        LocalDataHelper helper = new LocalDataHelper( context );
        return helper.getSettings( context, userCurrentValues );
    }

    /**
     * Off is always first and customize always last, with the region's languages between them:
     * seven entries when isNordic, four otherwise.
     */
    public static List<String> getSubtitlesValues(Context context) {
        Boolean isNordic = ((HBOApplication)context.getApplicationContext()).isNordic();

        List<String> values = new ArrayList<>(  );
        values.add( "settings.subtitles.off" );
        if (isNordic) {
            values.add( "language.danish" );
            values.add( "language.finnish" );
            values.add( "language.norwegian" );
            values.add( "language.english" );
            values.add( "language.swedish" );
        } else {
            values.add("language.spanish");
            values.add("language.english");
        }
        values.add( "settings.subtitles.customize" );

        return values;
    }

    /**
     * A stored subtitle language wins. Otherwise the device language is mapped through Localizer.
     * Outside isNordic the result is always off. Inside it, an empty, English or Spanish key also
     * gives off, and any other key is returned as is.
     */
    public static String getDefaultSubtitles(Context context, boolean isSettings) {
        LocalDataHelper loadSettings = new LocalDataHelper(context);
        if(loadSettings.getSubtitlesLanguage(isSettings) != null){
            return loadSettings.getSubtitlesLanguage(isSettings);
        }else {
            Boolean isNordic = ((HBOApplication) context.getApplicationContext()).isNordic();
            String locale = Locale.getDefault().getLanguage();

            String default_locale = Localizer.getLanguageKey(locale);

            if (isNordic) {
                return default_locale.isEmpty() || default_locale.equals("language.english") || default_locale.equals("language.spanish") ? "settings.subtitles.off" : default_locale;
            } else {
                return "settings.subtitles.off";
            }
        }
    }

    /**
     * Original audio is always first; the list has five entries when isNordic and two otherwise,
     * and never includes English.
     */
    public static List<String> getAudioValues(Context context) {
        Boolean isNordic = ((HBOApplication)context.getApplicationContext()).isNordic();

        List<String> values = new ArrayList<>(  );
        values.add( "player.audio.original" );
        if (isNordic) {
            values.add( "language.danish" );
            values.add( "language.finnish" );
            values.add( "language.norwegian" );
            values.add( "language.swedish" );
        } else {
            values.add("language.spanish");
        }

        return values;
    }

    /**
     * Reads the stored audio language with false. With isNordic, stored "es" gives the English key
     * and anything else gives original. With isEspa, stored "es" gives the Spanish key and
     * anything else gives original. Otherwise the stored code goes through Localizer. Example:
     * isNordic false, isEspa true, stored "ES" gives Localizer's key for "es".
     */
    public static String getDefaultAudio(Context context, boolean isSettings) {
        Boolean isNordic = ((HBOApplication)context.getApplicationContext()).isNordic();
        Boolean isEspa = ((HBOApplication)context.getApplicationContext()).isEspa();

        isDefaultAudioSet = true;

        if (isNordic) {
            if(!isNordic || !((HBOApplication)context.getApplicationContext()).getLocal_data_helper().getAudioLanguage(false).equalsIgnoreCase("es")){
                return "player.audio.original";
            }else{
                return Localizer.getLanguageKey("en");
            }
        }else if(isEspa) {
            if(((HBOApplication)context.getApplicationContext()).getLocal_data_helper().getAudioLanguage(false).equalsIgnoreCase("es")){
               return Localizer.getLanguageKey("es");
            }else{
               return "player.audio.original";
            }
        }else{
            return Localizer.getLanguageKey(((HBOApplication)context.getApplicationContext()).getLocal_data_helper().getAudioLanguage(false));
        }
    }

    public static String getDefaultLanguage(Context context){
        return Localizer.getLanguageKey(((HBOApplication)context.getApplicationContext()).getLocal_data_helper().getLanguage());
    }

    /**
     * No off entry here, so index 0 is always a language: Danish for isNordic, English otherwise.
     */
    public static List<String> getAppLanguageValues(Context context) {
        Boolean isNordic = ((HBOApplication)context.getApplicationContext()).isNordic();

        List<String> values = new ArrayList<>(  );
        if (isNordic) {
            values.add( "language.danish" );
            values.add( "language.english" );
            values.add( "language.finnish" );
            values.add( "language.norwegian" );
            values.add( "language.swedish" );
        } else {
            values.add("language.english");
            values.add("language.spanish");
        }

        return values;
    }

    /**
     * Three actions when a PIN is set, only create when not.
     */
    public static List<String> getParentalPinValues(Context context) {
        List<String> values = new ArrayList<>( );

        if (ismPinSet()) {
            values.add("settings.parentalPin.active");
            values.add("settings.parentalPin.deactivate");
            values.add("settings.parentalPin.reset");
        } else {
            values.add("settings.parentalPin.create");
        }

        return values;
    }

    /**
     * The field is updated and persisted before listeners run, so a listener calling isKidsMode
     * sees the new value. Listeners are notified even when the mode did not change.
     */
    public static void setKidsMode(boolean mode, Context context) {
        mIsKidsMode = mode;
        HBOApplication application = (HBOApplication)context.getApplicationContext();
        application.getLocal_data_helper().setKidsMode(mIsKidsMode);

        for(WeakReference<KidsModeListener> listener : mKidsModeListeners) {
            if(listener != null && listener.get() != null) {
                listener.get().onModeChanged(mIsKidsMode);
            }
        }
    }

    public static boolean isKidsMode() {
        return mIsKidsMode;
    }

    public static boolean ismPinSet() {
        return mPinIsSet;
    }

    public static void setmPin(boolean pinIsSet) {
        Log.v("SettingsManager", "setPin = " + pinIsSet);
        mPinIsSet = pinIsSet;
    }

    /**
     * Value shown for the PIN row, matching the first entry of getParentalPinValues when a PIN is
     * set.
     */
    public static String getDefaultParentalPin(Context context) {
        if (ismPinSet()) {
            return "settings.parentalPin.active";
        } else {
            return "settings.parentalPin.notSet";
        }
    }

    public static int getAudioChannelCount(Context context){
        LocalDataHelper loadSettings = new LocalDataHelper(context);
        return loadSettings.getAudioChannelCount();
    }

    /**
     * needSet is passed both as the getters' isSettings flag and as the setters' second argument.
     * Because getDefaultSubtitles returns any stored subtitle language first, an existing subtitle
     * choice is written back unchanged.
     */
    public static void loadSettings(Context context, boolean needSet) {
        LocalDataHelper loadSettings = new LocalDataHelper(context);
        loadSettings.setSubtitlesLanguage(SettingsManager.getDefaultSubtitles(context, needSet), needSet );
        loadSettings.setAudioLanguage(SettingsManager.getDefaultAudio(context, needSet), needSet );
    }

    /**
     * Both branches pass the same flag as isSettings; the stored key is turned into a three-letter
     * code, or null when getLanguageCode3 does not recognise it.
     */
    public static String getAudioUserPreference(Context context, boolean isSettings){
        LocalDataHelper loadSettings = new LocalDataHelper(context);
        if(isSettings) {
            return getLanguageCode3(loadSettings.getAudioUser(true));
        }else{
            return getLanguageCode3(loadSettings.getAudioUser(false));
        }
    }

    /**
     * Comparisons ignore case and put the literal first, so a null input falls through to null.
     * Example: "LANGUAGE.SPANISH" gives "esp".
     */
    public static String getLanguageCode3(String lang){
        if ("language.danish".equalsIgnoreCase(lang)){
            return "dnk";
        } else if ("language.finnish".equalsIgnoreCase(lang)){
            return "fin";
        } else if ("language.norwegian".equalsIgnoreCase(lang)){
            return "nor";
        } else if ("player.audio.original".equalsIgnoreCase(lang)){
            return "org";
        } else if ("language.swedish".equalsIgnoreCase(lang)){
            return "swe";
        } else if ("language.english".equalsIgnoreCase(lang)) {
            return "eng";
        } else if ("language.spanish".equalsIgnoreCase(lang)){
            return "esp";
        } else {
            return null;
        }
    }

    ///// Customize Subtitles Settings

    public static void updateSettingsSubtitlesCustomize(Context context, SettingsListener settingsListener, int position, String value) {
        // Customize entries always pass valuePosition 0 and needSave false, so only position and
        // value vary.
        LocalDataHelper helper = new LocalDataHelper( context );
        helper.updateSettings( context, settingsListener, SETTINGS_SUBTITLES_CUSTOMIZE, position, value, 0, false);
    }

    public static List<Setting> getSettingsSubtitlesCustomize(Context context) {
        LocalDataHelper helper = new LocalDataHelper( context );
        return helper.getSettingsSubtitlesCustomize( context );
    }

    /**
     * Three sizes; getDefaultSubtitlesFont returns the middle one.
     */
    public static List<String> getSubtitlesCustomizeFontSizeValues(Context context) {
        List<String> values = new ArrayList<>(  );
        values.add( "settings.subtitles.customize.font.s" );
        values.add( "settings.subtitles.customize.font.m" );
        values.add( "settings.subtitles.customize.font.l" );
        return values;
    }

    public static String getDefaultSubtitlesFont(Context context) {
        return "settings.subtitles.customize.font.m";
    }

    /**
     * Reuses the font.bg.color keys shared with the background list, but without the none entry.
     */
    public static List<String> getSubtitlesCustomizeFontColorValues(Context context) {
        List<String> values = new ArrayList<>(  );
        values.add( "settings.subtitles.customize.font.bg.color.white" );
        values.add( "settings.subtitles.customize.font.bg.color.black" );
        values.add( "settings.subtitles.customize.font.bg.color.yellow" );

        return values;
    }

    public static String getDefaultSubtitlesFontColor(Context context) {
        return "settings.subtitles.customize.font.bg.color.white";
    }

    /**
     * Same colour keys as the font list with none added first; none is also the default.
     */
    public static List<String> getSubtitlesCustomizeBgColorValues(Context context) {
        List<String> values = new ArrayList<>(  );
        values.add( "settings.subtitles.customize.font.bg.color.none" );
        values.add( "settings.subtitles.customize.font.bg.color.white" );
        values.add( "settings.subtitles.customize.font.bg.color.black" );
        values.add( "settings.subtitles.customize.font.bg.color.yellow" );

        return values;
    }

    public static String getDefaultSubtitlesBGColor(Context context) {
        return "settings.subtitles.customize.font.bg.color.none";
    }

    /**
     * Plain padded strings, not localization keys. The default below returns the same string as
     * the last entry, spaces included.
     */
    public static List<String> getSubtitlesCustomizeBgOpacityValues(Context context) {
        List<String> values = new ArrayList<>(  );
        values.add( "   0% " );
        values.add( "  25% " );
        values.add( "  50% " );
        values.add( "  75% " );
        values.add( " 100% " );

        return values;
    }

    public static String getDefaultSubtitlesBGOpacity(Context context) {
        return " 100% ";
    }

    public interface KidsModeListener {
        void onModeChanged(boolean isKidsMode);
    }

    /**
     * menu identifies which settings list changed and data is the refreshed list for it.
     */
    public interface SettingsListener {
        void onSettingsChanged(int menu, List<Setting> data);
    }
}

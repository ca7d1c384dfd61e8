/*
 * Loads a translation table from a JSON asset named after a two-letter language code, such as
 * "fi.json", and answers text lookups from it. The constructor takes the stored language, adjusts
 * it by application flags and loads it. changeLanguage stores a new code and reloads. The raw JSON
 * string is kept and parsed again on each getText call. Two static helpers map between codes and
 * "language.*" keys.
 */
package com.talsara.utils;

import android.content.Context;
import android.util.Log;

import com.talsara.HBOApplication;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Localizer {

    private Context mContext;
    private String currentJSONLanguage = null;
    private String country = null;

    public Localizer(Context c) {
        this.mContext = c;
        // The context is cast directly to HBOApplication, so it must be the application object
        // itself.
        country = ((HBOApplication)mContext).getLocal_data_helper().getLanguage();
        Log.v("Localizer", " Localizer::country::" + country);
        // The fall back to "en" happens only while the client is null and the code is not in the
        // listed set; a null code also becomes "en" here. Once the client exists, regional flags
        // apply instead: Nordic turns "es" into "en", and isEspa turns any code but "en", null
        // included, into "es". For example, a stored "fi" with isEspa becomes "es".
        if ( ((HBOApplication)mContext.getApplicationContext()).getHBOClient() == null &&
                !"en".equalsIgnoreCase(country) && !"en".equalsIgnoreCase(country) &&
                !"es".equalsIgnoreCase(country) && !"fi".equalsIgnoreCase(country) &&
                !"no".equalsIgnoreCase(country) && !"da".equalsIgnoreCase(country) &&
                !"sv".equalsIgnoreCase(country)) {

            country = "en";
        }else{
            if (((HBOApplication)mContext.getApplicationContext()).isNordic() && "es".equalsIgnoreCase(country)){
                country = "en";
            }else if(((HBOApplication)mContext.getApplicationContext()).isEspa() && !"en".equalsIgnoreCase(country)){
                country = "es";
            }
        }

        loadJSONFromAsset(country);
    }

    /**
     * For example, changeLanguage("sv") while "en" is active persists "sv" and loads sv.json; the
     * same code again does nothing.
     */
    public void changeLanguage(String country) {
        if (country == null || "".equals(country))
            return;
        if (!country.equals(this.country)) {
            this.country = country;
            ((HBOApplication) mContext).getLocal_data_helper().setLanguage(country);
            loadJSONFromAsset(country);
        }
    }

    private void loadJSONFromAsset(String language) {
        Log.v("Localizer", " loadJSONFromAsset::version::" + language);
        // A null language leaves the previously loaded table in place.
        if (language == null) return;

        String json = null;
        try {
            InputStream is = mContext.getAssets().open(language + ".json");

            // The buffer is sized from available() and filled by a single read call.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            currentJSONLanguage = null;
        }

        // After an IOException json is still null, so the table is cleared and getText returns "".
        currentJSONLanguage = json;
    }

    /**
     * Returns "" when no table is loaded and the key itself when it is absent. A found value has
     * "{kidsTitle}" replaced by the upper-cased title of the second home entry, or by "KIDS" when
     * that entry is null.
     */
    public String getText(String key) {
        if (currentJSONLanguage == null)
            return "";

        try {
            JSONObject obj = new JSONObject(currentJSONLanguage);
            if (obj.has(key)) {
                return obj.optString(key).replace("{kidsTitle}",((HBOApplication)mContext.getApplicationContext()).getHome()[1] !=null ?((HBOApplication)mContext.getApplicationContext()).getHome()[1].getTitle().toUpperCase():"KIDS");  // the kids title comes from the home data
            }
            return key;

        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
    /**
     * Plural lookup: the key must map to an object holding "one" and "other" strings. For example,
     * isSingleValue true returns the "one" value. A missing or non-object key returns the key, a
     * missing sub-key returns "", and a parse error returns the key, unlike the other overload,
     * which returns "".
     */
    public String getText(String key, boolean isSingleValue) {
        if (currentJSONLanguage == null)
            return "";
        try {
            JSONObject obj = new JSONObject(currentJSONLanguage);
            JSONObject subObj  = obj.optJSONObject(key);
            if (subObj == null) return key;
            if(isSingleValue) return subObj.optString("one");
            return subObj.optString("other");

        } catch (JSONException e) {
            e.printStackTrace();
            return key;
        }
    }

    /**
     * Both "no" and "nb" map to "language.norwegian", but the reverse method gives only "no", so
     * "nb" round-trips to "no". Unknown codes give "".
     */
    public static String getLanguageKey(String language_2Char){
        return language_2Char.equalsIgnoreCase("da")? "language.danish":
                language_2Char.equalsIgnoreCase("en")? "language.english":
                        language_2Char.equalsIgnoreCase("fi")? "language.finnish":
                                (language_2Char.equalsIgnoreCase("no") || language_2Char.equalsIgnoreCase("nb") )? "language.norwegian":
                                        language_2Char.equalsIgnoreCase("sv")? "language.swedish":
                                                language_2Char.equalsIgnoreCase("es")? "language.spanish":"";
    }
    public static String getLanguage_2Char(String languageKey){
        return languageKey.equalsIgnoreCase("language.danish")? "da":
                languageKey.equalsIgnoreCase("language.english")? "en":
                        languageKey.equalsIgnoreCase("language.finnish")? "fi":
                                languageKey.equalsIgnoreCase("language.norwegian")? "no":
                                        languageKey.equalsIgnoreCase("language.swedish")? "sv":
                                                languageKey.equalsIgnoreCase("language.spanish")? "es":"";
    }
}

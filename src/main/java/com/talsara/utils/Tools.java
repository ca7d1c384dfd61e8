/*
 * Stateless static helpers: email validation, dp and pixel conversion, classifying an Item into a
 * type string (used, for example, by watch-list deletion), kids detection from keywords,
 * permission and version queries, time formatting and subtitle background colours.
 */
package com.talsara.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Patterns;
import android.util.TypedValue;

import com.talsara.models.Item;

import java.util.Formatter;
import java.util.Locale;

public class Tools {
    public static boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Treats the argument as dp and returns pixels: at density 2.0 an input of 10 gives 20,
     * truncated by the int cast. A null context gives -1.
     */
    public static int convertPXtoDP(Context mCtx,int px){
        if(mCtx == null)return -1;
        Resources r2 = mCtx.getResources();
        float dp = px;
        int px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r2.getDisplayMetrics());
        return px2;
    }

    /**
     * At density 3.0, 30 px gives 10 dp, and pxFromDp reverses it; neither result is rounded.
     */
    public static float dpFromPx(final Context context, final float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static float pxFromDp(final Context context, final float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Test order decides the result. A "series" keyword wins over everything, so a media item
     * tagged "series" is "serie". Media items with a non-empty series are "episode", otherwise
     * "movie". Other items with keywords are checked in order for age_range, season, Specials and
     * category. The "Series" category is checked only when keywords are null or empty. Keyword
     * checks are case-sensitive, and anything unmatched gives null.
     */
    public static String getItemType(Item item){

        if(item == null)
            return null;

        if(item.getKeywords() != null && item.getKeywords().contains("series")){
            return "serie";
        }

        if("media".equals(item.getItemType())) {

            if(item.getSeries() != null && !item.getSeries().equals("")){
                return "episode";
            }else {
                return "movie";
            }


        }else if(item.getKeywords() != null && item.getKeywords().size() > 0){

            if (item.getKeywords().contains("age_range")){
                return "category";

            }if (item.getKeywords().contains("season")){
                return "season";

            }else if(item.getKeywords().contains("Specials")){
                return "episode";

            }else if(item.getKeywords().contains("category")){
                return "category";
            }

        }else if(item.getCategory() != null && item.getCategory().equalsIgnoreCase("Series")){
            return "serie";
        }

        return null;
    }

    /**
     * Keywords are lower-cased before comparison, so "Kids" and "FAMILY" both count.
     */
    public static boolean isKidsContent(Item item){

        if (item != null && item.getKeywords() != null) {

            for (int i = 0; i < item.getKeywords().size(); i++) {
                String keyword = item.getKeywords().get(i);
                if (keyword.toLowerCase().equals("kids") || keyword.toLowerCase().equals("lockable") || keyword.toLowerCase().equals("family")) {
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Checks if the application has the given permission.
     */
    public static boolean hasPermission(Context context, String permission) {
        return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * For example, versionName "2.1" with versionCode 45 gives "Version 2.1.45"; an unknown
     * package gives "".
     */
    public static String appVersionCode(Context context){
        String versionName =null;
        int versionCode;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName =  pInfo.versionName;
            versionCode = pInfo.versionCode;
            return "Version "+versionName+"."+versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String stringForTime(int timeSec) {
       return stringForTime(timeSec, true);
    }

    /**
     * For example, 3725 seconds splits into 1 h, 2 min and 5 s, giving "1:02:05". An input of 125
     * gives "00:02:05", or "02:05" when showHours is false. Hours are not padded or wrapped at 24.
     */
    public static String stringForTime(int timeSec, boolean showHours) {
        StringBuilder formatBuilder = new StringBuilder();
        Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
        int totalSeconds =  timeSec;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours   = totalSeconds / 3600;
        formatBuilder.setLength(0);
        return hours > 0
                ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : showHours ? formatter.format("00:%02d:%02d", minutes, seconds).toString(): formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Opacity labels must match with their exact surrounding spaces; "  50% " gives alpha "#80",
     * and any other label keeps "#00", fully transparent. The colour key appends RGB to that
     * alpha, so white at 50% becomes "#80FFFFFF". "none" or an unknown key stays "#00000000".
     */
    public static int getSelectedColorForSubtitle(Context context, String key_bgColor, String key_bgOpacity) {

        String opacity = "#00";
        if (key_bgOpacity.equalsIgnoreCase("   0% "))
            opacity = "#00";
        else if (key_bgOpacity.equalsIgnoreCase("  25% "))
            opacity = "#40";
        else if (key_bgOpacity.equalsIgnoreCase("  50% "))
            opacity = "#80";
        else if (key_bgOpacity.equalsIgnoreCase("  75% "))
            opacity = "#BF";
        else if (key_bgOpacity.equalsIgnoreCase(" 100% "))
            opacity = "#FF";

        String color = "#00000000";

        if (key_bgColor.equalsIgnoreCase("settings.subtitles.customize.font.bg.color.none")) {
            color = "#00000000";
        } else if (key_bgColor.equalsIgnoreCase("settings.subtitles.customize.font.bg.color.white"))
            color = opacity + "FFFFFF";
        else if (key_bgColor.equalsIgnoreCase("settings.subtitles.customize.font.bg.color.black"))
            color = opacity + "000000";
        else if (key_bgColor.equalsIgnoreCase("settings.subtitles.customize.font.bg.color.red"))
            color = opacity + "c80000";
        else if (key_bgColor.equalsIgnoreCase("settings.subtitles.customize.font.bg.color.green"))
             color = opacity + "00c800";
        else if (key_bgColor.equalsIgnoreCase("settings.subtitles.customize.font.bg.color.blue"))
            color = opacity + "0000c8";
        else if (key_bgColor.equalsIgnoreCase("settings.subtitles.customize.font.bg.color.yellow"))
            color = opacity + "eedc00";

        // parseColor reads the eight-digit string as alpha, red, green and blue.
        return Color.

                parseColor(color);

    }
}

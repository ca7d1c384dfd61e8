/*
 * Shows a subtitle preview whose look is driven by setting value keys. Each setter maps a key to a
 * dimension or color resource, and an unrecognized key falls back to medium size or white text.
 * Background color and opacity are kept in fields and combined through
 * Tools.getSelectedColorForSubtitle whenever either one changes. Only the constructor taking an
 * AttributeSet loads the stored settings.
 */
package com.talsara.screens.settings;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.talsara.R;
import com.talsara.models.Setting;
import com.talsara.utils.Tools;

public class SubtitlesTextView extends AppCompatTextView {
    public static final String TAG = SubtitlesTextView.class.getSimpleName();

    /**
     * Last background color and opacity keys; they stay empty until their setter runs, and each
     * background setter passes both to Tools.
     */
    private String bgColor = "";
    private String bgOpacity = "";

    public SubtitlesTextView(Context context) {
        super(context);
    }

    public SubtitlesTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setDefaultSettings(context);
    }

    public SubtitlesTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDefaultSettings(Context context){

        // Setting names are compared ignoring case; a name matching none of the four keys is
        // ignored.
        for (Setting setting : SettingsManager.getSettingsSubtitlesCustomize(context)){
            if(setting.getName().equalsIgnoreCase("settings.subtitles.customize.font")) setFontSize(context, setting.getValue());
            if(setting.getName().equalsIgnoreCase("settings.subtitles.customize.font.color")) setFontColor(context, setting.getValue());
            if(setting.getName().equalsIgnoreCase("settings.subtitles.customize.bg.color")) setBackgroundColor(context, setting.getValue());
            if(setting.getName().equalsIgnoreCase("settings.subtitles.customize.bg.opacity")) setBackgroundOpacity(context, setting.getValue());
        }
    }

    public void setFontSize(Context context, String value){
        // Medium is the default, so a value such as an unknown key keeps the medium dimension.
        float size = context.getResources().getDimension(R.dimen.subtitles_medium);

        if(value.equalsIgnoreCase("settings.subtitles.customize.font.s")){
            size = context.getResources().getDimension(R.dimen.subtitles_small);

        }else if (value.equalsIgnoreCase("settings.subtitles.customize.font.m")){
            size = context.getResources().getDimension(R.dimen.subtitles_medium);

        }else if(value.equalsIgnoreCase("settings.subtitles.customize.font.l")){
            size = context.getResources().getDimension(R.dimen.subtitles_larg);
        }

        // getDimension already returns pixels, so COMPLEX_UNIT_PX applies the size without scaling
        // it again.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setFontColor(Context context, String value){

        int color = context.getResources().getColor(R.color.subtitles_white);

        if(value.equalsIgnoreCase("settings.subtitles.customize.font.bg.color.white")){
            color = context.getResources().getColor(R.color.subtitles_white);

        }else if(value.equalsIgnoreCase("settings.subtitles.customize.font.bg.color.black")){
            color = context.getResources().getColor(R.color.subtitles_black);

        }else if(value.equalsIgnoreCase("settings.subtitles.customize.font.bg.color.red")){
            color = context.getResources().getColor(R.color.subtitles_red);

        }else if(value.equalsIgnoreCase("settings.subtitles.customize.font.bg.color.green")){
            color = context.getResources().getColor(R.color.subtitles_green);

        }else if(value.equalsIgnoreCase("settings.subtitles.customize.font.bg.color.blue")){
            color = context.getResources().getColor(R.color.subtitles_blue);

        }else if(value.equalsIgnoreCase("settings.subtitles.customize.font.bg.color.yellow")){
            color = context.getResources().getColor(R.color.subtitles_yellow);
        }

        setTextColor(color);
        // A black shadow with radius 2 and offset 2,2 is applied with every font color change.
        setShadowLayer(2, 2,2, Color.BLACK);
    }

    public void setBackgroundColor(Context context, String value){

        bgColor = value;

        int color = Tools.getSelectedColorForSubtitle(context, bgColor, bgOpacity);

        // This calls View's single-int setBackgroundColor, not the two-argument overload above.
        setBackgroundColor(color);
    }

    public void setBackgroundOpacity(Context context, String value){
        bgOpacity = value;

        // If no background color has been set yet, an empty bgColor is passed along with the new
        // opacity.
        int color = Tools.getSelectedColorForSubtitle(context, bgColor, bgOpacity);

        setBackgroundColor(color);
    }
}

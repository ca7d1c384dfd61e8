/*
 * Supplies the rows of a settings value list for a RecyclerView, taking the option strings for one
 * menu of either the main settings or the subtitle customize settings from SettingsManager. Each
 * bound row shows the localized text of its value and a check mark when that value matches the
 * saved setting or, once an unsaved list is set, the matching unsaved entry. Focus and clicks on a
 * row are passed to a ValuesListener with its position and raw value. setItemChanged swaps in
 * another menu and redraws only the old checked row and the new focus row.
 */
package com.talsara.screens.settings;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talsara.HBOApplication;
import com.talsara.R;
import com.talsara.models.Setting;
import com.talsara.utils.Localizer;

import java.util.ArrayList;
import java.util.List;

public class MenuValuesAdapter extends RecyclerView.Adapter<MenuValuesAdapter.ViewHolder> {

    /**
     * mNotSavedValues, when not null, is indexed by menu position and takes the place of the
     * stored settings in choosing the checked row.
     */
    private List<String> mData, mNotSavedValues;
    private LayoutInflater mInflater;
    private ValuesListener mListener;
    private Context mContext;
    /**
     * mCurrentValuePosition keeps the last row bound as checked, so setItemChanged can redraw that
     * row and clear its old mark.
     */
    private int mCurrentMenu, mSettingsType, mCurrentValuePosition;
    private Localizer mLocalizer;

    // data is passed into the constructor
    MenuValuesAdapter(Context context, int settingsType, int currentMenu) {
        this.mContext = context;
        this.mSettingsType = settingsType;
        this.mCurrentMenu = currentMenu;
        // getValues reads mSettingsType and mContext, so both are assigned before this call.
        this.mData = getValues(currentMenu);
        this.mInflater = LayoutInflater.from(context);
        this.mLocalizer = ((HBOApplication)context.getApplicationContext()).getLocals();
    }

    /**
     * With this constructor the check mark follows the given unsaved values from the start rather
     * than the stored settings.
     */
    MenuValuesAdapter(Context context, int settingsType, List<String> notSavedValues, int currentMenu) {
        this.mContext = context;
        this.mSettingsType = settingsType;
        this.mCurrentMenu = currentMenu;
        this.mData = getValues(currentMenu);
        this.mInflater = LayoutInflater.from(context);
        this.mNotSavedValues = notSavedValues;
        this.mLocalizer = ((HBOApplication)context.getApplicationContext()).getLocals();
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.view_menu_values, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the View
    @Override
    public void onBindViewHolder(final MenuValuesAdapter.ViewHolder holder, int position) {
        String value = mData.get(position);
        // The settings are fetched again on every bind; for a settings type other than the two
        // handled here the list stays empty.
        List<Setting> settings = new ArrayList<>();
        if (mSettingsType == SettingsManager.SETTINGS_MAIN)
            settings = SettingsManager.getSettingsMain(mContext, false);
        else if (mSettingsType == SettingsManager.SETTINGS_SUBTITLES_CUSTOMIZE)
            settings = SettingsManager.getSettingsSubtitlesCustomize(mContext);

        String localKey = mLocalizer.getText(value);
        // When the localizer returns an empty string the raw value is shown instead.
        String valueToShow = localKey.isEmpty() ? value : localKey;
        holder.value_txt.setText(valueToShow);
        // Both branches compare ignoring case, and both use mCurrentMenu as an index into their
        // list.
        if (mNotSavedValues == null && settings.get(mCurrentMenu).getValue().equalsIgnoreCase(value)) {
            mCurrentValuePosition = position;
            holder.value_checked_img.setVisibility(View.VISIBLE);
        } else if (mNotSavedValues != null && mNotSavedValues.get(mCurrentMenu).equalsIgnoreCase(value)) {
            mCurrentValuePosition = position;
            holder.value_checked_img.setVisibility(View.VISIBLE);
        } else {
            holder.value_checked_img.setVisibility(View.INVISIBLE);
        }

        // Only the last row of the main subtitles menu gets a 40 pixel top margin; every other row
        // is set back to 0 because row views are recycled.
        int margin = 0;
        if (mSettingsType == SettingsManager.SETTINGS_MAIN &&
                mCurrentMenu == SettingsManager.MENU_SUBTITLES && position == getItemCount()-1) {
            margin = 40;
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, margin, 0, 0);
        holder.itemView.setLayoutParams(layoutParams);
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnFocusChangeListener,View.OnClickListener {

        /**
         * The font is loaded once for each holder created, not once for the adapter.
         */
        Typeface gotham = ResourcesCompat.getFont(mContext, R.font.gotham_medium);
        TextView value_txt;
        ImageView value_checked_img;

        ViewHolder(View itemView) {
            super(itemView);
            value_txt = itemView.findViewById(R.id.value_txt);
            value_checked_img = itemView.findViewById(R.id.value_checked_img);

            value_txt.setTypeface(gotham);
            itemView.setOnFocusChangeListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onFocusChange(final View view, boolean focused) {
            // The focused look is drawn on the text view rather than on the row itself.
            if (focused) {
                value_txt.setBackgroundResource(R.drawable.btn_focused);
                value_txt.setTextColor(mContext.getResources().getColor(R.color.White));
            }
            else {
                value_txt.setBackgroundResource(android.R.color.transparent);
                value_txt.setTextColor(mContext.getResources().getColor(R.color.white60));
            }

            // getAdapterPosition gives -1 while a holder has no position, so the check keeps
            // mData.get from being called with -1.
            if (mListener != null && getAdapterPosition() > -1)
                mListener.onMenuValueFocus(view, focused, getAdapterPosition(), mData.get(getAdapterPosition()));
        }

        @Override
        public void onClick(final View view) {
            // Unlike the focus path, this does not check for a -1 position.
            if (mListener != null)
                mListener.onMenuValueClick(view, getAdapterPosition(), mData.get(getAdapterPosition()));
        }
    }

    // convenience method for getting data at click position
    String getItem(int id) {
        // An index past the end falls back to the first value, e.g. 5 with three values returns
        // value 0; negative indexes are not remapped.
        int selectedPosition = id;
        if (selectedPosition >= mData.size())
            selectedPosition = 0;

        return mData.get(selectedPosition);
    }

    // allows clicks events to be caught
    void setClickListener(ValuesListener itemClickListener) {
        this.mListener = itemClickListener;
    }

    // implemented by the listener to respond to click and focus events
    public interface ValuesListener {
        void onMenuValueClick(View v, int position, String values);
        void onMenuValueFocus(View v, boolean focused, int position, String values);
    }

    /**
     * Gives an empty list for an unknown menu or settings type, so the adapter then shows no rows.
     */
    private List<String> getValues(int menuValuesPosition) {
        List<String> values = new ArrayList<>();
        if (mSettingsType == SettingsManager.SETTINGS_MAIN) {
            switch (menuValuesPosition) {
                case SettingsManager.MENU_SUBTITLES:
                    values = SettingsManager.getSubtitlesValues(mContext);
                    break;
                case SettingsManager.MENU_AUDIO:
                    values = SettingsManager.getAudioValues(mContext);
                    break;
                case SettingsManager.MENU_APP_LANGUAGE:
                    values = SettingsManager.getAppLanguageValues(mContext);
                    break;
                case SettingsManager.MENU_PARENTAL_PIN:
                    values = SettingsManager.getParentalPinValues(mContext);
                    break;
                default:
                    break;
            }
        }
        else if (mSettingsType == SettingsManager.SETTINGS_SUBTITLES_CUSTOMIZE) {
            switch (menuValuesPosition) {
                case SubtitlesCustomizeFragment.MENU_FONT_SIZE:
                    values = SettingsManager.getSubtitlesCustomizeFontSizeValues(mContext);
                    break;
                case SubtitlesCustomizeFragment.MENU_FONT_COLOR:
                    values = SettingsManager.getSubtitlesCustomizeFontColorValues(mContext);
                    break;
                case SubtitlesCustomizeFragment.MENU_BACKGROUND_COLOR:
                    values = SettingsManager.getSubtitlesCustomizeBgColorValues(mContext);
                    break;
                case SubtitlesCustomizeFragment.MENU_BACKGROUND_OPACITY:
                    values = SettingsManager.getSubtitlesCustomizeBgOpacityValues(mContext);
                    break;
                default:
                    break;
            }
        }

        return values;
    }

    /**
     * The data and unsaved values are replaced before notifying, so the old checked row, still
     * held in mCurrentValuePosition, rebinds against the new values and can lose its mark while
     * newFocusItem gains it.
     */
    void setItemChanged(int currentMenu, int newFocusItem, List<String> settings) {
        mCurrentMenu = currentMenu;
        mData = getValues(currentMenu);
        mNotSavedValues = settings;
        notifyItemChanged(mCurrentValuePosition);
        notifyItemChanged(newFocusItem);
    }
}

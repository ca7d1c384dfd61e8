/*
 * Feeds a RecyclerView with settings rows, each showing a Setting's localized name and value. The
 * row whose position equals mCurrentMenu is marked activated. Each row's focus and click events go
 * to a MenuListener together with the row position and the Setting's stored value.
 * setNotSavedValuesChanged can supply pending values that override the displayed ones, move the
 * current row and redraw it.
 */
package com.talsara.screens.settings;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talsara.HBOApplication;
import com.talsara.R;
import com.talsara.models.Setting;
import com.talsara.utils.Localizer;

import java.util.List;

public class SettingsMenuAdapter extends RecyclerView.Adapter<SettingsMenuAdapter.ViewHolder> {

    private MenuListener mListener;
    private Context mContext;
    private LayoutInflater mInflater;
    private List<Setting> mData;
    /**
     * Null until setNotSavedValuesChanged is called; once set it is read by the same positions as
     * mData, so it needs at least as many entries.
     */
    private List<String> mNotSavedValues;
    private int mCurrentMenu;
    private int mCurrentValuePosition;
    private Localizer mLocalizer;

    SettingsMenuAdapter(Context context, List<Setting> data, int currentMenu) {
        mContext = context;
        mCurrentMenu = currentMenu;
        this.mInflater = LayoutInflater.from(context);
        mData = data;
        HBOApplication application = (HBOApplication)context.getApplicationContext();
        mLocalizer = application.getLocals();
    }

    @Override
    public SettingsMenuAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.view_settings_menu, parent, false);
        return new SettingsMenuAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SettingsMenuAdapter.ViewHolder holder, int position) {

        String name;
        String value;
        String temp_value;
        String temp_name;

        // A name whose localization is empty falls back to the raw name key.
        Setting setting = mData.get( position );
        temp_name = mLocalizer.getText(setting.getName());
        name = temp_name.isEmpty() ? setting.getName() : temp_name;

        // With unsaved values, an empty localization at position 3 shows the raw unsaved string,
        // for example " 100% ". At other positions it stays empty, and the fallback below then
        // shows the Setting's stored value instead.
        if (mNotSavedValues == null) {
            temp_value = mLocalizer.getText(setting.getValue());
            value = temp_value;
        } else {
            temp_value = mLocalizer.getText(mNotSavedValues.get(position));
            value = temp_value.isEmpty() ? position == 3 ? mNotSavedValues.get(position) : temp_value : temp_value;
        }
        value = value.isEmpty() ? setting.getValue() : value;

        holder.menuNameTxt.setText(name);
        holder.menuValueTxt.setText(value);

        // Rows rebound at other positions are deactivated explicitly, so a recycled view does not
        // keep an earlier activated state.
        if (mCurrentMenu == position) {
            mCurrentValuePosition = position;
            holder.itemView.setActivated(true);
        } else {
            holder.itemView.setActivated(false);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Only the row at the new current menu is redrawn here; a previously activated row keeps its
     * look until it is rebound.
     */
    void setNotSavedValuesChanged(int currentMenu, List<String> values) {
        mNotSavedValues = values;
        setCurrentMenu(currentMenu);
        notifyItemChanged(currentMenu);
    }

    void setCurrentMenu(int currentMenu) {
        mCurrentMenu = currentMenu;
    }

    /**
     * The argument is used as a list index into mData.
     */
    Setting getItem(int resId) {
        return mData.get(resId);
    }

    void setClickListener(MenuListener listener) {
        this.mListener = listener;
    }

    public interface MenuListener {
        void onSettingsMenuFocus(View v, boolean hasFocus, int position, String value);
        void onSettingsMenuClick(View view, int position, String value);
    }

    /**
     * Declared as an inner class so it can reach the adapter's context, data and listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnFocusChangeListener, View.OnClickListener{

        Typeface gotham = ResourcesCompat.getFont(mContext, R.font.gotham_medium);

        FrameLayout cell_layout;
        TextView menuNameTxt;
        TextView menuValueTxt;

        ViewHolder(View itemView) {
            super(itemView);
            cell_layout = itemView.findViewById(R.id.cell_layout_main);
            menuNameTxt = itemView.findViewById(R.id.menu_name_txt);
            menuValueTxt = itemView.findViewById(R.id.menu_value_txt);

            menuNameTxt.setTypeface(gotham);
            menuValueTxt.setTypeface(gotham);

            itemView.setOnFocusChangeListener(this);
            itemView.setOnClickListener(this);
        }

        /**
         * Focus only brightens the name text; the value text colour is left as the layout sets it.
         */
        @Override
        public void onFocusChange(View v, boolean hasFocus){

            if(hasFocus){
                menuNameTxt.setTextColor(mContext.getResources().getColor(R.color.White));
            } else {
                menuNameTxt.setTextColor(mContext.getResources().getColor(R.color.white60));
            }
            // getAdapterPosition returns -1 when the holder has no current position, so the check
            // avoids indexing mData with it.
            if (mListener != null && getAdapterPosition() > -1) {
                // Passes the Setting's stored value, not any unsaved value shown in the row.
                mListener.onSettingsMenuFocus(v, hasFocus, getAdapterPosition(), mData.get(getAdapterPosition()).getValue());
            }
        }

        @Override
        public void onClick(View view) {
            if (mListener != null && getAdapterPosition() > -1) {
                mListener.onSettingsMenuClick(view, getAdapterPosition(), mData.get(getAdapterPosition()).getValue());
            }
        }
    }
}

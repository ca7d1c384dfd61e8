/*
 * Runs the subtitle customization screen as two linked lists: a menu of four subtitle properties
 * on the left and the choices for the focused property on the right. Picked choices go into
 * mNotSavedValues and show at once in the preview SubtitlesTextView. They are written through
 * SettingsManager only when Save is clicked. Focusing a menu row rebuilds the values adapter from
 * the pending choices, and clicking a value updates the preview and both adapters. Save and Cancel
 * both call setBlockTopBar(true) on the host and go back, and onDestroy marks the screen as opened
 * either way.
 */
package com.talsara.screens.settings;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talsara.HBOApplication;
import com.talsara.R;
import com.talsara.models.Setting;
import com.talsara.screens.home.MainActivity;
import com.talsara.utils.Localizer;

import java.util.Arrays;
import java.util.List;

public class SubtitlesCustomizeFragment extends Fragment implements SettingsManager.SettingsListener, SettingsMenuAdapter.MenuListener, MenuValuesAdapter.ValuesListener {
    /**
     * Menu indexes, also used as indexes into mNotSavedValues and as the position passed to
     * SettingsManager.updateSettingsSubtitlesCustomize when saving.
     */
    public static final int MENU_FONT_SIZE = 0;
    public static final int MENU_FONT_COLOR = 1;
    public static final int MENU_BACKGROUND_COLOR = 2;
    public static final int MENU_BACKGROUND_OPACITY = 3;

    private static final String TAG = SubtitlesCustomizeFragment.class.getSimpleName();

    private List<Setting> mSettingSubtitlesCustomize;
    private int mCurrentMenu = MENU_FONT_SIZE;
    /**
     * Tracks whether focus is already inside the menu list; onMenuValueFocus resets it, so the
     * next focus entering the menu is redirected to mCurrentMenu's row.
     */
    private boolean mSettingsMainHasFocus = false;
    MenuValuesAdapter mMenuValuesAdapter;
    private RecyclerView recyclerViewMain, recyclerViewValue;
    SettingsMenuAdapter mSettingsMenuAdapter;
    /**
     * One pending value per menu index, built with Arrays.asList, so set works but add or remove
     * would throw.
     */
    private List<String> mNotSavedValues;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_subtitles_customize, container, false);
    }


    @Override
    public void onResume() {
        super.onResume();

        // Focus is requested through getFocus, which waits 100 ms so the rows have view holders
        // before the first row is focused.
        getFocus(recyclerViewMain, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Set whether the user saved or cancelled, since both paths leave through onBackPressed.
        SettingsManager.setSubtitlesSettingsWasOpened(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setBlockTopBar(false);

        mSettingSubtitlesCustomize = SettingsManager.getSettingsSubtitlesCustomize(getContext());
        // Snapshot of the four stored values; the list from SettingsManager must hold at least
        // four entries in menu order.
        mNotSavedValues = Arrays.asList(mSettingSubtitlesCustomize.get(0).getValue(), mSettingSubtitlesCustomize.get(1).getValue(), mSettingSubtitlesCustomize.get(2).getValue(), mSettingSubtitlesCustomize.get(3).getValue());

        Typeface fontMedium = ResourcesCompat.getFont(getContext(), R.font.gotham_medium);
        Typeface fontBook = ResourcesCompat.getFont(getContext(), R.font.gotham_book);
        Localizer localizer = ((HBOApplication) getContext().getApplicationContext()).getLocals();

        final FrameLayout saveFrameLayout = getView().findViewById(R.id.saveLayout);
        final FrameLayout cancelFrameLayout = getView().findViewById(R.id.cancelLayout);
        final TextView saveTextView = getView().findViewById(R.id.saveTextView);
        final TextView cancelTextView = getView().findViewById(R.id.cancelTextView);
        final TextView previewTextView = getView().findViewById(R.id.previewTextView);

        recyclerViewMain = getView().findViewById(R.id.settingsMainRecyclerView);
        recyclerViewMain.setLayoutManager(new LinearLayoutManager(getContext()));
        // mCurrentMenu starts at MENU_FONT_SIZE, so the first row is the current menu and the
        // values list first shows font size choices.
        mSettingsMenuAdapter = new SettingsMenuAdapter(getContext(), mSettingSubtitlesCustomize, mCurrentMenu);
        mSettingsMenuAdapter.setClickListener(this);
        recyclerViewMain.setAdapter(mSettingsMenuAdapter);

        recyclerViewValue = getView().findViewById(R.id.settingsValueRecyclerView);
        recyclerViewValue.setLayoutManager(new LinearLayoutManager(getContext()));
        mMenuValuesAdapter = new MenuValuesAdapter(getContext(), SettingsManager.SETTINGS_SUBTITLES_CUSTOMIZE, mCurrentMenu);
        mMenuValuesAdapter.setClickListener(this);
        recyclerViewValue.setAdapter(mMenuValuesAdapter);

        saveTextView.setTypeface(fontMedium);
        cancelTextView.setTypeface(fontMedium);
        previewTextView.setTypeface(fontBook);

        saveTextView.setText(localizer.getText("save.button"));
        cancelTextView.setText(localizer.getText("button.cancel"));
        previewTextView.setText(localizer.getText("settings.subtitles.customize.sample.line1") + "\n" + localizer.getText("settings.subtitles.customize.sample.line2"));

        // Save and Cancel labels turn White while their frame has focus and white60 otherwise.
        saveFrameLayout.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus) {
                saveTextView.setTextColor(getContext().getResources().getColor(R.color.White));
            }else{
                saveTextView.setTextColor(getContext().getResources().getColor(R.color.white60));
            }
        });

        cancelFrameLayout.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus) {
                cancelTextView.setTextColor(getContext().getResources().getColor(R.color.White));
            }else{
                cancelTextView.setTextColor(getContext().getResources().getColor(R.color.white60));
            }
        });

        saveFrameLayout.setOnClickListener(v -> save());

        cancelFrameLayout.setOnClickListener(v -> cancel());
    }

    private void save() {
        // Empty pending values are skipped, so those settings keep their stored value; passing
        // this lets SettingsManager call back onSettingsChanged.
        for(int i=0; i<4; i++){
            if(!mNotSavedValues.get(i).isEmpty()) SettingsManager.updateSettingsSubtitlesCustomize(getContext(), this, i, mNotSavedValues.get(i));
        }
        SettingsManager.setSubtitlesSettingsSaved(true);
        // Reuses cancel to restore the top bar flag and leave the screen.
        cancel();
    }

    private void cancel() {
        ((MainActivity) getActivity()).setBlockTopBar(true);
        getActivity().onBackPressed();
    }

        @Override
    public void onSettingsMenuClick(View view, int position, String value) {

    }

    @Override
    public void onSettingsMenuFocus(View view, boolean isFocused, int position, String value) {
        // Only focus gains matter; losing focus changes nothing.
        if(!isFocused) return;

        //On first focus of the menu, move focus to the current menu element
        if(mSettingsMainHasFocus == false){
            mSettingsMainHasFocus = true;
            RecyclerView recyclerViewMain = getView().findViewById(R.id.settingsMainRecyclerView);
            recyclerViewMain.findViewHolderForAdapterPosition(mCurrentMenu).itemView.requestFocus();
            return;
        }

        mCurrentMenu = position;
        // Unlike the adapter in onViewCreated, this one receives mNotSavedValues, so the values
        // shown reflect the choices not yet saved.
        mMenuValuesAdapter = new MenuValuesAdapter(getContext(), SettingsManager.SETTINGS_SUBTITLES_CUSTOMIZE, mNotSavedValues, position);
        mMenuValuesAdapter.setClickListener(this);
        recyclerViewValue.setAdapter(mMenuValuesAdapter);

        mSettingsMenuAdapter.setCurrentMenu(position);
        setBackgroundCurrentMenu(position);
    }

    @Override
    public void onMenuValueFocus(View view, boolean isFocused, int position, String value) {
        // Any focus change in the values list clears the flag, so returning to the menu triggers
        // the redirect above.
        mSettingsMainHasFocus = false;
    }

    @Override
    public void onMenuValueClick(View view, int position, String value) {
        SubtitlesTextView previewTextView = getView().findViewById(R.id.previewTextView);
        // The menu that was last focused decides which preview property the clicked value changes.
        switch (mCurrentMenu){
            case MENU_FONT_SIZE:
                previewTextView.setFontSize(getContext(), value);
                break;

            case MENU_FONT_COLOR:
                previewTextView.setFontColor(getContext(), value);
                break;

            case MENU_BACKGROUND_COLOR:
                previewTextView.setBackgroundColor(getContext(), value);
                break;

            case MENU_BACKGROUND_OPACITY:
                previewTextView.setBackgroundOpacity(getContext(), value);
                break;
        }

        // For example, clicking a value while MENU_FONT_COLOR is current stores it at index 1,
        // which save later writes as setting 1.
        mNotSavedValues.set(mCurrentMenu, value);
        mMenuValuesAdapter.setItemChanged(mCurrentMenu, position, mNotSavedValues);
        mSettingsMenuAdapter.setNotSavedValuesChanged(mCurrentMenu, mNotSavedValues);
    }

    @Override
    public void onSettingsChanged(int type, List<Setting> setting) {
        // The menu adapter is rebuilt with the changed setting type as its current menu, reusing
        // the list loaded in onViewCreated.
        mSettingsMenuAdapter = new SettingsMenuAdapter(getContext(), mSettingSubtitlesCustomize, type);
        mSettingsMenuAdapter.setClickListener(this);
        recyclerViewMain.setAdapter(mSettingsMenuAdapter);
    }

    private void getFocus(RecyclerView recyclerView, int position){
        // Runs after 100 ms on the current thread's looper, and returns if the fragment's view is
        // gone by then.
        new Handler().postDelayed(() -> {
            View root = getView();
            if (root == null) return;
            View settingsLayout = root.findViewById(R.id.settingsLayout);
            if(settingsLayout != null){
                // The settings layout is focused first, then the list, then the row at position.
                getView().findViewById(R.id.settingsLayout).requestFocus();
            }
            recyclerView.requestFocus();
            recyclerView.findViewHolderForAdapterPosition(position).itemView.requestFocus();
        }, 100);
    }

    private void setBackgroundCurrentMenu(int position){
        RecyclerView recyclerViewMain = getView().findViewById(R.id.settingsMainRecyclerView);
        // Every row is cleared before the chosen one is activated, so only one row shows as
        // current; all rows need bound view holders here.
        for(int i=0; i<recyclerViewMain.getAdapter().getItemCount(); i++) recyclerViewMain.findViewHolderForAdapterPosition(i).itemView.setActivated(false);
        recyclerViewMain.findViewHolderForAdapterPosition(position).itemView.setActivated(true);
    }

}

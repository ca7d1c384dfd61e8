/*
 * A single on-screen keyboard key: a FrameLayout that inflates the key layout, holds the label
 * TextView and the character the key stands for, and styles the key by mode. The constructor
 * builds the view and applies a default style. setCharacter must then be called to give the key
 * its text and its lockable flag, and it reapplies the style from the current kids-mode setting.
 * The owning keyboard reads the stored text and the view through the two getters.
 */
package com.talsara.components.cells;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.talsara.R;
import com.talsara.screens.settings.SettingsManager;

public class KeyBoardCell extends FrameLayout {
    /**
     * Marks a key that takes the kids styling while kids mode is on; it is set only through
     * setCharacter.
     */
    protected boolean isLockable;

    protected Typeface gotham_book;
    protected Typeface gotham_medium;

    /**
     * Starts empty, so getmKeyText returns an empty string rather than null before setCharacter
     * runs.
     */
    protected String mKeyText = "";
    protected TextView mKeyView;

    public KeyBoardCell(@NonNull Context context) {
        this(context, null);
    }

    public KeyBoardCell(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyBoardCell(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.key_board_item_view, this);
         gotham_book = ResourcesCompat.getFont(context, R.font.gotham_book);
         gotham_medium = ResourcesCompat.getFont(context, R.font.gotham_medium);

        mKeyView = findViewById(R.id.key_value);
        mKeyView.setTypeface(gotham_medium);
        // isLockable still holds its default false here, so a new cell always takes the white
        // styling below; the kids look appears only once setCharacter passes true.
        if(SettingsManager.isKidsMode() && isLockable) {
            mKeyView.setTextColor(context.getResources().getColor(R.color.Blue));
            mKeyView.setBackground(context.getResources().getDrawable(R.drawable.key_board_selector_kids));

        }else {
            mKeyView.setTextColor(context.getResources().getColor(R.color.White));
            mKeyView.setBackground(context.getResources().getDrawable(R.drawable.key_board_selector));

        }

    }

    public void setCharacter(@NonNull  String value, boolean isLockable) {
        this.isLockable=isLockable;
        mKeyText = value;
        if (mKeyView != null) {
            mKeyView.setText(value);
        }
        // Styling is recomputed on every call, so a key reused for another character, or set after
        // kids mode changes, gets matching colors: kids mode with lockable true gives blue text on
        // the kids selector, and any other case gives white text on the normal selector.
        if(SettingsManager.isKidsMode() && this.isLockable){
            mKeyView.setTextColor(getContext().getResources().getColor(R.color.Blue));
            mKeyView.setBackground(getContext().getResources().getDrawable(R.drawable.key_board_selector_kids));

        }else {
            mKeyView.setTextColor(getContext().getResources().getColor(R.color.White));
            mKeyView.setBackground(getContext().getResources().getDrawable(R.drawable.key_board_selector));

        }


    }

    public TextView getmKeyView() {
        return mKeyView;
    }

    public String getmKeyText() {
        return mKeyText;
    }
}

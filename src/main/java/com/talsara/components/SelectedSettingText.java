/*
 * A single selectable row in a list of settings values. It inflates a text and a check image,
 * takes focus itself rather than passing it to children, and reports focus and clicks, with its
 * position and text, to a MenuValuesAdapter.ValuesListener set through setClickListener. The text
 * color follows the row's state: White when focused or selected, white60 when unselected, white40
 * when disabled.
 */
package com.talsara.components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.talsara.R;
import com.talsara.screens.settings.MenuValuesAdapter;

public class SelectedSettingText extends FrameLayout {
    private MenuValuesAdapter.ValuesListener mListener;

    private Typeface gotham;
    private TextView value_txt;
    private ImageView value_checked_img;
    private Context mContext;
    /**
     * Stays -1 until setPosition is called, and this is the value the listener receives.
     */
    private int position = -1;

    public SelectedSettingText(Context context) {
        this(context, null);
    }

    public SelectedSettingText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectedSettingText(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.view_menu_values, this);

        setFocusable(true);
        // Blocking descendant focus keeps the row itself as the focus target, so its focus
        // listener and background changes fire.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setFocusableInTouchMode(true);

        mContext = context;

        gotham = ResourcesCompat.getFont(context, R.font.gotham_medium);
        value_txt = (TextView)findViewById(R.id.value_txt);
        value_checked_img = (ImageView)findViewById(R.id.value_checked_img);
        value_txt.setTypeface(gotham);

        // On focus loss the check image's visibility decides the color: a selected row stays White
        // and an unselected one falls back to white60. This only comes out right if setSelected
        // has already been called.
        setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                value_txt.setBackgroundResource(R.drawable.btn_focused);
                value_txt.setTextColor(mContext.getResources().getColor(R.color.White));
                if (mListener != null)
                    mListener.onMenuValueFocus(view, hasFocus, position, value_txt.getText().toString());
            } else {
                if (value_checked_img.getVisibility() == View.VISIBLE) {
                    value_txt.setBackgroundResource(android.R.color.transparent);
                    value_txt.setTextColor(mContext.getResources().getColor(R.color.White));
                } else {
                    value_txt.setBackgroundResource(android.R.color.transparent);
                    value_txt.setTextColor(mContext.getResources().getColor(R.color.white60));
                }
            }
        });

        // Clicks, like focus gains, are reported only once a listener has been set; before that
        // they are dropped.
        setOnClickListener((view) -> {
            if (mListener != null)
                mListener.onMenuValueClick(view, position, value_txt.getText().toString());
        });
    }

    public void setClickListener(MenuValuesAdapter.ValuesListener listener) {
        mListener = listener;
    }

    public void setText(String text) {
        value_txt.setText(text);
    }

    public String getText() {
        return value_txt.getText().toString();
    }

    /**
     * Unlike View.isEnabled, this takes a flag and returns nothing. It toggles focusability and
     * dims the text, but an enabled row gets white60 even if it is selected.
     */
    public void isEnabled(boolean enabled) {
        setFocusable(enabled);
        setFocusableInTouchMode(enabled);
        if (enabled) {
            value_txt.setTextColor(mContext.getResources().getColor(R.color.white60));
        } else {
            value_txt.setTextColor(mContext.getResources().getColor(R.color.white40));
        }
    }

    public void setPosition(int pos){
        position = pos;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Only the check image and the text color change; super.setSelected is not called, so the
     * View's own selected state is left as it was.
     */
    @Override
    public void setSelected(boolean isSelected) {
        if (isSelected) {
            value_checked_img.setVisibility(View.VISIBLE);
            value_txt.setTextColor(mContext.getResources().getColor(R.color.White));
        } else {
            value_checked_img.setVisibility(View.INVISIBLE);
            value_txt.setTextColor(mContext.getResources().getColor(R.color.white60));
        }
    }
}

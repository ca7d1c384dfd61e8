/*
 * A "see all" card that shows a localized label and an optional dot image, and reports clicks and
 * focus to the card listener. Its unfocused background and dot icon follow the global kids mode.
 * They are set once in the constructor and again by a mode listener that is registered only while
 * the view is attached to a window. Focus switches the background to the focused drawable, and
 * blur switches it back to the current mode's unfocused drawable. setData stores the listener and
 * a seeall wrapper of the item, and can hide the card.
 */
package com.talsara.components.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talsara.HBOApplication;
import com.talsara.R;
import com.talsara.components.bases.HBOBaseCardView;
import com.talsara.models.Item;
import com.talsara.models.seeall;
import com.talsara.screens.settings.SettingsManager;

public class SeeAllCell extends HBOBaseCardView {

    private ImageView dotImage;
    private TextView button_text;
    private LinearLayout grid;
    private boolean focused = false;

    /**
     * Ignores its argument and re-reads SettingsManager.isKidsMode(), so the icon and background
     * match the setting at the moment of the callback. It sets the unfocused background whatever
     * the focus state.
     */
    private SettingsManager.KidsModeListener listener = new SettingsManager.KidsModeListener() {
        @Override
        public void onModeChanged(boolean isKidsMode) {
            if(SettingsManager.isKidsMode()){
                dotImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_see_more_dot_kids_icon));
                grid.setBackground(mContext.getResources().getDrawable(R.drawable.see_all_kids_unfocused));
            }else {
                dotImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_see_more_dot_icon));
                grid.setBackground(mContext.getResources().getDrawable(R.drawable.btn_unfocused));
            }
        }
    };
    public SeeAllCell(@NonNull Context context) {
        this(context, null);
    }

    public SeeAllCell(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeeAllCell(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        
        inflate(context, R.layout.view_cell_see_all, this);

        setCardElevation(7);
        setUseCompatPadding(false);

        dotImage = findViewById(R.id.mainImage);
        button_text = findViewById(R.id.button_text);
        grid = findViewById(R.id.grid);

        button_text.setTypeface(gotham_medium);

        setOnClickListener(view -> {
            if (_callback != null) {
                // Reports the seeall wrapper stored by setData, not the raw item.
                _callback.onClickedEvent(currentItem);
            }
        });

        setOnFocusChangeListener((v, hasFocus) -> {
            focused = hasFocus;
            if(hasFocus) {
                if (_callback != null) {
                    _callback.onFocusedEvent(v);
                }
                if(focused) {
                    grid.setBackground(mContext.getResources().getDrawable(R.drawable.btn_focused));
                    button_text.setTextColor(mContext.getResources().getColor(R.color.White));
                }
            } else {
                if(hasFocus != true) {
                    // The unfocused background depends on kids mode as read at this moment; the
                    // text stays white in both focus states.
                    grid.setBackground((SettingsManager.isKidsMode())?mContext.getResources().getDrawable(R.drawable.see_all_kids_unfocused):mContext.getResources().getDrawable(R.drawable.btn_unfocused));
                    button_text.setTextColor(mContext.getResources().getColor(R.color.White));
                }
            }
        });

        // Initial look comes from the mode at construction; later mode changes arrive through the
        // listener only while the view is attached.
        if(SettingsManager.isKidsMode()){
            dotImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_see_more_dot_kids_icon));
            grid.setBackground(mContext.getResources().getDrawable(R.drawable.see_all_kids_unfocused));
        }else {
            dotImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_see_more_dot_icon));
            grid.setBackground(mContext.getResources().getDrawable(R.drawable.btn_unfocused));
        }
    }

    /**
     * true shows the dot image; false removes it from the layout with GONE.
     */
    public void isLeft(boolean isLeft) {
        if(!isLeft) {
            dotImage.setVisibility(View.GONE);
        } else {
            dotImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setData(@Nullable Item item, @Nullable HBOCardInterfaceListener callback) {
        // The single-item form always hides the card (hide = true).
        setData(item, true, callback);
    }

    public void setData(@Nullable Item item, boolean hide, @Nullable HBOCardInterfaceListener callback) {
        _callback = callback;
        currentItem = new seeall(item);
        // hide true makes the card INVISIBLE, which keeps its space in the layout; hide false
        // leaves the current visibility unchanged.
        if (hide)
            setVisibility(View.INVISIBLE);
        // Every call removes the dot, so a caller that wants it must call isLeft(true) after
        // setData.
        dotImage.setVisibility(View.GONE);

        button_text.setText(((HBOApplication)mContext.getApplicationContext()).getLocals().getText("button.seeAll"));
    }

    @Override
    protected void onAttachedToWindow(){
        super.onAttachedToWindow();
        // Registered on attach and removed on detach, so the global settings hold this listener
        // only while the view is attached to a window.
        SettingsManager.addKidsModeListener(listener);
    }

    @Override
    protected void onDetachedFromWindow() {
        SettingsManager.removeKidsModeListener(listener);
        super.onDetachedFromWindow();
    }
}

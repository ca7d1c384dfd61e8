/*
 * A card-shaped button that shows an uppercase title and an optional play pictogram, styled from
 * three inputs: the global kids mode in SettingsManager, its selected state and its focused state.
 * The constructor inflates the layout and looks up the three child views that every later method
 * uses. setButtonData sets the content and the first styling, while setSelected and setFocused
 * restyle on state changes. A kids-mode listener, registered only while the view is attached,
 * restyles when the global mode flips, and reads the isSelected field that setSelected keeps up to
 * date.
 */
package com.talsara.components.cells;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;

import com.talsara.HBOApplication;
import com.talsara.R;
import com.talsara.screens.settings.SettingsManager;

public class SerieSeasonButton extends CardView {

    private ImageView mPictoButton;
    private TextView mTitleButton;
    private LinearLayout maingrid;
    protected Typeface mGothamBook;
    protected Typeface mGothamMedium;
    protected Boolean isPictoSet = false;
    private Context mContext;
    /**
     * Called on a kids-mode change; it restyles from kids mode and isSelected only, not focus.
     * Example: kids mode on and not selected gives btn_kids_unfocused, Blue text and a blue play
     * icon at alpha 1.0.
     */
    private SettingsManager.KidsModeListener listener = new SettingsManager.KidsModeListener() {
        @Override
        public void onModeChanged(boolean isKidsMode) {

            // Four-way pick: kids and selected gives btn_selected_child, kids alone
            // btn_kids_unfocused, selected alone btn_selected, neither btn_unfocused.
            maingrid.setBackground(SettingsManager.isKidsMode() ? isSelected ? getResources().getDrawable(R.drawable.btn_selected_child): getResources().getDrawable(R.drawable.btn_kids_unfocused) : isSelected ? getResources().getDrawable(R.drawable.btn_selected) : getResources().getDrawable(R.drawable.btn_unfocused));

            mTitleButton.setTextColor((SettingsManager.isKidsMode() || isSelected) ? mContext.getResources().getColor(R.color.Blue) : mContext.getResources().getColor(R.color.white60));

            mPictoButton.setBackground((SettingsManager.isKidsMode() || isSelected) ? mContext.getResources().getDrawable(R.drawable.btn_play_blue) : mContext.getResources().getDrawable(R.drawable.btn_play_white));

            // Here the dimmed case uses 0.3, while setButtonData and setFocused use 0.7 for the
            // same kids-off, unselected state.
            mPictoButton.setAlpha(SettingsManager.isKidsMode() || isSelected ? 1.0f : 0.3f);
        }
    };
    /**
     * Declared after the listener, but the listener reads it only when called, so it already holds
     * the current value.
     */
    private boolean isSelected = false;

    public SerieSeasonButton(Context context, boolean kids_mode){
        this(context, null, 0);
    }

    public SerieSeasonButton(Context context) {
        this(context, null);
    }

    public SerieSeasonButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SerieSeasonButton(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, false);
    }

    /**
     * Every other constructor ends here. Inflation must come before the findViewById calls,
     * because the child views come from the layout.
     */
    public SerieSeasonButton(Context context, AttributeSet attrs, int defStyle, boolean isComingSoon) {
        super(context, attrs, defStyle);
        mContext = context;

        setCardElevation(5);
        mGothamBook = ResourcesCompat.getFont(mContext, R.font.gotham_book);
        mGothamMedium = ResourcesCompat.getFont(mContext, R.font.gotham_medium);

        LayoutInflater.from(getContext()).inflate(R.layout.serie_season_button_view, this);

        mTitleButton = (TextView)findViewById(R.id.button_title);
        mPictoButton = (ImageView)findViewById(R.id.button_picto);
        maingrid = (LinearLayout)findViewById(R.id.maingrid);

        mTitleButton.setTypeface(mGothamMedium);

        // isSelected is still false at this point, so kids mode alone picks between
        // btn_kids_unfocused and btn_unfocused.
        maingrid.setBackground(SettingsManager.isKidsMode() ? isSelected ? getResources().getDrawable(R.drawable.btn_selected_child): getResources().getDrawable(R.drawable.btn_kids_unfocused) : isSelected ? getResources().getDrawable(R.drawable.btn_selected) : getResources().getDrawable(R.drawable.btn_unfocused));
    }


    /**
     * Stores the state for the listener, then restyles only when the view is not focused, so the
     * focused look from setFocused stays until setFocused(false) restores it.
     */
    @Override
    public void setSelected(boolean selected) {

        super.setSelected(selected);
        isSelected = selected;

        if(!isFocused()) {

            maingrid.setBackground(SettingsManager.isKidsMode() ? selected ? getResources().getDrawable(R.drawable.btn_selected_child): getResources().getDrawable(R.drawable.btn_kids_unfocused) : selected ? getResources().getDrawable(R.drawable.btn_selected) : getResources().getDrawable(R.drawable.btn_unfocused));

            if(!selected) {
                mTitleButton.setTextColor(SettingsManager.isKidsMode() ? mContext.getResources().getColor(R.color.Blue) : mContext.getResources().getColor(R.color.white60));

                if(!isFocused())mPictoButton.setBackground(SettingsManager.isKidsMode() ? mContext.getResources().getDrawable(R.drawable.btn_play_blue) : mContext.getResources().getDrawable(R.drawable.btn_play_white));

                // Not selected and kids mode off: white60 text, a white play icon at 0.3.
                mPictoButton.setAlpha(SettingsManager.isKidsMode() ? 1.0f : 0.3f);
            }else{

                // A selected button is always Blue with a blue icon at full alpha, whatever the
                // kids mode.
                mTitleButton.setTextColor(mContext.getResources().getColor(R.color.Blue));
                mPictoButton.setBackground(mContext.getResources().getDrawable(R.drawable.btn_play_blue));

                mPictoButton.setAlpha(1.0f);
            }
        }

    }

    /**
     * isPictoSet is recorded for later use by setFocused. A null title leaves the text unchanged.
     */
    public void setButtonData(String title,int color,boolean setPicto) {

        isPictoSet = setPicto;
        if(title!=null)
            mTitleButton.setText(title.toUpperCase());

        // The context must be an Activity whose application is the app class, or the cast fails.
        // The wider first-button width applies when the title equals the localized startWatching
        // text (ignoring case) or contains '/'. Example: "S1/E3" gets the wide width, "Season 2"
        // the standard one. A null title gives the standard width, because the
        // equalsIgnoreCase(null) check is false and title==null is true.
        if(!((HBOApplication ) (((Activity)mContext)).getApplication()).getLocals().getText("series.startWatching").equalsIgnoreCase(title) && (title == null || !title.contains("/")))
            mTitleButton.setMinWidth(mContext.getResources().getDimensionPixelSize(R.dimen.serie_season_btn_width));
        else
            mTitleButton.setMinWidth(mContext.getResources().getDimensionPixelSize(R.dimen.serie_season_first_btn_width));

        // Kids mode or selected gives a blue icon at 1.0, otherwise a white icon at 0.7.
        if(setPicto){
            mPictoButton.setBackground((SettingsManager.isKidsMode() || isSelected) ? mContext.getResources().getDrawable(R.drawable.btn_play_blue) : mContext.getResources().getDrawable(R.drawable.btn_play_white));
            mPictoButton.setAlpha((SettingsManager.isKidsMode() || isSelected) ? 1.0f : 0.7f);
            mPictoButton.setVisibility(View.VISIBLE);
        }else{
            mPictoButton.setVisibility(View.GONE);
        }

        mTitleButton.setTextColor((SettingsManager.isKidsMode() || isSelected) ? mContext.getResources().getColor(R.color.Blue) : mContext.getResources().getColor(R.color.white60));

        maingrid.setBackground(SettingsManager.isKidsMode() ? isSelected ? getResources().getDrawable(R.drawable.btn_selected_child): getResources().getDrawable(R.drawable.btn_kids_unfocused) : isSelected ? getResources().getDrawable(R.drawable.btn_selected) : getResources().getDrawable(R.drawable.btn_unfocused));

    }


    /**
     * Returns the displayed text, which is the uppercased form.
     */
    public String getTitle() {

        return mTitleButton.getText().toString();
    }

    /**
     * When focused, btn_focused, white text and a white icon are used in every mode. When focus is
     * lost, styling is rebuilt from the View's own isSelected() and kids mode.
     */
    public void setFocused(boolean focused) {
        if (focused) {
            maingrid.setBackground(SettingsManager.isKidsMode() ? getResources().getDrawable(R.drawable.btn_focused): getResources().getDrawable(R.drawable.btn_focused));
            mPictoButton.setAlpha(1.0f);
            mTitleButton.setTextColor(mContext.getResources().getColor(R.color.White));

            if (isPictoSet) {
                mPictoButton.setBackground(mContext.getResources().getDrawable(R.drawable.btn_play_white));
                mPictoButton.setVisibility(View.VISIBLE);
            } else {
                mPictoButton.setVisibility(View.GONE);
            }
        } else {
            maingrid.setBackground(SettingsManager.isKidsMode() ? getResources().getDrawable(R.drawable.btn_kids_unfocused): getResources().getDrawable(R.drawable.btn_unfocused));

            maingrid.setBackground(SettingsManager.isKidsMode() ? isSelected() ? getResources().getDrawable(R.drawable.btn_selected_child): getResources().getDrawable(R.drawable.btn_kids_unfocused) : isSelected() ? getResources().getDrawable(R.drawable.btn_selected) : getResources().getDrawable(R.drawable.btn_unfocused));

            // The selected branch leaves pictogram visibility as the focused branch set it.
            if (isSelected()) {
                    mPictoButton.setBackground(mContext.getResources().getDrawable(R.drawable.btn_play_blue));
                    mTitleButton.setTextColor(mContext.getResources().getColor(R.color.Blue));
                    mPictoButton.setAlpha(1.0f);
            } else {
                mTitleButton.setTextColor(SettingsManager.isKidsMode() ? mContext.getResources().getColor(R.color.Blue): mContext.getResources().getColor(R.color.white60));
                // Without a pictogram nothing changes here, so the icon stays GONE from the
                // focused branch.
                if (isPictoSet) {
                    mPictoButton.setBackground(SettingsManager.isKidsMode() ? mContext.getResources().getDrawable(R.drawable.btn_play_blue) : mContext.getResources().getDrawable(R.drawable.btn_play_white));
                    mPictoButton.setVisibility(View.VISIBLE);
                    mPictoButton.setAlpha(SettingsManager.isKidsMode() ? 1.0f : 0.7f);
                }
            }
        }
    }
    /**
     * Adding here and removing in onDetachedFromWindow limits the listener to the time the view is
     * attached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SettingsManager.addKidsModeListener(listener);
    }

    @Override
    protected void onDetachedFromWindow() {
        SettingsManager.removeKidsModeListener(listener);
        super.onDetachedFromWindow();
    }


}

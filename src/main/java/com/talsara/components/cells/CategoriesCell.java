/*
 * Category tile showing an item's title and standard-shelf thumbnail over a placeholder chosen by
 * isNordic(). The colours of the title strip and card border depend on kids mode. They are set at
 * construction, updated on focus changes, and reapplied by a kids-mode listener that is registered
 * only while the view is attached. Focus enlarges the tile and adds a highlight foreground, and
 * clicks report the current item.
 */
package com.talsara.components.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.talsara.HBOApplication;
import com.talsara.R;
import com.talsara.components.bases.HBOBaseCardView;
import com.talsara.models.Item;
import com.talsara.models.Thumbnail;
import com.talsara.models.ThumbnailProfiles;
import com.talsara.screens.settings.SettingsManager;

public class CategoriesCell extends HBOBaseCardView{
    /**
     * Focus scale; a tile 200 pixels wide appears 230 pixels wide while focused.
     */
    private final float SCALE_VALUE = 1.15f;
    private TextView main_title;
    private CardView borderImage;

    private LinearLayout cat_layout;
    public CategoriesCell(Context context) {
        this(context, null);
    }

    public CategoriesCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategoriesCell(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_cell_categories, this);
        setCardElevation(7.0f);
        setUseCompatPadding(false);
        mainImage = (ImageView) findViewById(R.id.mainImage);
        main_title = (TextView) findViewById(R.id.main_title);
        borderImage = (CardView) findViewById(R.id.borderImage);
        cat_layout = (LinearLayout) findViewById(R.id.cat_layout);
        // Kids mode is read only once here; later mode changes reach the view through the listener
        // while it is attached.
        cat_layout.setBackgroundColor(SettingsManager.isKidsMode()?mContext.getResources().getColor(R.color.Blue50):mContext.getResources().getColor(R.color.LightGray));
        borderImage.setCardBackgroundColor(SettingsManager.isKidsMode()?mContext.getResources().getColor(R.color.White):mContext.getResources().getColor(R.color.Black));

        main_title.setTypeface(gotham_medium);
        setOnClickListener((view)->{
            if (_callback != null) {
                _callback.onClickedEvent(currentItem);
            }
        });
        // Outside kids mode the strip stays LightGray in both focus states; only kids mode
        // switches between Blue when focused and Blue50 when not.
        setOnFocusChangeListener((view, b) -> {
            if (b) {
                if(_callback!=null) {
                     _callback.onFocusedEvent(view);
                }
                // The highlight goes on the inner border card, while the scale below applies to
                // the whole cell.
                borderImage.setForeground(mContext.getResources().getDrawable(R.drawable.movie_cell_selected));
                cat_layout.setBackgroundColor(SettingsManager.isKidsMode()?mContext.getResources().getColor(R.color.Blue):mContext.getResources().getColor(R.color.LightGray));
                this.setScaleX(SCALE_VALUE);
                this.setScaleY(SCALE_VALUE);
            } else {
                borderImage.setForeground(null);
                cat_layout.setBackgroundColor(SettingsManager.isKidsMode()?mContext.getResources().getColor(R.color.Blue50):mContext.getResources().getColor(R.color.LightGray));
                this.setScaleX(1.0f);
                this.setScaleY(1.0f);
            }
        });

    }

    @Override
    public void setData(final Item currentItem, HBOCardInterfaceListener listener) {
        this.currentItem = currentItem;
        _callback = listener;
        // The placeholder is set on every call, so it remains when the item is null or has no
        // standardShelf thumbnail.
        if(!((HBOApplication)mContext.getApplicationContext()).isNordic()) {
            mainImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.image_hbo_esp_thumbnail_placeholder));
        } else{
            mainImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.image_hbo_nor_thumbnail_placeholder));
        }
        setBackground(null);

        if (currentItem != null) {
            if (main_title != null) {
                // Uses the item's title rather than its tagline.
                main_title.setText(currentItem.getTitle());
            }
            Thumbnail thumb = currentItem.getThumbnail(ThumbnailProfiles.standardShelf);
            if (thumb != null) {
                setAiringImage(thumb.getUrl());
            }
        }
    }

    /**
     * Reads the mode from SettingsManager rather than from the kidsModeEnabled argument, and
     * applies the unfocused strip colour.
     */
    private SettingsManager.KidsModeListener listener = new SettingsManager.KidsModeListener() {
        @Override
        public void onModeChanged(boolean kidsModeEnabled) {
            cat_layout.setBackgroundColor(SettingsManager.isKidsMode()?mContext.getResources().getColor(R.color.Blue50):mContext.getResources().getColor(R.color.LightGray));
            borderImage.setCardBackgroundColor(SettingsManager.isKidsMode()?mContext.getResources().getColor(R.color.White):mContext.getResources().getColor(R.color.Black));
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SettingsManager.addKidsModeListener(listener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the listener on detach stops mode changes from reaching a cell that is no
        // longer attached.
        SettingsManager.removeKidsModeListener(listener);
        super.onDetachedFromWindow();
    }

}

/*
 * Character tile whose image is a placeholder chosen by kids mode and isNordic(), with the item's
 * characterShelf thumbnail set over it when one exists. Focus changes update a focused flag and
 * then call selected or unselected. These scale the cell to 1.3 or back to 1.0, and selected also
 * reports focus to the listener. Clicks report the item last given to setData.
 */
package com.talsara.components.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talsara.HBOApplication;
import com.talsara.R;
import com.talsara.components.bases.HBOBaseCardView;
import com.talsara.models.Item;
import com.talsara.models.Thumbnail;
import com.talsara.models.ThumbnailProfiles;
import com.talsara.screens.settings.SettingsManager;

public class CharacterCell extends HBOBaseCardView {
    private final float SCALE_VALUE = 1.3f;
    /**
     * Mirrors the view's focus, and selected and unselected check it. Calling either from outside
     * does nothing when it contradicts the real focus state.
     */
    private boolean focused = false;

    public CharacterCell(Context context) {
        this(context, null);
    }

    public CharacterCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CharacterCell(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_character_logo, this);
        setCardElevation(7.0f);
        setUseCompatPadding(false);
        mainImage = (ImageView) findViewById(R.id.mainImage);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setBackground(null);

        setOnClickListener((view) -> {
            if (_callback != null) {
                _callback.onClickedEvent(currentItem);
            }
        });

        setOnFocusChangeListener((view, b) -> {
            // Set before selected or unselected runs, since both read it.
            focused = b;
            if (b) {
                selected();
            } else {
                unselected();
            }
        });

    }
    
    public void selected(){
        // The focus event is sent only while the flag is true and a listener has been given
        // through setData.
        if(_callback!=null && focused) {
            _callback.onFocusedEvent(this);
        }
        if(focused) {
            this.setScaleX(SCALE_VALUE);
            this.setScaleY(SCALE_VALUE);
        }
    }

    public void unselected(){
        // Scaling back happens only when the cell has really lost focus.
        if(!focused) {
            this.setScaleX(1.0f);
            this.setScaleY(1.0f);
        }
    }
    @Override
    public void setData(final Item currentItem, HBOCardInterfaceListener listener) {
        this.currentItem = currentItem;
        _callback = listener;
        // Both branches pick the same placeholder from kids mode and isNordic(); only a non-null
        // item goes on to its characterShelf thumbnail.
        if (currentItem != null) {
            if(SettingsManager.isKidsMode()) {
                if (!((HBOApplication) mContext.getApplicationContext()).isNordic()) {
                    mainImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_character_esp_kids));
                } else
                {
                    mainImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_character_nordic_kids));
                }
            }
            else {
                if (!((HBOApplication) mContext.getApplicationContext()).isNordic()) {
                    mainImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_character_esp));
                } else
                {
                    mainImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_character_nordic));
                }
            }
            // Without a characterShelf thumbnail the placeholder stays.
            Thumbnail thumb = currentItem.getThumbnail(ThumbnailProfiles.characterShelf);
            if (thumb != null) {
                setAiringImage(thumb.getUrl());
            }
        } else {
            if(SettingsManager.isKidsMode()) {
                if (!((HBOApplication) mContext.getApplicationContext()).isNordic()) {
                    mainImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_character_esp_kids));
                } else
                {
                    mainImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_character_nordic_kids));
                }
            }
            else {
                if (!((HBOApplication) mContext.getApplicationContext()).isNordic()) {
                    mainImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_character_esp));
                } else
                {
                    mainImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_character_nordic));
                }
            }
        }
    }
}

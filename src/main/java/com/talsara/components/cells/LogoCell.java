/*
 * A non-focusable card that shows an item's sponsored-shelf logo image and nothing else. The
 * constructor inflates the logo layout and binds the base class's mainImage field. setData then
 * stores the item and passes the thumbnail URL to the base class's setAiringImage.
 */
package com.talsara.components.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talsara.R;
import com.talsara.components.bases.HBOBaseCardView;
import com.talsara.models.Item;
import com.talsara.models.Thumbnail;
import com.talsara.models.ThumbnailProfiles;

public class LogoCell extends HBOBaseCardView {
    public LogoCell(@NonNull Context context) {
        this(context, null);
    }

    public LogoCell(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LogoCell(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.view_cell_logo, this);

        setCardElevation(7);
        setUseCompatPadding(false);

        mainImage = findViewById(R.id.mainImage);
        // Prevent the card from being focusable
        setFocusable(false);
        setFocusableInTouchMode(false);
        // Removes the card's own background drawable, so only the inflated logo layout draws.
        setBackground(null);
    }

    @Override
    public void setData(@Nullable Item item, @Nullable HBOCardInterfaceListener callback) {
        currentItem = item;

        // A null item, or an item with no thumbnail for this profile, leaves the image already
        // shown in place; only currentItem changes.
        if (currentItem != null) {
            Thumbnail image = currentItem.getThumbnail(ThumbnailProfiles.sponsoredShelfLogo);
            if (image != null) {
                setAiringImage(image.getUrl());
            }
        }
    }
}

/*
 * Horizontal carousel row built on a leanback HorizontalGridView fed by a CarouselAdapter. setData
 * gives the channel's items to the adapter and warms the image cache with each top-shelf
 * thumbnail. It also wraps the caller's listener, so clicks pass through and focus is reported as
 * this row. A one-shot layout listener and the child-selected listener keep the centered flag on
 * the middle or selected cell. setItem moves the selection to the middle of the endless range.
 */
package com.talsara.components.carousel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.leanback.widget.HorizontalGridView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.talsara.HBOApplication;
import com.talsara.R;
import com.talsara.components.bases.HBOBaseCardView;
import com.talsara.components.bases.HBOBaseRowAdapter;
import com.talsara.components.bases.HBOBaseRowView;
import com.talsara.components.cells.CarouselCell;
import com.talsara.models.Channel;
import com.talsara.models.Item;
import com.talsara.models.Thumbnail;
import com.talsara.models.ThumbnailProfiles;

public class CarouselGridView extends HBOBaseRowView {


    private HorizontalGridView horizontal_grid;
    private int position = -1;
    private CarouselAdapter mAdapter;

    public CarouselGridView(Context context) {
        this(context, null);
    }

    public CarouselGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarouselGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mAdapter = new CarouselAdapter();

        inflate(context, R.layout.view_carousel_grid, this);

        horizontal_grid = findViewById(R.id.horizontal_grid);

        // Negative spacing pulls neighbouring cells 150 pixels into each other, so they overlap.
        horizontal_grid.setItemSpacing(-150);
        horizontal_grid.setItemAnimator(new DefaultItemAnimator());
        horizontal_grid.setGravity(Gravity.CENTER);
        horizontal_grid.setAdapter(mAdapter);
        // Clears the centered flag on the first three children the layout manager holds, then sets
        // it on the newly selected child.
        horizontal_grid.setOnChildSelectedListener((parent, child, childPosition, id) -> {
            if(horizontal_grid.getLayoutManager().getChildAt(0) != null) {
                ((CarouselCell) horizontal_grid.getLayoutManager().getChildAt(0)).setCentered(false);
            }

            if(horizontal_grid.getLayoutManager().getChildAt(1) != null) {
                ((CarouselCell) horizontal_grid.getLayoutManager().getChildAt(1)).setCentered(false);
            }

            if(horizontal_grid.getLayoutManager().getChildAt(2) != null) {
                ((CarouselCell) horizontal_grid.getLayoutManager().getChildAt(2)).setCentered(false);
            }

            if (child != null) {
                ((CarouselCell) child).setCentered(true);
            }
        });

    }

    @Override
    public void setData(Channel value, final HBOBaseCardView.HBOCardInterfaceListener selected) {
        super.setData(value, selected);

        // super.setData has just set mChannel, so this is the same list as value.getItems(); the
        // adapter keeps only its filtered copy.
        mAdapter.setItemList(mChannel.getItems());
        mAdapter.notifyDataSetChanged();

        // Preload the top-shelf thumbnails into the image cache
        for (Item item : value.getItems()) {
            Thumbnail carousel_thumb = item.getThumbnail(ThumbnailProfiles.topShelf);

            if (carousel_thumb != null && carousel_thumb.getUrl() != null && !carousel_thumb.getUrl().equals("")) {
                HBOApplication app = ((HBOApplication) mContext.getApplicationContext());
                // The empty listener only makes Volley fetch the bitmap so later loads of the same
                // URL can come from the image cache. The loop covers every item, including those
                // the adapter filtered out.
                app.getImageLoader().get(carousel_thumb.getUrl(), new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer containerImage, boolean b) {
                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                });
            }
        }

        mAdapter.setFocusListener(new HBOBaseCardView.HBOCardInterfaceListener() {
            @Override
            public void onClickedEvent(final Item item) {
                if (selected != null) {
                    selected.onClickedEvent(item);
                }
            }

            @Override
            public void onFocusedEvent(View view) {
                if (selected != null) {
                    // Reports focus with this row view rather than the focused cell, and select
                    // events are dropped.
                    selected.onFocusedEvent(CarouselGridView.this);
                }
            }

            @Override
            public void onSelectEvent(final Item item) {
            }
        });

        horizontal_grid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
          @Override
          public void onGlobalLayout()
            {
                // Waits for a layout pass that has a second child, marks that child centered and
                // resizes it, then removes itself so it runs once. Until then it fires on every
                // layout pass.
                if(horizontal_grid.getLayoutManager().getChildAt(1) != null) {
                    ((CarouselCell) horizontal_grid.getLayoutManager().getChildAt(1)).setCentered(true);
                    ((CarouselCell) horizontal_grid.getLayoutManager().getChildAt(1)).updateSize();
                    horizontal_grid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } }
        });

    }

    @Override
    public void setCount() {
    }

    @Override
    public void setCount(int count) {

    }

    @Override
    public void setItem(int pos) {
        // getItemList must not be null here, so this needs to run after setData.
        int size = ((HBOBaseRowAdapter) this.horizontal_grid.getAdapter()).getItemList().size();
        if (size > 0) {
            // Start in the middle of the endless list, aligned to the first item
            int midRange = Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE / 2) % size;
            horizontal_grid.setSelectedPosition(midRange);
        }
    }

    @Override
    public void selected() {
    }

    @Override
    public void unselected() {
    }

}

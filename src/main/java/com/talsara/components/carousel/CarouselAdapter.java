/*
 * Endless carousel adapter: it reports Integer.MAX_VALUE items whenever a list is set, and maps
 * each position onto the filtered list with a modulo.
 */
package com.talsara.components.carousel;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talsara.components.bases.HBOBaseRowAdapter;
import com.talsara.components.cells.CarouselCell;
import com.talsara.models.Item;
import com.talsara.models.Thumbnail;
import com.talsara.models.ThumbnailProfiles;

import java.util.ArrayList;
import java.util.List;

public class CarouselAdapter extends HBOBaseRowAdapter {


    public CarouselAdapter() {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //inflate your layout and pass it to view holder
        CarouselCell view = new CarouselCell(parent.getContext());
        // The cell is built in code from the parent's context, and SimpleViewHolder casts the view
        // back to CarouselCell.
        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        //setting data to view holder elements
        if (itemList != null && itemList.size() > 0) {
            SimpleViewHolder h = (SimpleViewHolder) holder;
            // Wraps the position: with 5 items, position 12 binds item 2. The size check above
            // keeps the modulo from dividing by zero.
            h.baseGrid.setData(itemList.get(i % itemList.size()), mListener);
        }
    }

    @Override
    public int getItemCount() {
        if (itemList != null) {
            return Integer.MAX_VALUE;
        } else {
            return 0;
        }
    }

    public class SimpleViewHolder extends RecyclerView.ViewHolder {
        private CarouselCell baseGrid;

        public SimpleViewHolder(View itemView) {
            super(itemView);
            baseGrid = (CarouselCell) itemView;
        }

    }

    @Override
    public void setItemList(List<Item> list) {
        if (itemList == null) {
            itemList = new ArrayList<>();
        }

        // Fills its own list rather than keeping the caller's, dropping EXTERNAL items and items
        // without a top-shelf thumbnail.
        itemList.clear();
        for (final Item item : list) {
            if (!"EXTERNAL".equals(item.getItemType())) {
                Thumbnail thumbnail = item.getThumbnail(ThumbnailProfiles.topShelf);
                if (thumbnail != null) {
                    itemList.add(item);
                }
            }
        }
    }
}

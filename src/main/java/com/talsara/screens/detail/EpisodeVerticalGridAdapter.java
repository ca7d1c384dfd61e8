/*
 * Binds a vertical list of episode MovieCells, one per item, each built with the two-argument
 * MovieCell constructor, and reports each click's item to the base adapter's listener. Unlike the
 * horizontal episode row, a cell is selectable only while isContentToPlay is set, and the cell at
 * selectedPosition requests focus as it is bound.
 */
package com.talsara.screens.detail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talsara.components.bases.HBOBaseRowAdapter;
import com.talsara.components.cells.MovieCell;
import com.talsara.models.Item;

import java.util.List;

public class EpisodeVerticalGridAdapter extends HBOBaseRowAdapter {

    private Context mContext;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        return new SimpleViewHolder(new MovieCell(parent.getContext(), true));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (itemList != null && itemList.size() > 0) {
            final SimpleViewHolder simpleHolder = (SimpleViewHolder) holder;
            simpleHolder.baseGrid.setTag(position);
            simpleHolder.baseGrid.isContentToPlay(isContentToPlay);
            // Selectability follows isContentToPlay rather than a separate flag.
            simpleHolder.baseGrid.setSelectable(isContentToPlay);
            simpleHolder.baseGrid.setItemPosition(position);
            simpleHolder.baseGrid.setSelectedPosition(selectedPosition);
            simpleHolder.baseGrid.setData(itemList.get(position % (itemList.size())), mListener, true);
            simpleHolder.baseGrid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click uses the position captured at bind time and reads the list as it
                    // stands when clicked.
                    Item item = itemList.get(position);
                    mListener.onClickedEvent(item);
                }
            });
            // With no header row, position 0 can take focus too.
            if (selectedPosition == position)
                simpleHolder.baseGrid.requestFocus();
        }
    }

    public class SimpleViewHolder extends RecyclerView.ViewHolder {

        private MovieCell baseGrid;

        public SimpleViewHolder(View itemView) {
            super(itemView);
            this.baseGrid = (MovieCell) itemView;
        }
    }

    @Override
    public int getItemCount() {
        if (itemList != null)
            return itemList.size();
        else return 0;
    }

    @Override
    public void setNewItemList(List<Item> itemList) {
        super.setNewItemList(itemList);
    }
}

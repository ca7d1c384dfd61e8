/*
 * Supplies plain movie cells for a non-repeating horizontal row, one cell per item in itemList.
 * Before its data is bound, each cell receives the adapter's selectable, playable and
 * selected-position settings, so these must be set on the adapter before the row is laid out.
 */
package com.talsara.components.horizontal_grid;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talsara.components.bases.HBOBaseCardView;
import com.talsara.components.bases.HBOBaseRowAdapter;
import com.talsara.components.cells.MovieCell;

public class HorizontalGridTitleAdapter extends HBOBaseRowAdapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        HBOBaseCardView cardView = new MovieCell(parent.getContext());
        return new SimpleViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (itemList != null && itemList.size() > 0) {
            SimpleViewHolder holder = (SimpleViewHolder) viewHolder;
            holder.baseGrid.setItemPosition(position);
            holder.baseGrid.setSelectable(isSelectable);
            holder.baseGrid.isContentToPlay(isContentToPlay);
            holder.baseGrid.setSelectedPosition(selectedPosition);
            // getItemCount equals the list size, so the modulo leaves position unchanged here.
            holder.baseGrid.setData(itemList.get(position % itemList.size()), mListener);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every position returns the same value, so all cells share one view type and can be
        // recycled anywhere in the row.
        return itemList != null ? itemList.size() : 0;
    }

    @Override
    public int getItemCount() {
        return itemList != null ? itemList.size() : 0;
    }


    public class SimpleViewHolder extends RecyclerView.ViewHolder {
        private HBOBaseCardView baseGrid;

        public SimpleViewHolder(View itemView) {
            super(itemView);
            this.baseGrid = (HBOBaseCardView) itemView;
        }
    }
}

/*
 * Feeds CharacterCell cards to a horizontal row as an endless list. Whenever a list is set, the
 * count is Integer.MAX_VALUE, and each position shows the entry at position modulo the list size,
 * so the items repeat without end. One view type is used for all positions.
 */
package com.talsara.components.character_shelf;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talsara.components.bases.HBOBaseCardView;
import com.talsara.components.bases.HBOBaseRowAdapter;
import com.talsara.components.cells.CharacterCell;

public class CharacterShelfAdapter extends HBOBaseRowAdapter {
    public class SimpleViewHolder extends RecyclerView.ViewHolder {
        private HBOBaseCardView baseGrid;
        public SimpleViewHolder(View view) {
            super(view);
            baseGrid = (HBOBaseCardView) view;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        CharacterCell view =  new CharacterCell(parent.getContext());
        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The size check keeps the modulo from dividing by zero; with an empty list a bound cell
        // keeps whatever it showed before.
        if (itemList != null && itemList.size() > 0) {
            ((SimpleViewHolder) holder).baseGrid.setData((itemList.get(position % itemList.size())), mListener);
        }
    }

    @Override
    public int getItemCount() {
        return itemList != null ? Integer.MAX_VALUE : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }
}

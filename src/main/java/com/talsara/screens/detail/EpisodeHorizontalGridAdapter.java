/*
 * Feeds a horizontal row of episode MovieCells, one per item, and wires each cell's click to the
 * base adapter's listener with the item at that position. Selection goes out through a static
 * listener list shared by every instance, so each registered listener hears
 * setSelectedEpisodePosition from whichever adapter calls it. The selected position and the
 * isToSelect flag reach a cell only when it is bound.
 */
package com.talsara.screens.detail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talsara.components.bases.HBOBaseRowAdapter;
import com.talsara.components.cells.MovieCell;
import com.talsara.models.Item;

import java.util.ArrayList;
import java.util.List;

public class EpisodeHorizontalGridAdapter extends HBOBaseRowAdapter {

    public static interface HBOEpisodeSelectedListener {
        public void onSelectPosition(int position);
    }

    /**
     * Because the list is static, a registration outlives any one adapter and keeps receiving
     * calls until removeHBOEpisodeSelectedListener is called for it.
     */
    protected static List<HBOEpisodeSelectedListener> mHBOEpisodeSelectedListeners = new ArrayList<HBOEpisodeSelectedListener>();
    public boolean isToSelect = true;
    private Context mContext;

    public void setToSelect(boolean isToSelect) {
        this.isToSelect = isToSelect;
    }

    public static void addHBOEpisodeSelectedListener(HBOEpisodeSelectedListener listener) {
        // A listener that is already registered is not added again, so each one is called at most
        // once per selection.
        if (!mHBOEpisodeSelectedListeners.contains(listener))
            mHBOEpisodeSelectedListeners.add(listener);
    }

    public static void removeHBOEpisodeSelectedListener(HBOEpisodeSelectedListener listener) {
        mHBOEpisodeSelectedListeners.remove(listener);
    }

    public void setSelectedEpisodePosition(int p) {
        // The position is stored for later binds and listeners are told, but no rebind is
        // triggered. Cells already on screen keep their old selected state until they are bound
        // again.
        selectedPosition = p;
        if (mHBOEpisodeSelectedListeners != null && mHBOEpisodeSelectedListeners.size() > 0) {
            for (HBOEpisodeSelectedListener listener : mHBOEpisodeSelectedListeners)
                listener.onSelectPosition(p);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        return new SimpleViewHolder(new MovieCell(parent.getContext()));
    }

    public void setNewItemList(List<Item> itemList, int r) {
        super.setNewItemList(itemList);
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (itemList != null && itemList.size() > 0) {
            final SimpleViewHolder simpleHolder = (SimpleViewHolder) holder;
            simpleHolder.baseGrid.setTag(position);
            simpleHolder.baseGrid.isContentToPlay(isContentToPlay);
            simpleHolder.baseGrid.setSelectable(isToSelect);
            simpleHolder.baseGrid.setEpisodeInSerie(true);
            simpleHolder.baseGrid.setItemPosition(position);
            simpleHolder.baseGrid.setSelectedPosition(selectedPosition);
            // The modulo keeps the index within the list; with no header row, position and index
            // coincide.
            simpleHolder.baseGrid.setData(itemList.get(position % (itemList.size())), mListener, true);
            simpleHolder.baseGrid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click reads the position captured at bind time without the modulo,
                    // against the list as it stands when the click happens.
                    Item item = itemList.get(position);
                    mListener.onClickedEvent(item);
                }
            });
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
}

/*
 * Backs a vertical collection list in which adapter position 0 is a header cell showing the title
 * and limited-mode flag, and each later position shows one item from itemList, shifted by one. The
 * setters only store flags that onBindViewHolder reads, so a change shows on the next bind.
 * updateList copies changed bookmarks into the held items and refreshes just those rows, keeping
 * the one-row header offset.
 */
package com.talsara.screens.collection_list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talsara.components.bases.HBOBaseCardView;
import com.talsara.components.bases.HBOBaseRowAdapter;
import com.talsara.components.cells.MovieCell;
import com.talsara.components.cells.VerticalListTopCell;
import com.talsara.models.Item;

import java.util.List;

public class CollectionListAdapter extends HBOBaseRowAdapter {

    private Context mContext;
    private String title_string;
    private HBOBaseCardView.HBOCardInterfaceListener mListenerHide;
    private boolean isKids = false;
    private boolean RW = false;
    private boolean limitedMode = false;

    public void setmListenerHide(HBOBaseCardView.HBOCardInterfaceListener mListenerHide) {
        this.mListenerHide = mListenerHide;
    }

    public void setRW(boolean RW) {
        this.RW = RW;
    }

    public void setKids(boolean kids) {
        isKids = kids;
    }

    public void setTitleString(String title_string) {
        this.title_string = title_string;
    }

    public void setLimitedMode(boolean limitedMode) {
        this.limitedMode = limitedMode;
    }

    public boolean isLimitedMode() {
        return this.limitedMode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        if (viewType == 0) {
            return new TopViewHolder(new VerticalListTopCell(parent.getContext()));
        } else {
            return new SimpleViewHolder(new MovieCell(parent.getContext()));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TopViewHolder) {
            TopViewHolder topHolder = (TopViewHolder) holder;
            topHolder.baseGrid.setData(title_string, limitedMode, mListenerHide);
            // Left focus is enabled only when the list holds fewer than five items, since the
            // count includes the header row.
            topHolder.baseGrid.setLeftFocus(getItemCount() < 6);
            topHolder.baseGrid.setKidMode(isKids, RW);
        } else if (itemList != null && itemList.size() > 0) {
            int itemPosition = 0;
            // The adapter position is one ahead of the list index because of the header. For
            // example, position 3 in a 10-item list reads index 2, and the modulo and min keep the
            // index inside the list.
            if (position - 1 >= 0) {
                itemPosition = Math.min((position - 1) % itemList.size(), itemList.size() - 1);
            }
            final SimpleViewHolder simpleHolder = (SimpleViewHolder) holder;
            simpleHolder.baseGrid.setItemPosition(position);
            simpleHolder.baseGrid.setData(itemList.get(itemPosition), mListenerHide, true);
            // Only positions above 0 can request focus here, because 0 is the header.
            if (selectedPosition > 0 && position == selectedPosition)
                simpleHolder.baseGrid.requestFocus();
        }
    }

    public void updateList(List<Item> updatedItems) {
        // Items are matched by guid, and only a differing bookmark is written back. The inner loop
        // stops at the first match, so a later entry in updatedItems with the same guid is
        // ignored.
        for (int i = 0; i < itemList.size(); i++) {
            for (Item item : updatedItems) {
                if (item.getGuid().equals(itemList.get(i).getGuid())) {
                    if (item.getBookmark() != itemList.get(i).getBookmark()) {
                        itemList.get(i).setBookmark(item.getBookmark());
                        // List index i sits at adapter position i + 1 because of the header row.
                        notifyItemChanged(i + 1);
                    }
                    break;
                }
            }
        }
    }

    public class SimpleViewHolder extends RecyclerView.ViewHolder {

        private MovieCell baseGrid;

        public SimpleViewHolder(View itemView) {
            super(itemView);
            this.baseGrid = (MovieCell) itemView;
        }
    }

    public class TopViewHolder extends RecyclerView.ViewHolder {

        private VerticalListTopCell baseGrid;

        public TopViewHolder(View itemView) {
            super(itemView);
            this.baseGrid = (VerticalListTopCell) itemView;
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields no rows at all, not even the header. An empty list still yields the
        // header alone.
        if (itemList != null)
            return itemList.size() + 1;
        else return 0;
    }
}

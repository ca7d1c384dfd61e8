/*
 * Feeds a RecyclerView list whose position 0 is a header cell and whose later positions each show
 * one Item from the base class's itemList, at index position minus one. One edit-mode flag is
 * shared by every row. The header and item cells both toggle it and call notifyDataSetChanged, so
 * all rows rebind in the new mode. Focus and click events go out through HBOItemClickedListener.
 * The adapter position of the last focused row is kept so that a rebind can give focus back to it.
 */
package com.talsara.screens.watchlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talsara.components.bases.HBOBaseCardView;
import com.talsara.components.bases.HBOBaseRowAdapter;
import com.talsara.components.cells.VerticalListTopCell;
import com.talsara.components.cells.WatchListCell;
import com.talsara.models.Item;

import java.util.List;

public class WatchListAdapter extends HBOBaseRowAdapter {
    /**
     * The focus callbacks call this without a null check, so it must be set before any row can
     * take focus.
     */
    private HBOItemClickedListener mHBOItemClickedListener;
    private String title_string;
    private boolean isEditMode = false;
    /**
     * Adapter position of the last focused item row. 0 means the header or nothing; any value
     * above 0 makes that row request focus when it is bound again.
     */
    private int mPosition = 0;
    private Context mContext;

    public void setHBOItemClickedListener(HBOItemClickedListener hboItemClickedListener) {
        mHBOItemClickedListener = hboItemClickedListener;
    }

    public void setTitleString(String title) {
        title_string = title;
    }

    public void setEditMode(boolean istEdit)
    {
        isEditMode = istEdit;
    }

    public boolean isEditMode()
    {
        return isEditMode;
    }

    @Override
    public void setItemList(List<Item> itemList) {

        // Keeps the remembered focus inside the new list: with 3 items the last item row is
        // position 3, so a saved 7 becomes 3.
        if (mPosition > itemList.size())
            mPosition = itemList.size();

        setItemList(itemList, null);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        RecyclerView.ViewHolder viewHolder;
        // getItemViewType returns the position itself, so only position 0 gets the header cell and
        // every other position gets a WatchListCell.
        if (viewType == 0) {
            VerticalListTopCell baseGrid = new VerticalListTopCell(parent.getContext());
            viewHolder = new TopViewHolder(baseGrid);
        } else {
            WatchListCell baseGrid = new WatchListCell(parent.getContext());
            viewHolder = new SimpleViewHolder(baseGrid);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof TopViewHolder) {
            final TopViewHolder topViewHolder = (TopViewHolder) holder;
            topViewHolder.baseGrid.setEditData(title_string, isEditMode, new HBOBaseCardView.HBOWatchEditInterfaceListener() {
                @Override
                public void onClickedEvent() {
                    // notifyDataSetChanged rebinds every row so each cell shows the flipped mode.
                    if(isEditMode)
                        isEditMode = false;
                    else
                        isEditMode = true;
                    notifyDataSetChanged();
                }

                @Override
                public void onFocusedEvent() {
                    // Focusing the header clears the remembered row so no item takes focus back on
                    // the next rebind.
                    mPosition = 0;
                    mHBOItemClickedListener.onItemFocused(null, 0);
                }
            });
            // Left focus is enabled only while the list holds fewer than five items, since the
            // count includes the header.
            topViewHolder.baseGrid.setLeftFocus(getItemCount() < 6 ? true : false);
        } else if (itemList != null && itemList.size() > 0) {
            //Clamp position to an item index (position 0 is the header)
            int curentPos = 0;
            // Example: with 4 items, position 3 maps to index 2.
            if (position - 1 >= 0) {
                curentPos = position - 1;
                curentPos = curentPos % itemList.size();
                curentPos = Math.min(curentPos, itemList.size() - 1);
            }

            final SimpleViewHolder viewHolder = (SimpleViewHolder) holder;
            viewHolder.baseGrid.setItemPosition(position);
            viewHolder.baseGrid.setCurentItem(itemList.get(curentPos), isEditMode, new HBOBaseCardView.HBOWatchEditInterfaceListener() {
                @Override
                public void onClickedEvent() {
                    if(isEditMode)
                        isEditMode = false;
                    else
                        isEditMode = true;
                    notifyDataSetChanged();
                }

                @Override
                public void onFocusedEvent() {
                    // Stores the adapter position, not the list index, matching the numbering
                    // checked by the focus restore at the end of this method.
                    mPosition = position;
                    mHBOItemClickedListener.onItemFocused(null, position);
                }
            });
            viewHolder.baseGrid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int curentPos = 0;
                    // Repeats the bind-time mapping from the captured position when the click
                    // happens.
                    if (position - 1 < 0) {
                        curentPos = 0;
                    } else {
                        curentPos = position - 1;
                        curentPos = curentPos % itemList.size();
                        curentPos = Math.min(curentPos, itemList.size() - 1);
                    }
                    Item item = itemList.get(curentPos);
                    if (mHBOItemClickedListener != null) {
                        mHBOItemClickedListener.onItemClicked(item, isEditMode);
                    }
                }
            });
            // selectedPosition comes from the base class; above 0 it names an item row that takes
            // focus when bound.
            if (selectedPosition > 0 && position == selectedPosition) {
                viewHolder.baseGrid.requestFocus();
            }
        }

        // The cast holds because only position 0 is a header, and an mPosition above 0 never
        // points at it.
        if (mPosition > 0 && mPosition == position)
            ((SimpleViewHolder) holder).baseGrid.requestFocus();
    }

    public class TopViewHolder extends RecyclerView.ViewHolder {
        private VerticalListTopCell baseGrid;

        public TopViewHolder(View itemView) {
            super(itemView);
            baseGrid = (VerticalListTopCell) itemView;
        }
    }

    public class SimpleViewHolder extends RecyclerView.ViewHolder {
        private WatchListCell baseGrid;

        public SimpleViewHolder(View itemView) {
            super(itemView);
            baseGrid = (WatchListCell) itemView;
        }
    }

    @Override
    public int getItemCount() {
        if (itemList != null) {
            // The extra row is the header, so an empty list still shows the header, while a null
            // list shows nothing.
            return itemList.size() + 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Positions passed out count the header as 0; this adapter always passes a null item to
     * onItemFocused.
     */
    public interface HBOItemClickedListener {
        void onItemFocused(Item item, int pos);

        void onItemClicked(Item item, boolean isEdit);
    }
}

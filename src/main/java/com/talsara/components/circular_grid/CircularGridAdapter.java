/*
 * Feeds a row of cards that can repeat endlessly. The row is the items, plus an optional logo cell
 * in front and an optional see-all cell at the end. Adapter positions are folded onto that
 * sequence with modulo. getItemViewType returns the folded slot, and onCreateViewHolder turns the
 * slot into a logo, see-all, category or movie cell. onBindViewHolder then fills the cell,
 * shifting item indexes by one when a logo is present. setLogoItem, setSeeAllItem and setCategory
 * decide view types and counts, so they take effect only for cells created or bound after they are
 * set.
 */
package com.talsara.components.circular_grid;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talsara.components.bases.HBOBaseCardView;
import com.talsara.components.bases.HBOBaseRowAdapter;
import com.talsara.components.cells.CategoriesCell;
import com.talsara.components.cells.LogoCell;
import com.talsara.components.cells.MovieCell;
import com.talsara.components.cells.SeeAllCell;
import com.talsara.models.Item;

public class CircularGridAdapter extends HBOBaseRowAdapter {

    private boolean isCategory = false;
    /**
     * Only stored and returned here; it plays no part in counts or binding.
     */
    private int realItemCount = 0;
    /**
     * When true, the see-all cell is bound as not focusable.
     */
    private boolean isCurrentShelf = false;
    private Item seeAllItem = null;
    private Item logoItem = null;

    public int getRealItemCount() {
        return realItemCount;
    }

    public void setRealItemCount(int count) {
        realItemCount = count;
    }

    public void setCurrentShelf(boolean f) {
        isCurrentShelf = f;
    }

    public void setCategory(boolean flag) {
        isCategory = flag;
    }

    public void setSeeAllItem(Item item) {
        seeAllItem = item;
    }

    public void setLogoItem(Item item) {
        logoItem = item;
    }

    // items plus the optional logo cell and "see all" cell
    public int getCompleteSize() {
        return itemList.size() + (logoItem == null ? 0 : 1) + (seeAllItem == null ? 0 : 1);
    }

    /**
     * Clears the optional cells and the category flag so the adapter can be reused; realItemCount
     * and isCurrentShelf keep their values.
     */
    public void reset() {
        isCategory = false;
        seeAllItem = null;
        logoItem = null;
    }

    /**
     * Returns an index into itemList, not an adapter position, so the logo offset is not included.
     * Equality is tried first, then a match on guid; -1 means no match or null input.
     */
    public int findItemPosition(Item item) {
        int position = -1;
        if (itemList == null || item == null) return -1;

        if (itemList.contains(item)) {
            position = itemList.indexOf(item);
        } else {
            for (int i = 0; i < itemList.size(); i++) {
                if (itemList.get(i).getGuid().equals(item.getGuid())) {
                    position = i;
                    break;
                }
            }
        }

        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        HBOBaseCardView cardView = null;
        // viewType is the folded slot from getItemViewType, so the last slot is the see-all cell
        // and slot 0 is the logo cell when those items are set.
        if (viewType == getCompleteSize() - 1 && null != seeAllItem) {
            cardView = new SeeAllCell(parent.getContext());
        }  else if (0 == viewType && null != logoItem) {
            cardView = new LogoCell(parent.getContext());
        } else if(isCategory) {
            cardView = new CategoriesCell(parent.getContext());
        } else {
            cardView = new MovieCell(parent.getContext());
        }
        return new SimpleViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (itemList != null && itemList.size() > 0) {
            SimpleViewHolder holder = (SimpleViewHolder) viewHolder;

            if (holder.baseGrid instanceof LogoCell && null != logoItem) {
                holder.baseGrid.setData(logoItem, mListener);
            } else if (holder.baseGrid instanceof SeeAllCell && null != seeAllItem){
                // The see-all cell takes focus only when the row has six or more slots and is not
                // the current shelf; for example, 4 items plus a see-all give 5 slots and a
                // non-focusable cell.
                boolean isFocusable = getCompleteSize() < 6 ? false : true;
                isFocusable = isCurrentShelf ? false : isFocusable;
                ((SeeAllCell) holder.baseGrid).setData(seeAllItem, isFocusable, mListener);
            } else {
                // With 5 items, a logo and a see-all there are 7 slots; position 15 folds to slot
                // 1, and removing the logo offset gives itemList index 0.
                holder.baseGrid.setData(itemList.get(position % getCompleteSize() - (logoItem == null ? 0 : 1)), mListener);
                holder.baseGrid.setItemPosition(position % getCompleteSize());
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // -1 only when there is no list, in which case getItemCount is 0 and no view is created.
        return itemList != null ? position % getCompleteSize() : -1;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if(itemList != null){
            // large enough rows scroll endlessly
            count = getCompleteSize() >= 6 ? Integer.MAX_VALUE : getCompleteSize();
        }
        return count;
    }


    public class SimpleViewHolder extends RecyclerView.ViewHolder {
        private HBOBaseCardView baseGrid;

        public SimpleViewHolder(View itemView) {
            super(itemView);
            this.baseGrid = (HBOBaseCardView) itemView;
        }
    }
}

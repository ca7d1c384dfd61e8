/*
 * Holds the ordered channel rows of a vertical home grid and builds one row view per position.
 * setItemList drops null or empty channels and pulls out one channel whose header category
 * contains "character shelf" and one containing "carousel", ignoring case; if several match, the
 * last one wins. The list is then ordered as carousel, shelf, recently watched row, then the rest.
 * The two flags fix those leading slots, and setRecently_viewed, onCreateViewHolder and
 * onBindViewHolder all recompute the same slot indices from them.
 */
package com.talsara.screens.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talsara.components.bases.HBOBaseCardView;
import com.talsara.components.bases.HBOBaseRowView;
import com.talsara.components.carousel.CarouselGridView;
import com.talsara.components.character_shelf.CharacterShelfView;
import com.talsara.components.circular_grid.CircularGridTitleView;
import com.talsara.models.Channel;
import com.talsara.models.Item;
import com.talsara.screens.settings.SettingsManager;

import java.util.ArrayList;
import java.util.List;

public class HomeHBOVerticalGridViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Set only by setItemList; together with carousel it decides how many fixed slots come before
     * the recently watched row.
     */
    private boolean character_shelf = false;
    /**
     * Only stored here; read back by callers through getSelectedPosition.
     */
    private int selectedPosition = -1;
    private Channel _recently_watched = null;

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Only the first argument is kept; onBindViewHolder consumes the flag once, on the next bind
     * of the recently watched row.
     */
    public void setRWUpdate(boolean RWUpdate, boolean setRWFocus) {
        isRWUpdate = RWUpdate;
    }

    private boolean isRWUpdate = false;
    private boolean carousel = false;

    /**
     * Clears the list and both flags on every call, so a null or empty list leaves the adapter
     * empty. Example: [A carousel, B, C character shelf] gives [A, C, B]; with a stored recently
     * watched row R it gives [A, C, R, B].
     */
    public void setItemList(List<Channel> _list) {
        itemList.clear();
        character_shelf = false;
        carousel = false;
        if (_list != null && _list.size() > 0) {
            Channel sp = null;
            Channel co = null;
            for (Channel c : _list) {
                if (c != null && c.getItems() != null && c.getItems().size() > 0) {
                    if (c.getHeader().getCategory() != null && c.getHeader().getCategory().toLowerCase().contains("Character Shelf".toLowerCase())) {
                        character_shelf = true;
                        sp = c;
                    } else if (c.getHeader().getCategory() != null && c.getHeader().getCategory().toLowerCase().contains("Carousel".toLowerCase())) {
                        carousel = true;
                        co = c;
                    } else {
                        itemList.add(c);
                    }
                }
            }
            if (carousel) {
                itemList.add(0, co);
            }
            if (character_shelf) {
                itemList.add((carousel ? 1 : 0), sp);
            }
            // The recently watched row is re-inserted only after setRecently_viewed has accepted a
            // channel with items.
            if (_recently_watched != null && recently_viewed) {
                itemList.add((carousel ? 1 : 0) + (character_shelf ? 1 : 0), _recently_watched);
            }
        }

    }

    private boolean recently_viewed = false;

    public void setRecently_viewed(Context ctx, Channel _list) {
        if (_list == null) {
            return;
        }
        if (SettingsManager.isIsKidsHidden(ctx) && !SettingsManager.isKidsMode()) {
            List<Item> itemsK = new ArrayList<>();
            if (_list.getItems() != null) {
                for (Item i : _list.getItems()) {
                    itemsK.add(i);
                }
            }
            _list.setItems((ArrayList<Item>) itemsK);
        }

        if (_list == null || _list.getItems() == null || _list.getItems().size() <= 0) {
            return;
        }
        // Slot after the carousel and shelf rows, e.g. 2 when both exist and 0 when neither does.
        int pos = (carousel ? 1 : 0) + (character_shelf ? 1 : 0);
        // With an empty list the row is only stored, and setItemList inserts it later.
        if (itemList.size() > 0) {
            // Replaces the row placed by an earlier call instead of adding a second one.
            if (recently_viewed) {
                itemList.remove(pos);
            }
            itemList.add(pos, _list);
        }
        _recently_watched = _list;
        // The first recently watched row is a new row in the list, not a changed one.
        if (recently_viewed || itemList.size() == 0) notifyItemChanged(pos); else notifyItemInserted(pos);
        recently_viewed = true;
    }

    protected boolean isKid = false;

    public void isKid(boolean k) {
        isKid = k;
    }

    private HBOBaseCardView.HBOCardInterfaceListener mListener;

    public void setFocusListener(HBOBaseCardView.HBOCardInterfaceListener l) {
        mListener = l;
    }

    private HBOBaseCardView.HBOCardInterfaceListener mListenerRecently;

    public void setFocusRecentListener(HBOBaseCardView.HBOCardInterfaceListener l) {
        mListenerRecently = l;
    }

    private List<Channel> itemList = new ArrayList<Channel>();

    // The view type is the position, so the row view is chosen by position
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // Because view types equal positions, the carousel view is only made for position 0 and
        // the shelf view only for the slot after it.
        if (viewType == 0 && carousel) {
            view = new CarouselGridView(parent.getContext());
        } else if (character_shelf && viewType == (carousel ? 1 : 0)) {
            view = new CharacterShelfView(parent.getContext());
        } else {
            view = new CircularGridTitleView(parent.getContext());
        }
        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (itemList.size() > position) {
            // True only at the recently watched slot, e.g. position 1 when a carousel exists but
            // no shelf.
            boolean isRW = recently_viewed && position == (carousel ? 1 : 0) + (character_shelf ? 1 : 0);
            SimpleViewHolder simpleHolder = (SimpleViewHolder) holder;
            if (simpleHolder.baseGrid instanceof CircularGridTitleView) {
                // Refreshes the shelf once and clears the flag, so later binds skip the refresh
                // until setRWUpdate(true, ...) is called again.
                if (isRWUpdate && isRW) {
                    ((CircularGridTitleView) simpleHolder.baseGrid).updateShelf();
                    isRWUpdate = false;
                }
                ((CircularGridTitleView) simpleHolder.baseGrid).setRecentWatchedItem(isRW);
                ((CircularGridTitleView) simpleHolder.baseGrid).setData(itemList.get(position), isRW, isRW ? mListenerRecently : mListener);
            } else {
                simpleHolder.baseGrid.setData(itemList.get(position), mListener);
            }
            // Each bind resets the row to its first item.
            simpleHolder.baseGrid.setItem(0);
        }
    }

    public class SimpleViewHolder extends RecyclerView.ViewHolder {
        private HBOBaseRowView baseGrid;

        public SimpleViewHolder(View itemView) {
            super(itemView);
            // Every view made in onCreateViewHolder must be an HBOBaseRowView or this cast fails.
            baseGrid = (HBOBaseRowView) itemView;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return itemList != null ? itemList.size() : 0;
    }
}

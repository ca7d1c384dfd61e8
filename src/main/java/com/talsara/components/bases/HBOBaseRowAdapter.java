/*
 * Base RecyclerView adapter holding a row's item list, card listener and selection flags. The list
 * of selected-item listeners is static, so all adapter instances share it, and setSelectedPosition
 * on any adapter notifies every registered listener.
 */
package com.talsara.components.bases;

import androidx.recyclerview.widget.RecyclerView;

import com.talsara.models.Item;

import java.util.ArrayList;
import java.util.List;

public abstract class HBOBaseRowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Duplicates are ignored on add, and listeners stay registered until removed explicitly,
     * because the list lives as long as the class.
     */
    protected static List<HBOItemSelectedListener> mHBOItemSelectedListeners = new ArrayList<>();

    protected List<Item> itemList;

    protected boolean isContentToPlay;

    protected HBOBaseCardView.HBOCardInterfaceListener mListener;

    protected int selectedPosition  = -1;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    protected boolean isSelectable = false;




    public List<Item> getItemList() {
        return itemList;
    }

    public static void addHBOItemSelectedListener(HBOItemSelectedListener listener) {
        if (!mHBOItemSelectedListeners.contains(listener)) {
            mHBOItemSelectedListeners.add(listener);
        }
    }

    public static void removeHBOItemSelectedListener(HBOItemSelectedListener listener) {
        if (mHBOItemSelectedListeners.contains(listener)) {
            mHBOItemSelectedListeners.remove(listener);
        }
    }

    public void isContentToPlay(boolean value) {
        isContentToPlay = value;
    }
    public void isSelectable(boolean value) {
        isSelectable = value;
    }
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Each registered listener gets the same position, in registration order.
        if (mHBOItemSelectedListeners != null && mHBOItemSelectedListeners.size() > 0) {
            for (HBOItemSelectedListener listener : mHBOItemSelectedListeners) {
                listener.onSelectPosition(position);
            }
        }
    }

    public void setNewItemList(List<Item> newList){
        itemList = newList;
    }
    public void setItemList(List<Item> list) {
        if (itemList == null)
            itemList = new ArrayList<>();

        // The argument is kept by reference, so a later addItemList appends to the caller's own
        // list.
        itemList = list;
    }

    public void setItemList(List<Item> list,
                            HBOBaseCardView.HBOCardInterfaceListener callback) {
        if (itemList == null)
            itemList = new ArrayList<Item>();

        itemList = list;
        mListener = callback;
    }

    public void addItemList(List<Item> list) {
        // A fresh ArrayList is used only when no list is set yet; the list argument must not be
        // null.
        if (itemList == null)
            itemList = new ArrayList<Item>();

        itemList.addAll(list);
    }

    public int getItemListSize() {
        if (itemList != null) {
            return itemList.size();
        }

        // -1 means no list has been set, as distinct from 0 for an empty list.
        return -1;
    }

    public void setFocusListener(HBOBaseCardView.HBOCardInterfaceListener listener) {
        this.mListener = listener;
    }

    public HBOBaseCardView.HBOCardInterfaceListener getmListener() {
        return mListener;
    }

    //region Listeners
    public interface HBOItemSelectedListener
    {
        void onSelectPosition(final int position);
    }
    //endregion
}

/*
 * Builds a column of season buttons for a series detail screen, where item 0 acts as the
 * start-watching button and later items as seasons. Clicks, focus changes and season selection go
 * to a single HBOSeasonClickListener, and each call is skipped while it is null.
 * setSelectedPosition rebinds every row so that only the selected button shows as selected.
 * Binding casts the parent context to an Activity whose application is an HBOApplication, because
 * the localized texts are read through it.
 */
package com.talsara.screens.detail;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.talsara.HBOApplication;
import com.talsara.R;
import com.talsara.components.bases.HBOBaseRowAdapter;
import com.talsara.components.cells.SerieSeasonButton;
import com.talsara.models.Item;
import com.talsara.utils.Tools;

import java.util.List;

public class SeasonsGridAdapter extends HBOBaseRowAdapter {

    public interface HBOSeasonClickListener {
        public void onSeasonClick(List<Item> itemList, int position);

        public void onSaisonFocused(SerieSeasonButton button, int position);

        public void onSerieOverviewClick();

        public void onStartWatchingClick(List<Item> itemList, int position);
    }

    /**
     * Holds one listener only; addHBOSeasonClickListener replaces any earlier one instead of
     * adding to it.
     */
    protected HBOSeasonClickListener mHBOSeasonClickListener;
    private Context mContext;

    public void addHBOSeasonClickListener(HBOSeasonClickListener listener) {
        this.mHBOSeasonClickListener = listener;
    }

    @Override
    public void setSelectedPosition(int p) {
        selectedPosition = p;
        // A full rebind is needed so that the previously selected button also clears its selected
        // state.
        notifyDataSetChanged();
    }

    /**
     * Fires the season callback for a position without a tap. Unlike a tap, position 0 here goes
     * to onSeasonClick rather than onStartWatchingClick.
     */
    public void onClickSeason(int position) {
        if (mHBOSeasonClickListener != null) mHBOSeasonClickListener.onSeasonClick(itemList, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        return new SeasonsGridAdapter.SimpleViewHolder(new SerieSeasonButton(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (itemList != null && itemList.size() > 0) {

            final SimpleViewHolder simpleHolder = (SimpleViewHolder) holder;
            simpleHolder.baseGrid.setFocusable(true);
            simpleHolder.baseGrid.setSelected(position == selectedPosition);
            // Blocking descendant focus makes the button take D-pad focus as a single unit.
            simpleHolder.baseGrid.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            // The height and top margin come from dimension resources, so every bind resets the
            // button to the same size.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    mContext.getResources().getDimensionPixelSize(R.dimen.serie_season_btn_height));
            params.topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.serie_btn_margin);

            // An episode item shows a localized short season/episode label instead of its title,
            // built by replacing {season} and {episode} in the template.
            if (Tools.getItemType(itemList.get(position)) != null && Tools.getItemType(itemList.get(position)).equalsIgnoreCase("episode")) {
                String text = ((HBOApplication) (mContext.getApplicationContext())).getLocals()
                        .getText("series.seasonEpisode.short").replace("{season}", "" + itemList.get(position).getSeason())
                        .replace("{episode}", "" + itemList.get(position).getEpisodeInSeason());
                // The third argument is true when position is 0 and the title equals the localized
                // start-watching text, or when the label contains a slash. Because && binds
                // tighter than ||, the slash check applies at any position.
                simpleHolder.baseGrid.setButtonData(
                        text,
                        position,
                        position == 0 && ((HBOApplication) ((Activity) mContext).getApplication()).getLocals()
                                .getText("series.startWatching").equalsIgnoreCase(itemList.get(position).getTitle()) || text.contains("/"));
            } else {
                // Same rule for non-episode items, with the item's own title used as the label and
                // for the slash check.
                simpleHolder.baseGrid.setButtonData(
                        itemList.get(position).getTitle(),
                        position,
                        position == 0 && ((HBOApplication) ((Activity) mContext).getApplication()).getLocals()
                                .getText("series.startWatching").equalsIgnoreCase(itemList.get(position).getTitle())
                                || (Tools.getItemType(itemList.get(position)) != null && Tools.getItemType(itemList.get(position)).equalsIgnoreCase("episode"))
                                || itemList.get(position).getTitle().contains("/"));
            }
            simpleHolder.baseGrid.setLayoutParams(params);
            simpleHolder.baseGrid.setTag(position);
            simpleHolder.baseGrid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Position 0 is the start-watching entry, so its tap reports index 0 through
                    // onStartWatchingClick; every other position goes to onSeasonClick.
                    if (position == 0) {
                        if (mHBOSeasonClickListener != null) mHBOSeasonClickListener.onStartWatchingClick(itemList, 0);
                    } else {
                        if (mHBOSeasonClickListener != null) mHBOSeasonClickListener.onSeasonClick(itemList, position);
                    }
                }
            });
            simpleHolder.baseGrid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    // The button's focused look is updated before the listener is told about the
                    // focus change.
                    simpleHolder.baseGrid.setFocused(b);
                    if (mHBOSeasonClickListener != null) mHBOSeasonClickListener.onSaisonFocused(((SerieSeasonButton) view), position);
                }
            });
        }
    }

    public class SimpleViewHolder extends RecyclerView.ViewHolder {
        private SerieSeasonButton baseGrid;

        public SimpleViewHolder(View itemView) {
            super(itemView);
            this.baseGrid = (SerieSeasonButton) itemView;
        }
    }

    @Override
    public int getItemCount() {
        if (itemList != null)
            return itemList.size();
        else return 0;
    }

    /**
     * Needs a non-empty list. It changes item 0's title in place without notifying the adapter, so
     * the button shows the new title only after its next bind.
     */
    public void setFirstButtonTitle(String title) {
        itemList.get(0).setTitle(title);
    }
}

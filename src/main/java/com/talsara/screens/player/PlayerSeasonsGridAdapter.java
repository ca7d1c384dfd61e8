/*
 * Recycler adapter that shows each item as a season button, marks the selected row, and reports
 * clicks and focus changes to one listener. onCreateViewHolder saves the context that binding then
 * needs for dimensions and localized text, so it must run before any bind. Episode items get a
 * label from a season-episode template and other items show their title. A picto flag is set for
 * the start-watching row or for a label with a slash.
 */
package com.talsara.screens.player;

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

public class PlayerSeasonsGridAdapter extends HBOBaseRowAdapter
{
    /**
     * One listener at a time: adding another replaces it, and with none set, clicks and focus
     * changes only update the button.
     */
    protected HBOPlayerSeasonClickListener mHBOSeasonClickListener;
    private Context mContext;

    public PlayerSeasonsGridAdapter()
    {
    }

    public void addHBOSeasonClickListener(HBOPlayerSeasonClickListener listener)
    {
        mHBOSeasonClickListener = listener;
    }

    /**
     * Fires the same callback as clicking row i, with the whole list; i is not range-checked here.
     */
    public void onClickSeason(int i)
    {
        if(mHBOSeasonClickListener != null)
            mHBOSeasonClickListener.onSeasonClick(itemList, i);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewholder, final int position)
    {
        // A null or empty list leaves the holder unbound.
        if(itemList != null && itemList.size() > 0)
        {
            SimpleViewHolder simpleviewholder = (SimpleViewHolder)viewholder;
            simpleviewholder.baseGrid.setFocusable(true);
            // selectedPosition is inherited; -1 matches no row, so nothing looks selected.
            simpleviewholder.baseGrid.setSelected(position == selectedPosition);
            // The button itself takes focus, never its child views.
            simpleviewholder.baseGrid.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            // mContext is set in onCreateViewHolder, so it is always filled before any bind.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, mContext.getResources().getDimensionPixelSize(R.dimen.serie_season_btn_height));
            params.topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.serie_btn_margin);
            // A null item type goes to the title branch.
            if(Tools.getItemType(itemList.get(position)) != null && Tools.getItemType(itemList.get(position)).equalsIgnoreCase("episode"))
            {
                // Both placeholders are filled from the item; for example, season 2, episode 5
                // turns "{season}" into 2 and "{episode}" into 5.
                String title = ((HBOApplication)mContext.getApplicationContext()).getLocals().getText("series.seasonEpisode.short").replace("{season}", String.valueOf(itemList.get(position).getSeason())).replace("{episode}", String.valueOf(itemList.get(position).getEpisodeInSeason()));
                boolean withPicto;
                // The context must be an Activity for this cast. The first row gets the picto when
                // its title equals the localized start-watching text; otherwise a slash in the
                // label sets it.
                if(position == 0 && ((HBOApplication)((Activity)mContext).getApplication()).getLocals().getText("series.startWatching").equalsIgnoreCase(itemList.get(position).getTitle()))
                    withPicto = true;
                else
                    withPicto = title.contains("/");
                simpleviewholder.baseGrid.setButtonData(title, position, withPicto);
            } else
            {
                String title = itemList.get(position).getTitle();
                boolean withPicto;
                // Same start-watching check; otherwise the flag follows a slash in the title,
                // which must not be null.
                if(position == 0 && ((HBOApplication)((Activity)mContext).getApplication()).getLocals().getText("series.startWatching").equalsIgnoreCase(itemList.get(position).getTitle()))
                    withPicto = true;
                else
                if(Tools.getItemType(itemList.get(position)) != null && Tools.getItemType(itemList.get(position)).equalsIgnoreCase("episode"))
                    withPicto = true;
                else
                    withPicto = itemList.get(position).getTitle().contains("/");
                simpleviewholder.baseGrid.setButtonData(title, position, withPicto);
            }
            simpleviewholder.baseGrid.setLayoutParams(params);
            simpleviewholder.baseGrid.setTag(position);
            // The listeners capture position from this bind; each rebind replaces them, so they
            // stay in step after notifyDataSetChanged.
            simpleviewholder.baseGrid.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    if(mHBOSeasonClickListener != null)
                        mHBOSeasonClickListener.onSeasonClick(itemList, position);
                }
            });
            // setFocused updates the button's look; the listener hears about both gaining and
            // losing focus.
            simpleviewholder.baseGrid.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View view, boolean flag)
                {
                    ((SimpleViewHolder)viewholder).baseGrid.setFocused(flag);
                    if(mHBOSeasonClickListener != null)
                        mHBOSeasonClickListener.onSaisonFocused((SerieSeasonButton)view, position);
                }
            });
        }
    }

    @Override
    public int getItemCount()
    {
        if(itemList != null)
            return itemList.size();
        else
            return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewgroup, int i)
    {
        // Each new holder overwrites mContext with its parent's context.
        mContext = viewgroup.getContext();
        return new SimpleViewHolder(new SerieSeasonButton(viewgroup.getContext()));
    }

    @Override
    public void setSelectedPosition(int i)
    {
        // notifyDataSetChanged rebinds every row, so the old and new selected buttons both redraw.
        selectedPosition = i;
        notifyDataSetChanged();
    }

    public class SimpleViewHolder extends RecyclerView.ViewHolder
    {
        private SerieSeasonButton baseGrid;

        public SimpleViewHolder(View view)
        {
            super(view);
            baseGrid = (SerieSeasonButton)view;
        }
    }

    public interface HBOPlayerSeasonClickListener
    {
        void onSaisonFocused(SerieSeasonButton seasonButton, int position);

        void onSeasonClick(List<Item> seasons, int position);
    }
}

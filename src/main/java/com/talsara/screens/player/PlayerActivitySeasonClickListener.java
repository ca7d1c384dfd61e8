/*
 * Drives the season buttons in the player. Focusing one points its down focus at the episode grid
 * and clears the episode adapter's selections. Clicking one resets the grid and loads that
 * season's episodes.
 */
package com.talsara.screens.player;

import android.util.Log;

import com.talsara.R;
import com.talsara.components.cells.SerieSeasonButton;
import com.talsara.models.Item;

import java.util.List;

class PlayerActivitySeasonClickListener implements PlayerSeasonsGridAdapter.HBOPlayerSeasonClickListener {
    final PlayerActivity activity;

    PlayerActivitySeasonClickListener(PlayerActivity playeractivity) {
        activity = playeractivity;
    }

    @Override
    public void onSaisonFocused(SerieSeasonButton seasonbutton, int i) {
        seasonbutton.setNextFocusDownId(R.id.episodes);
        activity.mAdapter.setSelectedEpisodePosition(-1);
        activity.mAdapter.setSelectedPosition(-1);
    }

    @Override
    public void onSeasonClick(List<Item> list, int i) {
        Log.i("PlayerActivity", "onSeasonClick clicked");
        // The grid is scrolled and emptied only when the adapter exists; isEpisodeGridTofocus is
        // cleared after the new list is set.
        if (activity.mAdapter != null) {
            activity.episodesGrid.smoothScrollToPosition(0);
            activity.episodesGrid.removeAllViews();
        }
        activity.setEpisodeList(list.get(i), i);
        activity.isEpisodeGridTofocus = false;
    }
}

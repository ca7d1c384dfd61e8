/*
 * Listens to cards in the kids episode grid, with the same behaviour as the episode card listener.
 * Selection stores the item and forwards it to the activity, and a click sets episodeIndex from
 * the item's position in the current channel before playing it.
 */
package com.talsara.screens.detail;

import android.util.Log;
import android.view.View;

import com.talsara.components.bases.HBOBaseCardView;
import com.talsara.models.Item;
import com.talsara.screens.player.PlayerActivity;

class SerieKidsEpisodeGridCardListener implements HBOBaseCardView.HBOCardInterfaceListener {

    final SerieKidsDetailActivity serieKidsDetail;
    SerieKidsEpisodeGridCardListener(SerieKidsDetailActivity serieKidsDetail) {
        this.serieKidsDetail = serieKidsDetail;
    }

    @Override
    public void onSelectEvent(Item item) {
        serieKidsDetail.mCurrentItem = item;
        serieKidsDetail._onSelectedEvent(item);

    }

    @Override
    public void onFocusedEvent(View view) {

    }

    @Override
    public void onClickedEvent(Item item) {
        // The scan compares GUIDs without regard to case and keeps the last match. With no match,
        // the previous episodeIndex stays and is the one logged.
        for (int i = 0; i < serieKidsDetail.mCurrentChannel.getItems().size(); i++) {
            if (item.getGuid().equalsIgnoreCase(serieKidsDetail.mCurrentChannel.getItems().get(i).getGuid())) serieKidsDetail.episodeIndex = (i);
        }

        Log.v("SerieKidsDetailActivity", "onClickedEvent episodeIndex=" + serieKidsDetail.episodeIndex + ", seasonIndex=" + serieKidsDetail.seasonIndex);
        PlayerActivity.startPlayerForResult(serieKidsDetail, item);
    }
}

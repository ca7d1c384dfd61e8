/*
 * Card listener for the kids shelf. Selecting a card stores it as the activity's current item and
 * passes it to _onSelectedEvent. Clicking a card starts the player for that item, and focus is
 * ignored.
 */
package com.talsara.screens.detail;

import android.view.View;

import com.talsara.components.bases.HBOBaseCardView;
import com.talsara.models.Item;
import com.talsara.screens.player.PlayerActivity;

class SerieKidsShelfCardListener implements HBOBaseCardView.HBOCardInterfaceListener {

    final SerieKidsDetailActivity serieKidsDetail;
    SerieKidsShelfCardListener(SerieKidsDetailActivity serieKidsDetail) {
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
        PlayerActivity.startPlayerForResult(serieKidsDetail, item);
    }
}

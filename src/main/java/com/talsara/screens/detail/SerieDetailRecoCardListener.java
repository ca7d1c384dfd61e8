/*
 * Listens to cards in the recommendations shelf of the series detail screen. Focusing a card
 * updates the next and previous season arrows and the activity's isKeyToIntercepte flag, based on
 * where the episode grid's selection sits. Clicking a card opens the screen that matches the
 * item's type. The activity's isRecoShelfClicked flag stops a second click from opening another
 * screen.
 */
package com.talsara.screens.detail;

import android.view.View;

import com.talsara.components.bases.HBOBaseCardView;
import com.talsara.models.Item;
import com.talsara.screens.collection_list.CollectionListActivity;
import com.talsara.screens.player.PlayerActivity;
import com.talsara.utils.Tools;

class SerieDetailRecoCardListener implements HBOBaseCardView.HBOCardInterfaceListener {

    final SerieDetailActivity serieDetail;

    SerieDetailRecoCardListener(SerieDetailActivity serieDetail) {

        this.serieDetail = serieDetail;
    }

    @Override
    public void onSelectEvent(Item item) {

    }

    @Override
    public void onFocusedEvent(View view) {

        serieDetail.mRecoShelf.selected();
        // The next arrow appears when the last episode is selected and a later season exists. For
        // example, with 10 episodes, selection 9, seasonIndex 2 and 4 season buttons, 9+1==10 and
        // 2<3, so next shows.
        if((serieDetail.episodesGrid.getAdapter()!=null)&&(serieDetail.episodesGrid.getSelectedPosition() + 1 == serieDetail.episodesGrid.getAdapter().getItemCount())&&(serieDetail.seasonIndex < (serieDetail.seasonsGrid.getAdapter().getItemCount() - 1)) ) {
            serieDetail.nextSeason.setVisibility(View.VISIBLE);
            serieDetail.previousSeason.setVisibility(View.INVISIBLE);
            serieDetail.isKeyToIntercepte = true;
        }
        else if((serieDetail.episodesGrid.getSelectedPosition() == 0)&&(serieDetail.seasonIndex > 1)) {
            serieDetail.nextSeason.setVisibility(View.INVISIBLE);
            serieDetail.previousSeason.setVisibility(View.VISIBLE);
            serieDetail.isKeyToIntercepte = true;
        }
        else {
            serieDetail.nextSeason.setVisibility(View.INVISIBLE);
            serieDetail.previousSeason.setVisibility(View.INVISIBLE);
            serieDetail.isKeyToIntercepte = false;
        }
    }

    @Override
    public void onClickedEvent(Item item) {

        // The flag is set before navigating, so repeated clicks are ignored until the activity
        // clears it.
        if(serieDetail.isRecoShelfClicked) return;
        serieDetail.isRecoShelfClicked = true;

        // A description of "seeall" opens the collection list whatever the item's type.
        if((item.getDescription()!=null)&&item.getDescription().equals("seeall")) {
            CollectionListActivity.startCollectionList(serieDetail, item,false,false);
            
        }else {
            if (Tools.getItemType(item) != null) {

                switch (Tools.getItemType(item)) {
                    case "episode":
                        PlayerActivity.startPlayerForResult(serieDetail, item);
                        break;
                    case "serie":
                        SerieDetailActivity.startSerieDetailFragment(serieDetail, item, SerieDetailActivity.ITEM_TYPE_SERIE, false,false);
                        break;
                    case "season":
                        SerieDetailActivity.startSerieDetailFragment(serieDetail, item, SerieDetailActivity.ITEM_TYPE_SEASON, false,false);
                        break;
                    case "movie":

                        MovieDetailActivity.startMovieDetail(serieDetail, item);

                        break;
                    case "category":

                        CollectionListActivity.startCollectionList(serieDetail, item,false,false);

                        break;
                    // Unknown types, like a null type, open nothing but leave isRecoShelfClicked
                    // set.
                    default:


                        break;
                }
            }

        }

    }
}

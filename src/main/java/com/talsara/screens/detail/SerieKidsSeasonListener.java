/*
 * Handles the season buttons of the kids detail screen. A season click sets seasonIndex, loads
 * that season's episodes and updates the hot label. The first button plays either the resume
 * episode or the first episode of the first season, then resets the grid selection to position 0.
 * Focusing any season button scrolls the page back to the top.
 */
package com.talsara.screens.detail;

import android.util.Log;

import com.talsara.HBOApplication;
import com.talsara.components.cells.SerieSeasonButton;
import com.talsara.models.Item;
import com.talsara.screens.player.PlayerActivity;
import com.talsara.utils.Tools;

import java.util.List;

class SerieKidsSeasonListener implements SeasonsGridAdapter.HBOSeasonClickListener {

    final SerieKidsDetailActivity serieKidsDetail;
    SerieKidsSeasonListener(SerieKidsDetailActivity serieKidsDetail) {
        this.serieKidsDetail = serieKidsDetail;
    }

    @Override
    public void onSerieOverviewClick() {
    }
    @Override
    public void onSeasonClick(List<Item> items, int position) {
        serieKidsDetail.isEpisodeGridTofocus = false;
        // With a single item, season 0 is always loaded, and the hot label comes from the series
        // channel's first item rather than the season.
        if(items.size()==1){
            serieKidsDetail.seasonIndex = 0;
            serieKidsDetail.setEpisodeList(items.get(0),0,false);
            serieKidsDetail.setHotLabel(serieKidsDetail.mSerieChannel.getItems().get(0).getTagline().getLine3());
        }else {

        serieKidsDetail.seasonIndex = position;
        serieKidsDetail.setEpisodeList(items.get(position), position,false);
        serieKidsDetail.setHotLabel(items.get(position).getTagline().getLine3());
        }

    }

    @Override
    public void onStartWatchingClick(List<Item> items, int position) {

        // Errors while reading the tagline are caught, so a missing tagline never stops the rest
        // of the start action.
        try {
            if (items.size() > 1) {
                serieKidsDetail.setHotLabel(items.get(1).getTagline().getLine3());
            }
            else{
                serieKidsDetail.setHotLabel(serieKidsDetail.mSerieChannel.getItems().get(0).getTagline().getLine3());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // When the first item carries the overview title, nothing happens and the grid selection
        // is not reset.
        if(serieKidsDetail.firstItem.getTitle().equalsIgnoreCase(serieKidsDetail.locals.getText("series.overview"))) return;

        // An episode as the first grid item means the button resumes, so episodeToplay is played.
        if((Tools.getItemType(((SeasonsGridAdapter) serieKidsDetail.seasonsGrid.getAdapter()).getItemList().get(0))!=null)&&Tools.getItemType(((SeasonsGridAdapter) serieKidsDetail.seasonsGrid.getAdapter()).getItemList().get(0)).equalsIgnoreCase("episode")){
            PlayerActivity.startPlayerForResult(serieKidsDetail,serieKidsDetail.episodeToplay);
        }

       else  if((((SeasonsGridAdapter) serieKidsDetail.seasonsGrid.getAdapter()).getItemList().get(0).getTitle()!=null)&&(((SeasonsGridAdapter) serieKidsDetail.seasonsGrid.getAdapter()).getItemList().get(0).getTitle().equalsIgnoreCase(((HBOApplication) serieKidsDetail.getApplication()).getLocals().getText("series.startWatching")))){
            // The "start watching" case resets both indexes to 0 and plays the first episode of
            // the first season, if it has one.
            serieKidsDetail.seasonIndex = 0;
            serieKidsDetail.episodeIndex = 0;

            if(serieKidsDetail.firstSeason!=null && serieKidsDetail.firstSeason.getItems()!=null && serieKidsDetail.firstSeason.getItems().size()>0){
                PlayerActivity .startPlayerForResult(serieKidsDetail,serieKidsDetail.firstSeason.getItems().get(0));
            }
            // For kids content, the season at position 1 is also opened, unless the click itself
            // came from position 1.
            if(serieKidsDetail.isContentKids && position != 1) {
                ((SeasonsGridAdapter) serieKidsDetail.seasonsGrid.getAdapter()).onClickSeason(1);
            }


        }else if(!serieKidsDetail.isContentKids&&(serieKidsDetail.mSeasonAdapter.getItemList().get(0).getTitle()!=null)&&(serieKidsDetail.mSeasonAdapter.getItemList().get(0).getTitle().equalsIgnoreCase(((HBOApplication) serieKidsDetail.getApplication()).getLocals().getText("series.startWatching")))){
        }

        // Reached after every branch except the early return above.
        if(serieKidsDetail.seasonsGrid.getAdapter()!=null)
            ((SeasonsGridAdapter)serieKidsDetail.seasonsGrid.getAdapter()).setSelectedPosition(0);
    }

    @Override
    public void onSaisonFocused(SerieSeasonButton view, int position) {
        Log.i("SerieKidsDetailActivity","SerieSeasonButton ::"+position);

            // The scroll runs whatever the position is, so the season row sits at the top of the
            // page.
            serieKidsDetail.mScrollView.smoothScrollTo(0,0);

    }
}

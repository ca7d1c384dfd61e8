/*
 * Handles the season buttons of the series detail screen. A season click loads that season's
 * episodes and retitles the first button to the overview text. The first button either plays an
 * episode or returns the screen to the series overview, titling that button from the activity's
 * resume episode. Every handler works directly on the activity's fields and adapters, and calls
 * notifyDataSetChanged after retitling so the grid redraws.
 */
package com.talsara.screens.detail;

import android.view.View;

import com.talsara.HBOApplication;
import com.talsara.R;
import com.talsara.components.cells.SerieSeasonButton;
import com.talsara.models.Item;
import com.talsara.models.ThumbnailProfiles;
import com.talsara.screens.player.PlayerActivity;

import java.util.List;

class SerieDetailSeasonListener implements SeasonsGridAdapter.HBOSeasonClickListener {

    final SerieDetailActivity serieDetail;

    SerieDetailSeasonListener(SerieDetailActivity serieDetail) {

        this.serieDetail = serieDetail;
    }
    @Override
    public void onSerieOverviewClick() {

    }
    @Override
    public void onSeasonClick(List<Item> items, int position) {

        serieDetail.setHotLabel(items.get(position).getTagline().getLine3());
        ((SeasonsGridAdapter) serieDetail.seasonsGrid.getAdapter()).setFirstButtonTitle(((HBOApplication) serieDetail.getApplication()).getLocals().getText("series.overview"));
        serieDetail.seasonsGrid.getAdapter().notifyDataSetChanged();

        serieDetail.seasonIndex = (position);
        serieDetail.setEpisodeList(items.get(position),position,false);
        // This is cleared after the episode list is loaded.
        serieDetail.isEpisodeGridTofocus = false;
    }

    @Override
    public void onStartWatchingClick(List<Item> items, int position) {

        // Here the hot label is taken from the last item in the list, not the clicked one.
        serieDetail.setHotLabel(items.get(items.size()-1).getTagline().getLine3());
        // A "/" in the clicked button's title plays episodeToplay at once and skips all the
        // resetting below.
        if(items.get(position).getTitle().contains("/")) {
            PlayerActivity.startPlayerForResult(serieDetail, serieDetail.episodeToplay);
        }else {
            serieDetail.mSeasonAdapter.setSelectedPosition(0);

            // Without a hero background, a regional placeholder is used. In neither region the
            // poster keeps its current image and is only made visible.
            if (serieDetail.mSerieChannel.getHeader().getThumbnail(ThumbnailProfiles.cardHeroBackground) != null)
                serieDetail.setPoster(serieDetail.mSerieChannel.getHeader().getThumbnail(ThumbnailProfiles.cardHeroBackground).getUrl());
            else {
                if (((HBOApplication) serieDetail.getApplicationContext()).isEspa()) {
                    serieDetail.mPoster.setImageDrawable(serieDetail.getResources().getDrawable(R.drawable.hbo_esp_season_placeholder));
                } else if (((HBOApplication) serieDetail.getApplicationContext()).isNordic()) {
                    serieDetail.mPoster.setImageDrawable(serieDetail.getResources().getDrawable(R.drawable.hbo_nor_season_placeholder));
                }
                serieDetail.mPoster.setVisibility(View.VISIBLE);
            }

            // The branch depends on the first button's current title: "start watching" plays from
            // the beginning, and "overview" switches back to the series view.
            if (((SeasonsGridAdapter) serieDetail.seasonsGrid.getAdapter()).getItemList().size() > 0 && ((SeasonsGridAdapter) serieDetail.seasonsGrid.getAdapter()).getItemList().get(0).getTitle() != null && ((SeasonsGridAdapter) serieDetail.seasonsGrid.getAdapter()).getItemList().get(0).getTitle().equalsIgnoreCase(serieDetail.locals.getText("series.startWatching"))) {
                // The indexes point at the first episode before playback starts; seasonIndex then
                // ends at 1.
                serieDetail.seasonIndex = 0;
                serieDetail.episodeIndex = 0;

                // Playback starts only when firstSeason has at least one episode.
                if (serieDetail.firstSeason != null && serieDetail.firstSeason.getItems() != null && serieDetail.firstSeason.getItems().size() > 0) {
                    PlayerActivity.startPlayerForResult(serieDetail, serieDetail.firstSeason.getItems().get(0));
                }

                serieDetail.seasonIndex = 1;

                // A resume episode that is not finished retitles the button with the short season
                // and episode text. For example, season 2 and episode 5 fill the {season} and
                // {episode} slots of the template.
                if (serieDetail.episodeToplay != null && !serieDetail.isFinishWatching) {
                    String seasoEpis = serieDetail.locals.getText("series.seasonEpisode.short").replace("{season}", "" + (serieDetail.episodeToplay.getSeason())).replace("{episode}", "" + (serieDetail.episodeToplay.getEpisodeInSeason()));

                    ((SeasonsGridAdapter) serieDetail.seasonsGrid.getAdapter()).setFirstButtonTitle(seasoEpis);
                }

                ((SeasonsGridAdapter) serieDetail.seasonsGrid.getAdapter()).notifyDataSetChanged();
            } else if (((SeasonsGridAdapter) serieDetail.seasonsGrid.getAdapter()).getItemList().size() > 0 && serieDetail.mSeasonAdapter.getItemList().get(0).getTitle() !=null  && serieDetail.mSeasonAdapter.getItemList().get(0).getTitle().equalsIgnoreCase(serieDetail.locals.getText("series.overview"))) {
                // The season view is hidden and the series view shown, which also steers later
                // focus down to the info button.
                serieDetail.mSeasonView.setVisibility(View.GONE);
                serieDetail.mSerieView.setVisibility(View.VISIBLE);

                if (serieDetail.episodeToplay != null && !serieDetail.isFinishWatching) {
                    String seasoEpis = serieDetail.locals.getText("series.seasonEpisode.short").replace("{season}", "" + (serieDetail.episodeToplay.getSeason())).replace("{episode}", "" + (serieDetail.episodeToplay.getEpisodeInSeason()));
                    ((SeasonsGridAdapter) serieDetail.seasonsGrid.getAdapter()).setFirstButtonTitle(seasoEpis);
                }else {
                    // A finished series gets the overview title; otherwise the title is "start
                    // watching".
                    String BtnTitle = (serieDetail.isFinishWatching)?serieDetail.locals.getText("series.overview"):serieDetail.locals.getText("series.startWatching");

                    ((SeasonsGridAdapter) serieDetail.seasonsGrid.getAdapter()).setFirstButtonTitle(BtnTitle);
                }

                serieDetail.seasonsGrid.getAdapter().notifyDataSetChanged();
            }
            ((SeasonsGridAdapter) serieDetail.seasonsGrid.getAdapter()).setSelectedPosition(0);
        }
    }

    @Override
    public void onSaisonFocused(SerieSeasonButton view, int position) {

        serieDetail.mEpisodeLayoutInfo.setVisibility(View.INVISIBLE);
        // A value of -1 clears both selections in the episode adapter while the season row has
        // focus.
        serieDetail.mAdapter.setSelectedEpisodePosition(-1);
        serieDetail.mAdapter.setSelectedPosition(-1);
        serieDetail.mEpisodeGridSize.setVisibility(View.INVISIBLE);

        // Focus down goes to the info button when the series view is showing, and to the episodes
        // grid otherwise.
        if(serieDetail.mSerieView.getVisibility()==View.VISIBLE)
            view.setNextFocusDownId(R.id.btn_info);
        else {
            view.setNextFocusDownId(R.id.episodes);
        }
    }
}

package com.talsara.screens.player;

import android.view.View;

import com.talsara.R;

class MoreEpisodeRunnableFirst implements Runnable {
    final PlayerActivity activity;

    MoreEpisodeRunnableFirst(PlayerActivity playeractivity) {
        activity = playeractivity;
    }

    @Override
    public void run() {
        // Pressing right from the subtitle button then moves focus to the newly shown button.
        activity.btn_more_episode.setVisibility(View.VISIBLE);
        activity.button_subtitle.setNextFocusRightId(R.id.btn_more_episode);
    }
}

package com.talsara.screens.player;

import com.talsara.R;

class MoreEpisodeRunnableFirst implements Runnable {
    final PlayerActivity activity;

    MoreEpisodeRunnableFirst(PlayerActivity playeractivity) {
        activity = playeractivity;
    }

    @Override
    public void run() {
        // 0 is View.VISIBLE. Pressing right from the subtitle button then moves focus to the newly
        // shown button.
        activity.btn_more_episode.setVisibility(0);
        activity.button_subtitle.setNextFocusRightId(R.id.btn_more_episode);
    }
}

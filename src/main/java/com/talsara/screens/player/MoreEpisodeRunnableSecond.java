/*
 * Runnable that makes the more-episode button visible and makes it the focus target when moving
 * right from the subtitle button.
 */
package com.talsara.screens.player;

import android.view.View;

import com.talsara.R;

class MoreEpisodeRunnableSecond implements Runnable {
    final PlayerActivity activity;

    MoreEpisodeRunnableSecond(PlayerActivity playeractivity) {
        activity = playeractivity;
    }

    @Override
    public void run() {
        activity.btn_more_episode.setVisibility(View.VISIBLE);
        activity.button_subtitle.setNextFocusRightId(R.id.btn_more_episode);
    }
}

/*
 * When the language dialog closes, resumes playback if a player exists, then calls show_play on
 * the activity in every case.
 */
package com.talsara.screens.player;

import android.content.DialogInterface;

import com.talsara.dialogs.SelectLanguageDialog;

class PlayerActivityDismissListener implements SelectLanguageDialog.onDismissInterface {
    final PlayerActivity activity;

    PlayerActivityDismissListener(PlayerActivity playeractivity) {
        activity = playeractivity;
    }

    @Override
    public void onDismiss(DialogInterface dialoginterface) {
        if (activity.mSimpleExoPlayer != null) {
            activity.mSimpleExoPlayer.setPlayWhenReady(true);
        }
        activity.show_play();
    }
}

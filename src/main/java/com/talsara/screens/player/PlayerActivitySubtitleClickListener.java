/*
 * Handles a choice in the subtitle dialog. It stores the track, sets the track selector's
 * preferred text language from the track's code and refreshes the language views. It then saves a
 * settings label and returns to the play controls.
 */
package com.talsara.screens.player;

import com.talsara.dialogs.SelectLanguageDialog;
import com.talsara.models.SubtitleTrack;
import com.talsara.screens.settings.SettingsManager;

class PlayerActivitySubtitleClickListener implements SelectLanguageDialog.onClickSubtitleInterface {
    final PlayerActivity activity;

    PlayerActivitySubtitleClickListener(PlayerActivity playeractivity) {
        activity = playeractivity;
    }

    @Override
    public void onClicked(SubtitleTrack subtitletrack) {
        activity.currentSubtitle = subtitletrack;
        if (activity.currentSubtitle != null) {
            // Only the first two letters are passed, so a code beginning with "da" prefers "da"; a
            // code shorter than two characters throws, and a null track clears the preference.
            activity.trackSelector.setParameters(activity.trackSelector.buildUponParameters().setPreferredTextLanguage(activity.currentSubtitle.getLang().substring(0, 2)));
        } else {
            activity.trackSelector.setParameters(activity.trackSelector.buildUponParameters().setPreferredTextLanguage(null));
        }
        activity.updataLanguages();
        String s;
        if (activity.currentSubtitle != null) {
            // Map the two-letter subtitle code to its settings label key
            String s1 = activity.currentSubtitle.getLang().substring(0, 2);
            // Any code not listed saves the subtitles-off label while the selector still prefers
            // that code; "es" and "sp" both save language.spanish.
            switch (s1) {
                case "en":
                    s = "language.english";
                    break;
                case "da":
                    s = "language.danish";
                    break;
                case "sv":
                    s = "language.swedish";
                    break;
                case "no":
                    s = "language.norwegian";
                    break;
                case "fi":
                    s = "language.finnish";
                    break;
                case "es":
                case "sp":
                    s = "language.spanish";
                    break;
                default:
                    s = "settings.subtitles.off";
                    break;
            }
        } else {
            s = "settings.subtitles.off";
        }
        // Passes 0 where the audio listener passes a channel count.
        SettingsManager.updateSettingsMain(activity, null, SettingsManager.MENU_SUBTITLES, s, 0, activity.isMainItemKids);
        activity.show_play();
    }
}

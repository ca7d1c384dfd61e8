/*
 * Handles a choice in the audio language dialog. It stores the track on the activity, marks its
 * index in the audio list and asks the track selector to prefer the track's region as the audio
 * language. It then refreshes the language views and saves a settings label with the track's
 * channel count.
 */
package com.talsara.screens.player;

import com.talsara.dialogs.SelectLanguageDialog;
import com.talsara.screens.settings.SettingsManager;

import java.util.List;

class PlayerActivityAudioClickListener implements SelectLanguageDialog.onClickInterfaceAudio {
    final PlayerActivity activity;
    final List audioList;

    PlayerActivityAudioClickListener(PlayerActivity playeractivity, List list) {
        activity = playeractivity;
        audioList = list;
    }

    @Override
    public void onClicked(SelectLanguageDialog.AudioDetails audiodetails) {
        activity.currentAudio = audiodetails;
        if (activity.currentAudio != null) {
            // indexOf returns -1 when the details are not in audioList.
            activity.setSelectedTrackAudio(audioList.indexOf(activity.currentAudio));
            activity.trackSelector.setParameters(activity.trackSelector.buildUponParameters().setPreferredAudioLanguage(activity.currentAudio.getRegion()));
        }
        activity.updataLanguages();
        String s;
        // The first three region letters pick the label. A match with original_track (ignoring
        // case), or any code outside the switch, saves the original-audio label, so "dnk" saves
        // language.danish unless original_track is "dnk". A region shorter than three characters
        // throws.
        if (activity.currentAudio != null && !activity.currentAudio.getRegion().substring(0, 3).equalsIgnoreCase(activity.original_track)) {
            // Map the three-letter audio region code to its settings label key
            switch (activity.currentAudio.getRegion().substring(0, 3)) {
                case "eng":
                    s = "language.english";
                    break;
                case "dnk":
                    s = "language.danish";
                    break;
                case "swe":
                    s = "language.swedish";
                    break;
                case "nor":
                    s = "language.norwegian";
                    break;
                case "fin":
                    s = "language.finnish";
                    break;
                case "esp":
                case "spa":
                    s = "language.spanish";
                    break;
                default:
                    s = "player.audio.original";
                    break;
            }
        } else {
            s = "player.audio.original";
        }
        SettingsManager.updateSettingsMain(activity, null, SettingsManager.MENU_AUDIO, s, activity.currentAudio.getChannelCount(), activity.isMainItemKids);
    }
}

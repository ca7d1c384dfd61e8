package com.talsara.screens.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.talsara.dialogs.SelectLanguageDialog;
import com.talsara.models.Item;
import com.talsara.models.SubtitleTrack;
import com.talsara.screens.detail.EpisodeHorizontalGridAdapter;

/**
 * Plays a movie or an episode. Completed by the player issue.
 */
public class PlayerActivity extends FragmentActivity {
    public static final int ITEM_PLAY = 1001;
    public static final int ITEM_CANCELED = 1002;
    private static final String ITEM = "item";
    private static final String NO_BOOKMARK = "no_bookmark";

    View btn_more_episode;
    View button_subtitle;
    ImageView poster;
    RecyclerView episodesGrid;
    EpisodeHorizontalGridAdapter mAdapter;
    boolean isEpisodeGridTofocus;
    boolean isMainItemKids;
    String original_track;
    SelectLanguageDialog.AudioDetails currentAudio;
    SubtitleTrack currentSubtitle;
    DefaultTrackSelector trackSelector;
    SimpleExoPlayer mSimpleExoPlayer;

    public static void startPlayer(Context context, Item item) {
        startPlayer(context, item, false);
    }

    public static void startPlayer(Context context, Item item, boolean noBookmark) {
        context.startActivity(new Intent(context, PlayerActivity.class).putExtra(ITEM, item).putExtra(NO_BOOKMARK, noBookmark));
    }

    public static void startPlayerForResult(Activity activity, Item item) {
        activity.startActivityForResult(new Intent(activity, PlayerActivity.class).putExtra(ITEM, item), ITEM_PLAY);
    }

    void setSelectedTrackAudio(int index) {
    }

    void updataLanguages() {
    }

    void show_play() {
    }

    void setEpisodeList(Item season, int index) {
    }
}

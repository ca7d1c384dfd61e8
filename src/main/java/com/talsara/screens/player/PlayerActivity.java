/*
 * onCreate binds the views and adapters, then startPlayback fetches the playback answer and its
 * manifest and, after an optional resume question, calls preparePlayer. preparePlayer builds the
 * player and track selector once per activity, sets the subtitles, language preferences and DRM,
 * and starts the heartbeat and progress runnables on mHandler, which also carries the control,
 * next-episode and episodes-button timers. The player listener marks hasPlayed, rebuilds the audio
 * list when tracks first appear, and at the end plays the next item or closes. For an episode,
 * loadSeasons fills the seasons row and setEpisodeList the episodes row; the progress runnable
 * opens the next-episode prompt at the cue point. Each switch of item goes through stopPlayback,
 * and closePlayer sets the result from hasPlayed.
 */
package com.talsara.screens.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.HorizontalGridView;

import com.android.volley.toolbox.ImageLoader;
import com.conviva.api.player.PlayerStateManager;
import com.conviva.playerinterface.CVExoPlayerInterface;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.util.MimeTypes;
import com.talsara.HBOApplication;
import com.talsara.R;
import com.talsara.components.bases.HBOBaseCardView;
import com.talsara.dialogs.PlayerStartOverDialog;
import com.talsara.dialogs.SelectLanguageDialog;
import com.talsara.handlers.ErrorHandling;
import com.talsara.models.Item;
import com.talsara.models.Playback_item;
import com.talsara.models.SubtitleTrack;
import com.talsara.models.Thumbnail;
import com.talsara.models.ThumbnailProfiles;
import com.talsara.screens.detail.EpisodeHorizontalGridAdapter;
import com.talsara.screens.error.HBOErrorManager;
import com.talsara.screens.settings.SettingsManager;
import com.talsara.utils.Localizer;
import com.talsara.utils.Tools;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Plays a movie or an episode. The playback answer gives the Smooth Streaming manifest, the
 * position is reported with heartbeats while playing and at the end, and an episode offers the
 * other episodes of its series and, from the end credits on, the next one.
 */
public class PlayerActivity extends FragmentActivity {
    /**
     * Request code used by startPlayerForResult.
     */
    public static final int ITEM_PLAY = 1001;
    /**
     * Result when nothing was played, so the series screens need not reload.
     */
    public static final int ITEM_CANCELED = 1002;
    private static final String TAG = "PlayerActivity";
    private static final String ITEM = "item";
    private static final String NO_BOOKMARK = "no_bookmark";
    /**
     * All delays are in milliseconds: a heartbeat every 30 s, controls hidden 5 s after the last
     * show, seeks of 10 s, and the episodes-button runnable posted 1 s after the seasons load.
     */
    private static final int HEARTBEAT_DELAY = 30000;
    private static final int CONTROLS_DELAY = 5000;
    private static final int SEEK_STEP = 10000;
    private static final int MORE_EPISODE_DELAY = 1000;

    View btn_more_episode;
    View button_subtitle;
    ImageView poster;
    HorizontalGridView episodesGrid;
    EpisodeHorizontalGridAdapter mAdapter;
    /**
     * Set when the panel is opened with its button, so setEpisodeList then selects and focuses the
     * playing episode.
     */
    boolean isEpisodeGridTofocus;
    boolean isMainItemKids;
    /**
     * First audio language of the manifest, used when the audio preference is "org" or absent.
     */
    String original_track;
    SelectLanguageDialog.AudioDetails currentAudio;
    SubtitleTrack currentSubtitle;
    DefaultTrackSelector trackSelector;
    SimpleExoPlayer mSimpleExoPlayer;

    private Item mainItem;
    private Playback_item mPlayback;
    /**
     * Set at the first READY of any item and never cleared, so it decides the result for the whole
     * session.
     */
    private boolean hasPlayed = false;
    /**
     * True from preparePlayer to stopPlayback; it gates key handling and the final heartbeat.
     */
    private boolean isPrepared = false;
    /**
     * Cleared for each item so the next-episode prompt opens at most once per item.
     */
    private boolean isNextEpisodeShown = false;
    /**
     * Prefix of the seek preview images; null until fetched, which keeps previews off.
     */
    private String baseImageUrl;
    /**
     * Kept in parallel with audioGroups: index i of both is the same track group, which
     * setSelectedTrackAudio relies on.
     */
    private final List<SelectLanguageDialog.AudioDetails> audioList = new ArrayList<>();
    private final List<TrackGroup> audioGroups = new ArrayList<>();
    /**
     * Null until loadSeasons answers.
     */
    private List<Item> mSeasons;
    private CVExoPlayerInterface mConvivaInterface;
    private Disposable playbackDisposable;
    private Disposable episodesDisposable;
    /**
     * Created on the main thread, so its runnables run there; onDestroy clears all of them.
     */
    private final Handler mHandler = new Handler();
    private Localizer locals;
    /**
     * Kept in a field because the dialog's own back handler dismisses it.
     */
    private Dialog startOverDialog;

    private StyledPlayerView playerView;
    private View controls;
    private View episodesPanel;
    private View chainplay;
    private TextView mTitle;
    private TextView mTime;
    private TextView button_play;
    private TextView nextTitle;
    private TextView btn_next_episode;
    private ProgressBar mProgress;
    private ImageView seekPreview;
    private HorizontalGridView seasonsGrid;
    private PlayerSeasonsGridAdapter mSeasonAdapter;

    public static void startPlayer(Context context, Item item) {
        startPlayer(context, item, false);
    }

    /**
     * noBookmark starts from the beginning without asking to resume.
     */
    public static void startPlayer(Context context, Item item, boolean noBookmark) {
        // startPlayerForResult leaves NO_BOOKMARK unset, so that path asks to resume.
        context.startActivity(new Intent(context, PlayerActivity.class).putExtra(ITEM, item).putExtra(NO_BOOKMARK, noBookmark));
    }

    public static void startPlayerForResult(Activity activity, Item item) {
        activity.startActivityForResult(new Intent(activity, PlayerActivity.class).putExtra(ITEM, item), ITEM_PLAY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        locals = ((HBOApplication) getApplicationContext()).getLocals();

        playerView = findViewById(R.id.player_view);
        controls = findViewById(R.id.controls);
        episodesPanel = findViewById(R.id.episodes_panel);
        chainplay = findViewById(R.id.chainplay);
        mTitle = findViewById(R.id.title);
        mTime = findViewById(R.id.time);
        mProgress = findViewById(R.id.progress);
        seekPreview = findViewById(R.id.seek_preview);
        poster = findViewById(R.id.poster);
        nextTitle = findViewById(R.id.next_title);
        button_play = findViewById(R.id.button_play);
        button_subtitle = findViewById(R.id.button_subtitle);
        btn_more_episode = findViewById(R.id.btn_more_episode);
        btn_next_episode = findViewById(R.id.btn_next_episode);
        seasonsGrid = findViewById(R.id.seasons);
        episodesGrid = findViewById(R.id.episodes);

        ((TextView) button_subtitle).setText(locals.getText("player.audio.title") + " / " + locals.getText("player.subtitle.title"));
        ((TextView) btn_more_episode).setText(locals.getText("series.episodes"));
        btn_next_episode.setText(locals.getText("player.nextEpisode"));

        button_play.setOnClickListener(v -> {
            mSimpleExoPlayer.setPlayWhenReady(!mSimpleExoPlayer.getPlayWhenReady());
            show_play();
        });
        button_subtitle.setOnClickListener(v -> showLanguages());
        btn_more_episode.setOnClickListener(v -> {
            // The panel opens on the season being played, with the focus on its episodes.
            controls.setVisibility(View.GONE);
            episodesPanel.setVisibility(View.VISIBLE);
            isEpisodeGridTofocus = true;
            // seasonIndex gives -1 when the episode's season is not in the list, and the panel
            // then opens on the first season.
            int index = Math.max(0, seasonIndex(mainItem));
            seasonsGrid.setSelectedPosition(index);
            setEpisodeList(mSeasons.get(index), index);
        });
        btn_next_episode.setOnClickListener(v -> playNextEpisode());

        mAdapter = new EpisodeHorizontalGridAdapter();
        mAdapter.isContentToPlay(true);
        mSeasonAdapter = new PlayerSeasonsGridAdapter();
        mSeasonAdapter.addHBOSeasonClickListener(new PlayerActivitySeasonClickListener(this));

        // NO_BOOKMARK defaults to false, so a missing extra means the resume question may be
        // asked.
        startPlayback((Item) getIntent().getSerializableExtra(ITEM), !getIntent().getBooleanExtra(NO_BOOKMARK, false));
    }

    /**
     * Asks for the playback of the item and its manifest, then plays it, from the server's
     * bookmark when the user chooses to resume.
     */
    private void startPlayback(Item item, boolean askResume) {
        mainItem = item;
        isNextEpisodeShown = false;
        isMainItemKids = Tools.isKidsContent(item);
        mTitle.setText(itemTitle(item));
        final HBOApplication app = (HBOApplication) getApplicationContext();
        // Both requests run on the io thread, so mPlayback is set before the manifest answer
        // reaches the main thread.
        playbackDisposable = app.getHBOClient().getPlayback(item.getContent().getUrl(), app.getLocal_data_helper().getDeviceId(), app.getLocal_data_helper().getDeviceToken(), app.getLanguageRegion(), item.getGuid(), item.getCategory())
                .flatMap(playback -> {
                    mPlayback = playback;
                    return app.getHBOClient().getManifest(playback.getUrl_manifest());
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(manifest -> {
                    original_track = app.getHBOClient().extractFirstAudioForManifest(manifest);
                    final String licenseUrl = app.getHBOClient().extractURL(manifest);
                    // Fetched on its own; a failure is only printed and simply leaves seek
                    // previews off.
                    app.getHBOClient().getBaseImageURL(mPlayback.getUrl_manifest()).subscribe(url -> baseImageUrl = url, Throwable::printStackTrace);
                    if ("episode".equals(Tools.getItemType(item))) {
                        loadSeasons();
                    }
                    // The playback answer holds the item with the bookmark the server has now.
                    Item current = mPlayback.getCurrentItem() != null ? mPlayback.getCurrentItem() : item;
                    final int bookmark = current.getBookmark();
                    // Resume is offered only for a bookmark above 0 and below 95% of the duration,
                    // both in seconds. With duration 3000 the limit is 2850: a bookmark of 1200
                    // asks and resumes at 1200000 ms, one of 2900 starts at 0 without asking.
                    if (askResume && bookmark > 0 && bookmark < (current.getDuration() * 95) / 100) {
                        startOverDialog = new PlayerStartOverDialog.Builder(this)
                                .setTitle(itemTitle(item))
                                .isKid(isMainItemKids)
                                .setCancelable(false)
                                .addButton(locals.getText("player.resume"), (dialog, which) -> {
                                    dialog.dismiss();
                                    preparePlayer(licenseUrl, bookmark * 1000L);
                                })
                                .addButton(locals.getText("player.startOver"), (dialog, which) -> {
                                    dialog.dismiss();
                                    preparePlayer(licenseUrl, 0);
                                })
                                .setBackInterface(() -> {
                                    startOverDialog.dismiss();
                                    closePlayer();
                                })
                                .create();
                        startOverDialog.show();
                    } else {
                        preparePlayer(licenseUrl, 0);
                    }
                }, this::showError);
    }

    /**
     * An empty license URL means the manifest has no protection header; null means a header
     * without a license URL.
     */
    private void preparePlayer(String licenseUrl, long startMs) {
        // Player and track selector are reused for each next episode; stopPlayback only stops the
        // player and onDestroy releases it.
        if (mSimpleExoPlayer == null) {
            trackSelector = new DefaultTrackSelector(this);
            mSimpleExoPlayer = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).build();
            mSimpleExoPlayer.addListener(playerListener);
            playerView.setPlayer(mSimpleExoPlayer);
        }
        // A new analytics interface per prepared item; stopPlayback cleans it up.
        mConvivaInterface = new CVExoPlayerInterface(new PlayerStateManager(), mSimpleExoPlayer);

        // The languages kept in the settings: the audio as a three-letter code ("org" for the
        // original track), the subtitles as a language key.
        String audio = SettingsManager.getAudioUserPreference(this, isMainItemKids);
        String subtitle = Localizer.getLanguage_2Char(SettingsManager.getDefaultSubtitles(this, isMainItemKids));
        List<MediaItem.SubtitleConfiguration> subtitles = new ArrayList<>();
        currentSubtitle = null;
        if (mainItem.getSubtitleTracks() != null) {
            for (SubtitleTrack track : mainItem.getSubtitleTracks()) {
                subtitles.add(new MediaItem.SubtitleConfiguration.Builder(Uri.parse(track.getHref())).setMimeType(track.getType()).setLanguage(track.getLang()).build());
                // The first track whose language starts with the kept key becomes current; for
                // example a key "en" matches "en-US". An empty key selects none.
                if (currentSubtitle == null && !subtitle.isEmpty() && track.getLang().startsWith(subtitle)) {
                    currentSubtitle = track;
                }
            }
        }
        // Cleared so onTracksChanged rebuilds the audio list for the new item.
        audioList.clear();
        audioGroups.clear();
        currentAudio = null;
        // Audio overrides from an earlier choice are dropped. The text language is preferred only
        // when a matching subtitle track was found, else none is preferred.
        trackSelector.setParameters(trackSelector.buildUponParameters()
                .clearOverridesOfType(C.TRACK_TYPE_AUDIO)
                .setPreferredAudioLanguage(audio == null || audio.equals("org") ? original_track : audio)
                .setPreferredTextLanguage(currentSubtitle != null ? subtitle : null));

        MediaItem.Builder media = new MediaItem.Builder().setUri(mPlayback.getUrl_manifest()).setMimeType(MimeTypes.APPLICATION_SS)
                .setSubtitleConfigurations(subtitles);
        // DRM is set unless the URL is empty; null still sets PlayReady, with no license URI.
        if (licenseUrl == null || !licenseUrl.isEmpty()) {
            media.setDrmConfiguration(new MediaItem.DrmConfiguration.Builder(C.PLAYREADY_UUID).setLicenseUri(licenseUrl).build());
        }
        // startMs is in milliseconds; a resumed bookmark was converted from seconds by the caller.
        mSimpleExoPlayer.setMediaItem(media.build(), startMs);
        mSimpleExoPlayer.prepare();
        mSimpleExoPlayer.setPlayWhenReady(true);
        isPrepared = true;
        updataLanguages();
        // Each runnable is removed before posting so a second preparation never runs two copies;
        // posting at once sends a heartbeat at the start.
        mHandler.removeCallbacks(heartbeat);
        mHandler.post(heartbeat);
        mHandler.removeCallbacks(progress);
        mHandler.post(progress);
        show_play();
    }

    private final Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int state) {
            // hasPlayed only turns on once the stream is actually ready, not on preparation.
            if (state == Player.STATE_READY) {
                hasPlayed = true;
            } else if (state == Player.STATE_ENDED) {
                // The next item starts without the resume question, as startPlayback is given
                // false.
                if (mPlayback.getNextItem() != null) {
                    playNextEpisode();
                } else {
                    closePlayer();
                }
            }
        }

        @Override
        public void onTracksChanged(Tracks tracks) {
            // The list is built once per preparation; later track changes keep it and the user's
            // choice.
            if (audioList.isEmpty()) {
                setAudioList();
            }
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            showError(error);
        }
    };

    /**
     * Lists the audio tracks with the support the device has for them, and takes as current the
     * one of the preferred language, of the kept channel count if there is one.
     */
    private void setAudioList() {
        // Null until tracks are mapped; the list then stays empty and the next onTracksChanged
        // tries again.
        MappingTrackSelector.MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
        if (info == null) {
            return;
        }
        for (int renderer = 0; renderer < info.getRendererCount(); renderer++) {
            if (info.getRendererType(renderer) != C.TRACK_TYPE_AUDIO) {
                continue;
            }
            TrackGroupArray groups = info.getTrackGroups(renderer);
            for (int group = 0; group < groups.length; group++) {
                // Track 0 stands for its group here, and is also the track whose support is read
                // and the one an override selects.
                Format format = groups.get(group).getFormat(0);
                // The dialog and the settings name audio languages with three letters.
                String region = format.language == null ? "" : new Locale(format.language).getISO3Language();
                audioList.add(new SelectLanguageDialog.AudioDetails(region, format.channelCount, info.getTrackSupport(renderer, group, 0)));
                audioGroups.add(groups.get(group));
            }
        }
        // The preferred language is converted the same way so the two compare.
        String language = trackSelector.getParameters().preferredAudioLanguages.isEmpty() ? "" : new Locale(trackSelector.getParameters().preferredAudioLanguages.get(0)).getISO3Language();
        for (SelectLanguageDialog.AudioDetails details : audioList) {
            // The first match becomes current and a later match replaces it only with the kept
            // channel count. For English 6-channel then 2-channel with a kept count of 2, the
            // 2-channel track wins; with a kept count of 6, the 6-channel track stays.
            if (details.getRegion().equalsIgnoreCase(language) && (currentAudio == null || details.getChannelCount() == SettingsManager.getAudioChannelCount(this))) {
                currentAudio = details;
            }
        }
        // With no language match the first listed track is shown as current.
        if (currentAudio == null && !audioList.isEmpty()) {
            currentAudio = audioList.get(0);
        }
    }

    /**
     * Plays the track at this index of the dialog's audio list. It stays with the track selector's
     * choice for -1 or a track the device cannot play.
     */
    void setSelectedTrackAudio(int index) {
        // Only a support value with the FORMAT_HANDLED bit forces the track; anything else clears
        // the audio override.
        if (index >= 0 && (audioList.get(index).getFormatSupported() & C.FORMAT_HANDLED) != 0) {
            trackSelector.setParameters(trackSelector.buildUponParameters().setOverrideForType(new TrackSelectionOverride(audioGroups.get(index), 0)));
        } else {
            trackSelector.setParameters(trackSelector.buildUponParameters().clearOverridesOfType(C.TRACK_TYPE_AUDIO));
        }
    }

    /**
     * Shows the subtitles only while a subtitle language is chosen.
     */
    void updataLanguages() {
        // The player view may have no subtitle view.
        if (playerView.getSubtitleView() != null) {
            playerView.getSubtitleView().setVisibility(currentSubtitle != null ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the controls in their current play state for a few seconds.
     */
    void show_play() {
        controls.setVisibility(View.VISIBLE);
        // Shows the pause sign while play is requested, and the play sign when paused or before a
        // player exists.
        button_play.setText(mSimpleExoPlayer != null && mSimpleExoPlayer.getPlayWhenReady() ? "❚❚" : "▶");
        // Focus moves to the play button only when it is not already in the controls, so keys
        // within the controls keep their place.
        if (!controls.hasFocus()) {
            button_play.requestFocus();
        }
        // Reposting restarts the 5-second wait from the latest call.
        mHandler.removeCallbacks(hideControls);
        mHandler.postDelayed(hideControls, CONTROLS_DELAY);
    }

    /**
     * The controls stay while paused.
     */
    private final Runnable hideControls = () -> {
        if (mSimpleExoPlayer.getPlayWhenReady()) {
            controls.setVisibility(View.GONE);
            seekPreview.setVisibility(View.GONE);
        }
    };

    /**
     * Playback pauses while the dialog shows; its dismiss listener plays on.
     */
    private void showLanguages() {
        mSimpleExoPlayer.setPlayWhenReady(false);
        new SelectLanguageDialog.Builder(this)
                .setAudioList(audioList, currentAudio)
                .setSubtitleList(mainItem.getSubtitleTracks(), currentSubtitle)
                .setOriginalLanguage(original_track)
                .setAudioCallback(new PlayerActivityAudioClickListener(this, audioList))
                .setSubtitleCallback(new PlayerActivitySubtitleClickListener(this))
                .setDismissInterface_2(new PlayerActivityDismissListener(this))
                .create()
                .show();
    }

    /**
     * Reposts itself every 30 s until stopPlayback removes it.
     */
    private final Runnable heartbeat = new Runnable() {
        @Override
        public void run() {
            sendHeartbeat(false);
            mHandler.postDelayed(this, HEARTBEAT_DELAY);
        }
    };

    /**
     * Reports the position; isEnded (a DELETE) ends the stream on the server.
     */
    private void sendHeartbeat(boolean isEnded) {
        HBOApplication app = (HBOApplication) getApplicationContext();
        // The position is sent in whole seconds; the answer is only logged and an error only
        // printed.
        app.getHBOClient().sendHeartbit(mainItem.getContent().getUrl(), app.getLocal_data_helper().getDeviceId(), app.getLocal_data_helper().getDeviceToken(), app.getLanguageRegion(), mainItem.getGuid(), mainItem.getCategory(), (int) (mSimpleExoPlayer.getCurrentPosition() / 1000), isEnded)
                .subscribe(answer -> Log.v(TAG, "heartbeat sent"), Throwable::printStackTrace);
    }

    /**
     * Moves the progress and, from the end credits on, offers the next episode.
     */
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            // Position and duration are in seconds; the duration is at least 1 to avoid a division
            // by zero.
            int position = (int) (mSimpleExoPlayer.getCurrentPosition() / 1000);
            int duration = Math.max(mainItem.getDuration(), 1);
            mTime.setText(Tools.stringForTime(position) + " / " + Tools.stringForTime(duration));
            // Progress is in thousandths of the duration: 600 s of 3000 s gives 200.
            mProgress.setProgress(position * 1000 / duration);
            // The cue point is in seconds, and 0 or less turns the prompt off.
            if (mPlayback.getNextItem() != null && mPlayback.getCuePoint() > 0 && position >= mPlayback.getCuePoint() && !isNextEpisodeShown) {
                showNextEpisode();
            }
            // Runs every second until stopPlayback removes it.
            mHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Opens the next-episode prompt with its title and chain-play thumbnail and, if the playback
     * gives a timer, starts the next episode after that many seconds.
     */
    private void showNextEpisode() {
        Item next = mPlayback.getNextItem();
        isNextEpisodeShown = true;
        chainplay.setVisibility(View.VISIBLE);
        nextTitle.setText(itemTitle(next));
        Thumbnail thumbnail = next.getThumbnail(ThumbnailProfiles.chainPlay);
        if (thumbnail != null) {
            ((HBOApplication) getApplicationContext()).getImageLoader().get(thumbnail.getUrl(), new PlayerActivityPosterImageListener(this));
        }
        btn_next_episode.requestFocus();
        if (mPlayback.getChainplayTimer() > 0) {
            // With a timer of 0 nothing is posted and the next episode starts on the button or at
            // the end of the stream.
            mHandler.postDelayed(nextEpisode, mPlayback.getChainplayTimer() * 1000L);
        }
    }

    /**
     * Kept as a field so the same instance can be removed from mHandler.
     */
    private final Runnable nextEpisode = this::playNextEpisode;

    /**
     * Stops the current item before starting the next one without the resume question.
     */
    private void playNextEpisode() {
        Item next = mPlayback.getNextItem();
        chainplay.setVisibility(View.GONE);
        stopPlayback();
        startPlayback(next, false);
    }

    /**
     * An episode picked in the panel may ask to resume from its bookmark.
     */
    private void playEpisode(Item episode) {
        episodesPanel.setVisibility(View.GONE);
        stopPlayback();
        startPlayback(episode, true);
    }

    /**
     * Ends the playback of the current item: the last heartbeat, and the analytics session.
     */
    private void stopPlayback() {
        // Timers go first so none fires for the item being stopped.
        mHandler.removeCallbacks(heartbeat);
        mHandler.removeCallbacks(progress);
        mHandler.removeCallbacks(nextEpisode);
        if (playbackDisposable != null) {
            // Cancels a playback or manifest request still pending, so it cannot prepare the old
            // item.
            playbackDisposable.dispose();
        }
        // The guard means a second call sends no second ending heartbeat and does not clean up the
        // analytics interface twice.
        if (isPrepared) {
            isPrepared = false;
            // Sent before stop, so the reported position is the last one played.
            sendHeartbeat(true);
            mConvivaInterface.cleanup();
            mConvivaInterface = null;
            mSimpleExoPlayer.stop();
        }
    }

    private void closePlayer() {
        stopPlayback();
        // RESULT_OK once anything reached READY, else ITEM_CANCELED.
        setResult(hasPlayed ? RESULT_OK : ITEM_CANCELED);
        finish();
    }

    private void showError(Throwable throwable) {
        throwable.printStackTrace();
        ErrorHandling.ErrorReturned error = ErrorHandling.Companion.parseNetworkResponse(throwable);
        // An inactive subscription is left to the caller, which here shows the generic error.
        if (!HBOErrorManager.displayErrorPopup(this, error, true, null, dialog -> closePlayer())) {
            HBOErrorManager.displayErrorPopup(this, ErrorHandling.ErrorReturned.GENERIC_ERROR, true, null, dialog -> closePlayer());
        }
    }

    /**
     * Loads the seasons of the episode's series for the episodes panel, then shows its button.
     */
    private void loadSeasons() {
        final HBOApplication app = (HBOApplication) getApplicationContext();
        // Captured when the request starts: before any item was ready, the first episodes-button
        // runnable is posted, otherwise the second.
        final boolean isFirst = !hasPlayed;
        // The episode's folder page leads to its season, whose header's parent folder is the
        // series; the series items are its seasons.
        episodesDisposable = app.getHBOClient().getPage(mainItem.getParentFolderUri())
                .flatMap(season -> app.getHBOClient().getPage(season.getHeader().getParentFolderUri(), true, false))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(serie -> {
                    mSeasons = serie.getItems();
                    mSeasonAdapter.setItemList(mSeasons);
                    seasonsGrid.setAdapter(mSeasonAdapter);
                    mHandler.postDelayed(isFirst ? new MoreEpisodeRunnableFirst(this) : new MoreEpisodeRunnableSecond(this), MORE_EPISODE_DELAY);
                }, Throwable::printStackTrace);
    }

    /**
     * Matches a season's guid against the episode's parent guid; -1 when none matches.
     */
    private int seasonIndex(Item episode) {
        for (int i = 0; i < mSeasons.size(); i++) {
            if (mSeasons.get(i).getGuid().equals(episode.getParentGuid())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Shows the episodes of the season at this index of the seasons row.
     */
    void setEpisodeList(Item season, int index) {
        mSeasonAdapter.setSelectedPosition(index);
        // The grid stays empty until the season's episodes arrive.
        episodesGrid.setAdapter(null);
        // The same field serves loadSeasons, so opening a season also cancels a seasons load still
        // pending.
        if (episodesDisposable != null) {
            episodesDisposable.dispose();
        }
        episodesDisposable = ((HBOApplication) getApplicationContext()).getHBOClient().getPage(season.getLink())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(channel -> {
                    ArrayList<Item> items = channel.getItems();
                    // Sorts in place by episode number, ascending.
                    Collections.sort(items, (first, second) -> Integer.compare(first.getEpisodeInSeason(), second.getEpisodeInSeason()));
                    mAdapter.setItemList(items, new HBOBaseCardView.HBOCardInterfaceListener() {
                        @Override
                        public void onClickedEvent(Item item) {
                            playEpisode(item);
                        }

                        @Override
                        public void onFocusedEvent(View view) {
                        }

                        @Override
                        public void onSelectEvent(Item item) {
                        }
                    });
                    episodesGrid.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    if (isEpisodeGridTofocus) {
                        // Stays 0 when the playing episode is not in this season, and takes the
                        // last matching index otherwise.
                        int current = 0;
                        for (int i = 0; i < items.size(); i++) {
                            if (items.get(i).getGuid().equals(mainItem.getGuid())) {
                                current = i;
                            }
                        }
                        episodesGrid.setSelectedPosition(current);
                        episodesGrid.requestFocus();
                    }
                }, Throwable::printStackTrace);
    }

    /**
     * An episode is named with its season and episode numbers.
     */
    private String itemTitle(Item item) {
        if (!"episode".equals(Tools.getItemType(item))) {
            return item.getTitle();
        }
        // For example a template "S{season}E{episode}" with season 2 and episode 5 gives the
        // series name, then "S2E5", then the title.
        return item.getSeries() + " " + locals.getText("series.seasonEpisode.short").replace("{season}", "" + item.getSeason())
                .replace("{episode}", "" + item.getEpisodeInSeason()) + " " + item.getTitle();
    }

    private void seek(int step) {
        // Rewinding is clamped at 0: at 4000 ms a 10 s step back seeks to 0.
        long position = Math.max(0, mSimpleExoPlayer.getCurrentPosition() + step);
        mSimpleExoPlayer.seekTo(position);
        show_play();
        // The preview images of the stream are named by their 10-second step.
        if (baseImageUrl != null) {
            seekPreview.setVisibility(View.VISIBLE);
            ((HBOApplication) getApplicationContext()).getImageLoader().get(baseImageUrl + (position / 10000) + ".jpg", ImageLoader.getImageListener(seekPreview, 0, 0));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys are handled here only while an item is prepared and neither the episodes panel nor
        // the next-episode prompt covers the screen.
        if (isPrepared && episodesPanel.getVisibility() != View.VISIBLE && chainplay.getVisibility() != View.VISIBLE) {
            boolean hidden = controls.getVisibility() != View.VISIBLE;
            switch (keyCode) {
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    button_play.performClick();
                    return true;
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    seek(SEEK_STEP);
                    return true;
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    seek(-SEEK_STEP);
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (hidden) {
                        seek(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? SEEK_STEP : -SEEK_STEP);
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    // With the controls hidden, OK pauses or plays on.
                    if (hidden) {
                        button_play.performClick();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (hidden) {
                        show_play();
                        return true;
                    }
                    break;
            }
            // Any other key, and the arrow and OK keys with the controls showing, show the
            // controls again and restart their hide timer.
            if (keyCode != KeyEvent.KEYCODE_BACK) {
                show_play();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back closes the episodes panel first, then the next-episode prompt, and only then the
        // player.
        if (episodesPanel.getVisibility() == View.VISIBLE) {
            episodesPanel.setVisibility(View.GONE);
            show_play();
        } else if (chainplay.getVisibility() == View.VISIBLE) {
            // The credits play on; the next episode still follows at the end.
            mHandler.removeCallbacks(nextEpisode);
            chainplay.setVisibility(View.GONE);
            show_play();
        } else {
            closePlayer();
        }
    }

    @Override
    protected void onStop() {
        // Nothing plays on behind another app; the controls then wait, paused.
        if (mSimpleExoPlayer != null) {
            mSimpleExoPlayer.setPlayWhenReady(false);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stopping first sends the ending heartbeat while the player still exists; the next call
        // also clears the control and episodes-button timers.
        stopPlayback();
        mHandler.removeCallbacksAndMessages(null);
        if (episodesDisposable != null) {
            episodesDisposable.dispose();
        }
        if (mSimpleExoPlayer != null) {
            mSimpleExoPlayer.release();
            mSimpleExoPlayer = null;
        }
        super.onDestroy();
    }
}

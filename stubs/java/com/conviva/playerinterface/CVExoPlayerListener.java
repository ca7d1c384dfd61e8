// Stand-in for the analytics SDK's ExoPlayer listener (the base of CVExoPlayerInterface), which no
// registry serves. It listens to the player and drives the hooks its subclass overrides.
package com.conviva.playerinterface;

import android.net.Uri;
import android.os.Handler;

import com.conviva.api.Client;
import com.conviva.sdk.ConvivaSdkConstants;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerLibraryInfo;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.video.VideoSize;

import java.net.InetAddress;

public abstract class CVExoPlayerListener implements Player.Listener {
    private final ExoPlayer player;
    private final Handler playerHandler;
    /** Play-head position in ms, refreshed by updateMetrics. */
    protected long pht = -1;
    /** Buffered time ahead of the play-head in ms, refreshed by updateMetrics. */
    protected int bufferLength = -1;

    protected CVExoPlayerListener(ExoPlayer player) {
        this.player = player;
        this.playerHandler = player == null ? null : new Handler(player.getApplicationLooper());
        if (player != null) player.addListener(this);
    }

    protected abstract void updatedMetrics();
    protected abstract void setPlayerState(ConvivaSdkConstants.PlayerState state);
    protected abstract void setPlayerSeekEnd();
    protected abstract void setDuration(int seconds);
    protected abstract void sendPlayerError(String message, Client.ErrorSeverity severity);
    protected abstract void setVideoResolution(int width, int height);
    protected abstract void setPlayerBitrateKbps(int kbps);
    protected abstract void setCDNServerIP(String ip);

    /** May be called from any thread: the player is read on its own thread. */
    protected void updateMetrics() {
        if (playerHandler == null) return;
        playerHandler.post(() -> {
            pht = player.getCurrentPosition();
            bufferLength = (int) Math.max(0, player.getBufferedPosition() - pht);
            updatedMetrics();
        });
    }

    protected void updatePlayerState() {
        if (player == null) return;
        switch (player.getPlaybackState()) {
            case Player.STATE_BUFFERING:
                setPlayerState(ConvivaSdkConstants.PlayerState.BUFFERING);
                break;
            case Player.STATE_READY:
                setPlayerState(player.getPlayWhenReady() ? ConvivaSdkConstants.PlayerState.PLAYING
                        : ConvivaSdkConstants.PlayerState.PAUSED);
                long duration = player.getDuration();
                if (duration != C.TIME_UNSET) setDuration((int) (duration / 1000));
                break;
            default:
                setPlayerState(ConvivaSdkConstants.PlayerState.STOPPED);
                break;
        }
    }

    protected String getPlayerName() {
        return "ExoPlayer";
    }

    protected String getPlayerVersion() {
        return ExoPlayerLibraryInfo.VERSION;
    }

    public void cleanup() {
        if (player != null) player.removeListener(this);
    }

    /** Resolves the host of the current stream and reports its address through setCDNServerIP. */
    public void getCDNServerIP() {
        if (playerHandler == null) return;
        playerHandler.post(() -> {
            MediaItem item = player.getCurrentMediaItem();
            Uri uri = item == null || item.localConfiguration == null ? null : item.localConfiguration.uri;
            String host = uri == null ? null : uri.getHost();
            if (host == null) return;
            new Thread(() -> {
                try {
                    setCDNServerIP(InetAddress.getByName(host).getHostAddress());
                } catch (Exception ignored) {
                }
            }, "cdn-lookup").start();
        });
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        updatePlayerState();
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        updatePlayerState();
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        if (reason == Player.DISCONTINUITY_REASON_SEEK) setPlayerSeekEnd();
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        sendPlayerError(error.getErrorCodeName() + ": " + error.getMessage(), Client.ErrorSeverity.FATAL);
    }

    @Override
    public void onVideoSizeChanged(VideoSize size) {
        setVideoResolution(size.width, size.height);
    }

    @Override
    public void onTracksChanged(Tracks tracks) {
        for (Tracks.Group group : tracks.getGroups()) {
            if (group.getType() != C.TRACK_TYPE_VIDEO) continue;
            for (int i = 0; i < group.length; i++) {
                Format format = group.getTrackFormat(i);
                if (group.isTrackSelected(i) && format.bitrate != Format.NO_VALUE) {
                    setPlayerBitrateKbps(format.bitrate / 1000);
                    return;
                }
            }
        }
    }
}

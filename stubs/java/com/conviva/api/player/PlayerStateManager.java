// Stand-in for the analytics SDK's 2.x PlayerStateManager, which the served 4.x SDK no longer has.
// It keeps what the player bridge reports and logs each report; nothing is sent anywhere.
package com.conviva.api.player;

import android.util.Log;

import com.conviva.api.Client;
import com.conviva.api.ConvivaException;

public class PlayerStateManager {
    public enum PlayerState { STOPPED, PLAYING, BUFFERING, PAUSED }

    private static final String TAG = "PlayerStateManager";
    private PlayerState playerState = PlayerState.STOPPED;

    private void report(String what) {
        Log.d(TAG, what);
    }

    public void setPlayerState(PlayerState state) throws ConvivaException {
        if (state == null) throw new ConvivaException("null player state");
        playerState = state;
        report("state " + state);
    }

    public void setPlayerSeekEnd() throws ConvivaException {
        report("seek end in " + playerState);
    }

    public void setDuration(int seconds) throws ConvivaException {
        report("duration " + seconds);
    }

    public void sendError(String message, Client.ErrorSeverity severity) throws ConvivaException {
        report("error " + severity + " " + message);
    }

    public void setVideoWidth(int width) throws ConvivaException {
        report("width " + width);
    }

    public void setVideoHeight(int height) throws ConvivaException {
        report("height " + height);
    }

    public void setBitrateKbps(int kbps) throws ConvivaException {
        report("bitrate " + kbps);
    }

    public void setCDNServerIP(String ip, String source) throws ConvivaException {
        report("cdn " + ip + " from " + source);
    }

    public void setPlayerVersion(String version) {
        report("player version " + version);
    }

    public void setPlayerType(String type) {
        report("player type " + type);
    }

    /**
     * The SDK class keeps this interface to poll play-head and buffer figures; here it is only
     * named in the log and never kept or called.
     */
    public void setClientMeasureInterface(IClientMeasureInterface measure) {
        report("measured by " + measure.getClass().getSimpleName());
    }

    public void setModuleNameAndVersion(String name, String version) {
        report("module " + name + " " + version);
    }
}

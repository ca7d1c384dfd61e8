/*
 * Bridges an ExoPlayer to a Conviva PlayerStateManager. The protected overrides of
 * CVExoPlayerListener turn player events into manager calls for state, seek end, duration, errors,
 * resolution, bitrate and CDN IP. The public getters let the manager pull playhead, buffer length
 * and signal strength once this object registers as its client measure interface. The constructor
 * stores the manager, calls updatePlayerState and starts a timer whose task calls updateMetrics.
 * Every forwarder does nothing once mStateManager is null, which both a null constructor argument
 * and cleanup produce.
 */
package com.conviva.playerinterface;

import android.util.Log;

import com.conviva.api.Client;
import com.conviva.api.ConvivaException;
import com.conviva.api.SystemSettings;
import com.conviva.api.player.IClientMeasureInterface;
import com.conviva.api.player.IPlayerInterface;
import com.conviva.api.player.PlayerStateManager;
import com.conviva.api.system.ICancelTimer;
import com.conviva.api.system.ITimerInterface;
import com.conviva.platforms.android.AndroidNetworkUtils;
import com.conviva.platforms.android.AndroidTimerInterface;
import com.conviva.sdk.ConvivaSdkConstants;
import com.google.android.exoplayer2.ExoPlayer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CVExoPlayerInterface extends CVExoPlayerListener
        implements IClientMeasureInterface, IPlayerInterface {
    /**
     * Destination of every report; it stays null when the constructor got a null manager and
     * becomes null again in cleanup, and each forwarding method checks it before use.
     */
    private PlayerStateManager mStateManager = null;
    private ExoPlayer mPlayer = null;
    private ITimerInterface iTimerInterface = null;
    /**
     * Handle for the polling timer; cleanup cancels it and then clears it, so a second cleanup
     * skips the cancel.
     */
    private ICancelTimer mTimer = null;
    public static final String version = "2.145.6";

    private static final String TAG = CVExoPlayerInterface.class.getName();

    /**
     * Set once in the constructor from checkIfLogMethodExist; until then Log writes only to
     * logcat.
     */
    private boolean _mIsSendLogMethodAvailable = false;

    private Method mSendLogMethod = null;

    /**
     * Looks up PlayerStateManager.sendLogMessage(String, LogLevel, IPlayerInterface) by reflection
     * and caches it in mSendLogMethod; when the manager class has no such method it returns false,
     * so logging falls back instead of failing.
     */
    private boolean checkIfLogMethodExist() {
        try {
            Class[] sendLogParamTypes =
                    new Class[]{
                            String.class, SystemSettings.LogLevel.class, IPlayerInterface.class
                    };
    
            Method sendLogMethod = PlayerStateManager.class.getMethod("sendLogMessage", sendLogParamTypes);
            if (sendLogMethod != null) {
                mSendLogMethod = sendLogMethod;
                return true;
            }
        } catch (NoSuchMethodException ignore) {
        }
    
        return false;
    }

    /**
     * Sends the message through the manager's sendLogMessage, with this interface as the source,
     * only when the method was found and a manager is set; if any of that is missing, or invoke
     * throws an access or invocation exception, the message goes to logcat at the matching level.
     * Levels outside the four handled cases are dropped.
     */
    private void Log(String message, SystemSettings.LogLevel logLevel) {
        if (_mIsSendLogMethodAvailable && (mSendLogMethod != null) && (mStateManager != null)) {
            Object[] args = new Object[]{message, logLevel, this};
			try {
                mSendLogMethod.invoke(mStateManager, args);
                return;
            } catch (IllegalAccessException | InvocationTargetException ignore) {
            }
        }
        // Fall back to logcat when the state manager cannot take the message
        switch(logLevel) {
            case DEBUG:
                Log.d("CVExoPlayerInterface", message);
                break;
            case INFO:
                Log.i("CVExoPlayerInterface", message);
                break;
            case WARNING:
                Log.w("CVExoPlayerInterface", message);
                break;
            case ERROR:
                Log.e("CVExoPlayerInterface", message);
                break;
            default:
                break;
        }
    }

    /**
     * Task for the timer built in the constructor; each run calls the inherited updateMetrics.
     */
    private Runnable _pollStreamerTask =
        new Runnable() {
            @Override
            public void run() {
                updateMetrics();
            }
        };

    /**
     * Empty override, so this hook does nothing in this class.
     */
    @Override
    protected void updatedMetrics() {
    }

    public CVExoPlayerInterface(PlayerStateManager playerStateManager, ExoPlayer player) {
        super(player);
        // With a null manager the constructor stops here, so no player state, timer, name or
        // version is set. The error goes to logcat because the reflection lookup has not run yet.
        if (playerStateManager == null) {
            Log(
                    "CVExoPlayerInterface(): Null playerStateManager argument",
                    SystemSettings.LogLevel.ERROR);
            return;
        }
        this.mPlayer = player;
        this.mStateManager = playerStateManager;
        // Reports the player's current state only when a player was given; the manager must
        // already be stored, because setPlayerState returns early without it.
        if (this.mPlayer != null) {
            updatePlayerState();
        }
        _mIsSendLogMethodAvailable = checkIfLogMethodExist();

        // The timer runs _pollStreamerTask with the argument 200 and the class name as its label,
        // and it lives until cleanup cancels it.
        iTimerInterface = new AndroidTimerInterface();
        mTimer = iTimerInterface.createTimer(_pollStreamerTask, 200, "CVExoPlayerInterface");
        // Runs last, so mStateManager is already set when name, version and module are reported.
        setPlayerNameAndVersion();
    }

    /* Release the conviva interface */ 
    @Override
    public void cleanup() {
        // Logged before mStateManager is cleared, so this message can still reach the manager.
        Log("CVExoPlayerInterface.Cleanup()", SystemSettings.LogLevel.DEBUG);
        // Stops polling first; clearing mStateManager afterwards turns every forwarding method
        // into a no-op.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mStateManager = null;
        super.cleanup();
    }

    @Override
    public long getPHT() {
        return pht;
    }

    /**
     * Negative buffer lengths collapse to -1: for example -250 gives -1, while 0 and 4000 pass
     * through unchanged.
     */
    @Override
    public int getBufferLength() {
        return (bufferLength < 0 ? -1 : bufferLength);
    }

    @Override
    public int getFrameRate() {
        // Always -1, because this class computes no frame rate.
        return -1;
    }

    @Override
    public double getSignalStrength() {
        return AndroidNetworkUtils.getSignalStrength();
    }

    @Override
    public void getCDNServerIP() {
        super.getCDNServerIP();
    }
    
    /**
     * Maps the SDK player state onto the PlayerStateManager state of the same name. Any other
     * value is ignored, and a ConvivaException from the manager is only logged.
     */
    @Override
    protected void setPlayerState(ConvivaSdkConstants.PlayerState state) {
        try {
            if (mStateManager == null) {
                return;
            }
            switch (state) {
                case BUFFERING:
                    Log(
                            "onPlayerStateChanged : STATE_BUFFERING : Conviva  Report BUFFERING ",
                            SystemSettings.LogLevel.DEBUG);
                    mStateManager.setPlayerState(PlayerStateManager.PlayerState.BUFFERING);
                    break;
                case STOPPED:
                    mStateManager.setPlayerState(PlayerStateManager.PlayerState.STOPPED);
                    Log(
                            "onPlayerStateChanged : STATE_ENDED : Conviva  Report STOPPED ",
                            SystemSettings.LogLevel.DEBUG);
                    break;
                case PLAYING:
                    mStateManager.setPlayerState(PlayerStateManager.PlayerState.PLAYING);
                    Log(
                            "onPlayerStateChanged : STATE_READY : Conviva  Report PLAYING ",
                            SystemSettings.LogLevel.DEBUG);
                    break;
                case PAUSED:
                    mStateManager.setPlayerState(PlayerStateManager.PlayerState.PAUSED);
                    Log(
                            "onPlayerStateChanged : STATE_READY : Conviva  Report PAUSE ",
                            SystemSettings.LogLevel.DEBUG);
                    break;
                default:
                    break;
            }
        } catch (ConvivaException e) {
            Log("Player state exception", SystemSettings.LogLevel.DEBUG);
        }
    }
    

    /**
     * Sends the name and version from getPlayerName and getPlayerVersion, skipping each one that
     * is null or empty. It then registers this object as the manager's client measure interface
     * and reports the runtime class's simple name with the version constant as module name and
     * version.
     */
    protected void setPlayerNameAndVersion() {
        String player_name = getPlayerName();
        String player_version = getPlayerVersion();
        if (mStateManager != null) {
            if (player_version != null && !player_version.isEmpty()) {
                mStateManager.setPlayerVersion(player_version);
            }
            if(player_name != null && !player_name.isEmpty()) {
                mStateManager.setPlayerType(player_name);
            }
            mStateManager.setClientMeasureInterface(this);
            mStateManager.setModuleNameAndVersion(this.getClass().getSimpleName(), CVExoPlayerInterface.version);
        }
    }

    @Override
    protected void setPlayerSeekEnd( ) {
        if (mStateManager == null)
            return;
	    try {
            mStateManager.setPlayerSeekEnd();
        } catch (ConvivaException e) {
            Log(
                    " Exception occured while processing seekEnd ",
                    SystemSettings.LogLevel.DEBUG);
        }
    }


    /**
     * Only positive durations are reported; 0 and negative values are dropped silently.
     */
    @Override
    protected void setDuration(int duration)
    {
        if (mStateManager == null)
           return;
        if(duration > 0) {
            try {					
			    mStateManager.setDuration(duration);
			} catch (ConvivaException e) {
				Log(
					" Exception occured while processing seekEnd ",
					SystemSettings.LogLevel.DEBUG);
			}
        }
    }

    /**
     * A FATAL error first moves the manager to STOPPED and then sends the error with its severity;
     * any other severity sends the error only.
     */
    @Override
    protected void sendPlayerError(String errorMessage, Client.ErrorSeverity severity) {
        try {
            if (mStateManager != null) {
                if (severity == Client.ErrorSeverity.FATAL) {
                    mStateManager.setPlayerState(PlayerStateManager.PlayerState.STOPPED);
                }
               mStateManager.sendError(errorMessage, severity);
            }
        } catch (ConvivaException e) {
            Log("Exception occurred while reporting Error", SystemSettings.LogLevel.DEBUG);
        }
    }

    @Override
    protected void setVideoResolution(int width, int height) {
        Log("video size change. width:" + width + " height:" + height, SystemSettings.LogLevel.DEBUG);
        if (mStateManager != null) {
            try {
                mStateManager.setVideoWidth(width);
                mStateManager.setVideoHeight(height);
            } catch (ConvivaException e) {
                Log("Exception occurred while reporting resolution", SystemSettings.LogLevel.DEBUG);
            }
        }
    }

    /**
     * Zero passes as a valid bitrate and only negatives are rejected; a manager exception here is
     * swallowed without logging.
     */
    @Override
    protected void setPlayerBitrateKbps(int bitrate) {
        if(mStateManager != null && bitrate >= 0) {
            try {
                mStateManager.setBitrateKbps(bitrate);
            } catch (ConvivaException e) {
            }
        }
    }
    
    /**
     * Skips null or empty addresses and passes the fixed label CONVIVA along with the address.
     */
    @Override
    protected void setCDNServerIP(String cdn_server_ip) {
        try {
            if (mStateManager != null) {
                if(cdn_server_ip != null && !cdn_server_ip.isEmpty()) {
                    mStateManager.setCDNServerIP(cdn_server_ip, "CONVIVA");
                }
            }
        } catch (ConvivaException exception) {
            Log(" Exception occured while checking CDN IP address " + exception.toString(),
                    SystemSettings.LogLevel.DEBUG);
        }
    }
}

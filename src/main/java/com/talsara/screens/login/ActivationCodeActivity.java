/*
 * Polling starts in onResume, which clears codeExpiry and calls askForCode; each answer either
 * hands over to signIn, when it carries a device token, or updates the shown code and posts the
 * next askForCode on mHandler. onPause removes every pending poll and disposes the current
 * request, so polling only runs while the screen is resumed. signIn stores the account
 * identifiers, chains init_account with the pin code status, then opens home or section selection
 * in a fresh task. Any failure goes through showError, whose popup callback clears codeExpiry and
 * polls again. The request field always holds the latest subscription, whether a poll or the
 * sign-in.
 */
package com.talsara.screens.login;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import com.talsara.HBOApplication;
import com.talsara.R;
import com.talsara.channel.BootupBroadcastReceiver;
import com.talsara.channel.UtilJobScheduler;
import com.talsara.components.LoaderPulse;
import com.talsara.handlers.ErrorHandling;
import com.talsara.handlers.HBOClient;
import com.talsara.screens.error.HBOErrorManager;
import com.talsara.screens.home.MainActivity;
import com.talsara.screens.pincode.PinCodeManager;
import com.talsara.screens.watchlist.WatchListUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.UUID;

/**
 * Sign-in with an activation code: shows the code that provisionDevice gives for this device and
 * asks again every retryInterval seconds until the code has been activated with an account, then
 * signs in with the token it returns. When retryDuration runs out a new code is asked for.
 */
public class ActivationCodeActivity extends FragmentActivity {

    /**
     * Runs the delayed askForCode polls on the main thread; onPause clears all of them with one
     * call.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Created once per activity instance, so every poll and the final init_account send the same
     * id; a recreated activity sends a different one.
     */
    private final String deviceId = UUID.randomUUID().toString();
    private TextView code_text;
    private LoaderPulse image_loader;
    private Disposable request;
    /**
     * Wall-clock milliseconds until which the shown code is kept; 0 lets the next received code
     * replace it at once.
     */
    private long codeExpiry;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation_code);

        TextView title_text = findViewById(R.id.title_text);
        title_text.setTypeface(ResourcesCompat.getFont(this, R.font.gotham_book));
        title_text.setText(((HBOApplication) getApplicationContext()).getLocals().getText("login.activationCode.button"));
        code_text = findViewById(R.id.code_text);
        code_text.setTypeface(ResourcesCompat.getFont(this, R.font.gotham_medium));
        image_loader = findViewById(R.id.image_loader);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared so the first answer after resuming always shows its code, even if the previous
        // one had not run out.
        codeExpiry = 0;
        askForCode();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing null removes every pending poll, so none fires while the activity is paused.
        mHandler.removeCallbacksAndMessages(null);
        // Disposing stops an in-flight poll or sign-in from touching the views or starting an
        // activity after the pause.
        if (request != null) request.dispose();
    }

    private void askForCode() {
        HBOClient client = ((HBOApplication) getApplicationContext()).getHBOClient();
        request = client.provisionDevice(deviceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(code -> {
                    // An activated code comes back with a token; returning here also stops
                    // polling, since no next poll is posted.
                    if (!code.getDeviceToken().isEmpty()) {
                        signIn(client, code);
                        return;
                    }
                    long now = System.currentTimeMillis();
                    // -1 means the answer holds no code. With retryDuration 300 at time T,
                    // codeExpiry becomes T + 300000 ms, and any code received before then leaves
                    // the text unchanged.
                    if (code.getRendezvousCode() != -1 && now >= codeExpiry) {
                        codeExpiry = now + code.getRetryDuration() * 1000L;
                        code_text.setText(String.valueOf(code.getRendezvousCode()));
                    }
                    // retryInterval is in seconds and at least 1: 0 or a negative value gives 1000
                    // ms, 5 gives 5000 ms. The poll is posted whether or not the code was shown.
                    mHandler.postDelayed(this::askForCode, Math.max(1, code.getRetryInterval()) * 1000L);
                }, this::showError);
    }

    private void signIn(HBOClient client, HBOClient.CodeReturn code) {
        image_loader.setVisibility(View.VISIBLE);
        HBOApplication app = (HBOApplication) getApplicationContext();
        // Region and both identifiers are set before the account request is built.
        client.select_region(code.getProduct());
        app.getUserData().setIdentityGuid(code.getIdentityGuid());
        app.getUserData().setAccountGuid(code.getAccountGuid());
        request = client.init_account(deviceId, code.getDeviceToken())
                .flatMap(acc -> PinCodeManager.getPinCodeStatus(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(status -> {
                    // The recommendation channel job is created only on Android O and later, and
                    // only when a user mail is stored.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && app.getLocal_data_helper().getUserMail() != null) {
                        UtilJobScheduler.createChannelAndLaunchJob(this, BootupBroadcastReceiver.RECO_CHANNEL_NAME, BootupBroadcastReceiver.RECO_CHANNEL_URI, "reco_channel_id");
                    }
                    WatchListUtils.updateWatchList(this);
                    Intent next_intent;
                    // When kids mode is ignored the user goes straight to the home screen at its
                    // first index; otherwise the section choice is shown.
                    if (status.getKidsModeIgnore()) {
                        next_intent = new Intent(this, MainActivity.class);
                        next_intent.putExtra(MainActivity.HOME_DEFAULT_INDEX, 0);
                        next_intent.putExtra(MainActivity.NEW_PAGE, 0);
                    } else {
                        next_intent = new Intent(this, SelectSectionActivity.class);
                    }
                    // NEW_TASK with CLEAR_TASK removes this activity and the rest of the login
                    // stack, so back does not return here.
                    next_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(next_intent);
                }, e -> {
                    image_loader.setVisibility(View.GONE);
                    // Both stores are reset so the identifiers set before init_account do not
                    // remain after a failed sign-in.
                    app.getUserData().reset();
                    app.getLocal_data_helper().reset();
                    showError(e);
                });
    }

    /**
     * After an error polling only restarts through the popup's callback, or on the next onResume.
     */
    private void showError(Throwable e) {
        ErrorHandling.ErrorReturned error = ErrorHandling.Companion.parseNetworkResponse(e);
        HBOErrorManager.displayErrorPopup(this, error, true, position -> {
            codeExpiry = 0;
            askForCode();
        });
    }
}

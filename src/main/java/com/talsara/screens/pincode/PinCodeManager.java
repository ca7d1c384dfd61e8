/*
 * Static helpers wrap the account-settings and kids-mode calls of the application's client as
 * RxJava Singles, each reading the device id and token from the local data helper. After a
 * successful reset, delete or ignore change they update the PIN flag in SettingsManager, so
 * callers only subscribe and handle the result.
 */
package com.talsara.screens.pincode;

import android.content.Context;

import com.talsara.HBOApplication;
import com.talsara.models.PinCodeStatus;
import com.talsara.models.Setting;
import com.talsara.screens.settings.SettingsManager;

import io.reactivex.Single;

public class PinCodeManager {
    private static final String TAG = PinCodeManager.class.getSimpleName();
    public static Single<PinCodeStatus> getPinCodeStatus(Context context) {
        HBOApplication app = ((HBOApplication) context.getApplicationContext());
        String device_id = app.getLocal_data_helper().getDeviceId();
        String device_token = app.getLocal_data_helper().getDeviceToken();
        return app.getHBOClient().account_settings(device_id, device_token).map(list -> {
            // Every flag starts false, so an empty settings list yields all false. A
            // kidsModeIgnore entry marks its presence and sets its value, which is true only for
            // "true" in any case; a kidsModePIN entry sets the PIN flag.
            PinCodeStatus pinCodeStatus = new PinCodeStatus(false, false, false);
            for (Setting item : list) {
                if ("kidsModeIgnore".equalsIgnoreCase(item.getName())) {
                    pinCodeStatus.setKidsModeIgnorePresent(true);
                    pinCodeStatus.setKidsModeIgnore(item.getValue().equalsIgnoreCase("true"));
                } else if ("kidsModePIN".equalsIgnoreCase(item.getName())) {
                    pinCodeStatus.setKidsModePIN(true);
                }
            }
            return pinCodeStatus;
        });
    }

    public static Single<Boolean> kidsModeIgnore(Context context, Boolean isIgnore, String password) {
        HBOApplication app = ((HBOApplication) context.getApplicationContext());
        String device_id = app.getLocal_data_helper().getDeviceId();
        String device_token = app.getLocal_data_helper().getDeviceToken();

        // On success the PIN flag becomes the opposite of isIgnore; for example, isIgnore true
        // leaves the PIN marked unset.
        return app.getHBOClient().kidsModeIgnore(device_id, device_token, password, isIgnore).map(res -> {
            if(res)
                SettingsManager.setmPin(!isIgnore);
            return res;
        });
    }

    public static Single<Boolean> kidsModeDelete(Context context) {
        HBOApplication app = ((HBOApplication) context.getApplicationContext());
        String device_id = app.getLocal_data_helper().getDeviceId();
        String device_token = app.getLocal_data_helper().getDeviceToken();

        // A successful reset marks the PIN as set.
        return app.getHBOClient().kidsModeReset(device_id, device_token).map(res -> {
            if(res)
                SettingsManager.setmPin(true);
            return res;
        });
    }


    public static Single<Boolean> ResetPinCode(Context context, String password) {
        HBOApplication app = ((HBOApplication) context.getApplicationContext());
        String device_id = app.getLocal_data_helper().getDeviceId();
        String device_token = app.getLocal_data_helper().getDeviceToken();
        // First turns the ignore setting off and discards that result, then deletes the PIN using
        // the same value; only a true result from the delete marks the PIN as unset.
        return app.getHBOClient().kidsModeIgnore(device_id, device_token, password, false)
                .flatMap(res -> app.getHBOClient().deletePinCode(device_id, device_token, password))
                .map(res -> {
                    if(res)
                        SettingsManager.setmPin(false);
                    return res;
                });
    }
}

/*
 * Turns an ErrorHandling.ErrorReturned value into a localized ErrorDialog shown on the given
 * activity, with the static isShown flag keeping a second dialog from being built while one is up.
 * The two shorter overloads fill the missing click and dismiss listeners with null and delegate to
 * the five-argument method. That method styles one builder from the kids, Nordic and Espa settings
 * and registers a dismiss hook that clears isShown. It then picks the title, message and buttons
 * for the error case. Each dialog is created on the calling thread and shown through
 * runOnUiThread, and isShown is set right after posting, so a second call before dismissal shows
 * nothing.
 */
package com.talsara.screens.error;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.talsara.HBOApplication;
import com.talsara.channel.UtilJobScheduler;
import com.talsara.dialogs.ErrorDialog;
import com.talsara.handlers.ErrorHandling;
import com.talsara.screens.login.SignInActivity;
import com.talsara.screens.settings.SettingsManager;
import com.talsara.utils.Localizer;

public class HBOErrorManager {

    /**
     * Shared by all callers and activities: it is set true right after a dialog is posted and set
     * false only by the dismiss-manager hook. While it is true no case builds a dialog, but each
     * case still returns the value it would otherwise return.
     */
    public static boolean isShown;

    /**
     * Affiche l'erreur demandé
     *
     * @param origin        L'activity depuis laquelle on lance la dialog
     * @param error         L'erreur à afficher
     * @param showDefault   Si true, affiche l'erreur générique si l'erreur demandé en paramètre n'est pas traité
     * @param clickListener Listener provenant de l'activity depuis laquelle la fonction est appelé
     * @return false si l'erreur n'est pas affichée, sinon true car elle à été affiché ou elle ne doit pas etre montré
     */
    public static boolean displayErrorPopup(Activity origin, ErrorHandling.ErrorReturned error, boolean showDefault) {
        // Passes a null click listener; every button checks for null, so buttons then skip the
        // callback.
        return displayErrorPopup(origin, error, showDefault, null);
    }

    public static boolean displayErrorPopup(Activity origin, ErrorHandling.ErrorReturned error, boolean showDefault, errorManagementListener clickListener) {
        // Passes a null dismiss listener, which each case hands to setDismissInterface_2.
        return displayErrorPopup(origin, error, showDefault, clickListener, null);
    }

    public static boolean displayErrorPopup(final Activity origin, ErrorHandling.ErrorReturned error, boolean showDefault, errorManagementListener clickListener, ErrorDialog.onDismissInterface dismissListener) {
        // A finishing activity cannot host a dialog, so false is returned before any state is
        // touched, including the DEVICE_REMOVED_ERROR reset.
        if (origin.isFinishing())
            return false;

        // The application context is cast to HBOApplication to reach the localizer and the
        // isNordic/isEspa flags; every title and message below is looked up by key through the
        // localizer.
        final Localizer locals = ((HBOApplication) origin.getApplicationContext()).getLocals();
        boolean isKidMode = SettingsManager.isKidsMode();
        boolean isNordic = ((HBOApplication) origin.getApplicationContext()).isNordic();
        boolean isEspa = ((HBOApplication) origin.getApplicationContext()).isEspa();

        // One builder is made per call and styled before the switch, so every case inherits these
        // flags; APP_EXIT later overrides isKid.
        ErrorDialog.Builder builder = new ErrorDialog.Builder(origin);
        builder.isKid(isKidMode);
        builder.isNordic(isNordic);
        builder.isEspa(isEspa);
        // This hook is the only place isShown goes back to false, so a dialog built without this
        // builder would leave the flag set and block all later popups.
        builder.setDismissManagerListener_2(new ErrorDialog.onDismissManagerListener() {
            @Override
            public void onDismissManager(DialogInterface dialog) {
                isShown = false;
            }
        });

        switch (error) {
            case GEOBLOCKING:
                // Marked cancelable and given no buttons; the message joins two localized lines
                // with a newline.
                if (!isShown) {
                    Dialog d = builder.setTitle_2(locals.getText("error.geoblock.title"))
                            .setMessage_2(locals.getText("error.geoblock.subtitle.line1") + "\n" + locals.getText("error.geoblock.subtitle.line2"))
                            .setDismissInterface_2(dismissListener)
                            .setCancelable_2(true)
                            .create();
                    // Only show() is posted to the UI thread, and isShown is set at once, before
                    // the dialog actually appears.
                    origin.runOnUiThread(d::show);
                    isShown = true;
                }
                return true;
            case CONCURENT_STREAMS:
                if (!isShown) {
                    // The title is a fixed literal rather than a localized key; OK reports
                    // position 0 to the listener before dismissing.
                    Dialog d = builder.setTitle_2("Oops")
                            .setMessage_2(locals.getText("playback.maxStreams.notification"))
                            .addButton(locals.getText("button.ok"), (dialog, which) -> {
                                if (clickListener != null)
                                    clickListener.onClickEvent(0);
                                dialog.dismiss();
                            })
                            .setDismissInterface_2(dismissListener)
                            .create();
                    origin.runOnUiThread(d::show);
                    isShown = true;
                }
                return true;
            case DEVICE_REMOVED_ERROR:
                // Local data, user data and the client are cleared on every call, even when
                // isShown suppresses the dialog.
                final HBOApplication hboApp = (HBOApplication) origin.getApplicationContext();
                hboApp.getLocal_data_helper().reset();
                hboApp.getUserData().reset();
                hboApp.getHBOClient().clear();

                if (!isShown) {
                    // Channel deletion runs only on API 26 or newer, and only when the dialog is
                    // about to be shown.
                    if (Build.VERSION.SDK_INT >= 26) {
                        UtilJobScheduler.deleteChannel(origin);
                    }

                    // Not cancelable, so OK is the only way out: it starts SignInActivity from the
                    // application context with NEW_TASK, which a non-activity context needs, plus
                    // CLEAR_TASK, which replaces the existing back stack.
                    Dialog d = builder.setTitle_2(locals.getText("error.deviceRemoved.title"))
                            .setMessage_2(locals.getText("error.deviceRemoved.subtitle"))
                            .setCancelable_2(false)
                            .addButton(locals.getText("button.ok"), (dialog, which) -> {
                                Intent intent = new Intent(hboApp, SignInActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                hboApp.startActivity(intent);
                                dialog.dismiss();
                            })
                            .setDismissInterface_2(dismissListener)
                            .create();
                    origin.runOnUiThread(d::show);
                    isShown = true;
                }
                return true;
            case UPDATE_APPLICATION_DIALOG:
                if (!isShown) {
                    // Not cancelable; the button notifies the listener and opens the store page
                    // with ACTION_VIEW, and unlike the other buttons it does not dismiss the
                    // dialog.
                    Dialog d = builder.setTitle_2(locals.getText("update.title"))
                            .setCancelable_2(false)
                            .setMessage_2(locals.getText("update.subtitle"))
                            .addButton(locals.getText("update.button"), (dialog, which) -> {
                                if (clickListener != null)
                                    clickListener.onClickEvent(0);
                                Intent appStore = new Intent(Intent.ACTION_VIEW);
                                appStore.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.talsara"));
                                origin.startActivity(appStore);

                            })
                            .setDismissInterface_2(dismissListener)
                            .create();

                    origin.runOnUiThread(d::show);
                    isShown = true;
                }
                return true;
            case APP_EXIT:
                if (!isShown) {
                    // Forces the non-kid style whatever the kids mode, with its own background key
                    // and no logo; the exit button reports 0 to the listener while cancel only
                    // dismisses.
                    builder.isKid(false);
                    Dialog d = builder.setTitle_2(locals.getText("exit.title"))
                            .setMessage_2(locals.getText("exit.confirmation"))
                            .setBackGroundColor("backgroundExit")
                            .isLogo(false)
                            .setCancelable_2(false)
                            .addButton(locals.getText("exit.button"), (dialog, which) -> {
                                if (clickListener != null)
                                    clickListener.onClickEvent(0);
                                dialog.dismiss();
                            })
                            .addButton(locals.getText("button.cancel"), (dialog, which) -> dialog.dismiss())
                            .setDismissInterface_2(dismissListener)
                            .create();
                    origin.runOnUiThread(d::show);
                    isShown = true;
                }
                return true;
            case REGISTER_DEVICE_LIMIT:
                if (!isShown) {
                    // OK reports position 0 to the listener, then dismisses.
                    Dialog d = builder.setTitle_2(locals.getText("error.maxDevice.title"))
                            .setMessage_2(locals.getText("error.maxDevice.subtitle"))
                            .addButton(locals.getText("button.ok"), (dialog, which) -> {
                                if (clickListener != null)
                                    clickListener.onClickEvent(0);
                                dialog.dismiss();
                            })
                            .setDismissInterface_2(dismissListener)
                            .create();

                    origin.runOnUiThread(d::show);
                    isShown = true;
                }
                return true;
            case MAINTENANCE_MODE:
                if (!isShown) {
                    // Not cancelable, so the try-again button, which reports 0 to the listener, is
                    // the only way to close it.
                    Dialog d = builder.setTitle_2(locals.getText("maintenance.title"))
                            .setMessage_2(locals.getText("maintenance.subtitle"))
                            .setCancelable_2(false)
                            .addButton(locals.getText("button.tryAgain"), (dialog, which) -> {
                                if (clickListener != null)
                                    clickListener.onClickEvent(0);
                                dialog.dismiss();
                            })
                            .setDismissInterface_2(dismissListener)
                            .create();

                    origin.runOnUiThread(d::show);
                    isShown = true;
                }
                return true;
            case SUBSCRIPTION_INACTIVE:
                // Shows nothing and returns false, even when showDefault is true, so this error
                // never gets the generic dialog.
                return false;
            default:
                // Any unlisted value lands here. The generic dialog appears only if showDefault is
                // true and nothing is showing, and the return mirrors showDefault even when the
                // dialog is suppressed; for example, showDefault false gives no dialog and a false
                // result.
                if (!isShown && showDefault) {
                    Dialog d = builder.setTitle_2(locals.getText("error.generic.title"))
                            .setMessage_2(locals.getText("error.generic.subtitle"))
                            .addButton(locals.getText("button.tryAgain"), (dialog, which) -> {
                                if (clickListener != null)
                                    clickListener.onClickEvent(0);
                                dialog.dismiss();
                            })
                            .setDismissInterface_2(dismissListener)
                            .create();

                    origin.runOnUiThread(d::show);
                    isShown = true;
                }
                return showDefault;
            // Sitting after default does not matter: the switch jumps straight to this label, and
            // default returns, so nothing falls through into it.
            case NO_CONNEXION:
                if (!isShown) {
                    // Not cancelable; the try-again button reports 0 to the listener before
                    // dismissing.
                    Dialog d = builder.setTitle_2(locals.getText("error.network.title"))
                            .setCancelable_2(false)
                            .setMessage_2(locals.getText("error.network.subtitle"))
                            .addButton(locals.getText("button.tryAgain"), (dialog, which) -> {
                                if (clickListener != null)
                                    clickListener.onClickEvent(0);
                                dialog.dismiss();
                            })
                            .setDismissInterface_2(dismissListener)
                            .create();
                    origin.runOnUiThread(d::show);
                    isShown = true;
                }
                return true;
        }

    }

    /**
     * Button callback; every call in this class passes 0, so it only signals that the main button
     * was pressed.
     */
    public interface errorManagementListener {
        void onClickEvent(int position);
    }
}

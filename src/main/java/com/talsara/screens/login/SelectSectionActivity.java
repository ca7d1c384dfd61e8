/*
 * Presents a two-way section choice, with a left button for series and movies and a right button
 * for the kids area, and routes the user onward based on the account's PIN status. Both click
 * handlers fetch that status on the io scheduler and handle it on the main thread. Depending on
 * the status flags, they open MainActivity as a fresh task, open PincodeActivity, or show a
 * PIN-creation dialog. The click handlers write home_index (0 left, 1 right), and the dialogs
 * later read it to pick the landing page. Errors show a popup whose callback can retry the same
 * click, and onDestroy disposes only the latest stored subscription.
 */
package com.talsara.screens.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import com.talsara.HBOApplication;
import com.talsara.R;
import com.talsara.components.cells.SelectRegionButton;
import com.talsara.dialogs.TextDialog;
import com.talsara.handlers.ErrorHandling;
import com.talsara.models.Setting;
import com.talsara.screens.error.HBOErrorManager;
import com.talsara.screens.home.MainActivity;
import com.talsara.screens.pincode.PinCodeManager;
import com.talsara.screens.pincode.PincodeActivity;
import com.talsara.screens.settings.SettingsManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class SelectSectionActivity extends FragmentActivity {


    /**
     * Request code passed to startActivityForResult when the left path needs PIN entry;
     * onActivityResult matches on it to decide whether to close this screen.
     */
    public static int GO_TO_SECTION_CODE = 1337;

    private ImageView title_image;
    private TextView subtitle_text;
    private SelectRegionButton select_button_left;
    private SelectRegionButton select_button_right;
    private LinearLayout kids_adult_section;

    /**
     * Holds the latest subscription from clickOnLeft or clickOnRight. Each new call replaces the
     * previous reference.
     */
    private Disposable current = null;
    /**
     * Section index handed to MainActivity and PincodeActivity: 0 after a left click, 1 after a
     * right click. It is written at the start of each success handler, before any dialog is shown,
     * so the dialog buttons route to the last section clicked.
     */
    int home_index = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choose_section);

        // Kids mode is reset to false every time this screen is created, so the choice always
        // starts from the non-kids state; only clickOnRight can turn it back on.
        SettingsManager.setKidsMode(false, this);
        Typeface gothambook = ResourcesCompat.getFont(this, R.font.gotham_medium);
        Typeface gothamlight = ResourcesCompat.getFont(this, R.font.gotham_book);

        title_image = (ImageView)findViewById(R.id.title_image);
        subtitle_text = (TextView)findViewById(R.id.subtitle_text);
        select_button_left = (SelectRegionButton)findViewById(R.id.select_button_left);
        select_button_right = (SelectRegionButton)findViewById(R.id.select_button_right);
        kids_adult_section = (LinearLayout) findViewById(R.id.kids_adult_section);
        subtitle_text.setTypeface(gothambook);
        subtitle_text.setText(((HBOApplication)getApplicationContext()).getLocals().getText("chooseSection.title"));
        // isEspa is tested before isNordic, so if both return true the espa image wins; if neither
        // does, the image from the layout stays.
        if (((HBOApplication)getApplicationContext()).isEspa()){
            title_image.setImageResource(R.drawable.ic_hbo_espa);
        }else if (((HBOApplication)getApplicationContext()).isNordic()){
            title_image.setImageResource(R.drawable.ic_hbo_nordic);
        }

        // Left button shows the localized series/movies label. Focusing it repaints the shared
        // kids_adult_section background with the adult drawable, and clicking it runs clickOnLeft.
        select_button_left.setData(((HBOApplication)getApplicationContext()).getLocals().getText("chooseSection.SeriesMovies"), new SelectRegionButton.EventCallbackInterface() {
            @Override
            public void onClickedEvent() {
               clickOnLeft();
            }

            @Override
            public void onOnFocusedEvent() {
                kids_adult_section.setBackgroundResource(R.drawable.selection_adult);
            }
        });

        // Right button gets no text label; focusing it switches the shared background to the kids
        // drawable, and clicking runs clickOnRight.
        select_button_right.setData(null, new SelectRegionButton.EventCallbackInterface() {
            @Override
            public void onClickedEvent() {
                clickOnRight();
            }

            @Override
            public void onOnFocusedEvent() {
                kids_adult_section.setBackgroundResource(R.drawable.selection_kids);
            }
        });
        // Unfocused kids artwork depends on region: kids_hboe_unfocused when isEspa is true,
        // kids_section_unfocused for every other case.
        int res ;
        if (((HBOApplication)getApplicationContext()).isEspa()){
            res = R.drawable.kids_hboe_unfocused;
        }else {
            res = R.drawable.kids_section_unfocused;
        }

        // Right button is set again, this time with the region-specific drawable id chosen above;
        // its callbacks behave the same as in the first call.
        select_button_right.setData(res, new SelectRegionButton.EventCallbackInterface() {
            @Override
            public void onClickedEvent() {
                clickOnRight();

            }

            @Override
            public void onOnFocusedEvent() {
                kids_adult_section.setBackgroundResource(R.drawable.selection_kids);

            }
        });
    }

    @Override
    public void onDestroy() {
        // current stays null until a button is clicked, so the null check covers leaving without
        // any click.
        if (current != null) {
            current.dispose();
        }
        super.onDestroy();
    }

    private void clickOnLeft(){
        // Left path: a status with the kids-mode-ignore flag present and true goes straight to
        // MainActivity on page 0. Otherwise, kidsModePIN true leads to PIN entry for entering the
        // app, and false leads to the PIN-creation dialog.
        current  = PinCodeManager.getPinCodeStatus(this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        status -> {
                            // PinCode obtained
                            home_index = 0;
                            // Stores needPINRequest globally before branching, so whichever screen
                            // opens next reads the up-to-date value.
                            SettingsManager.setmPin(status.needPINRequest());

                            // Both checks are needed: the ignore flag counts only when
                            // getKidsModeIgnorePresent reports that the status carries it.
                            if (status.getKidsModeIgnorePresent() && status.getKidsModeIgnore()){

                                Intent intent = new Intent(this, MainActivity.class);
                                // NEW_TASK combined with CLEAR_TASK makes MainActivity the root of
                                // a new task, so back from home cannot return here; finish closes
                                // this screen as well.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra(MainActivity.HOME_DEFAULT_INDEX,0);
                                intent.putExtra(MainActivity.NEW_PAGE,home_index);
                                startActivity(intent);
                                finish();
                            }else {
                                if(status.getKidsModePIN()){
                                    // Kids mode is forced off before asking for the PIN, because
                                    // this path enters the non-kids section; the extras mark it as
                                    // entering the app, not leaving kids mode.
                                    SettingsManager.setKidsMode(false, this);
                                    Intent i = new Intent(this, PincodeActivity.class);
                                    i.putExtra(PincodeActivity.IS_TO_EXIT_KIDS, false);
                                    i.putExtra(PincodeActivity.IS_TO_ENTER_APP, true);

                                    // Started for a result so that a RESULT_OK from the PIN screen
                                    // closes this screen in onActivityResult.
                                    startActivityForResult(i, GO_TO_SECTION_CODE);
                                }else {
                                    show_pin_code_popup();
                                }

                            }

                        },
                        e-> {
                            e.printStackTrace();
                            // The throwable is mapped to an ErrorReturned value, which decides
                            // below whether dismissing the popup retries.
                            ErrorHandling.ErrorReturned error_returned = ErrorHandling.Companion.parseNetworkResponse(e);

                            HBOErrorManager.displayErrorPopup(this, error_returned, true, value -> {
                                // If the client has no active product, dismissal first runs
                                // discover with the stored user mail and then init_account with
                                // the stored device id and token, and then retries clickOnLeft; a
                                // failure there is only printed.
                                if (((HBOApplication)getApplicationContext()).getHBOClient().getActive_product() == null) {
                                    ((HBOApplication) getApplication()).getHBOClient().discover(((HBOApplication) getApplication()).getLocal_data_helper().getUserMail())
                                            .flatMap(integer -> ((HBOApplication) getApplication()).getHBOClient().init_account(((HBOApplication) getApplication()).getLocal_data_helper().getDeviceId(), ((HBOApplication) getApplication()).getLocal_data_helper().getDeviceToken()))
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(integer -> clickOnLeft(), err -> err.printStackTrace());
                                }else {
                                    // With an active product, only maintenance mode, generic error
                                    // or no connection retries the click; any other error leaves
                                    // the user on this screen.
                                    if (error_returned == ErrorHandling.ErrorReturned.MAINTENANCE_MODE ||
                                            error_returned == ErrorHandling.ErrorReturned.GENERIC_ERROR ||
                                            error_returned == ErrorHandling.ErrorReturned.NO_CONNEXION) {
                                        clickOnLeft();
                                    }
                                }
                            });
                        });

    }

    private void clickOnRight(){
        // Right path mirrors clickOnLeft with page 1. The difference is that kidsModePIN true
        // opens MainActivity directly instead of PincodeActivity.
        current = PinCodeManager.getPinCodeStatus(this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        status -> {
                            // PinCode obtained

                            home_index = 1;

                            SettingsManager.setmPin(status.needPINRequest());
                              if (status.getKidsModeIgnorePresent() && status.getKidsModeIgnore()){

                                Intent intent = new Intent(this, MainActivity.class);
                                  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                  intent.putExtra(MainActivity.HOME_DEFAULT_INDEX,1);
                                  intent.putExtra(MainActivity.NEW_PAGE,home_index);
                                  startActivity(intent);
                                  finish();
                            }else {
                                if(status.getKidsModePIN()){
                                    // Kids mode is set from SettingsManager.ismPinSet(), read
                                    // right after setmPin stored needPINRequest above, and
                                    // MainActivity is then opened on page 1 as a new task.
                                    SettingsManager.setKidsMode(SettingsManager.ismPinSet(), this);
                                    Intent intent = new Intent(this, MainActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.putExtra(MainActivity.HOME_DEFAULT_INDEX, 1);
                                    intent.putExtra(MainActivity.NEW_PAGE, home_index);
                                    startActivity(intent);
                                    finish();

                                }else{
                                    show_pin_code_popup();
                                }

                            }

                        },
                        e->{
                            e.printStackTrace();
                            ErrorHandling.ErrorReturned error_returned = ErrorHandling.Companion.parseNetworkResponse(e);

                            HBOErrorManager.displayErrorPopup(this, error_returned, true, value -> {
                                // Unlike the left path, dismissal does no account
                                // re-initialisation; it retries only for the same three error
                                // kinds.
                                if (error_returned == ErrorHandling.ErrorReturned.MAINTENANCE_MODE ||
                                        error_returned == ErrorHandling.ErrorReturned.GENERIC_ERROR||
                                        error_returned == ErrorHandling.ErrorReturned.NO_CONNEXION) {
                                    clickOnRight();
                                }
                            });
                        });
    }


    /**
     * Offers PIN creation. Its first button opens PincodeActivity in initialise mode with the last
     * clicked section and finishes this screen without clearing the task. Its second button hands
     * off to dont_ask_prompt. Because the dialog is cancelable, dismissing it leaves the user on
     * the selection screen.
     */
    private void show_pin_code_popup(){
        // Show Pin Code creation popup
        runOnUiThread(()->{
            new TextDialog.Builder(this)
                    .setTitle_2(((HBOApplication)getApplicationContext()).getLocals().getText("setPin.title"))
                    .setMessage_2(((HBOApplication)getApplicationContext()).getLocals().getText("setPin.subtitle"))
                    .setSubmessage_2(((HBOApplication)getApplicationContext()).getLocals().getText("setPin.pinCreation"))
                    .addButton(((HBOApplication)getApplicationContext()).getLocals().getText("setPin.pinCreation.button"), (dialog, which) -> {
                        Intent i = new Intent(this, PincodeActivity.class);
                        i.putExtra(PincodeActivity.IS_TO_INITIALISE_PINCODE, true);
                        i.putExtra(PincodeActivity.MAIN_INDEX_TO_ENTER, home_index);
                        startActivity(i);
                        finish();
                    })
                    .addButton(((HBOApplication)getApplicationContext()).getLocals().getText("setPin.pinCreation.dontAsk.button"), (dialog, which) -> dont_ask_prompt())
                    .setCancelable_2(true)
                    .create()
                    .show();
        });
    }

    /**
     * Starts the don't-ask request first, then shows an explanatory dialog without waiting for
     * that request to finish. The dialog's OK button and back action both open MainActivity on
     * home_index as a new task and finish this screen.
     */
    private void dont_ask_prompt(){
        dontAskForPin();

        // Show dont ask instructions
        runOnUiThread(()->{
            new TextDialog.Builder(this)
                    .setTitle_2(((HBOApplication)getApplicationContext()).getLocals().getText("setPin.educationalNote.title"))
                    .setMessage_2(((HBOApplication)getApplicationContext()).getLocals().getText("setPin.educationalNote.subtitle"))
                    .addButton(((HBOApplication)getApplicationContext()).getLocals().getText("button.ok"), (dialog, which) -> {
                        Intent i = new Intent(this, MainActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        i.putExtra(MainActivity.HOME_DEFAULT_INDEX,home_index);
                        i.putExtra(MainActivity.NEW_PAGE, home_index);
                        startActivity(i);
                        finish();
                    })
                    .setBackInterface(() -> {
                        Intent i = new Intent(SelectSectionActivity.this, MainActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        i.putExtra(MainActivity.HOME_DEFAULT_INDEX,home_index);
                        i.putExtra(MainActivity.NEW_PAGE, home_index);
                        SelectSectionActivity.this.startActivity(i);
                        SelectSectionActivity.this.finish();
                    })
                    .create()
                    .show();
        });
     }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK for GO_TO_SECTION_CODE closes this screen; a cancelled or failed PIN
        // entry returns here so the user can choose again.
        if(requestCode == GO_TO_SECTION_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                finish();
            }
        }

    }


    /**
     * Chains three calls. account_settings is fetched, the first setting named kidsModePIN
     * (matched case-insensitively) supplies the code passed to ResetPinCode, and kidsModeIgnore is
     * then turned on. The success handler does nothing.
     */
    protected void dontAskForPin(){
        // Not kept in current: the request must finish after OK has closed this screen.
        ((HBOApplication)getApplicationContext()).getHBOClient().account_settings(((HBOApplication)getApplicationContext()).getLocal_data_helper().getDeviceId() , ((HBOApplication)getApplicationContext()).getLocal_data_helper().getDeviceToken())
                .flatMap(settings -> {
                    // Stays an empty string when no kidsModePIN setting is found, and that empty
                    // code is what ResetPinCode receives.
                    String current_code = "";
                    for (Setting setting : settings ){
                        if ("kidsModePIN".equalsIgnoreCase(setting.getName())) {
                            current_code = setting.getValue();
                            break;
                        }
                    }
                    return PinCodeManager.ResetPinCode(this,current_code);
                })
                .flatMap(state ->  PinCodeManager.kidsModeIgnore(this, true, ""))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new_code -> {
                        },
                        e->{
                            e.printStackTrace();
                            ErrorHandling.ErrorReturned error_returned = ErrorHandling.Companion.parseNetworkResponse(e);

                            // Each dismissal of the error popup starts the whole chain again from
                            // account_settings.
                            HBOErrorManager.displayErrorPopup(this, error_returned, false, value -> {
                                dontAskForPin();
                            });
                        }
                );
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key-up of the gamepad Y button is consumed by returning true, so the base activity never
        // sees it; every other key falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BUTTON_Y) {
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }




}

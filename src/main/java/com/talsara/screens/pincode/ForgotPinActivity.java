/*
 * Lets a user who has forgotten the kids-mode PIN clear it by typing the account password on an
 * on-screen keyboard, and also offers password recovery and sign-out. Keys pressed on PassKeyBoard
 * reach callbacks that rewrite the EditText, while a TextWatcher puts the caret back in place and
 * enables the submit button. Submit chains discover, login, account init, account settings and
 * PinCodeManager.ResetPinCode on an IO thread, then shows a success or error dialog on the main
 * thread. The isErrorShown flag keeps these dialogs from stacking, and submitDisposables ties the
 * submit requests to the activity's lifetime.
 */
package com.talsara.screens.pincode;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.talsara.HBOApplication;
import com.talsara.R;
import com.talsara.components.bases.HBOBaseCardView;
import com.talsara.components.cells.MenuTextButton;
import com.talsara.components.search_bar.HBOSearchBar;
import com.talsara.dialogs.ErrorDialog;
import com.talsara.dialogs.TextDialog;
import com.talsara.keyboard.PassKeyBoard;
import com.talsara.models.Item;
import com.talsara.models.Setting;
import com.talsara.screens.home.MainActivity;
import com.talsara.screens.login.ForgotPasswordActivity;
import com.talsara.screens.login.SignInActivity;
import com.talsara.screens.settings.SettingsManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ForgotPinActivity extends Activity {

    private final String TAG = ForgotPinActivity.class.getSimpleName();

    MenuTextButton button_submit;
    EditText edit_text_password;
    private FrameLayout edit_text_selected;
    private MenuTextButton button_forgot_password;
    private Typeface gotham_book;
    private TextView title_text;
    private TextView title_text_notYourAccount;
    private MenuTextButton signOutTextView;
    private TextView message;

    /**
     * Holds the subscription started by dontAskForPin; each later call replaces the stored
     * reference.
     */
    private Disposable current = null;

    /**
     * Collects each submit chain so that onDestroy can dispose of all of them together.
     */
    private final CompositeDisposable submitDisposables = new CompositeDisposable();

    /**
     * True while one of the two result dialogs is showing; both show methods do nothing while it
     * is set, so repeated results produce only one dialog.
     */
    boolean isErrorShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pin);

        gotham_book = ResourcesCompat.getFont(ForgotPinActivity.this, R.font.gotham_book);

        title_text = findViewById(R.id.title_text);
        message = findViewById(R.id.message);
        edit_text_password = findViewById(R.id.edit_text_email);
        edit_text_selected = findViewById(R.id.edit_text_selected);
        button_submit = findViewById(R.id.button_submit);
        // Submit starts unfocusable and dimmed to 0.6 alpha; the TextWatcher makes it focusable at
        // full alpha once the field holds text, and dims it again when the field empties.
        button_submit.setFocusable(false);
        button_submit.setAlpha(.6f);

        button_forgot_password = findViewById(R.id.button_forgot_password);
        title_text_notYourAccount = findViewById(R.id.title_text_notYourAccount);

        title_text.setTypeface(gotham_book);
        title_text.setText(((HBOApplication) getApplicationContext()).getLocals().getText("forgotPinCode.title"));

        title_text_notYourAccount.setTypeface(gotham_book);
        title_text_notYourAccount.setText(((HBOApplication) getApplicationContext()).getLocals().getText("notYourAccount.signOut"));

        message.setTypeface(gotham_book);
        message.setText(((HBOApplication) getApplicationContext()).getLocals().getText("forgotPinCode.subtitle"));

        edit_text_password.setHint(((HBOApplication) getApplicationContext()).getLocals().getText("password.placeholder"));
        edit_text_password.setTypeface(gotham_book);

        edit_text_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setPassWordKeyBoard();

            }
        });
        // Gaining focus paints the frame behind the field blue and opens the custom keyboard;
        // losing focus restores the dimmer white background.
        edit_text_password.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                edit_text_selected.setBackgroundColor(getResources().getColor(R.color.Blue));
                edit_text_password.setCursorVisible(true);
                setPassWordKeyBoard();

                edit_text_password.setCursorVisible(true);
            } else {
                edit_text_selected.setBackgroundColor(getResources().getColor(R.color.white30));
            }
        });

        edit_text_password.addTextChangedListener(new TextWatcher() {
            // index and oldSize are captured in beforeTextChanged so afterTextChanged can compare
            // sizes and move the caret relative to where it was.
            private int index = 0;
            private int oldSize = 0;
            private int newSize;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                index = edit_text_password.getSelectionStart();
                oldSize = edit_text_password.getText().length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    button_submit.setFocusable(true);
                    button_submit.setAlpha(1);
                } else {
                    button_submit.setFocusable(false);
                    button_submit.setAlpha(.6f);
                }
                edit_text_password.setTypeface(gotham_book);
                edit_text_password.setCursorVisible(true);
            }


            @Override
            public void afterTextChanged(Editable s) {
                newSize = edit_text_password.getText().length();
                if (newSize > 0) {
                    // The keyboard callbacks replace the whole text with setText, so the caret is
                    // recomputed here. It moves one right of the old caret when the text grew, one
                    // left when it shrank, and stays put when the size is equal, then is clamped
                    // to 0..newSize. For example, "abc" with the caret at 1 becoming "aXbc" gives
                    // 4 > 3, so the caret goes to 2, just after the inserted X.
                    int i = Math.max(0, Math.min(newSize, (oldSize == newSize) ? index : (oldSize < newSize) ? index + 1 : index - 1));
                    edit_text_password.setSelection(i);
                } else {
                    edit_text_password.setSelection(0);
                }
            }
        });

        button_submit.setData(((HBOApplication) getApplicationContext()).getLocals().getText("forgotPassword.emailSend.button"), false, false, new HBOBaseCardView.HBOCardInterfaceListener() {
            @Override
            public void onFocusedEvent(View view) {
            }

            @Override
            public void onClickedEvent(Item item) {
                // Nothing is sent when the field is empty or when the user data holds no saved
                // email.
                if (!"".equals(edit_text_password.getText().toString())) {

                    if (((HBOApplication) getApplication()).getUserData().getSaved_email() != null) {
                        // The steps run in order: discover for the saved email, log in with the
                        // device id, that email and the typed password, store the returned
                        // identity and account GUIDs, initialise the account with the login token,
                        // fetch the account settings, then reset the PIN. Each step starts only
                        // after the previous Single succeeds, and an error anywhere goes straight
                        // to the error handler.
                        submitDisposables.add(((HBOApplication) getApplicationContext()).getHBOClient().discover(((HBOApplication) getApplication()).getUserData().getSaved_email())
                                .flatMap(integer -> ((HBOApplication) getApplicationContext()).getHBOClient().login(
                                        ((HBOApplication) getApplicationContext()).getLocal_data_helper().getDeviceId(),
                                        ((HBOApplication) getApplication()).getUserData().getSaved_email(),
                                        edit_text_password.getText().toString()
                                ))
                                .flatMap(data -> {
                                    // The null check only chooses the log message; the GUIDs and
                                    // token are then read from data either way.
                                    if (data != null) {
                                        Log.v(TAG, "pass word ok");
                                    } else {
                                        Log.v(TAG, "pass word ko");
                                    }

                                    ((HBOApplication) getApplicationContext()).getUserData().setIdentityGuid(data.getIdentityGuid());
                                    ((HBOApplication) getApplicationContext()).getUserData().setAccountGuid(data.getAccountGuid());

                                    return ((HBOApplication) getApplicationContext()).getHBOClient().init_account(((HBOApplication) getApplicationContext()).getLocal_data_helper().getDeviceId(), data.getToken());
                                })
                                .flatMap(integer -> {
                                    if (integer != null) {
                                        Log.v(TAG, "account init ok");
                                    } else {
                                        Log.v(TAG, "account init ko");
                                    }

                                    return ((HBOApplication) getApplicationContext()).getHBOClient().account_settings(
                                            ((HBOApplication) getApplicationContext()).getLocal_data_helper().getDeviceId(),
                                            ((HBOApplication) getApplicationContext()).getLocal_data_helper().getDeviceToken());
                                })
                                .flatMap(list -> {
                                    // Scans the settings for a name matching kidsModePIN, ignoring
                                    // case, and takes its value; if nothing matches, an empty
                                    // string is passed to ResetPinCode.
                                    String pinCode = "";
                                    for (Setting setting : list) {
                                        if ("kidsModePIN".equalsIgnoreCase(setting.getName())) {
                                            pinCode = setting.getValue();
                                            break;
                                        }
                                    }

                                    return PinCodeManager.ResetPinCode(ForgotPinActivity.this, pinCode);
                                })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(result -> {
                                    // A true result leads to the success dialog; false, like any
                                    // error in the chain, leads to the incorrect-password dialog.
                                    if (result) {

                                        show_send_email();

                                    } else {
                                        Log.v(TAG, "deletePinCode ko");
                                        show_incorrect_password();
                                    }

                                }, throwable -> {
                                    throwable.printStackTrace();
                                    Log.v(TAG, "deletePinCode error");
                                    show_incorrect_password();

                                }));

                    }
                }
            }

            @Override
            public void onSelectEvent(Item item) {
            }
        });
        // Opens the account password recovery screen on top of this one, leaving this activity in
        // the back stack.
        button_forgot_password.setData(((HBOApplication) getApplicationContext()).getLocals().getText("forgotPassword.title").toUpperCase(), false, false, new HBOBaseCardView.HBOCardInterfaceListener() {
            @Override
            public void onFocusedEvent(View view) {

            }

            @Override
            public void onClickedEvent(Item item) {
                Intent intent = new Intent(ForgotPinActivity.this, ForgotPasswordActivity.class);
                startActivity(intent);
            }

            @Override
            public void onSelectEvent(Item item) {

            }
        });

        signOutTextView = findViewById(R.id.sign_out);
        signOutTextView.setData(((HBOApplication) getApplicationContext()).getLocals().getText("settings.signOut").toUpperCase(), false, false, new HBOBaseCardView.HBOCardInterfaceListener() {
            @Override
            public void onFocusedEvent(View view) {

            }

            @Override
            public void onClickedEvent(Item item) {
                signOut();
            }

            @Override
            public void onSelectEvent(Item item) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requesting focus here fires the focus listener, which highlights the field and opens the
        // keyboard each time the screen resumes.
        edit_text_password.requestFocus();
    }

    @Override
    protected void onDestroy() {
        // Disposing stops any submit chain still running, so its callbacks no longer reach this
        // activity's views after destruction.
        submitDisposables.dispose();
        super.onDestroy();
    }

    private void setPassWordKeyBoard() {
        // A new keyboard is built each time the field is clicked or gains focus. It starts with
        // the current show or hide mode and text length, so its indicators match the field.
        PassKeyBoard.Builder builder = new PassKeyBoard.Builder(ForgotPinActivity.this);
        builder.setClickInterface(new HBOSearchBar.HBOSearchInterfaceListener() {
            @Override
            public void onCharacterClicked(String char_clicked) {

                edit_text_password.setTypeface(gotham_book);

                // Inserts at the caret when the caret is inside the text.
                // Otherwise the character is appended. For example, "abc" with the caret at 1
                // gives "aXbc", while the caret at 3 gives "abcX".
                int pos = edit_text_password.getSelectionStart();

                int len = edit_text_password.getText().length();
                String str = edit_text_password.getText().toString();
                String current_left = str.substring(0, pos);
                String current_right = str.substring(pos);

                if (pos < len) {
                    str = current_left + char_clicked + current_right;

                } else {
                    str = str + char_clicked;

                }
                edit_text_password.setText(str);
                // Each edit reports the new length back to the keyboard, which keeps its own count
                // of the password.
                builder.setPassLenth_2(str.length());
                edit_text_password.setCursorVisible(true);
            }

            @Override
            public void onClearClicked() {
                edit_text_password.setText("");
                edit_text_password.setCursorVisible(true);
                builder.setPassLenth_2(0);
            }

            @Override
            public void onDeleteClicked() {

                // With the caret at the start there is nothing before it to delete, so the text is
                // left unchanged.
                int pos = edit_text_password.getSelectionStart();
                if (pos == 0) {
                    return;
                }
                // A text of one character, or a null text, goes to the else branch and is cleared
                // outright.
                if (edit_text_password.getText() != null && edit_text_password.getText().length() > 1) {

                    pos = edit_text_password.getSelectionStart();

                    int len = edit_text_password.getText().length();
                    String str = edit_text_password.getText().toString();
                    String current_left = str.substring(0, pos);
                    String current_right = str.substring(pos);


                    // Removes the character before the caret when the caret sits inside the text.
                    // Otherwise the last character is dropped. For example, "abcd" with the caret
                    // at 2 gives "acd", and with the caret at 3 gives "abd".
                    if (pos > 0 && pos < edit_text_password.getText().length()) {
                        String current_left_without_last_char = current_left.substring(0, pos - 1);

                        str = current_left_without_last_char + current_right;
                    } else {
                        str = "" + str.substring(0, len - 1);
                    }

                    edit_text_password.setText(str);
                    builder.setPassLenth_2(str.length());
                } else {
                    edit_text_password.setText("");
                    builder.setPassLenth_2(0);
                }
                edit_text_password.setCursorVisible(true);
            }

            @Override
            public void onNextClicked() {
                // Focus moves to submit only when something has been typed, which is also when
                // submit is enabled.
                if (edit_text_password.getText() != null && edit_text_password.getText().length() > 0) {
                    button_submit.requestFocus();
                }
            }

            @Override
            public void onShowClicked(boolean isShow) {
                edit_text_password.setTypeface(gotham_book);
                // Switches the field between the visible-password and password variations of text
                // input, which shows or masks the characters; the typeface is set again just
                // before.
                edit_text_password.setInputType(isShow ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                edit_text_password.setCursorVisible(true);
            }
        })
                .setKeysDataset(getResources().getStringArray(R.array.keyboard_login))
                .setPassShowed_2(edit_text_password.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD))
                .setPassLenth_2(edit_text_password.getText() != null ? edit_text_password.getText().length() : 0)
                .create()
                .show();


    }

    private void show_incorrect_password() {
        // Returns at once if a result dialog is already showing; runOnUiThread builds the dialog
        // on the UI thread even when this is called from another thread.
        if (!isErrorShown) {
            runOnUiThread(() -> {

                isErrorShown = true;
                new TextDialog.Builder(this)
                        .setTitle_2(((HBOApplication) getApplicationContext()).getLocals().getText("incorrectPassword.title"))
                        .setMessage_2(((HBOApplication) getApplicationContext()).getLocals().getText("incorrectPassword.subtitle.line1") + "\n" + ((HBOApplication) getApplicationContext()).getLocals().getText("login.error.subtitle.line2"))
                        .addButton(((HBOApplication) getApplicationContext()).getLocals().getText("button.tryAgain"), (dialogInterface, i) -> {
                            // The button and the dismiss listener do the same reset. Each clears
                            // the flag, empties the field, refocuses it, requests the soft input
                            // and dims submit again, ready for another attempt.
                            isErrorShown = false;

                            dialogInterface.dismiss();
                            edit_text_password.setText("");

                            edit_text_password.requestFocus();

                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.showSoftInput(edit_text_password, InputMethodManager.SHOW_IMPLICIT);

                            button_submit.setFocusable(false);
                            button_submit.setAlpha(.6f);

                        })
                        .setDismissManagerListener_2(new ErrorDialog.onDismissManagerListener() {
                            @Override
                            public void onDismissManager(DialogInterface dialogInterface) {
                                isErrorShown = false;
                                edit_text_password.setText("");

                                edit_text_password.requestFocus();

                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                imm.showSoftInput(edit_text_password, InputMethodManager.SHOW_IMPLICIT);

                                button_submit.setFocusable(false);
                                button_submit.setAlpha(.6f);

                            }
                        })
                        .create()
                        .show();
            });

        }
    }

    private void show_send_email() {
        // The success dialog cannot be cancelled, so its OK button is the only way to leave it.
        if (!isErrorShown) {
            runOnUiThread(() -> {
                        new TextDialog.Builder(this)
                                .setTitle_2(((HBOApplication) getApplicationContext()).getLocals().getText("pinReset.title"))
                                .setMessage_2(((HBOApplication) getApplicationContext()).getLocals().getText("pinReset.subtitle"))
                                .setCancelable_2(false)
                                .addButton(((HBOApplication) getApplicationContext()).getLocals().getText("button.ok"), (dialog, id) -> {
                                    // OK asks the server to reset kids mode, marks the PIN as
                                    // unset, updates kids mode from that state, and restarts
                                    // MainActivity in a fresh task at index 0.
                                    dontAskForPin();
                                    SettingsManager.setmPin(false);
                                    SettingsManager.setKidsMode(SettingsManager.ismPinSet(), this);
                                    Intent intent = new Intent(this, MainActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.putExtra(MainActivity.HOME_DEFAULT_INDEX, 0);
                                    intent.putExtra(MainActivity.NEW_PAGE, 0);
                                    startActivity(intent);
                                    isErrorShown = false;
                                })
                                .create()
                                .show();
                        // The flag is set right after show, still on the UI thread, and is cleared
                        // only by the OK handler.
                        isErrorShown = true;
                    }

            );
        }
    }

    protected void dontAskForPin() {
        // The result is not used; errors are only printed.
        current = PinCodeManager.kidsModeDelete(ForgotPinActivity.this).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {

        }, Throwable::printStackTrace);
    }

    private void signOut() {

        // The device id and token are read before the local data is reset, so the logout request
        // still receives them.
        String device_id = ((HBOApplication) getApplication()).getLocal_data_helper().getDeviceId();
        String device_token = ((HBOApplication) getApplication()).getLocal_data_helper().getDeviceToken();

        ((HBOApplication) getApplication()).getLocal_data_helper().reset();
        ((HBOApplication) getApplication()).getLocal_data_helper().setUserMail(null);
        ((HBOApplication) getApplication()).getUserData().reset();
        ((HBOApplication) getApplication()).getLocal_data_helper().setLanguage(null);

        // The logout and discover(null) requests are subscribed without waiting for them, and the
        // container disposes itself after discover succeeds; the move to sign-in below goes ahead
        // at once.
        CompositeDisposable disposable = new CompositeDisposable();
        disposable.add(((HBOApplication) getApplicationContext()).getHBOClient().logout(device_id, device_token)
                .flatMap(s -> ((HBOApplication) getApplication()).getHBOClient().discover(null))
                .subscribe(
                        integer -> disposable.dispose(),
                        Throwable::printStackTrace
                ));

        ((HBOApplication) getApplication()).getLocal_data_helper().setLockBarNeedToBeDisplayed(true);
        // Clearing the task leaves sign-in as the only screen after sign-out.
        Intent intent = new Intent(ForgotPinActivity.this, SignInActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The Y button is consumed on key-up so it never reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BUTTON_Y) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }


}

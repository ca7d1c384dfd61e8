/*
 * Runs a sign-in screen where email and password are typed through LoginKeyBoard and PassKeyBoard
 * popups that each field opens on click or focus. The popups rewrite the field text with setText.
 * Text watchers then put the cursor back near the edit and enable the sign-in button only while
 * both fields hold text. Pressing sign-in runs the discover, login, init_account and PIN-status
 * calls in sequence on an IO thread, then opens either MainActivity or SelectSectionActivity on
 * the main thread. A failure resets stored user data and shows either the shared error popup or
 * one of two local dialogs. The typed email is kept in the application object's temporary_email
 * field so onResume can put it back.
 */
package com.talsara.screens.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.android.volley.VolleyError;
import com.talsara.HBOApplication;
import com.talsara.R;
import com.talsara.channel.BootupBroadcastReceiver;
import com.talsara.channel.UtilJobScheduler;
import com.talsara.components.LoaderPulse;
import com.talsara.components.bases.HBOBaseCardView;
import com.talsara.components.cells.MenuTextButton;
import com.talsara.components.search_bar.HBOSearchBar;
import com.talsara.dialogs.TextDialog;
import com.talsara.handlers.ErrorHandling;
import com.talsara.handlers.LocalDataHelper;
import com.talsara.keyboard.LoginKeyBoard;
import com.talsara.keyboard.PassKeyBoard;
import com.talsara.models.Item;
import com.talsara.screens.error.HBOErrorManager;
import com.talsara.screens.home.MainActivity;
import com.talsara.screens.pincode.PinCodeManager;
import com.talsara.screens.watchlist.WatchListUtils;
import com.talsara.utils.Tools;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.UUID;

public class LoginActivity extends Activity {

    private final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Set when a sign-in request starts and cleared only in its error handler. While it is true,
     * further sign-in presses and the forgot-password button do nothing, so at most one request
     * chain runs at a time.
     */
    private boolean isClicked = false;
    /**
     * Becomes true when a login error is handled and stays true for the life of this activity.
     * From then on, focusing either field only highlights it, and its keyboard opens only on a
     * click.
     */
    private boolean isErrorShowing = false;

    private EditText edit_text_email     = null ;
    private EditText edit_text_password  = null ;
    private TextView title_text          = null ;
    private MenuTextButton button_sign_in     = null ;
    private MenuTextButton button_forgot      = null ;
    /**
     * Background strips behind the two fields, switched to Blue while the matching field has focus
     * and to white30 when it loses it.
     */
    private FrameLayout   edit_text_password_selected     = null;
    private FrameLayout   edit_text_selected    = null;
    private Handler mHandler = null;
    private Typeface gotham_book = null;
    /**
     * Pulse animation made visible when a sign-in request starts and hidden again in the error
     * handler.
     */
    private LoaderPulse image_loader                    = null;
    /**
     * Holds the subscription of the sign-in chain so onDestroy can dispose it if the screen goes
     * away while a request is still running.
     */
    private Disposable loginDisposable = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        gotham_book = ResourcesCompat.getFont(this, R.font.gotham_book);

        title_text = findViewById(R.id.title_text);
        button_sign_in = findViewById(R.id.button_sign_in);
        // Sign-in starts unfocusable and dimmed to 0.6. The text watchers below make it focusable
        // at full alpha once both fields contain text.
        button_sign_in.setFocusable(false);
        button_sign_in.setAlpha(0.6f);

        button_forgot = findViewById(R.id.button_forgot);
        edit_text_email = findViewById(R.id.edit_text_email);
        edit_text_password = findViewById(R.id.edit_text_password);

        edit_text_password_selected = findViewById(R.id.edit_text_password_selected);
        edit_text_selected = findViewById(R.id.edit_text_selected);
        edit_text_password.setTypeface(gotham_book);

        image_loader = findViewById(R.id.image_loader);

        title_text.setTypeface(gotham_book);
        // Screen texts come from the application's getLocals() lookup by key rather than from
        // string resources.
        title_text.setText(((HBOApplication)getApplicationContext()).getLocals().getText("loginEmail.title"));

        mHandler = new Handler();
            edit_text_email.setHint(((HBOApplication)getApplicationContext()).getLocals().getText("email.placeholder"));
            edit_text_email.setTypeface(gotham_book);
            // Clicking an already focused field fires no focus change, so the click handler opens
            // the keyboard itself.
            edit_text_email.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // display Keyboard
                    setLoginKeyBoard();
                    edit_text_email.setCursorVisible(true);
                    return;
                }
            });

            // On focus the strip turns Blue and the keyboard opens, unless an error has been
            // shown. On focus loss the strip goes back to white30.
            edit_text_email.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    // Set The Color
                    edit_text_selected.setBackgroundColor(getResources().getColor(R.color.Blue));
                    if (!isErrorShowing) {
                        // display Keyboard
                        setLoginKeyBoard();
                    }
                    // Moves the cursor to the end, so keys typed right after focusing append to
                    // the existing email.
                    edit_text_email.setSelection(edit_text_email.getText().length());
                } else {

                    // Set The Color
                    edit_text_selected.setBackgroundColor(getResources().getColor(R.color.white30));
                }
            });

            // Saves the cursor position and length just before each change, so afterTextChanged
            // can work out where the cursor belongs after the keyboard replaced the whole text
            // with setText.
            edit_text_password.addTextChangedListener(new TextWatcher() {
                private int index = 0;
                private int oldSize = 0;
                private int newSize = 0;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    index = edit_text_password.getSelectionStart();
                    oldSize = edit_text_password.getText().length();
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Sign-in is enabled only while both fields are non-empty. The email watcher
                    // applies the same rule from its side, so typing in either field updates it.
                    if (s.length() > 0 && edit_text_email.getText()!=null && edit_text_email.getText().length() > 0) {
                        button_sign_in.setFocusable(true);
                        button_sign_in.setAlpha(1.0f);
                    } else {
                        button_sign_in.setFocusable(false);
                        button_sign_in.setAlpha(0.6f);
                    }
                    edit_text_password.setCursorVisible(true);

                }

                @Override
                public void afterTextChanged(Editable s) {
                    newSize = edit_text_password.getText().length();
                    if (newSize > 0) {
                        // Same length keeps the old index, a longer text moves it one to the
                        // right, a shorter one moves it one to the left, and the result is clamped
                        // to 0..newSize. Example: cursor 3 in "abcd", one key inserted, new length
                        // 5, so min(5, 4) gives cursor 4. A growth of several characters still
                        // moves the cursor only one place.
                        edit_text_password.setSelection(Math.max(0, Math.min(newSize, oldSize == newSize ? index : oldSize < newSize ? index + 1 : index - 1)));
                    } else
                        edit_text_password.setSelection(0);
                }
            });


            edit_text_email.addTextChangedListener(new TextWatcher() {
                private int index = 0;
                private int oldSize = 0;
                private int newSize = 0;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    index = edit_text_email.getSelectionStart();
                    oldSize = edit_text_email.getText().length();
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    ((HBOApplication) LoginActivity.this.getApplication()).temporary_email = s.toString();

                    if (s.length() > 0 && edit_text_password.getText()!=null && edit_text_password.getText().length() > 0) {
                        button_sign_in.setFocusable(true);
                        button_sign_in.setAlpha(1.0f);
                    } else {
                        button_sign_in.setFocusable(false);
                        button_sign_in.setAlpha(0.6f);
                    }
                    edit_text_email.setCursorVisible(true);
                }

                @Override
                public void afterTextChanged(Editable s) {
                    newSize = edit_text_email.getText().length();
                    if (newSize > 0) {
                        // Equal length keeps the index, growth by n moves the cursor n places
                        // right, and any shrink moves it one place left, never below 0. Example:
                        // cursor 2 in "ab@c" (length 4), new length 6, so the cursor goes to 2 + 2
                        // = 4.
                        if (oldSize == newSize) {
                            edit_text_email.setSelection(index);
                        } else if (newSize > oldSize) {
                            if (newSize == oldSize + 1) {
                                edit_text_email.setSelection(index + 1);
                            } else {
                                edit_text_email.setSelection(index + (newSize - oldSize));
                            }
                        } else {
                            // Clear resets the text to empty and is handled by the newSize 0
                            // branch below rather than here.
                            edit_text_email.setSelection(index > 0 ? index - 1 : 0);
                        }
                    } else
                        edit_text_email.setSelection(0);
                }
            });


            // Handle The Password
            edit_text_password.setHint(((HBOApplication)getApplicationContext()).getLocals().getText("password.placeholder"));
            edit_text_password.setTypeface(gotham_book);
            // Same reason as for the email field: a click on the focused password field must open
            // its keyboard directly.
            edit_text_password.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // display Keyboard
                    setPassWordKeyBoard();
                    return;
                }
            });

            edit_text_password.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    // Set The Color
                    edit_text_password_selected.setBackgroundColor(getResources().getColor(R.color.Blue));

                    if (!isErrorShowing) {
                        // display Keyboard
                        setPassWordKeyBoard();
                    }

                    // Shows the cursor and puts it at the end of the password, so new characters
                    // append.
                    edit_text_password.setCursorVisible(true);
                    edit_text_password.setSelection(edit_text_password.getText().length());
                } else {
                    // Set The Color
                    edit_text_password_selected.setBackgroundColor(getResources().getColor(R.color.white30));
                }
            });

            // The label comes from the "loginEmail.button" key. Only onClickedEvent does any work.
            button_sign_in.setData(((HBOApplication)getApplicationContext()).getLocals().getText("loginEmail.button"), false ,false , new HBOBaseCardView.HBOCardInterfaceListener() {
                @Override
                public void onClickedEvent(Item item) {


                    // Ignores the press while a request is running or while either field is empty.
                    // The button's focusable state is not checked here, so the text checks are
                    // repeated.
                    if ( ! isClicked && edit_text_email.getText() != null && ! edit_text_email.getText().toString().equals("") && edit_text_password.getText() != null && ! edit_text_password.getText().toString().equals("")) {

                        // A badly formed email goes straight to the incorrect-login dialog without
                        // any network call.
                        if (Tools.isEmailValid(edit_text_email.getText().toString())) {
                            // Locks out repeat presses and dims the controls until the request
                            // finishes or fails.
                            isClicked = true;
                            button_sign_in.setAlpha(0.5f);
                            edit_text_password.setAlpha(0.5f);
                            button_forgot.setAlpha(0.5f);
                            button_sign_in.setAlpha(0.5f);
                            image_loader.setVisibility(View.VISIBLE);
                            findViewById(R.id.image_loader).bringToFront();

                            // One random id per attempt is passed to both login and init_account,
                            // so both calls carry the same id.
                            String local_uid = UUID.randomUUID().toString();
                            // The discover result is discarded. Its job is to run first and,
                            // through flatMap, stop the chain with its error if it fails.
                            loginDisposable = ((HBOApplication) (getApplicationContext())).getHBOClient().discover(edit_text_email.getText().toString())
                                    .flatMap(discovered -> {
                                        return ((HBOApplication) (getApplicationContext())).getHBOClient().login(local_uid, edit_text_email.getText().toString(), edit_text_password.getText().toString());
                                    })
                                    .flatMap(data -> {
                                        ((HBOApplication) (getApplicationContext())).getUserData().setIdentityGuid(data.getIdentityGuid());
                                        ((HBOApplication) (getApplicationContext())).getUserData().setAccountGuid(data.getAccountGuid());
                                        // Identity and account GUIDs from the login response are
                                        // stored before init_account runs with the returned token.
                                        return ((HBOApplication) (getApplicationContext())).getHBOClient().init_account(local_uid, data.getToken());
                                    })
                                    .flatMap(acc -> {
                                        // The final value of the chain is the PIN-code status,
                                        // which decides the next screen.
                                        return PinCodeManager.getPinCodeStatus(LoginActivity.this);
                                    })
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(status -> {

                                        // On Android O and later, and only when a user mail is
                                        // stored locally, creates the channel named by
                                        // BootupBroadcastReceiver.RECO_CHANNEL_NAME and launches
                                        // its job.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && (new LocalDataHelper(LoginActivity.this).getUserMail() != null)) {
                                            UtilJobScheduler.createChannelAndLaunchJob(LoginActivity.this, BootupBroadcastReceiver.RECO_CHANNEL_NAME, "hbo://android.tv.hbo/splash", "reco_channel_id");
                                        }
                                        WatchListUtils.updateWatchList(LoginActivity.this);

                                        Intent next_intent;
                                        // When getKidsModeIgnore is true the user goes straight to
                                        // MainActivity at home index 0 and page 0. Otherwise
                                        // SelectSectionActivity lets them choose a section first.
                                        if (status.getKidsModeIgnore()) {
                                            next_intent = new Intent(LoginActivity.this, MainActivity.class);
                                            next_intent.putExtra(MainActivity.HOME_DEFAULT_INDEX, 0);
                                            next_intent.putExtra(MainActivity.NEW_PAGE, 0);
                                        } else {
                                            next_intent = new Intent(LoginActivity.this, SelectSectionActivity.class);
                                        }
                                        ((HBOApplication) LoginActivity.this.getApplication()).temporary_email = null;
                                        // NEW_TASK together with CLEAR_TASK empties the current
                                        // task before the next screen starts, so Back cannot
                                        // return to this login screen.
                                        next_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(next_intent);
                                    }, e -> {
                                        // Allows a new attempt and stops the loader. The alpha
                                        // dimming stays until the user picks Try Again or the
                                        // screen pauses.
                                        isClicked = false;

                                        // Cancel Animation
                                        image_loader.setVisibility(View.GONE);

                                        e.printStackTrace();

                                        ((HBOApplication) (getApplicationContext())).getUserData().reset();
                                        ((HBOApplication) (getApplicationContext())).getLocal_data_helper().reset();
                                        final ErrorHandling.ErrorReturned returnedErrorCode_1;
                                        // The error is first mapped from the network response. For
                                        // DEVICE_REMOVED_ERROR the response body is parsed again
                                        // as text to get a more specific code.
                                        ErrorHandling.ErrorReturned returnedErrorCode = ErrorHandling.Companion.parseNetworkResponse(e);

                                        if (ErrorHandling.ErrorReturned.DEVICE_REMOVED_ERROR == returnedErrorCode) {
                                            returnedErrorCode_1 = ErrorHandling.Companion.parseError(new String(((VolleyError) e).networkResponse.data));
                                        } else {
                                            returnedErrorCode_1 = returnedErrorCode;
                                        }
                                        isErrorShowing = true;
                                        // The shared error manager gets the first chance to show a
                                        // popup, with an empty callback. When it returns false, a
                                        // device-limit error gets its own dialog and anything else
                                        // gets the incorrect-login dialog.
                                        if (!HBOErrorManager.displayErrorPopup(LoginActivity.this, returnedErrorCode_1, false, errorCode -> {
                                        })) {

                                            if (returnedErrorCode_1 == ErrorHandling.ErrorReturned.REGISTER_DEVICE_LIMIT) {
                                                show_too_much_device_error();
                                            } else {
                                                show_incorrect_login_error();
                                            }
                                        }
                                    });

                        }else {
                            show_incorrect_login_error();
                        }
                    }
                }

                @Override
                public void onFocusedEvent(View v) {

                }

                @Override
                public void onSelectEvent(Item item) {

                }
            });



            button_forgot.setData(((HBOApplication)getApplicationContext()).getLocals().getText("forgotPassword.button"), false, false, new HBOBaseCardView.HBOCardInterfaceListener() {
                @Override
                public void onClickedEvent(Item item) {

                    // Forgot-password cannot be opened while a sign-in request is running.
                    if (!isClicked) {
                        Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                        startActivity(intent);
                    }
                }

                @Override
                public void onFocusedEvent(View v) {

                }

                @Override
                public void onSelectEvent(Item item) {

                }
            });

    }

    @Override
    public void onPause() {
        super.onPause();

        // Restores the alphas dimmed when sign-in started, so the fields look normal when the user
        // comes back.
        edit_text_password.setAlpha(1.0f);
        button_forgot.setAlpha(1.0f);
    }

    @Override
    public void onDestroy() {
        // Disposing drops the pending result, so neither callback runs against this destroyed
        // activity's views.
        if (loginDisposable != null) {
            loginDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A saved temporary email takes priority and focuses the email field. Otherwise a locally
        // stored user mail fills the field, is copied into temporary_email, and focus jumps to the
        // password, since the email is already known.
        if (((HBOApplication)getApplication()).temporary_email != null) {
            edit_text_email.setText(((HBOApplication)getApplication()).temporary_email);
            edit_text_email.requestFocus();
        } else if (  ((HBOApplication)getApplication()).getLocal_data_helper().getUserMail() != null ) {
            edit_text_email.setText(((HBOApplication)getApplication()).getLocal_data_helper().getUserMail());
            ((HBOApplication)getApplication()).temporary_email = ((HBOApplication)getApplication()).getLocal_data_helper().getUserMail();
            edit_text_password.requestFocus();
        }
    }

    /**
     * Builds and shows a new LoginKeyBoard on each call. Its callbacks rebuild the whole email
     * string and call setText, relying on the email TextWatcher to restore the cursor.
     * setMailLenth_2 keeps the keyboard told of the current length, starting with the length
     * passed in at creation.
     */
    private void setLoginKeyBoard() {

        final LoginKeyBoard.Builder mBuilder = new LoginKeyBoard.Builder(this);
        mBuilder.setClickInterface(new HBOSearchBar.HBOSearchInterfaceListener() {
            @Override
            public void onCharacterClicked(String char_string) {
                int string_selection = edit_text_email.getSelectionStart() ;
                int string_lenth_      = edit_text_email.getText().length();
                String edit_text_string = edit_text_email.getText().toString();
                String replace_string = edit_text_string.substring(0,string_selection);
                String stay_string    = edit_text_string.substring(string_selection);

                // Inserts at the cursor, or appends when the cursor is at the end. Example: "abc"
                // with the cursor at 1 and key "x" gives "axbc", and the watcher then moves the
                // cursor from 1 to 2.
                if (string_selection < string_lenth_ ) {
                    edit_text_string = replace_string + char_string + stay_string;
                }else {
                    edit_text_string = edit_text_string + char_string;
                }

                edit_text_email.setText(edit_text_string);
                edit_text_email.setCursorVisible(true);
                mBuilder.setMailLenth_2(edit_text_string.length());
            }

            @Override
            public void onClearClicked() {

                edit_text_email.setText("");
                edit_text_email.setCursorVisible(true);
                mBuilder.setMailLenth_2(0);
            }

            @Override
            public void onDeleteClicked() {

                // Nothing lies before the cursor, so there is nothing to delete.
                if (edit_text_email.getSelectionStart() == 0) {
                    return;
                } else if ( edit_text_email.getText() != null && edit_text_email.getText().length() > 1 ) {

                    int string_selection = edit_text_email.getSelectionStart() ;
                    int string_lenth_      = edit_text_email.getText().length();
                    String edit_text_string = edit_text_email.getText().toString();
                    String replace_string = edit_text_string.substring(0,string_selection);
                    String stay_string    = edit_text_string.substring(string_selection);

                    // Deletes the character before the cursor. Example: "abcd" with the cursor at
                    // 2 becomes "a" + "cd" = "acd". With the cursor at the end, the last character
                    // is dropped instead.
                    if  (string_selection > 0 && string_selection < edit_text_email.getText().length()) {
                        replace_string = replace_string.substring(0, string_selection-1);
                        edit_text_string = replace_string + stay_string;
                    }else {
                        edit_text_string = "" + edit_text_string.substring(0, string_lenth_-1);
                    }

                    edit_text_email.setText(edit_text_string);

                    mBuilder.setMailLenth_2(edit_text_string.length());
                }else {
                    // Reached when the text has at most one character. A cursor past position 0
                    // then means the single character is removed, which leaves the field empty.
                    edit_text_email.setText("");
                    mBuilder.setMailLenth_2(0);
                }
                edit_text_email.setCursorVisible(true);

            }

            @Override
            public void onShowClicked(boolean status) {

            }

            @Override
            public void onNextClicked() {

                // Next moves focus to the password only when an email was typed. The password
                // focus listener then opens its keyboard, unless an error has been shown.
                if (edit_text_email.getText() != null && edit_text_email.getText().length() > 0) {
                    edit_text_password.requestFocus();
                }
            }
        }).setKeysDataset(getResources().getStringArray(R.array.keyboard_login)).seForgotPassWord(false).setMailLenth_2(edit_text_email.getText() != null ? edit_text_email.getText().length() : 0).create().show();
    }

    /**
     * Mirrors the email keyboard for the password field. It adds the show/hide toggle and starts
     * from the current visibility and length.
     */
    private void setPassWordKeyBoard() {

        final PassKeyBoard.Builder mBuilder = new PassKeyBoard.Builder(this);
        mBuilder.setClickInterface(new HBOSearchBar.HBOSearchInterfaceListener() {
            @Override
             public void onCharacterClicked(String char_string) {
                // gotham_book is set again before each edit, so the field keeps this font after
                // any input-type change.
                edit_text_password.setTypeface(gotham_book);
                int string_selection = edit_text_password.getSelectionStart() ;
                int string_lenth_      = edit_text_password.getText().length();
                String edit_text_string = edit_text_password.getText().toString();
                String replace_string = edit_text_string.substring(0,string_selection);
                String stay_string    = edit_text_string.substring(string_selection);

                // Same insert-at-cursor rule as the email keyboard. The password watcher restores
                // the cursor afterwards.
                if (string_selection < string_lenth_ ) {
                    edit_text_string = replace_string + char_string + stay_string;
                }else {
                    edit_text_string = edit_text_string + char_string;
                }

                edit_text_password.setText(edit_text_string);
                edit_text_password.setCursorVisible(true);
                mBuilder.setPassLenth_2(edit_text_string.length());
            }

            @Override
            public void onClearClicked() {

                edit_text_password.setText("");
                edit_text_password.setCursorVisible(true);
                mBuilder.setPassLenth_2(0);
            }

            @Override
            public void onDeleteClicked() {

                if (edit_text_password.getSelectionStart() == 0) {
                    return;
                } else if ( edit_text_password.getText() != null && edit_text_password.getText().length() > 1 ) {

                    int string_selection = edit_text_password.getSelectionStart() ;
                    int string_lenth_      = edit_text_password.getText().length();
                    String edit_text_string = edit_text_password.getText().toString();
                    String replace_string = edit_text_string.substring(0,string_selection);
                    String stay_string    = edit_text_string.substring(string_selection);

                    // Same delete rule as the email keyboard: remove the character before a middle
                    // cursor, or the last character when the cursor is at the end.
                    if  (string_selection > 0 && string_selection < edit_text_password.getText().length()) {
                        replace_string = replace_string.substring(0, string_selection-1);
                        edit_text_string = replace_string + stay_string;
                    }else {
                        edit_text_string = "" + edit_text_string.substring(0, string_lenth_-1);
                    }

                    edit_text_password.setText(edit_text_string);

                    mBuilder.setPassLenth_2(edit_text_string.length());
                }else {
                    edit_text_password.setText("");
                    mBuilder.setPassLenth_2(0);
                }
                edit_text_password.setCursorVisible(true);

            }

            @Override
            public void onShowClicked(boolean status) {

                // Switches between the visible and hidden password variations. setInputType can
                // change the field's typeface, so gotham_book is applied again right after.
                edit_text_password.setInputType(status ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD|InputType.TYPE_CLASS_TEXT : InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
                edit_text_password.setTypeface(gotham_book);
            }

            @Override
            public void onNextClicked() {

                if (edit_text_password.getText() != null && edit_text_password.getText().length() > 0) {
                    // With a non-empty password, Next moves focus to the sign-in button, where a
                    // press starts the request.
                    button_sign_in.requestFocus();
                }
            }
        }).setKeysDataset(getResources().getStringArray(R.array.keyboard_login)).setPassShowed_2(edit_text_password.getInputType()==(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD|InputType.TYPE_CLASS_TEXT)).setPassLenth_2(edit_text_password.getText() != null ? edit_text_password.getText().length() : 0).create().show();
    }

    /**
     * Offers Try Again, which only dismisses the dialog, and Cancel, which closes this screen.
     */
    private void show_too_much_device_error() {


        runOnUiThread(() -> {

            new TextDialog.Builder(LoginActivity.this).setTitle_2("")
                    .setMessage_2(((HBOApplication)getApplicationContext()).getLocals().getText("error.maxDevice.subtitle"))
                    .addButton(((HBOApplication)getApplicationContext()).getLocals().getText("button.tryAgain"), (di, which) -> {
                        di.dismiss();
                    })
                    .addButton(((HBOApplication)getApplicationContext()).getLocals().getText("button.cancel"), (di, which) -> {
                        LoginActivity.this.finish();
                        di.dismiss();
                    })
                    .create().show();

        });

    }

    /**
     * Offers Try Again, Cancel and Forgot Password. Back and Cancel both close this screen.
     */
    private void show_incorrect_login_error() {

        runOnUiThread(() -> {
                    new TextDialog.Builder(this)
                            .setTitle_2(((HBOApplication)getApplicationContext()).getLocals().getText("login.error.title"))
                            .setMessage_2(((HBOApplication)getApplicationContext()).getLocals().getText("login.error.subtitle.line1") + "\n" + ((HBOApplication)getApplicationContext()).getLocals().getText("login.error.subtitle.line2"))
                            .addButton(((HBOApplication)getApplicationContext()).getLocals().getText("button.tryAgain"), (di, which) -> {
                                di.dismiss();
                                // Refocuses and empties the password and restores the dimmed
                                // alphas. After a network error isErrorShowing is true, so this
                                // focus change does not pop up the keyboard. After a bad email
                                // format it may still be false, so the keyboard does open.
                                edit_text_password.requestFocus();
                                edit_text_password.setText("");
                                edit_text_password.setAlpha(1.0f);
                                button_forgot.setAlpha(1.0f);
                            })
                            .addButton(((HBOApplication)getApplicationContext()).getLocals().getText("button.cancel"), (di, which) -> {
                                finish();
                                di.dismiss();
                            })
                            .addButton(((HBOApplication)getApplicationContext()).getLocals().getText("forgotPassword.button"), (di, which) -> {
                                // Opens the forgot-password screen on top of this one and leaves
                                // this screen in place.
                                Intent intent = new Intent(this, ForgotPasswordActivity.class);
                                startActivity(intent);
                                di.dismiss();
                            })

                            .setBackInterface(new TextDialog.onBackInterface() {
                                @Override
                                public void onBack() {
                                    finish();
                                }
                            })
                            .create().show();
                }
        );
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The Y button is consumed on key up, so the default handling never sees it on this
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BUTTON_Y) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}

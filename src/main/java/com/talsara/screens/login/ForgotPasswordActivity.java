/*
 * onCreate binds the views, prefills the e-mail and connects the send button to sendResetEmail.
 * Clicking the e-mail field opens the login keyboard, whose listener edits the field text directly
 * and reports each new length back to the keyboard builder. sendResetEmail checks the address,
 * then chains discover and forgot_password, showing the loader until either callback ends. The
 * request field is shared by the send guard and onDestroy, which disposes it.
 */
package com.talsara.screens.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.talsara.HBOApplication;
import com.talsara.R;
import com.talsara.components.LoaderPulse;
import com.talsara.components.bases.HBOBaseCardView;
import com.talsara.components.cells.MenuTextButton;
import com.talsara.components.search_bar.HBOSearchBar;
import com.talsara.handlers.ErrorHandling;
import com.talsara.keyboard.LoginKeyBoard;
import com.talsara.models.Item;
import com.talsara.screens.error.HBOErrorManager;
import com.talsara.utils.Tools;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Asks for the account's e-mail and has the server send a password reset e-mail, then shows the
 * confirmation screen. The e-mail starts from the one typed on the login screen, else the stored
 * one; the login keyboard edits it. Nothing is sent before the send button is clicked.
 */
public class ForgotPasswordActivity extends Activity {

    private EditText edit_text_email;
    private MenuTextButton button_submit;
    private LoaderPulse image_loader;
    /**
     * RxJava marks a finished or failed subscription as disposed, so this guard only blocks clicks
     * while a send is in flight.
     */
    private Disposable request;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        HBOApplication app = (HBOApplication) getApplicationContext();
        TextView title_text = findViewById(R.id.title_text);
        title_text.setTypeface(ResourcesCompat.getFont(this, R.font.gotham_book));
        title_text.setText(app.getLocals().getText("forgotPassword.title"));
        image_loader = findViewById(R.id.image_loader);

        FrameLayout edit_text_selected = findViewById(R.id.edit_text_selected);
        edit_text_email = findViewById(R.id.edit_text_email);
        edit_text_email.setHint(app.getLocals().getText("email.placeholder"));
        edit_text_email.setOnClickListener(view -> showKeyBoard());
        // The frame around the field turns blue while the field has focus and white30 otherwise.
        edit_text_email.setOnFocusChangeListener((v, hasFocus) -> edit_text_selected.setBackgroundColor(
                getResources().getColor(hasFocus ? R.color.Blue : R.color.white30)));

        button_submit = findViewById(R.id.button_submit);
        // Only the click callback is used; it sends whatever text the field holds at that moment.
        button_submit.setData(app.getLocals().getText("forgotPassword.emailSend.button"), false, false, new HBOBaseCardView.HBOCardInterfaceListener() {
            @Override
            public void onClickedEvent(Item item) {
                sendResetEmail(edit_text_email.getText().toString());
            }

            @Override
            public void onSelectEvent(Item item) {
            }

            @Override
            public void onFocusedEvent(View v) {
            }
        });

        // The address typed on the login screen takes precedence over the stored one; with
        // neither, the field is empty and its hint shows.
        String email = app.temporary_email != null ? app.temporary_email : app.getLocal_data_helper().getUserMail();
        edit_text_email.setText(email == null ? "" : email);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing here keeps a late answer from starting the confirmation screen after this
        // activity is gone.
        if (request != null) request.dispose();
    }

    private void sendResetEmail(String email) {
        if (request != null && !request.isDisposed()) return;
        // A malformed address is not sent.
        if (!Tools.isEmailValid(email)) {
            // The popup is shown without any request being made, and the field keeps its text for
            // correction.
            HBOErrorManager.displayErrorPopup(this, ErrorHandling.ErrorReturned.GENERIC_ERROR, true);
            return;
        }
        image_loader.setVisibility(View.VISIBLE);
        HBOApplication app = (HBOApplication) getApplicationContext();
        // forgot_password runs only after discover succeeds, and its value is not used; an error
        // from either call reaches the error callback below.
        request = app.getHBOClient().discover(email)
                .flatMap(discovered -> app.getHBOClient().forgot_password(email))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(sent -> {
                    image_loader.setVisibility(View.GONE);
                    // A false answer means the call succeeded but no e-mail was sent, so the user
                    // stays here and can try again.
                    if (sent) {
                        startActivity(new Intent(this, SentEmailConfirmationActivity.class));
                        // Finishing means back from the confirmation screen does not return to
                        // this form.
                        finish();
                    } else {
                        HBOErrorManager.displayErrorPopup(this, ErrorHandling.ErrorReturned.GENERIC_ERROR, true);
                    }
                }, e -> {
                    image_loader.setVisibility(View.GONE);
                    // Network errors are parsed so the popup can show a specific message instead
                    // of the generic one.
                    HBOErrorManager.displayErrorPopup(this, ErrorHandling.Companion.parseNetworkResponse(e), true);
                });
    }

    /**
     * A new keyboard dialog is built on each click of the field, starting from the field's current
     * length.
     */
    private void showKeyBoard() {
        final LoginKeyBoard.Builder builder = new LoginKeyBoard.Builder(this);
        builder.setClickInterface(new HBOSearchBar.HBOSearchInterfaceListener() {
            // Keeps the cursor at the end and the builder's length in step: "ab" plus "c" gives
            // "abc" with the cursor at 3.
            private void setEmail(String email) {
                edit_text_email.setText(email);
                edit_text_email.setSelection(email.length());
                builder.setMailLenth_2(email.length());
            }

            @Override
            public void onCharacterClicked(String string) {
                setEmail(edit_text_email.getText() + string);
            }

            @Override
            public void onDeleteClicked() {
                String email = edit_text_email.getText().toString();
                // Delete on an empty field leaves it empty; "abc" becomes "ab".
                setEmail(email.isEmpty() ? email : email.substring(0, email.length() - 1));
            }

            @Override
            public void onClearClicked() {
                setEmail("");
            }

            @Override
            public void onShowClicked(boolean val) {
            }

            @Override
            public void onNextClicked() {
                // Next only moves focus to the send button; sending still needs its click.
                button_submit.requestFocus();
            }
        }).setKeysDataset(getResources().getStringArray(R.array.keyboard_login)).seForgotPassWord(true)
                .setMailLenth_2(edit_text_email.getText().length()).create().show();
    }
}

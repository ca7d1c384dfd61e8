/*
 * Shows the confirmation that a password-reset email was sent, as a subclass of
 * ForgotPasswordActivity that swaps in its own layout after super.onCreate. It fills a localized
 * title and detail line, and its single button finishes the activity to return to whatever screen
 * launched it. Key-up of the Y button is swallowed, as in the other login screens.
 */
package com.talsara.screens.login;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.talsara.HBOApplication;
import com.talsara.R;
import com.talsara.components.bases.HBOBaseCardView;
import com.talsara.components.cells.MenuTextButton;
import com.talsara.models.Item;

public class SentEmailConfirmationActivity extends ForgotPasswordActivity {

    private final String TAG = "ForgotPasswordActivity";

    private TextView email_sent_title;
    private TextView email_sent_detail;
    private MenuTextButton back_to_forgot_pin_button;
    private Handler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate, so this layout replaces any content view the parent screen
        // set, and the views below are looked up in it.
        setContentView(R.layout.activity_sent_email_confirmation);

        Typeface gothamlight = ResourcesCompat.getFont(this, R.font.gotham_book);

        email_sent_title = (TextView)findViewById(R.id.email_sent_title);
        email_sent_title.setTypeface(gothamlight);
        email_sent_detail = (TextView)findViewById(R.id.email_sent_detail);
        email_sent_detail.setTypeface(gothamlight);
        back_to_forgot_pin_button = (MenuTextButton)findViewById(R.id.back_to_forgot_pin_button);

        email_sent_title.setText(((HBOApplication)getApplicationContext()).getLocals().getText("emailSent.title"));
        email_sent_detail.setText(((HBOApplication)getApplicationContext()).getLocals().getText("forgotPassword.emailSent.subtitle"));
        // The back button's only action is finish(); its select and focus events are left empty.
        back_to_forgot_pin_button.setData(((HBOApplication)getApplicationContext()).getLocals().getText("forgotPassword.emailSent.back.button"), false, true, new HBOBaseCardView.HBOCardInterfaceListener() {
            @Override
            public void onClickedEvent(Item item) {
                finish();
            }

            @Override
            public void onSelectEvent(Item item) {
            }

            @Override
            public void onFocusedEvent(View v) {
            }
        });

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consumes key-up of the Y button so it never reaches the inherited handler; other keys go
        // to super.
        if (keyCode == KeyEvent.KEYCODE_BUTTON_Y) {
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }
}

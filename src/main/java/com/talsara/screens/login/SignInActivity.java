/*
 * Offers two ways to sign in and opens the matching screen. onCreate applies the book font and
 * localized text to the "or" separator and two subscription lines. It then wires one button to
 * ActivationCodeActivity and the other to LoginActivity. This activity is not finished when either
 * screen starts, so going back from them returns here.
 */
package com.talsara.screens.login;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import com.talsara.HBOApplication;
import com.talsara.R;
import com.talsara.components.bases.HBOBaseCardView;
import com.talsara.components.cells.MenuTextButton;
import com.talsara.models.Item;

public class SignInActivity extends FragmentActivity {

    private TextView or_text;
    private TextView text_subscription_line1;
    private TextView text_subscription_line2;

    private MenuTextButton button_code;
    private MenuTextButton button_email;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_in);

        Typeface gothamlight = ResourcesCompat.getFont(this, R.font.gotham_book);

        or_text = (TextView)findViewById(R.id.or_text);
        text_subscription_line1 = (TextView)findViewById(R.id.text_subscription_line1);
        text_subscription_line2 = (TextView)findViewById(R.id.text_subscription_line2);

        // All three text views share the same book typeface loaded once above.
        or_text.setTypeface(gothamlight);
        text_subscription_line1.setTypeface(gothamlight);
        text_subscription_line2.setTypeface(gothamlight);

        or_text.setText(((HBOApplication)getApplicationContext()).getLocals().getText("login.or.text"));
        text_subscription_line1.setText(((HBOApplication)getApplicationContext()).getLocals().getText("login.subscription.line1.alt"));
        text_subscription_line2.setText(((HBOApplication)getApplicationContext()).getLocals().getText("login.subscription.line2.alt"));

        // No cast is needed here, because findViewById infers MenuTextButton from the field's
        // type.
        button_code = findViewById(R.id.button_code);
        button_email = findViewById(R.id.button_email);

        button_code.setData(((HBOApplication)getApplicationContext()).getLocals().getText("login.activationCode.button"), false, false, new HBOBaseCardView.HBOCardInterfaceListener() {
            @Override
            public void onClickedEvent(Item item) {
                // Only the click event does anything; select and focus callbacks stay empty for
                // both buttons.
                Intent intent = new Intent(SignInActivity.this, ActivationCodeActivity.class);
                SignInActivity.this.startActivity(intent);
            }

            @Override
            public void onSelectEvent(Item item) {
            }

            @Override
            public void onFocusedEvent(View v) {
            }
        });

        button_email.setData(((HBOApplication)getApplicationContext()).getLocals().getText("login.email.button"), false, false, new HBOBaseCardView.HBOCardInterfaceListener() {
            @Override
            public void onClickedEvent(Item item) {
                // Opens the email login screen on top of this one; nothing is passed in the
                // intent.
                Intent intent = new Intent(SignInActivity.this, LoginActivity.class);
                SignInActivity.this.startActivity(intent);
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
        // Consumes key-up of the Y button so it has no effect on this screen; every other key goes
        // to super.
        if (keyCode == KeyEvent.KEYCODE_BUTTON_Y) {
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }
}

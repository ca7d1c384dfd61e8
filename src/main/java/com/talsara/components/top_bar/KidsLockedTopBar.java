/*
 * A top bar whose lock button switches kids mode on and off. In normal mode a click turns kids
 * mode on; in kids mode a click either opens the PIN screen or, when no PIN is needed, turns kids
 * mode off and restarts the main screen in a fresh task. The icon, the hint text and the blue
 * background depend on three things: the kids-mode flag from SettingsManager, whether the button
 * has focus, and an app-wide "lock bar needs to be displayed" flag, which is cleared when the
 * button loses focus and when the hide animation ends. A listener that is registered only while
 * the view is attached to a window keeps the icon in step with mode changes made elsewhere.
 * setScrollChange plays the show and hide animators, and getYFraction/setYFraction express the
 * vertical position as a fraction of the display height, in the getter/setter form that property
 * animators can target.
 */
package com.talsara.components.top_bar;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talsara.HBOApplication;
import com.talsara.R;
import com.talsara.screens.home.MainActivity;
import com.talsara.screens.pincode.PinCodeManager;
import com.talsara.screens.pincode.PincodeActivity;
import com.talsara.screens.settings.SettingsManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class KidsLockedTopBar extends RelativeLayout {
    private Context mContext;
    boolean isVisile = false;

    private ImageView image_lock;
    private RelativeLayout lock_bar;
    private TextView lock_text;
    /**
     * When this is true and the account is restricted, setScrollChange uses the payment variants
     * of the entry and exit animators; it starts as false.
     */
    private boolean restrictedRequired = false;

    /**
     * Runs on each kids-mode change while the view is attached. Entering kids mode shows the
     * locked icon, hides the hint and resets the background to black0. Leaving kids mode only
     * swaps the icon, so the hint and background stay as they were.
     */
    private SettingsManager.KidsModeListener listener = new SettingsManager.KidsModeListener() {
        @Override
        public void onModeChanged(boolean kidsMode) {
            if (kidsMode) {
                image_lock.setImageResource(R.drawable.kids_locked_btn_selector);
                lock_text.setVisibility(View.INVISIBLE);
                lock_bar.setBackgroundColor(mContext.getResources().getColor(R.color.black0));

            } else {
                image_lock.setImageResource(R.drawable.kids_unlocked_btn_selector);
            }
        }
    };

    public void setRestrictedRequired(boolean requred) {
        restrictedRequired = requred;
    }

    public KidsLockedTopBar(Context context) {
        this(context, null);

    }

    public KidsLockedTopBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public KidsLockedTopBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The layout must be inflated into this view before the findViewById calls below, because
        // the lock button, hint text and bar all come from it.
        inflate(context, R.layout.kids_lock_topbar, this);
        mContext = context;

        image_lock = (ImageView) findViewById(R.id.lock_btn);
        lock_text = (TextView) findViewById(R.id.lock_text);
        Typeface typeface = ResourcesCompat.getFont(mContext, (R.font.gotham_medium));
        lock_text.setTypeface(typeface);
        lock_bar = (RelativeLayout) findViewById(R.id.global);

        lock_text.setVisibility(View.INVISIBLE);

        if (SettingsManager.isKidsMode()) {
            image_lock.setImageResource(R.drawable.kids_locked_btn_selector);
            lock_text.setVisibility(View.INVISIBLE);
        } else {
            image_lock.setImageResource(R.drawable.kids_unlocked_btn_selector);
        }


        // On gaining focus in normal mode with the app flag set, the hint is shown on blue with
        // the info icon; in any other case the icon just reflects the mode. Losing focus clears
        // the app flag, so the hint shows at most once until something sets the flag again.
        image_lock.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean focus) {

                if (focus) {
                    if (((HBOApplication) mContext.getApplicationContext()).getLocal_data_helper().getLockBarNeedToBeDisplayed() && !SettingsManager.isKidsMode()) {
                        lock_text.setVisibility(View.VISIBLE);
                        lock_bar.setBackgroundColor(mContext.getResources().getColor(R.color.Blue));


                        image_lock.setImageResource(R.drawable.unlock_button_info);


                    } else if (SettingsManager.isKidsMode()) {
                        image_lock.setImageResource(R.drawable.kids_locked_btn_selector);
                    } else {
                        image_lock.setImageResource(R.drawable.kids_unlocked_btn_selector);
                    }

                } else {

                    if (SettingsManager.isKidsMode()) {
                        image_lock.setImageResource(R.drawable.kids_locked_btn_selector);
                    } else {
                        image_lock.setImageResource(R.drawable.kids_unlocked_btn_selector);
                    }

                    ((HBOApplication) mContext.getApplicationContext()).getLocal_data_helper().setLockBarNeedToBeDisplayed(false);
                    lock_text.setVisibility(View.INVISIBLE);
                    lock_bar.setBackgroundColor(mContext.getResources().getColor(R.color.black0));

                }

            }
        });

        lock_text.setText(((HBOApplication) mContext.getApplicationContext()).getLocals().getText("kids.lock.educational"));
        // The hint starts visible only if the button already holds focus when the view is built.
        lock_text.setVisibility(image_lock.hasFocus() ? VISIBLE : View.INVISIBLE);


        // In normal mode the click only sets kids mode; the registered listener then swaps the
        // icon. In kids mode the PIN status is fetched on the io scheduler and handled on the main
        // thread, and any error is dropped without changing anything.
        image_lock.setOnClickListener(v -> {

            if (SettingsManager.isKidsMode()) {
                PinCodeManager.getPinCodeStatus(mContext)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(pinCodeStatus -> {
                            // The PIN screen is told to exit kids mode, not to enter the app, and
                            // to use main index 0.
                            if (pinCodeStatus.needPINRequest()) {
                                Intent intent = new Intent(mContext, PincodeActivity.class);
                                intent.putExtra(PincodeActivity.IS_TO_EXIT_KIDS, true);
                                intent.putExtra(PincodeActivity.IS_TO_ENTER_APP, false);
                                intent.putExtra(PincodeActivity.MAIN_INDEX_TO_ENTER, 0);
                                mContext.startActivity(intent);
                            } else {
                                // Without a PIN request, kids mode and the PIN flag are cleared
                                // directly. NEW_TASK|CLEAR_TASK discards the existing back stack
                                // so that home opens at index 0.
                                SettingsManager.setKidsMode(false, mContext);
                                SettingsManager.setmPin(false);
                                Intent intent = new Intent(mContext, MainActivity.class);
                                intent.putExtra(MainActivity.HOME_DEFAULT_INDEX, 0);
                                intent.putExtra(MainActivity.NEW_PAGE, 0);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                mContext.startActivity(intent);
                            }
                        }, throwable -> {
                        });
            } else {
                SettingsManager.setKidsMode(true, mContext);
            }


        });


    }

    /**
     * Recomputes the bar state outside focus events. In kids mode only the icon changes. The hint
     * shows only when the app flag is set, the button is focused and kids mode is off. Otherwise
     * it is set to GONE, which also removes its layout space unlike the INVISIBLE used elsewhere,
     * and the background returns to black0.
     */
    public void updateUI() {

        if (SettingsManager.isKidsMode()) {
            image_lock.setImageResource(R.drawable.kids_locked_btn_selector);
        }
        else if (((HBOApplication) mContext.getApplicationContext()).getLocal_data_helper().getLockBarNeedToBeDisplayed() && image_lock.hasFocus() && !SettingsManager.isKidsMode()) {
            lock_text.setVisibility(View.VISIBLE);
            image_lock.setImageResource(SettingsManager.isKidsMode() ? (image_lock.hasFocus() ? R.drawable.unlock_button_info : R.drawable.kids_locked_btn_selector) : R.drawable.kids_unlocked_btn_selector);
        } else {
            lock_text.setVisibility(View.GONE);
            lock_bar.setBackgroundColor(mContext.getResources().getColor(R.color.black0));
            image_lock.setImageResource(SettingsManager.isKidsMode() ? (image_lock.hasFocus() ? R.drawable.unlock_button_info : R.drawable.kids_locked_btn_selector) : R.drawable.kids_unlocked_btn_selector);

        }
    }



    /**
     * Each call inflates a new AnimatorSet that targets this view. DRAGGING plays the entry
     * animator, and SETTLING plays the exit animator. Any other state, such as idle, does nothing.
     */
    public void setScrollChange(int state) {
        AnimatorSet animation;


        switch (state) {

            case RecyclerView.SCROLL_STATE_DRAGGING:
                int anim = ((HBOApplication) mContext.getApplicationContext()).isRestrictedAccount() && restrictedRequired
                        ? R.animator.top_bar_entry_payment : R.animator.top_bar_entry;
                animation = (AnimatorSet) AnimatorInflater.loadAnimator(mContext, anim);
                // setDuration on the set overrides each child animator's own duration, so entry
                // takes 180 ms after a 30 ms delay.
                animation.setDuration(180);
                animation.setStartDelay(30);

                animation.setTarget(this);
                animation.start();
                break;


            case RecyclerView.SCROLL_STATE_SETTLING:
                int anim1 = ((HBOApplication) mContext.getApplicationContext()).isRestrictedAccount() && restrictedRequired
                        ? R.animator.top_bar_exit_payment : R.animator.top_bar_exit;
                animation = (AnimatorSet) AnimatorInflater.loadAnimator(mContext, anim1);

                // Android also calls onAnimationEnd after a cancel, so the app flag and hint are
                // cleared even if the exit animation is interrupted.
                animation.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    ((HBOApplication) mContext.getApplicationContext()).getLocal_data_helper().setLockBarNeedToBeDisplayed(false);
                    lock_text.setVisibility(View.GONE);
                    lock_bar.setBackgroundColor(mContext.getResources().getColor(R.color.black0));
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                // Exit is much faster than entry: 50 ms, with no delay.
                animation.setDuration(50);
                animation.setTarget(this);
                animation.start();
                break;

        }

    }


    public void setVisile(boolean visile) {
        isVisile = visile;
    }

    /**
     * Y divided by the default display height; for example, Y 540 on a 1080-pixel display gives
     * 0.5. A zero height returns 0 instead of a float infinity or NaN.
     */
    public float getYFraction() {
        final int windowHeight = ((WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getHeight();

        if (windowHeight == 0) {
            return 0;
        }

        return this.getY() / windowHeight;
    }

    /**
     * The inverse of getYFraction: a fraction of 0.5 on a 1080-pixel display sets Y to 540. If the
     * height is not positive, Y is pinned to 0.
     */
    public void setYFraction(float fraction) {
        final int windowHeight = ((WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getHeight();
        this.setY((windowHeight > 0) ? (fraction * windowHeight) : 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on attach and removed on detach before super runs, so the listener only
        // updates the views of an attached bar.
        SettingsManager.addKidsModeListener(listener);
    }

    @Override
    protected void onDetachedFromWindow() {
        SettingsManager.removeKidsModeListener(listener);
        super.onDetachedFromWindow();
    }
}

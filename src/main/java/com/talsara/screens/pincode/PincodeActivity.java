/*
 * Collects a four-digit PIN from on-screen digit views or hardware number keys. Depending on
 * boolean intent extras, it either sets a new PIN in two rounds (enter, then confirm) or checks
 * the typed PIN against the "kidsModePIN" account setting fetched from the server. Each digit
 * appends to mPinCode and calls updatePinCodeBackground, which redraws the four indicators and, at
 * four digits, routes to setPincode, confirmePincode or checkPincode by the mode flags. Requests
 * run on the io scheduler and deliver on the main thread. Success opens the home or an item screen
 * and finishes; failures open dialogs that clear the typed digits.
 */
package com.talsara.screens.pincode;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.talsara.HBOApplication;
import com.talsara.R;
import com.talsara.components.bases.HBOBaseCardView;
import com.talsara.components.cells.MenuTextButton;
import com.talsara.dialogs.TextDialog;
import com.talsara.handlers.ErrorHandling;
import com.talsara.models.Item;
import com.talsara.models.Setting;
import com.talsara.screens.collection_list.CollectionListActivity;
import com.talsara.screens.detail.MovieDetailActivity;
import com.talsara.screens.detail.SerieDetailActivity;
import com.talsara.screens.error.HBOErrorManager;
import com.talsara.screens.home.MainActivity;
import com.talsara.screens.settings.SettingsManager;
import com.talsara.utils.Tools;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Mode flags are read once in onCreate; afterwards only setPincode, confirmePincode and the
 * mismatch dialog change isToConfirm, isToResetPincode and isToInitialisePincode, and those three
 * flags decide where the next four digits go.
 */
public class PincodeActivity extends Activity
{

    /**
     * Loaded in onCreate: the book face for title and subtitle, the medium face for the ten digit
     * keys.
     */
    protected Typeface mGothamBook, mGothamMedium;
    /**
     * mPinCode holds the digits typed so far, 0 to 4 characters of 0-9 only; mPinCodeToSet keeps
     * the first round of a new PIN and mPinCodeToConfirm the second, and confirmePincode compares
     * the two.
     */
    String mPinCode = "", mPinCodeToSet = "", mPinCodeToConfirm = "";
    /**
     * Each digit view appends the digit its name denotes; title and subtitle texts are swapped per
     * mode in updatePinCodeBackground.
     */
    private TextView mTitle, mSubTitle, pin_un, pin_deux, pin_trois, pin_quatre, pin_cinq, pin_six, pin_sept, pin_huit, pin_neuf, pin_zero;
    /**
     * The four indicator images show progress through the PIN; pin_delete removes the last typed
     * digit.
     */
    private ImageView pin_img_un, pin_img_deux, pin_img_trois, pin_img_quatre, pin_delete;
    private MenuTextButton btn_forgot, btn_cancel;
    /**
     * Intent extra keys that callers set to pick the mode; note that IS_TO_INITIALISE_PINCODE maps
     * to the string "is_to_set_pincode", and the item extras below use the literal keys
     * "item_type" and "item".
     */
    public static String DETAIL_ITEM_LINK = "detail_item_link", DETAIL_ITEM_TITLE = "detail_item_title", MAIN_INDEX_TO_ENTER = "main_to_enter_section", IS_TO_EXIT_KIDS = "is_to_exit_kids", IS_TO_ENTER_APP = "is_to_enter_app", IS_TO_INITIALISE_PINCODE = "is_to_set_pincode", IS_TO_RESET_PINCODE = "is_to_reset_pincode", IS_TO_RESET = "is_to_reset";
    /**
     * Read from "item_type"; after a correct check it selects which item screen to open, and null
     * means no item screen is opened.
     */
    private String mType = null;
    private Item mItem = null;
    /**
     * All default to false, so an intent with no extras lands in plain check mode: the "enterPin"
     * texts are shown and four digits go to checkPincode.
     */
    private boolean isToInitialisePincode = false, isToResetPincode = false, isToExitKids = false, isToConfirm = false, isToEnterApp = false, isToReset = false;
    /**
     * From MAIN_INDEX_TO_ENTER, default 0; used as the home page index, and after first-time setup
     * a value of 1 turns kids mode on (mainIndex == 1).
     */
    private int mainIndex = 0;
    /**
     * Holds the confirm-round requests so onPause can cancel them; the check request is kept apart
     * in mCheckDisposable.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * Reassigned on every checkPincode call, retries included, so it only ever refers to the
     * latest check request.
     */
    private Disposable mCheckDisposable;
    private final String TAG = "PincodeActivity";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_code);

        mGothamBook = ResourcesCompat.getFont(this, R.font.gotham_book);
        mGothamMedium = ResourcesCompat.getFont(this, R.font.gotham_medium);

        isToInitialisePincode = getIntent().getBooleanExtra(IS_TO_INITIALISE_PINCODE, false);
        isToExitKids = getIntent().getBooleanExtra(IS_TO_EXIT_KIDS, false);
        isToEnterApp = getIntent().getBooleanExtra(IS_TO_ENTER_APP, false);
        isToResetPincode = getIntent().getBooleanExtra(IS_TO_RESET_PINCODE, false);
        mainIndex = getIntent().getIntExtra(MAIN_INDEX_TO_ENTER, 0);
        mType = getIntent().getStringExtra("item_type");
        // Stays null when the caller passes no "item" extra; it is only read when mType names an
        // item kind.
        mItem = (Item) getIntent().getSerializableExtra("item");
        isToReset = getIntent().getBooleanExtra(IS_TO_RESET, false);

        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setTypeface(mGothamBook);

        mSubTitle = (TextView) findViewById(R.id.subtitle);
        mSubTitle.setTypeface(mGothamBook);
        // Hidden until a mode that has a subtitle shows it; the set and confirm rounds never make
        // it visible.
        mSubTitle.setVisibility(View.INVISIBLE);

        btn_forgot = (MenuTextButton) findViewById(R.id.forgot);
        // The label comes from the application's localized text lookup; only the click callback
        // acts, opening ForgotPinActivity on top without finishing this screen.
        btn_forgot.setData(((HBOApplication) getApplicationContext()).getLocals().getText("forgotPinCode.button"), false, false, new HBOBaseCardView.HBOCardInterfaceListener()
        {
            @Override
            public void onSelectEvent(Item newItem)
            {

            }

            @Override
            public void onFocusedEvent(View view)
            {

            }

            @Override
            public void onClickedEvent(Item newItem)
            {
                Intent startActivity = new Intent(PincodeActivity.this, ForgotPinActivity.class);

                startActivity(startActivity);
            }
        });
        // Starts hidden; the updatePinCodeBackground call at the end of onCreate then sets the
        // final visibility in every mode, because isToConfirm is still false there.
        btn_forgot.setVisibility(View.INVISIBLE);

        btn_cancel = (MenuTextButton) findViewById(R.id.cancel);
        btn_cancel.setData(((HBOApplication) getApplicationContext()).getLocals().getText("button.cancel"), false, false, new HBOBaseCardView.HBOCardInterfaceListener()
        {
            @Override
            public void onSelectEvent(Item newItem)
            {

            }

            @Override
            public void onFocusedEvent(View view)
            {

            }

            @Override
            public void onClickedEvent(Item newItem)
            {
                // During first-time setup that is not a reset, cancelling shows the educational
                // prompt that leads home instead of simply closing; onBackPressed applies the same
                // rule.
                if (isToInitialisePincode && !isToReset)
                    dont_ask_prompt();
                else
                    finish();
            }
        });

        // part keyboard
        pin_un = (TextView) findViewById(R.id.un);
        pin_un.setTypeface(mGothamMedium);
        pin_un.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The length guard caps the PIN at four digits; while a check request is pending,
                // mPinCode stays at four characters, so further taps are ignored until a dialog
                // clears it.
                if (mPinCode.length() < 4)
                {
                    mPinCode = mPinCode + "1";
                    updatePinCodeBackground();
                }
            }
        });

        pin_deux = (TextView) findViewById(R.id.deux);
        pin_deux.setTypeface(mGothamMedium);
        pin_deux.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mPinCode.length() < 4)
                {
                    mPinCode = mPinCode + "2";
                    updatePinCodeBackground();
                }
            }
        });

        pin_trois = (TextView) findViewById(R.id.trois);
        pin_trois.setTypeface(mGothamMedium);
        pin_trois.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mPinCode.length() < 4)
                {
                    mPinCode = mPinCode + "3";
                    updatePinCodeBackground();
                }
            }
        });

        pin_quatre = (TextView) findViewById(R.id.quatre);
        pin_quatre.setTypeface(mGothamMedium);
        pin_quatre.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mPinCode.length() < 4)
                {
                    mPinCode = mPinCode + "4";
                    updatePinCodeBackground();
                }
            }
        });

        pin_cinq = (TextView) findViewById(R.id.cinq);
        pin_cinq.setTypeface(mGothamMedium);
        pin_cinq.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mPinCode.length() < 4)
                {
                    mPinCode = mPinCode + "5";
                    updatePinCodeBackground();
                }
            }
        });

        pin_six = (TextView) findViewById(R.id.six);
        pin_six.setTypeface(mGothamMedium);
        pin_six.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mPinCode.length() < 4)
                {
                    mPinCode = mPinCode + "6";
                    updatePinCodeBackground();
                }
            }
        });

        pin_sept = (TextView) findViewById(R.id.sept);
        pin_sept.setTypeface(mGothamMedium);
        pin_sept.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mPinCode.length() < 4)
                {
                    mPinCode = mPinCode + "7";
                    updatePinCodeBackground();
                }
            }
        });

        pin_huit = (TextView) findViewById(R.id.huit);
        pin_huit.setTypeface(mGothamMedium);
        pin_huit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mPinCode.length() < 4)
                {
                    mPinCode = mPinCode + "8";
                    updatePinCodeBackground();
                }
            }
        });

        pin_neuf = (TextView) findViewById(R.id.neuf);
        pin_neuf.setTypeface(mGothamMedium);
        pin_neuf.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mPinCode.length() < 4)
                {
                    mPinCode = mPinCode + "9";
                    updatePinCodeBackground();
                }
            }
        });

        // Zero is appended as the character '0' and PINs are compared as strings, so a PIN such as
        // 0123 keeps its leading zero.
        pin_zero = (TextView) findViewById(R.id.zero);
        pin_zero.setTypeface(mGothamMedium);
        pin_zero.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mPinCode.length() < 4)
                {
                    mPinCode = mPinCode + "0";
                    updatePinCodeBackground();
                }
            }
        });

        // These four images are only drawn by updatePinCodeBackground, from the current length of
        // mPinCode.
        pin_img_un = (ImageView) findViewById(R.id.pin_1);
        pin_img_deux = (ImageView) findViewById(R.id.pin_2);
        pin_img_trois = (ImageView) findViewById(R.id.pin_3);
        pin_img_quatre = (ImageView) findViewById(R.id.pin_4);

        pin_delete = (ImageView) findViewById(R.id.delete);
        pin_delete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Removes the last character, for example "137" becomes "13" and the indicators
                // redraw as the two-digit state; on an empty PIN it stays empty, and the redraw
                // still runs.
                if (mPinCode.length() > 0)
                    mPinCode = mPinCode.substring(0, mPinCode.length() - 1);
                else
                    mPinCode = "";

                updatePinCodeBackground();
            }
        });
        // The first draw sets the mode texts, button visibility and the empty-indicator state
        // before any input arrives.
        updatePinCodeBackground();
        // Gives D-pad or remote navigation a starting key on the digit 1.
        pin_un.requestFocus();
    }

    @Override
    public void onPause()
    {
        // Clearing the composite cancels pending confirm requests; it stays usable, so confirm
        // requests made after a pause and resume still run.
        super.onPause();

        if (mCompositeDisposable != null)
            mCompositeDisposable.clear();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Only the latest check request is disposed here; confirm requests are handled by onPause.
        if (mCheckDisposable != null)
            mCheckDisposable.dispose();
    }

    /**
     * Does two jobs: first it sets title, subtitle and buttons for the current mode, then it
     * redraws the indicators and, at four digits, starts the action for that mode. The branch
     * order matters because several flags can be true at once, and set or reset wins over
     * exit-kids, which wins over plain entry.
     */
    protected void updatePinCodeBackground()
    {
        // This is the first round of a new PIN, either first-time setup before confirming or a
        // reset; setPincode clears isToResetPincode, so the confirm round no longer matches here.
        if ((isToInitialisePincode && !isToConfirm) || isToResetPincode)
        {
            mTitle.setText(((HBOApplication) getApplicationContext()).getLocals().getText("setPin.title"));
            btn_forgot.setVisibility(View.GONE);
            btn_cancel.setVisibility(View.VISIBLE);
        } else if (isToExitKids)
        {
            mTitle.setText(((HBOApplication) getApplicationContext()).getLocals().getText("exitKids.title"));
            mSubTitle.setText(((HBOApplication) getApplicationContext()).getLocals().getText("exitKids.subtitle"));
            mSubTitle.setVisibility(View.VISIBLE);
            btn_forgot.setVisibility(View.VISIBLE);
            btn_cancel.setVisibility(View.GONE);
        } else if (!isToConfirm)
        {
            // Both branches set identical texts and visibilities.
            if (isToEnterApp)
            {
                mTitle.setText(((HBOApplication) getApplicationContext()).getLocals().getText("enterPin.title"));
                mSubTitle.setText(((HBOApplication) getApplicationContext()).getLocals().getText("enterPin.subtitle"));
                mSubTitle.setVisibility(View.VISIBLE);
                btn_forgot.setVisibility(View.VISIBLE);
                btn_cancel.setVisibility(View.GONE);
            } else
            {
                mTitle.setText(((HBOApplication) getApplicationContext()).getLocals().getText("enterPin.title"));
                mSubTitle.setText(((HBOApplication) getApplicationContext()).getLocals().getText("enterPin.subtitle"));
                mSubTitle.setVisibility(View.VISIBLE);
                btn_forgot.setVisibility(View.VISIBLE);
                btn_cancel.setVisibility(View.GONE);
            }
        }

        // The indicators show filled for each typed digit, focused for the next slot, and empty
        // for the rest; for example a length of 2 gives filled, filled, focused, empty. The guard
        // on the digit keys keeps the length between 0 and 4.
        switch (mPinCode.length())
        {
            // With four digits the action is chosen in this order: the set round stores the PIN
            // and enters confirm mode, the confirm round compares, and anything else is checked
            // against the server. Example: during setup, "1234" goes to setPincode; the next
            // "1234" goes to confirmePincode.
            case 4:
                pin_img_un.setBackground(getDrawable(R.drawable.pin_filled));
                pin_img_deux.setBackground(getDrawable(R.drawable.pin_filled));
                pin_img_trois.setBackground(getDrawable(R.drawable.pin_filled));
                pin_img_quatre.setBackground(getDrawable(R.drawable.pin_filled));

                if ((isToInitialisePincode && !isToConfirm) || isToResetPincode)
                {
                    mPinCodeToSet = mPinCode;
                    setPincode();
                } else if (isToConfirm)
                {
                    mPinCodeToConfirm = mPinCode;
                    confirmePincode();
                } else
                {
                    checkPincode();
                }

                break;

            case 3:
                pin_img_un.setBackground(getResources().getDrawable(R.drawable.pin_filled));
                pin_img_deux.setBackground(getResources().getDrawable(R.drawable.pin_filled));
                pin_img_trois.setBackground(getResources().getDrawable(R.drawable.pin_filled));
                pin_img_quatre.setBackground(getResources().getDrawable(R.drawable.pin_focused));
                break;

            case 2:
                pin_img_un.setBackground(getResources().getDrawable(R.drawable.pin_filled));
                pin_img_deux.setBackground(getResources().getDrawable(R.drawable.pin_filled));
                pin_img_trois.setBackground(getResources().getDrawable(R.drawable.pin_focused));
                pin_img_quatre.setBackground(getResources().getDrawable(R.drawable.pin_empty));
                break;

            case 1:
                pin_img_un.setBackground(getResources().getDrawable(R.drawable.pin_filled));
                pin_img_deux.setBackground(getResources().getDrawable(R.drawable.pin_focused));
                pin_img_trois.setBackground(getResources().getDrawable(R.drawable.pin_empty));
                pin_img_quatre.setBackground(getResources().getDrawable(R.drawable.pin_empty));
                break;

            case 0:
                pin_img_un.setBackground(getResources().getDrawable(R.drawable.pin_focused));
                pin_img_deux.setBackground(getResources().getDrawable(R.drawable.pin_empty));
                pin_img_trois.setBackground(getResources().getDrawable(R.drawable.pin_empty));
                pin_img_quatre.setBackground(getResources().getDrawable(R.drawable.pin_empty));
                break;
        }
    }

    /**
     * Enter the confirm pincode mode
     */
    private void setPincode()
    {
        mTitle.setText(((HBOApplication) getApplicationContext()).getLocals().getText("setPin.confirm.title"));
        mPinCode = "";
        pin_un.requestFocus();
        isToResetPincode = false;
        isToConfirm = true;
        updatePinCodeBackground();
    }

    /**
     * Compares the two rounds; on a match it saves the new PIN through PinCodeManager, on a
     * mismatch it opens the mismatch dialog.
     */
    private void confirmePincode()
    {
        // Cleared before the comparison. After a failed request, the next four digits start a
        // fresh set round when isToInitialisePincode is true, and otherwise go to checkPincode,
        // because setPincode already cleared isToResetPincode.
        isToConfirm = false;

        // Both values contain only digits, so ignoring case makes no difference and this acts as a
        // plain equality check.
        if (mPinCodeToConfirm.equalsIgnoreCase(mPinCodeToSet))
        {
            Disposable subscribe = null;
            // Copied into a final local so the later lambdas use the confirmed value whatever
            // mPinCode holds when they run.
            final String pinToSave = mPinCodeToConfirm;
            // Reset path: fetch the account settings and take the old PIN, reset with it, then
            // kidsModeIgnore(true, "") and finally kidsModeIgnore(false, pinToSave). Each step
            // starts only after the previous one emits, only the last boolean reaches the
            // subscriber, and an error at any step goes to incorrectPIN.
            if (isToReset)
                subscribe = ((HBOApplication) getApplicationContext()).getHBOClient().account_settings(((HBOApplication) getApplicationContext()).getLocal_data_helper().getDeviceId(), ((HBOApplication) getApplicationContext()).getLocal_data_helper().getDeviceToken())
                        .flatMap(settings -> {
                            // Stays "" when no setting is named kidsModePIN (compared without
                            // case); the loop stops at the first match.
                            String oldPin = "";

                            for (Setting setting : settings)
                            {
                                if ("kidsModePIN".equalsIgnoreCase(setting.getName()))
                                {
                                    oldPin = setting.getValue();
                                    break;
                                }
                            }

                            return PinCodeManager.ResetPinCode(PincodeActivity.this, oldPin);
                        }).flatMap(aBoolean -> PinCodeManager.kidsModeIgnore(PincodeActivity.this, true, ""))
                        .flatMap(aBoolean -> PinCodeManager.kidsModeIgnore(PincodeActivity.this, false, pinToSave)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> {
                            if (result)
                            {
                                if (isToInitialisePincode && !isToReset)
                                {
                                    SettingsManager.setKidsMode(mainIndex == 1, PincodeActivity.this);

                                    Intent intent_home = new Intent(PincodeActivity.this, MainActivity.class);
                                    intent_home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent_home.putExtra(MainActivity.HOME_DEFAULT_INDEX, mainIndex);
                                    intent_home.putExtra(MainActivity.NEW_PAGE, mainIndex);
                                    startActivity(intent_home);
                                }
                                finish();
                            }
                        }, throwable -> {
                            throwable.printStackTrace();
                            incorrectPIN();
                        });
            else
                subscribe = PinCodeManager.kidsModeIgnore(PincodeActivity.this, false, mPinCode)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(aBoolean -> {
                            // Non-reset path: a single kidsModeIgnore(false, mPinCode) call, where
                            // mPinCode equals mPinCodeToConfirm because this runs right after that
                            // copy.
                            if (aBoolean)
                            {
                                // After first-time setup, kids mode is turned on only when
                                // mainIndex is 1. Home then restarts with CLEAR_TASK at page 0,
                                // whatever mainIndex was.
                                if (isToInitialisePincode)
                                {
                                    SettingsManager.setKidsMode(mainIndex == 1, PincodeActivity.this);
                                    Intent intent_home = new Intent(PincodeActivity.this, MainActivity.class);
                                    intent_home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent_home.putExtra(MainActivity.HOME_DEFAULT_INDEX, 0);
                                    intent_home.putExtra(MainActivity.NEW_PAGE, 0);
                                    startActivity(intent_home);
                                }
                                finish();
                            }
                        }, throwable -> {
                            throwable.printStackTrace();
                            incorrectPIN();
                        });

            // Registered so that onPause cancels a pending save.
            mCompositeDisposable.add(subscribe);
        } else
        {
            // The stored rounds are left in place here; the mismatch dialog's buttons decide
            // whether they are cleared.
            this.dontMatch();
        }
    }

    /**
     * Check if the pin code is true
     */
    private void checkPincode()
    {
        mCheckDisposable = ((HBOApplication) getApplicationContext()).getHBOClient().account_settings(((HBOApplication) getApplicationContext()).getLocal_data_helper().getDeviceId(), ((HBOApplication) getApplicationContext()).getLocal_data_helper().getDeviceToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(settings -> {
                    // Both the name and the value must match for a setting; if no setting matches,
                    // or the list is empty, the PIN counts as wrong.
                    boolean passwordCorrect = false;
                    for (Setting setting : settings)
                    {
                        if ("kidsModePIN".equalsIgnoreCase(setting.getName()) && mPinCode.equalsIgnoreCase(setting.getValue()))
                        {
                            passwordCorrect = true;
                            break;
                        }
                    }

                    if (passwordCorrect)
                    {
                        // When leaving kids mode, kids mode is switched off before any screen is
                        // started.
                        if (isToExitKids)
                            SettingsManager.setKidsMode(false, this);

                        // With an item type, that item's screen opens; a type value not listed
                        // opens nothing but still reaches finish.
                        if (mType != null)
                        {
                            switch (mType)
                            {
                                // Home is placed under the collection list, so going back from the
                                // list lands on home page 0.
                                case "category":
                                    Intent intent_collection = new Intent(PincodeActivity.this, CollectionListActivity.class);
                                    intent_collection.putExtra("m_item", mItem);
                                    intent_collection.putExtra("m_item_iskid", Tools.isKidsContent(mItem));
                                    intent_collection.putExtra("m_item_iswatched", false);

                                    Intent intent_home = new Intent(PincodeActivity.this, MainActivity.class);
                                    intent_home.putExtra(MainActivity.NEW_PAGE, 0);

                                    // start both activities
                                    Intent intents[] = {intent_home, intent_collection};
                                    startActivities(intents);
                                    break;

                                case "serie":
                                    // Series, season and episode all use startSerieDetailFragment
                                    // and differ only in the item type passed.
                                    SerieDetailActivity.startSerieDetailFragment(PincodeActivity.this, mItem, SerieDetailActivity.ITEM_TYPE_SERIE, true, false);
                                    break;

                                case "movie":
                                    Intent intent_movie_detail = new Intent(PincodeActivity.this, MovieDetailActivity.class);
                                    intent_movie_detail.putExtra("item", mItem);

                                    Intent intent_movie_home = new Intent(PincodeActivity.this, MainActivity.class);
                                    intent_movie_home.putExtra(MainActivity.NEW_PAGE, 0);

                                    // start both activities
                                    Intent intents_movie[] = {intent_movie_home, intent_movie_detail};
                                    startActivities(intents_movie);
                                    break;

                                // Same call as the series case, with the season item type.
                                case "season":
                                    SerieDetailActivity.startSerieDetailFragment(PincodeActivity.this, mItem, SerieDetailActivity.ITEM_TYPE_SEASON, true, false);
                                    break;

                                case "episode":
                                    SerieDetailActivity.startSerieDetailFragment(PincodeActivity.this, mItem, SerieDetailActivity.ITEM_TYPE_EPISODE, true, false);
                                    break;
                            }
                        } else if (!isToInitialisePincode)
                        {
                            Intent intent_home_nextpage = new Intent(PincodeActivity.this, MainActivity.class);
                            intent_home_nextpage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent_home_nextpage.putExtra(MainActivity.NEW_PAGE, mainIndex);
                            startActivity(intent_home_nextpage);
                            // Set before finish so a caller that started this screen for a result
                            // gets OK; no other path here sets a result.
                            setResult(RESULT_OK);
                        }
                        // Runs for every correct PIN, whichever screen was started above.
                        finish();

                    } else
                        this.incorrectPIN();

                }, throwable -> {
                    throwable.printStackTrace();
                    // The error is classified, then shown in a popup whose dismiss callback
                    // retries only for maintenance, generic and no-connection errors; other errors
                    // end at the popup.
                    ErrorHandling.ErrorReturned errorReturned = ErrorHandling.Companion.parseNetworkResponse(throwable);
                    HBOErrorManager.displayErrorPopup(this, errorReturned, true, dialog -> {

                        if (errorReturned == ErrorHandling.ErrorReturned.MAINTENANCE_MODE || errorReturned == ErrorHandling.ErrorReturned.GENERIC_ERROR || errorReturned == ErrorHandling.ErrorReturned.NO_CONNEXION)
                            this.checkPincode();
                    });
                });
    }

    /**
     * Digit presses are consumed on key down so that onKeyUp alone enters them, once per physical
     * press even if the key repeats.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        switch (event.getKeyCode())
        {
            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_9:
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Each digit key focuses its on-screen view and clicks it, so the same length guard and
        // four-digit action apply as for a tap; for example pressing 7 appends "7" through
        // pin_sept's listener.
        switch (event.getKeyCode())
        {
            case KeyEvent.KEYCODE_0:
                pin_zero.requestFocus();
                pin_zero.performClick();
                return true;

            case KeyEvent.KEYCODE_1:
                pin_un.requestFocus();
                pin_un.performClick();
                return true;

            case KeyEvent.KEYCODE_2:
                pin_deux.requestFocus();
                pin_deux.performClick();
                return true;

            case KeyEvent.KEYCODE_3:
                pin_trois.requestFocus();
                pin_trois.performClick();
                return true;

            case KeyEvent.KEYCODE_4:
                pin_quatre.requestFocus();
                pin_quatre.performClick();
                return true;

            case KeyEvent.KEYCODE_5:
                pin_cinq.requestFocus();
                pin_cinq.performClick();
                return true;

            case KeyEvent.KEYCODE_6:
                pin_six.requestFocus();
                pin_six.performClick();
                return true;

            case KeyEvent.KEYCODE_7:
                pin_sept.requestFocus();
                pin_sept.performClick();
                return true;

            case KeyEvent.KEYCODE_8:
                pin_huit.requestFocus();
                pin_huit.performClick();
                return true;

            case KeyEvent.KEYCODE_9:
                pin_neuf.requestFocus();
                pin_neuf.performClick();
                return true;

            // Consumed with no action, so the default handling never sees this button.
            case KeyEvent.KEYCODE_BUTTON_Y:
                return true;

            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Same rule as the cancel button: first-time setup that is not a reset goes through the
     * educational prompt, and every other mode just closes.
     */
    @Override
    public void onBackPressed()
    {
        if (isToInitialisePincode && !isToReset)
            dont_ask_prompt();
        else
            finish();
    }

    /**
     * Not cancellable, so the user must choose retry or cancel. The dialog is built inside
     * runOnUiThread.
     */
    private void dontMatch()
    {
        runOnUiThread(() -> {
            TextDialog.Builder builder = new TextDialog.Builder(this)
                    .setTitle_2(((HBOApplication) getApplicationContext()).getLocals().getText("setPin.pinError.title"))
                    .setMessage_2(((HBOApplication) getApplicationContext()).getLocals().getText("setPin.pinError.subtitle"))
                    .setCancelable_2(false)
                    .addButton(((HBOApplication) getApplicationContext()).getLocals().getText("button.tryAgain"), (dialogInterface, i) -> {
                        dialogInterface.dismiss();

                        // Retry clears both rounds and forces isToInitialisePincode true, so even
                        // a reset flow restarts at the set round with the "setPin.title" text.
                        mPinCode = "";
                        mPinCodeToSet = "";
                        mPinCodeToConfirm = "";
                        isToConfirm = false;
                        isToInitialisePincode = true;

                        pin_un.requestFocus();
                        updatePinCodeBackground();
                    })
                    .addButton(((HBOApplication) getApplicationContext()).getLocals().getText("button.cancel"), (dialogInterface, i) -> {
                        // During first-time setup, cancel shows the educational prompt and also
                        // calls kidsModeIgnore(true, "") in the background; every other mode
                        // closes the screen.
                        if (isToInitialisePincode && !isToReset)
                        {
                            dont_ask_prompt();
                            dontAskForPin();
                        } else
                            finish();
                    });

            builder.create().show();
        });
    }

    /**
     * Offers retry or the forgot-PIN screen. The digits are cleared in the dismiss callback rather
     * than in a button, so closing the dialog resets the indicators.
     */
    private void incorrectPIN()
    {
        runOnUiThread(() -> {

            TextDialog.Builder builder = new TextDialog.Builder(this)
                    .setTitle_2(((HBOApplication) getApplicationContext()).getLocals().getText("pin.error.title"))
                    .setMessage_2(((HBOApplication) getApplicationContext()).getLocals().getText("pin.error.subtitle"))
                    .addButton(((HBOApplication) getApplicationContext()).getLocals().getText("button.tryAgain"), (dialog, which) -> dialog.dismiss())
                    .addButton(((HBOApplication) getApplicationContext()).getLocals().getText("forgotPinCode.button"), (dialog, which) -> {
                        Intent startActivity = new Intent(PincodeActivity.this, ForgotPinActivity.class);
                        startActivity(startActivity);
                    })
                    .setDismissInterface_2(new TextDialog.onDismissInterface()
                    {
                        @Override
                        public void onDismiss(DialogInterface dialog)
                        {
                            // Both set-round values are cleared too, although they only matter in
                            // the set and confirm rounds.
                            mPinCode = "";
                            mPinCodeToSet = "";
                            mPinCodeToConfirm = "";

                            updatePinCodeBackground();
                        }
                    });

            builder.create().show();
        });
    }

    /**
     * Both OK and the dialog's back action go to home page 0 with CLEAR_TOP and finish, so no
     * choice here returns to the PIN screen.
     */
    private void dont_ask_prompt()
    {
        runOnUiThread(() -> {
            new TextDialog.Builder((this))
                    .setTitle_2(((HBOApplication) getApplicationContext()).getLocals().getText("setPin.educationalNote.title"))
                    .setMessage_2(((HBOApplication) getApplicationContext()).getLocals().getText("setPin.educationalNote.subtitle"))
                    .addButton(((HBOApplication) getApplicationContext()).getLocals().getText("button.ok"), (dialogInterface, i) -> {
                        Intent intent_home = new Intent(PincodeActivity.this, MainActivity.class);
                        intent_home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent_home.putExtra(MainActivity.HOME_DEFAULT_INDEX, 0);
                        intent_home.putExtra(MainActivity.NEW_PAGE, 0);
                        startActivity(intent_home);
                        finish();
                    })
                    .setBackInterface(new TextDialog.onBackInterface()
                    {
                        @Override
                        public void onBack()
                        {
                            Intent intent_home = new Intent(PincodeActivity.this, MainActivity.class);
                            intent_home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent_home.putExtra(MainActivity.HOME_DEFAULT_INDEX, 0);
                            intent_home.putExtra(MainActivity.NEW_PAGE, 0);
                            startActivity(intent_home);
                            finish();
                        }
                    })
                    .create().show();
        });
    }

    /**
     * Fire-and-forget: the subscription is not stored, so neither onPause nor onDestroy cancels
     * it; the boolean result is ignored and errors are only printed.
     */
    protected void dontAskForPin()
    {
        PinCodeManager.kidsModeIgnore(this, true, "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {

                }, throwable -> {
                    throwable.printStackTrace();
                });
    }
}

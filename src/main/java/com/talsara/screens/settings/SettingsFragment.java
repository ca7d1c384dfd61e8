/*
 * Settings screen hosted by MainActivity, with a main menu list and a values list side by side
 * that are rebuilt from SettingsManager. The PIN status is loaded first from loadUI, and its
 * success callback calls loadSettings, so the lists appear only once that status is known. Focus
 * callbacks from the two adapters move the current menu, and value clicks save a setting, switch
 * language, open subtitle customization or run a parental PIN flow. mCurrentMenu,
 * mSettingsMenuHasFocus and mParentalPINValueChanged are shared by these callbacks and steer where
 * focus lands. Sign-out clears local data, fires logout and rediscovery, and restarts at
 * SignInActivity.
 */
package com.talsara.screens.settings;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.tvprovider.media.tv.TvContractCompat;

import com.talsara.HBOApplication;
import com.talsara.R;
import com.talsara.channel.BootupBroadcastReceiver;
import com.talsara.channel.UtilJobScheduler;
import com.talsara.handlers.ErrorHandling;
import com.talsara.handlers.HBOClient;
import com.talsara.handlers.LocalDataHelper;
import com.talsara.models.Setting;
import com.talsara.screens.error.HBOErrorManager;
import com.talsara.screens.home.MainActivity;
import com.talsara.screens.login.SignInActivity;
import com.talsara.screens.pincode.PinCodeManager;
import com.talsara.screens.pincode.PincodeActivity;
import com.talsara.utils.Localizer;
import com.talsara.utils.Tools;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Acts as listener for SettingsManager and for both adapters, so every focus, click and settings
 * change on the screen comes back through the callbacks below.
 */
public class SettingsFragment extends Fragment implements SettingsManager.SettingsListener,
        SettingsMenuAdapter.MenuListener, MenuValuesAdapter.ValuesListener {
    /**
     * Image shown beside the subtitles saved text; both views share one fade animation and are
     * hidden together.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private ImageView mSubtitlesSettingsSavedImage;
    private static final String TAG = SettingsFragment.class.getSimpleName();
    /**
     * Index of the main menu entry whose values are listed, starting at 0. Both adapters receive
     * it when built, and onMenuValueClick picks its branch from it.
     */
    private int mCurrentMenu = 0;
    private TextView signOutTextView;
    private TextView userNameTextView, mSubtitlesSettingsSavedTxt;
    /**
     * Holds only the latest subscription, either the PIN status load or the deactivate chain; each
     * new one replaces it, and onDestroy disposes what is left.
     */
    private Disposable disposable;
    /**
     * Set when a PIN flow starts or a deactivation succeeds. onResume then reloads the PIN status,
     * and onSettingsMenuFocus forces focus onto main row 3 before clearing it.
     */
    private boolean mParentalPINValueChanged = false;
    /**
     * False until the main menu takes focus and reset by any value row focus, so each entry into
     * the main list is first redirected to the mCurrentMenu row.
     */
    private boolean mSettingsMenuHasFocus = false;
    private RecyclerView recyclerViewMain;
    private RecyclerView recyclerViewValue;
    private RelativeLayout settingsLayout;
    private SettingsMenuAdapter mSettingsMenuAdapter;
    private MenuValuesAdapter mMenuValuesAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // loadUI reads everything through getView, which is non-null only once onCreateView has
        // returned, hence the call here rather than earlier.
        loadUI();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setCurrentPage(MainActivity.SETTINGS_FRAGMENT);
        ((MainActivity) getActivity()).setGlobalGradientVisibility(false);
        // The flag is set before PincodeActivity is launched, so returning from it reloads the PIN
        // status and rebuilds both lists.
        if (mParentalPINValueChanged)
            loadParentalPin();

        ((MainActivity) getActivity()).checkAcountState(false);
    }

    @Override
    public void onDestroy() {
        if (disposable != null)
            disposable.dispose();

        super.onDestroy();
    }

    @SuppressWarnings("ConstantConditions")
    private void loadUI() {
        ((MainActivity) getActivity()).setBlockTopBar(false);
        if (getView() == null)
            return;

        Typeface font_medium = ResourcesCompat.getFont(getContext(), R.font.gotham_medium);
        Typeface font_book = ResourcesCompat.getFont(getContext(), R.font.gotham_book);
        Localizer locals = ((HBOApplication) getContext().getApplicationContext()).getLocals();
        String user_mail = ((HBOApplication) getActivity().getApplicationContext()).getUserData().getSaved_email();

        FrameLayout signOutLayout = getView().findViewById(R.id.signOutLayout);
        signOutTextView = getView().findViewById(R.id.signOutTextView);
        userNameTextView = getView().findViewById(R.id.userNameTextView);
        TextView appVersionTextView = getView().findViewById(R.id.appVersionTextView);
        mSubtitlesSettingsSavedTxt = getView().findViewById(R.id.subtitlesSettingsSavedTxt);
        mSubtitlesSettingsSavedImage = getView().findViewById(R.id.subtitlesSettingsSavedImage);

        // The localized template has its {user} placeholder replaced by the saved email; if either
        // is null the text is left as the layout has it.
        if (locals.getText("settings.userInfo") != null && user_mail != null)
            userNameTextView.setText(locals.getText("settings.userInfo").replace("{user}", user_mail));
        appVersionTextView.setText(Tools.appVersionCode(getContext()));

        if (signOutTextView != null)
            signOutTextView.setText(locals.getText("settings.signOut"));
        mSubtitlesSettingsSavedTxt.setText(locals.getText("settings.subtitles.customize.saved"));

        userNameTextView.setTypeface(font_book);
        appVersionTextView.setTypeface(font_medium);
        signOutTextView.setTypeface(font_medium);
        mSubtitlesSettingsSavedTxt.setTypeface(font_book);

        // Sign-out text is White while its layout has focus and white60 otherwise.
        signOutLayout.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus)
                signOutTextView.setTextColor(getContext().getResources().getColor(R.color.White));
            else
                signOutTextView.setTextColor(getContext().getResources().getColor(R.color.white60));
        });

        signOutLayout.setOnClickListener(v -> signOut());

        // Menus are built only from this call's success callback, so the screen waits for the PIN
        // status.
        loadParentalPin();
    }

    @SuppressWarnings("ConstantConditions")
    private void loadParentalPin() {
        if (getActivity() != null) {
            // Status is fetched on the io scheduler and handled on the main thread; needPINRequest
            // is stored in SettingsManager before loadSettings builds the menus from it.
            disposable = PinCodeManager.getPinCodeStatus(getActivity())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(pinCodeStatus -> {
                        SettingsManager.setmPin(pinCodeStatus.needPINRequest());
                        loadSettings();
                    }, throwable -> {
                        // Only MAINTENANCE_MODE, GENERIC_ERROR and NO_CONNEXION retry after the
                        // popup; for any other error loadSettings is not reached.
                        ErrorHandling.ErrorReturned errorReturned = ErrorHandling.Companion.parseNetworkResponse(throwable);
                        if (getActivity() != null) {
                            HBOErrorManager.displayErrorPopup(getActivity(), errorReturned, true, choice -> {
                                if (errorReturned == ErrorHandling.ErrorReturned.MAINTENANCE_MODE || errorReturned == ErrorHandling.ErrorReturned.GENERIC_ERROR || errorReturned == ErrorHandling.ErrorReturned.NO_CONNEXION) {
                                    loadParentalPin();
                                }
                            });
                        }
                    });
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void loadSettings() {
        if (getView() == null)
            return;

        // Called after the PIN load and after a language change; each call makes both adapters
        // anew from SettingsManager.
        settingsLayout = getView().findViewById(R.id.settingsLayout);
        settingsLayout.setVisibility(View.VISIBLE);

        recyclerViewMain = getView().findViewById(R.id.settingsMainRecyclerView);
        // The tag holds the last focused main menu position, starting at 0.
        recyclerViewMain.setTag(0);
        recyclerViewMain.setLayoutManager(new LinearLayoutManager(getContext()));
        // Passing mCurrentMenu keeps the same entry current across rebuilds.
        mSettingsMenuAdapter = new SettingsMenuAdapter(getContext(), SettingsManager.getSettingsMain(getContext(), false), mCurrentMenu);
        mSettingsMenuAdapter.setClickListener(this);
        recyclerViewMain.setAdapter(mSettingsMenuAdapter);

        recyclerViewValue = getView().findViewById(R.id.settingsValueRecyclerView);
        // When the list itself takes focus, focus is handed on to its first laid-out row.
        recyclerViewValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus && recyclerViewValue.getChildAt(0) != null){
                    recyclerViewValue.getChildAt(0).requestFocus();
                }
            }
        });
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewValue.setLayoutManager(llm);

        mMenuValuesAdapter = new MenuValuesAdapter(getContext(), SettingsManager.SETTINGS_MAIN, mCurrentMenu);
        mMenuValuesAdapter.setClickListener(this);
        recyclerViewValue.setAdapter(mMenuValuesAdapter);

        // Returning from subtitle customization: focus the last value row, which is the one that
        // opened that screen in onMenuValueClick.
        if (SettingsManager.isSubtitlesSettingsWasOpened()) {
            settingsLayout.requestFocus();
            getFocus(recyclerViewValue, mMenuValuesAdapter.getItemCount() - 1);
            SettingsManager.setSubtitlesSettingsWasOpened(false);
        }

        // The fade starts after 1 s and runs 1 s; the views are hidden after 4 s. The saved flag
        // itself is cleared by getFocus.
        if (SettingsManager.isSubtitlesSettingsSaved()) {
            displaySubtitlesSettingsSaved(true);
            new Handler().postDelayed(() -> displaySubtitlesSettingsSaved(false), 4000);
        }

    }

    /**
     * The row at position gets focus after 100 ms, once the children are laid out. Both subtitle
     * flags are cleared here as well.
     */
    private void getFocus(RecyclerView recyclerView, int position) {
        Log.d(TAG, "onFocusChanged position("+position+")");
        new Handler().postDelayed(() -> {
            if (getView() == null)
                return;
            // The holder is null when the row is not laid out; focus is then skipped, but both
            // flags are still cleared.
            if (recyclerView != null && recyclerView.findViewHolderForAdapterPosition(position) != null) {
                recyclerView.findViewHolderForAdapterPosition(position).itemView.requestFocus();
            }
            SettingsManager.setSubtitlesSettingsSaved(false);
            SettingsManager.setSubtitlesSettingsWasOpened(false);
        }, 100);

    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onSettingsMenuFocus(View focusedView, boolean focus, int position, String value) {
        // The tag tracks the focused row before the early returns below.
        if (focus)
            recyclerViewMain.setTag(position);
        if (!focus)
            return;
        if (getView() == null)
            return;

        recyclerViewMain = getView().findViewById(R.id.settingsMainRecyclerView);

        if (!mSettingsMenuHasFocus) {
            mSettingsMenuHasFocus = true;
            // First focus on entering the list: redirect to the current menu row. That request
            // fires this callback again with the flag now true, which takes the else branch.
            RecyclerView.ViewHolder holder = recyclerViewMain.findViewHolderForAdapterPosition(mCurrentMenu);
            holder.itemView.requestFocus();
        } else {
            // Later focus events make the focused row the current menu and move the activated
            // background to it.
            mCurrentMenu = position;
            mSettingsMenuAdapter.setCurrentMenu(mCurrentMenu);
            setBackgroundCurrentMenu(position);
            if (mParentalPINValueChanged) {
                // Row 3 matches the MAIN_INDEX_TO_ENTER passed to PincodeActivity. The flag is
                // cleared after 100 ms rather than at once, so focus events fired while row 3
                // takes focus still land here instead of rebuilding the values list.
                recyclerViewMain.findViewHolderForAdapterPosition(3).itemView.requestFocus();
                new Handler().postDelayed(() -> mParentalPINValueChanged = false, 100);
            } else if (!SettingsManager.isSubtitlesSettingsWasOpened()) {
                // Skipped right after returning from subtitles, where loadSettings already built
                // the list and getFocus is moving to its last row.
                mMenuValuesAdapter = new MenuValuesAdapter(getContext(), SettingsManager.SETTINGS_MAIN, position);
                mMenuValuesAdapter.setClickListener(this);
                recyclerViewValue.setAdapter(mMenuValuesAdapter);
            }
        }

    }

    /**
     * Main entries act on focus alone; a click does nothing.
     */
    @Override
    public void onSettingsMenuClick(View view, int position, String value) {
    }

    @Override
    public void onMenuValueFocus(View focusedView, boolean focus, int position, String value) {
        // Being in the values list means the next entry into the main list goes through the
        // redirect in onSettingsMenuFocus.
        mSettingsMenuHasFocus = false;

        // Any value focus hides the saved confirmation unless the saved flag is still set.
        if (!SettingsManager.isSubtitlesSettingsSaved())
            displaySubtitlesSettingsSaved(false);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onMenuValueClick(View view, int position, String value) {
        // The last row of the subtitles menu opens customization with the top bar blocked; loadUI
        // sets the block back to false whenever it runs.
        if ((mCurrentMenu == SettingsManager.MENU_SUBTITLES) && position == mMenuValuesAdapter.getItemCount() - 1) {
            ((MainActivity) getActivity()).setBlockTopBar(true);
            ((MainActivity) getActivity()).selectFragment(MainActivity.SETTINGS_SUBTITLES_FRAGMENT, new SubtitlesCustomizeFragment(), true);
        } else if (mCurrentMenu == SettingsManager.MENU_PARENTAL_PIN) {
            handleParnetalPinValues(value);
        } else if (mCurrentMenu == SettingsManager.MENU_APP_LANGUAGE) {
            // Language change: save and mark the value, switch the locale, rebuild both lists in
            // the new language, then restore focus, texts, the channel and the top bar.
            SettingsManager.updateSettingsMain(getContext(), this, mCurrentMenu, value, 0, false);
            mMenuValuesAdapter.setItemChanged(mCurrentMenu, position, null);
            setAppLanguage(value);
            loadSettings();
            recyclerViewMain.clearFocus();

            // Captures the index at click time, so a focus change within the next 100 ms cannot
            // change the target row.
            final int _mCurrentMenu = mCurrentMenu;
            new Handler().postDelayed(() -> {
                try {
                    // Row 0 first, then the language entry. If a holder is not laid out the call
                    // throws; the catch logs it, and a failure on row 0 also skips the second
                    // request.
                    recyclerViewMain.findViewHolderForAdapterPosition(0).itemView.requestFocus();
                    recyclerViewMain.findViewHolderForAdapterPosition(_mCurrentMenu).itemView.requestFocus();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, 100);


            // Texts set in loadUI are not refreshed by loadSettings, so they are reapplied here in
            // the new language.
            if (((HBOApplication) getContext().getApplicationContext()).getLocals().getText("settings.userInfo") != null && ((HBOApplication) getActivity().getApplicationContext()).getUserData().getSaved_email() != null)
                userNameTextView.setText(((HBOApplication) getContext().getApplicationContext()).getLocals().getText("settings.userInfo").replace("{user}", ((HBOApplication) getActivity().getApplicationContext()).getUserData().getSaved_email()));
            signOutTextView.setText(((HBOApplication) getContext().getApplicationContext()).getLocals().getText("settings.signOut"));

            // Recreates the recommendation channel and its job under the reco_channel_id key that
            // signOut reads back.
            UtilJobScheduler.createChannelAndLaunchJob(getContext(), BootupBroadcastReceiver.RECO_CHANNEL_NAME, "hbo://android.tv.hbo/splash", "reco_channel_id");

            ((MainActivity) getActivity()).updateTopBar();
        } else {
            // Other menus only save the value and mark the row; this fragment is passed as the
            // listener whose onSettingsChanged rebuilds the main list.
            SettingsManager.updateSettingsMain(getContext(), this, mCurrentMenu, value, 0, false);
            mMenuValuesAdapter.setItemChanged(mCurrentMenu, position, null);
        }
    }

    @Override
    public void onSettingsChanged(int menuIndex, List<Setting> settings) {
        // The settings argument is unused; the list is rebuilt from SettingsManager with menuIndex
        // as the current entry.
        mSettingsMenuAdapter = new SettingsMenuAdapter(getContext(), SettingsManager.getSettingsMain(getContext(), false), menuIndex);
        mSettingsMenuAdapter.setClickListener(this);
        recyclerViewMain.setAdapter(mSettingsMenuAdapter);
    }

    @SuppressWarnings("ConstantConditions")
    private void handleParnetalPinValues(String value) {
        // Keys are compared ignoring case. Create and reset launch PincodeActivity with the same
        // extras and set the flag so onResume reloads the status.
        if (value.equalsIgnoreCase("settings.parentalPin.create")) {
            Log.e("SETTING_SETTING", "handleParnetalPinValues");
            Intent intent = new Intent(getActivity(), PincodeActivity.class);
            intent.putExtra(PincodeActivity.IS_TO_RESET_PINCODE, true);
            intent.putExtra(PincodeActivity.MAIN_INDEX_TO_ENTER, 3);
            intent.putExtra(PincodeActivity.IS_TO_RESET, true);
            mParentalPINValueChanged = true;
            startActivity(intent);
        } else if (value.equalsIgnoreCase("settings.parentalPin.active")) {
            // already active: nothing to do
        } else if (value.equalsIgnoreCase("settings.parentalPin.deactivate")) {

            // Deactivate: fetch the account settings, reset the PIN using the stored kidsModePIN
            // value, then call kidsModeIgnore. Errors show a popup, then the PIN status is reloaded.
            if (disposable != null)
                disposable.dispose();
            disposable = ((HBOApplication) getActivity().getApplicationContext()).
                    getHBOClient().
                    account_settings(((HBOApplication) getActivity().getApplicationContext()).
                            getLocal_data_helper().getDeviceId(),
                            ((HBOApplication) getActivity().getApplicationContext()).
                                    getLocal_data_helper().
                                    getDeviceToken())
                    .flatMap(settings -> {
                        // The first kidsModePIN setting wins; without one, ResetPinCode receives
                        // an empty string.
                        String oldPin = "";
                        for (Setting s : settings) {
                            if ("kidsModePIN".equalsIgnoreCase(s.getName())) {
                                oldPin = s.getValue();
                                break;
                            }
                        }

                        return PinCodeManager.ResetPinCode(getActivity(), oldPin);
                    })
                    .flatMap(aBoolean -> PinCodeManager.kidsModeIgnore(getContext(), true, ""))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aBoolean -> {
                        // Rebuilds the main list with entry 3 current and reshows the parental PIN
                        // values; the flag makes the next main menu focus land on row 3.
                        onSettingsChanged(3, SettingsManager.getSettingsMain(getContext(), false));
                        mParentalPINValueChanged = true;
                        mMenuValuesAdapter = new MenuValuesAdapter(getContext(), SettingsManager.SETTINGS_MAIN, SettingsManager.MENU_PARENTAL_PIN);
                        mMenuValuesAdapter.setClickListener(this);
                        recyclerViewValue.setAdapter(mMenuValuesAdapter);
                    }, throwable -> {
                        // Any failure in the chain shows the popup, and any choice reloads the PIN
                        // status regardless of error type.
                        throwable.printStackTrace();
                        ErrorHandling.ErrorReturned errorReturned = ErrorHandling.Companion.parseNetworkResponse(throwable);
                        if (getActivity() != null)
                            HBOErrorManager.displayErrorPopup(getActivity(), errorReturned, true, choice -> loadParentalPin());
                    });


        } else if (value.equalsIgnoreCase("settings.parentalPin.reset")) {
            Intent intent = new Intent(getActivity(), PincodeActivity.class);
            intent.putExtra(PincodeActivity.IS_TO_RESET_PINCODE, true);
            intent.putExtra(PincodeActivity.MAIN_INDEX_TO_ENTER, 3);
            intent.putExtra(PincodeActivity.IS_TO_RESET, true);
            mParentalPINValueChanged = true;
            startActivity(intent);
        }
    }

    /**
     * Clears the activated state on every laid-out row, then sets it on position. For example,
     * with rows 0 to 4 laid out and position 2, only row 2 stays activated; rows without a holder
     * are skipped.
     */
    private void setBackgroundCurrentMenu(int position) {
        if (getView() == null)
            return;

        RecyclerView recyclerView = getView().findViewById(R.id.settingsMainRecyclerView);
        if (recyclerView == null)
            return;
        for (int i = 0; i < recyclerView.getAdapter().getItemCount(); i++) {
            if (recyclerView.findViewHolderForAdapterPosition(i) != null && recyclerView.findViewHolderForAdapterPosition(i).itemView != null)
                recyclerView.findViewHolderForAdapterPosition(i).itemView.setActivated(false);
        }
        if (recyclerView.findViewHolderForAdapterPosition(position) != null && recyclerView.findViewHolderForAdapterPosition(position).itemView != null)
            recyclerView.findViewHolderForAdapterPosition(position).itemView.setActivated(true);
    }

    private void displaySubtitlesSettingsSaved(boolean display) {
        if (display) {
            ((HBOApplication) getContext().getApplicationContext()).getLocals();
            // Fades from opaque to transparent; fill-after keeps both views transparent once it
            // ends. The same set is attached to both views, so they fade together.
            Animation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setInterpolator(new AccelerateInterpolator());
            animation.setStartOffset(1000);
            animation.setDuration(1000);
            AnimationSet set = new AnimationSet(false);
            set.addAnimation(animation);
            set.setFillAfter(true);

            mSubtitlesSettingsSavedTxt.setAnimation(set);
            mSubtitlesSettingsSavedImage.setAnimation(set);
        } else {
            // Hiding does not depend on the animation, so this also works before any fade has run.
            mSubtitlesSettingsSavedTxt.setVisibility(View.INVISIBLE);
            mSubtitlesSettingsSavedImage.setVisibility(View.INVISIBLE);
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void setAppLanguage(String value) {
        // The menu value is mapped to a two-character code before the locale changes; the activity
        // then refreshes its payment text and clears its cache.
        String language = Localizer.getLanguage_2Char(value);

        ((HBOApplication) getContext().getApplicationContext()).getLocals().changeLanguage(language);

        ((MainActivity) getActivity()).update_payment_text();

        ((MainActivity) getActivity()).invalidateCache();
    }

    private void signOut() {
        // On API 26 and later, deletes the preview programs of the recommendation channel whose id
        // is stored under reco_channel_id.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LocalDataHelper localDataHelper = new LocalDataHelper(getActivity());
            localDataHelper.getChannelContentList();
            getActivity().getApplicationContext().getContentResolver().delete(TvContractCompat.buildPreviewProgramsUriForChannel(localDataHelper.getLong("reco_channel_id")), null, null);
            Log.v(TAG, "old reco deleted :: ");
        }

        //logout and register again
        String device_id = ((HBOApplication) getActivity().getApplication()).getLocal_data_helper().getDeviceId();
        // Id and token are read before the local data is reset so the logout request can still
        // send them.
        String device_token = ((HBOApplication) getActivity().getApplication()).getLocal_data_helper().getDeviceToken();
        ((HBOApplication) getActivity().getApplication()).getLocal_data_helper().reset();
        ((HBOApplication) getActivity().getApplication()).getLocal_data_helper().setUserMail(null);
        ((HBOApplication) getActivity().getApplication()).getUserData().reset();
        ((HBOApplication) getActivity().getApplication()).getLocal_data_helper().setLanguage(null);

        // This container is not owned by the fragment. It is disposed only on success, so the
        // logout call outlives finish(); the client is taken now, as the activity is gone by then.
        CompositeDisposable _disposables = new CompositeDisposable();
        HBOClient client = ((HBOApplication) getActivity().getApplicationContext()).getHBOClient();

        _disposables.add(client
                .logout(device_id, device_token)
                .flatMap(response -> {
                    // Once logout succeeds, discover runs with null; success disposes the
                    // container, and errors are only printed.
                    return client.discover(null);
                })
                .subscribe(id_1 -> {
                    _disposables.dispose();
                }, error -> {
                    error.printStackTrace();
                }));

        ((HBOApplication) getActivity().getApplication()).getLocal_data_helper().setLockBarNeedToBeDisplayed(true);

        // Sign-in starts with CLEAR_TOP and NEW_TASK, then MainActivity finishes, so sign-out is
        // left with no main screen behind it.
        Intent i = new Intent(getActivity(), SignInActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        ((MainActivity) getActivity()).finish();
    }
}

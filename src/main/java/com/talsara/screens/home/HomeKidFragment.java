/*
 * Kids home screen built on HomeBaseFragment. onCreate loads the parental PIN status into
 * SettingsManager and registers a kids-mode listener. onCreateView picks the background, attaches
 * two card listeners to the adapter (one for ordinary rows, one for the recently watched row) and
 * sets the adapter on the grid. getData observes the kids channels and the viewed content from the
 * activity's home_data, and the loading image is hidden only after both have arrived (isDataSet
 * and isViewedSet). onResume either loads for the first time, reloads everything after a switch
 * into kids mode, or refreshes only the recently watched row. Upward focus from the grid goes to
 * the lock button when a PIN is set, otherwise to the kids text.
 */
package com.talsara.screens.home;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsara.R;
import com.talsara.components.bases.HBOBaseCardView;
import com.talsara.components.cells.CarouselCell;
import com.talsara.handlers.ErrorHandling;
import com.talsara.models.Channel;
import com.talsara.models.Item;
import com.talsara.screens.collection_list.CollectionListActivity;
import com.talsara.screens.detail.MovieDetailActivity;
import com.talsara.screens.detail.SerieKidsDetailActivity;
import com.talsara.screens.error.HBOErrorManager;
import com.talsara.screens.pincode.PinCodeManager;
import com.talsara.screens.player.PlayerActivity;
import com.talsara.screens.settings.SettingsManager;
import com.talsara.utils.Tools;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class HomeKidFragment extends HomeBaseFragment {

    private final static String TAG = "HomeKidFragment";
    /**
     * Subscription from loadParentalPin; disposed in onDestroy.
     */
    private Disposable disposable;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // The PIN flag written by this request is read by manageKidsLockBtn, onCreateView,
        // onResume and the focus listener.
        loadParentalPin();
        // Removed again in onDestroy.
        SettingsManager.addKidsModeListener(listener);
    }

    @Override
    public void manageKidsLockBtn(int row, int position) {
        // With a PIN set, the first two cards of row 0 select lock bar animation state 1 and the
        // first card of row 1 selects state 2; otherwise the lock bar is hidden and focus goes up
        // to the kids text.
        if (SettingsManager.ismPinSet()) {
            if (row == 0 && position < 2) {
                ((MainActivity)getActivity()).setKidsLockBarAnim(1);
                // The focused view's up target is only redirected when it is neither a TextView
                // nor an ImageView.
                if(!(getActivity().getCurrentFocus()  instanceof  TextView) && !(getActivity().getCurrentFocus()  instanceof  ImageView))
                getActivity().getCurrentFocus().setNextFocusUpId(R.id.lock_btn);
            } else if (row == 1 && position == 0) {
                ((MainActivity)getActivity()).setKidsLockBarAnim(2);
            }
            verticalGrid.setNextFocusUpId(R.id.lock_btn);
        }else{
            verticalGrid.setNextFocusUpId(R.id.kids_text);
            ((MainActivity)getActivity()).setKidsLockBar(false);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Initial up target; manageKidsLockBtn changes it later as the PIN state changes.
        verticalGrid.setNextFocusUpId(SettingsManager.ismPinSet() ? R.id.lock_btn : R.id.kids_text);

        // Records whether kids mode was already on when the view was built; getData, onResume and
        // the listener compare against it to detect a switch into kids mode.
        if(SettingsManager.isKidsMode()) {
            isAlreadyKidsMode = true;
            back_image.setBackground(getActivity().getResources().getDrawable(R.drawable.home_kid_mode_skeleton));
        }else{
            isAlreadyKidsMode = false;
            back_image.setBackground(getActivity().getResources().getDrawable(R.drawable.home_kid_skeleton));
        }
        isKid = true;
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        mAdapter.setFocusListener(new HBOBaseCardView.HBOCardInterfaceListener() {
            @Override
            public void onClickedEvent(Item item) {
                // Clicks are ignored while the loading image is visible or an earlier click is
                // pending; onResume clears isclicked.
                if (image_loader.getVisibility() == View.VISIBLE || isclicked) {
                } else {
                    isHomeItemClicked = true;
                    isclicked = true;
                    item.getLink();
                    // A "seeall" item opens the collection list before its type is checked.
                    if (item != null && item.getDescription() != null && item.getDescription().equals("seeall")) {
                        CollectionListActivity.startCollectionList(getActivity(), item, true, false);
                    } else if (Tools.getItemType(item) != null) {
                        // An item without a link clears the guard at once so further clicks still
                        // work; a linked item of an unlisted type leaves the guard set until
                        // onResume.
                        if (item.getLink() == null) isclicked = false;
                        switch (Tools.getItemType(item)) {
                            case "category": {
                                CollectionListActivity.startCollectionList(getActivity(), item, true,false);
                                break;
                            }
                            case "episode": {
                                PlayerActivity.startPlayer(getActivity(), item);
                                break;
                            }
                            case "season": {
                                SerieKidsDetailActivity.startSerieDetailFragment(getActivity(), item, SerieKidsDetailActivity.ITEM_TYPE_SEASON);
                                break;
                            }
                            case "serie": {
                                SerieKidsDetailActivity.startSerieDetailFragment(getActivity(), item, SerieKidsDetailActivity.ITEM_TYPE_SERIE);
                                break;
                            }
                            case "movie": {
                                MovieDetailActivity.startMovieDetail(getActivity(), item);
                                break;
                            }

                        }
                    }
                }
            }

            @Override
            public void onFocusedEvent(View v) {
                // Keeps upward focus from a carousel card on the lock button or the kids text,
                // matching the PIN state.
                if (getActivity() != null && getActivity().getCurrentFocus() instanceof CarouselCell) {
                    getActivity().getCurrentFocus().setNextFocusUpId(SettingsManager.ismPinSet() ? R.id.lock_btn : R.id.kids_text);
                }
                onRowSelected(v);
            }

            @Override
            public void onSelectEvent(Item item) {
            }
        });

        // Listener for the recently watched row: see-all passes isKid and true, movies start the
        // player directly, and seasons and series have no case.
        mAdapter.setFocusRecentListener(new HBOBaseCardView.HBOCardInterfaceListener() {
            @Override
            public void onClickedEvent(Item item) {
                if (image_loader.getVisibility() == View.VISIBLE || isclicked) {
                } else {
                    isclicked = true;
                    isHomeItemClicked = true;
                    item.getLink();
                    if (item != null && item.getDescription() != null && item.getDescription().equals("seeall")) {
                        CollectionListActivity.startCollectionList(getActivity(), item, isKid, true);
                    } else if (Tools.getItemType(item) != null) {
                        if (item.getLink() == null) isclicked = false;
                        switch (Tools.getItemType(item)) {
                            case "category": {
                                CollectionListActivity.startCollectionList(getActivity(), item, true,false);
                                break;
                            }
                            case "episode": {
                                PlayerActivity.startPlayer(getActivity(), item);
                                break;
                            }
                            case "movie": {
                                PlayerActivity.startPlayer(getActivity(), item);
                                break;
                            }

                        }
                    }
                }
            }

            @Override
            public void onFocusedEvent(View v) {
                onRowSelected(v);
            }

            @Override
            public void onSelectEvent(Item item) {
            }
        });

        verticalGrid.setAdapter(mAdapter);

        return v;
    }

    /**
     * isScreenForeground is true between onResume and onPause.
     */
    private boolean isclicked  = false;
    private boolean isAlreadyKidsMode = false;
    private boolean isScreenForeground = false;
    public void getData() {
        if (getViewLifecycleOwner() != null && getActivity() != null && ((MainActivity)getActivity()).home_data != null) {

            // Entering kids mode while the view was built outside it scrolls to the top and shows
            // the lock bar.
            if (SettingsManager.isKidsMode() && !isAlreadyKidsMode) {
                verticalGrid.smoothScrollToPosition(0);
                ((MainActivity)getActivity()).setKidsLockBar(true);
            }

            // Channels are observed only until the first set; onResume clears isDataSet to force a
            // reload.
            if (!isDataSet) {
                ((MainActivity)getActivity()).home_data.getHomeKids(getActivity()).observe(getViewLifecycleOwner(), channels -> {
                    ((HomeHBOVerticalGridViewAdapter) verticalGrid.getAdapter()).setItemList(channels);

                    isDataSet = true;
                    // Whichever of the two sources arrives second hides the loading image, e.g.
                    // channels after viewed content.
                    if (isViewedSet && image_loader.getVisibility() == View.VISIBLE) {
                        verticalGrid.getAdapter().notifyDataSetChanged();
                        hideloading();
                    }

                });
            }
            if (SettingsManager.isKidsMode()) {
                ((MainActivity)getActivity()).home_data.getViewedContent(getActivity()).observe(getViewLifecycleOwner(), channelV -> {
                    // Copies the header and keeps only kids content; if nothing came in, co has no
                    // items and the adapter ignores it.
                    Channel co = new Channel();
                    if (channelV != null && channelV.getItems() != null && channelV.getItems().size() > 0) {
                        co.setHeader(channelV.getHeader());
                        List<Item> itemsK = new ArrayList<>();
                        for (Item i : channelV.getItems()) {
                            if (Tools.isKidsContent(i)) {
                                itemsK.add(i);
                            }
                        }
                        co.setItems((ArrayList<Item>) itemsK);
                    }
                    ((HomeHBOVerticalGridViewAdapter) verticalGrid.getAdapter()).setRecently_viewed(getActivity(), co);
                    isViewedSet = true;
                    // Returning from a clicked item hides the loader and gradient directly.
                    if(isHomeItemClicked) {
                        ((MainActivity)getActivity()).setGlobalGradientVisibility(false);
                        image_loader.setVisibility(View.INVISIBLE);
                    }
                    if (isDataSet && image_loader.getVisibility() == View.VISIBLE) {
                        verticalGrid.getAdapter().notifyDataSetChanged();
                        super.hideloading();
                    }
                    // The first viewed-content emission after switching into kids mode while on
                    // screen moves focus to the lock button, once.
                    if(!isAlreadyKidsMode && isScreenForeground) {
                        isAlreadyKidsMode = true;

                        ((MainActivity)getActivity()).findViewById(R.id.lock_btn).requestFocus();
                    }
                });
            } else {
                ((HomeHBOVerticalGridViewAdapter) verticalGrid.getAdapter()).setRecently_viewed(getActivity(), null);
                isViewedSet = true;
                if(isHomeItemClicked) {
                    ((MainActivity)getActivity()).setGlobalGradientVisibility(false);
                    image_loader.setVisibility(View.INVISIBLE);
                }
                if (isDataSet && image_loader.getVisibility() == View.VISIBLE) {
                    verticalGrid.getAdapter().notifyDataSetChanged();
                    super.hideloading();
                }
            }
        }
    }


    private SettingsManager.KidsModeListener listener = new SettingsManager.KidsModeListener() {
        @Override
        public void onModeChanged(boolean isKidsModeActive) {
            if (isKidsModeActive) {
                // True only when the screen is in the foreground.
                isAlreadyKidsMode = (isKidsModeActive && isScreenForeground)?true:false;
                if(mAdapter != null){

                    mAdapter.notifyDataSetChanged();
                    // Reloads only while visible; otherwise onResume handles the switch.
                    if(isScreenForeground)
                        getData();
                }
                if(getActivity() != null)
                    back_image.setBackground(getActivity().getResources().getDrawable(R.drawable.background_kids));
            }else{
                isAlreadyKidsMode = false;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        isclicked = false;
        isScreenForeground = true;
        ((MainActivity)getActivity()).setKidsLockBar(SettingsManager.ismPinSet());
        ((MainActivity)getActivity()).setCurrentPage(MainActivity.HOME_KIDS_FRAGMENT);
        ((MainActivity)getActivity()).checkAcountState(SettingsManager.isKidsMode());
        // First visit loads; later visits in kids mode either reload fully or just refresh the
        // recently watched row.
        if (!isDataSet) {
            Log.e("Kids_Kids","1");
            getData();
        } else {
            if (SettingsManager.isKidsMode()) {
                Log.e("Kids_Kids","2");
                // Kids mode turned on since the view was built: clear the rows, show the loader
                // and reload after 1000 ms.
                if (!isAlreadyKidsMode) {
                    Log.e("Kids_Kids","3");
                    ((MainActivity)getActivity()).setGlobalGradientVisibility(true);
                    image_loader.setVisibility(View.VISIBLE);
                    ((HomeHBOVerticalGridViewAdapter) verticalGrid.getAdapter()).setItemList(null);
                    verticalGrid.getAdapter().notifyDataSetChanged();
                    isDataSet = false;
                    new Handler().postDelayed(() -> getData(),1000 );
                } else {
                    Log.e("Kids_Kids","4");
                    // Marks the recently watched row to refresh its shelf on its next bind; the
                    // delayed getViewedContent call discards its return value.
                    mAdapter.setRWUpdate(true, mAdapter.getSelectedPosition() == 2 ? true : false);
                    new Handler().postDelayed(() -> {
                        if (getActivity() != null)
                            ((MainActivity)getActivity()).home_data.getViewedContent(getActivity());
                    },1000 );
                    // When returning from a clicked item the loader is left to getData's observer.
                    if(!isHomeItemClicked) {
                        verticalGrid.getAdapter().notifyDataSetChanged();
                        super.hideloading();
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isScreenForeground = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the loader so it is not still showing when the screen comes back.
        image_loader.setVisibility(View.GONE);
        ((MainActivity)getActivity()).setGlobalGradientVisibility(false);
    }

    @Override
    public void onDestroy() {
            SettingsManager.removeKidsModeListener(listener);
        if (disposable != null) disposable.dispose();
        super.onDestroy();
    }

    @Override
    public void scrollToTop()
    {
        if(verticalGrid != null) {
            verticalGrid.smoothScrollToPosition(0);
            // Delay is 150 ms when the selection is below position 4, else 50 ms, giving the
            // smooth scroll time before the adapter is reattached and focus moves to the top.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    verticalGrid.setAdapter(mAdapter);
                    if(SettingsManager.ismPinSet()) {
                        ((MainActivity) getActivity()).setKidsLockBarAnim(1);
                    }
                    ((MainActivity)getActivity()).getHomeKidsTop().requestFocus();

                }
            }, verticalGrid.getSelectedPosition() > 4 ? 150 : 50);
        }
    }

    /**
     * Requests PIN status on the io scheduler and handles it on the main thread. On maintenance,
     * generic or no-connection errors, the popup action retries, replacing disposable.
     */
    private void loadParentalPin() {
        if (getActivity() != null) {
            disposable = PinCodeManager.getPinCodeStatus(getActivity())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        SettingsManager.setmPin(response.needPINRequest());

                    }, throwable -> {
                        ErrorHandling.ErrorReturned error = ErrorHandling.Companion.parseNetworkResponse(throwable);
                        if (getActivity() != null)
                            HBOErrorManager.displayErrorPopup(getActivity(), error, true, action -> {
                                if (error == ErrorHandling.ErrorReturned.MAINTENANCE_MODE ||
                                        error == ErrorHandling.ErrorReturned.GENERIC_ERROR ||
                                        error == ErrorHandling.ErrorReturned.NO_CONNEXION) {
                                    loadParentalPin();
                                }
                            });
                    });
        }
    }
}

/*
 * Main home screen: it fills the base fragment's grid from MainActivity.home_data and sends card
 * clicks to the detail, collection or player screens. Two click listeners, one for ordinary rows
 * and one for recently viewed content, share the isclicked guard and the loader visibility, so
 * only one click is handled while a navigation is pending. getData observes the home list and the
 * viewed content, and whichever arrives second refreshes the grid and hides the loader. onResume
 * either starts that loading or, when data is already set, requests a viewed-content refresh and
 * shows the grid again.
 */
package com.talsara.screens.home;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talsara.R;
import com.talsara.components.bases.HBOBaseCardView;
import com.talsara.models.Item;
import com.talsara.screens.collection_list.CollectionListActivity;
import com.talsara.screens.detail.MovieDetailActivity;
import com.talsara.screens.detail.SerieDetailActivity;
import com.talsara.screens.player.PlayerActivity;
import com.talsara.screens.settings.SettingsManager;
import com.talsara.utils.Tools;

public class HomeFragment extends HomeBaseFragment {
    private static final String TAG = "HomeFragment";
    /**
     * Blocks further clicks until onResume resets it, or until the click lands on an item without
     * a link or on the show-kids button (a null item).
     */
    private boolean isclicked = false;

    /**
     * Le fragment HomeFragment de l'interface
     *
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Skeleton background until hideloading swaps it; the kids lock bar and kid flag are
        // turned off for this screen.
        back_image.setBackground(getActivity().getResources().getDrawable(R.drawable.home_skeleton));
        // Disable kidsLockBar
        ((MainActivity) getActivity()).setKidsLockBar(false);
        isKid = false;
        // Create Adapter listeners
        mAdapter.setFocusListener(new HBOBaseCardView.HBOCardInterfaceListener() {
            @Override
            public void onClickedEvent(Item item) {
                // Clicks are ignored while the loader is visible, which also covers the time
                // between onResume and data arrival.
                if (image_loader.getVisibility() != View.VISIBLE && !isclicked) {
                    isclicked = true;
                    isHomeItemClicked = true;
                    // Only items with a link show the loader and gradient.
                    if (item.getLink() != null) {
                        ((MainActivity) getActivity()).setGlobalGradientVisibility(true);
                        image_loader.setVisibility(View.VISIBLE);
                    }
                    // A "seeall" description takes priority over the item type, and isclicked
                    // stays set afterwards.
                    if (item.getDescription() != null && item.getDescription().equals("seeall"))
                        CollectionListActivity.startCollectionList(getActivity(), item, false, false);
                    else if (Tools.getItemType(item) != null) {
                        if (item.getLink() == null)
                            isclicked = false;
                        // The type is looked up again for the switch; a type not listed here
                        // starts nothing.
                        switch (Tools.getItemType(item)) {
                            case "season":
                                SerieDetailActivity.startSerieDetailFragment(getActivity(), item, SerieDetailActivity.ITEM_TYPE_SEASON, false, false);
                                break;
                            case "serie":
                                SerieDetailActivity.startSerieDetailFragment(getActivity(), item, SerieDetailActivity.ITEM_TYPE_SERIE, false, false);
                                break;
                            case "category":
                                CollectionListActivity.startCollectionList(getActivity(), item, false, false);
                                break;
                            case "episode":
                                PlayerActivity.startPlayer(getActivity(), item);
                                break;
                            case "movie":
                                MovieDetailActivity.startMovieDetail(getActivity(), item);
                                break;
                        }
                    }
                }

            }

            @Override
            public void onFocusedEvent(View view) {
                onRowSelected(view);
            }

            @Override
            public void onSelectEvent(Item item) {

            }
        });
        mAdapter.setFocusRecentListener(new HBOBaseCardView.HBOCardInterfaceListener() {
            @Override
            public void onClickedEvent(Item item) {
                if (image_loader.getVisibility() != View.VISIBLE && !isclicked) {
                    isclicked = true;
                    isHomeItemClicked = true;
                    // This listener can receive a null item, so the link check is guarded.
                    if (item != null && item.getLink() != null) {
                        ((MainActivity) getActivity()).setGlobalGradientVisibility(true);
                        image_loader.setVisibility(View.VISIBLE);
                    }
                    // A null item unhides kids content, marks the recently-viewed row for update
                    // (passing whether row 1 is selected) and reloads viewed content; the click
                    // guard is released at once because no screen opens.
                    if (item == null) {
                        isclicked = false;
                        SettingsManager.setIsKidsHidden(getActivity(), false);
                        mAdapter.setRWUpdate(true, mAdapter.getSelectedPosition() == 1);
                        ((MainActivity) getActivity()).home_data.getViewedContent(getActivity());
                    } else if (item.getDescription() != null && item.getDescription().equals("seeall"))
                        CollectionListActivity.startCollectionList(getActivity(), item, isKid, true);
                    else if (Tools.getItemType(item) != null) {
                        if (item.getLink() == null)
                            isclicked = false;
                        switch (Tools.getItemType(item)) {
                            case "category":
                                CollectionListActivity.startCollectionList(getActivity(), item, false, false);
                                break;
                            case "episode":
                            case "movie":
                                // Episodes and movies both go straight to the player, with the
                                // flag true when the bookmark is 0.
                                PlayerActivity.startPlayer(getActivity(), item, item.getBookmark() == 0);
                                break;
                        }
                    }
                }
            }

            @Override
            public void onFocusedEvent(View view) {
                onRowSelected(view);
            }

            @Override
            public void onSelectEvent(Item item) {

            }
        });

        // The adapter is attached only after both listeners are set.
        verticalGrid.setAdapter(mAdapter);
        return view;
    }

    /**
     * Se charge de récupèrer les données de la Home
     *
     */
    public void getData() {
        // Does nothing without an activity or home_data; both observers use the view lifecycle
        // owner, so they stop with the view.
        if (getViewLifecycleOwner() != null && getActivity() != null && ((MainActivity) getActivity()).home_data != null) {
            // The home list is observed only until it has been set once; later calls observe just
            // the viewed content.
            if (!isDataSet)
                ((MainActivity) getActivity()).home_data.getHomeData(getActivity()).observe(getViewLifecycleOwner(), list -> {
                    ((HomeHBOVerticalGridViewAdapter) verticalGrid.getAdapter()).setItemList(list);
                    isDataSet = true;
                    // Whichever source arrives second refreshes the grid and hides the loader. For
                    // example, if viewed content comes first it sets isViewedSet, and then the
                    // home list sees both flags and the visible loader.
                    if (isViewedSet && image_loader.getVisibility() == View.VISIBLE) {
                        verticalGrid.getAdapter().notifyDataSetChanged();
                        hideloading();
                    }
                });
            ((MainActivity) getActivity()).home_data.getViewedContent(getActivity()).observe(getViewLifecycleOwner(), channel -> {
                ((HomeHBOVerticalGridViewAdapter) verticalGrid.getAdapter()).setRecently_viewed(getActivity(), channel);
                isViewedSet = true;
                // After a card click the loader is only made invisible; that also makes the
                // VISIBLE check below fail, so the grid is not refreshed in that case.
                if (isHomeItemClicked) {
                    ((MainActivity) getActivity()).setGlobalGradientVisibility(false);
                    image_loader.setVisibility(View.INVISIBLE);
                }
                if (isDataSet && image_loader.getVisibility() == View.VISIBLE) {
                    verticalGrid.getAdapter().notifyDataSetChanged();
                    // Hide loader
                    super.hideloading();
                }
            });
        }
    }

    /**
     * Fonction appelé à la reprise du fragment
     *
     */
    @Override
    public void onResume() {
        super.onResume();
        // Each resume releases the click guard and shows the loader and gradient again.
        isclicked = false;
        ((MainActivity) getActivity()).setGlobalGradientVisibility(true);
        image_loader.setVisibility(View.VISIBLE);
        // Set persent page
        ((MainActivity) getActivity()).setCurrentPage(MainActivity.HOME_FRAGMENT);

        ((MainActivity) getActivity()).checkAcountState(false);

        // The first resume loads the data. Later ones keep the lists, mark the recently-viewed row
        // for update and call getViewedContent 1000 ms later, ignoring its return value.
        if (!isDataSet)
            getData();
        else {
            mAdapter.setRWUpdate(true, mAdapter.getSelectedPosition() == 1);
            new Handler().postDelayed(() -> {
                if (getActivity() != null)
                    ((MainActivity) getActivity()).home_data.getViewedContent(getActivity());
            }, 1000);
            // After a card click the grid is left as is; otherwise it is refreshed and the loader
            // hidden at once.
            if (!isHomeItemClicked) {
                verticalGrid.getAdapter().notifyDataSetChanged();
                super.hideloading();
            }
        }
    }

    /**
     * Fonction appelé lorsque le fragment n'est plus à l'écran
     *
     */
    @Override
    public void onStop() {
        super.onStop();
        // onResume makes the loader visible again.
        image_loader.setVisibility(View.GONE);
    }

    /**
     * Remonte la grille en haut puis réassigne l'adapter
     *
     */
    @Override
    public void scrollToTop() {
        if (verticalGrid != null) {
            verticalGrid.smoothScrollToPosition(0);

            // The adapter is reassigned after a delay so the smooth scroll can start first: 150 ms
            // when the selected row is above 4, otherwise 50 ms; for example, row 6 waits 150 ms
            // and row 3 waits 50 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    verticalGrid.setAdapter(mAdapter);
                }
            }, verticalGrid.getSelectedPosition() > 4 ? 150 : 50);
        }
    }
}

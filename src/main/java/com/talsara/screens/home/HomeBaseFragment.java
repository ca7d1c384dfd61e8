/*
 * Base home-screen fragment. It inflates a vertical grid of rows over a loader and background,
 * tracks which row has focus, and leaves data loading and row creation to subclasses through
 * protected fields and empty hooks. onCreateView wires the selection and key listeners and reuses
 * the grid's adapter if one is already set. Subclasses call hideloading once data is in and
 * onRowSelected when a card gets focus. The host activity must be MainActivity, since several
 * calls cast getActivity() to it.
 */
package com.talsara.screens.home;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.OnChildSelectedListener;
import androidx.leanback.widget.VerticalGridView;

import com.talsara.HBOApplication;
import com.talsara.R;
import com.talsara.components.LoaderPulse;
import com.talsara.components.bases.BaseViewLifeCycleFragment;
import com.talsara.components.bases.HBOBaseRowView;
import com.talsara.components.carousel.CarouselGridView;
import com.talsara.components.character_shelf.CharacterShelfView;
import com.talsara.components.circular_grid.CircularGridTitleView;
import com.talsara.handlers.HBOClient;
import com.talsara.models.Channel;
import com.talsara.models.Item;
import com.talsara.screens.settings.SettingsManager;

import io.reactivex.Observable;

import java.util.List;

public class HomeBaseFragment extends BaseViewLifeCycleFragment {
    private static String TAG = "HomeBaseFragment";

    /**
     * Row that was focused before the current selection change; used to detect a move from row 0
     * to row 1.
     */
    private int currentSelectedRow = 0;
    /**
     * Stays -1 until the first selection and is then passed to manageKidsLockBtn as the previous
     * row.
     */
    private int mOldPosition = -1;
    protected boolean isKid;
    protected VerticalGridView verticalGrid;
    protected LoaderPulse image_loader;
    protected RelativeLayout back_image;
    protected HomeHBOVerticalGridViewAdapter mAdapter;
    protected HBOClient mClient;
    protected boolean isHomeItemClicked = false;
    /**
     * Set by subclasses as each data source arrives; HomeFragment hides the loader only once both
     * are true.
     */
    protected boolean isViewedSet = false, isDataSet = false;

    //OBSERVABLES
    protected Observable<List<Channel>> homeObs;
    protected Observable<Channel> watchObs;

    //NavigationHelper
    protected Item homeItem;
    protected Item watchItem;
    boolean isCarousselSelected = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.init();
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        verticalGrid = (VerticalGridView) view.findViewById(R.id.contentGrid);
        back_image = (RelativeLayout) view.findViewById(R.id.back_image);

        image_loader = (LoaderPulse) view.findViewById(R.id.image_loader);
        // The loader and gradient start visible and stay until hideloading runs.
        image_loader.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).setGlobalGradientVisibility(true);

        verticalGrid.setOnChildSelectedListener(new OnChildSelectedListener() {
            @Override
            public void onChildSelected(ViewGroup parent, View view, int position, long id) {
                Log.i(TAG, "onChildSelected :: position ::" + position);

                // Called before mOldPosition is updated, so the hook receives both the new and the
                // previous position.
                manageKidsLockBtn(position, mOldPosition);

                mOldPosition = position;

                // Moving down from the first row into row 1 puts focus on that row's first item,
                // for the two row types that support it; 0 then 1 triggers this, 2 then 1 does
                // not.
                if (position == 1 && currentSelectedRow == 0) {
                    if (view instanceof CircularGridTitleView)
                        ((CircularGridTitleView) view).selectFirstItem();
                    else if (view instanceof CharacterShelfView)
                        ((CharacterShelfView) view).selectFirstItem();
                }

                currentSelectedRow = position;

            }
        });

        // Init adapter if null
        mAdapter = verticalGrid.getAdapter() != null ? (HomeHBOVerticalGridViewAdapter) verticalGrid.getAdapter() : new HomeHBOVerticalGridViewAdapter();
        // Keeps the focused row aligned 30% down the grid window.
        verticalGrid.setWindowAlignmentOffsetPercent(30);
        verticalGrid.setOnKeyInterceptListener(new BaseGridView.OnKeyInterceptListener() {
            @Override
            public boolean onInterceptKeyEvent(KeyEvent event) {
                // Y on key down opens search; the event is still passed on.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_Y && event.getAction() == KeyEvent.ACTION_DOWN) {
                    ((MainActivity) getActivity()).performSearchClick();
                }
                // Down scrolls item by item and up uses aligned scrolling; the strategy is set on
                // both press and release.
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                    verticalGrid.setFocusScrollStrategy(VerticalGridView.FOCUS_SCROLL_ITEM);
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                    verticalGrid.setFocusScrollStrategy(VerticalGridView.FOCUS_SCROLL_ALIGNED);
                }
                return false;//pass on the key to parent
            }
        });

        mClient = ((HBOApplication) getActivity().getApplicationContext()).getHBOClient();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    public boolean isTop() {
        // False before the grid exists; otherwise true only when row 0 is selected.
        return verticalGrid != null && verticalGrid.getSelectedPosition() == 0;
    }

    protected void hideloading() {
        // Only the background and gradient need the activity; the loader below is hidden even when
        // the fragment is detached.
        if (getActivity() != null) {
            if (SettingsManager.isKidsMode())
                back_image.setBackground(getActivity().getResources().getDrawable(R.drawable.background_kids));
            else
                back_image.setBackgroundColor(getActivity().getResources().getColor(R.color.Black));
            ((MainActivity) getActivity()).setGlobalGradientVisibility(false);
        }
        image_loader.setVisibility(View.GONE);
    }

    public void manageKidsLockBtn(int position, int olsPosition) {
    }

    public void scrollToTop() {
    }

    protected void onRowSelected(View view) {
        // Walks only the attached child views, so rows off screen keep their last selected state.
        // The child is matched by identity, and the adapter position of that view becomes the
        // adapter's selected position.
        for (int i = 0; i < verticalGrid.getLayoutManager().getChildCount(); i++) {
            if (view == (HBOBaseRowView) verticalGrid.getLayoutManager().getChildAt(i)) {
                Log.i(TAG, "onRowSelected :: position ::" + i);


                ((HBOBaseRowView) verticalGrid.getLayoutManager().getChildAt(i)).selected();
                mAdapter.setSelectedPosition(verticalGrid.getChildAdapterPosition(view));
                // Records whether the focused row is a carousel.
                if (verticalGrid.getLayoutManager().getChildAt(i) instanceof CarouselGridView) {
                    isCarousselSelected = true;
                } else {
                    isCarousselSelected = false;
                }

            } else {
                ((HBOBaseRowView) verticalGrid.getLayoutManager().getChildAt(i)).unselected();
            }
        }
    }


    protected void createRows() {

    }
}

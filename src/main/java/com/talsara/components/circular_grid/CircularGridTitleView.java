/*
 * Renders one titled horizontal shelf of cards on a leanback HorizontalGridView, backed by a
 * CircularGridAdapter that setData rebuilds on every call from a Channel's header and items.
 * setData also adds optional logo and see-all cells, sizes the grid, loads a background image and
 * shows an empty-state message when needed. Focus changes from the adapter flow through
 * createAdapter's listener, which records the focused card, updates the "position | total" counter
 * and forwards the event to the listener given to setData. selected and unselected toggle the
 * counter and the edge cells, and other handlers read row_number's visibility to know whether this
 * shelf is current. Key handling is split between an intercept listener on the grid and
 * dispatchKeyEvent, which share isClicSkip to block input during a timed focus jump past a leading
 * logo cell.
 */
package com.talsara.components.circular_grid;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.HorizontalGridView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.talsara.HBOApplication;
import com.talsara.R;
import com.talsara.components.bases.HBOBaseCardView;
import com.talsara.components.bases.HBOBaseRowView;
import com.talsara.components.cells.CategoriesCell;
import com.talsara.components.cells.LogoCell;
import com.talsara.components.cells.MovieCell;
import com.talsara.components.cells.SeeAllCell;
import com.talsara.models.Channel;
import com.talsara.models.Item;
import com.talsara.models.ThumbnailProfiles;
import com.talsara.models.Watched_Item;
import com.talsara.screens.settings.SettingsManager;
import com.talsara.utils.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of a circular grid view.
 *
 */
public class CircularGridTitleView extends HBOBaseRowView {

    /**
     * Laid out with a horizontal LinearLayoutManager; most child lookups below go through that
     * manager, so their indexes refer to currently laid-out children, not adapter positions.
     */
    private HorizontalGridView horizontal_grid;
private TextView empty_message;
private TextView show_kids_btn;

/**
 * Receives the focus and click events forwarded from the cards and the kids button; it is set by
 * setData and is null before the first setData call.
 */
private HBOBaseCardView.HBOCardInterfaceListener _selected;
private CircularGridAdapter mAdapter;
protected ImageLoader mImageLoader;
/**
 * Pending background image load, kept so a later setData can cancel it before starting its own.
 */
private ImageLoader.ImageContainer mBackgroundRequest;

/**
 * True when the channel header carries a sponsored shelf logo, which adds a logo cell to the
 * adapter and changes the first-cell focus and scroll offsets.
 */
private boolean isLogoCell = false;
    private boolean isCategoriesCell = false;

    /**
     * Set by updateShelf and cleared by updateListener after the first child added afterwards, so
     * only that one child takes focus.
     */
    private boolean isRWToUpdate= false;
    /**
     * Switches the row to the continue-watching title, list-size total, kids-content filter and
     * empty state; it must be set before setData for setData to apply them.
     */
    private boolean isRecentWatchedItem = false;
    /**
     * Last card reported by the adapter's focus listener; dispatchKeyEvent reads it to find the
     * focused position, and setData resets it to null.
     */
    private HBOBaseCardView currently_focused = null;

private TextView row_title;
private TextView row_number;

/**
 * Set by selectFirstItem; the next focus event consumes it and moves focus to a chosen card
 * instead of recording the event.
 */
private boolean firstItem = false;
private boolean firstCateg = false;
/**
 * While true, the grid's key intercept listener swallows every key, so input can't move focus
 * during the scripted scroll and delayed refocus.
 */
private boolean isClicSkip = false;
/**
 * Limits the delayed refocus to once per visit to the first position; dispatchKeyEvent clears it
 * whenever focus is on any other position.
 */
private boolean isMovedToPosition = false;


public void setRecentWatchedItem(boolean recentWatchedItem) {
        isRecentWatchedItem = recentWatchedItem;
        }

public CircularGridTitleView(Context context) {
        this(context,null);
        }

public CircularGridTitleView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
        }

public CircularGridTitleView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        this.mContext = context;

        // Inflates the shared grid layout into this view; every findViewById call below depends on
        // it.
        inflate(context, R.layout.view_horizontal_grid, this);

        this.horizontal_grid = this.findViewById(R.id.horizontal_grid);
        this.empty_message = this.findViewById(R.id.empty_message);
        empty_message.setTypeface(gotham_book);
            this.show_kids_btn = this.findViewById(R.id.button_show_kids);

        show_kids_btn.setTypeface(gotham_medium);

        // The kids button is shown only in the empty continue-watching state; its click is
        // forwarded with a null item.
        this.show_kids_btn.setOnClickListener(new OnClickListener() {
@Override
public void onClick(View view) {
        _selected.onClickedEvent(null);
        }
        });

        // Restores the cells that unselected hides: while the row is current (counter shown), each
        // scroll makes every laid-out SeeAllCell and CategoriesCell visible again, telling a
        // see-all cell whether it is the leftmost child (j == 0).
        horizontal_grid.setOnScrollChangeListener((view, i, i1, i2, i3) -> {

                if(row_number.getVisibility() == View.VISIBLE) {

                        for(int j=0; j < horizontal_grid.getLayoutManager().getChildCount(); j++) {

                                if(horizontal_grid.getLayoutManager().getChildAt(j) != null
                                        && horizontal_grid.getLayoutManager().getChildAt(j) instanceof SeeAllCell) {

                                        ((SeeAllCell) horizontal_grid.getLayoutManager().getChildAt(j)).isLeft(j == 0);
                                        ((SeeAllCell) horizontal_grid.getLayoutManager().getChildAt(j)).setVisibility(View.VISIBLE);

                                } else if(horizontal_grid.getLayoutManager().getChildAt(j) instanceof CategoriesCell) {

                                        horizontal_grid.getLayoutManager().getChildAt(j).setVisibility(View.VISIBLE);
                                }
                        }
                }
        });

        this.mImageLoader = (((HBOApplication)context.getApplicationContext()).getImageLoader());

            horizontal_grid.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));

        // Returning true from this listener consumes the key before the grid moves focus;
        // returning false lets the grid handle it normally.
        horizontal_grid.setOnKeyInterceptListener(new BaseGridView.OnKeyInterceptListener() {
@Override
public boolean onInterceptKeyEvent(KeyEvent keyEvent) {

        try {

        if (isClicSkip) {
        return true;
        } else if (horizontal_grid.getFocusedChild() != null) {

        if (keyEvent.getAction() == KeyEvent.ACTION_UP
        && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
        || keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY)) {

        // On release of play or play/pause, a Watched_Item at the adapter's selected position is
        // treated as a click on the focused card, so the play key opens it directly.
        if(((CircularGridAdapter) horizontal_grid.getAdapter()).getItemList().get(((CircularGridAdapter) horizontal_grid.getAdapter()).getSelectedPosition()) instanceof Watched_Item) {

        horizontal_grid.getFocusedChild().performClick();

        return true;
        }

        } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT
        && horizontal_grid.getFocusedChild() != null
        && horizontal_grid.getLayoutManager() != null
        && horizontal_grid.getLayoutManager().getPosition(horizontal_grid.getFocusedChild()) == ((CircularGridAdapter) horizontal_grid.getAdapter()).getCompleteSize() - 1) {

        // Blocks right moves from the card whose layout position is the adapter's last complete
        // index, so focus can't move past it; e.g. with a complete size of 7, the card at position
        // 6.
        return true;
        }
        }

        } catch (Exception e) {
        // Any failed lookup, such as a missing adapter or an out-of-range selected position, falls
        // through to returning false so the grid handles the key.
        e.printStackTrace();
        }

        return false;
        }
        });

        this.row_title = findViewById(R.id.row_title);
        this.row_number = findViewById(R.id.row_number);


        // Kids mode picks the medium face and blue text; otherwise the row uses the book face, a
        // white title and a white40 counter.
        row_title.setTypeface(SettingsManager.isKidsMode() ? gotham_medium : gotham_book);
        row_number.setTypeface(SettingsManager.isKidsMode() ? gotham_medium : gotham_book);

        row_title.setTextColor(SettingsManager.isKidsMode() ? mContext.getResources().getColor(R.color.Blue) : mContext.getResources().getColor(R.color.White));
        row_number.setTextColor(SettingsManager.isKidsMode() ? mContext.getResources().getColor(R.color.Blue) : mContext.getResources().getColor(R.color.white40));
        }

/**
 * Handles the release of the right arrow on the row's first item by scrolling the grid to line
 * that item up past the logo cell; every other event goes to the default handling.
 */
@Override
public boolean dispatchKeyEvent(KeyEvent keyEvent) {

        if(currently_focused != null) {

                HBOBaseCardView currentlyFocusedView = currently_focused;
                // findItemPosition is zero-based, so position is one-based; an item that isn't
                // found yields 0 and matches neither branch.
                int position = ((CircularGridAdapter) horizontal_grid.getAdapter()).findItemPosition(currentlyFocusedView.getItem()) + 1;

                if(position != 1) isMovedToPosition = false;

                // Keyboard input
                if(currentlyFocusedView instanceof MovieCell && keyEvent.getAction() == KeyEvent.ACTION_UP
                        && keyEvent.getRepeatCount() == 0) {

                        // Keyboard arrow right
                        if(position == 1 && keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {

                                isClicSkip = true;
                                ((CircularGridAdapter) horizontal_grid.getAdapter()).getSelectedPosition();
                                // The scroll distance is the card's left edge in dp minus 37, and
                                // also minus one main cell width for logo rows, passed through
                                // Tools.convertPXtoDP; e.g. a card at 37 dp in a row without a
                                // logo scrolls by zero.
                                horizontal_grid.smoothScrollBy(Tools.convertPXtoDP(mContext, (int) Tools.dpFromPx(this.mContext, currentlyFocusedView.getLeft()) - ((isLogoCell ? (int) Tools.dpFromPx(this.mContext, this.mContext.getResources().getDimension(R.dimen.main_cells_width)) : 0) + 37)), 0);

                                if(!isMovedToPosition && isLogoCell && horizontal_grid.getVisibility() == View.VISIBLE) {

                                        isMovedToPosition = true;

                                        // Focuses the third laid-out child (or the last one when
                                        // two or fewer are laid out) 190 ms after starting the
                                        // scroll, then releases the key block; without a logo, or
                                        // after the first jump, the block is released at once.
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                                public void run() {

                                                        horizontal_grid.getChildAt(horizontal_grid.getChildCount() <= 2 ? horizontal_grid.getChildCount() - 1 : 2).requestFocus();
                                                        isClicSkip = false;
                                                }
                                        }, 190);

                                } else isClicSkip = false;

                                // Returning without calling super keeps this key release from
                                // reaching the grid and its cards.
                                return false;
                        }
                // Categories cell next to a logo cell
                } else if(currentlyFocusedView instanceof CategoriesCell && keyEvent.getAction() == KeyEvent.ACTION_UP
                        && keyEvent.getRepeatCount() == 0) {

                        // Category rows scroll this way only when a logo cell precedes them;
                        // otherwise the release goes to default handling.
                        if(position == 1 && isLogoCell) {

                                // Keyboard arrow right
                                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {

                                    isClicSkip = true;
                                    horizontal_grid.smoothScrollBy(Tools.convertPXtoDP(mContext, (int) Tools.dpFromPx(this.mContext, (currentlyFocusedView).getLeft()) - ((isLogoCell ? (int) Tools.dpFromPx(this.mContext, this.mContext.getResources().getDimension(R.dimen.main_cells_width)) : 0) + 37)), 0);

                                    if (!isMovedToPosition && isLogoCell && horizontal_grid.getVisibility() == View.VISIBLE) {

                                        isMovedToPosition = true;

                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            public void run() {

                                                horizontal_grid.getChildAt(horizontal_grid.getChildCount() <= 2 ? horizontal_grid.getChildCount() - 1 : 2).requestFocus();
                                                isClicSkip = false;
                                            }
                                        }, 190);

                                    } else isClicSkip = false;

                                    return false;
                                }
                        }
                }
        }

        // Default key handling
        return super.dispatchKeyEvent(keyEvent);
        }

        /**
         * Builds a fresh adapter on each setData call and wires its card events to this row; the
         * key handlers and setItem cast and query the adapter installed in the grid.
         */
        private void createAdapter() {

        mAdapter = new CircularGridAdapter();
        mAdapter.setFocusListener(new HBOBaseCardView.HBOCardInterfaceListener() {

@Override
public void onFocusedEvent(View view) {

        row_number.setVisibility(View.VISIBLE);

        // After selectFirstItem, the first focus event redirects focus: back to the last focused
        // card if there is one, else to child 2 when child 1 is a logo cell, else to child 1.
        // Those requestFocus calls raise focus events of their own, which take the recording
        // branch because the flag is already cleared.
        if(firstItem) {

        firstItem = false;

        if (currently_focused != null)
        currently_focused.requestFocus();
        else if (horizontal_grid.getLayoutManager() != null
        && horizontal_grid.getLayoutManager().getChildAt(1) != null
        && horizontal_grid.getLayoutManager().getChildAt(1) instanceof LogoCell
        && horizontal_grid.getLayoutManager().getChildAt(2) != null)
          // With a logo cell at child 1, focus child 2
        horizontal_grid.getLayoutManager().getChildAt(2).requestFocus();
        else if (horizontal_grid.getLayoutManager() != null
        && horizontal_grid.getLayoutManager().getChildAt(1) != null)
        horizontal_grid.getLayoutManager().getChildAt(1).requestFocus();

        if(_selected != null)
        _selected.onFocusedEvent(CircularGridTitleView.this);
        }

        else {

        currently_focused = (HBOBaseCardView) view;

        if(_selected != null)
        _selected.onFocusedEvent(CircularGridTitleView.this);

        // The counter reads "position | total". A see-all cell shows the localized see-all label
        // instead. A movie cell whose item isn't found falls back to its own index plus one, and
        // its total is the list size for continue watching and the header's total otherwise. E.g.
        // the third item of a channel with 20 results shows "3 | 20" and stores selected position
        // 2.
        int position = ((CircularGridAdapter) horizontal_grid.getAdapter()).findItemPosition(currently_focused.getItem()) + 1;

        if(view instanceof SeeAllCell) {

        row_number.setText((((HBOApplication) mContext.getApplicationContext()).getLocals().getText("button.seeAll")));

        } else if(view instanceof MovieCell)
        row_number.setText((position == 0 ? ((MovieCell) view).getItemPosition() + 1 : position) + " | " + (isRecentWatchedItem ? ((CircularGridAdapter) horizontal_grid.getAdapter()).getItemList().size() : (((CircularGridAdapter) horizontal_grid.getAdapter()).getRealItemCount())));

        else
        row_number.setText(position + " | " + (((CircularGridAdapter) horizontal_grid.getAdapter()).getRealItemCount()));

        ((CircularGridAdapter) horizontal_grid.getAdapter()).setSelectedPosition(position - 1);

        }

        }

@Override
public void onClickedEvent(Item item) {

        if(_selected != null)
        _selected.onClickedEvent(item);
        }

@Override
public void onSelectEvent(Item item) {
//not to be implemented here

        }

        });

        horizontal_grid.setAdapter(mAdapter);
        }

/**
 * Installed by updateShelf; after a shelf refresh, the first child the grid adds takes focus, so
 * the row lands on its first item.
 */
private ViewGroup.OnHierarchyChangeListener updateListener = new ViewGroup.OnHierarchyChangeListener() {
@Override
public void onChildViewAdded(View parent, View child) {

        if(isRWToUpdate) {

        // When the empty continue-watching state has hidden the grid, focus goes to the kids
        // button instead.
        if(horizontal_grid.getVisibility() != View.VISIBLE)
        show_kids_btn.requestFocus();

        else {

        // Resets both the grid and the adapter to position 0 and flags the adapter to play
        // content, then selects and focuses the new child.
        horizontal_grid.setSelectedPosition(0);
        ((CircularGridAdapter)horizontal_grid.getAdapter()).setSelectedPosition(0);
        ((CircularGridAdapter) horizontal_grid.getAdapter()).isContentToPlay(true);
        child.setSelected(true);
        child.requestFocus();
        }

        // Clearing the flag here lets later child additions pass through without moving focus,
        // although the listener stays installed.
        isRWToUpdate = false;
        }
        }

@Override
public void onChildViewRemoved(View parent, View child) {
        // To not be implemented here
        }
        };

        /**
         * Arms a focus reset for the next child the grid adds, but only when this row is current
         * (counter visible); otherwise the flag is dropped at once.
         */
        public void updateShelf() {

        this.isRWToUpdate = true;

        if(true && row_number.getVisibility() == View.VISIBLE) {

        horizontal_grid.setOnHierarchyChangeListener(updateListener);

        } else isRWToUpdate = false;
        }

@Override
public void setData(Channel channel, HBOBaseCardView.HBOCardInterfaceListener listener) {

        setData(channel, false, listener);
        }

        /**
         * Rebuilds the row from a channel; hasSeeAll forces a see-all cell even for short lists.
         * Each call replaces the adapter and clears the focused card, so earlier focus state does
         * not carry over.
         */
        public void setData(Channel channel, boolean hasSeeAll, HBOBaseCardView.HBOCardInterfaceListener listener) {

        super.setData(channel, listener);

        this.horizontal_grid.setVisibility(View.VISIBLE);

        isLogoCell = false;
        isCategoriesCell = false;

        _selected = listener;

        firstCateg = true;

        // Set background
        List<Item> items = new ArrayList<>();

        createAdapter();
        currently_focused = null;

        String url = null;

        this.setBackground(null);

        // Kids mode shows all items with the kids background; otherwise continue-watching rows
        // drop kids content when settings hide it.
        if(SettingsManager.isKidsMode()) {

        if(channel.getHeader().getThumbnail(ThumbnailProfiles.shelfBackgroundKids) != null)
        url = channel.getHeader().getThumbnail(ThumbnailProfiles.shelfBackgroundKids).getUrl();

        items = channel.getItems();

        } else {

        if(isRecentWatchedItem && SettingsManager.isIsKidsHidden(mContext)) {

        for(Item item : channel.getItems()) {
        if(!Tools.isKidsContent(item))
        items.add(item);
        }

        } else
        items = channel.getItems();

        if(channel.getHeader().getThumbnail(ThumbnailProfiles.shelfBackground) != null)
        url = channel.getHeader().getThumbnail(ThumbnailProfiles.shelfBackground).getUrl();
        }

        // Cancelling the earlier request stops its response from overwriting this channel's
        // background.
        if(mBackgroundRequest != null) {
        mBackgroundRequest.cancelRequest();
        mBackgroundRequest = null;
        }

        if(url != null) {

        mBackgroundRequest = this.mImageLoader.get(url, new ImageLoader.ImageListener() {
@Override
public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

        setBackgroundDrawable(new BitmapDrawable(getResources(), response.getBitmap()));
        }

@Override
public void onErrorResponse(VolleyError error) {
        // To not be implemented here
        }
        });
        }

        // Update text color

        this.row_title.setTextColor(SettingsManager.isKidsMode() ? mContext.getResources().getColor(R.color.Blue) : mContext.getResources().getColor(R.color.White));
        this.row_number.setTextColor(SettingsManager.isKidsMode() ? mContext.getResources().getColor(R.color.Blue) : mContext.getResources().getColor(R.color.white40));

        // A logo thumbnail on the header adds the logo cell and makes the row start unselected
        // further down.
        if(channel.getHeader().getThumbnail(ThumbnailProfiles.sponsoredShelfLogo) != null) {

        isLogoCell = true;

        mAdapter.setLogoItem(channel.getHeader());
        }

        // For most cells, the counter's total comes from the header's total results rather than
        // from the size of the item list.
        mAdapter.setRealItemCount(channel.getHeader().getTotalResults());

        // The first item decides the row type. An empty item list is treated as a non-category row.
        if(!channel.getItems().isEmpty() && "category".equals(Tools.getItemType(channel.getItems().get(0)))) {

        mAdapter.setCategory(true);

        isCategoriesCell = true;

        // Category rows get a grid height of 170 passed through Tools.convertPXtoDP, against 145
        // for other rows.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) horizontal_grid.getLayoutParams();
        params.height = Tools.convertPXtoDP(mContext, 170);
        horizontal_grid.setLayoutParams(params);

        // Setting this listener replaces any earlier one on the grid, including updateListener
        // from updateShelf.
        horizontal_grid.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
@Override
public void onChildViewAdded(View parent, View child) {

        // Keep the row in its unselected state while the row number is hidden
        if(isLogoCell && row_number.getVisibility() == View.INVISIBLE)
        unselected();
        }

@Override
public void onChildViewRemoved(View parent, View child) {
        // To not be implemented here
        }
        });

        } else {

        // The size check runs on the filtered list: e.g. four visible items without hasSeeAll add
        // no see-all cell, while five or more add one.
        if((items != null && items.size() >= 5) || hasSeeAll)
        mAdapter.setSeeAllItem(channel.getHeader());

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) horizontal_grid.getLayoutParams();
        params.height = Tools.convertPXtoDP(mContext, 145);
        horizontal_grid.setLayoutParams(params);
        }

        // The items reach the adapter only after the logo, total and see-all settings above.
        mAdapter.setItemList(items);

        if(isRecentWatchedItem)
        row_title.setText(((HBOApplication)mContext.getApplicationContext()).getLocals().getText("continueWatching.title").toUpperCase());
        else
        row_title.setText(channel.getHeader().getTitle().toUpperCase());


        // Logo rows start unselected, which hides the counter and a leading category or see-all
        // cell.
        if(isLogoCell)
        unselected();

        // An empty continue-watching list outside kids mode, including one emptied by the kids
        // filter, hides the grid and shows a message with a focusable button. Focus on the button
        // is forwarded, so the listener gets the same event as when a card in this row takes
        // focus.
        if(isRecentWatchedItem && !SettingsManager.isKidsMode() && items.size() == 0) {

        this.horizontal_grid.setVisibility(View.INVISIBLE);

        this.empty_message.setVisibility(View.VISIBLE);
        this.empty_message.setText(((HBOApplication)mContext.getApplicationContext()).getLocals().getText("showKidsContent.nothingToDisplay"));

        this.show_kids_btn.setVisibility(View.VISIBLE);
        this.show_kids_btn.setText(((HBOApplication) mContext.getApplicationContext()).getLocals().getText("showKidsContent.button"));
        this.show_kids_btn.setFocusable(true);

        this.show_kids_btn.setOnFocusChangeListener(new OnFocusChangeListener() {
@Override
public void onFocusChange(View view, boolean b) {

        if(_selected != null && b)
        _selected.onFocusedEvent(CircularGridTitleView.this);
        }
        });

        } else {

        // Every other case restores the grid and hides the button, making it unfocusable so focus
        // can't land on it.
        this.horizontal_grid.setVisibility(View.VISIBLE);

        this.empty_message.setVisibility(View.INVISIBLE);

        this.show_kids_btn.setVisibility(View.INVISIBLE);
        this.show_kids_btn.setFocusable(false);
        }
        }

/**
 * Registration is paired with the removal in onDetachedFromWindow, and the colours are reapplied
 * because the mode can change while the view is detached.
 */
@Override
public void onAttachedToWindow() {

        super.onAttachedToWindow();

        SettingsManager.addKidsModeListener(listener);

        row_title.setTextColor(SettingsManager.isKidsMode() ? mContext.getResources().getColor(R.color.Blue) : mContext.getResources().getColor(R.color.White));
        row_number.setTextColor(SettingsManager.isKidsMode() ? mContext.getResources().getColor(R.color.Blue) : mContext.getResources().getColor(R.color.white40));
        }

@Override
protected void onDetachedFromWindow() {

        SettingsManager.removeKidsModeListener(listener);

        super.onDetachedFromWindow();
        }

/**
 * Kids Mode Listener
 */
        private SettingsManager.KidsModeListener listener = new SettingsManager.KidsModeListener() {
@Override
public void onModeChanged(boolean isKidsMode) {

        // Reads the current mode from SettingsManager rather than from the argument, and updates
        // only fonts and colours, leaving the shelf's items and background unchanged.
        row_title.setTypeface(SettingsManager.isKidsMode() ? gotham_medium : gotham_book);
        row_number.setTypeface(SettingsManager.isKidsMode() ? gotham_medium : gotham_book);
        row_title.setTextColor(SettingsManager.isKidsMode() ? mContext.getResources().getColor(R.color.Blue) : mContext.getResources().getColor(R.color.White));
        row_number.setTextColor(SettingsManager.isKidsMode() ? mContext.getResources().getColor(R.color.Blue) : mContext.getResources().getColor(R.color.white40));
        }
        };

/**
 * Marks this row as the current shelf: shows the counter, tells the adapter, and reveals a leading
 * see-all cell (flagged as leftmost) or a leading category cell that precedes a logo cell.
 */
@Override
public void selected() {

        row_number.setVisibility(View.VISIBLE);

        if(mAdapter != null) mAdapter.setCurrentShelf(true);

        if(horizontal_grid.getLayoutManager().getChildAt(0) != null && horizontal_grid.getLayoutManager().getChildAt(0) instanceof SeeAllCell) {

        ((SeeAllCell) horizontal_grid.getLayoutManager().getChildAt(0)).isLeft(true);
        ((SeeAllCell) horizontal_grid.getLayoutManager().getChildAt(0)).setVisibility(View.VISIBLE);

        } else if(horizontal_grid.getLayoutManager().getChildAt(0) instanceof CategoriesCell
        && horizontal_grid.getLayoutManager().getChildAt(1) != null
        && horizontal_grid.getLayoutManager().getChildAt(1) instanceof LogoCell) {

        horizontal_grid.getLayoutManager().getChildAt(0).setVisibility(View.VISIBLE);
        }
        }

/**
 * Reverses selected: the scroll listener, updateShelf and the category hierarchy listener all take
 * the hidden counter to mean this row is not current.
 */
@Override
public void unselected() {

        if(mAdapter != null) mAdapter.setCurrentShelf(false);

        row_number.setVisibility(View.INVISIBLE);

        // Only the first laid-out child is hidden; the scroll listener reveals such cells again
        // once the row is current.
        if(horizontal_grid.getLayoutManager().getChildAt(0) != null && horizontal_grid.getLayoutManager().getChildAt(0) instanceof SeeAllCell) {

        horizontal_grid.getLayoutManager().getChildAt(0).setVisibility(View.INVISIBLE);

        } else if(horizontal_grid.getLayoutManager().getChildAt(0) != null
        && horizontal_grid.getLayoutManager().getChildAt(0) instanceof CategoriesCell && isLogoCell) {

        horizontal_grid.getLayoutManager().getChildAt(0).setVisibility(View.INVISIBLE);
        }
        }

@Override
public void setCount() {
        // To not be implemented here
        }

@Override
public void setCount(int ofCards) {
        // To not be implemented here
        }

/**
 * Scrolls the grid to its starting position; the argument is used only for adapters with fewer
 * than six cells or when the computation fails.
 */
@Override
public void setItem(int i) {

        try {

                // Picks the largest multiple of the complete size not above Integer.MAX_VALUE / 2,
                // an index mid-range that is 0 modulo the size; e.g. size 8 gives 134217727 × 8 =
                // 1073741816.
                int newCurrentPosition = ((CircularGridAdapter) (horizontal_grid.getAdapter())).getCompleteSize() * (Integer.MAX_VALUE / 2 / ((CircularGridAdapter) (horizontal_grid.getAdapter())).getCompleteSize());

                if (((CircularGridAdapter) (horizontal_grid.getAdapter())).getCompleteSize() >= 6) {

                        horizontal_grid.scrollToPosition(newCurrentPosition);

                } else {

                        horizontal_grid.scrollToPosition(i);
                }
        } catch (Exception e) {

                // A complete size of zero throws on the division and lands here, scrolling to the
                // argument shifted by one for logo rows.
                e.printStackTrace();
                horizontal_grid.scrollToPosition(i + (isLogoCell ? 1 : 0));
                }
        }

        /**
         * The flag is consumed by the next focus event from the adapter.
         */
        public void selectFirstItem() {
                firstItem = true;
                }
}

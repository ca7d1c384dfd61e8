/*
 * Shows a titled horizontal row of movie cards with a counter label that reads like "3 | 10" while
 * a card has focus. The constructor inflates the layout, sets a horizontal layout manager and
 * keeps focus from leaving the row past its last card. Each setData builds a fresh
 * HorizontalGridTitleAdapter, passes it the row's selectable and playable flags and relays card
 * events to the row's listener. Title and counter colours follow kids mode and are reapplied on
 * construction, on attach and on each setData. setCount() and getAdapter rely on state that only
 * the Channel form of setData stores.
 */
package com.talsara.components.horizontal_grid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.HorizontalGridView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.volley.toolbox.ImageLoader;
import com.talsara.HBOApplication;
import com.talsara.R;
import com.talsara.components.bases.HBOBaseCardView;
import com.talsara.components.bases.HBOBaseRowAdapter;
import com.talsara.components.bases.HBOBaseRowView;
import com.talsara.models.Channel;
import com.talsara.models.Item;
import com.talsara.screens.settings.SettingsManager;

import java.util.List;

public class HorizontalGridTitleView extends HBOBaseRowView {

    private HorizontalGridView horizontal_grid;
    private TextView row_title;
    private TextView row_number;

    protected ImageLoader mImageLoader;
    protected Channel mChannel;
    protected HBOBaseRowAdapter mAdapter;
    protected Context mContext;

    /**
     * Passed to each adapter when setData runs; changing it later has no effect until setData runs
     * again.
     */
    protected boolean isItemsSelectable = false;
    protected boolean isItemsPlayable = false;

    public HorizontalGridTitleView(Context context) {
        this(context, null);
    }

    public HorizontalGridTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalGridTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        inflate(context, R.layout.view_horizontal_grid, this);

        horizontal_grid = (HorizontalGridView) findViewById(R.id.horizontal_grid);
        mImageLoader = ((HBOApplication) context.getApplicationContext()).getImageLoader();
        horizontal_grid.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        horizontal_grid.setOnKeyInterceptListener(new BaseGridView.OnKeyInterceptListener() {
            @Override
            public boolean onInterceptKeyEvent(KeyEvent event) {
                // swallow DPAD_RIGHT on the last item so focus does not leave the row
                boolean isLastItem = false;

                // Returning true consumes the key event; an exception while reading focus leaves
                // the result false, so the key is handled normally.
                try {
                    if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        if (horizontal_grid.getFocusedChild() != null && horizontal_grid.getLayoutManager() != null) {
                            int position = horizontal_grid.getLayoutManager().getPosition(horizontal_grid.getFocusedChild());
                            // The last card is the adapter's item count minus one, which for this
                            // adapter is the list size minus one.
                            if (position == (horizontal_grid.getAdapter().getItemCount() - 1)) isLastItem = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return isLastItem;
            }
        });

        row_title = (TextView) findViewById(R.id.row_title);
        row_number = (TextView) findViewById(R.id.row_number);

        row_title.setTypeface(gotham_book);
        row_number.setTypeface(gotham_book);

        row_title.setTextColor(SettingsManager.isKidsMode() ?
                mContext.getResources().getColor(R.color.Blue) :
                mContext.getResources().getColor(R.color.White));

        row_number.setTextColor(SettingsManager.isKidsMode() ?
                mContext.getResources().getColor(R.color.Blue) :
                mContext.getResources().getColor(R.color.white40));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Colours are set again here, so a kids mode change made while the view was detached shows
        // once the row is attached again.
        row_title.setTextColor(SettingsManager.isKidsMode() ?
                mContext.getResources().getColor(R.color.Blue) :
                mContext.getResources().getColor(R.color.White));

        row_number.setTextColor(SettingsManager.isKidsMode() ?
                mContext.getResources().getColor(R.color.Blue) :
                mContext.getResources().getColor(R.color.white40));

    }

    @Override
    public void setData(Channel channel, HBOBaseCardView.HBOCardInterfaceListener listener) {
        super.setData(channel, listener);
        setBackground(null);

        row_title.setTextColor(SettingsManager.isKidsMode() ?
                mContext.getResources().getColor(R.color.Blue) :
                mContext.getResources().getColor(R.color.White));

        row_number.setTextColor(SettingsManager.isKidsMode() ?
                mContext.getResources().getColor(R.color.Blue) :
                mContext.getResources().getColor(R.color.white40));


        // Only this form of setData keeps the channel and adapter in fields, which setCount() and
        // getAdapter read.
        mChannel = channel;
        mAdapter = new HorizontalGridTitleAdapter();
        mAdapter.isContentToPlay(isItemsPlayable);
        mAdapter.isSelectable(isItemsSelectable);
        mAdapter.setItemList(channel.getItems());
        // Card events go to the row's listener; focus is reported with this row view rather than
        // with the focused card.
        mAdapter.setFocusListener(new HBOBaseCardView.HBOCardInterfaceListener() {
            @Override
            public void onClickedEvent(Item item) {
                if (mListener != null) {
                    mListener.onClickedEvent(item);
                }
            }

            @Override
            public void onFocusedEvent(View v) {
                if (mListener != null) {
                    mListener.onFocusedEvent(HorizontalGridTitleView.this);
                }

                // The counter is 1-based and uses the focused card's item in the grid's current
                // adapter: focus on index 2 of 10 items shows "3 | 10", and an item not in the
                // list gives 0.
                final int pos = ((HBOBaseRowAdapter) horizontal_grid.getAdapter()).getItemList().indexOf(
                        ((HBOBaseCardView) horizontal_grid.getFocusedChild()).getItem()) + 1;

                row_number.setText(pos + " | " + ((HBOBaseRowAdapter) horizontal_grid.getAdapter()).getItemList().size());

            }

            @Override
            public void onSelectEvent(Item item) {
                if (mListener != null) {
                    mListener.onSelectEvent(item);
                }
            }
        });
        horizontal_grid.setAdapter(mAdapter);
    }

    @Override
    public void setData(List<Item> list, HBOBaseCardView.HBOCardInterfaceListener listener) {
        super.setData(list, listener);
        setBackground(null);

        row_title.setTextColor(SettingsManager.isKidsMode() ?
                mContext.getResources().getColor(R.color.Blue) :
                mContext.getResources().getColor(R.color.White));

        row_number.setTextColor(SettingsManager.isKidsMode() ?
                mContext.getResources().getColor(R.color.Blue) :
                mContext.getResources().getColor(R.color.white40));

        // Builds the same adapter as the Channel form but leaves mChannel and mAdapter untouched,
        // so getAdapter still returns the earlier one.
        HBOBaseRowAdapter adapter = new HorizontalGridTitleAdapter();
        adapter.isContentToPlay(isItemsPlayable);
        adapter.isSelectable(isItemsSelectable);
        adapter.setItemList(list);
        adapter.setFocusListener(new HBOBaseCardView.HBOCardInterfaceListener() {
            @Override
            public void onClickedEvent(Item item) {
                if (mListener != null) {
                    mListener.onClickedEvent(item);
                }
            }

            @Override
            public void onFocusedEvent(View v) {
                if (mListener != null) {
                    mListener.onFocusedEvent(HorizontalGridTitleView.this);
                }

                final int pos = ((HBOBaseRowAdapter) horizontal_grid.getAdapter()).getItemList().indexOf(
                        ((HBOBaseCardView) horizontal_grid.getFocusedChild()).getItem()) + 1;

                row_number.setText(pos + " | " + ((HBOBaseRowAdapter) horizontal_grid.getAdapter()).getItemList().size());

            }

            @Override
            public void onSelectEvent(Item item) {
                if (mListener != null) {
                    mListener.onSelectEvent(item);
                }
            }
        });
        horizontal_grid.setAdapter(adapter);
    }

    @Override
    public void setCount() {
        // Needs mChannel from setData(Channel); with no items the counter is hidden but still
        // takes up its space.
        row_number.setText(mChannel.getItems().size() + "");
        row_number.setVisibility(mChannel.getItems().size() > 0 ? VISIBLE : INVISIBLE);
    }

    /**
     * Replaces the list on whichever adapter the grid holds, then refreshes only the card at the
     * given position.
     */
    public void setChannel(Channel channel, int position) {
        super.setChannel(channel);
        ((HBOBaseRowAdapter) horizontal_grid.getAdapter()).setItemList(channel.getItems());
        ((HBOBaseRowAdapter) horizontal_grid.getAdapter()).notifyItemChanged(position);
    }

    @Override
    public void setCount(int count) {
        row_number.setText(count + "");
        row_number.setVisibility(count > 0 ? VISIBLE : INVISIBLE);
    }

    public void setTitle(String title) {
        row_title.setText(title);
    }

    /**
     * The counter is shown only while the row is selected; setCount may still hide it when the
     * count is zero.
     */
    @Override
    public void selected() {
        row_number.setVisibility(VISIBLE);
    }

    @Override
    public void unselected() {
        row_number.setVisibility(INVISIBLE);
    }

    public HBOBaseRowAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setItem(int position) {
    }
}

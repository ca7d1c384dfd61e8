/*
 * A horizontal row of character cards backed by CharacterShelfAdapter's endless list. setData
 * builds a new adapter for each channel and wraps the caller's listener: focus events remember the
 * focused card and report this row, and clicks pass straight through. selectFirstItem arms a
 * one-shot flag so the next focus event moves focus to the remembered card, or to the layout's
 * child at index 1, instead of reporting it. setItem scrolls to the middle of the endless list, at
 * a position that shows the first item.
 */
package com.talsara.components.character_shelf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.OnChildSelectedListener;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.volley.toolbox.ImageLoader;
import com.talsara.HBOApplication;
import com.talsara.R;
import com.talsara.components.bases.HBOBaseCardView;
import com.talsara.components.bases.HBOBaseRowAdapter;
import com.talsara.components.bases.HBOBaseRowView;
import com.talsara.models.Channel;
import com.talsara.models.Item;

public class CharacterShelfView extends HBOBaseRowView {
	private HorizontalGridView horizontal_grid;
	protected ImageLoader mImageLoader;
	private HBOBaseCardView currently_focused = null;
	private boolean firstItem = false;
	public CharacterShelfView(Context context) {
		this(context, null);
	}
	
	public CharacterShelfView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public CharacterShelfView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		inflate(context, R.layout.view_character_shelf_grid, this);
		horizontal_grid = (HorizontalGridView) findViewById(R.id.horizontal_grid);
		
		
		horizontal_grid.setOnChildSelectedListener(new OnChildSelectedListener() {
			@Override
			public void onChildSelected(ViewGroup parent, View child, int position, long id) {
			}
		});
		
		// Get the shared image loader
		mImageLoader = ((HBOApplication) context.getApplicationContext()).getImageLoader();
		
		// Keeps the focused card 10% of the width in from the row's start edge as the grid
		// scrolls.
		horizontal_grid.setWindowAlignmentOffsetPercent(10);
		horizontal_grid.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
	}
	
	
	
	@Override
	public void setData(Channel channel, final HBOBaseCardView.HBOCardInterfaceListener listener) {
		super.setData(channel, listener);
		// The remembered card belongs to the previous adapter, so it is cleared before the new one
		// is set.
		currently_focused = null;
		HBOBaseRowAdapter channelGridAdapter = new CharacterShelfAdapter();
		channelGridAdapter.setItemList(channel.getItems());
		channelGridAdapter.setFocusListener(new HBOBaseCardView.HBOCardInterfaceListener() {
			@Override
			public void onFocusedEvent(View item_cell) {
				// When the flag is armed, the focus event is consumed to redirect focus and is not
				// reported to the listener; the flag is cleared first, so the redirected focus is
				// reported normally.
				if( firstItem ) {
					firstItem = false;
					
					if( currently_focused != null )
						currently_focused.requestFocus();
					else if( horizontal_grid.getLayoutManager() != null  && 
							 horizontal_grid.getLayoutManager().getChildAt(1) != null ) {
						horizontal_grid.getLayoutManager().getChildAt(1).requestFocus();
					}	
				} else {
					currently_focused = (HBOBaseCardView) item_cell;
					if( listener != null ) {
						listener.onFocusedEvent( CharacterShelfView.this );
					}
				}
			}
			
			@Override
			public void onSelectEvent(Item item) {}
			
			@Override
			public void onClickedEvent(Item item) {
				if( listener != null )
					listener.onClickedEvent(item);
				
			}
		});
		horizontal_grid.setAdapter(channelGridAdapter);
	}
	

	public void selectFirstItem(){
		firstItem = true;
	}
	
	@Override
	public void setCount() {}

	@Override
	public void setCount(int count) {}
	@Override
	public void setItem(int position) {
		// Start in the middle of the endless list, aligned to the first item
		int POR_MIL = Integer.MAX_VALUE / 2;
		// Must run after setData with a non-empty list, because an empty list makes the modulo
		// divide by zero. Example: Integer.MAX_VALUE / 2 is 1073741823, and with 5 items
		// 1073741823 % 5 is 3, so top is 1073741820, a multiple of 5 that maps to item 0.
		int top = POR_MIL - POR_MIL % ((HBOBaseRowAdapter)horizontal_grid.getAdapter()).getItemList().size();
		horizontal_grid.scrollToPosition( top );
	}

	@Override
	public void selected() {}

	@Override
	public void unselected() {}
}

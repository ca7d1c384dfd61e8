/*
 * Steers D-pad focus for one settings block. focusSearch stops up, down and right moves out of the
 * value cell, moves right from the main cell into the value list, sends down moves to the sign-out
 * or save layout found in the parent, and blocks child focus when focus leaves both cells.
 * onFocusChanged lifts that block when the layout itself gains focus and hands focus to a row of
 * settingsMainRecyclerView, taking the row from the integer stored as its tag. The two methods
 * work together through the descendant focusability setting.
 */
package com.talsara.screens.settings;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.talsara.R;

public class MyCustomRelativeLayout extends RelativeLayout {

    public static final String TAG = MyCustomRelativeLayout.class.getSimpleName();

    public MyCustomRelativeLayout(Context context) {
        super(context);
    }

    public MyCustomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyCustomRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyCustomRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // keeps focus inside the settings block and redirects it to the value list or the bottom buttons
    @Override
    public View focusSearch(View focused, int direction) {
        Log.d(TAG, "focusSearch(" + focused +
                ", " + direction + ")");

        // Returning null consumes the move, so no view takes focus from this search.
        View view = super.focusSearch(focused, direction);
        if (view == null ||
                ((direction == View.FOCUS_UP || direction == View.FOCUS_DOWN || direction == View.FOCUS_RIGHT) &&
                focused.getId() == R.id.cell_layout_value))
            return null;

        if (direction == View.FOCUS_RIGHT && focused.getId() == R.id.cell_layout_main) {
            ((ViewGroup)getParent()).findViewById(R.id.settingsValueRecyclerView).requestFocus();
            return null;
        }

        // For down moves the view found above is dropped; signOutLayout is preferred and
        // saveLayout is used when the parent has no sign-out layout.
        if (direction == View.FOCUS_DOWN) {
            view = ((ViewGroup)getParent()).findViewById(R.id.signOutLayout);
            if (view == null)
                view = ((ViewGroup)getParent()).findViewById(R.id.saveLayout);
        }

        // Blocking children when the target lies outside both cells means a later return to this
        // block focuses the layout itself, where onFocusChanged picks the row.
        if (view != null &&
                this.findViewById(R.id.cell_layout_main) != null &&
                this.findViewById(R.id.cell_layout_value) != null &&
                view.getId() != this.findViewById(R.id.cell_layout_main).getId() &&
                view.getId() != this.findViewById(R.id.cell_layout_value).getId())
            this.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        return view;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        Log.d(TAG, "onFocusChanged(" + gainFocus + ", " + direction + ", " + previouslyFocusedRect + ")");

        RecyclerView recyclerView = findViewById(R.id.settingsMainRecyclerView);
        if (gainFocus && recyclerView != null) {
            super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
            // Restores child focus that focusSearch may have blocked, so the rows below can take
            // focus.
            this.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            // The tag is read as an adapter position; a row that is not laid out has no holder, so
            // the list itself is focused instead.
            if (recyclerView.getTag() != null && recyclerView.findViewHolderForAdapterPosition((int)recyclerView.getTag()) != null)
                recyclerView.findViewHolderForAdapterPosition((int)recyclerView.getTag()).itemView.requestFocus();
            else
                recyclerView.requestFocus();

            // A null tag fails when unboxed, and a row that is not laid out gives a null holder;
            // the catch prints the error and keeps whatever focus was set above.
            try {
                switch (direction) {
                    case FOCUS_UP:
                        // Coming up from below with a tag above 0, focus lands on the last row if
                        // it is laid out; otherwise it goes to the list.
                        if ((int)recyclerView.getTag() > 0 && recyclerView.findViewHolderForAdapterPosition(recyclerView.getAdapter().getItemCount() - 1) != null) {
                            recyclerView.findViewHolderForAdapterPosition(recyclerView.getAdapter().getItemCount() - 1).itemView.requestFocus();
                        } else {
                            recyclerView.requestFocus();
                        }
                        break;
                    case FOCUS_DOWN:
                        // Coming down from above, tag 0 picks the first row and a positive tag the
                        // last row; a negative tag leaves focus as set above.
                        if ((int) recyclerView.getTag() == 0)
                            recyclerView.findViewHolderForAdapterPosition(0).itemView.requestFocus();
                        else if ((int) recyclerView.getTag() > 0)
                            recyclerView.findViewHolderForAdapterPosition(recyclerView.getAdapter().getItemCount() - 1).itemView.requestFocus();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        }
    }

}

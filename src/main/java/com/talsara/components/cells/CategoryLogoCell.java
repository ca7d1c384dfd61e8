/*
 * Container that inflates a logo cell and a category cell together, then passes focus and data to
 * the category cell. The container takes focus first and hands it straight to the category cell,
 * which handles highlighting, scaling and clicks. The logo cell is made non-focusable and receives
 * no data here.
 */
package com.talsara.components.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.talsara.R;
import com.talsara.components.bases.HBOBaseCardView;
import com.talsara.models.Item;

public class CategoryLogoCell  extends HBOBaseCardView implements View.OnFocusChangeListener {

    private final float SCALE_VALUE = 1.15f;
    private CategoriesCell mCategoriesCell;
    private LogoCell mLogoCell;

    public CategoryLogoCell(Context context) {
        this(context, null);
    }

    public CategoryLogoCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategoryLogoCell(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_cell_category_logo, this);

        setOnFocusChangeListener(this);
        setFocusable(true);
        // FOCUS_BEFORE_DESCENDANTS lets this container take focus itself, so onFocusChange can
        // redirect it.
        setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        mLogoCell = (LogoCell) findViewById(R.id.logo);
        mLogoCell.setFocusable(false);
        mLogoCell.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        mCategoriesCell = (CategoriesCell) findViewById(R.id.category);
        mCategoriesCell.setFocusable(true);
    }

    @Override
    public void setData(final Item currentItem, HBOCardInterfaceListener listener) {
        this.currentItem = currentItem;
        _callback = listener;

        // The same listener goes to the inner cell, so its clicks and focus events report the item
        // to the caller.
        mCategoriesCell.setData(currentItem, listener);
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        if(b){
            // Only gaining focus is handled; the category cell's own listener applies the
            // highlight and scale.
            mCategoriesCell.requestFocus();
        }
    }
}

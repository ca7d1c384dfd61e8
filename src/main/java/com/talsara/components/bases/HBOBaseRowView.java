/*
 * Abstract row layout that holds a channel, the card listener and two fonts loaded once in the
 * constructor. Subclasses receive data through setData and implement the count, item and selection
 * hooks.
 */
package com.talsara.components.bases;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

import com.talsara.R;
import com.talsara.models.Channel;
import com.talsara.models.Item;

import java.util.List;

public abstract class HBOBaseRowView extends LinearLayout {
    protected Context mContext;

    protected Channel mChannel;

    protected HBOBaseCardView.HBOCardInterfaceListener mListener;

    protected Typeface gotham_book;
    protected Typeface gotham_medium;

    public HBOBaseRowView(Context context) {
        this(context, null);
    }
    public HBOBaseRowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public HBOBaseRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        gotham_medium = ResourcesCompat.getFont(context, R.font.gotham_medium);
        gotham_book = ResourcesCompat.getFont(context, R.font.gotham_book);
    }

    public Channel getChannel() {return mChannel;}

    public void setChannel(Channel _channel) {
        this.mChannel = _channel;
    }

    /**
     * CarouselGridView calls this first and then reads mChannel, so the assignment has to happen
     * here.
     */
    public void setData(Channel _channel,
                        HBOBaseCardView.HBOCardInterfaceListener callback) {
        this.mChannel = _channel;
        this.mListener = callback;
    }

    public void setData(List<Item> list,
                        HBOBaseCardView.HBOCardInterfaceListener callback) {
        // Only the callback is kept; the list argument is not stored.
        this.mListener = callback;
    }

    public abstract void setCount();
    public abstract void setCount(int count);

    /**
     * CarouselGridView moves its selection to the middle of its endless range here.
     */
    public abstract void setItem(int position);

    public abstract void selected();
    public abstract void unselected();
}

/*
 * Custom FrameLayout for a button made of an icon and a title, inflated from its own layout. The
 * constructor loads the book and medium fonts with ResourcesCompat.getFont and applies the medium
 * one to the title.
 */
package com.talsara.components.cells;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.talsara.R;

public class InfoEpisodeBtn extends FrameLayout {

    private ImageView mPictoButton;
    private boolean isKidsSet = false;
    private TextView mTitleButton;

    private Context mContext;
    /**
     * Protected so subclasses can use these fonts; this class applies only the medium one.
     */
    protected Typeface mGothamBook;
    protected Typeface mGothamMedium;

    public InfoEpisodeBtn(Context context) {
        this(context, null);
    }

    public InfoEpisodeBtn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InfoEpisodeBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mGothamBook = ResourcesCompat.getFont(context, R.font.gotham_book);
        mGothamMedium = ResourcesCompat.getFont(context, R.font.gotham_medium);
        // Inflating with this as the root attaches the layout's views to this FrameLayout, which
        // the findViewById calls below rely on.
        LayoutInflater.from(getContext()).inflate(R.layout.view_info_episode_btn,this);

        mTitleButton = (TextView) findViewById(R.id.button_title);
        mPictoButton = (ImageView) findViewById(R.id.button_picto);
        mTitleButton.setTypeface(mGothamMedium);
    }


}

/*
 * A focusable loading indicator. The constructor inflates its layout, sets the frame animation as
 * the image's background and starts it, so the animation runs from creation without any further
 * call.
 */
package com.talsara.components;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talsara.R;

public class LoaderPulse extends RelativeLayout {

    private boolean isLoading = true;

    AnimationDrawable loadingAnimator;

    public LoaderPulse(Context context) {
        this(context, null);
    }

    public LoaderPulse(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoaderPulse(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.view_loader, this);

        setFocusable(true);
        setFocusableInTouchMode(true);

        ImageView imgAnimation = (ImageView)findViewById(R.id.image);
        imgAnimation.setBackgroundResource(R.drawable.animationloader);
        // The background must be an AnimationDrawable for this cast; getBackground returns the
        // drawable that setBackgroundResource has just set.
        loadingAnimator = (AnimationDrawable)imgAnimation.getBackground();
        loadingAnimator.start();
    }
}

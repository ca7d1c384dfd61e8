/*
 * A focusable square card button showing an image and an optional text label, which reports focus
 * and clicks through its own EventCallbackInterface. Focus enlarges the card to 1.15 times its
 * size, switches to the focused square background and white text. Blur restores scale 1, the
 * unfocused square background and the White40 text color. When no text title was set, each focus
 * change also swaps the image between focused and unfocused kids images, picked by the
 * application's isEspa flag.
 */
package com.talsara.components.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;

import com.talsara.HBOApplication;
import com.talsara.R;

public class SelectRegionButton extends CardView {
    private Context mContext;

    private ImageView image_logo;
    private TextView text_logo;
    private RelativeLayout button_main_layout;

    /**
     * Stays null until setData(String, ...) receives non-null text; while null, focus changes also
     * replace the image.
     */
    private String title = null;

    private EventCallbackInterface listener;
    public interface EventCallbackInterface {
        void onOnFocusedEvent();
        void onClickedEvent();
    }


    public SelectRegionButton(@NonNull Context context) {
        this(context, null);
    }

    public SelectRegionButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectRegionButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.button_select_region, this);
        this.mContext = context;
        setCardElevation(3);
        setUseCompatPadding(false);
        setBackground(null);
        setFocusable(true);
        setFocusableInTouchMode(true);

        button_main_layout = findViewById(R.id.button_main_layout);
        image_logo = findViewById(R.id.image_logo);
        text_logo = findViewById(R.id.text_logo);
        text_logo.setTypeface(ResourcesCompat.getFont(context, R.font.gotham_medium));

        setOnClickListener(v -> {
            // Both callbacks are skipped until one of the setData overloads supplies a listener.
            if(listener != null){
                listener.onClickedEvent();
            }
        });

        setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus) {
                if(listener != null){
                    listener.onOnFocusedEvent();
                }

                button_main_layout.setBackground(mContext.getDrawable(R.drawable.btn_focused_square));
                text_logo.setTextColor(mContext.getResources().getColor(R.color.White));
                setScaleX(1.15f);
                setScaleY(1.15f);
                // setData(int, ...) leaves title null, so an icon set through it is replaced by
                // one of these images on the first focus change.
                if (title == null) {
                    image_logo.setImageResource((((HBOApplication) context.getApplicationContext()).isEspa()) ? R.drawable.kids_hboe_focused : R.drawable.kids_section_focused);
                }
            } else {
                button_main_layout.setBackground(mContext.getDrawable(R.drawable.btn_unfocused_square));
                text_logo.setTextColor(mContext.getResources().getColor(R.color.White40));

                if (title == null) {
                    image_logo.setImageResource((((HBOApplication) context.getApplicationContext()).isEspa()) ? R.drawable.kids_hboe_unfocused : R.drawable.kids_section_unfocused);
                }

                setScaleX(1);
                setScaleY(1);
            }
        });
    }

    public void setData(int icon, EventCallbackInterface listener) {
        image_logo.setImageResource(icon);
        this.listener = listener;
    }

    public void setData(String text, EventCallbackInterface listener) {
        // Null text keeps the earlier label and title, but the listener below is still replaced.
        if(text != null) {
            text_logo.setText(text);
            title = text;
        }

        this.listener = listener;
    }
}

/*
 * Shows a wide carousel card built from an Item's tagline and top-shelf thumbnail: an image, two
 * text lines and an optional coloured badge. setData fills the views and picks a placeholder by
 * kids mode and isNordic(). It also decides from the third tagline line whether the badge shows,
 * and installs the focus listener that enlarges the card and reveals the text. The centered flag
 * is set through setCentered and cleared by setData, and it selects the unfocused size used by the
 * focus listener and updateSize. A kids-mode listener, registered only while the view is attached,
 * hides the badge whenever the mode changes.
 */
package com.talsara.components.cells;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.talsara.HBOApplication;
import com.talsara.R;
import com.talsara.components.bases.HBOBaseCardView;
import com.talsara.models.Item;
import com.talsara.models.Thumbnail;
import com.talsara.models.ThumbnailProfiles;
import com.talsara.screens.settings.SettingsManager;
import com.talsara.utils.Tools;

import java.text.ParseException;
import java.util.Date;

public class CarouselCell extends HBOBaseCardView {

    private final float SCALE_VALUE = 1.27f;
    /**
     * Factor applied to both card dimensions and to the view scale while focused or centered; if
     * the converted width were 426, the int cast of 426 × 1.15 gives 489.
     */
    private final float SCALE_VALUE_CENTER = 1.15f;
    /**
     * Base card size passed to Tools.convertPXtoDP; every size computation converts these first,
     * then multiplies by 1.0 or the centre factor and truncates to int.
     */
    private final int IMAGE_HEIGHT = 160;
    private final int IMAGE_WIDTH = 426;
    private TextView main_title, main_subtitle, new_avalable;
    private FrameLayout borderImage, text_gradient;
    private CardView mCard;
    private Context mContext;
    /**
     * When true, the card keeps its enlarged size and visible text after losing focus; setData
     * resets it to false.
     */
    private boolean centered = false;
    public CarouselCell(Context context) {
        this(context, null);
    }

    public CarouselCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarouselCell(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_cell_carousel, this);
        mContext = context;
        setUseCompatPadding(false);
        setBackground(null);
        mainImage = (ImageView) findViewById(R.id.mainImage);
        main_title = (TextView) findViewById(R.id.main_title);
        main_subtitle = (TextView) findViewById(R.id.main_subtitle);
        borderImage = (FrameLayout) findViewById(R.id.borderImage);
        mCard = (CardView) findViewById(R.id.card);
        new_avalable = (TextView) findViewById(R.id.new_available);
        new_avalable.setTypeface(gotham_medium);
        text_gradient = (FrameLayout) findViewById(R.id.text_gradient);
        text_gradient.setBackground(mContext.getResources().getDrawable(R.drawable.carousel_gradient));
        main_title.setTypeface(gotham_book);
        main_subtitle.setTypeface(gotham_book);
        main_title.setTextColor(mContext.getResources().getColor(R.color.White));
        main_subtitle.setTextColor(mContext.getResources().getColor(R.color.White));

        // Clicks report the item last given to setData, and do nothing until a listener has been
        // supplied there.
        setOnClickListener((view) -> {
            if (_callback != null) {
                _callback.onClickedEvent(currentItem);
            }
        });
        // At construction centered is still false, so the card starts at the unscaled converted
        // size.
        mCard.setLayoutParams(new FrameLayout.LayoutParams(
                (int) (Tools.convertPXtoDP(mContext, IMAGE_WIDTH) * (centered?SCALE_VALUE_CENTER:1.0f)),
                (int) (Tools.convertPXtoDP(mContext, IMAGE_HEIGHT) * (!centered?1.0f:SCALE_VALUE_CENTER))));

    }

    /**
     * Only stores the flag, and the layout changes on the next updateSize call or focus loss. The
     * next setData clears it again, so callers set it after setData.
     */
    public void setCentered(boolean centered){
        this.centered = centered;
    }

    @Override
    public void setData(final Item currentItem, HBOCardInterfaceListener listener) {
        centered = false;
        // Kids mode leaves the badge INVISIBLE, keeping its space, while the other branch makes it
        // GONE or VISIBLE.
        new_avalable.setVisibility(View.INVISIBLE);
        // In kids mode only the kids placeholder is chosen, and the third tagline line is ignored.
        if(SettingsManager.isKidsMode()) {
            if(!((HBOApplication) mContext.getApplicationContext()).isNordic()) {
                mainImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.image_hbo_esp_kid_top_carousel_placeholder));
            } else{
                mainImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.image_hbo_nor_kid_top_carousel_placeholder));
            }
        }else {
            // A missing item, tagline or third line hides the badge without any parsing.
            if (SettingsManager.isKidsMode() || currentItem == null || currentItem.getTagline() == null || currentItem.getTagline().getLine3()==null) {
                new_avalable.setText("");
                new_avalable.setVisibility(View.GONE);
            }  else {
                // Line 3 format: text::startDate::endDate::color
                boolean showDate = false;
                // With fewer than three fields there is no date window, so showDate stays false
                // and the badge is hidden even when a text field is present; "New::a::b" splits
                // into three fields and the date check runs.
                if(currentItem.getTagline().getLine3().split("::").length>2) {
                    showDate = true;

                    String startDateString = currentItem.getTagline().getLine3().split("::")[1];
                    String endDateString = currentItem.getTagline().getLine3().split("::")[2];

                    Date startDate = null;
                    Date endDate = null;
                    // The current time in milliseconds is compared against both parsed dates.
                    Date actualDate = new Date();
                    long actualTimeStamp = actualDate.getTime();

                    // A field that fails to parse stays null and is treated below as an open
                    // bound, so setData does not stop.
                    try {
                        startDate = ((HBOApplication)mContext.getApplicationContext()).getHotLabelDateFormatt().parse(startDateString);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    try {
                        endDate = ((HBOApplication)mContext.getApplicationContext()).getHotLabelDateFormatt().parse(endDateString);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                        // If neither date parses, this block is skipped and showDate stays true,
                        // so the badge shows. Otherwise it shows only inside the window: after the
                        // start if only the start parsed, before the end if only the end parsed,
                        // and strictly between them if both parsed.
                        if ((endDate!= null) || (startDate!=null)) {
                            showDate = false;

                            if (endDate == null) {
                                if ((startDate != null) && actualTimeStamp > startDate.getTime()) {
                                    showDate = true;
                                }
                            } else {
                                if (startDate == null) {
                                    if ((endDate != null) && actualTimeStamp < endDate.getTime()) {
                                        showDate = true;
                                    }
                                } else {
                                    if (actualTimeStamp < endDate.getTime() && actualTimeStamp > startDate.getTime()) {
                                        showDate = true;
                                    }
                                }
                            }

                        }

                }
                // A fourth field sets the badge colour; with only three fields the badge keeps
                // whatever background it already has.
                if(showDate && currentItem.getTagline().getLine3().split("::").length>3) {
                    try {
                        // mutate() gives this view its own drawable state, so setting the colour
                        // does not change other users of the same drawable resource.
                        Drawable newEpAvaiable= mContext.getDrawable(R.drawable.new_episode_notif_background).mutate();
                        ((GradientDrawable) newEpAvaiable).setColor((Color.parseColor(currentItem.getTagline().getLine3().split("::")[3])));
                        new_avalable.setBackground(newEpAvaiable);
                    } catch(Exception e){
                        e.printStackTrace();
                        showDate = false;
                    }
                }
                if(showDate )
                {
                    // A line beginning with "::" gives an empty first field, which hides the badge
                    // even inside the date window.
                    String text = currentItem.getTagline().getLine3().split("::")[0];
                    if(text!=null && !text.isEmpty()) {
                        new_avalable.setText(text);
                        new_avalable.setVisibility(View.VISIBLE);
                    } else {
                        new_avalable.setText("");
                        new_avalable.setVisibility(View.GONE);
                    }
                } else {
                    new_avalable.setText("");
                    new_avalable.setVisibility(View.GONE);
                }
            }
            // Non-kids placeholder; it remains when the item is null or has no topShelf thumbnail.
            if(!((HBOApplication) mContext.getApplicationContext()).isNordic()) {
                mainImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.image_hbo_esp_top_carousel_placeholder));
            } else{
                mainImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.image_hbo_nor_top_carousel_placeholder));
            }
        }

        // The click listener and updateSize read this stored item.
        this.currentItem = currentItem;
        _callback = listener;
        setBackground(null);

        if (currentItem != null) {
            if (main_title != null && currentItem.getTagline() != null) {
                main_title.setText(currentItem.getTagline().getLine1());
            }
            if (main_subtitle != null && currentItem.getTagline() != null) {
                main_subtitle.setText(currentItem.getTagline().getLine2());
            }

            Thumbnail thumb = currentItem.getThumbnail(ThumbnailProfiles.topShelf);
            if (thumb != null) {
                setAiringImage(thumb.getUrl());
            }
        }
        // Each setData call replaces the listener, so only the latest one is active.
        setOnFocusChangeListener((view, b) -> {

            if (b) {
                if(_callback!=null) {
                    _callback.onFocusedEvent(view);
                }
                mCard.setForeground(mContext.getResources().getDrawable(R.drawable.carousel_focus));
                // Focus always uses the enlarged size whatever centered holds, and the view scale
                // is applied on top of that layout size.
                mCard.setLayoutParams(new FrameLayout.LayoutParams((int) (Tools.convertPXtoDP(mContext, IMAGE_WIDTH) * SCALE_VALUE_CENTER), (int) (Tools.convertPXtoDP(mContext, IMAGE_HEIGHT) * SCALE_VALUE_CENTER)));
                this.setScaleX(SCALE_VALUE_CENTER);
                this.setScaleY(SCALE_VALUE_CENTER);
                main_title.setVisibility(VISIBLE);
                main_subtitle.setVisibility(VISIBLE);
                // Both text views were just made visible, so the gradient behind them shows only
                // when the title or subtitle has non-empty text.
                if ((main_title.getText() != null && main_title.getVisibility() == View.VISIBLE && !main_title.getText().equals("")) || (main_subtitle.getText() != null && main_subtitle.getVisibility() == View.VISIBLE && !main_subtitle.getText().equals(""))) {
                    text_gradient.setVisibility(View.VISIBLE);
                } else {
                    text_gradient.setVisibility(View.GONE);
                }
            } else {

                mCard.setForeground(null);
                // Losing focus returns to the size chosen by centered; a centered card keeps its
                // text and gradient visible.
                mCard.setLayoutParams(new FrameLayout.LayoutParams((int) (Tools.convertPXtoDP(mContext, IMAGE_WIDTH) * (centered?SCALE_VALUE_CENTER:1.0f)), (int) (Tools.convertPXtoDP(mContext, IMAGE_HEIGHT) * (!centered?1.0f:SCALE_VALUE_CENTER))));
                this.setScaleX(1.0f);
                this.setScaleY(1.0f);
                if(!centered) {
                    main_title.setVisibility(GONE);
                    text_gradient.setVisibility(GONE);
                    main_subtitle.setVisibility(GONE);
                }
            }
        });
    }

    /**
     * Applies the centered flag to the layout. When centered, it shows the text, and shows the
     * gradient only if the item has a tagline. When not centered, it resizes without hiding the
     * text. Callers wanting the centered size call setCentered(true) after setData and then this
     * method.
     */
    public void updateSize(){
        if(centered) {
            main_subtitle.setVisibility(VISIBLE);
            main_title.setVisibility(VISIBLE);
            text_gradient.setVisibility(currentItem==null || currentItem.getTagline()==null?View.GONE:View.VISIBLE);
        }
        mCard.setLayoutParams(new FrameLayout.LayoutParams((int) (Tools.convertPXtoDP(mContext, IMAGE_WIDTH) * (centered?SCALE_VALUE_CENTER:1.0f)), (int) (Tools.convertPXtoDP(mContext, IMAGE_HEIGHT) * (!centered?1.0f:SCALE_VALUE_CENTER))));

    }

    /**
     * Whichever way the mode flips, the gradient drawable is reloaded and the badge hidden; the
     * badge can show again only after the next setData.
     */
    private SettingsManager.KidsModeListener listener = new SettingsManager.KidsModeListener() {
        @Override
        public void onModeChanged(boolean kidsModeEnabled) {
                text_gradient.setBackground(mContext.getResources().getDrawable(R.drawable.carousel_gradient));
                new_avalable.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onAttachedToWindow() {
        // Registered on attach and removed on detach, so mode changes reach the cell only while it
        // is attached.
        SettingsManager.addKidsModeListener(listener);
        // Covers a switch into kids mode made while the cell was detached and the listener was not
        // registered.
        if(SettingsManager.isKidsMode() && new_avalable!= null) {
            new_avalable.setVisibility(View.GONE);
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        SettingsManager.removeKidsModeListener(listener);
        super.onDetachedFromWindow();
    }

}

/*
 * A focusable card in a watch list row that shows an item's thumbnail, title, playback progress
 * bar and an optional coloured tagline badge. setCurentItem first resets every view to a blank
 * placeholder state, then fills the views from the item, and installs a focus listener that posts
 * the selected or unselected runnable on the cell's Handler. Those runnables and setItemSelected
 * share isSelect and the border's foreground, and the focused flag lets a posted runnable skip
 * itself when focus has changed again before it ran. The isToPlay argument decides whether the
 * delete and filter overlays show.
 */
package com.talsara.components.cells;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.talsara.HBOApplication;
import com.talsara.R;
import com.talsara.components.bases.HBOBaseCardView;
import com.talsara.models.Item;
import com.talsara.models.ThumbnailProfiles;
import com.talsara.models.Watched_Item;
import com.talsara.screens.settings.SettingsManager;
import com.talsara.utils.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WatchListCell extends HBOBaseCardView {


    private RelativeLayout global;

    private TextView main_title;
    private TextView new_avalable;
    private ImageView serieImage;
    private ImageView filterImage;
    private TextView main_subtitle;
    private ImageView delete_image;
    private ImageView backImage;
    private FrameLayout progress;
    private FrameLayout background_progress;
    private CardView borderImage;
    private Item mItem;
    private boolean isKids = false;
    private boolean isSelect = false;
    boolean isProgressToShow = false;
    public boolean isEditMode = false;

    /**
     * Scale applied to both axes while the cell is focused; the unselected runnable puts it back
     * to 1.
     */
    private final float SCALE_VALUE = 1.1f;

    /**
     * Only stores the flag; it does not refresh any view by itself.
     */
    public void setMode(boolean isEditMode) {
        this.isEditMode = isEditMode;
    }

    public WatchListCell(Context context) {
        this(context, null);
    }

    public WatchListCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout into this card and looks up the child views; mainImage, mContext and the
     * typeface come from the base class.
     */
    public WatchListCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        //Inflate the cell layout
        inflate(context, R.layout.view_cell_watchlist, this);

        // The Handler binds to the Looper of the constructing thread, so the posted focus
        // runnables run on that thread.
        postMessage = new Handler();

        this.setCardElevation(7f);
        this.setUseCompatPadding(false);

        new_avalable = findViewById(R.id.new_available);
        new_avalable.setTypeface(gotham_medium);
        new_avalable.setVisibility(View.GONE);

        global = (RelativeLayout) findViewById(R.id.cell_global);
        mainImage = (ImageView) findViewById(R.id.mainImage);
        main_title = (TextView) findViewById(R.id.main_title);
        main_subtitle = (TextView) findViewById(R.id.main_subtitle);

        borderImage = findViewById(R.id.borderImage);
        delete_image = (ImageView) findViewById(R.id.play_image);
        backImage = (ImageView) findViewById(R.id.backImage);

        serieImage = (ImageView) findViewById(R.id.serieImage);
        filterImage = (ImageView) findViewById(R.id.filterImage);
        progress = (FrameLayout) findViewById(R.id.progress);
        background_progress = (FrameLayout) findViewById(R.id.background_progress);
        main_subtitle.setTypeface(gotham_medium);
        if (isEditMode) {
            delete_image.setVisibility(VISIBLE);
            filterImage.setVisibility(VISIBLE);
        }

        //Set the default placeholder image
        if (!((HBOApplication) mContext.getApplicationContext()).isNordic()) {
            backImage.setImageDrawable((mContext.getResources().getDrawable(R.drawable.image_hbo_esp_thumbnail_placeholder)));
        } else {
            backImage.setImageDrawable((mContext.getResources().getDrawable(R.drawable.image_hbo_nor_thumbnail_placeholder)));
        }
    }

    /**
     * Draws the selection overlay as the border's foreground when selected and clears the
     * foreground otherwise.
     */
    public void setItemSelected(boolean selected) {
        isSelect = selected;
        borderImage.setForeground(isSelect ? mContext.getResources().getDrawable(R.drawable.movie_cell_selected) : null);
    }

    /**
     * Binds an item to the cell. Every view is reset first, so nothing from a previously bound
     * item survives. The thumbnail, title and progress are then set from the item, and the badge
     * is set from its tagline. informe is called without a null check, so callers must pass a
     * listener.
     */
    public void setCurentItem(final Item item, boolean isToPlay, final HBOWatchEditInterfaceListener informe) {

        setCurrentItem(item);

        // The badge is hidden up front and is shown again below only when the tagline passes every
        // check.
        new_avalable.setVisibility(GONE);

        if (isSelect && this.isToPlay) {
            filterImage.setVisibility(VISIBLE);
            delete_image.setVisibility(VISIBLE);
        }
        if (main_title != null)
            main_title.setText("");
        mainImage.setImageBitmap(null);

        //Set the default placeholder image
        if (!((HBOApplication) mContext.getApplicationContext()).isNordic()) {
            backImage.setImageDrawable((mContext.getResources().getDrawable(R.drawable.image_hbo_esp_thumbnail_placeholder)));
        } else {
            backImage.setImageDrawable((mContext.getResources().getDrawable(R.drawable.image_hbo_nor_thumbnail_placeholder)));
        }
        setBackground(null);
        // A zero width hides the progress bar, which is what an item without a usable bookmark
        // shows.
        RelativeLayout.LayoutParams reset_progress = (RelativeLayout.LayoutParams) progress.getLayoutParams();
        reset_progress.width = 0;
        progress.setLayoutParams(reset_progress);

        if (getItem() != null) {
            if (getItem() instanceof Watched_Item) {
                if (isToPlay) {
                    delete_image.setVisibility(VISIBLE);
                    filterImage.setVisibility(VISIBLE);
                } else {
                    delete_image.setVisibility(GONE);
                    filterImage.setVisibility(GONE);
                }

                // For watched items the series thumbnail wins over the item's own thumbnail; the
                // item's own is used only when the series has none.
                if (((Watched_Item) getItem()).getSerieItem() != null && ((Watched_Item) getItem()).getSerieItem().getThumbnail(ThumbnailProfiles.standardShelf) != null)
                    setAiringImage(((Watched_Item) getItem()).getSerieItem().getThumbnail(ThumbnailProfiles.standardShelf).getUrl());
                else if (getItem().getThumbnail(ThumbnailProfiles.standardShelf) != null)
                    setAiringImage(getItem().getThumbnail(ThumbnailProfiles.standardShelf).getUrl());

                if (main_title != null)
                    main_title.setText(getTitle((getItem())));

                main_title.setMaxLines(2);

                // All three checks must pass, and duration > 0 also keeps the division below from
                // dividing by zero.
                if (getItem().getBookmark() > 0 && getItem().getContent() != null && getItem().getDuration() > 0) {
                    // Example: bookmark 1800 and duration 3600 give 0.5; a bookmark past the
                    // duration is clamped to 1.
                    float progress_value = ((float) getItem().getBookmark() / getItem().getDuration());
                    if (progress_value >= 1) {
                        progress_value = 1;
                    }

                    RelativeLayout.LayoutParams params_progress = (RelativeLayout.LayoutParams) progress.getLayoutParams();
                    {
                        // Past 95% the bar fills the parent. With duration 3600 the limit is 3420,
                        // so bookmark 3500 gives full width. Otherwise the width is 160dp in
                        // pixels times the fraction, so 0.5 gives the pixel width of 80dp.
                        long resto = (getItem().getDuration() * 95) / 100;
                        if (getItem().getBookmark() > resto)
                            params_progress.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                        else
                            params_progress.width = (int) (Tools.pxFromDp(mContext, 160) * progress_value);
                    }
                    progress.setLayoutParams(params_progress);
                }

            } else {
                if (isToPlay) {
                    delete_image.setVisibility(VISIBLE);
                    filterImage.setVisibility(VISIBLE);
                } else {
                    delete_image.setVisibility(GONE);
                    filterImage.setVisibility(GONE);
                }

                if (main_title != null)
                    main_title.setText(getTitle((getItem())));

                main_title.setMaxLines(2);
            }


            // The badge is never shown in kids mode or when the tagline has no third line.
            if (!SettingsManager.isKidsMode() && getItem().getTagline() != null && getItem().getTagline().getLine3() != null) {

                boolean showNewEpisode = false;

                if (getItem().getTagline().getLine3() != null && getItem().getTagline().getLine3().split("::").length > 3) {
                    String beginDate = getItem().getTagline().getLine3().split("::")[1];
                    String endDate = getItem().getTagline().getLine3().split("::")[2];
                    // The pattern carries no zone, so dates are read in the device's default time
                    // zone. A field that fails to parse stays null and is treated as an open end
                    // of the window.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    Date presentDate = null;
                    Date endDateHBO = null;
                    try {
                        presentDate = df.parse(beginDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    try {
                        endDateHBO = df.parse(endDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    long currentMillisec = System.currentTimeMillis();

                    //Dejamos mostar el elemento sin fecha en todo caso
                    if (endDateHBO == null && presentDate == null)
                        showNewEpisode = true;
                    else {
                        // Example: a valid start date with an unparsable end date shows the badge
                        // from the start onward; with both dates valid, now must fall strictly
                        // between them.
                        if (endDateHBO == null && presentDate != null)
                            showNewEpisode = currentMillisec > presentDate.getTime();
                        else if (endDateHBO != null && presentDate == null)
                            showNewEpisode = currentMillisec < endDateHBO.getTime();
                        else
                            showNewEpisode = currentMillisec < endDateHBO.getTime() && currentMillisec > presentDate.getTime();
                    }
                }
                // Color.parseColor throws on an unknown colour string, and the cast throws if the
                // drawable is not a GradientDrawable. Either failure is caught and hides the
                // badge. mutate() gives this badge its own drawable state, so setting the colour
                // does not tint other users of the same resource.
                if (showNewEpisode) {
                    if (getItem().getTagline().getLine3().split("::").length > 3) {
                        try {
                            String colorString = getItem().getTagline().getLine3().split("::")[3];
                            int color = Color.parseColor(colorString);
                            Drawable background = mContext.getDrawable(R.drawable.new_episode_notif_background).mutate();
                            ((GradientDrawable) background).setColor(color);
                            new_avalable.setBackground(background);
                        } catch (Exception e) {
                            e.printStackTrace();
                            showNewEpisode = false;
                        }
                    }
                }
                // An empty text field hides the badge even when the date window and the colour
                // were accepted.
                if (showNewEpisode) {
                    String tagLine = getItem().getTagline().getLine3().split("::")[0];
                    if (tagLine != null && !tagLine.isEmpty()) {
                        new_avalable.setText(tagLine);
                        new_avalable.setVisibility(VISIBLE);
                    } else {
                        new_avalable.setText("");
                        new_avalable.setVisibility(GONE);
                    }
                } else {
                    new_avalable.setText("");
                    new_avalable.setVisibility(GONE);
                }
            } else {
                new_avalable.setText("");
                new_avalable.setVisibility(GONE);
            }
        }
        // Setting the listener replaces the one from any earlier bind, so only the latest informe
        // receives events. On gaining focus the cell notifies informe, then highlights itself only
        // if the base class's isSelectable holds and its itemPosition equals selectedPosition,
        // then notifies _callback and posts the selected runnable.
        this.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Dropping all pending runnables keeps a stale selected or unselected runnable
                // from running after a quick focus change.
                postMessage.removeCallbacksAndMessages(null);
                focused = hasFocus;
                if (hasFocus) {
                    informe.onFocusedEvent();
                    setItemSelected(isSelectable && itemPosition == selectedPosition);

                    if (_callback != null) {
                        _callback.onFocusedEvent(WatchListCell.this);
                        _callback.onSelectEvent(WatchListCell.this.getItem());
                    }

                    postMessage.post(selected);
                } else {
                    postMessage.post(unselected);
                }
            }
        });
        // A cell that already holds focus when bound gets no focus-change event, so the selected
        // state is applied here directly.
        if (this.hasFocus()) {
            setItemSelected(true);
            WatchListCell.this.requestFocus();
            if (_callback != null) {
                _callback.onFocusedEvent(WatchListCell.this);
                _callback.onSelectEvent(WatchListCell.this.getItem());
            }
            postMessage.post(selected);
        }
    }

    /**
     * Watched items show the series name, falling back to the title when there is none. Other
     * items get a two-digit episode prefix followed by two spaces, so episode 7 gives "07  Title"
     * and episode 12 gives "12  Title".
     */
    private String getTitle(Item item) {
        boolean isSerie = (item instanceof Watched_Item);
        String title = (isSerie) ? item.getSeries() != null ? item.getSeries() : item.getTitle() : item.getTitle();
        String episodeNum = "";
        if (!isSerie && item.getEpisodeInSeason() > 0) {
            episodeNum += ((item.getEpisodeInSeason() < 10) ? "0" + item.getEpisodeInSeason() + "  " : item.getEpisodeInSeason() + "  ");
        }
        return episodeNum + title;
    }

    /**
     * Written by the focus listener and read by both runnables, so a runnable that runs after
     * focus has moved on does nothing.
     */
    private boolean focused = false;

    /**
     * The series image is shown only for a watched item that has a series item and its own
     * thumbnail.
     */
    private Runnable selected = () -> {
        if (!focused)
            return;
        isSelect = true;
        borderImage.setForeground(mContext.getResources().getDrawable(R.drawable.movie_cell_selected));
        if (getItem() instanceof Watched_Item && ((Watched_Item) getItem()).getSerieItem() != null && getItem().getThumbnail(ThumbnailProfiles.standardShelf) != null) {
            serieImage.setVisibility(View.VISIBLE);
        }
        this.setScaleX(SCALE_VALUE);
        this.setScaleY(SCALE_VALUE);
    };

    /**
     * Restores the empty border, clears and hides the series image, hides the subtitle and resets
     * the scale.
     */
    private Runnable unselected = () -> {
        if (focused)
            return;

        main_title.setMaxLines(2);
        isSelect = false;
        if (!isSelect)
            borderImage.setForeground(mContext.getResources().getDrawable(R.drawable.btn_emptyborder));
        serieImage.setImageBitmap(null);
        serieImage.setVisibility(View.GONE);
        main_subtitle.setVisibility(View.GONE);

        this.setScaleX(1f);
        this.setScaleY(1f);
    };

    /**
     * Shared by the focus listener and the bind path to post the two runnables.
     */
    private Handler postMessage;

}

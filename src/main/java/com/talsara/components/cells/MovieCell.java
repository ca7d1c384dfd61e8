/*
 * Renders one catalogue card: binds an Item to its title, subtitle, artwork, badge and progress
 * bar views, and reacts to focus and row selection. setData resets the views, then either binds at
 * once or, for a nearly finished or unparented Watched_Item, first fetches pages through the
 * application client and binds the result via setCurentItem. Focus changes post the selected or
 * unselected Runnable on a Handler, and the shared focused flag lets a late Runnable see that
 * focus has moved on and return early. Listeners are joined to SettingsManager, HBOBaseRowAdapter
 * and EpisodeHorizontalGridAdapter on attach and removed on detach.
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
import androidx.core.content.res.ResourcesCompat;

import com.talsara.HBOApplication;
import com.talsara.R;
import com.talsara.components.bases.HBOBaseCardView;
import com.talsara.components.bases.HBOBaseRowAdapter;
import com.talsara.models.Item;
import com.talsara.models.ThumbnailProfiles;
import com.talsara.models.Watched_Item;
import com.talsara.screens.detail.EpisodeHorizontalGridAdapter;
import com.talsara.screens.settings.SettingsManager;
import com.talsara.utils.Tools;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.util.Date;

/**
 * The layout is picked once, in the constructor, by the isKids flag; all later changes go through
 * setData, the focus handler and the selection listeners.
 */
public class MovieCell extends HBOBaseCardView {


    private TextView main_title;
    private TextView new_avalable;
    private TextView main_subtitle;
    private ImageView play_image;
    private ImageView serieImage;
    private ImageView filterImage;
    private ImageView backImage;
    private FrameLayout background_progress;
    private FrameLayout progress;
    private CardView borderImage;
    private RelativeLayout global;
    private Item mItem;
    /**
     * Subscription for the page request started by setData; setData disposes it before binding a
     * new item, so a reply for the previous item is no longer delivered to this card.
     */
    private Disposable pageDisposable;
    /**
     * Captured from the layout before any tagline colour replaces it, so setData can restore the
     * plain badge on every rebind.
     */
    private Drawable defaultBadgeBackground;
    private boolean isKids = false;
    /**
     * Whether the card shows the selected look; written by setItemSelected and both Runnables, and
     * read when deciding on the play icon and the subtitle.
     */
    private boolean isSelect = false;
    /**
     * When true and the cell is selectable, the unselected Runnable keeps the selected border
     * instead of clearing it.
     */
    private boolean isEpisodeInSerie = false;


    public void setEpisodeInSerie(boolean episodeInSerie) {
        isEpisodeInSerie = episodeInSerie;
    }

    /**
     * Zoom applied on both axes by the selected Runnable; the unselected Runnable returns the
     * scale to 1.0.
     */
    private final float SCALE_VALUE = 1.1F;
    /**
     * Re-reads SettingsManager.isKidsMode() rather than the enabled argument; entering kids mode
     * hides the badge, but leaving it does not show it again until the next bind.
     */
    private SettingsManager.KidsModeListener listener = new SettingsManager.KidsModeListener() {
        @Override
        public void onModeChanged(boolean enabled) {
            if(SettingsManager.isKidsMode()){
                main_title.setTypeface(gotham_medium);
                new_avalable.setVisibility(GONE);
            }else {
                main_title.setTypeface(gotham_book);
            }

        }
    };

    /**
     * Every constructor funnels into the four-argument one; those without an isKids argument
     * inflate the regular layout.
     */
    public MovieCell(Context context) {
        this(context, null);
    }
    public MovieCell(Context context, boolean isKids) {
        this (context, null, 0, isKids);
    }


    public MovieCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public MovieCell(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, 0, false);
    }

    /**
     * Both layouts are inflated into this view, so each findViewById below needs its id present in
     * both. The Handler is bound to the constructing thread's looper and carries the selected and
     * unselected Runnables.
     */
    public MovieCell(Context context, AttributeSet attrs, int defStyleAttr, boolean isKids) {
        super(context, attrs, defStyleAttr);

        this.isKids = isKids;

        postMessage = new Handler();
        if (isKids) {
            inflate(context, R.layout.view_cell_movie_kids, this);

        } else {
            inflate(context, R.layout.view_cell_movie, this);
        }



        setCardElevation(7f);
        setUseCompatPadding(false);


        global = (RelativeLayout) findViewById(R.id.cell_global);
        mainImage = (ImageView) findViewById(R.id.mainImage);
        main_title = (TextView) findViewById(R.id.main_title);
        new_avalable = (TextView) findViewById(R.id.new_available);
        // Read straight after lookup, before setData or the tagline code can swap in a coloured
        // background.
        defaultBadgeBackground = new_avalable.getBackground();
        main_subtitle = (TextView)findViewById(R.id.main_subtitle);
        borderImage = (CardView) findViewById(R.id.borderImage);
        play_image = (ImageView) findViewById(R.id.play_image);
        ResourcesCompat.getFont(context, R.font.gotham_bold);
        backImage = (ImageView) findViewById(R.id.backImage);
        serieImage = (ImageView) findViewById(R.id.serieImage);
        filterImage = (ImageView) findViewById(R.id.filterImage);
        progress = (FrameLayout) findViewById(R.id.progress);
        background_progress = (FrameLayout) findViewById(R.id.background_progress);
        if(SettingsManager.isKidsMode()) {
            main_title.setTypeface(gotham_medium);
        } else {
            main_title.setTypeface(gotham_book);
        }

        main_subtitle.setTypeface(gotham_medium);
        new_avalable.setTypeface(gotham_medium);
        new_avalable.setVisibility(GONE);
        // The badge text comes from the localisation table under cw.premiere.label; setData
        // reloads it because the tagline path may overwrite it.
        new_avalable.setText(((HBOApplication) mContext.getApplicationContext()).getLocals().getText("cw.premiere.label"));
    }

    /**
     * Swaps the border foreground between the selected and empty drawables. The play icon is only
     * ever shown here, never hidden, and only when the view holds focus and the item is playable
     * or a Watched_Item.
     */
    public void setItemSelected(boolean select) {
        isSelect = select;
        borderImage.setForeground(mContext.getResources().getDrawable(select ? R.drawable.movie_cell_selected : R.drawable.btn_emptyborder));
        if(hasFocus() && select && (isToPlay || (getItem() instanceof Watched_Item)))
            play_image.setVisibility(VISIBLE);
    }

    @Override
    protected void onAttachedToWindow() {
        // Each registration here is paired with a removal in onDetachedFromWindow.
        SettingsManager.addKidsModeListener(listener);
        super.onAttachedToWindow();

        // Only selectable cells follow the row and episode selection broadcasts.
        if(isSelectable) {
            HBOBaseRowAdapter.addHBOItemSelectedListener(selectedListener);
            EpisodeHorizontalGridAdapter.addHBOEpisodeSelectedListener(episodeSelectedListener);
        }

        if(SettingsManager.isKidsMode() && new_avalable != null)
            new_avalable.setVisibility(GONE);


    }

    @Override
    protected void onDetachedFromWindow() {
        SettingsManager.removeKidsModeListener(listener);
        HBOBaseRowAdapter.removeHBOItemSelectedListener(selectedListener);
        EpisodeHorizontalGridAdapter.removeHBOEpisodeSelectedListener(episodeSelectedListener);

        super.onDetachedFromWindow();
    }

    /**
     * True makes the progress bar appear at bind time and stay through focus changes; false lets
     * it appear only while focused and selected.
     */
    boolean isProgressToShow = false;
    public void setData(Item item, HBOCardInterfaceListener listener, boolean showBar) {
        isProgressToShow = showBar;
        setData(item, listener);
    }
    /**
     * Clears everything a previous bind may have set, then takes one of three paths: next-episode
     * lookup, series header lookup or direct bind; each ends in setCurentItem.
     */
    @Override
    public void setData(Item item, HBOCardInterfaceListener listener) {
        if (pageDisposable != null) {
            pageDisposable.dispose();
        }
        new_avalable.setVisibility(GONE);
        new_avalable.setText(((HBOApplication) mContext.getApplicationContext()).getLocals().getText("cw.premiere.label"));
        new_avalable.setBackground(defaultBadgeBackground);
        mItem = item;
        background_progress.setVisibility(GONE);
        progress.setVisibility(GONE);
        serieImage.setImageBitmap(null);
        main_subtitle.setVisibility(GONE);
        play_image.setVisibility(GONE);
        main_title.setTextColor(SettingsManager.isKidsMode() ? mContext.getResources().getColor(R.color.Blue) : mContext.getResources().getColor(R.color.White));
        main_subtitle.setTextColor(SettingsManager.isKidsMode() ? mContext.getResources().getColor(R.color.Blue) : mContext.getResources().getColor(R.color.White));
        // Selection is recomputed from itemPosition and selectedPosition, so a rebound cell shows
        // the current row selection before any network reply.
        setItemSelected((isSelectable) && (itemPosition == selectedPosition));
        this._callback = listener;

        // The lambda reads _callback at click time, so a later setData with another listener takes
        // effect without a new click listener.
        setOnClickListener(v -> {
            if (_callback != null) {
                _callback.onClickedEvent(getItem());
            }
        });
        // A watched series episode counts as finished past 95 percent of its duration or within 15
        // units of the end. Example: duration 100, bookmark 90: the 95 percent threshold is 95 and
        // fails, but 90 > 85 holds, so the next episode is looked up.
        if(mItem != null && mItem.getSeries() != null && mItem instanceof Watched_Item && (mItem.getBookmark() > ((mItem.getDuration() * 95) / 100) || mItem.getBookmark() > (mItem.getDuration() - 15))) {
            // Cleared up front so the finished episode's artwork does not linger while the request
            // runs.
            mainImage.setImageDrawable(null);
            serieImage.setImageDrawable(null);
            // A null or failed reply binds the stored item with nextItem false; only a real next
            // episode is bound with nextItem true.
            pageDisposable = getNextEpisode(mItem).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(watched_item -> {
                if(watched_item == null) {
                    setCurentItem(mItem, listener,false);
                } else {
                    setCurentItem(watched_item, listener, true);
                }
            }, e -> {
                setCurentItem(mItem, listener,false);
                e.printStackTrace();
            });
        } else if(mItem != null && mItem.getSeries() != null && mItem instanceof Watched_Item && ((Watched_Item)mItem).getSerieItem() == null) {
            // Fetches the item's parent folder page, then that page header's parent page, whose
            // header is the series; a page without a header is passed through as is.
            pageDisposable = ((HBOApplication) mContext.getApplicationContext()).getHBOClient().getPage(mItem.getParentFolderUri()).toObservable().flatMap(channel -> {
                if (channel != null && channel.getHeader() != null) {
                    return ((HBOApplication) mContext.getApplicationContext()).getHBOClient().getPage(channel.getHeader().getParentFolderUri(), true, false).toObservable();
                }
                return Observable.just(channel);
            }).subscribe(channel -> {
                // The series header is cached on the item, so a later bind of the same item takes
                // the direct path; binding happens whether or not the lookup succeeded.
                if(channel != null)
                    ((Watched_Item) mItem).setSerieItem(channel.getHeader());
                setCurentItem(mItem, listener,false);
            }, e -> {
                setCurentItem(mItem, listener,false);
                e.printStackTrace();
            });
        } else {
            setCurentItem(mItem, listener, false);
        }

    }

    /**
     * Binds one item. nextItem marks an episode from getNextEpisode: its bookmark is reset and the
     * badge follows its publication date. Then come the tagline badge, placeholder, artwork,
     * title, progress bar and focus handler, and the focused path is replayed if the view already
     * has focus.
     */
    private void setCurentItem(Item item, HBOCardInterfaceListener listener, boolean nextItem) {

        // Stored through the base class, so every later getItem() call and callback sees this
        // item.
        setCurrentItem(item);

        if(nextItem) {
            // The next episode is unstarted, so the previous episode's bookmark must not drive its
            // bar or filter.
            getItem().setBookmark(0);

            setOnFocusChangeListener((v, hasFocus) -> {
                postMessage.removeCallbacksAndMessages(null);

                focused = hasFocus;
                if (hasFocus) {

                    setItemSelected((isSelectable) && (itemPosition == selectedPosition));

                    play_image.setVisibility(VISIBLE);

                    if (_callback != null) {
                        _callback.onFocusedEvent(this);
                        _callback.onSelectEvent(getItem());
                    }

                    postMessage.post(selected);


                    if(!isProgressToShow) {

                        //Barra Progreso
                        if (isSelected() && getItem().getBookmark() > 0 && (getItem() instanceof Watched_Item || isToPlay)) {

                            if (getItem().getBookmark() > ((getItem().getDuration() * 5) / 100)) {
                                float percent = (float) getItem().getBookmark() / (float) getItem().getDuration();

                                if (percent >= 1.0F) {
                                    percent = 1.0F;
                                }

                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progress.getLayoutParams();

                                if (getItem().getBookmark() <= ((getItem().getDuration() * 95) / 100)) {
                                    layoutParams.width = (int) (Tools.pxFromDp(mContext, 160) * percent);
                                } else {
                                    layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                                }

                                progress.setLayoutParams(layoutParams);
                                background_progress.setVisibility(VISIBLE);
                                progress.setVisibility(VISIBLE);
                            }

                        }
                    }

                    if (getItem().getEpisodeInSeason() > 0 && getItem().getSeason() > 0) {
                        main_subtitle.setText(((HBOApplication)mContext.getApplicationContext()).getLocals().getText("series.seasonEpisode.short").replace("{season}", getItem().getSeason() + "").replace("{episode}", getItem().getEpisodeInSeason() + ""));
                        main_title.setMaxLines(1);
                        if (getItem() instanceof Watched_Item) {
                            main_subtitle.setVisibility(VISIBLE);
                        }
                    }

                } else {
                    play_image.setVisibility(GONE);

                    postMessage.post(unselected);

                    if(!isProgressToShow) {
                        background_progress.setVisibility(INVISIBLE);
                        progress.setVisibility(INVISIBLE);
                    }
                }
                if(isToPlay){
                    if (getItem().getBookmark() > ((getItem().getDuration() * 95) / 100)) {
                        filterImage.setVisibility(VISIBLE);
                    } else {
                        filterImage.setVisibility(INVISIBLE);
                    }
                }
            });

            if (isSelect && isToPlay && hasFocus())
                play_image.setVisibility(VISIBLE);

            // For a next episode outside kids mode, the badge shows when pubDate is less than
            // 1382400000 milliseconds before now; INVISIBLE keeps its layout space, unlike GONE.
            if (!SettingsManager.isKidsMode() && new Date().getTime() - getItem().getPubDate().getTime() < 1382400000) {
                new_avalable.setVisibility(VISIBLE);
            } else {
                new_avalable.setVisibility(INVISIBLE);
            }

            // Season and episode subtitle only when both numbers are positive; the title drops to
            // one line to make room.
            if (isSelect && getItem().getEpisodeInSeason() > 0  && getItem().getSeason() > 0) {
                main_subtitle.setText(((HBOApplication)mContext.getApplicationContext()).getLocals().getText("series.seasonEpisode.short").replace("{season}", getItem().getSeason()+"").replace("{episode}",getItem().getEpisodeInSeason()+""));
                main_title.setMaxLines(1);
                if (getItem() instanceof Watched_Item) {
                    main_subtitle.setVisibility(VISIBLE);
                }
            }

        }

        // Tagline badge: line3 splits on "::" into label, start date, end date and optional
        // colour. It runs only outside kids mode, for items that are not Watched_Item and whose
        // badge is not already visible.
        boolean shown = false;
        if (!SettingsManager.isKidsMode()) {
            if(!(getItem() instanceof Watched_Item) && new_avalable.getVisibility() != View.VISIBLE && !SettingsManager.isKidsMode()) {
                if (getItem().getTagline() != null && getItem().getTagline().getLine3() != null) {
                    // Needs at least three segments; with fewer, shown stays false and the badge
                    // is hidden below.
                    if (getItem().getTagline().getLine3().split("::").length > 2) {
                        String dateFromString = getItem().getTagline().getLine3().split("::")[1];
                        String toDateString = getItem().getTagline().getLine3().split("::")[2];
                        long now = System.currentTimeMillis();

                        Date dateFrom = null;
                        Date toDate = null;

                        try {
                            // Each bound is parsed on its own; a parse failure leaves that bound
                            // null, which widens the window instead of hiding the badge.
                            dateFrom = ((HBOApplication)mContext.getApplicationContext()).getHotLabelDateFormatt().parse(dateFromString);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        try {
                            toDate = ((HBOApplication)mContext.getApplicationContext()).getHotLabelDateFormatt().parse(toDateString);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // Shown when neither date parses, or when now lies within the given bounds
                        if (toDate == null && dateFrom == null) {
                            shown = true;
                        } else if (toDate == null) {
                            // Only the start parsed: shown once now passes it, with no end.
                            shown = now > dateFrom.getTime();
                        } else if (dateFrom == null) {
                            shown = now < toDate.getTime();
                        } else {
                            // Both bounds are exclusive, so at exactly the start or end
                            // millisecond the badge stays hidden.
                            shown = now < toDate.getTime() && now > dateFrom.getTime();
                        }

                    }

                    // A fourth segment recolours a mutated copy of the badge drawable, leaving
                    // other users of that drawable unchanged. A colour Color.parseColor rejects,
                    // or a drawable that is not a GradientDrawable, hides the badge.
                    if (shown && getItem().getTagline().getLine3().split("::").length > 3) {
                        String color = getItem().getTagline().getLine3().split("::")[3].trim();
                        Drawable drawable = mContext.getDrawable(R.drawable.new_episode_notif_background).mutate();

                        try {
                            int c = Color.parseColor(color);

                            ((GradientDrawable) drawable).setColor(c);
                            new_avalable.setBackground(drawable);

                        } catch (Exception e) {
                            e.printStackTrace();
                            shown = false;
                        }
                    }

                    if(shown) {
                        // The first segment is the label; an empty label hides the badge even when
                        // the date window matched.
                        String t = getItem().getTagline().getLine3().split("::")[0].split("::")[0];

                        if (t != null && !t.isEmpty()) {
                            new_avalable.setText(t.split("::")[0]);
                            new_avalable.setVisibility(View.VISIBLE);
                        } else {
                            new_avalable.setText("");
                            new_avalable.setVisibility(View.GONE);
                        }

                    } else {
                        new_avalable.setVisibility(View.GONE);
                    }

                }
            }
        }

        if (isSelect && isToPlay && hasFocus()) {
            play_image.setVisibility(VISIBLE);
        }

        // Resetear Imagen Principal
        if (main_title != null) {
            main_title.setText("");
        }
        // backImage holds a placeholder under mainImage until artwork loads; kids mode and
        // isNordic() together pick one of four drawables.
        mainImage.setImageBitmap(null);
        if(SettingsManager.isKidsMode()) {
            if (!((HBOApplication) mContext.getApplicationContext()).isNordic()) {
                this.backImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.image_hbo_esp_kid_thumbnail_placeholder));
            } else {
                this.backImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.image_hbo_nor_kid_thumbnail_placeholder));
            }
        } else {
            if (!((HBOApplication) mContext.getApplicationContext()).isNordic()) {
                this.backImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.image_hbo_esp_thumbnail_placeholder));
            } else {
                this.backImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.image_hbo_nor_thumbnail_placeholder));
            }
        }

        setBackground(null);

        if (getItem() != null) {
            // Watched items prefer the series header's standardShelf thumbnail and fall back to
            // their own.
            if (getItem() instanceof Watched_Item) {
                if (isFocused() && isToPlay) {
                    play_image.setVisibility(VISIBLE);
                } else {
                    play_image.setVisibility(GONE);
                }

                if (((Watched_Item)getItem()).getSerieItem() != null && ((Watched_Item)getItem()).getSerieItem().getThumbnail(ThumbnailProfiles.standardShelf) != null) {
                    setAiringImage(((Watched_Item)getItem()).getSerieItem().getThumbnail(ThumbnailProfiles.standardShelf).getUrl());
                } else if (getItem().getThumbnail(ThumbnailProfiles.standardShelf) != null) {
                    setAiringImage(getItem().getThumbnail(ThumbnailProfiles.standardShelf).getUrl());
                }

                // Etiquetar Miniatura con titulo
                if (this.main_title != null) {
                    this.main_title.setText(getTitle(getItem(), nextItem));
                }


                if (getItem().getEpisodeInSeason() > 0 && getItem().getSeason() > 0) {
                    main_subtitle.setText(((HBOApplication)mContext.getApplicationContext()).getLocals().getText("series.seasonEpisode.short").replace("{season}", getItem().getSeason() + "").replace("{episode}", getItem().getEpisodeInSeason() + ""));
                }

                // Two title lines while unfocused; the focus paths cut it to one to leave room for
                // the subtitle.
                main_title.setMaxLines(2);
                // Only sizes the bar; visibility is left to the focus handler or the
                // isProgressToShow block. Example: bookmark 600 of 2400 gives percent 0.25, a
                // quarter of 160dp in pixels; past 95 percent it fills the parent.
                if (getItem().getBookmark() > 0) {

                        // Both a content object and a positive duration are required, so the
                        // division never runs on zero.
                        if(getItem().getContent()!= null && getItem().getDuration() > 0) {

                            float percent = (float) getItem().getBookmark() / (float) getItem().getDuration();
                            if (percent >= 1.0F) {
                                percent = 1.0F;
                            }

                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progress.getLayoutParams();
                            if (getItem().getBookmark() <= ((getItem().getDuration() * 95) / 100)) {
                                layoutParams.width = (int) (Tools.pxFromDp(mContext, 160) * percent);
                            } else {
                                layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                            }

                            progress.setLayoutParams(layoutParams);
                        }

                }
            } else {
                // Etiquetar Miniatura con titulo
                if (getItem().getThumbnail(ThumbnailProfiles.standardShelf) != null) {
                    setAiringImage(getItem().getThumbnail(ThumbnailProfiles.standardShelf).getUrl());
                }
                if (this.main_title != null) {
                    this.main_title.setText(getTitle(getItem(), nextItem));
                }

                main_title.setMaxLines(2);
            }

            // With showBar set, the bar shows at bind time once bookmark passes 5 percent:
            // duration 2400 needs more than 120. percent stays 0 without content or duration,
            // giving a zero-width bar.
            if(isProgressToShow) {
                if (getItem().getBookmark() > 0
                        && (getItem() instanceof Watched_Item || isToPlay))
                {
                    if(getItem().getBookmark() > ((getItem().getDuration() * 5)/100)) {
                        float percent = 0F;

                        if(getItem().getContent()!= null && getItem().getDuration() > 0) {
                            percent = (float) getItem().getBookmark() / (float) getItem().getDuration();
                        }

                        if (percent >= 1.0F) {
                            percent = 1.0F;
                        }

                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progress.getLayoutParams();
                        if (getItem().getBookmark() <= ((getItem().getDuration() * 95) / 100)) {
                            layoutParams.width = (int) (Tools.pxFromDp(mContext, 160) * percent);
                        } else {
                            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                        }

                        progress.setLayoutParams(layoutParams);
                        background_progress.setVisibility(VISIBLE);
                        progress.setVisibility(VISIBLE);
                    }
                }
            }
            // The filter overlay marks items past 95 percent, the same threshold that sends the
            // bar to full width.
            if(getItem().getBookmark() > ((getItem().getDuration() * 95) / 100) && (getItem() instanceof Watched_Item || isToPlay)){
                filterImage.setVisibility(VISIBLE);
            } else {
                filterImage.setVisibility(INVISIBLE);
            }
        }

        // Focus handler: on gaining focus it reselects, notifies _callback and posts selected; on
        // losing it, it hides the play icon and posts unselected.
        setOnFocusChangeListener((v, hasFocus) -> {
            // Together with the focused check in each Runnable, this keeps a fast focus in and out
            // from applying a stale look.
            postMessage.removeCallbacksAndMessages(null);
            focused = hasFocus;
            if (hasFocus) {
                setItemSelected((isSelectable) && (itemPosition == selectedPosition));

                if(getItem() instanceof Watched_Item && isToPlay)
                    play_image.setVisibility(VISIBLE);

                if (_callback != null) {
                    _callback.onFocusedEvent(this);
                    _callback.onSelectEvent(getItem());
                }
                postMessage.post(selected);


                // Without showBar, the bar shows only while focused, selected and past 5 percent;
                // losing focus hides it with INVISIBLE.
                if(!isProgressToShow) {

                    //Barra Progreso
                    if (isSelected() && getItem().getBookmark() > 0
                            && (getItem() instanceof Watched_Item || isToPlay))
                    {
                        if(getItem().getBookmark() > ((getItem().getDuration() * 5)/100)) {
                            float percent = (float) getItem().getBookmark() / (float) getItem().getDuration();
                            if (percent >= 1.0F) {
                                percent = 1.0F;
                            }

                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progress.getLayoutParams();

                            if (getItem().getBookmark() <= ((getItem().getDuration() * 95) / 100)) {
                                layoutParams.width = (int) (Tools.pxFromDp(mContext, 160) * percent);
                            } else {
                                layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                            }

                            progress.setLayoutParams(layoutParams);
                            background_progress.setVisibility(VISIBLE);
                            progress.setVisibility(VISIBLE);
                        }
                    }
                }




            } else {
                play_image.setVisibility(GONE);

                postMessage.post(unselected);


                if(!isProgressToShow) {
                    background_progress.setVisibility(INVISIBLE);
                    progress.setVisibility(INVISIBLE);
                }
            }
            // Only playable content refreshes the filter on focus; other items keep the value set
            // during binding.
            if(isToPlay){
                if(getItem().getBookmark() > ((getItem().getDuration() * 95) / 100)) {
                    filterImage.setVisibility(VISIBLE);
                } else {
                    filterImage.setVisibility(INVISIBLE);
                }
            }
        });

        // A rebound view may already hold focus, and no focus change would fire, so the focused
        // path runs here directly.
        if (hasFocus()) {
            setItemSelected(true);

            requestFocus();
            if (_callback != null) {
                _callback.onFocusedEvent(this);
                _callback.onSelectEvent(getItem());
            }

            postMessage.post(selected);


            if (getItem().getThumbnail(ThumbnailProfiles.standardShelf) != null) {
                // The item's own thumbnail goes to serieImage, apart from the artwork passed to
                // setAiringImage during binding.
                setAiringImage(getItem().getThumbnail(ThumbnailProfiles.standardShelf).getUrl(), serieImage,false);
            }


            if (getItem().getEpisodeInSeason() > 0 && getItem().getSeason() > 0) {
                main_subtitle.setText(((HBOApplication)mContext.getApplicationContext()).getLocals().getText("series.seasonEpisode.short").replace("{season}", getItem().getSeason() + "").replace("{episode}", getItem().getEpisodeInSeason() + ""));
                main_title.setMaxLines(1);
                if (getItem() instanceof Watched_Item) {
                    main_subtitle.setVisibility(VISIBLE);
                }
            }

        }
    }
    /**
     * Watched items and next episodes take the series name, or the title when series is null.
     * Other items take their own title, prefixed by a two-digit episode number and two spaces:
     * episode 7 titled Pilot gives "07  Pilot", episode 12 gives "12  Pilot".
     */
    private String getTitle(Item item, boolean nextItem){
        String title = (item instanceof Watched_Item || nextItem)
                ? (item.getSeries() != null ? item.getSeries() : item.getTitle())
                : item.getTitle();
        String episode = "";
        if (!(item instanceof Watched_Item) && !nextItem && item.getEpisodeInSeason() > 0) {
            episode += ""
                    + (item.getEpisodeInSeason() < 10 ? "0" : "")
                    + item.getEpisodeInSeason() + "  ";
        }
        return episode + title;
    }
    /**
     * Latest focus state from the handler; both Runnables check it, so one posted before a later
     * focus change does nothing.
     */
    private boolean focused = false;
    private Handler postMessage;
    /**
     * Applies the focused look: selected border and scale-up, plus for a Watched_Item the episode
     * thumbnail, play icon, progress bar past 5 percent and one-line title with subtitle.
     */
    private Runnable selected = () -> {
        if(!focused)
            return;

        isSelect = true;

        if(isToPlay && hasFocus()) {
            play_image.setVisibility(VISIBLE);
        }

        borderImage.setForeground(mContext.getResources().getDrawable(R.drawable.movie_cell_selected));


        if (getItem() instanceof Watched_Item) {

            if (((Watched_Item) getItem()).getSerieItem() != null && getItem().getThumbnail(ThumbnailProfiles.standardShelf) != null) {
                this.serieImage.setVisibility(VISIBLE);
                setAiringImage(getItem().getThumbnail(ThumbnailProfiles.standardShelf).getUrl(), serieImage, false);
            }

            if(hasFocus()) {
                play_image.setVisibility(VISIBLE);
            }

            // Only visibility changes here; the width was set during binding or by the focus
            // handler.
            if (getItem().getBookmark() > 0 && getItem().getBookmark() > (getItem().getDuration() * 5) / 100) {
                background_progress.setVisibility(VISIBLE);
                progress.setVisibility(VISIBLE);
            }

            if (getItem().getEpisodeInSeason() > 0 && getItem().getSeason() > 0) {
                main_title.setMaxLines(1);
                if (getItem() instanceof Watched_Item) {
                    main_subtitle.setVisibility(VISIBLE);
                }
            }
        }

        setScaleX(SCALE_VALUE);
        setScaleY(SCALE_VALUE);
    };

    /**
     * Undoes selected: two-line title, cleared episode thumbnail, hidden subtitle and play icon,
     * normal scale. A selectable episode cell in a series keeps its border, so the chosen episode
     * stays marked.
     */
    private Runnable unselected = () -> {

        if(focused)
            return;
        this.main_title.setMaxLines(2);
        isSelect = false;

        if(!isEpisodeInSerie || !isSelectable)
            borderImage.setForeground(mContext.getResources().getDrawable(R.drawable.btn_emptyborder));

        serieImage.setImageBitmap(null);
        serieImage.setVisibility(GONE);
        main_subtitle.setVisibility(GONE);

        play_image.setVisibility(GONE);

        setScaleX(1.0F);
        setScaleY(1.0F);
    };

    @Override
    public void isContentToPlay(boolean toPlay) {
        isToPlay = toPlay;
    }

    /**
     * Selected only when the broadcast position equals this cell's itemPosition, so one event
     * selects one cell and deselects the rest.
     */
    private HBOBaseRowAdapter.HBOItemSelectedListener selectedListener = position ->
    {
        boolean selected = (position == itemPosition);
        setItemSelected(selected);
    };

    private EpisodeHorizontalGridAdapter.HBOEpisodeSelectedListener episodeSelectedListener = position ->
    {
        boolean selected = (position == itemPosition);
        setItemSelected(selected);
    };

    /**
     * Finds the episode after item. Its parent folder's items are indexed by episodeInSeason, so
     * episode 3 takes the entry at index 3. When the season has no such entry, the series page's
     * items are indexed by the season number the same way and that season's first item is taken.
     * With too few seasons it emits null, which setData answers by binding the original item.
     */
    private Observable<Watched_Item> getNextEpisode(Item item) {
        return ((HBOApplication) mContext.getApplicationContext()).getHBOClient().getPage(item.getParentFolderUri()).toObservable().flatMap(channel -> {
            if(channel.getItems().size() > item.getEpisodeInSeason()) {
                Watched_Item newWatchedItem = new Watched_Item(channel.getItems().get(item.getEpisodeInSeason()));
                // Reuses the cached series header when present; otherwise one more request fetches
                // it from the channel header's parent folder.
                if(((Watched_Item) item).getSerieItem() != null) {
                    newWatchedItem.setSerieItem(((Watched_Item) item).getSerieItem());
                    return Observable.just(newWatchedItem);
                } else {
                    return ((HBOApplication) mContext.getApplicationContext()).getHBOClient().getPage(channel.getHeader().getParentFolderUri(), true, false).toObservable().flatMap(serie -> {
                        newWatchedItem.setSerieItem(serie.getHeader());
                        return Observable.just(newWatchedItem);
                    });
                }
            } else {
                return ((HBOApplication) mContext.getApplicationContext()).getHBOClient().getPage(channel.getHeader().getParentFolderUri(), true, false).toObservable().flatMap(serie -> {
                    // Checks the series page, its item list and the season index before taking the
                    // season link.
                    if(serie != null && serie.getItems() != null && serie.getItems().size() > item.getSeason()) {
                        return ((HBOApplication) mContext.getApplicationContext()).getHBOClient().getPage(serie.getItems().get(item.getSeason()).getLink()).toObservable().flatMap(season -> {
                            Watched_Item newWatchedItem = new Watched_Item(season.getItems().get(0));
                            newWatchedItem.setSerieItem(serie.getHeader());
                            return Observable.just(newWatchedItem);
                        });
                    }
                    return Observable.just(null);
                });
            }
        });
    }
}

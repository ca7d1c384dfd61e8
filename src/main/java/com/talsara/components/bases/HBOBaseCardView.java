/*
 * Base card that loads a remote image into an ImageView through the application's shared Volley
 * ImageLoader and retries until a bitmap arrives. setAiringImage stores the URL, target view and
 * flag in fields, so a Handler-posted runnable can call it again one second after an error or an
 * empty response. Detaching cancels both the retry and the request. Attaching restarts any load
 * that had not delivered a bitmap, then fades in mainImage if it was left transparent.
 */
package com.talsara.components.bases;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.talsara.HBOApplication;
import com.talsara.R;
import com.talsara.models.Item;

public class HBOBaseCardView extends CardView
{
    protected Context mContext;
    protected HBOCardInterfaceListener _callback;

    protected Item currentItem;
    protected Typeface gotham_book;
    protected Typeface gotham_medium;
    protected ImageLoader.ImageContainer mAiringImgContainer = null;
    protected ImageLoader mImageLoader;

    protected boolean isToPlay = false;
    public int selectedPosition  = -1;
    public int itemPosition = 0;
    public boolean isSelectable = false;

    protected ImageView mainImage;
    private boolean mAttachedToWindow;

    private Handler imageRefresh;
    private String _url;
    private ImageView _v;
    private boolean _saveData;
    /**
     * Re-runs the last load with the stored URL, view and flag; it is posted only from the load
     * callbacks below.
     */
    private Runnable updateImage = () -> setAiringImage(_url, _v, _saveData);

    public HBOBaseCardView(Context context) {
        this(context, null);
    }
    public HBOBaseCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public HBOBaseCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        HBOApplication app = (HBOApplication) context.getApplicationContext();
        mImageLoader = app.getImageLoader();
        gotham_book = ResourcesCompat.getFont(context, R.font.gotham_book);
        gotham_medium = ResourcesCompat.getFont(context, R.font.gotham_medium);
        mContext = context;
        setFocusable(true);
        setFocusableInTouchMode(true);

        setBackground(null);
    }

    public Item getItem() {
        return currentItem;
    };
    public void setCurrentItem(Item item) {
        currentItem = item;
    };

    public void setItemPosition(int position) {
        itemPosition = position;
    }

    public int getItemPosition() {
        return itemPosition;
    }

    public void setSelectable(boolean bool) { isSelectable = bool; }
    public void setSelectedPosition(int pos) {selectedPosition = pos;}

    protected void setAiringImage(final String imageURL) {
        setAiringImage(imageURL, mainImage, true);
    }

    /**
     * Loads imageURL into imageView; a null URL cancels any pending retry and clears the stored
     * retry state without requesting anything.
     */
    protected void setAiringImage(final String imageURL, final ImageView imageView, boolean saveData) {
        if (imageRefresh != null) {
            imageRefresh.removeCallbacks(updateImage);
            imageRefresh = null;
        }

        // An in-flight request is cancelled only when it targets the same view with a different
        // URL, so a repeat call for the same URL keeps the existing request.
        if (mAiringImgContainer != null && _v == imageView && !mAiringImgContainer.getRequestUrl().equals(imageURL)) {
            mAiringImgContainer.cancelRequest();
            mAiringImgContainer = null;
        }

        // The no-argument Handler binds to the calling thread's Looper, so loads must start on a
        // thread that has one, normally the main thread.
        imageRefresh = new Handler();
        if (imageURL != null) {
            _url = imageURL;
            _v = imageView;
            _saveData = saveData;
            mAiringImgContainer = mImageLoader.get(imageURL, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer containerImage, boolean b) {
                    // Volley's ImageLoader calls onResponse at once with a null bitmap when the
                    // image is not cached yet; that case takes the retry branch, and the real
                    // bitmap arrives in a later call.
                    if (containerImage.getBitmap() != null) {
                        imageView.setImageBitmap(containerImage.getBitmap());
                        // Clears the retry state only if no newer load has moved _v to another
                        // view, so a reattach does not reload an image already shown.
                        if (_v == imageView) {
                            _url = null;
                            _v = null;
                        }
                    } else if (imageRefresh != null) {
                        imageRefresh.postDelayed(updateImage, 1000);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (imageRefresh != null) {
                        imageRefresh.postDelayed(updateImage, 1000);
                    }
                }
            });
        } else {
            _url = null;
            _v = null;
        }
    }

    protected void fadeInImg(ImageView airingImage) {
        if (mAttachedToWindow) {
            // Starts fully transparent and animates to opaque over the platform's short animation
            // time; while detached the view is left as it is.
            airingImage.setAlpha(0f);
                int mShortAnimationDuration = getResources().getInteger(
                    android.R.integer.config_shortAnimTime);

            airingImage.animate().
                            alpha(1f).
                            setDuration(mShortAnimationDuration);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttachedToWindow = true;
        // Both fields stay set after a load that never delivered a bitmap, so reattaching restarts
        // that load.
        if (_url != null && _v != null) {
            setAiringImage(_url, _v, _saveData);
        }
        if (mainImage != null && mainImage.getAlpha() == 0f) {
            fadeInImg(mainImage);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Resetting alpha to 1 keeps a cancelled fade from leaving the image invisible when the
        // card is reused.
        mAttachedToWindow = false;
        if (imageRefresh != null) {
            imageRefresh.removeCallbacks(updateImage);
            imageRefresh = null;
        }
        if (mainImage != null) {
            mainImage.animate().cancel();
            mainImage.setAlpha(1f);
        }
        if (mAiringImgContainer != null)
            mAiringImgContainer.cancelRequest();
        super.onDetachedFromWindow();
    }

    public void isContentToPlay(boolean value) {
        isToPlay = value;
    }

    /**
     * Empty in this base class; binding the item and callback is left to overriding classes.
     */
    public void setData(Item value,
                        HBOCardInterfaceListener callback) {}

    public interface HBOCardInterfaceListener
    {
        void onClickedEvent(final Item item);
        /**
         * CarouselGridView passes its own row view here instead of the focused card.
         */
        void onFocusedEvent(View view);
        void onSelectEvent(final Item item);
    }

    public interface HBOWatchEditInterfaceListener{
        void onClickedEvent();
        void onFocusedEvent();
    }
}

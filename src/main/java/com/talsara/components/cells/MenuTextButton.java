/*
 * A focusable text button for menus whose look follows three states: inactive (unfocused and not
 * selected), focused, and active (unfocused after being selected). Clicks and focus changes drive
 * these states. A click forwards to the card listener and marks the button selected; gaining focus
 * notifies both listeners and applies the focused look; losing focus picks the active or inactive
 * look from the selected and selectable flags. setData configures a normal menu entry, while
 * setEditData turns the button into a watchlist edit/done toggle that never shows the active look.
 * Each look has a kids variant, chosen by isKid.
 */
package com.talsara.components.cells;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.talsara.HBOApplication;
import com.talsara.R;
import com.talsara.components.bases.HBOBaseCardView;

public class MenuTextButton extends HBOBaseCardView {
    private Context mContext;

    private TextView button_text;
    private LinearLayout button_main_layout;

    /**
     * Set per button in setData rather than read from global settings; it makes the three style
     * methods use the child drawables.
     */
    private boolean isKid = false;
    /**
     * Set by a click or by isSelected(boolean); setData does not reset it.
     */
    private boolean isSelected = false;
    /**
     * When false, a selected button still falls back to the inactive look when it loses focus.
     */
    private boolean isSelectable = true;

    private HBOCardInterfaceListener callbacks;
    private HBOWatchEditInterfaceListener watchlistCallback;



    public MenuTextButton(@NonNull Context context) {
        this(context, null);
    }

    public MenuTextButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuTextButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.button_menu_text, this);
        this.mContext = context;
        setCardElevation(7);
        setUseCompatPadding(false);
        setFocusable(true);
        setFocusableInTouchMode(true);

        button_main_layout = findViewById(R.id.button_main_layout);
        button_text = findViewById(R.id.button_text);
        button_text.setTypeface(ResourcesCompat.getFont(context, R.font.gotham_medium));

        setOnClickListener(v -> {
            if(callbacks != null) {
                // The click reports no item; the listener receives null.
                callbacks.onClickedEvent(null);
            }
            // The selection shows visually only when focus later leaves, through the blur branch
            // below.
            isSelected = true;
        });

        setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus) {
                if(callbacks != null) {
                    callbacks.onFocusedEvent(v);
                }

                if(watchlistCallback != null) {
                    watchlistCallback.onFocusedEvent();
                }
                focused();
            } else {
                // Example: a selectable button that was clicked shows active_unfocused (blue text
                // on the selected background) when focus moves away; the same button with
                // selectable false shows inactive_unfocused.
                if(isSelected && isSelectable) {
                    active_unfocused();
                } else {
                    inactive_unfocused();
                }
            }
        });
    }

    public void setData(String text, boolean isKid, boolean selectable, HBOCardInterfaceListener callback) {
        button_text.setText(text);
        this.isKid = isKid;
        this.isSelectable = selectable;
        this.callbacks = callback;
        // Applies the inactive look even if isSelected is still true from an earlier click; the
        // look changes again on the next focus change.
        inactive_unfocused();
    }

    public void setEditData(boolean isSelectEnabled, HBOWatchEditInterfaceListener callback) {
        // Forcing isSelectable off means the edit toggle never shows the active look on blur.
        isSelectable = false;
        watchlistCallback = callback;


        // The label comes from the application's localized texts: the done key when selection is
        // enabled, the edit key otherwise.
        button_text.setText((isSelectEnabled)?((HBOApplication)mContext.getApplicationContext()).getLocals().getText("doneWatchlist.button"):((HBOApplication)mContext.getApplicationContext()).getLocals().getText("editWatchlist.button"));
    }

    public void setTitle(String title) {
        button_text.setText(title);
    }

    public String getTitle() {
        return button_text.getText().toString();
    }

    /**
     * Only changes the flag; the look updates on the next loss of focus.
     */
    public void isSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    private void inactive_unfocused() {
        if (isKid) {
            // Context.getColor and getDrawable exist from API 23 (M); older devices reach the same
            // resources through Resources.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                button_text.setTextColor(mContext.getColor(R.color.Blue));
                button_main_layout.setBackground(mContext.getDrawable(R.drawable.btn_unfocused_child));
            } else {
                button_text.setTextColor(mContext.getResources().getColor(R.color.Blue));
                button_main_layout.setBackground(mContext.getResources().getDrawable(R.drawable.btn_unfocused_child));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                button_text.setTextColor(mContext.getColor(R.color.White60));
                button_main_layout.setBackground(mContext.getDrawable(R.drawable.btn_unfocused));
            } else {
                button_text.setTextColor(mContext.getResources().getColor(R.color.White60));
                button_main_layout.setBackground(mContext.getResources().getDrawable(R.drawable.btn_unfocused));
            }
        }
    }

    /**
     * Focus uses white text in both modes; only the background drawable differs.
     */
    private void focused() {
        if (isKid) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                button_text.setTextColor(mContext.getColor(R.color.White));
                button_main_layout.setBackground(mContext.getDrawable(R.drawable.btn_focused_child));
            } else {
                button_text.setTextColor(mContext.getResources().getColor(R.color.White));
                button_main_layout.setBackground(mContext.getResources().getDrawable(R.drawable.btn_focused_child));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                button_text.setTextColor(mContext.getColor(R.color.White));
                button_main_layout.setBackground(mContext.getDrawable(R.drawable.btn_focused));
            } else {
                button_text.setTextColor(mContext.getResources().getColor(R.color.White));
                button_main_layout.setBackground(mContext.getResources().getDrawable(R.drawable.btn_focused));
            }
        }
    }

    /**
     * Blue text in both modes; only the selected background differs between kids and regular.
     */
    private void active_unfocused() {
        if (isKid) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                button_text.setTextColor(mContext.getColor(R.color.Blue));
                button_main_layout.setBackground(mContext.getDrawable(R.drawable.btn_selected_child));
            } else {
                button_text.setTextColor(mContext.getResources().getColor(R.color.Blue));
                button_main_layout.setBackground(mContext.getResources().getDrawable(R.drawable.btn_selected_child));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                button_text.setTextColor(mContext.getColor(R.color.Blue));
                button_main_layout.setBackground(mContext.getDrawable(R.drawable.btn_selected));
            } else {
                button_text.setTextColor(mContext.getResources().getColor(R.color.Blue));
                button_main_layout.setBackground(mContext.getResources().getDrawable(R.drawable.btn_selected));
            }
        }
    }
}

/*
 * A header cell with a title and a MenuTextButton, used either as a hide/show kids-content toggle
 * (setData) or as an edit toggle (setEditData). The constructor loads both localized toggle labels
 * once, and the toggle decides the next label by comparing the current one against them.
 * setKidMode sets the title colour and shows or hides the button, and setLeftFocus controls
 * left-key navigation from the button.
 */
package com.talsara.components.cells;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.talsara.HBOApplication;
import com.talsara.R;
import com.talsara.components.bases.HBOBaseCardView;
import com.talsara.models.Item;
import com.talsara.screens.settings.SettingsManager;

public class VerticalListTopCell extends FrameLayout {

    private TextView title_text;
    private MenuTextButton button_submit;

    /**
     * The click handler compares the button title with hidekid, so the two labels must differ for
     * the toggle to alternate.
     */
    private String hidekid;
    private String showkid;

    protected Context mContext;
    private boolean isKids = false;

    public VerticalListTopCell(Context context) {
        this(context,null);
    }

    public VerticalListTopCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalListTopCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_vertical_list_top, this);

        title_text = (TextView) findViewById(R.id.title_text);
        button_submit = (MenuTextButton)findViewById(R.id.button_submit);

        Typeface gotham_book = ResourcesCompat.getFont(context, R.font.gotham_book);
        ResourcesCompat.getFont(context, R.font.gotham_medium);
        title_text.setTypeface(gotham_book);

        mContext = context;
        // The application context must be the app class, or the cast throws.
        hidekid = ((HBOApplication)context.getApplicationContext()).getLocals().getText("hideKidsContent.button");

        showkid = ((HBOApplication)mContext.getApplicationContext()).getLocals().getText("showKidsContent.button");
    }


    public String getTitle(){
        return button_submit.getTitle();
    }

    public void setData(String title,final boolean editMode) {

    }

    public void setData(String title, boolean hide_kids_status, final HBOBaseCardView.HBOCardInterfaceListener inter) {
        title_text.setText(title);

        // The show label is used when hide_kids_status is true or SettingsManager reports kids
        // content hidden. Example: false and not hidden gives the hide label.
        boolean showButton = false;
        if (!hide_kids_status && !SettingsManager.isIsKidsHidden(mContext))
            showButton = false;
        else
            showButton = true;

        button_submit.setData(showButton ? showkid : hidekid, false,false, new HBOBaseCardView.HBOCardInterfaceListener() {
            @Override
            public void onSelectEvent(Item item) {

            }
            @Override
            public void onClickedEvent(Item item) {

                // Flips the label by text comparison, then notifies the caller with a null item.
                if(button_submit.getTitle().equals(hidekid))
                    button_submit.setTitle(showkid);
                else
                    button_submit.setTitle(hidekid);

                if(inter != null)
                    inter.onClickedEvent(null);

            }
            @Override
            public void onFocusedEvent(View item) {

            }
        });
    }

    public void setEditData(String title, final boolean isEdit, final HBOBaseCardView.HBOWatchEditInterfaceListener inter) {
        title_text.setText(title);

        button_submit.setEditData(isEdit, inter);

        // isEdit is captured when this runs, so every click passes the same !isEdit until
        // setEditData is called again. inter is dereferenced without a null check, so it must be
        // non-null.
        button_submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                button_submit.setEditData(!isEdit, inter);
                inter.onClickedEvent();
            }
        });

        button_submit.setVisibility(View.VISIBLE);
    }

    /**
     * The title colour follows the global SettingsManager kids mode, not the kids_mode argument,
     * which only controls the button's visibility and is kept in isKids.
     */
    public void setKidMode(boolean kids_mode, boolean show_button) {

        isKids = kids_mode;
        if(SettingsManager.isKidsMode())
            title_text.setTextColor(getResources().getColor(R.color.Blue));
        else
            title_text.setTextColor(getResources().getColor(R.color.White));


        //The button is shown only when requested and not in kids content
        if(!show_button || kids_mode){
            if(button_submit!=null) {
                button_submit.setVisibility(View.GONE);
            }
        }else{
            if(button_submit!=null) {
                button_submit.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * False points left focus at the button itself, so pressing left keeps focus on it. True sets
     * the id to 0 instead.
     */
    public void setLeftFocus(boolean noFocus){
        if (!noFocus) {
            button_submit.setNextFocusLeftId(R.id.button_submit);


        } else {
            button_submit.setNextFocusLeftId(0);

        }

    }



}

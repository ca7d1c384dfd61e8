/*
 * Responds to a click on the info control of the series detail screen. Outside kids mode, it first
 * decides whether the activity's hot label falls in its date window, and if so colors and shows
 * the on-screen label. It then builds and shows an InfoDetailDialog from the series header, the
 * activity's genre, cast and director texts, and the rating and year of the first item in the
 * channel. The label is worked out before the dialog is built so that the dialog gets its text and
 * color. When the label is hidden, or kids mode is on, those stay null and -1.
 */
package com.talsara.screens.detail;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.View;

import com.talsara.HBOApplication;
import com.talsara.R;
import com.talsara.dialogs.InfoDetailDialog;
import com.talsara.models.Channel;
import com.talsara.models.Item;
import com.talsara.screens.settings.SettingsManager;

import java.text.ParseException;
import java.util.Date;

class SerieDetailInfoClickListener implements View.OnClickListener {

    final Channel channel;
    final SerieDetailActivity serieDetail;

    /**
     * The channel is kept only for its first item, which supplies the dialog's rating and year.
     */
    SerieDetailInfoClickListener(SerieDetailActivity serieDetail, Channel channel) {

        this.serieDetail = serieDetail;
        this.channel = channel;
    }

    @Override
    public void onClick(View view) {

        Log.i("SerieDetailActivity", "info clicked::");

        // These defaults reach the dialog unchanged whenever no label is shown.
        String hotLabelText = null;
        int hotLabelColor = -1;
        boolean isHotLabelShown = false;

        if(!SettingsManager.isKidsMode()) {
            // hotLabel is "label::startDate::endDate::color"
            if(serieDetail.hotLabel != null && serieDetail.hotLabel.split("::").length>3) {
                // The length check above guarantees four parts, so indexes 1 and 2 (the dates) and
                // 3 (the color) all exist.
                String dates = serieDetail.hotLabel.split("::")[1];
                String datee = serieDetail.hotLabel.split("::")[2];

                Date dated = null, datefn = null;
                long now = System.currentTimeMillis();
                try {
                    // A date that fails to parse is left null and treated as an open bound rather
                    // than aborting the click.
                    dated = ((HBOApplication) serieDetail.getApplicationContext()).getHotLabelDateFormatt().parse(dates);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                try {
                    datefn = ((HBOApplication) serieDetail.getApplicationContext()).getHotLabelDateFormatt().parse(datee);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // With only a start date parsed, the label shows strictly after it. With only an
                // end date, it shows strictly before it. With both, it shows strictly between
                // them. For example, if the start parses and the end does not, and now is past the
                // start, the label shows.
                if ((dated != null || datefn != null)) {
                    if (datefn == null) {

//                display if now > from date (dated)
                        isHotLabelShown = dated == null || now <= dated.getTime() ? false : true;
                    } else if (dated == null) {
//                display if now < end date (datefn)
                        isHotLabelShown = datefn == null || now < datefn.getTime() ? true : false;
                    } else {
//                display if now between from date (dated) and end date (datefn)
                        isHotLabelShown = now < datefn.getTime() && now > dated.getTime() ? true : false;
                    }
                } else {
                    // When neither date parses, the label is shown unconditionally.
                    isHotLabelShown = true;
                }
            } else
                isHotLabelShown = false;

            if (isHotLabelShown) {
                String hotcolor = serieDetail.hotLabel.split("::")[3];
                // Color.parseColor throws on a bad color, and a drawable that is not a
                // GradientDrawable fails the cast. Both are caught, leaving hotLabelColor at -1
                // and hotLabelText null.
                try {
                    // An empty color skips the styling and leaves hotLabelText null, yet the view
                    // below is still made visible with null text.
                    if( !hotcolor.isEmpty()) {
                        hotLabelColor = Color.parseColor(hotcolor);
                        Drawable d = serieDetail.getResources().getDrawable(R.drawable.label_detail_background);
                        ((GradientDrawable) d).setColor(hotLabelColor);
                        serieDetail.label_avalable.setBackground(d);
                        hotLabelText = serieDetail.hotLabel.split("::")[0];
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
                // This also runs when parsing failed or the color was empty, so the label view can
                // become visible with no text.
                serieDetail.label_avalable.setText(hotLabelText);
                serieDetail.label_avalable.setVisibility(View.VISIBLE);
            }

        }

        // The dialog is shown on every click, in kids mode too, with or without a label.
        InfoDetailDialog.Builder infoBuilder = new InfoDetailDialog.Builder(serieDetail)
                .setTitle_2(serieDetail.mSerieChannel.getHeader().getTitle())
                .setSubTitle_2("")
                .setTitleLinesMax(2)
                .setDescription_2(""+serieDetail.mSerieChannel.getHeader().getDescription())
                .setGothamBookFont(serieDetail.mGothamBook)
                .setGothamMedium(serieDetail.mGothamMedium)
                .setGothamLight(serieDetail.mGothamLight)
                .setKidsMode_2(SettingsManager.isKidsMode())
                .setLocale(((HBOApplication) serieDetail.getApplicationContext()).isEspa() ? "hboe" : ((HBOApplication) serieDetail.getApplicationContext()).isNordic() ? "hbon" : "hbo")
                .setRating_2(channel.getItems().get(0).getRatingLevel())
                .setGenre_2(""+serieDetail.mGenreText)
                .setCasting(""+serieDetail.mCastText)
                .setYear_2(""+channel.getItems().get(0).getYear())
                .setDirector_2(""+serieDetail.mDirectorText)
                .setDirectorTitle_2(""+serieDetail.directorTitle).setLabelColor(hotLabelColor).setHotLabel(hotLabelText);
                infoBuilder.create().show();

    }
}

/*
 * Volley image callback that puts the loaded bitmap into the activity's poster view and does
 * nothing on errors.
 */
package com.talsara.screens.player;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

class PlayerActivityPosterImageListener implements ImageLoader.ImageListener {
    final PlayerActivity activity;

    PlayerActivityPosterImageListener(PlayerActivity playeractivity) {
        activity = playeractivity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyerror) {
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer imagecontainer, boolean flag) {
        // A null bitmap, which Volley can pass before loading ends, clears the poster.
        activity.poster.setImageBitmap(imagecontainer.getBitmap());
    }
}

/*
 * Builds the text the base debug helper shows in its TextView: the player state, the current video
 * format's bitrate, and the base video and audio strings, with short counter labels rewritten as
 * readable names.
 */
package com.talsara.screens.player;

import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.util.DebugTextViewHelper;

public class CustomDebugTextViewHelper extends DebugTextViewHelper {

    private final TextView textView;
    private final SimpleExoPlayer player;

    public CustomDebugTextViewHelper(SimpleExoPlayer player, TextView textView) {
        super(player, textView);
        this.textView = textView;
        this.player = player;
    }

    @Override
    protected String getDebugString(){
        String videoprofile = "  profile_bitrate:"+   (player.getVideoFormat() != null ? player.getVideoFormat().bitrate :  "");
        // The replacements run in order, so mcdb: is rewritten before db:, which would otherwise
        // turn it into "mc drop_buff_cnt:".
        return ("ExoPlayer:2.8.4  " + getPlayerStateString() + videoprofile + getVideoString() + getAudioString())
                .replaceAll("sib:", " skip_input_buff:")
                .replaceAll("mcdb:", " max_conx_dropped:")
                .replaceAll("sb:", " skip_output_buff:")
                .replaceAll("rb:", " render_out_buff:")
                .replaceAll("db:", " drop_buff_cnt:")
                .replaceAll("dk:", " drop_frame_cnt:")
                ;

    }


}

package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.view.View;
import android.widget.VideoView;

/**
 * The video of an inline media element; a click, or a media link to it, plays it or pauses it.
 */
public class AlvaVexVideoView extends VideoView {

    public AlvaVexVideoView(Context context) {
        super(context);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act(null);
            }
        });
    }

    /**
     * Plays for "play", pauses for "pause", and otherwise plays or pauses as a click does.
     */
    public void act(String action) {
        if ("pause".equalsIgnoreCase(action) || !"play".equalsIgnoreCase(action) && isPlaying()) {
            pause();
        } else {
            start();
        }
    }
}

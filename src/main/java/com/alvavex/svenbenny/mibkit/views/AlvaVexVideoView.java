package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.view.View;
import android.widget.VideoView;

/**
 * The video of an inline media element; a click plays it or pauses it.
 */
public class AlvaVexVideoView extends VideoView {

    public AlvaVexVideoView(Context context) {
        super(context);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlaying()) {
                    pause();
                } else {
                    start();
                }
            }
        });
    }
}

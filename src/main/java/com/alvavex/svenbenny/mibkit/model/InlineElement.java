package com.alvavex.svenbenny.mibkit.model;

import android.content.Context;
import android.view.View;

import com.alvavex.svenbenny.mibkit.views.AlvaVexVideoView;

/**
 * Inline media element: a video at x, y (relative to its block) of width x height that plays in
 * place when its placement is INLINE.
 */
public class InlineElement extends BlockElement {
    public int x;
    public int y;
    public int width;
    public int height;
    public Placement placement = Placement.INLINE;

    @Override
    public View createView(Context context) {
        AlvaVexVideoView videoView = new AlvaVexVideoView(context);
        videoView.setVideoURI(this.uri);
        return videoView;
    }
}

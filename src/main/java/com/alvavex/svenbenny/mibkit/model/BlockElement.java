package com.alvavex.svenbenny.mibkit.model;

import android.content.Context;
import android.net.Uri;
import android.view.View;

/**
 * One element of a block (image, clickable area, web block, inline or fragment element); uri is
 * the resource or link it stands for.
 */
public abstract class BlockElement {
    public Uri uri;

    public Uri getUri() {
        return this.uri;
    }

    /**
     * Builds the element's view; the caller sizes and places it.
     */
    public abstract View createView(Context context);
}

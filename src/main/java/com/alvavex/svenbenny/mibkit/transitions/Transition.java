package com.alvavex.svenbenny.mibkit.transitions;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The cover transition of a deck: the slide being left stays in place and fades out while the
 * next one slides over it.
 */
public class Transition implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (position > -1f && position < 0f) {
            page.setTranslationY(-position * page.getHeight());
            page.setAlpha(1f + position);
        } else {
            page.setTranslationY(0f);
            page.setAlpha(1f);
        }
    }
}

package com.alvavex.svenbenny.applib;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The app library's sliding menu: the menu layout lies behind the content, which slides aside by
 * the menu's width (the view's width less the behind offset) to show it. The menu fades in as it
 * opens, the content is dimmed while the menu shows, and a shadow runs along the content's edge. A
 * tap on the dimmed content closes the menu.
 */
public class SlidingMenu extends FrameLayout {
    private static final int DURATION = 250;

    private final FrameLayout behind;
    private final FrameLayout above;
    private final View shadow;
    private final View contentFade;
    private int behindOffset;
    private boolean fadeEnabled;
    private float fadeDegree;
    private boolean contentFadeEnabled;
    private float contentFadeDegree;
    private boolean menuShowing;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        shadow = new View(context);
        contentFade = new View(context);
        contentFade.setBackgroundColor(Color.BLACK);
        contentFade.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu(true);
            }
        });
        // Taps on the content never fall through to the menu behind it.
        above.setClickable(true);
        above.addView(contentFade, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(shadow, new LayoutParams(0, LayoutParams.MATCH_PARENT));
        slide(false);
    }

    /** Inflates the content layout under the dimming layer. */
    public void setContent(int layoutRes) {
        above.addView(LayoutInflater.from(getContext()).inflate(layoutRes, above, false), 0);
    }

    /** Inflates the menu layout behind the content, in place of any earlier one. */
    public void setMenu(int layoutRes) {
        behind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, behind, true);
    }

    public void setShadowDrawable(int drawableRes) {
        shadow.setBackgroundResource(drawableRes);
    }

    public void setShadowWidthRes(int dimenRes) {
        shadow.getLayoutParams().width = getResources().getDimensionPixelSize(dimenRes);
        shadow.requestLayout();
        slide(false);
    }

    /** The width of content that stays in view when the menu shows. */
    public void setBehindOffset(int offset) {
        behindOffset = offset;
        ((LayoutParams) behind.getLayoutParams()).rightMargin = offset;
        behind.requestLayout();
        slide(false);
    }

    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
        slide(false);
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
        slide(false);
    }

    public void setContentFadeEnabled(boolean enabled) {
        contentFadeEnabled = enabled;
        slide(false);
    }

    public void setContentFadeDegree(float degree) {
        contentFadeDegree = degree;
        slide(false);
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void openMenu(boolean animate) {
        menuShowing = true;
        slide(animate);
    }

    public void closeMenu(boolean animate) {
        menuShowing = false;
        slide(animate);
    }

    public void toggle() {
        if (menuShowing) {
            closeMenu(true);
        }
        else {
            openMenu(true);
        }
    }

    /** Moves the content, shadow, menu fade and content fade to the open or closed state. */
    private void slide(boolean animate) {
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        float x = menuShowing ? width - behindOffset : 0;
        int duration = animate ? DURATION : 0;
        contentFade.setVisibility(menuShowing ? VISIBLE : GONE);
        above.animate().translationX(x).setDuration(duration);
        shadow.animate().translationX(x - shadow.getLayoutParams().width).setDuration(duration);
        behind.animate().alpha(menuShowing || !fadeEnabled ? 1f : 1f - fadeDegree).setDuration(duration);
        contentFade.animate().alpha(menuShowing && contentFadeEnabled ? contentFadeDegree : 0f).setDuration(duration);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        slide(false);
    }
}

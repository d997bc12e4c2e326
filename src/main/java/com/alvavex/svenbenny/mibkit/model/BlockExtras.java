package com.alvavex.svenbenny.mibkit.model;

/**
 * Transition settings of a block: the easing (0 linear, 1 accelerate, 2 decelerate) and the
 * transition type that DeckViewPager.startTransition applies when it moves to the block's slide.
 */
public class BlockExtras {
    public int easing;
    public int transitionType;
}

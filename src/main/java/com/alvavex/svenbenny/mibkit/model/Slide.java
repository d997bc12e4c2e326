package com.alvavex.svenbenny.mibkit.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a deck: its height and the blocks laid out on it.
 */
public class Slide {
    public int height;
    public List<Block> blocks = new ArrayList<>();
}

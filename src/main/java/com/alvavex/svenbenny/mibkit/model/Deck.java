package com.alvavex.svenbenny.mibkit.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The deck of a vertical: slides shown one below the other, one at a time.
 */
public class Deck {
    public List<Slide> slides = new ArrayList<>();
}

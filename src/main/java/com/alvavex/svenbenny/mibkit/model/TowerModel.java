package com.alvavex.svenbenny.mibkit.model;

import java.util.ArrayList;

/**
 * The tower of a vertical: blocks stacked in one long scrolling column.
 */
public class TowerModel {
    public ArrayList<Block> blocks = new ArrayList<>();
}

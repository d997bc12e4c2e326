package com.alvavex.svenbenny.mibkit.model;

/**
 * What VerticalParser reads from one vertical.xml: a deck, a tower, or both (either may be null).
 */
public class IssueContent {
    public Deck deck;
    public TowerModel tower;

    public Deck getDeck() {
        return this.deck;
    }

    public TowerModel getTower() {
        return this.tower;
    }
}

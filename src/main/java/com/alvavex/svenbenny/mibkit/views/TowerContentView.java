package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.alvavex.svenbenny.mibkit.model.TowerModel;

/**
 * The content of a tower scroll view: the tower's block views, placed by their margins.
 */
public class TowerContentView extends FrameLayout {
    public TowerModel towerModel;

    public TowerContentView(Context context) {
        super(context);
    }

    public TowerContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTowerModel(TowerModel model) {
        this.towerModel = model;
    }
}

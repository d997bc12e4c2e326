/*
 * Mutable record of one issue: descriptive strings, page and table-of-contents sizes, its
 * verticals with the selected and current one, resources, per-page widths and hot-zone options.
 * The constructor creates empty lists for verticals, pageWidths and resources; the other
 * references start as null. findValue looks up a vertical's value by name, and toString lists most
 * of the metadata for logging.
 */
package com.alvavex.svenbenny.mibkit.model;

import com.alvavex.svenbenny.mibkit.utils.Resource;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;

public final class Issue {
    public String brand;
    public String device;
    public String issueGuid;
    private String longDescription;
    public String shortDescription;
    public String version;
    private String title;
    public String description;
    private String slug;
    private String baseAssetsUrl;
    public String releasedAt;
    public String orientation;
    public boolean longPressOnly;
    public int tocWidth;
    public int tocHeight;
    /**
     * Defaults describe a portrait page, 768 wide and 1024 tall, until other values are set.
     */
    public int issueHeight = 1024;
    public int issueWidth = 768;
    public ArrayList<VerticalListElement> verticals;
    public VerticalListElement selectedVertical;
    public VerticalListElement currentVertical;
    public int pageIndex;
    public float scale;
    public boolean hidden = false;
    public boolean fixed = false;
    public boolean interactive = true;
    /**
     * The issue's folder; its verticals are in path/verticals/<id>/vertical.xml.
     */
    public String path;
    /**
     * The vertical shown as the table of contents, or null when the issue has none.
     */
    public VerticalListElement toc;
    public boolean compact;
    public ArrayList<Resource> resources;
    public String key;
    public ArrayList<Float> pageWidths;
    public EnumSet<HotZone> options;

    public Issue(String key) {
        this.key = key;
        this.verticals = new ArrayList<>();
        this.pageWidths = new ArrayList<>();
        this.resources = new ArrayList<>();
    }

    /**
     * Returns the value of the first vertical whose name equals verticalName, or null when none matches. A
     * vertical with a null name throws NullPointerException.
     */
    public final String findValue(String verticalName) {
        String retVal = null;
        Iterator<VerticalListElement> it = this.verticals.iterator();
        while (true) {
            if (it.hasNext()) {
                VerticalListElement verticalListElement = it.next();
                // Calling equals on the vertical's name means a null verticalName never matches,
                // so it returns null.
                if (verticalListElement.name.equals(verticalName)) {
                    retVal = verticalListElement.value;
                    break;
                }
            } else {
                break;
            }
        }
        return retVal;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        // Labels use m-prefixed names, and path prints as mDirectory. Fields such as scale,
        // pageIndex, toc and resources are not included.
        builder.append("Issue [mBrand=").append(this.brand).append(", mDirectory=").append(this.path).append(", mIssueGUID=").append(this.issueGuid).append(", mIssueLongDescription=").append(this.longDescription).append(", mIssueShortDescription=").append(this.shortDescription).append(", mVersion=").append(this.version).append(", mDevice=").append(this.device).append(", mTitle=").append(this.title).append(", mDescription=").append(this.description).append(", mSlug=").append(this.slug).append(", mBaseAssetsUrl=").append(this.baseAssetsUrl).append(", mReleasedAt=").append(this.releasedAt).append(", mOrientation=").append(this.orientation).append(", mLongPressOnly=").append(this.longPressOnly).append(", mTocWidth=").append(this.tocWidth).append(", mTocHeight=").append(this.tocHeight).append(", mIssueHeight=").append(this.issueHeight).append(", mIssueWidth=").append(this.issueWidth).append(", mVerticals=").append(this.verticals).append("]");
        return builder.toString();
    }
}

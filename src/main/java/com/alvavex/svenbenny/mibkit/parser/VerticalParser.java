package com.alvavex.svenbenny.mibkit.parser;

import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;

import com.alvavex.svenbenny.mibkit.model.Block;
import com.alvavex.svenbenny.mibkit.model.BlockElement;
import com.alvavex.svenbenny.mibkit.model.BlockExtras;
import com.alvavex.svenbenny.mibkit.model.BlockType;
import com.alvavex.svenbenny.mibkit.model.ClickableArea;
import com.alvavex.svenbenny.mibkit.model.Deck;
import com.alvavex.svenbenny.mibkit.model.FragmentElement;
import com.alvavex.svenbenny.mibkit.model.ImageElement;
import com.alvavex.svenbenny.mibkit.model.InlineElement;
import com.alvavex.svenbenny.mibkit.model.Issue;
import com.alvavex.svenbenny.mibkit.model.IssueContent;
import com.alvavex.svenbenny.mibkit.model.Placement;
import com.alvavex.svenbenny.mibkit.model.Popup;
import com.alvavex.svenbenny.mibkit.model.PopupType;
import com.alvavex.svenbenny.mibkit.model.Position;
import com.alvavex.svenbenny.mibkit.model.Slide;
import com.alvavex.svenbenny.mibkit.model.SlideshowElement;
import com.alvavex.svenbenny.mibkit.model.TowerModel;
import com.alvavex.svenbenny.mibkit.model.VerticalAlign;
import com.alvavex.svenbenny.mibkit.model.VerticalListElement;
import com.alvavex.svenbenny.mibkit.model.WebBlock;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Reads an issue folder: issue.xml into an {@link Issue} and verticals/&lt;id&gt;/vertical.xml into
 * {@link IssueContent}. Anything that does not parse throws SAXException.
 * <p>
 * issue.xml: root {@code <issue>} with the text elements guid, version, width, height, toc-width,
 * toc-height (-1 means measured from the toc's content) and compact (other elements are skipped), and
 * {@code <verticals>} holding {@code <vertical link="id" name="title" value="..." toc="true"/>}
 * in page order; the vertical marked toc="true" is the table of contents.
 * <p>
 * vertical.xml (sizes in issue units, ints; scaled by the scale factor when asked):
 * <pre>
 * &lt;vertical&gt;
 *   &lt;deck&gt;                              one vertical deck of slides
 *     &lt;slide height="1024"&gt; block... &lt;/slide&gt;
 *   &lt;/deck&gt;
 *   &lt;tower&gt; block... &lt;/tower&gt;          blocks stacked in one scrolling column
 * &lt;/vertical&gt;
 * </pre>
 * deck and tower may each carry orientation="portrait|landscape"; one for the other orientation
 * is skipped. A block:
 * <pre>
 * &lt;block type="image|media|html|popup|spacer|slideshow" id="..." width="" height=""
 *     margin-left margin-top margin-right margin-bottom padding-left padding-top padding-right
 *     padding-bottom spacing background="#AARRGGBB"
 *     zoom="2.5" focus-x focus-y image-width image-height natural-width natural-height
 *     easing="0|1|2" transition="1"
 *     valign="top|inner-top|outer-top" z-order="1"
 *     popup="modal|inline" position="center" closebox-enabled="true" initially-visible="false"
 *     gravity-x="left|right" gravity-y="top|bottom"&gt; elements... &lt;/block&gt;
 * </pre>
 * On a slide a block sits at its margins. In a tower, valign top (the default) stacks the block
 * under the one before; inner-top and outer-top float it at its margin-top with its z-order, and
 * it adds no height. type="popup" makes the block a popup (popup="modal" shows it over the reader
 * through a popup:// link; position="center" centres it); a modal popup keeps gravity-x in
 * marginTop and gravity-y in marginRight, where BlockPopupFragment reads them. zoom above 1 makes
 * the block a pan/zoom view of its image. type="slideshow" shows the block's images as the pages
 * of one horizontal pager of the block's size. Elements:
 * <pre>
 * &lt;image src="verticals/v1/a.png"/&gt;
 * &lt;area x y width height href="popup://p1" trigger="tap|visible|none" link-type="0|1"
 *     external-browser="true" label="..."/&gt;
 * &lt;web src="..." background-mode="1" wide-viewport="true" safe-zone="true"/&gt;
 * &lt;inline src="video.mp4" x y width height placement="inline|fullscreen"/&gt;
 * &lt;fragment class="a.b.SomeFragment"/&gt;
 * </pre>
 * A src without a scheme is a file in the issue folder. An area's trigger defaults to tap.
 */
public final class VerticalParser {

    public static Issue parseIssue(String path) throws SAXException {
        Element root = load(new File(path, "issue.xml"), "issue");
        Issue issue = new Issue(new File(path).getName());
        issue.path = path;
        try {
            for (Element e : children(root)) {
                String text = e.getTextContent().trim();
                switch (e.getTagName()) {
                    case "guid": issue.issueGuid = text; break;
                    case "version": issue.version = text; break;
                    case "width": issue.issueWidth = Integer.parseInt(text); break;
                    case "height": issue.issueHeight = Integer.parseInt(text); break;
                    case "toc-width": issue.tocWidth = Integer.parseInt(text); break;
                    case "toc-height": issue.tocHeight = Integer.parseInt(text); break;
                    case "compact": issue.compact = Boolean.parseBoolean(text); break;
                    case "verticals":
                        for (Element v : children(e)) {
                            VerticalListElement vertical = new VerticalListElement();
                            vertical.id = v.getAttribute("link");
                            vertical.name = v.getAttribute("name");
                            vertical.value = attr(v, "value");
                            issue.verticals.add(vertical);
                            if (Boolean.parseBoolean(v.getAttribute("toc"))) {
                                issue.toc = vertical;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (NumberFormatException e) {
            throw new SAXException("Bad number in " + path + "/issue.xml", e);
        }
        return issue;
    }

    /**
     * Parses one vertical.xml for the given Configuration orientation; with scale set, every size
     * is multiplied by scaleFactor.
     */
    public static IssueContent parseVertical(String path, int orientation, boolean scale, float scaleFactor, String issuePath) throws SAXException {
        Element root = load(new File(path), "vertical");
        float f = scale ? scaleFactor : 1.0f;
        IssueContent content = new IssueContent();
        try {
            for (Element e : children(root)) {
                String only = e.getAttribute("orientation");
                if (!only.isEmpty() && (orientation == Configuration.ORIENTATION_LANDSCAPE) != only.equalsIgnoreCase("landscape")) {
                    continue;
                }
                if (e.getTagName().equals("deck")) {
                    content.deck = new Deck();
                    for (Element s : children(e)) {
                        Slide slide = new Slide();
                        slide.height = size(s, "height", f);
                        for (Element b : children(s)) {
                            slide.blocks.add(parseBlock(b, f, issuePath, false));
                        }
                        content.deck.slides.add(slide);
                    }
                } else if (e.getTagName().equals("tower")) {
                    content.tower = new TowerModel();
                    for (Element b : children(e)) {
                        content.tower.blocks.add(parseBlock(b, f, issuePath, true));
                    }
                } else {
                    throw new SAXException("Unknown element <" + e.getTagName() + "> in " + path);
                }
            }
        } catch (IllegalArgumentException e) {
            // bad numbers, colours and link types
            throw new SAXException("Bad value in " + path + ": " + e.getMessage(), e);
        }
        return content;
    }

    private static Block parseBlock(Element e, float f, String issuePath, boolean tower) throws SAXException {
        Block block = new Block();
        int type = Block.parseType(e.getAttribute("type"));
        if (type == 0) {
            throw new SAXException("Unknown block type \"" + e.getAttribute("type") + "\"");
        }
        block.elementId = attr(e, "id");
        block.width = size(e, "width", f);
        block.height = size(e, "height", f);
        block.marginLeft = size(e, "margin-left", f);
        block.marginTop = size(e, "margin-top", f);
        block.marginRight = size(e, "margin-right", f);
        block.marginBottom = size(e, "margin-bottom", f);
        block.paddingLeft = size(e, "padding-left", f);
        block.paddingTop = size(e, "padding-top", f);
        block.paddingRight = size(e, "padding-right", f);
        block.paddingBottom = size(e, "padding-bottom", f);
        block.spacing = size(e, "spacing", f);
        block.imageWidth = size(e, "image-width", f);
        block.imageHeight = size(e, "image-height", f);
        block.focusX = size(e, "focus-x", f);
        block.focusY = size(e, "focus-y", f);
        block.naturalWidth = size(e, "natural-width", 1.0f);
        block.naturalHeight = size(e, "natural-height", 1.0f);
        if (e.hasAttribute("zoom")) {
            block.maxZoom = Float.parseFloat(e.getAttribute("zoom"));
        }
        if (e.hasAttribute("background")) {
            block.backgroundColor = Color.parseColor(e.getAttribute("background"));
        }
        if (e.hasAttribute("easing") || e.hasAttribute("transition")) {
            block.extra = new BlockExtras();
            block.extra.easing = size(e, "easing", 1.0f);
            block.extra.transitionType = size(e, "transition", 1.0f);
        }
        int valign = Block.parseVerticalAlign(attr(e, "valign"));
        if (tower && (valign == VerticalAlign.INNER_TOP || valign == VerticalAlign.OUTER_TOP)) {
            block.zOrder = size(e, "z-order", 1.0f);
        }
        if (type == BlockType.POPUP) {
            block.popup = new Popup();
            block.popup.type = "modal".equalsIgnoreCase(e.getAttribute("popup")) ? PopupType.MODAL : PopupType.INLINE;
            block.popup.path = issuePath;
            block.popup.centered = Block.parsePosition(attr(e, "position")) == Position.CENTER;
            block.popup.closeboxEnabled = Boolean.parseBoolean(e.getAttribute("closebox-enabled"));
            block.popup.initiallyVisible = !"false".equalsIgnoreCase(e.getAttribute("initially-visible"));
            block.popup.visible = block.popup.initiallyVisible;
            if (block.popup.type == PopupType.MODAL) {
                block.marginTop = Block.parseGravity(attr(e, "gravity-x"));
                block.marginRight = Block.parseGravity(attr(e, "gravity-y"));
            }
        }
        for (Element c : children(e)) {
            block.elements.add(parseElement(c, f, issuePath));
        }
        if (type == BlockType.SLIDESHOW) {
            SlideshowElement slideshow = new SlideshowElement();
            slideshow.width = block.width;
            slideshow.height = block.height;
            for (BlockElement element : new ArrayList<>(block.elements)) {
                if (element instanceof ImageElement) {
                    slideshow.images.add((ImageElement) element);
                    block.elements.remove(element);
                }
            }
            block.elements.add(0, slideshow);
        }
        return block;
    }

    private static BlockElement parseElement(Element e, float f, String issuePath) throws SAXException {
        switch (e.getTagName()) {
            case "image":
                ImageElement image = new ImageElement();
                image.uri = source(e, issuePath);
                return image;
            case "area":
                ClickableArea area = new ClickableArea();
                area.x = size(e, "x", f);
                area.y = size(e, "y", f);
                area.width = size(e, "width", f);
                area.height = size(e, "height", f);
                area.uri = e.hasAttribute("href") ? Uri.parse(e.getAttribute("href")) : null;
                area.linkType = ClickableArea.parseLinkType(attr(e, "link-type"));
                area.trigger = ClickableArea.parseTrigger(e.hasAttribute("trigger") ? e.getAttribute("trigger") : "tap");
                area.allowExternalBrowser = Boolean.parseBoolean(e.getAttribute("external-browser"));
                area.label = attr(e, "label");
                return area;
            case "web":
                WebBlock web = new WebBlock();
                web.uri = source(e, issuePath);
                web.backgroundMode = size(e, "background-mode", 1.0f);
                web.wideViewport = Boolean.parseBoolean(e.getAttribute("wide-viewport"));
                web.safeZone = Boolean.parseBoolean(e.getAttribute("safe-zone"));
                return web;
            case "inline":
                InlineElement inline = new InlineElement();
                inline.uri = source(e, issuePath);
                inline.x = size(e, "x", f);
                inline.y = size(e, "y", f);
                inline.width = size(e, "width", f);
                inline.height = size(e, "height", f);
                inline.placement = "fullscreen".equalsIgnoreCase(e.getAttribute("placement")) ? Placement.FULLSCREEN : Placement.INLINE;
                return inline;
            case "fragment":
                FragmentElement fragment = new FragmentElement();
                fragment.className = e.getAttribute("class");
                return fragment;
            default:
                throw new SAXException("Unknown element <" + e.getTagName() + ">");
        }
    }

    private static Element load(File file, String rootName) throws SAXException {
        Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
        } catch (IOException | ParserConfigurationException e) {
            throw new SAXException("Cannot read " + file, e);
        }
        if (!root.getTagName().equals(rootName)) {
            throw new SAXException(file + " is not a <" + rootName + "> file");
        }
        return root;
    }

    private static List<Element> children(Element parent) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                list.add((Element) n);
            }
        }
        return list;
    }

    /** The attribute's value, or null when it is absent. */
    private static String attr(Element e, String name) {
        return e.hasAttribute(name) ? e.getAttribute(name) : null;
    }

    /** An int attribute times f (0 when absent). */
    private static int size(Element e, String name, float f) {
        return e.hasAttribute(name) ? (int) (Integer.parseInt(e.getAttribute(name).trim()) * f) : 0;
    }

    private static Uri source(Element e, String issuePath) {
        String src = e.getAttribute("src");
        Uri uri = Uri.parse(src);
        return uri.getScheme() != null ? uri : Uri.fromFile(new File(issuePath, src));
    }
}

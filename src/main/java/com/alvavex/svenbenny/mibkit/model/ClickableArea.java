/*
 * Model of a tappable rectangle inside a block, placed by x, y, width and height. createView wraps
 * it in a ClickableItem, and only a Tap trigger attaches click and long-click listeners.
 * handleClick sends the tap on by the URI scheme: popup, media, internal, trigger and jump links
 * post EventBus events; mailto opens a mail chooser; http(s) opens in WebViewActivity or behind a
 * confirmation dialog, depending on linkType; youtube starts a VIEW intent.
 */
package com.alvavex.svenbenny.mibkit.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.alvavex.svenbenny.mibkit.StringResources;
import com.alvavex.svenbenny.mibkit.activities.WebViewActivity;
import com.alvavex.svenbenny.mibkit.events.InternalLinkEvent;
import com.alvavex.svenbenny.mibkit.events.JumpEvent;
import com.alvavex.svenbenny.mibkit.events.MediaEvent;
import com.alvavex.svenbenny.mibkit.events.PopupEvent;
import com.alvavex.svenbenny.mibkit.events.TriggerEvent;
import com.alvavex.svenbenny.mibkit.utils.Logger;

import de.greenrobot.event.EventBus;

public class ClickableArea extends BlockElement {
    public boolean allowExternalBrowser = false;
    public int height = 0;
    public String label = null;
    public int linkType = 0;
    public TriggerType trigger;
    public int width = 0;
    /**
     * Offsets inside the block; BlockViewBuilder adds them to the block's margins, or uses them as
     * is inside a popup.
     */
    public int x = 0;
    public int y = 0;

    /**
     * Takes a numeric string: "0" gives INTERNAL and any other number gives EXTERNAL. Null gives
     * 0, and text that is not a number throws NumberFormatException from Integer.valueOf.
     */
    public static int parseLinkType(String s) {
        if (s != null) {
            return Integer.valueOf(s).intValue() != 0 ? LinkType.EXTERNAL : LinkType.INTERNAL;
        }
        return 0;
    }

    /**
     * Case-insensitive; null or an unknown name gives null, and createView then attaches no
     * listeners.
     */
    public static TriggerType parseTrigger(String s) {
        if (s != null) {
            if (s.equalsIgnoreCase("none")) {
                return TriggerType.None;
            }
            if (s.equalsIgnoreCase("tap")) {
                return TriggerType.Tap;
            }
            if (s.equalsIgnoreCase("visible")) {
                return TriggerType.Visible;
            }
        }
        return null;
    }

    /**
     * The schemes are checked in a fixed order and the first match wins. A null uri does nothing,
     * while a uri without a scheme falls through to a JumpEvent.
     */
    public final void handleClick(Context context) {
        Logger.debug("ClickableArea", "I was triggered! " + toString());
        if (this.uri != null && this.uri.getScheme() != null && this.uri.getScheme().equalsIgnoreCase("popup")) {
            String[] parts = this.uri.getSchemeSpecificPart().substring(2).split("/");
            PopupEvent event = new PopupEvent();
            event.mPopup = parts[0];
            if (parts.length > 1 && parts[1] != null) {
                event.mAction = parts[1];
            }
            EventBus.getDefault().post(event);
            return;
        }
        if (this.uri != null && this.uri.getScheme() != null && this.uri.getScheme().equalsIgnoreCase("media")) {
            String[] parts = this.uri.getSchemeSpecificPart().substring(2).split("/");
            MediaEvent event = new MediaEvent();
            event.mMediaId = parts[0];
            if (parts.length > 1 && parts[1] != null) {
                event.mAction = parts[1];
            }
            EventBus.getDefault().post(event);
            return;
        }
        if (this.uri != null && this.uri.getScheme() != null && this.uri.getScheme().equalsIgnoreCase("internal")) {
            InternalLinkEvent event = new InternalLinkEvent();
            String s = this.uri.getSchemeSpecificPart();
            event.mDestination = s.substring(2);
            EventBus.getDefault().post(event);
            return;
        }
        if (this.uri != null && this.uri.getScheme() != null && this.uri.getScheme().equalsIgnoreCase("mailto")) {
            if (this.uri.getSchemeSpecificPart().startsWith("//")) {
                this.uri = Uri.parse(this.uri.getScheme() + ":" + this.uri.getSchemeSpecificPart().substring(2));
            }
            Intent sendIntent = new Intent("android.intent.action.SENDTO");
            sendIntent.setData(this.uri);
            context.startActivity(Intent.createChooser(sendIntent, "Send mail..."));
            return;
        }
        if (this.uri != null && this.uri.getScheme() != null && (this.uri.getScheme().equalsIgnoreCase("http") || this.uri.getScheme().equalsIgnoreCase("https"))) {
            // Internal web links open in WebViewActivity, which gets allowExternalBrowser along
            // with the URL. Other link types ask first in a dialog, where OpenLinkDialogListener
            // handles both buttons.
            if (this.linkType == LinkType.INTERNAL) {
                Intent webViewActivityIntent = new Intent(context, WebViewActivity.class);
                webViewActivityIntent.putExtras(WebViewActivity.createExtras(this.uri.toString(), this.allowExternalBrowser));
                context.startActivity(webViewActivityIntent);
                return;
            }
            OpenLinkDialogListener dialogClickListener = new OpenLinkDialogListener(this, context);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(StringResources.open_link_dialog_title);
            builder.setMessage(context.getString(StringResources.open_link_dialog_header_message));
            builder.setPositiveButton(context.getString(StringResources.dialog_button_YES), dialogClickListener);
            builder.setNegativeButton(context.getString(StringResources.dialog_button_NO), dialogClickListener);
            builder.show();
            return;
        }
        if (this.uri != null && this.uri.getScheme() != null && this.uri.getScheme().equalsIgnoreCase("trigger")) {
            TriggerEvent event = new TriggerEvent();
            String id = this.uri.getSchemeSpecificPart();
            event.mTriggerId = id.substring(2);
            EventBus.getDefault().post(event);
            return;
        }
        if (this.uri != null && this.uri.getScheme() != null && this.uri.getScheme().equalsIgnoreCase("youtube")) {
            // The fragment, if any, is added back after "#" because getSchemeSpecificPart leaves it out.
            String url = this.uri.getSchemeSpecificPart() + (this.uri.getFragment() == null ? "" : "#" + this.uri.getFragment());
            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
        } else if (this.uri != null) {
            String path = this.uri.toString();
            if (this.uri.getScheme() != null && this.uri.getScheme().equalsIgnoreCase("jump")) {
                String fullPath = this.uri.toString();
                path = fullPath.substring(fullPath.indexOf("/") + 1, fullPath.length());
            }
            JumpEvent event = new JumpEvent();
            event.mPath = path;
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public final View createView(Context context) {
        // Listeners are attached only for a Tap trigger, so Visible, None or null areas do not
        // react to taps here.
        ClickableItem child = new ClickableItem(this, context);
        if (Logger.debugMode) {
            child.setBackgroundColor(587137024);
        }
        if (this.trigger == TriggerType.Tap) {
            child.setOnClickListener(new ClickableAreaClickListener(this, context));
            child.setOnLongClickListener(new ClickableAreaLongClickListener(this));
        }
        return child;
    }

    @Override
    public String toString() {
        // Any linkType other than LinkType.INTERNAL prints as "external".
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append("type: ");
        sb.append(this.linkType == LinkType.INTERNAL ? "internal" : "external").append("], ");
        sb.append("allowExternalBrowser: " + this.allowExternalBrowser + ", ");
        sb.append("x: " + this.x + ", y: " + this.y + ", height: " + this.height + ", width: " + this.width + ", ");
        sb.append("uri: " + this.uri + ", trigger: " + this.trigger);
        return sb.toString();
    }
}

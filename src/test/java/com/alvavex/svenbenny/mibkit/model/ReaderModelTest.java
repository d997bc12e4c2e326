/*
 * Robolectric tests for the reader model. They cover VerticalParser turning issue and vertical XML
 * into Issue and IssueContent objects, and the parser's rejection of malformed input. They also
 * cover the table-of-contents dialog when its vertical fails to parse, and ClickableArea turning
 * link URIs into bus events or started activities. Recorder is registered on the default EventBus
 * around each test and keeps events in arrival order, so assertions pick events by position. write
 * puts hand-written XML into temporary files, and click builds a ClickableArea with a URI and link
 * type and calls handleClick on it.
 */
package com.alvavex.svenbenny.mibkit.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;

import com.alvavex.svenbenny.mibkit.activities.WebViewActivity;
import com.alvavex.svenbenny.mibkit.events.InternalLinkEvent;
import com.alvavex.svenbenny.mibkit.events.JumpEvent;
import com.alvavex.svenbenny.mibkit.events.MediaEvent;
import com.alvavex.svenbenny.mibkit.events.PopupEvent;
import com.alvavex.svenbenny.mibkit.events.TriggerEvent;
import com.alvavex.svenbenny.mibkit.parser.VerticalParser;
import com.alvavex.svenbenny.mibkit.popups.TocDialogFragment;
import com.alvavex.svenbenny.mibkit.utils.BlockWebViewClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.xml.sax.SAXException;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReaderModelTest {
    /**
     * The demo issue sits in the stub server data and is resolved against the working directory
     * the tests run from.
     */
    private static final String DEMO = new File("stubs/server/data/issues/101").getAbsolutePath();
    private static final int PORTRAIT = Configuration.ORIENTATION_PORTRAIT;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Recorder recorder = new Recorder();
    private final List<Object> events = recorder.events;

    /** Collects the reader events that ClickableArea posts. */
    public static class Recorder {
        final List<Object> events = new ArrayList<>();

        public void onEvent(PopupEvent e) { events.add(e); }
        public void onEvent(MediaEvent e) { events.add(e); }
        public void onEvent(InternalLinkEvent e) { events.add(e); }
        public void onEvent(TriggerEvent e) { events.add(e); }
        public void onEvent(JumpEvent e) { events.add(e); }
    }

    @Before
    public void register() {
        EventBus.getDefault().register(recorder);
    }

    /**
     * Unregistering after each test keeps a later test's posts out of this recorder.
     */
    @After
    public void unregister() {
        EventBus.getDefault().unregister(recorder);
    }

    /** The demo issue's pages: issue.xml gives the vertical list and toc, each vertical parses. */
    @Test
    public void demoIssueParsesIntoPagesAndToc() throws SAXException {
        // parseIssue reads the issue folder's issue.xml for the guid, the vertical list and the
        // toc vertical's id.
        Issue issue = VerticalParser.parseIssue(DEMO);
        assertEquals("dynamo-101", issue.issueGuid);
        assertEquals(4, issue.verticals.size());
        assertEquals("Match Preview", issue.verticals.get(1).name);
        assertEquals("v4", issue.toc.id);

        // sizes are scaled on request, the image's natural size is not
        Block zoom = parse(issue, "v2", true, 2f).getTower().blocks.get(1);
        assertEquals(1536, zoom.width);
        assertEquals(768, zoom.focusX);
        assertEquals(96, zoom.naturalWidth);
        assertEquals(2.5f, zoom.maxZoom, 0f);
        // A relative image src resolves to a file URI under the vertical's own folder inside the
        // issue.
        assertEquals(Uri.fromFile(new File(DEMO, "verticals/v2/stadium.png")), zoom.elements.get(0).getUri());
    }

    @Test
    public void verticalRules() throws Exception {
        // The XML puts one parser rule in each attribute: mixed-case type and trigger names,
        // gravity on a popup, a floating block with z-order and an ARGB background, absolute and
        // relative sources, and a deck limited to landscape.
        String path = write("<vertical>"
                + "<deck orientation='landscape'><slide height='10'/></deck>"
                + "<tower>"
                + "<block type='popup' popup='modal' gravity-x='right' gravity-y='bottom' initially-visible='false'/>"
                + "<block type='IMAGE' valign='inner-top' z-order='3' background='#80FF0000'>"
                + "<image src='http://example.com/a.png'/>"
                + "<area href='jump://v2' link-type='1'/><area trigger='swipe'/><area trigger='Visible'/>"
                + "<inline src='v.mp4' placement='fullscreen'/>"
                + "</block>"
                + "<block type='spacer' valign='top' z-order='3' height='40'/>"
                + "</tower></vertical>");
        IssueContent content = VerticalParser.parseVertical(path, PORTRAIT, false, 1f, "/issue");
        assertNull("a landscape deck is skipped in portrait", content.getDeck());
        Block popup = content.getTower().blocks.get(0);
        // The gravity attributes come back as Alignment constants: gravity-x right lands in
        // marginTop and gravity-y bottom lands in marginRight.
        assertEquals(Alignment.RIGHT, popup.marginTop);
        assertEquals(Alignment.BOTTOM, popup.marginRight);
        assertFalse(popup.popup.initiallyVisible || popup.popup.visible || popup.popup.centered);

        Block floating = content.getTower().blocks.get(1);
        assertEquals(3, floating.zOrder);
        assertEquals(0x80FF0000, floating.backgroundColor);
        assertEquals("http://example.com/a.png", floating.elements.get(0).getUri().toString());
        ClickableArea jump = (ClickableArea) floating.elements.get(1);
        // An area without a trigger attribute defaults to Tap, and link-type 1 maps to
        // LinkType.EXTERNAL.
        assertEquals(TriggerType.Tap, jump.trigger);
        assertEquals(LinkType.EXTERNAL, jump.linkType);
        // swipe is not a known trigger, so it parses to null, while Visible matches
        // TriggerType.Visible.
        assertNull(((ClickableArea) floating.elements.get(2)).trigger);
        assertEquals(TriggerType.Visible, ((ClickableArea) floating.elements.get(3)).trigger);
        InlineElement video = (InlineElement) floating.elements.get(4);
        assertEquals(Placement.FULLSCREEN, video.placement);
        assertEquals("file:///issue/v.mp4", video.getUri().toString());
        assertEquals("a block in the flow keeps zOrder -1", -1, content.getTower().blocks.get(2).zOrder);
        // The same file parsed in landscape keeps the deck with its single slide.
        assertEquals(1, VerticalParser.parseVertical(path, Configuration.ORIENTATION_LANDSCAPE, false, 1f, "/issue").getDeck().slides.size());
    }

    @Test
    public void badVerticalsThrow() throws IOException {
        // Each string must fail with SAXException: an unknown block type, a non-numeric width, an
        // unparsable background colour, a non-numeric link-type, a text child the parser rejects,
        // a carousel element, a wrong root element and truncated XML.
        String[] bad = {"<vertical><tower><block type='diagram'/></tower></vertical>",
                "<vertical><tower><block type='image' width='wide'/></tower></vertical>",
                "<vertical><tower><block type='image' background='red-ish'/></tower></vertical>",
                "<vertical><tower><block type='image'><area link-type='yes'/></block></tower></vertical>",
                "<vertical><tower><block type='image'><text/></block></tower></vertical>",
                "<vertical><carousel/></vertical>", "<issue/>", "<vertical><deck>"};
        for (String xml : bad) {
            try {
                VerticalParser.parseVertical(write(xml), PORTRAIT, false, 1f, "/issue");
                fail("parsed: " + xml);
            } catch (SAXException expected) {
                // the error path
            }
        }
        try {
            // A missing file is reported as SAXException too, not as an IOException.
            VerticalParser.parseVertical("/no/such/vertical.xml", PORTRAIT, false, 1f, "/issue");
            fail("parsed a missing file");
        } catch (SAXException expected) {
            // the error path
        }
    }

    @Test
    public void verticalThatDoesNotParseGivesNoTableOfContents() throws Exception {
        // The issue's toc vertical holds a block with no type, which does not parse, and the
        // dialog shown for that issue ends up with no view.
        File issueFolder = folder.newFolder("broken");
        new File(issueFolder, "verticals/toc").mkdirs();
        try (FileWriter w = new FileWriter(new File(issueFolder, "verticals/toc/vertical.xml"))) {
            w.write("<vertical><tower><block/></tower></vertical>");
        }
        Issue issue = new Issue("broken");
        issue.path = issueFolder.getAbsolutePath();
        issue.toc = new VerticalListElement();
        issue.toc.id = "toc";
        issue.tocWidth = -1;
        issue.tocHeight = -1;
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TocDialogFragment toc = TocDialogFragment.newInstance(issue);
        toc.show(activity.getSupportFragmentManager(), "toc");
        // Running the pending transactions makes the show take effect now, so the view can be
        // checked on the next line.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNull(toc.getView());
    }

    @Test
    public void unknownTriggerGetsNoListener() {
        ClickableArea area = new ClickableArea();
        area.trigger = ClickableArea.parseTrigger("swipe");
        assertFalse(area.createView(RuntimeEnvironment.getApplication()).hasOnClickListeners());
        area.trigger = ClickableArea.parseTrigger("TAP");
        area.uri = Uri.parse("trigger://goal");
        View view = area.createView(RuntimeEnvironment.getApplication());
        assertTrue(view instanceof ClickableItem);
        assertTrue(view.performClick());
        assertEquals("goal", ((TriggerEvent) events.get(0)).mTriggerId);
    }

    @Test
    public void handleClickPostsEventPerScheme() {
        click("popup://lineup/show");
        click("media://anthem");
        click("internal://issue/102");
        click("trigger://confetti");
        click("jump://v2");
        click("v3");
        click(null);
        assertEquals(6, events.size());
        assertEquals("lineup", ((PopupEvent) events.get(0)).mPopup);
        assertEquals("show", ((PopupEvent) events.get(0)).mAction);
        assertEquals("anthem", ((MediaEvent) events.get(1)).mMediaId);
        assertNull(((MediaEvent) events.get(1)).mAction);
        assertEquals("issue/102", ((InternalLinkEvent) events.get(2)).mDestination);
        assertEquals("confetti", ((TriggerEvent) events.get(3)).mTriggerId);
        assertEquals("/v2", ((JumpEvent) events.get(4)).mPath);
        assertEquals("v3", ((JumpEvent) events.get(5)).mPath);

        // a web block's page link with a reader scheme acts like the area; web links load in place
        BlockWebViewClient client = new BlockWebViewClient(RuntimeEnvironment.getApplication());
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        // shouldOverrideUrlLoading returns true for a reader scheme it handles itself, posting the
        // same JumpEvent, and false for https, so the WebView loads that page.
        assertTrue(client.shouldOverrideUrlLoading(webView, "jump://v1"));
        assertEquals("/v1", ((JumpEvent) events.get(6)).mPath);
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.com/"));
    }

    @Test
    public void handleClickStartsIntentPerScheme() {
        // With an activity context, these schemes start activities instead of posting events.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // mailto goes through a chooser wrapping ACTION_SENDTO. The slashes are removed both from
        // the intent's data and from the URI stored back on the area.
        ClickableArea mail = click(activity, "mailto://editor@example.com", LinkType.INTERNAL);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, send.getAction());
        assertEquals("mailto:editor@example.com", send.getData().toString());
        assertEquals("mailto:editor@example.com", mail.uri.toString());

        // An http link with the INTERNAL type opens the app's WebViewActivity, while a youtube
        // scheme starts a plain ACTION_VIEW.
        click(activity, "http://example.com/tickets", LinkType.INTERNAL);
        assertEquals(WebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        click(activity, "youtube://www.youtube.com/watch?v=dynamo", LinkType.INTERNAL);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        // an external link asks first; yes opens it in the browser
        click(activity, "https://example.com/shop", LinkType.EXTERNAL);
        // Nothing is started until the dialog's positive button is clicked; idling the main looper
        // then lets the click's work run.
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/shop", view.getDataString());
    }

    private IssueContent parse(Issue issue, String vertical, boolean scale, float factor) throws SAXException {
        // Builds the path of a vertical file inside the issue folder and passes the issue folder
        // as the base for relative sources.
        return VerticalParser.parseVertical(issue.path + "/verticals/" + vertical + "/vertical.xml", PORTRAIT, scale, factor, issue.path);
    }

    private String write(String xml) throws IOException {
        File file = folder.newFile();
        try (FileWriter w = new FileWriter(file)) {
            w.write(xml);
        }
        return file.getAbsolutePath();
    }

    private void click(String uri) {
        click(RuntimeEnvironment.getApplication(), uri, LinkType.INTERNAL);
    }

    /**
     * The single-argument click uses the application context and LinkType.INTERNAL.
     */
    private ClickableArea click(Context context, String uri, int linkType) {
        ClickableArea area = new ClickableArea();
        // A null string leaves the area with no URI, which is the case that posts no event.
        area.uri = uri == null ? null : Uri.parse(uri);
        area.linkType = linkType;
        area.handleClick(context);
        return area;
    }
}

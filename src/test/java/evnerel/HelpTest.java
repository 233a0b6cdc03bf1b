/*
 * Tests the help window, the about dialog and the help file reader through the shared frame. The
 * helpers read the model's currentKey, which is "" on the contents page, and the editor pane's
 * text with whitespace runs collapsed to one space. treeSelects sets the tree selection from a
 * topic's own path, which is what moves the key in these tests. The help field is static, so the
 * font test reuses the window the navigation test leaves open. loaded swaps the HelpBrowser
 * singleton aside, opens and loads a fresh browser, and puts the kept instance back in finally.
 */
package evnerel;

import static evnerel.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dimension;
import java.io.File;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.event.HyperlinkEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HelpTest {
    @TempDir
    static File dir;
    static EvneRel frame;

    @BeforeAll
    static void startProgram() throws Exception {
        frame = start(dir);
    }

    private static HelpDialog help;

    private static String key() throws Exception {
        return get(help.model, "currentKey");
    }

    private static String page() throws Exception {
        // Collapsing whitespace keeps the contains checks independent of how the HTML is broken
        // into lines.
        return onEdt(() -> TestSupport.<JEditorPane>get(help, "editorPane").getText().replaceAll("\\s+", " "));
    }

    private static void button(String name) throws Exception {
        click(help, name);
    }

    private static void treeSelects(String key) throws Exception {
        onEdt(() -> {
            help.tree.setSelectionPath(((HelpTopic) help.model.pagesByKey.get(key)).getTreePath());
            return null;
        });
    }

    private static HelpDialog openHelp() throws Exception {
        return open(frame, "helpItem", HelpDialog.class);
    }

    @Test
    void helpWindowShowsTopicsAndFollowsTreeLinksAndHistory() throws Exception {
        help = openHelp();
        // The window opens on the contents page, with the Contents button disabled.
        assertEquals("", key());
        assertTrue(page().contains("Recording a voice") && page().contains("Memory allotment"));
        assertFalse(TestSupport.<JButton>get(help, "contentsButton").isEnabled());

        treeSelects("Start");
        assertEquals("Start", key());
        String start = page();
        assertTrue(start.contains("Starting EvneRel") && start.contains("Parent topic:")
                && start.contains("Path:") && start.contains("See also:"), start);
        onEdt(() -> {
            JEditorPane pane = get(help, "editorPane");
            // A hyperlink carrying no URL, only the description "MMemory", moves to the topic with
            // that key.
            pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, null, "MMemory"));
            return null;
        });
        assertEquals("MMemory", key());
        // History so far is Start, MMemory, Play: Back goes to MMemory, Back again to Start, and
        // Again forward to MMemory.
        treeSelects("Play");
        button("backButton");
        assertEquals("MMemory", key());
        button("backButton");
        assertEquals("Start", key());
        button("againButton");
        assertEquals("MMemory", key());
        // A new page after Back drops the pages that Again would have shown.
        treeSelects("Record");
        // After Back then a new page, the history is Start, MMemory, Record, so Back reaches
        // MMemory and Again returns to Record.
        assertFalse(TestSupport.<JButton>get(help, "againButton").isEnabled());
        button("backButton");
        assertEquals("MMemory", key());
        button("againButton");
        assertEquals("Record", key());
        button("contentsButton");
        assertEquals("", key());
        // An unknown key falls back to the contents page.
        treeSelects("Play");
        // goTo with an unknown key shows the contents page, key "".
        onEdt(() -> help.model.goTo("NoSuchTopic", true));
        assertEquals("", key());
    }

    @Test
    void fontSizeFontAndMaximizeChangeTheHelpWindow() throws Exception {
        // Reuses the help window if one is still showing, otherwise opens a new one.
        help = showing(HelpDialog.class) != null ? showing(HelpDialog.class) : openHelp();
        JButton larger = get(help, "largerButton");
        JButton smaller = get(help, "smallerButton");
        // fontSize is set directly to 28; Larger shows 29px in the page, then 30 is the top:
        // Larger is disabled and a third press leaves 30.
        EvneRel.settings.fontSize = 28;
        button("largerButton");
        assertTrue(page().contains("font-size: 29px"));
        button("largerButton");
        assertEquals(30, EvneRel.settings.fontSize);
        assertFalse(larger.isEnabled());
        button("largerButton");
        assertEquals(30, EvneRel.settings.fontSize);
        // From 4, Smaller gives 3, the bottom, which disables Smaller and enables Larger again.
        EvneRel.settings.fontSize = 4;
        button("smallerButton");
        assertEquals(3, EvneRel.settings.fontSize);
        assertFalse(smaller.isEnabled());
        assertTrue(larger.isEnabled());

        int serif = HelpDialog.fontFamilyNames.indexOf("Serif");
        onEdt(() -> {
            help.fontCombo.setSelectedIndex(serif);
            return null;
        });
        assertEquals("Serif", EvneRel.settings.fontName);
        assertTrue(page().contains("Serif"));

        java.awt.Rectangle before = help.getBounds();
        onEdt(() -> {
            help.maximizeButton.doClick();
            return null;
        });
        // Maximize sizes the window to its screen's bounds, and a second click restores the exact
        // bounds it had before.
        assertEquals(help.getGraphicsConfiguration().getBounds().getSize(), help.getSize());
        onEdt(() -> {
            help.maximizeButton.doClick();
            return null;
        });
        assertEquals(before, help.getBounds());
    }

    @Test
    void aboutShowsNameVersionAndIconUntilOk() throws Exception {
        AboutDialog about = open(frame, "aboutItem", AboutDialog.class);
        JLabel title = get(about, "titleLabel");
        assertEquals("EvneRel 3.01", title.getText());
        assertNotNull(title.getIcon());
        click(about, "okButton");
        // The test ends only when the dialog is hidden and the frame is idle again.
        waitFor(() -> !about.isShowing() && frame.recordState == 0, 5000);
    }

    private static HelpBrowser loaded(String language) throws Exception {
        // The singleton lives in a private static field, so it is read and replaced by reflection
        // and restored in finally for the running program.
        java.lang.reflect.Field instance = HelpBrowser.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object kept = instance.get(null);
        try {
            HelpBrowser.open(language, new Dimension(800, 600), 150);
            HelpBrowser browser = (HelpBrowser) instance.get(null);
            // Only a browser whose load returns an empty Vector is handed back.
            assertEquals(new Vector<>(), browser.load());
            return browser;
        } finally {
            instance.set(null, kept);
        }
    }

    @Test
    void theHelpFileIsReadInTheUsersLanguageOrInEnglish() throws Exception {
        // German gives the German title, while French falls back to the English file.
        assertEquals("EvneRel-Hilfe", loaded("de").title);
        assertEquals("EvneRel Help", loaded("fr").title);
        assertEquals("EvneRel Help", loaded("en").title);
    }

    @Test
    void helpFileFormatGivesReplacementsLinksLookupsAndLevels() throws Exception {
        HelpBrowser b = loaded("xx");
        assertEquals("Test help", b.title);
        assertEquals("See also:", b.seeAlsoLabel);
        HelpTopic a = (HelpTopic) b.pagesByKey.get("A");
        HelpTopic beta = (HelpTopic) b.pagesByKey.get("B");
        HelpTopic c = (HelpTopic) b.pagesByKey.get("C");
        assertEquals("Alpha&nbsp;one", a.title);
        // The body keeps {{B}} and {{Nope}} as written; toHtml turns {{B}} into a link titled with
        // B's title, Beta, and an unknown key into its plain name.
        assertEquals("Body of A with {{B}} and {{Nope}}, <u>Canon</u> and Canon.", a.body);
        assertEquals("Body <b>B", beta.body);
        // A level may rise by one only, and a level below 1 counts as 1.
        assertEquals(2, beta.level);
        assertSame(a, beta.parent);
        assertEquals(1, c.level);
        assertSame(b.rootPage, c.parent);
        assertEquals("Start", beta.segment);
        String html = onEdt(() -> a.toHtml(false));
        assertTrue(html.contains("<A HREF=\"B\">Beta</A> and Nope,"), html);
        assertTrue(html.contains("<A HREF=\"B\">Beta</A>"), "children are listed");
    }
}

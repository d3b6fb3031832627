/*
 * Loads the book page from the source assets into HtmlUnit and drives its script through
 * web_action and backpage. The tests check which view carries the "on" class, the alerts it
 * raises, the links it builds and the calls it makes toward Android. A stub "demo" object that
 * records calls replaces the Android interface, and localStorage is cleared first so that
 * bookmarks never carry over between tests. The field page is reassigned after every click,
 * because the click returns the page to keep working with.
 */
package com.ralrono.ytsftbks15;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The page's script in HtmlUnit, standing in for WebView's engine. Robolectric runs it, as HtmlUnit
 * uses android-all's Build class once that is on the class path.
 */
@RunWith(RobolectricTestRunner.class)
public class PageTest {
    WebClient client = new WebClient();
    List<String> alerts = new ArrayList<>();
    boolean leave;
    HtmlPage page;

    @Before
    public void open() throws Exception {
        // Alerts are kept in order so tests can compare the exact messages.
        client.setAlertHandler((p, message) -> alerts.add(message));
        // A confirm is answered with leave, which stays false until a test sets it.
        client.setConfirmHandler((p, message) -> leave);
        // The path is relative to the working directory of the test run.
        page = client.getPage(new File("src/main/assets/OEBPS/Text/Section.htm").toURI().toURL());
        // Each stub call is appended to calls as "code name" or "exit", and tests read them back
        // with calls.join().
        js("localStorage.clear(); var calls = [], demo = {"
                + " setOnAndroid: function (code, name) { calls.push(code + ' ' + name); },"
                + " exitOnAndroid: function () { calls.push('exit'); } }");
    }

    @After
    public void close() {
        client.close();
    }

    Object js(String script) {
        // Gives the value of the script's last expression, as converted by HtmlUnit.
        return page.executeJavaScript(script).getJavaScriptResult();
    }

    Object shown() {
        // Only the first element with the on class counts.
        return js("document.querySelector('.on').id");
    }

    /** Gives the texts of the view's links, and clicks the one holding click. */
    List<String> links(String view, String click) throws Exception {
        List<String> texts = new ArrayList<>();
        for (HtmlElement a : ((HtmlElement) page.getElementById(view)).getElementsByTagName("a")) {
            texts.add(a.asNormalizedText());
            // The match is by substring, so every link containing click gets clicked.
            if (click != null && a.asNormalizedText().contains(click)) page = a.click();
        }
        return texts;
    }

    @Test
    public void contentsOpenChapters() throws Exception {
        assertEquals("home", shown());
        js("web_action('toc')");
        links("toc", "The Storm");
        assertEquals("ch2", shown());
        js("web_action('home')");
        assertEquals("home", shown());
    }

    @Test
    public void bookmarksTheChapterShownOnce() throws Exception {
        js("web_action('bookmark'); web_action('marklist')");
        // Bookmarking before any chapter is open leaves the list empty and raises the first alert
        // below.
        assertEquals("No bookmarks yet.", js("el('marks').textContent"));
        js("web_action('toc')");
        links("toc", "The Letter");
        // Bookmarking the same chapter again gives the "Already bookmarked" alert instead of a
        // second entry.
        js("web_action('bookmark'); web_action('bookmark'); web_action('marklist')");
        assertEquals(List.of("Nothing to mark: open a chapter first.", "Bookmarked: Chapter 3: The Letter",
                "Already bookmarked: Chapter 3: The Letter"), alerts);
        assertEquals(List.of("Chapter 3: The Letter"), links("marks", "The Letter"));
        assertEquals("ch3", shown());
    }

    List<String> search(String word) throws Exception {
        js("web_action('search')");
        ((HtmlInput) page.getElementById("word")).setValue(word);
        // Uses the first button in the whole document, which must be the search button.
        page = page.getElementsByTagName("button").get(0).click();
        return links("found", null);
    }

    @Test
    public void searchListsMatchingChapters() throws Exception {
        // "STORM" still matches, so the search ignores case.
        assertEquals(List.of("Chapter 2: The Storm", "Chapter 3: The Letter"), search("STORM"));
        assertEquals(List.of(), search("volcano"));
        assertEquals("No match.", js("el('found').textContent"));
        // A blank word only raises an alert.
        search(" ");
        assertEquals(List.of("Type a word to search for."), alerts);
    }

    @Test
    public void settingPassesTheLanguageToAndroid() throws Exception {
        js("web_action('setting')");
        links("setting", "Vietnamese");
        // Vietnamese reaches Android as code 2 with its name.
        assertEquals("2 Vietnamese", js("calls.join()"));
    }

    @Test
    public void backReturnsThenAsksBeforeLeaving() throws Exception {
        // Back walks through the views that were opened, so leaving search returns to toc.
        js("web_action('toc'); web_action('search'); backpage()");
        assertEquals("toc", shown());
        // The first back returns home; the second asks to leave, and with leave still false the
        // page stays and sends nothing to Android.
        js("backpage(); backpage()");
        assertEquals("home", shown());
        assertEquals("", js("calls.join()"));
        // With the confirm now accepted, back at home calls exitOnAndroid.
        leave = true;
        js("backpage()");
        assertEquals("exit", js("calls.join()"));
    }
}

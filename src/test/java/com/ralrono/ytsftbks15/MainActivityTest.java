/*
 * Drives MainActivity under Robolectric to check how its WebView, options menu, back key and
 * native dialogs talk to the page's script. Each test starts from the launcher intent with a
 * freshly set-up activity and an inflated RoboMenu. The tests then read what the activity did
 * through three things: the WebView shadow's last loaded URL, its "demo" JavaScript interface and
 * the latest AlertDialog. After calling the interface or pressing a button, tests idle the main
 * looper so that any queued work has run before the checks.
 */
package com.ralrono.ytsftbks15;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Menu ids in the order the menu must hold them, because tests match items and titles by
     * position in this array.
     */
    static final int[] ITEMS = {R.id.action_home, R.id.action_toc, R.id.action_bookmark,
            R.id.action_marklist, R.id.action_search, R.id.action_setting};

    MainActivity activity;
    WebView browser;
    RoboMenu menu;

    @Before
    public void startFromLauncher() {
        // Resolving the launch intent through the package manager also checks that the manifest
        // makes MainActivity the launcher entry.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.ralrono.ytsftbks15");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, so the page is
        // already loading before any test runs.
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        browser = activity.findViewById(R.id.mybrowser);
        // The same RoboMenu is filled by the activity and reused for the whole test.
        menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
    }

    String lastUrl() {
        // Both the book page and every javascript: call sent to the page show up here as the last
        // URL handed to the WebView.
        return shadowOf(browser).getLastLoadedUrl();
    }

    MainActivity.DemoJavaScriptInterface demo() {
        // Cast to the activity's own interface type, so tests can call it as the page's script
        // would.
        return (MainActivity.DemoJavaScriptInterface) shadowOf(browser).getJavascriptInterface("demo");
    }

    void idle() {
        // Runs everything queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensTheBook() throws Exception {
        // The activity must open the bundled page from the asset folder.
        assertEquals("file:///android_asset/OEBPS/Text/Section.htm", lastUrl());
        assertTrue(browser.getSettings().getJavaScriptEnabled());
        assertTrue(browser.getSettings().getDomStorageEnabled());
        assertEquals(activity.getFilesDir().toString(), browser.getSettings().getDatabasePath());
        // A background colour of zero, which is fully transparent.
        assertEquals(0, shadowOf(browser).getBackgroundColor());
        assertNotNull(demo());
        // Opening the asset shows that the file is packaged, not merely named in the URL.
        activity.getAssets().open("OEBPS/Text/Section.htm").close();
    }

    @Test
    public void menuItemsSendTheirActionToThePage() {
        assertEquals(6, menu.size());
        for (int i = 0; i < ITEMS.length; i++) {
            MenuItem item = menu.getItem(i);
            assertEquals(ITEMS[i], item.getItemId());
            assertNotNull(item.getIcon());
            activity.onMenuItemSelected(0, item);
            // Drops the seven-character "action_" prefix of the entry name, so R.id.action_toc
            // gives "toc".
            String action = activity.getResources().getResourceEntryName(ITEMS[i]).substring(7);
            assertEquals("javascript:web_action('" + action + "')", lastUrl());
        }
    }

    @Test
    public void languageFromThePageRetitlesTheMenu() {
        // "7" is no language, so the titles that "2" set stay.
        String[] codes = {"2", "7", "1"};
        // For each code, the title resource expected on the first item afterwards.
        int[] firstTitles = {R.string.action_home2, R.string.action_home2, R.string.action_home1};
        for (int i = 0; i < codes.length; i++) {
            demo().setOnAndroid(codes[i], "name");
            idle();
            activity.onPrepareOptionsMenu(menu);
            for (int j = 0; j < ITEMS.length; j++) {
                // Relies on each language's title strings being declared consecutively in item
                // order, so action_home2 + 2 is the bookmark title of that set.
                assertEquals(activity.getString(firstTitles[i] + j), menu.findItem(ITEMS[j]).getTitle());
            }
        }
    }

    @Test
    public void backAsksThePageAndOnlyItsExitFinishes() {
        // Back is consumed and forwarded to the page's backpage() instead of closing the activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("javascript:backpage()", lastUrl());
        assertFalse(activity.isFinishing());
        // Only the page's exit call may finish the activity.
        demo().exitOnAndroid();
        idle();
        assertTrue(activity.isFinishing());
    }

    /** Shows the page's dialog, checks it and presses the button that has the given text. */
    void answer(boolean confirm, JsResult result, int button, String text) {
        WebChromeClient client = shadowOf(browser).getWebChromeClient();
        // Calls the chrome client as WebView would for a script alert or confirm; returning true
        // means the client shows its own dialog instead of the default one.
        assertTrue(confirm ? client.onJsConfirm(browser, "", "Leave?", result)
                : client.onJsAlert(browser, "", "Leave?", result));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getTitle(), shadowOf(dialog).getTitle());
        assertEquals("Leave?", shadowOf(dialog).getMessage());
        // The dialog is not cancelable, so only a button press settles the page's result.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(text, dialog.getButton(button).getText());
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void pageDialogsAreNativeAndAnswerThePage() {
        // One slot per answered dialog, each written by its JsResult callback.
        boolean[] confirmed = new boolean[2];
        answer(false, new JsResult(r -> confirmed[0] = r.getResult()), AlertDialog.BUTTON_POSITIVE, "Yes");
        answer(true, new JsResult(r -> confirmed[1] = r.getResult()), AlertDialog.BUTTON_POSITIVE, "OK");
        assertTrue(confirmed[0] && confirmed[1]);
        // Its callback does nothing, because the cancel is read back through the shadow.
        JsResult cancelled = new JsResult(r -> { });
        answer(true, cancelled, AlertDialog.BUTTON_NEGATIVE, "Cancel");
        assertTrue(shadowOf(cancelled).wasCancelled());
    }
}

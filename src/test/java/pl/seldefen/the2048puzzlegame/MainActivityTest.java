/*
 * Robolectric tests that drive MainActivity through its lifecycle, its options menu and the
 * JavaScript bridge registered on its WebView as "Android". Each test starts with launch(), which
 * builds the activity, runs the queued main-looper work and keeps the controller so a test can
 * pause that activity later. Assertions check the URL the WebView last loaded, the bridge's best
 * score and game-state history, and the ad placeholder text. The pause test relaunches, so the
 * second activity must read what the first one saved.
 */
package pl.seldefen.the2048puzzlegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String PAGE = "file:///android_asset/%s/2048.html";

    private ActivityController<MainActivity> controller;

    private MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the work posted during setup, so the page load and ad request have happened before
        // any assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static WebView webView(MainActivity activity) {
        return (WebView) activity.findViewById(R.id.webView);
    }

    private static MainActivity.JSInterface bridge(MainActivity activity) {
        // Fetches the bridge object by the name it was registered under; the cast fails if another
        // type was registered.
        return (MainActivity.JSInterface) shadowOf(webView(activity)).getJavascriptInterface("Android");
    }

    /** The options menu, which appcompat puts on the action bar. */
    private static Menu menu(MainActivity activity) {
        return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
    }

    @Test
    public void launchLoadsThe4x4PageWithTheBridgeAndRequestsAnAd() {
        MainActivity activity = launch();
        WebView webView = webView(activity);
        assertEquals(String.format(PAGE, "4x4"), shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // Robolectric leaves a WebView's frame unset, so its measured height tells the space it gets.
        assertTrue(webView.getMeasuredHeight() > 0);
        assertEquals("Ad", ((TextView) activity.findViewById(R.id.adView)).getText().toString());
    }

    @Test
    public void menuChoosesTheSizeAndTheBridgeKeepsABestScorePerSize() {
        MainActivity activity = launch();
        assertEquals(4, menu(activity).size());
        assertEquals("8x8", menu(activity).findItem(R.id.action_8x8).getTitle().toString());
        bridge(activity).setBestScore("100");
        menu(activity).performIdentifierAction(R.id.action_5x5, 0);
        assertEquals(String.format(PAGE, "5x5"), shadowOf(webView(activity)).getLastLoadedUrl());
        assertEquals("0", bridge(activity).getBestScore());
        bridge(activity).setBestScore("8");
        menu(activity).performIdentifierAction(R.id.action_4x4, 0);
        assertEquals("100", bridge(activity).getBestScore());
    }

    @Test
    public void historyKeepsTenNewestFirstAndBackStopsWithAToast() {
        MainActivity.JSInterface bridge = bridge(launch());
        bridge.setGameState("a");
        // The repeated "a" is not added twice, so back has nothing earlier: it returns null and
        // shows a toast, and the current state stays "a".
        bridge.setGameState("a");
        assertNull(bridge.getPreviousGameState());
        assertEquals("Back button history empty", ShadowToast.getTextOfLatestToast());
        assertEquals("a", bridge.getGameState());
        // Eleven states on top of "a" make twelve, but only ten are kept. So s11 is current, back
        // walks s10 down to s2, and then returns null; s1 and "a" are gone.
        for (int i = 1; i <= 11; i++) {
            bridge.setGameState("s" + i);
        }
        assertEquals("s11", bridge.getGameState());
        for (int i = 10; i >= 2; i--) {
            assertEquals("s" + i, bridge.getPreviousGameState());
        }
        assertNull(bridge.getPreviousGameState());
        // A null state is accepted and read back as null.
        bridge.setGameState(null);
        assertNull(bridge.getGameState());
    }

    @Test
    public void pauseKeepsTypeBestScoresAndHistoryForTheNextLaunch() {
        MainActivity activity = launch();
        menu(activity).performIdentifierAction(R.id.action_6x6, 0);
        bridge(activity).setBestScore("64");
        bridge(activity).setGameState("x");
        bridge(activity).setGameState("y");
        // Pausing stores the chosen size, the best scores and the history, which the relaunch
        // below reads back.
        controller.pause();
        activity = launch();
        assertEquals(String.format(PAGE, "6x6"), shadowOf(webView(activity)).getLastLoadedUrl());
        assertEquals("64", bridge(activity).getBestScore());
        assertEquals("y", bridge(activity).getGameState());
        assertEquals("x", bridge(activity).getPreviousGameState());
    }

    @Test
    public void anUnreadableStateFileGivesAnEmptyHistory() throws Exception {
        // The 4x4 state file holds bytes that are not a serialized list, so loading it must fail
        // into an empty history that still accepts new states.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gspuzzle_4x4.ser");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("not a list".getBytes("UTF-8"));
        }
        MainActivity.JSInterface bridge = bridge(launch());
        assertNull(bridge.getGameState());
        bridge.setGameState("z");
        assertEquals("z", bridge.getGameState());
    }
}

/*
 * Drives MainActivity under Robolectric through the portal page, the offline panel, links, keys,
 * full-screen video and recreation. Each test first sets the default network's capabilities
 * through the shadow ConnectivityManager, because whether the activity loads the portal or shows
 * its offline panel follows from them. It then calls the WebView's chrome and page clients, the
 * network callback, key dispatch or saved state directly. The helpers build minimal requests and
 * responses so client callbacks can be fed by hand, and shadow getters report what was loaded,
 * evaluated or started.
 */
package site.cydedor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /**
     * Address the activity is expected to load; the tests compare the shadow's last loaded URL
     * against it.
     */
    private static final String PORTAL = "https://mediaportal.example/";

    private final ConnectivityManager connectivity =
            RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);

    /** Gives the default network the capabilities that MainActivity counts as online, or none. */
    private void setOnline(boolean online)
    {
        // An offline setting still installs a capabilities object, just one with neither internet
        // nor validated, rather than removing the network.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        if (online) {
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        // Caps go to whatever network is active, so later getNetworkCapabilities calls on it see
        // them.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), caps);
    }

    /**
     * Sets the network before building, because the activity decides between page and panel during
     * setup.
     */
    private MainActivity launch(boolean online)
    {
        setOnline(online);
        // setup() runs create, start, postCreate, resume and visible, so the first load or panel
        // is in place on return.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static WebView web(MainActivity activity)
    {
        return activity.findViewById(R.id.webview);
    }

    private static View panel(MainActivity activity)
    {
        return activity.findViewById(R.id.offlinePanel);
    }

    private static WebResourceRequest request(String url, boolean mainFrame)
    {
        // Only the URL and the main-frame flag vary; the request is otherwise a plain GET without
        // headers, gesture or redirect.
        return new WebResourceRequest()
        {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    private static WebResourceResponse response(int status)
    {
        // Only the status code differs between calls; headers and body are null.
        return new WebResourceResponse("text/html", "utf-8", status, "status", null, null);
    }

    @Test
    public void launchWithNetworkLoadsPortalFullScreenWithTvSettings()
    {
        MainActivity activity = launch(true);
        WebView web = web(activity);
        assertEquals(PORTAL, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getDomStorageEnabled());
        // Only the suffix is checked, so the default agent string in front of it is not pinned.
        assertTrue(web.getSettings().getUserAgentString().endsWith(" CydeDor/2.4 UltraCompactTV"));
        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(View.GONE, panel(activity).getVisibility());
    }

    @Test
    public void offlineLaunchShowsPanelAndRetryFollowsTheNetwork()
    {
        MainActivity activity = launch(false);
        View retry = activity.findViewById(R.id.retryConnection);
        assertEquals(View.VISIBLE, panel(activity).getVisibility());
        // INVISIBLE rather than GONE: the test expects the page to stay laid out behind the panel.
        assertEquals(View.INVISIBLE, web(activity).getVisibility());
        // The retry button holds focus so a remote can press it at once.
        assertTrue(retry.isFocused());
        // Offline at launch, nothing has been loaded yet.
        assertNull(shadowOf(web(activity)).getLastLoadedUrl());

        // Still offline, so a click must leave the panel up.
        retry.performClick();
        assertEquals(View.VISIBLE, panel(activity).getVisibility());

        setOnline(true);
        retry.performClick();
        assertEquals(View.GONE, panel(activity).getVisibility());
        assertEquals(PORTAL, shadowOf(web(activity)).getLastLoadedUrl());
    }

    @Test
    public void networkCallbacksReloadShowPanelAndUnregisterOnDestroy()
    {
        setOnline(false);
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Takes the first registered callback; next() throws if the activity registered none.
        ConnectivityManager.NetworkCallback callback =
                shadowOf(connectivity).getNetworkCallbacks().iterator().next();

        // Availability alone, with caps still lacking internet and validated, must not bring the
        // page back.
        callback.onAvailable(connectivity.getActiveNetwork());
        assertEquals(View.VISIBLE, panel(activity).getVisibility());
        setOnline(true);
        // The changed caps now count as online, and the test expects a reload of the portal and a
        // hidden panel.
        callback.onCapabilitiesChanged(connectivity.getActiveNetwork(),
                connectivity.getNetworkCapabilities(connectivity.getActiveNetwork()));
        assertEquals(PORTAL, shadowOf(web(activity)).getLastLoadedUrl());
        assertEquals(View.GONE, panel(activity).getVisibility());

        setOnline(false);
        callback.onLost(connectivity.getActiveNetwork());
        assertEquals(View.VISIBLE, panel(activity).getVisibility());

        controller.pause().stop().destroy();
        // Destroy must leave no callback registered with the connectivity service.
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void pageLoadMovesProgressInjectsTvScriptAndShowsPanelOnlyForMainFrameFailures()
    {
        MainActivity activity = launch(true);
        WebView web = web(activity);
        ShadowWebView shadow = shadowOf(web);
        View bar = activity.findViewById(R.id.webProgress);
        WebChromeClient chrome = shadow.getWebChromeClient();
        WebViewClient client = shadow.getWebViewClient();

        // Progress below 100 shows the bar and 100 hides it.
        chrome.onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        chrome.onProgressChanged(web, 100);
        assertEquals(View.GONE, bar.getVisibility());

        // A 404 on the main frame and an error on a subresource both leave the panel hidden; only
        // the 500 below on the main frame shows it.
        client.onReceivedHttpError(web, request(PORTAL, true), response(404));
        client.onReceivedError(web, request(PORTAL + "a.png", false), null);
        assertEquals(View.GONE, panel(activity).getVisibility());
        client.onReceivedHttpError(web, request(PORTAL, true), response(500));
        assertEquals(View.VISIBLE, panel(activity).getVisibility());

        // A finished load after a failure keeps the panel, yet the TV navigation script is
        // injected all the same.
        client.onPageFinished(web, PORTAL);
        assertEquals(View.VISIBLE, panel(activity).getVisibility());
        assertTrue(shadow.getLastEvaluatedJavascript().contains("window.__tvMove=function"));

        activity.findViewById(R.id.retryConnection).performClick();
        // After retry, the next finished load clears the failure and hides the panel.
        client.onPageFinished(web, PORTAL);
        assertEquals(View.GONE, panel(activity).getVisibility());

        // A network error on the main frame shows the panel too, not just an HTTP status.
        client.onReceivedError(web, request(PORTAL, true), null);
        assertEquals(View.VISIBLE, panel(activity).getVisibility());
    }

    @Test
    public void linksLoadInsideAndPlayLinksOpenTheNativePlayer()
    {
        MainActivity activity = launch(true);
        WebView web = web(activity);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // Returns true while loading the link itself, so portal links stay in the same WebView.
        assertTrue(client.shouldOverrideUrlLoading(web, request(PORTAL + "live", true)));
        assertEquals(PORTAL + "live", shadowOf(web).getLastLoadedUrl());

        // A play link without a url parameter is consumed but starts nothing.
        assertTrue(client.shouldOverrideUrlLoading(web, request("cydedor://play?title=News", true)));
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertTrue(client.shouldOverrideUrlLoading(web,
                request("cydedor://play?url=https%3A%2F%2Fcdn.example%2Fa.m3u8&title=News", true)));
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("https://cdn.example/a.m3u8", player.getStringExtra("url"));
        assertEquals("News", player.getStringExtra("title"));
    }

    @Test
    public void dpadDrivesPageScriptAndBackLeavesVideoThenHistoryThenCloses()
    {
        MainActivity activity = launch(true);
        WebView web = web(activity);
        ShadowWebView shadow = shadowOf(web);

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        // Each arrow becomes a call to the page's __tvMove, guarded so a page without it ignores
        // the key.
        assertEquals("javascript:window.__tvMove&&window.__tvMove('left')",
                shadow.getLastEvaluatedJavascript());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        // The centre key evaluates a script that clicks the focused element rather than
        // dispatching the key.
        assertTrue(shadow.getLastEvaluatedJavascript().contains("e.click()"));

        View video = new View(activity);
        // A shown full-screen video makes back close the video first.
        shadow.getWebChromeClient().onShowCustomView(video, () -> { });
        shadow.setCanGoBack(true);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.dispatchKeyEvent(back));
        assertNull(video.getParent());
        // The first back detaches the video without touching history.
        assertEquals(0, shadow.getGoBackInvocations());

        assertTrue(activity.dispatchKeyEvent(back));
        assertEquals(1, shadow.getGoBackInvocations());

        shadow.setCanGoBack(false);
        // With no history left, the down and up events make a full back press, after which the
        // activity is finishing.
        activity.dispatchKeyEvent(back);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineKeysMoveAndroidFocusInsteadOfThePage()
    {
        MainActivity activity = launch(false);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        // Offline, arrows go to Android focus, so no script is evaluated on the page.
        assertNull(shadowOf(web(activity)).getLastEvaluatedJavascript());
    }

    @Test
    public void fullScreenVideoCoversWebLayoutRefusesSecondAndRestores()
    {
        MainActivity activity = launch(true);
        WebChromeClient chrome = shadowOf(web(activity)).getWebChromeClient();
        View webRoot = activity.findViewById(R.id.webRoot);
        boolean[] hidden = new boolean[2];
        View video = new View(activity);

        // The video is added to the content frame, and the web layout is hidden under it.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertEquals(View.GONE, webRoot.getVisibility());
        assertSame(activity.findViewById(android.R.id.content), video.getParent());

        // A second request while one is shown is refused at once through its own callback.
        chrome.onShowCustomView(new View(activity), () -> hidden[1] = true);
        assertTrue(hidden[1]);

        chrome.onHideCustomView();
        // Hiding calls the first callback, detaches the video and restores the web layout.
        assertTrue(hidden[0]);
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, webRoot.getVisibility());
    }

    @Test
    public void recreationRestoresHistoryInsteadOfLoadingAgain()
    {
        setOnline(true);
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // A pushed entry stands for a page the user reached before recreation.
        shadowOf(web(first.get())).pushEntryToHistory(PORTAL + "movies");
        Bundle state = new Bundle();
        first.saveInstanceState(state);

        // setup(state) hands the bundle to the new instance, which is expected to restore the
        // WebView from it.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        WebView web = web(again);
        // A fresh start would have loaded the portal after the restored page.
        assertEquals(PORTAL + "movies", shadowOf(web).getLastLoadedUrl());
        // The restored history's current entry is the page that was pushed, not the portal.
        assertEquals(PORTAL + "movies", web.copyBackForwardList().getCurrentItem().getUrl());
    }
}

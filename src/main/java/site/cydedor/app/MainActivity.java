/*
 * Hosts one full-screen WebView for a TV-style portal and adapts it to remote-control use.
 * onCreate sets up the WebView, its two clients and a default-network callback, then restores
 * saved history, loads the start page, or shows the offline panel. The web client injects TV_JS
 * after each page and sends play links to PlayerActivity, and dispatchKeyEvent turns D-pad keys
 * into calls to the injected window.__tvMove. Network changes, page errors and the retry button
 * all lead to showOffline and retryConnection, which share the mainFrameFailed flag to decide
 * whether the offline panel stays up.
 */
package site.cydedor.app;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity
{
    private WebView web;
    private ProgressBar progress;
    /**
     * Non-null while a page element is shown full screen through onShowCustomView; the back key
     * and onHideCustomView both test it.
     */
    private View customView;
    /**
     * Callback from that same onShowCustomView call, told the view is gone when onHideCustomView
     * removes it.
     */
    private WebChromeClient.CustomViewCallback customCallback;
    private View offlinePanel;
    private ConnectivityManager connectivity;
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Set by a main-frame network error or a 5xx response and cleared only by retryConnection, so
     * later page loads also keep the offline panel up until a retry succeeds.
     */
    private boolean mainFrameFailed;

    /* Injected after each page load: compacts the layout for TV screens and adds D-pad focus navigation. */
    private static final String TV_JS = "javascript:(()=>{if(window.__teddyTvReady)return;window.__teddyTvReady=1;let vp=document.querySelector('meta[name=viewport]');if(!vp){vp=document.createElement('meta');vp.name='viewport';document.head.appendChild(vp)}vp.content='width=device-width,initial-scale=.55,minimum-scale=.55,maximum-scale=.55,user-scalable=no,viewport-fit=cover';const s=document.createElement('style');s.textContent='*:focus{outline:4px solid #e50914!important;outline-offset:2px!important;box-shadow:0 0 16px rgba(229,9,20,.9)!important;z-index:9999;position:relative}html{scroll-behavior:smooth}body{min-width:0!important;overflow-x:hidden!important}.app{grid-template-columns:170px 1fr!important}.sidebar{width:170px!important;padding:10px 8px!important}.brand{gap:7px!important;padding:0 7px 12px!important}.brandmark{width:34px!important;height:34px!important;border-radius:9px!important}.brandname{font-size:16px!important}.brand small{font-size:6px!important}.side-label{font-size:7px!important;padding:0 8px 5px!important}.nav{gap:2px!important}.nav button{padding:7px 8px!important;gap:7px!important;border-radius:8px!important;font-size:12px!important}.nav button svg{width:14px!important;height:14px!important}.profile{padding:9px 6px 1px!important;font-size:10px!important}.avatar{width:27px!important;height:27px!important;flex-basis:27px!important;font-size:9px!important}.main{padding:0 12px 18px!important}.topbar{height:52px!important}.search input{height:32px!important;border-radius:9px!important;font-size:11px!important;padding-left:34px!important}.search .sicon{left:10px!important;top:6px!important}.iconbtn{width:31px!important;height:31px!important;border-radius:8px!important}.page-title{margin:2px 0 8px!important}.page-title h1{font-size:19px!important}.page-title p{font-size:9px!important;margin-top:2px!important}.live-layout{height:calc(100vh - 68px)!important;min-height:0!important;grid-template-columns:145px 215px minmax(0,1fr)!important;border-radius:12px!important}.panel-head{height:38px!important;padding:0 9px!important;font-size:9px!important}.cat-scroll,.channel-scroll{padding:4px!important}.cat-btn{height:34px!important;padding:0 7px!important}.cat-btn span{gap:5px!important}.cat-btn svg{width:13px!important;height:13px!important}.cat-btn b{font-size:8px!important}.channel-item{padding:3px 5px!important;grid-template-columns:35px minmax(0,1fr) auto!important;gap:6px!important;border-radius:7px!important}.channel-logo{width:35px!important;height:28px!important;border-radius:6px!important;font-size:7px!important}.channel-item strong{font-size:9px!important}.channel-item small{font-size:7px!important}.live-dot{width:4px!important;height:4px!important}.playerbox{max-height:calc(100% - 58px)!important}.bigplay{width:52px!important;height:52px!important}.bigplay svg{width:22px!important;height:22px!important}.nowinfo{padding:8px 11px!important}.nowinfo h2{font-size:13px!important;margin:1px 0 2px!important}.nowinfo p,.nowbadge{font-size:8px!important}.player-actions .iconbtn{width:30px!important;height:30px!important}';document.head.appendChild(s);window.__tvMove=function(dir){const q='button,a,input,select,textarea,[tabindex]:not([tabindex=\\\"-1\\\"]),.poster,.channel-item,.cat-btn';let els=[...document.querySelectorAll(q)].filter(e=>{let r=e.getBoundingClientRect(),c=getComputedStyle(e);return r.width>4&&r.height>4&&c.visibility!=\"hidden\"&&c.display!=\"none\"});if(!els.length)return;let cur=document.activeElement;if(!els.includes(cur)){cur=els[0];cur.focus();cur.scrollIntoView({block:\"center\",inline:\"center\"});return}let a=cur.getBoundingClientRect(),ax=a.left+a.width/2,ay=a.top+a.height/2,best=null,score=1e20;for(const e of els){if(e===cur)continue;let r=e.getBoundingClientRect(),x=r.left+r.width/2,y=r.top+r.height/2,dx=x-ax,dy=y-ay;if((dir===\"left\"&&dx>=-2)||(dir===\"right\"&&dx<=2)||(dir===\"up\"&&dy>=-2)||(dir===\"down\"&&dy<=2))continue;let main=(dir===\"left\"||dir===\"right\")?Math.abs(dx):Math.abs(dy),cross=(dir===\"left\"||dir===\"right\")?Math.abs(dy):Math.abs(dx),sc=main+cross*2.6;if(sc<score){score=sc;best=e}}if(best){best.focus({preventScroll:true});best.scrollIntoView({behavior:\"smooth\",block:\"center\",inline:\"center\"})}};setTimeout(()=>{let x=document.querySelector('button,a,input,.poster');if(x)x.focus()},500)})()";

    @Override
    protected void onCreate(Bundle state)
    {
        super.onCreate(state);
        setContentView(R.layout.activity_webview);
        // Keeps the display from sleeping while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Sticky immersive mode hides the status and navigation bars; a swipe shows them briefly,
        // and they hide again on their own.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
        web = findViewById(R.id.webview);
        progress = findViewById(R.id.webProgress);
        offlinePanel = findViewById(R.id.offlinePanel);

        WebSettings s = web.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setDatabaseEnabled(true);
        s.setMediaPlaybackRequiresUserGesture(false);
        s.setLoadWithOverviewMode(true);
        s.setUseWideViewPort(true);
        s.setSupportZoom(false);
        s.setTextZoom(100);
        // Together with clearCache below, pages and resources are fetched from the network rather
        // than served from a stored copy.
        s.setCacheMode(WebSettings.LOAD_NO_CACHE);
        web.clearCache(true);
        // Appends a marker to the existing user agent instead of replacing it, so the platform's
        // own browser identification is still sent.
        s.setUserAgentString(s.getUserAgentString() + " CydeDor/2.4 UltraCompactTV");
        web.setFocusable(true);
        web.setFocusableInTouchMode(true);

        web.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView v, WebResourceRequest r)
            {
                String target = r.getUrl().toString();
                // Links with this scheme are not loaded into the WebView; openNativePlayer reads
                // their query parameters and starts PlayerActivity.
                if (target.startsWith("cydedor://play"))
                {
                    openNativePlayer(r.getUrl());
                    return true;
                }
                // Every other URL is loaded into this same WebView, and returning true cancels the
                // original navigation so it is not started twice.
                v.loadUrl(target);
                return true;
            }

            @Override
            public void onPageFinished(WebView v, String url)
            {
                progress.setVisibility(View.GONE);
                // A failed main frame keeps the offline panel that its error callback showed.
                if (!mainFrameFailed) {
                    showOffline(false);
                }
                // The script checks window.__teddyTvReady first, so a second run on the same
                // document returns at once.
                v.evaluateJavascript(TV_JS, null);
                // Returns key focus to the WebView, which may still be on the retry button after
                // the offline panel was shown.
                v.requestFocus();
            }

            @Override
            public void onReceivedError(WebView v, WebResourceRequest req,
                                        WebResourceError error)
            {
                // Errors of subresources such as images or scripts are ignored; only a failed page
                // load shows the offline panel.
                if (req.isForMainFrame()) {
                    mainFrameFailed = true;
                    showOffline(true);
                }
            }

            @Override
            public void onReceivedHttpError(WebView v, WebResourceRequest req,
                                            WebResourceResponse response)
            {
                // Only server errors count, so a 404 or other 4xx page is still shown as the site
                // sent it.
                if (req.isForMainFrame() && response.getStatusCode() >= 500) {
                    mainFrameFailed = true;
                    showOffline(true);
                }
            }
        });

        web.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView v, int newProgress)
            {
                // The bar stays visible for any value below 100, such as 45, and is hidden once
                // the load reports 100.
                progress.setProgress(newProgress);
                progress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback)
            {
                // A second full-screen request while one is shown is declined at once through its
                // own callback, so at most one custom view exists.
                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                customView = view;
                customCallback = callback;
                // Hides the whole web layout, not just the WebView, and lays the video view over
                // the window at full size.
                findViewById(R.id.webRoot).setVisibility(View.GONE);
                addContentView(view,
                        new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
            }

            @Override
            public void onHideCustomView()
            {
                // A hide with no custom view shown does nothing, so customCallback is not called
                // twice for the same view.
                if (customView == null) {
                    return;
                }
                ((ViewGroup) customView.getParent()).removeView(customView);
                customView = null;
                customCallback.onCustomViewHidden();
                // Restores the layout hidden in onShowCustomView.
                findViewById(R.id.webRoot).setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.retryConnection).setOnClickListener(v -> retryConnection());
        // Must run before hasInternet below, since it sets the connectivity field that hasInternet
        // reads.
        watchConnection();

        // After a configuration change or process restore, the saved back/forward list is reloaded
        // instead of the start page.
        if (state != null) {
            web.restoreState(state);
        } else if (hasInternet()) {
            web.loadUrl("https://mediaportal.example/");
        } else {
            showOffline(true);
        }
    }

    /**
     * True only when the default network claims internet access and the system has validated it; a
     * captive portal or a link with no route fails the second test.
     */
    private boolean hasInternet()
    {
        Network network = connectivity.getActiveNetwork();
        if (network == null) {
            return false;
        }
        // Capabilities can be null if the network disconnects between the two calls.
        NetworkCapabilities capabilities = connectivity.getNetworkCapabilities(network);
        return capabilities != null
                && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }

    /**
     * Both branches hide the progress bar; onProgressChanged shows it again on the next load.
     */
    private void showOffline(boolean show)
    {
        offlinePanel.setVisibility(show ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the WebView's size, so the page is not laid out again
        // when it returns.
        web.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        progress.setVisibility(View.GONE);
        if (show) {
            // Puts D-pad focus on the retry button, since dispatchKeyEvent passes keys straight
            // through while the panel is visible.
            findViewById(R.id.retryConnection).requestFocus();
        }
    }

    /**
     * Called from the retry button and from the network callbacks; with no validated network it
     * just keeps or shows the panel.
     */
    private void retryConnection()
    {
        if (hasInternet()) {
            // Cleared before the load so the next onPageFinished can hide the offline panel.
            mainFrameFailed = false;
            showOffline(false);
            web.loadUrl("https://mediaportal.example/");
        } else {
            showOffline(true);
        }
    }

    private void watchConnection()
    {
        connectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // ConnectivityManager calls these methods on its own thread, so each one posts its UI work
        // with runOnUiThread.
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network)
            {
                runOnUiThread(() -> {
                    // Retries only while the panel is up, so a network change during normal
                    // browsing does not reload the page.
                    if (offlinePanel.getVisibility() == View.VISIBLE) {
                        retryConnection();
                    }
                });
            }

            // Validation often comes after onAvailable, so a network that becomes validated later
            // retries too.
            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities)
            {
                if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                    // Reuses onAvailable, so the same visible-panel check applies before any
                    // retry.
                    onAvailable(network);
                }
            }

            @Override
            public void onLost(Network network)
            {
                runOnUiThread(() -> {
                    // Losing one network does not mean going offline; the panel appears only if
                    // the default network is no longer validated.
                    if (!hasInternet()) {
                        showOffline(true);
                    }
                });
            }
        };
        // Tracks only the system default network, the same one hasInternet queries.
        connectivity.registerDefaultNetworkCallback(networkCallback);
    }

    private void openNativePlayer(Uri uri)
    {
        String url = uri.getQueryParameter("url");
        // A play link without a url parameter, or with an empty one, is ignored.
        if (url == null || url.isEmpty()) {
            return;
        }
        Intent player = new Intent(this, PlayerActivity.class);
        player.putExtra("url", url);
        // The title is null when the link has none; it is passed on unchanged.
        player.putExtra("title", uri.getQueryParameter("title"));
        startActivity(player);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e)
    {
        // Only key-down events are handled here, so each press acts once; key-up events take the
        // normal path.
        if (e.getAction() != KeyEvent.ACTION_DOWN) {
            return super.dispatchKeyEvent(e);
        }
        // While offline, keys use normal view focus so the retry button can be reached and
        // pressed.
        if (offlinePanel.getVisibility() == View.VISIBLE) {
            return super.dispatchKeyEvent(e);
        }
        String d = null;
        switch (e.getKeyCode())
        {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                d = "left";
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                d = "right";
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                d = "up";
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                d = "down";
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Clicks whatever element the page has focused, which is normally the one __tvMove
                // last moved to.
                web.evaluateJavascript(
                        "javascript:(()=>{let e=document.activeElement;if(e)e.click()})()",
                        null);
                return true;
            // Back first closes a full-screen view, then steps back in page history, and otherwise
            // falls through to the activity's default handling.
            case KeyEvent.KEYCODE_BACK:
                if (customView != null) {
                    web.getWebChromeClient().onHideCustomView();
                    return true;
                }
                if (web.canGoBack()) {
                    web.goBack();
                    return true;
                }
                break;
            default:
                break;
        }
        if (d != null) {
            // The injected __tvMove focuses the first candidate if none has focus; otherwise it
            // keeps elements whose centre lies more than 2 px in the pressed direction and picks
            // the lowest main-axis distance plus 2.6 times the cross-axis distance. Pressing right
            // from a centre at (100,100), a target at (150,160) scores 50+156=206 and beats one at
            // (300,110) scoring 200+26=226. The && test avoids an error before TV_JS has run.
            web.evaluateJavascript("javascript:window.__tvMove&&window.__tvMove('" + d + "')", null);
            return true;
        }
        return super.dispatchKeyEvent(e);
    }

    @Override
    protected void onSaveInstanceState(Bundle out)
    {
        // Saves the WebView's history into the bundle that onCreate later passes to restoreState.
        web.saveState(out);
        super.onSaveInstanceState(out);
    }

    @Override
    protected void onDestroy()
    {
        // Unregistering stops the network callbacks from posting work to this destroyed activity,
        // and the null checks cover a destroy before onCreate set these fields.
        if (connectivity != null && networkCallback != null) {
            connectivity.unregisterNetworkCallback(networkCallback);
        }
        if (web != null) {
            web.destroy();
        }
        super.onDestroy();
    }
}

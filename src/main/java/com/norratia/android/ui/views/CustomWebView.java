/*
 * RelativeLayout that creates and wraps a WebView, forwards loading, settings and client calls to
 * it, and adds two optional behaviors. With setIsRefreshable(true), a touch listener on the
 * WebView grows a thin bar (view id 100) across the top as the user pulls down from the top of the
 * page. Once the pull reaches refreshDistanceFraction of the view height, every
 * PullToRefreshListener is notified. initKeyboardTranslator installs a global-layout listener that
 * shifts the view with setTranslationY when the window's visible height changes. After destroy()
 * the WebView reference is null, so the forwarding methods throw NullPointerException.
 */
package com.norratia.android.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.media.util.MediaUtils;

import com.norratia.android.Norratia;

import java.util.HashSet;

@SuppressLint("ClickableViewAccessibility")
public class CustomWebView extends RelativeLayout
{
    /**
     * Listener for WebView pull to refresh state.
     */
    public interface PullToRefreshListener {
        /**
         * Called when the view has been pulled far enough to refresh.
         */
        void pulledToRefresh();
    }

    /**
     * Created in each constructor with the same arguments, so XML attributes given to this layout
     * also reach the inner WebView. It is null only after destroy().
     */
    private WebView webView;
    /**
     * Stays -1 until initKeyboardTranslator records the starting visible height.
     */
    private int lastVisibleHeight = -1;
    /**
     * Captured on the first global layout that has params, and only used to defer translation
     * until layout params exist.
     */
    private ViewGroup.LayoutParams originalLayoutParams = null;
    private boolean refreshable = false;
    private boolean pulling = false;
    /**
     * Y of the touch that started the pull; it moves up with the finger whenever the finger goes
     * above it.
     */
    private float touchStartY;
    /**
     * Fraction of this view's height to pull for a full refresh. With 0.3 and a 1000 px view, a
     * 300 px pull triggers it.
     */
    private float refreshDistanceFraction = 0.3f;
    /**
     * A HashSet, so a listener added twice is notified once, and the notification order is
     * unspecified.
     */
    private HashSet<PullToRefreshListener> refreshListeners = new HashSet<PullToRefreshListener>();

    public CustomWebView(Context context) {
        super(context);
        webView = new WebView(context);
        initView();
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context, attrs);
        initView();
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        webView = new WebView(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        // Transparent, so this layout's own background shows through.
        webView.setBackgroundColor(0x00000000);  // Transparent
        addView(webView);

        final CustomWebView customWebView = this;
        webView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Touches on a disabled WebView are consumed here, before any scroll nudge or pull
                // handling.
                if (!view.isEnabled()) {
                    // Consume the event but do nothing.
                    return true;
                }

                // Scroll the WebView by 1 pixel and back again on touch down.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    int y = customWebView.webView.getScrollY();
                    customWebView.webView.scrollTo(customWebView.webView.getScrollX(), y + 1);
                    customWebView.webView.scrollTo(customWebView.webView.getScrollX(), y);
                }

                if (customWebView.refreshable) {

                    switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        customWebView.pulling = true;
                        customWebView.touchStartY = event.getY();

                        // A bar is added only if none exists yet and this layout itself is not
                        // scrolled. Its height is xdpi / 160 * 4 pixels, about 4 dp; at an xdpi of
                        // 320 that is 8 px. Its width starts at 0 and grows during moves.
                        if (customWebView.findViewById(100) == null && customWebView.getScrollY() == 0) {

                            RelativeLayout.LayoutParams table = new RelativeLayout.LayoutParams(0, Math.round((customWebView.getContext().getResources().getDisplayMetrics().xdpi) / 160 * 4));
                            table.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                            table.addRule(RelativeLayout.CENTER_HORIZONTAL);

                            LinearLayout indicator = new LinearLayout(customWebView.getContext());
                            indicator.setLayoutParams(table);
                            indicator.setId(100);
                            indicator.setBackgroundResource(MediaUtils.getResourceId("color", "norratiaButtonActive"));

                            customWebView.addView(indicator);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        customWebView.pulling = false;
                        // Lifting the finger before a full pull removes the bar without notifying
                        // listeners.
                        View box = customWebView.findViewById(100);
                        if (box != null) {
                            customWebView.removeView(box);
                            return false;
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // only while pulling with the page scrolled to the top
                        if (customWebView.pulling && !customWebView.webView.canScrollVertically(-1)) {

                            // get the indicator's layout params.
                            LinearLayout indicator = (LinearLayout) customWebView.findViewById(100);

                            if (indicator != null) {
                                float deltaY = event.getY() - customWebView.touchStartY;

                                // Moving above the start point lowers touchStartY, so a later
                                // downward pull is measured from the highest point reached.
                                if (deltaY < 0) {
                                    customWebView.touchStartY += deltaY;
                                    deltaY = 0;
                                }
                                // The pull is clamped to 0..1 of the trigger distance. Example:
                                // height 1000, fraction 0.3 and deltaY 150 give 0.5. The width
                                // line then makes the bar sqrt(0.5), about 71% of the view width,
                                // so it grows fast at first.
                                float percentage = Math.min(Math.max(deltaY / (customWebView.getHeight() * customWebView.refreshDistanceFraction), 0), 1);


                                // At a full pull the bar is removed before the listeners run.
                                // Later moves in the same gesture find no view with id 100 and
                                // skip this block, so listeners fire once per gesture that created
                                // a bar.
                                if(percentage == 1) {
                                    Norratia.NorratiaLog.debug("CustomWebView", "Reloading page.");
                                    // if we pulled our view to 100%, reload the page.
                                    customWebView.removeView(indicator);

                                    for (PullToRefreshListener l : customWebView.refreshListeners)
                                        l.pulledToRefresh();
                                }
                                RelativeLayout.LayoutParams table = (LayoutParams) indicator.getLayoutParams();
                                table.width = (int) (customWebView.getWidth() * Math.pow(percentage, 0.5));
                                indicator.setLayoutParams(table);
                            }
                        }
                        break;
                    }
                }
                // Returning false leaves the event to the WebView, so scrolling and clicks still
                // work while the pull is tracked.
                return false;
            }
        });
    }

    /**
     * Height of the window's visible display frame, which shrinks when something such as the soft
     * keyboard covers part of it.
     */
    private int getVisibleFrameHeight() {
        Rect visibleFrame = new Rect();
        getWindowVisibleDisplayFrame(visibleFrame);
        return visibleFrame.bottom - visibleFrame.top;
    }

    /**
     * Add a listener to be notified about changes to the WebView pull to refresh state.
     * @param listener to be added
     */
    public void addPullToRefreshListener(PullToRefreshListener listener) {
        refreshListeners.add(listener);
    }

    /**
     * Detaches the WebView from this layout before destroying it, then clears the reference; a
     * second call does nothing.
     */
    public void destroy() {
        if (webView != null) {
            this.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    public WebSettings getSettings() {
        return webView.getSettings();
    }

    public WebView getWebView() {
        return webView;
    }

    public void initKeyboardTranslator() {
        // Does nothing below Honeycomb, where setTranslationY is not available.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {

            final CustomWebView customWebView = this;
            // Baseline taken now, so a layout pass without a height change translates nothing.
            lastVisibleHeight = getVisibleFrameHeight();
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    if (originalLayoutParams == null) {
                        originalLayoutParams = customWebView.getLayoutParams();
                    }

                    // Waits for a later layout pass while the view still has no layout params.
                    if (originalLayoutParams == null) {
                        return;
                    }

                    // Shift the view when the visible frame height changes (e.g. the keyboard shows or hides)
                    int visibleHeight = getVisibleFrameHeight();
                    if (visibleHeight != lastVisibleHeight) {
                        int rootViewHeight = getRootView().getHeight();
                        View mainView = getRootView().findViewById(MediaUtils.getResourceId("id",
                                                                                           "norratia_main"));
                        // Without a norratia_main view in the root no translation is done, and
                        // lastVisibleHeight stays unchanged, so the check runs again next time.
                        if (mainView == null) {
                            return;
                        }
                        int mainBottom = mainView.getBottom();
                        int heightDifference = rootViewHeight - visibleHeight;

                        float translateByNegative;
                        if (heightDifference > 0) {
                            // Moves up by the hidden height less the gap below norratia_main.
                            // Example: root 1000, visible 600, main bottom 950 gives -400 + 50 =
                            // -350.
                            translateByNegative = -heightDifference + (rootViewHeight - mainBottom);
                        } else {
                            // With no hidden height the translation is -heightDifference, which is
                            // 0 when the heights match and moves the view back into place.
                            translateByNegative = -heightDifference;
                        }

                        customWebView.setTranslationY(translateByNegative);
                        // Logs the height difference, not the applied translation.
                        Norratia.NorratiaLog.debug("ClickCorrectWebView", "translating by " + heightDifference);
                        // Stored so the next pass acts only on a further change.
                        lastVisibleHeight = visibleHeight;
                    }
                }
            });

        }
    }

    /**
     * The forwarders to the inner WebView throw NullPointerException once destroy() has run.
     */
    public void loadData(String data, String mimeType, String encoding) {
        webView.loadData(data, mimeType, encoding);
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void postUrl(String url, byte[] postData) {
        webView.postUrl(url, postData);
    }

    /**
     * Remove a listener to notifications about changes to the WebView's pull to refresh state.
     * @param listener to be removed
     */
    public void removePullToRefreshListener(PullToRefreshListener listener) {
        refreshListeners.remove(listener);
    }

    /**
     * Off by default; while off, the touch listener only nudges the scroll and never adds the bar.
     */
    public void setIsRefreshable(boolean refreshable) {
        this.refreshable = refreshable;
    }

    public void setRefreshDistanceHeightFraction(float refreshDistanceFraction) {
        this.refreshDistanceFraction = refreshDistanceFraction;
    }

    public void setWebViewClient(WebViewClient client) {
        webView.setWebViewClient(client);
    }

}

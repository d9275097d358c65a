/*
 * Two kinds of helper share this class. An instance keeps an ordered list of name-value pairs,
 * filled from a Map, from add calls, from another instance or by parsing a query string. The list
 * is rendered with buildQuery or appendTo, or copied in sorted order. The static methods drive the
 * web UI: showFragment swaps a fragment into the rootViewContainer view on the back stack, showUrl
 * does so with a UrlFragment whose URL travels in its arguments, and the header and
 * loading-overlay helpers act on views found by resource id. showLoading and hideLoading are
 * paired through the fixed overlay id LOADING_PROGRESS_BAR_ID.
 */
package com.norratia.android.ui.helpers;

import app.media.core.fragment.BaseActivity;
import app.media.core.fragment.BaseFragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.media.util.MediaUtils;

import com.norratia.web.request.model.NameValuePair;
import com.norratia.web.request.utils.Preconditions;
import com.norratia.web.request.utils.UrlCodec;
import com.norratia.android.ui.account.WebFragment;
import com.norratia.android.ui.adapter.WebPageClient;
import com.norratia.android.ui.dialog.NoConnectionDialog;
import com.norratia.android.ui.views.CustomWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class WebPageHelper
{
    /**
     * URL parameter list, kept in insertion order.
     */
    private final List<NameValuePair> params;

    /**
     * Starts with an empty list, so buildQuery returns "" and appendTo returns its URL unchanged
     * until something is added.
     */
    public WebPageHelper() {
        this.params = new ArrayList<NameValuePair>();
    }

    /**
     * Copies the given list into a new ArrayList, so sorted() can reorder the copy without
     * touching the source. The pair objects themselves are shared.
     */
    private WebPageHelper(List<NameValuePair> params) {
        this.params = new ArrayList<NameValuePair>(params);
    }

    /**
     * Adds every entry of a name-value Map as a NameValuePair.
     *
     * @param params
     *            a name-value pair Map.
     */
    public WebPageHelper(Map<String, String> params) {
        // Runs the no-argument constructor first so the list exists before entries are added.
        // Pairs follow the Map's own iteration order.
        this();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            this.params.add(new NameValuePair(entry.getKey(), entry.getValue()));
        }
    }

    /**
     * Pops one entry from the framework FragmentManager of the clicked view's context. That
     * context must be an Activity, or the cast throws ClassCastException.
     */
    private static class BackClickListener implements OnClickListener
    {
        @Override
        public void onClick(View v) {
            FragmentManager fm = ((Activity) v.getContext()).getFragmentManager();
            fm.popBackStack();
        }
    };

    /**
     * Returns a fresh, stateless listener on each call.
     */
    public static OnClickListener createBackListener() {
        return new BackClickListener();
    }

    /**
     * Does nothing when parent is null. Otherwise it replaces whatever fragment occupies the
     * rootViewContainer view and records the change on the back stack with no name, so Back
     * restores the previous fragment.
     */
    public static void showFragment(BaseActivity parent, BaseFragment fragment) {
        if (parent != null) {
            parent.getSupportFragmentManager().beginTransaction().replace(MediaUtils.getResourceId("id", "rootViewContainer"), fragment).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
        }
    }

    public static void showUrl(BaseActivity parent, final String url) {
        BaseFragment dialog = new UrlFragment();
        Bundle args = new Bundle();
        // The URL goes into the arguments Bundle under "url", the key that
        // UrlFragment.onCreateView reads. Arguments are kept when the framework recreates the
        // fragment.
        args.putString("url", url);
        dialog.setArguments(args);

        showFragment(parent, dialog);
    }

    /**
     * WebFragment that reads its URL from the arguments Bundle in onCreateView rather than
     * capturing it.
     */
    public static final class UrlFragment extends WebFragment {
        @SuppressLint("SetJavaScriptEnabled")
        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflated with attachToRoot false because the fragment manager attaches the returned
            // view.
            int webLayoutId = MediaUtils.getResourceId("layout", "z_norratia_fragment_web");
            View layout = inflater.inflate(webLayoutId, container, false);


            // Fills the webView field inherited from WebFragment. The layout must contain a
            // CustomWebView with id webView, or the cast or the calls that follow fail.
            webView = (CustomWebView) layout.findViewById(MediaUtils.getResourceId("id", "webView"));
            webView.getSettings().setJavaScriptEnabled(true);
            // JavaScript and the WebPageClient are set before any URL is loaded, so they apply to
            // the first page.
            webView.setWebViewClient(new WebPageClient());

            webView.setBackgroundColor(MediaUtils.getColorResource("norratiaLegalBackground"));


            final Bundle args = this.getArguments();
            // Without a "url" argument the web view is returned empty. When offline, a
            // NoConnectionDialog is shown on the activity's framework FragmentManager and nothing
            // is loaded.
            if (args != null && args.containsKey("url")) {
                if (!MediaUtils.isNetworkConnected()) {
                    NoConnectionDialog ncDialog = new NoConnectionDialog();
                    ncDialog.show(getActivity().getFragmentManager(), null);
                } else {
                    // Looks for the header views inside the inner WebView before loading.
                    hideHeader(webView.getWebView());
                    webView.loadUrl(args.getString("url"));
                }
            }
            return layout;

        }
    }

    /**
     * Hide the stock header within a WebPage
     */
    public static void hideHeader(View webPage) {
        // The two views are looked up and hidden independently, so a page with only one of them,
        // or neither, is handled. GONE also frees their layout space.
        final int headerResource = MediaUtils.getResourceId("id", "header");
        final View header = webPage.findViewById(headerResource);
        if (header != null) {
            header.setVisibility(View.GONE);
        }
        final int headerDropShadowResource = MediaUtils.getResourceId("id", "headerDropShadow");
        final View headerDropShadow = webPage.findViewById(headerDropShadowResource);
        if (headerDropShadow != null) {
            headerDropShadow.setVisibility(View.GONE);
        }
    }

    /**
     * Set the title and back button of the stock header, if the page has one.
     */
    public static void setHeaderTitle(View webPage, String title) {
        // Only the header is null-checked. When it exists, it must contain header_text and
        // header_back, and tapping back pops the framework back stack through BackClickListener.
        final OnClickListener backListener = WebPageHelper.createBackListener();
        final View header = webPage.findViewById(MediaUtils.getResourceId("id", "header"));
        if (header != null) {
            TextView headerTextView = (TextView) header.findViewById(MediaUtils.getResourceId("id", "header_text"));
            headerTextView.setText(title);

            ImageView headerBack = (ImageView) header.findViewById(MediaUtils.getResourceId("id", "header_back"));
            headerBack.setOnClickListener(backListener);
        }
    }

    /**
     * Fixed id set on the overlay, so showLoading can tell one is already present and hideLoading
     * can find it again.
     */
    public static final int LOADING_PROGRESS_BAR_ID = 31415926;

    public static void showLoading(ViewGroup container) {
        // Returns early for a null container, when an overlay with this id is already present (so
        // repeated calls don't stack spinners), or when there is no network connection.
        if (container == null || container.findViewById(LOADING_PROGRESS_BAR_ID) != null || !MediaUtils.isNetworkConnected()) {
            return;
        }

        Context context = container.getContext();
        ProgressBar progressSpinner = new ProgressBar(context);
        // A 48 dp spinner is centered inside a full-size FrameLayout overlay, with 48 dp converted
        // to pixels for this context's density.
        int progressSpinnerDim = MediaUtils.dpToPx(48, context);
        FrameLayout.LayoutParams progressSpinnerLp = new FrameLayout.LayoutParams(progressSpinnerDim, progressSpinnerDim, Gravity.CENTER);
        progressSpinner.setLayoutParams(progressSpinnerLp);
        progressSpinner.setIndeterminateDrawable(MediaUtils.getDrawableResource("norratia_indeterminate_progress"));

        FrameLayout progressBar = new FrameLayout(container.getContext());
        FrameLayout.LayoutParams progressBarLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                                                              FrameLayout.LayoutParams.MATCH_PARENT,
                                                                              Gravity.CENTER);
        progressBar.setLayoutParams(progressBarLp);
        progressBar.addView(progressSpinner);
        progressBar.setId(LOADING_PROGRESS_BAR_ID);
        progressBar.setOnTouchListener(new ConsumeTouchListener());
        // Starts transparent and fades to opaque over 100 ms.
        progressBar.setAlpha(0);
        progressBar.animate().alpha(1).setDuration(100);

        // Added as the last child, so in default drawing order the overlay lies above the
        // container's other children.
        container.addView(progressBar);
    }

    public static void hideLoading(ViewGroup container) {
        if (container == null) {
            return;
        }
        View progressBar = container.findViewById(LOADING_PROGRESS_BAR_ID);
        if (progressBar != null) {
            // Fades out over 200 ms, and the FadeOutListener is given both the container and the
            // overlay. While the overlay is still in the container, showLoading finds it by id and
            // returns early.
            progressBar.animate().alpha(0).setDuration(200).setListener(new FadeOutListener(container, progressBar));
        }
    }

    public final String appendTo(String url) {
        // Rejects a null URL before building the query.
        Preconditions.checkNotNull(url, "Cannot append to null URL");
        String query = buildQuery();
        // With no parameters the URL is returned unchanged, without a trailing separator.
        if (query.equals("")) {
            return url;
        }
        // Uses '&' when the URL already contains a '?' anywhere, else '?'. Example: with one pair
        // encoding to b=2, "/p?a=1" gives "/p?a=1&b=2" and "/p" gives "/p?b=2".
        char c = (url.indexOf('?') != -1) ? '&' : '?';
        return url + c + query;
    }

    /**
     * Add all parameters of another list to the end of this list.
     *
     * @param params
     *            parameters that should be added
     */
    public final void addParams(WebPageHelper params) {
        // Appends the other instance's pairs, in their order, after this one's. The pair objects
        // are shared, not copied.
        this.params.addAll(params.params);
    }

    /**
     * Add a parameter to end of the list.
     *
     * @param name
     *            The parameter name.
     * @param value
     *            The parameter value.
     */
    public final void add(String name, String value) {
        this.params.add(new NameValuePair(name, value));
    }

    /**
     * Builds a query string ordered the same as the internal parameters
     *
     * @return query string not beginning with any separator
     */
    public final String buildQuery() {
        // An empty list yields "", which appendTo checks for.
        if (params.size() == 0) {
            return "";
        }
        StringBuilder results = new StringBuilder();
        for (NameValuePair nv : params) {
            // Each encoded pair is preceded by '&', and substring(1) cuts off the first one. So
            // three pairs x, y and z give "x&y&z", with no leading or trailing separator.
            results.append('&');
            results.append(nv.encode());
        }
        return results.toString().substring(1);
    }

    /**
     * Parses the query string, appending to the internal parameter list
     *
     * @param queryStr
     *            must not contain any leading separator character
     */
    public final void parseQuery(String queryStr) {
        // Null or empty input adds nothing.
        if (queryStr == null || queryStr.length() <= 0) {
            return;
        }
        String[] queryElements = queryStr.split("&");
        for (String element : queryElements) {
            // Splits each element at '=' and URL-decodes the parts. An element without '=', such
            // as "flag", gets an empty value. Parsed pairs go after existing ones, so parsing the
            // same string twice duplicates them.
            String[] nv = element.split("=");
            String name = UrlCodec.decode(nv[0]);
            String value = nv.length > 1 ? UrlCodec.decode(nv[1]) : "";
            params.add(new NameValuePair(name, value));
        }
    }

    /**
     * Returns a new instance holding a sorted copy and leaves this instance's order unchanged. The
     * order comes from NameValuePair's compareTo, and because Collections.sort is stable, equal
     * pairs keep their relative order.
     */
    public final WebPageHelper sorted() {
        // Returns a sorted copy of the parameter list
        WebPageHelper copy = new WebPageHelper(params);
        Collections.sort(copy.params);
        return copy;
    }
}

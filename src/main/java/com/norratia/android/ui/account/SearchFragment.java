/*
 * Searches videos by typed text and shows the results in a paged grid. Optional fixed metadata
 * constraints and a sort order are given at construction. search() cancels any running task,
 * clears the results and calls load(), which starts a SearchVideosTask that adds a page to the
 * shared videos list and reports the next page token. Scrolling to the end loads further pages
 * while a token remains, and the message view reports an empty result or a failure. Tapping a
 * result opens the player for that one video.
 */
package com.norratia.android.ui.account;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.media.core.fragment.BaseFragment;
import app.media.util.MediaUtils;

import com.norratia.android.NorratiaMetadata;
import com.norratia.android.NorratiaSortModel;
import com.norratia.android.server.model.sdk.StatusModel;
import com.norratia.android.server.model.sdk.VideoModel;
import com.norratia.android.server.model.sdk.metadata.MetadataFacet;
import com.norratia.android.ui.adapter.VideoFeedAdapter;
import com.norratia.android.ui.helpers.WebPageHelper;
import com.norratia.android.ui.task.SearchVideosTask;
import com.norratia.android.ui.views.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * Video search. Opened from the activity in metadata mode it starts with a title, metadata
 * constraints ("key=value&key2=value2", matched as text) and a sort order.
 */
@SuppressLint("ValidFragment")
public final class SearchFragment extends BaseFragment implements SearchVideosTask.SearchVideosListener {
    /**
     * Optional heading. When it is null or empty, no title row is shown.
     */
    private final String title;
    /**
     * Parsed once in the constructor and sent unchanged with every search.
     */
    private final List<NorratiaMetadata> constraints = new ArrayList<NorratiaMetadata>();
    private final NorratiaSortModel sort;
    private final List<VideoModel> videos = new ArrayList<VideoModel>();
    private EditText queryField;
    private PullToRefreshGridView list;
    private VideoFeedAdapter adapter;
    private TextView message;
    private SearchVideosTask task;
    /**
     * The text of the current search. The empty string is used for the first load.
     */
    private String query = "";
    private String nextPage = null;
    /**
     * Set by load() and cleared by both callbacks, so scrolling starts only one page request at a
     * time.
     */
    private boolean loading = false;

    public SearchFragment() {
        // No title, no constraints and sort code 0.
        this(null, null, 0);
    }

    public SearchFragment(String title, String constraints, int sortModel) {
        this.title = title;
        this.sort = NorratiaSortModel.fromInt(sortModel);
        if (constraints != null && constraints.length() > 0) {
            // The constraints are parsed as a URI query. "map=ice&mode=duo" becomes two STRING
            // metadata entries, (map, ice) and (mode, duo), in that order. Each name appears once,
            // and a repeated name keeps its first value, so "a=1&a=2" yields only (a, 1).
            Uri parsed = Uri.parse("?" + constraints);
            for (String key : parsed.getQueryParameterNames()) {
                this.constraints.add(new NorratiaMetadata(key, parsed.getQueryParameter(key), "STRING"));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        if (title != null && title.length() > 0) {
            TextView titleView = new TextView(getActivity());
            titleView.setText(title);
            titleView.setTextColor(Color.BLACK);
            titleView.setTextSize(20);
            root.addView(titleView);
        }
        queryField = new EditText(getActivity());
        queryField.setSingleLine(true);
        queryField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Any editor action, not only search, runs a new search with the trimmed text.
        queryField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search(v.getText().toString().trim());
                return true;
            }
        });
        root.addView(queryField);
        message = new TextView(getActivity());
        message.setTextColor(Color.BLACK);
        message.setGravity(Gravity.CENTER);
        message.setVisibility(View.GONE);
        root.addView(message);
        list = new PullToRefreshGridView(getActivity());
        adapter = new VideoFeedAdapter(getActivity(), videos, false, null, null);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null from getVideo is ignored, so only a real video opens the player.
                VideoModel video = adapter.getVideo(position);
                if (video != null) {
                    List<VideoModel> single = new ArrayList<VideoModel>();
                    single.add(video);
                    // The player gets a list that holds just the tapped video.
                    WebPageHelper.showFragment(getBaseActivity(), new VideoPlayerFragment(single, false));
                }
            }
        });
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // The end-of-list test is first + visible >= total. A null token means there is
                // nothing more to fetch.
                if (!loading && nextPage != null && first + visible >= total) {
                    load();
                }
            }
        });
        // Weight 1 with zero height lets the grid take all the height left below the title, the
        // field and the message.
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        // An initial search with empty text, so results show before anything is typed.
        search("");
        return root;
    }

    /**
     * Each new search starts from the first page. The old task is cancelled, the results are
     * cleared and the token is reset before load().
     */
    private void search(String query) {
        this.query = query;
        if (task != null) {
            task.cancel(true);
        }
        videos.clear();
        adapter.notifyDataSetChanged();
        nextPage = null;
        load();
    }

    private void load() {
        loading = true;
        message.setVisibility(View.GONE);
        // The task receives the shared videos list and the current query, sort, constraints and
        // page token.
        task = new SearchVideosTask(videos, this, query, sort, constraints, nextPage);
        task.execute();
    }

    @Override
    public void onSearchVideosSuccess(String nextPage, List<MetadataFacet> metadataFacets) {
        loading = false;
        this.nextPage = nextPage;
        adapter.notifyDataSetChanged();
        // The empty message shows only when nothing at all has been found for this search.
        if (videos.isEmpty()) {
            message.setText(MediaUtils.getStringResource("norratiaNoVideoAvailable"));
            message.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSearchVideosFailure(StatusModel status) {
        // nextPage is left as it was. After a failure on a later page, scrolling to the end asks
        // for that page again; a failed first page has no token and stays empty until another
        // search.
        loading = false;
        message.setText(MediaUtils.getStringResource("norratiaErrorRetrievingFeed"));
        message.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (task != null) {
            task.cancel(true);
        }
    }
}

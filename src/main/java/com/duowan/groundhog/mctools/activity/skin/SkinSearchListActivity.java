/*
 * Shows a paged list of skins, either from one project (groupId) or filtered by type and
 * attribute. onCreate reads the extras, builds the list and empty view, and requests page 1.
 * Scrolling to the end calls loadPage again, and the loading and hasMore flags keep it from
 * sending overlapping or extra requests. Both request callbacks end in onPageLoaded, which appends
 * items, decides whether more pages exist and moves to the next page. refreshHandler and onResume
 * reload skinManager settings so rows show the current download and selection state.
 */
package com.duowan.groundhog.mctools.activity.skin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.duowan.groundhog.mctools.activity.skin.adapter.SkinListAdapter;
import com.duowan.groundhog.mctools.activity.skin.manager.SkinManager;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.GameUtils;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.MapResourceListItemRespone;
import com.selbezo.model.entity.McResourceProjectDetailEntity;
import com.selbezo.model.entity.ResourceDetailEntity;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 皮肤分类/专题列表：有 groupId 时列出专题里的皮肤，否则按 searchContent（分类id）和 attributeId 筛选。
 * 每页 20 条，滑到底加载下一页。
 */
public class SkinSearchListActivity extends BaseActionBarActivity {

    /**
     * A page with fewer items than this is taken as the last one.
     */
    private static final int PAGE_SIZE = 20;

    private List<ResourceDetailEntity> skins = new ArrayList<ResourceDetailEntity>();
    private SkinListAdapter adapter;
    private SkinManager skinManager;
    private TextView emptyView;
    private String typeId;
    private String attributeId;
    private String groupId;
    /**
     * 1-based number of the next page to request.
     */
    private int page = 1;
    private boolean hasMore = true;
    /**
     * True while a request is in flight. It is cleared only in onPageLoaded.
     */
    private boolean loading;

    /**
     * Passed to the adapter. Any message reloads the skin settings and redraws every row.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            skinManager.loadSettings();
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        typeId = getIntent().getStringExtra("searchContent");
        attributeId = getIntent().getStringExtra("attributeId");
        groupId = getIntent().getStringExtra("groupId");
        String title = getIntent().getStringExtra("title");

        android.widget.FrameLayout root = new android.widget.FrameLayout(this);
        ListView listView = new ListView(this);
        root.addView(listView);
        emptyView = new TextView(this);
        emptyView.setText("暂无皮肤");
        emptyView.setGravity(android.view.Gravity.CENTER);
        emptyView.setVisibility(View.GONE);
        root.addView(emptyView);
        setContentView(root);
        setTitleText(title);

        skinManager = new SkinManager(this);
        skinManager.loadSettings();
        // The adapter is given the same skins list that onPageLoaded appends to, so a notify is
        // enough to show new items.
        adapter = new SkinListAdapter(this, null, skinManager, refreshHandler, new HashMap<Long, String>(), null, false, false);
        adapter.setResources(skins);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // onScroll fires repeatedly while the last row is visible. loadPage's guards turn
                // the repeats into no-ops.
                if (total > 0 && first + visible >= total) {
                    loadPage();
                }
            }
        });
        if (groupId != null) {
            // A groupId that is not a number is reported as 0.
            GameUtils.reportResourceStat(this, 1, StringUtil.parseLongOrDefault(groupId, 0L), 110, 1, null);
        }
        loadPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        skinManager.loadSettings();
        adapter.notifyDataSetChanged();
    }

    private void onPageLoaded(List<ResourceDetailEntity> items) {
        // Cleared first so the next scroll to the end can request another page.
        loading = false;
        if (items != null) {
            skins.addAll(items);
        }
        // For example, 20 items keep paging on and 13 stop it. A failure passes null, which also
        // stops paging for the rest of this screen.
        hasMore = items != null && items.size() >= PAGE_SIZE;
        page++;
        adapter.notifyDataSetChanged();
        // The empty text appears only when no items have loaded at all.
        emptyView.setVisibility(skins.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void loadPage() {
        if (loading || !hasMore) {
            return;
        }
        loading = true;
        // The skin type code is sent with both kinds of request.
        int skin = McResourceBaseTypeEnums.Skin.getCode();
        if (groupId != null) {
            ServiceRegistry.getStatsReporter().getResourceProjectDetail(skin, groupId, page, new ValueCallback2<ApiResponse<McResourceProjectDetailEntity>>() {
                @Override
                public boolean isCancelled() {
                    // Cancellation follows the activity finishing.
                    return isFinishing();
                }

                @Override
                public void onSuccess2(ApiResponse<McResourceProjectDetailEntity> response) {
                    // A missing response or result is handled like a failure.
                    onPageLoaded(response == null || response.getResult() == null ? null : response.getResult().getResources());
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    onPageLoaded(null);
                }
            });
        } else {
            // Null filter ids are sent as empty strings.
            ServiceRegistry.getStatsReporter().getMapResourcesSortedByCondition(skin, typeId == null ? "" : typeId, attributeId == null ? "" : attributeId,
                    null, "2", page, new ValueCallback2<MapResourceListItemRespone>() {
                        @Override
                        public boolean isCancelled() {
                            return isFinishing();
                        }

                        @Override
                        public void onSuccess2(MapResourceListItemRespone response) {
                            onPageLoaded(response == null ? null : response.getDataItems());
                        }

                        @Override
                        public void onFailure(int errorCode, String msg) {
                            onPageLoaded(null);
                        }
                    });
        }
    }
}

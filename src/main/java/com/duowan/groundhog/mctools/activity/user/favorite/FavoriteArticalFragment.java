/*
 * Shows a paged list of the article favorites stored for the user id in the arguments, and lets
 * the user mark rows and cancel those favorites. onActivityCreated builds the views and, when the
 * network is up, sends the first query through loadFavorites; the reply comes back to this
 * fragment, which is its own ResponseCallback, through onSuccess or onFailure. The items list is
 * shared by those callbacks, the adapter and deleteSelected, and selectedPositions links each
 * row's delete marker to deleteSelected. The requesting and initialized flags keep onResume from
 * sending a second first-page query while one is pending.
 */
package com.duowan.groundhog.mctools.activity.user.favorite;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.duowan.groundhog.mctools.activity.web.WebDirectionsActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.widget.LoadMoreListview;
import com.selbezo.core.callback.ResponseCallback;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.FavoriteArtical;
import com.selbezo.model.enums.McResourceBaseObjectTypeEnums;
import com.selbezo.model.enums.McResourceHeadlineTypeEnums;
import com.selbezo.model.result.FavoriteArticalResult;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FavoriteArticalFragment extends BaseLoadingFragment implements View.OnClickListener,
        LoadMoreListview.OnLoadMoreListener, ResponseCallback<FavoriteArticalResult> {

    private LoadMoreListview listView;
    private ArticalAdapter adapter;
    private LinearLayout connectLayout;
    /**
     * True from the moment a query is sent until onSuccess or onFailure runs; onResume skips its
     * reload while it is set.
     */
    private boolean requesting;
    private TextView descView;
    private UserFavoriteActivity activity;
    /**
     * Loaded favorites in display order; adapter positions index straight into this list, and it
     * is cleared only when a first page (lastId 0) arrives.
     */
    private List<FavoriteArticalResult.StoreArtical> items = new ArrayList<FavoriteArticalResult.StoreArtical>();
    private Button actionButton;
    private View actionLayout;
    /**
     * When true, every bound row shows its delete marker; onClick switches it and then refreshes
     * the adapter.
     */
    private boolean editMode;
    /**
     * Adapter positions of rows marked for deletion, kept as boxed Integers so remove(intPos)
     * removes the value, not the element at that index.
     */
    private ArrayList<Integer> selectedPositions = new ArrayList<Integer>();
    /**
     * Set at the end of onActivityCreated so the onResume that follows does not repeat the first
     * load; any response clears it, and after that each resume reloads from the first page.
     */
    private boolean initialized;
    /**
     * Paging cursor sent with every query: 0 asks for the first page, and onSuccess replaces it
     * with the lastId the server returns.
     */
    private int lastId;
    /**
     * Taken from the last reply's hasPage field; onLoadMore sends a request only while it is true.
     */
    private boolean hasMore;
    private long userId;

    public FavoriteArticalFragment() {
    }

    /**
     * userId is kept in the arguments, so a fragment that the framework recreates through the
     * no-argument constructor still has it.
     */
    public FavoriteArticalFragment(long userId) {
        Bundle args = new Bundle();
        args.putLong("userId", userId);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.favorite_artical_list_fragment, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast ties this fragment to UserFavoriteActivity; any other host throws
        // ClassCastException here.
        activity = (UserFavoriteActivity) getActivity();
        userId = getArguments().getLong("userId");
        listView = (LoadMoreListview) getView().findViewById(R.id.map_list);
        connectLayout = (LinearLayout) getView().findViewById(R.id.connect);
        adapter = new ArticalAdapter();
        listView.setAdapter(adapter);
        listView.setOnLoadMoreListener(this);
        descView = (TextView) getView().findViewById(R.id.connnet_desc);

        actionLayout = getView().findViewById(R.id.action_layout);
        actionLayout.setVisibility(View.GONE);
        // Retry button: with the network back it shows the spinner and queries again from the
        // current lastId, otherwise it shows the base class's network error.
        getView().findViewById(R.id.btn_conect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetToolUtil.isNetworkAvailable(activity)) {
                    showNetError();
                } else {
                    showLoading();
                    loadFavorites();
                }
            }
        });
        // Offline at start, no request is sent; the list and action bar are hidden and the connect
        // panel with its retry button takes their place.
        if (NetToolUtil.isNetworkAvailable(activity)) {
            showLoading();
            loadFavorites();
        } else {
            actionLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            connectLayout.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
            if (descView != null) {
                descView.setText(activity.getResources().getString(R.string.no_wifi_map));
            }
        }
        initialized = true;
    }

    private void loadFavorites() {
        // The article object type code picks which favorites come back, lastId pages the query,
        // and the reply arrives at onSuccess or onFailure.
        ServiceRegistry.getSettings().queryFavoriteArticles(String.valueOf(McResourceBaseObjectTypeEnums.artical.getCode()), lastId, "", userId, this);
        // Set right after the call is issued; onSuccess and onFailure clear it.
        requesting = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped on the resume right after onActivityCreated (initialized still true) and while a
        // query is pending; otherwise lastId is reset so onSuccess replaces the old list with a
        // fresh first page.
        if (!initialized && !requesting && NetToolUtil.isNetworkAvailable(activity)) {
            lastId = 0;
            loadFavorites();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLoadMore() {
        // Called by the list when it reaches its end; each branch that sends no request calls
        // finishLoading so the list leaves its loading state.
        if (NetToolUtil.isNetworkAvailable(activity)) {
            if (hasMore) {
                loadFavorites();
            } else {
                listView.finishLoading();
                ToastUtil.showToast(activity.getApplicationContext(), R.string.contribute_no_more_data);
            }
        } else {
            listView.finishLoading();
            ToastUtil.showToast(activity.getApplicationContext(), R.string.connect_net);
        }

    }

    @Override
    public void onClick(View v) {
        // del_bt enters edit mode and hides the action button, action leaves it and drops all
        // marks, action_go leaves it and cancels the marked favorites; every case then refreshes
        // the adapter so rows show or hide their markers.
        switch (v.getId()) {
            case R.id.del_bt:
                actionButton.setVisibility(View.GONE);
                editMode = true;
                break;
            case R.id.action:
                editMode = false;
                selectedPositions.clear();
                actionButton.setVisibility(View.VISIBLE);
                break;
            case R.id.action_go:
                editMode = false;
                actionButton.setVisibility(View.VISIBLE);
                deleteSelected();
                break;
        }
        adapter.notifyDataSetChanged();
    }

    private void deleteSelected() {
        // Sends one cancel request per marked row without waiting for earlier replies; rows whose
        // article is null send nothing.
        for (final Integer i : selectedPositions) {
            final FavoriteArticalResult.StoreArtical storeItem = items.get(i.intValue());
            if (storeItem.getArtical() != null) {
                MyApplication application = MyApplication.getInstance();
                ServiceRegistry.getSettings().cancelFavorite(application.getRequestHeaders(), application.getToken(), application.getSsoUserId(), String.valueOf(storeItem.getArtical().getId())
                        , String.valueOf(McResourceBaseObjectTypeEnums.resource.getCode()), new ValueCallback2<JSONObject>() {
                            @Override
                            public boolean isCancelled() {
                                return !isAdded();
                            }

                            @Override
                            public void onSuccess2(JSONObject jsonObject) {
                                // The entry is found again by article id rather than by the stored
                                // position, because earlier successful removals can shift
                                // positions; if it is already gone, nothing changes.
                                FavoriteArticalResult.StoreArtical _item = null;
                                for (FavoriteArticalResult.StoreArtical item : items) {
                                    if (item.getArtical() != null && item.getArtical().getId() == storeItem.getArtical().getId()) {
                                        _item = item;
                                        break;
                                    }
                                }
                                if (_item != null) {
                                    items.remove(_item);
                                    adapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onFailure(int code, String message) {
                                // A failed cancel only shows the server's message, and the row
                                // stays in the list.
                                ToastUtil.showToast(activity, message);
                            }
                        });
            }
        }
        // Cleared as soon as the requests are sent, so the markers reset before any reply arrives.
        selectedPositions.clear();
    }

    @Override
    public boolean isCancelled() {
        // Reports the callback as cancelled once the fragment is detached; onSuccess and onFailure
        // still check isAdded themselves.
        return !isAdded();
    }

    @Override
    public void onSuccess(ApiResponse<FavoriteArticalResult> response) {
        // A reply that lands after the fragment is detached is dropped before any view is touched.
        if (!isAdded()) {
            return;
        }
        // Clearing initialized here is what lets later onResume calls reload.
        requesting = false;
        initialized = false;
        hideLoading();
        FavoriteArticalResult result = response.getResult();
        listView.finishLoading();
        actionLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        connectLayout.setVisibility(View.GONE);
        // Checked before lastId is overwritten: 0 marks a first page, which replaces the list, and
        // any other value appends. Example: a first reply with lastId 37 and hasPage 1 fills the
        // list; the next onLoadMore sends 37 and its items are added after the first page.
        if (lastId == 0) {
            items.clear();
        }
        items.addAll(result.getItems());
        adapter.notifyDataSetChanged();
        lastId = result.getLastId();
        // Only a hasPage of 1 allows further onLoadMore requests.
        hasMore = (result.getHasPage().intValue() == 1);
    }

    @Override
    public void onFailure(int code, String errorMsg) {
        if (!isAdded()) {
            return;
        }
        requesting = false;
        initialized = false;
        hideLoading();
        listView.finishLoading();
        // Rows already shown stay after a failed page; only an empty list swaps to the connect
        // panel, with its retry button hidden and the empty-favorites text filled with the article
        // label.
        if (items == null || items.size() <= 0) {
            actionLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            connectLayout.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.btn_conect).setVisibility(View.GONE);
            descView.setText(String.format(getText(R.string.userfav_empty).toString(), getText(R.string.article).toString()));
        }
    }

    /**
     * Adapter over items whose item id is the position; rows are reused through an
     * ArticalViewHolder kept in the view's tag.
     */
    class ArticalAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getStoreItem(position);
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        public FavoriteArticalResult.StoreArtical getStoreItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ArticalViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(activity).inflate(R.layout.favorite_artical_list_item, null);
                holder = new ArticalViewHolder();
                holder.icon = (ImageView) view.findViewById(R.id.icon);
                holder.title = (TextView) view.findViewById(R.id.title);
                holder.type = (ImageView) view.findViewById(R.id.type);
                holder.commend = (TextView) view.findViewById(R.id.commend);
                holder.read = (TextView) view.findViewById(R.id.read);
                holder.del = (ImageView) view.findViewById(R.id.del);
                holder.spread = view.findViewById(R.id.sprend_action);
                view.setTag(holder);
            } else {
                holder = (ArticalViewHolder) view.getTag();
            }

            // Marker visibility follows editMode on every bind, so switching mode needs only
            // notifyDataSetChanged.
            if (editMode) {
                holder.del.setVisibility(View.VISIBLE);
            } else {
                holder.del.setVisibility(View.GONE);
            }
            // Any exception while binding is printed and the row is still returned, so one bad
            // entry does not stop the list.
            try {
                final FavoriteArticalResult.StoreArtical storeItem = getStoreItem(position);
                final FavoriteArtical article = getStoreItem(position).getArtical();
                if (article != null) {
                    ImageLoader.displayImage(activity, article.getCoverImage(), holder.icon);
                    holder.title.setText(article.getTitle());
                    holder.commend.setText(article.getDescription());
                    // Relative time of the favorite record's creation; it is shown only when the
                    // article has no page-view stats.
                    String viewDesc = StringUtil.formatRelativeTime(String.valueOf(storeItem.getStore().getCreateTime()));
                    // The type badge shows for videos (videoFlag 1) and for the BoxType headline
                    // type.
                    if (article.getVideoFlag() == 1 || article.getTypeId() == McResourceHeadlineTypeEnums.BoxType.getCode()) {
                        holder.type.setVisibility(View.VISIBLE);
                    } else {
                        holder.type.setVisibility(View.GONE);
                    }
                    if (article.getStatPv() != null) {
                        holder.read.setText(GameUtils.formatCount(article.getStatPv().getTotalCount(), activity.getResources().getString(R.string.read_count)));
                    } else {
                        holder.read.setText(String.format(activity.getResources().getString(R.string.userhome_article_read_empty), viewDesc));
                    }
                    // Tapping the row body opens the article URL in WebDirectionsActivity, passing
                    // the id again as objectId and the title.
                    holder.spread.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, WebDirectionsActivity.class);
                            intent.putExtra("url", WebDirectionsActivity.buildArticleUrl(article.getId().intValue()));
                            intent.putExtra("objectId", String.valueOf(article.getId()));
                            intent.putExtra("title", article.getTitle());
                            activity.startActivity(intent);
                        }
                    });
                } else {
                    // A favorite whose article is null is shown as deleted and gets no click
                    // action in this branch.
                    holder.title.setText(R.string.userhome_article_deleted);
                    holder.commend.setText(R.string.userhome_article_deleted);
                    holder.type.setVisibility(View.GONE);
                    holder.read.setText("");
                }
                final Integer intPos = Integer.valueOf(position);
                // The marker follows selectedPositions, so a recycled row shows its own state; a tap
                // marks or unmarks the row for deletion.
                holder.del.setImageResource(selectedPositions.contains(intPos) ? R.drawable.close_select : R.drawable.close_normal);
                holder.del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectedPositions.contains(intPos)) {
                            selectedPositions.remove(intPos);
                            ((ImageView) v).setImageResource(R.drawable.close_normal);
                        } else {
                            selectedPositions.add(intPos);
                            ((ImageView) v).setImageResource(R.drawable.close_select);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        class ArticalViewHolder {
            ImageView icon;
            TextView title;
            ImageView type;
            TextView read;
            TextView commend;
            ImageView del;
            View spread;
        }
    }
}

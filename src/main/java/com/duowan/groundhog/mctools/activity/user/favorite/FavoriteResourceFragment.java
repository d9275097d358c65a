/*
 * Shows a paged list of the resource favorites stored for the user id in the arguments, lets the
 * user mark rows and cancel those favorites, and on each resume gathers names of installed worlds
 * and titles of resources held by the local DAO. Paging follows a cursor: loadFavorites sends
 * lastId, and onSuccess clears the list on a first page, appends the new items and stores the next
 * lastId and hasMore for onLoadMore. The resources list is shared by the request callbacks, the
 * adapter and deleteSelected, and selectedPositions ties each row's delete marker to
 * deleteSelected. dbHelper is created at the end of onActivityCreated and has to exist before
 * onResume queries it.
 */
package com.duowan.groundhog.mctools.activity.user.favorite;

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
import com.duowan.groundhog.mctools.activity.resource.ResourceDetailActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.widget.LoadMoreListview;
import com.selbezo.core.callback.ResponseCallback;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.core.prefs.GameInstallUtil;
import com.selbezo.model.entity.FavoriteResources;
import com.selbezo.model.enums.McResourceBaseObjectTypeEnums;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.model.persistence.McResources;
import com.selbezo.model.result.FavoriteResResult;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.persistence.McResourcesDao;
import com.selbezo.pesdk.archive.WorldItem;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FavoriteResourceFragment extends BaseLoadingFragment implements View.OnClickListener,
        LoadMoreListview.OnLoadMoreListener, ResponseCallback<FavoriteResResult> {

    private LoadMoreListview listView;
    private ResourceAdapter adapter;
    private LinearLayout connectLayout;
    private TextView descView;
    private UserFavoriteActivity activity;
    /**
     * Loaded favorites in display order; adapter positions index straight into this list, and a
     * first-page reply replaces its contents.
     */
    private List<FavoriteResResult.StoreResource> resources = new ArrayList<FavoriteResResult.StoreResource>();
    private Button actionButton;
    private View actionLayout;
    private boolean editMode;
    private McResourcesDao dbHelper;
    /**
     * Installed world names joined with ';' and starting with one, so indexOf(";" + name + ";")
     * matches whole names only; e.g. ";Castle;Farm;" contains ";Farm;" but not ";Far;".
     */
    private String worldNames = ";";
    /**
     * These three maps hold titles of DAO resources keyed by resource id, each filled from one
     * base type and rebuilt on every resume.
     */
    private Map<Long, String> skinNames = new HashMap<Long, String>();
    private Map<Long, String> textureNames = new HashMap<Long, String>();
    private Map<Long, String> scriptNames = new HashMap<Long, String>();
    /**
     * Adapter positions of rows marked for deletion, boxed so remove(intPos) removes the value,
     * not the element at that index.
     */
    private ArrayList<Integer> selectedPositions = new ArrayList<Integer>();
    /**
     * True from the moment a query is sent until onSuccess or onFailure runs; onResume skips its
     * reload while it is set.
     */
    private boolean requesting;
    /**
     * Set at the end of onActivityCreated so the onResume right after it does not repeat the first
     * load; any reply clears it.
     */
    private boolean initialized;
    /**
     * Paging cursor: 0 requests the first page, and each successful reply replaces it with the
     * server's lastId.
     */
    private int lastId;
    /**
     * Taken from the last reply's hasPage field; onLoadMore sends a request only while it is true.
     */
    private boolean hasMore;
    private long userId;

    public FavoriteResourceFragment() {
    }

    /**
     * userId is kept in the arguments, so a fragment that the framework recreates through the
     * no-argument constructor still has it.
     */
    public FavoriteResourceFragment(long userId) {
        Bundle args = new Bundle();
        args.putLong("userId", userId);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.favorite_res_list_fragment, null);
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
        adapter = new ResourceAdapter();
        listView.setAdapter(adapter);
        listView.setOnLoadMoreListener(this);
        descView = (TextView) getView().findViewById(R.id.connnet_desc);

        actionLayout = getView().findViewById(R.id.action_layout);
        actionLayout.setVisibility(View.GONE);
        // The retry button starts visible; onFailure hides it when it swaps in the empty-favorites
        // message.
        getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
        // Retry queries again from the current lastId when the network is back, otherwise shows
        // the base class's network error.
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
        // Offline at start, no request is sent and the connect panel replaces the list and action
        // bar.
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
        // Built here because onResume, which follows onActivityCreated, reads the three title maps
        // from it.
        dbHelper = new McResourcesDao(activity);
    }

    private void loadFavorites() {
        // The resource object type code picks which favorites come back, lastId pages the query,
        // and the reply arrives at onSuccess or onFailure.
        ServiceRegistry.getSettings().queryFavoriteList(String.valueOf(McResourceBaseObjectTypeEnums.resource.getCode()), lastId, "", "", userId, this);
        // Set right after the call is issued; onSuccess and onFailure clear it.
        requesting = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped on the first resume (initialized still true) and while a query is pending;
        // otherwise lastId is reset so the reply replaces the list with a fresh first page.
        if (!initialized && !requesting && NetToolUtil.isNetworkAvailable(activity)) {
            lastId = 0;
            loadFavorites();
        }
        // Each world with a non-empty name is added followed by ';', keeping the delimited form
        // the adapter's lookup depends on.
        List<WorldItem> worldItems = GameInstallUtil.getWorldItems(activity);
        for (WorldItem worldItem : worldItems) {
            if (!worldItem.getName().isEmpty()) {
                worldNames += worldItem.getName() + ";";
            }
        }
        // Each map is cleared before it is filled, so titles no longer in the database drop out; a
        // null list leaves that map empty.
        final List<McResources> skinList = dbHelper.findByBaseType(2);
        skinNames.clear();
        if (skinList != null) {
            for (McResources id : skinList) {
                skinNames.put(id.getId(), id.getTitle());
            }
        }
        final List<McResources> textureList = dbHelper.findByBaseType(4);
        textureNames.clear();
        if (textureList != null) {
            for (McResources id : textureList) {
                textureNames.put(id.getId(), id.getTitle());
            }
        }
        final List<McResources> scriptList = dbHelper.findByBaseType(6);
        scriptNames.clear();
        if (scriptList != null) {
            for (McResources id : scriptList) {
                scriptNames.put(id.getId(), id.getTitle());
            }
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
        // del_bt enters edit mode, action leaves it and drops all marks, action_go leaves it and
        // cancels the marked favorites; afterwards the adapter is refreshed so rows show or hide
        // their markers.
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
        // resource is null send nothing.
        for (final Integer i : selectedPositions) {
            final FavoriteResResult.StoreResource storeItem = resources.get(i.intValue());
            if (storeItem.getResource() != null) {
                MyApplication application = MyApplication.getInstance();
                ServiceRegistry.getSettings().cancelFavorite(application.getRequestHeaders(), application.getToken(), application.getSsoUserId(), String.valueOf(storeItem.getResource().getId())
                        , String.valueOf(McResourceBaseObjectTypeEnums.resource.getCode()), new ValueCallback2<JSONObject>() {
                            @Override
                            public boolean isCancelled() {
                                return !isAdded();
                            }

                            @Override
                            public void onSuccess2(JSONObject jsonObject) {
                                // Looks the entry up again by resource id, not by stored position,
                                // since removals from earlier replies can shift positions; a
                                // missing entry leaves the list unchanged.
                                FavoriteResResult.StoreResource _item = null;
                                for (FavoriteResResult.StoreResource item : resources) {
                                    if (item.getResource() != null && item.getResource().getId() == storeItem.getResource().getId()) {
                                        _item = item;
                                        break;
                                    }
                                }
                                if (_item != null) {
                                    resources.remove(_item);
                                    adapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onFailure(int code, String message) {
                                // A failed cancel only shows the server's message; the row stays.
                                ToastUtil.showToast(activity, message);
                            }
                        });
            }
        }
        // Cleared once the requests are sent, so markers reset before any reply arrives.
        selectedPositions.clear();
    }

    @Override
    public boolean isCancelled() {
        // Reports the callback as cancelled once the fragment is detached; the reply handlers
        // still check isAdded themselves.
        return !isAdded();
    }

    @Override
    public void onSuccess(ApiResponse<FavoriteResResult> response) {
        // Replies arriving after the fragment is detached are dropped before any view is touched.
        if (!isAdded()) {
            return;
        }
        initialized = false;
        requesting = false;
        hideLoading();
        FavoriteResResult result = response.getResult();
        listView.finishLoading();
        actionLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        connectLayout.setVisibility(View.GONE);
        // Tested before lastId is overwritten: 0 marks a first page, which replaces the list, and
        // any other value appends. Example: a first reply carrying lastId 52 and hasPage 1 fills
        // the list; the next onLoadMore sends 52 and its items go after the first page.
        if (lastId == 0) {
            resources.clear();
        }
        resources.addAll(result.getItems());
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
        initialized = false;
        requesting = false;
        hideLoading();
        listView.finishLoading();
        // Rows already shown stay after a failed page; only an empty list switches to the connect
        // panel, with its retry button hidden and the empty-favorites text filled with the
        // resource label.
        if (resources == null || resources.size() <= 0) {
            actionLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            connectLayout.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.btn_conect).setVisibility(View.GONE);
            descView.setText(String.format(getText(R.string.userfav_empty).toString(), getText(R.string.resource).toString()));
        }
    }

    /**
     * Adapter over resources whose item id is the position; rows are reused through a
     * ResourceViewHolder stored in the view's tag.
     */
    class ResourceAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getStoreItem(position);
        }

        @Override
        public int getCount() {
            return resources == null ? 0 : resources.size();
        }

        public FavoriteResResult.StoreResource getStoreItem(int position) {
            return resources == null ? null : resources.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ResourceViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(activity).inflate(R.layout.favorite_res_list_item, null);
                holder = new ResourceViewHolder();
                holder.icon = (ImageView) view.findViewById(R.id.icon);
                holder.title = (TextView) view.findViewById(R.id.title);
                holder.type = (TextView) view.findViewById(R.id.type);
                holder.commend = (TextView) view.findViewById(R.id.commend);
                holder.download = (TextView) view.findViewById(R.id.download);
                holder.dataTime = (TextView) view.findViewById(R.id.data_time);
                holder.spread = view.findViewById(R.id.sprend_action);
                holder.del = (ImageView) view.findViewById(R.id.del);
                view.setTag(holder);
            } else {
                holder = (ResourceViewHolder) view.getTag();
            }

            // Marker visibility follows editMode on every bind, so switching mode needs only
            // notifyDataSetChanged.
            if (editMode) {
                holder.del.setVisibility(View.VISIBLE);
            } else {
                holder.del.setVisibility(View.GONE);
            }
            // Any exception while binding is printed and the row is still returned, so one bad
            // entry does not break the list.
            try {
                final FavoriteResources resource = getStoreItem(position).getResource();
                if (resource != null) {
                    // The trimmed title serves only the world-name lookup; the displayed title
                    // keeps its spaces.
                    String trimmedTitle = resource.getTitle().trim();
                    ImageLoader.displayImage(activity, resource.getCoverImage(), holder.icon);
                    holder.title.setText(resource.getTitle());
                    // The placeholder text stays unless download stats exist, in which case their
                    // total is formatted.
                    String downloadCountStr = activity.getResources().getString(R.string.userhome_resource_download_empty);
                    if (resource.getStatDl() != null) {
                        downloadCountStr = GameUtils.formatDownloadCount(resource.getStatDl().getTotalCount());
                    }
                    // The line reads as the base type name, three spaces, then the download text.
                    holder.commend.setText(McResourceBaseTypeEnums.getName(resource.getBaseTypeId()) + "   " + downloadCountStr);
                    holder.dataTime.setText(resource.getBriefDesc());

                    // The action label is the view text in dark green for every resource, whatever
                    // its installed state.
                    holder.download.setText(R.string.btn_view);
                    holder.download.setTextColor(activity.getResources().getColor(R.color.dark_green));

                    // Installed-state lookups; their results are not used.
                    if (resource.getBaseTypeId() == McResourceBaseTypeEnums.Map.getCode()) {
                        worldNames.indexOf(";" + trimmedTitle + ";");
                    } else if (resource.getBaseTypeId() == McResourceBaseTypeEnums.Skin.getCode()) {
                        skinNames.containsKey(resource.getId());
                    } else if (resource.getBaseTypeId() == McResourceBaseTypeEnums.Texture.getCode()) {
                        textureNames.containsKey(resource.getId());
                    } else if (resource.getBaseTypeId() == McResourceBaseTypeEnums.Script.getCode()) {
                        scriptNames.containsKey(resource.getId());
                    }

                    holder.spread.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the row opens the detail screen for this resource's base
                            // type and id.
                            ResourceDetailActivity.openDetail(activity, resource.getBaseTypeId(), resource.getId());
                        }
                    });
                } else {
                    // The row shows the load error alone, with none of a recycled view's resource.
                    holder.icon.setImageResource(R.drawable.placeholder_image);
                    holder.title.setText(R.string.userhome_resource_load_error);
                    holder.commend.setText("");
                    holder.download.setText("");
                    holder.dataTime.setText("");
                    holder.spread.setOnClickListener(null);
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

        class ResourceViewHolder {
            ImageView icon;
            TextView title;
            TextView type;
            TextView commend;
            TextView download;
            TextView dataTime;
            ImageView del;
            View spread;
        }
    }
}

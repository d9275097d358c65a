/*
 * Shows a paged list of published works for either a workshop or a user, grouped under date
 * headers, and opens a work's detail screen when a row is tapped. onActivityCreated restores the
 * ids, decides whether the list belongs to the logged-in user, wires the list and adapter, and
 * calls loadWorks if the network is up. loadWorks picks one of three services and passes this
 * fragment as the callback. onSuccess2 flattens each group into a header string followed by its
 * summaries in the shared items list, which WorksAdapter renders as two row types. onLoadMore
 * advances page and onActivityResult resets it to 1 before reloading.
 */
package com.duowan.groundhog.mctools.activity.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.ConnectFragment;
import com.duowan.groundhog.mctools.activity.resource.ResourceDetailActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.widget.LoadMoreListview;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.core.prefs.ToolUtils;
import com.selbezo.model.entity.personalworkspace.PersonalWorksGroup;
import com.selbezo.model.entity.personalworkspace.PersonalWorksListResult;
import com.selbezo.model.entity.personalworkspace.PersonalWorksSummary;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.util.ArrayList;

public class PersonalWorksFragment2 extends ConnectFragment implements LoadMoreListview.OnLoadMoreListener,ValueCallback2<PersonalWorksListResult> {


    /**
     * Set in onActivityCreated; network checks, toasts, inflation and analytics all use it, so
     * none of them may run before that call.
     */
    private Activity hostActivity;
    private LoadMoreListview listView;
    /**
     * True only when userId equals the SSO user id and a login is active; loadWorks then uses the
     * endpoint for the caller's own list.
     */
    private boolean isOwnWorks;
    private WorksAdapter adapter;
    /**
     * Set from the item count of the last page, so any non-empty page assumes another exists and
     * the end is only found by one empty request.
     */
    private boolean hasMore;
    /**
     * -1 means user mode; isWorkshop tests >= 0, so an id of 0 still counts as a workshop.
     */
    private long workshopId = -1L;
    /**
     * Mixed list: String entries are group timestamps used as headers, every other entry is a
     * PersonalWorksSummary; the adapter tells them apart with instanceof String.
     */
    private ArrayList<Object> items = new ArrayList<Object>();
    /**
     * 1-based page index; each request asks for 20 works.
     */
    private int page = 1;
    private int baseTypeId;
    private long userId;
    /**
     * Only selects which analytics event a row click logs; it is not written to the saved state,
     * so it reads false after a restore.
     */
    private boolean fromHomepage;


    /**
     * Leaves workshopId at -1 and userId at 0, so without a saved bundle this shows a user list
     * for id 0.
     */
    public PersonalWorksFragment2() {
    }

    /**
     * Workshop mode: a workshopId of 0 or more makes isWorkshop true and routes loads to the
     * workshop service.
     */
    public PersonalWorksFragment2(long workshopId, int baseTypeId) {
        this.workshopId = workshopId;
        this.baseTypeId = baseTypeId;
    }

    /**
     * User mode, where workshopId keeps its -1 default.
     */
    public PersonalWorksFragment2(boolean fromHomepage, long userId, int baseTypeId) {
        this.userId = userId;
        this.baseTypeId = baseTypeId;
        this.fromHomepage = fromHomepage;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.personal_works_tab_layout, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The restored values replace those given to the constructor, so after recreation the
        // fragment keeps the same mode and list.
        if (savedInstanceState != null) {
            workshopId = savedInstanceState.getLong("workshopId");
            userId = savedInstanceState.getLong("userId");
            baseTypeId = savedInstanceState.getInt("baseTypeId");
        }
        hostActivity = getActivity();
        // Computed after the restore so that a restored userId decides ownership; an id of 0
        // matches only if the SSO id is also 0 and a login is active.
        isOwnWorks = (userId == ((MyApplication) hostActivity.getApplication()).getSsoUserId() && ((MyApplication) hostActivity.getApplication()).isLoggedIn());

        listView = (LoadMoreListview) getView().findViewById(R.id.list);
        listView.setOnLoadMoreListener(this);
        adapter = new WorksAdapter();
        listView.setAdapter(adapter);
        getView().findViewById(R.id.loading).setBackgroundColor(Color.TRANSPARENT);
        getView().findViewById(R.id.connect).setBackgroundColor(Color.TRANSPARENT);
        // The retry button repeats the first load only when the network is back; otherwise it
        // shows the network error state instead.
        setConnectButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetToolUtil.isNetworkAvailable(hostActivity)) {
                    hideConnect();
                    showLoading();
                    loadWorks();
                } else {
                    showNetError();
                }
            }
        });
        // Without a network the first request is never sent and only the connect view is shown.
        if (NetToolUtil.isNetworkAvailable(hostActivity)) {
            showLoading();
            loadWorks();
        } else {
            showConnect();
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores exactly the keys read back in onActivityCreated.
        outState.putLong("workshopId", workshopId);
        outState.putLong("userId", userId);
        outState.putInt("baseTypeId", baseTypeId);
        super.onSaveInstanceState(outState);
    }

    private boolean isWorkshop() {
        return workshopId >= 0;
    }

    @Override
    public void onLoadMore() {
        if (NetToolUtil.isNetworkAvailable(hostActivity)) {
            if (hasMore) {
                // page is raised before the request, so the callback sees a page above 1 and
                // appends instead of clearing.
                page++;
                loadWorks();
            } else {
                listView.finishLoading();
                ToastUtil.showToast(hostActivity, "没有更多了");
            }
        } else {
            listView.finishLoading();
            ToastUtil.showToast(hostActivity.getApplicationContext(), R.string.connect_net);
        }
    }

    /**
     * Order matters: workshop mode wins over ownership, and ownership wins over viewing another
     * user's works.
     */
    private void loadWorks() {
        if (isWorkshop()) {
            ServiceRegistry.getUpdateChecker().getPersonalWorks(workshopId, baseTypeId, page, 20, this);
        } else if (isOwnWorks) {
            ServiceRegistry.getImageLoader().getPersonalWorksList(baseTypeId, page, 20, this);
        } else {
            ServiceRegistry.getImageLoader().getPersonalWorksPage(userId, baseTypeId, page, 20, this);
        }
    }

    @Override
    public boolean isCancelled() {
        return !isAdded();
    }

    @Override
    public void onSuccess2(PersonalWorksListResult result) {
        if (!isAdded()) return;
        // A first page replaces the list, which is how a reload from onActivityResult discards
        // stale rows.
        if (page == 1)
            items.clear();
        int count = 0;
        if (result == null || result.items == null || result.items.size() <= 0) {
            // do nothing
        } else {
            for (PersonalWorksGroup group : result.items) {
                // Groups without a timestamp or with no data items are skipped whole; e.g. groups
                // of 3 and 0 items add one header and 3 works, giving count 3.
                if (!StringUtil.isEmpty(group.timestamp) && group.dataItems != null && group.dataItems.size() > 0) {
                    items.add(group.timestamp);
                    items.addAll(group.dataItems);
                    count += group.dataItems.size();
                }
            }
        }
        // Headers are not counted, so a page whose groups were all skipped ends paging.
        hasMore = count > 0;

        // The footer is finished before the refresh so that the list can ask for the next page
        // again.
        listView.finishLoading();
        adapter.notifyDataSetChanged();
        hideLoading();
    }

    @Override
    public void onFailure(int msgId, String msg) {
        if (!isAdded()) return;
        hideLoading();
        listView.finishLoading();
        ToastUtil.showToast(hostActivity, msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 with RESULT_OK from the detail screen opened by openWork reloads from
        // page 1 when online.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK &&
                NetToolUtil.isNetworkAvailable(hostActivity)) {
            showLoading();
            page = 1;
            loadWorks();
        }
    }

    /**
     * Logs a type-specific event for maps, scripts, textures and skins only, then opens the detail
     * screen through this fragment so its result returns to onActivityResult.
     */
    private void openWork(PersonalWorksSummary item) {
        if (item.baseTypeId == McResourceBaseTypeEnums.Map.getCode()) {
            StatisticsUtil.onEvent((Context) hostActivity, isWorkshop() ? "workshop_res_detail_map" : "personal_map_detail", (String) null);
        } else if (item.baseTypeId == McResourceBaseTypeEnums.Script.getCode()) {
            StatisticsUtil.onEvent((Context) hostActivity, isWorkshop() ? "workshop_res_detail_mod" : "personal_mod_detail", (String) null);
        } else if (item.baseTypeId == McResourceBaseTypeEnums.Texture.getCode()) {
            StatisticsUtil.onEvent((Context) hostActivity, isWorkshop() ? "workshop_res_detail_texture" : "personal_texture_detail", (String) null);
        } else if (item.baseTypeId == McResourceBaseTypeEnums.Skin.getCode()) {
            StatisticsUtil.onEvent((Context) hostActivity, isWorkshop() ? "workshop_res_detail_skin" : "personal_skin_detail", (String) null);
        }
        ResourceDetailActivity.openDetailFromFragment(this, item.baseTypeId, item.id, item.resourcesId);
    }


    /**
     * Renders items straight from the fragment's list, so every change to items must be followed
     * by notifyDataSetChanged.
     */
    private class WorksAdapter extends BaseAdapter {

        @Override
        public int getViewTypeCount() {
            // Matches getItemViewType: 0 for header strings, 1 for works, so recycled views only
            // come from the same kind.
            return 2;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position) instanceof String ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == 0) {
                // Header rows are built in code rather than inflated; a view is reused only if it
                // is already a TextView.
                if (convertView == null || !(convertView instanceof TextView)) {
                    TextView tv = new TextView(hostActivity);
                    convertView = tv;
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv.setTextColor(0xFFC3B294);
                    tv.setPadding(DisplayUtil.dip2px(hostActivity, 16), DisplayUtil.dip2px(hostActivity, 10), DisplayUtil.dip2px(hostActivity, 16), 0);
                }
                // A header row takes no click action.
                convertView.setOnClickListener(null);
                ((TextView) convertView).setText((String) items.get(position));
            } else {
                ViewHolder holder;
                // A view is reused only when its tag is a ViewHolder; otherwise the row is
                // inflated again with no parent and a holder is attached.
                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ViewHolder)) {
                    convertView = LayoutInflater.from(hostActivity).inflate(R.layout.personal_works_item, null);

                    holder = new ViewHolder();
                    holder.coverImage = (ImageView) convertView.findViewById(R.id.cover_image);
                    holder.cornerIcon = (ImageView) convertView.findViewById(R.id.corner_icon);
                    holder.versionView = (TextView) convertView.findViewById(R.id.version);
                    holder.labelView = (TextView) convertView.findViewById(R.id.label);
                    holder.titleView = (TextView) convertView.findViewById(R.id.title);
                    holder.typeView = (TextView) convertView.findViewById(R.id.type);
                    holder.downloadNumberView = (TextView) convertView.findViewById(R.id.download_number);
                    holder.commendView = (TextView) convertView.findViewById(R.id.commend);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                final PersonalWorksSummary item = (PersonalWorksSummary) items.get(position);
                // A null entry returns the view unbound, keeping whatever the recycled row showed
                // before.
                if (item != null) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.coverImage.getLayoutParams();
                    // Skins get a 70x70 dp square cover, other types 110x65 dp; the width is also
                    // passed to the image loader as the target size.
                    if (item.baseTypeId == McResourceBaseTypeEnums.Skin.getCode()) {
                        params.width = DisplayUtil.dip2px(hostActivity, 70);
                        params.height = DisplayUtil.dip2px(hostActivity, 70);

                    } else {
                        params.width = DisplayUtil.dip2px(hostActivity, 110);
                        params.height = DisplayUtil.dip2px(hostActivity, 65);
                    }
                    holder.coverImage.setLayoutParams(params);
                    if (!StringUtil.isEmpty(item.coverImage)) {
                        ImageLoader.displayResizedFlagged(hostActivity, ImageLoader.toAbsoluteUrl(item.coverImage), holder.coverImage, params.width, 0, true);
                    } else {
                        // Cleared so that a recycled row does not keep the previous work's cover.
                        holder.coverImage.setImageDrawable(null);
                    }
                    // A skin whose ext1 is "1" shows a green double-layer label in place of the
                    // version text; all other items get their versions bound by ToolUtils.
                    if (item.baseTypeId == McResourceBaseTypeEnums.Skin.getCode() && (item.ext1 != null && item.ext1.equals("1"))) {
                        holder.versionView.setBackgroundColor(getResources().getColor(R.color.green));
                        holder.versionView.setText("双层");
                        holder.versionView.setVisibility(View.VISIBLE);
                    } else {
                        ToolUtils.bindServerVersions(item.versions, item.baseTypeId, holder.versionView);
                    }
                    if (item.baseTypeId == McResourceBaseTypeEnums.Texture.getCode()) {
                        ToolUtils.bindDefinitions(item.definitions, holder.labelView);
                    } else {
                        holder.labelView.setVisibility(View.GONE);
                    }
                    // The corner badge appears only when a mark label with a non-empty icon path
                    // exists.
                    if (item.markLabel == null || StringUtil.isEmpty(item.markLabel.attributeIcon)) {
                        holder.cornerIcon.setVisibility(View.GONE);
                    } else {
                        holder.cornerIcon.setVisibility(View.VISIBLE);

                        ImageLoader.displayImageFlagged(hostActivity, ImageLoader.toAbsoluteUrl(item.markLabel.attributeIcon), holder.cornerIcon, true);

                    }

                    holder.titleView.setText(item.title);
                    holder.typeView.setText(item.typeName);
                    // A recommended work shows the recommend icon even if it is also collected;
                    // collected alone shows the contribute icon, and neither clears the icon.
                    if (item.recommend == 1) {
                        holder.typeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.official_recommend, 0, 0, 0);
                    } else if (item.collect) {
                        holder.typeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.official_contribute, 0, 0, 0);
                    } else {
                        holder.typeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                    holder.downloadNumberView.setText(item.statDl == null ? "" : GameUtils.formatDownloadCount(item.statDl.getTotalCount()));
                    // encryptType 2 hides the download count but keeps its space, since INVISIBLE
                    // still takes part in layout.
                    holder.downloadNumberView.setVisibility(item.encryptType == 2 ? View.INVISIBLE : View.VISIBLE);
                    holder.commendView.setText(item.briefDesc);


                    // The listener is set on each bind so it captures the item now shown in this
                    // recycled row.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isWorkshop()) {
                                StatisticsUtil.onEvent((Context) hostActivity, "workshop_homepage_work_to_detail", (String) null);
                            } else {
                                // Outside workshop mode the event name depends on whether the
                                // fragment was opened from a homepage.
                                if (fromHomepage) {
                                    StatisticsUtil.onEvent((Context) hostActivity, "homepage_work_to_detail", (String) null);
                                } else {
                                    StatisticsUtil.onEvent((Context) hostActivity, "mywork_to_detail", (String) null);
                                }
                            }
                            openWork(item);
                        }
                    });
                }
            }
            return convertView;
        }
    }

    /**
     * Caches the row's child views so that a recycled row is rebound without repeated findViewById
     * calls.
     */
    private class ViewHolder {
        private ImageView coverImage;//封面图
        private ImageView cornerIcon;//角标
        private TextView versionView;//版本
        private TextView labelView;//高清图 版本
        private TextView titleView;//名称
        private TextView typeView;//类型
        private TextView downloadNumberView;//下载次数
        private TextView commendView;//描述
    }

    /**
     * Returns null until onActivityCreated has run.
     */
    public ListView getListView() {
        return listView;
    }

}

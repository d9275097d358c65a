/*
 * Shows a user's submissions in two paged lists, contributions and themes, switched by a radio
 * group, with one empty view and one network-error view shared by both. refresh reloads whichever
 * tab is checked from page 1, while each list's load-more callback fetches the next page. In both
 * load paths a reply for page 1 replaces the list and later pages append, with a page counter in
 * the fragment recording the next page to request. onResume and becoming visible trigger refresh
 * plus a separate page-1 theme query whose only effect is showing or hiding the tab bar. Two
 * adapters read the same lists the click handlers use, and map each item's verification status to
 * step icons and label colors.
 */
package com.duowan.groundhog.mctools.activity.mycontribute;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.widget.LoadMoreListview;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.ContributeThemeDataItem;
import com.selbezo.model.entity.personalworkspace.ContributeNewStateListResult;
import com.selbezo.model.entity.personalworkspace.ContributeStateDetailItem;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.model.result.ContributeThemeStateListResult;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment behind both tabs. It is also the load-more listener of the contribution list, while the
 * theme list gets its own anonymous listener with the same logic.
 */
public class MyContributeStateFragment extends BaseLoadingFragment implements LoadMoreListview.OnLoadMoreListener {

    /**
     * List for the contribution tab. Its visibility is swapped with themeList when the tab
     * changes.
     */
    private LoadMoreListview contributeList;
    private LoadMoreListview themeList;
    /**
     * Bound once in onActivityCreated and notified after each accepted contribution page.
     */
    private StateAdapter contributeAdapter;
    private ThemeAdapter themeAdapter;
    /**
     * Backing list for StateAdapter and the contribution click handler. It is cleared only when a
     * page-1 reply is accepted.
     */
    private List<ContributeStateDetailItem> contributeItems = new ArrayList<ContributeStateDetailItem>();
    /**
     * Backing list for ThemeAdapter and the theme click handler, kept the same way as
     * contributeItems.
     */
    private List<ContributeThemeDataItem> themeItems = new ArrayList<ContributeThemeDataItem>();
    /**
     * Single "no record" view shared by both tabs. Each load and each tab switch sets it for the
     * list now shown.
     */
    private View emptyView;
    /**
     * Host activity, captured in onActivityCreated. Until then it is null, so the statistics call
     * in setUserVisibleHint may receive null if a hint arrives first.
     */
    private MyContributeActivity activity;
    /**
     * The checked button decides which tab refresh reloads. loadThemeVisibility hides the whole
     * group when the user has no themes.
     */
    private RadioGroup tabGroup;
    /**
     * Next contribution page to request: refresh sets it to 1, and each accepted reply adds one.
     * For example, after refresh it is 1, the first reply makes it 2, and the next load-more asks
     * for page 2.
     */
    private int contributePage = 1;
    /**
     * Next theme page to request, kept with the same rules as contributePage.
     */
    private int themePage = 1;
    /**
     * Set from the last accepted contribution reply. Load-more only requests another page while
     * this is true.
     */
    private boolean hasMoreContribute;
    /**
     * Set from the hasPage field of the last accepted theme reply, and gates theme load-more the
     * same way.
     */
    private boolean hasMoreThemes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without a parent, so the layout's root layout parameters are not applied from a
        // container.
        return inflater.inflate(R.layout.contribute_state_list_fragment, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Views are looked up through getView(), which is only available once onCreateView has
        // returned a view.
        super.onActivityCreated(savedInstanceState);
        // The cast requires this fragment to be hosted by MyContributeActivity; any other host
        // throws ClassCastException here.
        activity = (MyContributeActivity) getActivity();
        emptyView = getView().findViewById(R.id.no_record);
        contributeList = (LoadMoreListview) getView().findViewById(R.id.map_list);
        contributeAdapter = new StateAdapter();
        contributeList.setAdapter(contributeAdapter);
        contributeList.setOnLoadMoreListener(MyContributeStateFragment.this);
        contributeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // The size check ignores clicks at positions with no loaded item, such as any
                // extra row the list adds after its data.
                if (contributeItems.size() > position) {
                    Intent intent = new Intent(activity, PublishDetailsActivity.class);
                    // id and resourceId are passed as strings, while baseTypeId is passed with its
                    // own type, so the detail screen must read them the same way.
                    intent.putExtra("id", String.valueOf(contributeItems.get(position).id));
                    intent.putExtra("resourceId", String.valueOf(contributeItems.get(position).resourceId));
                    intent.putExtra("baseTypeId", contributeItems.get(position).baseTypeId);
                    activity.startActivity(intent);
                }
            }
        });

        themeList = (LoadMoreListview) getView().findViewById(R.id.theme_list);
        themeAdapter = new ThemeAdapter();
        themeList.setAdapter(themeAdapter);
        // Mirrors onLoadMore below for the theme list. Every branch that does not start a request
        // calls finishLoading itself, so the list's loading state is always ended.
        themeList.setOnLoadMoreListener(new LoadMoreListview.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                if (NetToolUtil.isNetworkAvailable(activity)) {
                    if (hasMoreThemes)
                        loadThemeList();
                    else {
                        themeList.finishLoading();
                        ToastUtil.showToast(activity, getResources().getString(R.string.contribute_no_more_data));
                    }
                } else {
                    themeList.finishLoading();
                    ToastUtil.showToast(activity, getResources().getString(R.string.connect_net));
                }
            }
        });
        themeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Same bound check as the contribution list, for clicks past the loaded themes.
                if (themeItems.size() > position) {
                    Intent intent = new Intent(activity, ActivityDetailsActivity.class);
                    // The isTheme flag, along with auditingPos, tells the detail screen this entry
                    // came from the theme tab.
                    intent.putExtra("isTheme", true);
                    intent.putExtra("themeName", themeItems.get(position).themeName);
                    intent.putExtra("resourceId", String.valueOf(themeItems.get(position).getId()));
                    intent.putExtra("baseTypeId", themeItems.get(position).getBaseTypeId());
                    intent.putExtra("auditingPos", themeItems.get(position).getAuditingPos());
                    activity.startActivity(intent);
                }
            }
        });

        tabGroup = (RadioGroup) getView().findViewById(R.id.tab_group);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching uses INVISIBLE, not GONE, so the hidden list keeps its layout space.
                // Data already loaded for a tab is reused rather than reloaded.
                if (checkedId == R.id.btn_contribute) {
                    contributeList.setVisibility(View.VISIBLE);
                    themeList.setVisibility(View.INVISIBLE);
                    // An empty tab is loaded through refresh, which reads the checked button this
                    // listener has just been told about. A filled tab only clears the empty view,
                    // which may still be showing from the other tab.
                    if (contributeItems.size() == 0)
                        refresh();
                    else
                        emptyView.setVisibility(View.GONE);
                } else {
                    contributeList.setVisibility(View.INVISIBLE);
                    themeList.setVisibility(View.VISIBLE);
                    if (themeItems.size() == 0)
                        refresh();
                    else
                        emptyView.setVisibility(View.GONE);
                }
            }
        });
        // The retry button reloads the current tab from page 1 and rechecks the network.
        getView().findViewById(R.id.reflash).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                refresh();
            }
        });
    }

    /**
     * Each time the page becomes visible to the user, the visible tab is reloaded and the tab bar
     * visibility is rechecked. A hint that comes before the fragment is resumed leaves the load to
     * onResume, since the view and activity may not be attached yet.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            StatisticsUtil.onEvent((Context) activity, "contribute_state_enter", (String) null);
            if (isResumed()) {
                refresh();
                loadThemeVisibility();
            }
        }
    }

    /**
     * Runs on every resume, including returns from the detail screens. The current tab is
     * therefore reloaded from page 1 each time, and the theme tab bar is rechecked.
     */
    @Override
    public void onResume() {
        super.onResume();
        refresh();
        loadThemeVisibility();
    }

    /**
     * Requires getView() and tabGroup to be set, so it must only run after onActivityCreated. The
     * page counter is reset for the checked tab only; the other tab keeps its items and counter.
     */
    private void refresh() {
        if (NetToolUtil.isNetworkAvailable(activity)) {
            // Hides the no-connection view left over from an earlier failed refresh.
            getView().findViewById(R.id.connet_view).setVisibility(View.GONE);
            // The loading indicator shown here is hidden in both the success and the failure
            // callbacks of the load that follows.
            showLoading();
            if (tabGroup.getCheckedRadioButtonId() == R.id.btn_contribute) {
                contributePage = 1;
                loadContributeList();
            } else {
                themePage = 1;
                loadThemeList();
            }
        } else {
            // With no network, no request is sent and both lists keep their current items.
            showNetError();
            getView().findViewById(R.id.connet_view).setVisibility(View.VISIBLE);
        }
    }

    private void loadContributeList() {
        // Captures the page this request is for, so the reply can be compared with the counter
        // when it arrives.
        final int page = contributePage;
        ServiceRegistry.getDownloadManager().fetchNewStateList(contributePage, new ValueCallback2<ContributeNewStateListResult>() {

            @Override
            public boolean isCancelled() {
                // Reports the request as cancelled once the fragment is detached, and each
                // callback below also returns early in that case, since the views and resources
                // may be gone.
                return !isAdded();
            }

            @Override
            public void onSuccess2(ContributeNewStateListResult value) {
                if (!isAdded())
                    return;
                hideLoading();
                contributeList.finishLoading();
                // A null result leaves the list, paging state and empty view as they were, and so
                // does a reply overtaken while it ran (the counter no longer names its page: a
                // load of the same page answered first, or a refresh started again from page 1).
                // Loading and footer state were already cleared above.
                if (value != null && page == contributePage) {
                    if (value.items != null) {
                        // Any non-empty page sets hasMore, so paging ends only when a reply comes
                        // back with no items. For example, after a last page of 5 items, one more
                        // load-more request returns 0 items, which turns hasMore off.
                        if (value.items.size() > 0)
                            hasMoreContribute = true;
                        else
                            hasMoreContribute = false;
                        // The counter also advances on an empty page, and on page 1 it goes from 1
                        // to 2. That is why reaching 2 marks a fresh load whose items must replace
                        // the old ones rather than append to them.
                        contributePage++;
                        if (contributePage == 2)
                            contributeItems.clear();
                        contributeItems.addAll(value.items);
                    } else {
                        // A null item list stops paging but leaves the counter and the current
                        // items unchanged.
                        hasMoreContribute = false;
                    }

                    // The empty view reflects the whole accumulated list, not just the latest
                    // page.
                    if (contributeItems.size() == 0)
                        emptyView.setVisibility(View.VISIBLE);
                    else
                        emptyView.setVisibility(View.GONE);
                    contributeAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                if (!isAdded())
                    return;
                // On failure the counter is not advanced, so the next load-more or refresh asks
                // for the same page again, and the current items stay on screen.
                hideLoading();
                contributeList.finishLoading();
                ToastUtil.showToast(activity, errorMessage);
            }
        });

    }

    //是否显示贡献分栏
    public void loadThemeVisibility() {
        // Requests theme page 1 on its own, separately from loadThemeList. It does not touch
        // themeItems, themePage or hasMoreThemes, and uses the reply only to decide whether the
        // tab bar is shown.
        ServiceRegistry.getDownloadManager().fetchThemeStateList(1, new ValueCallback2<ContributeThemeStateListResult>() {

            @Override
            public boolean isCancelled() {
                return !isAdded();
            }

            @Override
            public void onSuccess2(ContributeThemeStateListResult value) {
                if (!isAdded())
                    return;
                // The tab bar is shown only when the first theme page has at least one item. A
                // null reply or null list hides it just as an empty one does.
                if (value != null && value.dataItems != null && value.dataItems.size() > 0) {
                    tabGroup.setVisibility(View.VISIBLE);
                } else {
                    tabGroup.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // A failed check leaves the tab bar as it was and only shows the error text.
                if (!isAdded())
                    return;
                ToastUtil.showToast(activity, errorMessage);
            }
        });
    }

    //加载主题数据
    public void loadThemeList() {
        // Same page capture as loadContributeList, for the theme counter.
        final int page = themePage;
        ServiceRegistry.getDownloadManager().fetchThemeStateList(themePage, new ValueCallback2<ContributeThemeStateListResult>() {

            @Override
            public boolean isCancelled() {
                return !isAdded();
            }

            @Override
            public void onSuccess2(ContributeThemeStateListResult value) {
                if (!isAdded())
                    return;
                hideLoading();
                themeList.finishLoading();
                // As for contributions, a reply overtaken while it ran is dropped.
                if (value != null && page == themePage) {
                    // Unlike contributions, the theme list decides paging from the server's
                    // hasPage flag: only the value 1 allows another load-more.
                    hasMoreThemes = (value.hasPage.intValue() == 1);
                    themePage++;
                    // As with contributions, the counter reaching 2 marks a page-1 reply, so the
                    // old themes are dropped before the new ones are added.
                    if (themePage == 2)
                        themeItems.clear();
                    themeItems.addAll(value.dataItems);
                    if (themeItems.size() == 0)
                        emptyView.setVisibility(View.VISIBLE);
                    else
                        emptyView.setVisibility(View.GONE);
                    themeAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                if (!isAdded())
                    return;
                // Same failure handling as contributions: the counter stays put, so the same page
                // is retried later.
                hideLoading();
                themeList.finishLoading();
                ToastUtil.showToast(activity, errorMessage);
            }
        });
    }

    @Override
    public void onLoadMore() {
        if (NetToolUtil.isNetworkAvailable(activity)) {
            // Without more data, a toast is shown instead of a request, so scrolling to the end
            // again after the last page sends nothing.
            if (hasMoreContribute)
                loadContributeList();
            else {
                contributeList.finishLoading();
                ToastUtil.showToast(activity, getResources().getString(R.string.contribute_no_more_data));
            }
        } else {
            contributeList.finishLoading();
            ToastUtil.showToast(activity, getResources().getString(R.string.connect_net));
        }
    }

    /**
     * Adapter for the contribution tab, reading contributeItems directly. Changes to that list
     * become visible only after notifyDataSetChanged is called in the load callback.
     */
    class StateAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getStateItem(position);
        }

        @Override
        public int getCount() {
            // contributeItems is assigned once at construction, so this normally returns the list
            // size.
            return contributeItems == null ? 0 : contributeItems.size();
        }

        public ContributeStateDetailItem getStateItem(int position) {
            return contributeItems == null ? null : contributeItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Classic view-holder reuse: lookups happen only when a row is first inflated, and
            // recycled rows read their holder back from the tag.
            StateHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_contribute_state_list_normal, null);
                holder = new StateHolder();

                holder.type = (TextView) convertView.findViewById(R.id.type);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.officialFlag = (TextView) convertView.findViewById(R.id.official_flag);

                holder.preIcon = (ImageView) convertView.findViewById(R.id.iv_pre);
                holder.successIcon = (ImageView) convertView.findViewById(R.id.iv_success);
                holder.reviewIcon = (ImageView) convertView.findViewById(R.id.iv_review);
                holder.resultIcon = (ImageView) convertView.findViewById(R.id.iv_result);

                holder.preLabel = (TextView) convertView.findViewById(R.id.tv_pre);
                holder.successLabel = (TextView) convertView.findViewById(R.id.tv_success);
                holder.reviewLabel = (TextView) convertView.findViewById(R.id.tv_review);
                holder.resultLabel = (TextView) convertView.findViewById(R.id.tv_result);

                holder.preNormalIcon = (ImageView) convertView.findViewById(R.id.pre_normal);
                holder.resultNormalIcon = (ImageView) convertView.findViewById(R.id.result_normal);

                holder.normalPreLabel = (TextView) convertView.findViewById(R.id.tv_normal_pre);
                holder.normalResultLabel = (TextView) convertView.findViewById(R.id.tv_normal_result);

                holder.normalLayout = convertView.findViewById(R.id.state_normal_layout);
                holder.officialLayout = convertView.findViewById(R.id.state_official_layout);

                convertView.setTag(holder);
            } else
                holder = (StateHolder) convertView.getTag();
            // Everything below sets each view's text, visibility or image on every bind, because a
            // recycled row still shows the previous item's state.
            ContributeStateDetailItem item = getStateItem(position);
            try {
                if (item != null) {
                    String type = "";
                    // Picks the type label by comparing baseTypeId with four enum codes. Any other
                    // code leaves an empty label.
                    if (item.baseTypeId == McResourceBaseTypeEnums.Map.getCode())
                        type = activity.getResources().getString(R.string.label_map);
                    else if (item.baseTypeId == McResourceBaseTypeEnums.Skin.getCode())
                        type = activity.getResources().getString(R.string.label_skin);
                    else if (item.baseTypeId == McResourceBaseTypeEnums.Script.getCode())
                        type = activity.getResources().getString(R.string.label_plugin);
                    else if (item.baseTypeId == McResourceBaseTypeEnums.Texture.getCode())
                        type = activity.getResources().getString(R.string.label_texture);
                    // Only non-contributed items get a fixed suffix after the type label. A
                    // contributed map, for example, shows just the map label.
                    if (item.isContribute == 1)
                        holder.type.setText(type);
                    else
                        holder.type.setText(type + "发布");
                    holder.title.setText(item.title);
                    // Contributed items show the official flag and pick a layout by type. Plugins
                    // and textures use the two-step normal layout; maps, skins and any other type
                    // use the four-step official layout.
                    if (item.isContribute == 1) {
                        holder.officialFlag.setVisibility(View.VISIBLE);
                        if (item.baseTypeId == McResourceBaseTypeEnums.Script.getCode()
                                || item.baseTypeId == McResourceBaseTypeEnums.Texture.getCode()) {
                            holder.officialLayout.setVisibility(View.GONE);
                            holder.normalLayout.setVisibility(View.VISIBLE);
                            // Both labels of the two-step layout are set on every bind, because
                            // the non-contributed branch below reuses the same views with
                            // different text.
                            holder.normalPreLabel.setText("官方审核");
                            holder.normalResultLabel.setText("结果");
                            // plugins and textures show the two-step progress
                            switch (item.verifyStatus) {
                                case -1:
                                    // setTwoTabColors gives its first argument the highlight
                                    // color. Here the result label is highlighted and the first
                                    // step is drawn off.
                                    setTwoTabColors(holder.normalResultLabel, holder.normalPreLabel);
                                    holder.preNormalIcon.setImageResource(R.drawable.contribute_list_state_default_off);
                                    holder.resultNormalIcon.setImageResource(R.drawable.contribute_list_state_reject);
                                    break;
                                case 1:
                                    // Status 1 is the only two-step contributed case that
                                    // highlights the first step rather than the result.
                                    setTwoTabColors(holder.normalPreLabel, holder.normalResultLabel);
                                    holder.preNormalIcon.setImageResource(R.drawable.contribute_list_state_on);
                                    holder.resultNormalIcon.setImageResource(R.drawable.contribute_list_state_default);
                                    break;
                                case 13:
                                    setTwoTabColors(holder.normalResultLabel, holder.normalPreLabel);
                                    holder.preNormalIcon.setImageResource(R.drawable.contribute_list_state_default_off);
                                    holder.resultNormalIcon.setImageResource(R.drawable.contribute_list_state_recommand);
                                    break;
                                case 8:
                                    setTwoTabColors(holder.normalResultLabel, holder.normalPreLabel);
                                    holder.preNormalIcon.setImageResource(R.drawable.contribute_list_state_default_off);
                                    holder.resultNormalIcon.setImageResource(R.drawable.contribute_list_state_pass);
                                    break;
                                case 9:
                                    setTwoTabColors(holder.normalResultLabel, holder.normalPreLabel);
                                    holder.preNormalIcon.setImageResource(R.drawable.contribute_list_state_default_off);
                                    holder.resultNormalIcon.setImageResource(R.drawable.contribute_list_state_reject);
                                    break;
                                case 10:
                                    setTwoTabColors(holder.normalResultLabel, holder.normalPreLabel);
                                    holder.preNormalIcon.setImageResource(R.drawable.contribute_list_state_default_off);
                                    holder.resultNormalIcon.setImageResource(R.drawable.contribute_list_state_review);
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            holder.officialLayout.setVisibility(View.VISIBLE);
                            holder.normalLayout.setVisibility(View.GONE);
                            // The success label text is reset on every bind, because statuses 20
                            // and 29 below overwrite it with different text.
                            holder.successLabel.setText("发布成功");
                            // other contributions show the four-step progress
                            switch (item.verifyStatus) {
                                case -1:
                                    // setFourTabColors highlights its first argument and gives the
                                    // other three the shared second color. Here the result step is
                                    // highlighted.
                                    setFourTabColors(holder.resultLabel, holder.reviewLabel, holder.successLabel,
                                            holder.preLabel);
                                    holder.preIcon.setImageResource(R.drawable.contribute_list_state_default_off);
                                    holder.successIcon.setImageResource(R.drawable.contribute_list_state_default_on);
                                    holder.reviewIcon.setImageResource(R.drawable.contribute_list_state_default_off);
                                    holder.resultIcon.setImageResource(R.drawable.contribute_list_state_reject);
                                    break;
                                case 1:
                                    // Status 1 highlights the review step and draws its icon as
                                    // on, with the result still at the default icon.
                                    setFourTabColors(holder.reviewLabel, holder.preLabel, holder.successLabel,
                                            holder.resultLabel);
                                    holder.preIcon.setImageResource(R.drawable.contribute_list_state_default_off);
                                    holder.successIcon.setImageResource(R.drawable.contribute_list_state_default_on);
                                    holder.reviewIcon.setImageResource(R.drawable.contribute_list_state_on);
                                    holder.resultIcon.setImageResource(R.drawable.contribute_list_state_default);
                                    break;
                                case 8:
                                    setFourTabColors(holder.resultLabel, holder.reviewLabel, holder.successLabel,
                                            holder.preLabel);
                                    holder.preIcon.setImageResource(R.drawable.contribute_list_state_default_off);
                                    holder.successIcon.setImageResource(R.drawable.contribute_list_state_default_on);
                                    holder.reviewIcon.setImageResource(R.drawable.contribute_list_state_default_off);
                                    holder.resultIcon.setImageResource(R.drawable.contribute_list_state_pass);
                                    break;
                                case 9:
                                    setFourTabColors(holder.resultLabel, holder.reviewLabel, holder.successLabel,
                                            holder.preLabel);
                                    holder.preIcon.setImageResource(R.drawable.contribute_list_state_default_off);
                                    holder.successIcon.setImageResource(R.drawable.contribute_list_state_default_on);
                                    holder.reviewIcon.setImageResource(R.drawable.contribute_list_state_default_off);
                                    holder.resultIcon.setImageResource(R.drawable.contribute_list_state_reject);
                                    break;
                                case 10:
                                    // Status 10 also highlights the result label, while its icon
                                    // is the review drawable.
                                    setFourTabColors(holder.resultLabel, holder.preLabel, holder.successLabel,
                                            holder.reviewLabel);
                                    holder.preIcon.setImageResource(R.drawable.contribute_list_state_default_off);
                                    holder.successIcon.setImageResource(R.drawable.contribute_list_state_default_on);
                                    holder.reviewIcon.setImageResource(R.drawable.contribute_list_state_default_off);
                                    holder.resultIcon.setImageResource(R.drawable.contribute_list_state_review);
                                    break;
                                case 20:
                                    // Statuses 20 and 29 replace the success label's text. Status
                                    // 20 highlights the first step, and every other icon is the
                                    // default drawable.
                                    holder.successLabel.setText("发布");
                                    setFourTabColors(holder.preLabel, holder.reviewLabel, holder.successLabel,
                                            holder.resultLabel);
                                    holder.preIcon.setImageResource(R.drawable.contribute_list_state_on);
                                    holder.successIcon.setImageResource(R.drawable.contribute_list_state_default);
                                    holder.reviewIcon.setImageResource(R.drawable.contribute_list_state_default);
                                    holder.resultIcon.setImageResource(R.drawable.contribute_list_state_default);
                                    break;
                                case 28:
                                    // Statuses 28 and 29 highlight the success step. 29 pairs that
                                    // with the failed icon, while 28 uses the default-on icon.
                                    setFourTabColors(holder.successLabel, holder.reviewLabel, holder.preLabel,
                                            holder.resultLabel);
                                    holder.preIcon.setImageResource(R.drawable.contribute_list_state_default_off);
                                    holder.successIcon.setImageResource(R.drawable.contribute_list_state_default_on);
                                    holder.reviewIcon.setImageResource(R.drawable.contribute_list_state_default);
                                    holder.resultIcon.setImageResource(R.drawable.contribute_list_state_default);
                                    break;
                                case 13:
                                    setFourTabColors(holder.resultLabel, holder.reviewLabel, holder.successLabel,
                                            holder.preLabel);
                                    holder.preIcon.setImageResource(R.drawable.contribute_list_state_default_off);
                                    holder.successIcon.setImageResource(R.drawable.contribute_list_state_default_on);
                                    holder.reviewIcon.setImageResource(R.drawable.contribute_list_state_default_off);
                                    holder.resultIcon.setImageResource(R.drawable.contribute_list_state_recommand);
                                    break;
                                case 29:
                                    holder.successLabel.setText("发布");
                                    setFourTabColors(holder.successLabel, holder.reviewLabel, holder.preLabel,
                                            holder.resultLabel);
                                    holder.preIcon.setImageResource(R.drawable.contribute_list_state_default_off);
                                    holder.successIcon.setImageResource(R.drawable.contribute_list_state_failed);
                                    holder.reviewIcon.setImageResource(R.drawable.contribute_list_state_default);
                                    holder.resultIcon.setImageResource(R.drawable.contribute_list_state_default);
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else {
                        // Non-contributed items hide the official flag and layout and always use
                        // the two-step layout, with their own label text. Only statuses 20, 28 and
                        // 29 set colors and icons here.
                        holder.officialFlag.setVisibility(View.GONE);
                        holder.officialLayout.setVisibility(View.GONE);
                        holder.normalLayout.setVisibility(View.VISIBLE);
                        holder.normalPreLabel.setText("发布审核");
                        holder.normalResultLabel.setText("发布");
                        switch (item.verifyStatus) {
                            case 20:
                                // Status 20 highlights the first step; 28 and 29 highlight the
                                // result and differ only in the result icon.
                                setTwoTabColors(holder.normalPreLabel, holder.normalResultLabel);
                                holder.preNormalIcon.setImageResource(R.drawable.contribute_list_state_on);
                                holder.resultNormalIcon.setImageResource(R.drawable.contribute_list_state_default);
                                break;
                            case 28:
                                setTwoTabColors(holder.normalResultLabel, holder.normalPreLabel);
                                holder.preNormalIcon.setImageResource(R.drawable.contribute_list_state_default_off);
                                holder.resultNormalIcon.setImageResource(R.drawable.contribute_list_state_success);
                                break;
                            case 29:
                                setTwoTabColors(holder.normalResultLabel, holder.normalPreLabel);
                                holder.preNormalIcon.setImageResource(R.drawable.contribute_list_state_default_off);
                                holder.resultNormalIcon.setImageResource(R.drawable.contribute_list_state_failed);
                                break;

                            default:
                                break;
                        }
                    }
                } else {
                    // A null element in the list is drawn as a placeholder row with both progress
                    // layouts hidden, rather than failing the whole list.
                    holder.type.setText("null");
                    holder.title.setText("数据异常");
                    holder.officialFlag.setVisibility(View.GONE);
                    holder.officialLayout.setVisibility(View.GONE);
                    holder.normalLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // Any exception while binding is only printed, and the row is returned with
                // whatever was set before the failure.
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Per-row cache of the views found on first inflate. Both the four-step official views and
         * the two-step normal views are held, because each bind shows one layout and hides the
         * other.
         */
        class StateHolder {
            TextView type;
            TextView title;
            TextView officialFlag;

            ImageView preIcon;
            ImageView successIcon;
            ImageView reviewIcon;
            ImageView resultIcon;

            TextView preLabel;
            TextView successLabel;
            TextView reviewLabel;
            TextView resultLabel;

            ImageView preNormalIcon;
            ImageView resultNormalIcon;

            TextView normalPreLabel;
            TextView normalResultLabel;

            View officialLayout;
            View normalLayout;
        }
    }

    /**
     * The first argument gets the highlight color and the second the plain one; the callers pass
     * the highlighted step first.
     */
    private void setTwoTabColors(TextView active, TextView normalOne) {
        active.setTextColor(Color.parseColor("#80c269"));
        normalOne.setTextColor(Color.parseColor("#ddc4a2"));
    }

    /**
     * Same scheme for the four-step layout: only the first argument gets the highlight color, and
     * the other three share the plain one.
     */
    private void setFourTabColors(TextView active, TextView normalOne, TextView normalTwo, TextView normalThree) {
        active.setTextColor(Color.parseColor("#80c269"));
        normalOne.setTextColor(Color.parseColor("#ddc4a2"));
        normalTwo.setTextColor(Color.parseColor("#ddc4a2"));
        normalThree.setTextColor(Color.parseColor("#ddc4a2"));
    }

    /**
     * Adapter for the theme tab over themeItems. It uses the same position-based ids and
     * view-holder reuse as StateAdapter.
     */
    class ThemeAdapter extends BaseAdapter {
        @Override
        public Object getItem(int position) {
            return getThemeItem(position);
        }

        @Override
        public int getCount() {
            return themeItems == null ? 0 : themeItems.size();
        }

        public ContributeThemeDataItem getThemeItem(int position) {
            return themeItems == null ? null : themeItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ThemeHolder holder = null;
            if (convertView == null) {
                // The theme row layout is inflated once per new row, and its views are cached in a
                // ThemeHolder stored as the tag.
                convertView = LayoutInflater.from(activity).inflate(R.layout.contribute_theme_state_list_item, null);
                holder = new ThemeHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.handleTime = (TextView) convertView.findViewById(R.id.handle_time);
                holder.publishTime = (TextView) convertView.findViewById(R.id.publish_time);
                holder.stateIcon = (ImageView) convertView.findViewById(R.id.state);
                holder.waitingPos = (TextView) convertView.findViewById(R.id.waiting_pos);

                holder.preLabel = (TextView) convertView.findViewById(R.id.tv_pre);
                holder.viewLabel = (TextView) convertView.findViewById(R.id.tv_view);
                holder.resultLabel = (TextView) convertView.findViewById(R.id.tv_result);
                convertView.setTag(holder);
            } else
                holder = (ThemeHolder) convertView.getTag();
            try {
                ContributeThemeDataItem item = getThemeItem(position);
                if (item != null) {
                    // The title joins the theme name and the item title with " : ", so a null part
                    // appears as the text "null".
                    holder.title.setText(item.themeName + " : " + item.getTitle());
                    // A time of 0 or less counts as absent: the label is shown without a formatted
                    // time instead of formatting that value.
                    if (item.lastUpdateTime > 0L)
                        holder.handleTime.setText(activity.getResources().getString(
                                R.string.contribute_last_handle_time)
                                + ContributeHelper.formatTime(item.lastUpdateTime));
                    else
                        holder.handleTime.setText(activity.getResources().getString(
                                R.string.contribute_last_handle_time));
                    if (item.getCreateTime() > 0L)
                        holder.publishTime.setText(activity.getResources().getString(R.string.contribute_publish_time)
                                + ContributeHelper.formatTime(item.getCreateTime()));
                    else
                        holder.publishTime.setText(activity.getResources().getString(R.string.contribute_publish_time));
                    // The waiting-position text is hidden on every bind. The view label is made
                    // INVISIBLE rather than GONE, so the labels around it keep their positions.
                    holder.waitingPos.setVisibility(View.GONE);

                    holder.viewLabel.setVisibility(View.INVISIBLE);

                    // The state icon starts from a default drawable. Statuses without a case keep
                    // it, but they leave the label colors as the recycled row had them.
                    int resourceId = R.drawable.contribute_preview;
                    switch (item.getVerifyStatus()) {
                        case -1:
                            resourceId = R.drawable.contribute_preview_nopass_b;
                            holder.preLabel.setTextColor(Color.parseColor("#ddc4a2"));
                            holder.resultLabel.setTextColor(Color.parseColor("#80c269"));
                            break;
                        case 1:
                            resourceId = R.drawable.contribute_preview_b;
                            holder.preLabel.setTextColor(Color.parseColor("#80c269"));
                            holder.resultLabel.setTextColor(Color.parseColor("#ddc4a2"));
                            break;
                        case 8:
                            resourceId = R.drawable.contribute_preview_pass_b;
                            holder.preLabel.setTextColor(Color.parseColor("#ddc4a2"));
                            holder.resultLabel.setTextColor(Color.parseColor("#80c269"));
                            break;
                        case 9:
                            resourceId = R.drawable.contribute_preview_lock_b;
                            holder.preLabel.setTextColor(Color.parseColor("#ddc4a2"));
                            holder.resultLabel.setTextColor(Color.parseColor("#80c269"));
                            break;
                        case 10:
                            resourceId = R.drawable.contribute_preview_b;
                            // Status 10 gives neither label the highlight color, unlike the other
                            // listed statuses, which highlight exactly one.
                            holder.preLabel.setTextColor(Color.parseColor("#ddc4a2"));
                            holder.resultLabel.setTextColor(Color.parseColor("#ddc4a2"));
                            break;
                    }
                    holder.stateIcon.setImageResource(resourceId);
                }
            } catch (Exception e) {
                // As in StateAdapter, a binding exception is only printed, and the partly bound
                // row is still returned.
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Per-row cache of the theme row's views. waitingPos and viewLabel are held only so each
         * bind can hide them.
         */
        class ThemeHolder {
            TextView title;
            TextView handleTime;
            TextView publishTime;
            TextView waitingPos;
            ImageView stateIcon;

            TextView preLabel;
            TextView viewLabel;
            TextView resultLabel;
        }
    }
}

/*
 * Shows VIP privileges as a four-column grid loaded once the host activity is created. The IS_VIP
 * argument picks which server list to read: the user's own VIP entries or the general VIP list.
 * From either list, only items flagged isShow == 1 are kept, a placeholder tile is appended and
 * the grid is resized to fit every row. The first non-empty description URL found is stored in the
 * static VipPayNeedActivity.detailsUrl. The row layout depends on whether the host is
 * VipStateHasPayActivity.
 */
package com.duowan.groundhog.mctools.activity.vip;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.selbezo.model.entity.vip.ApiUserVipInfo;
import com.selbezo.model.entity.vip.ApiVipInfo;
import com.selbezo.model.entity.vip.ApiVipItemInfo;
import com.selbezo.netapi.VipApi;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class VipPrivilegeFragment extends Fragment {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private VipPrivilegeAdapter adapter;
    /**
     * Adapter's backing list, refilled in place so the adapter created in onCreateView sees each
     * load.
     */
    private List<ApiVipItemInfo> vipItems = new ArrayList<>();
    private boolean isVip = false;

    /**
     * The flag travels in the fragment arguments, which survive fragment re-creation, and is read
     * back in onActivityCreated.
     */
    public static VipPrivilegeFragment newInstance(boolean isVip) {
        Bundle args = new Bundle();
        VipPrivilegeFragment fragment = new VipPrivilegeFragment();
        args.putBoolean("IS_VIP", isVip);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vip_privilege, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_privileges);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // 6dp left and right and 7dp top and bottom around every tile.
                // adjustRecyclerHeight uses the same values.
                outRect.set(DisplayUtil.dip2px(getActivity(), 6),
                        DisplayUtil.dip2px(getActivity(), 7),
                        DisplayUtil.dip2px(getActivity(), 6),
                        DisplayUtil.dip2px(getActivity(), 7));
            }
        });
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));

        // The host activity decides both the row layout here and the tile styling in the adapter.
        int resource = (getActivity() instanceof VipStateHasPayActivity) ? R.layout.inflate_vip_main_page_list_item : R.layout.inflate_vip_main_page_no_pay_list_item;
        adapter = new VipPrivilegeAdapter(getActivity(), vipItems, resource);
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set before loading starts, so handleResult sees the right flag.
        isVip = getArguments().getBoolean("IS_VIP");
        if (checkNetwork()) {
            loadPrivileges();
        } else {
            // Without a network the spinner is hidden and the grid stays empty.
            progressBar.setVisibility(View.GONE);
        }
    }

    private boolean checkNetwork() {
        if (NetToolUtil.isNetworkAvailable(getActivity())) {
            return true;
        } else {
            // Shows the no_wifi string resource for any missing connection.
            ToastUtil.showToast(getActivity(), R.string.no_wifi);
            return false;
        }
    }

    protected void loadPrivileges() {
        VipApi.getVipPrivilegeListSituationOne(MyApplication.getInstance().getRequestHeaders(), new VipApi.VipApiListener() {
            @Override
            public void onSuccess(VipApi.VipApiResult result, Object... params) {
                handleResult((VipApi.GetVipPrivilegeListSituationOneResult) result, params);
            }

            public void handleResult(VipApi.GetVipPrivilegeListSituationOneResult result, Object... params) {
                // The spinner is hidden even when result is null, and in that case vipItems and
                // detailsUrl stay unchanged.
                progressBar.setVisibility(View.GONE);
                if (result != null) {
                    vipItems.clear();
                    String detailsUrl = null;
                    // isVip picks apiUserVipInfoList or apiVipInfoList. Both branches then apply
                    // the same URL and isShow rules.
                    if (isVip) {
                        if (result.apiUserVipInfoList != null) {
                            for (ApiUserVipInfo apiUserVipInfo : result.apiUserVipInfoList) {
                                // Keeps the first non-empty permDescUrl; later entries do not
                                // replace it.
                                if (StringUtil.isEmpty(detailsUrl)){
                                    detailsUrl = apiUserVipInfo.permDescUrl;
                                }
                                if (apiUserVipInfo != null && apiUserVipInfo.apiVipItemInfoList != null) {
                                    for (ApiVipItemInfo itemInfo : apiUserVipInfo.apiVipItemInfoList) {
                                        // Only items with isShow == 1 are kept, in server order
                                        // across all entries.
                                        if (itemInfo != null && itemInfo.isShow == 1) {
                                            vipItems.add(itemInfo);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        if (result.apiVipInfoList != null) {
                            for (ApiVipInfo apiVipInfo : result.apiVipInfoList) {
                                if (StringUtil.isEmpty(detailsUrl)){
                                    detailsUrl = apiVipInfo.permDescUrl;
                                }
                                if (apiVipInfo != null && apiVipInfo.apiVipItemInfoList != null) {
                                    for (ApiVipItemInfo itemInfo : apiVipInfo.apiVipItemInfoList) {
                                        if (itemInfo != null && itemInfo.isShow == 1) {
                                            vipItems.add(itemInfo);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Trailing placeholder tile
                    ApiVipItemInfo defaultItem = new ApiVipItemInfo();
                    // The placeholder always goes last, so the grid has at least one tile even
                    // when no item is shown. The adapter matches this name to style it.
                    defaultItem.name = "敬请期待";
                    vipItems.add(defaultItem);
                    // Height is set before notifying, so the grid's fixed size already fits the
                    // new rows.
                    adjustRecyclerHeight();
                    // Static field shared with VipPayNeedActivity. It is null when no entry
                    // supplied a URL.
                    VipPayNeedActivity.detailsUrl = detailsUrl;
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(int errCode, String error, Object... params) {
                ToastUtil.showToast(getActivity(), error);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean isCanceled() {
                return !isAdded();
            }
        });
    }

    private void adjustRecyclerHeight() {
        // Column count, matching the GridLayoutManager span of 4.
        int itemCount = 4;
        // Ceiling division, e.g. 9 tiles give (9 + 3) / 4 = 3 rows and 8 tiles give 2.
        int rowCount = (vipItems.size() + itemCount - 1) / itemCount;
        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
        int decorationSize = DisplayUtil.dip2px(getActivity(), 6);
        int decorationItemMargin = DisplayUtil.dip2px(getActivity(), 12);
        // Screen width minus a 12dp margin on each side and the 6dp decoration on both sides of
        // each of the 4 columns, leaving the width shared by the tiles.
        int widthPadding = DisplayUtil.getScreenWidth(getActivity()) - (decorationItemMargin * 2) - (decorationSize * 2 * 4);
        int itemWidth = widthPadding / 4;
        // Tile height is its width divided by 1.82, plus the 7dp top and bottom decoration. For
        // example, an itemWidth of 364 px gives about 200 px before the decoration is added.
        int itemHeight = (int) (itemWidth / 1.82f) + (DisplayUtil.dip2px(getActivity(), 7) * 2);
        // Total height is one tile height per row, so the grid is sized to hold every row.
        params.height = itemHeight * rowCount;
        recyclerView.setLayoutParams(params);

    }

}

/*
 * Base fragment for a titled horizontal strip of the user's VIP items, reloaded from the server
 * each time the fragment resumes. onCreateView inflates the shared layout and lets the subclass
 * set its title. It then wires the "all" button to openCollection, builds the adapter through
 * initAdapter and applies the subclass's height. loadCards asks VipApi for the list type from
 * getListType, keeps the full result in cardList for the collection screen and at most seven items
 * in displayList for the strip, then shows or hides the empty tips. Subclasses may replace the
 * adapter, the list it binds and the empty texts.
 */
package com.duowan.groundhog.mctools.activity.vip;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.mycontribute.ContributeHelper;
import com.duowan.groundhog.mctools.activity.web.WebNormalActivity;
import com.selbezo.model.entity.vip.ApiVipCardListItem;
import com.selbezo.netapi.VipApi;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class VipListFragment extends Fragment {

    /**
     * Every item from the last successful load. It is handed to subclasses' adapters and
     * collection screens.
     */
    protected List<ApiVipCardListItem> cardList = new ArrayList<>();
    /**
     * At most the first seven items of cardList, bound to the default card adapter.
     */
    private List<ApiVipCardListItem> displayList = new ArrayList<>();

    protected RecyclerView recyclerView;
    protected VipItemAdapter adapter;
    protected View tipsLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vip_my_prop, container, false);
        // The subclass hook runs first, on the freshly inflated view, before recyclerView and
        // tipsLayout are assigned.
        initViews(view);
        view.findViewById(R.id.all_prop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCollection();
            }
        });
        tipsLayout = view.findViewById(R.id.tips_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false));
        // initAdapter must run before setAdapter because it assigns the adapter field that
        // setAdapter reads. adjustListHeight then changes the layout params of the configured
        // recyclerView.
        initAdapter();
        recyclerView.setAdapter(adapter);
        adjustListHeight();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadCards(getListType());
    }

    protected abstract void initViews(View view);

    protected abstract void adjustListHeight();

    protected abstract void openCollection();

    /**
     * Code passed to the server in loadCards to choose which kind of items to fetch.
     */
    protected abstract int getListType();

    protected void initAdapter() {

        // 2dp gap per side: the first item has it only on its right, the last only on its left and
        // middle items on both sides.
        final int interval = DisplayUtil.dip2px(getActivity(), 2);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                int count = parent.getAdapter().getItemCount();
                if (position == 0) {
                    outRect.set(0, 0, interval, 0);
                } else if (position == --count) {
                    outRect.set(interval, 0, 0, 0);
                } else {
                    outRect.set(interval, 0, interval, 0);
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false));
        // The default adapter binds displayList, so the strip never shows more than seven items.
        adapter = new VipCardAdapter(getActivity(), displayList, R.layout.inflate_vip_my_prop_list_item);
    }

    protected void showEmptyTips() {
        tipsLayout.setVisibility(View.VISIBLE);
        ((TextView) tipsLayout.findViewById(R.id.empty_tips)).setText("一个道具都没有哦~~~");
        ((TextView) tipsLayout.findViewById(R.id.empty_tips_click)).setText("点击了解怎么得到免费道具");
        tipsLayout.findViewById(R.id.empty_tips_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHelpPage();
            }
        });
    }

    protected void hideEmptyTips() {
        tipsLayout.setVisibility(View.GONE);
    }

    protected void openHelpPage() {
        Intent intent = new Intent(getActivity(), WebNormalActivity.class);
        // Opens the help page in the in-app web screen, with its address built by ContributeHelper
        // from a server-relative path.
        intent.putExtra("url", ContributeHelper.buildServerUrl("/box/article/app/133981.html"));
        startActivity(intent);
    }

    protected void loadCards(final int cardType) {
        VipApi.getCardList(MyApplication.getInstance().getRequestHeaders(), cardType, 0, 0, new VipApi.VipApiListener() {
            @Override
            public void onSuccess(VipApi.VipApiResult result, Object... params) {
                handleCardList((VipApi.GetCardListResult) result, params);

            }

            public void handleCardList(VipApi.GetCardListResult result, Object... params) {
                // Both lists are cleared first, so a null or empty result leaves the strip empty
                // and shows the empty tips.
                cardList.clear();
                displayList.clear();
                if (result != null) {
                    if ((result.items != null) && (result.items.size() > 0)) {
                        cardList.addAll(result.items);
                        // Caps the strip at seven, e.g. 10 results put all 10 in cardList but only
                        // indices 0 to 6 in displayList. addAll copies the elements, so
                        // displayList does not follow later changes to the result list.
                        if (result.items.size() > 7) {
                            displayList.addAll(result.items.subList(0, 7));
                        } else {
                            displayList.addAll(result.items);
                        }
                    }
                }
                // Refreshes the adapter whichever list it binds, since a subclass may bind
                // cardList instead of displayList.
                adapter.notifyDataSetChanged();
                if (cardList.size() == 0) {
                    showEmptyTips();
                } else {
                    hideEmptyTips();
                }
            }

            @Override
            public void onError(int errCode, String error, Object... params) {
                ToastUtil.showToast(getActivity(), error);
                // On error both lists are left as they were, so items from an earlier successful
                // load stay shown and the tips follow that content.
                if (cardList.size() == 0) {
                    showEmptyTips();
                } else {
                    hideEmptyTips();
                }
            }

            @Override
            public boolean isCanceled() {
                // The request counts as cancelled once the fragment is no longer added to its
                // activity.
                return !isAdded();
            }
        });
    }

}

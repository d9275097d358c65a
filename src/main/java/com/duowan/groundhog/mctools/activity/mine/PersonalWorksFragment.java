/*
 * Shows a user's or a workshop's published works as one list page per resource type, with a
 * scrolling tab bar kept in step with a ViewPager. onActivityCreated wires the tab bar and pager
 * to select each other, then calls loadWorks, which asks one of three remote services and hands
 * this fragment in as the callback. onSuccess2 turns the returned type codes into workTypeTabs,
 * which WorksPagerAdapter reads for its page count and the type code of each page. It also
 * switches between the tab bar, the empty view and the loading view. The constructor arguments go
 * into the saved-state bundle, so they survive recreation through the no-argument constructor.
 */
package com.duowan.groundhog.mctools.activity.mine;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.ConnectFragment;
import com.duowan.groundhog.mctools.activity.workshop.WorkshopHomePageActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.widget.ScrollTabpage;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.personalworkspace.PersonalWorksListResult;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.ToastUtil;

import java.util.ArrayList;

public class PersonalWorksFragment extends ConnectFragment implements ValueCallback2<PersonalWorksListResult> {

    private ScrollTabpage tabBar;

    private ViewPager viewPager;

    /**
     * Chooses the layout. When true, the handler is told about empty or failed loads, and hiding
     * the loading view is delayed when the list is empty.
     */
    private boolean isMyWorks;

    /**
     * True only when userId is the logged-in user. It is set in onActivityCreated, so loadWorks
     * must not run before that.
     */
    private boolean isOwner;

    private Activity activity;

    private WorksPagerAdapter pagerAdapter;

    private View noDataView;

    private long userId;

    /**
     * -1 means no workshop. Any value of 0 or more makes isWorkshopMode true, and that overrides
     * the userId and isOwner paths.
     */
    private long workshopId = -1;

    /**
     * Shared with the adapter. Its size is the page count, and each entry's code is passed to the
     * page built at that index.
     */
    private ArrayList<WorkTypeTab> workTypeTabs = new ArrayList<WorkTypeTab>();

    /**
     * Indexed like the pager positions. Entries may be null for positions that have not been built
     * yet.
     */
    private ArrayList<PersonalWorksFragment2> fragments = new ArrayList<PersonalWorksFragment2>();

    private View rootView;

    /**
     * 38dp in pixels, the furthest offsetRootPadding may push the root view's top padding upward.
     */
    int headerOffset;

    public PersonalWorksFragment() {

    }

    /**
     * Gets message 0 when a my-works load comes back empty or fails before any tabs exist.
     */
    private Handler handler;

    public PersonalWorksFragment(long userId) {
        this.userId = userId;
    }

    public PersonalWorksFragment(long userId, Handler handler, boolean isMyWorks) {
        this.userId = userId;
        this.handler = handler;
        this.isMyWorks = isMyWorks;
    }

    public PersonalWorksFragment(long workshopId, boolean isMyWorks) {
        this.workshopId = workshopId;
        this.isMyWorks = isMyWorks;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restored before inflating, because isMyWorks picks the layout; the constructor value is
        // the default.
        if (savedInstanceState != null) {
            isMyWorks = savedInstanceState.getBoolean("isMyWorks", isMyWorks);
        }
        View view = inflater.inflate(isMyWorks ? R.layout.my_works_fragment : R.layout.personal_works_fragment,
                container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored here because recreation goes through the no-argument constructor, which
            // leaves userId at 0 and workshopId at -1.
            userId = savedInstanceState.getLong("userId");
            workshopId = savedInstanceState.getLong("workshopId");
        }

        activity = getActivity();
        isOwner = userId == ((MyApplication) activity.getApplication()).getSsoUserId()
                && ((MyApplication) activity.getApplication()).isLoggedIn();
        tabBar = (ScrollTabpage) getView().findViewById(R.id.tab_bar);
        // Stays hidden until a result brings more than one known type.
        tabBar.setVisibility(View.GONE);

        tabBar.setOnSelectedListener(new ScrollTabpage.OnTabSelectedListener() {

            @Override
            public void onTabSelected(ScrollTabpage tabpage, int index) {
                viewPager.setCurrentItem(index);

            }
        });

        viewPager = (ViewPager) getView().findViewById(R.id.viewpager);
        // Both variants put their pages in the child manager.
        if (isMyWorks) {
            pagerAdapter = new WorksPagerAdapter(getChildFragmentManager());
        } else {
            pagerAdapter = new WorksPagerAdapter(getChildFragmentManager());
        }
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                tabBar.setCurrentItemIndex(position);
            }
        });

        getView().findViewById(R.id.loading).setBackgroundColor(Color.TRANSPARENT);
        getView().findViewById(R.id.connect).setBackgroundColor(Color.TRANSPARENT);
        getView().findViewById(R.id.no_data_tips).setBackgroundColor(Color.TRANSPARENT);
        setConnectButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NetToolUtil.isNetworkAvailable(activity)) {
                    // A retry hides the tabs again; onSuccess2 shows them if the new result has
                    // several types.
                    tabBar.setVisibility(View.GONE);
                    hideConnect();
                    showLoading();
                    loadWorks();
                } else {
                    showNetError();
                }
            }
        });

        // The first load starts only when a network is present; otherwise the connect view offers
        // a retry.
        if (NetToolUtil.isNetworkAvailable(activity)) {
            showLoading();
            loadWorks();
        } else {
            showConnect();
        }
        rootView = getView().findViewById(R.id.root_view);
        headerOffset = DisplayUtil.dip2px(activity, 38);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps the constructor arguments so onCreateView and onActivityCreated can restore them
        // after recreation.
        outState.putLong("userId", userId);
        outState.putLong("workshopId", workshopId);
        outState.putBoolean("isMyWorks", isMyWorks);

        super.onSaveInstanceState(outState);
    }

    /**
     * Reloads without the loading or connect views, and does nothing when offline.
     */
    public void reloadIfNetworkAvailable() {
        if (NetToolUtil.isNetworkAvailable(activity)) {
            loadWorks();
        }
    }

    private boolean isWorkshopMode() {
        return workshopId >= 0;
    }

    /**
     * 加载数据
     */
    private void loadWorks() {
        // Workshop mode asks for works by workshopId. The owner gets their own list without an id,
        // and any other user's works are fetched by userId. Every path reports back through
        // onSuccess2 or onFailure.
        if (isWorkshopMode()) {
            ServiceRegistry.getUpdateChecker().getPersonalWorks(workshopId, 0, 1, 1, this);
        } else {
            if (isOwner) {
                ServiceRegistry.getImageLoader().getPersonalWorksList(0, 1, 1, this);
            } else {
                ServiceRegistry.getImageLoader().getPersonalWorksPage(userId, 0, 1, 1, this);
            }
        }
    }

    /**
     * 显示无数据
     */
    private void showEmptyView() {
        // Looked up lazily and cached, so hideEmptyView has nothing to hide until this has run
        // once.
        if (noDataView == null) {
            noDataView = getView().findViewById(R.id.no_data_tips);
        }
        if (noDataView != null) {
            TextView tips = (TextView) noDataView.findViewById(R.id.tv_tips);
            Button btnPublish = (Button) noDataView.findViewById(R.id.btn_publish_works);
            // Owners and workshops get the first-person tip. The publish button appears only
            // outside MyWorksActivity and WorkshopHomePageActivity.
            if (isWorkshopMode() || isOwner) {
                tips.setText(R.string.no_personal_works_wo);
                if (activity instanceof MyWorksActivity || activity instanceof WorkshopHomePageActivity) {
                    btnPublish.setVisibility(View.GONE);
                } else {
                    btnPublish.setVisibility(View.VISIBLE);
                    btnPublish.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            MyWorksActivity.openPublish(activity);
                        }
                    });
                }
            } else {
                tips.setText(R.string.no_personal_works_ta);
                btnPublish.setVisibility(View.GONE);
            }

            noDataView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏无数据
     */
    private void hideEmptyView() {
        if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }
    }

    private void updateTabs() {
        // With three tabs, for example [code 0, Map, Skin], the bar shows three labels. A single
        // tab leaves the bar hidden, and the lone page fills the pager.
        if (workTypeTabs.size() > 1) {
            String[] tips = new String[workTypeTabs.size()];
            for (int i = 0; i < workTypeTabs.size(); i++) {
                tips[i] = workTypeTabs.get(i).name;
            }
            tabBar.populateTabs(tips, 4);
            tabBar.setVisibility(View.VISIBLE);
        } else {
            tabBar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isCancelled() {
        // Reports the request as cancelled once the fragment is detached from its activity.
        return !isAdded();
    }

    @Override
    public void onSuccess2(PersonalWorksListResult result) {
        // do nothing if fragment is not attached
        if (!isAdded()) {
            return;
        }

        // A null result counts as an empty list. The
        // handler is told with message 0 when the list is empty.
        if (isMyWorks && handler != null && (result == null || result.items == null || result.items.size() < 1)) {
            handler.sendEmptyMessage(0);
        }
        // Tabs are rebuilt only when the result has type codes; a null or empty list keeps the
        // tabs from the previous load.
        if (result != null && result.baseTypeItems != null && result.baseTypeItems.size() > 0) {
            workTypeTabs.clear();
            // Known codes are kept in the server's order, and unknown or null codes are skipped.
            // [Map, 99] gives one Map tab, while [99] alone gives no tabs and so the empty view.
            for (Integer typeId : result.baseTypeItems) {
                if (typeId != null) {
                    if (typeId.intValue() == McResourceBaseTypeEnums.Map.getCode()) {
                        workTypeTabs.add(new WorkTypeTab(McResourceBaseTypeEnums.Map));
                    } else if (typeId.intValue() == McResourceBaseTypeEnums.Skin.getCode()) {
                        workTypeTabs.add(new WorkTypeTab(McResourceBaseTypeEnums.Skin));
                    } else if (typeId.intValue() == McResourceBaseTypeEnums.Texture.getCode()) {
                        workTypeTabs.add(new WorkTypeTab(McResourceBaseTypeEnums.Texture));
                    } else if (typeId.intValue() == McResourceBaseTypeEnums.Addon.getCode()) {
                        workTypeTabs.add(new WorkTypeTab(McResourceBaseTypeEnums.Addon));
                    }
                }
            }
            // With two or more types, a tab with code 0 is put first. For example, [Skin, Addon]
            // becomes three pages, with the code-0 page first.
            if (workTypeTabs.size() > 1) {
                workTypeTabs.add(0, new WorkTypeTab("全部", 0));
            }

            // Tells the pager that the count and pages changed, so it asks getCount again.
            pagerAdapter.notifyDataSetChanged();
        }
        updateTabs();
        // No tabs counts as no works, whatever the items list holds.
        if (workTypeTabs.size() == 0) {
            showEmptyView();
        } else {
            hideEmptyView();
        }
        if (isMyWorks && (result == null || result.items == null || result.items.size() < 1)) {
            // For an empty my-works result, hiding the loading view waits 200 ms on a new
            // main-thread Handler.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    hideLoading();

                }
            }, 200);
        } else {
            hideLoading();
        }

    }

    @Override
    public void onFailure(int arg0, String failMsg) {
        // do nothing if fragment is not attached
        if (!isAdded()) {
            return;
        }
        // The handler is told only if no tabs have been loaded yet, so a failed reload after a
        // good load does not send message 0.
        if (isMyWorks && workTypeTabs.size() < 1 && handler != null) {
            handler.sendEmptyMessage(0);
        }
        hideLoading();
        showConnectWithText(failMsg);
        ToastUtil.showToast(activity, failMsg);
    }

    /**
     * One pager tab: the label shown in the tab bar and the resource type code handed to its page.
     */
    private class WorkTypeTab {

        public WorkTypeTab(String name, int type) {
            this.name = name;
            this.code = type;
        }

        public WorkTypeTab(McResourceBaseTypeEnums baseTypeEnums) {
            this.name = baseTypeEnums.getName();
            this.code = baseTypeEnums.getCode();
        }

        private String name;

        private int code;
    }

    private class WorksPagerAdapter extends FragmentPagerAdapter {

        public WorksPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return workTypeTabs.size();
        }

        /**
         * A new page is built on each call, and it replaces the cached entry at that position so
         * getCurrentListView sees the newest one. A gap before the position is filled with nulls,
         * so each page stays at its own index.
         */
        @Override
        public Fragment getItem(int position) {
            PersonalWorksFragment2 workFragment = null;
            if (isWorkshopMode()) {
                workFragment = new PersonalWorksFragment2(workshopId, workTypeTabs.get(position).code);
            } else {
                workFragment = new PersonalWorksFragment2(isMyWorks, userId, workTypeTabs.get(position).code);
            }
            if (position < fragments.size()) {
                fragments.set(position, workFragment);
            } else {
                // Example: if position 2 is built first while the list is empty, indexes 0 and 1
                // get null and the page lands at index 2.
                while (fragments.size() < position) {
                    fragments.add(null);
                }
                fragments.add(workFragment);
            }

            return workFragment;
        }

    }

    /**
     * Returns null when the current position has no page yet or holds a null entry.
     */
    public ListView getCurrentListView() {
        int currentItem = viewPager.getCurrentItem();
        if (fragments.size() >= 1 && currentItem < fragments.size()) {
            PersonalWorksFragment2 fragment = fragments.get(currentItem);
            if (fragment != null) {
                return fragment.getListView();
            }
        }
        return null;
    }

    /**
     * Moves the root view's top padding by offset, kept between -headerOffset and 0. It returns
     * whether the padding changed. With headerOffset 114 and padding -100, an offset of -30 gives
     * -130, clamped to -114, so it returns true. A further -5 stays at -114 and returns false.
     */
    public boolean offsetRootPadding(int offset) {
        if (rootView == null) {
            return false;
        }
        int top = offset + rootView.getPaddingTop();
        if (top < -headerOffset) {
            top = -headerOffset;
        } else if (top > 0) {
            top = 0;
        }
        if (top == rootView.getPaddingTop()) {
            return false;
        }
        rootView.setPadding(0, top, 0, 0);
        return true;
    }

}

/*
 * Runs the contribution home screen: a looping theme banner, the user's medal, score and remaining
 * quota, a row of resource-type tabs, and a contribute button whose state follows the server's
 * rights response. onActivityCreated wires the views and, when the network is up, starts
 * loadThemes and loadRightInfo side by side; their callbacks fill the shared fields themes and
 * rightInfo. loadRightInfo hides tabs for types the server does not list and picks the first
 * available one into selectedBaseTypeId and checkedViewId, then updateCheckSelection and
 * updateContributeButton apply the styling. Tab clicks go through checkClickListener, while
 * onClick opens the medal page, a web page or the editor with extras that depend on the selected
 * type. ThemePagerAdapter pads the theme list with one wrap copy at each end, and the page-change
 * listener jumps back across those copies so the banner loops.
 */
package com.duowan.groundhog.mctools.activity.mycontribute;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.duowan.groundhog.mctools.activity.web.WebNormalActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.widget.AutoScrollViewPager;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.ContributeTheme;
import com.selbezo.model.entity.ContributeThemeResult;
import com.selbezo.model.entity.MapTypeDataItem;
import com.selbezo.model.entity.ModVersionDataItem;
import com.selbezo.model.entity.personalworkspace.ContributeRightInfoResult;
import com.selbezo.model.entity.personalworkspace.ContributeRightInfoResult.ShowBaseTypes;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;
import com.selbezo.util.DisplayUtil;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class ContributeMainFragment extends BaseLoadingFragment implements View.OnClickListener {
    /**
     * Host activity, cast in onActivityCreated and used as the Context for every request, image
     * load and intent; it is null before that, which is why setUserVisibleHint checks it.
     */
    private MyContributeActivity contributeActivity;

    /**
     * Latest successful rights response; null until loadRightInfo first succeeds, and
     * findBaseType, hasBaseType, updateContributeButton and onClick all read it.
     */
    private ContributeRightInfoResult rightInfo;

    private ImageView medalIcon;//荣誉勋章
    private TextView userNameView;
    private TextView requestTipsView;

    private ImageView comingMedalIcon;//下一个勋章icon
    private TextView resourceScoreView; //资源积分
    private TextView remainNumView;//贡献额度的剩余数量

    private View bannerLayout;
    private AutoScrollViewPager themeBanner;
    private LinearLayout dotLayout;
    private ThemePagerAdapter bannerAdapter;
    /**
     * Unpadded theme list from loadThemes; the adapter adds a wrap page in front, so banner page p
     * shows theme p-1.
     */
    private List<ContributeTheme> themes;

    private Button contributeButton;

    private TextView connectDescView;
    private LinearLayout connectLayout;

    /**
     * Resource-type code of the selected tab, or -1 while nothing is chosen; the selection cascade
     * in loadRightInfo relies on -1 meaning no choice yet.
     */
    private int selectedBaseTypeId = -1;
    /**
     * View id of the highlighted tab, handed back as curId on the next tab click so the old tab
     * can be unstyled.
     */
    private int checkedViewId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so no parent is used to resolve the root's layout parameters.
        return inflater.inflate(R.layout.activity_contribute_main_page, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        contributeActivity = (MyContributeActivity) getActivity();

        bannerLayout = getView().findViewById(R.id.banner_layout);
        themeBanner = (AutoScrollViewPager) getView().findViewById(R.id.theme_banner);
        dotLayout = (LinearLayout) getView().findViewById(R.id.ad_dot);

        // Stays hidden until loadThemes returns at least one theme.
        bannerLayout.setVisibility(View.GONE);

        Resources res = contributeActivity.getResources();
        int width = res.getDisplayMetrics().widthPixels;
        // Keeps a 720:225 width-to-height ratio; a 1080 px wide screen gives 1080 * 225 / 720 =
        // 337 px after integer division.
        int height = width * 225 / 720;
        ViewGroup.LayoutParams bannerLp = themeBanner.getLayoutParams();
        bannerLp.height = height;
        themeBanner.setLayoutParams(bannerLp);

        bannerAdapter = new ThemePagerAdapter();
        themeBanner.setAdapter(bannerAdapter);
        // Pages advance every 4000 ms and cycle; a touch stops the scrolling.
        themeBanner.setInterval(4000);
        themeBanner.setCycle(true);
        themeBanner.setBorderAnimation(true);
        themeBanner.setStopScrollWhenTouch(true);
        themeBanner.setSlideBorderMode(1);
        themeBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Maps the padded pager position to a dot index. With 3 themes the adapter has 5
                // pages [T3, T1, T2, T3, T1]: landing on page 0 jumps to page 3 and lights dot 2,
                // landing on page 4 (greater than 3) jumps to page 1 and lights dot 0, any other
                // page lights dot position-1. The jumps pass false so they happen without
                // animation and look seamless.
                if (themes != null && themes.size() > 0) {
                    int curPos = 0;
                    if (position == 0) {
                        curPos = themes.size() - 1;
                        //重置位置
                        themeBanner.setCurrentItem(themes.size(), false);
                    } else if (position > themes.size()) {
                        themeBanner.setCurrentItem(1, false);
                        curPos = 0;
                    } else {
                        curPos = position - 1;
                    }
                    selectDot(curPos);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        comingMedalIcon = (ImageView) getView().findViewById(R.id.coming_iv);
        medalIcon = (ImageView) getView().findViewById(R.id.medal_icon);
        userNameView = (TextView) getView().findViewById(R.id.name_tv);
        requestTipsView = (TextView) getView().findViewById(R.id.request_tips);
        resourceScoreView = (TextView) getView().findViewById(R.id.res_score);
        remainNumView = (TextView) getView().findViewById(R.id.remain_num);
        //信息
        medalIcon.setOnClickListener(this);
        // The five type tabs share checkClickListener; type_layout and the medal icon go to
        // onClick, which opens the medal page.
        View checkView = getView().findViewById(R.id.map_check);
        checkView.setOnClickListener(checkClickListener);
        checkView = getView().findViewById(R.id.skin_check);
        checkView.setOnClickListener(checkClickListener);
        checkView = getView().findViewById(R.id.mode_check);
        checkView.setOnClickListener(checkClickListener);
        checkView = getView().findViewById(R.id.texture_check);
        checkView.setOnClickListener(checkClickListener);
        checkView = getView().findViewById(R.id.addon_check);
        checkView.setOnClickListener(checkClickListener);
        checkView = getView().findViewById(R.id.type_layout);
        checkView.setOnClickListener(this);

        connectDescView = (TextView) getView().findViewById(R.id.connnet_desc);
        connectLayout = (LinearLayout) getView().findViewById(R.id.connect);
        contributeButton = (Button) getView().findViewById(R.id.contribute_bt);
        // The button starts disabled with no listener; only loadRightInfo or
        // updateContributeButton turn it on, and only after the server grants access.
        contributeButton.setClickable(false);
        // Retry: hides the offline panel, reloads themes only if none arrived yet, and always
        // refetches rights in full mode so the whole UI setup runs again.
        getView().findViewById(R.id.btn_conect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetToolUtil.isNetworkAvailable(contributeActivity)) {
                    connectLayout.setVisibility(View.GONE);
                    if (themes == null || themes.size() == 0) {//加载广告
                        loadThemes();
                    }
                    loadRightInfo(false);
                } else {
                    showNetError();
                }
            }
        });

        // Both requests run at once; only the rights callback hides the loading view, so themes
        // arriving first leave it showing.
        if (NetToolUtil.isNetworkAvailable(contributeActivity)) {
            showLoading();
            //加载广告
            loadThemes();
            //2.请求用户信息
            loadRightInfo(false);
        } else {
            // Offline at start: no request is sent, and the connect panel waits for the retry
            // button.
            connectLayout.setVisibility(View.VISIBLE);
            if (connectDescView != null) {
                Resources resources = contributeActivity.getResources();
                connectDescView.setText(resources.getString(R.string.no_wifi_map));
            }
        }
    }


    /**
     * The old id must still be in checkedViewId when updateCheckSelection runs so it can unstyle
     * that tab; the new id is stored afterwards.
     */
    View.OnClickListener checkClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            updateCheckSelection(checkedViewId, id);
            checkedViewId = id;
        }
    };

    /**
     * When the ids differ, resets the old tab's text color and hides its arrow; it then always
     * colors the new tab, shows its arrow and sets selectedBaseTypeId from that tab (mode_check
     * maps to Script). Passing the same id twice, as loadRightInfo does, only applies the
     * highlight and skips updateContributeButton.
     */
    private void updateCheckSelection(int curId, int newId) {
        if (curId != newId) {
            TextView tv = ((TextView) getView().findViewById(curId));
            if (tv != null) {
                tv.setTextColor(Color.parseColor("#815c3e"));
            }
            switch (curId) {
                case R.id.map_check:
                    View lineImage = getView().findViewById(R.id.map_check_arrow);
                    lineImage.setVisibility(View.GONE);
                    break;
                case R.id.skin_check:
                    View lineImage1 = getView().findViewById(R.id.skin_check_arrow);
                    lineImage1.setVisibility(View.GONE);
                    break;
                case R.id.texture_check:
                    View lineImage2 = getView().findViewById(R.id.texture_check_arrow);
                    lineImage2.setVisibility(View.GONE);
                    break;
                case R.id.mode_check:
                    View lineImage3 = getView().findViewById(R.id.mode_check_arrow);
                    lineImage3.setVisibility(View.GONE);
                    break;
                case R.id.addon_check:
                    View lineImage4 = getView().findViewById(R.id.addon_check_arrow);
                    lineImage4.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }

        // The null check skips the color change when the id matches no view in the layout.
        TextView tv = ((TextView) getView().findViewById(newId));
        if (tv != null) {
            tv.setTextColor(Color.parseColor("#80c26a"));
        }
        switch (newId) {
            case R.id.map_check:
                selectedBaseTypeId = McResourceBaseTypeEnums.Map.getCode();
                View lineImage = getView().findViewById(R.id.map_check_arrow);
                lineImage.setVisibility(View.VISIBLE);
                break;
            case R.id.skin_check:
                selectedBaseTypeId = McResourceBaseTypeEnums.Skin.getCode();
                View lineImage1 = getView().findViewById(R.id.skin_check_arrow);
                lineImage1.setVisibility(View.VISIBLE);
                break;
            case R.id.texture_check:
                selectedBaseTypeId = McResourceBaseTypeEnums.Texture.getCode();
                View lineImage2 = getView().findViewById(R.id.texture_check_arrow);
                lineImage2.setVisibility(View.VISIBLE);
                break;
            case R.id.mode_check:
                selectedBaseTypeId = McResourceBaseTypeEnums.Script.getCode();
                View lineImage3 = getView().findViewById(R.id.mode_check_arrow);
                lineImage3.setVisibility(View.VISIBLE);
                break;
            case R.id.addon_check:
                selectedBaseTypeId = McResourceBaseTypeEnums.Addon.getCode();
                View lineImage4 = getView().findViewById(R.id.addon_check_arrow);
                lineImage4.setVisibility(View.VISIBLE);
                break;
        }
        //刷新按钮样式
        if (curId != newId) {
            updateContributeButton();
        }
    }

    /**
     * Sets the button label for the selected type. When overall access is granted and the type has
     * an entry in showBaseTypes, the entry's canSubmit flag enables or disables the button, and
     * submitInfo is shown as the reason when disabled. If access is denied or the type has no
     * entry, the enabled state set earlier stays as it was.
     */
    private void updateContributeButton() {
        TextView tv = ((TextView) getView().findViewById(R.id.important_tips));
        ShowBaseTypes bt = findBaseType(selectedBaseTypeId);

        if (selectedBaseTypeId == McResourceBaseTypeEnums.Map.getCode()) {
            contributeButton.setText(getString(R.string.contribute_string));
        } else if (selectedBaseTypeId == McResourceBaseTypeEnums.Skin.getCode()) {
            contributeButton.setText(getString(R.string.contribute_skin_string));
        } else if (selectedBaseTypeId == McResourceBaseTypeEnums.Script.getCode()) {
            contributeButton.setText(getString(R.string.contribute_mode_string));
        } else if (selectedBaseTypeId == McResourceBaseTypeEnums.Texture.getCode()) {
            contributeButton.setText(getString(R.string.contribute_texture_string));
        } else if (selectedBaseTypeId == McResourceBaseTypeEnums.Addon.getCode()) {
            contributeButton.setText(getString(R.string.contribute_addon_string));
        }

        if (bt != null && rightInfo != null && rightInfo.isCanAccess == 1) {
            TextView tipsView = (TextView) getView().findViewById(R.id.contribute_cause);
            if(bt.canSubmit != 1){
                contributeButton.setClickable(false);
                contributeButton.setBackgroundResource(R.drawable.contribute_cancel_normal);
                contributeButton.setOnClickListener(null);
                tipsView.setText(bt.submitInfo);
                tipsView.setVisibility(View.VISIBLE);
            }else {
                contributeButton.setBackgroundResource(R.drawable.contribute_ok_normal);
                contributeButton.setClickable(true);
                contributeButton.setOnClickListener(this);
                tipsView.setVisibility(View.GONE);
            }
        }
        if (tv != null) {
            // Shows an empty string when the selected type has no entry, for example before any
            // rights response.
            tv.setText(bt == null ? "" : bt.desc);
        }
    }

    /**
     * Linear scan of showBaseTypes for the first entry whose baseTypeId matches; null when there
     * is no response, no list or no match.
     */
    private ShowBaseTypes findBaseType(int baseTypeId) {
        if(rightInfo == null || rightInfo.showBaseTypes == null){
            return null;
        }
        for (ShowBaseTypes bt : rightInfo.showBaseTypes) {
            if (bt.baseTypeId == baseTypeId) {
                return bt;
            }
        }
        return null;
    }

    /**
     * Unlike findBaseType, answers true when the response or list is missing, so a type can only
     * be hidden by a list that is present and lacks it.
     */
    private boolean hasBaseType(int baseTypeId) {
        if(rightInfo == null || rightInfo.showBaseTypes == null){
            return true;
        }
        for (ShowBaseTypes bt : rightInfo.showBaseTypes) {
            if (bt.baseTypeId == baseTypeId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!firstLoad && rightInfo != null && isVisibleToUser && contributeActivity != null) {
            loadRightInfo(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (!isAdded()) {
            return;
        }
    }

    /**
     * On success, stores the list, rebuilds the dots and adapter pages and shows the banner. A
     * single theme gets no wrap pages and no auto-scroll; with more, the pager starts on page 1,
     * the first real theme. A null or empty list hides the banner, and a failure only shows a
     * toast.
     */
    private void loadThemes() {
        ServiceRegistry.getDownloadManager().fetchThemeList(new ValueCallback2<ContributeThemeResult>() {
            @Override
            public boolean isCancelled() {
                // Lets the request layer drop the result once the fragment is detached; the
                // callbacks also check isAdded because the views may already be gone.
                return !isAdded();
            }

            @Override
            public void onSuccess2(ContributeThemeResult contributeThemeResult) {
                if (!isAdded()) {
                    return;
                }
                if (contributeThemeResult == null) {
                    return;
                }
                themes = contributeThemeResult.list;
                // Dots are rebuilt before the pages so that the selectDot call caused by
                // setCurrentItem finds the new dot views.
                refreshDots();
                bannerAdapter.setThemes(themes);
                if(themes!=null && themes.size() > 0){
                    bannerLayout.setVisibility(View.VISIBLE);
                    if(themes.size() > 1){
                        themeBanner.setCurrentItem(1);
                        themeBanner.startAutoScroll();
                    }
                }else{
                    bannerLayout.setVisibility(View.GONE);
                    themeBanner.stopAutoScroll();
                }

            }

            @Override
            public void onFailure(int category, String errorMessage) {
                if (!isAdded()) {
                    return;
                }
                ToastUtil.showToast(contributeActivity, errorMessage);
            }
        });
    }

    /**
     * Cleared only at the end of a full successful load with a non-null response, so a null
     * response or a failure leaves it true and keeps setUserVisibleHint from refreshing.
     */
    private boolean firstLoad = true;

    /**
     * autoRefresh false runs the full setup (images, button state, tab layout); true updates only
     * the medal name, tips, score and quota from a fresh response.
     */
    private void loadRightInfo(final boolean autoRefresh) {
        // The user id comes from the application's SSO session.
        long userId = ((MyApplication) contributeActivity.getApplicationContext()).getSsoUserId();
        ServiceRegistry.getDownloadManager().fetchRightInfo(userId, new ValueCallback2<ContributeRightInfoResult>() {
            @Override
            public boolean isCancelled() {
                return !isAdded();
            }

            @Override
            public void onSuccess2(ContributeRightInfoResult info) {
                if (!isAdded()) {
                    return;
                }
                hideLoading();
                // A null response hides the texture and mode rows with their separators and locks
                // the button; rightInfo keeps its previous value.
                if (info == null) {
                    //出现无错误信息的情况，隐藏按钮
                    View contentLayout = getView().findViewById(R.id.texture_layout);
                    contentLayout.setVisibility(View.GONE);
                    contentLayout = getView().findViewById(R.id.mode_split_line);
                    contentLayout.setVisibility(View.GONE);
                    contentLayout = getView().findViewById(R.id.mode_layout);
                    contentLayout.setVisibility(View.GONE);
                    contentLayout = getView().findViewById(R.id.texture_split_line);
                    contentLayout.setVisibility(View.GONE);

                    contributeButton.setClickable(false);
                    contributeButton.setBackgroundResource(R.drawable.contribute_cancel_normal);
                    contributeButton.setOnClickListener(null);
                    return;
                }

                rightInfo = info;
                // The click listener depends on the small icon URL being present, while the big
                // icon is drawn only on a full load so a refresh does not reload the image.
                if (info.userMedal != null) {
                    if (!StringUtil.isEmpty(info.userMedal.iconUrl)) {
                        if(!autoRefresh) {
                            ImageLoader.displayImage(contributeActivity, info.userMedal.bigIconUrl, medalIcon);
                        }
                        medalIcon.setOnClickListener(ContributeMainFragment.this);
                    } else {
                        medalIcon.setOnClickListener(null);
                    }
                    userNameView.setText(info.userMedal.name);
                }

                if (info.comingMedal != null) {
                    comingMedalIcon.setVisibility(View.VISIBLE);
                    if (!StringUtil.isEmpty(info.comingMedal.iconUrl) && !autoRefresh) {
                        ImageLoader.displayImage(contributeActivity, info.comingMedal.iconUrl, comingMedalIcon);
                    }
                    // The tip is filled with the score still needed and the next medal's name.
                    requestTipsView.setText(getString(R.string.contribute_upgrade_grade, info.diffResourceScore, info.comingMedal.name));
                } else {
                    comingMedalIcon.setVisibility(View.GONE);
                }

                // Appending an empty string turns the numbers into text.
                resourceScoreView.setText(info.resourceScore + "");
                //额度显示
                remainNumView.setText(info.extraCounts + "");
                // Refresh mode ends here, leaving the button state and tab layout from the full
                // load untouched.
                if(autoRefresh){
                    return;
                }
                TextView tipsView = (TextView) getView().findViewById(R.id.contribute_cause);
                // Overall gate: isCanAccess 1 enables the button, any other value disables it and
                // shows accessInfo as the reason; updateContributeButton may then narrow this per
                // type.
                if (info.isCanAccess == 1) {
                    contributeButton.setBackgroundResource(R.drawable.contribute_ok_normal);
                    contributeButton.setClickable(true);
                    contributeButton.setOnClickListener(ContributeMainFragment.this);
                    tipsView.setVisibility(View.GONE);
                } else {
                    contributeButton.setClickable(false);
                    contributeButton.setBackgroundResource(R.drawable.contribute_cancel_normal);
                    contributeButton.setOnClickListener(null);
                    tipsView.setText(info.accessInfo);
                    tipsView.setVisibility(View.VISIBLE);
                }

                //根据返回结果，隐藏界面控件
                List<ShowBaseTypes> baseList = info.showBaseTypes;
                // Each type missing from the list hides its row and one separator; each present
                // type takes the selection only while selectedBaseTypeId is still -1, except Map,
                // which is checked first and always takes it. For a list with Skin and Addon: Map
                // is hidden, Skin is selected, Texture and Script are hidden, and Addon is shown
                // unselected.
                if (baseList != null && baseList.size() > 0) {
                    //地图
                    if (!hasBaseType(McResourceBaseTypeEnums.Map.getCode())) {
                        getView().findViewById(R.id.map_layout).setVisibility(View.GONE);
                        getView().findViewById(R.id.skin_split_line).setVisibility(View.GONE);
                    } else {
                        selectedBaseTypeId = McResourceBaseTypeEnums.Map.getCode();
                        checkedViewId = R.id.map_check;
                    }
                    //皮肤
                    if (!hasBaseType(McResourceBaseTypeEnums.Skin.getCode())) {
                        getView().findViewById(R.id.skin_layout).setVisibility(View.GONE);
                        getView().findViewById(R.id.texture_split_line).setVisibility(View.GONE);
                    } else if (selectedBaseTypeId == -1) {
                        selectedBaseTypeId = McResourceBaseTypeEnums.Skin.getCode();
                        checkedViewId = R.id.skin_check;
                    }
                    //贴图
                    if (!hasBaseType(McResourceBaseTypeEnums.Texture.getCode())) {
                        getView().findViewById(R.id.texture_layout).setVisibility(View.GONE);
                        getView().findViewById(R.id.mode_split_line).setVisibility(View.GONE);
                    } else if (selectedBaseTypeId == -1) {
                        selectedBaseTypeId = McResourceBaseTypeEnums.Texture.getCode();
                        checkedViewId = R.id.texture_check;
                    }
                    //储存档/游戏模式/MOD
                    if (!hasBaseType(McResourceBaseTypeEnums.Script.getCode())) {
                        getView().findViewById(R.id.mode_layout).setVisibility(View.GONE);
                        getView().findViewById(R.id.addon_split_line).setVisibility(View.GONE);
                    } else if (selectedBaseTypeId == -1) {
                        selectedBaseTypeId = McResourceBaseTypeEnums.Script.getCode();
                        checkedViewId = R.id.mode_check;
                    }
                    //插件
                    if (!hasBaseType(McResourceBaseTypeEnums.Addon.getCode())) {
                        getView().findViewById(R.id.addon_layout).setVisibility(View.GONE);
                        // Which separator goes with the addon row depends on whether the Script
                        // row is still shown.
                        if(!hasBaseType(McResourceBaseTypeEnums.Script.getCode())){
                            getView().findViewById(R.id.mode_split_line).setVisibility(View.GONE);
                        }else{
                            getView().findViewById(R.id.addon_split_line).setVisibility(View.GONE);
                        }
                    } else if (selectedBaseTypeId == -1) {
                        selectedBaseTypeId = McResourceBaseTypeEnums.Addon.getCode();
                        checkedViewId = R.id.addon_check;
                    }
                    // Same id twice only applies the highlight, so the button is updated
                    // explicitly afterwards.
                    updateCheckSelection(checkedViewId,checkedViewId);
                    updateContributeButton();
                } else {
                    //出现无错误信息的情况，隐藏按钮
                    View contentLayout = getView().findViewById(R.id.texture_layout);
                    contentLayout.setVisibility(View.GONE);
                    contentLayout = getView().findViewById(R.id.mode_split_line);
                    contentLayout.setVisibility(View.GONE);
                    contentLayout = getView().findViewById(R.id.mode_layout);
                    contentLayout.setVisibility(View.GONE);
                    contentLayout = getView().findViewById(R.id.texture_split_line);
                    contentLayout.setVisibility(View.GONE);
                    contentLayout = getView().findViewById(R.id.addon_layout);
                    contentLayout.setVisibility(View.GONE);
                    contentLayout = getView().findViewById(R.id.addon_split_line);
                    contentLayout.setVisibility(View.GONE);

                    contributeButton.setClickable(false);
                    contributeButton.setBackgroundResource(R.drawable.contribute_cancel_normal);
                    contributeButton.setOnClickListener(null);
                }
                firstLoad = false;
            }

            @Override
            public void onFailure(int category, String errorMessage) {
                if (!isAdded()) {
                    return;
                }
                hideLoading();
                connectLayout.setVisibility(View.VISIBLE);
                getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
                if (connectDescView != null) {
                    connectDescView.setText(errorMessage);
                }
                ToastUtil.showToast(contributeActivity, errorMessage);
            }
        });
    }

    /**
     * Lists passed to the editor as intent extras, chosen by the selected type.
     */
    private List<MapTypeDataItem> mapTypeList;
    private List<ModVersionDataItem> modeTypeList;
    private List<ModVersionDataItem> definitionTypeList;
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.type_layout || id == R.id.medal_icon) {
            if (rightInfo == null || rightInfo.hasMedal == 1) {
                Intent intent = new Intent(contributeActivity, MedalInfoActivity.class);
                if (rightInfo != null && rightInfo.userMedal != null) {
                    intent.putExtra("medalId", rightInfo.userMedal.id);
                }
                startActivity(intent);
            } else {
                Intent intent = new Intent(contributeActivity, WebNormalActivity.class);
                intent.putExtra("contribute_url", ContributeHelper.buildServerUrl("/box/article/app/s/112636.html"));
                startActivity(intent);
            }
        } else if (id == R.id.contribute_bt) {
            Intent contributeIntent = new Intent(contributeActivity, EditContributeActivity.class);
            if (selectedBaseTypeId == McResourceBaseTypeEnums.Map.getCode()) {
                contributeIntent.putExtra("type_list", (Serializable) mapTypeList);
                //地图贡献统计
                StatisticsUtil.onEvent(contributeActivity, "contribute_map_click", null);
            } else if (selectedBaseTypeId == McResourceBaseTypeEnums.Skin.getCode()) {
                contributeIntent.putExtra("type_list", (Serializable) mapTypeList);
                StatisticsUtil.onEvent(contributeActivity, "contribute_skin_click", null);
            } else if (selectedBaseTypeId == McResourceBaseTypeEnums.Script.getCode()) {
                contributeIntent.putExtra("mode_type_list", (Serializable) modeTypeList);
                StatisticsUtil.onEvent(contributeActivity, "contribute_mod_click", null);
            } else if (selectedBaseTypeId == McResourceBaseTypeEnums.Texture.getCode()) {
                //贴图
                StatisticsUtil.onEvent(contributeActivity, "contribute_texture_click", null);
                contributeIntent.putExtra("mode_type_list", (Serializable) modeTypeList);
                contributeIntent.putExtra("definition_type_list", (Serializable) definitionTypeList);
            } else if (selectedBaseTypeId == McResourceBaseTypeEnums.Addon.getCode()) {
                //插件
                StatisticsUtil.onEvent(contributeActivity, "contribute_addon_click", null);
                contributeIntent.putExtra("mode_type_list", (Serializable) modeTypeList);
            }
            // The editor always receives the selected type code under baseTypeId, whatever extras
            // were added above.
            contributeIntent.putExtra("baseTypeId", selectedBaseTypeId);
            startActivity(contributeIntent);
        }
    }

    /**
     * One dot per theme with the first one lit; no dots for zero or one theme, matching the
     * unpadded, non-scrolling single-page banner.
     */
    private void refreshDots() {
        dotLayout.removeAllViews();
        if (themes == null || themes.size() <= 1) {
            return;
        }
        for (int i = 0; i < themes.size(); i++) {
            // 10 dp of right padding spaces the dots apart.
            int paddingTepm = ContributeHelper.dpToPx(contributeActivity, 10);
            ImageView dot = new ImageView(contributeActivity);
            if (i == 0) {
                dot.setImageResource(R.drawable.dot_white);
            } else {
                dot.setImageResource(R.drawable.dot_translucent);
            }
            dot.setPadding(0, 0, paddingTepm, 0);
            dotLayout.addView(dot);
        }
    }

    /**
     * Ignores positions outside the current dots, for example when a single theme has none, and
     * lights only the dot at pos.
     */
    private void selectDot(int pos) {
        if (pos < 0 || pos >= dotLayout.getChildCount()) {
            return;
        }
        for (int i = 0; i < dotLayout.getChildCount(); i++) {
            ImageView dot = (ImageView) dotLayout.getChildAt(i);
            if (dot == null) {
                continue;
            }
            int dotBgRes;
            if (pos == i) {
                dotBgRes = R.drawable.dot_white;
            } else {
                dotBgRes = R.drawable.dot_translucent;
            }
            dot.setImageResource(dotBgRes);
        }
    }

    private void openTheme(ContributeTheme theme) {
        Intent intent = new Intent(contributeActivity, ContributeThemeActivity.class);
        intent.putExtra("theme", theme);
        startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (themes != null && themes.size() > 0) {
            themeBanner.stopAutoScroll();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (themes != null && themes.size() > 1) {
            themeBanner.startAutoScroll();
        }
    }

    /**
     * Holds one prebuilt view per page. For n > 1 themes the pages are [last, t1..tn, first], n +
     * 2 in total; one theme gives a single page. Views are built eagerly in setThemes and reused
     * by instantiateItem.
     */
    private class ThemePagerAdapter extends PagerAdapter {
        private LinkedList<View> pageViews = new LinkedList<View>();
        private List<ContributeTheme> themes;

        public ThemePagerAdapter() {
            super();
        }

        private void setThemes(List<ContributeTheme> themes) {
            // Old pages are dropped before rebuilding, and notifyDataSetChanged then tells the
            // pager the count changed.
            pageViews.clear();
            this.themes = themes;
            if (themes != null && themes.size() > 0) {
                if (themes.size() > 1) {
                    addThemePage(themes.get(themes.size() - 1));
                }
                for (ContributeTheme theme : themes) {
                    addThemePage(theme);
                }
                if (themes.size() > 1) {
                    addThemePage(themes.get(0));
                }
            }
            notifyDataSetChanged();
        }

        private void addThemePage(final ContributeTheme theme) {
            // Each page is a frame holding a centered 24 dp spinning loading icon under the
            // full-size image; the image callback stops and hides the spinner on success or error.
            FrameLayout ansy = new FrameLayout(contributeActivity);

            final ImageView iconView;
            FrameLayout.LayoutParams biconlp = new FrameLayout.LayoutParams(DisplayUtil.dip2px(contributeActivity, 24), DisplayUtil.dip2px(contributeActivity, 24));
            biconlp.gravity = Gravity.CENTER;
            iconView = new ImageView(contributeActivity);
            iconView.setImageResource(R.drawable.loading_bg);
            ansy.addView(iconView, biconlp);

            Animation operatingAnim = AnimationUtils.loadAnimation(contributeActivity, R.anim.round_loading);
            LinearInterpolator lin = new LinearInterpolator();
            operatingAnim.setInterpolator(lin);
            iconView.startAnimation(operatingAnim);

            ImageView img = new ImageView(contributeActivity);
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            ansy.addView(img);
            ImageLoader.displayTransformedCallback(contributeActivity, theme.buttonImageUrl, img, true, null, null,new ImageLoader.ImageCallback() {
                @Override
                public void onSuccess() {
                    iconView.clearAnimation();
                    iconView.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    iconView.clearAnimation();
                    iconView.setVisibility(View.GONE);
                }
            });

            pageViews.add(ansy);
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Page keys are the page views themselves.
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View tap = pageViews.get(position);
            tap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (themes == null || themes.size() == 0) {
                        return;
                    }
                    int count = themes.size();
                    ContributeTheme theme = themes.get(0);
                    if (position == 0) {
                        theme = themes.get(count - 1);
                    } else if (position == pageViews.size() - 1) {
                        theme = themes.get(0);
                    } else {
                        theme = themes.get(position - 1);
                    }
                    openTheme(theme);
                }
            });
            // Added at index 0 and taken out again in destroyItem when the pager drops the page.
            container.addView(tap, 0);
            return tap;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }
}

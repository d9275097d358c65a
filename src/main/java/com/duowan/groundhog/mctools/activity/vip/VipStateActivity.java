/*
 * Shared base for the VIP state screens. setupViews, which subclasses call after setContentView,
 * optionally scrolls to the bottom, wires the back button, loads the avatar for any subclass other
 * than VipStateNoPayActivity, requests gift packages and registers as a VipApi observer that
 * onDestroy removes. Subclasses add fragments through the init helpers and supply isPaid, which
 * the privilege fragment receives. Received packages appear as a chain of dialogs, one per
 * non-empty package, each marked read when dismissed before the next opens. The static
 * refreshVipInfo reloads app-wide VIP info at most once per day-of-month value unless a payment
 * just happened.
 */
package com.duowan.groundhog.mctools.activity.vip;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.model.entity.TextUtil;
import com.selbezo.model.entity.loginentity.Medal;
import com.selbezo.model.entity.vip.ApiVipCardListItem;
import com.selbezo.netapi.VipApi;
import com.selbezo.util.DateFormatUtils;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.PreferenceHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class VipStateActivity extends FragmentActivity implements View.OnClickListener, VipApi.VipApiObserver {
    /**
     * Filled by the init helpers below; a reference stays null if a subclass never calls its
     * helper.
     */
    VipPrivilegeFragment privilegeFragment;
    VipCardFragment propFragment;
    VipCoinCertificateFragment coinFragment;

    protected void setupViews() {
        // Scrolling to the bottom is requested either by this boolean extra or by a non-empty "h"
        // query parameter on the launching intent's data URI.
        boolean bNeedScroll = getIntent().getBooleanExtra("EXTRA_NEED_SCROLL_BOTTOM", false);
        if (!bNeedScroll) {
            if (getIntent().getData() != null && !TextUtils.isEmpty(getIntent().getData().getQueryParameter("h"))) {
                bNeedScroll = true;
            }
        }
        if (bNeedScroll) {
            final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
            // The scroll waits for layout so the content has been measured; the listener is never
            // removed, so each later layout pass posts another scroll to the bottom.
            scrollView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (scrollView != null) {
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (scrollView != null) {
                                            scrollView.fullScroll(View.FOCUS_DOWN);
                                        }
                                    }
                                });
                            }
                        }
                    });
        }

        ((TextView) findViewById(R.id.title)).setText(getString(R.string.vip_string_mctools_vip));
        findViewById(R.id.back).setOnClickListener(this);

        // Avatar loading applies to every subclass except VipStateNoPayActivity; head_icon may be
        // absent from a layout, hence the null check.
        if (!(this instanceof VipStateNoPayActivity)) { //has pay activity
            final ImageView headIcon = (ImageView)findViewById(R.id.head_icon);
            if (headIcon != null) {
                String iconUrl = MyApplication.getInstance().getAvatarUrl();
                if (!TextUtil.isEmpty(iconUrl)) {
                    ImageLoader.displayImage(this, iconUrl, headIcon, new ImageLoader.ImageCallback() {
                        @Override
                        public void onSuccess() {
                            // The image arrives asynchronously, so the view is only changed if the
                            // activity is still alive.
                            if (isFinishing()) {
                                return;
                            }
                            headIcon.setBackgroundResource(R.drawable.circle);
                        }

                        @Override
                        public void onError() {
                        }
                    });
                }
            }
        }

        // Packages are requested each time setupViews runs, that is, each time a state screen is
        // created.
        loadPackages();

        VipApi.addObserver(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * Passed to VipPrivilegeFragment.newInstance when the privilege fragment is first created.
     */
    protected abstract boolean isPaid();

    /**
     * The keep-VIP flag comes from the subclass; the origin code from the launching intent is
     * forwarded unchanged, defaulting to 0.
     */
    protected void openVipPay(boolean bKeepVip) {
        Intent intent = new Intent(this, VipPayActivity.class);
        intent.putExtra("EXTRA_BOOL_KEEP_VIP", bKeepVip);
        intent.putExtra("EXTRA_INT_VIP_FROM", getIntent().getIntExtra("EXTRA_INT_VIP_FROM", 0));
        startActivity(intent);
    }

    @Override
    public void onVipApiSuccess(VipApi.VipApiWhich which, VipApi.VipApiResult result) {
        // A payment or VIP state change means this screen may no longer match the user's state, so
        // it closes; other events are ignored.
        switch (which)
        {
            case eVipApiVipPaid:
            case eVipApiVipStateChanged:
                finish();
                break;
        }
    }

    @Override
    public void onVipApiError(VipApi.VipApiWhich which, int status, String message) {
    }

    @Override
    protected void onDestroy() {
        VipApi.removeObserver(this);
        super.onDestroy();
    }

    protected void initPrivilegeFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Looking the fragment up first reuses an instance the FragmentManager restored after
        // recreation, so no second copy is added to the container; the two helpers below follow
        // the same rule.
        privilegeFragment = (VipPrivilegeFragment) fragmentManager.findFragmentById(R.id.privilege_fragment_container);
        if (privilegeFragment == null) {
            privilegeFragment = VipPrivilegeFragment.newInstance(isPaid());
            fragmentManager.beginTransaction().add(R.id.privilege_fragment_container, privilegeFragment).commit();
        }
    }

    protected void initPropFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        propFragment = (VipCardFragment) fragmentManager.findFragmentById(R.id.my_prop_fragment_container);
        if (propFragment == null) {
            propFragment = VipCardFragment.newInstance();
            fragmentManager.beginTransaction().add(R.id.my_prop_fragment_container, propFragment).commit();
        }
    }

    protected void initCoinFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        coinFragment = (VipCoinCertificateFragment) fragmentManager.findFragmentById(R.id.my_coin_fragment_container);
        if (coinFragment == null) {
            coinFragment = VipCoinCertificateFragment.newInstance();
            fragmentManager.beginTransaction().add(R.id.my_coin_fragment_container, coinFragment).commit();
        }
    }

    /**
     * Calls refreshVipInfo with no callback; the daily check is bypassed only when bJustHasPay is
     * true.
     */
    public static void refreshVipInfoForced(boolean bJustHasPay) {
        refreshVipInfo(bJustHasPay, null);
    }

    public static void refreshVipInfo(boolean bJustHasPay, final RefreshCallback callback) {
        // Example: stored day 12, today 12 and bJustHasPay false means no request and no callback
        // at all; stored 12 and today 13 sends the request. A missing stored value reads as -1.
        final int today = DateFormatUtils.getDayOfMonth(System.currentTimeMillis());
        int lastRefresh = PreferenceHolder.VipPrefs.getVipInfoRefreshTime(MyApplication.getInstance(), -1);
        if (bJustHasPay || (lastRefresh != today))
        {
            VipApi.getVipUserPrivilegeInfo(MyApplication.getInstance().getRequestHeaders(), new VipApi.VipApiListener() {
                @Override
                public void onSuccess(VipApi.VipApiResult result, Object... state) {
                    handleUserPrivilegeInfo((VipApi.GetVipUserPrivilegeInfoResult) result, state);
                }

                @Override
                public void onError(int status, String message, Object... state) {
                    if (callback != null) {
                        callback.onRefreshError();
                    }
                }

                @Override
                public boolean isCanceled() {
                    return false;
                }

                public void handleUserPrivilegeInfo(VipApi.GetVipUserPrivilegeInfoResult result, Object... state) {
                    // The day is stored for any successful response, even one without a list, so
                    // later calls that day skip the request.
                    PreferenceHolder.VipPrefs.setVipInfoRefreshTime(MyApplication.getInstance(), today);
                    if (result != null && result.apiUserVipInfoList != null) {
                        // isVip() is read before and after userVipInfoList is replaced; if the two
                        // readings differ in either direction, VipApi.notifyVipStateChanged is
                        // called.
                        boolean bPaid = MyApplication.getInstance().isVip();
                        MyApplication.getInstance().userVipInfoList = result.apiUserVipInfoList;
                        if ((bPaid && !MyApplication.getInstance().isVip()) || (!bPaid && MyApplication.getInstance().isVip()))
                        {
                            VipApi.notifyVipStateChanged();
                        }
                    }

                    // The success callback runs whether or not the response carried a list.
                    if (callback != null) {
                        callback.onRefreshSuccess();
                    }
                }
            });
        }
    }

    protected void loadPackages() {
        VipApi.getPackageList(MyApplication.getInstance().getRequestHeaders(), new VipApi.VipApiListener() {
            @Override
            public void onSuccess(VipApi.VipApiResult result, Object[] state){
                handlePackageList((VipApi.GetPackageListResult)result, state);
            }
            @Override
            public boolean isCanceled() {
                return isFinishing();
            }
            @Override
            public void onError(int status, String message, Object[] state){}

            public void handlePackageList(VipApi.GetPackageListResult result, Object... state) {
                // Errors are ignored and an empty or missing list shows no dialog.
                if (result != null && result.items != null && result.items.size() > 0) {
                    showPackages(result.items);
                }
            }
        });
    }

    private void showPackages(final List<VipApi.PackageInfo> packages) {
        if (packages.size() > 0) {
            showPackage(packages, 0);
        }
    }

    private void showPackage(final List<VipApi.PackageInfo> packages, final int index) {
        final VipApi.PackageInfo packageInfo = packages.get(index);
        // A package with no tickets and no medals is skipped by recursing to the next index, and
        // it is never marked read; for [empty, empty, full] only the third package gets a dialog.
        if (packageInfo.tickets.size() == 0 && packageInfo.medals.size() == 0) {
            if (index + 1 < packages.size()) {
                showPackage(packages, index+1);
            }
            return;
        }
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.package_dialog, null);
        ((TextView)dialogView.findViewById(R.id.dialog_tip)).setText(String.format("得到礼包 【%s】\n以下奖品已发放到你的个人中心", packageInfo.packName));

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        // The dialog fills the screen minus 40dp of width and 120dp of height.
        dialog.getWindow().setLayout(DisplayUtil.getScreenWidth(this) - DisplayUtil.dip2px(this, 40),
                DisplayUtil.getScreenHeight(this) - DisplayUtil.dip2px(this, 120));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80000000")));
        dialog.show();
        // Dismissal marks the package read, then after 500 ms on the main handler shows the next
        // package unless the activity is finishing, so dialogs appear one at a time.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                markPackageRead(packageInfo.packUserId);
                if (index + 1 < packages.size()) {
                    MyApplication.getInstance().getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                showPackage(packages, index + 1);
                            }
                        }
                    }, 500);
                }
            }
        });

        dialogView.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        LinearLayout packageContainer = (LinearLayout)dialogView.findViewById(R.id.package_container);
        // Tickets come first and medals second; index 0 picks the 100dp cell and ticket
        // background, index 1 the 80dp cell and medal background.
        List items[] = { packageInfo.tickets, packageInfo.medals };
        for (int i = 0; i < items.length; i++) {

            final List item = items[i];
            if (item.size() == 0) {
                continue;
            }

            final int cellHeight = i == 0 ? 100 : 80;
            GridView view = new GridView(this);
            view.setBackgroundResource(i == 0 ? R.drawable.ic_package_tickets_bg : R.drawable.ic_package_medals_bg);
            // Ceiling division by the three columns: 4 items give (4 + 2) / 3 = 2 rows.
            int rows = (item.size() + 3 - 1) / 3;
            // Each row's height plus the 20dp spacing between rows plus 60dp for the 40dp top and
            // 20dp bottom padding; 4 tickets give 2×100 + 1×20 + 60 = 280dp.
            int height = DisplayUtil.dip2px(this, cellHeight) * rows + (rows - 1) * DisplayUtil.dip2px(this, 20) + DisplayUtil.dip2px(this, 60);
            view.setPadding(DisplayUtil.dip2px(this, 20), DisplayUtil.dip2px(this, 40), DisplayUtil.dip2px(this, 20), DisplayUtil.dip2px(this, 20));
            LinearLayout.LayoutParams attr = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            attr.setMargins(0, 0, 0, DisplayUtil.dip2px(this, 9));
            view.setLayoutParams(attr);
            packageContainer.addView(view);
            view.setNumColumns(3);
            view.setVerticalSpacing(DisplayUtil.dip2px(this, 20));
            view.setHorizontalSpacing(DisplayUtil.dip2px(this, 9));
            // An empty StateListDrawable removes the visible selection highlight from the cells.
            view.setSelector(new StateListDrawable());
            view.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return item.size();
                }

                @Override
                public Object getItem(int position) {
                    return null;
                }

                @Override
                public long getItemId(int position) {
                    return 0;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        convertView = getLayoutInflater().inflate(R.layout.package_grid_item, null);
                        // Each cell is fixed at the section's cell height so the grid matches the
                        // height computed above.
                        convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                                DisplayUtil.dip2px(VipStateActivity.this, cellHeight)));
                        GridItemHolder holder = new GridItemHolder();
                        holder.title = (TextView)convertView.findViewById(R.id.item_title);
                        holder.image = (ImageView)convertView.findViewById(R.id.item_image);
                        convertView.setTag(holder);
                    }

                    GridItemHolder holder = (GridItemHolder)convertView.getTag();
                    Object holderItem = item.get(position);
                    // The lists are untyped, so the cell content depends on the runtime class;
                    // only cards set a title colour, and objects of any other type leave a
                    // recycled cell unchanged.
                    if (holderItem instanceof ApiVipCardListItem) {
                        ApiVipCardListItem card = (ApiVipCardListItem)holderItem;
                        holder.title.setText(card.name);
                        holder.title.setTextColor(Color.parseColor("#5a5a5a"));
                        ImageLoader.displayImageFlagged(VipStateActivity.this, card.iconUrl, holder.image, true);
                    } else if (holderItem instanceof Medal) {
                        Medal medal = (Medal)holderItem;
                        holder.title.setText(medal.name);
                        ImageLoader.displayImageFlagged(VipStateActivity.this, medal.iconUrl, holder.image, true);
                    }

                    return convertView;
                }
            });
        }
    }

    private void markPackageRead(String packageId) {
        // A single-id list is sent; the result and any error are ignored.
        ArrayList<String> ids = new ArrayList<String>();
        ids.add(packageId);
        VipApi.markPackagesRead(MyApplication.getInstance().getRequestHeaders(), ids, new VipApi.VipApiListener() {
            @Override
            public void onSuccess(VipApi.VipApiResult result, Object[] state){
                handleMarkResult((VipApi.MarkPackagesResult)result, state);
            }
            @Override
            public boolean isCanceled() {
                return false;
            }
            @Override
            public void onError(int status, String message, Object[] state){}
            public void handleMarkResult(VipApi.MarkPackagesResult result, Object... state) { }
        });
    }

    class GridItemHolder {
        ImageView image;
        TextView title;
    }

    /**
     * onRefreshError follows a failed request and onRefreshSuccess a handled response; neither is
     * called when refreshVipInfo skips the request.
     */
    public interface RefreshCallback {
        void onRefreshSuccess();
        void onRefreshError();
    }
}

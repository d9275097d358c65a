/*
 * Shows a user's medals in a grid. onCreate resolves the user id, titles the screen by whether it
 * is the signed-in user, builds the views and loads the list. loadMedals fills the shared medals
 * list, earned items first, and MedalAdapter renders straight from it. When a preference flag
 * equals 1, a background task counts two specific installed non-system packages. If that count
 * exceeds the stored one, the UI thread runs a chain: reportWithToken, then reportMedalCount,
 * which stores the new count and calls loadMedals again.
 */
package com.duowan.groundhog.mctools.activity.user;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.duowan.groundhog.mctools.activity.mycontribute.MedalInfoActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.widget.GridViewWithHeaderAndFooter;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.core.prefs.AppPreferences;
import com.selbezo.model.entity.TextUtil;
import com.selbezo.model.entity.loginentity.SelbeZoTokenResult;
import com.selbezo.model.entity.loginentity.Medal;
import com.selbezo.model.entity.loginentity.MedalListResult;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;
import com.selbezo.util.XorCipher;
import com.selbezo.util.XorTextUtil;

import java.util.ArrayList;
import java.util.List;

public class MedalActivity extends BaseActionBarActivity {
    TextView tipView;
    GridViewWithHeaderAndFooter gridView;
    private Context context;
    private long userId;
    private LayoutInflater inflater;
    /**
     * Holds earned medals followed by unearned ones. It is cleared only on a successful response,
     * so a failed or empty reply keeps the previous list on screen.
     */
    List<Medal> medals = new ArrayList<Medal>();
    private MedalAdapter adapter;
    private LinearLayout connectView;
    private TextView connectDescView;
    private View loadingView;
    private ImageView loadingImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.medal_activity);
        context = this;
        inflater = LayoutInflater.from(context);
        // -1 means no usable id. If the caller put the id as a string, getLongExtra returns the
        // default, so the string is parsed instead: "123" becomes 123, while an unparsable value
        // leaves -1.
        userId = getIntent().getLongExtra("userId", -1L);
        if (userId == -1) {
            String userIdStr = getIntent().getStringExtra("userId");
            if (!StringUtil.isEmpty(userIdStr)) {
                Long idTmp = StringUtil.parseLongOrDefault(userIdStr, -1L);
                if (idTmp != null) {
                    userId = idTmp.longValue();
                }
            }
        }
        // Own medals get the "my medals" title; otherwise the title uses userName, or a generic
        // "TA" title when no name was passed.
        if (userId == MyApplication.getInstance().getSsoUserId()) {
            setTitleText("我的勋章");
        } else {
            String userName = getIntent().getStringExtra("userName");
            if (!TextUtil.isEmpty(userName)) {
                setTitleText(String.format("%s的勋章", userName));
            } else {
                setTitleText("TA的勋章");
            }
        }
        initViews();
        // The installed-app report runs only when this preference equals 1.
        int currStatus = AppPreferences.getAppReportOpen(context);
        if (currStatus == 1) {
            ExecutorEngine.getInstance().getExecutor()
                    .execute(new Runnable() {
                        public void run() {
                            // The installedCount field is written on the executor thread and read
                            // later by reportMedalCount's success callback, which stores it as the
                            // new baseline.
                            installedCount = countKidsApps();
                            // Reports only on growth. With 0 stored and 1 found it reports; with 1
                            // stored and 1 found nothing happens.
                            if (installedCount > AppPreferences.getAppInstalledCounts(context)) {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        // The second argument is the comma-joined pair of package
                                        // names that countKidsApps looks for.
                                        reportWithToken(installedCount, "com.kk.kkyuwen,com.kk.yingyu100k");
                                    }
                                });
                            }
                        }
                    });
        }
    }

    /**
     * Views are looked up and the adapter is attached before the first loadMedals call, because
     * its success path calls adapter.notifyDataSetChanged.
     */
    private void initViews() {
        tipView = (TextView) findViewById(R.id.tip);
        connectView = (LinearLayout) findViewById(R.id.connect_view);
        connectDescView = (TextView) findViewById(R.id.connnet_desc);
        if (connectDescView != null) {
            connectDescView.setText(context.getResources().getString(
                    R.string.no_wifi_map));
        }
        findViewById(R.id.reflash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMedals();
            }
        });
        ((TextView) findViewById(R.id.connnet_desc)).setText(getResources().getString(R.string.no_wifi_map));
        // A view keeps a single OnClickListener, so this one replaces the listener set just above.
        // It shows the loading view only while the list is empty, then reloads.
        findViewById(R.id.reflash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (medals.size() < 1) {
                    showLoading();
                }
                loadMedals();
            }
        });
        gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.gridview);
        gridView.addFooterView(inflater.inflate(R.layout.medal_footer, null, true));
        adapter = new MedalAdapter();
        gridView.setAdapter(adapter);
        loadMedals();
    }

    /**
     * 上报已安装的指定应用数量
     */
    private void reportMedalCount(int installCount, String redundants,
                                  String selbezoToken) {
        // On success, the stored baseline becomes the installedCount field (not the installCount
        // parameter), and medals are reloaded. On failure nothing is stored, so the next
        // qualifying onCreate reports again.
        ServiceRegistry.getAccountService().bindAccount(installCount, redundants,
                selbezoToken, new ValueCallback2<ApiResponse>() {

                    @Override
                    public boolean isCancelled() {
                        // Reports the callback as cancelled once the activity is finishing.
                        return isFinishing();
                    }

                    @Override
                    public void onSuccess2(ApiResponse data) {
                        AppPreferences.setAppInstalledCounts(context, installedCount);
                        loadMedals();
                    }

                    @Override
                    public void onFailure(int errorNo, String errorMsg) {

                    }
                });
    }

    /**
     * Fetches a token first. A null response, a null result or an empty token stops the chain
     * without reporting. Otherwise the token is decrypted with XorCipher, using the text from
     * XorTextUtil as the key, and passed to reportMedalCount.
     */
    private void reportWithToken(final int installCount, final String redundants) {
        ServiceRegistry.getAccountService().fetchSelbeZoToken(
                new ValueCallback2<ApiResponse<SelbeZoTokenResult>>() {

                    @Override
                    public boolean isCancelled() {
                        return isFinishing();
                    }

                    @Override
                    public void onSuccess2(ApiResponse<SelbeZoTokenResult> data) {
                        if (data == null) {
                            return;
                        }
                        SelbeZoTokenResult result = data.getResult();
                        if (result == null
                                || StringUtil.isEmpty(result.selbezoToken)) {
                            return;
                        }
                        String token = XorCipher.decrypt(result.selbezoToken,
                                XorTextUtil.getDecodedText());
                        reportMedalCount(installCount, redundants, token);
                    }

                    @Override
                    public void onFailure(int errorNo, String errorMsg) {

                    }
                });
    }

    /**
     * Offline, it shows the retry view and a toast and never calls the service. Online, it hides
     * the retry view and shows loading until either callback runs.
     */
    private void loadMedals() {
        if (NetToolUtil.isNetworkAvailable(this)) {
            connectView.setVisibility(View.GONE);
            showLoading();
            ServiceRegistry.getAccountService().fetchMedalList(userId,
                    new ValueCallback2<ApiResponse<MedalListResult>>() {

                        @Override
                        public boolean isCancelled() {
                            return isFinishing();
                        }

                        @Override
                        public void onSuccess2(ApiResponse<MedalListResult> mr) {
                            hideLoading();
                            // Unsuccessful or empty replies only hide the loading view; the list
                            // and the tip text stay as they were.
                            if (mr == null || !mr.isSuccess()
                                    || mr.getResult() == null) {
                                return;
                            }
                            medals.clear();
                            if (mr.getResult().reachItems != null
                                    && mr.getResult().reachItems.size() > 0) {
                                // For example, 3 earned and 5 unearned items give 8 entries: the
                                // first 3 have got set to true, and the tip shows 3.
                                for (Medal medal : mr.getResult().reachItems) {
                                    // Set here because the adapter uses got to choose the icon URL
                                    // and the name colour; unearned items are added as received.
                                    medal.got = true;
                                    medals.add(medal);
                                }
                                if (userId == MyApplication.getInstance().getSsoUserId()) {
                                    tipView.setText(String.format(
                                            "恭喜你，已获得%d枚盒子勋章",
                                            mr.getResult().reachItems.size()));
                                } else {
                                    tipView.setText(String.format(
                                            "已获得%d枚盒子勋章",
                                            mr.getResult().reachItems.size()));
                                }
                            } else {
                                // Shown when no earned items come back, including an empty list.
                                tipView.setText("暂未获得盒子勋章");
                            }
                            if (mr.getResult().unreachItems != null
                                    && mr.getResult().unreachItems.size() > 0) {
                                medals.addAll(mr.getResult().unreachItems);
                            }

                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure(int errorNo, String errorMsg) {
                            hideLoading();
                        }
                    });
        } else {
            connectView.setVisibility(View.VISIBLE);
            hideLoading();
            ToastUtil.showToast(getApplicationContext(), R.string.connect_net);
        }
    }

    @Override
    public void showLoading() {

        // The views are looked up lazily on first use. If the layout lacks the loading view, the
        // call does nothing.
        if (loadingView == null) {
            loadingView = findViewById(R.id.loading);
            loadingImage = (ImageView) findViewById(R.id.img);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            // Each call starts a fresh rotation; the linear interpolator keeps the spin speed
            // constant.
            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.round_loading);
            LinearInterpolator lin = new LinearInterpolator();
            animation.setInterpolator(lin);
            loadingImage.startAnimation(animation);
        }
    }

    @Override
    public void hideLoading() {

        // Acts only after showLoading has found the loading view.
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
            loadingImage.clearAnimation();
        }
    }

    /**
     * Reads the activity's medals list directly, so notifyDataSetChanged must follow each change
     * to it; item ids are simply positions.
     */
    private class MedalAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return medals.size();
        }

        public Medal getMedal(int i) {
            return medals.get(i);
        }

        @Override
        public Object getItem(int position) {
            return getMedal(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class ViewHolder {
            private ImageView icon;
            private TextView nameView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Recycled rows reuse the holder stored in the view's tag, which avoids repeating the
            // findViewById lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.medal_item, null, true);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.image);
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Medal medal = getMedal(position);
            if (medal != null) {
                String url = null;
                // Earned medals use the big icon and others the unavailable icon; an empty URL
                // hides the icon instead of leaving a recycled image visible.
                if (medal.got) {
                    url = medal.bigIconUrl;
                } else {
                    url = medal.unavailableIconUrl;
                }
                if (!TextUtil.isEmpty(url)) {
                    holder.icon.setVisibility(View.VISIBLE);
                    ImageLoader.displayImageFlagged(MedalActivity.this, url, holder.icon, true);
                } else {
                    holder.icon.setVisibility(View.GONE);
                }
                if (!TextUtil.isEmpty(medal.name)) {
                    if (medal.got) {
                        // Both values are opaque ARGB colours; earned names get the darker one.
                        holder.nameView.setTextColor(0xff724319);
                    } else {
                        holder.nameView.setTextColor(0xffccb8a1);
                    }
                    holder.nameView.setText(medal.name);
                } else {
                    // Clearing the text stops a recycled row from showing the previous medal's
                    // name.
                    holder.nameView.setText("");
                }
            }
            // A click opens the medal info screen with userId, and with medalId when the medal is
            // not null.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MedalActivity.this,
                            MedalInfoActivity.class);
                    if (medal != null) {
                        intent.putExtra("medalId", medal.id);
                    }
                    intent.putExtra("userId", userId);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /**
     * Set by the background count in onCreate and read by reportMedalCount's success callback.
     */
    private int installedCount;

    /**
     * Scans every installed package and counts matches of the two names, so the result is 0, 1 or
     * 2.
     */
    private int countKidsApps() {
        List<PackageInfo> packages = getPackageManager()
                .getInstalledPackages(0);
        int count = 0;
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            // skip system apps
            if ((packageInfo.applicationInfo.flags & 1) == 0) {
                String pkg = packageInfo.applicationInfo.packageName;
                if ("com.kk.kkyuwen".equals(pkg)
                        || "com.kk.yingyu100k".equals(pkg)) {
                    count++;
                }
            }
        }
        return count;
    }
}

/*
 * Shows the detail page of one seed resource and lets the user turn it into a game world.
 * onActivityCreated finds the views and calls loadDetail, which either shows a no-network panel or
 * asks the stats reporter service for the detail, with this fragment as the callback. onSuccess2
 * stores the returned resource and recommended list, then bindAdBanner, bindDetail (which calls
 * bindImages) and the related-list adapter fill the page, while onFailure shows the connect panel
 * with the server message. The detail and relatedList fields are shared with the click listeners
 * and the adapter, and the action button hands the loaded detail to SeedMaker.
 */
package com.duowan.groundhog.mctools.activity.seed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.duowan.groundhog.mctools.activity.comment.DetailsScrollView;
import com.duowan.groundhog.mctools.activity.comment.RoundedCornerTransform;
import com.duowan.groundhog.mctools.activity.map.ResourceDetailFragment;
import com.duowan.groundhog.mctools.activity.myresource.MyResourceActivity;
import com.duowan.groundhog.mctools.activity.resource.ResourceDetailActivity;
import com.duowan.groundhog.mctools.activity.skin.ResourceDetailBigImageActivity;
import com.duowan.groundhog.mctools.activity.user.UserHomePageActivity;
import com.duowan.groundhog.mctools.activity.user.UserIconHelper;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.widget.ScrollViewListView;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.core.prefs.ToolUtils;
import com.selbezo.model.entity.AdInfo;
import com.selbezo.model.entity.ResourceDetailEntity;
import com.selbezo.model.entity.ResourceDetailRespone;
import com.selbezo.model.entity.ResourcesImages;
import com.selbezo.model.entity.ShareEntity;
import com.selbezo.model.enums.McResourceMapSeedEnums;
import com.selbezo.util.DateFormatUtils;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements ValueCallback2 so the fragment itself receives the detail response; both callbacks,
 * and isCancelled, use isAdded to drop a response that arrives after the fragment is detached.
 */
public class SeedDetailFragment extends BaseLoadingFragment implements ValueCallback2<ResourceDetailRespone> {
    /**
     * Id of the seed to load, set by the one-argument constructor or restored from the saved state
     * under the key "detailId".
     */
    private String detailId;
    private ScrollViewListView tagList;
    private ResourceDetailEntity detail;
    private View actionLayout;
    private ImageView actionGo;
    private HorizontalScrollView pagerLayout;
    private Button actionButton;
    private TextView detailInfo;
    private TextView authorInfo;
    private LinearLayout imgContainer;
    private TextView createTime;
    private TextView lockText;
    private AdInfo ad;

    private List<ResourcesImages> images;
    private DetailsScrollView scrollView;
    private RelatedSeedAdapter relatedAdapter;
    private List<ResourceDetailEntity> relatedList;
    private SeedDetailActivity activity;
    private View rootView;
    private View adLayout;
    private ImageView adImage;
    /**
     * Height of the top bar, measured by the global layout listener; 0 means it has not been
     * measured yet.
     */
    private int headerHeight;
    private LinearLayout connectLayout;

    public SeedDetailFragment() {
    }

    /**
     * Android recreates fragments through the no-argument constructor, so an id passed here
     * survives recreation only through onSaveInstanceState and the restore step in
     * onActivityCreated.
     */
    public SeedDetailFragment(String id) {
        detailId = id;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.resource_detail_activity, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be a SeedDetailActivity, because later steps call its setTagLayoutVisible,
        // setShareEntity and refreshMap.
        activity = (SeedDetailActivity) getActivity();
        imgContainer = (LinearLayout) getView().findViewById(R.id.img_container);
        pagerLayout = (HorizontalScrollView) getView().findViewById(R.id.pager_layout);
        detailInfo = (TextView) getView().findViewById(R.id.detail_info);
        createTime = (TextView) getView().findViewById(R.id.create_time);
        lockText = (TextView) getView().findViewById(R.id.txt_lock);
        tagList = (ScrollViewListView) getView().findViewById(R.id.tag_list);
        actionButton = (Button) getView().findViewById(R.id.action);
        actionLayout = getView().findViewById(R.id.action_layout);
        authorInfo = (TextView) getView().findViewById(R.id.author_info);
        actionGo = (ImageView) getView().findViewById(R.id.action_go);

        // The go arrow is hidden and the button is labelled with the make text, so the button
        // leads to seed creation.
        actionGo.setVisibility(View.GONE);
        actionButton.setText(activity.getResources().getString(R.string.btn_make));

        scrollView = (DetailsScrollView) getView().findViewById(R.id.scrollview);
        connectLayout = (LinearLayout) getView().findViewById(R.id.connect);
        // The content stays hidden until loadDetail decides between the content and the connect
        // panel.
        scrollView.setVisibility(View.GONE);
        actionButton.setOnClickListener(actionClickListener);
        relatedAdapter = new RelatedSeedAdapter();
        tagList.setAdapter(relatedAdapter);
        // The id is restored only when the constructor gave none, which is the case after the
        // system recreated the fragment.
        if (savedInstanceState != null && StringUtil.isEmpty(detailId)) {
            detailId = savedInstanceState.getString("detailId");
        }
        // The window root is used so that views outside this fragment's layout, such as the top
        // bar, title and prop row, can be found.
        rootView = getView().getRootView();
        final RelativeLayout topLayout = (RelativeLayout) rootView.findViewById(R.id.top);
        topLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // onGlobalLayout runs on every layout pass; the check keeps polling until
                        // the top bar reports a nonzero height, then hands that height to the
                        // scroll view once.
                        if (headerHeight == 0) {
                            headerHeight = topLayout.getHeight();
                            scrollView.setTopHeight(headerHeight);
                        }
                    }
                }
        );

        // Called last because loadDetail and the callbacks it triggers use the views found above.
        loadDetail();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // An empty id is not saved, so a later restore leaves detailId unset.
        if (!StringUtil.isEmpty(detailId))
            outState.putString("detailId", detailId);
        super.onSaveInstanceState(outState);
    }

    public void loadDetail() {
        // Offline, no request is made: the content is hidden, the connect panel shows the no_wifi
        // text and the tag layout is hidden. loadDetail is public, so it can be called again to
        // retry.
        if (!NetToolUtil.isNetworkAvailable(activity)) {
            scrollView.setVisibility(View.GONE);
            showNetError();
            actionLayout.setVisibility(View.GONE);
            connectLayout.setVisibility(View.VISIBLE);
            ((TextView)getView().findViewById(R.id.connnet_desc)).setText(activity.getResources().getString(R.string.no_wifi));
            activity.setTagLayoutVisible(false);
        } else {
            scrollView.setVisibility(View.VISIBLE);
            // The answer arrives in onSuccess2 or onFailure on this fragment.
            ServiceRegistry.getStatsReporter().getResourceDetail(detailId, SeedDetailFragment.this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * One listener serves several views and picks the branch by view id.
     */
    View.OnClickListener actionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Intent intent;
            switch (view.getId()) {
                case R.id.action:
                    StatisticsUtil.onEvent(activity, "seed_detail_download_onclick", null);
                    // If the detail has not loaded yet, detail is null and makeSeed returns
                    // without doing anything.
                    SeedMaker.getInstance().makeSeed(detail,activity);

                    break;
                case R.id.action_go:
                    StatisticsUtil.onEvent(activity, "resources_detail_myresources", null);
                    intent = new Intent(activity, MyResourceActivity.class);
                    intent.putExtra("type", 0);
                    startActivity(intent);
                    activity.finish();
                    break;
            }
        }
    };


    /**
     * Does nothing when detail is null. Otherwise it fills the header, badges, counts and author
     * block, builds the share entity and passes it to the activity.
     */
    public void bindDetail() {
        ShareEntity share = new ShareEntity();
        if (detail != null) {
            LinearLayout propLayout = (LinearLayout) rootView
                    .findViewById(R.id.prop_layout);
            ImageView imgIsOfficial = (ImageView) rootView
                    .findViewById(R.id.official_flag);
            TextView title = (TextView) rootView
                    .findViewById(R.id.title_map);//详情界面的标题
            TextView comment = (TextView) rootView.findViewById(R.id.comment);
            TextView sizeText = (TextView) rootView.findViewById(R.id.size);//用于显示下载次数
            TextView sizeTextFav = (TextView) rootView.findViewById(R.id.size_fav);//用于显示喜欢次数
            ImageView cornerIcon = (ImageView) rootView.findViewById(R.id.corner_icon);

            // The corner badge uses the icon of the first texingLabel entry; it is hidden when the
            // view is missing, the list is null or empty, or that icon is empty.
            if (detail.texingLabel != null && cornerIcon != null && detail.texingLabel.size() > 0) {
                if (!StringUtil.isEmpty(detail.texingLabel.get(0).attributeIcon)) {
                    cornerIcon.setVisibility(View.VISIBLE);
                    ImageLoader.displayImage(activity, detail.texingLabel.get(0).attributeIcon, cornerIcon);
                } else
                    cornerIcon.setVisibility(View.GONE);
            } else
                cornerIcon.setVisibility(View.GONE);

            // A null verifyStatus or the value 8 shows the flag, with the recommend image when
            // recommend is "1" and the record image otherwise; any other status hides the flag.
            if (detail.verifyStatus == null || detail.verifyStatus == 8) {
                if ("1".equals(detail.recommend)) {
                    imgIsOfficial.setImageResource(R.drawable.res_new_recommend);
                } else {
                    imgIsOfficial.setImageResource(R.drawable.res_new_record);
                }
                imgIsOfficial.setVisibility(View.VISIBLE);
            } else {
                imgIsOfficial.setVisibility(View.GONE);
            }
            // The version badge is built in code and added to the end of prop_layout.
            TextView version = new TextView(activity);
            version.setTextColor(Color.parseColor("#ffffff"));
            version.setTextSize(11);
            ToolUtils.bindServerVersions(detail.getVersions(), detail.getBaseTypeId(), version);
            // GONE becomes INVISIBLE, so the badge still takes its place in the row even when no
            // version text is shown.
            if (version.getVisibility() == View.GONE) {
                version.setVisibility(View.INVISIBLE);
            }
            version.setBackgroundResource(R.drawable.res_new_green_frame);
            version.setPadding(DisplayUtil.dip2px(activity,5),
                    DisplayUtil.dip2px(activity,1),
                    DisplayUtil.dip2px(activity,5),
                    0);
            propLayout.addView(version);

            title.setText(detail.getTitle());
            createTime.setText(String.format("", DateFormatUtils.formatWith(detail.getCreateTime(), DateFormatUtils.dateSlash)));
            comment.setText(McResourceMapSeedEnums.getNameText(detail.getExt1()));
            // Lock text and visibility come from the shared helper, using the resource status and
            // the status opinion.
            ResourceDetailFragment.bindLockStatus(lockText, detail.getStatus(), detail.statusOpinion);

            detailInfo.setText(detail.getDescription());
            bindImages();
            sizeText.setVisibility(View.VISIBLE);
            // The counts are set only when the stat objects exist; otherwise the texts keep what
            // the layout shows.
            if (detail.getStatDl() != null)
                sizeText.setText((GameUtils.formatCount(detail.getStatDl().getTotalCount(), "")));
            if (detail.getStatStore() != null)
                sizeTextFav.setText((GameUtils.formatCount(detail.getStatStore().getTotalCount(), "")));

            // The share title is the seed title placed into the label_share_seed_title format
            // string, and the link is built from the resource id.
            share.setTitle(String.format(activity.getResources().getString(R.string.label_share_seed_title), detail.getTitle()));
            share.setTagUrl(ResourceDetailActivity.buildShareUrl(detail.getId()));
            share.setImgUrl(detail.getCoverImage());
            share.setContent(detail.getBriefDesc());
            activity.setShareEntity(share);

            TextView authorName = (TextView) getView().findViewById(R.id.author_name);
            TextView authorInfo = (TextView) getView().findViewById(R.id.author_info);

            // With a user object the page shows the studio row, styled name, avatar, signature,
            // auth badge and a tap target to the user's home page. Without one it falls back to
            // the plain author name and hides the avatar, arrow and studio row.
            if (detail.getUserSimple() != null) {
                if (detail.getUserSimple().apiStudio != null) {
                    getView().findViewById(R.id.workroom_layout).setVisibility(View.VISIBLE);
                    if (!StringUtil.isEmpty(detail.getUserSimple().apiStudio.iconUrl)) {
                        ImageLoader.displayImage(activity, detail.getUserSimple().apiStudio.iconUrl,
                                (ImageView) getView().findViewById(R.id.workroom_head));
                    }
                    ((TextView) getView().findViewById(R.id.workroom_name)).setText(detail.getUserSimple().apiStudio.name);
                } else {
                    getView().findViewById(R.id.workroom_layout).setVisibility(View.GONE);
                }
                activity.refreshMap(detail.getUserSimple().getUserId());
                // The styling flag is true only when the user has a non-empty permItemCodeStr.
                UserIconHelper.applyUserStyle(activity, authorName,
                        detail.getUserSimple(), detail.userSimple != null && !TextUtils.isEmpty(detail.userSimple.permItemCodeStr), false, true, true, null);
                if (!StringUtil.isEmpty(detail.getUserSimple().getAvatarUrl())) {
                    activity.findViewById(R.id.head).setVisibility(View.VISIBLE);
                    ImageLoader.displayWithPlaceholder(activity, detail.getUserSimple().getAvatarUrl(),
                            (ImageView) activity.findViewById(R.id.head), null,
                            new RoundedCornerTransform(0),
                            null,
                            null);
                }
                authorName.setText(detail.getUserSimple().getNickName());
                // An empty signature is replaced by the default tip text.
                if (StringUtil.isEmpty(detail.getUserSimple().getSignature())) {
                    authorInfo.setText(getString(R.string.user_sign_default_tips));
                } else {
                    authorInfo.setText(detail.getUserSimple().getSignature());
                }

                // The auth badge is shown only when the user is authed and the badge URL is
                // non-empty.
                if (detail.getUserSimple().isAuthed() && !StringUtil.isEmpty(detail.getUserSimple().authTypeImgUrl)) {
                    ImageView imgRen = (ImageView) getView().findViewById(R.id.icon_renzhen);
                    imgRen.setVisibility(View.VISIBLE);
                    ImageLoader.displayImage(activity, detail.getUserSimple().authTypeImgUrl, imgRen);
                }
                activity.findViewById(R.id.right_icon).setVisibility(View.VISIBLE);
                // The listener reads detail when it is clicked, so it opens the home page of the
                // detail that is current at that moment.
                activity.findViewById(R.id.user_detail).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, UserHomePageActivity.class);
                        intent.putExtra("userId", detail.getUserSimple().getUserId());
                        startActivity(intent);
                    }
                });
            } else {
                authorName.setText(detail.getAuthorUserName());
                activity.findViewById(R.id.head).setVisibility(View.GONE);
                activity.findViewById(R.id.right_icon).setVisibility(View.GONE);
                getView().findViewById(R.id.workroom_layout).setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null image list is treated as empty. The container is cleared so repeated calls do not
     * stack thumbnails, then one map_image view is added per image, in list order.
     */
    public void bindImages() {
        images = detail.getResourcesImages();
        if (images == null)
            images = new ArrayList<>();
        pagerLayout.setVisibility(View.VISIBLE);
        imgContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (int i = 0; i < images.size(); i++) {
            View v = inflater.inflate(R.layout.map_image, null);
            final ImageView image = (ImageView) v.findViewById(R.id.imageView);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            String url = images.get(i).getSmallImageUrl();
            // The tag holds the image index. For example, tapping the second of three thumbnails
            // sends position "1" to the big-image screen.
            image.setTag(i);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ResourceDetailBigImageActivity.class);
                    // The whole list is passed, so the viewer can page from the tapped image to
                    // the others.
                    intent.putExtra("imageList", (Serializable) images);
                    intent.putExtra("position", image.getTag().toString());
                    intent.putExtra("title", detail.getTitle());
                    intent.putExtra("rotate", 90);
                    startActivity(intent);
                }
            });

            // An exception from the image loader is caught, so this view is still added and the
            // loop goes on to the remaining images.
            try {
                ImageLoader.displayImage(activity, url, image);
            } catch (Exception e) {
                e.printStackTrace();
            }
            imgContainer.addView(v);
        }
    }


    @Override
    public boolean isCancelled() {
        return !isAdded();
    }

    @Override
    public void onSuccess2(ResourceDetailRespone result) {
        // The response can arrive after the fragment is removed, when its views and activity can
        // no longer be used, so it is ignored.
        if (isAdded() == false) return;
        hideLoading();
        // A null result or one without resources shows the connect panel, but the panel's text is
        // not changed here.
        if (result != null && result.getResources() != null) {
            ad = result.ads;
            if (ad != null) {
                // The ad is reported with 1 when it is shown; the click handler in bindAdBanner
                // reports the same ad with 2.
                GameUtils.reportResourceStat(activity, 1, ad.getId(), 300, 1, null);
            }
            // bindAdBanner needs only ad, so it can run before detail is assigned.
            bindAdBanner();
            activity.setTagLayoutVisible(true);
            actionLayout.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.VISIBLE);
            // detail and relatedList must be set before bindDetail and notifyDataSetChanged run,
            // because both read these fields.
            detail = result.getResources();
            relatedList = result.getRecommend();
            bindDetail();

            if (relatedList != null && relatedList.size() > 0) {
                getView().findViewById(R.id.relative_layout).setVisibility(View.VISIBLE);
                relatedAdapter.notifyDataSetChanged();
            } else {
                getView().findViewById(R.id.relative_layout).setVisibility(View.GONE);
            }
            // Scrolls back to the top, so a newly loaded detail is shown from its start.
            scrollView.scrollTo(0, 0);
        } else {
            actionLayout.setVisibility(View.GONE);
            connectLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFailure(int code, String message) {
        if (isAdded() == false) return;
        // On failure the content and action bar are hidden, and the connect panel shows the
        // message given by the service.
        scrollView.setVisibility(View.GONE);
        actionLayout.setVisibility(View.GONE);
        connectLayout.setVisibility(View.VISIBLE);
        ((TextView)getView().findViewById(R.id.connnet_desc)).setText(message);
        activity.setTagLayoutVisible(false);
    }

    /**
     * Shows the ad banner when the response had an ad and hides its outer layout otherwise; it
     * must run after ad is assigned.
     */
    private void bindAdBanner() {
        if (ad != null) {
            getView().findViewById(R.id.ad_out_layout).setVisibility(View.VISIBLE);
            adLayout = rootView.findViewById(R.id.ad_layout);
            adImage = (ImageView) rootView.findViewById(R.id.ad_image);
            adLayout.setVisibility(View.VISIBLE);
            String url = ad.getImgUrl();
            ImageLoader.displayImage(activity, url, adImage, new ImageLoader.ImageCallback() {
                @Override
                public void onSuccess() {
                    Bitmap bmp = ((BitmapDrawable) adImage.getDrawable()).getBitmap();
                    if (bmp != null) {
                        int w = bmp.getWidth();
                        int h = bmp.getHeight();
                        DisplayMetrics dm = new DisplayMetrics();
                        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                        int screenW = dm.widthPixels - DisplayUtil.dip2px(activity, 20);
                        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) adImage.getLayoutParams();
                        // The height keeps the bitmap's aspect ratio at the screen width minus
                        // 20dp. For example, a 600x200 image on a 1080px screen where 20dp is 60px
                        // gives screenW 1020 and height 200*1020/600 = 340. Multiplying before
                        // dividing keeps integer precision.
                        param.height = h * screenW / w;
                        adImage.requestLayout();
                    }
                }

                @Override
                public void onError() {

                }
            });
            adImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GameUtils.reportResourceStat(activity, 2, ad.getId(), 300, 1, null);
                    // The ad's link is opened through the app's URL scheme handler after the click
                    // is reported.
                    McLauncherUtil.handleUrlScheme(activity, ad.getOrgUrl());
                }
            });
        } else {
            getView().findViewById(R.id.ad_out_layout).setVisibility(View.GONE);
        }
    }

    /**
     * The adapter reads relatedList straight from the fragment, so after that field is replaced
     * the data change must be announced with notifyDataSetChanged.
     */
    class RelatedSeedAdapter extends BaseAdapter {
        @Override
        public Object getItem(int arg0) {
            return getEntity(arg0);
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the list shows no rows before the first successful
            // load.
            return relatedList == null ? 0 : relatedList.size();
        }

        public ResourceDetailEntity getEntity(int position) {
            return relatedList == null ? null : relatedList.get(position);
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            RelatedSeedViewHolder holder ;
            // Rows are recycled: the holder is created once per inflated row and stored in its
            // tag, so later binds skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(
                        R.layout.map_tag_list, null);
                holder = new RelatedSeedViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.briefDesc = (TextView) convertView.findViewById(R.id.commend);
                holder.downloadCount = (TextView) convertView.findViewById(R.id.download_number);
                holder.typeText = (TextView) convertView.findViewById(R.id.type);

                convertView.setTag(holder);
            } else {
                holder = (RelatedSeedViewHolder) convertView.getTag();
            }
            final ResourceDetailEntity entity = getEntity(index);

            if (entity != null) {
                ImageLoader.displayTransformedCallback(activity, entity.getCoverImage(), holder.icon, true, null,
                        null, null);
                holder.title.setText(entity.getTitle());
                // The listener is set again on every bind, so a recycled row always opens the
                // entity it currently shows.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StatisticsUtil.onEvent(activity, "mc_seed_related_recommend ", null);
                        Intent intent = new Intent(activity, SeedDetailActivity.class);
                        intent.putExtra("title", entity.getTitle());
                        // The id is turned into text, which matches the String "detailId" key the
                        // fragment itself saves and restores.
                        intent.putExtra("detailId", entity.getId()+"");
                        startActivity(intent);
                        // The current page is finished, so opening a related seed replaces this
                        // page instead of stacking on top of it.
                        activity.finish();
                    }
                });
                if (entity.getMcType() != null) {
                    holder.typeText.setText(entity.getMcType().getTypeName());
                } else {
                    // Texts are cleared when data is missing, so a recycled row does not keep the
                    // previous entity's type or count.
                    holder.typeText.setText("");
                }
                holder.downloadCount.setText(entity.getStatDl() == null ? "" : GameUtils.formatDownloadCount(entity.getStatDl().getTotalCount()));
                holder.briefDesc.setText(entity.getBriefDesc());
            }
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class RelatedSeedViewHolder {
            ImageView icon ;
            TextView title ;
            TextView downloadCount ;
            TextView typeText ;
            TextView briefDesc ;
        }
    }
}

/*
 * Requests ad summaries from the AdApi held in ServiceRegistry and turns the first returned AdInfo
 * into UI content. That content is a clickable banner view, a PostAd or HeadlineAdEntity inserted
 * into an adapter's list, or an entity handed to an AdCallback. Every request sends the caller's
 * banner id and the adSlot fixed at construction. The public methods are thin wrappers, and the
 * real work happens in anonymous ApiCallback objects. Their onSuccess returns early when the given
 * fragment is detached, and their isCancelled reports whether the owning fragment or activity is
 * gone. Success paths report the ad id through GameUtils.reportResourceStat, and failures are
 * ignored.
 */
package com.selbezo.app.task;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;

import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.AdViewBuilder;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.widget.McAdView;
import com.selbezo.core.callback.ApiCallback;
import com.selbezo.model.entity.AdInfo;
import com.selbezo.model.entity.HeadlineAdEntity;
import com.selbezo.model.entity.HeadlineEntity;
import com.selbezo.model.entity.ResourceAdDetailEntity;
import com.selbezo.model.entity.ResourceDetailEntity;
import com.selbezo.model.entity.community.Post;
import com.selbezo.model.entity.community.PostAd;
import com.selbezo.model.result.AdResult;
import com.selbezo.netapi.response.ApiResponse;

import java.util.List;

/**
 * 广告加载工具类
 */
public class AdLoader {

    /**
     * Defaults to 0 with the no-argument constructor; sent as the second argument of every
     * loadAdSummary call.
     */
    private int adSlot=0;//广告位编码

    public AdLoader(){
    }
    public AdLoader(int adSlot){
        this.adSlot=adSlot;
    }

    /**
     * 加载banner广告
     */
    public void showBannerAd(BaseLoadingFragment fragment,final Context context,final int bannerId,final ViewGroup adViewParent,final int adWidth,final int adHeight,final int marginLeft,final int marginTop,final int marginRight,final float cornerImgRatio) {
        // Builds the banner inside adViewParent with the given size and margins, and no callback.
        loadBannerAd(fragment,context,bannerId,adViewParent,adWidth,adHeight,marginLeft,marginTop,marginRight,cornerImgRatio,null);
    }

    /**
     * 加载banner广告
     * 后续操作通过callback回调处理
     * @param callback 广告加载回调
     */
    public void showAd(BaseLoadingFragment fragment,final Context context,final int bannerId, final AdCallback callback){
        // A null parent with zeroed layout values means no view is built; the caller only receives
        // the ad data through callback.
        loadBannerAd(fragment, context,bannerId,null,0,0,0,0,0,0,callback);
    }

    /**
     * The view branch and the callback branch are independent: if both a parent and a callback are
     * given, both run for the same ad.
     */
    private void loadBannerAd(final BaseLoadingFragment fragment, final Context context,final int bannerId,final ViewGroup adViewParent,final int adWidth,final int adHeight,final int marginLeft,final int marginTop,final int marginRight,final float cornerImgRatio, final AdCallback callback){
        ServiceRegistry.getAdApi().loadAdSummary(bannerId, this.adSlot, new ApiCallback<AdResult>() {
            @Override
            public void onSuccess(ApiResponse<AdResult> response) {
                // A null fragment skips this check, so callers that pass only an Activity context
                // still receive the result.
                if (fragment != null && !fragment.isAdded()) {
                    return;//fragment has been detached
                }
                // Only the first entry of the result list is used; a missing or empty list does
                // nothing, not even the stat report.
                if (response != null && response.getResult() != null && response.getResult().getData() != null && response.getResult().getData().size() > 0) {
                    if (adViewParent != null) {
                        // The click target URL and ad id are fixed when the view is created; the
                        // image is loaded afterwards, with cornerImgRatio passed to loadAd.
                        McAdView adBuilder = AdViewBuilder.createClickableAd(context, adViewParent, response.getResult().getData().get(0).getOrgUrl(), adWidth, adHeight, marginLeft, marginTop, marginRight, response.getResult().getData().get(0).getId());
                        adBuilder.loadAd(context, response.getResult().getData().get(0).getImgUrl(), cornerImgRatio);
                    }
                    if (callback != null) {
                        // Copies the AdInfo fields into a ResourceAdDetailEntity with the same
                        // mapping as insertResourceAd, so AdCallback receivers get one entity type
                        // from both paths.
                        AdInfo adInfo = response.getResult().getData().get(0);
                        ResourceAdDetailEntity adDetail = new ResourceAdDetailEntity();
                        adDetail.setTitle(adInfo.title);
                        adDetail.brief = adInfo.brief;
                        adDetail.showType = adInfo.showType;
                        adDetail.position = adInfo.position;
                        adDetail.imgUrl = adInfo.getImgUrl();
                        adDetail.linkUrl = adInfo.getOrgUrl();
                        adDetail.adCode = adInfo.getId();
                        callback.onAdLoaded(adDetail);
                    }
                    // report event
                    GameUtils.reportResourceStat(context, 1, response.getResult().getData().get(0).getId(), 300, 1, null);
                }
            }

            @Override
            public boolean isCancelled() {
                // Without a fragment, cancellation follows the Activity finishing; any other kind
                // of context never reports cancelled.
                if(fragment == null){
                    if(context instanceof Activity){
                        return ((Activity) context).isFinishing();
                    }
                    return false;
                }
                return !fragment.isAdded();
            }

            @Override
            public void onFailure(int code, String message) {
            }
        });
    }

    /**
     * 广告加载回调，用于广告加载完成以后的进一步操作（如插入adapters、视图等）
     */
    public interface AdCallback{
        /**
         * The runtime type of data depends on the caller. showAd and insertResourceAd pass a
         * ResourceAdDetailEntity, and showHeadlineAd passes a HeadlineAdEntity.
         */
        void onAdLoaded(Object data);
    }

    /**
     * 插入Post广告
     */
    public void insertPostAd(final BaseLoadingFragment fragment, final int bannerId, final BaseAdapter postAdapter, final List<Post> posts, final int position) {
        ServiceRegistry.getAdApi().loadAdSummary(bannerId, this.adSlot,new ApiCallback<AdResult>() {
            @Override
            public void onSuccess(ApiResponse<AdResult> response) {
                if (fragment != null && !fragment.isAdded()) {
                    return;//fragment has been detached
                }
                if (response != null && response.getResult() != null && response.getResult().getData() != null && response.getResult().getData().size() > 0) {
                    PostAd postAd = new PostAd();
                    postAd.imgUrl = response.getResult().getData().get(0).getImgUrl();
                    postAd.linkUrl = response.getResult().getData().get(0).getOrgUrl();
                    postAd.adCode = response.getResult().getData().get(0).getId();
                    // A negative position appends. Otherwise the ad goes in at that index, which
                    // must lie between 0 and posts.size(); for example, position 3 in a list of 10
                    // shifts the old third-index item down. There is no duplicate check, so each
                    // successful call inserts another PostAd.
                    if (position < 0) {
                        posts.add(postAd);
                    } else {
                        posts.add(position, postAd);
                    }
                    // postAdapter must be the adapter backing posts, or the inserted ad will not
                    // appear.
                    postAdapter.notifyDataSetChanged();
                    // report event
                    if (fragment != null) {
                        GameUtils.reportResourceStat(fragment.getActivity(), 1, postAd.adCode, 300, 1, null);
                    }
                }
            }

            @Override
            public boolean isCancelled() {
                // Unlike loadBannerAd, a null fragment always counts as cancelled here.
                return !(fragment != null && fragment.isAdded());
            }

            @Override
            public void onFailure(int code, String message) {
            }
        });

    }

    /**
     * 插入热点资讯广告
     */
    public void insertHeadlineAd( BaseLoadingFragment fragment, int bannerId, BaseAdapter headlineAdapter, List<HeadlineEntity> headlines, int position){
        loadHeadlineAd(fragment,bannerId,headlineAdapter,headlines,position,null);
    }

    /**
     * @param callback 加载广告成功后的回调
     */
    public void showHeadlineAd( BaseLoadingFragment fragment, int bannerId, AdCallback callback){
        loadHeadlineAd(fragment,bannerId,null,null,0,callback);
    }

    /**
     * The list is changed only when both headlineAdapter and headlineEntities are given. The
     * callback and the stat still run without them, unless a duplicate check below returns early,
     * which skips both.
     */
    private void loadHeadlineAd(final BaseLoadingFragment fragment, final int bannerId, final BaseAdapter headlineAdapter, final List<HeadlineEntity> headlineEntities, final int position, final AdCallback callback){
        ServiceRegistry.getAdApi().loadAdSummary(bannerId, this.adSlot,new ApiCallback<AdResult>() {
            @Override
            public void onSuccess(ApiResponse<AdResult> response) {
                if (fragment != null && !fragment.isAdded()) {
                    return;//fragment has been detached
                }
                if (response != null && response.getResult() != null && response.getResult().getData() != null && response.getResult().getData().size() > 0) {
                    HeadlineAdEntity headlineEntity = new HeadlineAdEntity();
                    AdInfo adInfo=response.getResult().getData().get(0);

                    headlineEntity.imgUrl = adInfo.getImgUrl();
                    headlineEntity.linkUrl = adInfo.getOrgUrl();
                    headlineEntity.adCode = adInfo.getId();
                    headlineEntity.setTitle(adInfo.title);
                    headlineEntity.brief=adInfo.brief;
                    headlineEntity.position=adInfo.position;
                    headlineEntity.showType=adInfo.showType;
                    if(headlineAdapter!=null && headlineEntities!=null) {
                        if (position < 0) {
                            //确保该广告没有添加到列表
                            if (headlineEntities.size() <= 0 || !(headlineEntities.get(headlineEntities.size() - 1) instanceof HeadlineAdEntity)) {
                                headlineEntities.add(headlineEntity);
                            } else {
                                return;
                            }
                        } else {
                            //防止重复添加
                            if (position >= headlineEntities.size() || !(headlineEntities.get(position) instanceof HeadlineAdEntity)) {
                                headlineEntities.add(position, headlineEntity);
                            } else {
                                return;
                            }
                        }

                        headlineAdapter.notifyDataSetChanged();
                    }

                    if(callback!=null){
                        callback.onAdLoaded(headlineEntity);
                    }

                    // report event
                    if (fragment != null) {
                        GameUtils.reportResourceStat(fragment.getActivity(), 1, headlineEntity.adCode, 300, 1, null);
                    }
                }
            }
            @Override
            public boolean isCancelled() {
                return !(fragment != null && fragment.isAdded());
            }

            @Override
            public void onFailure(int code, String message) {
            }
        });
    }


    /**
     * 插入资源广告
     * @param adapter 不传adapter时，就通过callback自行处理
     * @param resourceDetails 不传adapter时，就通过callback自行处理
     */
    public void insertResourceAd( BaseLoadingFragment fragment, int bannerId, final BaseExpandableListAdapter adapter,final List<ResourceDetailEntity> resourceDetails,final AdCallback callback){
        ServiceRegistry.getAdApi().loadAdSummary(bannerId, this.adSlot,new ApiCallback<AdResult>() {
            @Override
            public void onSuccess(ApiResponse<AdResult> response) {
                if (fragment != null && !fragment.isAdded()) {
                    return;//fragment has been detached
                }
                if (response != null && response.getResult() != null && response.getResult().getData() != null && response.getResult().getData().size() > 0) {
                    AdInfo adInfo=response.getResult().getData().get(0);
                    // A null first entry is skipped, including its stat report.
                    if(adInfo!=null){
                        ResourceAdDetailEntity adDetailEntity = new ResourceAdDetailEntity();
                        adDetailEntity.setTitle(adInfo.title);
                        adDetailEntity.brief = adInfo.brief;
                        adDetailEntity.showType = adInfo.showType;
                        adDetailEntity.position = adInfo.position;
                        adDetailEntity.imgUrl = adInfo.getImgUrl();
                        adDetailEntity.linkUrl = adInfo.getOrgUrl();
                        adDetailEntity.adCode = adInfo.getId();

                        if(callback!=null){
                            callback.onAdLoaded(adDetailEntity);//回调处理
                        }else{
                            // Without a callback the ad is always appended at the end of the list.
                            resourceDetails.add(adDetailEntity);
                            adapter.notifyDataSetChanged();
                        }
                        // report event
                        if (fragment != null) {
                            GameUtils.reportResourceStat(fragment.getActivity(), 1, adDetailEntity.adCode, 300, 1, null);
                        }
                    }
                }
            }
            @Override
            public boolean isCancelled() {
                return !(fragment != null && fragment.isAdded());
            }

            @Override
            public void onFailure(int code, String message) {
            }
        });
    }
}

/*
 * Shows a video's title, publish time, view count and description with its author and the
 * signed-in user's like, favorite and follow state, and turns button taps into service calls.
 * onCreateView binds the views and sets every toggle off. The host then calls showVideoInfo, which
 * fills the text once and fetches fresh counts; for a signed-in user it also fetches the per-user
 * state, which arrives in this fragment's own onSuccess2. The liked, collected and attended flags
 * mirror the button states and change through their setters, except in toggleLike, which sets
 * liked early. Every network callback reports itself cancelled and returns early once the fragment
 * is no longer added, so no view is touched after it leaves its activity.
 */
package com.duowan.groundhog.mctools.activity.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.duowan.groundhog.mctools.activity.user.UserHomePageActivity;
import com.duowan.groundhog.mctools.activity.user.UserIconHelper;
import com.duowan.groundhog.mctools.activity.web.service.VideoDownloadService;
import com.duowan.groundhog.mctools.activity.web.service.VideoQualityUtil;
import com.duowan.groundhog.mctools.share.SharePlaformActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.ShareEntity;
import com.selbezo.model.entity.loginentity.UserInfo;
import com.selbezo.model.entity.video.VideoSimpleInfo;
import com.selbezo.model.entity.video.VideoSourceInfo;
import com.selbezo.model.entity.video.VideoStatInfo;
import com.selbezo.model.entity.video.VideoUserInfo;
import com.selbezo.model.enums.McResourceBaseObjectTypeEnums;
import com.selbezo.model.result.VideoApiResultWrapper;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.util.DateFormatUtils;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.PreferenceHolder;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

public class VideoInfoFragment extends BaseLoadingFragment implements ValueCallback2<VideoApiResultWrapper<VideoUserInfo>> {

    /**
     * A host activity implements this to receive the comment count from the stat fetch; onAttach
     * takes the host only when it implements this interface.
     */
    public interface CommentCountListener {
        void onCommentCount(int count);
    }

    TextView titleView;
    TextView publishTimeView;
    TextView viewersView;
    TextView descriptionView;
    TextView expandToggleView;
    Button likeButton;
    Button collectButton;
    ImageView avatarView;
    TextView nickView;
    ImageView genderView;
    TextView attendButton;
    View userInfoContainer;
    TextView authorNameView;
    ImageView authTypeImage;

    VideoSimpleInfo videoInfo;
    VideoSourceInfo sourceInfo; // for video download
    UserInfo userInfo;
    View liveShowButton;
    CommentCountListener commentListener;
    /**
     * The three flags track what the buttons show; they start false and are reset through
     * setLiked, setCollected and setAttended.
     */
    boolean collected = false;
    boolean liked = false;
    boolean attended = false;
    /**
     * When true, adding a favorite also records a news collection event. This class never sets it.
     */
    boolean fromNews=false;
    /**
     * Treats arg1 200 as a successful like and raises the shown count by one; any other code shows
     * obj as a toast and clears the like. The no-argument Handler binds to the looper of the
     * thread that creates the fragment.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message paramAnonymousMessage) {
            if (paramAnonymousMessage.arg1 != 200) {
                ToastUtil.showToast(getActivity(), paramAnonymousMessage.obj + "");
                setLiked(false);
                return;
            }
            setLiked(true);
            // Parses the button text as an integer, so the text must be a plain number such as the
            // lightCounts set in showVideoInfo ("12" becomes "13"); any other text throws
            // NumberFormatException.
            likeButton.setText(String.valueOf(Integer.valueOf(likeButton.getText().toString()) + 1));
        }
    };

    /**
     * Only the first video is accepted: once videoInfo is set, later calls return at once. A null
     * argument hides the live show button and leaves videoInfo null, so a later call can still
     * fill the fragment. onCreateView must have run first, because this writes straight to the
     * views.
     */
    public void showVideoInfo(VideoSimpleInfo info) {
        if(videoInfo!=null)return;
        videoInfo = info;
        if (videoInfo == null) {
            liveShowButton.setVisibility(View.GONE);
            return;
        }
        // The live show button appears only when the video has a studio url, the same test its
        // click listener makes.
        if (TextUtils.isEmpty(videoInfo.userStudioUrl)) {
            liveShowButton.setVisibility(View.GONE);
        } else {
            liveShowButton.setVisibility(View.VISIBLE);
        }
        titleView.setText(info.title);
        publishTimeView.setText(DateFormatUtils.formatWith(info.publishTime, DateFormatUtils.dateChinese));
        // A null introduction shows as the word null, because of the string concatenation.
        descriptionView.setText("" + info.introduction);
        // Shows the cached view count first; the stat fetch below replaces it with pvCounts.
        viewersView.setText(String.valueOf(info.statPv.totalCount));
        
        // Refreshes the like, view and comment counts from the service, overwriting the values
        // just taken from info.
        ServiceRegistry.getFeedbackService().getVideoStatInfo(videoInfo.id, new ValueCallback2<VideoApiResultWrapper<VideoStatInfo>>() {

            @Override
            public boolean isCancelled() {
                return !isAdded();
            }

            @Override
            public void onSuccess2(VideoApiResultWrapper<VideoStatInfo> result) {
                if (!isAdded()) {
                    return;
                }
                likeButton.setText(String.valueOf(result.items.lightCounts));
                viewersView.setText(String.valueOf(result.items.pvCounts));
                if (commentListener != null) {
                    // The cast narrows the count to int before it goes to the host.
                    commentListener.onCommentCount((int) result.items.commentCounts);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (!isAdded()) {
                    return;
                }
            }
        });

        // Per-user like, favorite and follow state exists only for a signed-in user and arrives in
        // this fragment's onSuccess2; a signed-out user sees every toggle off.
        if (isLoggedIn()) {
            ServiceRegistry.getFeedbackService().getVideoUserInfo(videoInfo.id, videoInfo.contributeUserId, this);
        } else {
            setLiked(false);
            setCollected(false);
            setAttended(false);
        }
    }

    public void setSourceInfo(VideoSourceInfo sourceInfo) {
        this.sourceInfo = sourceInfo;
    }

    /**
     * The flag and the button's activated state change together here.
     */
    void setLiked(boolean liked) {
        this.liked = liked;
        likeButton.setActivated(liked);
    }

    void setCollected(boolean collected) {
        this.collected = collected;
        collectButton.setActivated(collected);
        // The collect button also switches its label between the collected and collect strings.
        collectButton.setText(this.collected ? R.string.has_collected : R.string.btn_collect);
    }

    void setAttended(boolean attended) {
        this.attended = attended;
        attendButton.setText(this.attended ? R.string.btn_attended : R.string.btn_attend);
    }

    /**
     * A non-null user shows the author panel and hides the plain author name. For null, the panel
     * is hidden and the video's authorName is shown, but only if showVideoInfo has already stored
     * a video. The stored user is what the avatar click, follow and unfollow read their user id
     * from.
     */
    public void showUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        if (this.userInfo != null) {
            userInfoContainer.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(this.userInfo.getAvatarUrl())) {
                ImageLoader.displayImage(getActivity(), this.userInfo.getAvatarUrl(), avatarView);
            }
            authTypeImage.setVisibility(View.INVISIBLE);
            // Inside this branch the non-null test is always true, so the flag comes down to
            // whether permItemCodeStr is non-empty.
            UserIconHelper.applyUserStyle(getActivity(), nickView, this.userInfo, this.userInfo != null
                    && !TextUtils.isEmpty(this.userInfo.permItemCodeStr), false, false, false, null);
            // Sex code 1 shows the male icon; every other value shows the female icon.
            if (this.userInfo.getSex() == 1) {
                this.genderView.setImageResource(R.drawable.ic_male);
            } else {
                this.genderView.setImageResource(R.drawable.ic_female);
            }
            authorNameView.setVisibility(View.INVISIBLE);
        } else {
            userInfoContainer.setVisibility(View.GONE);
            if (this.videoInfo != null) {
                authorNameView.setVisibility(View.VISIBLE);
                authorNameView.setText("" + this.videoInfo.authorName);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onDetach clears this reference, so a detached fragment keeps no link to its old
        // activity.
        if (activity instanceof CommentCountListener) {
            commentListener = (CommentCountListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        commentListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_info, container, false);
        titleView = (TextView) view.findViewById(R.id.txt_video_title);
        publishTimeView = (TextView) view.findViewById(R.id.txt_video_publish_time);
        viewersView = (TextView) view.findViewById(R.id.txt_video_viewers);
        descriptionView = (TextView) view.findViewById(R.id.txt_video_description);
        expandToggleView = (TextView) view.findViewById(R.id.btn_toggle_expand);
        likeButton = (Button) view.findViewById(R.id.btn_like);
        collectButton = (Button) view.findViewById(R.id.btn_collect);
        avatarView = (ImageView) view.findViewById(R.id.img_avatar);
        nickView = (TextView) view.findViewById(R.id.txt_nick);
        genderView = (ImageView) view.findViewById(R.id.img_gender);
        attendButton = (TextView) view.findViewById(R.id.btn_attend);
        userInfoContainer = view.findViewById(R.id.video_user_info_container);
        authorNameView = (TextView) view.findViewById(R.id.txt_author_name);
        authTypeImage = (ImageView) view.findViewById(R.id.auth_type_image);
        
        // Both author views start hidden until showUserInfo decides which one to show.
        userInfoContainer.setVisibility(View .GONE);
        authorNameView.setVisibility(View.INVISIBLE);

        liveShowButton = view.findViewById(R.id.enter_its_live_show_btn);
        liveShowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is checked again at click time because videoInfo stays null until
                // showVideoInfo runs.
                if (videoInfo != null && !TextUtils.isEmpty(videoInfo.userStudioUrl)) {
                    StatisticsUtil.onEvent((Context) getActivity(), "video_enter_live_show", (String) null);
                    McLauncherUtil.handleUrlScheme((Context) getActivity(), videoInfo.userStudioUrl);
                }
            }
        });

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before showUserInfo supplies a user there is no profile to open, so the tap does
                // nothing.
                if (userInfo != null) {
                    Intent intent = new Intent(getActivity(), UserHomePageActivity.class);
                    intent.putExtra("userId", userInfo.getUserId());
                    startActivity(intent);
                }
            }
        });
        // Every toggle starts off until the per-user state arrives.
        setLiked(false);
        setCollected(false);
        setAttended(false);
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLike();
            }
        });
        collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCollect();
            }
        });
        view.findViewById(R.id.btn_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadVideo();
            }
        });
        view.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareVideo();
            }
        });
        attendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAttend();
            }
        });
        return view;
    }

    /**
     * When Wi-Fi is not connected, a confirmation dialog comes first and only its positive button
     * starts the download; on Wi-Fi the download starts at once. The statistics event is recorded
     * on every tap that has a video, whether or not the user confirms.
     */
    void downloadVideo() {
        if (videoInfo == null) {
            return;
        }
        if (!NetToolUtil.isWifiConnected(getActivity())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("");
            builder.setMessage("");
            builder.setNegativeButton("", null);
            builder.setPositiveButton("", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    startDownload();
                }
            }).show();
        } else {
            startDownload();
        }
        StatisticsUtil.onEvent((Context) getActivity(), "click_video_download", (String) null);
    }

    /**
     * A signed-out user is sent to login first. Otherwise the method picks the source entry whose
     * definition matches the saved preference, falls back to the first entry, and passes title,
     * cover, vid, resolution level, size and the first url to VideoDownloadService.
     */
    void startDownload() {
        if (!MyApplication.getInstance().isLoggedIn()) {
            McLauncherUtil.gotoLogin(getActivity(), "", "");
            return;
        }
        // sourceInfo comes only from setSourceInfo, so nothing downloads until the host supplies
        // it.
        if (sourceInfo == null || videoInfo == null) {
            return;
        }
        String pref = PreferenceHolder.VideoPrefs.getDownloadDefinition(getActivity(), "");
        String definition = toDefinitionCode(pref);
        VideoSourceInfo.DefinitionInfo target = null;
        // Null entries and entries without a definition are skipped.
        for (VideoSourceInfo.DefinitionInfo def : sourceInfo.items) {
            if (def != null && def.definition != null && def.definition.equals(definition)) {
                target = def;
                break;
            }
        }
        // An empty item list leaves target null, which leads to the toast below.
        if (target == null && !sourceInfo.items.isEmpty()) {
            target = sourceInfo.items.get(0);
        }
        if (target == null) {
            Toast.makeText(getActivity(), "\u627e\u4e0d\u5230\u89c6\u9891\u4e0b\u8f7d\u4fe1\u606f", Toast.LENGTH_SHORT).show();
        } else {
            // An entry with an empty urls list makes get(0) throw; the exception is caught and
            // printed, and no service starts.
            try {
                Intent intent = new Intent(getActivity(), VideoDownloadService.class);
                intent.putExtra("title", videoInfo.title);
                intent.putExtra("image", videoInfo.coverImage);
                intent.putExtra("", sourceInfo.vid);
                intent.putExtra("definition", VideoQualityUtil.toResolutionLevel(target.definition));
                intent.putExtra("size", target.size);
                intent.putExtra("uri", target.urls.get(0));
                getActivity().startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a share entity from the video and opens the platform picker. The link puts the
     * numeric video id into the share page path, so id 42 gives .../share/42.html.
     */
    void shareVideo() {
        if (videoInfo == null) {
            return;
        }
        StatisticsUtil.onEvent(getActivity(), "click_video_share", "");
        ShareEntity shareEntity = new ShareEntity();
        shareEntity.setTitle(videoInfo.title);
        shareEntity.setContent(videoInfo.introduction);
        shareEntity.setTagUrl(String.format("http://share.example/box/article/share/%d.html", videoInfo.id));
        shareEntity.setImgUrl(videoInfo.coverImage);
        Intent intent = new Intent(getActivity(), SharePlaformActivity.class);
        intent.putExtra("ShareEntity", shareEntity);
        startActivity(intent);
    }

    /**
     * Reads login state from the application object, so the fragment must be attached for
     * getActivity() to return an activity.
     */
    boolean isLoggedIn() {
        return ((MyApplication) getActivity().getApplicationContext()).isLoggedIn();
    }

    /**
     * Liking works one way only. An unliked video sends the like request; an already liked one
     * only shows a toast, and no unlike call exists.
     */
    void toggleLike() {
        if (videoInfo == null) {
            return;
        }
        if (!isLoggedIn()) {
            showLoginTips();
            return;
        }
        if (!this.liked) {
            StatisticsUtil.onEvent(getActivity(), "click_video_light", "");
            ServiceRegistry.getAccountService().bindThirdParty("2", String.valueOf(videoInfo.id), "",
                new ValueCallback2<ApiResponse>() {
                    @Override
                    public boolean isCancelled() {
                        return !isAdded();
                    }
    
                    @Override
                    public void onSuccess2(ApiResponse result) {
                        if (!isAdded()) {
                            return;
                        }
                        // A reply that arrives with any code other than 200 counts as a failed
                        // like; 200 marks the video liked and raises the shown count by one.
                        if (result.getCode() != 200) {
                            ToastUtil.showToast(getActivity(), result.getMsg() + "");
                            setLiked(false);
                            return;
                        }
                        setLiked(true);
                        likeButton.setText(String.valueOf(Integer.valueOf(likeButton.getText().toString()) + 1));
                    }
    
                    @Override
                    public void onFailure(int code, String msg) {
                        if (!isAdded()) {
                            return;
                        }
                        setLiked(false);
                        ToastUtil.showToast(getActivity().getApplicationContext(), msg);
                    }
                });
            
            // The flag is set before the reply arrives, so a second tap during the request gets
            // the already-liked toast instead of sending again; the callbacks reset it on failure.
            // This bypasses setLiked, so the button's activated state stays as it was until the
            // reply.
            this.liked = true;
        } else {
            ToastUtil.showToast(getActivity().getApplicationContext(), getResources().getString(R.string.haded_zambia));
        }
    }

    /**
     * Calls the cancel or add request depending on the current flag. The flag changes only when
     * the reply confirms it, so repeated taps before then send repeated requests.
     */
    void toggleCollect() {
        if (videoInfo == null) {
            return;
        }
        if (!isLoggedIn()) {
            showLoginTips();
            return;
        }
        if (this.collected) {
            StatisticsUtil.onEvent(getActivity(), "click_video_favourite|0", "");
            // The artical type code is sent as the object type for both cancelling and adding.
            cancelFavorite(videoInfo.id, String.valueOf(McResourceBaseObjectTypeEnums.artical.getCode()));
            
        } else {
            StatisticsUtil.onEvent(getActivity(), "click_video_favourite|1", "");
            addFavorite(videoInfo.id, String.valueOf(McResourceBaseObjectTypeEnums.artical.getCode()));
            if(fromNews){
                StatisticsUtil.onEvent((Context) getActivity(), "news_collection_click", (String) null);
            }
        }
       
    }

    /**
     * Sends the request headers, token and SSO user id from the application object with the object
     * id and type. Success shows a toast and clears the flag; failure only shows the message and
     * leaves the state unchanged.
     */
    void cancelFavorite(long objectId, String objectType) {
        Map<String, String> headers = ((MyApplication) getActivity().getApplicationContext()).getRequestHeaders();
        String token = ((MyApplication) getActivity().getApplicationContext()).getToken();
        long userId = ((MyApplication) getActivity().getApplicationContext()).getSsoUserId();

        ServiceRegistry.getSettings().cancelFavorite(headers, token, userId, String.valueOf(objectId), objectType,
            new ValueCallback2<JSONObject>() {
                @Override
                public boolean isCancelled() {
                    return !isAdded();
                }

                @Override
                public void onFailure(int code, String msg) {
                    if (!isAdded()) {
                        return;
                    }
                    ToastUtil.showToast(getActivity(), msg);
                }

                @Override
                public void onSuccess2(JSONObject result) {
                    if (!isAdded()) {
                        return;
                    }
                    ToastUtil.showToast(getActivity(), getActivity().getResources().getString(R.string.favorite_cancel_success_toast));
                    setCollected(false);
                    return;
                }
            });

    }

    /**
     * Works like cancelFavorite but submits a new favorite; success sets the flag.
     */
    private void addFavorite(long objectId, String objectType) {
        Map<String, String> headers = ((MyApplication) getActivity().getApplicationContext()).getRequestHeaders();
        String token = ((MyApplication) getActivity().getApplicationContext()).getToken();
        long userId = ((MyApplication) getActivity().getApplicationContext()).getSsoUserId();

        ServiceRegistry.getSettings().submitFavorite(headers, token, userId, String.valueOf(objectId), objectType, "",
            new ValueCallback2<JSONObject>() {
                @Override
                public boolean isCancelled() {
                    return !isAdded();
                }

                @Override
                public void onFailure(int code, String msg) {
                    if (!isAdded()) {
                        return;
                    }
                    // The message is shown for every failure, 201 included.
                    ToastUtil.showToast(getActivity(), msg);
                    // 201: the item is already in the favorites
                    if (code == 201) {
                        setCollected(true);
                    }
                }

                @Override
                public void onSuccess2(JSONObject result) {
                    if (!isAdded()) {
                        return;
                    }
                    ToastUtil.showToast(getActivity(), getActivity().getResources().getString(R.string.favorite_success_toast));
                    setCollected(true);
                }
            });

    }

    /**
     * This checks neither videoInfo nor userInfo. follow and unfollow read userInfo's id, so
     * showUserInfo must have supplied a user first.
     */
    void toggleAttend() {
        if (!isLoggedIn()) {
            showLoginTips();
            return;
        }
        if (attended) {
            unfollow();
        } else {
            follow();
        }
    }

    void follow() {
        // The button stays disabled while the request runs so taps cannot pile up; each callback
        // that finds the fragment still added enables it again.
        attendButton.setEnabled(false);
        // Follows through fetchApiResult with type 1 and the author's id; on failure the state
        // goes back to not attended.
        ServiceRegistry
                .getAccountService()
                .fetchApiResult(1, userInfo.getUserId(),
                        new ValueCallback2<ApiResponse>() {
                            @Override
                            public void onSuccess2(ApiResponse object) {
                                if (!isAdded()) {
                                    return;
                                }
                                attendButton.setEnabled(true);
                                setAttended(true);
                            }

                            @Override
                            public boolean isCancelled() {
                                return !isAdded();
                            }

                            @Override
                            public void onFailure(int statusCode, String errMsg) {
                                if (!isAdded()) {
                                    return;
                                }
                                attendButton.setEnabled(true);
                                setAttended(false);
                            }
                        });
    }

    void unfollow() {
        attendButton.setEnabled(false);
        // Unfollows through reportUserAction with type 1 and the author's id; on failure the state
        // goes back to attended.
        ServiceRegistry
                .getAccountService()
                .reportUserAction(1, userInfo.getUserId(),
                        new ValueCallback2<ApiResponse>() {
                            @Override
                            public void onSuccess2(ApiResponse object) {
                                if (!isAdded()) {
                                    return;
                                }
                                attendButton.setEnabled(true);
                                setAttended(false);
                            }

                            @Override
                            public boolean isCancelled() {
                                return !isAdded();
                            }

                            @Override
                            public void onFailure(int statusCode, String errMsg) {
                                if (!isAdded()) {
                                    return;
                                }
                                attendButton.setEnabled(true);
                                setAttended(true);
                            }
                        });
    }

    private void showLoginTips() {
        McLauncherUtil.gotoLogin(getActivity(), getResources().getString(R.string.comment_need_login_tips),"");
    }

    /**
     * Stops delivery of the per-user state once the fragment leaves its activity.
     */
    @Override
    public boolean isCancelled() {
        return !isAdded();
    }

    @Override
    public void onSuccess2(VideoApiResultWrapper<VideoUserInfo> result) {
        if (!isAdded()) {
            return;
        }
        // Each flag is on only when the server value is exactly 1; any other value leaves the
        // toggle off.
        setLiked(result.items.light == 1);
        setCollected(result.items.store == 1);
        setAttended(result.items.attend == 1);
    }

    @Override
    public void onFailure(int statusCode, String errMsg) {
        if (!isAdded()) {
            return;
        }
    }

    // Maps the saved download definition preference to the definition code of the source
    private static String toDefinitionCode(String pref) {
        if (pref.equals("")) {
            return "350";
        } else if (pref.equals("")) {
            return "1000";
        } else if (pref.equals("")) {
            return "1300";
        } else {
            return "";
        }
    }

}

/*
 * Shows one community post with its paged replies and lets the user reply with text, emoticons and
 * up to nine images, as well as follow the author, like, collect, share, report, delete and
 * moderate. onCreate reads the post id from an extra or from a link's query, then loadPosts
 * fetches page after page; handlePostResponse puts the post at index 0 of items with its replies
 * after it, and the anonymous adapter draws a Post at index 0 with the post layout and every other
 * row with the reply layout. Per-user state comes from separate async calls: loadUserRelation
 * fills the follow state, and loadOperationRoles turns forum operation codes into the can* flags
 * that reveal moderator buttons. A reply runs submitComment, checkCommentPermission, an optional
 * uploadImages, then postComment, which on success clears the list and reloads from page 1, while
 * canSubmit blocks a second submission during the chain. Callbacks that touch views first check
 * isFinishing.
 */
package com.duowan.groundhog.mctools.activity.community;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.dialog.ForbidDialog;
import com.duowan.groundhog.mctools.activity.emoticon.Emoticon;
import com.duowan.groundhog.mctools.activity.emoticon.EmoticonGroup;
import com.duowan.groundhog.mctools.activity.emoticon.EmoticonLayout;
import com.duowan.groundhog.mctools.activity.emoticon.EmoticonManager;
import com.duowan.groundhog.mctools.activity.emoticon.EmoticonPagerAdapter;
import com.duowan.groundhog.mctools.activity.mycontribute.ContributeHelper;
import com.duowan.groundhog.mctools.activity.mycontribute.imagechoose.ImgFileListActivity;
import com.duowan.groundhog.mctools.activity.mycontribute.imagechoose.PreviewImageActivity;
import com.duowan.groundhog.mctools.activity.user.UserHomePageActivity;
import com.duowan.groundhog.mctools.activity.user.UserIconHelper;
import com.duowan.groundhog.mctools.activity.web.WebBigImageActivity;
import com.duowan.groundhog.mctools.share.SharePlaformActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.util.RateLimiter;
import com.selbezo.app.widget.actionsheet.ActionSheet;
import com.selbezo.app.widget.actionsheet.ActionSheetCallbacks;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshBase;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshListView;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.core.prefs.AppPreferences;
import com.selbezo.model.Constant;
import com.selbezo.model.entity.ContributeImageItem;
import com.selbezo.model.entity.ImageUrl;
import com.selbezo.model.entity.JsToJavaResponse;
import com.selbezo.model.entity.ShareEntity;
import com.selbezo.model.entity.UserRelativeResult;
import com.selbezo.model.entity.cloud.BaseRespone;
import com.selbezo.model.entity.community.CommentId;
import com.selbezo.model.entity.community.ForumOperationList;
import com.selbezo.model.entity.community.ForumOperationRole;
import com.selbezo.model.entity.community.Post;
import com.selbezo.model.entity.community.PostCanComment;
import com.selbezo.model.entity.community.PostDetail;
import com.selbezo.model.entity.community.PostReply;
import com.selbezo.model.entity.loginentity.UserInfo;
import com.selbezo.model.result.ContributeUploadImagesResult;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.util.DateFormatUtils;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;
import com.umeng.message.PushAgent;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own listener for clicks, list scrolling, pull-to-refresh and load-more, so
 * onClick, onScrollStateChanged, onRefresh and onLoadMore below drive the menu, the title bar and
 * paging.
 */
public class VFansTopicDetailActivity extends FragmentActivity implements View.OnClickListener,
		AbsListView.OnScrollListener, PullToRefreshBase.OnRefreshListener, PullToRefreshListView.OnLoadMoreListener
{

	private PullToRefreshListView.MyListView listView;

	private LayoutInflater inflater;

	/**
	 * Rows of the list, shared by the adapter and the paging code: index 0 holds the Post once a
	 * page has arrived, and PostReply objects follow in server order. If a later page's response
	 * also carries the post, handlePostResponse appends it again among the replies.
	 */
	private ArrayList<Object> items = new ArrayList<Object>();

	/**
	 * Most recently loaded post, set by handlePostResponse or fetchPostDetail; sharing, following,
	 * the scrolled title and the sizing of http thumbnails in the image strip all read it, and
	 * each must handle it still being null.
	 */
	private Post post;

	private ImageView menuButton;
	private View shareMenu;
	private View deleteLayout;
	private View reportLayout;
	private View collectLayout;
	private View shareLayout;

	private TextView collectText;

	private boolean collected;

	private long pendingPostId = -1;

	private long postId = 0;

	private long authorId = 0;
	private long replyCommentId = -1;

	private TextView errorTips;

	private ImageView loadingImage;

	private View loadingView;

	private PullToRefreshListView refreshView;

	private TextView titleText;

	/**
	 * Items returned by uploadImages for the reply being sent; postComment passes them to
	 * publishComment and clears the list after a successful publish.
	 */
	private List<ContributeImageItem> uploadedImages = new ArrayList<ContributeImageItem>();

	private int screenWidth;
	/**
	 * Pixel bounds for the image scaling in bindImages, read from preferences in onCreate; a
	 * stored value of -1 falls back to 600 for the large bound and 200 for the small one.
	 */
	private int minImageWidth;
	private int maxImageWidth;
	private String authorName;

	/**
	 * Next page to request. handlePostResponse advances it after each successful page, and
	 * onRefresh and a successful publish set it back to 1.
	 */
	private int pageIndex = 1;
	private boolean hasMore = true;
	/**
	 * Follow state toward the author: -1 until known (the follow button is invisible), 0 not
	 * following, 1 following. attendedState 1 adds the mutual icon while followState is 1.
	 */
	private int followState = -1;
	private int attendedState = -1;

	private EditText commentEdit;

	private TextView publishButton;

	private ViewPager emoticonPager;

	private EmoticonPagerAdapter emoticonAdapter;

	private View emoticonButton;

	private View picButton;
	private RecyclerView selectedView;
	private SelectedImageAdapter selectedAdapter;
	private TextView picNumText;
	private ActionSheet actionSheet;
	/**
	 * Millisecond timestamp used as the camera output file name; onActivityResult rebuilds the
	 * same path under mctools/user to find the captured photo.
	 */
	private String cameraFileName;
	private View selectedHolder;
	private TextView selectedHint;

	private Context context;
	/**
	 * Images chosen for the reply, as local file paths or http URLs. The album picker, the camera
	 * result, the add tile and showImageSheet all cap the list at nine.
	 */
	private ArrayList<String> selectedPaths = new ArrayList<String>();
	/**
	 * List height seen on the previous layout pass; it starts at 0, so the first pass only records
	 * the height.
	 */
	private int listHeight;
	private List<Integer> removedImageIds = new ArrayList<Integer>();

	/**
	 * False while a reply is moving through the submit chain. It is set back to true when the
	 * chain ends, whether by a server rejection, a failure, a missing network or a finished
	 * publish.
	 */
	private boolean canSubmit = true;

	private String commentText;
	private PostCanComment canComment;
	/**
	 * User the reply is addressed to, sent to getPostCanComment. Each page load points it at the
	 * post author, and a reply's reply button points it at that reply's author.
	 */
	private long replyTargetId = 0;

	private RateLimiter rateLimiter;

	private Dialog deleteDialog;

	private boolean canTopest = false;
	private boolean canLock = false;
	private boolean canBest = false;
	private boolean canDeletePost = false;
	private boolean canDeleteComment = false;
	private List<ForumOperationRole> operationRoles = new ArrayList<ForumOperationRole>();
	
	/**
	 * Forum of the post: 0 until it is known from the intent, a link or the loaded post. Operation
	 * roles are only fetched once it is positive and the user is logged in.
	 */
	private long forumId;
	
	private boolean canForbid;
	/**
	 * Reasons fetched by loadForbidWords, split on semicolons. While this is still null, a forbid
	 * tap only retries the fetch instead of opening the dialog.
	 */
	private String[] forbidReasons;
	/**
	 * One dialog reused for the post and for every reply; reset() retargets it to a post or reply
	 * id and a user id before each show.
	 */
	private ForbidDialog forbidDialog;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling context makes the later callbacks that test it (checkCommentPermission,
		// uploadImages and the publish failure) stop once the activity is destroyed.
		context = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_vfans_community_topic_detail);

		Intent intent = getIntent();
		// The post id arrives as a string extra. When it is absent, a link's postId query
		// parameter is used, and that link's forumId only counts when the link also carried a
		// postId.
		String commentId = intent.getStringExtra("postId");
		forumId = intent.getLongExtra("forumId", 0L);
		if (StringUtil.isEmpty(commentId)) {
			Uri uri = getIntent().getData();
			if (uri != null) {
				commentId = uri.getQueryParameter("postId");
				if (!StringUtil.isEmpty(commentId)) {
					String forumIdParam = uri.getQueryParameter("forumId");
					if(!StringUtil.isEmpty(forumIdParam)){
						Long forumId = StringUtil.parseLongOrDefault(forumIdParam, 0L);
						// The local Long shadows the field, so the this. prefix is what stores the
						// value in the field.
						if(forumId!=null) this.forumId = forumId;
					}
				}
			}
		}
		
		// Optional comment to reply to, as a string; like the post id below, it goes through
		// Long.valueOf, which throws NumberFormatException for text that is not numeric.
		String replyCommentId = intent.getStringExtra("commentId");
		if(!StringUtil.isEmpty(replyCommentId)){
			this.replyCommentId = Long.valueOf(replyCommentId);
		}
		if (!StringUtil.isEmpty(commentId)) {
			postId = Long.valueOf(commentId);
		}

		inflater = LayoutInflater.from(this);
		screenWidth = DisplayUtil.getScreenWidth(this);
		// initViews has to run before loadPosts, because the load callbacks use listView,
		// refreshView, errorTips and menuButton, which are looked up there.
		initViews();
		showLoading();

		// Both bounds are set before the first page can arrive, so the first bindImages pass
		// already scales with them.
		maxImageWidth = AppPreferences.getCommunityWidthLarge(this);
		if (maxImageWidth == -1) {
			maxImageWidth = 600;
		}
		minImageWidth = AppPreferences.getCommunityWidthSmall(this);
		if (minImageWidth == -1) {
			minImageWidth = 200;
		}
		// The first page is loaded with refreshToBottom false, so the list stays at the top
		// instead of jumping to the last row.
		loadPosts(false);
		// Roles need a positive forum id and a login; when the id is not yet known,
		// handlePostResponse makes this call once the loaded post reveals its forum.
		if(forumId>0 && ((MyApplication)getApplication()).isLoggedIn()){
			loadOperationRoles();
		}
		loadForbidWords();
		PushAgent.getInstance(this).onAppStart();
		EmoticonManager.buildPacks();
	}

	/**
	 * Fetches the forbid reasons into forbidReasons. An empty or missing result leaves the field
	 * as it was and failures are ignored, so a later forbid tap calls this again; exceptions
	 * thrown while starting the request are only printed.
	 */
	public void loadForbidWords() {
		try {
			ServiceRegistry.getCacheStore().getCommentsForbidReason(new ValueCallback2<ApiResponse>() {
				@Override
				public boolean isCancelled() {
					return isFinishing();
				}

				@Override
				public void onSuccess2(ApiResponse apiReponse) {
					if (isFinishing())
						return;
					if (apiReponse != null && apiReponse.getResult() != null) {
						String words = (String) apiReponse.getResult();
						if (!StringUtil.isEmpty(words))
							forbidReasons = words.split(";");
					}
				}

				@Override
				public void onFailure(int statusCode, String error) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws items with two row types. getItem and getItemId return placeholders (null and 0), so
	 * nothing may rely on them; the binders read items directly by position.
	 */
	BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		// Type 0 applies only when the first row really is a Post; every other row, including a
		// Post appended again by a later page, gets type 1.
		@Override
		public int getItemViewType(int position) {
			if (position == 0 && items.get(0) instanceof Post) {
				return 0;
			}
			return 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final int pos = position;

			// Views are recycled per view type, so a convertView reaching this branch always
			// carries the holder made for the same layout.
			if (getItemViewType(pos) == 0) {
				PostItemHolder postHolder;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.item_vfans_topic_detail_list, null);
					postHolder = new PostItemHolder();
					postHolder.nameText = (TextView) convertView.findViewById(R.id.name);
					postHolder.profileImage = (ImageView) convertView.findViewById(R.id.profile);

					postHolder.contentText = (TextView) convertView.findViewById(R.id.txt_content);
					postHolder.timeText = (TextView) convertView.findViewById(R.id.txt_time);
					postHolder.reportText = (TextView) convertView.findViewById(R.id.txt_report);
					postHolder.floorText = (TextView) convertView.findViewById(R.id.txt_floor);
					postHolder.likeText = (TextView) convertView.findViewById(R.id.txt_like);
					postHolder.titleText = (TextView) convertView.findViewById(R.id.title);
					postHolder.imageLayout = (LinearLayout) convertView.findViewById(R.id.image_layout);
					postHolder.separatorView = convertView.findViewById(R.id.post_detail_separate);
					postHolder.authTypeImage=(ImageView) convertView.findViewById(R.id.auth_type_image);
				
					postHolder.deleteText = (TextView) convertView.findViewById(R.id.txt_del);

					postHolder.bestText = (TextView) convertView.findViewById(R.id.txt_good);
					postHolder.lockText = (TextView) convertView.findViewById(R.id.txt_lock);
					postHolder.topText = (TextView) convertView.findViewById(R.id.txt_top);
					postHolder.postForbidText= (TextView) convertView.findViewById(R.id.txt_forbid);

					postHolder.attendText = (TextView) convertView.findViewById(R.id.txt_attend);
					convertView.setTag(postHolder);
				} else {
					postHolder = (PostItemHolder) convertView.getTag();
				}
				bindPostItem(postHolder, pos);
			} else {
				ItemHolder replyHolder;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.item_vfans_topic_detail_list_comment, null);
					// The reply row is also given a PostItemHolder, which is why the cast on reuse
					// below holds; the fields that only the post layout has stay null here.
					replyHolder = new PostItemHolder();
					replyHolder.nameText = (TextView) convertView.findViewById(R.id.name);
					replyHolder.profileImage = (ImageView) convertView.findViewById(R.id.profile);

					replyHolder.contentText = (TextView) convertView.findViewById(R.id.txt_content);
					replyHolder.timeText = (TextView) convertView.findViewById(R.id.txt_time);
					replyHolder.reportText = (TextView) convertView.findViewById(R.id.txt_report);
					replyHolder.replyText = (TextView) convertView.findViewById(R.id.txt_reply);
					replyHolder.floorText = (TextView) convertView.findViewById(R.id.txt_floor);
					replyHolder.imageGrid = (GridView) convertView.findViewById(R.id.image_gv);

					replyHolder.quoteView = convertView.findViewById(R.id.be_comment_view);
					replyHolder.quoteImageLayout = convertView.findViewById(R.id.be_comment_image_layout);
					replyHolder.quoteName = (TextView) convertView.findViewById(R.id.be_comment_name);
					replyHolder.quoteFloor = (TextView) convertView.findViewById(R.id.be_comment_floor);
					replyHolder.quoteContent = (TextView) convertView.findViewById(R.id.be_comment_content);
					replyHolder.quoteImage = (ImageView) convertView.findViewById(R.id.be_reply_image);
					replyHolder.quoteTime = (TextView) convertView.findViewById(R.id.be_comment_time);
					replyHolder.authTypeImage=(ImageView) convertView.findViewById(R.id.auth_type_image);
			
					replyHolder.deleteText = (TextView) convertView.findViewById(R.id.txt_del);
					replyHolder.forbidText= (TextView) convertView.findViewById(R.id.txt_forbid);
					convertView.setTag(replyHolder);
				} else {
					replyHolder = (PostItemHolder) convertView.getTag();
				}
				bindReplyItem(replyHolder, pos);
			}

			return convertView;
		}

		// Binds the header row: title badges and topics, follow button, like count, author, HTML
		// content with emoticons, images, and the action buttons whose visibility depends on
		// authorship and the can* flags.
		private void bindPostItem(final PostItemHolder holder, int position) {
			// Returns quietly when the position is past the end of items, for example after items
			// was cleared before the adapter was notified.
			if (items == null || items.size() < position + 1) return;

			final Post post = (Post) items.get(position);
			
			if (post == null) {
				return;
			}
			// The separator only shows when at least one reply follows the post.
			if (items.size() == 1) {
				holder.separatorView.setVisibility(View.GONE);
			} else {
				holder.separatorView.setVisibility(View.VISIBLE);
			}
			// The hot badge is passed only when the post is neither top nor best, so hotest never
			// adds a badge next to those two.
			ForumPostListFragment.applyTitleTags(VFansTopicDetailActivity.this, holder.titleText, post.title, post.topest == 1, post.best == 1, post.recommend==1, false, post.topest!=1&&post.best!=1&&post.hotest==1, post.referenceResourceFlag==1);
			TopicSpanHelper.appendTopics(context, holder.titleText, post.topics);
			// -1 uses INVISIBLE rather than GONE, so the button keeps its space until the relation
			// is known. Its state is set only by loadUserRelation and toggleFollow, never from the
			// post itself.
			if (followState == 0) {
				holder.attendText.setVisibility(View.VISIBLE);
				holder.attendText.setTextColor(0xffffffff);
				holder.attendText.setBackgroundResource(R.drawable.topic_detail_attend_bg);
				// setCompoundDrawables draws nothing without bounds, so each drawable is first
				// bounded to its intrinsic minimum size; the same pattern is used for every icon
				// in this file.
				android.graphics.drawable.Drawable drawable = getResources().getDrawable(R.drawable.homepage_follow1);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.attendText.setCompoundDrawables(drawable, null, null, null);
				holder.attendText.setText("关注");
			} else if (followState == 1) {
				holder.attendText.setBackgroundResource(R.drawable.topic_detail_attend_bg1);
				holder.attendText.setTextColor(0xffddc4a2);
				holder.attendText.setVisibility(View.VISIBLE);
				if (attendedState == 1)
				{
					android.graphics.drawable.Drawable drawable = getResources().getDrawable(R.drawable.commutative);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					holder.attendText.setCompoundDrawables(drawable, null, null, null);
				} else {
					holder.attendText.setCompoundDrawables(null, null, null, null);
				}
				holder.attendText.setText("已关注");
			} else {
				holder.attendText.setVisibility(View.INVISIBLE);
			}

			// From ten thousand up, the count is shown in units of ten thousand with one decimal
			// and the R.string.wan unit: 12345 becomes 1.2345, formatted as 1.2 plus the unit.
			// Smaller counts are shown as they are.
			if (post.lightCounts >= 10000) {
				float count = post.lightCounts / 10000f;				
				DecimalFormat decimalFormat = new DecimalFormat("##0.0");
				String str = decimalFormat.format(count)+VFansTopicDetailActivity.this.getResources().getString(R.string.wan);
				holder.likeText.setText(str);
			} else {
				holder.likeText.setText(String.valueOf(post.lightCounts));
			}

			// authorId also controls the delete button below and the delete entry in the top menu,
			// both of which compare it with the signed-in user's id.
			if (post.user != null) {
				authorId = post.user.getUserId();
			}
			
			holder.attendText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleFollow();
				}
			});

			bindUser(holder, post.user);

			holder.timeText.setText(DateFormatUtils.formatRelativeDate(post.publishTime, new boolean[] { true }));
			if (!StringUtil.isEmpty(post.parsedContent)) {
				holder.contentText.setVisibility(View.VISIBLE);
				// The content is first rendered as HTML, then the resulting text is run through
				// the emoticon converter; the boolean says whether the author has permission item
				// codes. A null or empty spannable leaves the HTML text in place.
				McLauncherUtil.setHtmlText(holder.contentText, post.parsedContent);
				SpannableString spannableString = EmoticonManager.getInstance().toSpannable(VFansTopicDetailActivity.this, holder.contentText.getText(), post.user != null && !TextUtils.isEmpty(post.user.permItemCodeStr));
				if (spannableString != null && spannableString.length() > 0) {
					holder.contentText.setText(spannableString);
				}
			} else {
				holder.contentText.setVisibility(View.GONE);
			}

			// A long press opens the copy popup with the displayed text; returning true consumes
			// the event.
			holder.contentText.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if (v instanceof TextView) {
						TextView txt = (TextView) v;

						if (txt != null && txt.getText() != null) {
							String s = txt.getText().toString();
							TopicDetailActivity.showCopyPopup(VFansTopicDetailActivity.this, v, s);
						}
					}
					return true;
				}
			});

			// Post images are stacked as separate views in imageLayout, while replies use a grid.
			// The layout is emptied when there are no images because the row view may be recycled
			// from one that had some.
			if (post.imageList != null && post.imageList.size() > 0) {
				holder.imageLayout.setVisibility(View.VISIBLE);
				bindImages(holder.imageLayout, post.imageList, true);
			} else {
				holder.imageLayout.setVisibility(View.GONE);
				holder.imageLayout.removeAllViews();
			}

			// Liking requires a login. The scale animation starts right away, whatever the server
			// answers, while the count changes only after a successful response.
			holder.likeText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {
					if (!MyApplication.getInstance().isLoggedIn()) {
						McLauncherUtil.gotoLogin(VFansTopicDetailActivity.this, getResources().getString(R.string.comment_need_login_tips),
								"M社-粉丝圈");
						return;
					}

					ServiceRegistry.getCacheStore().getCommentsByIds(postId, new ValueCallback2<ApiResponse>() {
						@Override
						public boolean isCancelled() {
							return isFinishing();
						}

						@Override
						public void onSuccess2(ApiResponse apiReponse) {
							if (isFinishing())
								return;
							if (apiReponse != null && apiReponse.isSuccess()) {
								// The count is raised locally, so the number moves without
								// reloading; the green icon and color mark the liked state until
								// the row is bound again.
								post.lightCounts++;
								holder.likeText.setText(String.valueOf(post.lightCounts));
								android.graphics.drawable.Drawable drawable = getResources().getDrawable(R.drawable.community_like_green);
								drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
								holder.likeText.setCompoundDrawables(drawable, null, null, null);
								holder.likeText.setTextColor(getResources().getColor(R.color.green));
							}
						}

						@Override
						public void onFailure(int statusCode, String error) {
							if (isFinishing())
								return;
							ToastUtil.showToast(VFansTopicDetailActivity.this, error);
						}
					}, new long[0]);

					v.startAnimation(AnimationUtils.loadAnimation(VFansTopicDetailActivity.this, R.anim.scale_out));
				}
			});

			holder.reportText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!MyApplication.getInstance().isLoggedIn()) {
						McLauncherUtil.gotoLogin(VFansTopicDetailActivity.this, getResources().getString(R.string.comment_need_login_tips),
								"M社-粉丝圈");
						return;
					}

					// Reports the whole post; reply rows add a commentId extra when opening the
					// same screen.
					Intent intent = new Intent(context, CommunityReportActivity.class);
					intent.putExtra("postId", postId);
					startActivity(intent);
				}
			});
			
			// Delete is offered to the author and to users whose roles granted delete_tie; when OK
			// is pressed, showDeleteDialog checks both again to pick the API.
			if(authorId == MyApplication.getInstance().getSsoUserId() || canDeletePost){
				holder.deleteText.setVisibility(View.VISIBLE);
				holder.deleteText.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showDeleteDialog(0, null);
					}
				});
			}else{
			    holder.deleteText.setVisibility(View.GONE);
			}
			
			// All four moderator buttons are hidden first because the row may be recycled; each
			// flag below makes only its own button visible again.
			holder.postForbidText.setVisibility(View.GONE);
			holder.bestText.setVisibility(View.GONE);
			holder.lockText.setVisibility(View.GONE);
			holder.topText.setVisibility(View.GONE);
			
			//禁言主贴
			if(canForbid){
				if(post.forbid==1){
					holder.postForbidText.setText("已禁言");
				}else{
					holder.postForbidText.setText("禁言");
				}
				holder.postForbidText.setVisibility(View.VISIBLE);
				holder.postForbidText.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(final View view) {
						// Without reasons loaded, the tap only fetches them again, so a second tap
						// is needed to open the dialog.
						if(forbidReasons!=null){
							if(forbidDialog == null && post.user!=null){
								forbidDialog = new ForbidDialog(VFansTopicDetailActivity.this, forbidReasons, new ForbidDialog.OnForbidListener() {
									
									@Override
									public void onForbidResult(int code) {
										if(code == 200){
											((TextView)view).setText("已禁言");
										}
									}
								});
							}
							
							if(post.user!=null){
								// Points the shared dialog at the post id and its author before
								// showing it; the null check above means a post without a user
								// opens nothing.
								forbidDialog.reset(post.id, post.user.getUserId());
								forbidDialog.show();
							}
						}else{
							loadForbidWords();
						}
					}
				});
			}
			
			
			//加精
			if(canBest){
				// The label reflects post.best at bind time. After a successful tap it is flipped
				// by comparing its current text, because post.best itself is not changed here.
				if(post.best==1){
					holder.bestText.setText("已加精");
				}else{
					holder.bestText.setText("加精");
				}
				holder.bestText.setVisibility(View.VISIBLE);
				holder.bestText.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(final View view) {
						// The same bestComments call is sent whichever state the label shows; a
						// 200 code flips the label, and any non-empty server message is shown as a
						// toast.
						ServiceRegistry.getCacheStore().bestComments(String.valueOf(post.id), new ValueCallback2<BaseRespone>() {
							@Override
							public boolean isCancelled() {
								return isFinishing();
							}

							@Override
							public void onSuccess2(BaseRespone baseRespone) {
								if (isFinishing())
									return;
								if (baseRespone != null ) {
									if(baseRespone.getCode() == 200){
										if(((TextView)view).getText().toString().equals("加精")){
											((TextView)view).setText("已加精");
										}else{
											((TextView)view).setText("加精");
										}
									}
									if(!StringUtil.isEmpty(baseRespone.getMsg())){
										ToastUtil.showToast(getApplicationContext(), baseRespone.getMsg());
									}
								}
							}

							@Override
							public void onFailure(int statusCode, String error) {
								if (isFinishing())
									return;
								if(!StringUtil.isEmpty(error)){
									ToastUtil.showToast(getApplicationContext(), error);
								}
							}
						});
					}
				});
			}
			
			//锁定
			if(canLock){
				// The lock button follows the pattern of the best button: the label comes from
				// lockStatus, the same lockComments call is sent in both states, a 200 code flips
				// the text, and the server message is always shown.
				if(post.lockStatus==1){
					holder.lockText.setText("已锁定");
				}else{
					holder.lockText.setText("锁定");
				}
				holder.lockText.setVisibility(View.VISIBLE);
				holder.lockText.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(final View view) {
						ServiceRegistry.getCacheStore().lockComments(String.valueOf(post.id), new ValueCallback2<BaseRespone>() {
							@Override
							public boolean isCancelled() {
								return isFinishing();
							}

							@Override
							public void onSuccess2(BaseRespone apiReponse) {
								if (isFinishing())
									return;
								if (apiReponse != null ) {
									if(apiReponse.getCode() == 200){
										if(((TextView)view).getText().toString().equals("锁定")){
											((TextView)view).setText("已锁定");
										}else{
											((TextView)view).setText("锁定");
										}
									}
									ToastUtil.showToast(getApplicationContext(), apiReponse.getMsg());
								}
							}

							@Override
							public void onFailure(int statusCode, String error) {
								if (isFinishing())
									return;
								if(!StringUtil.isEmpty(error)){
									ToastUtil.showToast(getApplicationContext(), error);
								}
							}
						});
					}
				});
			}
			
			//置顶
			if(canTopest){
				// The top button works the same way with post.topest and topComments; only the
				// label changes locally, so the badges in the title stay as they are until the
				// next load.
				if(post.topest==1){
					holder.topText.setText("已置顶");
				}else{
					holder.topText.setText("置顶");
				}
				holder.topText.setVisibility(View.VISIBLE);
				holder.topText.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(final View view) {
						ServiceRegistry.getCacheStore().topComments(String.valueOf(post.id), new ValueCallback2<BaseRespone>() {
							@Override
							public boolean isCancelled() {
								return isFinishing();
							}

							@Override
							public void onSuccess2(BaseRespone apiReponse) {
								if (isFinishing())
									return;
								if (apiReponse != null ) {
									if(apiReponse.getCode() == 200){
										if(((TextView)view).getText().toString().equals("置顶")){
											((TextView)view).setText("已置顶");
										}else{
											((TextView)view).setText("置顶");
										}
									}
									ToastUtil.showToast(getApplicationContext(), apiReponse.getMsg());
								}
							}

							@Override
							public void onFailure(int statusCode, String error) {
								if (isFinishing())
									return;
								if(!StringUtil.isEmpty(error)){
									ToastUtil.showToast(getApplicationContext(), error);
								}
							}
						});
					}
				});
			}
			
		}

		// Binds a reply row: either the removed-reply placeholder or the content and image grid
		// and the quoted comment, then the author, time and the reply, report, delete and forbid
		// buttons.
		private void bindReplyItem(ItemHolder replyHolder, int position) {
			if (items == null || items.size() < position + 1) return;

			Object reply = items.get(position);
			// A Post that a later page appended again lands here with the reply layout; this
			// return leaves its row unbound.
			if (reply != null && reply instanceof Post) {
				return;
			}

			reply = (PostReply) items.get(position);
			
			if (reply == null) {
				return;
			}

			final PostReply r = (PostReply) reply;
			
			// Status 1 marks a reply removed for a violation: only the placeholder text shows and
			// the images and quote are hidden, while the author, time and buttons are still bound
			// below.
			if(r.status==1){
				replyHolder.contentText.setVisibility(View.VISIBLE);
				replyHolder.contentText.setText("==该帖因违规已被删除==");
				replyHolder.contentText.setTextColor(0xffbe9574);
				replyHolder.imageGrid.setVisibility(View.GONE);
				replyHolder.quoteView.setVisibility(View.GONE);
			}else{
				// The normal text color is restored because a recycled view may still carry the
				// color of a removed reply.
				replyHolder.contentText.setTextColor(0xff724719);
				if (!StringUtil.isEmpty(r.content)) {
					replyHolder.contentText.setVisibility(View.VISIBLE);
					McLauncherUtil.setHtmlText(replyHolder.contentText, r.parsedContent);
					SpannableString spannableString = EmoticonManager.getInstance().toSpannable(VFansTopicDetailActivity.this, replyHolder.contentText.getText(), r.user != null && !TextUtils.isEmpty(r.user.permItemCodeStr));
					if (spannableString != null && spannableString.length() > 0) {
						replyHolder.contentText.setText(spannableString);
					}
				} else {
					replyHolder.contentText.setVisibility(View.GONE);
				}

				if (r.imageList != null && r.imageList.size() > 0) {
					replyHolder.imageGrid.setVisibility(View.VISIBLE);
					bindReplyImages(replyHolder, r.imageList);
				} else {
					replyHolder.imageGrid.setVisibility(View.GONE);
				}

				// beComment is the reply being answered, shown as a quote. Its name comes from
				// beUser, and a missing name is set to empty text so a recycled view shows no
				// stale name.
				if (r.beComment != null) {
					replyHolder.quoteView.setVisibility(View.VISIBLE);

					final PostReply quote = r.beComment;
					if (r.beUser != null) {
						if (!StringUtil.isEmpty(r.beUser.getNickName())) {
							replyHolder.quoteName.setText(r.beUser.getNickName());
						} else {
							replyHolder.quoteName.setText("");
						}
					} else {
						replyHolder.quoteName.setText("");
					}

					// floorCount is the quoted reply's floor number, placed into the
					// posted-on-floor label.
					replyHolder.quoteFloor.setText(String.format("发表于%d楼", quote.floorCount));

					if(quote.status==1){
						replyHolder.quoteContent.setVisibility(View.VISIBLE);
						replyHolder.quoteContent.setText("==该帖因违规已被删除==");
						replyHolder.quoteImageLayout.setVisibility(View.GONE);
					}else{
						if (!StringUtil.isEmpty(quote.content)) {
							McLauncherUtil.setHtmlText(replyHolder.quoteContent, quote.parsedContent);
							SpannableString spannableString = EmoticonManager.getInstance().toSpannableAll(VFansTopicDetailActivity.this, replyHolder.quoteContent.getText(), r.beUser != null && !TextUtils.isEmpty(r.beUser.permItemCodeStr));
							if (spannableString != null && spannableString.length() > 0) {
								replyHolder.quoteContent.setText(spannableString);
							}
							replyHolder.quoteContent.setVisibility(View.VISIBLE);
						} else {
							replyHolder.quoteContent.setVisibility(View.GONE);
						}

						// Only the first quoted image is shown as a thumbnail; tapping it opens
						// the viewer at position 1 with all of the quote's images.
						if (quote.imageList != null && quote.imageList.size() > 0) {
							replyHolder.quoteImageLayout.setVisibility(View.VISIBLE);
							OnClickListener listener = new OnClickListener() {

								@Override
								public void onClick(View v) {
									openImageViewer(1, McLauncherUtil.toImageItems(quote.imageList));
								}
							};
							replyHolder.quoteImage.setOnClickListener(listener);
							if (!StringUtil.isEmpty(quote.imageList.get(0).smallImageUrl)) {
								ImageLoader.displayWithOptions(VFansTopicDetailActivity.this, quote.imageList.get(0).smallImageUrl, replyHolder.quoteImage, false, null,
										null, VFansTopicDetailActivity.this.getResources().getDrawable(R.drawable.community_be_comment_default_pic), null);
							}
						} else {
							replyHolder.quoteImageLayout.setVisibility(View.GONE);
						}
					}
					replyHolder.quoteTime.setText(DateFormatUtils.formatRelativeDate(quote.publishTime, new boolean[] { true }));
				} else {
					replyHolder.quoteView.setVisibility(View.GONE);
				}
			}

			replyHolder.contentText.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if (v instanceof TextView) {
						TextView txt = (TextView) v;

						if (txt != null && txt.getText() != null) {
							String s = txt.getText().toString();
							TopicDetailActivity.showCopyPopup(VFansTopicDetailActivity.this, v, s);
						}
					}
					return true;
				}
			});

			replyHolder.timeText.setText(DateFormatUtils.formatRelativeDate(r.publishTime, new boolean[] { true }));
			bindUser(replyHolder, r.user);

			// The reply button sets replyCommentId for publishComment and, through
			// startWriteComment, replyTargetId for the permission check. It only clears the field
			// and changes its hint; it does not focus the field or open the keyboard.
			replyHolder.replyText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					replyCommentId = r.commentId;
					if (r.user != null) {
						startWriteComment(r.user.getUserId(), r.user.getNickName());
					}
				}
			});

			replyHolder.reportText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!MyApplication.getInstance().isLoggedIn()) {
						McLauncherUtil.gotoLogin(VFansTopicDetailActivity.this, getResources().getString(R.string.comment_need_login_tips),
								"M社-粉丝圈");
						return;
					}

					Intent intent = new Intent(VFansTopicDetailActivity.this, CommunityReportActivity.class);
					intent.putExtra("postId", postId);
					intent.putExtra("commentId", r.commentId);
					startActivity(intent);
				}
			});
			
			// Own replies can always be deleted. Users granted delete_tie_comment may delete other
			// replies unless the reply is already removed (status 1).
			if((r.user!=null && r.user.getUserId() == MyApplication.getInstance().getSsoUserId()) || (canDeleteComment && r.status!=1)){
				replyHolder.deleteText.setVisibility(View.VISIBLE);
				replyHolder.deleteText.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showDeleteDialog(1, r);
					}
				});
			}else{
				replyHolder.deleteText.setVisibility(View.GONE);
			}
			
			//禁言回复者
			if(canForbid){
				if(r.forbid==1){
					replyHolder.forbidText.setText("已禁言");
				}else{
					replyHolder.forbidText.setText("禁言");
				}
				replyHolder.forbidText.setVisibility(View.VISIBLE);
				replyHolder.forbidText.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(final View view) {
						if(forbidReasons!=null){
							if(forbidDialog == null){
								forbidDialog = new ForbidDialog(VFansTopicDetailActivity.this, forbidReasons, new ForbidDialog.OnForbidListener() {
									
									@Override
									public void onForbidResult(int code) {
										if(code == 200){
											((TextView)view).setText("已禁言");
										}
									}
								});
							}
							
							if(r.user!=null){
								// Reply forbids pass the reply's tieId and the reply author's id;
								// a reply without a user opens nothing.
								forbidDialog.reset(r.tieId, r.user.getUserId());
								forbidDialog.show();
							}
						}else{
							loadForbidWords();
						}
					}
				});
			}else{
				replyHolder.forbidText.setVisibility(View.GONE);
			}
		}

		// Used by both row types. A null user gets the unknown-user label, an empty signature line
		// and the default avatar.
		private void bindUser(ItemHolder holder, final UserInfo user) {
			if (user == null) {
				holder.nameText.setText("未知用户");
				holder.floorText.setText("");
				holder.profileImage.setImageResource(R.drawable.user_profile_default);
				return;
			}

			if (!StringUtil.isEmpty(user.getNickName())) {
				// The post header styles both the name and the title through
				// applyUserStyleWithExtra, while replies style only the name.
				if (holder instanceof PostItemHolder) {
					UserIconHelper.applyUserStyleWithExtra(context, holder.nameText, ((PostItemHolder) holder).titleText, user, user != null && !TextUtils.isEmpty(user.permItemCodeStr), false, true, true, null);
				} else {
					UserIconHelper.applyUserStyle(context, holder.nameText, user, user != null && !TextUtils.isEmpty(user.permItemCodeStr), false, true, true, null);
				}
				// floorText shows the user's signature in both layouts.
				holder.floorText.setText(user.getSignature());
			} else {
				holder.nameText.setText("");
				holder.floorText.setText("");
			}

			if (!StringUtil.isEmpty(user.getAvatarUrl())) {
				ImageLoader.displayAvatar(VFansTopicDetailActivity.this, user.getAvatarUrl(), holder.profileImage);
			} else {
				holder.profileImage.setImageResource(R.drawable.user_profile_default);
			}
			holder.profileImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					StatisticsUtil.onEvent((Context) VFansTopicDetailActivity.this, "m_user_icon_click", (Map) null);
					startActivity(new Intent(VFansTopicDetailActivity.this, UserHomePageActivity.class).putExtra("userId", user.getUserId()));
				}
			});
			// The auth badge shows only when the auth status is positive and a badge icon URL
			// exists.
			if (user.userAuthStatus>0&&!StringUtil.isEmpty(user.authTypeImgUrl)) {
				holder.authTypeImage.setVisibility(View.VISIBLE);
				ImageLoader.displayImage(VFansTopicDetailActivity.this, user.authTypeImgUrl, holder.authTypeImage);
			}else{
				holder.authTypeImage.setVisibility(View.GONE);
			}
			
		}

		// Adds one inflated image view per usable image, each tagged with its 1-based index for
		// the viewer. Images without a small URL are skipped, but the index still counts them, so
		// tags match positions in the full list that toImageItems gets: with three images and the
		// second unusable, the views carry tags 1 and 3.
		private void bindImages(LinearLayout layout, final List<ImageUrl> images, final boolean fromPost) {

			if (images == null || images.size() < 1) {
				return;
			}

			final int count = images.size();

			// Clearing first keeps a rebound, recycled row from stacking a second copy of the
			// images.
			layout.removeAllViews();

			OnClickListener listener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					openImageViewer(position, McLauncherUtil.toImageItems(images));
				}
			};

			for (int i = 0; i < count; i++) {
				final ImageUrl imageUrl = images.get(i);

				if (imageUrl == null || StringUtil.isEmpty(imageUrl.smallImageUrl)) {
					continue;
				}

				View itemView = inflater.inflate(R.layout.post_detail_img_item, null);
				final ImageView image = (ImageView) itemView.findViewById(R.id.image);
				final ImageView logo = (ImageView) itemView.findViewById(R.id.logo);
				// A .gif suffix on the small URL shows the gif marker on that image.
				if (imageUrl.smallImageUrl.endsWith(".gif")) {
					itemView.findViewById(R.id.gifView).setVisibility(View.VISIBLE);
				} else {
					itemView.findViewById(R.id.gifView).setVisibility(View.GONE);
				}
				image.setBackgroundColor(0xfff6eacf);
				image.setTag(i + 1);
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				image.setOnClickListener(listener);

				// New sizes are written into the ImageUrl itself and flagged scaled, so each image
				// is resized only once across rebinds. Images at least maxImageWidth wide fill the
				// screen minus 22dp (fromPost) or 72dp: on a 1080px screen at density 3, a
				// 1200x900 post image becomes 1014x760. Images between the two bounds take
				// maxImageWidth, capped at the screen minus 72dp, so a 400x300 image becomes
				// 600x450 with the defaults. Narrower images keep their size.
				if (!imageUrl.scaled) {
					if (imageUrl.width >= maxImageWidth) {
						float height = (float) imageUrl.height / imageUrl.width;
						if (fromPost) {
							imageUrl.width = screenWidth - DisplayUtil.dip2px(VFansTopicDetailActivity.this, 22);
						} else {
							imageUrl.width = screenWidth - DisplayUtil.dip2px(VFansTopicDetailActivity.this, 72);
						}
						imageUrl.height = (int) (height * imageUrl.width);
						imageUrl.scaled = true;
					} else if (imageUrl.width < maxImageWidth && imageUrl.width >= minImageWidth) {
						float height = (float) imageUrl.height / imageUrl.width;
						int maxWidth = screenWidth - DisplayUtil.dip2px(VFansTopicDetailActivity.this, 72);
						if (maxImageWidth > maxWidth) {
							imageUrl.width = maxWidth;
						} else {
							imageUrl.width = maxImageWidth;
						}
						imageUrl.height = (int) (height * imageUrl.width);
						imageUrl.scaled = true;
					}
				}

				FrameLayout.LayoutParams params = null;
				// The view is 10dp taller than the scaled image; an image with no known size wraps
				// its content.
				if (imageUrl.width > 0 && imageUrl.height > 0) {
					params = new FrameLayout.LayoutParams(imageUrl.width, imageUrl.height + DisplayUtil.dip2px(VFansTopicDetailActivity.this, 10));
				} else {
					params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				}

				// The placeholder logo and the beige background stay until the load succeeds;
				// after an error both remain.
				logo.setVisibility(View.VISIBLE);
				ImageLoader.displayWithOptions(VFansTopicDetailActivity.this, imageUrl.smallImageUrl, image, false, null, null, null, new ImageLoader.ImageCallback() {

					@Override
					public void onSuccess() {
						logo.setVisibility(View.GONE);
						image.setBackgroundColor(Color.TRANSPARENT);
					}

					@Override
					public void onError() {
					}
				});
				layout.addView(itemView, params);
			}
		}

		// The grid height grows with the image count: 1 to 3 images give 90dp, 4 to 6 give 200dp,
		// 7 or more give 300dp. Taps open the viewer at position+1, matching the 1-based positions
		// used by the post images.
		private void bindReplyImages(ItemHolder holder, final List<ImageUrl> imageList) {
			if (imageList == null || imageList.size() <= 0) {
				return;
			}

			int height = 300;
			if (imageList.size() < 4) {
				height = 90;
			} else if (imageList.size() > 3 && imageList.size() < 7) {
				height = 200;
			}
			ViewGroup.LayoutParams params = holder.imageGrid.getLayoutParams();

			params.height = DisplayUtil.dip2px(context, height);
			holder.imageGrid.setLayoutParams(params);
			// A new adapter is made on every bind; it copies the list into its own ArrayList.
			holder.imageGrid.setAdapter(new ReplyImageAdapter(imageList));
			holder.imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					openImageViewer(position + 1, McLauncherUtil.toImageItems(imageList));
				}
			});
		}

		// Serves one reply's thumbnails, with a gif marker for .gif URLs; cells are recycled
		// through the ImageHolder tag.
		class ReplyImageAdapter extends BaseAdapter {
			ArrayList<ImageUrl> images = new ArrayList<ImageUrl>();

			public ReplyImageAdapter(List<ImageUrl> list) {
				images.addAll(list);
			}

			@Override
			public int getCount() {
				if (images != null) {
					return images.size();
				}
				return 0;
			}

			@Override
			public Object getItem(int position) {
				if (images != null && images.size() > position) {
					return images.get(position);
				}
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.item_community_vfans_reply_image, null);
					ImageHolder holder = new ImageHolder();
					holder.image = (ImageView) convertView.findViewById(R.id.image);
					holder.gifIcon = (ImageView) convertView.findViewById(R.id.gifView);
					convertView.setTag(holder);
				}

				ImageHolder holder = (ImageHolder) convertView.getTag();

				ImageUrl image = images.get(position);
				if (image != null && !StringUtil.isEmpty(image.smallImageUrl)) {
					if (image.smallImageUrl.endsWith(".gif")) {
						holder.gifIcon.setVisibility(View.VISIBLE);
					} else {
						holder.gifIcon.setVisibility(View.GONE);
					}
					ImageLoader.displayWithOptions(VFansTopicDetailActivity.this, image.smallImageUrl, holder.image, false, null, null, null, null);
				}

				return convertView;
			}

			class ImageHolder {
				ImageView image;
				ImageView gifIcon;
			}
		}
	};

	/**
	 * Holds view references for both row layouts; fields a layout lacks stay null, so each binder
	 * touches only the views its own layout provides.
	 */
	class ItemHolder {
		public TextView timeText;
		public TextView nameText;
		public ImageView profileImage;
		public TextView contentText;
		public TextView reportText;
		public TextView replyText;
		public TextView floorText;
		public GridView imageGrid;
		public View quoteView;
		public View quoteImageLayout;
		public TextView quoteName;
		public TextView quoteFloor;
		public TextView quoteTime;
		public TextView quoteContent;
		public ImageView quoteImage;
		public LinearLayout imageLayout;
		public ImageView authTypeImage;//用户认证类型
		public TextView deleteText;
		public TextView forbidText;
	}

	/**
	 * Views that only the post header has: title, follow button, like count, separator and the
	 * moderator buttons.
	 */
	class PostItemHolder extends ItemHolder {
		public TextView titleText;
		public TextView attendText;
		public TextView likeText;
		public View separatorView;
		public TextView bestText;
		public TextView lockText;
		public TextView topText;
		public TextView postForbidText;
	}

	/**
	 * Looks up and wires every view. The global layout listener registered below uses
	 * emoticonPager and emoticonButton, which are assigned after it; this works because the
	 * listener first runs on a layout pass after onCreate returns.
	 */
	private void initViews() {
		findViewById(R.id.top_view).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Made on first tap; the list scrolls to the top only when isDoubleTap reports a
				// second quick tap on the title bar.
				if (rateLimiter == null) {
					rateLimiter = new RateLimiter();
				}
				if (rateLimiter.isDoubleTap()) {
					scrollToTop();
				}
			}
		});

		titleText = (TextView) findViewById(R.id.title);

		commentEdit = (EditText) findViewById(R.id.edt_content);
		publishButton = (TextView) findViewById(R.id.btn_publish);
		publishButton.setOnClickListener(this);
		picButton = findViewById(R.id.btn_pic);
		findViewById(R.id.btn_pic_layout).setOnClickListener(this);
		picNumText = (TextView) findViewById(R.id.pic_num);
		selectedHolder = findViewById(R.id.selected_holder);
		// The image strip stays hidden until showPicturePanel opens it.
		selectedHolder.setVisibility(View.GONE);
		selectedHint = (TextView) findViewById(R.id.selected_hint);

		selectedView = (RecyclerView) findViewById(R.id.selected_view);
		LinearLayoutManager manager = new LinearLayoutManager(this);
		manager.setOrientation(LinearLayoutManager.HORIZONTAL);
		selectedView.setLayoutManager(manager);

		int spacing = DisplayUtil.dip2px(this, 6);
		selectedView.addItemDecoration(new SpaceItemDecoration(spacing));

		// The adapter is only attached to selectedView in showPicturePanel.
		selectedAdapter = new SelectedImageAdapter();

		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		menuButton = (ImageView) findViewById(R.id.top_menu);
		shareMenu = findViewById(R.id.top_menu_share);
		shareMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shareMenu.setVisibility(View.GONE);
			}
		});
		// Toggles the top menu and works out delete visibility again on every tap, because
		// authorId and canDeletePost arrive asynchronously.
		menuButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (shareMenu.getVisibility() == View.GONE) {
					shareMenu.setVisibility(View.VISIBLE);
				} else {
					shareMenu.setVisibility(View.GONE);
				}
				
				deleteLayout.setVisibility((authorId == MyApplication.getInstance().getSsoUserId() || canDeletePost )?View.VISIBLE:View.GONE);
			}
		});

		collectText = (TextView) findViewById(R.id.post_txt_collect);

		collectLayout = findViewById(R.id.post_collect_layout);
		reportLayout = findViewById(R.id.post_report_layout);
		deleteLayout = findViewById(R.id.post_del_layout);
		shareLayout = findViewById(R.id.post_share_layout);

		collectLayout.setOnClickListener(this);
		reportLayout.setOnClickListener(this);
		deleteLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);

		errorTips = (TextView) findViewById(R.id.error_tips);

		refreshView = (PullToRefreshListView) findViewById(R.id.map_list);
		listView = refreshView.getrefreshableView();
		refreshView.setOnRefreshListener(this);
		listView.setOnLoadMoreListener(this);
		listView.setOnScrollListener(this);
		listView.setAdapter(adapter);

		// Any drop of the list height below its last measured value closes the emoticon panel and
		// deselects its button; the new height is then stored for the next comparison.
		commentEdit.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				int height = listView.getHeight();
				if (height < listHeight) {
					emoticonPager.setVisibility(View.GONE);
					emoticonButton.setSelected(false);
				}
				listHeight = height;
			}
		});
		emoticonButton = findViewById(R.id.btn_emoticon);
		emoticonButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				StatisticsUtil.onEvent(context, "emoticon_btn_click", (String) null);
				commentEdit.requestFocus();
				// Selected means the emoticon panel is showing, so a tap then switches back to the
				// keyboard; otherwise it opens the panel.
				if (v.isSelected()) {
					showInputPanel();
				} else {
					showEmoticonPanel();
				}
			}
		});

		emoticonPager = (ViewPager) findViewById(R.id.emoticon_pager);

		emoticonAdapter = new EmoticonPagerAdapter(getSupportFragmentManager(), new EmoticonLayout.EmoticonListener() {
			@Override
			public void onEmoticonSelected(EmoticonGroup type, Emoticon emoticon) {
				try {
					if (emoticon == null || emoticon.name == null) {
						return;
					}
					EditText editor = commentEdit;
					int cursor = editor.getSelectionStart();
					// An emoticon is inserted at the cursor as its code, the group and emoticon
					// names joined in brackets, such as [g_smile], turned into a spannable first;
					// a null or empty spannable inserts nothing.
					String name = String.format("[%s_%s]", type.name, emoticon.name);
					SpannableString sp = EmoticonManager.getInstance().toSpannableAll(context, name, MyApplication.getInstance().isVip());
					if (sp != null && sp.length() > 0) {
						Editable edit = editor.getText();
						edit.replace(cursor, cursor, sp, 0, sp.length());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Only long presses are handled: if the character before the cursor is ], everything
			// from the last [ before the cursor up to the cursor is deleted as one emoticon,
			// otherwise one character. With hi[a_b] and the cursor at 7, the range 2 to 7 goes,
			// leaving hi. Short presses return false without editing.
			@Override
			public boolean onBackspace(boolean longClick) {
				if (!longClick) {
					return false;
				}
				try {
					EditText editText = commentEdit;
					int cursor = editText.getSelectionStart();

					String content = editText.getText().toString();
					String substring = content;
					if (cursor < content.length()) {
						substring = content.substring(0, cursor);
					}
					boolean patternDetected = false;
					// The cursor > 0 test keeps substring from being called with -1 when the
					// cursor is at the start.
					if (cursor > 0 && "]".equals(content.substring(cursor - 1, cursor))) {
						// 检查是否匹配表情组合pattern: [gid_eid]
						int groupCursor = substring.lastIndexOf("[");
						if (groupCursor >= 0 && groupCursor < cursor) {
							// 表情found, 删除它
							patternDetected = true;
							Editable edit = editText.getText();
							edit.delete(groupCursor, cursor);
						}
					}

					if (!patternDetected && cursor > 0) {
						// 找不到pattern, 选择缺省的删除
						Editable edit = editText.getText();
						edit.delete(cursor - 1, cursor);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		});
		emoticonPager.setAdapter(emoticonAdapter);
	}

	public void showKeyboard(EditText edit) {
		if (edit == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edit, 0);
	}

	/**
	 * Handles the publish and picture buttons and the four top-menu entries; each account action
	 * checks the login first and opens the login screen instead when needed.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_publish:
			StatisticsUtil.onEvent((Context) this, "vfan_reply_click", (Map) null);
			if (!MyApplication.getInstance().isLoggedIn()) {
				McLauncherUtil.gotoLogin(VFansTopicDetailActivity.this, getResources().getString(R.string.comment_need_login_tips),
						"M社-粉丝圈");
				return;
			}
			submitComment();
			break;
		case R.id.btn_pic_layout:
			// With no images yet, the picture button opens the camera or album sheet; otherwise it
			// switches between the image strip and the keyboard, picButton being selected while
			// the strip shows.
			if (selectedPaths.size() == 0) {
				showImageSheet();
			} else if (picButton.isSelected()) {
				showInputPanel();
			} else {
				showPicturePanel();
			}
			break;
		case R.id.post_collect_layout:
			if (!MyApplication.getInstance().isLoggedIn()) {
				McLauncherUtil.gotoLogin(VFansTopicDetailActivity.this, getResources().getString(R.string.comment_need_login_tips),
						"M社-粉丝圈");
				return;
			}

			// collected comes from the last page load or the last toggle and picks the request:
			// getFavorites when collected, getRecommendedList otherwise. Only a successful
			// response flips the state and the menu label.
			if (collected) {
				ServiceRegistry.getCacheStore().getFavorites(postId, new ValueCallback2<ApiResponse>() {
					@Override
					public boolean isCancelled() {
						return isFinishing();
					}

					@Override
					public void onSuccess2(ApiResponse apiReponse) {
						if (isFinishing())
							return;
						if (apiReponse.isSuccess()) {
							updateCollectState(false);
							ToastUtil.showToast(getApplicationContext(), "取消收藏成功");
						} else {
							ToastUtil.showToast(VFansTopicDetailActivity.this, apiReponse.getMsg());
						}
					}

					@Override
					public void onFailure(int statusCode, String error) {
						if (isFinishing())
							return;
						ToastUtil.showToast(VFansTopicDetailActivity.this, error);
					}
				});
			} else {
				ServiceRegistry.getCacheStore().getRecommendedList(postId, new ValueCallback2<ApiResponse>() {
					@Override
					public boolean isCancelled() {
						return isFinishing();
					}

					@Override
					public void onSuccess2(ApiResponse apiReponse) {
						if (isFinishing())
							return;
						if (apiReponse.isSuccess()) {
							updateCollectState(true);
							ToastUtil.showToast(getApplicationContext(), "收藏成功");
						} else {
							ToastUtil.showToast(VFansTopicDetailActivity.this, apiReponse.getMsg());
						}
					}

					@Override
					public void onFailure(int statusCode, String error) {
						if (isFinishing())
							return;
						ToastUtil.showToast(VFansTopicDetailActivity.this, error);
					}
				});
			}

			// The menu closes at once, before either request answers.
			shareMenu.setVisibility(View.GONE);
			break;
		case R.id.post_share_layout:
			shareMenu.setVisibility(View.GONE);
			sharePost();
			break;
		case R.id.post_report_layout:
			if (!MyApplication.getInstance().isLoggedIn()) {
				McLauncherUtil.gotoLogin(VFansTopicDetailActivity.this, getResources().getString(R.string.comment_need_login_tips),
						"M社-粉丝圈");
				return;
			}
			intent = new Intent(VFansTopicDetailActivity.this, CommunityReportActivity.class);
			intent.putExtra("postId", postId);
			startActivity(intent);
			shareMenu.setVisibility(View.GONE);
			break;
		case R.id.post_del_layout:
			if (!MyApplication.getInstance().isLoggedIn()) {
				McLauncherUtil.gotoLogin(VFansTopicDetailActivity.this, getResources().getString(R.string.comment_need_login_tips),
						"M社-粉丝圈");
				return;
			}
			shareMenu.setVisibility(View.GONE);
			showDeleteDialog(0, null);
			break;
		default:
			break;
		}
	}

	/**
	 * When post is still null, this tap only fetches it into post through fetchPostDetail; no
	 * share screen opens until a later tap.
	 */
	private void sharePost() {
		if (post != null) {
			sharePostEntity(post);
		} else {
			fetchPostDetail();
		}
	}

	/**
	 * Builds the share entity: the title with a fixed prefix, the share URL with {id} replaced by
	 * the post id, the first image's small URL (or its full URL when the small one is empty) with
	 * the image host prepended when it does not start with http, a fixed default image when there
	 * is none, and blankContent as the text.
	 */
	private void sharePostEntity(Post post) {
		if (post != null) {
			ShareEntity entity = new ShareEntity();
			entity.setTitle("粉丝圈-" + post.title);
			entity.setTagUrl(Constant.POST_SHARE_URL.replace("{id}", "" + post.id));
			String shareImageUrl = null;
			if (post.imageList != null && post.imageList.size() > 0) {
				ImageUrl imageUrl = post.imageList.get(0);
				if (!StringUtil.isEmpty(imageUrl.smallImageUrl)) {
					shareImageUrl = imageUrl.smallImageUrl;
				} else {
					shareImageUrl = imageUrl.imageUrl;
				}
			}
			if (shareImageUrl != null && !shareImageUrl.startsWith("http")) {
				shareImageUrl = "http://img.gamesite.example" + shareImageUrl;
			}
			if (shareImageUrl != null) {
				entity.setImgUrl(shareImageUrl);
			} else {
				entity.setImgUrl("http://app.gamesite.example/resources/images/img5.jpg"); // 默认图片
			}
			entity.setContent(post.blankContent);
			Intent newIntent = new Intent(VFansTopicDetailActivity.this, SharePlaformActivity.class);
			newIntent.putExtra("ShareEntity", entity);
			startActivity(newIntent);
		}
	}

	/**
	 * Loads the post by itself into post and refreshes forumId, authorId and authorName, fetching
	 * roles if the forum id only now becomes known. Failures are silent, and with no network only
	 * a toast shows.
	 */
	private void fetchPostDetail() {
		if (NetToolUtil.isNetworkAvailable(this)) {
			if (postId > 0) {
				ServiceRegistry.getCacheStore().getPost(postId, new ValueCallback2<ApiResponse<PostDetail>>() {
					@Override
					public boolean isCancelled() {
						return isFinishing();
					}

					@Override
					public void onSuccess2(ApiResponse<PostDetail> currentApiReponse) {
						if (isFinishing())
							return;
						if (currentApiReponse != null && currentApiReponse.getResult() != null) {
							PostDetail detail = currentApiReponse.getResult();
							if (detail != null && detail.tie != null) {
								post = detail.tie;
								if(forumId<=0 && detail.tie.tieba!=null){
									forumId = detail.tie.tieba.id;
									if(forumId>0 && ((MyApplication)getApplication()).isLoggedIn()){
										loadOperationRoles();
									}
								}
								
								if(detail.tie.user!=null){
									authorId = detail.tie.user.getUserId();
									authorName = detail.tie.user.getNickName();
								}
								adapter.notifyDataSetChanged();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, String error) {
					}
				});
			}
		} else {
			ToastUtil.showToast(getApplicationContext(), getString(R.string.connect_net));
		}
	}

	/**
	 * First step of the reply chain. It drops the tap while canSubmit is false and removes line
	 * breaks; when no image is attached, the text must be 2 to 2000 characters. With images, any
	 * text, including none, passes.
	 */
	private void submitComment() {
		if (!canSubmit) {
			// The wait toast only appears for a positive post id; either way the tap is dropped.
			if (postId > 0) {
				ToastUtil.showToast(context, "正在回帖中，请稍候...");
			}
			return;
		}
		StatisticsUtil.onEvent((Context) this, "vfans_addcomment", (String) null);
		if (commentEdit.getText() != null) {
			commentText = commentEdit.getText().toString();
		}
		commentText = ContributeHelper.removeLineBreaks(commentText);
		if (selectedPaths.size() < 1) {
			if (StringUtil.isEmpty(commentText) || commentText.length() < 2) {
				ToastUtil.showToast(getApplicationContext(), "请输入回复内容至少2个字或上传图片");
				return;
			}
			if (commentText.length() > 2000) {
				ToastUtil.showToast(VFansTopicDetailActivity.this, "内容不能大于2000个字");
				return;
			}
		}

		// Cleared before the async steps start, so repeated taps during the chain are caught by
		// the check above.
		canSubmit = false;
		hideKeyboard();
		checkCommentPermission();
	}

	/**
	 * Asks the server whether this user may reply to replyTargetId on this post and keeps the
	 * result in canComment, because uploadImages and postComment read its fields. Code 1 continues
	 * to the upload (when images are chosen) or straight to publishing; any other code shows
	 * canSubmitMsg and allows submitting again.
	 */
	private void checkCommentPermission() {
		// context is null after onDestroy, so the chain does not start on a destroyed activity.
		if (context == null) {
			return;
		}
		ServiceRegistry.getCacheStore().getPostCanComment(postId, replyTargetId, new ValueCallback2<ApiResponse<PostCanComment>>() {
			@Override
			public boolean isCancelled() {
				return isFinishing();
			}

			@Override
			public void onSuccess2(ApiResponse<PostCanComment> apiReponse) {
				if (isFinishing())
					return;

				if (apiReponse.isSuccess() && apiReponse.getResult() != null) {
					canComment = apiReponse.getResult();
					if (apiReponse.getResult().canSubmitCode == 1) {
						if (selectedPaths.size() > 0) {
							uploadImages(selectedPaths);
						} else {
							postComment();
						}
					} else {
						canSubmit = true;
						ToastUtil.showToast(getApplicationContext(), apiReponse.getResult().canSubmitMsg);
					}
				} else {
					canSubmit = true;
					ToastUtil.showToast(getApplicationContext(), apiReponse.getMsg());
				}
			}

			@Override
			public void onFailure(int statusCode, String error) {
				if (context != null && !isFinishing()) {
					canSubmit = true;
					ToastUtil.showToast(getApplicationContext(), error);
				}
			}
		});
	}

    /**
     * Uploads the chosen images, then stores the returned items in uploadedImages before
     * publishing; isTiePrevious comes from the permission check, so canComment must be set first.
     * A failure allows submitting again and shows the error.
     */
    private void uploadImages(ArrayList<String> selectedPaths){
        if (context == null || selectedPaths == null || selectedPaths.size() == 0) return;
        ServiceRegistry.getCacheStore().uploadImages(canComment.isTiePrevious, 800, 4, selectedPaths, null, new ValueCallback2<ContributeUploadImagesResult>() {
            @Override
            public boolean isCancelled() { return isFinishing(); }

            @Override
            public void onSuccess2(ContributeUploadImagesResult result) {
				if (context == null || isFinishing()) {
                    return;
                }
                uploadedImages = result.getDataItems();
                postComment();
            }

            @Override
            public void onFailure(int statusCode, String error) {
				if (context == null || isFinishing()) {
                    return;
                }
                canSubmit = true;
                ToastUtil.showToast(context, error);
            }
        });

    }



	/**
	 * Last step: publishes with the text, the token and the uploaded images. On success it clears
	 * the images, text and panels and reloads from page 1 with refreshToBottom true, so the list
	 * ends up on its last loaded row.
	 */
	private void postComment() {
		// With no text and an empty upload list there is nothing to send, so submission is simply
		// allowed again.
		if (StringUtil.isEmpty(commentText) && uploadedImages != null && uploadedImages.size() < 1) {
			canSubmit = true;
			return;
		}
		if (NetToolUtil.isNetworkAvailable(this)) {
			// canComment.selbezoToken comes from the most recent checkCanComment result.
			// replyCommentId is passed as the extra id. It is -1 unless a comment's reply button
			// was tapped or a commentId came in the intent.
			ServiceRegistry.getCacheStore().publishComment(2, postId, commentText, canComment.selbezoToken, uploadedImages, new ValueCallback2<ApiResponse<CommentId>>() {
				@Override
				public boolean isCancelled() {
					return isFinishing();
				}

				@Override
				public void onSuccess2(ApiResponse<CommentId> apiReponse) {
					if (isFinishing())
						return;

					StatisticsUtil.onEvent((Context) VFansTopicDetailActivity.this, "vfans_addcomment_success", (String) null);

					canSubmit = true;
					if (apiReponse.isSuccess()) {
						ToastUtil.showToast(getApplicationContext(), apiReponse.getMsg());
						if (uploadedImages != null) {
							uploadedImages.clear();
						}

						if (selectedPaths != null) {
							selectedPaths.clear();
						}

						hideKeyboard();
						commentEdit.setText("");
						showInputPanel();
						// hasMore and pageIndex are reset and items is emptied so loadPosts starts
						// from the first page; handlePostResponse then refills items.
						hasMore = true;
						items.clear();
						if (items.size() <= 20 + 1) {
							pageIndex = 1;
						}
						loadPosts(true);
					} else {
						ToastUtil.showToast(getApplicationContext(), apiReponse.getMsg());
					}
				}

				@Override
				public void onFailure(int statusCode, String error) {
					if (context != null && !isFinishing()) {
						canSubmit = true;
						ToastUtil.showToast(getApplicationContext(), error);
					}
				}
			}, new long[] { replyCommentId });
		} else {
			canSubmit = true;
			ToastUtil.showToast(getApplicationContext(), getString(R.string.connect_net));
		}
	}

	/**
	 * Prepares a reply to another user: a login is required, then replyTargetId changes, the field
	 * is cleared and the hint names the user, or shows a bare reply hint when the name is empty.
	 */
	private void startWriteComment(long userId, String name) {
		if (!MyApplication.getInstance().isLoggedIn()) {
			McLauncherUtil.gotoLogin(VFansTopicDetailActivity.this, getResources().getString(R.string.comment_need_login_tips),
					"M社-粉丝圈");
			return;
		}
		replyTargetId = userId;
		commentEdit.setText("");
		if (!StringUtil.isEmpty(name)) {
			commentEdit.setHint(String.format("回复%s", name));
		} else {
			commentEdit.setHint("回复");
		}
	}

	/**
	 * The loading views are looked up on first use; a linear interpolator keeps the loading
	 * animation at a constant speed.
	 */
	public void showLoading() {
		if (loadingView == null) {
			loadingView = findViewById(R.id.loading);
			loadingImage = (ImageView) findViewById(R.id.img);
		}

		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);

			Animation anim = AnimationUtils.loadAnimation(this, R.anim.round_loading);
			anim.setInterpolator(new LinearInterpolator());
			loadingImage.startAnimation(anim);
		}
	}

	/**
	 * Acts only while the view is visible, so repeated calls do nothing.
	 */
	public void hideLoading() {
		if (loadingView != null) {
			if (loadingView.getVisibility() == View.VISIBLE) {
				loadingView.setVisibility(View.GONE);
				loadingImage.clearAnimation();
			}
		}
	}

	/**
	 * Requests page pageIndex. With hasMore false it only shows a no-more toast and ends the
	 * refresh and load-more indicators; a negative id stops with a toast.
	 */
	private void loadPosts(final boolean refreshToBottom) {
		if (!hasMore) {
			ToastUtil.showToast(getApplicationContext(), R.string.no_more_data);
			listView.resetLoading();
			refreshView.onRefreshComplete();
			return;
		}

		if (postId < 0) {
			ToastUtil.showToast(getApplicationContext(), "帖子不存在");
			return;
		}

		if (NetToolUtil.isNetworkAvailable(this)) {
			ServiceRegistry.getCacheStore().getPostDetail(postId, pageIndex, true, new ValueCallback2<ApiResponse<PostDetail>>() {
				@Override
				public boolean isCancelled() {
					return isFinishing();
				}

				@Override
				public void onSuccess2(ApiResponse<PostDetail> apiReponse) {
					if (isFinishing())
						return;

					hideLoading();
					listView.resetLoading();
					refreshView.onRefreshComplete();

					handlePostResponse(apiReponse);

					// After handlePostResponse has appended the page, items.size() - 1 is the last
					// row, which gets selected when a publish asked for it.
					if (refreshToBottom) {
						listView.setSelection(items.size() - 1);
					}

					errorTips.setVisibility(View.GONE);
					menuButton.setVisibility(View.VISIBLE);
				}

				@Override
				public void onFailure(int statusCode, String error) {
					if (isFinishing())
						return;

					hideLoading();
					refreshView.onRefreshComplete();
					// A failure sets hasMore false, so later load-more attempts only show the
					// no-more toast until onRefresh or a publish resets it; the error goes into
					// errorTips and the menu is hidden.
					hasMore = false;
					ToastUtil.showToast(getApplicationContext(), error);
					errorTips.setVisibility(View.VISIBLE);
					errorTips.setText(error);
					menuButton.setVisibility(View.GONE);
				}
			});
		} else {
			ToastUtil.showToast(getApplicationContext(), getString(R.string.connect_net));
		}
	}

	/**
	 * Keeps collected and the menu entry's icon and label in step; page loads and successful
	 * collect toggles call it.
	 */
	private void updateCollectState(boolean collected) {
		if (collected) {
			this.collected = true;
			android.graphics.drawable.Drawable drawable = getResources().getDrawable(R.drawable.post_uncollect);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			collectText.setCompoundDrawables(drawable, null, null, null);
			collectText.setText("取消收藏");
		} else {
			this.collected = false;
			android.graphics.drawable.Drawable drawable = getResources().getDrawable(R.drawable.post_collect);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			collectText.setCompoundDrawables(drawable, null, null, null);
			collectText.setText("收藏主题");
		}
	}

	/**
	 * Request code 0 returns from the album picker or the preview screen with the full new list
	 * under filelist; code 2 is the camera. In both cases the keyboard comes back when no image is
	 * left.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 0:
			if (data != null) {
				Bundle bundle = data.getBundleExtra("filelist");
				selectedPaths.clear();
				// The result replaces the selection instead of adding to it, so removals made in
				// the picker or the preview carry over.
				selectedPaths.addAll(bundle.getStringArrayList("filelist"));
				selectedAdapter.notifyDataSetChanged();
				showPicturePanel();
			}
			if (selectedPaths.size() == 0) {
				showInputPanel();
			}
			break;

		case 2:
			if (resultCode == Activity.RESULT_OK) {
				// Same directory and timestamp name that showImageSheet handed to the camera; a
				// photo is added only while fewer than nine are chosen.
				File des = new File(Environment.getExternalStorageDirectory(), "mctools/user/" + cameraFileName);
				if (!des.exists()) {
					ToastUtil.showToast(getApplicationContext(), getString(R.string.file_not_found));
					return;
				}

				if (selectedPaths.size() < 9) {
					selectedPaths.add(des.toString());
					selectedAdapter.notifyDataSetChanged();
				}
				showPicturePanel();
			}
			if (selectedPaths.size() == 0) {
				showInputPanel();
			}
			break;
		}
	}

	/**
	 * Pull to refresh starts again at page 1 and allows paging again; items is cleared right away
	 * and refilled when the page arrives.
	 */
	@Override
	public void onRefresh() {
		pageIndex = 1;
		items.clear();
		hasMore = true;
		loadPosts(false);
	}

	/**
	 * Continues from pageIndex, which handlePostResponse already moved past the last loaded page.
	 */
	@Override
	public void onLoadMore() {
		loadPosts(false);
	}

	/**
	 * State 0 is idle: the title shows the fixed label while the first row is at the top of the
	 * list, and the post title once the list has scrolled past it.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == 0) {
			if (listView.getFirstVisiblePosition() == 0) {
				titleText.setText("动态");
			} else if (post != null && !StringUtil.isEmpty(post.title)) {
				titleText.setText(post.title);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Every caller passes a 1-based position (image tags i+1, grid position+1, the quote image 1).
	 * The list goes into the bundle as a Serializable, so the List given must be a serializable
	 * implementation.
	 */
	public void openImageViewer(int position, List<JsToJavaResponse.ImageItem> items) {
		Intent intent = new Intent(this, WebBigImageActivity.class);
		intent.putExtra("position", position);
		Bundle bundle = new Bundle();
		bundle.putSerializable("images", (Serializable) items);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Horizontal strip of the chosen images plus a trailing add tile: getItemCount returns count+1
	 * below nine, so 3 images give 4 cells with the tile last, and 9 give 9 cells and no tile.
	 */
	private class SelectedImageAdapter extends RecyclerView.Adapter {
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindHolder((SelectedImageHolder) holder, position);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createHolder(parent, viewType);
		}

		public SelectedImageHolder createHolder(ViewGroup parent, int viewType) {
			View itemView = inflater.inflate(R.layout.community_recyclerview_item, parent, false);
			return new SelectedImageHolder(itemView);
		}

		public void bindHolder(final SelectedImageHolder holder, final int position) {
			int count = selectedPaths.size();
			// Positions past the selection are the add tile: no remove button, an image that wraps
			// its width and fills the height, and a tap that opens the picture source sheet.
			if (position >= count) {
				holder.removeButton.setVisibility(View.GONE);
				holder.titleText.setVisibility(View.GONE);

				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
				params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				params.height = ViewGroup.LayoutParams.MATCH_PARENT;

				holder.image.setImageResource(R.drawable.post_add_more_pic_bg);
				holder.image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showImageSheet();
					}
				});
			} else {
				// imageId is cleared because holders are reused; only an http path that lines up
				// with a post image gets its tieImageId.
				holder.imageId = null;
				holder.removeButton.setVisibility(View.VISIBLE);
				holder.titleText.setVisibility(View.GONE);

				int maxHeight = DisplayUtil.dip2px(context, 100);
				int width = ViewGroup.LayoutParams.WRAP_CONTENT;
				int height = maxHeight;
				final String path = selectedPaths.get(position);
				// An http path is sized from the post image at the same position when one exists,
				// width = height × width/height: at density 3 the height is 300px, and a 4:3 image
				// gives 400px. Without a matching post image the width wraps.
				if (path.startsWith("http")) {

					if (post != null && post.imageList != null && post.imageList.size() > position) {
						float scale = (float) post.imageList.get(position).width / (float) post.imageList.get(position).height;
						int scaleWidth = (int) (height * scale);
						width = scaleWidth;
						holder.imageId = post.imageList.get(position).tieImageId;
					}

					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
					params.width = width;

					ImageLoader.displayImageFlagged(context, path, holder.image, true);
				} else {
					// Local files are measured with inJustDecodeBounds, which reads only the size,
					// and get the same 100dp height; a 4000x3000 photo gives a 400px width at
					// density 3.
					BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
					bmpFactoryOptions.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(path, bmpFactoryOptions);
					width = (int) (height * ((float) bmpFactoryOptions.outWidth / (float) bmpFactoryOptions.outHeight));

					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
					params.width = width;

					ImageLoader.displayFileFlagged(context, new File(path), holder.image, width, height, true, null);
				}

				holder.image.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						previewImage(position);
					}
				});

				// Removal uses the position captured at bind time; notifyDataSetChanged then
				// rebinds every cell, so the positions captured by the others stay current. A post
				// image's id is kept in removedImageIds.
				holder.removeButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Object tag = holder.imageId;
						if (tag != null) {
							removedImageIds.add((Integer) tag);
						}
						selectedPaths.remove(position);
						selectedAdapter.notifyDataSetChanged();

						refreshImageCount();
					}
				});
			}
		}

		@Override
		public int getItemCount() {
			int count = selectedPaths == null ? 0 : selectedPaths.size();
			return count < 9 ? count + 1 : 9;
		}
	}

	private class SelectedImageHolder extends RecyclerView.ViewHolder {
		public ImageView image;
		public ImageButton removeButton;
		public TextView titleText;
		public Object imageId;

		public SelectedImageHolder(View itemView) {
			super(itemView);
			if (itemView != null) {
				image = (ImageView) itemView.findViewById(R.id.image);
				removeButton = (ImageButton) itemView.findViewById(R.id.btn_remove);
				titleText = (TextView) itemView.findViewById(R.id.txt_title);
			}
		}
	}

	/**
	 * Shows the count badge only when at least one image is chosen, and updates the hint with the
	 * chosen and remaining counts out of nine: 3 chosen leaves 6.
	 */
	public void refreshImageCount() {
		if (selectedPaths.size() > 0) {
			picNumText.setText(String.valueOf(selectedPaths.size()));
			picNumText.setVisibility(View.VISIBLE);
		} else {
			picNumText.setVisibility(View.GONE);
		}

		selectedHint.setText(String.format("已选%d张图片，还剩%d张可选", selectedPaths.size(), 9 - selectedPaths.size()));
	}

	/**
	 * At nine images it refuses with a toast. Item 0 takes a photo into mctools/user under a new
	 * timestamp name, and item 1 opens the album picker; each checks its permission first and
	 * returns without closing the sheet when it is not yet granted.
	 */
	public void showImageSheet() {
		if (selectedPaths.size() >= 9) {
			ToastUtil.showToast(getApplicationContext(), String.format(getResources().getString(R.string.toast_topic_detail_add_nomore_pic), 9));
			return;
		}

		if (actionSheet == null) {
			actionSheet = new ActionSheet(this);
		}
		actionSheet.show(null, new String[] { getResources().getString(R.string.take_picture), getResources().getString(R.string.pick_from_album) }, new ActionSheetCallbacks.ItemSelectListener<Integer>() {
			@Override
			public void onItemSelected(Integer which) {
				if (which == 0) {
					if (!McLauncherUtil.checkAndRequestPermission(VFansTopicDetailActivity.this, Manifest.permission.CAMERA, new int[] { 204 }))
						return;
					Intent imageIntent = new Intent("android.media.action.IMAGE_CAPTURE");
					File filePath = new File(Environment.getExternalStorageDirectory(), "mctools/user");
					if (!filePath.exists()) {
						filePath.mkdirs();
					}
					cameraFileName = String.valueOf(System.currentTimeMillis());
					File imageFile = new File(filePath, cameraFileName);
					imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
					try {
						// A device without a camera app only causes the caught
						// ActivityNotFoundException; the sheet still closes.
						startActivityForResult(imageIntent, 2);
					} catch (ActivityNotFoundException e) {
					}
				} else if (which == 1) {
					if (!McLauncherUtil.checkAndRequestPermission(VFansTopicDetailActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, new int[] {}))
						return;
					openImageList();
				}
				actionSheet.dismiss();
			}
		});
	}

	/**
	 * Passes the current selection and a limit of nine to the picker; its result returns as
	 * request code 0.
	 */
	private void openImageList() {
		Intent intent = new Intent(this, ImgFileListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("filelist", selectedPaths);
		intent.putExtra("filelist", bundle);
		intent.putExtra("pickNum", 9);
		startActivityForResult(intent, 0);
	}

	/**
	 * Sends the selection as both lists, with pickNum equal to its size and the tapped position;
	 * the preview also returns as request code 0 and replaces the selection.
	 */
	private void previewImage(int position) {
		if (position < 0 || position >= selectedPaths.size()) {
			return;
		}

		Intent intent = new Intent(context, PreviewImageActivity.class);
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("filelist", selectedPaths);
		bundle.putStringArrayList("allfilelist", selectedPaths);
		intent.putExtra("pickNum", selectedPaths.size());
		intent.putExtra("filelist", bundle);
		intent.putExtra("pos", position);
		startActivityForResult(intent, 0);
	}

	/**
	 * Hides the keyboard, then after 50 ms switches to the image strip: the emoticon panel goes
	 * off, the picture button is selected, the adapter is attached and the strip scrolls to its
	 * last cell, which is the add tile below nine images.
	 */
	private void showPicturePanel() {

		hideKeyboard();

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				emoticonButton.setSelected(false);
				((ImageView) emoticonButton).setImageResource(R.drawable.emoticon_btn_icon);
				emoticonPager.setVisibility(View.GONE);

				picButton.setSelected(true);
				selectedHolder.setVisibility(View.VISIBLE);
				selectedView.setAdapter(selectedAdapter);
				selectedView.scrollToPosition(selectedAdapter.getItemCount() - 1);
				refreshImageCount();
			}
		}, 50);

	}

	/**
	 * The emoticon icon changes to the input icon at once, while the panel swap happens 200 ms
	 * later; emoticonButton being selected is what the button's click handler checks to pick the
	 * next panel.
	 */
	private void showEmoticonPanel() {

		hideKeyboard();
		((ImageView) emoticonButton).setImageResource(R.drawable.input_icon);
		
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				picButton.setSelected(false);
				selectedHolder.setVisibility(View.GONE);
				emoticonPager.setVisibility(View.VISIBLE);
				emoticonButton.setSelected(true);
			}
		}, 200);
	}

	/**
	 * Hides the keyboard from whichever view has focus; with nothing focused it does nothing.
	 */
	private void hideKeyboard() {
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Resets both panels and button states, updates the image count, focuses the field and opens
	 * the keyboard 100 ms later.
	 */
	private void showInputPanel() {
		refreshImageCount();
		picButton.setSelected(false);
		emoticonButton.setSelected(false);
		selectedHolder.setVisibility(View.GONE);
		emoticonPager.setVisibility(View.GONE);
		((ImageView) emoticonButton).setImageResource(R.drawable.emoticon_btn_icon);

		commentEdit.requestFocus();

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				showKeyboard(commentEdit);
			}
		}, 100);
	}

	/**
	 * Stores post, starts the follow lookup, fetches roles if the forum id only now becomes known,
	 * sets the collect state from isStore, points the reply target and hint at the author, then
	 * appends the page. pageIndex is advanced first, so a value of 2 means page 1 has just arrived
	 * and items is cleared of older rows. Twenty or more rows, the post included, keep hasMore
	 * true: the post plus 19 replies makes 20.
	 */
	private void handlePostResponse(ApiResponse<PostDetail> apiReponse) {
		if (apiReponse != null && apiReponse.getResult() != null) {
			PostDetail detail = apiReponse.getResult();
			if (detail != null && detail.tie != null) {
			    post = detail.tie;
			    loadUserRelation(detail.tie.user);
			}
			
			if(forumId <= 0 && detail!=null &&  detail.tie !=null && detail.tie.tieba!=null){
				forumId = detail.tie.tieba.id;
				if(forumId>0 && ((MyApplication)getApplication()).isLoggedIn()){
					loadOperationRoles();
				}
			}
			
			if (detail.isStore == 1) {
				updateCollectState(true);
			} else {
				updateCollectState(false);
			}

			final List<Object> pageItems = new ArrayList<Object>();
			if (detail != null && detail.tie != null) {
				if (detail.tie.user != null) {
					authorId = detail.tie.user.getUserId();
					authorName = detail.tie.user.getNickName();
					
					// Every page load points the reply target back at the author, replacing a
					// target picked through a reply's button.
					replyTargetId = authorId;
					if (!StringUtil.isEmpty(authorName)) {
						
						commentEdit.setHint(String.format("回复%s", authorName));
					} else {
						commentEdit.setHint("回复");
					}
				}
				pageItems.add(detail.tie);
			}

			if (detail.tieComments != null && detail.tieComments.size() > 0) {
				for (PostReply entity : detail.tieComments) {
					pageItems.add(entity);
				}
			}

			pageIndex++;
			if (pageIndex == 2) {
				items.clear();
			}
			if (pageItems.size() >= 20) {
				hasMore = true;
			} else {
				hasMore = false;
			}

			items.addAll(pageItems);
			adapter.notifyDataSetChanged();
		} else {
			ToastUtil.showToast(getApplicationContext(), "数据请求失败");
		}
	}

	/**
	 * When logged out, the follow button shows the not-followed style without asking the server;
	 * when logged in with an author id of 1 or more, the attend and attended fields of the
	 * relation fill followState and attendedState. A failure keeps the current state, so a button
	 * still at -1 stays invisible.
	 */
	private void loadUserRelation(UserInfo user) {
		if (!MyApplication.getInstance().isLoggedIn()) {
			followState = 0;
			adapter.notifyDataSetChanged();
		} else if (user != null && user.getUserId() >= 1) {
			ServiceRegistry.getAccountService().fetchUserRelative(user.getUserId(), new ValueCallback2<ApiResponse<UserRelativeResult>>() {
				@Override
				public boolean isCancelled() {
					return isFinishing();
				}

				@Override
				public void onSuccess2(ApiResponse<UserRelativeResult> apiReponse) {
					if (isFinishing())
						return;

					if (apiReponse != null && apiReponse.getResult() != null && apiReponse.getResult().userRelaWrap != null && apiReponse.getResult().userRelaWrap.userRela != null) {
						followState = apiReponse.getResult().userRelaWrap.userRela.attend;
						attendedState = apiReponse.getResult().userRelaWrap.userRela.attended;
						adapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onFailure(int statusCode, String error) {
				}
			});
		}
	}
	
	/**
	 * State 0 calls fetchApiResult to follow and sets 1 on success; any other state calls
	 * reportUserAction and sets 0. attendedState is not touched here, so the mutual icon keeps the
	 * result of the last relation fetch.
	 */
	private void toggleFollow() {
		if (!MyApplication.getInstance().isLoggedIn()) {
			McLauncherUtil.gotoLogin(VFansTopicDetailActivity.this, null, "M社-粉丝圈");
			return;
		}

		if (post == null || post.user == null || post.user.getUserId() < 1) {
			return;
		}

		if (followState == 0) {
			ServiceRegistry.getAccountService().fetchApiResult(1, post.user.getUserId(), new ValueCallback2<ApiResponse>() {
				@Override
				public boolean isCancelled() {
					return isFinishing();
				}

				@Override
				public void onSuccess2(ApiResponse apiReponse) {
					if (isFinishing())
						return;

					if (apiReponse.isSuccess()) {
						followState = 1;
						Toast.makeText(getApplicationContext(), "关注成功", Toast.LENGTH_SHORT).show();
						adapter.notifyDataSetChanged();
					} else {
						ToastUtil.showToast(getApplicationContext(), apiReponse.getMsg());
					}
				}

				@Override
				public void onFailure(int statusCode, String error) {
					if (isFinishing())
						return;

					ToastUtil.showToast(getApplicationContext(), error);
				}
			});
		} else {
			ServiceRegistry.getAccountService().reportUserAction(1, post.user.getUserId(), new ValueCallback2<ApiResponse>() {
				@Override
				public boolean isCancelled() {
					return isFinishing();
				}

				@Override
				public void onSuccess2(ApiResponse apiReponse) {
					if (isFinishing())
						return;

					if (apiReponse.isSuccess()) {
						followState = 0;
						Toast.makeText(getApplicationContext(), "取消关注成功", Toast.LENGTH_SHORT).show();
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(getApplicationContext(), apiReponse.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(int statusCode, String error) {
					if (isFinishing())
						return;

					Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
				}
			});
		}

	}
	
	/**
	 * Turns the operation codes granted to this user in forumId into the can* flags and rebinds
	 * the rows. Flags are only ever set to true here, never cleared, and an empty list changes
	 * nothing.
	 */
	private void loadOperationRoles() {
		ServiceRegistry.getCacheStore().getManagerUserRole( ((MyApplication)getApplication()).getSsoUserId(), forumId, 2, new ValueCallback2<ApiResponse<ForumOperationList>>() {

			@Override
			public boolean isCancelled() {
				return isFinishing();
			}

			@Override
			public void onSuccess2(ApiResponse<ForumOperationList> apiReponse) {
				if(isFinishing()) return;

				if(apiReponse!=null && apiReponse.getResult()!=null && apiReponse.getResult().items!=null && apiReponse.getResult().items.size()>0){
					operationRoles.clear();
					operationRoles.addAll(apiReponse.getResult().items);
					
					for(ForumOperationRole role : operationRoles){
						if("delete_tie".equals(role.operationCode)){
							canDeletePost = true;
							continue;
						}
						
						if("delete_tie_comment".equals(role.operationCode)){
							canDeleteComment = true;
							continue;
						}
						
						if("do_topest_tie".equals(role.operationCode)){
							canTopest = true;
							continue;
						}
						
						if("lock_tie".equals(role.operationCode)){
							canLock = true;
							continue;
						}
						
						if("forbid_tie".equals(role.operationCode)){
							canForbid = true;
							continue;
						}
						
						if("do_best_tie".equals(role.operationCode)){
							canBest = true;
							continue;
						}
						
					}
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(int statusCode, String error) {
				if(isFinishing()) return;

				ToastUtil.showToast(getApplicationContext(), error);
			}
		});
	}
	
	// 0、删除帖子 1、删除回复
	private void showDeleteDialog(final int type, final PostReply reply) {
		// The Dialog is made once, but its content view is inflated again on each call, so the
		// listeners use this call's type and reply. OK picks the author or moderator API by
		// checking ownership and the can* flags again. The dialog is 83% of the display width:
		// 896px on a 1080px display.
		if (deleteDialog == null) {
			deleteDialog = new Dialog(this, R.style.loading_dialog);
		}
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_del_post, null);
		final TextView contentView = (TextView) v.findViewById(R.id.dialog_content);
		if (type ==0) {
			contentView.setText(getResources().getString(R.string.community_del_post_dialog_content_1));
		} else {
			contentView.setText(getResources().getString(R.string.community_del_post_dialog_content_2));
		}

		Button okButton = (Button) v.findViewById(R.id.ok);
		Button cancelButton = (Button) v.findViewById(R.id.cancel);
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type ==0 ) {
					//删除的是自己的帖子
					if(authorId==MyApplication.getInstance().getSsoUserId()){
						deletePost();
					}else if(canDeletePost){
						deletePostAsModerator();
					}
				} else{
					if(reply.user!=null && reply.user.getUserId()==MyApplication.getInstance().getSsoUserId()){
						deleteComment(reply);
					}else if(canDeleteComment){
						deleteCommentAsModerator(reply);
					}
				}

				deleteDialog.dismiss();
			}
		});

		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
			}
		});

		@SuppressWarnings("deprecation")
		Display display = getWindowManager().getDefaultDisplay();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.width = (int) (display.getWidth() * 0.83);
		deleteDialog.setCanceledOnTouchOutside(true);
		deleteDialog.setCancelable(true);
		deleteDialog.setContentView(v, params);
		deleteDialog.show();
	}

	/**
	 * Deletes the user's own post through getFollowers with postId; success closes the screen
	 * because the post is gone.
	 */
	private void deletePost() {
		ServiceRegistry.getCacheStore().getFollowers(postId, new ValueCallback2<ApiResponse>() {
			@Override
			public boolean isCancelled() {
				return isFinishing();
			}

			@Override
			public void onSuccess2(ApiResponse apiReponse) {
				if (isFinishing())
					return;

				if (apiReponse.isSuccess()) {
					ToastUtil.showToast(getApplicationContext(), "删除帖子成功");
					finish();
				} else {
					ToastUtil.showToast(VFansTopicDetailActivity.this, apiReponse.getMsg());
				}
			}

			@Override
			public void onFailure(int statusCode, String error) {
				if (isFinishing())
					return;
				ToastUtil.showToast(VFansTopicDetailActivity.this, error);
			}
		});
	}
	
	/**
	 * Deletes the user's own reply through getFollowing with its comment id; on success the reply
	 * is removed from items and the list is redrawn without a reload.
	 */
	private void deleteComment(final PostReply reply) {
		if(reply==null) return;
		
		ServiceRegistry.getCacheStore().getFollowing(reply.commentId, new ValueCallback2<ApiResponse>() {
			@Override
			public boolean isCancelled() {
				return isFinishing();
			}

			@Override
			public void onSuccess2(ApiResponse apiReponse) {
				if (isFinishing())
					return;

				if (apiReponse.isSuccess()) {
					ToastUtil.showToast(getApplicationContext(), "删除回帖成功");
					items.remove(reply);
					if(adapter!=null){
						adapter.notifyDataSetChanged();
					}
				} else {
					ToastUtil.showToast(VFansTopicDetailActivity.this, apiReponse.getMsg());
				}
			}

			@Override
			public void onFailure(int statusCode, String error) {
				if (isFinishing())
					return;
				ToastUtil.showToast(VFansTopicDetailActivity.this, error);
			}
		});
	}
	
	/**
	 * Moderator deletion of the post through getLikes; like the author path, success closes the
	 * screen.
	 */
	private void deletePostAsModerator() {
		ServiceRegistry.getCacheStore().getLikes(postId, new ValueCallback2<ApiResponse>() {
			@Override
			public boolean isCancelled() {
				return isFinishing();
			}

			@Override
			public void onSuccess2(ApiResponse apiReponse) {
				if (isFinishing())
					return;

				if (apiReponse.isSuccess()) {
					ToastUtil.showToast(getApplicationContext(), "删除帖子成功");
					finish();
				} else {
					ToastUtil.showToast(VFansTopicDetailActivity.this, apiReponse.getMsg());
				}
			}

			@Override
			public void onFailure(int statusCode, String error) {
				if (isFinishing())
					return;
				ToastUtil.showToast(VFansTopicDetailActivity.this, error);
			}
		});
	}
	
	/**
	 * Moderator deletion of a reply through getBlocked; success removes it from items and redraws
	 * the list without a reload.
	 */
	private void deleteCommentAsModerator(final PostReply reply) {
		if(reply==null) return;
		
		ServiceRegistry.getCacheStore().getBlocked(reply.commentId, new ValueCallback2<ApiResponse>() {
			@Override
			public boolean isCancelled() {
				return isFinishing();
			}

			@Override
			public void onSuccess2(ApiResponse apiReponse) {
				if (isFinishing())
					return;

				if (apiReponse.isSuccess()) {
					ToastUtil.showToast(getApplicationContext(), "删除回复成功");
					items.remove(reply);
					if(adapter!=null){
						adapter.notifyDataSetChanged();
					}
				} else {
					ToastUtil.showToast(VFansTopicDetailActivity.this, apiReponse.getMsg());
				}
			}

			@Override
			public void onFailure(int statusCode, String error) {
				if (isFinishing())
					return;
				ToastUtil.showToast(VFansTopicDetailActivity.this, error);
			}
		});
	}

	/**
	 * Jumps directly when the first row is already showing; otherwise it starts a smooth scroll
	 * and, every 50 ms, retries up to four more times while the list is not at the top, then snaps
	 * there with setSelection(0).
	 */
	public void scrollToTop(){
		if(items==null || items.size()<=0) return;
		
		if (listView.getFirstVisiblePosition() == 0) {
			listView.setSelection(0);
		}else{
			listView.smoothScrollToPosition(0);
			final Handler handler = new Handler();
			// A one-element array lets the anonymous Runnable increment the retry counter between
			// its posts.
			final int[] count={0};
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(count[0]++<4 && listView.getFirstVisiblePosition()>0){
						listView.smoothScrollToPosition(0);
						handler.postDelayed(this, 50);
					}else{
						listView.setSelection(0);
					}
				}
			}, 50);
		}
	}
}

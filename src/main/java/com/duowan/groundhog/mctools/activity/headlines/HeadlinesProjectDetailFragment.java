/*
 * Shows one project's detail: a header with the project's image, title, introduction, update time,
 * view count and comment count, then a banner ad, then a paged list of articles. onActivityCreated
 * builds both headers and starts the first page through refresh. For a positive projectId it also
 * requests the comment and view counts separately. refresh requests the current page with this
 * fragment as the callback; onSuccess2 fills the header and replaces the rows on the first page
 * and appends them on later pages. onFailure, a null result or an empty page stops paging. Tapping
 * a row opens its redirect link, a video detail screen or a web page.
 */
package com.duowan.groundhog.mctools.activity.headlines;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.duowan.groundhog.mctools.activity.comment.CommentActivity;
import com.duowan.groundhog.mctools.activity.video.VideoDetailActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.task.AdLoader;
import com.selbezo.app.util.DensityUtil;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshBase;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshListView;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.HeadlineProjectDetailArticle;
import com.selbezo.model.entity.HeadlineProjectDetailItems;
import com.selbezo.model.entity.HeadlineProjectDetailResult;
import com.selbezo.model.result.CommentLikeNumResult;
import com.selbezo.util.DateFormatUtils;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 头条,专题详情
 * 
 */
public class HeadlinesProjectDetailFragment extends BaseLoadingFragment implements
		PullToRefreshBase.OnRefreshListener, PullToRefreshListView.OnLoadMoreListener,
		ValueCallback2<HeadlineProjectDetailResult> {
	private PullToRefreshListView listView;
	private PullToRefreshListView.MyListView innerListView;
	/**
	 * The fragment must be hosted by this activity type, since onActivityCreated casts to it and
	 * refresh calls its onNetworkUnavailable.
	 */
	private HeadlinesProjectDetailActivity activity;
	private LinearLayout connectLayout;
	private boolean hasMore = true;
	/**
	 * Next page to request, starting at 1; after the first response it is 2, which onSuccess2 uses
	 * to detect the first page.
	 */
	private int page = 1;
	private List<HeadlineProjectDetailItems> items = new ArrayList<HeadlineProjectDetailItems>();
	private ArticleAdapter adapter;
	private TextView connectDescView;
	private RelativeLayout headerLayout;
	private int bannerId = 112;
	private ImageView headerImage;
	/**
	 * Saved in onCreateView for createTopView, so createTopView only works after onCreateView has
	 * run.
	 */
	private LayoutInflater inflater;

	private TextView hotView;// 专题或者游戏视频阅读量
	private TextView updateView;// 更新时间
	private TextView commentTextView;// 评论数量
	private View commentLayout;

	private TextView descView;
	private TextView titleView;
	private ImageView backButton;
	
	private int projectId; // 当前分类id（专题id）
	private String projectTag;
	public HeadlinesProjectDetailFragment() {
	}

	/**
	 * A projectId of 0 or less still fetches the detail but skips the comment count request.
	 */
	public HeadlinesProjectDetailFragment(int projectId,String projectTag) {
		this.projectId = projectId;
		this.projectTag = projectTag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		return inflater.inflate(R.layout.load_more_list_layout, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (HeadlinesProjectDetailActivity) getActivity();
		listView = (PullToRefreshListView) getView().findViewById(R.id.map_list);
		innerListView = listView.getrefreshableView();
		connectLayout = (LinearLayout) getView().findViewById(R.id.connect);
		adapter = new ArticleAdapter();
		// The project header is added first and the banner second, so the ad sits between the
		// project header and the articles. Both are added before setAdapter, which ListView
		// requires on older platform versions.
		innerListView.addHeaderView(createTopView());
		initBanner();
		innerListView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		innerListView.setOnLoadMoreListener(this);

		connectDescView = (TextView) getView().findViewById(R.id.connnet_desc);
		getView().findViewById(R.id.btn_conect).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reconnect goes through onRefresh, so page and hasMore are reset before retrying.
				onRefresh();
			}
		});
		// Called directly rather than through onRefresh; it relies on the field defaults of page 1
		// and hasMore true.
		refresh();
		if(projectId>0){
			loadCommentInfo();
		}
	}

	/**
	 * 广告
	 */
	private void initBanner() {
		headerLayout = new RelativeLayout(activity);
		innerListView.addHeaderView(headerLayout);
		AdLoader loader = new AdLoader();
		loader.showBannerAd(this, activity, bannerId, headerLayout, 67, 10, 10, 10, 0, 10.0f);
	}

	/**
	 * 关闭后刷新已阅标记
	 */
	@Override
	public void onResume() {
		super.onResume();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Shared by first load, pull-to-refresh, load-more and the reconnect button. Page and hasMore
	 * are reset only by onRefresh, which the reconnect button also goes through.
	 */
	public void refresh() {
		// The connect panel is hidden up front and shown again only on the offline path below.
		connectLayout.setVisibility(View.GONE);
		if (!NetToolUtil.isNetworkAvailable(activity)) {
			// When offline, existing rows are dropped and any pulled header is closed before the
			// connect panel takes the list's place.
			items.clear();
			adapter.notifyDataSetChanged();
			listView.onRefreshComplete();
			hideLoading();
			activity.onNetworkUnavailable();

			showNetError();

			listView.setVisibility(View.GONE);
			connectLayout.setVisibility(View.VISIBLE);
			getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
			if (connectDescView != null) {
				connectDescView.setText(activity.getResources().getString(R.string.no_wifi));
			}
			return;
		}
		// Load-more after the last page only shows a toast and releases the footer; no request is
		// sent.
		if (hasMore) {
			ServiceRegistry.getResourceStore().fetchHeadlineProjectDetail(page, projectId, this);
		} else {
			showToast(R.string.no_more_data);
			innerListView.resetLoading();
		}

	}

	/**
	 * 获取评论信息
	 */
	public void loadCommentInfo() {
		// The request headers, token and user id all come from the application object, so the
		// application context must be MyApplication.
		MyApplication application = (MyApplication) activity.getApplicationContext();
		Map<String, String> params = application.getRequestHeaders();
		String authToken = application.getToken();
		long userId = application.getSsoUserId();
		// 资源类型
		String resourceType = "3";
		ServiceRegistry.getListApi().getCommentLikeCount(params, authToken, userId,
				String.valueOf(projectId), resourceType, new ValueCallback2<CommentLikeNumResult>() {

					@Override
					public boolean isCancelled() {
						return !isAdded();
					}

					@Override
					public void onFailure(int errorCode, String message) {
						if (!isAdded())
							return;
						ToastUtil.showToast(activity, message);
					}

					@Override
					public void onSuccess2(CommentLikeNumResult result) {
						if (!isAdded())
							return;
						// The comment row becomes visible and clickable only after the counts
						// arrive.
						commentLayout.setVisibility(View.VISIBLE);
						commentLayout.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								openComments(false);
								
							}
						});
						// 阅读量
						int pv = result.getPv();
						// Counts over 10000 are shown in units of ten thousand with one decimal,
						// followed by R.string.wan. For example, 12345 gives 1.2345, formatted as
						// 1.2. Exactly 10000 takes the plain branch.
						if (pv > 10000) {
							DecimalFormat df = new DecimalFormat("##0.0");
							hotView.setText(activity.getResources().getString(R.string.project_pv,
									df.format(pv / 10000.0f)
											+ activity.getResources().getString(R.string.wan)));
						} else {
							hotView.setText(activity.getResources().getString(
									R.string.project_pv, pv));
						}

						// 评论量
						commentTextView.setText(result.getComment()
								+ activity.getResources().getString(R.string.comment_count_number));
					}
				});
	}

	/**
	 * 打开评论详情
	 */
	private void openComments(boolean isAddPanel) {
		// isAddPanel travels as the focus extra; the only caller here passes false.
		Intent intent = new Intent(this.activity, CommentActivity.class);
		intent.putExtra("resourceType", 210);
		intent.putExtra("objectId", String.valueOf(projectId));
		intent.putExtra("focus", isAddPanel);
		this.activity.startActivity(intent);
	}

	public View createTopView() {
		// The header image spans the full display width with a height of width / 2.2. For example,
		// 1080 px wide gives (int)(490.9) = 490 px.
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, (int) (width / 2.2));

		View view = inflater.inflate(R.layout.project_top_layout, null);

		commentLayout = view.findViewById(R.id.comment_layout);
		hotView = (TextView) view.findViewById(R.id.hot);
		updateView = (TextView) view.findViewById(R.id.update);
		commentTextView = (TextView) view.findViewById(R.id.comment_text);
		headerImage = (ImageView) view.findViewById(R.id.icon);
		descView = (TextView) view.findViewById(R.id.desc);
		titleView = (TextView) view.findViewById(R.id.title);
		backButton = (ImageView) view.findViewById(R.id.back);

		headerImage.setLayoutParams(params);
		// Back and title are set visible here whatever the layout declares; back finishes the
		// hosting activity.
		backButton.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);

		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.finish();
			}

		});
		return view;
	}

	/**
	 * Any failure stops further paging until the next pull-to-refresh. This path also calls
	 * onRefreshComplete, so a pulled header is closed here.
	 */
	@Override
	public void onFailure(int errorCode, String message) {
		if (!isAdded())
			return;
		hasMore = false;
		innerListView.resetLoading();
		listView.onRefreshComplete();

	}

	@Override
	public boolean isCancelled() {
		return !isAdded();
	}

	@Override
	public void onSuccess2(HeadlineProjectDetailResult result) {
		if (!isAdded())
			return;
		// The footer is released before the result is checked, so load-more can fire again even
		// after a null result.
		innerListView.resetLoading();
		if (result != null) {
			listView.setVisibility(View.VISIBLE);
			connectLayout.setVisibility(View.GONE);
			List<HeadlineProjectDetailItems> content = result.getArticleGroupItems();
			// Any non-empty page keeps paging on, and only an empty or missing list ends it. The
			// end is therefore found by one extra request after the last non-empty page.
			if (content != null && content.size() > 0) {
				hasMore = true;
			} else {
				hasMore = false;
			}
			// page advances even for an empty page; hasMore is already false by then, so no
			// request uses that value.
			page++;
			// page equal to 2 marks the response to the first request, so a refresh replaces the
			// old rows and closes the pulled header.
			if (page == 2) {
				items.clear();
				listView.onRefreshComplete();
			}
			if (content != null) {
				items.addAll(content);
			}

			// Project header fields are filled only from the first page's response; later pages
			// leave them untouched.
			if (page == 2 && result.getArticleGroup() != null) {
				if (!StringUtil.isEmpty(result.getArticleGroup().getHeaderImage())) {
					ImageLoader.displayResized(activity, result.getArticleGroup().getHeaderImage(), headerImage, 0,
							DensityUtil.dip2px(activity, 180.0f));
				} else {
					headerImage.setImageBitmap(null);
				}
				descView.setText(result.getArticleGroup().getIntroduction());
				titleView.setText(result.getArticleGroup().getTitle());
				updateView.setText(activity.getResources().getString(R.string.project_update,
						DateFormatUtils.formatDateTime(result.getArticleGroup().getLastAddTime())));
			}

			adapter.notifyDataSetChanged();
		} else {
			// A null result ends paging and closes the pulled header without touching the existing
			// rows.
			hasMore = false;
			listView.onRefreshComplete();
		}
	}

	@Override
	public void onLoadMore() {
		refresh();
	}

	@Override
	public void onRefresh() {
		this.page = 1;
		this.hasMore = true;
		refresh();
	}

	class ArticleAdapter extends BaseAdapter {
		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public HeadlineProjectDetailItems getItemAt(int position) {
			return items.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ArticleViewHolder viewHolder = null;
			// Inflated rows keep their child views in a holder stored as the tag. Every field is
			// set again below because a recycled view may still show an earlier article.
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.headline_project_detail_list_item, null);
				viewHolder = new ArticleViewHolder();
				viewHolder.coverView = (ImageView) convertView.findViewById(R.id.icon);
				viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
				viewHolder.descView = (TextView) convertView.findViewById(R.id.desc);
				viewHolder.readView = (TextView) convertView.findViewById(R.id.read);
				viewHolder.timeView = (TextView) convertView.findViewById(R.id.data_time);
				viewHolder.actionView = convertView.findViewById(R.id.action_view);
				viewHolder.typeIcon = (ImageView) convertView.findViewById(R.id.type);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ArticleViewHolder) convertView.getTag();
			}

			try {
				// A null article leaves the row as it was, so a recycled row keeps the previous
				// article's content and click handler.
				final HeadlineProjectDetailArticle article = getItemAt(position).getArticle();
				if (article != null) {

					if (!StringUtil.isEmpty(article.getCoverImage())) {
						ImageLoader.displayResized(activity, article.getCoverImage(),
								viewHolder.coverView, DensityUtil.dip2px(activity, 86.0f),
								DensityUtil.dip2px(activity, 65.0f));
					} else {
						viewHolder.coverView.setImageBitmap(null);
					}

					viewHolder.titleView.setText(article.getTitle());

					// Titles already in the navigator's getScripts() list get the commend_text
					// color and others get black. Both branches set a color because rows are
					// recycled.
					if (HeadlineNavigator.getInstance().getScripts().indexOf(article.getTitle()) > -1) {
						viewHolder.titleView.setTextColor(activity.getResources().getColor(
								R.color.commend_text));
					} else {
						viewHolder.titleView.setTextColor(activity.getResources().getColor(
								R.color.black));
					}
					viewHolder.descView.setText(article.getIntroduction());
					// Without view statistics, a fixed zero label is shown instead of a formatted
					// count.
					if (article.getStatPv() != null) {
						viewHolder.readView.setText(GameUtils.formatCount(article.getStatPv()
								.getTotalCount(),
								activity.getResources().getString(R.string.read_count)));
					} else {
						viewHolder.readView.setText("0阅读");
					}
					// The type icon shows only for videoFlag 1, while the click handler below
					// treats any nonzero flag as a video.
					if(article.getVideoFlag() == 1){
						viewHolder.typeIcon.setVisibility(View.VISIBLE);
					}else{
						viewHolder.typeIcon.setVisibility(View.GONE);
					}
					viewHolder.timeView.setText(DateFormatUtils.formatDateLabel(article
							.getPublishTime()));
					viewHolder.actionView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// 有跳转链接时优先打开链接
							if(!StringUtil.isEmpty(article.redirectUrl)){
								McLauncherUtil.handleUrlScheme((Context) activity, article.redirectUrl);
							}else{
                                // With no redirect link, any nonzero videoFlag opens the video
                                // detail screen. A zero flag opens the web view with the article's
                                // id, title, cover and type.
                                if (article.getVideoFlag() != 0) {
                                    VideoDetailActivity.start(getActivity(),article.getId());
                                }else{
                                    HeadlineNavigator.getInstance().openWebDirections(activity, article.getId(),
                                            article.getTitle(), article.getCoverImage(), article.getTypeId());
                                }
							}
						}
					});

				}

			} catch (Exception e) {
				// Errors while binding are only logged, so one bad entry does not stop the rest of
				// the list from drawing.
				e.printStackTrace();
			}

			return convertView;
		}

		class ArticleViewHolder {
			ImageView coverView;
			TextView titleView;
			TextView descView;
			TextView readView;
			TextView timeView;
			View actionView;
			ImageView typeIcon;
		}

	}
}

/*
 * Shows a paged, pull-to-refresh list of posts returned by getGroupOwnerPostList for the group id
 * read from the host activity's intent. loadData, an override from the lazy-loading base, puts the
 * list into its refreshing state. onRefresh resets to page 1, and onLoadMore advances pageIndex.
 * Both then call requestPosts, which runs loadPosts for 20 posts per page. Page 1 replaces the
 * list, later pages append, and a failed later page rolls pageIndex back. Each row's click opens
 * the detail screen.
 */
package com.duowan.groundhog.mctools.activity.community;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.LazyLoadFragment;
import com.duowan.groundhog.mctools.activity.emoticon.EmoticonManager;
import com.duowan.groundhog.mctools.activity.user.UserIconHelper;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshListView;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshListView.MyListView;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshListView.OnLoadMoreListener;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.ImageUrl;
import com.selbezo.model.entity.TextUtil;
import com.selbezo.model.entity.community.Post;
import com.selbezo.model.entity.community.PostList;
import com.selbezo.model.entity.loginentity.UserInfo;
import com.selbezo.util.DateFormatUtils;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class OwnerPostFragment extends LazyLoadFragment implements OnRefreshListener2,OnLoadMoreListener {
	
	PullToRefreshListView listView;
	private MyListView refreshableListView;
	/**
	 * Backing list for the adapter. It is changed only in the success callback of loadPosts, which
	 * then notifies the adapter.
	 */
	private List<Post> posts = new ArrayList<Post>();
	/**
	 * Set to -1 when the intent lacks the extra, and passed unchanged to the cache-store request.
	 */
	long groupId;
	/**
	 * Starts at page 1 with more pages assumed, so onLoadMore can advance before any refresh.
	 * onRefresh resets both values.
	 */
	boolean hasMore = true;
    int pageIndex = 1;
	
	/**
	 * Renders one row per entry in posts using the view-holder pattern. getItemId returns 0 for
	 * every row.
	 */
	BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return posts.size();
		}
		@Override
		public Object getItem(int i) {
			return posts.get(i);
		}
		@Override
		public long getItemId(int i) {
			return 0;
		}
		@Override
		public View getView(final int postion, View view, ViewGroup viewGroup) {
			ViewHolder viewHolder = null;
            // A null view means there is no recycled row, so the row is inflated and its child
            // lookups are cached in a ViewHolder on the tag. Otherwise the cached holder is
            // reused.
            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.vfans_post_item, null);
                viewHolder = new ViewHolder();
                viewHolder.avatarImage = (ImageView) view.findViewById(R.id.head);
                viewHolder.authTypeImage = (ImageView) view.findViewById(R.id.auth_type_image);
                viewHolder.nameText = (TextView) view.findViewById(R.id.name);
                viewHolder.timeText = (TextView) view.findViewById(R.id.time);
                viewHolder.signatureText = (TextView) view.findViewById(R.id.signature);
                viewHolder.titleText = (TextView) view.findViewById(R.id.txt_title);
                viewHolder.contentText = (TextView) view.findViewById(R.id.txt_content);
                viewHolder.picsContainer =  view.findViewById(R.id.pics);
                viewHolder.singleImage = (ImageView) view.findViewById(R.id.vfans_post_item_img_single);
                viewHolder.pic1 = (ImageView) view.findViewById(R.id.pic1);
                viewHolder.pic2 = (ImageView) view.findViewById(R.id.pic2);
                viewHolder.pic3 = (ImageView) view.findViewById(R.id.pic3);
                viewHolder.lookText =  (TextView) view.findViewById(R.id.look);
                viewHolder.replayText =  (TextView) view.findViewById(R.id.replay);
                viewHolder.jingIcon = (ImageView) view.findViewById(R.id.img_jing);
                viewHolder.tuIcon = (ImageView) view.findViewById(R.id.img_tu);
                viewHolder.reIcon = (ImageView) view.findViewById(R.id.img_re);
                viewHolder.yuanIcon = (ImageView) view.findViewById(R.id.img_yuan);
                view.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            final Post post = posts.get(postion);
            if(post != null) {
                // The best icon wins over the hot icon: best == 1 with hotest == 1 shows only
                // jingIcon.
                viewHolder.jingIcon.setVisibility(post.best == 1 ? View.VISIBLE : View.GONE);
                viewHolder.reIcon.setVisibility((post.hotest == 1 && post.best != 1) ? View.VISIBLE : View.GONE);

                // An empty title is set to empty text so a recycled row does not keep the previous
                // post's title.
                if (!TextUtil.isEmpty(post.title)) {
                    viewHolder.titleText.setText(post.title);
                } else {
                    viewHolder.titleText.setText("");
                }

                viewHolder.timeText.setText(DateFormatUtils.formatRelativeDate(post.createTime));

                UserInfo user = post.user;
                if(user != null) {
                    if (!TextUtil.isEmpty(user.getNickName())) {
                        // The name is restyled on every bind whenever the user has a nickname. The
                        // title view is passed along for styling too.
                        UserIconHelper.applyUserStyleWithExtra(getActivity(),viewHolder.nameText, viewHolder.titleText,user, user != null && !TextUtils.isEmpty(user.permItemCodeStr), false, true, true, null);
                    }
                    if (!TextUtil.isEmpty(user.getSignature())) {
                        viewHolder.signatureText.setText(user.getSignature());
                    }
                    if(!TextUtil.isEmpty(user.getAvatarUrl())) {
                        ImageLoader.displayAvatar(getActivity(), user.getAvatarUrl(),viewHolder.avatarImage);
                    }
                    //加载头像标青图片
                    if(user.userAuthStatus > 0 && !StringUtil.isEmpty(user.authTypeImgUrl)) {
                        ImageLoader.displayImageFlagged(getActivity(), user.authTypeImgUrl,viewHolder.authTypeImage,true);
                        viewHolder.authTypeImage.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder.authTypeImage.setVisibility(View.GONE);
                    }

                }

                if(!TextUtil.isEmpty(post.content)) {
                    viewHolder.contentText.setText(post.content);
                    // Plain text is set first, and the emoticon span replaces it only when
                    // non-empty. The flag is true when the author has a non-empty permItemCodeStr.
                    SpannableString ss = EmoticonManager.getInstance().toSpannableAll(getActivity(),post.content, post.user != null && !TextUtils.isEmpty(post.user.permItemCodeStr));
                    if (ss != null && ss.length() > 0 ) {
                        viewHolder.contentText.setText(ss);
                    }
                }else{
                    viewHolder.contentText.setText("");
                }

                // Layout depends on the image count. One image uses singleImage, and a missing URL
                // hides the whole area. Two fill pic1 and pic2, with pic3 INVISIBLE to keep its
                // space. Three or more fill all three slots and ignore the rest.
                if(post.imageList !=null && post.imageList.size() >0){
                    viewHolder.picsContainer.setVisibility(View.VISIBLE);
                    if(post.imageList.size() == 1){
                        viewHolder.singleImage.setVisibility(View.VISIBLE);
                        String url = pickImageUrl(post.imageList,0);
                        if(!TextUtil.isEmpty(url)) {
                            ImageLoader.displayImageFlagged(getActivity(), url, viewHolder.singleImage,true);
                        }else{
                            viewHolder.picsContainer.setVisibility(View.GONE);
                        }
                    }else{
                        viewHolder.singleImage.setVisibility(View.GONE);
                        String url = pickImageUrl(post.imageList,0);
                        if(!TextUtil.isEmpty(url)) {
                            ImageLoader.displayImageFlagged(getActivity(), url, viewHolder.pic1,true);
                        }
                        url = pickImageUrl(post.imageList,1);
                        if(!TextUtil.isEmpty(url)) {
                            ImageLoader.displayImageFlagged(getActivity(), url, viewHolder.pic2,true);
                        }
                        if(post.imageList.size() > 2){
                            viewHolder.pic3.setVisibility(View.VISIBLE);
                            url = pickImageUrl(post.imageList,2);
                            if(!TextUtil.isEmpty(url)) {
                                ImageLoader.displayImageFlagged(getActivity(), url, viewHolder.pic3,true);
                            }
                        }else{
                            viewHolder.pic3.setVisibility(View.INVISIBLE);
                        }
                    }
                }else{
                    viewHolder.picsContainer.setVisibility(View.GONE);
                }


                viewHolder.lookText.setText(String.valueOf(post.pvCounts));
                viewHolder.replayText.setText(String.valueOf(post.replyCounts));
                // A new listener is set on each bind to capture this row's post, replacing the one
                // left by the view's previous use.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openPostDetail(post);
                    }
                });

            }

			return view;
		}
		// Per-row cache of child views, stored as the row's tag so findViewById runs once per
		// inflated row.
		class ViewHolder {
			ImageView avatarImage;
			ImageView authTypeImage;
			TextView nameText;
			TextView timeText;
			TextView signatureText;
			TextView titleText;
			TextView contentText;
			View picsContainer;
			ImageView singleImage;
			ImageView pic1;
			ImageView pic2;
			ImageView pic3;
			TextView lookText;
			TextView replayText;
			ImageView jingIcon;
			ImageView tuIcon;
			ImageView reIcon;
			ImageView yuanIcon;

		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.vfans_owner_fragment, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		 groupId = getActivity().getIntent().getLongExtra("groupId", -1);
		listView = (PullToRefreshListView) getView().findViewById(R.id.post_list);
		// The adapter and both listeners are wired here. Loading starts only when loadData is
		// called.
		refreshableListView = listView.getrefreshableView();
		refreshableListView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		refreshableListView.setOnLoadMoreListener(this);
	}
	@Override
	public boolean loadData(boolean forceUpdate) {
		if (!forceUpdate || posts.size() < 1) {
			listView.setRefreshing();
		}
		return true;
	}
	/**
	 * Calls loadPosts only when the network is available.
	 */
	private void requestPosts() {
		if(NetToolUtil.isNetworkAvailable(getActivity())) {
			loadPosts();
		}else{
			ToastUtil.showToast(getActivity().getApplicationContext(), R.string.connect_net);
		}


	}

	private void loadPosts() {
        // Requests page pageIndex with 20 posts per page for groupId.
        ServiceRegistry.getCacheStore().getGroupOwnerPostList( pageIndex, 20, groupId,  new ValueCallback2<PostList>() {
			@Override
			public boolean isCancelled() {
				// Reports the callback as cancelled once the fragment is detached. Each handler
				// below rechecks the activity and isAdded before touching views.
				return !isAdded();
			}

			@Override
			public void onSuccess2(PostList postList) {
				if (getActivity() == null || !isAdded()) return;
                // Page 1 replaces the list and later pages append. A null or empty reply for page
                // 1 leaves the list empty.
                if (pageIndex == 1) {
					posts.clear();
				}
				if(postList != null && postList.items != null && postList.items.size() > 0){
					posts.addAll(postList.items);
				}
				// Both indicators are reset, since either a pull-to-refresh or a load-more can
				// have started this request.
				listView.onRefreshComplete();
                refreshableListView.resetLoading();
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int i, String s) {
				if (getActivity() == null || !isAdded()) return;
				// Rolls back the page advanced by onLoadMore: a failed page 3 sets pageIndex to 2.
				// Page 1 stays at 1, and the posts already shown are kept.
				if (pageIndex > 1) {
					pageIndex--;
				}
				listView.onRefreshComplete();
                refreshableListView.resetLoading();
			}
		});
	}

	private void openPostDetail(final Post post) {
		// Opens the detail screen only for posts with a non-null tieba, sending the id as a string
		// with the forum id, and then logs a click event.
		if(post != null && post.tieba != null) {
			Intent intent = new Intent(getActivity(), VFansTopicDetailActivity.class);
			intent.putExtra("postId", String.valueOf(post.id));
			intent.putExtra("forumId", post.tieba.id);
			startActivity(intent);
			StatisticsUtil.onEvent(getActivity(), "vfan_tie_click", null);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Returns the first non-empty value of smallImageUrl, imageUrl and bigImageUrl at index, or
	 * null for a null list. index must be below the list size, or get throws.
	 */
	private String pickImageUrl(List<ImageUrl> imageList,int index){
        String url = null;
        if(imageList != null){
            url = imageList.get(index).smallImageUrl;
            if(TextUtil.isEmpty(url)){
                url = imageList.get(index).imageUrl;
            }
            if(TextUtil.isEmpty(url)){
                url = imageList.get(index).bigImageUrl;
            }
        }


        return url;
    }


	/**
	 * Returns the outer pull-to-refresh view. It is null before onActivityCreated runs.
	 */
	public PullToRefreshListView getListView(){
		return listView;

	}

    /**
     * When offline, or when hasMore is false, this resets the load-more indicator and shows a
     * toast, leaving pageIndex unchanged.
     */
    @Override
    public void onLoadMore() {
        if (NetToolUtil.isNetworkAvailable(getActivity())) {
            if (hasMore) {
                // The page is advanced before the request and restored if it fails, but not when
                // there is no network. When offline, requestPosts only shows a toast, so the
                // load-more indicator is not reset.
                pageIndex++;
                requestPosts();
            } else {
                refreshableListView.resetLoading();
                ToastUtil.showToast(getActivity(), "没有更多帖子了");
            }
        } else {
            refreshableListView.resetLoading();
            ToastUtil.showToast(getActivity().getApplicationContext(), R.string.connect_net);
        }
    }

    /**
     * Resets paging to page 1 and asks the host to refetch its group info before reloading. The
     * cast requires the host to be a VFansActivity. When offline, it only stops the refresh
     * indicator and shows a toast.
     */
    @Override
    public void onRefresh() {
        if (NetToolUtil.isNetworkAvailable(getActivity())) {

            pageIndex = 1;
            hasMore = true;
            ((VFansActivity)getActivity()).fetchVfansInfo();
            requestPosts();
        } else {
            listView.onRefreshComplete();
            ToastUtil.showToast(getActivity().getApplicationContext(), R.string.connect_net);
        }
    }
}

/*
 * Shows three video lists for a video group: a horizontal gather list that pages in both
 * directions, a six-column grid sorted by order number, and a horizontal index list. The host
 * pushes data in through the show methods. It should call setSelectedVideoId first, because each
 * show method and each bind reads that id to highlight rows and pick a scroll target. Taps and
 * requests go back to the host through GroupedVideosListener, which is taken from the activity in
 * onAttach. loadPage extends the gather list from the feedback service, with headPage and tailPage
 * tracking the lowest and highest pages loaded.
 */
package com.duowan.groundhog.mctools.activity.video;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.video.GatherGroupedVideo;
import com.selbezo.model.entity.video.VideoDetail;
import com.selbezo.model.entity.video.VideoGroupInfo;
import com.selbezo.model.entity.video.VideoGroupItemInfo;
import com.selbezo.model.entity.video.VideoSimpleInfo;
import com.selbezo.model.result.VideoApiResultWrapper;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.StatisticsUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 专辑视频列表：收集视频列表，选集列表，索引视频列表
 *
 */
public class GroupedVideosFragment extends BaseLoadingFragment {
    View gatherContainer;
    View selectContainer;
    View indexContainer;
    RecyclerView gatherList;
    RecyclerView selectedGrid;
    RecyclerView indexList;
    TextView gatherTitle;
    TextView selectTitle;
    GatherAdapter gatherAdapter;
    SelectedAdapter selectedAdapter;
    IndexAdapter indexAdapter;
    VideoGroupInfo group;

          /**
           * Final, so the gather adapter always reads this same instance. showGatherVideos clears
           * and refills it, and loadPage grows it at either end.
           */
          final ArrayList<VideoGroupItemInfo> gatherVideos=new ArrayList<>();

    /**
     * Holds the caller's list by reference, so the sort in showSelectedVideos reorders the
     * caller's list too.
     */
    ArrayList<VideoGroupItemInfo> selectedVideos;

    ArrayList<VideoGroupItemInfo> indexVideos;
    /**
     * Set only when the host activity implements the interface, and cleared on detach. Every
     * callback checks it for null first.
     */
    GroupedVideosListener listener;



    /**
     * Computed once in initSelectedGrid and used to size the grid's height in showSelectedVideos.
     */
    int itemWidth;

    /**
     * Only stores the id. Nothing is rebound here, so highlighting changes on the next show call
     * or bind.
     */
    public void setSelectedVideoId(long selectedVideoId) {
        this.selectedVideoId = selectedVideoId;
    }

    long selectedVideoId=0;


    /**
     * Keeps one page request in flight at a time. The request callbacks clear it, and so does
     * showGatherVideos.
     */
    boolean loading=false;
    private int pageSize;
    /**
     * Lowest page loaded. A value above 1 means earlier pages can still be prepended.
     */
    private int headPage;
    /**
     * Highest page loaded. It is compared with pageInfo.pageCount before loading forward.
     */
    private int tailPage;


    /**
     * When null, paging ends only through noMoreData. When set, its pageCount bounds forward
     * loads.
     */
    private VideoDetail.Page pageInfo;

    /**
     * Checked in loadPage only while pageInfo is null.
     */
    private boolean noMoreData=false;

    public interface GroupedVideosListener {
        /**
         * pageIndex is tailPage when the list starts at the first page, and -1 otherwise, as
         * chosen in openMore.
         */
        void onMoreRequested(VideoGroupInfo group, int pageSize, ArrayList<VideoGroupItemInfo> items, int pageIndex);

        void onVideoPicked(VideoSimpleInfo videoInfo);

        void onGatherVideoPicked(VideoSimpleInfo videoInfo, long groupId);

        void onGatherVideosAdded(ArrayList<VideoGroupItemInfo> items);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the host does not implement the interface, taps and "more" requests are dropped.
        if (activity instanceof GroupedVideosListener) {
            listener = (GroupedVideosListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_video_collection, container, false);

        gatherContainer = root.findViewById(R.id.gather_group_videos_container);
        selectContainer = root.findViewById(R.id.select_group_videos_container);
        indexContainer = root.findViewById(R.id.index_group_videos_container);

        gatherList = (RecyclerView) root.findViewById(R.id.list_gather_group_videos);
        selectedGrid = (RecyclerView) root.findViewById(R.id.grid_selected_group_videos);
        indexList = (RecyclerView) root.findViewById(R.id.list_index_group_videos);

        gatherTitle = (TextView) root.findViewById(R.id.txt_gather_grouped_videos_title);
        selectTitle = (TextView) root.findViewById(R.id.txt_select_group_videos_title);

        // The "view more" link hands the current gather state to the host through openMore.
        root.findViewById(R.id.txt_view_more_videos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMore();
            }
        });

        initGatherList();
        initSelectedGrid();
        initIndexList();

        // All three sections start hidden. Each becomes visible only when its show method receives
        // non-empty data.
        gatherContainer.setVisibility(View.GONE);
        selectContainer.setVisibility(View.GONE);
        indexContainer.setVisibility(View.GONE);

        return root;
    }

    /**
     * Replaces the gather list with a fresh first batch and resets paging from the given page. It
     * does nothing when the fragment is not attached.
     */
    public void showGatherVideos(GatherGroupedVideo gatherVideos, VideoDetail.Page page) {
        if (!isAdded()) {
            return;
        }

        group = null;
        int scrollTo = -1;
        // Clearing the flag lets paging start again for the new data.
        loading=false;
        this.gatherVideos.clear();
        // For empty data the container is hidden, but the adapter is still notified so it drops
        // the old rows.
        if (gatherVideos == null || gatherVideos.group == null || gatherVideos.items == null || gatherVideos.items.isEmpty()) {
            gatherContainer.setVisibility(View.GONE);
        } else {
            gatherContainer.setVisibility(View.VISIBLE);
            group=gatherVideos.group;
            if(page!=null){
                this.pageInfo=page;
                pageSize=page.pageSize;
                // Both ends start at the batch's page. For example, pageIndex 3 lets backward
                // loads fetch 2 and then 1, and forward loads fetch 4 and up to pageCount.
                headPage=tailPage=page.pageIndex;
            }else{
                // Without page info, the batch counts as page 1 and its own size becomes the page
                // size, so the next forward load asks for page 2.
                pageSize=gatherVideos.items.size();
               tailPage=1;
            }
            this.gatherVideos.addAll(gatherVideos.items);
            // Shows the group's total video count, not the number of rows loaded.
            gatherTitle.setText(String.format("%s（共%d个）", group.name,group.videoCounts));

        }
        gatherAdapter.notifyDataSetChanged();

        // Finds the selected video's row so the list can open scrolled to it.
        for (int i = 0; i < this.gatherVideos.size(); i++) {
            VideoGroupItemInfo item = this.gatherVideos.get(i);
            if (item != null && item.article != null && item.article.id == selectedVideoId) {
                scrollTo = i;
                break;
            }
        }
        if(scrollTo!=-1){
            gatherList.scrollToPosition(scrollTo);
        }
        // When the selected row is one of the first two, or is not found (scrollTo stays -1), and
        // earlier pages exist, the previous page is prepended at once. For example, with pageIndex
        // 3 and a match at row 0, page 2 is requested.
        if(scrollTo<2&&headPage>1){
            loadPage(true);
        }
    }
    /**
     * Sorts in place by ascending orderNum. Collections.sort is stable, so equal numbers keep
     * their incoming order.
     */
    private static void sortByOrder(ArrayList<VideoGroupItemInfo> items) {
        Collections.sort(items, new Comparator<VideoGroupItemInfo>() {
            @Override
            public int compare(VideoGroupItemInfo vid1, VideoGroupItemInfo vid2) {
                if (vid1.orderNum < vid2.orderNum) {
                    return -1;
                } else if (vid1.orderNum > vid2.orderNum) {
                    return 1;
                }
                return 0;
            }
        });
    }

    /**
     * Stores, sorts and shows the grid items. The title is the group's name, or a default label
     * when the group is null.
     */
    public void showSelectedVideos(VideoGroupInfo group, ArrayList<VideoGroupItemInfo> items) {
        if (!isAdded()) {
            return;
        }

        this.selectedVideos = items;
        if (selectedVideos == null || selectedVideos.isEmpty()) {
            selectContainer.setVisibility(View.GONE);
        } else {
            sortByOrder(selectedVideos);

            selectContainer.setVisibility(View.VISIBLE);

            // This is the row count rounded up for six columns. For example, 7 items give (7+5)/6
            // = 2 rows, and 6 items give 1.
            int rows = (items.size() + 5) / 6;
            // Each row is an item height of itemWidth/1.72 plus the decoration's 5dp top and
            // bottom. The row height is truncated before it is multiplied by rows. For example,
            // itemWidth 148px at density 3 gives 86 + 30 = 116 per row, so 232 for two rows.
            int gridHeight = (int) (itemWidth / 1.72F + DisplayUtil.dip2px(getActivity(),5) * 2) * rows;
            ViewGroup.LayoutParams lp = selectedGrid.getLayoutParams();
            lp.height = gridHeight;
            selectedGrid.setLayoutParams(lp);

            if(group!=null){
                selectTitle.setText(group.name);
            }else{
                selectTitle.setText(R.string.label_selected_group_videos);
            }
        }
        // The selected adapter is refreshed here so the grid redraws with the new items.
        selectedAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the index list in the order given (it is not sorted) and scrolls to the selected video
     * when it is present.
     */
    public void showIndexVideos(ArrayList<VideoGroupItemInfo> items) {
        if (!isAdded()) {
            return;
        }

        indexVideos = items;
        if (indexVideos == null || indexVideos.isEmpty()) {
            indexContainer.setVisibility(View.GONE);
        } else {
            indexContainer.setVisibility(View.VISIBLE);
        }
        indexAdapter.notifyDataSetChanged();

        // The null check keeps the scroll search from running when the list was cleared.
        if(indexVideos != null){
            int scrollTo = -1;
            for (int i = 0; i < indexVideos.size(); i++) {
                VideoGroupItemInfo item = indexVideos.get(i);
                if (item != null && item.article != null && item.article.id == selectedVideoId) {
                    scrollTo = i;
                    break;
                }
            }
            if(scrollTo!=-1){
                indexList.scrollToPosition(scrollTo);
            }
        }
    }

    /**
     * Grid and index taps report only the video.
     */
    void onVideoSelected(VideoSimpleInfo videoInfo) {
        if (listener != null) {
            listener.onVideoPicked(videoInfo);
        }
    }

    /**
     * Gather taps also report the group id.
     */
    void onGatherVideoSelected(VideoSimpleInfo videoInfo,long groupId){
        if (listener != null) {
            listener.onGatherVideoPicked(videoInfo,groupId);
        }
    }

    /**
     * The gather list's edge rows get no outer margin: the first row has 0 left and the last has 0
     * right. All other sides get 5dp, with 10dp above and below.
     */
    void initGatherList() {
        gatherList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        gatherList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                int pos = parent.getChildAdapterPosition(view);

                if (pos == 0) {
                    outRect.set(DisplayUtil.dip2px(getActivity(),0), DisplayUtil.dip2px(getActivity(),10), DisplayUtil.dip2px(getActivity(),5), DisplayUtil.dip2px(getActivity(),10));
                } else if (pos == gatherVideos.size() - 1) {
                    outRect.set(DisplayUtil.dip2px(getActivity(),5), DisplayUtil.dip2px(getActivity(),10), DisplayUtil.dip2px(getActivity(),0), DisplayUtil.dip2px(getActivity(),10));
                } else {
                    outRect.set(DisplayUtil.dip2px(getActivity(),5), DisplayUtil.dip2px(getActivity(),10), DisplayUtil.dip2px(getActivity(),5), DisplayUtil.dip2px(getActivity(),10));
                }
            }
        });
        gatherAdapter = new GatherAdapter();
        gatherList.setAdapter(gatherAdapter);
        gatherList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager  layoutManager= (LinearLayoutManager) gatherList.getLayoutManager();
                int lastVisibleItemPos = layoutManager.findLastVisibleItemPosition();
                // Reaching the last row loads the next page while pages remain. For example, with
                // pageCount 5 and tailPage 5, nothing is requested. Without page info, the
                // noMoreData check in loadPage decides.
                if (lastVisibleItemPos >= gatherVideos.size() - 1) {
                    if(pageInfo == null||(pageInfo !=null&&tailPage < pageInfo.pageCount)){
                        loadPage(false);
                    }
                } else{
                    int firstItemPos = layoutManager.findFirstVisibleItemPosition();
                    // Reaching the first row prepends the previous page while headPage is above 1.
                    if (firstItemPos == 0) {
                        if(headPage>1){
                            loadPage(true);
                        }
                    }
                }
            }
        });
    }
//    加载上一页或者下一页


    void loadPage(final boolean pre){
        // Once a page-info-less list has run out, no further requests are made. With page info,
        // the bounds are checked by the callers instead.
        if(noMoreData&&pageInfo==null){
            return;
        }
        // A call made while a request is pending is dropped, not queued. A later scroll will ask
        // again.
        if(loading){
            return;
        }
        loading=true;
        int page;
        if(pre){
            // The page counter moves before the request and is restored on failure or an empty
            // result when page info is present, so that page can be requested again.
            page=--headPage;
        }else{
            // Moves the tail ahead before the request. For example, tailPage 4 requests page 5.
            page=++tailPage;
        }
        // Uses group.id, so this needs a group set by showGatherVideos with non-empty data.
        ServiceRegistry.getFeedbackService().getVideoGroupItems(group.id,page,pageSize,0L,new ValueCallback2<VideoApiResultWrapper<ArrayList<VideoGroupItemInfo>>>() {
            @Override
            public boolean isCancelled() {
               // Reports the request as cancelled once the fragment is detached. Both callbacks
               // also check isAdded before touching state.
               return !isAdded();
            }
            @Override
            public void onSuccess2(VideoApiResultWrapper<ArrayList<VideoGroupItemInfo>> value) {
                if (!isAdded()) {
                    return;
                }
                loading=false;
                // On an empty page, a list without page info is marked finished. Otherwise the
                // counter moved before the request is put back. For example, tailPage returns from
                // 5 to 4, so a later scroll asks for page 5 again.
                if(value.items==null||value.items.isEmpty()){
                    if(pageInfo==null){
                        noMoreData=true;
                    }else if(pre){
                        headPage++;
                    }else{
                        tailPage--;
                    }
                    return ;
                }
                // The size is taken before appending, so it is the insertion index of the new
                // rows.
                int size=gatherVideos.size();
                // A short page with no page info is taken as the last one. For example, 7 rows for
                // a pageSize of 10 sets noMoreData.
                if(pageInfo==null&&value.items.size()<pageSize){
                    noMoreData=true;
                }
                if(pre){
                    // Prepended rows are inserted at 0. The host is told only about appended rows.
                    gatherVideos.addAll(0,value.items);
                    gatherAdapter.notifyItemRangeInserted(0,value.items.size());
                }else{
                    gatherVideos.addAll(value.items);
                    if (listener != null) {
                        listener.onGatherVideosAdded(value.items);
                    }
                    gatherAdapter.notifyItemRangeInserted(size,value.items.size());
                }

            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                if (!isAdded()) {
                    return;
                }
                loading=false;
                // A failure rolls back the same way as an empty result.
                if(pageInfo==null){
                    noMoreData=true;
                }else if(pre){
                    headPage++;
                }else{
                    tailPage--;
                }
            }
        });
    }


    void initSelectedGrid() {
        // Splits the screen width into six columns after 14dp outer margins on each side and 3dp
        // on both sides of each cell. For example, 1080px at density 3 gives (1080 - 84 - 108) / 6
        // = 148.
        itemWidth = (DisplayUtil.getScreenWidth(getActivity())
                - DisplayUtil.dip2px(getActivity(),14) * 2
                - DisplayUtil.dip2px(getActivity(),3) * 2 * 6)
                / 6;
        selectedGrid.setLayoutManager(new GridLayoutManager(getActivity(), 6));
        selectedGrid.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // These offsets match the 3dp and 5dp used in the itemWidth and grid-height
                // arithmetic.
                outRect.set(DisplayUtil.dip2px(getActivity(),3), DisplayUtil.dip2px(getActivity(),5), DisplayUtil.dip2px(getActivity(),3), DisplayUtil.dip2px(getActivity(),5));
            }
        });
        selectedAdapter = new SelectedAdapter();
        selectedGrid.setAdapter(selectedAdapter);
    }

    void initIndexList() {
        // Uses a horizontal list with uniform 3dp side and 5dp vertical gaps, with no edge special
        // case.
        indexList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        indexList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                outRect.set(DisplayUtil.dip2px(getActivity(),3), DisplayUtil.dip2px(getActivity(),5), DisplayUtil.dip2px(getActivity(),3), DisplayUtil.dip2px(getActivity(),5));
            }
        });
        indexAdapter = new IndexAdapter();
        indexList.setAdapter(indexAdapter);
    }

    /**
     * A raw adapter that casts in onBindViewHolder. This works because onCreateViewHolder returns
     * only GatherViewHolder.
     */
    class GatherAdapter extends RecyclerView.Adapter{

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindGatherHolder((GatherViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createGatherHolder(parent, viewType);
        }

        public GatherViewHolder createGatherHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new GatherViewHolder(inflater.inflate(R.layout.item_list_gather_group_video, parent, false));
        }

        /**
         * The title prefers the alias over the video title. A missing cover gets a transparent
         * drawable, so a recycled row does not keep an earlier image.
         */
        public void bindGatherHolder(GatherViewHolder holder, int position) {
            VideoGroupItemInfo item = gatherVideos.get(position);
            VideoSimpleInfo videoInfo = item.article;
            if (item == null || videoInfo == null) {
                return;
            }

            holder.titleText.setText(TextUtils.isEmpty(item.aliasName)?videoInfo.title:item.aliasName);

            if (!TextUtils.isEmpty(videoInfo.coverImage)) {
                ImageLoader.displayImageFlagged(getActivity(), videoInfo.coverImage, holder.coverImage, true);
            } else {
                holder.coverImage.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            holder.itemView.setSelected(videoInfo.id == selectedVideoId);
            // INVISIBLE rather than GONE keeps every row the same size whether or not it carries
            // the current-video flag.
            holder.currentFlag.setVisibility(videoInfo.id == selectedVideoId ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public int getItemCount() {
            return gatherVideos != null ? gatherVideos.size() : 0;
        }
    }

    class GatherViewHolder extends RecyclerView.ViewHolder{
        ImageView coverImage;
        TextView titleText;
        View currentFlag;
        public GatherViewHolder(View itemView) {
            super(itemView);

            coverImage = (ImageView) itemView.findViewById(R.id.img_video_cover);
            titleText = (TextView) itemView.findViewById(R.id.txt_video_title);
            currentFlag = itemView.findViewById(R.id.img_current_video_flag);

            // The row is looked up by adapter position at tap time, so rows that paging prepended
            // do not shift the target.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VideoGroupItemInfo item = gatherVideos.get(getAdapterPosition());
                    if (item == null || item.article == null) {
                        return;
                    }

                    StatisticsUtil.onEvent(getActivity(), "click_gather_grouped_videos_item", "");
                    onGatherVideoSelected(item.article,group.id);
                }
            });
        }
    }

    /**
     * The grid shows each item's orderNum as its label and highlights the selected video.
     */
    class SelectedAdapter extends RecyclerView.Adapter{
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindSelectedHolder((SelectedViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createSelectedHolder(parent, viewType);
        }

        public SelectedViewHolder createSelectedHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new SelectedViewHolder(inflater.inflate(R.layout.item_grid_selected_group_video, parent, false));
        }

        public void bindSelectedHolder(SelectedViewHolder holder, int position) {
            VideoGroupItemInfo item = selectedVideos.get(position);
            if (item == null || item.article == null) {
                return;
            }

            holder.indexText.setText(String.valueOf(item.orderNum));

            holder.itemView.setSelected(item.article.id == selectedVideoId);
        }

        @Override
        public int getItemCount() {
            return selectedVideos != null ? selectedVideos.size() : 0;
        }
    }

    class SelectedViewHolder extends RecyclerView.ViewHolder {

        TextView indexText;

        public SelectedViewHolder(View itemView) {
            super(itemView);
            indexText = (TextView) itemView.findViewById(R.id.txt_index);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads selectedVideos at tap time, so it follows the latest list passed to
                    // showSelectedVideos.
                    VideoGroupItemInfo item = selectedVideos.get(getAdapterPosition());
                    if (item == null || item.article == null) {
                        return;
                    }

                    StatisticsUtil.onEvent(getActivity(), "click_select_grouped_videos_item", "");

                    onVideoSelected(item.article);
                }
            });
        }
    }

    class IndexAdapter extends RecyclerView.Adapter{
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindIndexHolder((IndexViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createIndexHolder(parent, viewType);
        }

        public IndexViewHolder createIndexHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new IndexViewHolder(inflater.inflate(R.layout.item_list_index_group_video, parent, false));
        }

        /**
         * Binds like the gather rows: the alias or title, the cover or a transparent placeholder,
         * and the current-video flag and selected state.
         */
        public void bindIndexHolder(IndexViewHolder holder, int position) {
            VideoGroupItemInfo item = indexVideos.get(position);
            VideoSimpleInfo videoInfo = item.article;
            if (item == null || videoInfo == null) {
                return;
            }

            holder.titleText.setText(TextUtils.isEmpty(item.aliasName)?videoInfo.title:item.aliasName);

            if (!TextUtils.isEmpty(videoInfo.coverImage)) {
                ImageLoader.displayImageFlagged(getActivity(), videoInfo.coverImage, holder.coverImage, true);
            } else {
                holder.coverImage.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            holder.currentFlag.setVisibility(videoInfo.id == selectedVideoId ? View.VISIBLE : View.INVISIBLE);
            holder.itemView.setSelected(videoInfo.id == selectedVideoId);
        }

        @Override
        public int getItemCount() {
            return indexVideos != null ? indexVideos.size() : 0;
        }
    }

    class IndexViewHolder extends RecyclerView.ViewHolder {

        ImageView coverImage;
        TextView titleText;
        View currentFlag;

        public IndexViewHolder(View itemView) {
            super(itemView);

            coverImage = (ImageView) itemView.findViewById(R.id.img_video_cover);
            titleText = (TextView) itemView.findViewById(R.id.txt_video_title);
            currentFlag = itemView.findViewById(R.id.img_current_video_flag);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Index taps report through the same path as grid taps, without a group id.
                    VideoGroupItemInfo item = indexVideos.get(getAdapterPosition());
                    if (item == null || item.article == null) {
                        return;
                    }

                    StatisticsUtil.onEvent(getActivity(), "click_index_grouped_videos_item", "");

                    onVideoSelected(item.article);
                }
            });
        }
    }

    /**
     * Passes the live gather list to the host. For example, headPage 1 with tailPage 3 passes 3. A
     * list that began past page 1, such as headPage 2, passes -1 instead.
     */
    void openMore(){
        if (listener != null) {
            if(headPage<=1){
                listener.onMoreRequested(group,pageSize,gatherVideos,tailPage);
            }else{
                listener.onMoreRequested(group,pageSize,gatherVideos,-1);
            }
        }
    }
}

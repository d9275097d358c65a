/*
 * Shows one user's favorited articles as a paged list and lets the list's owner cancel several
 * favorites at once. onActivityCreated wires the views and starts the first request, onLoadMore
 * asks for later pages, and both go through loadArticals, which sends lastId as a cursor and reads
 * lastId and hasMore back from each successful response. The articals list is shared by the
 * response handlers, ArticalAdapter and deleteSelected. onClick switches deleteMode on and off,
 * the adapter's row icons toggle indexes in selectedPositions, and deleteSelected sends one cancel
 * request per selected row and removes each row once its request succeeds.
 */
package com.duowan.groundhog.mctools.activity.myfavorite;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.duowan.groundhog.mctools.activity.video.VideoDetailActivity;
import com.duowan.groundhog.mctools.activity.web.WebDirectionsActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.widget.LoadMoreListview;
import com.selbezo.core.callback.ResponseCallback;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.FavoriteArtical;
import com.selbezo.model.enums.McResourceBaseObjectTypeEnums;
import com.selbezo.model.enums.McResourceHeadlineTypeEnums;
import com.selbezo.model.result.FavoriteArticalResult;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.util.DateFormatUtils;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FavoriteArticalFragment extends BaseLoadingFragment implements View.OnClickListener, LoadMoreListview.OnLoadMoreListener {
    private LoadMoreListview listView;
    private LinearLayout emptyLayout;
    private ArticalAdapter adapter;
    private MyFavoriteActivity activity;
    /**
     * Rows shown by the adapter; the first page replaces the contents and later pages are
     * appended.
     */
    private List<FavoriteArticalResult.StoreArtical> articals = new ArrayList<FavoriteArticalResult.StoreArtical>();
    /**
     * Paging cursor sent with each request; 0 means the first page and is replaced by the server's
     * lastId after each successful response.
     */
    private int lastId;
    private boolean hasMore;
    private Button deleteButton;
    private boolean deleteMode;
    private Button actionButton;
    private View actionLayout;
    private Button goButton;
    /**
     * Adapter positions of the rows marked for deletion; cleared when delete mode is cancelled and
     * after deleteSelected sends its requests.
     */
    private ArrayList<Integer> selectedPositions = new ArrayList<Integer>();
    private long userId;
    /**
     * True only when userId is the signed-in user, which enables the delete controls and picks the
     * owner's empty-list wording.
     */
    private boolean isMe;
    private TextView emptyText;
    /**
     * Set true at the end of onActivityCreated and cleared by each successful response, so
     * onResume reloads the first page only after a response has arrived.
     */
    private boolean loaded;

    public FavoriteArticalFragment() {
        super();
    }

    /**
     * isMe is fixed here by comparing against the signed-in user id; a fragment made through the
     * no-argument constructor gets both values from the saved state instead.
     */
    public FavoriteArticalFragment(long userId) {
        super();
        this.userId = userId;
        isMe = userId == MyApplication.getInstance().getSsoUserId();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            // These keys are read back in onActivityCreated, because the platform recreates a
            // fragment through its no-argument constructor and the userId passed in here would
            // otherwise be lost.
            outState.putLong("userId", userId);
            outState.putBoolean("me", isMe);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.favorite_artical_list_fragment, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            userId = savedInstanceState.getLong("userId");
            isMe = savedInstanceState.getBoolean("me");

        }
        // A rebuilt view starts from the first page with an empty list, so rows from an earlier
        // view are not shown twice.
        lastId = 0;
        articals.clear();
        activity = (MyFavoriteActivity) getActivity();
        listView = (LoadMoreListview) getView().findViewById(R.id.map_list);
        emptyLayout = (LinearLayout) getView().findViewById(R.id.connect);
        adapter = new ArticalAdapter();
        listView.setAdapter(adapter);
        listView.setOnLoadMoreListener(this);
        emptyText = (TextView) getView().findViewById(R.id.connnet_desc);
        actionLayout = getView().findViewById(R.id.action_layout);
        deleteButton = (Button) getView().findViewById(R.id.del_bt);
        // Only the owner of the favorites gets the delete button and the action bar; for other
        // users both keep the visibility set in the layout.
        if (isMe) {
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(this);
            actionLayout.setVisibility(View.VISIBLE);
        }

        actionButton = (Button) getView().findViewById(R.id.action);
        goButton = (Button) getView().findViewById(R.id.action_go);
        actionButton.setOnClickListener(this);
        goButton.setOnClickListener(this);
        // Retry button on the empty layout: it shows the network error again while still offline,
        // otherwise it shows the spinner and loads.
        getView().findViewById(R.id.btn_conect).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NetToolUtil.isNetworkAvailable(activity)) {
                    showNetError();
                } else {
                    showLoading();
                    loadArticals();
                }
            }
        });
        if (NetToolUtil.isNetworkAvailable(activity)) {
            showLoading();
            loadArticals();
        } else {
            // Offline at start: the list and actions are hidden and the empty layout shows the
            // no-connection text with the retry button visible.
            actionLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
            if (emptyText != null)
                emptyText.setText(activity.getResources().getString(R.string.no_wifi_map));
        }

        loaded = true;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refresh from the first page once the initial load has completed
        if (!loaded) {
            // Resetting lastId makes the response handler clear articals before adding the fresh
            // first page.
            if (!getLoaderManager().hasRunningLoaders() && NetToolUtil.isNetworkAvailable(activity)) {
                lastId = 0;
                loadArticals();
            }
        }
    }


    private void loadArticals() {
        if (NetToolUtil.isNetworkAvailable(activity)) {
            // Requests favorites of the article object type for userId, starting after lastId.
            ServiceRegistry.getSettings().queryFavoriteArticles(String.valueOf(McResourceBaseObjectTypeEnums.artical.getCode()),
                    lastId, "", userId, new ResponseCallback<FavoriteArticalResult>() {

                        @Override
                        public boolean isCancelled() {
                            // Once the fragment is no longer added, the request reports itself as
                            // cancelled.
                            return !isAdded();
                        }

                        @Override
                        public void onSuccess(ApiResponse<FavoriteArticalResult> data) {

                            // The views may be gone once the fragment is detached, so a late
                            // response is dropped.
                            if (!isAdded())
                                return;
                            loaded = false;

                            hideLoading();
                            listView.finishLoading();
                            if (data != null && data.getCode() == 200) {
                                if (isMe) {
                                    actionLayout.setVisibility(View.VISIBLE);
                                }

                                listView.setVisibility(View.VISIBLE);
                                emptyLayout.setVisibility(View.GONE);
                                // Only a first-page response clears the list; for example, a first
                                // reply with lastId 57 fills the list and stores 57, and the next
                                // load-more sends 57 and appends its items below.
                                if (lastId == 0) {
                                    articals.clear();
                                }
                                articals.addAll(data.getResult().getItems());
                                adapter.notifyDataSetChanged();
                                lastId = data.getResult().getLastId();
                                // hasPage equal to 1 means another page exists; any other value
                                // stops onLoadMore from requesting more.
                                hasMore = (data.getResult().getHasPage().intValue() == 1) ? true : false;


                            } else if (data != null && data.getCode() == 300) {
                                actionLayout.setVisibility(View.GONE);
                                listView.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                                getView().findViewById(R.id.btn_conect).setVisibility(View.GONE);
                                emptyText.setText(getResources().getString(R.string.my_fav_login_tip));
                            } else {
                                actionLayout.setVisibility(View.GONE);
                                listView.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                                getView().findViewById(R.id.btn_conect).setVisibility(View.GONE);
                                if (isMe) {
                                    emptyText.setText(getResources().getString(R.string.my_fav_no_artical));

                                } else {
                                    emptyText.setText(getResources().getString(R.string.other_fav_no_artical));
                                }
                            }


                        }

                        @Override
                        public void onFailure(int erroCode, String erroMessage) {
                            try {
                                // Failure code 300 shows the login prompt and 301 is shown as an
                                // empty favorites list; any other code only shows the server
                                // message as a toast and leaves the current rows in place.
                                if (erroCode == 300) {
                                    actionLayout.setVisibility(View.GONE);
                                    listView.setVisibility(View.GONE);
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    getView().findViewById(R.id.btn_conect).setVisibility(View.GONE);
                                    emptyText.setText(getResources().getString(R.string.my_fav_login_tip));
                                } else if (erroCode == 301) {

                                    actionLayout.setVisibility(View.GONE);
                                    listView.setVisibility(View.GONE);
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    getView().findViewById(R.id.btn_conect).setVisibility(View.GONE);
                                    if (isMe) {
                                        emptyText.setText(getResources().getString(R.string.my_fav_no_artical));
                                    } else {
                                        emptyText.setText(getResources().getString(R.string.other_fav_no_artical));
                                    }
                                } else {
                                    if (isAdded() && erroMessage != null)
                                        Toast.makeText(getActivity(), erroMessage, Toast.LENGTH_SHORT).show();
                                }


                                // The spinner and the load-more footer are ended for every failure
                                // code, inside the try so that a failure to update views is only
                                // printed.
                                hideLoading();
                                listView.finishLoading();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    });

        } else {
            // Without a network no request is sent, but the load-more footer still has to be ended
            // so it doesn't stay spinning.
            listView.finishLoading();
            ToastUtil.showToast(activity, getResources().getString(R.string.connect_net));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLoadMore() {
        if (NetToolUtil.isNetworkAvailable(activity)) {
            // When the last response reported no further page, the footer is ended and a
            // no-more-data toast is shown instead of sending a request.
            if (hasMore) {
                loadArticals();

            } else {
                listView.finishLoading();
                ToastUtil.showToast(activity, getResources().getString(R.string.contribute_no_more_data));
            }
        } else {
            listView.finishLoading();
            ToastUtil.showToast(activity, getResources().getString(R.string.connect_net));
        }
    }

    /**
     * Draws one row per entry of articals and reads deleteMode and selectedPositions on each bind,
     * so notifyDataSetChanged is how mode and selection changes reach the rows.
     */
    class ArticalAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getStoreArtical(position);
        }

        @Override
        public int getCount() {
            return articals == null ? 0 : articals.size();
        }

        public FavoriteArticalResult.StoreArtical getStoreArtical(int position) {
            return articals == null ? null : articals.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Recycled rows keep their ViewHolder in the tag, so findViewById runs only when a row
            // is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.favorite_artical_list_item, null);
                holder = new ViewHolder();
                holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.typeView = (ImageView) convertView.findViewById(R.id.type);
                holder.commendView = (TextView) convertView.findViewById(R.id.commend);
                holder.readView = (TextView) convertView.findViewById(R.id.read);
                holder.deleteView = (ImageView) convertView.findViewById(R.id.del);
                holder.spreadActionView = convertView.findViewById(R.id.sprend_action);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The delete icon is shown on every row while delete mode is on.
            if (deleteMode) {
                holder.deleteView.setVisibility(View.VISIBLE);
            } else {
                holder.deleteView.setVisibility(View.GONE);
            }

            try {
                final FavoriteArticalResult.StoreArtical storeArtical = getStoreArtical(position);
                final FavoriteArtical favoriteArtical = getStoreArtical(position).getArtical();
                // A favorite whose article is null gets placeholder text and no click handler.
                if (favoriteArtical != null) {
                    ImageLoader.displayImageFlagged(activity, favoriteArtical.getCoverImage(), holder.iconView, true);
                    holder.titleView.setText(favoriteArtical.getTitle());
                    holder.commendView.setText(favoriteArtical.getDescription());
                    String timeStr = DateFormatUtils.formatRelativeDate(storeArtical.getStore().getCreateTime());


                    // The video badge shows if videoFlag is 1 or the type id is the video headline
                    // type, while the click handler below opens the video screen whenever
                    // videoFlag is not 0.
                    if (favoriteArtical.getVideoFlag() == 1 || favoriteArtical.getTypeId() == McResourceHeadlineTypeEnums.VideoType.getCode()) {
                        holder.typeView.setVisibility(View.VISIBLE);
                    } else {
                        holder.typeView.setVisibility(View.GONE);
                    }

                    // Row footer: type name, four spaces, relative favorite time, then the collect
                    // label.
                    holder.readView.setText(storeArtical.getArtical().getTypeName() + "    " + timeStr + getResources().getString(R.string.collect));


                    holder.spreadActionView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {


                            if (favoriteArtical.getVideoFlag() != 0) {
                                VideoDetailActivity.start(activity, favoriteArtical.getId());
                            } else {
                                Intent intent = new Intent(activity, WebDirectionsActivity.class);
                                // Non-video items open in the web screen with the article URL, its
                                // id as a string, and its title as extras.
                                intent.putExtra("url", WebDirectionsActivity.buildArticleUrl(favoriteArtical.getId()));
                                intent.putExtra("objectId", String.valueOf(favoriteArtical.getId()));
                                intent.putExtra("title", favoriteArtical.getTitle());
                                activity.startActivity(intent);


                            }


                        }
                    });
                } else {
                    holder.titleView.setText(getResources().getString(R.string.userhome_article_deleted));
                    holder.commendView.setText(getResources().getString(R.string.userhome_article_deleted));
                    holder.typeView.setVisibility(View.GONE);
                    holder.readView.setText("");
                }

                // The icon is set again on every bind because a recycled view may still show the
                // state of another position.
                if (selectedPositions.contains(position)) {
                    holder.deleteView.setImageResource(R.drawable.close_select);
                } else {
                    holder.deleteView.setImageResource(R.drawable.close_normal);
                }
                holder.deleteView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final Integer pos = position;
                        ImageView holder = (ImageView) v;
                        // pos is an Integer, so remove takes the Object overload and deletes this
                        // position value rather than the element at that index.
                        if (selectedPositions.contains(pos)) {
                            selectedPositions.remove(pos);
                            holder.setImageResource(R.drawable.close_normal);
                        } else {
                            selectedPositions.add(pos);
                            holder.setImageResource(R.drawable.close_select);
                        }

                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }


            return convertView;
        }

        class ViewHolder {
            ImageView iconView;
            ImageView typeView;
            TextView titleView;
            TextView commendView;
            TextView readView;
            ImageView deleteView;
            View spreadActionView;
        }

    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // del_bt enters delete mode, action leaves it and drops the selection, and action_go
        // leaves it and deletes the selected rows.
        switch (id) {
            case R.id.del_bt:
                deleteButton.setVisibility(View.GONE);
                deleteMode = true;

                break;
            case R.id.action:

                deleteMode = false;
                selectedPositions.clear();
                deleteButton.setVisibility(View.VISIBLE);
                break;
            case R.id.action_go:
                deleteMode = false;
                deleteButton.setVisibility(View.VISIBLE);
                deleteSelected();
                break;

            default:
                break;
        }
        // Called for every click so the rows redraw with delete icons shown or hidden.
        adapter.notifyDataSetChanged();
    }

    private void deleteSelected() {

        // Positions at or past the list size are skipped, and so are rows whose article is null,
        // since no id can be sent for them.
        for (Integer i : selectedPositions) {
            if (i != null && i.intValue() < articals.size()) {
                final FavoriteArticalResult.StoreArtical selected = articals.get(i.intValue());
                if (selected != null && selected.getArtical() != null) {
                    final MyApplication application = MyApplication.getInstance();
                    ServiceRegistry.getSettings().cancelFavorite(application.getRequestHeaders(), application.getToken(), userId,
                            String.valueOf(selected.getArtical().getId()),
                            String.valueOf(McResourceBaseObjectTypeEnums.artical.getCode()), new ValueCallback2<JSONObject>() {

                                @Override
                                public boolean isCancelled() {
                                    return !isAdded();
                                }

                                @Override
                                public void onSuccess2(JSONObject data) {
                                    // The row is found again by article id when the reply arrives,
                                    // because earlier removals can shift positions while requests
                                    // are in flight.
                                    if (!isAdded())
                                        return;
                                    FavoriteArticalResult.StoreArtical removed = null;
                                    for (FavoriteArticalResult.StoreArtical neededRemove : articals) {
                                        if (neededRemove.getArtical() != null && neededRemove.getArtical().getId() == selected.getArtical().getId()) {
                                            removed = neededRemove;
                                            break;
                                        }

                                    }
                                    if (removed != null) {
                                        articals.remove(removed);
                                        adapter.notifyDataSetChanged();
                                    }

                                }

                                @Override
                                public void onFailure(int code, String message) {
                                    ToastUtil.showToast(activity, message);
                                }
                            });
                }
            }
        }
        // The selection is cleared as soon as requests are sent; the callbacks hold the selected
        // entries, not their positions.
        selectedPositions.clear();
    }
}

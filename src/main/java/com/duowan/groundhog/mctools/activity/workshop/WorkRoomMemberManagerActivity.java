/*
 * Shows a studio's members page by page and lets a chief or second chief act on them. onCreate
 * reads studioId and the viewer's memberType from the launching intent, then starts loadMembers
 * and loadManagerInfo. Members build up in the shared members list, which is kept sorted by
 * memberType and drawn by MemberListAdapter. Tapping a row opens a menu whose actions remove the
 * member, open RecommendResourceActivity, or pick a new job in a grant dialog built from the
 * manager info. Successful job changes and recommendations set flags that finishWithResult returns
 * to the caller along with memberType.
 */
package com.duowan.groundhog.mctools.activity.workshop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.duowan.groundhog.mctools.activity.dialog.DialogHelper;
import com.duowan.groundhog.mctools.activity.dialog.WorkRoomGrantDialog;
import com.duowan.groundhog.mctools.activity.user.UserIconHelper;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.widget.LoadMoreListview;
import com.selbezo.app.widget.TextLoadingDialog;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.cloud.BaseRespone;
import com.selbezo.model.entity.loginentity.UserInfo;
import com.selbezo.model.entity.workshop.WorkRoomMemebers;
import com.selbezo.model.entity.workshop.WorkRoomMemebersResult;
import com.selbezo.model.entity.workshop.WorkShopMemeberEnums;
import com.selbezo.model.entity.workshop.WorkShopStudioManagerInfo;
import com.selbezo.model.entity.workshop.WorkShopStudioManagerInfoResult;
import com.selbezo.util.ArgsCallback;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WorkRoomMemberManagerActivity extends BaseActionBarActivity implements AdapterView.OnItemClickListener, LoadMoreListview.OnLoadMoreListener {
    private Activity activity;
    private LoadMoreListview listView;
    private MemberListAdapter adapter;
    private WorkRoomMemberMenuDialog memberMenuDialog;
    /**
     * Studio being managed, read from the "studioId" extra with 0 as the default; every service
     * call in this screen passes it.
     */
    private Long studioId;
    /**
     * Set after any job change succeeds and returned to the caller by finishWithResult.
     */
    private boolean hasChangeMemberJob;

    /**
     * Viewer's own role code. It starts from the "memberType" extra (-1 if absent) and is
     * overwritten in getView when the signed-in user's row is drawn. It decides who gets the
     * member menu and when a chief transfer needs confirming.
     */
    private int memberType;
    /**
     * Set by onActivityResult when the RecommendResourceActivity launch (request code 0) returns
     * RESULT_OK.
     */
    private boolean recommendWorks;
    /**
     * Stays null until getStudioManagerInfo succeeds; it is passed to the grant dialog when that
     * dialog is first created.
     */
    private List<WorkShopStudioManagerInfo> managers;
    private TextLoadingDialog loadingDialog;

    /**
     * Created on first use and then reused, so its second-chief remaining count carries over
     * between job changes.
     */
    private WorkRoomGrantDialog jobPickerDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_room_memeber);

        activity = this;
        studioId = getIntent().getLongExtra("studioId", 0L);
        memberType = getIntent().getIntExtra("memberType", -1);

        listView = (LoadMoreListview) findViewById(R.id.list);
        adapter = new MemberListAdapter();
        listView.setAdapter(adapter);
        listView.setOnLoadMoreListener(this);
        listView.setOnItemClickListener(this);

        setTitleText("成员管理");
        // Both requests start under this spinner, but only the member request's callbacks hide it.
        showLoading();
        loadMembers();
        loadManagerInfo();
        // The title-bar back button and the hardware back key both go through finishWithResult, so
        // the flags reach the caller either way.
        setBackListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key is consumed here so the default finish, which would set no result, does not
        // run.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            this.finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Result code is RESULT_OK here. The recommendWorks extra is added only after a recommendation
     * succeeded, so otherwise it is absent rather than false.
     */
    public void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("memberType", memberType);
        intent.putExtra("hasChangeMemberJob", hasChangeMemberJob);
        if (recommendWorks) {
            intent.putExtra("recommendWorks", true);
        }
        this.setResult(Activity.RESULT_OK, intent);
        this.finish();
    }

    private List<WorkRoomMemebers> members = new ArrayList<WorkRoomMemebers>();
    /**
     * Next page to request; it starts at 1 and is reset to 1 after a job change.
     */
    private int pageIndex = 1;
    private boolean hasMore = true;
    /**
     * Sorts ascending by memberType code. For example, types 1 and 3 give 1 - 3 = -2, so type 1
     * comes first. Collections.sort is stable, so members of equal type keep their arrival order.
     */
    Comparator<WorkRoomMemebers> memberTypeComparator = new Comparator<WorkRoomMemebers>() {
        @Override
        public int compare(WorkRoomMemebers lhs, WorkRoomMemebers rhs) {
            return lhs.memberType - rhs.memberType;
        }
    };

    /**
     * Requests page pageIndex with 20 members per page. When hasMore is false it shows a
     * no-more-data toast, and the request is still sent.
     */
    public void loadMembers() {
        if (!hasMore) {
            ToastUtil.showToast(getApplicationContext(), R.string.no_more_data);
        }
        ServiceRegistry.getUpdateChecker().getWorkRoomMembers(studioId, pageIndex, 20, new ValueCallback2<WorkRoomMemebersResult>() {
            @Override
            public boolean isCancelled() {
                // Reports the request as cancelled once the activity is finishing.
                return WorkRoomMemberManagerActivity.this.isFinishing();
            }

            @Override
            public void onSuccess2(WorkRoomMemebersResult result) {
                hideLoading();
                // hasMore is cleared first and set back to true only when the page brought items,
                // so an empty page ends paging.
                hasMore = false;
                listView.finishLoading();
                if (result != null) {

                    // Page 1 replaces the list. This happens on the first load and on the reload
                    // after a job change.
                    if (pageIndex == 1) {
                        members.clear();
                    }
                    if (result != null && result.items != null && result.items.size() > 0) {
                        members.addAll(result.items);
                        // pageIndex advances only when items arrived; after pages 1 and 2 have
                        // loaded it is 3.
                        pageIndex++;
                        hasMore = true;
                    }
                    // The whole list is re-sorted after each page, so rows from a later page can
                    // appear above rows loaded earlier.
                    Collections.sort(members, memberTypeComparator);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int code, final String msg) {
                listView.finishLoading();
                hideLoading();
                hasMore = false;
                if (!StringUtil.isEmpty(msg)) {
                    ToastUtil.showToast(activity.getApplicationContext(), msg);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the RecommendResourceActivity launch in showMemberMenu.
        if (resultCode == RESULT_OK && requestCode == 0)
            recommendWorks = true;
    }

    private void loadManagerInfo() {
        // Manager info is fetched once; after a successful load, further calls do nothing.
        if (managers == null) {
            ServiceRegistry.getUpdateChecker().getStudioManagerInfo(studioId, new ValueCallback2<WorkShopStudioManagerInfoResult>() {

                @Override
                public boolean isCancelled() {
                    return WorkRoomMemberManagerActivity.this.isFinishing();
                }

                @Override
                public void onSuccess2(WorkShopStudioManagerInfoResult result) {
                    managers = result.items;
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    if (!StringUtil.isEmpty(errorMsg)) {
                        ToastUtil.showToast(activity.getApplicationContext(), errorMsg);
                    }
                }
            });
        }
    }

    /**
     * One menu dialog is reused for every member. Each call rebinds it to the tapped member and
     * the viewer's memberType and replaces its listener, so actions apply to the current member.
     */
    public void showMemberMenu(final WorkRoomMemebers member) {
        if (memberMenuDialog == null) {
            memberMenuDialog = new WorkRoomMemberMenuDialog(activity);
        }
        memberMenuDialog.bindMember(member, memberType);
        memberMenuDialog.setListener(new WorkRoomMemberMenuDialog.OnMenuActionListener() {

            @Override
            public void onMenuAction(int view1) {
                switch (view1) {
                // 罢免
                case R.id.btn_remove:
                    DialogHelper.showConfirmDialog(activity, activity.getString(R.string.workroom_remove_memeber), new ArgsCallback() {
                        @Override
                        public void handle(Object... args) {
                            // Removal proceeds only when the confirm callback's first argument
                            // equals the Integer 1.
                            if (args != null && args[0].equals(1)) {
                                removeMember(member);
                            }
                        }
                    });
                    break;
                // 推荐作品
                case R.id.btn_introduce:
                    Intent intent = new Intent(activity, RecommendResourceActivity.class);
                    intent.putExtra("userId", member.user.getUserId());
                    intent.putExtra("workshopId", studioId);
                    intent.putExtra("userName", member.user.getNickName());
                    // Request code 0 lets onActivityResult tell that a recommendation came back.
                    startActivityForResult(intent, 0);
                    break;
                case R.id.btn_permissions:
                    showJobPicker(member.user.getUserId(), member.memberType);
                    break;
                default:

                    break;
                }
                // The menu closes after every action, including unknown ids.
                memberMenuDialog.dismiss();

            }
        });
        memberMenuDialog.show();
    }

    private void showJobPicker(final long userId, final int currentType) {
        // The dialog takes the managers list as it is on its first creation; later calls reuse
        // that dialog.
        if (jobPickerDialog == null)
            jobPickerDialog = new WorkRoomGrantDialog(activity, managers);
        jobPickerDialog.setOnSelectedListener(new WorkRoomGrantDialog.OnManagerSelectedListener() {
            @Override
            public void onManagerSelected(final WorkShopStudioManagerInfo info) {
                // Extra confirmation is asked only when the viewer is chief and the chosen job is
                // chief; every other choice is applied at once.
                if (memberType == WorkShopMemeberEnums.chief.getCode() && info.managerType == WorkShopMemeberEnums.chief.getCode()) {
                    DialogHelper.showConfirmDialog(activity, getResources().getString(R.string.workroom_grant_chief), new ArgsCallback() {
                        @Override
                        public void handle(Object... args) {
                            if (args != null && args[0].equals(1)) {
                                changeMemberJob(userId, info.managerType, currentType);
                            }
                        }
                    });
                } else {
                    changeMemberJob(userId, info.managerType, currentType);
                }
            }
        });
        // Refreshes the second-chief option from the dialog's current remaining count before
        // showing it.
        jobPickerDialog.updateSecondChiefVisibility();

        jobPickerDialog.show();
    }

    /**
     * Closes the picker, sends the new job for userId, and on success reloads the member list from
     * page 1. previousType is the member's job before the change and is used to adjust the
     * second-chief count.
     */
    public void changeMemberJob(final long userId, final int job, final int previousType) {
        jobPickerDialog.dismiss();
        showLoadingText("请求中...");
        ServiceRegistry.getUpdateChecker().updateById(studioId, userId, job, new ValueCallback2<BaseRespone>() {
            @Override
            public boolean isCancelled() {
                return WorkRoomMemberManagerActivity.this.isFinishing();
            }

            @Override
            public void onSuccess2(BaseRespone result) {
                hideLoadingText();
                if (result != null) {
                    ToastUtil.showToast(activity.getApplicationContext(), result.getMsg());
                }
                // Only response code 200 counts as success. The reload resets pageIndex and
                // hasMore so loadMembers clears and refills the list.
                if (result.getCode() == 200) {
                    hasChangeMemberJob = true;
                    hasMore = true;
                    pageIndex = 1;
                    loadMembers();
                    if (jobPickerDialog != null) {
                        int secondChiefRemain;
                        // Keeps the dialog's remaining second-chief slots in step. Promoting a
                        // non-second-chief to second chief takes a slot (2 → 1), and moving a
                        // second chief to another job frees one (1 → 2). Second chief to second
                        // chief leaves the count unchanged.
                        if (job == WorkShopMemeberEnums.secondChief.getCode() && previousType != WorkShopMemeberEnums.secondChief.getCode()) {
                            secondChiefRemain = jobPickerDialog.getSecondChiefRemain() - 1;
                            jobPickerDialog.setSecondChiefRemain(secondChiefRemain);
                        } else if (job != WorkShopMemeberEnums.secondChief.getCode() && previousType == WorkShopMemeberEnums.secondChief.getCode()) {
                            secondChiefRemain = jobPickerDialog.getSecondChiefRemain() + 1;
                            jobPickerDialog.setSecondChiefRemain(secondChiefRemain);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code, final String msg) {
                hideLoadingText();
                if (!StringUtil.isEmpty(msg)) {
                    ToastUtil.showToast(activity.getApplicationContext(), msg);
                }
            }
        });
    }

    /**
     * On response code 200 the member object is removed from the local list and the list is
     * redrawn, with no reload; pageIndex is left as it was.
     */
    public void removeMember(final WorkRoomMemebers member) {
        showLoadingText("请求中...");
        ServiceRegistry.getUpdateChecker().deleteById(studioId, member.user.getUserId(), new ValueCallback2<BaseRespone>() {
            @Override
            public boolean isCancelled() {
                return WorkRoomMemberManagerActivity.this.isFinishing();
            }

            @Override
            public void onSuccess2(BaseRespone result) {
                hideLoadingText();
                if (result != null) {
                    ToastUtil.showToast(activity.getApplicationContext(), result.getMsg());
                }
                if (result.getCode() == 200) {
                    members.remove(member);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int code, final String msg) {
                hideLoadingText();
                if (!StringUtil.isEmpty(msg)) {
                    ToastUtil.showToast(activity.getApplicationContext(), msg);
                }
            }
        });
    }

    /**
     * A single loading dialog is created on first use and reused for each request.
     */
    public void showLoadingText(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new TextLoadingDialog(activity);
        }
        loadingDialog.show(msg);
    }

    public void hideLoadingText() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onLoadMore() {
        loadMembers();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the members list directly, as the adapter does.
        final WorkRoomMemebers member = members.get(position);
        // Only chief or second-chief viewers get the menu, and only for rows that carry a user;
        // everyone else gets a toast.
        if (member.user != null && (memberType == WorkShopMemeberEnums.chief.getCode() || memberType == WorkShopMemeberEnums.secondChief.getCode())) {
            showMemberMenu(member);
        } else {
            ToastUtil.showToast(activity.getApplicationContext(), "无权限做任何操作");
        }
    }

    /**
     * Reads the activity's members list directly. getItemId returns 0 for every row.
     */
    class MemberListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return members.size();
        }

        public WorkRoomMemebers getMember(int position) {
            return members.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getMember(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        class MemberViewHolder {
            ImageView authView, iconView, badgeView, menuView;
            TextView nameView, nicknameView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            MemberViewHolder holder;
            // Inflates a new row and caches its child views in a holder, stored as the view's tag;
            // recycled rows take the holder back from that tag.
            if (view == null) {
                holder = new MemberViewHolder();
                view = LayoutInflater.from(activity).inflate(R.layout.activity_work_room_memeber_item, null);
                holder.authView = (ImageView) view.findViewById(R.id.iv_auth);
                holder.iconView = (ImageView) view.findViewById(R.id.iv_icon);
                holder.badgeView = (ImageView) view.findViewById(R.id.iv_badge);
                holder.menuView = (ImageView) view.findViewById(R.id.iv_menue);
                holder.nameView = (TextView) view.findViewById(R.id.tv_name);
                holder.nicknameView = (TextView) view.findViewById(R.id.tv_nickname);
                view.setTag(holder);
            } else {
                holder = (MemberViewHolder) view.getTag();
            }
            WorkRoomMemebers m = members.get(position);
            UserInfo user = m.user;
            // Rows whose user is null are returned without being rebound.
            if (user != null) {
                // The auth badge is hidden first and shown again only when this user has an auth
                // image URL, so a recycled row does not keep another user's badge.
                holder.authView.setVisibility(View.GONE);
                if (!StringUtil.isEmpty(user.getAvatarUrl())) {
                    String url = user.getAvatarUrl();
                    ImageLoader.displayAvatar(activity, url, holder.iconView);
                }
                if (!StringUtil.isEmpty(user.authTypeImgUrl)) {
                    holder.authView.setVisibility(View.VISIBLE);
                    ImageLoader.displayImageFlagged(activity, user.authTypeImgUrl, holder.authView, true);
                }
                // Side effect: drawing the signed-in user's row updates the viewer's memberType
                // from that row.
                if (MyApplication.getInstance().getSsoUserId() == user.getUserId()) {
                    memberType = m.memberType;
                }
                holder.nicknameView.setText(WorkShopMemeberEnums.getName(m.memberType));
                // The name view's tag holds the hashCode of the user it was last styled for, so
                // applyUserStyle runs only when a different user is bound to this view.
                Integer hashcode = user.hashCode();
                if (!hashcode.equals(holder.nameView.getTag())) {
                    holder.nameView.setTag(hashcode);
                    UserIconHelper.applyUserStyle(activity, holder.nameView, user, user != null && !TextUtils.isEmpty(user.permItemCodeStr), false, false, true, null);
                }

            }
            return view;
        }
    }
}

/*
 * Shows a forum's owner page. onCreate reads the forum, a list of role groups and a rule text from
 * the launching intent, and keeps the user list of the first role group in owners. It then looks
 * up the views, sets the rule text and fills the header from the forum. The owners list is shared
 * by the grid adapter, which draws one avatar, nickname and optional badge per user, and by the
 * item click listener, which opens that user's home page by user id. initViews must run before the
 * rule text is set and before bindForumInfo, because both write to views it looks up.
 */
package com.duowan.groundhog.mctools.activity.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.duowan.groundhog.mctools.activity.user.UserHomePageActivity;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.widget.GrapeGridview;
import com.selbezo.model.entity.community.Forum;
import com.selbezo.model.entity.loginentity.UserInfo;
import com.selbezo.util.StringUtil;

import java.util.List;

public class ForumOwnerActivity extends  BaseActionBarActivity {
    /**
     * Holds this instance so the anonymous click listener and the adapter can use it as a Context.
     */
    private Context activity;
    private ViewGroup headerView;

    private ImageView iconView;


    private TextView nameView;

    private TextView postNumView;

    private TextView descView;

    private TextView ruleDescView;

    private GrapeGridview ownerGridView;
    private OwnerAdapter ownerAdapter;

    private Forum forum;

    /**
     * Stays null when the intent carries no role list or an empty one, and the adapter then
     * reports zero rows.
     */
    private List<UserInfo> owners;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=this;

        setContentView(R.layout.forum_owner_layout);

        Intent intent=getIntent();
        forum=(Forum)intent.getSerializableExtra("forum");
        List<Forum.RoleUserList> list = (List<Forum.RoleUserList>)intent.getSerializableExtra("owner_list");
        // Only the role group at index 0 is read; users in any later groups are not shown.
        if(list!=null &&list.size()>0){
           owners = list.get(0).userList;
        }
        String ruleDesc = intent.getStringExtra("rule_desc");
        setTitleText(forum.name);
        initViews();
        ruleDescView.setText(ruleDesc);


        bindForumInfo();

    }


    private void initViews(){
        // The header fields are looked up inside the header view, so their ids resolve within that
        // subtree only.
        headerView=(ViewGroup)findViewById(R.id.forum_header);
        iconView=(ImageView)headerView.findViewById(R.id.img_icon);
        nameView=(TextView)headerView.findViewById(R.id.txt_name);
        postNumView=(TextView)headerView.findViewById(R.id.txt_post_num);
        descView=(TextView)headerView.findViewById(R.id.txt_desc);

        ruleDescView=(TextView)findViewById(R.id.txt_rule_desc);
        ownerGridView=(GrapeGridview)findViewById(R.id.owner_gridview);
        ownerAdapter=new OwnerAdapter();
        ownerGridView.setAdapter(ownerAdapter);
        ownerGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The click position indexes owners directly, in the same order the adapter draws
                // the rows.
                UserInfo user = owners.get(position);
                Intent intent=new Intent(activity,UserHomePageActivity.class);
                intent.putExtra("userId",user.getUserId());
                startActivity(intent);
            }

        });
    }

    private void bindForumInfo(){
        if(forum!=null){
            if(!StringUtil.isEmpty(forum.iconUrl)){
                // An icon path starting with "/" is treated as relative and prefixed with a fixed
                // image host, so "/a.png" becomes host + "/a.png"; any other non-empty value is
                // used as a full URL, and an empty one loads nothing.
                if(forum.iconUrl.startsWith("/")){
                    ImageLoader.displayImage(this, "http://img.example" + forum.iconUrl, iconView);
                }else{
                    ImageLoader.displayImage(this,forum.iconUrl, iconView);
                }
            }
            nameView.setText(forum.name);
            postNumView.setText("话题:"+forum.tieCounts);
            descView.setText(forum.brief);
        }else{
            // With no forum, the header texts are cleared, but the icon view is not changed.
            nameView.setText("");
            postNumView.setText("");
            descView.setText("");
        }
    }

    /**
     * Adapter over the shared owners list; it holds no data of its own and stays in sync when the
     * grid is notified.
     */
    class OwnerAdapter  extends BaseAdapter{

        @Override
        public int getCount() {
            if(owners!=null){
                return owners.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if(owners==null)return null;
            if(owners.size()<=position)return null;
            return owners.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; clicks are resolved by position, not by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OwnerViewHolder hold;
            View view;
            // A fresh row is inflated only when no recycled view is given, and its child views are
            // cached in the tag so rebinding skips findViewById.
            if (convertView == null) {
                hold=new OwnerViewHolder();
                view = LayoutInflater.from(ForumOwnerActivity.this).inflate(R.layout.item_community_forum_owner, null);
                hold.iconView=(ImageView)view.findViewById(R.id.icon);
                hold.nameView=(TextView) view.findViewById(R.id.name);
                hold.authIconView=(ImageView) view.findViewById(R.id.auth_type_image);
                view.setTag(hold);
            }else{
                hold=(OwnerViewHolder) convertView.getTag();
                view=convertView;
            }
            UserInfo user = owners.get(position);
            // A null user leaves the avatar and name from whatever row this view showed before.
            if(user!=null){
                ImageLoader.displayAvatar(activity, user.getAvatarUrl(), hold.iconView);
                hold.nameView.setText(user.getNickName());
            }
            // Reached even when user is null, which hides the badge; the badge shows only for a
            // positive auth status with a non-empty image URL.
            if(user != null && user.userAuthStatus > 0
                    && !StringUtil.isEmpty(user.authTypeImgUrl)){
                hold.authIconView.setVisibility(View.VISIBLE);
                ImageLoader.displayImage(ForumOwnerActivity.this,user.authTypeImgUrl, hold.authIconView);
            }else{
                hold.authIconView.setVisibility(View.GONE);
            }
            return view;
        }
        class OwnerViewHolder{
            ImageView iconView;
            TextView nameView;
            ImageView authIconView;
        }
    }
}

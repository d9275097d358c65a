/*
 * Builds the about tab of a user home page as a short menu: downloads, favourites and, when the
 * host's user settings enable the message board, messages. Each title uses its first-person or
 * third-person string according to isSelf, which is copied from the host activity. The message row
 * can be added either by onActivityCreated or by setUserVisibleHint, and the messageAdded flag
 * shared by both decides which one adds it. Row clicks are routed by position to the download,
 * favourite or message screen, each passing userId and the host's nickname.
 */
package com.duowan.groundhog.mctools.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.duowan.groundhog.mctools.activity.myfavorite.MyFavoriteActivity;
import com.duowan.groundhog.mctools.activity.user.download.UserDownloadActivity;
import com.duowan.groundhog.mctools.activity.user.message.UserMessageActivity;

import java.util.ArrayList;

public class UserHomeAboutFragment extends BaseLoadingFragment {

    /**
     * Holds resource ids only; the icon and text are resolved when the row is bound.
     */
    class AboutMenuItem{
        public int iconRes;
        public int titleRes;

        public AboutMenuItem(int iconRes, int titleRes) {
            this.iconRes = iconRes;
            this.titleRes = titleRes;
        }
    }

    boolean isSelf;
    UserHomePageActivity homePage;
    long userId;

    private ListView listView;//关于页的列表

    /**
     * With the no-argument constructor homePage stays null and userId stays 0. onActivityCreated
     * then uses the hosting activity, which must be a UserHomePageActivity or the cast fails.
     */
    public UserHomeAboutFragment(UserHomePageActivity homePage,long userId){
        this.homePage = homePage;
        this.userId = userId;
    }

    public UserHomeAboutFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_homepage_about_user, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(homePage == null)
        {
            homePage = (UserHomePageActivity)getActivity();
        }

        if(homePage!=null){
            isSelf = homePage.isSelf();
        }

        listView = (ListView)getView().findViewById(R.id.listview);
        // The list is created here, so setUserVisibleHint before onActivityCreated only marks the
        // message row, which is then added below.
        items = new ArrayList<AboutMenuItem>();//菜单项的列表

        //初始化我的下载(为我或者TA)和我的收藏(为我或者TA)
        items.add(new AboutMenuItem(R.drawable.download, isSelf ? R.string.userhome_download_my : R.string.userhome_download));
        items.add(new AboutMenuItem(R.drawable.mine_collect_icon, isSelf ? R.string.my_fav : R.string.userhome_fav));
        // True here only if setUserVisibleHint saw the enabled message board before items existed.
        if(messageAdded){
            items.add(new AboutMenuItem(R.drawable.mine_message_icon, isSelf ? R.string.userhome_message_my : R.string.userhome_message));
        }

        listView.setAdapter(adapter);
    }

    boolean messageAdded;		//"我的留言"菜单仅仅添加一次
    ArrayList<AboutMenuItem> items;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Needs the tab to be visible, the host and its settings to be present, and msgBoard to
        // equal 1. If items is still null, only the flag is set.
        if(isVisibleToUser && homePage != null && homePage.userSettings != null && homePage.userSettings.msgBoard == 1 && !messageAdded){
            messageAdded = true;
            if(items != null){
                items.add(new AboutMenuItem(R.drawable.mine_message_icon, isSelf ? R.string.userhome_message_my : R.string.userhome_message));
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Created together with the fragment but reads items on each call, so it must not be asked for
     * a count before onActivityCreated fills items.
     */
    BaseAdapter adapter = new BaseAdapter(){

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            AboutViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(homePage).inflate(R.layout.user_homepage_about_user_item, null);
                viewHolder = new AboutViewHolder();
                viewHolder.icon = (ImageView)convertView.findViewById(R.id.icon);
                viewHolder.title = (TextView)convertView.findViewById(R.id.title);
                viewHolder.layout = convertView.findViewById(R.id.layout);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (AboutViewHolder) convertView.getTag();
            }

            final AboutMenuItem item = (AboutMenuItem)(getItem(position));
            viewHolder.icon.setImageResource(item.iconRes);
            viewHolder.title.setText(item.titleRes);

            // Clicks are routed by list position, so this relies on the order built in
            // onActivityCreated: 0 downloads, 1 favourites, 2 messages.
            viewHolder.layout.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    //点击"我的下载"
                    if(position==0){
                        Intent i = new Intent(homePage, UserDownloadActivity.class);
                        i.putExtra("userId", userId);
                        // Passes a null name when the host has no user info loaded yet.
                        i.putExtra("userName", homePage.userInfo!=null ? homePage.userInfo.getNickName() : null);
                        startActivity(i);
                    }else if(position==1){
                        //点击"我的收藏"
                        Intent i = new Intent(homePage, MyFavoriteActivity.class);
                        i.putExtra("userId", userId);
                        i.putExtra("userName", homePage.userInfo!=null ? homePage.userInfo.getNickName() : null);
                        startActivity(i);
                    }else if(position==2){
                        //点击"我的留言"
                        Intent i = new Intent(homePage, UserMessageActivity.class);
                        i.putExtra("userId", userId);
                        i.putExtra("userName", homePage.userInfo!=null ? homePage.userInfo.getNickName() : null);
                        startActivity(i);
                    }
                }

            });
            return convertView;
        }

    };

    class AboutViewHolder{
        public ImageView icon;
        public TextView title;
        public View layout;
    }

    /**
     * Returns null until onActivityCreated has run.
     */
    public ListView getListView() {
        return listView;
    }
}

/*
 * Routes a tapped headline to the right screen and keeps a record of the titles opened. open picks
 * one path, checked in order: a non-blank redirect URL goes to the URL-scheme handler, an
 * article-project entry with a group id opens the project detail screen, an entry with a nonzero
 * video flag opens video detail, and anything else opens the article web page. Every path except
 * the redirect first records the title through saveScript. saveScript writes the title to the
 * database and appends it to scriptCache. One shared instance holds the lazily created DAO and the
 * cache, so all callers see the same recorded titles.
 */
package com.duowan.groundhog.mctools.activity.headlines;

import android.app.Activity;
import android.content.Intent;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.activity.video.VideoDetailActivity;
import com.duowan.groundhog.mctools.activity.web.WebDirectionsActivity;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.model.entity.HeadlineEntity;
import com.selbezo.model.enums.McResourceHeadlineTypeEnums;
import com.selbezo.model.persistence.McReadResources;
import com.selbezo.persistence.McReadResourcesDao;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;

public class HeadlineNavigator {

    /**
     * Created eagerly; getInstance only returns it, so dbHelper and scriptCache are shared by
     * every caller.
     */
    public static HeadlineNavigator instance = new HeadlineNavigator();;
    public static HeadlineNavigator getInstance(){
        return instance ;
    }

    private McReadResourcesDao dbHelper;

    /**
     * Titles already recorded: first loaded from the database, then extended by appendScript with
     * "title;" entries. Membership is tested with indexOf on this string.
     */
    private String scriptCache;


    /**
     * Creates the DAO with the application context on first use, then loads the names once. While
     * the cache is still empty, every call queries the database again.
     */
    public String getScripts(){
        if(dbHelper==null){
            dbHelper = new McReadResourcesDao(MyApplication.getInstance());
        }
        if(StringUtil.isEmpty(scriptCache))
            scriptCache = dbHelper.getResourceNamesByType(McReadResources.ResourceReadType.script.getCode());
        return scriptCache;
    }

    /**
     * Changes only the in-memory cache and never the database; for example, cache "A;" plus title
     * "B" becomes "A;B;".
     */
    public void appendScript(String title){
        scriptCache += title + ";";
    }

    /**
     * Stores the title as a script-type record through addResourceIfAbsent. It then appends the
     * title to the cache, so later getScripts lookups find it without reading the database.
     */
    public void saveScript(String title){
        if(dbHelper==null){
            dbHelper = new McReadResourcesDao(MyApplication.getInstance());
        }
        McReadResources mcReadResources = new McReadResources();
        mcReadResources.setName(title);
        mcReadResources.setCreateTime(System.currentTimeMillis());
        mcReadResources.setType(McReadResources.ResourceReadType.script.getCode());
        dbHelper.addResourceIfAbsent(mcReadResources);
        appendScript(title);
    }

    public void open(Activity activity,HeadlineEntity entity){
        // The redirect check comes first, so an entry with a non-blank redirect URL never reaches
        // the other screens, and its title is not recorded.
        if(entity.getRedirectUrl()!=null && !"".equals(entity.getRedirectUrl().trim())){
            openRedirect(activity,entity.getRedirectUrl());
        } else
        if(entity.getBaseType()== McResourceHeadlineTypeEnums.ArticleProject.getCode()&&entity.getGroupId()!=null){
            // openArticleProject records the title itself, so this branch skips the check.
            openArticleProject(activity, entity.getTitle(), entity.getGroupId());
        }else if(entity.getVideoFlag()!=0){
            // indexOf is a substring test: with "Mod pack;" cached, the title "Mod" is found at
            // index 0 and is not saved again.
            if(getScripts().indexOf(entity.getTitle())==-1)
                saveScript(entity.getTitle());
            VideoDetailActivity.start(activity, entity.getId());
        }else{
            if(getScripts().indexOf(entity.getTitle())==-1)
                saveScript(entity.getTitle());
            // The title was just recorded above, so the repeat check inside openWebDirections
            // finds it and does not save it twice.
            openWebDirections(activity, entity.getId(), entity.getTitle(), entity.getCoverImage(), entity.getTypeId());
        }
    }

    private void openRedirect(Activity activity, String redirectUrl) {
        McLauncherUtil.handleUrlScheme(activity, redirectUrl);
    }


    /**
     * Records the title, then starts HeadlinesProjectDetailActivity with a "title" extra and an
     * int "articleGroupId" extra, which that activity reads back.
     */
    public void openArticleProject(Activity activity, String title, int groupId ){
        if(getScripts().indexOf(title)==-1)
            saveScript(title);
        Intent intent = new Intent(activity,HeadlinesProjectDetailActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("articleGroupId", groupId);
        activity.startActivity(intent);
    }

    public void openWebDirections(Activity activity, int objectId, String title, String image, int typeId){
        if(getScripts().indexOf(title)==-1)
            saveScript(title);
        Intent intent = new Intent(activity, WebDirectionsActivity.class);
        // The same objectId builds the page URL and is also passed on separately as a string.
        intent.putExtra("url", WebDirectionsActivity.buildArticleUrl(objectId));
        intent.putExtra("objectId", String.valueOf(objectId));
        intent.putExtra("title", title);
        intent.putExtra("image", image);
        // The "news" extra is true for every typeId except 115.
        intent.putExtra("news", typeId != 115);
        activity.startActivity(intent);
        // The click event is logged after the activity start is requested.
        StatisticsUtil.onEvent(activity, "news_detail_click", null);
    }
}

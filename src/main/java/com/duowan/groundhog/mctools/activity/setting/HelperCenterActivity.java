/*
 * Help center screen whose content comes from a JSON config. loadHelpConfig fetches the config
 * from the data source, saves it as helpConfig.txt in the app's files directory, and passes it to
 * showHelpConfig. When the fetch fails or returns no usable result, the last saved copy is shown
 * instead. showHelpConfig parses the text, reveals the online support entry when onlineflag is 1,
 * and adds one HelpCenterFragment per config item. The online support entry sends logged-out users
 * to the login screen and otherwise opens WebNormalActivity.
 */
package com.duowan.groundhog.mctools.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.web.WebNormalActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.HelpConfigItem;
import com.selbezo.model.entity.HelpConfigResult;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.util.FileUtils;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;

import java.io.File;
import java.util.List;

/**
 * 帮助中心界面
 *
 */

public class HelperCenterActivity extends FragmentActivity {
    View onlineSupportView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.help_center_activity);
        onlineSupportView=findViewById(R.id.online_support);
        onlineSupportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event carries the login state as 0 or 1, so both branches are logged before
                // they act.
                if(!MyApplication.getInstance().isLoggedIn()){
                    StatisticsUtil.onEvent(HelperCenterActivity.this,"qa_online","login","0");
                    McLauncherUtil.gotoLogin(HelperCenterActivity.this, "", "帮助中心中心");
                    return;
                }
                StatisticsUtil.onEvent(HelperCenterActivity.this,"qa_online","login","1");
                Intent intent = new Intent(HelperCenterActivity.this, WebNormalActivity.class);
                intent.putExtra("title", "");
                intent.putExtra("url", "");
                intent.putExtra("fromHelp", true);
                startActivity(intent);
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadHelpConfig();
    }


    /**
     * 加载帮助中心的各种配置
     *
     *
     */

    public void loadHelpConfig() {
        // Cache file path. It is written only after a successful fetch, and it is read back as the
        // fallback in both the unsuccessful-reply and failure branches.
        final String path=getFilesDir().getPath()+ File.separator+"helpConfig.txt";
        ServiceRegistry.getDataSource().getServerList(new ValueCallback2<ApiResponse<String>>(){

            @Override
            public void onSuccess2(ApiResponse<String> data) {
                if(data!=null && data.isSuccess() && data.getResult()!=null){
                    // The fresh result overwrites the cache (append is false) before it is
                    // displayed, so a later visit without a usable reply shows this version.
                    FileUtils.writeToFile(path,data.getResult(),false);
                    showHelpConfig(data.getResult());
                }else{
                     // Without a usable reply, the cached copy is shown if it exists. With no
                     // cache, no fragments are added and the support entry keeps its layout
                     // visibility.
                     String str=FileUtils.readFileLines(new File(path));
                    if(!StringUtil.isEmpty(str)){
                        showHelpConfig(str);
                    }
                }

            }

            @Override
            public void onFailure(int code, String message) {
                String str=FileUtils.readFileLines(new File(path));
                if(!StringUtil.isEmpty(str)){
                    showHelpConfig(str);
                }
            }

            @Override
            public boolean isCancelled() {
                return isFinishing();
            }
        });
    }

    /**
     * The text must itself be a complete response envelope, since both fresh and cached input come
     * from a reply's result string. It is parsed with a TypeToken so the generic HelpConfigResult
     * type is kept.
     */
    public void showHelpConfig(String json) {
        if(StringUtil.isEmpty(json)){
            return;
        }
        Gson gson = new Gson();
        ApiResponse<HelpConfigResult> data = gson.fromJson(json, new TypeToken<ApiResponse<HelpConfigResult>>() {}
                .getType());
        if (data != null && data.isSuccess() && data.getResult()!=null) {
            List<HelpConfigItem>  itemList = data.getResult().items;
            // onlineflag can only reveal the entry. Any value other than 1 leaves its current
            // visibility unchanged.
            if( data.getResult().onlineflag==1){
                onlineSupportView.setVisibility(View.VISIBLE);
            }
            // Fragments are added only when the container has none yet, so fragments the system
            // restored are not duplicated. Each item gets its own fragment and is passed as a
            // Serializable argument under helpConfig. commitAllowingStateLoss lets the commit go
            // through even if this async callback arrives after the activity's state was saved.
            if(itemList!=null && itemList.size() >0 && getSupportFragmentManager().findFragmentById(R.id.linearlayout) == null) {
                FragmentManager fm = getSupportFragmentManager();
                for(HelpConfigItem item : itemList){
                    HelpCenterFragment fragment = new HelpCenterFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("helpConfig", item);
                    fragment.setArguments(bundle);
                    fm.beginTransaction().add(R.id.linearlayout, fragment).commitAllowingStateLoss();
                }
            }

        }

    }
}

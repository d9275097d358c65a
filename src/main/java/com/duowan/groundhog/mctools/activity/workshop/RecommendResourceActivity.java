package com.duowan.groundhog.mctools.activity.workshop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.model.entity.personalworkspace.PersonalWorksGroup;
import com.selbezo.model.entity.personalworkspace.PersonalWorksListResult;
import com.selbezo.model.entity.personalworkspace.PersonalWorksSummary;
import com.selbezo.model.entity.workshop.ResourceGroupEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作室管理员为成员推荐作品：按时间分组列出该成员的作品，点“推荐”把作品推荐到工作室。
 * extras："userId"、"workshopId"、"userName"。推荐过作品时返回 RESULT_OK。
 */
public class RecommendResourceActivity extends BaseActionBarActivity {

    private long userId;
    private long workshopId;
    private ExpandableListView listView;
    private RecommendResourceAdapter adapter;
    private final List<ResourceGroupEntity> groups = new ArrayList<ResourceGroupEntity>();

    private final Handler recommendHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            PersonalWorksSummary item = (PersonalWorksSummary) msg.getData().getSerializable("resEntity");
            if (item != null) {
                recommend(item);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getIntent().getLongExtra("userId", 0);
        workshopId = getIntent().getLongExtra("workshopId", 0);
        listView = new ExpandableListView(this);
        listView.setGroupIndicator(null);
        adapter = new RecommendResourceAdapter(this, recommendHandler);
        adapter.setGroups(groups);
        listView.setAdapter(adapter);
        setContentView(listView);
        String name = getIntent().getStringExtra("userName");
        setTitleText(name == null ? "推荐作品" : "推荐 " + name + " 的作品");
        load();
    }

    private void load() {
        ServiceRegistry.getImageLoader().getPersonalWorksPage(userId, 0, 1, 1, new ValueCallback2<PersonalWorksListResult>() {
            @Override
            public boolean isCancelled() {
                return isFinishing();
            }

            @Override
            public void onSuccess2(PersonalWorksListResult result) {
                groups.clear();
                if (result != null && result.items != null) {
                    for (PersonalWorksGroup group : result.items) {
                        ResourceGroupEntity entity = new ResourceGroupEntity();
                        entity.timestamp = group.timestamp;
                        entity.dataItems = group.dataItems;
                        groups.add(entity);
                    }
                }
                adapter.notifyDataSetChanged();
                for (int i = 0; i < groups.size(); i++) {
                    listView.expandGroup(i);
                }
                if (groups.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "该成员还没有作品", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                Toast.makeText(getApplicationContext(), msg == null ? "加载失败" : msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void recommend(PersonalWorksSummary item) {
        ServiceRegistry.getUpdateChecker().updateRecord(workshopId, userId, item.id, new ValueCallback2<ApiResponse>() {
            @Override
            public boolean isCancelled() {
                return isFinishing();
            }

            @Override
            public void onSuccess2(ApiResponse value) {
                setResult(RESULT_OK);
                Toast.makeText(getApplicationContext(), "推荐成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                Toast.makeText(getApplicationContext(), msg == null ? "推荐失败" : msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}

package com.duowan.groundhog.mctools.activity.workshop;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.UserItem;
import com.selbezo.model.entity.UserResult;
import com.selbezo.model.entity.cloud.BaseRespone;
import com.selbezo.netapi.response.ApiResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请成员加入工作室：按昵称搜索用户，点一个发出邀请。extras："studioId"、"memberType"（原样带回）。
 */
public class WorkRoomInvitaionActivity extends BaseActionBarActivity {

    private long studioId;
    private EditText keywordEdit;
    private final List<UserItem> users = new ArrayList<UserItem>();
    private final List<String> names = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        studioId = getIntent().getLongExtra("studioId", 0);
        setResult(RESULT_OK, getIntent());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        keywordEdit = new EditText(this);
        keywordEdit.setHint("输入昵称搜索");
        keywordEdit.setSingleLine(true);
        bar.addView(keywordEdit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button search = new Button(this);
        search.setText("搜索");
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(keywordEdit.getText().toString().trim());
            }
        });
        bar.addView(search);
        root.addView(bar);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                invite(users.get(position));
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        setTitleText("邀请成员");
    }

    private void search(String keyword) {
        if (keyword.length() == 0) {
            return;
        }
        ServiceRegistry.getAccountService().fetchUserResult(999999, keyword, 1, new ValueCallback2<ApiResponse<UserResult>>() {
            @Override
            public boolean isCancelled() {
                return isFinishing();
            }

            @Override
            public void onSuccess2(ApiResponse<UserResult> result) {
                users.clear();
                names.clear();
                if (result != null && result.getResult() != null && result.getResult().items != null) {
                    for (UserItem item : result.getResult().items) {
                        if (item.user != null) {
                            users.add(item);
                            names.add(item.user.getNickName());
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                if (users.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "没有找到该用户", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                Toast.makeText(getApplicationContext(), msg == null ? "搜索失败" : msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void invite(final UserItem item) {
        ServiceRegistry.getUpdateChecker().requestByTwoIds(studioId, item.user.getUserId(), new ValueCallback2<BaseRespone>() {
            @Override
            public boolean isCancelled() {
                return isFinishing();
            }

            @Override
            public void onSuccess2(BaseRespone value) {
                Toast.makeText(getApplicationContext(), "已向 " + item.user.getNickName() + " 发出邀请", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                Toast.makeText(getApplicationContext(), msg == null ? "邀请失败" : msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}

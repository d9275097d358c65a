/*
 * Lists the game's worlds and preselects the one whose folder matches the passed "worldItem", if
 * any. A tap only moves the selection and redraws the list. The confirm button saves the chosen
 * world's absolute folder path in AppPreferences, returns the world with RESULT_OK and finishes.
 * selected is the one state that the list clicks, the adapter's check mark and confirm share.
 */
package com.duowan.groundhog.mctools.activity.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.selbezo.core.prefs.AppPreferences;
import com.selbezo.core.prefs.GameInstallUtil;
import com.selbezo.pesdk.archive.WorldItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 切换当前地图：列出游戏存档，选中一个后设为当前地图，并把它作为 "worldItem" 返回给调用方。
 * 传入的 "worldItem" 为当前选中的存档。
 */
public class FunctionalActivity extends BaseActionBarActivity {

    private List<WorldItem> worlds = new ArrayList<WorldItem>();
    /**
     * -1 means nothing is selected, and it stays -1 when the passed world matches no folder.
     */
    private int selected = -1;
    private WorldAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.world_map_select);
        setTitleText("切换地图");
        ((TextView) findViewById(R.id.oper_map_descn)).setText("选择要使用的地图");
        Button confirm = (Button) findViewById(R.id.oper_map_button);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });
        ListView listView = (ListView) findViewById(R.id.worlds_list);
        adapter = new WorldAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the selection changes; nothing is saved until confirm.
                selected = position;
                adapter.notifyDataSetChanged();
            }
        });
        // Must run after the adapter is created, because loadWorlds notifies it.
        loadWorlds((WorldItem) getIntent().getSerializableExtra("worldItem"));
    }

    private void loadWorlds(WorldItem current) {
        worlds.clear();
        // A null result from GameInstallUtil leaves the list empty rather than failing.
        List<WorldItem> items = GameInstallUtil.getWorldItems(this);
        if (items != null) {
            worlds.addAll(items);
        }
        if (current != null && current.getFolder() != null) {
            for (int i = 0; i < worlds.size(); i++) {
                // Worlds are matched by folder, not by object, since the passed item is a
                // deserialized copy; the first equal folder wins.
                if (current.getFolder().equals(worlds.get(i).getFolder())) {
                    selected = i;
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void confirmSelection() {
        // Covers both "none selected" (-1) and an index beyond the list; the toast tells an empty
        // list apart from a missing choice.
        if (selected < 0 || selected >= worlds.size()) {
            Toast.makeText(this, worlds.isEmpty() ? "没有找到地图" : "请选择一个地图", Toast.LENGTH_SHORT).show();
            return;
        }
        WorldItem world = worlds.get(selected);
        AppPreferences.setWorldLocation(this, world.getFolder().getAbsolutePath());
        Intent data = new Intent();
        data.putExtra("worldItem", world);
        // The caller receives the chosen world under the same "worldItem" key it passed in.
        setResult(RESULT_OK, data);
        finish();
    }

    class WorldAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return worlds.size();
        }

        @Override
        public Object getItem(int position) {
            return worlds.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView only when it is a TextView, otherwise builds a new row.
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(FunctionalActivity.this);
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
            view.setPadding(pad, pad, pad, pad);
            WorldItem world = worlds.get(position);
            String name = world.getShowName();
            // Falls back to the plain name when the display name is null or blank.
            if (name == null || name.trim().length() == 0) {
                name = world.getName();
            }
            // The selected row gets a check mark prefix and green text; all other rows are black.
            view.setText(position == selected ? "\u2713 " + name : name);
            view.setTextColor(position == selected ? Color.rgb(0x4c, 0xaf, 0x50) : Color.BLACK);
            return view;
        }
    }
}

/*
 * Builds a creature picker with one row for each EntityType value, in a vertical layout that holds
 * a list and a confirm button. The items list is shared by the adapter and the click handler, so
 * an adapter position is directly an index into it. On confirm, the selected positions are mapped
 * back to their items, which are marked checked and returned as the "creatures" extra with
 * RESULT_OK before the activity finishes.
 */
package com.duowan.groundhog.mctools.activity.modify;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.duowan.groundhog.mctools.activity.adapter.CreatureSelectAdapter;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.duowan.groundhog.mctools.activity.item.AnimalDataItem;
import com.selbezo.pesdk.archive.entity.EntityType;

import java.util.ArrayList;

/**
 * 选择生物：列出游戏里的生物类型，勾选后以 "creatures"（ArrayList&lt;AnimalDataItem&gt;）返回。
 */
public class ModifyCreatureActivity extends BaseActionBarActivity {

    private ArrayList<AnimalDataItem> items = new ArrayList<AnimalDataItem>();
    private CreatureSelectAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Items are created in enum declaration order, so list position i always corresponds to
        // EntityType.values()[i].
        for (EntityType type : EntityType.values()) {
            AnimalDataItem item = new AnimalDataItem();
            item.setName(type.getName());
            item.setAnimalType(type);
            items.add(item);
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ListView listView = new ListView(this);
        adapter = new CreatureSelectAdapter(this, items, null);
        listView.setAdapter(adapter);
        // A height of 0 with weight 1 lets the list take all the space left after the confirm
        // button is measured.
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button confirm = new Button(this);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<AnimalDataItem> selected = new ArrayList<AnimalDataItem>();
                for (Integer position : adapter.getSelectedPositions()) {
                    AnimalDataItem item = items.get(position);
                    // This flags the same object that is held in items, so the entry stays checked
                    // in this activity's list as well.
                    item.setChecked(true);
                    selected.add(item);
                }
                Intent data = new Intent();
                // The list goes through the Serializable overload of putExtra, because ArrayList
                // is Serializable, so the receiver reads it with getSerializableExtra.
                data.putExtra("creatures", selected);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        root.addView(confirm);
        setContentView(root);
        setTitleText("选择生物");
    }
}

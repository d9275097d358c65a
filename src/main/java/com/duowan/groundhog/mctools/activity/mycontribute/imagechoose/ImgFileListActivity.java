/*
 * First step of image picking: lists the image folders and opens the grid for the tapped one. It
 * receives the current selection in a "filelist" bundle and passes that selection, together with
 * the "pickNum" limit, down to AImgFileListActivity. It then takes back whatever selection the
 * grid returns. When the grid finishes with done (result code 1), this screen closes too and
 * returns the final list.
 */
package com.duowan.groundhog.mctools.activity.mycontribute.imagechoose;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片
 *
 */
public class ImgFileListActivity extends BaseActionBarActivity {
    private Context context;
    private ListView listView;
    private FolderListAdapter adapter;
    private ImageFinder scanner;

    /**
     * Selection carried between folder visits; each reply from the grid replaces it, so ticks made
     * in one folder are still there when another folder opens.
     */
    private ArrayList<String> selectedPaths = new ArrayList<String>();// 已选的选
    private List<FolderInfo> folders = new ArrayList<FolderInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contribute_imagefilelist);
        Bundle b = getIntent().getBundleExtra("filelist");
        selectedPaths.clear();
        selectedPaths.addAll(b.getStringArrayList("filelist"));

        setTitleText(getResources().getString(R.string.contribute_choose_image_title));
        context = this;
        listView = (ListView) findViewById(R.id.listview);
        scanner = new ImageFinder(this);

        // A placeholder entry built from null arguments is placed at index 0. The adapter draws an
        // entry with no first image as the all-images row, counted from the full image path list.
        folders = scanner.getImageBuckets();
        folders.add(0, new FolderInfo(null, null, null));
        adapter = new FolderListAdapter(context, folders, scanner.getImagePaths().size());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int pos, long arg3) {

                Intent it = new Intent(context, AImgFileListActivity.class);
                // The chosen folder's name becomes both the title and the bucket filter in the
                // grid; a null name there lists every image.
                it.putExtra("dirname", folders.get(pos).getName());
                Bundle bb = new Bundle();
                bb.putStringArrayList("filelist", selectedPaths);
                it.putExtra("filelist", bb);
                it.putExtra("pickNum", getIntent().getIntExtra("pickNum", -1));
                startActivityForResult(it, 0);
            }

        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the grid also returns data, so the selection stays current even when the user
        // does not press done.
        if (data != null) {
            Bundle b = data.getBundleExtra("filelist");
            selectedPaths.clear();
            selectedPaths.addAll(b.getStringArrayList("filelist"));
        }
        // Done in the grid closes this screen as well and returns the list in the "filelist"
        // bundle. The code set here is RESULT_CANCELED, not 1, so only the data carries the
        // outcome.
        if (resultCode == 1) {
            // 下一级页面点击完成返回时关闭并带回已选列表
            Intent it = new Intent();
            Bundle bb = new Bundle();
            bb.putStringArrayList("filelist", selectedPaths);
            it.putExtra("filelist", bb);
            setResult(Activity.RESULT_CANCELED, it);
            finish();
        }

    }

}

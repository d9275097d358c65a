/*
 * Lets the user tick images in one grid, showing either every image or one bucket, up to a limit,
 * and hands the ticked paths back to the caller. onCreate reads the bucket name, the "pickNum"
 * limit and the caller's current selection, then binds them to an ImageChooseAdapter. The checkbox
 * callback and PreviewImageActivity both change the shared selectedPaths list. Every exit goes
 * through returnResult: back reports RESULT_CANCELED, while the done button, or a preview closed
 * with done, reports result code 1. Both carry the current list.
 */
package com.duowan.groundhog.mctools.activity.mycontribute.imagechoose;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片文件列表
 * 
 */
public class AImgFileListActivity extends BaseActionBarActivity implements View.OnClickListener {

    private Context context;
    private GridView gridView;
    private ImageChooseAdapter gridAdapter;
    private ImageFinder scanner;
    private List<String> imagePaths = new ArrayList<String>();
    private TextView countView;
    private Button previewButton;
    private Button uploadButton;
    /**
     * Filled in place (clear, then addAll) each time a selection arrives, so the field keeps
     * referring to one list object.
     */
    private ArrayList<String> selectedPaths = new ArrayList<String>();// 已选的选
    /**
     * Set from the "pickNum" extra and stays -1 when that extra is missing; since any size is >=
     * -1, every new tick is then refused. The count label shows "n/maxCount", e.g. "3/9".
     */
    private int maxCount = -1;// 最大能选数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_imgfilelist);

        String title = getIntent().getStringExtra("dirname");
        if (StringUtil.isEmpty(title)) {
            setTitleText(getResources().getString(R.string.contribute_choose_image_title));
        } else {
            setTitleText(title);
        }
        previewButton = (Button)findViewById(R.id.preview_bt);
        uploadButton = (Button)findViewById(R.id.upload_bt);
        previewButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);

        countView = (TextView)findViewById(R.id.show_tv);
        context = this;
        gridView = (GridView)findViewById(R.id.gridview);
        scanner = new ImageFinder(this);
        maxCount = getIntent().getIntExtra("pickNum", -1);
        String bucketName = getIntent().getStringExtra("dirname");

        // A null bucket name means no folder was chosen, so every image path is listed; otherwise
        // only that bucket's images are listed.
        if (bucketName == null) {
            imagePaths = scanner.getImagePaths();
        } else {
            imagePaths = scanner.getImagePathsByBucket(bucketName);
        }
        Bundle b = getIntent().getBundleExtra("filelist");
        selectedPaths.clear();
        // The selection passed in by the caller seeds the grid, so images ticked in other folders
        // stay selected and count toward the limit.
        selectedPaths.addAll(b.getStringArrayList("filelist"));
        countView.setText(selectedPaths.size() + "/" + maxCount);
        gridAdapter = new ImageChooseAdapter(this, imagePaths, itemListener);
        gridView.setAdapter(gridAdapter);
        gridAdapter.setSelectedPaths(selectedPaths);

        // Action-bar back reports RESULT_CANCELED but still includes the selection, so the folder
        // list can keep changes made here.
        setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        returnResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    ImageChooseAdapter.ImageClickCallback itemListener = new ImageChooseAdapter.ImageClickCallback() {

        @Override
        public void onItemClick(View view, int pos) {
            openPreview((ArrayList<String>)imagePaths, pos);
        }

        @Override
        public void onCheckBoxClick(View view, int pos, CheckBox checkbox) {
            String item = imagePaths.get(pos);
            if (!checkbox.isChecked()) {
                checkbox.setChecked(false);
                selectedPaths.remove(item);
                countView.setText(selectedPaths.size() + "/" + maxCount); 
            } else {
                if (selectedPaths.size() >= maxCount) {
                    // 超过大小时。弹出提示不添加
                    ToastUtil.showToast(context,
                            String.format(
                                    getResources().getString(R.string.contribute_choose_image_warning), maxCount));
                    checkbox.setChecked(false);
                    return;
                }
                checkbox.setChecked(true);
                selectedPaths.add(item);
                countView.setText(selectedPaths.size() + "/" + maxCount); 
            }
            // Passes the updated list to the adapter after either branch; the early return at the
            // limit skips this because nothing changed.
            gridAdapter.setSelectedPaths(selectedPaths);
        }

    };

    /**
     * Packs selectedPaths into a "filelist" bundle under the "filelist" extra, the layout the
     * callers read back, and sets the given code without finishing.
     */
    private void returnResult(int result) {
        Intent it = new Intent();
        Bundle bb = new Bundle();
        bb.putStringArrayList("filelist", selectedPaths);
        it.putExtra("filelist", bb);
        setResult(result, it);
    }

    /**
     * Starts PreviewImageActivity with the current selection, the list to page through, the limit
     * and the start page; its reply arrives in onActivityResult with request code 0.
     */
    private void openPreview(ArrayList<String> allimages, int pos) {
        Intent it = new Intent(context, PreviewImageActivity.class);
        Bundle bb = new Bundle();
        bb.putStringArrayList("filelist", selectedPaths);
        bb.putStringArrayList("allfilelist", allimages);
        it.putExtra("pickNum", getIntent().getIntExtra("pickNum", -1));
        it.putExtra("filelist", bb);
        it.putExtra("pos", pos);
        startActivityForResult(it, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any reply that has data replaces the selection, including a cancelled preview, so ticks
        // changed while previewing are kept.
        if (data != null) {
            Bundle b = data.getBundleExtra("filelist");
            selectedPaths.clear();
            selectedPaths.addAll(b.getStringArrayList("filelist"));
            countView.setText(selectedPaths.size() + "/" + maxCount);
            gridAdapter.setSelectedPaths(selectedPaths);
        }
        // Result code 1 means done was pressed in the preview; this screen then forwards code 1
        // and closes as well.
        if (resultCode == 1) {
            // 预览页点击完成返回时一并关闭
            returnResult(1);
            finish();
        }

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.preview_bt:
                // The preview button pages through only the ticked images, starting from the
                // first; with nothing ticked it shows a toast instead.
                if (selectedPaths.size() > 0) {
                    openPreview(selectedPaths, 0);
                } else {
                    ToastUtil.showToast(context, context.getResources().getString(R.string.contribute_no_choose_image));
                }
                break;
            case R.id.upload_bt:
                // 点击完成按钮
                returnResult(1);
                finish();
                break;
        }

    }
}

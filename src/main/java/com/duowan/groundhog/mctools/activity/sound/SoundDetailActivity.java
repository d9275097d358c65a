/*
 * Screen that hosts the sound pack detail fragment, passing it the id and the downloaded flag from
 * the intent, and offers a share button in the title bar. The fragment later supplies the share
 * data and the enabled flag through the public setters.
 */
package com.duowan.groundhog.mctools.activity.sound;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.duowan.groundhog.mctools.share.ShareAndMenuActivity;
import com.selbezo.model.entity.ShareEntity;

/**
 * 音效包详情：内容为 SoundDetailFragment。extras："detailId"（资源id）、"isDownload"（已下载）。
 * 标题栏右上角为分享，详情加载前不可用。
 */
public class SoundDetailActivity extends BaseActionBarActivity {

    /** Set by the fragment once the pack is on the device. */
    public boolean downloaded;

    private ShareEntity shareEntity;
    private boolean actionsEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sound_detail_activity);
        // Falls back to a fixed title when the intent has no "title" extra.
        setTitleText(getIntent().getStringExtra("title") == null ? "音效详情" : getIntent().getStringExtra("title"));
        downloaded = getIntent().getBooleanExtra("isDownload", false);
        // Only on first creation: after recreation the fragment manager restores the earlier
        // fragment, and adding it again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment, new SoundDetailFragment(getIntent().getStringExtra("detailId"), downloaded)).commit();
        }
        setRightIconAt(0, R.drawable.share_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openShare();
            }
        });
    }

    /** Share and other actions work only after the detail loaded. */
    public void setActionsEnabled(boolean enabled) {
        this.actionsEnabled = enabled;
    }

    public void setShareEntity(ShareEntity shareEntity) {
        this.shareEntity = shareEntity;
    }

    private void openShare() {
        // actionsEnabled starts true, so before the detail loads it is the null shareEntity that
        // keeps the button inert.
        if (!actionsEnabled || shareEntity == null) {
            return;
        }
        Intent intent = new Intent(this, ShareAndMenuActivity.class);
        intent.putExtra("ShareEntity", shareEntity);
        startActivity(intent);
    }
}

/*
 * Shows a QR business card for a user, encoding a homepage address built from the user id, with an
 * optional logo taken from the intent. The copy button puts that address on the clipboard. The
 * share button sends a title, text, the address and a saved JPEG of the static cardBitmap to
 * SharePlaformActivity.
 */
package com.duowan.groundhog.mctools.activity.mine;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.duowan.groundhog.mctools.share.SharePlaformActivity;
import com.google.zxing.WriterException;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.util.QrCodeUtil;
import com.selbezo.model.entity.ShareEntity;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.ToastUtil;

/**
 * 我的名片
 */
public class MyCardActivity extends BaseActionBarActivity {

    ImageView qrImageView;
    TextView nameView;
    TextView addressView;
    Button shareButton;
    Button copyButton;
    Bitmap logo;
    String userName;
    long userId;
    String homepageUrl;
    /**
     * Static and only read in this class. Sharing stops with a toast while it is null.
     */
    public static Bitmap cardBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_card_layout);
        logo = getIntent().getParcelableExtra("logo");
        userName = getIntent().getStringExtra("name");
        // Defaults to -1 when the extra is absent.
        userId = getIntent().getLongExtra("userId", -1);
        nameView = (TextView) findViewById(R.id.user_name);
        qrImageView = (ImageView) findViewById(R.id.qr_code_img);
        addressView = (TextView) findViewById(R.id.user_adress);
        shareButton = (Button) findViewById(R.id.share_qr_code_img);
        copyButton = (Button) findViewById(R.id.copy_homepage_adress);
        if(userId == MyApplication.getInstance().getSsoUserId()) {
            nameView.setText(userName!=null?userName :"我的二维码名片");
            shareButton.setText("分享我的二维码名片");
            copyButton.setText("复制我的主页地址");
            setTitleText("我的名片");
        } else {
            // For another user with no name, the labels and title keep their layout defaults.
            if(userName!=null) {
                nameView.setText(userName + "的二维码名片");
                shareButton.setText("分享" + userName + "的二维码名片");
                copyButton.setText("复制" + userName + "的主页地址");
                setTitleText(userName + "的名片");
            }
        }
        // The address is stored and shown before encoding, so it stays visible and copyable even
        // if QR encoding throws WriterException.
        try {
            String url = "http://share.example/box/user/shareV2/1/"+userId+".html";
            homepageUrl = url;
            addressView.setText(homepageUrl);
            // 600 is the requested size. logo is null when the intent carries no logo extra.
            Bitmap map = QrCodeUtil.createQrCode(url, 600,logo);
            qrImageView.setImageBitmap(map);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        findViewById(R.id.share_qr_code_img).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        shareCard();
                    }
                });

        findViewById(R.id.copy_homepage_adress).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // The clip label is fixed, and only the address text is copied.
                        ClipData clipData = ClipData.newPlainText("mctools", homepageUrl);
                        clipboard.setPrimaryClip(clipData);
                        Toast.makeText(
                                MyCardActivity.this.getApplicationContext(),
                                getResources().getString(R.string.comment_copy_success),
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * The own card uses the signed-in nickname from the application for title and text, while
     * another user's card uses userName. Each case logs a different statistics event.
     */
    void shareCard() {
        ShareEntity mShareEntity = new ShareEntity();
        if(userId == MyApplication.getInstance().getSsoUserId()) {
            StatisticsUtil.onEvent(this, "user_share_my_qrcode", "分享我的二维码名片");
            mShareEntity.setTitle(MyApplication.getInstance().getNickName() + "的个人空间分享");
            mShareEntity.setContent("我是" + MyApplication.getInstance().getNickName() + "哦，快扫描我的二维码关注我吧！");
        } else {
            StatisticsUtil.onEvent(this, "user_share_others_homepage", "分享他人主页");
            mShareEntity.setTitle(userName + "的个人空间分享");
            StringBuilder sb = new StringBuilder();
            sb.append("哇哦，这是");
            // A null name is left out of the content text.
            if(userName!=null) {
                sb.append(userName);
            }
            sb.append("的个人空间哦，快来MC盒子关注Ta吧！");
            mShareEntity.setContent(sb.toString());
        }

        mShareEntity.setTagUrl(homepageUrl);
        // Checked after the entity is filled, so a missing bitmap only shows a retry toast and
        // opens nothing.
        if(cardBitmap == null) {
            ToastUtil.showToast(this, "加载分享内容失败，请重试！");
            return;
        }
        // The file name carries the current time in milliseconds, so each share writes a new file.
        // Its path is sent as the image URL.
        String localPath = McLauncherUtil.saveBitmapAsJpeg(cardBitmap
                , "usercard_" + System.currentTimeMillis()).toString();
        mShareEntity.setImgUrl(localPath);
        Intent intent = new Intent(this, SharePlaformActivity.class);
        intent.putExtra("ShareEntity", mShareEntity);
        startActivity(intent);
    }
}

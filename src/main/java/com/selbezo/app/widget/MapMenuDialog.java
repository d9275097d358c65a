/*
 * Bottom dialog of actions for a saved map, where each button reports its view id to a single
 * listener. The constructor applies the layout and window settings and then calls bindViews.
 * bindViews finds the views and attaches the shared click handler; for the ChinaGame install type
 * it hides most rows, otherwise menuType 1 shows the action list and 2 the backup layout. The
 * setter methods then fill the title, time and size texts and toggle optional buttons, and several
 * of them return early for the ChinaGame install type.
 */
package com.selbezo.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.selbezo.core.prefs.GameInstallUtil;
import com.selbezo.model.enums.InstallGameTypeEnums;
import com.selbezo.util.FileSizeFormatUtil;
import com.selbezo.util.DateFormatUtils;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StringUtil;

import com.duowan.groundhog.mctools.R;

public class MapMenuDialog extends Dialog {
    private TextView timeView;

    public interface MenuActionListener {
        void onAction(int action);
    }

    private MenuActionListener listener;
    private Context context;
    private int menuType;


    /**
     * Field initializers run after the superclass constructor but before the constructor body, so
     * this handler exists by the time bindViews attaches it. The listener is called directly, so
     * it must be set before any tap; callers tell actions apart by the button's resource id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.onAction(v.getId());

        }
    };
    private LinearLayout menuList;
    private LinearLayout backupLayout;
    private TextView titleView;
    private TextView sizeView;
    private Button introduceButton;
    private Button changeButton;
    private Button renameButton;
    private Button exportButton;
    private Button copyButton;
    private Button managerButton;
    private Button recoverButton;
    private Button deleteButton;
    private Button delete2Button;
    private Button encryptButton;
    private Button deleteAddonButton;

    private TextView countView;

    /**
     * Builds the dialog with no listener, so setListener has to supply one before a button is
     * tapped.
     */
    public MapMenuDialog(Context context, final int menuType) {
        this(context, menuType, null);
    }

    public MapMenuDialog(Context context, final int menuType, MenuActionListener listener){
        super(context, R.style.Translucent_dialog);
        this.context = context;
        this.menuType = menuType;

        setContentView(R.layout.map_menue_layout);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        this.listener = listener;
        WindowManager.LayoutParams p = getWindow().getAttributes();

        // Anchored to the bottom at full width with content height, using the window animations of
        // the named style.
        p.gravity = Gravity.BOTTOM;
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        p.windowAnimations = R.style.res_menue_dialog;
        getWindow().setAttributes(p);
        // bindViews comes after setContentView, because findViewById finds these views only once
        // the layout is set.
        bindViews();
    }

    public void setListener(MenuActionListener listener) {
        this.listener = listener;
    }

    public void setCount(int count)
    {
        // A count of zero or less hides the whole manager row instead of showing 0.
        if (count > 0) {
            countView.setText(String.valueOf(count));
            findViewById(R.id.manager_ry).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.manager_ry).setVisibility(View.GONE);
        }
    }

    public void setIntroduceVisible(boolean visible)
    {
        if(visible) {
            // The divider line is hidden together with the button, so no stray line remains.
            introduceButton.setVisibility(View.VISIBLE);
            findViewById(R.id.introduce_line).setVisibility(View.VISIBLE);
        } else {
            introduceButton.setVisibility(View.GONE);
            findViewById(R.id.introduce_line).setVisibility(View.GONE);
        }
    }
    public void updateActionButtons(boolean isOpenReview)
    {
        // For the ChinaGame install type the buttons stay as bindViews left them.
        if (GameInstallUtil.getInstallGameType() == InstallGameTypeEnums.ChinaGame.getCode()) {
            return;
        }
        // Export is shown and the introduce text is reset first, so a later call with isOpenReview
        // false undoes an earlier review setup.
        exportButton.setVisibility(View.VISIBLE);
        findViewById(R.id.export_line).setVisibility(View.VISIBLE);
        introduceButton.setText(R.string.myresource_map_introduce);
        if (isOpenReview) {
            introduceButton.setText(R.string.myresource_review);
            exportButton.setVisibility(View.GONE);
            findViewById(R.id.export_line).setVisibility(View.GONE);
        }
    }
    public void setInfo(String name, String size, long fileSize, long saveTime)
    {
        titleView.setText(name);
        // Both texts are cleared first, so values from a previous map do not remain when the new
        // one lacks them.
        timeView.setText("");
        sizeView.setText("");
        if (saveTime > 0) {
            timeView.setText(String.format(context.getString(R.string.mcfloat_save_map_last_time), DateFormatUtils.dateTimeSlash.format(saveTime)));
        }
        if (!StringUtil.isEmpty(size)) {
            sizeView.setText(size);
        }
        // A positive fileSize overrides the size string: size "2 MB" with fileSize 0 shows "2 MB",
        // while any fileSize above 0 shows the formatted fileSize instead.
        if (fileSize > 0) {
            String fileSizeStr = FileSizeFormatUtil.formatFileSizeString(context, String.valueOf(fileSize));
            sizeView.setText(fileSizeStr);
        }
    }

    public void setInfoWithAddons(String name, String size, long fileSize, long saveTime,boolean linkAddon)
    {
        titleView.setText(name);
        timeView.setText("");
        sizeView.setText("");
        if (saveTime > 0) {
            timeView.setText(String.format(context.getString(R.string.mcfloat_save_map_last_time), DateFormatUtils.dateTimeSlash.format(saveTime)));
        }
        if (!StringUtil.isEmpty(size)) {
            sizeView.setText(size);
        }
        if (fileSize > 0) {
            String fileSizeStr = FileSizeFormatUtil.formatFileSizeString(context, String.valueOf(fileSize));
            sizeView.setText(fileSizeStr);
        }
        // After the same fill as setInfo, linkAddon shows or hides the addon delete row, except
        // for the ChinaGame install type, where bindViews has already hidden it.
        if (GameInstallUtil.getInstallGameType() == InstallGameTypeEnums.ChinaGame.getCode()) {
            return;
        }else{
            if (linkAddon) {
                deleteAddonButton.setVisibility(View.VISIBLE);
                findViewById(R.id.addons_line).setVisibility(View.VISIBLE);
            } else {
                deleteAddonButton.setVisibility(View.GONE);
                findViewById(R.id.addons_line).setVisibility(View.GONE);
            }
        }
    }
    public void bindViews() {
        menuList = (LinearLayout) findViewById(R.id.menuelist);
        backupLayout = (LinearLayout) findViewById(R.id.mabackup_ly);
        titleView = (TextView) findViewById(R.id.title_txt);
        sizeView = (TextView) findViewById(R.id.size);
        timeView = (TextView) findViewById(R.id.time);
        introduceButton = (Button) findViewById(R.id.btn_introduce);
        changeButton = (Button) findViewById(R.id.btn_change);
        renameButton = (Button) findViewById(R.id.btn_rename);
        exportButton = (Button) findViewById(R.id.btn_export);
        copyButton = (Button) findViewById(R.id.btn_copy);
        managerButton = (Button) findViewById(R.id.btn_manager);
        recoverButton = (Button) findViewById(R.id.btn_recover);
        delete2Button = (Button) findViewById(R.id.btn_delt2);
        deleteButton = (Button) findViewById(R.id.btn_delt);
        countView = (TextView) findViewById(R.id.count_text);
        deleteAddonButton = (Button)findViewById(R.id.btn_delete_addon);
        delete2Button.setOnClickListener(clickListener);
        introduceButton.setOnClickListener(clickListener);
        changeButton.setOnClickListener(clickListener);
        renameButton.setOnClickListener(clickListener);
        exportButton.setOnClickListener(clickListener);
        copyButton.setOnClickListener(clickListener);
        managerButton.setOnClickListener(clickListener);
        recoverButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);

        // For this install type these rows are hidden; deleteAddonButton and the manager row get
        // their click handlers only in the other branch.
        if (GameInstallUtil.getInstallGameType() == InstallGameTypeEnums.ChinaGame.getCode()) {
            findViewById(R.id.introduce_line).setVisibility(View.GONE);
            findViewById(R.id.btn_delete_addon).setVisibility(View.GONE);
            findViewById(R.id.addons_line).setVisibility(View.GONE);
            findViewById(R.id.manager_ry).setVisibility(View.GONE);
            findViewById(R.id.btn_change).setVisibility(View.GONE);
            findViewById(R.id.btn_rename).setVisibility(View.GONE);
            findViewById(R.id.export_line).setVisibility(View.GONE);
            findViewById(R.id.btn_export).setVisibility(View.GONE);
            findViewById(R.id.btn_copy).setVisibility(View.GONE);
            findViewById(R.id.delt_line).setVisibility(View.GONE);
            findViewById(R.id.copy_line).setVisibility(View.GONE);
        } else {
            // The encrypt button is wired and shown only on this channel for this one user id, and
            // only if the layout contains it.
            if (NetToolUtil.channel.equals("yytest2")) {
                if (MyApplication.getInstance().getSsoUserId() == 1306L) {
                    encryptButton = (Button) findViewById(R.id.btn_encrypt);
                    if (encryptButton != null) {
                        encryptButton.setOnClickListener(clickListener);
                        encryptButton.setVisibility(View.VISIBLE);
                    }
                }
            }
            // A tap anywhere on the manager row acts as a tap on its button, so the listener
            // receives the button's id.
            findViewById(R.id.manager_ry).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    managerButton.performClick();
                }
            });
            // Any menuType other than 1 or 2 leaves both layouts as the layout file set them.
            if (menuType == 1) {
                menuList.setVisibility(View.VISIBLE);
                backupLayout.setVisibility(View.GONE);
            } else if (menuType == 2) {
                menuList.setVisibility(View.GONE);
                backupLayout.setVisibility(View.VISIBLE);
            }
            deleteAddonButton.setOnClickListener(clickListener);
        }

    }


}

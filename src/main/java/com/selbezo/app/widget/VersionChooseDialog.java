/*
 * Side-panel dialog that lists version items, with a title chosen by a numeric type, and reports
 * the tapped item to a listener. The constructor inflates the layout, sizes the window as a left
 * panel, sets the title, fills the list from the given items and wires the close icon. setListener
 * can be called afterwards, because the click handler reads the field at tap time.
 */
package com.selbezo.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.activity.adapter.VersionAdapter;
import com.duowan.groundhog.mctools.activity.item.VersionItem;
import com.selbezo.util.DisplayUtil;

import com.duowan.groundhog.mctools.R;

import java.util.ArrayList;

public class VersionChooseDialog extends Dialog {

    public interface VersionSelectListener {
        public void onVersionSelected(int type, int p, String versionName);
    }

    private VersionSelectListener listener;

    private ArrayList<VersionItem> versions;

    private int versionType;

    private Context context;

    public VersionChooseDialog(Context context, int theme, ArrayList<VersionItem> versions, int type) {
        super(context, theme);
        setContentView(R.layout.dialog_check_version);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        this.context = context;
        this.versions = versions;
        this.versionType = type;

        WindowManager.LayoutParams p = getWindow().getAttributes();

        p.gravity = Gravity.LEFT;
        // The panel is 60% of the screen width, for example 648 px on a 1080 px screen; the cast
        // drops any fraction.
        p.width = (int) (0.6 * DisplayUtil.getScreenWidth(this.context));
        p.height = WindowManager.LayoutParams.MATCH_PARENT;
        p.windowAnimations = R.style.res_version_dialog;
        getWindow().setAttributes(p);

        TextView title = (TextView) findViewById(R.id.title);
        // Types 1 to 7 each pick a title string; any other type keeps the title set in the layout.
        switch (type) {
            case 1:
                title.setText(this.context.getResources().getString(R.string.version_choose));
                break;
            case 2:
                title.setText(this.context.getResources().getString(R.string.version_rank_choose));
                break;
            case 3:
                title.setText(this.context.getResources().getString(R.string.version_video_choose));
                break;
            case 4:
                title.setText(this.context.getResources().getString(R.string.version_clarity_choose));
                break;
            case 5:
                title.setText(this.context.getResources().getString(R.string.version_label_choose));
                break;
            case 6:
                title.setText(this.context.getResources().getString(R.string.version_label_seed));
                break;
            case 7:
                title.setText(this.context.getResources().getString(R.string.version_label_mod));
            default:
                break;
        }
        final ListView listView = (ListView) findViewById(R.id.listview);
        // The adapter and the click handler share the same list, so a row position indexes
        // directly into versions.
        listView.setAdapter(new VersionAdapter(this.context, versions));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // With no listener a tap does nothing, and this handler does not dismiss the
                // dialog after a selection.
                if (listener != null) {
                    // Passes the type given at construction, the row position and that row's name
                    // field.
                    listener.onVersionSelected(versionType, position, VersionChooseDialog.this.versions.get(position).name);
                }
            }
        });

        ImageView closeview = (ImageView) findViewById(R.id.close);
        closeview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon dismisses the dialog; back and outside touches also cancel it, as
                // set above.
                VersionChooseDialog.this.dismiss();
            }
        });
    }

    public void setListener(VersionSelectListener listener) {
        this.listener = listener;
    }

}

/*
 * Shows a list of forums in a panel that fills 60% of the screen width, sits against the right
 * edge and spans the full screen height. The row whose forum id matches selectedForumId gets a
 * visible check icon. Tapping a row either passes the canComment refusal message to the listener
 * or records the tapped forum as selected and reports it, and the dialog closes after every row
 * tap. The close icon dismisses the dialog without reporting anything. setListener must be called
 * before the user taps for either callback to fire.
 */
package com.duowan.groundhog.mctools.activity.community;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.selbezo.model.entity.community.Forum;
import com.selbezo.model.entity.community.PostCanComment;
import com.selbezo.util.DisplayUtil;

import java.util.List;

public class ForumChooseDialog extends Dialog {
    private Context context;
    private List<Forum> forums;
    private OnForumSelectListener listener;
    /**
     * Each row compares its forum id with this value to decide whether to show the check icon; a
     * successful selection overwrites it.
     */
    private long selectedForumId;
    /**
     * When this is null, changing the forum is allowed; otherwise a change is allowed only when
     * canChangeTieba equals 1.
     */
    private PostCanComment canComment;

    public ForumChooseDialog(Context context,int theme, List<Forum> forums,long selectedForumId,PostCanComment canComment) {
        super(context, theme);
        this.setContentView(R.layout.dialog_check_right);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        this.context = context;
        this.forums = forums;
        this.selectedForumId=selectedForumId;
        this.canComment=canComment;
        // With gravity LEFT, setting x to the screen width minus the panel width pins the panel to
        // the right edge; for a 1080 px screen the panel is 648 px wide and x is 432.
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.LEFT;
        int width = DisplayUtil.getScreenWidth(context);
        params.width = (int) (width * 0.6);
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.x=width-params.width;
        params.windowAnimations = R.style.right_dialog_admin;
        getWindow().setAttributes(params);
        ListView listView= (ListView) findViewById(R.id.listview);
        listView.setAdapter(new ForumListAdapter(context));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a listener a tap does nothing except close the dialog, and
                // selectedForumId stays unchanged.
                if (listener!=null){
                    // A refusal skips the selection entirely and only forwards canChangeTiebaMsg
                    // for the listener to display.
                    if(ForumChooseDialog.this.canComment!=null &&ForumChooseDialog.this.canComment.canChangeTieba!=1){
                        listener.showMessage(ForumChooseDialog.this.canComment.canChangeTiebaMsg);
                    }else{
                        // The adapter indexes the same forums list, so the clicked position maps
                        // straight to this element.
                        Forum forum = ForumChooseDialog.this.forums.get(position);
                        if(forum!=null){
                            ForumChooseDialog.this.selectedForumId = forum.id;
                            listener.onForumSelected(position,forum);
                        }
                    }
                }
                // Reached on both the refused and the accepted path, so every row tap ends the
                // dialog.
                dismiss();
            }
        });
        ((ImageView)findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setListener(OnForumSelectListener listener) {
        this.listener = listener;
    }

    class ForumListAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public ForumListAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return forums.size();
        }

        @Override
        public Object getItem(int position) {
            return forums.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so a click's id argument carries no forum identity;
            // forum.id is read from the list instead.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            Forum forum = forums.get(position);
            // A new row gets its views looked up once and stored in a holder in the view's tag;
            // recycled rows reuse that holder.
            if (view == null) {
                view = inflater.inflate(R.layout.item_version_choose, null);
                ForumViewHolder holder = new ForumViewHolder((TextView) view.findViewById(R.id.version_name), (ImageView) view.findViewById(R.id.check_iv));
                view.setTag(holder);
            }
            ForumViewHolder viewHolder = (ForumViewHolder) view.getTag();
            viewHolder.versionName.setText(forum.name);
            // Every bind sets both visibility and selected state, so a recycled row never keeps
            // the check from an earlier forum; INVISIBLE keeps the icon's space so the row layout
            // does not shift.
            if(forum.id == selectedForumId){
                viewHolder.checkIcon.setVisibility(View.VISIBLE);
                viewHolder.checkIcon.setSelected(true);
            }else{
                viewHolder.checkIcon.setVisibility(View.INVISIBLE);
                viewHolder.checkIcon.setSelected(false);
            }
            return view;
        }

        class ForumViewHolder {
            protected TextView versionName;
            protected ImageView checkIcon;

            public ForumViewHolder(TextView name, ImageView icon) {
                this.versionName = name;
                this.checkIcon = icon;
            }
        }
    }

    /**
     * The dialog calls onForumSelected with the position and forum after a permitted pick, and
     * calls showMessage when canComment forbids the change.
     */
    public interface OnForumSelectListener{
        void onForumSelected(int position, Forum forum);

        void showMessage(String canChangTiebaMsg);
    }
}

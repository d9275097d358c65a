package com.duowan.groundhog.mctools.activity.message;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.activity.community.TopicDetailActivity;
import com.selbezo.model.persistence.MessageReplyList;
import com.selbezo.util.DateFormatUtils;

import java.util.List;

/**
 * 回复我的：社区（帖子）回复标签页，subType 0；评论回复见 MessageCommentReplyFragment。
 * 点击一条打开被回复的帖子，编辑模式下点击为选中。
 */
public class MessageReplyFragment extends MessageReplyBaseFragment {

    private static final int SUB_TYPE = 0;

    private ReplyAdapter adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new ReplyAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < 0 || position >= replyItems.size()) {
                    return;
                }
                ReplyItem item = replyItems.get(position);
                if (editMode) {
                    toggleSelect(item);
                } else {
                    Intent intent = new Intent(appContext, TopicDetailActivity.class);
                    intent.putExtra("postId", String.valueOf(item.contextObjectId));
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected List<MessageReplyList> queryReplies(long limit) {
        return replyStore.listMessagesPage(userId, SUB_TYPE, loadedCount, limit);
    }

    @Override
    protected long getTotalCount() {
        return replyStore.countMessagesByUserAndSubType(userId, SUB_TYPE);
    }

    @Override
    protected int getSubjectType() {
        return 0;
    }

    @Override
    protected int getSubType() {
        return SUB_TYPE;
    }

    class ReplyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return replyItems.size();
        }

        @Override
        public Object getItem(int position) {
            return replyItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row;
            if (convertView instanceof LinearLayout) {
                row = (LinearLayout) convertView;
            } else {
                int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, appContext.getResources().getDisplayMetrics());
                row = new LinearLayout(appContext);
                row.setOrientation(LinearLayout.VERTICAL);
                row.setPadding(pad, pad, pad, pad);
                for (int i = 0; i < 3; i++) {
                    TextView text = new TextView(appContext);
                    text.setTextColor(i == 1 ? Color.BLACK : Color.GRAY);
                    row.addView(text);
                }
            }
            ReplyItem item = replyItems.get(position);
            String head = (editMode ? (item.selected ? "\u2611 " : "\u2610 ") : "") + item.nickName
                    + "  " + DateFormatUtils.formatRelativeDate(item.sendDate);
            ((TextView) row.getChildAt(0)).setText(item.isNew ? head + "  [新]" : head);
            ((TextView) row.getChildAt(1)).setText(item.content);
            ((TextView) row.getChildAt(2)).setText(item.replyContent == null ? "" : "回复我的：" + item.replyContent);
            return row;
        }
    }
}

/*
 * Lists locally stored reply messages on the user's comments and lets the user open the commented
 * object or answer a reply inline with text and emoticons. The base fragment supplies the list
 * view, the loaded items and the shared input state, and this subclass supplies the queries, the
 * item rendering and the send logic. Replying takes two steps: the reply button re-checks the
 * comment on the server and stores the target in lastTimestamp, lastIndex and lastReplyId, then
 * the send button checks the text and submits it with those values. After the send request is
 * issued, lastReplyId is set back to -1, so the next send is refused until a new target is picked.
 */
package com.duowan.groundhog.mctools.activity.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.emoticon.Emoticon;
import com.duowan.groundhog.mctools.activity.emoticon.EmoticonGroup;
import com.duowan.groundhog.mctools.activity.emoticon.EmoticonLayout;
import com.duowan.groundhog.mctools.activity.emoticon.EmoticonManager;
import com.duowan.groundhog.mctools.activity.emoticon.EmoticonPagerAdapter;
import com.duowan.groundhog.mctools.activity.user.UserHomePageActivity;
import com.duowan.groundhog.mctools.activity.user.UserIconHelper;
import com.duowan.groundhog.mctools.activity.user.message.UserMessageActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.AppUtil;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.CommentCheckEntity;
import com.selbezo.model.persistence.MessageReplyList;
import com.selbezo.model.result.CommentSubmitResult;
import com.selbezo.util.DateFormatUtils;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.util.List;
import java.util.Map;

/**
 * Fragment for reply messages of subtype 1 and subject type 1; it also handles button clicks for
 * its layout and passes each click to the base class first.
 */
public class MessageCommentReplyFragment extends MessageReplyBaseFragment implements View.OnClickListener {
    /**
     * Renders replyItems; stays null until initViews runs, which is why refreshAdapter checks it.
     */
    private ReplyAdapter adapter;
    private EmoticonPagerAdapter emoticonPagerAdapter;
    /**
     * Toggle for the emoticon panel; its selected state means the panel is open, and its icon
     * switches between the emoticon icon and the keyboard icon.
     */
    private View emoticonButton;
    private ViewPager emoticonPager;
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews calls getView(), so it has to run here, after the fragment's view exists.
        initViews();
    }

    private void initViews() {
        adapter = new ReplyAdapter();
        listView.setAdapter(adapter);
        // In edit mode a tap only flips the item's selection for deletion; otherwise the comment
        // is checked on the server before anything is opened.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ReplyItem item = replyItems.get(position);
                if (editMode) {
                    toggleSelect(item);
                } else {
                    handleReplyClick(item);
                }
            }
        });
        // Touching the list collapses the reply UI: it hides the keyboard, shows the top bar again
        // and hides the input bar and emoticon panel. It returns false, so scrolling and item
        // clicks still happen.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null) {
                    inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                topView.setVisibility(View.VISIBLE);
                inputBottom.setVisibility(View.GONE);
                emoticonPager.setVisibility(View.GONE);
                emoticonButton.setSelected(false);
                ((ImageView) emoticonButton).setImageResource(R.drawable.emoticon_btn_icon);
                return false;
            }
        });
        // Tapping the text field closes the emoticon panel and resets the toggle, leaving only the
        // keyboard.
        commentEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emoticonPager.setVisibility(View.GONE);
                emoticonButton.setSelected(false);
                emoticonPager.setVisibility(View.GONE);
                emoticonButton.setSelected(false);
                ((ImageView) emoticonButton).setImageResource(R.drawable.emoticon_btn_icon);
            }
        });
        emoticonButton = getView().findViewById(R.id.btn_emoticon);
        emoticonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Logs an analytics event for each toggle press before the panel state changes.
                StatisticsUtil.onEvent(appContext, "emoticon_btn_click", (String) null);
                commentEdit.requestFocus();
                // The panel is open, so close it and bring the keyboard back; showSoftInput2 runs
                // from a Runnable posted 100 ms later, not at once.
                if (v.isSelected()) {
                    emoticonPager.setVisibility(View.GONE);
                    v.setSelected(false);
                    ((ImageView) v).setImageResource(R.drawable.emoticon_btn_icon);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showSoftInput2(commentEdit);
                        }
                    }, 100); 
                } else {
                    // The panel is closed: the keyboard is hidden first, and the panel is shown
                    // and the toggle marked selected only in a Runnable posted 100 ms later.
                    hideSoftKeyboard();
                    ((ImageView) emoticonButton).setImageResource(R.drawable.input_icon);
                    
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            emoticonPager.setVisibility(View.VISIBLE);
                            v.setSelected(true);
                        }
                    }, 100);
                }
            }
        });
        // Found after the listeners above that use it; this works because those listeners only run
        // on later user events, when the field is already set.
        emoticonPager = (ViewPager) getView().findViewById(R.id.emoticon_pager);
        // The pager's listener writes into commentEdit: backspace removes text before the cursor,
        // and a chosen emoticon inserts its tag at the cursor.
        emoticonPagerAdapter = new EmoticonPagerAdapter(getChildFragmentManager(), new EmoticonLayout.EmoticonListener() {

            @Override
            public boolean onBackspace(boolean back) {
                // Acts only when back is true, and returns false in every case.
                if (back) {
                    try {
                        EditText edit = commentEdit;
                        // The cursor is taken as the selection start; substr holds the text before
                        // the cursor and is used to find the opening bracket.
                        int index = edit.getSelectionStart();
                        boolean backed = false;
                        String str = edit.getText().toString();
                        String substr = str;
                        if (index < str.length()) {
                            substr = str.substring(0, index);
                        }
                        // An emoticon tag "[...]" right before the cursor is deleted as a whole
                        if (index > 0 && "]".equals(str.substring(index - 1, index))) {
                            // Example: text "ab[g_x]" with the cursor at 7; the character before
                            // it is "]", lastIndexOf("[") gives 2, and deleting 2 to 7 leaves
                            // "ab". A "]" with no "[" before it falls through to a
                            // single-character delete.
                            int lastPreIndex = substr.lastIndexOf("[");
                            if (lastPreIndex >= 0 && lastPreIndex < index) {
                                edit.getText().delete(lastPreIndex, index);
                                backed = true;
                            }
                        }
                        // Plain backspace of one character; at index 0 nothing is deleted.
                        if (!backed && index > 0) {
                            edit.getText().delete(index - 1, index);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                return false;
            }

            @Override
            public void onEmoticonSelected(EmoticonGroup emoticonGroup, Emoticon emoticon) {
                try {
                    // Emoticons without a name are ignored, since no tag can be built for them.
                    if (emoticon == null || emoticon.name == null) {
                        return;
                    }

                    EditText edit = commentEdit;
                    int index = edit.getSelectionStart();
                    // Builds the tag in the same bracket form that onBackspace removes as one
                    // unit; for example group "a" and emoticon "b" give "[a_b]".
                    String text = String.format("[%s_%s]", emoticonGroup.name, emoticon.name);
                    // The tag becomes a spannable image, with the VIP flag passed on, and is
                    // inserted only when the conversion returns something non-empty.
                    SpannableString ret = EmoticonManager.getInstance().toSpannableAll(appContext, text, MyApplication.getInstance().isVip());
                    if (ret != null && ret.length() > 0) {
                        // Replacing the empty range index..index inserts at the cursor; any
                        // selected text is kept.
                        edit.getText().replace(index, index, ret, 0, ret.length());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        emoticonPager.setAdapter(emoticonPagerAdapter);
    }


    /**
     * Hides the keyboard for whichever view has focus; if nothing has focus or it has no window
     * token, nothing happens, and exceptions are printed and dropped.
     */
    private void hideSoftKeyboard() {
        try {
            if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null) {
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                        getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; only msg_send is handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.msg_send:
                String content = commentEdit.getText().toString();
                // Rejects text that is blank after trimming, then rejects text whose
                // StringUtil.getDisplayWidth is under 6, showing a toast for each.
                if (content.trim().length() < 1) {
                    ToastUtil.showToast(appContext, appContext.getResources().getString(R.string.comment_input_content_toast));
                    return;
                } else if (StringUtil.getDisplayWidth(content) < 6) {
                	ToastUtil.showToast(appContext, appContext.getResources().getString(R.string.comment_char_not_six_toast));
                    return;
                }

                // A -1 in any target field means no reply target has been chosen through the reply
                // button, so the input bar is closed instead of sending.
                if (lastIndex == -1 || lastReplyId == -1 || lastTimestamp == -1) {
                    topView.setVisibility(View.VISIBLE);
                    inputBottom.setVisibility(View.GONE);
                    return;
                }
                // The request headers, token and SSO user id all come from the application object.
                Map<String, String> header = ((MyApplication)appContext.getApplicationContext()).getRequestHeaders();
                String token = ((MyApplication)appContext.getApplicationContext()).getToken();
                long channelId = ((MyApplication)appContext.getApplicationContext()).getSsoUserId();
                // lastReplyId, lastTimestamp and lastIndex carry the item's contextObjectId,
                // objectId and commentSubjectType from the reply button; the timestamp goes as a
                // string, and the text is read again from commentEdit.
                ServiceRegistry.getListApi().submitComment(header,token,channelId,  lastReplyId, String.valueOf(lastTimestamp), lastIndex, commentEdit.getText().toString(), new ValueCallback2<CommentSubmitResult>() {
                	@Override
                	public boolean isCancelled() {
                		// Reports the request as cancelled once the fragment is no longer added.
                		return !isAdded();
                	}
                	
                	@Override
                	public void onSuccess2(CommentSubmitResult t) {
                		// The result touches views, so it is ignored if the fragment was detached
                		// meanwhile.
                		if (!isAdded()) {
                			return;
                		}
                		ToastUtil.showToast(appContext, "回复成功！");
	                    topView.setVisibility(View.VISIBLE);
	                    inputBottom.setVisibility(View.GONE);
	                    // The text is cleared only on success; after a failure it stays in the
	                    // field.
	                    commentEdit.setText("");
	                    lastReplyId = -1;
                	}
                	
                	@Override
                	public void onFailure(int errorCode, String errorMsg) {
                		if (!isAdded()) {
                			return;
                		}
                        ToastUtil.showToast(appContext, errorMsg);
                	}
                });

                // Runs right after the request is issued, without waiting for the result: the
                // keyboard and panel close, and lastReplyId goes back to -1, so a second send is
                // refused at the check above.
                InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
                emoticonPager.setVisibility(View.GONE);
                emoticonButton.setSelected(false);
                ((ImageView) emoticonButton).setImageResource(R.drawable.emoticon_btn_icon);

                lastReplyId = -1;
                topView.setVisibility(View.VISIBLE);
                inputBottom.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    protected long getTotalCount() {
        // Total used for paging; the store is asked for this user's messages with the subtype
        // arguments 1 and 0.
        return replyStore.countMessagesBySubTypes(userId, 1, 0);
    }

    @Override
    protected List<MessageReplyList> queryReplies(long timestamp) {
        // Loads the next page, using loadedCount as the offset and timestamp as the bound passed
        // on to the store.
        return replyStore.listMessagesPageBySubTypes(userId, 0, 1, loadedCount, timestamp);
    }

    @Override
    protected int getSubType() {
        // Tells the base class which message subtype this fragment shows.
        return 1;
    }

    @Override
    protected int getSubjectType() {
        return 1;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time this page becomes visible, the emoticon packs are built and the host's red
        // point for tab 1 is cleared; the cast requires the host to be
        // MessageCommentAllReplyActivity.
        if (isVisibleToUser) {
            EmoticonManager.buildPacks();
            ((MessageCommentAllReplyActivity) getActivity()).clearRedPoint(1);
        }
    }

    /**
     * Asks the server whether the comment still exists: checkComment == 1 opens the target, any
     * other value removes the message everywhere, and a null result does nothing.
     */
    private void handleReplyClick(final ReplyItem item) {
        ServiceRegistry.getListApi().checkComment(item.contextObjectId, new ValueCallback2<CommentCheckEntity>() {
        	@Override
        	public boolean isCancelled() {
        		return !isAdded();
        	}
        	
        	@Override
        	public void onSuccess2(CommentCheckEntity t) {
        		if (!isAdded()) {
        			return;
        		}
        		if (t != null) {
        			if (t.checkComment == 1) {
        				// Subject type picks the detail screen: 1 opens type 0, 2 uses the item's
        				// contextObjectType, 110 passes contextObjectType as the second argument,
        				// 210 opens type 210, and 3 opens a message board.
        				switch (item.commentSubjectType) {
        	                case 1:
        	                    AppUtil.startDetailActivity(appContext, 0, -1, "", item.objectId);
        	                    break;
        	                case 2:
        	                    AppUtil.startDetailActivity(appContext, item.contextObjectType, -1, "", item.objectId);
        	                    break;
        	                case 110:
        	                    AppUtil.startDetailActivity(appContext, 110, item.contextObjectType, "", item.objectId);
        	                    break;
        	                case 210:
        	                    AppUtil.startDetailActivity(appContext, 210, -1, "", item.objectId);
        	                    break;
        	                case 3:
        	                    Intent intent = new Intent(appContext, UserMessageActivity.class);
        	                    // ext == 1 opens the current user's own board with their nickname;
        	                    // otherwise it opens objectId's board, using ext2 as the name.
        	                    if (item.ext == 1) {
        	                        intent.putExtra("userId", userId);
        	                        intent.putExtra("userName", ((MyApplication) appContext
	                                .getApplicationContext()).getNickName());
        	                    } else {
        	                        intent.putExtra("userId", item.objectId);
        	                        intent.putExtra("userName", item.ext2);
        	                    }
        	                    appContext.startActivity(intent);
        	                    break;
        	                // Other subject types do nothing.
        	                default:
        	                    break;
        	            }
        	        } else {
        	            // The comment is gone, so the message is removed from the local store, the
        	            // in-memory list and the view, and then passed to deleteReplies and
        	            // clearNoNewTip.
        	            ToastUtil.showToast(appContext, "您回复的评论已经被删除！");
        	            // The store may not have the message; if so, only the in-memory removal
        	            // happens.
        	            MessageReplyList reply = replyStore.findMessageByMessageId(item.messageId);
        	            if (reply != null) {
        	                replyStore.deleteMessage(reply.id.intValue());
        	            }
        	            replyItems.remove(item);
        	            adapter.notifyDataSetChanged();
        	            deleteReplies("" + item.messageId);
        	            clearNoNewTip(item.content);
        	        }
        		}
        	}
        	
        	@Override
        	public void onFailure(int errorCode, String errorMsg) {
        		if (!isAdded()) {
        			return;
        		}
        		ToastUtil.showToast(appContext, errorMsg);
        	}
        });
    }

    @Override
    protected void refreshAdapter() {
        // The base class may call this before initViews has created the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads replyItems from the base class directly, so changing that list and calling
     * notifyDataSetChanged is all it takes to update the view.
     */
    class ReplyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return replyItems == null ? 0 : replyItems.size();
        }

        public ReplyItem getReplyAt(int position) {
            return replyItems == null ? null : replyItems.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getReplyAt(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are just positions.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ReplyViewHolder holder;
            View result;
            // New rows get a holder that builds the view and is kept as its tag; recycled rows
            // reuse theirs.
            if (convertView == null) {
                holder = new ReplyViewHolder();
                result = holder.createView(appContext);
                result.setTag(holder);
            } else {
                result = convertView;
                holder = (ReplyViewHolder) result.getTag();
            }
            final ReplyItem item = replyItems.get(position);
            // New messages get a different background from read ones.
            if (item.isNew) {
            	result.setBackgroundResource(R.drawable.new_fans_bg);
            } else {
            	result.setBackgroundResource(R.drawable.orange_deep_btn);
            }
            // An empty avatar URL shows the default profile image, so a recycled row never keeps
            // another user's avatar.
            if (StringUtil.isEmpty(item.avatarUrl)) {
                holder.avatarImage.setImageResource(R.drawable.user_profile_default);
            } else {
                ImageLoader.displayAvatar(appContext,item.avatarUrl,holder.avatarImage);
            }

            // Listeners are set again on every bind, so a recycled row acts on its current item.
            holder.avatarLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(appContext, UserHomePageActivity.class);
                    i.putExtra("userId", item.senderUserId);
                    startActivity(i);
                }
            });
            holder.selectImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSelect(item);
                }
            });
            // The delete marker is shown only in edit mode, and its icon shows the item's selected
            // state.
            if (editMode) {
                holder.selectImage.setVisibility(View.VISIBLE);
                if (item.selected) {
                    holder.selectImage.setImageResource(R.drawable.msg_del_on);
                } else {
                    holder.selectImage.setImageResource(R.drawable.msg_del_chose);
                }
            } else {
                holder.selectImage.setVisibility(View.GONE);
            }

            // ext == 1 shows the fixed "my" text and hides the source label; otherwise it shows
            // the replied-to content with emoticons rendered.
            if (item.ext == 1) {
                holder.sourceText.setText(appContext.getResources().getString(R.string.userhome_message_my));
                holder.sourceLabel.setVisibility(View.GONE);
            } else {
                holder.sourceLabel.setVisibility(View.VISIBLE);
                // Clearing before appending removes a recycled row's old text, even when the
                // conversion gives nothing to append.
                holder.sourceText.setText("");
                SpannableString content = EmoticonManager.getInstance().toSpannableAll(appContext, item.replyContent, MyApplication.getInstance().isVip());
                if (content != null && content.length() > 0) {
                    holder.sourceText.append(content);
                }
            }
            // Floor number filled into the format string.
            holder.floorText.setText(appContext.getResources().getString(R.string.message_comment_reply_floor_num, item.floorCount));
            holder.timeText.setText(DateFormatUtils.formatRelativeDate(item.sendDate));
            holder.contentText.setText(item.content);
            // Emoticon tags in the content become images; if the conversion is empty, the plain
            // text set above stays.
            SpannableString content = EmoticonManager.getInstance().toSpannable(appContext, holder.contentText.getText(), MyApplication.getInstance().isVip());
            if (content != null && content.length() > 0) {
                holder.contentText.setText(content);
            }
            UserIconHelper.applyTextStyle(getActivity(), holder.nameText, item.nickName, item.hasPermission,null);
            holder.sourceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	handleReplyClick(item);
                }
            });
            // Before the input opens, the comment's existence is checked again on the server.
            holder.replyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	ServiceRegistry.getListApi().checkComment(item.contextObjectId, new ValueCallback2<CommentCheckEntity>() {
                		@Override
                		public boolean isCancelled() {
                			return !isAdded();
                		}
                		
                		@Override
                		public void onSuccess2(CommentCheckEntity t) {
                			if (!isAdded()) {
                				return;
                			}
                			if (t != null) {
            	            	if (t.checkComment == 1) {
            		                // Posts the UI changes to the main thread before touching
            		                // views.
            		                getActivity().runOnUiThread(new Runnable() {
            		                    @Override
            		                    public void run() {
            		                        MessageCommentReplyFragment.this.getView().findViewById(R.id.top).setVisibility(View.GONE);
            		                        inputBottom.setVisibility(View.VISIBLE);
            		                        // Stores the reply target that msg_send reads:
            		                        // objectId into lastTimestamp, commentSubjectType into
            		                        // lastIndex and contextObjectId into lastReplyId.
            		                        lastTimestamp = item.objectId;
            		                        lastIndex = item.commentSubjectType;
            		                        lastReplyId = item.contextObjectId;
            		                        commentEdit.setHint(getResources().getString(R.string.comment_reply) + item.nickName + ": ");
            		                        commentEdit.requestFocus();
            		                        // Forces the keyboard up for the focused text field.
            		                        inputManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
            		                    }
            		                });
            		            } else {
            		            	ToastUtil.showToast(appContext, "您回复的评论已经被删除！");
            	                    // Removes the row at the position captured when this view was
            	                    // bound.
            	                    deleteItem(position);
            		            }
            	            }
            			}
            		
            		@Override
            		public void onFailure(int errorCode, String errorMsg) {
            			ToastUtil.showToast(appContext, errorMsg);
            		}
            	});
                }
            });
            return result;
        }
    }
}

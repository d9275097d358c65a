/*
 * Shows one comment with its paged replies and a reply box, and lets the signed-in user post
 * replies, like the comment or a reply, copy text and open a report screen. onCreateView binds the
 * header views, then onActivityCreated wires the input and list and requests page pageIndex of
 * replies for objectId. onSuccess fills the header, appends the page to replyItems and sets
 * hasMore, and onLoadMore asks for the next page while hasMore holds. The shared replyId picks
 * whose name the input hint shows and is sent with each reply; a row's reply action sets it, and
 * onSuccess2, which puts one returned reply at the top, resets it to 0.
 */
package com.duowan.groundhog.mctools.activity.user.message;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.duowan.groundhog.mctools.activity.common.UserReportActivity;
import com.duowan.groundhog.mctools.activity.user.UserHomePageActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.widget.CommentReplyTextView;
import com.selbezo.app.widget.LoadMoreListview;
import com.selbezo.core.callback.ResponseCallback;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.CommentFunctionStatus;
import com.selbezo.model.entity.CommentReplyItem;
import com.selbezo.model.entity.CommentResource;
import com.selbezo.model.entity.loginentity.UserInfo;
import com.selbezo.model.result.CommentReplyLikeResult;
import com.selbezo.model.result.CommentReplyResult;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as the callback for reply page requests through onSuccess, for a single-reply result
 * through onSuccess2, and as the list's load-more listener.
 */
public class CommentReplyFragment extends BaseLoadingFragment implements  LoadMoreListview.OnLoadMoreListener,ValueCallback2<CommentReplyResult>, ResponseCallback<CommentReplyResult>
{
	/**
	 * Assigned in onActivityCreated, so every handler that uses it depends on running after that
	 * point.
	 */
	private Activity activity;
	/**
	 * Read only by likeComment's success handler, which bumps its like count when it is non-null.
	 */
	private CommentResource cachedComment;
	private EditText commentInput;
	private LoadMoreListview listView;
	/**
	 * Header comment from the latest page response; it stays null until the first page arrives,
	 * and until then a send passes "0" as its object id.
	 */
	private CommentResource comment = null;
	private ReplyAdapter adapter;
	private InputMethodManager inputMethodManager;
	/**
	 * One-based page number for the next request; it grows by one after each response that carries
	 * a reply list.
	 */
	private int pageIndex = 1;
	/**
	 * Decides whether onLoadMore issues another request or just stops the footer.
	 */
	private boolean hasMore = false;
	/**
	 * Values above zero name a reply to answer and make onSuccess hint that reply's author; -2
	 * keeps onSuccess from focusing the input and opening the keyboard; other values leave the
	 * hint on the comment's author.
	 */
	private long replyId = -1;
	private long objectId;
	private String pendingReply;
	/**
	 * Backing list of ReplyAdapter; pages are appended to its end and a newly posted reply is
	 * inserted at index 0.
	 */
	private List<CommentReplyItem> replyItems = new ArrayList<CommentReplyItem>();
	private int commentType;
	private ImageView headView;
	private TextView nameView;
	private TextView contentView;
	private TextView likeView;
	private TextView replyView;
	private TextView floorView;
	private TextView timeView;
	private View dataView;
	private View loadingView14;
	private View bottomView;
	private ImageView authTypeView;
	/**
	 * Starts true and stays true if the status request fails; a successful status sets it from
	 * canInform.
	 */
	private boolean canReport=true;

	private View spreadView;

	/**
	 * Stores the object whose replies are fetched and the initial reply target; commentType is
	 * fixed at 3.
	 */
	public CommentReplyFragment(long objectId, long replyId)
	{
		this.objectId = objectId;
		this.replyId = replyId;
		this.commentType = 3;
	}

	/**
	 * Leaves objectId at 0 and replyId at -1, so the first fetch asks for object 0 and the hint
	 * goes to the comment's author.
	 */
	public CommentReplyFragment()
	{

	}

	private LayoutInflater inflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.comment_allreply_fragment, null);
		this.inflater = inflater;
		// Header views must be bound here, before any reply page arrives, because onSuccess writes
		// straight into them.
		initHeader(view);
		return view;
	}

	private LinearLayout tipsLayout;
	View.OnClickListener sendClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0)
		{
			// Only the trimmed length is checked, so whitespace-only input is refused with a
			// toast, while the untrimmed text is what gets sent.
			if (commentInput.getText().toString().trim().length() < 1)
			{
				Toast.makeText(activity, getResources().getString(R.string.comment_input_content_toast),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Without a login the text stays in the box and the user is sent to the login screen.
			if (!((MyApplication) activity.getApplicationContext()).isLoggedIn())
			{
				showLoginTips();
			}
			else
			{
				Map<String, String> headPters = ((MyApplication) activity.getApplicationContext()).getRequestHeaders();
				// The value stored in serverUrl is the session token; it goes in as the second
				// argument of submitReply.
				String serverUrl = ((MyApplication) activity.getApplicationContext()).getToken();
				long userId = ((MyApplication) activity.getApplicationContext()).getSsoUserId();
				// The first id is the loaded comment's object id, or "0" when no page has arrived
				// or the id is null; then come this fragment's objectId and the current replyId.
				ServiceRegistry.getListApi().submitReply(
						headPters,
						serverUrl,
						userId,
						comment == null || comment.getObjectId() == null ? "0" : String.valueOf(comment.getObjectId()),
						String.valueOf(objectId),
						String.valueOf(replyId),
						commentInput.getText().toString(), CommentReplyFragment.this);
				// The box is cleared and the keyboard hidden as soon as the request is issued,
				// without waiting for its result.
				pendingReply = null;
				commentInput.setText("");
				commentInput.clearFocus();
				inputMethodManager.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
			}
		}
	};

	TextWatcher textWatcher = new TextWatcher()
	{
		private CharSequence lastText;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			lastText = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			// lastText is set by onTextChanged, which runs before afterTextChanged for the same
			// edit; the toast fires only at exactly 200 characters, so typing from 199 to 200
			// warns, while pasting from 190 to 210 does not.
			if (lastText.toString().length() == 200)
			{
				ToastUtil.showToast(activity, activity.getResources().getString(R.string.contribute_edittext_warning));
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		 
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		TextView sendView = (TextView) getView().findViewById(R.id.msg_send);
		sendView.setOnClickListener(sendClickListener);
		tipsLayout = (LinearLayout) getView().findViewById(R.id.tips);
		
		commentInput = (EditText) getView().findViewById(R.id.comment_edittext);
		commentInput.addTextChangedListener(textWatcher);
		listView = (LoadMoreListview) getView().findViewById(R.id.listview);
		adapter = new ReplyAdapter();
		listView.setAdapter(adapter);
		// Touching the list hides the keyboard of whatever view has focus; returning false leaves
		// scrolling and row clicks to the list.
		listView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null)
				{
					inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}
		});
		listView.setOnLoadMoreListener(this);
		// Fetches the first page, since pageIndex still holds 1 here.
		ServiceRegistry.getListApi().getCommentReplies(objectId, pageIndex, this);
        MyApplication app=MyApplication.getInstance();
        // A failed status request is ignored, so canReport keeps its default.
        ServiceRegistry.getListApi().getFunctionStatus(app.getRequestHeaders(),app.getToken(),app.getSsoUserId(),new ValueCallback2<ApiResponse>() {
            @Override
            public boolean isCancelled() {
                return !isAdded();
            }

            @Override
            public void onFailure(int code, String errorInfo) {

            }

            @Override
            public void onSuccess2(ApiResponse result) {
                if(result.isSuccess()){
                  CommentFunctionStatus status=(CommentFunctionStatus)result.getResult();
                    // Only the exact string "1" enables reporting; any other value, null included,
                    // turns it off.
                    canReport=  "1".equals(status.canInform)?true:false;
                }
            }
        });
	}

	private void showLoginTips()
	{
		McLauncherUtil.gotoLogin(activity, getResources().getString(R.string.comment_need_login_tips), "评论");
	}

	@Override
	public void onLoadMore()
	{
		// With a network and more pages, the page in pageIndex is requested; otherwise
		// finishLoading stops the footer, and when offline a toast explains why.
		if (NetToolUtil.isNetworkAvailable(activity))
		{
			if (hasMore)
			{
				ServiceRegistry.getListApi().getCommentReplies(objectId, pageIndex, this);
			}
			else
			{
				listView.finishLoading();
			}
		}
		else
		{
			listView.finishLoading();
			ToastUtil.showToast(activity, getResources().getString(R.string.connect_net));
		}
	}

	@Override
	public void onFailure(int errorCode, String errorMessage)
	{
		ToastUtil.showToast(activity, errorMessage);
	}

	@Override
	public void onSuccess(final ApiResponse<CommentReplyResult> response)
	{
		if (!isAdded())
		{
			return;
		}
		try
		{
			// The footer is finished before the null check so it stops even for an empty response.
			listView.finishLoading();
			if (response == null)
			{
				return;
			}
			comment = response.getResult().getComment();
			CommentReplyItem item = null;
			if (comment != null)
			{
				if (comment.getUserSimple() != null)
				{
					String headerUrl = comment.getUserSimple().getAvatarUrl();
					// A blank URL or the literal text "null" is skipped; the auth badge is only
					// updated when a usable avatar URL exists.
					if (headerUrl != null && !headerUrl.equals("null") && !headerUrl.trim().equals(""))
					{
						ImageLoader.displayAvatar(activity, headerUrl, headView);
						if(comment.getUserSimple().isAuthed()&&!StringUtil.isEmpty(comment.getUserSimple().authTypeImgUrl)) {
							ImageLoader.displayImage(activity, comment.getUserSimple().authTypeImgUrl, authTypeView);
							authTypeView.setVisibility(View.VISIBLE);
						}else {
							authTypeView.setVisibility(View.GONE);
						}
						
					}

					nameView.setText(comment.getUserSimple().getNickName());
					if (comment.getFloorCount() != null)
					{
						floorView.setText(comment.getFloorCount() + "楼");
					}
					// Tapping the header avatar opens the author's homepage, passing the author's
					// user id.
					headView.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent intent = new Intent(activity, UserHomePageActivity.class);
							intent.putExtra("userId", comment.getUserSimple().getUserId());
							startActivity(intent);
						}
					});

				}
				// Turns the escaped angle brackets in the content back into real characters for
				// display. For example, "a &lt;b&gt;" is shown as "a <b>".
				contentView.setText(comment.getContent().replaceAll("&lt;", "<").replaceAll("&gt;", ">"));
				likeView.setText(comment.getLightCounts() + getResources().getString(R.string.comment_like));
				String shareTime = StringUtil.formatRelativeTime(String.valueOf(comment.getCreateTime()));
				timeView.setText(shareTime);

				// A comment already liked by this user gets the pressed icon in green; otherwise
				// the plain icon in a fixed brown tone.
				if (comment.getCurrentLike())
				{
					Drawable likeDrawable = getResources().getDrawable(R.drawable.ic_like_press);
					// setCompoundDrawables draws with the bounds already on the drawable, so
					// without setBounds the icon would have zero size.
					likeDrawable.setBounds(0, 0, likeDrawable.getMinimumWidth(), likeDrawable.getMinimumHeight());
					likeView.setCompoundDrawables(likeDrawable, null, null, null);
					likeView.setTextColor(getResources().getColor(R.color.green));
				}
				else
				{
					Drawable likeDrawable = getResources().getDrawable(R.drawable.ic_like);
					likeDrawable.setBounds(0, 0, likeDrawable.getMinimumWidth(), likeDrawable.getMinimumHeight());
					likeView.setCompoundDrawables(likeDrawable, null, null, null);
					likeView.setTextColor(Color.parseColor("#ddc4a2"));
				}

				likeView.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View view)
					{
						if (NetToolUtil.isNetworkAvailable(activity))
						{
							if (((MyApplication) activity.getApplicationContext()).isLoggedIn())
							{

								// Likes the comment by its object id and comment id; the scale
								// animation below plays whether or not a request was sent.
								likeComment(String.valueOf(comment.getObjectId()), String.valueOf(comment.getCommentId()));
							}
							else
							{
								showLoginTips();
							}
						}
						else
						{
							ToastUtil.showToast(activity, getResources().getString(R.string.comment_check_network));
						}
						view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.scale_out));
					}
				});
				// The header's action button opens a popup offering reply, copy and report for the
				// comment itself.
				spreadView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(final View v)
					{
						final View popView = LayoutInflater.from(activity).inflate(R.layout.comment_pop, null);

						final PopupWindow popup = new PopupWindow(popView, WindowManager.LayoutParams.WRAP_CONTENT,
								WindowManager.LayoutParams.WRAP_CONTENT, true);

						TextView reply = (TextView) popView.findViewById(R.id.reply);

						reply.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								// Unlike a row's reply action, this one only changes the hint and
								// leaves replyId as it is, then focuses the input and forces the
								// keyboard open.
								if (comment.getUserSimple() != null)
								{
									commentInput.setHint(getResources().getString(R.string.comment_reply)
											+ comment.getUserSimple().getNickName() + ": ");
								}
								
								Editable editable = commentInput.getText();
								if (editable instanceof Spannable)
								{
									Spannable sp = (Spannable) editable;
									// Moves the cursor to the end of any text already typed.
									Selection.setSelection(sp, sp.length());
								}
								popup.dismiss();

								commentInput.setFocusable(true);
								commentInput.setFocusableInTouchMode(true);
								commentInput.requestFocus();
								commentInput.requestFocusFromTouch();
								InputMethodManager inputMethodManager = (InputMethodManager) commentInput.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
								inputMethodManager.showSoftInput(commentInput, InputMethodManager.SHOW_FORCED);

							}
						});
						TextView copy = (TextView) popView.findViewById(R.id.copy);
						copy.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								ClipboardManager cmb = (ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
								// Copies the header text as displayed, that is, after the angle
								// brackets were unescaped.
								cmb.setPrimaryClip(ClipData.newPlainText("mctools", contentView.getText()));
								Toast.makeText(activity, getResources().getString(R.string.comment_copy_success), Toast.LENGTH_SHORT).show();
								popup.dismiss();
							}
						});

						TextView report = (TextView) popView.findViewById(R.id.report);
						report.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (((MyApplication) activity.getApplicationContext()).isLoggedIn())
								{
									// Passes -2L as beReplyId where rows pass their own reply id;
									// when a login is needed the popup stays open.
									if(canReport){
										Intent reportintent =new Intent(activity, UserReportActivity.class);
										reportintent.putExtra("commmendId",comment.getCommentId());
										reportintent.putExtra("beReplyId",-2L);
										startActivity(reportintent);
									}else{
										ToastUtil.showToast(activity.getApplicationContext(),"非常抱歉，举报功能已关闭");
									}
									popup.dismiss();
								}
								else
								{
									showLoginTips();
								}
							}
						});
						int[] location = new int[2];
						v.getLocationInWindow(location);
						// The popup sits 20 pixels above the button unless that goes negative: a
						// button at y 300 puts it at 280, one at y 10 keeps 10.
						popup.showAtLocation(v, Gravity.TOP, location[0], location[1] - 20 >= 0 ? location[1] - 20 : location[1]);
						popView.setOnTouchListener(new View.OnTouchListener()
						{
							@Override
							public boolean onTouch(View v, MotionEvent event)
							{
								// A touch that reaches the popup's root dismisses it; returning
								// false leaves the event unconsumed.
								if (popup != null && popup.isShowing())
								{
									popup.dismiss();
								}
								return false;
							}
						});

					}

				});
			}

			// Each page is appended and pageIndex advances; a page of 20 or more sets hasMore, but
			// the page counters below override that value.
			List<CommentReplyItem> items = response.getResult().getReplyList();
			if (items != null)
			{
				replyItems.addAll(items);
				pageIndex++;
				if (items.size() >= 20)
				{
					hasMore = true;
				}
				else
				{
					hasMore = false;
				}
				adapter.notifyDataSetChanged();
			}
			((BaseActionBarActivity) activity).setTitleText(getResources().getString(R.string.comment_reply_all) + "("
					+ (response.getPage() == null ? 0 : response.getPage().getCount()) + ")");

			// The title and the reply counter both show the page's total count, or 0 when no page
			// info came back.
			replyView.setText(response.getPage() == null ? "0" : String.valueOf(response.getPage().getCount()));
			// More pages remain while the page count exceeds the current index: count 3 with index
			// 2 gives true, 3 with 3 gives false.
			if (response.getPage().getPageCount() > response.getPage().getPageIndex())
			{
				hasMore = true;
			}
			else
			{
				hasMore = false;
			}

			// The target reply is searched only among replies loaded so far; if it is not found,
			// the hint falls back to the comment's author.
			if (replyId > 0)
			{
				for (CommentReplyItem subItem : replyItems)
				{
					if (subItem.getReplyId() == replyId)
					{
						item = subItem;
						break;
					}
				}
				if (item != null)
				{
					replyId = item.getReplyId();
					if (item.getUserSimple() != null)
					{
						commentInput.setHint(getResources().getString(R.string.comment_reply) + item.getUserSimple().getNickName() + ": ");
					}
				}
				else
				{
					if (comment != null && comment.getUserSimple() != null)
					{
						commentInput.setHint(getResources().getString(R.string.comment_reply) + comment.getUserSimple().getNickName() + ": ");
					}
				}
			}
			else if (comment != null && comment.getUserSimple() != null)
			{
				commentInput.setHint(getResources().getString(R.string.comment_reply) + comment.getUserSimple().getNickName() + ": ");
			}
			
			Editable editable = commentInput.getText();
			if (editable instanceof Spannable)
			{
				Spannable sp = (Spannable) editable;
				Selection.setSelection(sp, sp.length());
			}
			// The loading view is swapped for the content and the reply bar only after the header
			// and list are filled.
			loadingView14.setVisibility(View.GONE);
			bottomView.setVisibility(View.VISIBLE);
			dataView.setVisibility(View.VISIBLE);
			
			// This runs after every successful page, including ones fetched by onLoadMore, and
			// toggles the keyboard each time unless replyId is -2.
			if(replyId != -2L){
				commentInput.requestFocus();
				 inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			 }
			
		}
		catch (Exception e)
		{
			// Any exception is printed and swallowed, which skips the remaining steps for that
			// response.
			e.printStackTrace();
		}
	}

	/**
	 * Sends a like for the header comment using the same login headers, token and user id as a
	 * reply send.
	 */
	private void likeComment(String objectId, String id1)
	{
		Map<String, String> headPters = ((MyApplication) activity.getApplicationContext()).getRequestHeaders();
		String serverUrl = ((MyApplication) activity.getApplicationContext()).getToken();
		long userId = ((MyApplication) activity.getApplicationContext()).getSsoUserId();
		// commentId
		ServiceRegistry.getListApi().getCommentExtra(headPters, serverUrl, userId, objectId, id1, new ValueCallback2<JSONObject>()
		{
			@Override
			public boolean isCancelled()
			{
				return !isAdded();
			}
			@Override
			public void onSuccess2(JSONObject responseData)
			{
				if (!isAdded())
				{
					return;
				}
				// Only cachedComment and the list are refreshed; the header's like count text is
				// left as set by onSuccess.
				if (cachedComment != null)
				{
					cachedComment.setLightCounts(cachedComment.getLightCounts() + 1);
					cachedComment.setCurrentLike(true);
					adapter.notifyDataSetChanged();
				}
				ToastUtil.showToast(activity, getResources().getString(R.string.comment_has_like));
			}
			@Override
			public void onFailure(int errorCode, String errorMessage)
			{
				if (!isAdded())
				{
					return;
				}
				ToastUtil.showToast(activity, errorMessage);
			}
		});

	}

	/**
	 * Builds one row per element of replyItems, reusing recycled row views through
	 * ReplyViewHolder.
	 */
	class ReplyAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return replyItems.size();
		}

		public CommentReplyItem getReplyItem(int position)
		{
			return replyItems.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Row ids are plain positions, so they shift when a new reply is inserted at index 0.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// A ViewHolder keeps references to children views to avoid unneccessary calls
			// to findViewById() on each row.
			ReplyViewHolder holder;
			// When convertView is not null, we can reuse it directly, there is no need
			// to re-inflate it. We only inflate a new View when the convertView supplied
			// by ListView is null.
			final View dialogView;
			if (convertView == null)
			{
				holder = new ReplyViewHolder();
				dialogView = LayoutInflater.from(activity).inflate(R.layout.comment_reply_item, null);
				holder.headView = (ImageView) dialogView.findViewById(R.id.head);
				holder.contentView = (CommentReplyTextView) dialogView.findViewById(R.id.content);
				holder.nameView = (TextView) dialogView.findViewById(R.id.name);
				holder.floorView = (TextView) dialogView.findViewById(R.id.floor_num);
				holder.timeView = (TextView) dialogView.findViewById(R.id.time);
				holder.wrapperView = dialogView.findViewById(R.id.warper);
				holder.likeView= (TextView) dialogView.findViewById(R.id.like);
				holder.authTypeView = (ImageView) dialogView.findViewById(R.id.auth_type_image);
				dialogView.setTag(holder);
			}
			else
			{
				dialogView = convertView;
				holder = (ReplyViewHolder) dialogView.getTag();
			}
			
			
			final CommentReplyItem item = getReplyItem(position);
			if (item != null)
			{
				
				if (item.getUserSimple() != null)
				{
					
					holder.nameView.setText(item.getUserSimple().getNickName());
					
					// When the reply answers another user, that user's id and nickname go to the
					// widget with the text; otherwise the text is set plainly.
					holder.contentView.setNicknameColor(getResources().getColor(R.color.comment_reply_nickname_textcolor));
					UserInfo beUser = item.getBeUser();
					if(beUser!=null){
						holder.contentView.setCommentText(0L, null, beUser.getUserId(), beUser.getNickName(), item.getReplyContent());
					}else{
						holder.contentView.setText(item.getReplyContent());
					}
					if (item.getFloorCount() != null)
					{
						// The floor number gets a superscript mark: floor 5 renders as "5"
						// followed by a raised "#".
						holder.floorView.setText(Html.fromHtml(item.getFloorCount() + "<sup>#</sup>"));
					}
					String headerUrl = item.getUserSimple().getAvatarUrl();
					// Rows without a usable avatar get the default image so a recycled row does
					// not keep the previous user's picture.
					if (headerUrl != null && !headerUrl.equals("null") && !headerUrl.trim().equals(""))
					{
						ImageLoader.displayAvatar(activity, headerUrl, holder.headView);
					}
					else
					{
						holder.headView.setImageResource(R.drawable.user_profile_default);
					}
					// Unlike the header, the badge shows whenever the user is authed; its image is
					// loaded only when the URL is non-empty.
					if(item.getUserSimple().isAuthed()) {
						if(!StringUtil.isEmpty(item.getUserSimple().authTypeImgUrl)) {
							ImageLoader.displayImage(activity, item.getUserSimple().authTypeImgUrl, holder.authTypeView);
						}
						holder.authTypeView.setVisibility(View.VISIBLE);
					}else {
						holder.authTypeView.setVisibility(View.GONE);
					}
				}

				String shareTime = StringUtil.formatRelativeTime(String.valueOf(item.getCreateTime()));
				holder.timeView.setText(shareTime);
				holder.replyId = item.getReplyId();
				holder.likeView.setText(item.getLightCounts() + getResources().getString(R.string.comment_like));
				
			}
			// Listeners are rebuilt on every call because they capture this row's item; a recycled
			// row would otherwise act on an earlier reply.
			holder.wrapperView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{//show comment operation dialog
					
					final View popView = LayoutInflater.from(activity).inflate(R.layout.comment_pop, null);

					final PopupWindow popup = new PopupWindow(popView, WindowManager.LayoutParams.WRAP_CONTENT,
							WindowManager.LayoutParams.WRAP_CONTENT, true);

					 TextView reply = (TextView) popView.findViewById(R.id.reply);

					// Sets replyId to this reply, so the next send targets it and later pages hint
					// its author; unlike the header's reply it does not focus the input or open
					// the keyboard.
					reply.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							
							//设置评论回复楼层的对象Id
							replyId = item.getReplyId();
							if (item.getUserSimple() != null)
							{
								commentInput.setHint(getResources().getString(R.string.comment_reply)
										+ item.getUserSimple().getNickName() + ": ");
							}
							
							Editable editable = commentInput.getText();
							if (editable instanceof Spannable)
							{
								Spannable sp = (Spannable) editable;
								Selection.setSelection(sp, sp.length());
							}
							popup.dismiss();
						}

					}); 

					TextView copy = (TextView) popView.findViewById(R.id.copy);
					copy.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							ClipboardManager cmb = (ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
							// Copies the raw reply content, not the rendered text that may include
							// the replied-to nickname.
							cmb.setPrimaryClip(ClipData.newPlainText("mctools", item.getReplyContent()));
							Toast.makeText(activity, getResources().getString(R.string.comment_copy_success), Toast.LENGTH_SHORT).show();
							popup.dismiss();
						}
					});

					TextView report = (TextView) popView.findViewById(R.id.report);
					report.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (((MyApplication) activity.getApplicationContext()).isLoggedIn())
							{
								// The report carries this reply's comment id and its own reply id.
								if(canReport){
									Intent reportintent =new Intent(activity, UserReportActivity.class);
									reportintent.putExtra("commmendId",item.getCommentId());
									reportintent.putExtra("beReplyId",item.getReplyId());
									startActivity(reportintent);
								}else{
									ToastUtil.showToast(activity.getApplicationContext(),"非常抱歉，举报功能已关闭");
								}
								popup.dismiss();
							}
							else
							{
								showLoginTips();
							}
						}
					});
					int[] location = new int[2];
					view.getLocationInWindow(location);
					popup.showAtLocation(view, Gravity.TOP, location[0], location[1] - 20 >= 0 ? location[1] - 20 : location[1]);
					popView.setOnTouchListener(new View.OnTouchListener()
					{
						@Override
						public boolean onTouch(View v, MotionEvent event)
						{
							if (popup != null && popup.isShowing())
							{
								popup.dismiss();
							}
							return false;
						}
					});

				
				}
			});
			
			holder.likeView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View view)
				{
					if (NetToolUtil.isNetworkAvailable(activity))
					{
						if (((MyApplication) activity.getApplicationContext()).isLoggedIn())
						{
							// Likes the reply by its comment id and reply id; the animation plays
							// on every tap.
							likeReply(String.valueOf(item.getCommentId()), String.valueOf(item.getReplyId()));
						}
						else
						{
							showLoginTips();
						}

					}
					else
					{
						ToastUtil.showToast(activity, getResources().getString(R.string.comment_check_network));
					}

					view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.scale_out));
				}
			});
			
			holder.headView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (item.getUserSimple() != null)
					{
						Intent intent = new Intent(activity, UserHomePageActivity.class);
						intent.putExtra("userId", item.getUserSimple().getUserId());
						startActivity(intent);
					}
				}
			});
			holder.nameView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(activity, UserHomePageActivity.class);
					intent.putExtra("userId", item.getUserSimple().getUserId());
					startActivity(intent);

				}
			});
			// The widget supplies the tapped nickname's user id, which opens that user's homepage.
			holder.contentView.setOnNicknameClickListener(new CommentReplyTextView.OnNicknameClickListener()
			{
				@Override
				public void onNicknameClick(long userId, String nickname)
				{
					Intent intent = new Intent(activity, UserHomePageActivity.class);
					intent.putExtra("userId", userId);
					startActivity(intent);
				}
			});
			return dialogView;
		}

		/**
		 * Holds one row's child views so getView skips repeated lookups; stored as the row view's
		 * tag.
		 */
		class ReplyViewHolder
		{
			CommentReplyTextView contentView;
			ImageView headView;
			TextView nameView;
			TextView floorView;
			TextView timeView;
			View wrapperView;
			long replyId;
			TextView likeView;
			ImageView authTypeView;
		}

        @Override
        public Object getItem(int i) {
            return getReplyItem(i);
        }
    }

	/**
	 * Sends a like for one reply; success raises the count on the reply matched by the response
	 * rather than on the tapped row.
	 */
	private void likeReply(String objectId, String id1)
	{
		Map<String, String> headPters = ((MyApplication) activity.getApplicationContext()).getRequestHeaders();
		String serverUrl = ((MyApplication) activity.getApplicationContext()).getToken();
		long userId = ((MyApplication) activity.getApplicationContext()).getSsoUserId();

		ServiceRegistry.getListApi().likeCommentReply(headPters, serverUrl, userId, objectId, id1, new ValueCallback2<CommentReplyLikeResult>()
		{
			@Override
			public boolean isCancelled()
			{
				return !isAdded();
			}
			@Override
			public void onSuccess2(CommentReplyLikeResult responseData)
			{
				if (!isAdded())
				{
					return;
				}

				if (responseData != null && responseData.getReplyLight() != null)
				{
					if (replyItems != null)
					{
						for (CommentReplyItem item : replyItems)
						{
							// Every loaded reply whose id equals the returned reply id gains one
							// like; the loop does not stop at the first match.
							if (item.getReplyId() == responseData.getReplyLight().getReplyId().intValue())
							{
								item.setLightCounts(item.getLightCounts() + 1);
							}
						}
					}
					adapter.notifyDataSetChanged();

				}
				// The success toast is shown even when the response carries no reply data.
				ToastUtil.showToast(activity, getResources().getString(R.string.comment_has_like));
			}
			@Override
			public void onFailure(int errorCode, String errorMessage)
			{
				if (!isAdded())
				{
					return;
				}
				ToastUtil.showToast(activity, errorMessage);
			}
		});

	}

	@Override
	public boolean isCancelled()
	{
		// Reports the request as cancelled once the fragment is detached; the success handlers
		// still recheck isAdded themselves.
		return !isAdded();
	}

	@Override
	public void onSuccess2(CommentReplyResult data)
	{
		if (!isAdded())
		{
			return;
		}
		
		// The returned reply is placed at the top; pageIndex and hasMore are left unchanged.
		if (data.getReply() != null)
		{
			replyItems.add(0, data.getReply());
			adapter.notifyDataSetChanged();
		}
		ToastUtil.showToast(activity, getResources().getString(R.string.comment_reply_success));
		// Resetting to 0 sends later replies to the comment and sets the hint back to the
		// comment's author.
		replyId = 0;
		if (comment != null && comment.getUserSimple() != null)
		{
			commentInput.setHint(getResources().getString(R.string.comment_reply) + comment.getUserSimple().getNickName() + ": ");
		}
		Editable editable = commentInput.getText();
		if (editable instanceof Spannable)
		{
			Spannable sp = (Spannable) editable;
			Selection.setSelection(sp, sp.length());
		}
	}

	/**
	 * Binds the header and status views that onSuccess fills; the layout must contain every one of
	 * these ids.
	 */
	private void initHeader(View view)
	{
		headView = (ImageView) view.findViewById(R.id.head);

		nameView = (TextView) view.findViewById(R.id.name);
		floorView = (TextView) view.findViewById(R.id.floor_num);
		contentView = (TextView) view.findViewById(R.id.content);
		likeView = (TextView) view.findViewById(R.id.like);
		replyView = (TextView) view.findViewById(R.id.replay);
		timeView = (TextView) view.findViewById(R.id.time);
		spreadView = view.findViewById(R.id.sprend_action);
		dataView = view.findViewById(R.id.data);
		bottomView = view.findViewById(R.id.c_bottom);
		loadingView14 = view.findViewById(R.id.loading);
		authTypeView = (ImageView)view.findViewById(R.id.auth_type_image);
	}
}

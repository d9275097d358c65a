/*
 * Drives the shared loading, network-error and delete-popup UI for screens that implement
 * ChatView, finding widgets through ChatView.findView and calling back into its refresh and
 * deleteItem methods. Most methods branch on the concrete screen. A PrivateChatMainActivity uses
 * one loading_view panel that holds a progress bar and a text line. Every other ChatView uses a
 * rotating loading image, a connet_view error panel and a reflash button. showLoading/hideLoading
 * and showNetError/hideNetError work as pairs over the same widgets, and bindRetry must run after
 * the screen's layout is set so that its button lookup finds a view.
 */
package com.duowan.groundhog.mctools.activity.message;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.ToastUtil;

public class MessagePresenter {
	private ChatView view;
	/**
	 * Taken from the view once at construction and used for resources, animations, toasts and
	 * inflating the popup.
	 */
	private Context context;

	public MessagePresenter(ChatView view) {
		this.view = view;
		context = view.getContext();
	}

	public void showLoading() {
		// Private chat screens reuse one panel for both loading and error, so showing loading
		// restores the spinner and the tip text that showNetError may have hidden or replaced.
		if (view != null && view instanceof PrivateChatMainActivity) {
			view.findView(R.id.loading_view).setVisibility(View.VISIBLE);
			ProgressBar pb = (ProgressBar) view.findView(R.id.loading_pb);
			pb.setVisibility(View.VISIBLE);
			TextView tv = (TextView) view.findView(R.id.loading_tv);
			tv.setText(context.getResources().getString(
					R.string.message_center_loading_tips));
		} else {
			View loading = view.findView(R.id.loading);
			ImageView img = (ImageView) view.findView(R.id.img);
			// Only the loading container is null-checked, so a screen without it skips the
			// visibility change and the animation.
			if (loading != null) {
				loading.setVisibility(View.VISIBLE);
				Animation rotateAnimation = AnimationUtils.loadAnimation(
						context, R.anim.round_loading);
				// A linear interpolator keeps the rotation at a constant speed, so there is no
				// ease-in or ease-out within each turn.
				LinearInterpolator lin = new LinearInterpolator();
				rotateAnimation.setInterpolator(lin);
				img.startAnimation(rotateAnimation);
			}
		}
	}

	public void hideLoading() {
		if (view != null && view instanceof PrivateChatMainActivity) {
			view.findView(R.id.loading_view).setVisibility(View.GONE);
		} else {
			View loading = view.findView(R.id.loading);
			ImageView img = (ImageView) view.findView(R.id.img);
			if (loading != null) {
				loading.setVisibility(View.GONE);
				// Stops the rotation that showLoading started on the same image.
				img.clearAnimation();
			}
		}
	}

	public void showNetError() {
		if (view != null && view instanceof PrivateChatMainActivity) {
			view.findView(R.id.loading_view).setVisibility(View.VISIBLE);
			ProgressBar pb = (ProgressBar) view.findView(R.id.loading_pb);
			pb.setVisibility(View.GONE);
			TextView tv = (TextView) view.findView(R.id.loading_tv);
			// setText replaces any earlier content, so calling this again does not stack a second
			// retry link after the first.
			tv.setText("连接服务器失败，");
			SpannableString ss = new SpannableString("请重试");
			ss.setSpan(new ClickableSpan() {
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					// 设置颜色
					ds.setColor(Color.parseColor("#80C26A"));
					ds.setUnderlineText(true);
				}

				@Override
				public void onClick(View widget) {
					view.refresh();
				}
			}, 0, "请重试".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// A transparent highlight hides the tap highlight on the span; LinkMovementMethod is
			// what lets the ClickableSpan receive taps and call view.refresh().
			tv.setHighlightColor(Color.TRANSPARENT);
			tv.append(ss);
			tv.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			// Other screens show a toast and reveal the connet_view panel, whose retry button is
			// wired by bindRetry.
			ToastUtil.showToast(context.getApplicationContext(),
					R.string.connect_net);
			view.findView(R.id.connet_view).setVisibility(View.VISIBLE);
		}
	}

	public void hideNetError() {
		if (view != null && view instanceof PrivateChatMainActivity) {
			view.findView(R.id.loading_view).setVisibility(View.GONE);
		} else {
			view.findView(R.id.connet_view).setVisibility(View.GONE);
		}
	}

	public void bindRetry() {
		// Only non-private screens have the reflash button; the private chat screen retries
		// through the span that showNetError builds instead.
		if (view == null || !(view instanceof PrivateChatMainActivity)) {
			view.findView(R.id.reflash).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							view.refresh();
						}
					});
		}
	}

	/**
	 * Inflates a small menu for the long-pressed row; tapping its entry calls deleteItem with the
	 * captured position and then dismisses the popup.
	 */
	public void showDeleteMenu(View v, final int position) {
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.pop_up_message_center_del, null);
		final PopupWindow pop = new PopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pop.setOutsideTouchable(true);
		// A background drawable, together with outside-touchable, is needed for a tap outside the
		// popup to dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		contentView.findViewById(R.id.system_msg).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						view.deleteItem(position);

						pop.dismiss();
					}
				});
		// getLocationInWindow puts x at index 0 and y at index 1; with TOP|CENTER_HORIZONTAL
		// gravity these act as offsets, e.g. a row at y=400 with 30dp equal to 60px places the
		// popup at y=460.
		int[] screenPos = new int[2];
		v.getLocationInWindow(screenPos);
		// Both system message screens push the popup 30dp below the row's top edge; any other
		// screen places it at the row's top edge.
		if (view != null && view instanceof SystemOfficialActivity) {
		    pop.showAtLocation(v, Gravity.TOP | Gravity.CENTER_HORIZONTAL, screenPos[0],
	                screenPos[1] + DisplayUtil.dip2px(context, 30));
		} else if (view != null && view instanceof SystemMessageActivity) {
		    pop.showAtLocation(v, Gravity.TOP | Gravity.CENTER_HORIZONTAL, screenPos[0],
	                screenPos[1] + DisplayUtil.dip2px(context, 30));
		}else{
		    pop.showAtLocation(v, Gravity.TOP | Gravity.CENTER_HORIZONTAL, screenPos[0], screenPos[1]);
		}
	}
}

/*
 * Builds a comment line "name回复reply:content" in which both names are clickable spans that report
 * the user id and nickname to a listener. No movement method is set, so onTouchEvent does the span
 * hit test itself. It maps the touch point to a text offset, clicks the span under it on ACTION_UP
 * and highlights that span on ACTION_DOWN.
 */
package com.selbezo.app.widget;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 评论回复的TextView，对文本中的昵称加了点击事件
 * 
 */
public class CommentReplyTextView extends TextView {

	public CommentReplyTextView(Context context) {
		super(context);
		initDefaults();
	}

	public CommentReplyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDefaults();
	}

	private void initDefaults() {
		// Names default to the view's own text color and size, so they look like plain text until
		// the setters change them.
		nicknameColor = getTextColors().getDefaultColor();
		nicknameTextSize = getTextSize();
	}

	public void setCommentText(long uid, String uname, long ruid, String rname, String content) {
		// Clears the old text first, so repeated calls do not pile up.
		setText(null);
		// Each part is added only when it is non-blank; for example, a null rname gives
		// "name:content" with no reply part.
		if (uname != null && uname.trim().length() > 0) {
			int start = 0;
			SpannableString spannableString = new SpannableString(uname);
			spannableString.setSpan(new NicknameSpan(uid, uname), start, uname.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			append(spannableString);
		}
		if (rname != null && rname.trim().length() > 0) {
			append("回复");
			SpannableString spannableString = new SpannableString(rname);
			spannableString.setSpan(new NicknameSpan(ruid, rname), 0, rname.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			append(spannableString);
		}
		if (content != null && content.trim().length() > 0) {
			append(":" + content);

		}
	}

	private int nicknameColor;

	private float nicknameTextSize;

	private OnNicknameClickListener listener;

	/**
	 * Spans read this field when they are drawn, and no invalidate is called, so the change shows
	 * on the next redraw.
	 */
	public void setNicknameColor(int color) {
		this.nicknameColor = color;
	}

	public void setNicknameTextSize(float size) {
		this.nicknameTextSize = size;
	}

	public void setOnNicknameClickListener(OnNicknameClickListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean hasFocusable() {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();

		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {

			int x = (int) event.getX();
			int y = (int) event.getY();
			// Turns view coordinates into layout coordinates by subtracting padding and adding the
			// scroll offset.
			x -= getTotalPaddingLeft();
			y -= getTotalPaddingTop();
			x += getScrollX();
			y += getScrollY();
			Layout layout = getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);
			Spannable buffer = Spannable.Factory.getInstance().newSpannable(
					getText());

			// getSpans(off, off) returns the spans whose range includes the touched offset; only
			// the first one is used.
			ClickableSpan[] spans = buffer.getSpans(off, off, ClickableSpan.class);
			if (spans.length != 0) {
				if (action == MotionEvent.ACTION_UP) {
					spans[0].onClick(this);
				} else if (action == MotionEvent.ACTION_DOWN) {
					Selection.setSelection(buffer, buffer.getSpanStart(spans[0]),
							buffer.getSpanEnd(spans[0]));
				}
				return true;
			} else {
				Selection.removeSelection(buffer);
			}
		}
		// Other actions and touches outside a name are not consumed, so they pass on to the
		// parent.
		return false;
	}

	private class NicknameSpan extends ClickableSpan {

		private long userId;
		private String nickname;

		public NicknameSpan(long userId, String nickname) {
			this.userId = userId;
			this.nickname = nickname;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(nicknameColor);
			ds.setTextSize(nicknameTextSize);
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			if (listener != null) {
				listener.onNicknameClick(userId, nickname);
			}
		}

	}

	public interface OnNicknameClickListener {
		public void onNicknameClick(long userId, String nickname);
	}
}

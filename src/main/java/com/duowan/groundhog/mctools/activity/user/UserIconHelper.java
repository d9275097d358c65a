/*
 * Decorates a TextView that shows a user's name with inline icon spans. A VIP mark and a gender
 * mark are built at once from app drawables, while grade and medal icons are fetched by URL in an
 * AsyncTask and appended when it finishes. The apply* methods set the name text and color first
 * and then call the append* methods, so every icon lands after the name. Icons from a background
 * load land after whatever text the view holds when that load ends. Loads are keyed by the view's
 * hash code in two static collections shared by all callers, so a newer load for a view cancels
 * the older one. ClickableSpanMovement turns taps on the tagged icons into clicks.
 */
package com.duowan.groundhog.mctools.activity.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.selbezo.app.util.DensityUtil;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.widget.ClickableImageSpan;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.model.entity.loginentity.Medal;
import com.selbezo.model.entity.loginentity.UserInfo;
import com.selbezo.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class UserIconHelper {
    /**
     * Cached pixel height for default-size icons, filled in once by getIconSize; 0 means it has
     * not been computed yet.
     */
    private static int iconSize;
    /**
     * Hash codes of TextViews with an icon load in flight. A newer load for the same view cancels
     * the earlier one in onPreExecute, and the key is only removed again in showBitmaps of the
     * latest load. This list is only touched from the main thread, in onPreExecute and onPostExecute.
     */
    private static ArrayList<Integer> loadingViewHashes = new ArrayList<Integer>();
    /**
     * Latest load task for each view hash code. onPreExecute replaces the entry, and showBitmaps
     * removes it only if it still maps to the finishing task.
     */
    private static Map<Integer, AsyncTask<Void, Void, Map<String, Bitmap>>> loadingTasks =
            new HashMap<Integer, AsyncTask<Void, Void, Map<String, Bitmap>>>();
    /**
     * Shared pool the loads run on from Honeycomb onward, in place of AsyncTask's default serial
     * executor.
     */
    private static ExecutorService executor = ExecutorEngine.getInstance().getExecutor();

    /**
     * Returns dip2px of 20 for the given context, computed on the first call and reused
     * afterwards, so a later call with another context still gets the first result.
     */
    private static int getIconSize(Context context) {
        if (iconSize <= 0) {
            iconSize = DensityUtil.dip2px(context, 20.0f);
        }
        return iconSize;
    }

    /**
     * Builds and starts one task that loads every URL in imageUrls off the main thread and then
     * appends the loaded icons to view in list order. Call it on the main thread: onPreExecute
     * runs on the calling thread and touches the shared, unsynchronized collections.
     */
    private static void loadIconsAsync(final Context context, final TextView view, final List<String> imageUrls,
            final int width, final int height, final ClickableImageSpan.ClickListener clickListener) {
        AsyncTask<Void, Void, Map<String, Bitmap>> task = new AsyncTask<Void, Void, Map<String, Bitmap>>() {

            @Override
            protected Map<String, Bitmap> doInBackground(Void... params) {
                return loadBitmaps(params);
            }

            @Override
            protected void onPostExecute(Map<String, Bitmap> bitmaps) {
                showBitmaps(bitmaps);
            }

            @Override
            protected void onPreExecute() {
                // The view's hash code is the key, so a second load started for the same view
                // before the first finishes replaces it here.
                Integer key = view.hashCode();
                // 避免同一控件多次异步加载图片
                AsyncTask<Void, Void, Map<String, Bitmap>> previous = loadingTasks.put(key, this);
                if (previous != null) {
                    // A cancelled task never reaches onPostExecute, so it does not remove the key
                    // that this newer task now owns.
                    previous.cancel(true);
                    return;
                }
                // Only the first load for a view adds its key; a replacing load returns above
                // because the key is already listed.
                loadingViewHashes.add(key);
            }

            // Runs on the worker thread. Returns null when an input is missing, when the list is
            // empty, or when the task is cancelled between URLs; otherwise returns the icons that
            // loaded, which may be none.
            protected Map<String, Bitmap> loadBitmaps(Void... args) {
                if (context == null || view == null || imageUrls == null || imageUrls.size() <= 0) {
                    return null;
                }

                // LinkedHashMap keeps the icons in the order of imageUrls; a URL listed twice is
                // loaded twice but keeps one entry, at its first position.
                Map<String, Bitmap> bitmaps = new LinkedHashMap<String, Bitmap>();
                for (String imageUrl : imageUrls) {
                    // 如果任务已取消，立即停止
                    if (isCancelled()) {
                        return null;
                    }

                    // Negative sizes count as 0 when choosing how to load; for example, width -1
                    // and height 0 take the default-size branch.
                    int w = width;
                    int h = height;
                    if (w < 0)
                        w = 0;
                    if (h < 0)
                        h = 0;

                    Bitmap icon;
                    try {
                        // 如果没有传入欲显示的高度和宽度，则以默认方式加载图片
                        if (w <= 0 && h <= 0) {
                            icon = ImageLoader.loadBitmap(context, imageUrl, true);
                        } else { // 否则加载缩放后的图片
                            // The default-size overloads pass width 0 and the cached icon size as
                            // height, so they take this branch.
                            icon = ImageLoader.loadResizedBitmap(context, imageUrl, true, width, height);
                        }
                        // A null bitmap or an IllegalArgumentException skips only that URL; the
                        // remaining URLs still load.
                        if (icon != null)
                            bitmaps.put(imageUrl, icon);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                return bitmaps;
            }

            protected void showBitmaps(Map<String, Bitmap> bitmaps) {
                // Runs on the main thread. Each icon becomes a two-space string whose second
                // character carries the image span, so the first space separates the icon from the
                // text before it: "Name" becomes "Name", a space, then the icon.
                if (bitmaps != null && bitmaps.size() > 0) {
                    // 依次添加到显示控件上
                    for (Map.Entry<String, Bitmap> bitmap : bitmaps.entrySet()) {
                        ClickableImageSpan span = new ClickableImageSpan(context, bitmap.getValue());
                        // The tag is the icon's URL, so one shared click listener can tell which
                        // icon was tapped.
                        span.setTag(new String(bitmap.getKey()));
                        if (clickListener != null)
                            span.setClickListener(clickListener);
                        SpannableString mSpannableString = new SpannableString("  ");
                        mSpannableString.setSpan(span, 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        view.append(mSpannableString);
                    }
                }
                // The keys are cleared even when nothing loaded, but only if no newer load has
                // replaced this task; otherwise the newer task keeps its entry.
                Integer key = Integer.valueOf(view.hashCode());
                if (loadingTasks.get(key) == this) {
                    loadingTasks.remove(key);
                    loadingViewHashes.remove(key);
                }
            }
        };

        // From Honeycomb on, plain execute runs tasks one at a time, so loads go to the shared
        // executor instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Appends the gender drawable as a span with no tag or listener, scaled when a size is given.
     * Sex 1 picks the boy drawable and any other value picks the girl drawable. A width and height
     * of 0 or less keep the drawable's own size.
     */
    public static void appendGenderIcon(Context context, TextView view, UserInfo userInfo, int width, int height) {
        int realWidth = width;
        int realHeight = height;
        if (realWidth < 0)
            realWidth = 0;
        if (realHeight < 0)
            realHeight = 0;

        Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(),
                userInfo.getSex() == 1 ? R.drawable.boy : R.drawable.girl);
        if (realWidth > 0 || realHeight > 0) {
            // 等比缩放，给定高度时以高度为准
            float ratio = 1.0f;
            // Height overrides width when both are set. Example: an 80x60 bitmap with width 40
            // gives ratio 0.5 (40x30); adding height 45 makes the ratio 0.75 (60x45).
            if (realWidth > 0)
                ratio = realWidth * 1.0f / iconBitmap.getWidth();
            if (realHeight > 0)
                ratio = realHeight * 1.0f / iconBitmap.getHeight();

            Matrix matrix = new Matrix();
            matrix.postScale(ratio, ratio);
            Bitmap tempBitmap = Bitmap.createBitmap(iconBitmap, 0, 0, iconBitmap.getWidth(), iconBitmap.getHeight(),
                    matrix, true);
            // createBitmap can hand back the source bitmap itself, so the source is recycled only
            // when a new bitmap was made.
            if (tempBitmap != iconBitmap)
                iconBitmap.recycle();
            iconBitmap = tempBitmap;
        }

        ClickableImageSpan span = new ClickableImageSpan(context, iconBitmap);
        SpannableString mSpannableString = new SpannableString("  ");
        mSpannableString.setSpan(span, 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.append(mSpannableString);
    }

    /**
     * Uses the same scaling rules as appendGenderIcon for the VIP drawable, but this span gets a
     * fixed tag and the click listener, if one is given.
     */
    public static void appendVipIcon(final Context context, final TextView view, final int width, final int height,
            final ClickableImageSpan.ClickListener clickListener) {
        int realWidth = width;
        int realHeight = height;
        if (realWidth < 0)
            realWidth = 0;
        if (realHeight < 0)
            realHeight = 0;

        Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.vip_icon_big);
        if (realWidth > 0 || realHeight > 0) {
            // 等比缩放，给定高度时以高度为准
            float ratio = 1.0f;
            if (realWidth > 0)
                ratio = realWidth * 1.0f / iconBitmap.getWidth();
            if (realHeight > 0)
                ratio = realHeight * 1.0f / iconBitmap.getHeight();

            Matrix matrix = new Matrix();
            matrix.postScale(ratio, ratio);
            Bitmap tempBitmap = Bitmap.createBitmap(iconBitmap, 0, 0, iconBitmap.getWidth(), iconBitmap.getHeight(),
                    matrix, true);
            if (tempBitmap != iconBitmap)
                iconBitmap.recycle();
            iconBitmap = tempBitmap;
        }

        ClickableImageSpan span = new ClickableImageSpan(context, iconBitmap);
        span.setTag("vip_icon_big");
        if (clickListener != null)
            span.setClickListener(clickListener);

        SpannableString mSpannableString = new SpannableString("  ");
        mSpannableString.setSpan(span, 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.append(mSpannableString);
    }

    public static void appendGradeIcon(Context context, TextView view, UserInfo userInfo,
            ClickableImageSpan.ClickListener clickListener) {
        // Default size: width 0 and the height from getIconSize.
        appendGradeIcon(context, view, userInfo, 0, getIconSize(context), clickListener);
    }

    /**
     * Starts an async load only when the user has a grade icon with a non-empty URL; otherwise
     * nothing is appended.
     */
    public static void appendGradeIcon(final Context context, final TextView view, final UserInfo userInfo,
            final int width, final int height, final ClickableImageSpan.ClickListener clickListener) {
        if (view == null || userInfo == null)
            return;

        ArrayList<String> imageUrls = new ArrayList<String>();
        if (userInfo.gradeScore != null && !StringUtil.isEmpty(userInfo.gradeScore.icon)) {
            imageUrls.add(userInfo.gradeScore.icon);
        }

        if (imageUrls.size() > 0) {
            loadIconsAsync(context, view, imageUrls, width, height, clickListener);
        }
    }

    public static void appendMedalIcons(Context context, TextView view, UserInfo userInfo,
            ClickableImageSpan.ClickListener clickListener) {
        appendMedalIcons(context, view, userInfo, 0, getIconSize(context), clickListener);
    }

    /**
     * Collects every medal's non-empty icon URL in list order and loads them all in one task;
     * medals without a URL are skipped.
     */
    public static void appendMedalIcons(final Context context, final TextView view, final UserInfo userInfo,
            final int width, final int height, final ClickableImageSpan.ClickListener clickListener) {
        if (view == null || userInfo == null)
            return;

        ArrayList<String> imageUrls = new ArrayList<String>();
        if (userInfo.medals != null && userInfo.medals.size() > 0) {
            for (Medal medal : userInfo.medals) {
                if (!StringUtil.isEmpty(medal.iconUrl)) {
                    imageUrls.add(medal.iconUrl);
                }
            }
        }

        if (imageUrls.size() > 0) {
            loadIconsAsync(context, view, imageUrls, width, height, clickListener);
        }
    }

    public static void appendGradeAndMedalIcons(final Context context, final TextView view, final UserInfo userInfo,
            final ClickableImageSpan.ClickListener clickListener) {
        appendGradeAndMedalIcons(context, view, userInfo, 0, getIconSize(context), clickListener);
    }

    /**
     * Loads the grade icon first and then the medals, in one task, so the grade icon is appended
     * before the medals and a later load for the same view cancels the whole set together.
     */
    public static void appendGradeAndMedalIcons(final Context context, final TextView view, final UserInfo userInfo,
            final int width, final int height, final ClickableImageSpan.ClickListener clickListener) {
        if (view == null || userInfo == null)
            return;

        final ArrayList<String> imageUrls = new ArrayList<String>();
        if (userInfo.gradeScore != null && !StringUtil.isEmpty(userInfo.gradeScore.icon)) {
            imageUrls.add(userInfo.gradeScore.icon);
        }

        if (userInfo.medals != null && userInfo.medals.size() > 0) {
            for (Medal medal : userInfo.medals) {
                if (!StringUtil.isEmpty(medal.iconUrl)) {
                    imageUrls.add(medal.iconUrl);
                }
            }
        }

        if (imageUrls.size() > 0) {
            loadIconsAsync(context, view, imageUrls, width, height, clickListener);
        }
    }

    /**
     * Resets the view to the nickname and then appends icons in a fixed order: VIP (only when
     * highlighted), gender, then grade and medals, which appear only once their async load
     * finishes. Because setText drops icons from an earlier call, a reused view can be styled
     * again.
     */
    public static void applyUserStyle(final Context context, final TextView view, final UserInfo userInfo,
            final boolean highlightName, final boolean showGender, final boolean showGrade, final boolean showMedals,
            final ClickableImageSpan.ClickListener clickListener) {
        if (view == null || userInfo == null)
            return;

        // A highlighted name gets the highlight color plus the VIP icon; otherwise the plain color
        // is used.
        if (highlightName) {
            view.setTextColor(0xFFF63D18);
            view.setText(userInfo.getNickName());
            UserIconHelper.appendVipIcon(context, view, 0, 0, clickListener);
        } else {
            view.setText(userInfo.getNickName());
            view.setTextColor(0xFF724719);
        }

        if (showGender) {
            UserIconHelper.appendGenderIcon(context, view, userInfo, 0, 0);
        }

        // When both are wanted, grade and medals go through one combined load. Two separate calls
        // would let the second cancel the first, since both use the same view key.
        if (showGrade && showMedals) {
            UserIconHelper.appendGradeAndMedalIcons(context, view, userInfo, clickListener);
        } else if (showGrade) {
            UserIconHelper.appendGradeIcon(context, view, userInfo, clickListener);
        } else if (showMedals) {
            UserIconHelper.appendMedalIcons(context, view, userInfo, clickListener);
        }

        // 有VIP标识、经验，或者奖章的情况则使动态文本可点，以便响应用户的点击
        if ((highlightName || showGrade || showMedals) && clickListener != null) {
            UserIconHelper.enableLinkMovement(view);
            // Long clicks are turned off here; applyUserStyleWithExtra leaves them as they are.
            view.setLongClickable(false);
        }
    }
    
    /**
     * Applies the same name styling as applyUserStyle to a plain string: text first, then color,
     * plus the VIP icon when highlighted. It does not call enableLinkMovement itself.
     */
    public static void applyTextStyle(final Context context, final TextView view, String text,
            final boolean highlightName, final ClickableImageSpan.ClickListener clickListener) {
        if (view == null || text == null)
            return;
        
        view.setText(text);
        if (highlightName) {
            view.setTextColor(0xFFF63D18);
            UserIconHelper.appendVipIcon(context, view, 0, 0, clickListener);
        } else {
            view.setTextColor(0xFF724719);
        }
    }
    
    /**
     * Follows the same sequence as applyUserStyle on view, except that the VIP icon alone does not
     * switch the movement method and long clicks are left unchanged.
     */
    public static void applyUserStyleWithExtra(final Context context, final TextView view, final TextView viewExtra, final UserInfo userInfo,
            final boolean highlightName, final boolean showGender, final boolean showGrade, final boolean showMedals,
            final ClickableImageSpan.ClickListener clickListener) {
        if (view == null || userInfo == null)
            return;

        if (highlightName) {
            view.setTextColor(0xFFF63D18);
            view.setText(userInfo.getNickName());
            UserIconHelper.appendVipIcon(context, view, 0, 0, clickListener);
        } else {
            view.setText(userInfo.getNickName());
            view.setTextColor(0xFF724719);
        }

        if (showGender) {
            UserIconHelper.appendGenderIcon(context, view, userInfo, 0, 0);
        }

        if (showGrade && showMedals) {
            UserIconHelper.appendGradeAndMedalIcons(context, view, userInfo, clickListener);
        } else if (showGrade) {
            UserIconHelper.appendGradeIcon(context, view, userInfo, clickListener);
        } else if (showMedals) {
            UserIconHelper.appendMedalIcons(context, view, userInfo, clickListener);
        }

        // 有经验，或者奖章的情况则使动态文本可点，以便响应用户的点击
        if ((showGrade || showMedals) && clickListener != null) {
            UserIconHelper.enableLinkMovement(view);
        }
    }

    /**
     * The movement method is one shared instance, so every view set up here uses the same
     * ClickableSpanMovement.
     */
    private static void enableLinkMovement(TextView view) {
        // 使用自定义的 MovementMethod，使图片 span 也能响应点击
        view.setMovementMethod(ClickableSpanMovement.getInstance());
    }

    /**
     * Movement method that finds the span under a tap, selecting its range on press and clicking
     * it on release. Plain ClickableSpans are checked before ClickableImageSpans. Other events,
     * and taps on no span, go to LinkMovementMethod.
     */
    public static class ClickableSpanMovement extends LinkMovementMethod {

        private static ClickableSpanMovement instance;

        /**
         * Created on the first call and returned by every later call.
         */
        public static MovementMethod getInstance() {
            if (instance == null) {
                instance = new ClickableSpanMovement();
            }
            return instance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();

            // Only press and release are handled here; moves and cancels go straight to the
            // superclass.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Converts the touch point to layout coordinates by subtracting the padding and
                // adding the scroll. Example: a tap at x=50 with 10 px of left padding and no
                // scroll gives layout x=40, which selects the line and then the character offset.
                int tmpX = x - widget.getTotalPaddingLeft();
                int tmpY = y - widget.getTotalPaddingTop();
                int newX = tmpX + widget.getScrollX();
                int newY = tmpY + widget.getScrollY();
                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(newY);
                int off = layout.getOffsetForHorizontal(line, newX);
                // Only spans covering that single offset are found; an icon span covers the second
                // character of its two-space string.
                ClickableSpan[] clickSpans = buffer.getSpans(off, off, ClickableSpan.class);
                ClickableImageSpan[] imageSpans = buffer.getSpans(off, off, ClickableImageSpan.class);
                // The first match wins. A press selects the span's range, a release clicks it, and
                // true consumes the event either way.
                if (clickSpans.length != 0) {
                    if (action == MotionEvent.ACTION_UP)
                        clickSpans[0].onClick(widget);
                    else if (action == MotionEvent.ACTION_DOWN)
                        Selection.setSelection(buffer, buffer.getSpanStart(clickSpans[0]),
                                buffer.getSpanEnd(clickSpans[0]));
                    return true;
                } else if (imageSpans.length != 0) {
                    if (action == MotionEvent.ACTION_UP)
                        imageSpans[0].dispatchClick(widget);
                    else if (action == MotionEvent.ACTION_DOWN)
                        Selection.setSelection(buffer, buffer.getSpanStart(imageSpans[0]),
                                buffer.getSpanEnd(imageSpans[0]));
                    return true;
                } else
                    Selection.removeSelection(buffer);
            }
            // A tap on no span clears the selection above and then falls back to the standard link
            // handling.
            return super.onTouchEvent(widget, buffer, event);
        }
    }
}

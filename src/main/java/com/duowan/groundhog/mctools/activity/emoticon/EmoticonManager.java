/*
 * Builds the emoticon packs once from string-array resources and turns text tokens of the form
 * [pack_emoticon] into inline images. buildPacks fills the shared static packs list with three
 * groups, and getPacks builds them on first use. Each group is paged by buildPages and pageItems
 * into fixed-size grids, padded with empty cells and optionally ended by a delete cell. The
 * toSpannable variants and countVipEmoticons scan text with the same bracket pattern and look
 * tokens up in packs, so they find nothing until the packs have been built.
 */
package com.duowan.groundhog.mctools.activity.emoticon;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.selbezo.util.DisplayUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmoticonManager {
	/**
	 * Created lazily by getInstance. The instance holds no state of its own; its methods read the
	 * static packs and iconSize.
	 */
	static EmoticonManager instance;
	/**
	 * Cells per page used when a pack has no positive column and row counts.
	 */
	private static int defaultPageSize = 17;
	/**
	 * Shared by every caller. Once it is non-empty, buildPacks returns it unchanged.
	 */
	public static List<EmoticonGroup> packs = new ArrayList<EmoticonGroup>();

	public static EmoticonManager getInstance() {
		if (instance == null) {
			instance = new EmoticonManager();
		}
		return instance;
	}

	/**
	 * Synchronized so concurrent first calls do not both append, and the size check makes later
	 * calls return the existing list. Packs are appended in id order 1, 2, 3, and only the first
	 * and third reserve a delete cell on each page.
	 */
	public static synchronized List<EmoticonGroup> buildPacks() {
		if (packs.size() > 0)
			return packs;
			EmoticonGroup pack1 = new EmoticonGroup();
			pack1.columns = 6;
			pack1.id = 1;
			pack1.rows = 3;
			pack1.itemWidth = 60;
			pack1.itemHeight = 60;
			pack1.name = "MC表情";
			pack1.iconRes = R.drawable.emoticon_pack_nor;
			// hints maps integer keys to styled text parsed from HTML. This pack sets keys 1 and
			// 2, the second pack keys 0 to 3, and the third keys 0 and 1.
			pack1.hints.put(
					1,
					Html.fromHtml("<font color=\"#ccac92\">登录盒子，升级到</font><font color=\"#80c269\">LV5</font><font color=\"#ccac92\">或通过签到取得</font>" +
							"<font color=\"#80c269\"><a href=\"activity://" +
							"{\"body\":{\"activity\":\"com.duowan.groundhog.mctools.activity.mycontribute.MedalInfoActivity\",\"after_open\":\"\"},\"extra\":{\"medalId\":43}}\">年度勋章</a></font><font color=\"#ccac92\">即可解锁</font>"));
			pack1.hints.put(
					2,
					Html.fromHtml("<font color=\"#ccac92\">登录盒子，升级到</font><font color=\"#80c269\">LV6</font><font color=\"#ccac92\">或通过签到取得</font>" +
							"<font color=\"#80c269\"><a href=\"activity://" +
							"{\"body\":{\"activity\":\"com.duowan.groundhog.mctools.activity.mycontribute.MedalInfoActivity\",\"after_open\":\"\"},\"extra\":{\"medalId\":43}}\">年度勋章</a></font><font color=\"#ccac92\">即可解锁</font>"));
			pack1.prefix = "mc_";
			// With the delete cell reserved, this 6x3 grid holds 17 emoticons per page.
			pack1.pages = buildPages(
					pack1,
					MyApplication
							.getInstance()
							.getResources()
							.getStringArray(R.array.mcEmoticon),true);
			pack1.pageCount = pack1.pages.size();
			packs.add(pack1);
		EmoticonGroup pack2 = new EmoticonGroup();
		pack2.columns = 4;
		pack2.id = 2;
		pack2.rows = 2;
		// The 4x2 grid has 8 cells and no delete cell, so each full page shows 8 emoticons.
		// EmoticonAdapter gives exactly this shape its larger cell layout.
		pack2.itemWidth = 200;
		pack2.itemHeight = 200;
		pack2.name = "VIP表情";
		pack2.iconRes = R.drawable.emoticon_pack_vip;
		pack2.hints.put(
				0,
				Html.fromHtml("<font color=\\\"#ccac92\\\">当前表情属于锁定状态，您需要成为</font><font color=\\\"#80c269\\\"><a href=\\\"activity://{\\\"body\\\":{\\\"activity\\\":\\\"com.duowan.groundhog.mctools.activity.vip.VipPayNeedActivity\\\"}}\\\"*/>盒子会员</a></font><font color=\\\"#ccac92\\\">才可以使用</font>"));
		pack2.hints.put(
				1,
				Html.fromHtml("<font color=\\\"#ccac92\\\">当前表情属于锁定状态，您需要成为</font><font color=\\\"#80c269\\\"><a href=\\\"activity://{\\\"body\\\":{\\\"activity\\\":\\\"com.duowan.groundhog.mctools.activity.vip.VipPayNeedActivity\\\"}}\\\"*/>盒子会员</a></font><font color=\\\"#ccac92\\\">才可以使用</font>"));	
		pack2.hints.put(
				2,
				Html.fromHtml("<font color=\\\"#ccac92\\\">当前表情属于锁定状态，您需要成为</font><font color=\\\"#80c269\\\"><a href=\\\"activity://{\\\"body\\\":{\\\"activity\\\":\\\"com.duowan.groundhog.mctools.activity.vip.VipPayNeedActivity\\\"}}\\\"*/>盒子会员</a></font><font color=\\\"#ccac92\\\">才可以使用</font>"));
		pack2.hints.put(
				3,
				Html.fromHtml("<font color=\\\"#ccac92\\\">当前表情属于锁定状态，您需要成为</font><font color=\\\"#80c269\\\"><a href=\\\"activity://{\\\"body\\\":{\\\"activity\\\":\\\"com.duowan.groundhog.mctools.activity.vip.VipPayNeedActivity\\\"}}\\\"*/>盒子会员</a></font><font color=\\\"#ccac92\\\">才可以使用</font>"));		
		pack2.prefix = "vip_";
		pack2.pages = buildPages(
				pack2,
				MyApplication
						.getInstance()
						.getResources()
						.getStringArray(R.array.vipEmoticon),false);
		pack2.pageCount = pack2.pages.size();
		packs.add(pack2);

		EmoticonGroup pack3 = new EmoticonGroup();
		pack3.columns = 6;
		pack3.id = 3;
		pack3.rows = 3;
		pack3.itemWidth = 60;
		pack3.itemHeight = 60;
		pack3.name = "VIP表情-1";
		pack3.iconRes = R.drawable.emoticon_pack_cao;
		pack3.hints.put(
				0,
				Html.fromHtml("<font color=\\\"#ccac92\\\">当前表情属于锁定状态，您需要成为</font><font color=\\\"#80c269\\\"><a href=\\\"activity://{\\\"body\\\":{\\\"activity\\\":\\\"com.duowan.groundhog.mctools.activity.vip.VipPayNeedActivity\\\"}}\\\"*/>盒子会员</a></font><font color=\\\"#ccac92\\\">才可以使用</font>"));
		pack3.hints.put(
				1,
				Html.fromHtml("<font color=\\\"#ccac92\\\">当前表情属于锁定状态，您需要成为</font><font color=\\\"#80c269\\\"><a href=\\\"activity://{\\\"body\\\":{\\\"activity\\\":\\\"com.duowan.groundhog.mctools.activity.vip.VipPayNeedActivity\\\"}}\\\"*/>盒子会员</a></font><font color=\\\"#ccac92\\\">才可以使用</font>"));
		pack3.prefix = "vip-1_";
		pack3.pages = buildPages(
				pack3,
				MyApplication
						.getInstance()
						.getResources()
						.getStringArray(R.array.vip_1Emoticon),true);
		pack3.pageCount = pack3.pages.size();
		packs.add(pack3);
		return packs;
	}

	public static List<EmoticonGroup> getPacks() {
		// Builds on the first call; later calls return the shared list as is.
		if (packs.size() < 1) {
			buildPacks();
		}
		return packs;
	}

	/**
	 * Pixel size used when images get fixed bounds. It is computed once from 30dp with the first
	 * context that reaches applySpans and then reused.
	 */
	static int iconSize = 0;

	/**
	 * A null context or empty text gives an empty SpannableString. An exception from span building
	 * is printed, and the spans set before it are kept.
	 */
	public SpannableString toSpannable(Context context, String content,boolean checkVipEmoticon) {
		if (context == null || TextUtils.isEmpty(content))
			return new SpannableString("");
		SpannableString spannableString = new SpannableString(content);
		// Matches a bracketed run that holds at least one underscore and no closing bracket
		// inside, such as [ab_cd].
		Pattern pattern = Pattern.compile("\\[[^\\]]+_[^\\]]+\\]",
				Pattern.CASE_INSENSITIVE);
		try {
			applySpans(context, spannableString, pattern, 0, false, checkVipEmoticon);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return spannableString;
	}

	/**
	 * Unlike the String overload, this one wraps the content with no null or empty check first.
	 */
	public SpannableString toSpannable(Context context, CharSequence content, boolean checkVipEmoticon) {
		SpannableString spannableString = new SpannableString(content);
		Pattern pattern = Pattern.compile("\\[[^\\]]+_[^\\]]+\\]",
				Pattern.CASE_INSENSITIVE);
		try {
			applySpans(context, spannableString, pattern, 0, false, checkVipEmoticon);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return spannableString;
	}

	/**
	 * The All variants pass true, so each image is sized to the square iconSize instead of its
	 * intrinsic size.
	 */
	public SpannableString toSpannableAll(Context context, CharSequence content, boolean checkVipEmoticon) {
		if (context == null || TextUtils.isEmpty(content))
			return new SpannableString("");
		SpannableString spannableString = new SpannableString(content);
		Pattern pattern = Pattern.compile("\\[[^\\]]+_[^\\]]+\\]",
				Pattern.CASE_INSENSITIVE);
		try {
			applySpans(context, spannableString, pattern, 0, true, checkVipEmoticon);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return spannableString;
	}

	public SpannableString toSpannableAll(Context context, String content, boolean checkVipEmoticon) {
		if (context == null || TextUtils.isEmpty(content))
			return new SpannableString("");
		SpannableString spannableString = new SpannableString(content);
		Pattern pattern = Pattern.compile("\\[[^\\]]+_[^\\]]+\\]",
				Pattern.CASE_INSENSITIVE);
		try {
			applySpans(context, spannableString, pattern, 0, true, checkVipEmoticon);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return spannableString;
	}

	// replaces each "[pack_name]" token with the matching emoticon image
	private void applySpans(Context context, SpannableString spannableString,
			Pattern pattern, int offset, boolean isDrawableBounds, boolean checkVipEmoticon) {
		// Each token's inner text must split on underscores into exactly two parts, so [a_b_c] is
		// skipped. The first part picks a pack by exact name, and the last match in packs wins.
		// The second part picks the first emoticon with that name across the pack's pages.
		Matcher matcher = pattern.matcher(spannableString);
		while (matcher.find()) {
			String key = matcher.group();
			try {
				key = key.substring(1, key.length() - 1);
				String[] parts = key.split("_");
				if (parts == null || parts.length != 2)
					continue;
				EmoticonGroup currentPack = null;
				for (EmoticonGroup item : packs) {
					if (item.name.equals(parts[0])) {
						currentPack = item;
					}
				}
				// Packs whose name starts with the second pack's name, which covers both VIP
				// packs, are skipped unless checkVipEmoticon is true, and their tokens stay plain
				// text.
				if (currentPack == null
						|| (currentPack.name.startsWith("VIP表情") && !checkVipEmoticon)
						|| (currentPack.pages == null || currentPack.pages
								.size() < 1))
					continue;

				Emoticon emoticon = null;
				for (List<Emoticon> emos : currentPack.pages) {
					for (Emoticon item : emos) {
						if (item.name == null)
							continue;
						if (item.name.equals(parts[1])) {
							emoticon = item;
							break;
						}
					}
					if (emoticon != null)
						break;
				}
				if (emoticon == null)
					continue;
				// The drawable is found by resource name within the given context's package. A
				// name with no resource leaves the token as text.
				int resourceId = context.getResources().getIdentifier(
						emoticon.resName, "drawable", context.getPackageName());
				if (resourceId == 0)
					continue;
				// The cast expects a bitmap drawable. Any other type throws, and the per-token
				// catch prints it before moving to the next match.
				BitmapDrawable selectedImage = (BitmapDrawable) context
						.getResources().getDrawable(resourceId);
				if (iconSize == 0)
					iconSize = DisplayUtil.dip2px(context,30);
				if (isDrawableBounds) {
					selectedImage.setBounds(0, 0, iconSize, iconSize);
				} else {
					selectedImage.setBounds(0, 0,
							selectedImage.getIntrinsicWidth(),
							selectedImage.getIntrinsicHeight());
				}
				ImageSpan span = new ImageSpan(selectedImage);
				// brackets included in the span
				int index = matcher.start() + key.length() + 2;
				spannableString
						.setSpan(
								span,
								matcher.start(),
								index,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Counts the tokens that resolve to an emoticon in a pack whose name starts with the second
	 * pack's name. Tokens of other packs, tokens with unknown pack or emoticon names, and tokens
	 * with a wrong number of underscores add nothing.
	 */
	public int countVipEmoticons(CharSequence content) {
		int count = 0;
		SpannableString spannableString = new SpannableString(content);
		Pattern pattern = Pattern.compile("\\[[^\\]]+_[^\\]]+\\]",
				Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(spannableString);
		while (matcher.find()) {
			String key = matcher.group();
			try {
				key = key.substring(1, key.length() - 1);
				String[] parts = key.split("_");
				if (parts == null || parts.length != 2)
					continue;
				EmoticonGroup currentPack = null;
				for (EmoticonGroup item : packs) {
					if (item.name.equals(parts[0])) {
						currentPack = item;
					}
				}

				Emoticon emoticon = null;
				for (List<Emoticon> emos : currentPack.pages) {
					for (Emoticon item : emos) {
						if (item.name == null)
							continue;
						if (item.name.equals(parts[1])) {
							if(currentPack.name.startsWith("VIP表情"))
								count++;
							emoticon = item;
							break;
						}
					}
					if (emoticon != null)
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return count;
	}

	/**
	 * Returns null only for a null array. Entries not of the form resourceName,emoticonName, or
	 * naming no drawable, are dropped before paging, so the page math counts only entries that
	 * resolve. Example: 40 entries in a 6x3 grid with a delete cell give 17 per page and
	 * ceil(40/17) = 3 pages. An exception returns the pages built so far.
	 */
	private static List<List<Emoticon>> buildPages(EmoticonGroup pack,
			String[] packData, boolean hasDeleteButton) {
		if (packData == null)
			return null;
		List<List<Emoticon>> pages = new ArrayList<List<Emoticon>>();
		try {
			List<Emoticon> byPack = new ArrayList<Emoticon>();
			for (String data : packData) {
				// each entry is "resourceName,emoticonName"
				String[] parts = data.split(",");
				if (parts == null || parts.length != 2)
					continue;
				int id = MyApplication
						.getInstance()
						.getResources()
						.getIdentifier(parts[0], "drawable",
								MyApplication.getInstance().getPackageName());
				if (id == 0)
					continue;
				Emoticon emoticon = new Emoticon();
				emoticon.resId = id;
				emoticon.resName = parts[0];
				emoticon.name = parts[1];
				byPack.add(emoticon);
			}
			int pageCount = 0;
			// Without a positive grid shape, the default 17 per page is used and no cell is held
			// back for delete.
			if (pack.columns > 0 && pack.rows > 0) {
				pageCount = (int) Math.ceil(((float) byPack.size())
						/ (pack.columns * pack.rows - (hasDeleteButton ? 1 : 0)));
			} else {
				pageCount = (int) Math.ceil(((float) byPack.size())
						/ defaultPageSize);
			}
			for (int i = 0; i < pageCount; i++) {
				pages.add(pageItems(byPack, pack, i,hasDeleteButton));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pages;
	}

	/**
	 * Cuts page number page out of items and pads it to the full grid. Continuing the example,
	 * page 2 takes items 34 to 39, adds 11 empty cells and then the delete cell, giving 18 cells
	 * for a 6x3 grid.
	 */
	private static List<Emoticon> pageItems(List<Emoticon> items, EmoticonGroup pack,
			int page, boolean hasDeleteButton) {
		int pageSize = defaultPageSize;
		if (pack.columns > 0 && pack.rows > 0) {
			// Must match the size formula in buildPages, or pages would overlap or leave items
			// out.
			pageSize = pack.columns * pack.rows - (hasDeleteButton ? 1 : 0);
		}
		int startIndex = page * pageSize;
		int endIndex = startIndex + pageSize;
		if (endIndex > items.size()) {
			endIndex = items.size();
		}
		List<Emoticon> pagedItems = new ArrayList<Emoticon>();
		pagedItems.addAll(items.subList(startIndex, endIndex));
		// pad the last page with empty cells
		if (pagedItems.size() < pageSize) {
			for (int i = pagedItems.size(); i < pageSize; i++) {
				pagedItems.add(new Emoticon());
			}
		}

		// The delete cell goes last and has an empty name. Tokens always have a non-empty second
		// part, so applySpans never matches this cell.
		if (hasDeleteButton) {
			Emoticon emoticon = new Emoticon();
			emoticon.resName = "";
			emoticon.name = "";
			emoticon.resId = R.drawable.emoticon_delete;
			pagedItems.add(emoticon);
		}
		return pagedItems;
	}
}

/*
 * Static getters and setters over two private SharedPreferences files: sp_video_definition holds
 * video definition, storage, autoplay and history values, and sp_vip_definition holds VIP check
 * values. Each method opens its file by name on every call and either reads one key with the
 * caller's default or writes one key through commit. A null context makes getters return their
 * default, or null for the types list, and makes setters do nothing.
 */
package com.selbezo.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreference 管理帮助类
 */
public class PreferenceHolder {
	/**
	 * 视频定义设置相关
	 */
	public static class VideoPrefs {
		/**
		 * 获取下载视频清晰度
		 */
		public static String getDownloadDefinition(Context ctx, String defaultValue) {
			// 容错
			if (null == ctx) {
				return defaultValue;
			}
			// Download and play definitions use separate keys in the same file, so setting one
			// never changes the other.
			SharedPreferences sp = ctx.getSharedPreferences("sp_video_definition", Context.MODE_PRIVATE);
			return sp.getString("download_definition", defaultValue);
		}

		/**
		 * 设置下载视频清晰度
		 */
		public static void setDownloadDefinition(Context ctx, String definition) {
			if (null == ctx) {
				return;
			}
			SharedPreferences sp = ctx.getSharedPreferences("sp_video_definition", Context.MODE_PRIVATE);
			// commit() writes to disk synchronously on the calling thread, and its success flag is
			// ignored.
			sp.edit().putString("download_definition", definition).commit();
		}

		/**
		 * 获取播放视频清晰度
		 */
		public static String  getPlayDefinition(Context ctx, String defaultValue) {
			// 容错
			if (null == ctx) {
				return defaultValue;
			}
			// defaultValue comes back only while play_definition has never been stored.
			SharedPreferences sp = ctx.getSharedPreferences("sp_video_definition", Context.MODE_PRIVATE);
			return sp.getString("play_definition", defaultValue);
		}

		/**
		 * 设置播放视频清晰度
		 */
		public static void setPlayDefinition(Context ctx, String definition) {
			if (null == ctx) {
				return;
			}
			SharedPreferences sp = ctx.getSharedPreferences("sp_video_definition", Context.MODE_PRIVATE);
			sp.edit().putString("play_definition", definition).commit();
		}


		/**
		 * 判断是否存储视频到SD卡
		 */
		public static boolean getVideoStoreSd(Context ctx,boolean defaultValue) {
			// 容错
			if (null == ctx) {
				return defaultValue;
			}
			SharedPreferences sp = ctx.getSharedPreferences("sp_video_definition", Context.MODE_PRIVATE);
			// The value is stored as a boolean, so a non-boolean value under video_store_sd would
			// make getBoolean throw ClassCastException.
			return sp.getBoolean("video_store_sd", defaultValue);
		}

		/**
		 * 设置是否存储视频到SD卡
		 */
		public static void setVideoStoreSd(Context ctx, boolean shouldStore) {
			if (null == ctx) {
				return;
			}
			SharedPreferences sp = ctx.getSharedPreferences("sp_video_definition", Context.MODE_PRIVATE);
			sp.edit().putBoolean("video_store_sd", shouldStore).commit();
		}

		/**
		 * 判断是否自动播放
		 */
		public static boolean getAutoPlay(Context ctx,boolean defaultValue) {
			// 容错
			if (null == ctx) {
				return defaultValue;
			}
			SharedPreferences sp = ctx.getSharedPreferences("sp_video_definition", Context.MODE_PRIVATE);
			// auto_play lives in the same video file as the definition keys.
			return sp.getBoolean("auto_play", defaultValue);
		}

		/**
		 * 设置是否自动播放
		 */
		public static void setAutoPlay(Context ctx, boolean shouldPlay) {
			if (null == ctx) {
				return;
			}
			SharedPreferences sp = ctx.getSharedPreferences("sp_video_definition", Context.MODE_PRIVATE);
			sp.edit().putBoolean("auto_play", shouldPlay).commit();
		}

		/**
		 * 获得之前的视频记录列表
		 */
		public static String getVideoTypesList(Context ctx) {
			// A null context gives null here, while a missing key gives the empty string, so
			// callers must handle both cases.
			if (ctx == null)
				return null;
			SharedPreferences sp = ctx.getSharedPreferences("sp_video_definition", Context.MODE_PRIVATE);
			return sp.getString("video_types_list", "");
		}

		/**
		 * 设置视频列表记录
		 */
		public static void setVideoTypesList(Context context, String typesList) {
			if (null == context)
				return;
			SharedPreferences sp = context.getSharedPreferences("sp_video_definition",
					Context.MODE_PRIVATE);
			// The list is stored as one string, and any splitting or joining is left to the
			// caller.
			sp.edit().putString("video_types_list", typesList).commit();
		}
	}

	/**
	 * Vip检查到期相关设置
	 */
	public static class VipPrefs {
		/**
		 * 获取检查Vip到期时间
		 */
		public static int getVipCheckExpiredTime(Context ctx, int defaultValue) {
			// 容错
			if (null == ctx) {
				return defaultValue;
			}
			// VIP values sit in their own file, apart from the video settings.
			SharedPreferences sp = ctx.getSharedPreferences("sp_vip_definition", Context.MODE_PRIVATE);
			return sp.getInt("vip_check_expired_time", defaultValue);
		}
		/**
		 * 设置检查Vip到期时间
		 */
		public static void setVipCheckExpiredTime(Context ctx, int time) {
			if (null == ctx) {
				return;
			}
			SharedPreferences sp = ctx.getSharedPreferences("sp_vip_definition", Context.MODE_PRIVATE);
			// The value is stored as a plain int, and its unit is whatever the caller passes.
			sp.edit().putInt("vip_check_expired_time", time).commit();
		}
		/**
		 * 获取刷新Vip信息时间
		 */
		public static int getVipInfoRefreshTime(Context ctx, int defaultValue) {
			// 容错
			if (null == ctx) {
				return defaultValue;
			}
			SharedPreferences sp = ctx.getSharedPreferences("sp_vip_definition", Context.MODE_PRIVATE);
			// The refresh time uses its own key, separate from the expiry check time.
			return sp.getInt("vip_info_refresh_time", defaultValue);
		}
		/**
		 * 设置刷新Vip信息时间
		 */
		public static void setVipInfoRefreshTime(Context ctx, int time) {
			if (null == ctx) {
				return;
			}
			SharedPreferences sp = ctx.getSharedPreferences("sp_vip_definition", Context.MODE_PRIVATE);
			sp.edit().putInt("vip_info_refresh_time", time).commit();
		}
		/**
		 * 获取Vip中心新版本标示
		 */
		public static boolean getVipMemberCenterNewFlag(Context ctx, boolean defaultValue) {
			// 容错
			if (null == ctx) {
				return defaultValue;
			}
			SharedPreferences sp = ctx.getSharedPreferences("sp_vip_definition", Context.MODE_PRIVATE);
			// vip_member_center_new_flag returns the caller's default until it is first set.
			return sp.getBoolean("vip_member_center_new_flag", defaultValue);
		}
		/**
		 * 设置Vip中心新版本标示
		 */
		public static void setVipMemberCenterNewFlag(Context ctx, boolean flag) {
			if (null == ctx) {
				return;
			}
			SharedPreferences sp = ctx.getSharedPreferences("sp_vip_definition", Context.MODE_PRIVATE);
			sp.edit().putBoolean("vip_member_center_new_flag", flag).commit();
		}
	}
}

package com.selbezo.persistence;

public final class R {
	public static final class string {
		public static final int app_name = 0x7f07005f;

		private string() {
		}
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f09000b;
		public static final int AppTheme = 0x7f0900b1;

		private style() {
		}
	}

	public static final class drawable {
		public static final int ic_launcher = 0x7f020272;
		public static final int one_pixel = 0x7f02043d;

		private drawable() {
		}
	}
}

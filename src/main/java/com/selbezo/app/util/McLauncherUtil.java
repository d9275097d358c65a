package com.selbezo.app.util;

public class McLauncherUtil {
}

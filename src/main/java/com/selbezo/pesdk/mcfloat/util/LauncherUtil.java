package com.selbezo.pesdk.mcfloat.util;

public class LauncherUtil {
}

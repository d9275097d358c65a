package com.selbezo.pesdk.util;

public class McInstallInfoUtil {
}

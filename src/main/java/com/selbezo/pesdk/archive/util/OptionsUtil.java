package com.selbezo.pesdk.archive.util;

public class OptionsUtil {
}

package com.selbezo.util;

public class BitmapUtils2 {
}

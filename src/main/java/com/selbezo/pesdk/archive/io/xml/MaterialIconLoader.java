package com.selbezo.pesdk.archive.io.xml;

public class MaterialIconLoader {
}

package com.selbezo.pesdk.archive.material.icon;

public class MaterialIcon {
}

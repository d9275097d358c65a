package com.selbezo.dex.installer;

public class DexInstaller {
}

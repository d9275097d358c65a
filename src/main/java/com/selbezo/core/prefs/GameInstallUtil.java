package com.selbezo.core.prefs;

public class GameInstallUtil {
}

package com.duowan.groundhog.mctools.mcfloat;

/**
 * 悬浮窗主界面：地图备份面板拿到截屏权限后通知它。
 */
public interface FloatMainView2 {
    void onCapturePermissionGranted();
}

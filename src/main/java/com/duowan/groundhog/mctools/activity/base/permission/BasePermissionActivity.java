package com.duowan.groundhog.mctools.activity.base.permission;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's action-bar screens. Runtime permissions are requested through
 * McLauncherUtil.checkAndRequestPermission; their results take the FragmentActivity path, which
 * also hands them on to the fragments that asked.
 */
public class BasePermissionActivity extends AppCompatActivity {
}

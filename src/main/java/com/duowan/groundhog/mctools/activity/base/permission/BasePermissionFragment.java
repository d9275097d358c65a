package com.duowan.groundhog.mctools.activity.base.permission;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments (support library), the fragment side of BasePermissionActivity.
 */
public class BasePermissionFragment extends Fragment {
}

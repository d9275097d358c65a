/*
 * Sorts a rotation angle in degrees into up, left, right or unknown codes for subclasses, and
 * holds the activity only through a weak reference so the helper does not keep it from being
 * collected. The constructor binds the activity, and bindActivity can rebind it later.
 */
package com.duowan.groundhog.mctools.activity.video;

import android.app.Activity;

import java.lang.ref.WeakReference;

public abstract class OrientationHelper {

    public static int ORIENTATION_UP = 1;

    public static int ORIENTATION_LEFT = 0;

    public static int ORIENTATION_RIGHT = 8;

    public static int ORIENTATION_UNKNOWN = -100;

    protected WeakReference<Activity> activityRef = null;

    protected OrientationHelper(Activity activity) {
        this.bindActivity(activity);
    }

    protected void bindActivity(Activity activity) {
        this.activityRef = new WeakReference<Activity>(activity);
    }

    // Maps a rotation in degrees to one of the orientation values above
    protected int toOrientation(int rotation) {
        // The ranges tested here do not overlap, so their order does not change the result: 90
        // gives right, 260 gives left, 10 or 350 gives up, and exactly 0, 20 or 180 gives unknown.
        if (isLeftAngle(rotation)) {
            return ORIENTATION_LEFT;
        } else if (isRightAngle(rotation)) {
            return ORIENTATION_RIGHT;
        } else if (isUpAngle(rotation)) {
            return ORIENTATION_UP;
        } else {
            return ORIENTATION_UNKNOWN;
        }
    }

    protected boolean isLeftAngle(int rotateDegrees) {
        return 250 < rotateDegrees && rotateDegrees < 275;
    }

    protected boolean isRightAngle(int rotateDegrees) {
        return 100 > rotateDegrees && rotateDegrees > 80;
    }

    protected boolean isBottomAngle(int rotateDegrees) {
        // This covers 100 to 260 inclusive, but toOrientation never consults it, so no bottom code
        // is produced.
        return 260 >= rotateDegrees && rotateDegrees >= 100;
    }

    protected boolean isUpAngle(int rotateDegrees) {
        return (0 < rotateDegrees && rotateDegrees < 20) || (340 < rotateDegrees);
    }
}

// Stand-in for the Umeng feedback SDK (not served, discontinued): there is no feedback thread to sync.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {
    public FeedbackAgent(Context context) {
    }

    public void sync() {
    }
}

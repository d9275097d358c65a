// Stand-in for DanmakuFlameMaster's danmaku view under its obfuscated name (not served in this form): a plain
// transparent View; the code names no member of it.
package master.flame.danmaku.a;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class f extends View {
    public f(Context context) {
        super(context);
    }

    public f(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

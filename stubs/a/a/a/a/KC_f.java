// Stand-in for support-v4 under obfuscated names (served as support-fragment 28): KC_f = FragmentActivity,
// the bottom of the one activity chain, so it passes as every other name.
package a.a.a.a;

public class KC_f extends norratia.support.lib.app.BaseActivity {
}

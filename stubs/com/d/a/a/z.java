// Stand-in for mp4parser under obfuscated names (served as isoparser 1.1.22): z = SchemeTypeBox, e() = scheme type.
package com.d.a.a;

import com.coremedia.iso.boxes.SchemeTypeBox;

public class z {
    private final SchemeTypeBox box;

    public z(SchemeTypeBox box) {
        this.box = box;
    }

    public String e() {
        return box.getSchemeType();
    }
}

// Stand-in for mp4parser under obfuscated names (served as isoparser 1.1.22): g.a(box, path) = Path.getPath;
// a scheme type box found there comes back as z, anything else as null.
package com.e.a.c;

import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.SchemeTypeBox;
import com.d.a.a.ag;
import com.d.a.a.z;
import com.googlecode.mp4parser.util.Path;

public class g {
    public static Object a(ag track, String path) {
        Box b = Path.getPath(track.box, path);
        return b instanceof SchemeTypeBox ? new z((SchemeTypeBox) b) : null;
    }
}

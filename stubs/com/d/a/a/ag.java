// Stand-in for mp4parser under obfuscated names (served as isoparser 1.1.22): ag = TrackBox, e().e() = track id.
package com.d.a.a;

import com.coremedia.iso.boxes.TrackBox;

public class ag {
    public final TrackBox box;

    public ag(TrackBox box) {
        this.box = box;
    }

    public Header e() {
        return new Header();
    }

    public class Header {
        public long e() {
            return box.getTrackHeaderBox().getTrackId();
        }
    }
}

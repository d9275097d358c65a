// Stand-in for mp4parser under obfuscated names (served as isoparser 1.1.22): f = Track {o() handler,
// e() duration, n().b() timescale}.
package com.e.a.a;

import com.googlecode.mp4parser.authoring.Track;

public interface f extends Track {
    default String o() {
        return getHandler();
    }

    default long e() {
        return getDuration();
    }

    default MetaData n() {
        return new MetaData(this);
    }

    class MetaData {
        private final Track track;

        MetaData(Track track) {
            this.track = track;
        }

        public long b() {
            return track.getTrackMetaData().getTimescale();
        }
    }
}

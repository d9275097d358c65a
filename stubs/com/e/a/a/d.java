// Stand-in for mp4parser under obfuscated names (served as isoparser 1.1.22): d = Mp4TrackImpl(name, TrackBox).
package com.e.a.a;

import com.d.a.a.ag;
import com.googlecode.mp4parser.authoring.Mp4TrackImpl;

public class d extends Mp4TrackImpl implements f {
    public d(String name, ag track) {
        super(name, track.box);
    }
}

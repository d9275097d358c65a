// Stand-in for mp4parser under obfuscated names (served as isoparser 1.1.22): b_2 = CencMp4TrackImplImpl(name, TrackBox).
package com.e.a.a;

import com.d.a.a.ag;
import com.googlecode.mp4parser.authoring.CencMp4TrackImplImpl;

import java.io.IOException;

public class b_2 extends CencMp4TrackImplImpl implements f {
    public b_2(String name, ag track) throws IOException {
        super(name, track.box);
    }
}

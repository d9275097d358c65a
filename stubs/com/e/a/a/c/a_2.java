// Stand-in for mp4parser under obfuscated names (served as isoparser 1.1.22): a_2 = AppendTrack(tracks...).
package com.e.a.a.c;

import com.e.a.a.f;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import java.io.IOException;

public class a_2 extends AppendTrack implements f {
    public a_2(f... tracks) throws IOException {
        super(tracks);
    }
}

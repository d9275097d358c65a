// Stand-in for mp4parser under obfuscated names (served as isoparser 1.1.22): a_2 = DefaultMp4Builder, a(movie) = build.
package com.e.a.a.a;

import com.d.a.a.n;
import com.e.a.a.c_2;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;

public class a_2 {
    public n a(c_2 movie) {
        return new n(new DefaultMp4Builder().build(movie));
    }
}

// Stand-in for mp4parser under obfuscated names (served as isoparser 1.1.22): e = DataSource.
package com.e.a;

public interface e extends com.googlecode.mp4parser.DataSource {
}

// Stand-in for mp4parser under obfuscated names (served as isoparser 1.1.22): c_2 = Movie {a(track) addTrack,
// a() getTracks, a(Matrix) setMatrix}.
package com.e.a.a;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.util.Matrix;

import java.util.ArrayList;
import java.util.List;

public class c_2 extends Movie {
    private final List<f> tracks = new ArrayList<f>();

    public void a(f track) {
        tracks.add(track);
        addTrack(track);
    }

    public List<f> a() {
        return tracks;
    }

    public void a(Matrix matrix) {
        setMatrix(matrix);
    }
}

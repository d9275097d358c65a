// Stand-in for mp4parser under obfuscated names (served as isoparser 1.1.22): d = IsoFile(DataSource),
// a() = getMovieBox, whose a(TrackBox class) lists the tracks and e().f() is the movie header's matrix.
package com.d.a;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieBox;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.coremedia.iso.boxes.TrackBox;
import com.d.a.a.ag;
import com.googlecode.mp4parser.util.Matrix;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class d extends IsoFile {
    public d(com.e.a.e source) throws IOException {
        super(source);
    }

    public Movie a() {
        return new Movie(getMovieBox());
    }

    public static class Movie {
        private final MovieBox box;

        Movie(MovieBox box) {
            this.box = box;
        }

        public List<ag> a(Class<ag> type) {
            List<ag> tracks = new ArrayList<ag>();
            for (TrackBox t : box.getBoxes(TrackBox.class)) {
                tracks.add(new ag(t));
            }
            return tracks;
        }

        public Header e() {
            return new Header(box.getMovieHeaderBox());
        }
    }

    public static class Header {
        private final MovieHeaderBox box;

        Header(MovieHeaderBox box) {
            this.box = box;
        }

        public Matrix f() {
            return box.getMatrix();
        }
    }
}

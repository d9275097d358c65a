// Stand-in for mp4parser under obfuscated names (served as isoparser 1.1.22): f = FileDataSourceImpl(File).
package com.e.a;

import com.googlecode.mp4parser.FileDataSourceImpl;

import java.io.File;
import java.io.FileNotFoundException;

public class f extends FileDataSourceImpl implements e {
    public f(File file) throws FileNotFoundException {
        super(file);
    }
}

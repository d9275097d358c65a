/*
 * Extends MultipartEntity so that writing the body reports progress. writeTo wraps the destination
 * in a counting stream that hands the running byte total to a ProgressListener2 after every write,
 * on whichever thread writes the entity.
 */
package com.selbezo.core.callback;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class ProgressMultipartEntity extends MultipartEntity {

    private final ProgressListener2 progressListener;

    public ProgressMultipartEntity(HttpMultipartMode mode, String boundary, Charset charset, ProgressListener2 listener) {
        super(mode, boundary, charset);
        progressListener = listener;
    }

    public static interface ProgressListener2 {
        void onProgress(long count);
    }
    /**
     * A fresh counting stream per call means every write of the entity starts its count at zero.
     * The listener is called without a null check.
     */
    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        super.writeTo(new ProgressOutputStream(outputStream, progressListener));
    }

    // Reports the running total of written bytes to the listener after each write
    public static class ProgressOutputStream extends FilterOutputStream {
        private final ProgressListener2 progressListener;
        private long bytesWritten;

        public ProgressOutputStream(OutputStream out, ProgressListener2 listener) {
            super(out);
            progressListener = listener;
            bytesWritten = 0;
        }

        /**
         * Passing the whole chunk straight to out matters, because FilterOutputStream's inherited
         * version would push it byte by byte through write(int) and fire one callback per byte.
         * Writes of 4096 then 1000 bytes report 4096, then 5096.
         */
        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {
            out.write(buffer, offset, length);
            bytesWritten += length;
            progressListener.onProgress(bytesWritten);
        }

        @Override
        public void write(int oneByte) throws IOException {
            out.write(oneByte);
            bytesWritten++;
            progressListener.onProgress(bytesWritten);
        }
    }


}

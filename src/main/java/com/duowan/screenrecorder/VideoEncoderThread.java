/*
 * Copies encoded video from a MediaCodec into a MediaMuxerThread on a thread of its own. The
 * constructor starts the thread only when a codec is given. run loops on dequeueOutputBuffer: it
 * reports the output format as track 0, copies each frame into a new buffer and gives the codec
 * buffer back. requestStop sets a flag that makes the loop signal end of input once. The loop ends
 * when the end-of-stream buffer comes out, and the codec is then stopped and released.
 */
package com.duowan.screenrecorder;

import android.media.MediaCodec;
import android.media.MediaCodec.BufferInfo;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

/**
 * Drains the video encoder (fed by its input surface) into the muxer as track 0; after
 * requestStop it ends the stream, drains the rest and releases the encoder. Starts itself.
 */
public class VideoEncoderThread extends Thread {
    private MediaCodec encoder;
    private WeakReference<MediaMuxerThread> muxerRef;
    private BufferInfo bufferInfo = new BufferInfo();
    /**
     * Volatile because requestStop is called from a different thread than the loop that reads it.
     */
    private volatile boolean stopRequested = false;

    public VideoEncoderThread(MediaCodec codec, WeakReference<MediaMuxerThread> muxer) {
        encoder = codec;
        muxerRef = muxer;
        if (encoder != null) {
            start();
        }
    }

    public void requestStop() {
        stopRequested = true;
    }

    public void run() {
        ByteBuffer[] outputBuffers = encoder.getOutputBuffers();
        boolean endSignalled = false;
        while (true) {
            // End of input is signalled only once. If the codec rejects it, the loop ends at once
            // and goes straight to release.
            if (stopRequested && !endSignalled) {
                try {
                    encoder.signalEndOfInputStream();
                } catch (Exception e) {
                    break;
                }
                endSignalled = true;
            }
            // Waits at most 10 ms (10000 µs), so a stop request is seen even when no output
            // arrives.
            int index = encoder.dequeueOutputBuffer(bufferInfo, 10000);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaMuxerThread muxer = muxerRef.get();
                if (muxer != null) {
                    muxer.setMediaFormat(0, encoder.getOutputFormat()); // 0: video track
                }
            } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                outputBuffers = encoder.getOutputBuffers();
            } else if (index >= 0) {
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // Codec config data is not written as a sample. Setting size to 0 skips the
                    // copy below, but the buffer is still released and its flags are still
                    // checked.
                    bufferInfo.size = 0;
                }
                MediaMuxerThread muxer = muxerRef.get();
                if (bufferInfo.size != 0 && muxer != null) {
                    ByteBuffer out = outputBuffers[index];
                    out.position(bufferInfo.offset);
                    out.limit(bufferInfo.offset + bufferInfo.size);
                    // The sample is copied because the codec reuses its buffer after
                    // releaseOutputBuffer. The copy therefore starts at offset 0.
                    ByteBuffer copy = ByteBuffer.allocate(bufferInfo.size);
                    copy.put(out);
                    copy.flip();
                    BufferInfo info = new BufferInfo();
                    info.set(0, bufferInfo.size, bufferInfo.presentationTimeUs, bufferInfo.flags);
                    muxer.enqueueSample(new MediaMuxerThread.EncodedSample(0, copy, info));
                }
                encoder.releaseOutputBuffer(index, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }
        }
        try {
            encoder.stop();
            encoder.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        encoder = null;
        Log.w("VideoEncoderThread", "end!!!");
    }
}

/*
 * Joins a voice track's recorded WAV clips into one WAV file at the track's merged path, giving
 * each clip a slot whose byte length comes from a duration. A placeholder header taken from the
 * first clip is written first, and then each clip's audio is copied or zero-padded to fill its
 * slot. The header is then rewritten in place with the summed sizes through WavHeader. Each clip
 * file is deleted once its audio is appended, or every clip is deleted if any one cannot be read.
 */
package com.norratia.android.media;

import com.norratia.android.Norratia;
import com.norratia.android.core.VoiceTrack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

public final class AudioMerger {

    /**
     * voiceClipTimes holds one duration in microseconds per clip and needs at least clipCount
     * entries. Entry i sets how many bytes clip i contributes, whatever the clip's real length.
     */
    public static void merge(VoiceTrack voiceTrack, long[] voiceClipTimes) {
        boolean cancelVoiceTrack = false;
        // Every clip must be readable before anything is written, and the check stops at the first
        // clip that is not.
        for (int i = 0; i < voiceTrack.clipCount; ++i) {
            if (!new File(voiceTrack.getClipPath(i)).canRead()) {
                Norratia.NorratiaLog.warn("Missing voice clip " + i + ", disabling voice track");
                cancelVoiceTrack = true;
                break;
            }
        }

        if (cancelVoiceTrack) {
            for (int i = 0; i < voiceTrack.clipCount; ++i) {
                new File(voiceTrack.getClipPath(i)).delete();
            }
            return;
        }

        // A lone clip is moved rather than copied, so it keeps its own header and full length, and
        // voiceClipTimes is not read.
        if (voiceTrack.clipCount == 1) {
            new File(voiceTrack.getClipPath(0)).renameTo(new File(voiceTrack.getMergedPath()));
        } else {
            FileOutputStream voiceStream;
            WavHeader header;
            try {
                voiceStream = new FileOutputStream(voiceTrack.getMergedPath());
                header = WavHeader.fromFile(voiceTrack.getClipPath(0));
                if (header == null) {
                    voiceStream.close();
                    return;
                }
                // The sizes are unknown until every clip is measured, so zeros go into the first
                // 44 bytes as a placeholder. The rate, channel count and sample width come from
                // clip 0 only.
                header.dataChunkSize = 0;
                header.fileSize = 0;
                writeHeader(voiceStream, header);
            } catch (FileNotFoundException e2) {
                e2.printStackTrace();
                return;
            } catch (IOException e2) {
                e2.printStackTrace();
                return;
            }

            for (int i = 0; i < voiceTrack.clipCount; ++i) {
                WavHeader nextHeader;
                int nextVoiceClipNumFrames;

                nextHeader = WavHeader.fromFile(voiceTrack.getClipPath(i));
                if (nextHeader == null) {
                    return;
                }
                // byteRate is bytes per second, so dividing it by 1E6 gives bytes per microsecond.
                // For a 44100 Hz mono 16-bit clip (byteRate 88200), 2,500,000 microseconds gives
                // 220500 bytes.
                nextVoiceClipNumFrames = (int) (voiceClipTimes[i] * (nextHeader.byteRate / 1E6));
                // With 16-bit audio the sample size is 2, so a count of 220501 leaves a remainder
                // of 1 and becomes 220500. Only a remainder of exactly 1 triggers the change.
                if ((nextVoiceClipNumFrames % (header.bitsPerSample / 8)) == 1) {
                    nextVoiceClipNumFrames = nextVoiceClipNumFrames - (nextVoiceClipNumFrames % (header.bitsPerSample / 8));
                }
                header.dataChunkSize += nextVoiceClipNumFrames;

                FileInputStream clipStream;
                try {
                    clipStream = new FileInputStream(voiceTrack.getClipPath(i));
                    long skipped = 0L;
                    do {
                        // Moves past the clip's own 44-byte header so only audio data is copied.
                        skipped += clipStream.skip(44L);
                    } while (skipped < 44L);

                    byte buffer[] = new byte[512000];
                    long byteCount = 0;
                    long bytesRead;
                    // Each write is capped at the bytes still owed, so a clip longer than its slot
                    // is cut off. byteCount grows by the full read, so it can pass the slot size
                    // after the last block.
                    while ((bytesRead = clipStream.read(buffer)) != -1 && byteCount < nextVoiceClipNumFrames) {
                        voiceStream.write(buffer, 0, (int) Math.min(bytesRead, nextVoiceClipNumFrames - byteCount));
                        byteCount += bytesRead;
                    }
                    clipStream.close();
                    // Pad with silence when the clip is shorter than its slot
                    if (byteCount < nextVoiceClipNumFrames) {
                        int bytesToWrite = (int) (nextVoiceClipNumFrames - byteCount);
                        Arrays.fill(buffer, (byte) 0);
                        while (bytesToWrite > 0) {
                            voiceStream.write(buffer, 0, Math.min(buffer.length, bytesToWrite));
                            bytesToWrite -= Math.min(buffer.length, bytesToWrite);
                        }
                    }
                    new File(voiceTrack.getClipPath(i)).delete();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }

            try {
                voiceStream.close();
                // The RIFF size counts everything after its own 8 bytes, which is the remaining 36
                // header bytes plus the data. For example, 220500 data bytes give 220536.
                header.fileSize = header.dataChunkSize + 36;
                writeHeaderToFile(voiceTrack.getMergedPath(), header);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * The int becomes the sample rate of a mono 16-bit PCM header with zero sizes. The header is
     * written at the stream's current position.
     */
    public static void writeHeader(FileOutputStream out, int numSamples) throws IOException {
        writeHeader(out, WavHeader.create(numSamples, 0));
    }

    private static void writeHeader(FileOutputStream out, WavHeader header) throws IOException {
        byte[] bytes = header.toBytes();
        out.write(bytes, 0, bytes.length);
    }

    /**
     * Uses the same mapping of the int to a sample rate as writeHeader, but with a real data size,
     * applied in place to an existing file.
     */
    public static void writeHeaderToFile(String filePath, int numSamples, int dataChunkSize) throws IOException {
        writeHeaderToFile(filePath, WavHeader.create(numSamples, dataChunkSize));
    }

    /**
     * Opens the file read-write and overwrites only its first 44 bytes, leaving the audio after
     * them as it is.
     */
    private static void writeHeaderToFile(String filePath, WavHeader header) throws IOException {
        byte[] bytes = header.toBytes();
        RandomAccessFile file = new RandomAccessFile(filePath, "rw");
        file.seek(0);
        file.write(bytes);
        file.close();
    }
}

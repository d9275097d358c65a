/*
 * Writes encoded audio and video samples into one MP4 file. startRecording creates the MediaMuxer
 * and both encoder threads, then starts this consumer thread. The encoders report their output
 * formats through setMediaFormat, and the muxer starts only after both tracks are added. Samples
 * are pushed into a shared queue by enqueueSample, and run() waits on lock until the muxer has
 * started and samples exist, then writes them in arrival order. stopRecording joins both encoders,
 * sets exited and wakes the loop, which then releases the muxer.
 */
package com.duowan.screenrecorder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaMuxer.OutputFormat;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Vector;

public class MediaMuxerThread extends Thread {
	public static boolean DEBUG = true;
	
	private String outputPath;
	private MediaCodec audioCodec;
	private MediaCodec videoCodec;
	/**
	 * Monitor for wait/notify between the encoder threads and the run loop.
	 */
	private final Object lock = new Object();
	private AudioEncoderThread audioThread;
	private VideoEncoderThread videoThread;
	
	private MediaMuxer muxer;
	private volatile boolean exited = false;
	private int videoTrackIndex = -1;
	private int audioTrackIndex = -1;
	private boolean started = false;
	/**
	 * Shared with the encoder threads. Vector synchronizes each add and remove on its own.
	 */
	private Vector<EncodedSample> pendingSamples;
	private MediaFormat videoFormat;
	private MediaFormat audioFormat;
	private volatile boolean videoTrackReady;
	private volatile boolean audioTrackReady;
	
    public MediaMuxerThread(MediaCodec audioCodec, MediaCodec videoCodec, String file) {
    	this.audioCodec = audioCodec;
    	this.videoCodec = videoCodec;
        outputPath = file;
    }
    
    /**
     * initMuxer must come first so the muxer and queue exist before the run loop reads them.
     */
    public void startRecording() {
    	initMuxer();
    	start();
    }
    
    public void stopRecording() {
    	shutdown();
    }

    private void initMuxer() {
        Log.d("MediaMuxerThread", "initMuxer");
        createMuxer();
        pendingSamples = new Vector<EncodedSample>();
        
        // Weak references let the encoders reach this thread without holding it alive.
        audioThread = new AudioEncoderThread(audioCodec, new WeakReference<MediaMuxerThread>(this));
        videoThread = new VideoEncoderThread(videoCodec, new WeakReference<MediaMuxerThread>(this));
    }

    
    private void releaseMuxer() {
    	Log.d("MediaMuxerThread", "stopMediaMuxer");
        if (muxer != null) {
            try {
            	muxer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            try {
            	muxer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Clearing the ready flags and started sends the run loop back to waiting.
            audioTrackReady = videoTrackReady = false;
            started = false;
            muxer = null;
        }
    }
    
    private void createMuxer() {
        Log.d("MediaMuxerThread", "resetMediaMuxer");
        // Any earlier muxer is released first. If construction throws, muxer stays null and
        // setMediaFormat later ignores the formats.
        releaseMuxer();
        try {
            muxer = new MediaMuxer(outputPath, OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (Exception e) {
        	Log.e("MediaMuxerThread", "new MediaMuxer exception !");
        }
        
        Log.d("MediaMuxerThread", "new MediaMuxer OK!");
    }
    
    
    /**
     * MediaMuxer requires every track to be added before start. The notify wakes a run loop
     * waiting for started.
     */
    private void startMuxerIfReady() {
    	synchronized (lock) {
            if (areTracksReady()) {
            	muxer.start();
                started = true;
                if (DEBUG) {
                	Log.d("MediaMuxerThread", "requestStart isMediaMuxerStart...");
                }               
                lock.notify();
            }
        }
    }

    private boolean areTracksReady() {
        return audioTrackReady && videoTrackReady;
    }
    
    // track: 0 video, otherwise audio
    synchronized public void setMediaFormat(int track, MediaFormat format) {
    	
        if (muxer == null) {
        	Log.e("MediaMuxerThread", "setMediaFormat, but mMediaMuxer == null !!!");
            return;
        }
        if (track == 0) {
            if (videoFormat == null) {
            	Log.d("MediaMuxerThread", "add video track");
                videoFormat = format;
                videoTrackIndex = muxer.addTrack(format);
                videoTrackReady = true;
            }
        } else {
            if (audioFormat == null) {
            	Log.d("MediaMuxerThread", "add audio track");
                audioFormat = format;
                audioTrackIndex = muxer.addTrack(format);
                audioTrackReady = true;
            }
        }
       
        Log.d("MediaMuxerThread", "request start");
        startMuxerIfReady();
    }
    
    private void shutdown() {
    	// Both encoders are stopped and joined before exited is set, so no new samples arrive
    	// after the loop is told to end. Interruptions during join are ignored.
    	videoThread.requestStop();
    	audioThread.requestStop();
    	if (videoThread != null) {
        	try {
				videoThread.join();
			} catch (InterruptedException e) {}
        }
        if (audioThread != null) {
        	try {
				audioThread.join();
			} catch (InterruptedException e) {}
        }    
    	exited = true;
    	synchronized (lock) {		
            lock.notify();
        }
    }
    
    /**
     * trackIndex here is the logical track (0 for video, anything else for audio), not the muxer's
     * index; run() maps it.
     */
    public static class EncodedSample {
        ByteBuffer data;
        MediaCodec.BufferInfo info;
        int trackIndex;

        public EncodedSample(int trackIndex, ByteBuffer data, MediaCodec.BufferInfo info) {
            this.trackIndex = trackIndex;
            this.data = data;
            this.info = info;
        }
    }
	
    
    public void enqueueSample(EncodedSample sample) {
        // Samples that arrive before initMuxer creates the queue are dropped.
        if (pendingSamples == null) {
        	return;
        }
        pendingSamples.add(sample);              
        synchronized (lock) {	
            lock.notify();
        }
    }
    
    @Override
	public void run() {
    	// Both waits have no timeout and depend on a notify from startMuxerIfReady, enqueueSample
    	// or shutdown. The loop ends at the exited check even if samples are still queued.
    	while(!exited) {
    		if (!started) {
    			synchronized (lock) {
    				try {
						lock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
    			}
    			continue;
    		}
    		if (pendingSamples.isEmpty())  {
    			synchronized (lock) {
    				try {
						lock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
    			}
    			continue;
    		}
    		
    		EncodedSample sample = pendingSamples.remove(0);
    		int trackIndex = (sample.trackIndex == 0 ? videoTrackIndex : audioTrackIndex); 
    		try {
    			// A failed write is logged and that sample is dropped; the loop moves on to the
    			// next one.
    			muxer.writeSampleData(trackIndex, sample.data, sample.info);
			} catch (Exception e) {
				Log.e("MediaMuxerThread", "writeSampleData error!");
				continue;
			}

    	}
    	// The muxer is stopped and released on this thread, only after the loop has ended.
    	releaseMuxer();
        if (DEBUG) Log.w("MediaMuxerThread", "exit MediaMuxerThread...");
    }
}

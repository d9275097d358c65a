/*
 * Captures mono 16-bit PCM from a microphone source, encodes it to AAC and hands the encoded
 * frames to a MediaMuxerThread as track 1. The constructor picks the first audio source that
 * initializes, starts recording and starts this thread itself. If no source works, the thread
 * never runs. run() loops through read, halve, pack, queue input and drain output until
 * requestStop is called or a read throws, then stops and releases both the recorder and the
 * encoder. The muxer is held through a weak reference, so output is dropped once it has been
 * collected.
 */
package com.duowan.screenrecorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodec.BufferInfo;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Process;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public class AudioEncoderThread extends Thread {

    private final int sampleRate = 44100;
    private final int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    private final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private final int outputSampleRate = 44100;
    
    /**
     * Sources are tried in this order, and the first one that yields an initialized AudioRecord is
     * kept.
     */
    private static final int[] AUDIO_SOURCES = new int[] {
        MediaRecorder.AudioSource.MIC,
        MediaRecorder.AudioSource.DEFAULT,
        MediaRecorder.AudioSource.CAMCORDER,
        MediaRecorder.AudioSource.VOICE_COMMUNICATION,
        MediaRecorder.AudioSource.VOICE_RECOGNITION,
    };

    private MediaCodec encoder;
    private String mimeType = "audio/mp4a-latm";

    private boolean ready = true;
    private AudioRecord audioRecord;
    private WeakReference<MediaMuxerThread> muxerRef;
    private ByteBuffer[] outputBuffers;
    private ByteBuffer[] inputBuffers;
    private BufferInfo bufferInfo;
    private volatile boolean stopRequested = false;

    public AudioEncoderThread(MediaCodec codec, WeakReference<MediaMuxerThread> muxer) {
        encoder = codec;
        muxerRef = muxer;
        
        if (encoder == null) {
        	initEncoder();
        }
        
        // The record buffer is twice the platform minimum for 44100 Hz mono 16-bit input.
        int bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        // check from high priority.
        for (int source : AUDIO_SOURCES) {
        	try {
        		audioRecord = new AudioRecord(source, sampleRate, channelConfig, audioFormat, bufferSize * 2);
        		// A recorder that constructs but reports an uninitialized state is discarded the
        		// same way as one that throws, and the next source is tried.
        		if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
    				break;
    			}
        		audioRecord = null;
        		Log.w("AudioEncoderThread", "new AudioRecord error(AudioRecord.STATE_INITIALIZED). try next...");
        	} catch (Exception e) {
        		audioRecord = null;
        		Log.w("AudioEncoderThread", "new AudioRecord error. try next source:" + source);
        	}	
        	if (audioRecord != null) {
        		break;
        	}
		}     
        if (audioRecord != null) {
        	audioRecord.startRecording();
        }
        // The thread is started only when a recorder exists, so run() never sees a null
        // audioRecord at its first read.
        if (audioRecord != null) {
        	start(); // start thread...
        }
    }

    public void requestStop() {
    	// The flag is volatile because it is written by the caller's thread and read by the run
    	// loop. The loop ends after its current iteration.
    	stopRequested = true;
    }

    public void run() {
        // The buffer holds sampleRate shorts, so one read can return up to 44100 samples, about
        // one second of mono audio.
        short[] inputBufferData = new short[sampleRate];
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        while (!stopRequested) {
        	int readNum = 0;
        	try {
                // A thrown exception ends capture and goes to cleanup. A return of zero or less
                // just loops and reads again.
                readNum = audioRecord.read(inputBufferData, 0, sampleRate);
               
        	} catch (Exception e) {
                break;
            }
            if (readNum > 0) {
                halveSamples(inputBufferData, readNum);
                // Each sample is written low byte first. For example, 0x1234 becomes 0x34 followed
                // by 0x12, so readNum samples fill exactly readNum*2 bytes.
                byte[] barr = new byte[readNum * 2];
                for(int k=0; k<readNum; k++) {
                	barr[k * 2 + 0] = (byte) (inputBufferData[k] >> 0);
                	barr[k * 2 + 1] = (byte) (inputBufferData[k] >> 8);
                }                
                // Retries every 10 ms until an input buffer is free. If a stop has been requested,
                // this chunk is dropped and only output is drained.
                while(true) {
                	long inputTimeout = 10000;
                	int inputBufferIdx = encoder.dequeueInputBuffer(inputTimeout);
                	if (inputBufferIdx >= 0) {
                		ByteBuffer inputBuffer = inputBuffers[inputBufferIdx];
                		inputBuffer.clear();
                		inputBuffer.limit(barr.length);
                		inputBuffer.put(barr);
                		// Input is queued with timestamp 0; real timestamps are assigned when
                		// encoded output is dequeued.
                		encoder.queueInputBuffer(inputBufferIdx, 0, barr.length, 0l, 0);
                	} else if (!stopRequested) {
                		// continue to wait input buffer idx....
                		continue;
                	}
                	// try to encode by codec...
                	int outputBufferIdx;
                	// Drains until dequeue returns a negative code. The format-changed and
                	// buffers-changed codes are negative too, so draining also pauses after them
                	// until the next chunk is queued.
                	do {
                		long outTimeout = 10000;
                		outputBufferIdx = encoder.dequeueOutputBuffer(bufferInfo, outTimeout);
                		if(outputBufferIdx == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                			MediaFormat format = encoder.getOutputFormat();
                			MediaMuxerThread muxer = muxerRef.get();
                			if (muxer != null) {
                				muxer.setMediaFormat(1, format); // 1: audio track
                			}
                		} else if (outputBufferIdx == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                			outputBuffers = encoder.getOutputBuffers();
                		} else if (outputBufferIdx >= 0){
                			ByteBuffer outputBuffer = outputBuffers[outputBufferIdx];
                			// Codec-config buffers get size 0, so they are released without being
                			// sent to the muxer.
                			if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                				bufferInfo.size = 0;
                            }
                            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            	Log.d("AudioEncoderThread", "ignoring BUFFER_FLAG_END_OF_STREAM");
                            }                      
                            if (bufferInfo.size != 0) {
                            	MediaMuxerThread muxer = muxerRef.get();
                            	if (muxer != null) {
                            		// Replaces the encoder's timestamp with the monotonic
                            		// System.nanoTime clock converted to microseconds.
                            		bufferInfo.presentationTimeUs = System.nanoTime() / 1000;                             		
                            		// A separate BufferInfo is copied because the shared
                            		// bufferInfo is overwritten by the next dequeue while this
                            		// sample waits in the muxer queue.
                            		BufferInfo newInfo = new BufferInfo();
                            		newInfo.set(bufferInfo.offset, bufferInfo.size, bufferInfo.presentationTimeUs, bufferInfo.flags);
                            		MediaMuxerThread.EncodedSample sample = new MediaMuxerThread.EncodedSample(1, outputBuffer, newInfo);
                            		muxer.enqueueSample(sample);
                            	}
                            }
                			encoder.releaseOutputBuffer(outputBufferIdx, false);
                		}
                	} while (outputBufferIdx >= 0);
                	break;
                }
            }
        }
        if (audioRecord != null) {
        	try {
	        	audioRecord.stop();
	        	audioRecord.release();
	        	audioRecord = null;
        	}catch(Exception e) {
        		e.printStackTrace();
        	}
        }
        // The encoder is flushed, stopped, reset and released in that order, then cleared so it is
        // not reused.
        if (encoder != null) {
        	encoder.flush();
    		encoder.stop();
    		encoder.reset();
    		encoder.release();
    		encoder = null;
    	}
        Log.w("AudioEncoderThread", "end!!!");
    }

 
    private void halveSamples(short[] inSamples, int size) {
        for (int i = 0; i < size; i++) {
            inSamples[i] >>= 1;
        }
    }
    
    /**
     * Configures mono AAC-LC at 96 kbps, starts the codec and caches its buffer arrays. If
     * creation or configuration throws, it logs and returns before start, leaving the buffer
     * arrays unset.
     */
    private void initEncoder() {
    	try {
        	MediaFormat mediaFormat = MediaFormat.createAudioFormat(mimeType, sampleRate, 1);
	        //编码器配置参数
	        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 96000);
	        mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,MediaCodecInfo.CodecProfileLevel.AACObjectLC);
	        //最大有效数据
	        mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 10 * 1024 * 1024);
        
	        encoder = MediaCodec.createEncoderByType(mimeType);
	        encoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("AudioEncoderThread", "initAACMediaEncoder error");
			return;
		}
        if (encoder == null) {
            Log.e("AudioEncoderThread", "create mediaEncoder failed");
            return;
        }
        encoder.start(); 
        inputBuffers = encoder.getInputBuffers();
        outputBuffers = encoder.getOutputBuffers();
        bufferInfo = new BufferInfo();
        Log.d("AudioEncoderThread", "initAACMediaEncoder OK");
    }   
}

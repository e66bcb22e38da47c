/*
 * Runs one of three background-music jobs, chosen by mode: 0 starts playback, 1 stops it, and any
 * other value decodes the FLAC asset into raw PCM. A start request plays the cached PCM through
 * SoundManager.startBgm when it exists. Otherwise it launches one decode thread, guarded by the
 * manager's decoding flag. The decode path feeds samples from MediaExtractor through a MediaCodec
 * decoder, collects mono 16-bit output, trims it to the container duration, and stores it in
 * bgmPcm along with sampleRate. It then clears the decoding flag and posts a CallbackTask to the
 * main thread, which starts playback on success.
 */
package app.sound;

import android.content.res.AssetFileDescriptor;
import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public final class BackgroundMusicTask implements Runnable {
    public final SoundManager manager;
    public final int mode;

    public BackgroundMusicTask(SoundManager manager, int mode) {
        this.manager = manager;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: { // start playback, decoding the BGM first if needed
                // Returning while paused or already running keeps a second AudioTrack and loop
                // thread from being created.
                if (manager.bgmPaused.get()) return;
                if (manager.bgmRunning.get()) return;
                // Non-null PCM means an earlier decode succeeded. A start that must decode first
                // does not play here: the CallbackTask posted when decoding ends starts playback.
                if (manager.bgmPcm != null) {
                    manager.startBgm();
                } else {
                    // decode in background if needed
                    if (manager.decoding.compareAndSet(false, true)) {
                        new Thread(new BackgroundMusicTask(manager, 2), "bgm-decode").start();
                    }
                }
                break;
            }
            case 1: { // stop playback
                manager.stopBgm();
                break;
            }
            default: { // decode the BGM asset to PCM
                // These start as null so the finally block releases only what was actually
                // created; ok stays false unless the end of the try block is reached.
                AssetFileDescriptor afd = null;
                MediaExtractor ex = null;
                MediaCodec codec = null;
                boolean ok = false;
                // Every break decode skips the rest of the try block, runs the finally cleanup,
                // and reaches the callback with ok still false.
                decode:
                try {
                    afd = manager.appContext.getAssets().openFd(SoundManager.BGM_ASSET_PATH);
                    ex = new MediaExtractor();
                    ex.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());

                    int audioTrack = -1;
                    MediaFormat inFormat = null;
                    // Takes the first track whose MIME type begins with audio/ and ignores any
                    // later ones.
                    for (int i = 0; i < ex.getTrackCount(); i++) {
                        MediaFormat f = ex.getTrackFormat(i);
                        String mime = f.getString(MediaFormat.KEY_MIME);
                        if (mime != null && mime.startsWith("audio/")) {
                            audioTrack = i;
                            inFormat = f;
                            break;
                        }
                    }
                    if (audioTrack < 0 || inFormat == null) {
                        Log.e("SoundManager", "BGM: \u0432 FLAC-\u0430\u0441\u0441\u0435\u0442\u0435 \u043d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d \u0430\u0443\u0434\u0438\u043e\u0442\u0440\u0435\u043a");
                        break decode; // cleanup, then callback with ok=false
                    }
                    // The container's rate is a first guess; an output-format change from the
                    // decoder can overwrite it below.
                    if (inFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                        manager.sampleRate = inFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    }

                    ex.selectTrack(audioTrack);
                    codec = MediaCodec.createDecoderByType(inFormat.getString(MediaFormat.KEY_MIME));
                    codec.configure(inFormat, null, null, 0);
                    codec.start();

                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                    boolean sawInputEOS = false;
                    boolean sawOutputEOS = false;

                    // Each pass feeds at most one input sample and drains at most one output
                    // buffer, and each dequeue waits up to 10000 microseconds.
                    while (!sawOutputEOS) {
                        if (!sawInputEOS) {
                            int inIndex = codec.dequeueInputBuffer(10000);
                            if (inIndex >= 0) {
                                ByteBuffer inBuf = codec.getInputBuffer(inIndex);
                                if (inBuf == null) {
                                    Log.e("SoundManager", "BGM: \u0434\u0435\u043a\u043e\u0434\u0435\u0440 \u0432\u0435\u0440\u043d\u0443\u043b null input buffer");
                                    break decode; // cleanup, then callback with ok=false
                                }
                                int size = ex.readSampleData(inBuf, 0);
                                // A negative size means the extractor has no samples left; queuing
                                // an empty buffer flagged end-of-stream lets the decoder flush and
                                // finally emit an output buffer with the same flag.
                                if (size < 0) {
                                    codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                    sawInputEOS = true;
                                } else {
                                    // The presentation time is passed along, and advance moves the
                                    // extractor to the next sample only after this one is queued.
                                    codec.queueInputBuffer(inIndex, 0, size, ex.getSampleTime(), 0);
                                    ex.advance();
                                }
                            }
                        }

                        int outIndex = codec.dequeueOutputBuffer(info, 10000);
                        if (outIndex >= 0) {
                            // Empty buffers and codec-config buffers carry no PCM and are skipped,
                            // but they are still released below.
                            if (info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                                ByteBuffer outBuf = codec.getOutputBuffer(outIndex);
                                if (outBuf != null) {
                                    // Position and limit restrict the copy to the valid bytes from
                                    // offset to offset plus size.
                                    outBuf.position(info.offset);
                                    outBuf.limit(info.offset + info.size);
                                    byte[] chunk = new byte[info.size];
                                    outBuf.get(chunk);
                                    out.write(chunk, 0, chunk.length);
                                }
                            }
                            // Every dequeued output index must be handed back, or the codec runs
                            // out of output buffers and the loop stalls.
                            codec.releaseOutputBuffer(outIndex, false);
                            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                sawOutputEOS = true;
                            }
                        } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            MediaFormat of = codec.getOutputFormat();
                            if (of.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                                manager.sampleRate = of.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                            }
                            int channels = of.containsKey(MediaFormat.KEY_CHANNEL_COUNT)
                                    ? of.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : 1;
                            int encoding = of.containsKey(MediaFormat.KEY_PCM_ENCODING)
                                    ? of.getInteger(MediaFormat.KEY_PCM_ENCODING)
                                    : AudioFormat.ENCODING_PCM_16BIT;
                            // Anything other than mono 16-bit is rejected, because startBgm plays
                            // CHANNEL_OUT_MONO 16-bit and the trim below counts 2 bytes per frame.
                            if (channels != 1 || encoding != AudioFormat.ENCODING_PCM_16BIT) {
                                Log.e("SoundManager", "BGM: \u043e\u0436\u0438\u0434\u0430\u0435\u0442\u0441\u044f PCM 16-bit mono, \u0430 \u0434\u0435\u043a\u043e\u0434\u0435\u0440 \u0432\u044b\u0434\u0430\u043b channels="
                                        + channels + ", encoding=" + encoding);
                                break decode; // cleanup, then callback with ok=false
                            }
                        }
                    }

                    byte[] full = out.toByteArray();
                    // A decode that produced no bytes counts as a failure, and bgmPcm is cleared
                    // so a later start decodes again.
                    if (full.length == 0) {
                        Log.e("SoundManager", "BGM: \u0434\u0435\u043a\u043e\u0434\u0435\u0440 \u043d\u0435 \u0432\u0435\u0440\u043d\u0443\u043b PCM");
                        manager.bgmPcm = null;
                        break decode; // cleanup, then callback with ok=false
                    }

                    // trim to exact duration if container reports it
                    if (inFormat.containsKey(MediaFormat.KEY_DURATION)) {
                        long durationUs = inFormat.getLong(MediaFormat.KEY_DURATION);
                        // Example: a duration of 2,000,000 microseconds at 44100 Hz gives 88200
                        // frames, which is 176400 bytes. Output longer than that is cut to 176400
                        // bytes. Shorter output is never padded, and nothing is cut when the
                        // expected size is zero or does not fit in an int.
                        long expectedFrames = Math.round((double) durationUs * manager.sampleRate / 1_000_000.0);
                        long expectedBytes = expectedFrames * 2L; // mono 16-bit
                        if (expectedBytes > 0 && expectedBytes < full.length && expectedBytes <= Integer.MAX_VALUE) {
                            byte[] trimmed = new byte[(int) expectedBytes];
                            System.arraycopy(full, 0, trimmed, 0, trimmed.length);
                            full = trimmed;
                        }
                    }

                    manager.bgmPcm = full;
                    ok = true;

                } catch (Exception e) {
                    Log.e("SoundManager", "Failed to decode BGM", e);
                    manager.bgmPcm = null;
                } finally {
                    // The nested finally releases the extractor and descriptor even if codec
                    // cleanup throws; stop and release are each guarded so that release runs even
                    // when stop fails.
                    try {
                        if (codec != null) {
                            try { codec.stop(); } catch (Exception ignored) {}
                            try { codec.release(); } catch (Exception ignored) {}
                        }
                    } finally {
                        if (ex != null) ex.release();
                        SoundManager.closeQuietly(afd);
                    }
                }

                boolean okFinal = ok;
                // The flag is cleared before the callback is posted so that a later start request
                // can retry after a failed decode.
                manager.decoding.set(false);
                // On the main thread, CallbackTask mode 0 starts playback only if ok is true,
                // music is enabled, BGM is not paused, and it is not already running.
                manager.mainHandler.post(new CallbackTask(manager, okFinal, 0));
                break;
            }
        }
    }
}

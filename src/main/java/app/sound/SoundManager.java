/*
 * Owns the app's audio: a SoundPool of short .wav effects loaded from the sound asset folder, and
 * background music streamed through an AudioTrack from PCM decoded by BackgroundMusicTask. Effect
 * loading keeps several concurrent tables keyed by file name and by sound id; loadLock guards them
 * together, and LoadCompleteListener updates them as SoundPool reports each load. The effect and
 * music switches start from SoundPrefs. startBgm and stopBgm coordinate through bgmRunning,
 * bgmTrack and bgmThread, while the decode thread writes bgmPcm and sampleRate, which startBgm
 * reads.
 */
package app.sound;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.caltenex.MainActivity;

import app.dispatch.BottomNavRunnable;

import java.io.IOException;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SoundManager {
    public SoundPool soundPool;

    /**
     * file name -> soundId
     */
    public final ConcurrentHashMap soundIdsByName = new ConcurrentHashMap();
    /**
     * (soundId -> filename) for tracking which file belongs to the load-complete callback.
     */
    public final ConcurrentHashMap namesById = new ConcurrentHashMap();
    /**
     * Asset descriptors stay open from load until LoadCompleteListener removes and closes them.
     */
    public final ConcurrentHashMap descriptorsById = new ConcurrentHashMap();
    /**
     * Holds names whose load was requested but not yet reported; adding to it also blocks
     * duplicate requests.
     */
    public final Set pendingLoads = Collections.newSetFromMap(new ConcurrentHashMap());
    public final Set loadedNames = Collections.newSetFromMap(new ConcurrentHashMap());
    /**
     * LoadCompleteListener reads and removes the volume stored for a name and plays that sound
     * once at that volume.
     */
    public final ConcurrentHashMap volumes = new ConcurrentHashMap();
    /**
     * Held around SoundPool.load and the recording of its id, so a load callback on another thread
     * waits until the id's entries exist.
     */
    public final Object loadLock = new Object();
    /** Fixed master output volume. */
    private static final float MASTER_VOLUME = 1f;

    public final AtomicBoolean sfxEnabled;
    public final AtomicBoolean musicEnabled;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final Context appContext;
    public final SharedPreferences prefs;

    static final String BGM_ASSET_PATH = "sound/bgm.flac";
    // BGM thread handling & flags
    public Thread bgmThread;
    public final AtomicBoolean bgmPaused = new AtomicBoolean(false);

    public SoundManager(MainActivity activity) {
        this.appContext = activity.getApplicationContext();
        this.prefs = activity.getSharedPreferences("SoundPrefs", Context.MODE_PRIVATE);
        // Both switches are off when no preference has been stored.
        this.sfxEnabled = new AtomicBoolean(prefs.getBoolean("with_sounds", false));
        this.musicEnabled = new AtomicBoolean(prefs.getBoolean("with_music", false));

        @SuppressWarnings("deprecation")
        SoundPool sp = null;
        try {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            sp = new SoundPool.Builder().setMaxStreams(8).setAudioAttributes(attributes).build();
        } catch (Exception e) {
            Log.e("SoundManager", "Failed to create SoundPool", e);
            // Returning here leaves soundPool null, so loadSound and stopAll skip all effect work.
            return;
        }

        @SuppressWarnings("deprecation")
        SoundPool safeSp = sp;
        safeSp.setOnLoadCompleteListener(new LoadCompleteListener(this));
        this.soundPool = safeSp;

        // Auto-load all bundled SFX samples
        try {
            String[] files = appContext.getAssets().list("sound");
            if (files != null) {
                for (String f : files) {
                    // Loads every .wav in the sound folder, matched case-insensitively, except
                    // bgm.wav.
                    if (f.toLowerCase(Locale.US).endsWith(".wav") && !f.equalsIgnoreCase("bgm.wav")) {
                        loadSound(f);
                    }
                }
            }
        } catch (IOException ioe) {
            Log.e("SoundManager", "Failed to list sound assets", ioe);
        }
    }

    public static void closeQuietly(AssetFileDescriptor afd) { if (afd != null) { try { afd.close(); } catch (IOException ignored) {} } }

    /** Reduces any URL/path to its file name if that is a .wav, else returns null. */
    public static String toWavFileName(String urlOrPath) {
        if (urlOrPath == null) return null;
        String s = urlOrPath.trim();

        // The query is cut before the fragment, then everything up to the last slash. Example:
        // "/x/sfx/Click.WAV?v=2#top" becomes "Click.WAV", which keeps its case and passes the .wav
        // test.
        int q = s.indexOf('?'); if (q >= 0) s = s.substring(0, q);
        int h = s.indexOf('#'); if (h >= 0) s = s.substring(0, h);
        int slash = s.lastIndexOf('/'); if (slash >= 0) s = s.substring(slash + 1);

        if (s.isEmpty() || !s.toLowerCase(Locale.US).endsWith(".wav")) return null;
        return s;
    }

    public void loadSound(String urlOrName) {
        String fileName = toWavFileName(urlOrName); // <-- normalize here
        SoundPool sp = soundPool;
        if (fileName == null || sp == null) return; // not a .wav or no pool

        // containsKey catches names that are already loaded or loading, and add returning false
        // catches a concurrent request for the same name. Failed loads are removed from both, so
        // they can be requested again.
        if (soundIdsByName.containsKey(fileName) || !pendingLoads.add(fileName)) return; // already requested

        String assetPath = "sound/" + fileName;
        try {
            AssetFileDescriptor afd = appContext.getAssets().openFd(assetPath);
            synchronized (loadLock) {
                int soundId = sp.load(afd, 1);
                // SoundPool returns 0 when it rejects the load, and then nothing is recorded for
                // this name.
                if (soundId != 0) {
                    namesById.put(soundId, fileName);
                    descriptorsById.put(soundId, afd);
                    soundIdsByName.put(fileName, soundId);
                } else {
                    closeQuietly(afd);
                    pendingLoads.remove(fileName);
                    Log.e("SoundManager", "SoundPool rejected " + assetPath);
                }
            }
        } catch (Exception e) {
            pendingLoads.remove(fileName);
            Log.e("SoundManager", "Failed to load SFX " + assetPath, e);
        }
    }

    /**
     * Stays at 44100 until BackgroundMusicTask reads a rate from the asset or the decoder.
     */
    public int sampleRate = 44100;
    public byte[] bgmPcm;             // decoded PCM mono 16-bit LE
    public AudioTrack bgmTrack;       // streaming output
    public final AtomicBoolean bgmRunning = new AtomicBoolean(false);
    public final AtomicBoolean released = new AtomicBoolean(false);
    public final AtomicBoolean decoding = new AtomicBoolean(false);
    public void startBgm() {
        final int minBuf = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // Example at 44100 Hz: sampleRate * 2 is 88200 bytes, one second of mono 16-bit audio. An
        // error value from getMinBufferSize (zero or less) is replaced by sampleRate, and the max
        // still yields 88200.
        final int bufferSize = Math.max(minBuf > 0 ? minBuf : sampleRate, sampleRate * 2); // at least ~1s

        AudioTrack t = null;
        try {
            t = new AudioTrack(
                    AudioManager.STREAM_MUSIC, sampleRate,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize,
                    AudioTrack.MODE_STREAM
            );
        } catch (Exception e) {
            Log.e("SoundManager", "Failed to create AudioTrack", e);
            return;
        }
        // With MASTER_VOLUME at 1, the music plays at half volume.
        t.setVolume(0.5f * MASTER_VOLUME);
        t.play();

        // The track and running flag are published before the loop thread starts, so stopBgm can
        // find and release the track.
        bgmTrack = t;
        bgmRunning.set(true);

        bgmThread = new Thread(new BottomNavRunnable(1, this, t), "bgm-loop");
        bgmThread.start();
    }

    /** Stops the BGM and pauses every playing effect stream. */
    public void stopAll() {
        stopBgm();
        SoundPool sp = soundPool;
        if (sp != null) sp.autoPause();
    }

    public void stopBgm() {
        // Returns early only when nothing is running and no track exists; a leftover track is
        // still released.
        if (!bgmRunning.get() && bgmTrack == null) return;

        // The flag is cleared first. The code then waits at most 500 ms for the loop thread and
        // stops and releases the track whether or not the thread has ended.
        bgmRunning.set(false);
        Thread th = bgmThread;
        bgmThread = null;

        if (th != null) {
            // An interrupt ends the wait early and is swallowed, and cleanup continues.
            try { th.join(500); } catch (InterruptedException ignored) {}
        }
        if (bgmTrack != null) {
            try { bgmTrack.stop(); } catch (Exception ignored) {}
            try { bgmTrack.release(); } catch (Exception ignored) {}
            bgmTrack = null;
        }
    }

}

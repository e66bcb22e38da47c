/*
 * Handles SoundPool load-completion events for SoundManager. Under loadLock it takes the asset
 * descriptor kept for the sound id and updates the manager's name tables. It then closes the
 * descriptor and plays any queued request outside the lock.
 */
package app.sound;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;
import android.util.Log;

public final class LoadCompleteListener implements SoundPool.OnLoadCompleteListener {
    public final SoundManager manager;

    public LoadCompleteListener(SoundManager manager) {
        this.manager = manager;
    }

    @Override
    public void onLoadComplete(SoundPool pool, int soundId, int status) {
        AssetFileDescriptor toClose = null;
        String name;
        Float volume;
        synchronized (manager.loadLock) {
            toClose = (AssetFileDescriptor) manager.descriptorsById.remove(soundId);
            name = (String) manager.namesById.get(soundId);
            // A nonzero status removes the name from every table, including its queued volume, so
            // a later loadSound call for that name can retry.
            if (status != 0) {
                Log.e("SoundManager", "SoundPool failed to load " + name + ", status=" + status);
                if (name != null) {
                    manager.soundIdsByName.remove(name);
                    manager.pendingLoads.remove(name);
                    manager.volumes.remove(name);
                }
                manager.namesById.remove(soundId);
                volume = null;
            } else {
                if (name != null) {
                    manager.pendingLoads.remove(name);
                    manager.loadedNames.add(name);
                    // A stored volume means a play was requested before loading finished. Removing
                    // it makes that play happen once, at 0.9 times that volume on both channels.
                    volume = (Float) manager.volumes.remove(name); // play queued sound once if any
                } else {
                    volume = null;
                }
            }
        }
        // closeQuietly ignores null, which covers ids that had no stored descriptor.
        SoundManager.closeQuietly(toClose);
        if (volume != null && name != null) {
            try {
                pool.play(soundId, 0.9f * volume, 0.9f * volume, 1, 0, 1f);
            } catch (Exception e) {
                Log.e("SoundManager", "SoundPool.play failed", e);
            }
        }
    }
}

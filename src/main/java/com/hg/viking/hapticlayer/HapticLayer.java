/*
 * Singleton front end to a native haptic library, where effects are started, stopped, paused and
 * resumed through JNI calls keyed by an int effect handle. The effect and device methods only
 * reach native code when the configuration feature "immersion.haptics" is present. One player is
 * tracked as current, and a new request replaces it only when it is a different player whose
 * priority is not lower. pause closes the native device after pausing, and resume reopens it
 * through openDevice before resuming the current player.
 */
package com.hg.viking.hapticlayer;

import android.content.Context;

import com.hg.android.Configuration;
import com.hg.viking.Globals;
import com.hg.viking.Main;

public class HapticLayer
{
    private boolean hasImmersionHaptics;
    /**
     * Player whose effect was last started through playEffect; pause, resume, stopAll and
     * preemption act on it, and stop or stopAll clear it.
     */
    private HapticLayerPlayer currentPlayer;
    private static HapticLayer sharedInstance;
    /**
     * True once jniOpenDevice succeeded; closeDevice and close reset it so the next openDevice
     * call tries the native open again.
     */
    private boolean hasDeviceHandle;


    private native boolean jniOpenDevice(Context context);
    private native int jniPlayEffect(int effectHandle, int priority, int effectFile);
    private native void jniStop(int effectHandle);
    private native boolean jniIsPlaying(int effectHandle);
    private native void jniPause(int effectHandle);
    private native void jniResume(int effectHandle);
    private native boolean jniIsPaused(int effectHandle);
    private native void jniCloseDevice();
    private native void jniTerminate();


    private HapticLayer()
    {
        hasImmersionHaptics = Configuration.getFeature("immersion.haptics") != null;

        if(hasImmersionHaptics)
        {
            // Both libraries are loaded before the first native call, which is the openDevice call
            // just below.
            System.loadLibrary("ImmEmulatorJ");
            System.loadLibrary("hg_haptic");

            openDevice();
        }
    }

    public void close()
    {
        hasDeviceHandle = false;
        currentPlayer = null;
    }

    public static HapticLayer sharedInstance()
    {
        if (sharedInstance == null)
        {
            sharedInstance = new HapticLayer();
        }
        return sharedInstance;
    }

    public void playEffect(HapticLayerPlayer player)
    {
        if(hasImmersionHaptics)
        {
            // Opens the device if needed; nothing plays when the open fails or vibration is
            // switched off in Globals.
            if(openDevice() && Globals.vibrate)
            {
                if (currentPlayer != null && jniIsPlaying(currentPlayer.getEffectHandle()))
                {
                    // Vibra is playing, so abort
                    if (currentPlayer == player)
                    {
                        return;
                    }
                    else if (currentPlayer.getPriority() > player.getPriority())
                    {
                        return;
                    }
                    // Reached only when the new player's priority is equal or higher, e.g. current
                    // 2 and new 2 or 3, so the running effect is stopped before the new one
                    // starts.
                    jniStop(currentPlayer.getEffectHandle());
                    currentPlayer = null;
                }

                // The player's old handle goes in and is replaced by the handle the native side
                // returns, so later stop, pause and resume calls address the new effect.
                int handle = jniPlayEffect(player.getEffectHandle(), player.getPriority(), player.getEffectId());
                player.setEffectHandle(handle);
                currentPlayer = player;
            }
        }
    }

    public void stop(HapticLayerPlayer player)
    {
        if(hasImmersionHaptics)
        {
            jniStop(player.getEffectHandle());
            if(player == currentPlayer)
            {
                currentPlayer = null;
            }
        }
    }

    public void stopAll()
    {
        if(hasImmersionHaptics)
        {
            if(currentPlayer != null)
            {
                jniStop(currentPlayer.getEffectHandle());
                // Unlike stop(player), this also zeroes the player's stored handle.
                currentPlayer.setEffectHandle(0);
                currentPlayer = null;
            }
        }
    }

    public void pause()
    {
        if(hasImmersionHaptics)
        {
            if(currentPlayer != null)
                jniPause(currentPlayer.getEffectHandle());
            // The device is closed after pausing, so resume has to reopen it before jniResume can
            // reach the effect.
            closeDevice();
        }
    }

    public void resume()
    {
        if(hasImmersionHaptics)
        {
            if(openDevice() && hasDeviceHandle)
            {
                if(currentPlayer != null)
                    jniResume(currentPlayer.getEffectHandle());
            }
        }
    }

    private boolean openDevice()
    {
        if (!hasImmersionHaptics)
        {
            return false;
        }

        // The native open runs only while no handle is held; Main.instance supplies the Context.
        if(!hasDeviceHandle)
            hasDeviceHandle = jniOpenDevice(Main.instance);

        return hasDeviceHandle;
    }

    private void closeDevice()
    {
        if(hasImmersionHaptics)
        {
            jniCloseDevice();
            hasDeviceHandle = false;
        }
    }
}

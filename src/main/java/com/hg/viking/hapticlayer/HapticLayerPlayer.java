/*
 * Holds one haptic effect request, consisting of its effect id, priority, fallback time and the
 * native handle that HapticLayer assigns, while play and stop forward to the HapticLayer
 * singleton. Because the constructor is private, instances come from createWithEffectId.
 */
package com.hg.viking.hapticlayer;

public class HapticLayerPlayer
{
    private int prioriy_;
    /**
     * Starts at 0 and is overwritten by HapticLayer each time the effect is played.
     */
    private int effectHandle_;
    private int effectId_;
    private float vibraFallbackTime_;

    public static HapticLayerPlayer createWithEffectId(int effectId, int priority, float vibraFallbackTime)
    {
        HapticLayerPlayer player = new HapticLayerPlayer();
        // initWithEffectId always returns true, so this factory never yields null.
        if (!player.initWithEffectId(effectId, priority, vibraFallbackTime))
            player = null;
        return player;
    }

    public boolean initWithEffectId(int _effectId, int _priority, float _vibraFallbackTime)
    {
        prioriy_ = _priority;
        effectId_ = _effectId;
        vibraFallbackTime_ = _vibraFallbackTime;

        return true;
    }

    public void play()
    {
        HapticLayer.sharedInstance().playEffect(this);
    }

    public void stop()
    {
        HapticLayer.sharedInstance().stop(this);
    }

    public int getPriority()
    {
        return prioriy_;
    }

    public int getEffectHandle()
    {
        return effectHandle_;
    }

    public void setEffectHandle(int handle)
    {
        effectHandle_ = handle;
    }

    public int getEffectId()
    {
        return effectId_;
    }


    public float getVibraFallbackTime()
    {
        return vibraFallbackTime_;
    }

    private HapticLayerPlayer ()
    {
    }
}

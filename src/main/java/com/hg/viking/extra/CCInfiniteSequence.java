/*
 * Runs a list of actions one after another on a single target, and finishes after the last one.
 * The factory retains every action and dealloc releases them. startWithTarget goes back to the
 * first action, step drives only the current action, and when that action finishes step starts the
 * next one with the leftover time. isDone turns true once the index passes the end.
 */
package com.hg.viking.extra;

import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CCInfiniteSequence extends CCAction
{
    public static CCInfiniteSequence actions(CCAction... actions)
    {
        CCInfiniteSequence sequence = NSObject.alloc(CCInfiniteSequence.class);
        sequence.initWithActions(actions);
        return sequence;
    }

    /**
     * Actions in run order; each one is retained for as long as this sequence lives.
     */
    protected List<CCAction>  actions;
    /**
     * Position of the running action; it equals actions.size() once every action has finished.
     */
    protected int             index;
    
    public void initWithActions(CCAction... actions)
    {
        super.init();
        this.actions = new ArrayList<>(Arrays.asList(actions));
        for (CCAction action : actions)
            action.retain();
    }

    @Override
    public void dealloc()
    {
        for (CCAction action : actions)
             action.release();
        actions.clear();
        super.dealloc();
    }

    @Override
    public void startWithTarget(NSObject aTarget)
    {
      super.startWithTarget(aTarget);
      index = 0;
      // Needs at least one action; an empty list throws IndexOutOfBoundsException at this get.
      actions.get(index).startWithTarget(aTarget);
    }
    
    @Override
    public void update(float time)
    {}

    @Override
    public void step(float dt)
    {
        CCAction current = actions.get(index);
        current.step(dt);
        // The index advances only when the current action is done, so isDone becomes true as soon
        // as the index reaches size.
        if (current.isDone() && (++index < actions.size())) {
            float diff = 0f;
            if (current instanceof CCActionInterval) {
                CCActionInterval interval = (CCActionInterval) current;
                // The next action's first step gets the overshoot, elapsed - duration. For
                // example, 1.08 - 1.0 gives 0.08. Actions that are not intervals pass 0.
                diff = interval.elapsed() - interval.duration();
            }
            CCAction next = actions.get(index);
            next.startWithTarget(target());
            next.step(diff);
        }
    }
    
    @Override
    public boolean isDone()
    {
        return index >= actions.size();
    }
    
    
    
}

/*
 * Base class for on-screen touch controls in the game scene, holding the Ingame/GameOver state, an
 * enabled flag and a hit test on button sprites. Touch callbacks and fadeButtons do nothing here,
 * and GamepadControls overrides them. In buttonTouchDistance, a touch inside a button's bounds
 * widened by 10% of its width on each side counts as a hit. A hit triggers scale feedback and
 * returns the distance to the button's centre, while a miss returns -1.
 */
package com.hg.viking.input;

import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.support.CGPointExtension;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.viking.Globals;
import com.hg.viking.scenes.GameScene;

public class Controls
{
    public enum State
    {
        Ingame,
        GameOver
    }


    protected GameScene gameScene;
    /**
     * Null until setState or a subclass init assigns it; while it is not Ingame, every button test
     * misses.
     */
    protected State state;
    protected boolean keypadActive = true;

    public boolean buttonsShowed;
    /**
     * Reset to 0 on each button hit; nothing in this class advances it.
     */
    public float timeWithoutTouch = 0;

	
	public Controls()
	{
	}

    public State getState()
    {
        return state;
    }

    public void init(CCNode base, GameScene gs)
    {
        gameScene = gs;
    }

    public void fadeButtons(float time, int opacity)
    {

    }

    public void fadeOutButtons()
    {
        if(Globals.showTouchPad)
        {
            buttonsShowed = false;
            fadeButtons(0.5f, 100);
        }
    }

    public void fadeInButtons()
    {
        if(Globals.showTouchPad)
        {
            buttonsShowed = true;
            fadeButtons(0.5f, 200);
        }
    }

	public boolean ccTouchBegan(UITouch event, float positionX, float positionY)
	{
		return false;
	}

	public void ccTouchMoved(UITouch event)
	{

	}

	public boolean ccTouchEnded(UITouch event)
	{
		return false;
    }

    public float buttonTouchDistance( float positionX, float positionY, CCSprite button)
    {
        float distance = -1;

        if(keypadActive && state == State.Ingame)
            {
            // The margin is applied on all four sides but is derived from width only; e.g. a
            // 100x60 button accepts touches over a 120x80 area.
            float tl = button.contentSize().width * 0.1f; // touch larger

            // Converts the anchor-based position to the left and bottom edges; e.g. anchor 0.5,
            // width 100 at x 200 gives a left edge at 150.
            float buttonLeft   = button.position.x - (button.contentSize().width) * button.anchorPoint().x;
            float buttonBottom = button.position.y - (button.contentSize().height) * button.anchorPoint().y;

		    if(positionX >= buttonLeft - tl && positionX <= buttonLeft + button.contentSize().width + tl)
                {
			    if (	positionY >= buttonBottom - tl && positionY <= buttonBottom + button.contentSize().height + tl)
                    {
                        if(buttonsShowed)
                        {
                            // The first hit while buttons are shown dims them through
                            // fadeOutButtons.
                            fadeOutButtons();
                        }

                        timeWithoutTouch = 0;

				        touchedFeedback(button);

				        // The centre distance lets callers choose the nearer of two overlapping
				        // buttons; a touch at the exact centre gives 0, which is still distinct
				        // from the -1 miss value.
				        distance = Math.abs(CGPointExtension.ccpDistance(CGPointExtension.ccp(buttonLeft + (button.contentSize().width/2.f), buttonBottom + (button.contentSize().height/2.f)),
														                  CGPointExtension.ccp(positionX, positionY)));
                    }
                }
            }
        return distance;
    }

	public boolean isButtonTouched(float positionX, float positionY, CCSprite button)
	{
        return buttonTouchDistance(positionX,positionY,button) != -1;
    }


	public void touchedFeedback( CCSprite button )
	{
		// Only a button at rest scale 1.0 starts the grow-to-1.2 animation; the immediate 1.01
		// makes a repeated touch during that animation skip this branch.
		if(button.scale() == 1.0f)
        {
			button.setScale(1.01f);
            button.runAction(CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, 1.2f));
        }
	}

	public void releasedFeedback( CCSprite button, boolean checkScaling )
	{
        // With checkScaling set, only a button that has finished growing to exactly 1.2 is shrunk
        // back.
        if(!checkScaling || button.scale() == 1.2f)
        {
            button.runAction(CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, 1f));
        }
	}

    /**
     * Unlike setKeypadStatus, this changes no button opacity.
     */
    public void setEnabled(boolean enabled)
    {
        keypadActive = enabled;
    }

    public void setKeypadStatus(boolean on)
    {
        if(on)
        {
            keypadActive = true;
            fadeInButtons();
        }
        else
        {
            keypadActive = false;
            // Hides the buttons almost at once by fading them to opacity 0.
            fadeButtons(0.1f, 0);
        }
    }

    public void setState(State state)
    {
        this.state = state;
    }

}

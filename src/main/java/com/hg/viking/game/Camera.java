/*
 * Produces a smoothed camera point that follows the player sprite. update builds a goal from the
 * sprite position, shifted by a velocity lead and by the accelerometer offsets, and eases current
 * toward it. checkPosition clamps a proposed position to the playfield's screen width. The
 * constructor needs playfield.getPlayer() to be non-null, because it runs update at once.
 */
package com.hg.viking.game;

import static com.hg.android.CoreGraphics.CGGeometry.CGPointMake;
import static com.hg.android.CoreGraphics.CGGeometry.CGPointZero;
import static com.hg.android.cocos2d.support.CGPointExtension.ccp;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCNode;
import com.hg.viking.Globals;

public class Camera {

	public enum eCameraState { csFollowPlayer }
	
	final float TIME_CHANGE_ACCEL = 10.0f;
	
	/**
	 * Each filter step keeps 97% of current and adds 3% of goal. With current.x 0 and goal.x 100,
	 * one step gives 3 and a second gives 5.91.
	 */
	public static final float CAMERA_FILTER = 0.97f;
	Playfield playfield;

	/**
	 * The lead in screen units. During Idle, walking, balancing, grab and DoubleJump states it is
	 * reset to 0; in any other state it keeps the largest magnitude seen.
	 */
	float prevX;
	float prevY;
	CGPoint current;
	CGPoint goal;
	float lead;
	eCameraState state;
	CGPoint start;
	float duration;
	float time;
	float timeChangeAccel = TIME_CHANGE_ACCEL;
	float accelCameraHorizontalOffset;
	float accelCameraVerticalOffset;
	float curAcclValueZ;
	float zeroAcclValueZ;
	float targetAcclValueZ;

	public Camera(Playfield pf)
	{
		playfield = pf;
		prevX = 0;
		prevY = 0;
		this.setCurrent(ccp(playfield.map2screenX(playfield.getWidth())/2 - Globals.getScreenW2(), 0));

		this.setGoal(CGPointZero);
		this.setState(eCameraState.csFollowPlayer);
		curAcclValueZ = 0.0f;
		zeroAcclValueZ = 0.0f;
		targetAcclValueZ = 0.0f;
		// Computes a goal from the player sprite, then snaps current onto it so the first frame
		// does not ease in from the start point.
		update(0.1f);
		this.current.x = goal.x;
		this.current.y = goal.y;
	}

	public CGPoint current() {
		return current;
	}
	public void setCurrent(CGPoint current) {
		this.current = current;
	}
	public CGPoint goal() {
		return goal;
	}
	public void setGoal(CGPoint goal) {
		this.goal = goal;
	}
	public float lead() {
		return lead;
	}
	public void setState(eCameraState state) {
		switch(state)
		{
		case csFollowPlayer:
			break;
		}
		this.state = state;
	}
	public eCameraState state() {
		return state;
	}
	public void setAccelerometerAttributes(double cameraHorizontalOffset, double cameraVerticalOffset){
		this.accelCameraHorizontalOffset = (float) cameraHorizontalOffset;
		this.accelCameraVerticalOffset = (float) cameraVerticalOffset;
	}
	
	 public void update(float dt)
	 {
		 // dt is not used; the filter step runs twice per call, so the easing speed depends on how
		 // often update is called.
		 for(int i=0; i<2; i++) {
			 switch(state)
			 {
			 case csFollowPlayer:
				 {
					 Player pl = playfield.getPlayer();
					 CCNode spr = pl.getSprite();
					 switch(playfield.getPlayer().getState())
					 {
					 case Idle:
					 case IdleDeep:
					 case Balancing:
					 case Walking:
					 case GrabUp:
					 case GrabDown:
					 case GrabSide:
					 case DoubleJump:
						 prevX=0;
                         prevY=0;
                         break;
                     default:
                    	 float vx = playfield.map2screenX(pl.getVx());
                			if(Math.abs(prevX) < Math.abs(vx))
                				prevX = vx;
                			float vy = playfield.map2screenY(pl.getVy());
                 			if(playfield.getPlayer().getState() == GameObject.State.Falling){
                				// Falling speed is exaggerated 3.5 times, so the camera leads
                				// further below a falling player.
                				vy *= 3.5f;
                				
                			}
                			if(Math.abs(prevY) < Math.abs(vy))
                				prevY = vy;
                     	break;
                }
        			// Limits the lead to 60% of the screen size, for example ±480 on an 800-wide
        			// screen.
        			float maxVelX = Globals.getScreenW() * 0.6f;
        			float maxVelY = Globals.getScreenH() * 0.6f;
        			if(prevX>maxVelX) prevX = maxVelX;
        			if(prevX<-maxVelX) prevX = -maxVelX;
        			if(prevY>maxVelY) prevY = maxVelY;
        			if(prevY<-maxVelY) prevY = -maxVelY;
        			// x aims at the sprite's x minus half its width, and y at the sprite's y plus
        			// its full height, each plus the lead and minus the accelerometer offset.
        			goal = CGPointMake(spr.position.x - spr.contentSize().width *0.5f + prevX - accelCameraHorizontalOffset,
        					spr.position.y + spr.contentSize().height + prevY - accelCameraVerticalOffset);
        			current = CGPointMake((current.x * CAMERA_FILTER) + (goal.x * (1-CAMERA_FILTER)), (current.y *CAMERA_FILTER) + (goal.y * (1-CAMERA_FILTER)));
				 } break;
			 default:
				 break;
			 }
		 }
	 }
	 
	 public float x() {
		return current.x;
	}
	 public float y() {
			return current.y;
	}
	 
	 /**
	  * Modifies and returns the point it is given. For a 2000-wide playfield on an 800 screen with
	  * zero offset, x is clamped to the range -1200 to 0. The y value has only an upper bound.
	  */
	 public CGPoint checkPosition(CGPoint cam_centered) {
		 final float x = playfield.map2screenX(playfield.getWidth());
		 if (Globals.getScreenW() < x)
		 {
			 if (cam_centered.x > -this.accelCameraHorizontalOffset){
				 cam_centered.x = -this.accelCameraHorizontalOffset;
			 }
			 else if (cam_centered.x < -x+Globals.getScreenW() + -this.accelCameraHorizontalOffset) {
				 cam_centered.x = -x+Globals.getScreenW() + -this.accelCameraHorizontalOffset; 
			 }
		 } else {
			 cam_centered.x = (Globals.getScreenW() - x) / 2.0f; // playfield narrower than the screen: center it
		 }
		if (cam_centered.y > -this.accelCameraVerticalOffset){
			cam_centered.y = -this.accelCameraVerticalOffset;
		}
		return cam_centered;
	 }
}

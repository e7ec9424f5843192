/*
 * Interval actions that move a node's camera. The base action saves the camera's center, eye and
 * up vectors when started, and copy duplicates them. CCOrbitCamera moves the eye over a sphere
 * around the saved center. It must be initialized with a duration first; start then fills any NaN
 * radius or angle from the camera's current position and converts the start angles to radians.
 * Each update interpolates the radius and both angles by progress and sets the eye. reverse wraps
 * the action in CCReverseTime.
 */
package com.hg.android.cocos2d;

import com.hg.android.CoreTypes.NSCopying;
import com.hg.android.CoreTypes.NSObject;

/**
 * Base class for actions that modify the camera of a node.
 */
public class CCCameraAction extends CCIntervalAction implements NSCopying {

	float[] centerOrig;
	float[] eyeOrig;
	float[] upOrig;

	public CCCameraAction() {
		centerOrig = new float[3];
		eyeOrig = new float[3];
		upOrig = new float[3];
	}
	
	/*
	 * When the action is started, it saves the camera's current up,
	 * center and eye vectors.
	 */
	
	@Override
	public void startWithTarget( NSObject aTarget ) {
		// The superclass sets target, which the camera lookup below needs, so this call must come
		// first.
		super.startWithTarget( aTarget );
		CCCamera camera = ( (CCNode) target ).camera();
		camera.center( centerOrig );
		camera.eye( eyeOrig );
		camera.up( upOrig );
	}
	
	@Override
	public CCIntervalAction reverse() {
		return CCIntervalAction.CCReverseTime.actionWithAction( this );
	}

	@Override
	protected void copy(Object pZone)
	{
		// Copies values into this object's own arrays, so the two actions never share camera
		// snapshots.
		CCCameraAction in = (CCCameraAction) pZone;
		super.copy( in );
		centerOrig[0] = in.centerOrig[0];
		centerOrig[1] = in.centerOrig[1];
		centerOrig[2] = in.centerOrig[2];
	
		eyeOrig[0] = in.eyeOrig[0];
		eyeOrig[1] = in.eyeOrig[1];
		eyeOrig[2] = in.eyeOrig[2];
	
		upOrig[0] = in.upOrig[0];
		upOrig[1] = in.upOrig[1];
		upOrig[2] = in.upOrig[2];
	}

	public static class CCOrbitCamera extends CCCameraAction implements NSCopying {

		/** radius of the orbit */
		float radius;
		float deltaRadius;
		/** degrees; this is the rotation about the Z axis */
		float angleZ;
		/** degrees; rotation delta about the Z axis over the whole orbit */
		float deltaAngleZ;
		/** degrees; this is the rotation about the X axis */
		float angleX;
		float deltaAngleX;

		/** radians; angleZ converted */
		float radZ;
		/** radians; deltaAngleZ converted */
		float radDeltaZ;
		/** radians; angleX converted */
		float radX;
		/** radians; deltaAngleX converted */
		float radDeltaX;

		@Override
		public	void update(float dt) {
			// The radius is in units of CCCamera.getZEye(), matching the division in
			// sphericalRadius. With progress 0, radius 1 and za 0, the eye ends up at center plus
			// (0, 0, ZEye).
			float r = ( radius + deltaRadius * dt ) * CCCamera.getZEye();
			float za = radZ + radDeltaZ * dt;
			float xa = radX + radDeltaX * dt;
			// za is the polar angle from +Z and xa the azimuth in the XY plane.
			float eyeX = (float) (Math.sin( za ) * Math.cos( xa ) * r + centerOrig[0]);
			float eyeY = (float) (Math.sin( za ) * Math.sin( xa ) * r + centerOrig[1]);
			float eyeZ = (float) (Math.cos( za ) * r + centerOrig[2]);

			( (CCNode) target ).camera().setEye( eyeX, eyeY, eyeZ );
		}
		
		public void initWithDuration(float t, float r, float dr, float z, float dz, float x, float dx) {
			super.initWithDuration( t );
			this.radius = r;
			this.deltaRadius = dr;
			this.angleZ = z;
			this.deltaAngleZ = dz;
			this.angleX = x;
			this.deltaAngleX = dx;
			// Only the deltas are converted here; start angles may still be NaN until
			// startWithTarget fills them.
			radDeltaZ = CCMacros.CC_DEGREES_TO_RADIANS( dz );
			radDeltaX = CCMacros.CC_DEGREES_TO_RADIANS( dx );
		}

		/**
		 * Unset (NaN) radius and angles are taken from the camera's current
		 * spherical coordinates.
		 */
		@Override
		public void startWithTarget(NSObject aTarget) {
			super.startWithTarget( aTarget );

			float[] rxyz = new float[3];
			sphericalRadius(rxyz);
			
			if( Float.isNaN( radius ) ) {
				radius = rxyz[0];
			}
			if( Float.isNaN( angleZ ) ) {
				angleZ = CCMacros.CC_RADIANS_TO_DEGREES( rxyz[1] );
			}
			if( Float.isNaN( angleX ) ) {
				angleX = CCMacros.CC_RADIANS_TO_DEGREES( rxyz[2] );
			}
			
			radZ = CCMacros.CC_DEGREES_TO_RADIANS( angleZ );
			radX = CCMacros.CC_DEGREES_TO_RADIANS( angleX );
		}

		/**
		 * Writes the radius divided by ZEye, the polar angle acos(z/r), and the azimuth asin(y/s),
		 * which becomes π minus that when x is negative. Zero lengths become Float.MIN_VALUE to
		 * avoid dividing by zero. For example, an eye offset of (0, 0, ZEye) yields radius 1 and
		 * both angles 0.
		 */
		public void sphericalRadius( float[] rxyzValues) {
			
			float[] e  = new float[3];
			float[] c  = new float[3];
			
			CCCamera camera = ( (CCNode) target ).camera();
			
			camera.eye(e);
			camera.center(c);
			
			float eyex = e[0] - c[0];
			float eyey = e[1] - c[1];
			float eyez = e[2] - c[2];
	
			float r =(float) Math.sqrt( Math.pow(eyex, 2) + Math.pow(eyey, 2) + Math.pow(eyez, 2) );
			float s = (float) Math.sqrt( Math.pow(eyex, 2) + Math.pow(eyey, 2) );
			
			if( s == 0.0f )
				s = Float.MIN_VALUE;
			
			if( r == 0.0f )
				r = Float.MIN_VALUE;
			
			rxyzValues[1] = (float) Math.acos( eyez/r );
			if( eyex < 0 )
				rxyzValues[2] = (float) ( Math.PI - Math.asin( eyey/s ) );
			else
				rxyzValues[2] = (float) Math.asin( eyey/s );
			rxyzValues[0] = r / CCCamera.getZEye();
		}

		public static CCOrbitCamera actionWithDuration(float t, float r, float dr, float z, float dz,
				float x, float dx) {
			CCOrbitCamera a = new CCOrbitCamera();
			a.initWithDuration( t, r, dr, z, dz, x, dx );
			return a;
		}
		
		@Override
		protected void copy(Object pZone)
		{
			CCOrbitCamera in = (CCOrbitCamera) pZone;
			super.copy( in );
			radius = in.radius;
			deltaRadius = in.deltaRadius;
		
			angleZ = in.angleZ;
			deltaAngleZ = in.deltaAngleZ;
		
			angleX = in.angleX;
			deltaAngleX = in.deltaAngleX;
		
			// The radian start angles are copied too, so a copy of a started action keeps the
			// resolved angles.
			radZ = in.radZ;
			radDeltaZ = in.radDeltaZ;
			radX = in.radX;
			radDeltaX = in.radDeltaX;
		}
	}
}

/*
 * Base for transitions that show two scenes at once: initWithDuration captures the director's
 * running scene as the one to leave, onEnter and onExit drive both scenes' lifecycles, draw visits
 * the old scene before the new one, and finish resets both scenes and makes the director run the
 * new one.
 */
package com.hg.android.cocos2d;

/**
 * Scene transitions.
 */
public class CCTransition {

	/**
	 * Shows the running scene (outScene_) going and a new one (inScene_) coming over duration_.
	 * The director hands it the running scene without exiting it; the transition enters the new
	 * scene at once and draws both. finish() asks the director for the new scene, and when the
	 * transition exits, the old scene exits too and the new one is told its entry has finished.
	 */
	public static class CCTransitionScene extends CCScene {
		protected float duration_;
		protected CCScene inScene_;
		protected CCScene outScene_;

		public void initWithDuration(float t, CCScene scene) {
			init();
			duration_ = t;
			inScene_ = scene;
			// Taken at init, so the director must still be running the old scene when this is
			// called.
			outScene_ = CCDirector.sharedDirector().runningScene();
		}

		/** The two scenes first (the old below the new), then this node's own children. */
		public void draw() {
			outScene_.visit();
			inScene_.visit();
		}

		public void onEnter() {
			super.onEnter();
			inScene_.onEnter();
		}

		public void onExit() {
			super.onExit();
			outScene_.onExit();
			outScene_.setVisible(true);
			inScene_.onEnterTransitionDidFinish();
		}

		public void cleanup() {
			super.cleanup();
			outScene_.cleanup();
		}

		public void hideOutShowIn() {
			inScene_.setVisible(true);
			outScene_.setVisible(false);
		}

		/** Both scenes back to their plain state; the new one runs from the next frame. */
		public void finish() {
			// Subclasses animate position, scale and rotation, so all three are reset on both
			// scenes and no transform is left behind.
			for (CCScene s : new CCScene[] { inScene_, outScene_ }) {
				s.setPosition(0, 0);
				s.setScale(1);
				s.setRotation(0);
			}
			inScene_.setVisible(true);
			outScene_.setVisible(false);
			CCDirector.sharedDirector().replaceScene(inScene_);
		}
	}
}

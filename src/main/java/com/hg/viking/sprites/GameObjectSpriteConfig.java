/*
 * Loads per-theme animation and sound settings from a dictionary resource and turns them into
 * cocos2d actions. sharedInstance caches one config per resource id and theme type, and init reads
 * the list stored under the object's theme type. Every lookup uses only the first dictionary in
 * that list, keyed by action name, whose entries hold frames, soundfx, time, repeat_forever and
 * next_sequence. Frame and sound lists are cached per name, while getActionFor builds a fresh
 * action on every call.
 */
package com.hg.viking.sprites;

import android.content.Context;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.CoreTypes.NSDictionary;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCMacros;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.viking.game.GameObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class GameObjectSpriteConfig {

	/**
	 * Counts the action names in the first dictionary.
	 */
	public int geTypesCount() { return actionDictArray.get(0).getKeys().size(); }
	
	private static HashMap<String, GameObjectSpriteConfig> sharedInstances = new HashMap<String, GameObjectSpriteConfig>();
	
	/**
	 * synchronized guards the shared map. The key joins resource id and theme type, so resource 12
	 * with theme type T gives 12/T.
	 */
	public static synchronized GameObjectSpriteConfig sharedInstance(int resId, GameObject object) {
		String key = Integer.toString(resId) + '/' + object.getThemeType();
		GameObjectSpriteConfig config = sharedInstances.get(key);
		if (config == null) {
			config = new GameObjectSpriteConfig();
			config.init(resId, object);
			sharedInstances.put(key, config);
		}
		return config;
	}
	
	ArrayList<NSDictionary> actionDictArray;
	HashMap<String, ArrayList<String>> frames = new HashMap<String, ArrayList<String>>();
	HashMap<String, ArrayList<String>> sounds = new HashMap<String, ArrayList<String>>();
	
	public void init(int resId, GameObject object) {
		Context c = ResHandler.getContext();
		actionDictArray = new ArrayList<NSDictionary>();
		NSDictionary data = NSDictionary.dictionaryWithContentsOfFile(c, resId);
		actionDictArray = (ArrayList<NSDictionary>) data.objectForKey(object.getThemeType());
	}

	public ArrayList<String> getFramesFor(String actionName) {
		ArrayList<String> framelist;
		// Lists that are found are cached, but an unknown action is not, so it is looked up again
		// on each call and returns null.
		if( (framelist = frames.get(actionName)) == null ) {
			NSDictionary actionDict;
			if( (actionDict = (NSDictionary) actionDictArray.get(0).objectForKey(actionName)) != null ) {
				framelist = (ArrayList<String>) actionDict.objectForKey("frames");
				frames.put(actionName, framelist);
			}
		}
		return framelist;
	}
	
	public ArrayList<String> getSoundsFor(String actionName) {
		ArrayList<String> soundlist;
		if( (soundlist = sounds.get(actionName)) == null ) {
			NSDictionary actionDict;
			if( (actionDict = (NSDictionary) actionDictArray.get(0).objectForKey(actionName)) != null ) {
				soundlist = (ArrayList<String>) actionDict.objectForKey("soundfx");
				sounds.put(actionName, soundlist);
			}
		}
		return soundlist;
	}
	
	public String getFirstFrameFromAction(String actionName) {
		ArrayList<String> actionArray;
		// Unlike the getters above, this has no null check: the action must exist and have a
		// non-empty frames list.
		actionArray = (ArrayList<String>) ((NSDictionary) actionDictArray.get(0).objectForKey(actionName)).objectForKey("frames");
		return (actionArray.get(0));
	}

	public CCAction getActionFor( String actionName ) {
		
		NSDictionary actionDict = (NSDictionary) actionDictArray.get(0).objectForKey(actionName);
		if( actionDict == null ) {
			return null;
		}
		
		boolean isRepeatForever = actionDict.getBooleanValue("repeat_forever");
		final String nextSequence = actionDict.getStringValue("next_sequence");
		
		float time = actionDict.getFloatValue("time");
		// The dictionary's time is passed to the animation. Frames come from the shared sprite
		// frame cache, and the assert fires only when assertions are enabled.
		CCAnimation anim = CCAnimation.animationWithName(CCAnimation.class, actionName, time);
		
		ArrayList<String> frames = (ArrayList<String>) actionDict.objectForKey("frames");
		if( frames != null ) {
			for( String frame : frames ) {
				CCSpriteFrame f = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(frame);
				assert(f != null) : "missing frame: "+frame;
				anim.addFrame(f);
			}
		} else {
			// An action without frames yields null, the same as an unknown action.
			return null;
		}
		
		// repeat_forever wins over next_sequence; with neither set, the animation plays once.
		return 
			isRepeatForever ? 
				CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, anim, false))
			: 
				nextSequence != null ? 
					CCActionInterval.CCSequence.actions( 
							CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, anim, false), 
							new CCActionInstant() {
									@Override
									public void update(float dt) {
										// After the animation, the public no-argument method named
										// by next_sequence is invoked by reflection on the node
										// running the action. getMethod throws rather than
										// returning null when that method is missing, and any
										// failure is only logged.
										try {
											if( target_ != null ) {
												Method m;
												if( (m = target_.getClass().getMethod(nextSequence)) != null ) {
													m.invoke(target_);
												}
											}
										} catch (Exception e) {
											CCMacros.CCLOGERROR("Error in GameObjectSpriteConfig:CCInstantAction", e);
										}
									}
								} 
					)
				: 
					CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, anim, false);
		
	}

}

/*
 * Provides the game's achievement hooks: initLevel stores the level configuration and rules for
 * the getters, and every event method has an empty body, so calls here have no effect. Subclasses
 * override the events they track.
 */
package com.hg.viking.game;

import com.hg.viking.game.cubes.Runewords;
import com.hg.viking.game.cubes.Vase;

public class AchievementWatcher {

	private LevelConfiguration level;
	private Rules rules;

	/**
	 * Until this is called, both getters return null.
	 */
	public void initLevel(LevelConfiguration config, Rules rules) {
		this.level = config;
		this.rules = rules;
	}

	public LevelConfiguration getConfig() {
		return level;
	}

	public Rules getRules() {
		return rules;
	}
	
	public void onUpdate(float delta) {
	}

	public void onGameFinished(Playfield.State state, Statistics stats) {
	}

	public void onPlayerGrabbedObject(GameObject obj) {
	}

	public void onPlayerEnterState(Player player, GameObject.State state, GameObject.State prevState) {
	}

	public void onPlayerLeaveState(Player player, GameObject.State state, GameObject.State nextState) {
	}

	public void onObjectDropped(GameObject obj, boolean caught) {
	}

	public void onRuneActionStarts(Runewords.RuneWord word) {
	}

	public void onObjectDestroyedOnLevelEnd(GameObject obj) {
	}

	public void onVaseDestroyed(Vase vase) {
	}

}

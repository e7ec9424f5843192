package com.hg.viking.scenes;

import com.hg.android.cocos2d.CCLayer;

/** The layer the camera follows; it hosts the sprites of the playfield. */
public class PlayfieldLayer extends CCLayer {
}

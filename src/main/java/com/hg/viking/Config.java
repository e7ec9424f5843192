package com.hg.viking;

/**
 * Game configuration switches.
 */
public class Config {

	/** Quick-switch to "unlock all levels" */
	public static final boolean ALL_LEVELS_UNLOCKED = false;
	
    /** Debug mode switch */
	public static final boolean DEBUG_MODE = false;
	
	/** Small version switch */
	public static boolean SMALL_VERSION = false;
	
	/** HD version switch */
	public static boolean HD_VERSION = false;
	
	/** Low performance switch */
	public static boolean LOW_PERFORMANCE = false;
	
	/** Key control switch */
	public static boolean KEY_CONTROL = false;
	
	/** Xperia Play control switch */
	public static boolean XPERIA_PLAY_CONTROL = false;
	
	/** Pointer move distance */
	public static int POINTER_MOVE_DISTANCE = 40;
	
	/** The identifier of the "unlock all levels" in-app purchase */
	public static final String INAPP_PURCHASE_UNLOCK_ALL_LEVELS = "unlock_all_levels";

	/** The identifier of the "remove ads" in-app purchase */
	public static final String INAPP_PURCHASE_REMOVE_ADS = "remove_ads";
	
	/** Advertising */
	public static final boolean ADMOB = true;
	/**
	 * These are final compile-time constants, so Java inlines them into the classes that use them.
	 * Changing one requires recompiling those classes, unlike the non-final switches above.
	 */
	public static final boolean ADMOB_INTERSTITIALS = false;
	public static final float AD_WIDTH = 320.0f;
	public static final float AD_HEIGHT = 48.0f;
	public static final boolean FREE_VERSION = true;
}

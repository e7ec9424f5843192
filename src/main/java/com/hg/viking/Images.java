/*
 * Asset paths for the game's textures, grouped into shared game sheets, per-scenario sheets and UI
 * sheets. ImagesLoader derives each frame description by replacing ".png" with ".plist", so every
 * path it loads needs a matching .plist file beside it.
 */
package com.hg.viking;

public class Images {

	public static final String bg = "images/game/bg.png";
	public static final String fx = "images/game/fx.png";
	public static final String player = "images/game/player.png";
	public static final String runes = "images/game/runes.png";

	/**
	 * Valhalla has background sheets but no crate sheet, which is why endless mode pairs the
	 * homelands crates with the Valhalla backgrounds.
	 */
	public static class scenarios {
		public static final class egypt {
			public static final String bg01 = "images/scenarios/egypt/egypt_bg01.png";
			public static final String bg02 = "images/scenarios/egypt/egypt_bg02.png";
			public static final String bg03 = "images/scenarios/egypt/egypt_bg03.png";
			public static final String boxes = "images/scenarios/egypt/boxes.png";
			public static final String intro = "images/scenarios/egypt/egypt_intro.png";
		}

		public static final class homelands {
			public static final String bg01 = "images/scenarios/homelands/bg01.png";
			public static final String bg02 = "images/scenarios/homelands/bg02.png";
			public static final String bg03 = "images/scenarios/homelands/bg03.png";
			public static final String boxes = "images/scenarios/homelands/boxes.png";
			public static final String intro = "images/scenarios/homelands/intro.png";
			/**
			 * The homelands intro and outro images are not among the sheets ImagesLoader loads.
			 */
			public static final String outro = "images/scenarios/homelands/episode_end_01.png";
		}

        public static final class valhalla {
        	public static final String bg01 = "images/scenarios/valhalla/bg01.png";
			public static final String bg02 = "images/scenarios/valhalla/bg02.png";
			public static final String bg03 = "images/scenarios/valhalla/bg03.png";
        }
	}

	public static class ui {
		public static final String bluestacks = "images/ui/bluestacks.png";
		public static final String buttons = "images/ui/buttons.png";
		public static final String menu = "images/ui/menu.png";
		public static final String textboxes = "images/ui/textboxes.png";
		public static final String mainmenu01 = "images/ui/mainmenu_01.png";
		public static final String mainmenu02 = "images/ui/mainmenu_02.png";
	}

	/**
	 * The score font image sits outside the game and ui groups.
	 */
	public static final String scorefont = "fonts/scorefont.png";
}

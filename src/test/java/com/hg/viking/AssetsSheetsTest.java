/*
 * Loads groups of sprite sheets into the shared frame and texture caches and asserts that every
 * frame name the scenes and the theme data use resolves to a frame whose pixel rectangle lies
 * inside its texture. load empties both caches before adding its sheets, and add stacks more
 * sheets on top, so each check sees exactly the sets loaded since the last load. setUp must run
 * ResHandler.setup first, because themeFrames looks up raw resources through it. A last test only
 * opens single images and a font from the assets and reads their size or first byte.
 */
package com.hg.viking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.CoreTypes.NSDictionary;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTexture2D;
import com.hg.android.cocos2d.CCTextureCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The sprite sheets in the assets, loaded in the sets that ImagesLoader and the scenes put in the
 * frame cache: each frame the code or the theme data asks for is in a sheet of that set and inside
 * its texture.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetsSheetsTest {

	/**
	 * The sheets the menu scenes load together. add turns each entry into its plist name by
	 * replacing ".png", so each name must contain that suffix.
	 */
	static final String[] MENU = { Images.ui.buttons, Images.ui.menu, Images.ui.mainmenu01, Images.ui.mainmenu02,
			Images.ui.textboxes };
	/**
	 * Sheets shared by every game mode. The game test joins them with one scenario's boxes sheet
	 * and three background sheets.
	 */
	static final String[] GAME = { Images.player, Images.fx, Images.runes, Images.ui.buttons, Images.bg,
			Images.ui.textboxes };
	/**
	 * Background sheets of one scenario, stacked onto the menu or game set.
	 */
	static final String[] HOMELANDS_BG = { Images.scenarios.homelands.bg01, Images.scenarios.homelands.bg02,
			Images.scenarios.homelands.bg03 };
	static final String[] VALHALLA_BG = { Images.scenarios.valhalla.bg01, Images.scenarios.valhalla.bg02,
			Images.scenarios.valhalla.bg03 };
	static final String[] EGYPT_BG = { Images.scenarios.egypt.bg01, Images.scenarios.egypt.bg02,
			Images.scenarios.egypt.bg03 };

	/**
	 * Frame names that both the homelands and valhalla background sheets must provide. Egypt's
	 * sheets use the prefixed names in EGYPT_BG_FRAMES instead.
	 */
	static final String[] BG = { "bg_01.png", "bg_01b.png", "sky_01.png" };
	static final String[] EGYPT_BG_FRAMES = { "egypt_bg_01.png", "egypt_bg_01b.png", "egypt_sky_01.png" };
	/**
	 * Each name plus "_data" must be a raw resource, read by themeFrames as a dictionary of types.
	 */
	static final String[] THEME_FILES = { "player", "runestone", "obelisk", "obelisk_tip", "vase", "ofbox", "rock",
			"chest", "barrel", "ham", "fish", "sheep", "diamond", "hippo", "statue", "mummy", "scarab" };
	/**
	 * Types kept only in mode 2. Types in HOMELANDS_TYPES are dropped in mode 2, and types in
	 * neither list are kept in every mode.
	 */
	static final List<String> EGYPT_TYPES = Arrays.asList("Diamond", "Hippo", "Statue", "Mummy", "Scarab", "Obelisk",
			"ObeliskTip", "Vase");
	static final List<String> HOMELANDS_TYPES = Arrays.asList("Chest", "Barrel", "Sheep");

	Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// Must come before any ResHandler.getResID call, which themeFrames makes.
		ResHandler.setup(context, context.getPackageName());
	}

	@Test
	public void menuScenesFindTheirFrames() {
		load(MENU);
		// Each seq call expands to numbered names from 00 upward, so seq("menu_sail_%02d.png", 3)
		// asks for menu_sail_00.png to menu_sail_02.png.
		check(seq("menu_wave_%02d.png", 6), seq("menu_sail_%02d.png", 3), seq("menu_vikings_%02d.png", 6),
				names("menu_paper.png", "menu_logo.png", "menu_ship.png", "icon_fb.png", "sel_bg_sky.png",
						"sel_cloud_01.png", "sel_cloud_02.png", "sel_bg_ship.png", "sel_fg_viking_lft.png",
						"sel_fg_viking_rt.png", "episode_01.png", "episode_02.png", "valhalla_01.png",
						"new_hammer.png", "new_shine.png", "sel_bg_cloud.png", "sel_fg_valkyrie_lft.png",
						"sel_fg_odin_rt.png", "special_mode_01.png", "lvl_paper.png", "lvl_locked.png",
						"lvl_star.png", "scroll_pos_00.png", "scroll_pos_01.png", "cursor.png", "but_menu.png"));
		// LevelScene and VallhallaScene add their scenario backgrounds on top of the menu set
		add(HOMELANDS_BG);
		check(names(BG));
		// Resets to the bare menu set so the valhalla backgrounds are checked without the
		// homelands sheets still loaded.
		load(MENU);
		add(VALHALLA_BG);
		check(names(BG));
		// Added on top of menu and valhalla. Checking the egypt names here proves the egypt sheets
		// hold their own prefixed frames, since the plain BG names would still resolve from
		// valhalla.
		add(EGYPT_BG);
		check(names(EGYPT_BG_FRAMES));
		// HelpScene's fallback loads buttons and menu alone; HintScene in low performance menu alone
		load(Images.ui.buttons, Images.ui.menu);
		check(names("sel_bg_sky.png", "scroll_pos_00.png", "scroll_pos_01.png"));
		load(Images.ui.menu);
		check(names("sel_bg_sky.png"));
		// IntroScene adds its campaign's intro sheet, BluestacksScene its own
		load(Images.scenarios.homelands.intro, Images.scenarios.egypt.intro, Images.ui.bluestacks);
		check(names("intro_01.png", "intro_02.png", "egypt_intro_01.png", "egypt_intro_02.png",
				"HappyVikings_withoutButtons.png", "HappyVikings_128x_177y_AppleButton.png",
				"HappyVikings_128x_41y_GoogleButton.png"));
	}

	/** The game set for endless mode, campaign 1 and campaign 2, each with the theme frames of its objects. */
	@Test
	public void gameSetsFindEffectHudAndThemeFrames() {
		// Index 0 is endless mode, with the homelands boxes and the valhalla backgrounds. Index 1
		// is homelands with its own backgrounds, and index 2 is egypt with its boxes and
		// backgrounds.
		String[][] scenario = { concat(new String[] { Images.scenarios.homelands.boxes }, VALHALLA_BG),
				concat(new String[] { Images.scenarios.homelands.boxes }, HOMELANDS_BG),
				concat(new String[] { Images.scenarios.egypt.boxes }, EGYPT_BG) };
		for (int mode = 0; mode < 3; mode++) {
			// load clears the caches, so each mode starts from an empty cache and a frame left
			// over from the previous mode cannot pass.
			load(concat(GAME, scenario[mode]));
			// Only mode 2 uses egypt backgrounds, so only it expects the prefixed background
			// names.
			check(names(mode == 2 ? EGYPT_BG_FRAMES : BG), seq("remaining_%02d.png", 6),
					seq("new_highscore_%02d.png", 6), seq("end_star_fx_%02d.png", 8), seq("odin_score_%02d.png", 4),
					seq("noobstar_%02d.png", 6), seq("gold_raising_%02d.png", 5), seq("gold_glitter_%02d.png", 4),
					seq("chain_%02d.png", 7), seq("combo_%02d.png", 4), seq("rfx-freya_%02d.png", 6),
					seq("rfx-loki_%02d.png", 5), seq("rfx-thor_%02d.png", 5), seq("rfx-droid_%02d.png", 7),
					seq("rfx-odin_%02d.png", 4), seq("beaten_%02d.png", 4), seq("rune_fx_%02d.png", 5),
					seq("disappear_%02d.png", 7), seq("disappear_%02d_m.png", 8), seq("disappear_%02d_l.png", 7),
					seq("popp_%02d.png", 6), seq("impact_%02d.png", 7), seq("impact_g_%02d.png", 7),
					seq("dj_fx_%02d.png", 3), seq("odin_cubes_%02d.png", 6), seq("run_in_gold_%02d.png", 5),
					seq("onfire_%02d.png", 6),
					names("mast_01.png", "ship_01.png", "end_paper.png", "end_line.png", "but_retry.png",
							"but_next.png", "but_menu.png", "but_play.png", "textbox_01.png", "cursor.png",
							"valkyrie_00.png", "end_star_0.png", "end_star_1.png", "end_star_fill.png",
							"pad_lft.png", "pad_rt.png", "pad_pickup.png", "pad_jump.png", "count_3.png",
							"count_2.png", "count_1.png", "count_go.png", "goldfloor_01.png", "goldfloor_02.png",
							"gold_hill_01.png", "godlike.png", "shadow_00.png"),
					themeFrames(mode));
		}
	}

	@Test
	public void singleImagesAndFontsOpen() throws IOException {
		for (String hint : names("hint_run_n_combo", "hint_jump_n_pickup", "hint_doublej_n_pickside",
				"hint_god_runes", "hint_vases", "hint_obelisks", "hint_endless"))
			assertTrue(hint, size("images/hints/" + hint + ".png")[0] > 0);
		assertTrue(size(Images.scenarios.homelands.outro)[0] > 0);
		// CCLabelAtlas cells of 80x92 for '0'..'9', ':' and ';'
		int[] font = size(Images.scorefont);
		// Twelve cells of 80 pixels side by side give 960 pixels of width.
		assertEquals(12 * 80, font[0]);
		assertEquals(92, font[1]);
		InputStream ttf = context.getAssets().open("fonts/Slackey.ttf");
		// A non-negative first byte shows the font asset exists and is not empty.
		assertTrue(ttf.read() >= 0);
		ttf.close();
	}

	// The frames of every theme type that the mode spawns (0 endless, 1 homelands, 2 egypt).
	private List<String> themeFrames(int mode) {
		// Gathers every frame name across all theme files, in file order, keeping duplicates.
		List<String> frames = new ArrayList<String>();
		for (String file : THEME_FILES) {
			int id = ResHandler.getResID(file + "_data", "raw");
			// A zero id fails here with the missing file name, before the dictionary load is
			// attempted.
			assertTrue(file + "_data", id != 0);
			NSDictionary data = NSDictionary.dictionaryWithContentsOfFile(context, id);
			for (String type : data.getKeys()) {
				// The filter traced: "Hippo" in mode 0 is an egypt type and mode != 2, so it is
				// skipped. "Sheep" in mode 2 is a homelands type with mode == 2, so it is skipped.
				// "Sheep" in mode 1 is kept.
				if (EGYPT_TYPES.contains(type) ? mode != 2 : HOMELANDS_TYPES.contains(type) && mode == 2)
					continue;
				// The data layout is type, then an array whose first element maps each action to a
				// dictionary holding a "frames" array of names. Any other shape throws a
				// ClassCastException and fails the test.
				NSDictionary actions = (NSDictionary) ((ArrayList<?>) data.objectForKey(type)).get(0);
				for (String action : actions.getKeys())
					for (Object f : (ArrayList<?>) ((NSDictionary) actions.objectForKey(action)).objectForKey("frames"))
						frames.add((String) f);
			}
		}
		// Without this, an empty list would let check pass without testing anything.
		assertTrue(frames.size() > 0);
		return frames;
	}

	/**
	 * The caches are process-wide singletons, so this clears frames and textures left by earlier
	 * steps or tests. It then adds the sheets.
	 */
	private static void load(String... sheets) {
		CCSpriteFrameCache.sharedSpriteFrameCache().removeSpriteFrames();
		CCTextureCache.sharedTextureCache().removeAllTextures();
		add(sheets);
	}

	private static void add(String... sheets) {
		// "a.png" is read as the frames of "a.plist" over the texture of "a.png". Nothing is
		// cleared, so the frames join what is already cached.
		for (String sheet : sheets)
			CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile(sheet.replace(".png", ".plist"),
					CCTextureCache.sharedTextureCache().addImage(sheet));
	}

	@SafeVarargs
	private static void check(List<String>... lists) {
		for (List<String> list : lists)
			for (String name : list) {
				CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name);
				assertNotNull(name, frame);
				CGGeometry.CGRect r = frame.rectInPixels();
				CCTexture2D tex = frame.texture();
				// Width must exceed 2 and the rectangle must end inside the texture. For example,
				// origin x 1000 with width 30 on a 1024 wide texture reaches 1030 and fails.
				assertTrue(name, r.size.width > 2 && r.size.height > 0 && r.origin.x >= 0 && r.origin.y >= 0
						&& r.origin.x + r.size.width <= tex.pixelsWide()
						&& r.origin.y + r.size.height <= tex.pixelsHigh());
			}
	}

	private int[] size(String asset) throws IOException {
		BitmapFactory.Options o = new BitmapFactory.Options();
		// Only the image header is read, so outWidth and outHeight are filled without decoding the
		// pixels.
		o.inJustDecodeBounds = true;
		InputStream in = context.getAssets().open(asset);
		BitmapFactory.decodeStream(in, null, o);
		in.close();
		return new int[] { o.outWidth, o.outHeight };
	}

	/**
	 * Names for i from 0 to count - 1. A count of 0 gives an empty list.
	 */
	private static List<String> seq(String pattern, int count) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < count; i++)
			out.add(String.format(pattern, i));
		return out;
	}

	private static List<String> names(String... names) {
		// A fixed-size list backed by the array, which is enough since the callers only read it.
		return Arrays.asList(names);
	}

	/**
	 * The elements of a come first and then those of b, so {x} and {p, q} give {x, p, q}.
	 */
	private static String[] concat(String[] a, String[] b) {
		String[] out = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, out, a.length, b.length);
		return out;
	}
}

/*
 * Shows a full-screen debug dialog with device, screen and memory details, and lets level tuning
 * values and audio volumes be edited and stored in Globals and the "options" shared preferences.
 * The constructor builds the tabs, sizes the controls and attaches listeners. prepareValues fills
 * the controls from Globals and pauses the CCDirector, and onDismiss resumes it, so prepareValues
 * belongs before each show. The difficulty, variety and volume sliders change Globals as they are
 * dragged. The text fields and the volume preferences are applied only when OK runs updateValues,
 * after which the dialog is dismissed.
 */
package com.hg.viking.debug;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Debug;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCDirector;
import com.hg.viking.Globals;
import com.hg.viking.Main;
import com.hg.viking.R;

public class DebugMenu extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {

	/**
	 * Applies the dialog's fields and sliders when OK is pressed. A text field that holds no
	 * number keeps its current value.
	 */
	private void updateValues() {
		// Each text field is read only here, so typing has no effect until OK. If a field fails to
		// parse, the current value is kept: "abc" leaves spawnRate as it was, while "2,5" becomes
		// 2.5.
		EditText spawnRateText = (EditText)findViewById(R.id.spawnRateEdit);
		Globals.levelConfig.spawnRate = parseFloat(spawnRateText.getText().toString(), Globals.levelConfig.spawnRate);
		EditText fallingSpeedText = (EditText)findViewById(R.id.fallingSpeedEdit);
		Globals.levelConfig.fallingSpeed = parseFloat(fallingSpeedText.getText().toString(), Globals.levelConfig.fallingSpeed);
		EditText cratesText = (EditText)findViewById(R.id.cratesEdit);
		// Integers go through parseInt, so "20.0" is rejected and the old crate count stays, while
		// " 20 " is trimmed and accepted.
		Globals.levelConfig.numberOfCrates = parseInt(cratesText.getText().toString(), Globals.levelConfig.numberOfCrates);
		SharedPreferences mPrefs;
		SharedPreferences.Editor ed;
		Log.e("cc", "options: " + Globals.levelConfig.spawnRate);
		Log.e("cc", "options: " + Globals.levelConfig.fallingSpeed);
		Log.e("cc", "options: " + Globals.levelConfig.numberOfCrates);
		
		// Globals is updated first and all three values go out in one commit, so the file holds
		// exactly what was just applied.
		mPrefs = Main.instance.getSharedPreferences("options", Context.MODE_PRIVATE);
		ed = mPrefs.edit();
		ed.putFloat("spawnRate", Globals.levelConfig.spawnRate);
		ed.putFloat("fallingSpeed", Globals.levelConfig.fallingSpeed);
		ed.putFloat("numberOfCrates", Globals.levelConfig.numberOfCrates);
		ed.commit();
		
		// Progress 0..100 maps to volume 0..1, so 50 becomes 0.5. Music is switched on only when
		// its volume is above zero, and the last loop is replayed so the new level is heard.
		SeekBar seek = (SeekBar) findViewById(R.id.debug_sound_music_volume);
		if (seek != null) {
			Globals.audiobundle.setVolumeMusic(seek.getProgress()/100f);
			mPrefs = Main.instance.getSharedPreferences("options",
					Context.MODE_PRIVATE);
			ed = mPrefs.edit();
			ed.putFloat("volumeSfx", Globals.audiobundle.volumeSfx());
			ed.putFloat("volumeMusic", Globals.audiobundle.volumeMusic());
			ed.commit();
			Globals.audiobundle.setMusic(Globals.audiobundle.volumeMusic()>0);
			Globals.audiobundle.playLastLoop();
			Globals.soundTurned = true;
		}
		// Music was handled above, so the music flag is derived again here and the loop replayed
		// once more with both volumes set.
		seek = (SeekBar) findViewById(R.id.debug_sound_sfx_volume);
		if (seek != null) {
			Globals.audiobundle.setVolumeSfx(seek.getProgress()/100f);
			mPrefs = Main.instance.getSharedPreferences("options", Context.MODE_PRIVATE);
			ed = mPrefs.edit();
			ed.putFloat("volumeSfx", Globals.audiobundle.volumeSfx());
			ed.commit();
			Globals.audiobundle.setSfx(Globals.audiobundle.volumeSfx()>0);
			Globals.audiobundle.setMusic(Globals.audiobundle.volumeMusic()>0);
			Globals.audiobundle.playLastLoop();
			Globals.soundTurned = true;
		}
	}

	/**
	 * The director is paused first so the game stands still while the dialog is open.
	 */
	public void prepareValues() {
		CCDirector.sharedDirector().pause();
		// Set values of controls on debugMenu depending on current state
		
		DisplayMetrics dm = new DisplayMetrics();
		Main.instance.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Configuration configuration = Main.instance.getResources().getConfiguration();
		int screenLayout = configuration.screenLayout;
		String dimension = "undefined";
		// If neither of the long bits is set, the aspect stays "undefined".
		if((screenLayout & Configuration.SCREENLAYOUT_LONG_YES) == Configuration.SCREENLAYOUT_LONG_YES)
			dimension = "long";
		else if ((screenLayout & Configuration.SCREENLAYOUT_LONG_NO) == Configuration.SCREENLAYOUT_LONG_NO)
			dimension = "not long";
		String size = "undefined";
		// Only normal, small and large are named; any other size class leaves "undefined".
		if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)
			size = "normal";
		else  if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)
			size = "small";
		else  if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
			size = "large";

		// Only the high, medium and low buckets get a name, so a 320dpi screen shows "undefined
		// (320dpi)".
		String density = "undefined ("+dm.densityDpi+"dpi)";
		if (dm.densityDpi==DisplayMetrics.DENSITY_HIGH)
			density = "hdpi ("+dm.densityDpi+"dpi)";
		else if (dm.densityDpi==DisplayMetrics.DENSITY_MEDIUM)
			density = "mdpi ("+dm.densityDpi+"dpi)";
		else if (dm.densityDpi==DisplayMetrics.DENSITY_LOW)
			density = "ldpi ("+dm.densityDpi+"dpi)";

		String screen = "\t SCREEN REOLUTION: "+dm.widthPixels+" x "+dm.heightPixels+"\n"+
				"\t SCREEN SIZE: "+size+"\n"+
				"\t SCREEN ASPECT RATION: "+dimension+"\n"+
				"\t SCREEN DENSITY: "+density+"\n"+
				"\t DISPLAY DENSITY: "+dm.xdpi+" x "+dm.ydpi+"\n";
		
		String infoString = "Device Info: \n";
		infoString = infoString + "\t MANUFACTURER: "+Build.MANUFACTURER+"\n";
		infoString = infoString + "\t MODEL: "+Build.MODEL+"\n";
		infoString = infoString + "\t PRODUCT: "+Build.PRODUCT+"\n";
		infoString = infoString + "\t DEVICE: "+Build.DEVICE+"\n";
		infoString = infoString + "\t Board: "+Build.BOARD+"\n";
		infoString = infoString + "\t Brand: "+Build.BRAND+"\n";
		infoString = infoString + "\t CPU_ABI: "+Build.CPU_ABI+"\n";
		infoString = infoString + "\t Display: "+Build.DISPLAY+"\n";
		infoString = infoString + "\t Fingerprint: "+Build.FINGERPRINT+"\n";
		infoString = infoString + "\t Version: "+Build.VERSION.CODENAME+" "+Build.VERSION.RELEASE+"\n";
		infoString = infoString + "\t API-Level: "+Build.VERSION.SDK_INT+"\n";
		infoString = infoString + "\n";
		infoString = infoString + "Resolution: \n";
		infoString = infoString + "\t CANVAS SIZE: "+Globals.getScreenW()+" x "+Globals.getScreenH()+"\n";
		infoString = infoString + screen;
		infoString = infoString + "\n";
		infoString = infoString + "Memory Info: \n";
		// The memory figures are bytes divided by 1024 as longs, so they are cut down to whole kB:
		// 1536 bytes shows as 1kB.
		infoString = infoString + "\t Max VM Memory: "+Runtime.getRuntime().maxMemory()/1024l+"kB \n";
		infoString = infoString + "\t Total Memory: "+Runtime.getRuntime().totalMemory()/1024l+"kB\n";
		infoString = infoString + "\t Free Memory: "+Runtime.getRuntime().freeMemory()/1024l+"kB\n";
		infoString = infoString + "\t Native Heap Size: "+Debug.getNativeHeapSize()/1024l+"kB\n";
		infoString = infoString + "\t Native Heap Allocated: "+Debug.getNativeHeapAllocatedSize()/1024l+"kB\n";
		infoString = infoString + "\t Native Heap Free: "+Debug.getNativeHeapFreeSize()/1024l+"kB\n";

		// Only this view is checked for null. The seekbars and edit texts below are used directly,
		// so the layout must contain them.
		TextView txt = (TextView)findViewById(R.id.debug_device);
		if (txt != null)
			txt.setText(infoString);
        
        SeekBar difficultySeekBar = (SeekBar)findViewById(R.id.seekbar_difficulty);
        // Difficulty 0..1 is scaled to progress 0..100, and the cast truncates: 0.257 gives 25.
        difficultySeekBar.setProgress( (int)(Globals.levelConfig.difficulty * 100));
        
        
        EditText spawnRateText = (EditText)findViewById(R.id.spawnRateEdit);
        // Java's float text, such as "3.0", is what parseFloat reads back on OK, so an untouched
        // field keeps its value.
        spawnRateText.setText(""+Globals.levelConfig.spawnRate);
        EditText fallingSpeedText = (EditText)findViewById(R.id.fallingSpeedEdit);
        fallingSpeedText.setText(""+Globals.levelConfig.fallingSpeed);
        EditText cratesText = (EditText)findViewById(R.id.cratesEdit);
        cratesText.setText(""+Globals.levelConfig.numberOfCrates);
        
        SeekBar seekVariety = (SeekBar)findViewById(R.id.seekbar_variety);
        // Variety goes in unscaled; the constructor sets this bar's maximum to 5.
        seekVariety.setProgress(Globals.levelConfig.variety);
        
        // Volumes 0..1 are shown as 0..100, and each bar gets a listener so dragging changes the
        // sound at once.
        setSeekBarValue(R.id.debug_sound_music_volume, (int)(100*Globals.audiobundle.volumeMusic),100, new MusicListener());
        setSeekBarValue(R.id.debug_sound_sfx_volume, (int)(100*Globals.audiobundle.volumeSfx),100, new SfXListener());
	}

	/**
	 * Controls are laid out and wired here, but they get their values only in prepareValues.
	 */
	public DebugMenu(Context context) {
		super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        setContentView(R.layout.debug);
        // Every way of closing the dialog, whether OK, cancel or back, reaches onDismiss, which
        // resumes the director.
        setOnDismissListener(this);

		Button btn = (Button)findViewById(R.id.debug_ok);
		if (btn!=null)
			btn.setOnClickListener(this);
		
		btn = (Button)findViewById(R.id.debug_cancel);
		if (btn != null)
			btn.setOnClickListener(this);

        TabHost tabs = (TabHost)findViewById(R.id.debug_tabhost);
        // A TabHost found with findViewById needs setup() before any addTab call.
        tabs.setup();
        TabHost.TabSpec spec = tabs.newTabSpec("Device")
                .setIndicator("Device")
                .setContent(R.id.debug_tab_device);
        tabs.addTab(spec);

        spec = tabs.newTabSpec("Speed")
                .setIndicator("Speed")
                .setContent(R.id.debug_tab_map);
        tabs.addTab(spec);
        
        
        spec = tabs.newTabSpec("Sound")
        .setIndicator("Sound")
        .setContent(R.id.debug_tab_sound);
        tabs.addTab(spec);
        
        SeekBar seek;


        // A single listener instance serves both the difficulty and variety bars and tells them
        // apart by view id.
        SettingsChanged progressChanged = new SettingsChanged();

        // correct sizes
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        
        
        // Seekbars are stretched to the full screen width in pixels, and the text fields below to
        // half of it.
        seek = (SeekBar)findViewById(R.id.seekbar_difficulty);
        ViewGroup.LayoutParams lp = seek.getLayoutParams();
        lp.width = dm.widthPixels;
        seek.setLayoutParams(lp);
        // A maximum of 100 makes progress/100 a difficulty from 0 to 1 in steps of 0.01.
        seek.setMax(100);
        seek.setOnSeekBarChangeListener(progressChanged);
        
        
        EditText text = (EditText)findViewById(R.id.spawnRateEdit);
        lp = text.getLayoutParams();
        lp.width = dm.widthPixels/2;
        text.setLayoutParams(lp);
        
        text = (EditText)findViewById(R.id.fallingSpeedEdit);
        lp = text.getLayoutParams();
        lp.width = dm.widthPixels/2;
        text.setLayoutParams(lp);
        
        text = (EditText)findViewById(R.id.cratesEdit);
        lp = text.getLayoutParams();
        lp.width = dm.widthPixels/2;
        text.setLayoutParams(lp);
        
        seek = (SeekBar)findViewById(R.id.seekbar_variety);
        lp = seek.getLayoutParams();
        lp.width = dm.widthPixels;
        seek.setLayoutParams(lp);
        // The variety bar runs from 0 to 5 with step 1.
        seek.setMax(5);
        seek.setOnSeekBarChangeListener(progressChanged);
        
        
        Button resetButton = (Button)findViewById(R.id.resetButton);
        final DebugMenu menu = this;
        // Reset writes difficulty 0.2 and variety 1 straight into Globals. Setting progress from
        // code reports fromUser as false, so SettingsChanged neither applies nor stores these
        // values. The three text fields are only refilled here and take effect on OK.
        resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SeekBar seek = (SeekBar)menu.findViewById(R.id.seekbar_difficulty);
				seek.setProgress(20);
				Globals.levelConfig.difficulty = 0.20f;
				EditText text = (EditText)menu.findViewById(R.id.spawnRateEdit);
				text.setText("3.0");
				text = (EditText)menu.findViewById(R.id.fallingSpeedEdit);
				text.setText("3.0");
				text = (EditText)menu.findViewById(R.id.cratesEdit);
				text.setText("20");
				seek = (SeekBar)menu.findViewById(R.id.seekbar_variety);
				seek.setProgress(1);
				Globals.levelConfig.variety = 1;
			}
        });
        
	}

	@Override
	public void onClick(View v) {
		// OK falls through into the cancel case, so it applies the values and then dismisses,
		// while cancel only dismisses.
		final int id = v.getId();
		switch (id) {
		case R.id.debug_ok:
			updateValues();
			// no break
		case R.id.debug_cancel:
			dismiss();
			break;
		default:;
		}
	}

	private int parseInt(String value, int defaultValue) {
		try {
			// Surrounding spaces are trimmed. A NumberFormatException is logged and the default
			// returned, so bad input never aborts the caller.
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			Log.e("Viking", "Cannot parse integer Value: "+value, e);
			return defaultValue;
		}
	}
	
	private float parseFloat(String value, float defaultValue) {
		try {
			// A comma is accepted as the decimal mark: "1,5" becomes 1.5. Every comma is replaced,
			// though, so "1,500.5" turns into "1.500.5", fails, and the default is returned.
			return Float.parseFloat(value.trim().replace(",", "."));
		} catch (NumberFormatException e) {
			Log.e("Viking", "Cannot parse float Value: "+value, e);
			return defaultValue;
		}
	}
	
	private void setEditTextValue(int id, String value) {
		// A missing view only logs a warning; the method never throws for an unknown id.
		EditText txt = (EditText)findViewById(id);
		if (txt != null) {
			txt.setText(value);
		} else {
			Log.w("Viking", "Cannot find EditText: "+id);
		}
	}
	
	private void setCheckboxValue(int id, boolean value) {
		CheckBox box = (CheckBox)findViewById(id);
		if (box != null) {
			box.setChecked(value);
		} else {
			Log.w("Viking", "Cannot find CheckBox: "+id);
		}
	}
	
	/**
	 * Progress is set before the listener is attached, so the new listener does not see this
	 * initial value. A null listener leaves any earlier one in place.
	 */
	public void setSeekBarValue(int id, int currentValue, int maxValue, SeekBar.OnSeekBarChangeListener listener) {
		SeekBar seek = (SeekBar)findViewById(id);
		if (seek != null) {
			seek.setMax(100);
			seek.setProgress(currentValue);
			if (listener != null) {
				seek.setOnSeekBarChangeListener(listener);
			}
		} else {
			Log.w("Viking", "Cannot find Seekbar: "+id);
		}
	}
	
	public void setSpinnerValue(int id, String[] values, int currentValue) {
		Spinner spin = (Spinner)findViewById(id);
		if (spin != null) {
			// The adapter shows the given strings, and currentValue is an index into values.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(ResHandler.getContext(), android.R.layout.simple_spinner_item, values);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spin.setAdapter(adapter);
			spin.setSelection(currentValue);
		} else {
			Log.w("Viking", "Cannot find Spinner: "+id);
		}
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Releases the pause taken in prepareValues.
		CCDirector.sharedDirector().resume();
	}
    
    /**
     * react on settings changes
     */
    private static class SettingsChanged implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			// Only changes made by the user count, so values set in code are never written back.
			// Difficulty is progress/100, so 35 becomes 0.35, and it is committed under
			// "difficulty" on every change during the drag.
			if (fromUser) {
				final int id = seekBar.getId();
				SharedPreferences mPrefs;
				SharedPreferences.Editor ed;
				switch (id) {
				case R.id.seekbar_difficulty:
					Globals.levelConfig.difficulty = seekBar.getProgress()/100.0f;
					mPrefs = Main.instance.getSharedPreferences("options",
							Context.MODE_PRIVATE);
					ed = mPrefs.edit();
					ed.putFloat("difficulty", Globals.levelConfig.difficulty);
					ed.commit();
					break;
				case R.id.seekbar_variety:
					// Progress 0..5 is the variety itself, saved as a float as Globals reads it.
					Globals.levelConfig.variety = seekBar.getProgress();
					mPrefs = Main.instance.getSharedPreferences("options",
							Context.MODE_PRIVATE);
					ed = mPrefs.edit();
					ed.putFloat("variety", Globals.levelConfig.variety);
					ed.commit();
					break;
				}
			}
		}

		/**
		 * These empty callbacks exist only to satisfy the listener interface.
		 */
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
    }
    
    private static class MusicListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (fromUser) {
				// The new music volume is applied while dragging but not stored. Only OK saves it,
				// so after cancel the new level plays but is not kept.
				Globals.audiobundle.setVolumeMusic(progress/100f);
				Globals.audiobundle.setMusic(Globals.audiobundle.volumeMusic()>0);
				Globals.audiobundle.playLastLoop();
				Globals.soundTurned = true;
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
    }
    
    private static class SfXListener implements android.widget.SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (fromUser) {
				// The sfx volume is applied live but saved only on OK. The music flag is derived
				// again too, so both flags match the current volumes before the loop is replayed.
				Globals.audiobundle.setVolumeSfx(progress/100f);
				Globals.audiobundle.setSfx(Globals.audiobundle.volumeSfx()>0);
				Globals.audiobundle.setMusic(Globals.audiobundle.volumeMusic()>0);
				Globals.audiobundle.playLastLoop();
				Globals.soundTurned = true;
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
    }
}

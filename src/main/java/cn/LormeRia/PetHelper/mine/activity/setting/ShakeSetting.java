/*
 * Edits the desktop-pet shake settings: two mutually exclusive toggles for the shake mode, and
 * seek bars for volume and sensitivity. Each control starts from the values app holds. Every
 * change is written back at once through app.update, with no separate save step.
 */
package cn.LormeRia.PetHelper.mine.activity.setting;

import android.os.Bundle;
import android.widget.SeekBar;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.widget.TAToggleButton;

public class ShakeSetting extends BaseActivity {

	private TAToggleButton tatoggleSys, tatoggleShake;
	private SeekBar skbarSound,skbarDegree;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("桌面宠物设置", R.color.green_blue, R.layout.common_bar_title, 
				R.layout.mine_setting_shake_activity);
		getWidget();
	}
	
	private void getWidget()
	{
		tatoggleSys=(TAToggleButton) findViewById(R.id.tatoggle_setting_shake_sys);
		
		// shakeWay 0 turns on the system toggle and 1 the shake toggle. Any other value, such as
		// the 2 set by the sound bar, leaves both off.
		if(app.getShakeWay()==0)
			tatoggleSys.setToggleOn();
		else
			tatoggleSys.setToggleOff();
		
		tatoggleShake=(TAToggleButton) findViewById(R.id.tatoggle_setting_shake_degree);
		if(app.getShakeWay()==1)
			tatoggleShake.setToggleOn();
		else
			tatoggleShake.setToggleOff();
		
		skbarSound=(SeekBar) findViewById(R.id.skbar_setting_shake_sound);
		skbarDegree=(SeekBar) findViewById(R.id.skbar_setting_shake_degree);
		
		skbarSound.setProgress(app.getShakeVol());
		skbarDegree.setProgress(app.getShakeLevel());

		skbarDegree.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			// Saves only when the finger lifts, so dragging writes one value per gesture rather
			// than one per step.
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progress=skbarDegree.getProgress();
				app.update("shakeLev", progress);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
			}
		});
		
		skbarSound.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progress=skbarSound.getProgress();
				app.update("shakeVol", progress);
				// Moving the volume bar also sets shakeWay to 2, so on the next open neither
				// toggle is shown on.
				app.update("shakeWay", 2);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
			}
		});
		tatoggleSys.setOnToggleChanged(new TAToggleButton.OnToggleChanged() {
			
			@Override
			public void onToggle(boolean on) {
				// Only switching on is handled: it saves mode 0 and turns the other toggle off.
				// Switching off changes nothing stored, so both toggles can end up off.
				if(on)
				{
					app.update("shakeWay", 0);
				
					tatoggleShake.setToggleOff();
					
				}
				
			}
		});
		
		tatoggleShake.setOnToggleChanged(new TAToggleButton.OnToggleChanged() {
			
			@Override
			public void onToggle(boolean on) {
				// Mirrors the system toggle: switching on saves mode 1 and turns the system toggle
				// off.
				if(on)
				{
					app.update("shakeWay", 1);
					tatoggleSys.setToggleOff();
				}
				
			}
		});
		
	}

}

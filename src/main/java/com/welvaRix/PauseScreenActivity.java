/*
 * Shows the pause menu and passes the choice back through a static flag on the screen that opened
 * it: resume writes 0, restart 1 and menu 2, and then the pause screen finishes. cameFrom chooses
 * which flag is written: 0 is the display screen, 1 the match screen and 2 the transition screen.
 */
package com.welvaRix;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class PauseScreenActivity extends Activity {
	private Button resume;
	private Button restart;
	private Button menu;
	/**
	 * Stays -1 until a caller sets it. For -1, or any value other than 0 to 2, a button writes no
	 * flag and only closes the screen. Because it is static, it keeps the last value for later
	 * pauses.
	 */
	public static int cameFrom = -1;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pause_screen);
        
        resume = (Button) findViewById(R.id.resumeButtonPause);
        resume.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			switch (cameFrom) {
				case 0: DisplayScreenActivity.whatToDoDS = 0; break;
				case 1: MatchScreenActivity.whatToDoMS = 0; break;
				case 2: TransitionScreenActivity.whatToDoTS = 0; break;
			}
			finish();
		}});
        
        restart = (Button) findViewById(R.id.restartButtonPause);
        restart.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			switch (cameFrom) {
				case 0: DisplayScreenActivity.whatToDoDS = 1; break;
				case 1: MatchScreenActivity.whatToDoMS = 1; break;
				case 2: TransitionScreenActivity.whatToDoTS = 1; break;
		}
			finish();
		}});
        
        menu = (Button) findViewById(R.id.menuButtonPause);
        menu.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			switch (cameFrom) {
				case 0: DisplayScreenActivity.whatToDoDS = 2; break;
				case 1: MatchScreenActivity.whatToDoMS = 2; break;
				case 2: TransitionScreenActivity.whatToDoTS = 2; break;
		}
			finish();
		}});
    
    }
    
    
}

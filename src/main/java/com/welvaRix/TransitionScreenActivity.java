/*
 * Shows a roughly three-second countdown, then starts MatchScreenActivity and finishes itself. The
 * pause button and an incoming call cancel the timer and open PauseScreenActivity while keeping
 * this screen alive. On return, onResume reads the static whatToDoTS to continue from the saved
 * remaining time, restart from 3, or end. A PhoneCallListener registered in onCreate also starts
 * the app's launch activity once a call that went off-hook returns to idle.
 */
package com.welvaRix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class TransitionScreenActivity extends Activity {
	private CountDownTimer cd;
	private TextView predpovedanie;
	/**
	 * Milliseconds left at the last tick; resume uses it to restart the timer from the point where
	 * it was cancelled.
	 */
	private long zostava = -1;
	public static int whatToDoTS; // -1 = nothing, 0 = resume the timer, 1 = count down from 3 again, 2 = end activity
	/**
	 * Tells onStop that the stop comes from opening the pause screen, so the activity must stay
	 * alive to be resumed.
	 */
	boolean isPauseButton = false;
	 PhoneCallListener phoneListener;
	 TelephonyManager telephonyManager;
	 
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transition_screen);
		LevelScreenActivity.currentActivityForCallManager = 2;
		
		phoneListener = new PhoneCallListener();
        telephonyManager = (TelephonyManager) 
                getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneListener,PhoneStateListener.LISTEN_CALL_STATE);
        
        // Reset on creation, so the first onResume, which follows onCreate, does nothing.
        whatToDoTS = -1;
        
        // PAUSE button
        Button pauseButton = (Button) findViewById(R.id.pauseButtonTS);
        pauseButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isPauseButton = true;
				pause();
			}
		});
        pauseButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()== MotionEvent.ACTION_DOWN){
		    		pauseButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_black_pause_inverted));
				}
				else if(event.getAction()== MotionEvent.ACTION_UP){
					pauseButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_black_pause));
				}
				return false; // if true, so you only listen for ontouch, onclick will not trigger
			}
		});
        
		predpovedanie = (TextView) findViewById(R.id.countDownOnTransitionScreen);
		// Ticks about every 200 ms and shows whole seconds by integer division: 3020 shows 3, 2820
		// shows 2, and values from 400 to 999 show 0. The first tick below 400 ms starts the match
		// and finishes this screen.
		cd = new CountDownTimer(3020, 200) {											// Countdown from 3 to 1, then the match activity is started
		     public void onTick(long mseconds) {
		    	 zostava = mseconds;
		    	 predpovedanie.setText("" + mseconds/1000);		    	
		    	 if(mseconds<400) {
		    		 startActivity(new Intent(TransitionScreenActivity.this, MatchScreenActivity.class)); //SPAWN MATCH AKTIVITY
		    		 finish(); // TransitionScreen should be removed from Stack after each game
		    	 }
		     }

		     public void onFinish() {
		    	 predpovedanie.setText("0");
		    	 cd.cancel();
		     }
		};
		// start
		cd.start();
	}
	
	/**
	 * Behaves like the timer in onCreate but starts from howMuch milliseconds. It replaces cd, so
	 * pause and onStop cancel this new timer.
	 */
	public void timerKopia(long howMuch) {
		cd = new CountDownTimer(howMuch, 200) {			
			     public void onTick(long mseconds) {
			    	 zostava = mseconds;
			    	 predpovedanie.setText("" + mseconds/1000);		    	
			    	 if(mseconds<400) {
			    		 startActivity(new Intent(TransitionScreenActivity.this, MatchScreenActivity.class)); //SPAWN MATCH AKTIVITY
			    		 finish(); // TransitionScreen should be removed from Stack after each game
			    	 }
			     }

			     public void onFinish() {	
			    	 predpovedanie.setText("0");
			    	 cd.cancel();
			     }
		};
		// start
		cd.start();
	}
	
	/**
	 * Callers set isPauseButton first, so the onStop caused by the pause screen keeps this
	 * activity instead of finishing it.
	 */
	private void pause(){
		// Pause this TransitionScreen Timer
		cd.cancel();
		
		// Start Pause Screen
		PauseScreenActivity.cameFrom = 2;
		startActivity(new Intent(TransitionScreenActivity.this, PauseScreenActivity.class));
	}
	
	private void resume(){
		LevelScreenActivity.currentActivityForCallManager = 2;
		// Resume this Timer
		timerKopia(zostava);		
	}
	
	private void endActivity(){
		telephonyManager.listen(phoneListener,PhoneStateListener.LISTEN_NONE);
		finish();
	}
	
	@Override
	protected void onResume(){
		switch(whatToDoTS){
		case -1: break;
		case 0: resume();
			  break;
		// Restarts the full countdown by reusing the initial 3020 ms.
		case 1: zostava = 3020;
			  resume();
			  break;
		case 2: endActivity();
			  break;
		default: break;
		}
	  super.onResume();
	}
	
	@Override
	protected void onStop(){
		// A pause-triggered stop only clears the flag, so the next unrelated stop takes the else
		// path.
		if(isPauseButton){
			super.onStop();
			isPauseButton=false;
		}
		else{
	   // Any other stop, such as leaving the app, cancels the countdown, stops call listening and
	   // ends the screen, so the timer cannot start the match afterwards.
	   cd.cancel();
	   telephonyManager.listen(phoneListener,PhoneStateListener.LISTEN_NONE);
	   finish();
	   super.onStop();
		}
	}
	
	@Override
    protected void onDestroy() {
            super.onDestroy();
            // Unregisters again on destroy, so the listener stops receiving call states whichever
            // path ended the activity.
            telephonyManager.listen(phoneListener,PhoneStateListener.LISTEN_NONE);
    }
	
	 private class PhoneCallListener extends PhoneStateListener {
		  
		  private boolean isPhoneCalling = false;
		  
		    @Override
		    public void onCallStateChanged(int state, String incomingNumber) {
		   
		                // Ringing only pauses while the shared call-manager value is 2, which
		                // onCreate and resume set.
		                if (TelephonyManager.CALL_STATE_RINGING == state && LevelScreenActivity.currentActivityForCallManager==2) {
		            		isPauseButton = true;
		            		pause();
		                }
		 
		                if (TelephonyManager.CALL_STATE_OFFHOOK == state && LevelScreenActivity.currentActivityForCallManager==2) {
		                    isPhoneCalling = true;
		                }
		 
		                // When the phone returns to idle after an off-hook call, this starts the
		                // app's launch intent with FLAG_ACTIVITY_CLEAR_TOP, which clears any
		                // activities above it if it is already in the task. Clearing the flag
		                // afterwards makes this happen once per call.
		                if (state == TelephonyManager.CALL_STATE_IDLE) {
		                    //when this state occurs, and your flag is set, restart your app
		                    if (isPhoneCalling) {
		                        Intent i = getBaseContext().getPackageManager()
		                        .getLaunchIntentForPackage( getBaseContext().getPackageName() );
		                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // terminates other activities
		                        startActivity(i);
		                        
		                        isPhoneCalling = false;
		                    }
		 
		                }
		            }
		    }
}

/*
 * Runs one matching round: a song from a randomly chosen record plays and the player taps the grid
 * picture that belongs to it. A correct tap marks the cell for 1.5 seconds, then a new unused
 * record plays; once every record is matched the time is taken and the results screen opens. Three
 * timers share the state: cdt stops the song after the record's clip time, wait drives the pause
 * between songs, and second updates the elapsed-time label. pause cancels all three and keeps
 * their remaining time in fields that resume reads on return, and a phone listener pauses the
 * round when a call rings.
 */
package com.welvaRix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class MatchScreenActivity extends Activity {


	/**
	 * Static and replaced each time oneSecondTimer runs; pause, onStop and onDestroy cancel the
	 * instance that is current.
	 */
	public static CountDownTimer second;
	
	private static long startTime = 0;
	private static long endTime = 0;	
	private static TextView currentTimeTV;
	private static TextView currentIncorrectTriesTV;	
	private static int wrongTries = 0;
	
	/**
	 * Static so the timers' onFinish can refresh the grid after the markers are reset.
	 */
	private static ImageAdapter im = null;
	private CountDownTimer cdt;
	private static CountDownTimer wait = null;

	/**
	 * Total paused time in ms, subtracted from both the live label and the final result; grown by
	 * resume and zeroed on create and restart.
	 */
	private static long trvaniePauzy;
	/**
	 * Set by pause and read by resume to measure that one pause.
	 */
	private long zaciatokPauzy = 0;
	/**
	 * Set from outside before this screen resumes. onResume treats 0 as resume the round, 1 as
	 * start it over and 2 as end it. Anything else, including the -1 set on creation, does nothing.
	 */
	public static int whatToDoMS;
		
    public static int screenWidth = -1;
    public static int screenHeight = -1;	    
	
    /**
     * Record indices already played this round; getRandomNumber adds to it and restart clears it.
     */
    private ArrayList<Integer> usedNumbers = new ArrayList<Integer>();
	/**
	 * Index of the record whose song is playing, which is also the grid position that counts as
	 * correct.
	 */
	private int randNum = -1; 
	private int picSelected = -1;
	private int correct = 0;

	/**
	 * -1 until cdt first ticks, then its remaining ms, and 0 once the clip has ended.
	 */
	private long zostavaCDT = -1;
	/**
	 * Non-zero only while the between-songs wait runs, so resume can tell which timer to restart.
	 */
	private long zostavaWAIT = 0;
	
    public static int numOfCollumns = 0;
    
	private static boolean vibrationsState = true;
    private static Vibrator vib;	
    
    private static boolean waitExists = false;

	  
	  public void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		    setContentView(R.layout.match_screen);
		    getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	
		    
	    	// 3 marks this screen as the one the call listener should pause.
	    	LevelScreenActivity.currentActivityForCallManager = 3;
	    	      	
	  		trvaniePauzy = 0;
		    
	    	// -1 so the onResume right after creation does nothing.
	    	whatToDoMS = -1;
	    	zostavaCDT = -1;
	    	zostavaWAIT = 0;
	    	
	    	waitExists = false;
	    	
	    	
			//in call manager___________________________________________________________________
			phoneListener = new PhoneCallListener();
	        telephonyManager = (TelephonyManager) MatchScreenActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
	        // From here on, call state changes reach PhoneCallListener until one of the
	        // LISTEN_NONE calls removes it.
	        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	        //in call manager___________________________________________________________________

	    	
	    	vibrationsState = isVibrationOn();
			
			
			//BUTTON PAUSE______________________________________________________________________
			final Button pauseButton = (Button) findViewById(R.id.pauseButtonMS);

			 pauseButton.setOnClickListener(new View.OnClickListener() {
			  
			  public void onClick(View v) {
				  // Set before pause so the onStop caused by the pause screen keeps the round
				  // instead of ending it.
				  isPauseButton = true;
				  pause();

			}
		});	
			 
			 pauseButton.setOnTouchListener(new View.OnTouchListener() {
			     public boolean onTouch(View v, MotionEvent event) {
			    	 if(event.getAction() == MotionEvent.ACTION_DOWN){
			    		 pauseButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_black_pause_inverted));
			    	 } 
			    	 else if(event.getAction() == MotionEvent.ACTION_UP){
			    		 pauseButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_black_pause));
			    	 }
			     
					// Returning false leaves the event unconsumed, so the click listener still
					// fires.
					return false;
			     }
			 });
			 //BUTTON PAUSE______________________________________________________________________
			 
			 
		    vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		    
			MainActivity.tracker.trackPageView("MatchScreen");
		 
		    currentTimeTV = (TextView) findViewById(R.id.timeTV);
		    currentIncorrectTriesTV = (TextView) findViewById(R.id.incorrectTriesTV);
		    currentIncorrectTriesTV.setText("Penalties: " + 0);
		    wrongTries = 0;
		        
		   
	        
		    Display display = getWindowManager().getDefaultDisplay(); 
		    screenWidth = display.getWidth();
		    screenHeight = display.getHeight();	        
	        
		    GridView gridView = (GridView) findViewById(R.id.gridView1);

	        // Columns follow the record count: 4 and 6 records use 2, 9 and 12 use 3, 16 and 20
	        // use 4; any other count leaves the layout's setting and numOfCollumns unchanged.
	        switch (DisplayScreenActivity.allRecords.size()) {
					case 4 : {
				        gridView.setNumColumns(2);
				        numOfCollumns = 2;
						break;
					}
					case 6 : {
				        gridView.setNumColumns(2);
				        numOfCollumns = 2;
						break;
					}
					case 9 : {
				        gridView.setNumColumns(3);	
				        numOfCollumns = 3;
						break;
					}
					case 12 : {
				        gridView.setNumColumns(3);	
				        numOfCollumns = 3;
						break;
					}
					case 16 : {
				        gridView.setNumColumns(4);	
				        numOfCollumns = 4;
						break;
					}
					case 20 : {
				        gridView.setNumColumns(4);	
				        numOfCollumns = 4;
						break;
					}
		        }
		        
		        gridView.setAdapter(im = new ImageAdapter(this));	
		        
		        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		            public void onItemClick(AdapterView<?> parent, View v,
		                int position, long id) {
		            	
		            	// While the check shows, randNum is still the found picture and no song
		            	// plays, so a pick counts for nothing.
		            	if(waitExists) return;
		            	
		            	DisplayScreenActivity.stopSong();
		              
		            	// The grid position is compared straight to the record index, so the two
		            	// share one numbering.
		            	if(position == randNum){
		            		//CORRECT ANSWER
		            		DisplayScreenActivity.stopSong();
		            		cdt.cancel();
		            		
		            		correct++;
		            		// Example with 4 records: the first three correct taps start the wait,
		            		// and the fourth brings correct to 4 and ends the round.
		            		if(correct < DisplayScreenActivity.allRecords.size()){
		            			
		            			// The second column holds the cell's marker; "check" and "cross"
		            			// stay until setPicturesArrayDefault resets them.
		            			DisplayScreenActivity.pictures[position][1] = "check";
		            			im.notifyDataSetChanged();
				            	   		
		            			//wait timer_________________________________________________________________
		            			waitExists = true;
				            	
				            	// Ticks every 100 ms so zostavaWAIT stays within about 100 ms of
				            	// the true remainder if a pause comes in.
				            	wait = new CountDownTimer(1500, 100) {

							         public void onFinish() {
							        	 waitExists = false;
							        	 wait.cancel();
							        	 
							        	 DisplayScreenActivity.setPicturesArrayDefault(); 								
							        	 im.notifyDataSetChanged();	
							        	 randNum = getRandomNumber(usedNumbers);
							        	 music(randNum);
							        	 
							        	 zostavaWAIT = 0;
							        	 
							         }

							         public void onTick(long millisUntilFinished) {
							        	 zostavaWAIT = millisUntilFinished;
							         }
							         
							      }.start();
				            }
		            		else {			            		
			            		// Recorded before the results screen opens, so
			            		// getTimeTakenInMillis has both ends of the round.
			            		endTime = System.currentTimeMillis();	
			            		               		
			            		//ukonci timre
				            	second.cancel();				            	
				        		
				        		startActivity(new Intent(MatchScreenActivity.this, ResultsScreenActivity.class));
				        		finish();
				            		
				            }
		            		
		            	}
		            	else {
		            		//WRONG ANSWER
		            		cdt.cancel();
		            		
		            		DisplayScreenActivity.pictures[position][1] = "cross";
		            		im.notifyDataSetChanged();
		            		
		            		if(vibrationsState) vib.vibrate(250);
		            		// Pre-increment, so the label already shows the new count.
		            		currentIncorrectTriesTV.setText("Penalties: " + ++wrongTries);						            		
		            		
		            		// Restarts the same record's song with a fresh clip timer, so a miss
		            		// costs a penalty and the player hears the clip again.
		            		music(randNum); 				            				            		
		            	}			            	
		            	
		            	picSelected = position;
		            	     		
		            }
		        });
		    	
		        
		        // First song of the round; the clock starts only afterwards.
		        randNum = getRandomNumber(usedNumbers);
		        music(randNum);
		        
		        
		        //CountDownTimer______________________
		        startTime = System.currentTimeMillis();   
		        oneSecondTimer();
		        
	  }
	  
	  private void music(int randomNum){
			    
		  	// Starts the record's song and a cdt that stops it after
		  	// DisplayScreenActivity.getTime() plus 100 ms, ticking each 100 ms so zostavaCDT is
		  	// current for a pause.
		  	DisplayScreenActivity.playSong( DisplayScreenActivity.allRecords.get( randomNum ).getMusicFile().getPath() );
		  	
		  	//CountDownTimer___________________________________
	        cdt = new CountDownTimer(DisplayScreenActivity.getTime() + 100, 100) {
							         
				         public void onFinish() {
				        	 DisplayScreenActivity.stopSong();
				        	 zostavaCDT = 0;
				         }
	
				         public void onTick(long millisUntilFinished) {
				        	 zostavaCDT = millisUntilFinished;
				         }
				         
				      }.start();   
	        
	  }
	  
	  /**
	   * Restarts only the clip timer from the saved remainder; resume has already called playSong
	   * before this. With a remainder of 0, the clip having ended, the timer runs 100 ms and stops
	   * the song again.
	   */
	  public void resumeCDT(long zostava){
			    
		  	//CountDownTimer___________________________________
	        cdt = new CountDownTimer(zostava + 100, 100) {
							         
				         public void onFinish() {
				        	 DisplayScreenActivity.stopSong();
				        	 zostavaCDT = 0;
				        	 cdt.cancel();
				         }
	
				         public void onTick(long millisUntilFinished) {
				        	 zostavaCDT = millisUntilFinished;
				         }
				         
				      }.start();   
	        
	  }
	  
	  /**
	   * Same work as the wait timer built on a correct tap, but for the remainder saved at pause;
	   * a change to one should be made in both.
	   */
	  public void resumeWait(long zostava){
		  
		  waitExists = true;
		  
		  wait = new CountDownTimer(zostava, 100) {
		         public void onFinish() {
		        	 waitExists = false;
		        	 wait.cancel();
		        	 
		        	 DisplayScreenActivity.setPicturesArrayDefault(); 								
		        	 im.notifyDataSetChanged();	
		        	 randNum = getRandomNumber(usedNumbers);
		        	 music(randNum);
		        	 
		        	 zostavaWAIT = 0;
		         }

		         public void onTick(long millisUntilFinished) {
		        	 zostavaWAIT = millisUntilFinished;
		         }
		         
		      }.start();
		  
	  }

	  // picks a random record index that has not been used yet
	  private int getRandomNumber(ArrayList<Integer> compare) {  
		  
			// Math.random stays below 1, so the cast gives 0 up to size-1; for 6 records a draw of
			// 0.99 gives 5.94, which becomes index 5.
			double d = (Math.random() * DisplayScreenActivity.allRecords.size());
		  
			for (int i = 0; i < compare.size(); i++) {
					// Redraws by recursion until an index not yet in compare comes up, so at least
					// one index must be free; both callers ask only while fewer records have been
					// matched than exist.
					if (compare.get(i).equals((int)d)) {
						return getRandomNumber(compare);
				}
			}
			compare.add( (int) d );
			return (int) d;
	  }

	  public static long getTimeTakenInMillis() {
		  // Example: start 10000, end 70000 and 5000 ms paused give 55000 ms.
		  return endTime - startTime - trvaniePauzy;
	  }
	  
	  public static int getWrongTries(){
		  return wrongTries;
	  }
		  
	  public static void oneSecondTimer(){
		  // Runs 1000200 ms with one-second ticks and onFinish starts a fresh one, so the label
		  // keeps updating past that span; each tick reads the clock, so e.g. 65400 ms elapsed
		  // less pauses shows "Time: 65".
		  second = new CountDownTimer(1000200, 1000) {
		         public void onTick(long millisUntilFinished) {
			    	 currentTimeTV.setText("Time: " + (System.currentTimeMillis() - startTime - trvaniePauzy) / 1000);
		         }

		         public void onFinish() {
		             oneSecondTimer();
					}
		       }.start();
	  }
	  
		public boolean isVibrationOn(){
			
			try{
			    // Vibration is on only when the third line of settings.txt is exactly "0"; any
			    // other value, a missing line or a missing file gives false.
			    FileInputStream fis = openFileInput("settings.txt");
			    DataInputStream dataIO = new DataInputStream(fis);	
			    
			    String tempString;
			                
			    dataIO.readLine();
			    dataIO.readLine();
			    tempString = dataIO.readLine();
	
			    if( tempString != null  &&  !tempString.equals("")  &&  tempString.equals("0")){
			    	dataIO.close();
			    	fis.close();
			    	return true;
			    }
	
			    dataIO.close();
			    fis.close();  
	
			}catch(IOException e){
				
			}
			return false;
		}	  
	  
	    //IN CALL MANAGER_________
		PhoneCallListener phoneListener;
		TelephonyManager telephonyManager;

		/**
		 * Pauses the round when a call rings while this screen is marked current, and after an
		 * answered call goes idle relaunches the app's launch activity with CLEAR_TOP.
		 */
		private class PhoneCallListener extends PhoneStateListener {
		 
	      private boolean isPhoneCalling = false;
		      
		         @Override
			 public void onCallStateChanged(int state, String incomingNumber) {
			          
				 	 if (TelephonyManager.CALL_STATE_RINGING == state && LevelScreenActivity.currentActivityForCallManager == 3) {
					 		// Same flag as the pause button, so the onStop that follows keeps the
					 		// round alive.
					 		isPauseButton = true;
				            pause();		        
			          }
		 
		          if (TelephonyManager.CALL_STATE_OFFHOOK == state && LevelScreenActivity.currentActivityForCallManager == 3) {
		              isPhoneCalling = true;
		          }
		 
		          if (TelephonyManager.CALL_STATE_IDLE == state) {
		                // isPhoneCalling is set only on off-hook while this screen was current, so
		                // other idle events do nothing.
		                if (isPhoneCalling) {		 
		                    Intent i = getBaseContext().getPackageManager()
		                            .getLaunchIntentForPackage( getBaseContext().getPackageName() );
		                    
		                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		                    
		                    startActivity(i);
		 
		                    isPhoneCalling = false;
		                }
		 
		            }
		        }
		    }
		//IN CALL MANAGER_________
		    
	  
	    @Override
		protected void onDestroy() {
	    	
	    	second.cancel();
	    	DisplayScreenActivity.stopSong();

	    	//IN CALL MANAGER_________
	    	telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
	    	//IN CALL MANAGER_________
	    	
			super.onDestroy();
		}
	    
	    @Override
		protected void onResume() {
	    	
       	 	// Chosen from outside before returning here: 0 resumes the paused round, 1 restarts it
       	 	// and 2 ends it.
       	 	switch (whatToDoMS) {
			case 0: {
				resume();    				
				break;
			}
			case 1: {
				restart();
				break;
			}
			
			case 2: {
				endActivity();
				break;
			}
			default:
				break;
			}
	    	super.onResume();
		}
	    
	    private void pause(){
	    	zaciatokPauzy = System.currentTimeMillis();
	    	
	    	DisplayScreenActivity.pauseSong();
	    	
	    	// wait exists only after a correct tap created it, so it is cancelled only while it
	    	// runs.
	    	if(waitExists)wait.cancel();
	    	second.cancel();
	    	cdt.cancel();
	    	
	    	PauseScreenActivity.cameFrom = 1;
    		startActivity(new Intent(MatchScreenActivity.this, PauseScreenActivity.class));
		}
		
		public void resume(){
			LevelScreenActivity.currentActivityForCallManager = 3;
			
			// Adds this pause's length so neither the label nor the final time counts it.
			trvaniePauzy += (System.currentTimeMillis() - zaciatokPauzy);
			
			DisplayScreenActivity.playSong();
			oneSecondTimer();
			
			// A non-zero zostavaWAIT means the pause came during the between-songs wait, so the
			// wait resumes and its onFinish starts the next song; otherwise the clip timer resumes
			// from zostavaCDT.
			if(zostavaWAIT != 0)resumeWait(zostavaWAIT);
			else  				resumeCDT(zostavaCDT);
			
		}
		
		public void restart(){
			LevelScreenActivity.currentActivityForCallManager = 3;
			
			// The round starts over: time, penalties and found pictures back to zero.
			trvaniePauzy = 0;
			wrongTries = 0;
			currentIncorrectTriesTV.setText("Penalties: " + 0);
			correct = 0;
			usedNumbers.clear();
			zostavaCDT = -1;
			zostavaWAIT = 0;
			waitExists = false;
			DisplayScreenActivity.setPicturesArrayDefault();
			im.notifyDataSetChanged();
			
			randNum = getRandomNumber(usedNumbers);
			music(randNum);
			// The clock restarts after the first song begins, as in onCreate.
			startTime = System.currentTimeMillis();
			oneSecondTimer();
		}
		
		public void endActivity(){
			// Stops listening before finishing, so a later call does not act on this screen.
			telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);	
			finish(); 
		}
	    
  
	    /**
	     * True only between a pause request and the next onStop; that one stop keeps the round,
	     * and any other stop ends it.
	     */
	    boolean isPauseButton = false;
		  @Override
		  protected void onStop() {
			  if(isPauseButton)
			  {		 	    		
				  super.onStop();  
		    		  		    	 
		    	 	isPauseButton = false;
		    	 			    	 
			  }else {

			    	// Leaving in any other way, such as going home, ends the round: song stopped,
			    	// timers cancelled and the screen finished.
			    	DisplayScreenActivity.stopSong();
			    	
			    	if(waitExists)wait.cancel();
			    	second.cancel();
			    	cdt.cancel();
			    	finish();

			    	//IN CALL MANAGER_________
			    	telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
			    	//IN CALL MANAGER_________

			    	super.onStop();
			  }
		  }
		  
}

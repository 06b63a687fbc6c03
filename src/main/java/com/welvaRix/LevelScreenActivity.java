/*
 * Lets the player pick a grid size and a difficulty. Depending on the static cameFrom value read
 * in onCreate, the main button then starts a game, opens the high score list, or deletes the high
 * score file for that pair. Starting a game first checks that there are enough pictures and songs
 * and that the SD card is mounted. It then writes the board settings into DisplayScreenActivity's
 * static fields and runs CreateRecords in the background, which builds one record and one
 * miniature per cell behind a progress dialog. The isHomeButton and isCalling flags, set by onStop
 * and by the phone listener, decide whether the finished build opens the game screen or is thrown
 * away.
 */
package com.welvaRix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

public class LevelScreenActivity extends Activity
{
    private Context context;
    AlertDialog.Builder builderInfo;
    AlertDialog alertDialogInfo;
    /**
     * Static, so the background task and its callbacks share one dialog; each onCreate makes a new
     * one.
     */
    public static ProgressDialog progressDialog;
    Handler progressHandler;
    
    /**
     * Filled from the spinners when Play is tapped; initialize and the analytics event in
     * onPostExecute read them afterwards.
     */
    public static String sizeS = null;
    public static String difficultyS = null;
    /**
     * Read once in onCreate; any value other than 0, 1 or 2 leaves the main button with no click
     * listener.
     */
    public static int cameFrom = 0; //0 = titlescreen // 1 = high scores // 2 = reset highscore
    
    /**
     * Both lists are emptied in onCreate and again before each build.
     */
    public static ArrayList musicInt = new ArrayList();
    public static ArrayList picturesInt= new ArrayList();
    
    /**
     * Set by onStop; a build in progress treats it as the player leaving and drops its results.
     */
    boolean isHomeButton = false;
    /**
     * True from a ringing call until that call goes idle after being answered. While it is true,
     * onStop and onDestroy keep the phone listener registered so it can still see the call end.
     */
    boolean isCalling = false;
    /**
     * The listener only reacts to ringing and off-hook while this holds 0, which onCreate sets.
     */
    public static int currentActivityForCallManager = -1;
    PhoneCallListener phoneListener;
    TelephonyManager telephonyManager;
    
    /**
     * Follows a call through ringing, off-hook and idle. Idle after off-hook starts the app's
     * launch intent with FLAG_ACTIVITY_CLEAR_TOP, bringing the player back into the app once the
     * call is over.
     */
    private class PhoneCallListener extends PhoneStateListener 
    {
    	/**
    	 * Set only when a call goes off-hook, so a call that rings and is never answered does not
    	 * trigger the relaunch.
    	 */
    	private boolean isPhoneCalling = false;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) 
        {
            if (TelephonyManager.CALL_STATE_RINGING == state && currentActivityForCallManager == 0)
            {
            	isCalling = true;
            }

            if (TelephonyManager.CALL_STATE_OFFHOOK == state && currentActivityForCallManager == 0) 
            {
                isPhoneCalling = true;
            }

            // Android reports the current state, usually idle, as soon as the listener is
            // registered; requiring isPhoneCalling keeps that first report from relaunching
            // anything.
            if (state == TelephonyManager.CALL_STATE_IDLE && isPhoneCalling)
            {
            	isCalling = false;
            	
            	Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);

                isPhoneCalling = false;
            }
        }
    }

    
	@Override
	protected void onDestroy()
	{
		// Leaves the listener registered during a ringing call so that the later idle state still
		// reaches it.
		if (isCalling == false)
		{
			telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		}
		
		super.onDestroy();
	}   
	
	@Override
	protected void onStop()
	{
		super.onStop();
		
		// CreateRecords reads this on each progress step and when it finishes. The click handlers
		// and createNewRecord also call onStop directly, which sets this flag whenever another
		// screen takes over.
		isHomeButton = true;
		if (isCalling == false)
		{
			telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.level_screen);

	    // Each visit to this screen starts with empty lists.
	    picturesInt.clear();
	    musicInt.clear();
	    	    
	    progressDialog = new ProgressDialog(this);
	    
	    context = this;
	    
	    isHomeButton = false;
	    
	    currentActivityForCallManager = 0;
	    phoneListener = new PhoneCallListener();
	    telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));

	    final Spinner size = (Spinner) findViewById(R.id.sizeSpinner);
	    
	    ArrayAdapter<CharSequence> adapterSize = ArrayAdapter.createFromResource(this, R.array.sizes, android.R.layout.simple_spinner_item);
	    adapterSize.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    size.setAdapter(adapterSize);
	    
        final Spinner difficulty = (Spinner) findViewById(R.id.difficultySpinner);
	    
	    ArrayAdapter<CharSequence> adapterDif = ArrayAdapter.createFromResource(this, R.array.difficulties, android.R.layout.simple_spinner_item);
	    adapterDif.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    difficulty.setAdapter(adapterDif);
	    
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    
	    //non modified button
	    if (cameFrom == 0)
	    {
	    	// Play mode. The checks run in order, so too few pictures is reported before too few
	    	// songs, and both before a missing SD card.
	    	Button playB = (Button) findViewById(R.id.playButtonLevel);
		    
	    	playB.setOnClickListener(new View.OnClickListener()
	    	{
	    		public void onClick(View v)
	    		{
	    			sizeS = size.getSelectedItem().toString();
	    			difficultyS = difficulty.getSelectedItem().toString();

	    			// Example: "3x3" needs 9, so with 7 pictures the sorry screen gets "7 images"
	    			// and "9 images". An unknown label gives -1 from getAmount, so that label
	    			// passes both of these checks.
	    			if (getAmount(sizeS) > MainActivity.pictures.size())
	    			{	  
	    				startActivity(new Intent(LevelScreenActivity.this, SorryScreenActivity.class));
	    				SorryScreenActivity.setTextSorry(MainActivity.pictures.size() + " images", getAmount(sizeS) + " images", "images");
	    		    	onStop();
	    			}
	    			else if (getAmount(sizeS) > MainActivity.music.size())
		    		{
		    	    	SorryScreenActivity.setTextSorry(MainActivity.music.size() + " songs", getAmount(sizeS) + " songs", "songs");
		    			startActivity(new Intent(LevelScreenActivity.this, SorryScreenActivity.class));
		    	    	onStop();
		    		}
		    		else if (!MainActivity.sdCardMounted)
		    		{
		    			SorryScreenActivity.setTextSorrySDCard();
		    			startActivity(new Intent(LevelScreenActivity.this, SorryScreenActivity.class));
		    			onStop();
		    		}
		    		else
		    		{
		    			// Clears the results of any earlier build before the new one fills them.
		    			DisplayScreenActivity.allPictureFiles.clear();
		    			DisplayScreenActivity.allRecords.clear();
		    			picturesInt.clear();
		    			musicInt.clear();
		    			
		    			// A stop or a call that ended an earlier try does not end this one.
		    			isHomeButton = false;
		    			isCalling = false;
		    			
		    			//set listener
		    			telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		    			
		    			// Must run before CreateRecords, which sizes its loop by the count this
		    			// writes.
		    			initialize();
		    		    
		    		    progressDialog.setCancelable(false);
		    		    progressDialog.setTitle("Creating pairs...");
		    		    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		    		    // doInBackground publishes i+1 for each cell, so the bar ends exactly at
		    		    // this maximum.
		    		    progressDialog.setMax(getAmount(sizeS));
		    		    progressDialog.setProgress(0);
		    		    
		    		    CreateRecords createRecords = new CreateRecords();
		    			createRecords.execute();

		    		}
	    		}
	    	});
	    }
	    else if (cameFrom == 1)	//high scores button
	    {
	    	// High score mode. The file name comes from getDifficultyAndType; for example, "2x3"
	    	// and "Easy" give "6e.txt".
	    	Button playB = (Button) findViewById(R.id.playButtonLevel);
	    	playB.setText("See Highscores");
		    
	    	playB.setOnClickListener(new View.OnClickListener()
	    	{
	    		public void onClick(View v)
	    		{
	    			HighscoreScreenActivity.difAndTypeFull = size.getSelectedItem().toString() + " " + difficulty.getSelectedItem().toString();
	    			HighscoreScreenActivity.FILENAME = getDifficultyAndType(size.getSelectedItem().toString(), difficulty.getSelectedItem().toString());

    				startActivity(new Intent(LevelScreenActivity.this, HighscoreScreenActivity.class));
    				
    				MainActivity.tracker.trackEvent("HighScores", "Highscores " + HighscoreScreenActivity.difAndTypeFull, "started", 10);
    		    	
    		    	onStop();
	    		}
	    	});
	    }
	    else if (cameFrom == 2) //reset highscore
	    {
    		// Reset mode: asks for confirmation before deleting the app-private high score file
    		// for the chosen pair.
    		Button playB = (Button) findViewById(R.id.playButtonLevel);
    		playB.setText("Reset Highscore");
		    
    		playB.setOnClickListener(new View.OnClickListener()
	    	{
	    		public void onClick(View v)
	    		{
	    			HighscoreScreenActivity.difAndTypeFull = size.getSelectedItem().toString() + " " + difficulty.getSelectedItem().toString();
	    			HighscoreScreenActivity.FILENAME = getDifficultyAndType(size.getSelectedItem().toString(), difficulty.getSelectedItem().toString());

    		        // The same builder is reused on every click, so the message and both buttons
    		        // are set again each time.
    		        builder.setMessage("Are you sure you want to permanently delete highscores for " + HighscoreScreenActivity.difAndTypeFull + "?");

    		        builder.setCancelable(false);

    		        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() 
    		        {
    		           @Override
					public void onClick(DialogInterface dialog, int id)
    		           {
    		        	   //delete file
						   deleteFile(HighscoreScreenActivity.FILENAME);
						   MainActivity.tracker.trackEvent("Reset of Highscores", "Reset of " + HighscoreScreenActivity.difAndTypeFull, "done", 10);
						   
						   Toast.makeText(LevelScreenActivity.this, "Highscores for " + HighscoreScreenActivity.difAndTypeFull + " was successfully reset.", Toast.LENGTH_LONG).show();
						   finish();
    		           }
    		        });
    		        
    		        builder.setNegativeButton("No", new DialogInterface.OnClickListener()
    		        {
    		           @Override
					public void onClick(DialogInterface dialog, int id)
    		           {
    		                dialog.cancel();
    		           }
    		        });

    		        AlertDialog alert = builder.create();
    		        alert.show();
	    		}
	    	});	    	
	    }
	    
	    // Each tap inflates the difficulty help layout and shows it in a newly built dialog.
	    final Button helpButtonDifficulty = (Button) findViewById(R.id.infoButtonDifficulty);
    	helpButtonDifficulty.setOnClickListener(new View.OnClickListener()
    	{
    		public void onClick(View v)
    		{
    			LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
    			View layout = inflater.inflate(R.layout.info_dialog_difficulty, (ViewGroup) findViewById(R.id.RL));
    			
    			builderInfo = new AlertDialog.Builder(context);
    			builderInfo.setView(layout);
    			alertDialogInfo = builderInfo.create();
    		
    			alertDialogInfo.show();
    		}
    	});
    	
    	helpButtonDifficulty.setOnTouchListener(new View.OnTouchListener()
	    {
	        public boolean onTouch(View v, MotionEvent event)
	        {
	            // Shows the inverted image while pressed and restores the normal one on release.
	            if (event.getAction() == MotionEvent.ACTION_DOWN)
	            {
	            	helpButtonDifficulty.setBackgroundDrawable(getResources().getDrawable(R.drawable.info_button_inverted));
	            }
	            else if (event.getAction() == MotionEvent.ACTION_UP)
	            {
	            	helpButtonDifficulty.setBackgroundDrawable(getResources().getDrawable(R.drawable.info_button));
	            }
	 
	            // Returning false lets the click listener still receive the tap.
	            return false;
	        }
	    });
	    
	    // Same pattern as the difficulty help button, using the size help layout.
	    final Button helpButtonSize = (Button) findViewById(R.id.infoButtonSize);
    	helpButtonSize.setOnClickListener(new View.OnClickListener()
    	{
    		public void onClick(View v)
    		{
    			LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
    			View layout = inflater.inflate(R.layout.info_dialog_size, (ViewGroup) findViewById(R.id.RL));
    			
    			builderInfo = new AlertDialog.Builder(context);
    			builderInfo.setView(layout);
    			alertDialogInfo = builderInfo.create();
    		
    			alertDialogInfo.show();
    		}
    	});
    	
    	helpButtonSize.setOnTouchListener(new View.OnTouchListener()
	    {
	        public boolean onTouch(View v, MotionEvent event)
	        {
	            if (event.getAction() == MotionEvent.ACTION_DOWN)
	            {
	            	helpButtonSize.setBackgroundDrawable(getResources().getDrawable(R.drawable.info_button_inverted));
	            }
	            else if (event.getAction() == MotionEvent.ACTION_UP)
	            {
	            	helpButtonSize.setBackgroundDrawable(getResources().getDrawable(R.drawable.info_button));
	            }
	 
	            return false;
	        }
	    });
	}
	
	/**
	 * Builds the high score file name from the cell count, a difficulty letter and ".txt": "3x4"
	 * and "Medium" give "12m.txt". An unmatched size adds no number and an unmatched difficulty
	 * adds no letter, so "3x4" with an unknown difficulty gives "12.txt".
	 */
	private static String getDifficultyAndType(String size, String difficulty)
	{
		String difficultyAndType = "";
		
		if (size.equals("2x2"))
		{
			// Appending an int to a String adds its decimal digits, so this appends "4".
			difficultyAndType += 4;
		}
		else if (size.equals("2x3"))
		{
			difficultyAndType += 6;
		}
		else if (size.equals("3x3"))
		{
			difficultyAndType += 9;
		}
		else if (size.equals("3x4"))
		{
			difficultyAndType += 12;
		}
		else if (size.equals("4x4"))
		{
			difficultyAndType += 16;
		}
		else if (size.equals("4x5"))
		{
			difficultyAndType += 20;
		}
		
		if (difficulty.equals("Easy"))
		{
			difficultyAndType += "e";
		}
		else if (difficulty.equals("Medium"))
		{
			difficultyAndType += "m";
		}
		else if (difficulty.equals("Hard"))
		{
			difficultyAndType += "h";
		}
		
		difficultyAndType += ".txt";
		
		return difficultyAndType;
	}
	
	/**
	 * Returns the number of cells for a size label, or -1 for any label not listed here.
	 */
	private static int getAmount(String size)
	{
		int count = -1;
		
	    if (size.equals("2x2"))
		{
			count = 4;
		}
		else if (size.equals("2x3"))
		{
			count = 6;
		}
		else if (size.equals("3x3"))
		{
			count = 9;
		}
		else if (size.equals("3x4"))
		{
			count = 12;
		}
		else if (size.equals("4x4"))
		{
			count = 16;
		}
		else if (size.equals("4x5"))
		{
			count = 20;
		}
	    
	    return count;
	}
	
	/**
	 * Writes the board settings for sizeS and difficultyS into DisplayScreenActivity's static
	 * fields. Example: "4x5" and "Hard" set count to 20, create a 20 by 2 pictures array, set
	 * copyCount to 20 and time to 5000. An unmatched size keeps whatever count was set before.
	 */
	public void initialize()
	{
		if(sizeS.equals("2x2"))
		{
			DisplayScreenActivity.count = 4;
		}
		else if(sizeS.equals("2x3"))
		{
			DisplayScreenActivity.count = 6;
		}
		else if(sizeS.equals("3x3"))
		{
			DisplayScreenActivity.count = 9;
		}
		else if(sizeS.equals("3x4"))
		{
			DisplayScreenActivity.count = 12;
		}
		else if(sizeS.equals("4x4"))
		{
			DisplayScreenActivity.count = 16;
		}
		else if(sizeS.equals("4x5"))
		{
			DisplayScreenActivity.count = 20;
		}
		
		DisplayScreenActivity.pictures = new String[DisplayScreenActivity.count][2];
		DisplayScreenActivity.copyCount = DisplayScreenActivity.count;
		
		// An unmatched difficulty leaves time unchanged.
		if (difficultyS.equals("Easy"))
		{
			DisplayScreenActivity.time = 15000;
		}
		else if (difficultyS.equals("Medium"))
		{
			DisplayScreenActivity.time = 10000;
		}
		else if (difficultyS.equals("Hard"))
		{
			DisplayScreenActivity.time = 5000;
		}
	}
	
	/**
	 * Builds one record per cell and a miniature for each at the display width, with no duplicate
	 * check; CreateRecords does the same work with duplicate checks and off the UI thread.
	 */
	public void createRecords()
	{
		Display display = getWindowManager().getDefaultDisplay(); 

        DisplayScreenActivity.records = new Record[DisplayScreenActivity.count]; 

        for (int i = 0; i < DisplayScreenActivity.count; i++) 
        { 
        	DisplayScreenActivity.records[i] = new Record();
        	
        	ImageAdapter.createMiniature(DisplayScreenActivity.records[i].getPictureFile().getPath(), DisplayScreenActivity.count, display.getWidth());
        }
	}
	
	/**
	 * Builds the records off the UI thread. onPreExecute, onProgressUpdate and onPostExecute run
	 * on the UI thread, where they drive the progress dialog and the final change of screen.
	 */
	private class CreateRecords extends AsyncTask<Void, Integer, Boolean>
	{
		/**
		 * Names of the pictures and songs already used in this run. They are added in pairs, so
		 * both lists always have the same size and one index walks both.
		 */
		ArrayList currentListOfPictures = new ArrayList();
		ArrayList currentListOfSongs = new ArrayList();

	    @Override
	    protected Boolean doInBackground(Void... params)
	    {
	        Display display = getWindowManager().getDefaultDisplay();
	        DisplayScreenActivity.records = new Record[DisplayScreenActivity.count];
		    
	    	for (int i = 0; i < DisplayScreenActivity.count; i++)
	        {
	    		publishProgress(i+1);
	    		
	    		DisplayScreenActivity.records[i] = createNewRecord();
	    		if (DisplayScreenActivity.records[i] == null)
	    		{
	    			// Stops at the first null record. onPostExecute does not read this result; it
	    			// learns of the failure through isHomeButton, which createNewRecord sets by
	    			// calling onStop.
	    			return false;
	    		}
	    		
	    		// Each miniature is sized from the board's cell count and the screen width.
	    		ImageAdapter.createMiniature(DisplayScreenActivity.records[i].getPictureFile().getPath(), DisplayScreenActivity.count, display.getWidth());
	        }
	    	
			return true;
	    }
	    
	    /**
	     * A record whose picture or song name matches an earlier entry is thrown away, and a new
	     * one is built through recursion. When no unused file is left it opens the sorry screen and
	     * returns null.
	     */
	    private Record createNewRecord()
	    {
	    	Record record;
	    	
	    	try
	    	{
	    		record = new Record();

		    	// Example: with pictures a and b already used, a new record whose picture is b is
		    	// rejected even if its song is new, and a repeated song is rejected the same way.
		    	for (int i = 0; i < currentListOfPictures.size(); i++)
		    	{
		    		if (record.getPictureFile().getName().equals(currentListOfPictures.get(i)))
		    		{
		    			return createNewRecord();
		    		}
		    		
		    		if (record.getMusicFile().getName().equals(currentListOfSongs.get(i)))
		    		{
		    			return createNewRecord();
		    		}
		    	}
		    	
		    	currentListOfPictures.add(record.getPictureFile().getName());
		    	currentListOfSongs.add(record.getMusicFile().getName());
	    	}	    		
	    	catch (Exception e)
	    	{
	    		// Any exception thrown while building or checking a record ends up here, and
	    		// calling onStop sets isHomeButton. onPostExecute then deletes the miniatures and
	    		// finishes instead of opening the game.
	    		startActivity(new Intent(LevelScreenActivity.this, SorryScreenActivity.class));
				SorryScreenActivity.setTextSorryOverflow();
		    	onStop();
		    	
		    	record = null;
	    	}
	    	return record;
	    }
	    
	    @Override
	    protected void onPreExecute()
	    {
	        super.onPreExecute();
	        
	        progressDialog.show();
	        // Empties the used-name lists before the background loop starts.
	        currentListOfPictures.clear();
	        currentListOfSongs.clear();
	    }

	    @Override
	    protected void onProgressUpdate(Integer... progress) 
	    {
	        super.onProgressUpdate(progress);
	        // Runs on the UI thread after each published step. Once the player has left or a call
	        // has rung, the dialog closes and the miniatures made so far are deleted.
	        // doInBackground does not read these flags, so the loop itself keeps going.
	        if (isHomeButton)
	        {
	        	progressDialog.dismiss();
	        	MainActivity.deleteCreatedMiniatures();
	        }
	        else if (isCalling)
	        {
	        	progressDialog.dismiss();
	        	MainActivity.deleteCreatedMiniatures();
	        }
	        else
	        {
	        	progressDialog.setProgress(progress[0]);
	        }
	    }

	    @Override
	    protected void onPostExecute(Boolean b)
	    {
	    	// The dialog is closed in every outcome, before the flags pick which branch runs.
	    	progressDialog.dismiss();
	    	
	    	if (isHomeButton)
	        {
	    		MainActivity.deleteCreatedMiniatures();
	        	finish();
	        }
	        else if (isCalling)
	        {
	        	// During a call this screen stays open and no game starts; the listener relaunches
	        	// the app once an answered call ends.
	        	MainActivity.deleteCreatedMiniatures();
	        }
	        else
	    	{
		        // Only a build with neither flag set reaches the game screen, and finish then
		        // removes this screen from the back stack.
		        startActivity(new Intent(LevelScreenActivity.this, DisplayScreenActivity.class));
	    	    
	    	    MainActivity.tracker.trackEvent("Games", "Playing " + sizeS + " " + difficultyS, "started", 10);
	    	    MainActivity.tracker.trackPageView("DisplayScreen");
	    	    
	    	    finish();
	    	}
	    }
	}
}

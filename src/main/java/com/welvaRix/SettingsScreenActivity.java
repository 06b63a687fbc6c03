/*
 * Lets the user edit three settings (a song start offset from 0 to 31, a predefined name and a
 * vibration switch), keeps them in static fields, and stores them in the private file settings.txt
 * as three lines. onCreate loads the file into the fields and widgets, then wires listeners that
 * update the static fields as the user edits. Only the save button writes them back, and only when
 * Static.validateTextField accepts the trimmed name. The screen can also delete every highscore
 * file after confirmation, opens the level screen for single resets, and finishes itself whenever
 * it stops.
 */
package com.welvaRix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class SettingsScreenActivity extends Activity{
	//------------------------------------------------------------
	private static String predefinedName = "";
	/**
	 * Static, so the last loaded or edited values outlive this activity instance and are seen by
	 * any later instance in the same process.
	 */
	private static int songOffset = 0;
	private static boolean vibrationsOn = true;
	/**
	 * Captured once at class initialization from vibrationsOn, which is true at that moment; no
	 * shown code reassigns it, and onDestroy pushes it back into the toggle.
	 */
	private static boolean vibrationsOnZaloha = vibrationsOn;
	private EditText name;
	private static TextView timeOffsetTV;
	private ToggleButton vibrations;
	private AlertDialog.Builder builder;
	private AlertDialog alertDialog;
	private AlertDialog.Builder builderInfo;
	private AlertDialog alertDialogInfo;
	private Context context = this;
	//------------------------------------------------------------
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_screen);
		
		// Load info from the last time into GUI --------------------------
		vibrations = (ToggleButton) findViewById(R.id.vibrationsYN);
		// The file holds one value per line: offset, then name, then vibration flag. A missing
		// file throws FileNotFoundException and lands in the catch below. An empty file makes
		// every readLine return null, so a freshly created empty file yields offset 0, name "" and
		// vibration on.
		try {
		  FileInputStream fis = openFileInput("settings.txt");
		  DataInputStream dataIO = new DataInputStream(fis);	
		  String temp;
			
		  temp = dataIO.readLine();
		  if (temp == null) temp = "0";
		  songOffset = Integer.parseInt(temp);
			
		  temp = dataIO.readLine();
		  if (temp == null) temp = "";
		  predefinedName = temp;
			
		  // The flag is inverted: "0" means vibration on and "1" means off; null or any other text
		  // falls back to on.
		  temp = dataIO.readLine();
		  if (temp == null) vibrationsOn = true;
		  else if ("0".equals(temp)) vibrationsOn = true;
		  else if ("1".equals(temp)) vibrationsOn = false;
		  else vibrationsOn = true;
		  vibrations.setChecked(vibrationsOn);
		  
		  dataIO.close();
		  fis.close();  
		} catch (IOException e) {
			// These defaults match the null fallbacks above, and creating an empty file lets the
			// next load take the null path instead of throwing again.
			predefinedName = "";
			songOffset = 0;
			vibrationsOn = true;
			constructEmptyFile("settings.txt");
		}
		
		name = (EditText) findViewById(R.id.predefinedNameEditText);
		name.setText(predefinedName);
		
		timeOffsetTV = (TextView) findViewById(R.id.timeOffsetTV);
		timeOffsetTV.setText("Song start offset = " + songOffset);
		
		SeekBar timeOffsetBar = (SeekBar) findViewById(R.id.timeOffsetSeekBar);
		// Progress runs from 0 to 31 and maps one to one onto songOffset.
		timeOffsetBar.setMax(31);
		// Set before the listener is attached, so this initial position does not go through
		// onProgressChanged.
		timeOffsetBar.setProgress(songOffset);
		timeOffsetBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Updates the label and the shared field on every move; nothing is written to disk
				// until the save button is pressed.
				timeOffsetTV.setText("Song start offset = " + progress);
				songOffset = progress;
			}
		});
		
		
		
		// Save Settings button
		Button saveSettings = (Button) findViewById(R.id.saveNewSettingsButton);
        saveSettings.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Validation uses the trimmed text, but saveSettings writes the untrimmed text
				// from the field. A rejected name skips finish, so the screen stays open behind
				// the warning dialog.
				if(Static.validateTextField(name.getText().toString().trim())){
				// Write to file
				saveSettings();
				finish();
				}
				else {
					// Zobraz dialog s info
					LayoutInflater inflater = (LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);
					View layout = inflater.inflate(R.layout.warning_dialog_characters, (ViewGroup)findViewById(R.id.RL));
					builder = new AlertDialog.Builder(context);
					builder.setView(layout);
					
					alertDialog = builder.create();
					alertDialog.show();
				}
			}
		});
        
        // Reset all highscores DIALOG
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 
        		Button resetAllHighscores = (Button) findViewById(R.id.resetAllHS);
                resetAllHighscores.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
							// The same builder is reconfigured on every click and a new dialog is
							// created each time. Because setCancelable(false) is set, only the Yes
							// and No buttons can dismiss the dialog.
							builder.setMessage("Are you sure you want to permanently delete all highscores?")
							       .setCancelable(false)
							       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							           public void onClick(final DialogInterface dialog, final int id) {
							                     	MainActivity.tracker.trackEvent("Reset of Highscores", "Reset all", "done", 10);
							                     	// Should delete files with highscores
							                     	deleteFile("4e.txt");
							                		deleteFile("4m.txt");
							                		deleteFile("4h.txt");
							                		deleteFile("6e.txt");
							                		deleteFile("6m.txt");
							                		deleteFile("6h.txt");
							                		deleteFile("9e.txt");
							                		deleteFile("9m.txt");
							                		deleteFile("9h.txt");
							                		deleteFile("12e.txt");
							                		deleteFile("12m.txt");
							                		deleteFile("12h.txt");
							                		deleteFile("16e.txt");
							                		deleteFile("16m.txt");
							                		deleteFile("16h.txt");
							                		deleteFile("20e.txt");
							                		deleteFile("20m.txt");
							                		deleteFile("20h.txt");
							                		
							                		// The toast appears whether or not each deleteFile
							                		// actually removed a file.
							                		Toast.makeText(SettingsScreenActivity.this, "All highscores were successfully reset.", Toast.LENGTH_LONG).show();
							           }
							       })
							       .setNegativeButton("No", new DialogInterface.OnClickListener() {
							           public void onClick(final DialogInterface dialog, final int id) {
							                dialog.cancel();
						           }
							});
							final AlertDialog alert = builder.create();
							
							alert.show();    
						}
                });
        
        // Reset single highscores button
        Button resetSingleHighScore = (Button) findViewById(R.id.resetSingleHS);
        resetSingleHighScore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainActivity.tracker.trackPageView("LevelScreenSettings");
				// Set before starting LevelScreenActivity, so that screen can read the value 2
				// when it runs.
				LevelScreenActivity.cameFrom = 2;
				startActivity(new Intent(SettingsScreenActivity.this, LevelScreenActivity.class));
				// Calls this class's own onStop, which finishes this screen so it does not stay
				// behind the level screen.
				onStop();
			}
		});
                
     
        vibrations.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Only the shared field changes here; the choice reaches the file through
						// saveSettings.
						vibrationsOn = isChecked;
					}
		});
		
		  Button infoButtonCharacters = (Button) findViewById(R.id.infoButtonCharactersSettings);
		  infoButtonCharacters.setOnClickListener(new View.OnClickListener() {
					
				@Override
				public void onClick(View v) {
					// Zobraz dialog s info
					LayoutInflater inflater = (LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);
					View layout = inflater.inflate(R.layout.info_dialog_characters, (ViewGroup)findViewById(R.id.RL));
					builderInfo = new AlertDialog.Builder(context);
					builderInfo.setView(layout);						
					alertDialogInfo = builderInfo.create();
					alertDialogInfo.show();
				}
					
		});
					
		infoButtonCharacters.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Swaps the background while the button is pressed and restores it on release;
				// returning false lets the click listener still receive the tap.
				if(event.getAction()== MotionEvent.ACTION_DOWN){
					infoButtonCharacters.setBackgroundDrawable(getResources().getDrawable(R.drawable.info_button_inverted));
				}
				else if(event.getAction()== MotionEvent.ACTION_UP){
					infoButtonCharacters.setBackgroundDrawable(getResources().getDrawable(R.drawable.info_button));
				}
				return false;
			}
		});					
		
	}
			
	private void saveSettings(){
		// Delete old file 
		deleteFile("settings.txt");
		
		try {
			  FileOutputStream fos = openFileOutput("settings.txt", Context.MODE_PRIVATE);	
			 
			  fos.write((songOffset + "\n").getBytes());
			  
			  String temp = name.getText().toString();
			  if(temp.equals(null) || temp.equals("")) temp =  "";
			  fos.write((temp + "\n").getBytes());
			  
			  if(vibrationsOn) fos.write("0\n".getBytes());
			  else fos.write("1\n".getBytes());
			  fos.close();				  
			} catch (IOException e) {
			}
	}
		
	/**
	 * MODE_PRIVATE creates the file or truncates an existing one to zero length; errors are
	 * ignored.
	 */
	public void constructEmptyFile(String filename) {
		try {
			  FileOutputStream fos = openFileOutput(filename, Context.MODE_PRIVATE);
			  fos.close();
			} catch (IOException e) {
			}
	}
	
	@Override 
	  public void onDestroy() {
		// If this changes the checked state, the still-attached change listener also sets
		// vibrationsOn to the value of vibrationsOnZaloha.
		vibrations.setChecked(vibrationsOnZaloha);
	    super.onDestroy();
	}
	
	@Override
	protected void onStop(){
	   super.onStop();
	   // Finishing on every stop means that leaving this screen by any route, including the home
	   // button, destroys it.
	   finish();
	}
	
	/**
	 * Reads the file line by line, discards each line, and ignores any IOException.
	 */
	private void readFile(String filename) {
		try { 
		  FileInputStream fis = openFileInput(filename);  
		  DataInputStream dataIO = new DataInputStream(fis);	
		  
		  while(dataIO.readLine() != null){
		  }
		  dataIO.close();
		  fis.close();  
		} catch (IOException e) {
		}
	}	
}

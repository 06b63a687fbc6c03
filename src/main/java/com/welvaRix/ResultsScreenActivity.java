/*
 * Scores a finished match and keeps a ten-place best-times table in a private file for each board
 * size and time limit. onCreate reads the table into the static scores and scoreNames lists and
 * works out the final time. processHighscore then builds the next ten-line table in newFile with
 * that score slotted in, and returns its 1-based place. Nothing is written until Submit, which
 * adds the entered name to the slotted entry and rewrites the file. A lower time ranks higher.
 */
package com.welvaRix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ResultsScreenActivity extends Activity {
	private EditText name;
	/**
	 * These lists are static, so they outlive the activity. Each results screen clears scores and
	 * names before it reads its table, Submit clears them too, and processHighscore clears newFile.
	 */
	private static ArrayList scoreNames = new ArrayList();
	private static ArrayList scores = new ArrayList();
	private static ArrayList newFile = new ArrayList();
	private int scorePosition = -1;
	private String FILENAME = null;
	private Context context = this;
	AlertDialog.Builder builder;
	AlertDialog.Builder builderInfo;
	AlertDialog alertDialog;
	AlertDialog alertDialogInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.results_screen);

		MainActivity.tracker.trackPageView("ResultsScreen");

		// The file is named after the board and time limit: count 12 and time 5000 give "12h.txt".
		// A count or time outside the switch cases adds nothing to the name.
		FILENAME = this.getDifficultyAndType() + ".txt";
		
		scores.clear();
		scoreNames.clear();
		getScores(FILENAME);

		// Integer division drops the fraction of a second, so 47300 ms with 2 wrong tries scores
		// 47 + 20 = 67. The final time shown below uses the same formula.
		int newScore = (int) (MatchScreenActivity.getTimeTakenInMillis() / 1000 + MatchScreenActivity.getWrongTries() * 10);
		scorePosition = processHighscore(FILENAME, newScore);
		name = (EditText) findViewById(R.id.nameTextField);
		setPredefinedName();

		Button submitButton = (Button) findViewById(R.id.submitButton);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String temp = name.getText().toString().trim();

				// Both rejections leave the screen open with nothing saved. A name that passes
				// validation but is empty after trimming only shows a toast, and a name that fails
				// validation shows the warning dialog.
				if (Static.validateTextField(temp)) {
					if (temp.equals("") || temp.equals(null)) {
						Toast.makeText(getBaseContext(), "Please enter your name.", Toast.LENGTH_LONG).show();
					} else {
						// The table is written only here. With scorePosition -1, writeHighscore
						// does nothing, so a score outside the top 10 is never saved even though
						// the name is accepted.
						writeHighscore(FILENAME, temp, scorePosition);
						readFile(FILENAME);
						scores.clear();
						scoreNames.clear();
						finish();
					}
				} else {
					
					LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
					View layout = inflater.inflate(R.layout.warning_dialog_characters, (ViewGroup) findViewById(R.id.RL));

					builder = new AlertDialog.Builder(context);
					builder.setView(layout);
					alertDialog = builder.create();
					alertDialog.show();
				}
			}
		});

		TextView placeTV = (TextView) findViewById(R.id.place);
		switch (scorePosition) {
		case -1:
			placeTV.setText("Position: Not in TOP 10");
			break;
		case 1:
			placeTV.setText("Position: 1st in TOP 10");
			break;
		case 2:
			placeTV.setText("Position: 2nd in TOP 10");
			break;
		case 3:
			placeTV.setText("Position: 3rd in TOP 10");
			break;
		case 4:
			placeTV.setText("Position: 4th in TOP 10");
			break;
		case 5:
			placeTV.setText("Position: 5th in TOP 10");
			break;
		case 6:
			placeTV.setText("Position: 6th in TOP 10");
			break;
		case 7:
			placeTV.setText("Position: 7th in TOP 10");
			break;
		case 8:
			placeTV.setText("Position: 8th in TOP 10");
			break;
		case 9:
			placeTV.setText("Position: 9th in TOP 10");
			break;
		case 10:
			placeTV.setText("Position: 10th in TOP 10");
			break;
		}

		TextView timeTV = (TextView) findViewById(R.id.timeTV);
		timeTV.setText("Your time: " + MatchScreenActivity.getTimeTakenInMillis() / 1000 + " seconds");

		TextView wrongTriesTV = (TextView) findViewById(R.id.wrongTriesTV);
		wrongTriesTV.setText("Penalty: " + MatchScreenActivity.getWrongTries() + "x 10 sec.");

		TextView finalScoreTV = (TextView) findViewById(R.id.finalScoreTV);
		finalScoreTV.setText("Final time: " + (MatchScreenActivity.getTimeTakenInMillis() / 1000 + MatchScreenActivity.getWrongTries() * 10) + " seconds");

		Button infoButtonCharacters = (Button) findViewById(R.id.infoButtonCharactersResults);
		infoButtonCharacters.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.info_dialog_characters, (ViewGroup) findViewById(R.id.RL));

				builderInfo = new AlertDialog.Builder(context);
				builderInfo.setView(layout);
				alertDialogInfo = builderInfo.create();
				alertDialogInfo.show();
			}
		});
		infoButtonCharacters.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					infoButtonCharacters.setBackgroundDrawable(getResources().getDrawable(R.drawable.info_button_inverted));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					infoButtonCharacters.setBackgroundDrawable(getResources().getDrawable(R.drawable.info_button));
				}
				// Returning false lets the click listener still run, so one tap both swaps the
				// background and opens the info dialog.
				return false;
			}
		});


	}
	
	/**
	 * Needs a non-empty scores list, which ends in -1 when the table has a free slot. The new
	 * score enters if a slot is free or if it beats the worst stored time. It goes before the
	 * first entry it does not exceed, or before the -1 marker, so on a tie the new score ranks
	 * above the old one. For example, with scores 30, 50, -1 and a new score of 40, 30 is copied
	 * and 40 goes in at index 1 (place 2). If the score does not qualify, newFile stays empty.
	 */
	private int processHighscore(String filename, int newScore) {
		newFile.clear();
		// The last entry is the worst stored time, or -1 when the table is not full.
		int temp = Integer.parseInt(scores.get(scores.size() - 1).toString());
		int newScorePosition = -1;
		if (temp == -1 || newScore < temp) {
			for (int i = 0; i < scores.size(); i++) {
				temp = Integer.parseInt(scores.get(i).toString());
				if (newScore > temp && temp != -1) {
					newFile.add(scores.get(i).toString() + ";" + scoreNames.get(i).toString() + ";");
				} else {
					// Stored as a bare integer with no name; writeHighscore appends the name at
					// this index.
					newFile.add(newScore);
					newScorePosition = i + 1;
					for (int j = i; j < scores.size(); j++) {
						newFile.add(scores.get(j).toString() + ";" + scoreNames.get(j).toString() + ";");
					}
					break;
				}
			}
			// Pads or trims newFile to exactly the 10 entries that writeHighscore writes. A full
			// table loses its former last entry here.
			if (newFile.size() < 10) {
				for (int i = newFile.size(); i < 10; i++) {
					newFile.add("--No Highscore--");
				}
			}
			while(newFile.size() > 10)
				newFile.remove(newFile.size() - 1);

			return newScorePosition;
		}
		return newScorePosition;
	}

	/**
	 * Turns the bare score at position - 1 into a "score;name;" line, then replaces the file with
	 * the ten newFile entries, one per line. This relies on processHighscore having filled newFile
	 * in this activity. A write failure is caught and ignored.
	 */
	private void writeHighscore(String filename, String playerName, int position) {
		if (position != -1) {
			
			newFile.set(position - 1, newFile.get(position - 1) + ";" + playerName + ";");			
			deleteFile(filename);
			try {
				FileOutputStream fos;
				fos = openFileOutput(filename, Context.MODE_PRIVATE);

				for (int i = 0; i < 10; i++) {
					fos.write((newFile.get(i) + "\n").getBytes());
				}
				fos.close();
			} catch (IOException e) {
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	private static String getDifficultyAndType() {
		
		String difficultyAndType = "";
		
		switch (DisplayScreenActivity.getCount()) {
			case 4: difficultyAndType = difficultyAndType + "4"; break;
			case 6: difficultyAndType = difficultyAndType + "6"; break;
			case 9: difficultyAndType = difficultyAndType + "9"; break;
			case 12: difficultyAndType = difficultyAndType + "12"; break;			
			case 16: difficultyAndType = difficultyAndType + "16"; break;
			case 20: difficultyAndType = difficultyAndType + "20"; break;
		}
		
		switch (DisplayScreenActivity.getTime()) {
			case 5000: difficultyAndType = difficultyAndType + "h"; break;			
			case 10000: difficultyAndType = difficultyAndType + "m"; break;
			case 15000: difficultyAndType = difficultyAndType + "e"; break;
		}
		return difficultyAndType;
	}

	/**
	 * Reads lines of the form "score;name;" in file order and stops at the first placeholder line,
	 * which it records as -1 with a placeholder name to mark a free slot. An empty file is
	 * reinitialized and also yields one free slot. A table of 10 real lines gets no marker.
	 */
	private void getScores(String filename) {
		try {
			FileInputStream fis;
			fis = openFileInput(filename);

			DataInputStream dataIO = new DataInputStream(fis);
			String strLine = dataIO.readLine();
			if (strLine == null) {
				initializeFile(filename);
				scores.add(-1);
				scoreNames.add("ALEX");
			} else {
				if (strLine.equals("--No Highscore--")) {
					scores.add(-1);
					scoreNames.add("ALEX");
				} else {
					while (strLine != null) {
						if (strLine.equals("--No Highscore--")) {
							scores.add(-1);
							scoreNames.add("ALEX");
							break;
						}
						// For "55;ANA;", the score is 55, taken from the text before the first
						// ';'. The name is "ANA", taken from after that ';' up to the last
						// character, which is excluded.
						scores.add(Integer.parseInt(strLine.substring(0, strLine.indexOf(";"))));
						scoreNames.add(strLine.substring(strLine.indexOf(";") + 1, strLine.length() - 1));
						strLine = dataIO.readLine();
					}
				}
			}
			dataIO.close();
			fis.close();
		} catch (IOException e) {
			// If the file cannot be opened, 10 placeholder lines are created and the file is read
			// again. If it cannot be made, the table has one free slot, as for an empty file.
			initializeFile(filename);
			if (getFileStreamPath(filename).isFile()) {
				getScores(filename);
			} else {
				scores.add(-1);
				scoreNames.add("ALEX");
			}
		}
	}

	/**
	 * Overwrites the file with 10 placeholder lines, an empty table that getScores reads as a
	 * single free slot.
	 */
	public void initializeFile(String filename) {
		try {
			FileOutputStream fos;
			fos = openFileOutput(filename, Context.MODE_PRIVATE);

			for (int i = 0; i < 10; i++) {
				fos.write("--No Highscore--\n".getBytes());
			}
			fos.close();
		} catch (IOException e) {
		}
	}

	private void readFile(String filename) {
		try {
			FileInputStream fis;
			fis = openFileInput(filename);

			DataInputStream dataIO = new DataInputStream(fis);
			String strLine;

			while ((strLine = dataIO.readLine()) != null) {
			}
			dataIO.close();
			fis.close();
		} catch (IOException e) {
		}
	}
	
	/**
	 * The second line of settings.txt becomes the default name. If the file cannot be opened, the
	 * field keeps its layout text.
	 */
	private void setPredefinedName() {
		try {
			FileInputStream fis = openFileInput("settings.txt");
			DataInputStream dataIO = new DataInputStream(fis);
			
			dataIO.readLine(); //zahodim da prvi vrstic ko go pisah					
			name.setText(dataIO.readLine());  
			
			dataIO.close();
			fis.close();				
		} catch (IOException e) {}	
	}

	/**
	 * Finishing on stop closes the results screen whenever it leaves the foreground, so a score
	 * not yet submitted is never written.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		finish();
	}

}

/*
 * Shows the ten highscore lines for one difficulty and type, reading them from the private file
 * named by FILENAME under a heading built from difAndTypeFull, so both statics must be set before
 * the screen starts. Each stored line is turned from its "time;name;" form into readable text and
 * set into the matching numbered view. If the file cannot be opened, ten placeholder lines are
 * written and the read runs again. The screen finishes itself on stop.
 */
package com.welvaRix;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class HighscoreScreenActivity extends Activity {

	public static String FILENAME = null;
	public static String difAndTypeFull = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.highscore_screen);

		TextView highscoreTV = (TextView) findViewById(R.id.Highscore);
		highscoreTV.setText("Highscores for " + difAndTypeFull);

		readHighscore(FILENAME);
	}

	/**
	 * Reads up to ten lines in order, and the switch maps loop index i to the views score1 through
	 * score10. Any lines past the tenth are ignored.
	 */
	private void readHighscore(String filename) {
		TextView pos1 = (TextView) findViewById(R.id.score1);
		TextView pos2 = (TextView) findViewById(R.id.score2);
		TextView pos3 = (TextView) findViewById(R.id.score3);
		TextView pos4 = (TextView) findViewById(R.id.score4);
		TextView pos5 = (TextView) findViewById(R.id.score5);
		TextView pos6 = (TextView) findViewById(R.id.score6);
		TextView pos7 = (TextView) findViewById(R.id.score7);
		TextView pos8 = (TextView) findViewById(R.id.score8);
		TextView pos9 = (TextView) findViewById(R.id.score9);
		TextView pos10 = (TextView) findViewById(R.id.score10);
		
		try {
			FileInputStream fis = openFileInput(filename);
			DataInputStream dataIO = new DataInputStream(fis);
			String time;
			String name;
			String input = "";
			// read file and display informations
			for (int i = 0; i < 10; i++) {
				input = dataIO.readLine();
				// Lines have the form "time;name;", e.g. "42;ABC;" shows as "ABC (42 seconds)".
				// The placeholder line, the "-1;" entry and a line missing from a shorter file all
				// show as no highscore.
				if (input == null || input.equals("--No Highscore--") || input.equals("-1;ALEX;")) {
					if (input == null || input.equals("-1;ALEX;")) {
						input = "--No Highscore--";
					}
				} else {
					// The time is the text before the first ';'. The name runs from there to the
					// last ';', so "42;A;B;" gives the name "A;B".
					time = input.substring(0, input.indexOf(";"));
					name = input.substring(input.indexOf(";") + 1, input.lastIndexOf(";"));
					input = name + " (" + time + " seconds)";
				}
				switch (i + 1) {
				case 1:
					pos1.setText("1.   " + input);
					break;
				case 2:
					pos2.setText("2.   " + input);
					break;
				case 3:
					pos3.setText("3.   " + input);
					break;
				case 4:
					pos4.setText("4.   " + input);
					break;
				case 5:
					pos5.setText("5.   " + input);
					break;
				case 6:
					pos6.setText("6.   " + input);
					break;
				case 7:
					pos7.setText("7.   " + input);
					break;
				case 8:
					pos8.setText("8.   " + input);
					break;
				case 9:
					pos9.setText("9.   " + input);
					break;
				case 10:
					// Position 10 gets one space fewer after its two-digit number than the
					// single-digit positions.
					pos10.setText("10. " + input);
					break;
				}
			}
			dataIO.close();
			fis.close();
		} catch (IOException e) {
			// If the file cannot be opened, it is written with ten placeholder lines and read
			// again, unless it could not be made.
			initializeFile(filename);
			// Reads again only if a file now exists, so a failed write does not lead to another
			// read attempt.
			if (getFileStreamPath(filename).isFile()) readHighscore(filename);
		}
	}

	/**
	 * Replaces any existing file with ten newline-ended placeholder lines, which matches the ten
	 * lines readHighscore reads. A failed write leaves no file behind, and readHighscore checks
	 * for that before reading again.
	 */
	public void initializeFile(String filename) {
		try {
			FileOutputStream fos = openFileOutput(filename,
					Context.MODE_PRIVATE);
			for (int i = 0; i < 10; i++) {
				fos.write("--No Highscore--\n".getBytes());
			}
			fos.close();
		} catch (IOException e) { /* cannot write */
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Finishing here means every visit rebuilds the screen and rereads the current FILENAME.
		finish();
	}
}

/*
 * Plays a round of picture and music records one after another. Each step shows a record's picture
 * scaled to the screen, plays its song from a computed position and waits `time` ms on a
 * CountDownTimer. The static fields count, copyCount, time, records, pictures, allRecords and
 * allPictureFiles are filled by initialize and createRecords, and both must have run before
 * onCreate calls initiate. When count reaches zero, the activity fills pictures and moves on to
 * TransitionScreenActivity. A pause from the button or an incoming call cancels the timers, pauses
 * the music and opens PauseScreenActivity, and onResume later acts on whatToDoDS.
 */
package com.welvaRix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class DisplayScreenActivity extends Activity {

	private final Context context = this;
	// variables
	public static int timeOffset;
	/**
	 * One player is shared by all instances and the static song methods, and it is reset before
	 * each new path.
	 */
	private static MediaPlayer mp = new MediaPlayer();
	/**
	 * Holds one row per shown record: column 0 is the small picture's path and column 1 is the
	 * text "original".
	 */
	public static String[][] pictures;
	
	public static Context LS; 
	
	public static int whatToDoDS;
	/**
	 * Holds the ms left on whichever timer is running, updated on each 100 ms tick, so that resume
	 * can continue from it.
	 */
	public static long timeZaloha;
	public CountDownTimer cdt;
	public CountDownTimer tempCDT;

	/**
	 * Counts the records still to show. initiate shows records[count - 1] and then decrements it,
	 * so the array is walked from last to first.
	 */
	public static int count = -1;
	public static int time = -1;
	private static final String TAG = "DisplayScreenActivity";
	/**
	 * Keeps the round's total, so that restart can reset count and getCount can report it.
	 */
	public static int copyCount = -1;
	/**
	 * Stores the records in the order they were shown, for setPicturesArrayDefault.
	 */
	public static ArrayList<Record> allRecords = new ArrayList<Record>();
	public static ArrayList<String> allPictureFiles = new ArrayList<String>();

	public static Record[] records;

	ProgressDialog progressDialog;
	PhoneCallListener phoneListener;
	TelephonyManager telephonyManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.display_screen);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Marks this screen as the one the call listener may pause.
		LevelScreenActivity.currentActivityForCallManager = 1;
		whatToDoDS = -1;

		phoneListener = new PhoneCallListener();
		telephonyManager = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
		// The listener is registered here and removed in onDestroy, in onStop and in endActivity.
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

		final Button pauseButton = (Button) findViewById(R.id.pauseButtonDS);
		pauseButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				isPauseButton = true;
				pause();
			}
		});
		
		// Returning false lets the click listener still fire after the background has been
		// swapped.
		pauseButton.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					pauseButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_black_pause_inverted));
				}
				else if(event.getAction() == MotionEvent.ACTION_UP) {
					pauseButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_black_pause));
				}
				return false;
			}
		});

		// This must be set before initiate, because playSong picks its seek point from timeOffset.
		timeOffset = getTimeOffset();
		// 1st arg. time in millis. second argument is time between onTick
		cdt = new CountDownTimer(time, 100) {

			public void onFinish() {
				// initiate has already decremented count, so 0 here means the last record has had
				// its full time.
				if (count > 0) {
					initiate();
					// start timer again if there are more records to display
					cdt.start();
				} else {
					// else switch to TransitionScreenActivity to display
					// highscore
					cdt.cancel();
					stopSong();
					setPicturesArrayDefault();
					startActivity(new Intent(DisplayScreenActivity.this, TransitionScreenActivity.class));
					finish();
				}
			}

			public void onTick(long millisUntilFinished) {
				timeZaloha = millisUntilFinished;
			}
		};

		initiate();
	}

	/**
	 * Called by resume. It starts a one-off timer for the time left before the pause, with the
	 * same ending as cdt, and after it the full-length cdt takes over again.
	 */
	public void run(long newTime) {
		tempCDT = new CountDownTimer(newTime, 100) {

			public void onFinish() {
				if (count > 0) {
					tempCDT.cancel();
					initiate();
					cdt.start();
				}// else switch to TransitionScreenActivity to display
				// highscore
				else {
					tempCDT.cancel();
					cdt.cancel();
					stopSong();
					setPicturesArrayDefault();
					startActivity(new Intent(DisplayScreenActivity.this, TransitionScreenActivity.class));
					finish();
				}
			}

			public void onTick(long millisUntilFinished) {
				timeZaloha = millisUntilFinished;
			}
		}.start();
	}

	public static void playSong(String path) {
		try {
			if (mp.isPlaying()) {
				mp.stop();
			}
			// reset clears the previous source, which the player needs before setDataSource can
			// take a new path.
			mp.reset();
			mp.setDataSource(path);
			mp.prepare();

			// find out if time is bigger than song duration
			if (mp.getDuration() - timeOffset < time) {
				int temp = mp.getDuration() - time;
				if (temp >= 0) {
					mp.seekTo(temp);
				} else {
					mp.seekTo(0);
				}
			} else {
				mp.seekTo(timeOffset);
			}

			mp.start();
		} catch (IOException e) {
		}
	}

	public static void stopSong() {
		if (mp.isPlaying()) {
			mp.stop();
		}
	}

	public static void pauseSong() {
		if (mp.isPlaying()) {
			mp.pause();
		}
	}

	/**
	 * Continues from the position where pause or pauseSong stopped.
	 */
	public static void playSong() {
		mp.start();
	}

	public void initiate() {

		stopSong();

		Record temp = records[count - 1];

		Display display = getWindowManager().getDefaultDisplay();
		ImageView pic = (ImageView) findViewById(R.id.imageView1);

		// Scales the picture to the display size less 10 pixels in each direction.
		Bitmap shrinkedBitmap = ImageAdapter.ShrinkBitmap(temp.getPictureFile().getPath(), display.getWidth() - 10,
				display.getHeight() - 10);
		pic.setImageBitmap(shrinkedBitmap);
		playSong(temp.getMusicFile().getPath());
		// Both lists grow by one entry per shown record, in the order shown on screen.
		allRecords.add(temp);
		allPictureFiles.add(temp.getPictureFile().getPath());

		cdt.start();
		count--;
	}

	/**
	 * Sets count and copyCount from the board size text and time from the difficulty text. For
	 * example, "3x4" on "Medium" gives 12 records at 10000 ms each. An unrecognised size leaves
	 * count as it was, and pictures is sized from that value.
	 */
	public void initialize() {
		// initialize count
		if (LevelScreenActivity.sizeS.equals("2x2")) {
			count = 4;
		} else if (LevelScreenActivity.sizeS.equals("2x3")) {
			count = 6;
		} else if (LevelScreenActivity.sizeS.equals("3x3")) {
			count = 9;
		} else if (LevelScreenActivity.sizeS.equals("3x4")) {
			count = 12;
		} else if (LevelScreenActivity.sizeS.equals("4x4")) {
			count = 16;
		} else if (LevelScreenActivity.sizeS.equals("4x5")) {
			count = 20;
		}

		pictures = new String[count][2];
		copyCount = count;

		// initialize time
		if (LevelScreenActivity.difficultyS.equals("Easy")) {
			time = 15000;
		} else if (LevelScreenActivity.difficultyS.equals("Medium")) {
			time = 10000;
		} else if (LevelScreenActivity.difficultyS.equals("Hard")) {
			time = 5000;
		}

		progressDialog.setMax(count);

	}

	/**
	 * Makes count new records, so count must already be set. Each record's picture path goes to
	 * createMiniature together with count and the display width.
	 */
	public void createRecords() {

		Display display = getWindowManager().getDefaultDisplay();
		records = new Record[count];
		for (int i = 0; i < count; i++) {
			records[i] = new Record();
			ImageAdapter.createMiniature(records[i].getPictureFile().getPath(), count, display.getWidth());
		}
	}

	public static int getCount() {
		return DisplayScreenActivity.copyCount;
	}

	public static int getTime() {
		return time;
	}

	/**
	 * For each shown record, takes the picture's file name, drops its last four characters and
	 * adds "_small.jpg", so "cat.jpg" becomes "cat_small.jpg" in the WelvaRix folder on external
	 * storage. pictures needs at least allRecords.size() rows.
	 */
	public static void setPicturesArrayDefault() {
		for (int i = 0; i < allRecords.size(); i++) {
			String currentFile = allRecords.get(i).getPictureFile().getPath();
			currentFile = currentFile.substring(currentFile.lastIndexOf("/") + 1, currentFile.length() - 4) + "_small.jpg";
			pictures[i][0] = Environment.getExternalStorageDirectory() + "/WelvaRix/" + currentFile;
			pictures[i][1] = "original";
		}
	}
	
	private int getTimeOffset() {
		int temp = 0;
		
		try {
			FileInputStream fis = openFileInput("settings.txt");
			DataInputStream dataIO = new DataInputStream(fis);

			String input = dataIO.readLine();
			if (input != null) temp = Integer.parseInt(input);
			dataIO.close();
			fis.close();
		} catch (IOException e) { /* OK */
		}
		
		// settings.txt holds whole seconds, turned into ms plus 500, so "3" gives 3500. If the
		// file cannot be opened or is empty, the result is 500.
		return (temp * 1000) + 500;
	}

	@Override
	protected void onResume() {

		// whatToDoDS is set before this screen is shown again: 0 resumes, 1 starts over, 2 ends.
		// onCreate sets -1, so the first onResume does nothing.
		switch (whatToDoDS) {
		case 0:
			resume();
			break;
		case 1:
			restart();
			break;
		case 2:
			endActivity();
			break;
		}
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		// tempCDT exists only after a resume, which is why it is checked for null.
		stopSong();
		cdt.cancel();
		if (tempCDT != null) tempCDT.cancel();
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	/**
	 * Set just before pause, so the onStop that follows keeps the activity alive, and onStop
	 * clears it again.
	 */
	boolean isPauseButton = false;

	private void pause() {
		// pause - stop music timer -> PauseScreenActivity -> show pause menu
		mp.pause();
		cdt.cancel();
		if (tempCDT != null) tempCDT.cancel();

		// Tells the pause screen that it was opened from this screen.
		PauseScreenActivity.cameFrom = 0;
		startActivity(new Intent(this, PauseScreenActivity.class));
	}

	public void resume() {
		LevelScreenActivity.currentActivityForCallManager = 1;
		// resume - start timer with time before pause
		// resume music
		mp.start();
		// start timer

		run(timeZaloha);
	}

	public void restart() {
		LevelScreenActivity.currentActivityForCallManager = 1;
		// Shows the pairs again from the first one.
		count = copyCount;
		// Clearing these avoids duplicates, because initiate adds each shown record again.
		allRecords.clear();
		allPictureFiles.clear();
		initiate();
	}

	public void endActivity() {
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		
		finish();
	}

	@Override
	protected void onStop() {
		// when your app is not visible!!
		if (!isPauseButton) {
			mp.stop();
			cdt.cancel();
			if (tempCDT != null) tempCDT.cancel();

			finish();
			telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);

			super.onStop();
		} else {
			super.onStop();
			isPauseButton = false;
		}
	}

	private class PhoneCallListener extends PhoneStateListener {

		/**
		 * Set only when a call is answered during this screen, so that a later idle state is known
		 * to follow a call.
		 */
		private boolean isPhoneCalling = false;

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			if (TelephonyManager.CALL_STATE_RINGING == state && LevelScreenActivity.currentActivityForCallManager == 1) {
				// phone ringing
				isPauseButton = true;
				pause();
			}

			if (TelephonyManager.CALL_STATE_OFFHOOK == state && LevelScreenActivity.currentActivityForCallManager == 1) {
				// active
				isPhoneCalling = true;
			}

			if (TelephonyManager.CALL_STATE_IDLE == state) {
				// run when class initial and phone call ended,
				// need detect flag from CALL_STATE_OFFHOOK

				if (isPhoneCalling) {
					// After the call, the app's launch activity is brought to the front with
					// CLEAR_TOP.
					Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					startActivity(i);
					isPhoneCalling = false;
				}
			}
		}
	}
}

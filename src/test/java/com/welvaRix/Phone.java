/*
 * These are the helpers the menu tests share: setting up storage and media playback, seeding
 * private files, songs and pictures, and acting as the player on screens. mount must run before
 * the first screen is built. press chains a click, a drain of the main looper and, through next
 * and launch, the start of whatever activity the click asked for. Dialog text is gathered by
 * walking the dialog window's view tree. The player is read from the app's static field by
 * reflection.
 */
package com.welvaRix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * The phone's part in the tests: its storage, with songs and pictures on it, its media player, and
 * the player's hand on the screens.
 */
final class Phone {

	/** Mounts an empty storage and gives every song a minute; the app's lists start empty. */
	static File mount() {
		// From here on, Robolectric reports external storage as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every data source reports 60000 ms of length and no preparation delay, so song files
		// need no real audio.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// The app's song and picture lists are static, so they are emptied here and each test
		// starts with none.
		MainActivity.music.clear();
		MainActivity.pictures.clear();
		MainActivity.sdCardMounted = true;
		return Environment.getExternalStorageDirectory();
	}

	/** Starts the activity that the given one asked for, as the phone does. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> launch(Activity from) throws ClassNotFoundException {
		// getNextStartedActivity takes the intent off the shadow's queue, so each call yields the
		// next screen started. If nothing was started it returns null and the next line fails.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The class is read from the intent's component, so the caller's type T is only checked
		// when the result is used.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// The same intent is passed on so the new screen sees its extras, and setup takes it
		// through create, start and resume.
		return Robolectric.buildActivity(type, intent).setup();
	}

	static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
		return Phone.<T>launch(from).get();
	}

	/** The app's one media player. */
	static MediaPlayer player() throws ReflectiveOperationException {
		// The field is private and static, so reflection opens it and get(null) reads it without
		// an instance.
		Field player = DisplayScreenActivity.class.getDeclaredField("mp");
		player.setAccessible(true);
		return (MediaPlayer) player.get(null);
	}

	/** Writes one of the app's own files, one line for each given line. */
	static void writeFile(String name, String... lines) throws IOException {
		// Mode 0 is private mode, which replaces any earlier contents of the file.
		FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(name, 0);
		for (String line : lines) {
			// Every line, the last one included, ends with a newline.
			out.write((line + "\n").getBytes());
		}
		out.close();
	}

	static File song(String path) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory(), path);
		file.getParentFile().mkdirs();
		// The song is left empty, and its length comes from the media info set in mount. If the
		// file already exists, createNewFile leaves it as it is.
		file.createNewFile();
		return file;
	}

	/** A real 400 x 300 JPEG of one colour. */
	static File picture(String path, int color) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory(), path);
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		// JPEG quality is 90 out of 100.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	static File picture(String path) throws IOException {
		return picture(path, Color.BLUE);
	}

	static <T extends Activity> T press(Activity screen, int button) throws ClassNotFoundException {
		screen.findViewById(button).performClick();
		// idle runs what the click posted, so the new screen's intent is queued before next reads
		// it.
		idle();
		return next(screen);
	}

	static void idle() {
		// This runs every task queued on the main looper, such as dialog handlers and posted work.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity screen, int view) {
		return ((TextView) screen.findViewById(view)).getText().toString();
	}

	static String dialogText(AlertDialog dialog) {
		StringBuilder text = new StringBuilder();
		// Starting at the decor view means the title, the message and the button labels are all
		// gathered.
		collect(dialog.getWindow().getDecorView(), text);
		return text.toString();
	}

	static void collect(View view, StringBuilder text) {
		if (view instanceof TextView) {
			// Buttons are TextViews too, so their labels are included. Each text ends with a
			// newline, and the walk is depth first in child order.
			text.append(((TextView) view).getText()).append('\n');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	/**
	 * The lists must follow the spinners' entry order, because a name is turned into its position:
	 * 3x4 becomes 3 and Medium becomes 1.
	 */
	static void choose(Activity level, String size, String difficulty) {
		((Spinner) level.findViewById(R.id.sizeSpinner)).setSelection(Arrays.asList("2x2", "2x3", "3x3", "3x4", "4x4", "4x5").indexOf(size));
		((Spinner) level.findViewById(R.id.difficultySpinner)).setSelection(Arrays.asList("Easy", "Medium", "Hard").indexOf(difficulty));
	}

	static void touch(View view, int action) {
		long now = SystemClock.uptimeMillis();
		// The down time and the event time are both now, at point (1, 1), with no modifier keys.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
	}

	static int background(View view) {
		// Robolectric records which drawable resource the background was created from, so tests
		// compare resource ids.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}
}

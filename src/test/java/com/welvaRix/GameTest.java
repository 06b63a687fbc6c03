/*
 * Plays the game through Robolectric from the main menu to a saved score. Each helper takes the
 * controller of one screen, lets the main looper's clock run that screen's timers, and launches
 * the next screen it started, so display() leads to transition(), match() and results() in that
 * order. Pair making runs on the calling thread through the overridden AsyncTask executor. The
 * tests read the screens' shared static state, such as DisplayScreenActivity.allRecords and
 * LevelScreenActivity.progressDialog. The menu and difficulty fields carry one main menu and one
 * level choice across the games a test starts through makePairs, and the score tables are read
 * back from the app's private files.
 */
package com.welvaRix;

import static com.welvaRix.Phone.background;
import static com.welvaRix.Phone.choose;
import static com.welvaRix.Phone.dialogText;
import static com.welvaRix.Phone.idle;
import static com.welvaRix.Phone.press;
import static com.welvaRix.Phone.text;
import static com.welvaRix.Phone.touch;
import static com.welvaRix.Phone.writeFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** A game from the main menu's Play to a saved score, on a phone with 6 pictures and 5 songs. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

	/**
	 * One colour per picture index; the display test maps a file name such as picture2.jpg back
	 * through its digit to BLUE.
	 */
	private static final int[] COLOURS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA};

	/**
	 * Root of the mounted storage; the tests count the miniatures in its WelvaRix folder.
	 */
	private File storage;
	/**
	 * Set by the first makePairs or by the test itself, then reused so that later games of one
	 * test start from the same menu.
	 */
	private MainActivity menu;
	/**
	 * Level chosen by makePairs; switching it to Easy between games moves the score to 4e.txt
	 * instead of 4h.txt.
	 */
	private String difficulty = "Hard";

	@Before
	public void fillThePhone() throws Exception {
		// Six pictures and five songs are enough for a 2x2 game of four pairs, but short of the
		// nine pictures of 3x3 and the six songs of 2x3.
		storage = Phone.mount();
		for (int i = 0; i < 6; i++) {
			Phone.picture("Pictures/picture" + i + ".jpg", COLOURS[i]);
		}
		for (int i = 0; i < 5; i++) {
			Phone.song("Music/song" + i + ".mp3");
		}
		// With this executor the background part of the pair making runs at once on the calling
		// thread, so it has finished by the time the Play click returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void putThePairMakingBack() {
		// Puts the default executor back, so one test's override does not reach the next test.
		ShadowPausedAsyncTask.reset();
	}

	private static void wait(int millis) {
		// Moves the main looper's clock forward and runs the tasks that fall due, which drives the
		// timers of the display, countdown and match screens.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private String table(String name) throws Exception {
		// getFileStreamPath resolves the name in the app's private files folder, so
		// table("4h.txt") reads the whole table of 2x2 Hard games.
		return new String(Files.readAllBytes(RuntimeEnvironment.getApplication().getFileStreamPath(name).toPath()));
	}

	private ActivityController<LevelScreenActivity> makePairs(String size) throws Exception {
		// A test may set the field first, as the settings test does, so that its games start from
		// the menu it already used.
		if (menu == null) {
			menu = Robolectric.setupActivity(MainActivity.class);
		}
		menu.findViewById(R.id.playButton).performClick();
		// Play on the menu opens the level screen; size and difficulty are chosen there before its
		// own Play starts making pairs.
		ActivityController<LevelScreenActivity> level = Phone.launch(menu);
		choose(level.get(), size, difficulty);
		level.get().findViewById(R.id.playButtonLevel).performClick();
		return level;
	}

	private ActivityController<DisplayScreenActivity> display() throws Exception {
		// Every game these helpers start is 2x2, four pairs; idle() lets the main looper run its
		// pending tasks before the next screen is launched.
		ActivityController<LevelScreenActivity> level = makePairs("2x2");
		idle();
		return Phone.launch(level.get());
	}

	private static ActivityController<TransitionScreenActivity> transition(ActivityController<DisplayScreenActivity> display) throws Exception {
		// Four pictures, one per pair of the 2x2 game, each shown for DisplayScreenActivity.time;
		// in the display test on Hard they change 5 s apart.
		wait(4 * DisplayScreenActivity.time);
		return Phone.launch(display.get());
	}

	private static ActivityController<MatchScreenActivity> match(ActivityController<TransitionScreenActivity> transition) throws Exception {
		// The countdown shows 3, 2 and 1 for a second each.
		wait(3000);
		return Phone.launch(transition.get());
	}

	/** The grid position of the pair whose song plays. */
	private static int playing() throws Exception {
		// The index into allRecords is also the grid position, since the match grid's adapter
		// counts its cells from the same list; the song is found by comparing the player's data
		// source with each record's music path.
		for (int i = 0; i < DisplayScreenActivity.allRecords.size(); i++) {
			String song = DisplayScreenActivity.allRecords.get(i).getMusicFile().getPath();
			if (shadowOf(Phone.player()).getDataSource().equals(DataSource.toDataSource(song))) {
				return i;
			}
		}
		// Fails the test when the player holds no shown record's song.
		throw new AssertionError("no song plays");
	}

	private static void pick(ActivityController<MatchScreenActivity> match, int position) {
		GridView grid = (GridView) match.get().findViewById(R.id.gridView1);
		// Passes the cell's view, its position, and the position again as the id, matching the
		// adapter's getItemId.
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	private static ImageView cell(ActivityController<MatchScreenActivity> match, int position) {
		GridView grid = (GridView) match.get().findViewById(R.id.gridView1);
		// A fresh view from the adapter, built with no view to reuse, shows what the pictures
		// table holds now: the check, the cross or the miniature.
		return (ImageView) grid.getAdapter().getView(position, null, grid);
	}

	/** Makes the wrong picks, then finds every pair left; 1.5 s pass after each find. */
	private static ActivityController<ResultsScreenActivity> results(ActivityController<MatchScreenActivity> match, int wrongPicks) throws Exception {
		for (int i = 0; i < wrongPicks; i++) {
			// (playing() + 1) % 4 names another of the four cells; with the song at cell 3 it
			// picks cell 0, adding one penalty each time.
			pick(match, (playing() + 1) % 4);
		}
		// The loop ends when the last find finishes the match screen; the 1.5 s wait lets the
		// check clear and the next song start, 1500 ms being when the match test first hears it.
		while (!match.get().isFinishing()) {
			pick(match, playing());
			wait(1500);
		}
		return Phone.launch(match.get());
	}

	private static void submit(ResultsScreenActivity results, String name) {
		((EditText) results.findViewById(R.id.nameTextField)).setText(name);
		results.findViewById(R.id.submitButton).performClick();
	}

	/** Presses the screen's pause button as a finger does; the pause screen then covers it. */
	private static ActivityController<PauseScreenActivity> pause(ActivityController<?> screen, int pauseButton) throws Exception {
		View button = screen.get().findViewById(pauseButton);
		// A touch, not a click: the button shows the inverted picture while held and the plain one
		// after release, and the pause screen is then launched from the covered screen.
		touch(button, MotionEvent.ACTION_DOWN);
		assertEquals(R.drawable.button_black_pause_inverted, background(button));
		touch(button, MotionEvent.ACTION_UP);
		assertEquals(R.drawable.button_black_pause, background(button));
		idle();
		return cover(screen);
	}

	private static ActivityController<PauseScreenActivity> cover(ActivityController<?> screen) throws Exception {
		ActivityController<PauseScreenActivity> pause = Phone.launch(screen.get());
		// Pauses and stops the covered screen as the system would when another screen covers it;
		// the tests then check that its timers and music hold still.
		screen.pause().stop();
		return pause;
	}

	private static void back(ActivityController<?> screen, ActivityController<PauseScreenActivity> pause, int button) {
		pause.get().findViewById(button).performClick();
		// Each of the three buttons finishes the pause screen; the covered screen then comes back
		// through restart and resume, and idle() runs what that posted.
		assertTrue(pause.get().isFinishing());
		screen.restart().resume();
		idle();
	}

	/** A call rings, is answered and ends: the screen pauses, then the app is started again. */
	private static ActivityController<PauseScreenActivity> call(ActivityController<?> screen) throws Exception {
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) screen.get().getSystemService(Context.TELEPHONY_SERVICE));
		// Ringing alone covers the screen with the pause screen; the call is then answered and
		// ended.
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
		ActivityController<PauseScreenActivity> pause = cover(screen);
		phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "5550100");
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE, "5550100");

		// Once the call has ended, the covered screen has asked for the main menu with CLEAR_TOP
		// set, which closes the screens stacked above the menu.
		Intent again = shadowOf(screen.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
		assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		return pause;
	}

	private static String sorry(MainActivity menu, String size) throws Exception {
		// Difficulty is Easy here whatever the field holds; the message returned is the sorry
		// screen's main text before OK closes it.
		LevelScreenActivity level = press(menu, R.id.playButton);
		choose(level, size, "Easy");
		SorryScreenActivity sorry = press(level, R.id.playButtonLevel);
		String message = text(sorry, R.id.sorryMainText);
		sorry.findViewById(R.id.okSorryButton).performClick();
		assertTrue(sorry.isFinishing());
		return message;
	}

	@Test
	public void tooFewPicturesOrSongsOrNoStorageOpenTheSorryScreen() throws Exception {
		MainActivity menu = Robolectric.setupActivity(MainActivity.class);
		assertEquals("Unfortunately, I have found only 6 images, but to play this variant of the game you need to have at least"
				+ " 9 images. Please insert additional images and restart the game.", sorry(menu, "3x3"));
		assertEquals("Unfortunately, I have found only 5 songs, but to play this variant of the game you need to have at least"
				+ " 6 songs. Please insert additional songs and restart the game.", sorry(menu, "2x3"));

		// With storage removed, a new menu is set up and even 2x2 ends on the sorry screen about
		// the SD card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		menu = Robolectric.setupActivity(MainActivity.class);
		assertEquals("Unfortunately, I do not see SD card to be mounted. Please insert the SD card and restart the game.", sorry(menu, "2x2"));
	}

	@Test
	public void playMakesOneMiniaturePerPairThenOpensTheDisplay() throws Exception {
		display();

		assertTrue(ShadowLog.getLogsForTag("GoogleAnalyticsTracker").stream().anyMatch(log -> log.msg.equals("trackEvent Games / Playing 2x2 Hard / started / 10")));

		// The progress dialog counts pairs: a maximum and a final progress of 4 for 2x2, matching
		// the four miniatures in WelvaRix.
		assertEquals("Creating pairs...", shadowOf(LevelScreenActivity.progressDialog).getTitle());
		assertEquals(4, LevelScreenActivity.progressDialog.getMax());
		assertEquals(4, LevelScreenActivity.progressDialog.getProgress());
		assertEquals(4, new File(storage, "WelvaRix").list().length);
		for (Record record : DisplayScreenActivity.records) {
			// Miniature names follow createMiniature: the file name less its last four characters,
			// here ".jpg", plus "_small.jpg".
			String name = record.getPictureFile().getName().replace(".jpg", "_small.jpg");
			// A 400 x 300 picture in one of two columns of a 320 wide screen.
			Bitmap miniature = BitmapFactory.decodeFile(new File(storage, "WelvaRix/" + name).getPath());
			// Whatever ShrinkBitmap samples the picture to, createMiniature scales it by the
			// smaller of 160/width and 160/height, so the width fills the 160 cell and the 4:3
			// ratio gives a height of 120.
			assertEquals(160, miniature.getWidth());
			assertEquals(120, miniature.getHeight());
		}
	}

	@Test
	public void picturesOfOneFileNameMakeOnePairOnly() throws Exception {
		// With picture3 to picture5 removed, picture0 to picture2 and eight cover.jpg files in
		// albums leave exactly four distinct names.
		for (int i = 3; i < 6; i++) {
			new File(storage, "Pictures/picture" + i + ".jpg").delete();
		}
		for (int i = 0; i < 8; i++) {
			Phone.picture("Pictures/Album" + i + "/cover.jpg", COLOURS[i % 6]);
		}
		// Songs 5 to 11 raise the total to twelve.
		for (int i = 5; i < 12; i++) {
			Phone.song("Music/song" + i + ".mp3");
		}

		display();

		Set<String> pictures = new HashSet<String>();
		for (Record record : DisplayScreenActivity.records) {
			pictures.add(record.getPictureFile().getName());
		}
		// Four records with four different names, and four miniature files, since a miniature's
		// name comes from the picture's file name alone.
		assertEquals(4, pictures.size());
		assertEquals(4, new File(storage, "WelvaRix").list().length);
	}

	@Test
	public void tooFewDistinctFileNamesEndOnTheSorryScreen() throws Exception {
		// Only folder.jpg six times and one.jpg remain: two distinct names, too few for the four
		// pairs of 2x2, while eight songs are plenty.
		for (File picture : new File(storage, "Pictures").listFiles()) {
			picture.delete();
		}
		for (int i = 0; i < 6; i++) {
			Phone.picture("Pictures/Album" + i + "/folder.jpg");
		}
		Phone.picture("Pictures/one.jpg");
		for (int i = 5; i < 8; i++) {
			Phone.song("Music/song" + i + ".mp3");
		}

		ActivityController<LevelScreenActivity> level = makePairs("2x2");
		idle();
		SorryScreenActivity sorry = Phone.next(level.get());
		assertTrue(text(sorry, R.id.sorryMainText).contains("I was unable to find enough files with different names."));
		sorry.findViewById(R.id.okSorryButton).performClick();
		assertTrue(sorry.isFinishing());
		// OK on the sorry screen ends the level screen too, with no display started and no
		// miniatures left.
		assertTrue(level.get().isFinishing());
		assertNull(shadowOf(level.get()).getNextStartedActivity());
		assertEquals(0, new File(storage, "WelvaRix").list().length);
	}

	@Test
	public void leavingOrACallWhilePairsAreMadeEndsItAndDeletesTheMiniatures() throws Exception {
		List<Runnable> pairMaking = new ArrayList<Runnable>();
		// Tasks are kept in a list instead of run, so the test decides when the pair making runs
		// relative to leaving the level screen or a ringing call.
		ShadowPausedAsyncTask.overrideExecutor(pairMaking::add);

		ActivityController<LevelScreenActivity> level = makePairs("2x2");
		// The level screen is left before its pair making has run; when it then runs, the screen
		// finishes and the WelvaRix folder is empty.
		level.pause().stop();
		pairMaking.remove(0).run();
		idle();
		assertTrue(level.get().isFinishing());
		assertNull(shadowOf(level.get()).getNextStartedActivity());
		assertEquals(0, new File(storage, "WelvaRix").list().length);

		level = makePairs("2x2");
		// A ringing call before the pair making runs: the progress dialog closes and nothing is
		// opened or kept.
		shadowOf((TelephonyManager) level.get().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
		pairMaking.remove(0).run();
		idle();
		assertFalse(LevelScreenActivity.progressDialog.isShowing());
		assertNull(shadowOf(level.get()).getNextStartedActivity());
		assertEquals(0, new File(storage, "WelvaRix").list().length);

		// The call is declined: Play makes the pairs again and opens the display.
		shadowOf((TelephonyManager) level.get().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_IDLE, "5550100");
		level.get().findViewById(R.id.playButtonLevel).performClick();
		pairMaking.remove(0).run();
		idle();
		assertTrue(Phone.next(level.get()) instanceof DisplayScreenActivity);
	}

	@Test
	public void afterTheSorryScreenPlayStartsASmallerGame() throws Exception {
		// 3x3 needs more pictures than the phone has; OK returns to the same level screen, where
		// 2x2 then opens the display.
		ActivityController<LevelScreenActivity> level = makePairs("3x3");
		Phone.<SorryScreenActivity>next(level.get()).findViewById(R.id.okSorryButton).performClick();
		choose(level.get(), "2x2", difficulty);
		assertTrue(press(level.get(), R.id.playButtonLevel) instanceof DisplayScreenActivity);
	}

	@Test
	public void displayShowsEachPictureWithItsSongFromTheOffsetForTheDifficultysTime() throws Exception {
		// The first line, 7 here, gives the song offset checked below as 7500 ms, while an empty
		// file gives 500; the second line is the name offered on the results screen, empty here.
		writeFile("settings.txt", "7", "", "0");
		ActivityController<DisplayScreenActivity> display = display();

		// Records are added one per shown picture: the first picture leaves one in allRecords, the
		// fourth leaves four.
		for (int shown = 1; shown <= 4; shown++) {
			assertEquals(shown, DisplayScreenActivity.allRecords.size());
			Record record = DisplayScreenActivity.allRecords.get(shown - 1);
			// By ShrinkBitmap's rule, ceil(400 / 310) = 2 and ceil(300 / 460) = 1, so the sample
			// factor is 2 and the width 200.
			Bitmap picture = ((BitmapDrawable) ((ImageView) display.get().findViewById(R.id.imageView1)).getDrawable()).getBitmap();
			// 400 x 300 sampled down to fit the 310 x 460 of the screen.
			assertEquals(200, picture.getWidth());
			// charAt(7) is the digit in picture0.jpg to picture5.jpg, the index into COLOURS.
			int colour = COLOURS[record.getPictureFile().getName().charAt(7) - '0'];
			// JPEG compression shifts colours slightly, hence a tolerance of 8 per channel.
			assertEquals(Color.red(colour), Color.red(picture.getPixel(0, 0)), 8);
			assertEquals(Color.green(colour), Color.green(picture.getPixel(0, 0)), 8);
			assertEquals(Color.blue(colour), Color.blue(picture.getPixel(0, 0)), 8);
			// The song playing belongs to the newest record.
			assertEquals(shown - 1, playing());
			assertTrue(Phone.player().isPlaying());
			assertEquals(7500, Phone.player().getCurrentPosition(), 100);

			// At 4.8 s the picture is still the same; by 5 s the next record is added, so each
			// picture stays 5 s on Hard.
			wait(4800);
			assertEquals(shown, DisplayScreenActivity.allRecords.size());
			wait(200);
		}
		// After the fourth picture's 5 s, the display has started the transition.
		assertTrue(Phone.launch(display.get()).get() instanceof TransitionScreenActivity);
	}

	@Test
	public void transitionCountsDownFromThreeThenOpensTheMatch() throws Exception {
		ActivityController<TransitionScreenActivity> transition = transition(display());

		// The count starts at 3 and steps once a second; after 1 the screen finishes and has
		// started the match.
		assertEquals("3", text(transition.get(), R.id.countDownOnTransitionScreen));
		wait(1000);
		assertEquals("2", text(transition.get(), R.id.countDownOnTransitionScreen));
		wait(1000);
		assertEquals("1", text(transition.get(), R.id.countDownOnTransitionScreen));
		wait(1000);
		assertTrue(transition.get().isFinishing());
		assertTrue(Phone.launch(transition.get()).get() instanceof MatchScreenActivity);
	}

	@Test
	public void matchMarksEachPickAndTheLastRightPickOpensTheResults() throws Exception {
		writeFile("settings.txt", "0", "EVA", "0");
		ActivityController<MatchScreenActivity> match = match(transition(display()));
		// Two columns for four pairs, so a 320-wide screen gives cells of 160, the miniature's
		// width.
		assertEquals(2, ((GridView) match.get().findViewById(R.id.gridView1)).getNumColumns());
		assertEquals(160, ((BitmapDrawable) cell(match, 0).getDrawable()).getBitmap().getWidth());

		int song = playing();
		// Any cell but the song's is wrong; this one is the next along, wrapping from 3 to 0.
		int wrong = (song + 1) % 4;
		pick(match, wrong);
		// A wrong pick shows the cross, adds a penalty, vibrates 250 ms with this settings file
		// and leaves the same song playing.
		assertEquals(R.drawable.red_cross, shadowOf(cell(match, wrong).getDrawable()).getCreatedFromResId());
		assertEquals("Penalties: 1", text(match.get(), R.id.incorrectTriesTV));
		assertEquals(250, shadowOf((Vibrator) match.get().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertEquals(song, playing());
		assertTrue(Phone.player().isPlaying());

		pick(match, song);
		// A right pick shows the check and stops the music; at 1.5 s, not at 1.4 s, the next
		// pair's song plays and the found cell shows its miniature again.
		assertEquals(R.drawable.green_check, shadowOf(cell(match, song).getDrawable()).getCreatedFromResId());
		assertFalse(Phone.player().isPlaying());
		wait(1400);
		assertFalse(Phone.player().isPlaying());
		wait(100);
		assertNotEquals(song, playing());
		assertTrue(Phone.player().isPlaying());
		assertTrue(cell(match, song).getDrawable() instanceof BitmapDrawable);

		// 4.5 s in all, which shows as 4; with one 10 s penalty the final time is 14.
		ResultsScreenActivity results = results(match, 0).get();
		// 1.5 s after each of the first three finds.
		assertEquals("Your time: 4 seconds", text(results, R.id.timeTV));
		assertEquals("Penalty: 1x 10 sec.", text(results, R.id.wrongTriesTV));
		assertEquals("Final time: 14 seconds", text(results, R.id.finalScoreTV));
		assertEquals("Position: 1st in TOP 10", text(results, R.id.place));
		// The name field starts with EVA, the second line of the settings file.
		assertEquals("EVA", text(results, R.id.nameTextField));
		submit(results, "EVA");
	}

	@Test
	public void picksWhileTheCheckShowsCountForNothing() throws Exception {
		// While the check shows, a second pick of the same cell and a pick of another cell add no
		// penalty.
		ActivityController<MatchScreenActivity> match = match(transition(display()));
		int song = playing();
		pick(match, song);
		pick(match, song);
		pick(match, (song + 1) % 4);
		assertEquals("Penalties: 0", text(match.get(), R.id.incorrectTriesTV));
		wait(1500);
		// The next song plays its whole 5 s.
		wait(4900);
		assertTrue(Phone.player().isPlaying());

		// Only three finds remain, so the repeated pick counted once; the screen finishes after
		// the fourth find.
		for (int found = 1; found < 4; found++) {
			assertFalse(match.get().isFinishing());
			pick(match, playing());
			wait(1500);
		}
		assertTrue(match.get().isFinishing());
	}

	@Test
	public void resultsSubmitChecksTheNameAndSavesTheTable() throws Exception {
		ResultsScreenActivity results = results(match(transition(display())), 1).get();

		// A blank name gives a toast; a name with a character outside the allowed set gives a
		// warning dialog, and the screen stays open.
		submit(results, " ");
		assertEquals("Please enter your name.", ShadowToast.getTextOfLatestToast());
		submit(results, "Ann_");
		assertTrue(dialogText(ShadowAlertDialog.getLatestAlertDialog()).contains(results.getString(R.string.warningCharacters)));
		assertFalse(results.isFinishing());
		results.findViewById(R.id.infoButtonCharactersResults).performClick();
		assertTrue(dialogText(ShadowAlertDialog.getLatestAlertDialog()).contains(results.getString(R.string.infoCharacters)));
		submit(results, "ANA");
		assertTrue(results.isFinishing());
		// Lines read score;name; and ANA's 14 goes ahead of the lines a new table starts with.
		assertTrue(table("4h.txt").startsWith("14;ANA;\n-1;ALEX;\n--No Highscore--\n"));

		results = results(match(transition(display())), 0).get();
		assertEquals("Position: 1st in TOP 10", text(results, R.id.place));
		submit(results, "BOB");
		// 4 s beats 14 s, so BOB goes first and ANA moves down one line.
		assertTrue(table("4h.txt").startsWith("4;BOB;\n14;ANA;\n"));
	}

	@Test
	public void theTablePutsAnEqualScoreFirstAndKeepsTenBetterOnes() throws Exception {
		// Ten lines, the first holding ANA's 4 and the rest empty slots.
		String[] lines = new String[10];
		Arrays.fill(lines, "--No Highscore--");
		lines[0] = "4;ANA;";
		writeFile("4h.txt", lines);

		ResultsScreenActivity results = results(match(transition(display())), 0).get();
		assertEquals("Final time: 4 seconds", text(results, R.id.finalScoreTV));
		assertEquals("Position: 1st in TOP 10", text(results, R.id.place));
		submit(results, "BOB");
		// An equal score goes above the one already there.
		assertTrue(table("4h.txt").startsWith("4;BOB;\n4;ANA;\n"));

		// Ten scores of 3, each better than 4, so the new result is not in the top ten and the
		// file stays byte for byte the same.
		Arrays.fill(lines, "3;ANA;");
		writeFile("4h.txt", lines);
		String full = String.join("\n", lines) + "\n";
		results = results(match(transition(display())), 0).get();
		assertEquals("Position: Not in TOP 10", text(results, R.id.place));
		submit(results, "BOB");
		assertEquals(full, table("4h.txt"));
	}

	@Test
	public void resultsLeftWithoutSubmitLeaveNothingForTheNextTable() throws Exception {
		String[] lines = new String[10];
		// Ten scores from 1 to 10, all better than the coming 14 s.
		for (int i = 0; i < 10; i++) {
			lines[i] = (i + 1) + ";ANA;";
		}
		writeFile("4h.txt", lines);
		ActivityController<ResultsScreenActivity> results = results(match(transition(display())), 1);
		assertEquals("Position: Not in TOP 10", text(results.get(), R.id.place));
		// Back leaves the results without a submit; the following Easy game is ranked against its
		// own 4e.txt, where nothing of the unsaved result appears.
		results.get().onBackPressed();
		results.pause().stop().destroy();

		difficulty = "Easy";
		ResultsScreenActivity next = results(match(transition(display())), 0).get();
		assertEquals("Position: 1st in TOP 10", text(next, R.id.place));
		submit(next, "BOB");
		assertTrue(table("4e.txt").startsWith("4;BOB;\n-1;ALEX;\n--No Highscore--\n"));
	}

	@Test
	public void anEmptySettingsFileGivesTheDefaultOffsetAndNoName() throws Exception {
		menu = Robolectric.setupActivity(MainActivity.class);
		SettingsScreenActivity settings = press(menu, R.id.settingsButton);
		// Opening the settings screen creates an empty settings file.
		assertEquals(0, settings.getFileStreamPath("settings.txt").length());

		ActivityController<DisplayScreenActivity> display = display();
		// An empty file gives an offset of 500 ms and, later, an empty name field.
		assertEquals(500, Phone.player().getCurrentPosition(), 100);
		ResultsScreenActivity results = results(match(transition(display)), 0).get();
		assertEquals("", text(results, R.id.nameTextField));
		submit(results, "ANA");
	}

	@Test
	public void pauseResumesRestartsOrEndsTheDisplay() throws Exception {
		ActivityController<DisplayScreenActivity> display = display();
		// Paused 2 s into the first picture; 10 s in pause add no record and keep the music
		// stopped.
		wait(2000);
		ActivityController<PauseScreenActivity> pause = pause(display, R.id.pauseButtonDS);
		wait(10000);
		assertEquals(1, DisplayScreenActivity.allRecords.size());
		assertFalse(Phone.player().isPlaying());

		back(display, pause, R.id.resumeButtonPause);
		assertTrue(Phone.player().isPlaying());
		// Once resumed, the picture runs its remaining 3 s: still one record at 2.9 s, two at 3.1
		// s.
		wait(2900);
		assertEquals(1, DisplayScreenActivity.allRecords.size());
		wait(200);
		assertEquals(2, DisplayScreenActivity.allRecords.size());

		back(display, pause(display, R.id.pauseButtonDS), R.id.restartButtonPause);
		// Restart starts the display over from the first record and its song, and the next record
		// comes 5 s later.
		assertEquals(1, DisplayScreenActivity.allRecords.size());
		assertEquals(0, playing());
		assertTrue(Phone.player().isPlaying());
		wait(5000);
		assertEquals(2, DisplayScreenActivity.allRecords.size());

		back(display, pause(display, R.id.pauseButtonDS), R.id.menuButtonPause);
		// Menu on the pause screen finishes the display.
		assertTrue(display.get().isFinishing());
	}

	@Test
	public void aSecondPauseOnOnePairStopsItAndNothingOpensAfterMenuOrLeaving() throws Exception {
		ActivityController<DisplayScreenActivity> display = display();
		// A pause at 1 s, a resume, then a second pause at 2 s on the same first picture: even 40
		// s later no record is added and the music stays stopped.
		wait(1000);
		back(display, pause(display, R.id.pauseButtonDS), R.id.resumeButtonPause);
		wait(1000);
		ActivityController<PauseScreenActivity> pause = pause(display, R.id.pauseButtonDS);
		wait(40000);
		assertEquals(1, DisplayScreenActivity.allRecords.size());
		assertFalse(Phone.player().isPlaying());
		back(display, pause, R.id.menuButtonPause);
		// After Menu, a minute passes and the display starts nothing.
		wait(60000);
		assertNull(shadowOf(display.get()).getNextStartedActivity());

		display = display();
		back(display, pause(display, R.id.pauseButtonDS), R.id.resumeButtonPause);
		// A new display is paused, resumed and then left; a minute later it has still shown only
		// one record and started nothing.
		display.pause().stop();
		wait(60000);
		assertEquals(1, DisplayScreenActivity.allRecords.size());
		assertNull(shadowOf(display.get()).getNextStartedActivity());
	}

	@Test
	public void pauseResumesRestartsOrEndsTheCountdown() throws Exception {
		ActivityController<TransitionScreenActivity> transition = transition(display());
		// Paused after 1 s while showing 2; 5 s in pause do not move the count, and after resume
		// it still shows 2.
		wait(1000);
		ActivityController<PauseScreenActivity> pause = pause(transition, R.id.pauseButtonTS);
		wait(5000);
		back(transition, pause, R.id.resumeButtonPause);
		assertEquals("2", text(transition.get(), R.id.countDownOnTransitionScreen));
		wait(1000);
		assertEquals("1", text(transition.get(), R.id.countDownOnTransitionScreen));

		back(transition, pause(transition, R.id.pauseButtonTS), R.id.restartButtonPause);
		// Restart shows 3 again.
		assertEquals("3", text(transition.get(), R.id.countDownOnTransitionScreen));
		wait(1000);
		assertEquals("2", text(transition.get(), R.id.countDownOnTransitionScreen));

		back(transition, pause(transition, R.id.pauseButtonTS), R.id.menuButtonPause);
		assertTrue(transition.get().isFinishing());
		// Menu finishes the countdown; 5 s later no match has been started.
		wait(5000);
		assertNull(shadowOf(transition.get()).getNextStartedActivity());
	}

	@Test
	public void pauseResumesOrRestartsTheMatchRound() throws Exception {
		ActivityController<MatchScreenActivity> match = match(transition(display()));
		pick(match, (playing() + 1) % 4);
		// No settings saved: vibrations are off.
		assertEquals(0, shadowOf((Vibrator) match.get().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		pick(match, playing());
		// 1.5 s for the check plus 0.5 s more before the pause, then 10 s in pause.
		wait(2000);
		ActivityController<PauseScreenActivity> pause = pause(match, R.id.pauseButtonMS);
		wait(10000);
		back(match, pause, R.id.resumeButtonPause);
		assertTrue(Phone.player().isPlaying());
		wait(1000);
		// Only unpaused play counts: 2 s before the pause and 1 s after make 3, and the 10 s in
		// pause are left out.
		assertEquals("Time: 3", text(match.get(), R.id.timeTV));

		back(match, pause(match, R.id.pauseButtonMS), R.id.restartButtonPause);
		// Restart clears the penalties and plays a song again.
		assertEquals("Penalties: 0", text(match.get(), R.id.incorrectTriesTV));
		assertTrue(Phone.player().isPlaying());
		// All four pairs are to be found again, and the time counts from the restart.
		ResultsScreenActivity results = results(match, 0).get();
		assertEquals("Final time: 4 seconds", text(results, R.id.finalScoreTV));
		submit(results, "ANA");
	}

	@Test
	public void ringingPausesEachScreenAndAnAnsweredCallStartsTheAppAgain() throws Exception {
		// Ringing pauses the display and its music; resume brings the display back.
		ActivityController<DisplayScreenActivity> display = display();
		ActivityController<PauseScreenActivity> pause = call(display);
		assertFalse(Phone.player().isPlaying());
		back(display, pause, R.id.resumeButtonPause);

		// The transition follows the resumed display, and a call pauses it too.
		ActivityController<TransitionScreenActivity> transition = transition(display);
		back(transition, call(transition), R.id.resumeButtonPause);

		ActivityController<MatchScreenActivity> match = match(transition);
		pause = call(match);
		assertFalse(Phone.player().isPlaying());
		// In the match, Menu on the pause screen after a call finishes the match.
		back(match, pause, R.id.menuButtonPause);
		assertTrue(match.get().isFinishing());
	}

	@Test
	public void eachSizeAndDifficultyHasItsOwnTable() throws Exception {
		// Highscore on the menu goes through the same level screen; Play there sets
		// HighscoreScreenActivity.FILENAME to the pair count plus the difficulty's initial, so 3x4
		// Medium gives 12m.txt.
		menu = Robolectric.setupActivity(MainActivity.class);
		List<String> tables = new ArrayList<String>();
		for (String size : new String[] {"2x2", "2x3", "3x3", "3x4", "4x4", "4x5"}) {
			for (String difficulty : new String[] {"Easy", "Medium", "Hard"}) {
				LevelScreenActivity level = press(menu, R.id.highscoreButton);
				choose(level, size, difficulty);
				press(level, R.id.playButtonLevel);
				tables.add(HighscoreScreenActivity.FILENAME);
			}
		}
		assertEquals(Arrays.asList("4e.txt", "4m.txt", "4h.txt", "6e.txt", "6m.txt", "6h.txt", "9e.txt", "9m.txt", "9h.txt",
				"12e.txt", "12m.txt", "12h.txt", "16e.txt", "16m.txt", "16h.txt", "20e.txt", "20m.txt", "20h.txt"), tables);
	}

	@Test
	public void aNameMayHoldLettersDigitsSpacesAndTheListedCharacters() {
		// Letters, digits, spaces and the listed signs pass, and so does an empty string; the
		// blank name is refused by submit's own check, as the results test shows.
		assertTrue(Static.validateTextField("Ann-Marie 2 (x)@.,%!#$*+"));
		assertTrue(Static.validateTextField(""));
		// An underscore, the non-ASCII ë and a semicolon are refused; the semicolon also ends each
		// field of a table line.
		assertFalse(Static.validateTextField("Ann_"));
		assertFalse(Static.validateTextField("Zoë"));
		assertFalse(Static.validateTextField("a;b"));
	}
}

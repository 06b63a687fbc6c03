/*
 * Drives the main menu's side screens in Robolectric: highscores, settings, highscore resets, the
 * about screen, the guide offer, the level screen's info buttons and quitting. Each test starts
 * from a menu built after Phone.mount has set up storage and emptied the app's static lists. Tests
 * move between screens with Phone.press, which clicks, drains the main looper and starts whichever
 * activity the click asked for. Screens share state only through the app's private files, which
 * tests seed with Phone.writeFile and read back, and through the latest dialog and toast kept by
 * Robolectric's shadows.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The main menu's screens beside the game, each opened from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * A fresh menu activity is built before each test, and every test opens its first screen from
	 * it.
	 */
	private MainActivity menu;

	@Before
	public void startAtTheMenu() throws Exception {
		// Mounting comes before the menu is built, so the menu's start-up finds storage mounted
		// and the song and picture lists empty.
		Phone.mount();
		// setupActivity takes the menu through create, start and resume. The guide-offer dialog
		// answered in one test is already open after this start-up.
		menu = Robolectric.setupActivity(MainActivity.class);
	}

	@Test
	public void highscoresShowTheChosenTable() throws Exception {
		// The table as the results screen writes it after the first saved game.
		String[] table = new String[10];
		// Ten rows are each filled first as a free place. A used row holds a time, a name and a
		// trailing semicolon.
		Arrays.fill(table, "--No Highscore--");
		table[0] = "42;ANA;";
		// This row has -1 seconds, and the assertion on place 2 expects it to be shown as a free
		// place.
		table[1] = "-1;ALEX;";
		// The tests pair 3x4 Medium with 12m.txt and 3x3 Hard with 9h.txt, which is the number of
		// cells followed by the difficulty's first letter.
		writeFile("12m.txt", table);

		// The level screen opened from the highscore button relabels its play button, so the same
		// screen serves playing, viewing and resetting.
		LevelScreenActivity level = press(menu, R.id.highscoreButton);
		assertEquals("See Highscores", text(level, R.id.playButtonLevel));
		choose(level, "3x4", "Medium");
		// The relabelled button opens the table for the size and difficulty chosen on the
		// spinners.
		HighscoreScreenActivity highscores = press(level, R.id.playButtonLevel);

		assertEquals("Highscores for 3x4 Medium", text(highscores, R.id.Highscore));
		assertEquals("1.   ANA (42 seconds)", text(highscores, R.id.score1));
		assertEquals("2.   --No Highscore--", text(highscores, R.id.score2));
		// Place 10 has one space after the dot, where places 1 to 9 have three.
		assertEquals("10. --No Highscore--", text(highscores, R.id.score10));

		// A table cut short shows its missing places as free.
		writeFile("12m.txt", "42;ANA;");
		// Pressing again on the same level screen opens a new table screen that reads the file
		// anew. The one-line file leaves places 2 to 10 shown as free.
		highscores = press(level, R.id.playButtonLevel);
		assertEquals("1.   ANA (42 seconds)", text(highscores, R.id.score1));
		assertEquals("2.   --No Highscore--", text(highscores, R.id.score2));
	}

	@Test
	public void settingsAreSavedShownAgainAndChecked() throws Exception {
		SettingsScreenActivity settings = press(menu, R.id.settingsButton);
		((SeekBar) settings.findViewById(R.id.timeOffsetSeekBar)).setProgress(7);
		// The label follows the slider as it moves, before anything is saved.
		assertEquals("Song start offset = 7", text(settings, R.id.timeOffsetTV));
		((EditText) settings.findViewById(R.id.predefinedNameEditText)).setText("Ann-2");
		((ToggleButton) settings.findViewById(R.id.vibrationsYN)).setChecked(false);
		// Saving writes settings.txt and closes the screen.
		settings.findViewById(R.id.saveNewSettingsButton).performClick();

		assertTrue(settings.isFinishing());
		// The whole file is compared, so any change to the order or form of its lines breaks this
		// check.
		assertEquals("7\nAnn-2\n1\n", new String(Files.readAllBytes(settings.getFileStreamPath("settings.txt").toPath())));

		// A new settings screen, opened from the menu, reads the saved values back.
		settings = press(menu, R.id.settingsButton);
		assertEquals(7, ((SeekBar) settings.findViewById(R.id.timeOffsetSeekBar)).getProgress());
		// The offset slider runs from 0 to 31.
		assertEquals(31, ((SeekBar) settings.findViewById(R.id.timeOffsetSeekBar)).getMax());
		assertEquals("Ann-2", text(settings, R.id.predefinedNameEditText));
		assertFalse(((ToggleButton) settings.findViewById(R.id.vibrationsYN)).isChecked());

		// A name with a character that is not allowed: the warning, and nothing is saved.
		((EditText) settings.findViewById(R.id.predefinedNameEditText)).setText("Ann_2");
		settings.findViewById(R.id.saveNewSettingsButton).performClick();
		// A rejected name keeps the screen open and shows a warning dialog, and the check that
		// follows shows settings.txt left as it was.
		assertFalse(settings.isFinishing());
		// dialogText gathers every text in the dialog's window, so the check holds whichever view
		// carries the warning.
		assertTrue(dialogText(ShadowAlertDialog.getLatestAlertDialog()).contains(settings.getString(R.string.warningCharacters)));
		assertEquals("7\nAnn-2\n1\n", new String(Files.readAllBytes(settings.getFileStreamPath("settings.txt").toPath())));

		settings.findViewById(R.id.infoButtonCharactersSettings).performClick();
		assertTrue(dialogText(ShadowAlertDialog.getLatestAlertDialog()).contains(settings.getString(R.string.infoCharacters)));
	}

	@Test
	public void resetAllHighscoresDeletesEveryTableOnYesOnly() throws Exception {
		// Two tables of different sizes and difficulties are seeded, so the check after Yes shows
		// that more than one table is removed.
		writeFile("4e.txt", "10;ANA;");
		writeFile("20h.txt", "90;BOB;");
		SettingsScreenActivity settings = press(menu, R.id.settingsButton);

		settings.findViewById(R.id.resetAllHS).performClick();
		// No is pressed first. idle lets any work the answer posts run before the file is checked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(settings.getFileStreamPath("4e.txt").exists());

		// A second confirmation dialog is opened for the Yes case.
		settings.findViewById(R.id.resetAllHS).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to permanently delete all highscores?", shadowOf(confirm).getMessage());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(settings.getFileStreamPath("4e.txt").exists());
		assertFalse(settings.getFileStreamPath("20h.txt").exists());
		assertEquals("All highscores were successfully reset.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void resetSingleHighscoreDeletesTheChosenTableOnly() throws Exception {
		writeFile("9h.txt", "10;ANA;");
		writeFile("9e.txt", "20;BOB;");
		SettingsScreenActivity settings = press(menu, R.id.settingsButton);
		// The reset-single button opens the level screen from the settings screen, with its play
		// button relabelled for resetting.
		LevelScreenActivity level = press(settings, R.id.resetSingleHS);
		assertEquals("Reset Highscore", text(level, R.id.playButtonLevel));

		choose(level, "3x3", "Hard");
		// Here the click opens a confirmation dialog instead of a new screen, so a plain
		// performClick is used rather than press.
		level.findViewById(R.id.playButtonLevel).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to permanently delete highscores for 3x3 Hard?", shadowOf(confirm).getMessage());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		assertFalse(level.getFileStreamPath("9h.txt").exists());
		// 9e.txt shares the size but not the difficulty, so its survival shows the file is chosen
		// by both.
		assertTrue(level.getFileStreamPath("9e.txt").exists());
		assertEquals("Highscores for 3x3 Hard was successfully reset.", ShadowToast.getTextOfLatestToast());
		// After the reset the level screen closes itself.
		assertTrue(level.isFinishing());
	}

	@Test
	public void aboutOpensItsDialogsAndHandsTheStorePageOn() throws Exception {
		AboutScreenActivity about = press(menu, R.id.aboutButton);

		// Each of the three buttons shows its own dialog. One known string from each is enough to
		// tell them apart.
		about.findViewById(R.id.howToPlayButtonAbout).performClick();
		assertTrue(dialogText(ShadowAlertDialog.getLatestAlertDialog()).contains(about.getString(R.string.howToPlay5)));
		about.findViewById(R.id.termsAndConditionsButton).performClick();
		assertTrue(dialogText(ShadowAlertDialog.getLatestAlertDialog()).contains(about.getString(R.string.term3)));
		about.findViewById(R.id.creditsButton).performClick();
		assertTrue(dialogText(ShadowAlertDialog.getLatestAlertDialog()).contains(about.getString(R.string.copyright)));

		about.findViewById(R.id.rateTheGameButton).performClick();
		// The store page is not opened. The view intent the button sent is read back from the
		// shadow instead.
		Intent rate = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("http://market.android.com/details?id=com.welvaRix", rate.getDataString());
	}

	@Test
	public void yesToTheGuideOfferOpensAboutWithHowToPlay() throws Exception {
		// This is the dialog the menu showed at start-up, and its positive answer starts the about
		// screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Phone.next builds the about screen from the intent the menu sent.
		AboutScreenActivity about = Phone.next(menu);

		AlertDialog guide = ShadowAlertDialog.getLatestAlertDialog();
		// The about screen opened this way shows the how-to-play dialog at once, with no button
		// pressed.
		assertTrue(guide.isShowing());
		assertTrue(dialogText(guide).contains(about.getString(R.string.howToPlay1)));
	}

	@Test
	public void levelInfoButtonsOpenTheirDialogsAndInvertWhilePressed() throws Exception {
		LevelScreenActivity level = press(menu, R.id.playButton);
		Button size = (Button) level.findViewById(R.id.infoButtonSize);

		// Touching down swaps in the inverted drawable while the finger is on the button.
		touch(size, MotionEvent.ACTION_DOWN);
		assertEquals(R.drawable.info_button_inverted, background(size));
		touch(size, MotionEvent.ACTION_UP);
		// idle after the release lets the dialog open before the checks run.
		idle();
		assertEquals(R.drawable.info_button, background(size));
		assertTrue(dialogText(ShadowAlertDialog.getLatestAlertDialog()).contains(level.getString(R.string.infoSize)));

		// The difficulty info button is checked with a plain click, which also opens its dialog.
		level.findViewById(R.id.infoButtonDifficulty).performClick();
		assertTrue(dialogText(ShadowAlertDialog.getLatestAlertDialog()).contains(level.getString(R.string.infoDifficulty)));
	}

	@Test
	public void quitStopsTheSongDeletesTheMiniaturesAndCloses() throws Exception {
		// The miniature is created on storage, and quitting is expected to delete it.
		File miniature = Phone.picture("WelvaRix/one_small.jpg");
		// This starts the app's static player on an empty song file, which mount gave a minute of
		// length.
		DisplayScreenActivity.playSong(Phone.song("Music/a.mp3").getPath());
		// Logs from start-up are cleared, so the stopSession check can only be met by the quit
		// click.
		ShadowLog.clear();

		menu.findViewById(R.id.quitButton).performClick();

		assertFalse(Phone.player().isPlaying());
		assertFalse(miniature.exists());
		assertTrue(menu.isFinishing());
		// The analytics tracker writes each call to the log under its own tag, so the end of the
		// session is checked there.
		assertTrue(ShadowLog.getLogsForTag("GoogleAnalyticsTracker").stream().anyMatch(log -> log.msg.equals("stopSession")));
	}
}

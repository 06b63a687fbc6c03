/*
 * Checks the main menu's start on a mounted storage. It finds songs and pictures at the root and
 * in nested folders, whatever the case of the extension, and does not count a file twice when the
 * menu is made again. On a storage without a WelvaRix folder it makes one and offers the guide.
 * With the folder already there it makes no offer and deletes the old miniatures, and a root that
 * cannot be listed gives empty lists.
 */
package com.welvaRix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startFindsSongsAndPicturesMakesTheAppFolderAndOffersTheGuide() throws Exception {
		File storage = Phone.mount();
		Phone.song("Music/a.mp3");
		Phone.song("Music/Album/b.mp3");
		// Songs at the root, in Music and in a folder below it.
		Phone.song("c.mp3");
		Phone.picture("Pictures/one.jpg");
		// An upper-case .JPG and a .png both count as pictures.
		Phone.picture("Pictures/Holiday/two.JPG");
		Phone.picture("dcim/three.png");

		Robolectric.setupActivity(MainActivity.class);
		// Made again, as when the phone turns: each file is still found once.
		Robolectric.setupActivity(MainActivity.class);

		assertEquals(3, MainActivity.music.size());
		assertEquals(3, MainActivity.pictures.size());
		assertTrue(MainActivity.pictures.contains(new File(storage, "Pictures/Holiday/two.JPG")));
		assertTrue(new File(storage, "WelvaRix").isDirectory());

		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to see How to Play Guide?", shadowOf(offer).getMessage());
		// Declining closes the offer.
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(offer.isShowing());
	}

	@Test
	public void laterStartOffersNoGuideAndClearsOldMiniatures() throws Exception {
		File storage = Phone.mount();
		// A WelvaRix folder with an old miniature already in it.
		File old = Phone.picture("WelvaRix/old_small.jpg");

		Robolectric.setupActivity(MainActivity.class);

		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(old.exists());
	}

	@Test
	public void aStorageRootThatCannotBeListedGivesNoFiles() throws Exception {
		File storage = Phone.mount();
		// With the root deleted there is nothing to list, and both lists end up empty without an
		// error.
		assertTrue(storage.delete());

		Robolectric.setupActivity(MainActivity.class);

		assertTrue(MainActivity.music.isEmpty());
		assertTrue(MainActivity.pictures.isEmpty());
	}
}

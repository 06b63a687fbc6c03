package com.welvaRix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

/**
 * Starts the app as the phone does, with the songs (.mp3) and pictures of the folder given as
 * -Dstorage=... on the phone's storage (songs in Music, pictures in Pictures), and prints what the
 * screen shows. Kept out of the plain test run; see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		File storage = Phone.mount();
		for (File file : new File(System.getProperty("storage")).listFiles()) {
			File folder = new File(storage, file.getName().toLowerCase().endsWith(".mp3") ? "Music" : "Pictures");
			folder.mkdirs();
			Files.copy(file.toPath(), new File(folder, file.getName()).toPath());
		}

		Activity activity = Robolectric.setupActivity(MainActivity.class);

		System.out.println("Found " + MainActivity.music.size() + " songs and " + MainActivity.pictures.size() + " pictures.");
		System.out.println("Screen " + activity.getClass().getSimpleName() + ":");
		print(activity.findViewById(android.R.id.content));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + shadowOf(dialog).getMessage());
			System.out.println("  [" + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "] ["
					+ dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]");
		}
	}

	private static void print(View view) {
		if (view instanceof Button) {
			System.out.println("  [" + ((Button) view).getText() + "]");
		} else if (view instanceof TextView) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}

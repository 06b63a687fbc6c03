package com.welvaRix;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The phone's part in the tests: its storage, with songs and pictures on it, and its media player. */
final class Phone {

	/** Mounts an empty storage and gives every song a minute; the app's lists start empty. */
	static File mount() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		MainActivity.music.clear();
		MainActivity.pictures.clear();
		MainActivity.sdCardMounted = true;
		return Environment.getExternalStorageDirectory();
	}

	static File song(String path) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory(), path);
		file.getParentFile().mkdirs();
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
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	static File picture(String path) throws IOException {
		return picture(path, Color.BLUE);
	}
}

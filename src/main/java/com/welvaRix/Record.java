package com.welvaRix;

import java.io.File;
import java.util.ArrayList;

public class Record {
	
	File musicFile = null;
	int musicKey = -1;
	File pictureFile = null;
	int pictureKey = -1;
	
	public Record() {
		// Each Record draws a music index and a picture index not yet in the level's used lists,
		// and marks both as used.
		musicKey = getRandomNumber(1, LevelScreenActivity.musicInt);
		musicFile = MainActivity.music.get(musicKey);
		
		pictureKey = getRandomNumber(2, LevelScreenActivity.picturesInt);
		pictureFile = MainActivity.pictures.get(pictureKey);
		
	}
	
	// Picks a random index not yet contained in compare and records it there
	public static int getRandomNumber(int which, ArrayList<Integer> compare) {
		double number = -1;

		// which 1 draws from music and 2 from pictures. Any other value leaves number at -1 and
		// records -1. A repeated index retries recursively; once compare holds every index there
		// is none left to draw, and an exception says so instead of endless retries.
		if (which == 1 && compare.size() >= MainActivity.music.size() || which == 2 && compare.size() >= MainActivity.pictures.size()) {
			throw new IllegalStateException("No unused index left");
		}
		if (which == 1) {
			number = Math.random() * MainActivity.music.size();

			for (int i = 0; i < compare.size(); i++) {
				if (compare.get(i).equals((int) number)) {
					return getRandomNumber(which, compare);
				}
			}
		} else if (which == 2) {
			number = Math.random() * MainActivity.pictures.size();

			for (int i = 0; i < compare.size(); i++) {
				if (compare.get(i).equals((int) number)) {
					return getRandomNumber(which, compare);
				}
			}
		}
		// The cast truncates, giving 0 to size-1. For example, 0.93 * 5 = 4.65 becomes 4.
		compare.add((int) number);
		return (int) number;
	}
	
	public File getMusicFile() {
		return musicFile;
	}

	public void setMusicFile(File musicFile) {
		this.musicFile = musicFile;
	}

	public int getMusicKey() {
		return musicKey;
	}

	public void setMusicKey(int musicKey) {
		this.musicKey = musicKey;
	}

	public File getPictureFile() {
		return pictureFile;
	}

	public void setPictureFile(File pictureFile) {
		this.pictureFile = pictureFile;
	}

	public int getPictureKey() {
		return pictureKey;
	}

	public void setPictureKey(int pictureKey) {
		this.pictureKey = pictureKey;
	}
	
	
}

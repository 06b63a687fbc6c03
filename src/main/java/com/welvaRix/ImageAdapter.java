package com.welvaRix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The match grid's adapter: one cell per shown record, showing its miniature from
 * DisplayScreenActivity.pictures, or the check or the cross that the match screen set for it.
 * Also makes the miniatures and the shrunk pictures of the display screen.
 */
public class ImageAdapter extends BaseAdapter {

	private final Context context;

	public ImageAdapter(Context context) {
		this.context = context;
	}

	public int getCount() {
		return DisplayScreenActivity.allRecords.size();
	}

	public Object getItem(int position) {
		return DisplayScreenActivity.pictures[position][0];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			// Square cells, as many in a row as the match screen has columns.
			int side = MatchScreenActivity.screenWidth / MatchScreenActivity.numOfCollumns;
			imageView = new ImageView(context);
			imageView.setLayoutParams(new GridView.LayoutParams(side, side));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else {
			imageView = (ImageView) convertView;
		}

		if ("check".equals(DisplayScreenActivity.pictures[position][1])) {
			imageView.setImageResource(R.drawable.green_check);
		} else if ("cross".equals(DisplayScreenActivity.pictures[position][1])) {
			imageView.setImageResource(R.drawable.red_cross);
		} else {
			imageView.setImageBitmap(BitmapFactory.decodeFile(DisplayScreenActivity.pictures[position][0]));
		}
		return imageView;
	}

	/**
	 * Writes the picture scaled to one grid cell of a game of count pairs as
	 * WelvaRix/<file name less its last 4 characters>_small.jpg, the name that
	 * DisplayScreenActivity.setPicturesArrayDefault() reads.
	 */
	public static void createMiniature(String path, int count, int displayWidth) {
		// The same columns as the match screen: 4 and 6 pairs use 2, 9 and 12 use 3, 16 and 20 use 4.
		int columns = count <= 6 ? 2 : (count <= 12 ? 3 : 4);
		int side = displayWidth / columns;

		Bitmap picture = ShrinkBitmap(path, side, side);
		float scale = Math.min((float) side / picture.getWidth(), (float) side / picture.getHeight());
		Bitmap miniature = Bitmap.createScaledBitmap(picture, Math.max(1, Math.round(picture.getWidth() * scale)),
				Math.max(1, Math.round(picture.getHeight() * scale)), true);

		String name = new File(path).getName();
		File file = new File(Environment.getExternalStorageDirectory() + "/WelvaRix/" + name.substring(0, name.length() - 4) + "_small.jpg");
		try {
			FileOutputStream fos = new FileOutputStream(file);
			miniature.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Decodes the picture sampled down by the smallest whole factor that brings it within width x
	 * height.
	 */
	public static Bitmap ShrinkBitmap(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		int widthRatio = (int) Math.ceil(options.outWidth / (float) width);
		int heightRatio = (int) Math.ceil(options.outHeight / (float) height);
		options.inSampleSize = Math.max(1, Math.max(widthRatio, heightRatio));
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}

/*
 * Shows the about screen with buttons for how-to-play, terms, credits and rating the app. The
 * how-to-play, terms and credits buttons each inflate their own layout into a new AlertDialog and
 * show it. The rating button hands a store listing address to an ACTION_VIEW intent. When
 * MainActivity.howToPlay is set at creation, the how-to-play dialog opens at once. Every handler
 * overwrites the shared builder and alertDialog fields, and the screen finishes itself when
 * stopped.
 */
package com.welvaRix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class AboutScreenActivity extends Activity{
	/**
	 * Holds only the most recently shown dialog, because each button press replaces it.
	 */
	AlertDialog alertDialog;
	AlertDialog.Builder builder;
	private Context context = this;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_screen);
		
		// MainActivity.howToPlay is read only here, so it takes effect once per creation of this
		// screen and not when the screen is shown again.
		if(MainActivity.howToPlay) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.play_dialog, (ViewGroup) findViewById(R.id.RL));
			// The activity itself is the dialog's context, so every dialog belongs to this
			// screen's window.
			builder = new AlertDialog.Builder(context);
			builder.setView(layout);
			alertDialog = builder.create();
			alertDialog.show();
		}
		
		Button howToPlay = (Button) findViewById(R.id.howToPlayButtonAbout);
		
		howToPlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.play_dialog, (ViewGroup) findViewById(R.id.RL));
				builder = new AlertDialog.Builder(context);
				builder.setView(layout);
				alertDialog = builder.create();
				alertDialog.show();
			}
		});
		
		Button termsAndConditions = (Button) findViewById(R.id.termsAndConditionsButton);
		
		termsAndConditions.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.terms_dialog, (ViewGroup) findViewById(R.id.RL));
				builder = new AlertDialog.Builder(context);
				builder.setView(layout);
				alertDialog = builder.create();
				alertDialog.show();
			}
		});
		
		Button rateApp = (Button) findViewById(R.id.rateTheGameButton);
		
		rateApp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Any app that handles ACTION_VIEW for this address opens the listing for this
				// package id.
				Uri uri = Uri.parse("http://market.android.com/details?id=com.welvaRix");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
		});
		
		Button credits = (Button) findViewById(R.id.creditsButton);
		
		credits.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.credits_dialog, (ViewGroup) findViewById(R.id.RL));
				builder = new AlertDialog.Builder(context);
				builder.setView(layout);
				alertDialog = builder.create();
				alertDialog.show();
			}
		});
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Finishing on every stop means that leaving this screen, even by pressing home, discards
		// it, and the next visit runs onCreate again.
		finish();
	}
}

/*
 * Shows a full-screen message whose text one of three static setters chooses and stores in a
 * static field. A setter must therefore run before the activity is created, or the screen shows
 * the previous or empty text. The OK button and any stop finish the activity.
 */
package com.welvaRix;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class SorryScreenActivity extends Activity {
	 private static String text="";
	 public static TextView sorryText;
	 
 	 public void onCreate(final Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);
 		setContentView(R.layout.sorry_screen);
 		
 		MainActivity.tracker.trackPageView("Sorry Screen");
 		
 		sorryText = (TextView) findViewById(R.id.sorryMainText);
 		sorryText.setText(text);
 		
 		Button okButton = (Button) findViewById(R.id.okSorryButton);
 		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
 		
 	 }
 	 
 	 /**
 	  * The three arguments are inserted into the sentence verbatim, with no formatting or checks.
 	  */
 	 public static void setTextSorry(String found,String required, String missing){
 		text = "Unfortunately, I have found only "+ found + ", but to play this variant of the game you need to have at least " + required + ". Please insert additional " + missing +" and restart the game.";
     }
     
     public static void setTextSorrySDCard(){
  		text = "Unfortunately, I do not see SD card to be mounted. Please insert the SD card and restart the game.";
     } 
     public static void setTextSorryOverflow(){
   		text = "Unfortunately, I have experienced some problems during creation of Pairs. The most likely cause is that I was unable to find enough files with different names. Please try another variant of the game with smaller number of pairs.";
      } 
     @Override
 	protected void onStop(){
 	   super.onStop();
 	   finish();
 	}
}

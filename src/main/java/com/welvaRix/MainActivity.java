/*
 * Builds the main menu: on creation it starts an analytics session, scans storage into the shared
 * static music and pictures lists, creates the app folder on a first run and offers the guide,
 * then wires five buttons that open other screens or quit. findAllFiles decides which fixed
 * folders exist and hands each one to findFilesRec, which walks it depth-first and sorts files
 * into the two lists by how their path ends. The app folder under external storage holds generated
 * miniatures; deleteCreatedMiniatures empties it on quit, destroy and restart, and whenever
 * checkDirectories finds the folder already present.
 */
package com.welvaRix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends Activity {
	
	private static final String TAG = "MainActivity"; 
	
	/**
	 * Shared with other activities. findAllFiles clears them when the storage is mounted and fills
	 * them again; otherwise the last lists stay.
	 */
	public static ArrayList<File> music = new ArrayList<File>();    
	public static ArrayList<File> pictures = new ArrayList<File>();
	
     
    /**
     * Starts true; findAllFiles sets it false when external storage is neither mounted nor mounted
     * read-only, and back to true when either extra storage path is found.
     */
    public static boolean sdCardMounted = true;
    /**
     * Reset to false on every onCreate and set true only when the user accepts the first-run guide
     * prompt.
     */
    public static boolean howToPlay = false;
    
    /**
     * Static so other screens can log page views through it; it is assigned in onCreate, so it
     * holds nothing until this screen has been created.
     */
    public static GoogleAnalyticsTracker tracker;
    
    private Context context = this;	
    private AlertDialog alertDialog;
    private AlertDialog alertDialogInfo;
    
    /**
     * Static so the first-run dialog's Yes handler can reach it; it is assigned later in onCreate,
     * which finishes before any dialog click can be handled.
     */
    private static Button aboutB;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_screen);         
        
    	howToPlay = false;
        
        tracker = GoogleAnalyticsTracker.getInstance();
		// The session is stopped by the Quit button and again in onDestroy.
		tracker.startNewSession("UA-00000000-0", 0, this);
		tracker.trackPageView("MainScreen");
						
		// Scans before the buttons are wired, so the lists are already filled when Play or
		// Highscore opens the level screen.
		findAllFiles();
			
		// first start: the app folder did not exist yet, so offer the guide
		if( !checkDirectories() ){        	
    		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
    		builder.setMessage("Do you want to see How to Play Guide?");
    		// Not cancelable, so the back key cannot dismiss it; only Yes or No closes it.
    		builder.setCancelable(false);
    		builder.setPositiveButton("Yes",
    		    new DialogInterface.OnClickListener() {
    		        public void onClick(DialogInterface dialog, int id) {
    		        	// Opens the about screen through the About button's own click listener
    		        	// instead of building a second intent here.
    		        	aboutB.performClick();
    		        	howToPlay = true;
    		        }
    		    });
    		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
    		    public void onClick(DialogInterface dialog, int id) {
    		        dialog.cancel();
    		    }
    		});
    		AlertDialog alert = builder.create();
    		alert.show();
        	
    	}
        
        Button playB = (Button) findViewById(R.id.playButton);

        playB.setOnClickListener(new View.OnClickListener() {

        	public void onClick(View v) {            	
        		tracker.trackPageView("LevelScreenPlay");
        		    			        		
        		// Play sets 0 and Highscore sets 1 on this shared static before the same level
        		// screen is started.
        		LevelScreenActivity.cameFrom = 0;        		
        		
        		startActivity(new Intent(MainActivity.this, LevelScreenActivity.class));
        		onStop();   
        	}
        });

        
        Button highscoreB = (Button) findViewById(R.id.highscoreButton);

        highscoreB.setOnClickListener(new View.OnClickListener() {
        	
        	public void onClick(View v) {            	
        		tracker.trackPageView("LevelScreenHighscore");
        		
        		LevelScreenActivity.cameFrom = 1;        		
        		
        		startActivity(new Intent(MainActivity.this, LevelScreenActivity.class));
        		onStop();   
        	}
        });

        
        Button settingsB = (Button) findViewById(R.id.settingsButton);

        settingsB.setOnClickListener(new View.OnClickListener() {
        	
        	public void onClick(View v) {            	
        		tracker.trackPageView("SettingsScreen");
        		
        		startActivity(new Intent(MainActivity.this, SettingsScreenActivity.class));
        		onStop();   
        		
        	}
        });
        
        
             aboutB = (Button) findViewById(R.id.aboutButton);
        
        aboutB.setOnClickListener(new View.OnClickListener() {
       	
       	public void onClick(View v) {     
       		startActivity(new Intent(MainActivity.this, AboutScreenActivity.class));
       		onStop();        		
       	}		
       });

        Button quitB = (Button) findViewById(R.id.quitButton);
        
        quitB.setOnClickListener(new View.OnClickListener() {
        	
        	public void onClick(View v) {     
        		// Stops any playing song and empties the app folder before finishing the menu.
        		DisplayScreenActivity.stopSong();
        		
        		deleteCreatedMiniatures();
        		
        		MainActivity.this.finish();
        		tracker.stopSession();
        		        		        		
        		
        	}
        }); 
        
        
    }
    
    /**
     * Rebuilds the shared lists. When external storage is mounted, even read-only, both lists are
     * cleared, fixed folders under its root are walked recursively, and then only the files lying
     * directly in the root are checked. Whatever the mounted state, an internal storage path and
     * an external_sd path are scanned afterwards and their results appended to the lists.
     */
    public void findAllFiles(){    	
    	File temp[];
             
        String extState = Environment.getExternalStorageState();
        String extDirectory = Environment.getExternalStorageDirectory().toString();
              
        if( extState.equals(android.os.Environment.MEDIA_MOUNTED) || extState.equals(android.os.Environment.MEDIA_MOUNTED_READ_ONLY) ){           
        	
        	music.clear();
        	pictures.clear();
        	// Each folder is tested for existence first; the name is case-sensitive, so "/dcim" is
        	// looked for in lowercase under the root while the other paths use "/DCIM".
        	if(new File(extDirectory + "/Music").exists()){
        		findFilesRec(new File(extDirectory + "/Music"));
        	}
        	if(new File(extDirectory + "/Pictures").exists()){
        		findFilesRec(new File(extDirectory + "/Pictures"));
        	}
        	if(new File(extDirectory + "/dcim").exists()){
        		findFilesRec(new File(extDirectory + "/dcim"));
        	}
        	if(new File(extDirectory + "/amazonmp3").exists()){
        		findFilesRec(new File(extDirectory + "/amazonmp3"));
        	}
        	if(new File(extDirectory + "/dropbox").exists()){
        		findFilesRec(new File(extDirectory + "/dropbox"));
        	}        	
     
        	
        	// Root pass only: files directly in the root are matched case-sensitively on .mp3,
        	// .png and .jpg; root subfolders other than the fixed ones above are not searched.
        	temp = Environment.getExternalStorageDirectory().listFiles(); 
        	
            // listFiles gives null when the root cannot be listed, and the null test then stops
            // the loop before any index is read.
            for(int i = 0; temp != null && i < temp.length; i++){
	            
	            if( temp[i].toString().endsWith(".mp3") ){            	
	            	music.add( temp[i] );
	            } 
	            else if( temp[i].toString().endsWith(".png") || temp[i].toString().endsWith(".jpg") ){
	            	pictures.add( temp[i] );        	
	
	            }
            }                                  
        }
        else{
        	sdCardMounted = false;
        }
              
        
        // Not inside the mounted check, so its results are appended to the lists whether or not
        // they were cleared above.
        if(new File("/mnt/emmc").exists()){        
        	
        	sdCardMounted = true;
        	
        	if(new File("/mnt/emmc/Music").exists()){
        		findFilesRec(new File("/mnt/emmc/Music"));
        	}
        	if(new File("/mnt/emmc/Pictures").exists()){
        		findFilesRec(new File("/mnt/emmc/Pictures"));
        	}
        	if(new File("/mnt/emmc/DCIM").exists()){
        		findFilesRec(new File("/mnt/emmc/DCIM"));
        	}  
                
            temp = new File ("/mnt/emmc").listFiles(); 

            // Zero when the folder cannot be listed, so the loop does not run.
            int pocet = temp == null ? 0 : temp.length;
            
            for(int i = 0; i < pocet; i++){
	            
	            if( temp[i].toString().endsWith(".mp3") ){            	
	            	music.add( temp[i] );
	            } 
	            else if( temp[i].toString().endsWith(".png") || temp[i].toString().endsWith(".jpg") ){
	            	pictures.add( temp[i] );        	
	
	            }
            }       
                 
        }                
                
        
        // Either location turns this block on; each of the six subfolders is still tested for
        // existence on its own.
        if( new File( extDirectory + "/external_sd" ).exists() || new File("/mnt/external_sd").exists() ){ 
        	
        	sdCardMounted = true;
        	
        	if(new File(extDirectory + "/external_sd/Music").exists()){
        		findFilesRec(new File(extDirectory + "/external_sd/Music"));
        	}
        	
        	if(new File( "/mnt/external_sd/Music" ).exists() ){
            	findFilesRec( new File( "/mnt/external_sd/Music" )  );
        	}
        	
        	if(new File( extDirectory + "/external_sd/Pictures" ).exists() ){
        		findFilesRec(new File(extDirectory + "/external_sd/Pictures"));
        	}
        
        	if(new File( "/mnt/external_sd/Pictures" ).exists() ){
        		findFilesRec( new File( "/mnt/external_sd/Pictures" )  );
        	}
        
        	if(new File( extDirectory + "/external_sd/DCIM" ).exists() ){
        		findFilesRec(new File(extDirectory + "/external_sd/DCIM"));
        	}
        	
        	if(new File( "/mnt/external_sd/DCIM" ).exists() ){
            	findFilesRec( new File( "/mnt/external_sd/DCIM" )  );
        	}
        	
               	               	
            // listFiles on a missing folder returns null, hence the check before the loop.
            temp = new File(extDirectory + "/external_sd/Music").listFiles(); 

            if(temp != null){
	            int pocet = temp.length;
	            
	            for(int i = 0; i < pocet; i++){
		            
		            if( temp[i].toString().endsWith(".mp3") ){            	
		            	music.add( temp[i] );
		            } 
		            else if( temp[i].toString().endsWith(".png") || temp[i].toString().endsWith(".jpg")){
		            	pictures.add( temp[i] );        	
		
		            }
	            }
            }
            
        }   
                
        
    }
     
    /**
     * Depth-first walk that matches by the end of the full path. Directories whose path ends in
     * "thumbnails" are skipped. Callers test exists() first; a directory that cannot be listed adds
     * nothing.
     */
    public void findFilesRec(File temp){
    	File[] sdDirList = temp.listFiles();
    	         
         for(int i = 0; sdDirList != null && i < sdDirList.length; i++){
             
             // Music matches only the lowercase .mp3 ending, while pictures accept .jpg, .png and
             // .jpeg in all-lowercase or all-uppercase; a name ending in ".Jpg" matches neither.
             if(sdDirList[i].toString().endsWith(".mp3")){
            	 
            	 music.add(sdDirList[i]);
             }       
             else if( sdDirList[i].toString().endsWith(".jpg") || sdDirList[i].toString().endsWith(".png") || sdDirList[i].toString().endsWith(".JPG") || sdDirList[i].toString().endsWith(".PNG") || sdDirList[i].toString().endsWith(".jpeg") || sdDirList[i].toString().endsWith(".JPEG")  ){
            	 
            	 pictures.add(sdDirList[i]);
             }
             else if(sdDirList[i].isDirectory() && !sdDirList[i].toString().endsWith("thumbnails") ){
             
                 findFilesRec(sdDirList[i]);
             }
         }       
    }
    
    
    
 /**
  * Sorts the list, then removes each element whose text contains the next element's text; after a
  * removal i steps back so the new neighbouring pair is checked again.
  */
 @SuppressWarnings("unused")
    private void searchForDuplicities(ArrayList all){
                 
        int size = all.size();
        int i;
        
        MainActivity.sortAl(all); 
                
        // size is re-read on every step because each removal shortens the list.
        for(i = 0; i < size - 1; size = all.size(), i++){
            
            if(all.get(i).toString().contains(all.get(i+1).toString())){
                all.remove(i);
                i--;
            }
            
        }
                
        
    }
 
    /**
     * Bubble sort by toString order: n-1 full passes over all adjacent pairs, each pass swapping
     * any out-of-order pair, so about n squared comparisons; an empty list is left untouched.
     */
    public static void sortAl(ArrayList al){        
        
        if (!al.isEmpty()){
            long n = 0;            
            
            for(n = 0; n < (al.size() - 1); n++){
                for(int j = 0; j < (al.size() - 1); j++){
                    if(((al.get(j)).toString()).compareTo(((al.get(j+1)).toString())) > 0){
                        String o = ((al.get(j)).toString());
                        al.set(j,(al.get(j+1)));
                        al.set(j+1, o);
                    }
                }
            }
        }
            
    }	
 	
   /**
    * Returns false and creates the WelvaRix folder when it is missing, which onCreate treats as a
    * first run; returns true and empties the folder when it already exists.
    */
   public static boolean checkDirectories(){
    	   	
		boolean checkDir1 = true;
					
		File directory_1 = new File(Environment.getExternalStorageDirectory() + "/WelvaRix/");
		
		
		
		if (!directory_1.exists()){
			checkDir1 = false;			
			directory_1.mkdirs();
		} else {
			checkDir1 = true;
			deleteCreatedMiniatures();
		}

				
		return checkDir1;
		
	}
   
    /**
     * Deletes each entry directly inside the folder; File.delete does not recurse, so a subfolder
     * goes only if it is already empty, and a missing folder lists as null and nothing happens.
     */
    public static void deleteCreatedMiniatures(){
    	
        
        File folder = new File(Environment.getExternalStorageDirectory() + "/WelvaRix/");
        
        
        File[] temp;
        
        
        if(folder.listFiles() != null){        
	        temp = folder.listFiles();
	        
	        for(File f: temp){
	            f.delete();
	        }
        }
    }
    
    
    
    @Override
    protected void onDestroy() {
    	tracker.stopSession();
    	
    	deleteCreatedMiniatures();
    	
    	super.onDestroy();
    }
    
    @Override
	protected void onRestart() {
    	// Empties the app folder each time the menu comes back from a stopped state, such as
    	// returning from another screen.
    	deleteCreatedMiniatures();
		super.onRestart();
	}

    
    
 }

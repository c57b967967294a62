package pl.seldefen.the2048puzzlegame;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The 2048 Puzzle Game.
 */
public class MainActivity extends ActionBarActivity {

    /** Shared preferences file name */
    private static final String SHARED_PREFS = "sp";
    /** Shared preferences: Key for the best game score */
    private static final String BEST_SCORE_KEY = "BEST_SCORE_KEY";
    /** Shared preferences: Key for current puzzle game type  */
    private static final String GAME_TYPE_KEY = "GAME_TYPE_KEY";
    /** File name pattern for the game states of a puzzle type */
    private static final String GAME_STATE_FILE = "gs%1s.ser";
    
    private static final String PUZZLE_4X4 = "PUZZLE_4X4";
    private static final String PUZZLE_5X5 = "PUZZLE_5X5";
    private static final String PUZZLE_6X6 = "PUZZLE_6X6";
    private static final String PUZZLE_8X8 = "PUZZLE_8X8";
    private static final List<String> gameTypes;
    
    private static final Map<String, String> bestScoreKeyMap;
    
    static {
    	gameTypes = new ArrayList<String>();
    	gameTypes.add(PUZZLE_4X4);
    	gameTypes.add(PUZZLE_5X5);
    	gameTypes.add(PUZZLE_6X6);
    	gameTypes.add(PUZZLE_8X8);
    	bestScoreKeyMap = new HashMap<String, String>();
    	bestScoreKeyMap.put(PUZZLE_4X4, PUZZLE_4X4 + BEST_SCORE_KEY);
    	bestScoreKeyMap.put(PUZZLE_5X5, PUZZLE_5X5 + BEST_SCORE_KEY);
    	bestScoreKeyMap.put(PUZZLE_6X6, PUZZLE_6X6 + BEST_SCORE_KEY);
    	bestScoreKeyMap.put(PUZZLE_8X8, PUZZLE_8X8 + BEST_SCORE_KEY);
    }
    
    /** Best score values for different game types */
    private Map<String, String> bestScoreValueMap = new HashMap<String, String>();
    /** Game states for different game types */
    private Map<String, List<String>> gameStatesMap = new HashMap<String, List<String>>();
    
    /** Currently selected game type */
    private String gameType;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The 4x4 puzzle is used on first launch, before any type has been stored.
        gameType = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE).getString(GAME_TYPE_KEY, PUZZLE_4X4);
        
        // Iterate over game types
        for(Map.Entry<String,String> entry : bestScoreKeyMap.entrySet()) {
        	// Scores are stored under the game type name itself and kept as strings. "0" is used
        	// when none was stored yet, and the value is passed to the page unchanged.
        	String bestScore = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE).getString(entry.getKey(), "0");
        	// Load best score
        	bestScoreValueMap.put(entry.getKey(), bestScore);
        	// The file name comes from the lower-cased type, e.g. "PUZZLE_4X4" gives
        	// "gspuzzle_4x4.ser". "%1s" is only a minimum width of one, so no padding is added.
        	File file = new File(getFilesDir(), String.format(GAME_STATE_FILE, entry.getKey().toLowerCase()));
        	// Load Game State list
    		List<String> gameStateList = FileUtil.loadGameStateList(file);
        	// Every type gets its list here before loadGame. The page callbacks look up the list
        	// for the current type and use it directly.
        	gameStatesMap.put(entry.getKey(), gameStateList);
        }
        // Load the puzzle for the current game type
        loadGame(gameType);
        AdView mAdView = (AdView) findViewById(R.id.adView);
    	AdRequest adRequest = new AdRequest.Builder().build();
    	mAdView.loadAd(adRequest);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
        SharedPreferences.Editor editor = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE).edit();
        editor.putString(GAME_TYPE_KEY, gameType);
        // Iterate over game types
        for(Map.Entry<String,String> entry : bestScoreKeyMap.entrySet()) {
            // Store best score by game type
        	editor.putString(entry.getKey(), bestScoreValueMap.get(entry.getKey()));
        	// File that will be used to store game states for different game types
        	File file = new File(getFilesDir(), String.format(GAME_STATE_FILE, entry.getKey().toLowerCase()));
            // Return list of game states based on game type
        	List<String> gameStateList = gameStatesMap.get(entry.getKey());
        	// All four lists are rewritten on every pause, including ones that did not change.
        	// The page changes this list on its bridge thread, so it is saved under the list's lock.
        	synchronized (gameStateList) {
	        	FileUtil.saveGameStateList(file, gameStateList);
        	}
        }
        // commit writes synchronously, so the values are on disk before the paused activity can be
        // killed.
        editor.commit();
    }

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        
        boolean result;
        if (id == R.id.action_4x4) {
        	loadGame(PUZZLE_4X4);
        	result = true;
        } else if (id == R.id.action_5x5) {
        	loadGame(PUZZLE_5X5);
        	result = true;
        } else if (id == R.id.action_6x6) {
        	loadGame(PUZZLE_6X6);
        	result = true;
        } else if (id == R.id.action_8x8) {
        	loadGame(PUZZLE_8X8);
        	result = true;
        } else {
        	result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Loads the puzzle page for the given game type into the WebView.
     * 
     * @param gameType
     *            e.g. "PUZZLE_4X4" or "PUZZLE_8X8"
     */
    private void loadGame(String gameType) {
    	// This must be set before the page loads, because every JSInterface call reads this field
    	// to pick the score and history.
    	this.gameType = gameType;
        final WebView webView = (WebView) findViewById(R.id.webView);
        // Enable JavaScript in the WebView so the puzzle will work :)
        webView.getSettings().setJavaScriptEnabled(true);
        // Add object that will be used to inject Android functionality into the puzzle implemented in Java Script
        webView.addJavascriptInterface(new JSInterface(), "Android");
        // Keep page navigation inside the WebView
        webView.setWebViewClient(new WebViewClient());
        String fileName = null;
		if(PUZZLE_4X4.equals(gameType)) {
			fileName = "file:///android_asset/4x4/2048.html";
		} else if(PUZZLE_5X5.equals(gameType)) {
			fileName = "file:///android_asset/5x5/2048.html";
		} else if(PUZZLE_6X6.equals(gameType)) {
			fileName = "file:///android_asset/6x6/2048.html";
		} else if(PUZZLE_8X8.equals(gameType)) {
			fileName = "file:///android_asset/8x8/2048.html";
		}
        webView.loadUrl(fileName);
    }
    
    /**
     * Javascript/Java Interface
     */
    class JSInterface {
    	
    	public JSInterface() {
    	}
    	
    	@JavascriptInterface
    	public String getBestScore() {
    		// Returns the stored string, which is "0" if no score was ever saved for this type.
    		return bestScoreValueMap.get(gameType);
    	}
    	
    	@JavascriptInterface
    	public void setBestScore(String bestScore) {
    		bestScoreValueMap.put(gameType, bestScore);
    	}

    	/**
    	 * @return the current game state, or null if there is none
    	 */
    	@JavascriptInterface
      public String getGameState() {
    		// Return list of game states based on game type
        	List<String> gameStateList = gameStatesMap.get(gameType);
        	// Index 0 is the newest state, the one currently shown.
        	return gameStateList.isEmpty() ? null : gameStateList.get(0);
    	}
    	
    	/**
    	 * Stores a new game state; null clears the history.
    	 */
    	@JavascriptInterface
    	public void setGameState(String incomingGameState) {
    		// Return list of game states based on game type
	      List<String> gameStateList = gameStatesMap.get(gameType);
	      synchronized (gameStateList) {
		      // A null state clears the whole undo history for the current type.
		      if (incomingGameState == null) {
		      	gameStateList.clear();
		      } else {
		      	// if the list is empty
		        // or current state is not a duplicate
		        if ((gameStateList.isEmpty())
		        		|| (!incomingGameState.equals(gameStateList.get(0)))) {
		        	// The newest state goes to the front. A state equal to the current front is
		        	// skipped, so repeated saves of one position add no history.
		        	gameStateList.add(0, incomingGameState);
		        	// History is capped at ten entries. Adding an eleventh drops the oldest one, at
		        	// the end of the list.
		        	if(gameStateList.size() > 10) {
		        		gameStateList.remove(gameStateList.size() - 1);
		        	}
		        }
		      }
	      }
      
    	}
    	
    	/**
    	 * @return the previous game state, or null if there is none
    	 */
    	@JavascriptInterface
    	public String getPreviousGameState() {
    		String result = null;
    		// Return list of game states based on game type
        	List<String> gameStateList = gameStatesMap.get(gameType);
        	// we need to check if we have more than one element, if we don't, we need to return null
        	// so the new game is loaded. If we do, we need to return the element at index=1 as the 
        	// element at index=0 is currently loaded.
        	synchronized (gameStateList) {
	        	if (gameStateList.size() > 1) {
	        		// remove index=0 from the array so we don't keep  
	            		// going back to a state that is already shown.
	            		gameStateList.remove(0);
	            		// After the removal, the former index 1 is the head, so it is both returned
	            		// and now current. With history [C, B, A], this returns B and leaves [B, A].
	            		result = gameStateList.get(0);
	        	} else {
	            	// With one state or none there is nothing to go back to, so null is returned.
	            	Toast.makeText(MainActivity.this, "Back button history empty", Toast.LENGTH_SHORT).show();
	        	}
        	}
        	return result;
    	}
    }

}

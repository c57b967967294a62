package pl.seldefen.the2048puzzlegame;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes serialized game state lists.
 */
public class FileUtil {
	
	/**
	 * Loads the game state list from the given file, or returns an empty list.
	 */
	protected static List<String> loadGameStateList(File file) {
		// Stays null if the file is missing or any read fails, and is then replaced with a new
		// list, so callers always get a list they can change.
		List<String> gameStateList = null;
		// Load Game State list
		if(file.exists()) {
			FileInputStream fis = null;
			ObjectInputStream in = null;
			try {
				fis = new FileInputStream(file);
				in = new ObjectInputStream(fis);
				// Unchecked cast: the file holds the List<String> that saveGameStateList wrote.
				gameStateList = (List<String>) in.readObject();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} finally {
				try {
					if(in != null) {
						in.close();
					}
				} catch (IOException ex) {
				}
				try {
					if(fis != null) {
						fis.close();
					}
				} catch (IOException ex) {
				}
			}
		}
		if(gameStateList == null) {
			gameStateList = new ArrayList<String>();
		}
		return gameStateList;
	}
	
	/**
	 * Saves the game state list to the given file; the file is deleted if writing fails.
	 */
	protected static void saveGameStateList(File file, List<String> gameStateList) {
		// We're about to save the game state
		if(!file.exists()) {
			// Create the file if it does not exist yet
			try {
				// A failure here is only logged; the exists check below then skips writing.
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// If "file" exists...
		if(file.exists()) {
			FileOutputStream fos = null;
			ObjectOutputStream out = null;
			try {
				fos = new FileOutputStream(file);
				out = new ObjectOutputStream(fos);
				out.writeObject(gameStateList);
				out.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// A partly written file would fail to deserialize. Deleting it means the next load
				// starts from an empty list instead.
				deleteFile(file);
			} catch (IOException e) {
				e.printStackTrace();
				deleteFile(file);
			} finally {
				try {
					if(out != null) {
						out.close();
					}
				} catch (IOException ex) {
				}
				try {
					if(fos != null) {
						fos.close();
					}
				} catch (IOException ex) {
				}
			}
		}
	}

	private static void deleteFile(File file) {
		file.delete();
	}
}

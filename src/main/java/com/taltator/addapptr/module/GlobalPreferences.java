/*
 * Stores named string values either in files under a hidden directory on external storage or in
 * the app's private shared preferences. init must be called with the Application before any
 * shared-preference method, since each one reads preferences through it. readGlobalValue and
 * writeGlobalValue prefer the file: a read uses the file when it exists and shared preferences
 * otherwise, and a write falls back to shared preferences only when writing the file throws. The
 * JSON helpers, remove and the simplified read and write methods use shared preferences only.
 */
package com.taltator.addapptr.module;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalPreferences {
	private static Application application;
	private static final String SHARED_PREFERENCES_NAME = "com.taltator.addapptr";
	/**
	 * Resolved once when the class loads; each value lives in a file named after its key inside
	 * this directory.
	 */
	private static final String APP_DATA_DIRECTORY = Environment.getExternalStorageDirectory().toString() + "/.data/com.taltator.addapptr";

	public static void init(Application application) {
		GlobalPreferences.application = application;
	}

	private static String getDataFromFile(String filename) {
		File myDir = new File(APP_DATA_DIRECTORY);
		File file = new File(myDir, filename);
		if (!file.exists()) {
			return "";
		}
		// Lines are appended without their line breaks, so a multi-line file comes back as one
		// joined string; a missing or unreadable file yields "".
		StringBuilder fileContents = new StringBuilder((int) file.length());
		try {
			Scanner scanner = new Scanner(file);
        	while(scanner.hasNextLine()) {
        	    fileContents.append(scanner.nextLine());
        	}
        	scanner.close();
    	} catch(FileNotFoundException e) { 
    		if (Logger.isLoggable(Log.ERROR)) {
    			Logger.w(null, "Global Preferences: problem reading file.");
    		}
    		return "";
    	}
    
    	return fileContents.toString();
	}

	private static void saveDataToFile(String data, String filename, boolean overwrite) throws IOException {
		File myDir = new File(APP_DATA_DIRECTORY);
		// Creates the directory on first write; with overwrite false the stream opens in append
		// mode, so new data follows the existing contents.
		myDir.mkdirs();
		File file = new File(myDir, filename);
		if (file.exists() && overwrite) {
			file.delete();
		}
		FileOutputStream out = new FileOutputStream(file, !overwrite);
		try {
			// getBytes encodes with the platform default charset.
			out.write(data.getBytes());
			out.flush();
		} finally {
			out.close();
		}
	}

	private static String readSharedPreferencesValue(String sp_id, String queryVariableName, String valueDefault) {
		SharedPreferences sp = application.getSharedPreferences(sp_id, Context.MODE_PRIVATE);
		return sp.getString(queryVariableName, valueDefault);
	}

	private static void writeSharedPreferences(String sp_id, String name, String value) {
		SharedPreferences preferences = application.getSharedPreferences(sp_id, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(name, value);
		// commit writes synchronously before returning.
		editor.commit();
	}

	static String readGlobalValue(String queryVariableName) {
		String res;
		// A file with this name takes priority over any shared-preference entry for the same key;
		// with neither present the result is "".
		File file = new File(APP_DATA_DIRECTORY, queryVariableName);
		if (file.exists()) {
			if (Logger.isLoggable(Log.DEBUG)) {
				Logger.log("GlobalPreferences", "Reading " + queryVariableName + " from file.");
			}
			res = getDataFromFile(queryVariableName);
		} else {
			if (Logger.isLoggable(Log.DEBUG)) {
				Logger.log("GlobalPreferences", "Reading " + queryVariableName + " from shared preferences.");
			}
			res = readSharedPreferencesValue(SHARED_PREFERENCES_NAME, queryVariableName, "");
		}
		return res;
	}


	static void writeGlobalValue(String queryVariableName, String value,	boolean overwriteFlag) {
		try {
			// Shared preferences are written only when the file write throws IOException, so a
			// successful file write leaves any older shared-preference value in place, unseen by
			// readGlobalValue while the file exists.
			saveDataToFile(value, queryVariableName, overwriteFlag);
			if (Logger.isLoggable(Log.DEBUG)) {
				Logger.log("GlobalPreferences", "Trying to save " + queryVariableName + " to file.");
			}
		} catch (IOException e) {
			if (Logger.isLoggable(Log.DEBUG)) {
				Logger.log("GlobalPreferences", "Saving " + queryVariableName + " to file failed, saving to shared preferences");
			}
			writeSharedPreferences(SHARED_PREFERENCES_NAME, queryVariableName, value);
		}
	}

	public static void saveJSONObject(String queryVarName, JSONObject objectToSave) {
		writeSharedPreferences(SHARED_PREFERENCES_NAME, queryVarName, objectToSave.toString());
	}

	public static void saveJSONArray(String queryVarName, JSONArray arrayToSave) {
		writeSharedPreferences(SHARED_PREFERENCES_NAME, queryVarName, arrayToSave.toString());
	}

	public static JSONObject loadJSONObject(String queryVarName) throws JSONException {
		SharedPreferences settings = application.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		// A missing key yields an empty object; stored text that is not a JSON object throws
		// JSONException to the caller.
		return new JSONObject(settings.getString(queryVarName, "{}"));
	}

	/**
	 * Simplified write method - always stored in shared preferences
	 */
	public static void saveToSharedPreferences(String queryVarName, String value) {
		writeSharedPreferences(SHARED_PREFERENCES_NAME, queryVarName, value);
	}

	/**
	 * simplified read method - always stored in shared preferences, uses GlobalPreferences.SHARED_PREFERENCES_NAME
	 * it's directly accessing SharedPreferences without re-reading the element from file
	 */
	public static String readFromSharedPreferences(String queryVarName, String defaultValue) {
		return readSharedPreferencesValue(SHARED_PREFERENCES_NAME, queryVarName, defaultValue);
	}


	public static JSONArray loadJSONArray(String queryVarName) {
		SharedPreferences settings = application.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		String jsonString = settings.getString(queryVarName, "[]");

		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(jsonString);
		} catch (JSONException e) {
			if (Logger.isLoggable(Log.WARN)) {
				Logger.w("GlobalPreferences", "Failed creating JSON array for key: " + queryVarName);
			}
		}
		// Gives an empty array for a missing key and null when the stored text fails to parse, so
		// callers must handle null.
		return jsonArray;
	}

	/**
	 * Removes key from SharedPreferences
	 * @param queryVarName - key to remove from SharedPreferences file
	 */
	public static void remove(String queryVarName) {
		SharedPreferences settings = application.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		// Removing an absent key does nothing and skips the editor commit.
		if (settings.contains(queryVarName)) {
			SharedPreferences.Editor editor = settings.edit();
			editor.remove(queryVarName);
			editor.commit();
		}
	}
}

/*
 * Saves the username to the default SharedPreferences and reads it back, so it survives restarts.
 */
package it.lac.intime.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Session {
	
	private String username;

	private SharedPreferences pref;
	
	public Session(Context ctx) {

		pref = PreferenceManager.getDefaultSharedPreferences(ctx);

	}

	public void setUsername(String u) {
		
		// commit() writes synchronously on the calling thread.
		pref.edit().putString("username", u).commit();	
		
	}

	public String getUsername() {

		// Falls back to "" when nothing was saved.
		username = pref.getString("username", "");

		return username;
		
	}
}

/*
 * Loads one string list per language from raw resources at init and returns the entry at a given
 * position for the language set in MainActivity.Language. Any failure yields an empty string.
 */
package com.galsatix.spades.free;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public class Strings {
	private static Vector<String> strings_en, strings_fr, strings_es, strings_de;
	/**
	 * Must run after MainActivity.getActivity() is set, since loading reads its resources.
	 */
	public static void init(){
		strings_en = loadStrings(R.raw.strings_en);
		strings_fr = loadStrings(R.raw.strings_fr);
		strings_es = loadStrings(R.raw.strings_es);
		strings_de = loadStrings(R.raw.strings_de);
	}
	public static String getString(int i){
		// Before init, or for an index past the end of the list, the exception is caught and an
		// empty string is returned.
		try{
			// 0 = English, 1 = French, 2 = Spanish, 3 = German
			switch(MainActivity.Language){
				// Any value other than 1 to 3 falls through to English.
				default:
				case 0: return strings_en.get(i);
				case 1: return strings_fr.get(i);
				case 2: return strings_es.get(i);
				case 3: return strings_de.get(i);
			}
		}catch(Exception e){ return "";}
	}
	public static Vector<String> loadStrings(int res_id){
		Vector<String> list = new Vector<String>();
		try (InputStream stream = MainActivity.getActivity().getResources().openRawResource(res_id);
			BufferedReader br = new BufferedReader(new InputStreamReader(stream))) {
			String line = br.readLine();
			while (line!=null) {
				// Takes the text between the first <string> and </string> on one line and turns
				// each literal backslash-n into a newline, so <string>A\nB</string> yields two
				// lines. A line without </string> throws here, and the catch keeps only the
				// entries read before it.
				if (line.contains("<string>")) list.add(line.substring(line.indexOf("<string>") + "<string>".length(), line.indexOf("</string>")).replace("\\n", "\n"));
				line = br.readLine();
			}
		} catch ( Exception e) {}
		return list;
	}
}

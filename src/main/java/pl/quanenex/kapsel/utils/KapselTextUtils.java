/*
 * Wraps text at spaces, starting a new line before any word that would carry the line's letter
 * count past maxLineLength.
 */
package pl.quanenex.kapsel.utils;

import java.util.StringTokenizer;

public class KapselTextUtils {

	public static String addLineBreaks(String input, int maxLineLength) {
		StringTokenizer tok = new StringTokenizer(input, " ");
		StringBuilder output = new StringBuilder(input.length());
		int lineLen = 0;
		while (tok.hasMoreTokens()) {
			String word = tok.nextToken();
			// Only letters are counted, not the appended spaces, and a first word longer than the
			// limit is preceded by a line break.
			if (word.length() + lineLen > maxLineLength) {
				output.append("\n");
				lineLen = 0;
			}
			output.append(word).append(" ");
			lineLen += word.length();
		}
		return output.toString();
	}
}

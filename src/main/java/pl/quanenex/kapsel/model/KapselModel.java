/*
 * Holds one entry's id, text and day, keeping the day as epoch milliseconds parsed from a
 * yyyy-MM-dd string in the default time zone. A string that fails to parse leaves that value at 0.
 * Ordering runs on that value in reverse, so sorting puts the newest day first.
 */
package pl.quanenex.kapsel.model;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class KapselModel implements Comparable<KapselModel> {

	private int id;
	private String textCap;
	private long dateCap;

	public KapselModel(String text, String date) {
		textCap = text;
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date dateOb = new Date();
		try {
			dateOb = df.parse(date);
			dateCap = dateOb.getTime();
		} catch (Exception e) {

		}
	}

	public void setID(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public String getDate() {
		SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
		return formater.format(new Date(dateCap));
	}

	public String getText() {
		return textCap;
	}

	/**
	 * Reversed comparison: a later day compares as smaller, so Collections.sort yields newest
	 * first.
	 */
	@Override
	public int compareTo(KapselModel another) {
		return dateCap == another.dateCap ? 0 : dateCap < another.dateCap ? 1
				: -1;
	}
}

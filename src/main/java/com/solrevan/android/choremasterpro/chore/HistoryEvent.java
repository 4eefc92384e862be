/*
 * Represents one logged instance of doing a chore: the chore's id and name, the minutes spent and
 * a timestamp in epoch milliseconds. A static helper groups a list of these events by weekday and
 * sums their minutes for a weekly graph. It converts each timestamp with one Calendar shared by
 * every call.
 */
package com.solrevan.android.choremasterpro.chore;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

public class HistoryEvent {

	@SuppressWarnings("unused")
	private static final String TAG = HistoryEvent.class.getSimpleName();

	// instance variables
	private int id;
	private long choreId;
	private String name;
	private int minutes;
	/**
	 * Boxed, so it can be null; formatForWeeklyGraph unboxes it and needs it set.
	 */
	private Long date;

	// formatting
	private static Calendar calendar = Calendar.getInstance();

	/**
	 * Maps weekday 1 (Monday) to 7 (Sunday) onto total minutes; days with no events get no key,
	 * and an empty list gives an empty map.
	 */
	public static HashMap<Integer, Integer> formatForWeeklyGraph(
			ArrayList<HistoryEvent> history) {

		HashMap<Integer, Integer> dayTotals = new HashMap<Integer, Integer>();

		Iterator<HistoryEvent> i = history.iterator();

		while (i.hasNext()) {

			HistoryEvent event = i.next();

			calendar.setTimeInMillis(event.getDate());

			// Calendar numbers SUNDAY as 1 through SATURDAY as 7; the remap below moves Sunday to
			// 7 and shifts the rest down by one, so a Wednesday (4) becomes 3.
			int day = calendar.get(Calendar.DAY_OF_WEEK);

			if (day == Calendar.SUNDAY) {
				day = 7;
			} else {
				day--;
			}

			int mins = event.getMinutes();

			// The first event on a day seeds its entry and later ones add to it, so 10 and then 30
			// minutes on Monday give 1 mapped to 40.
			if (dayTotals.get(day) != null) {

				int count = dayTotals.get(day);

				dayTotals.put(day, count + mins);

			} else {

				dayTotals.put(day, mins);

			}

		}

		return dayTotals;

	}

	/*
	 * constructors
	 */

	public HistoryEvent() {

	}

	/**
	 * Leaves id at its default of zero; the int choreId widens into the long field.
	 */
	public HistoryEvent(String name, int choreId, int minutes, Long datetime) {

		this.choreId = choreId;
		this.name = name;
		this.minutes = minutes;
		this.date = datetime;

	}

	public HistoryEvent(Cursor cursor) {

		// select_history: id, choreid, choreName, minutes,
		// date

		setId(cursor.getInt(0));
		setChoreId(cursor.getLong(1));
		this.name = cursor.getString(2);
		this.minutes = cursor.getInt(3);
		// Read as a long, so the stored value must be epoch milliseconds for formatForWeeklyGraph
		// to place the event on the right weekday.
		this.date = cursor.getLong(4);

	}

	/*
	 * Getters and setters
	 */
	public void setId(int id) {

		this.id = id;

	}

	public int getId() {

		return this.id;

	}

	public void setChoreId(long choreId) {

		this.choreId = choreId;

	}

	public long getChoreId() {

		return this.choreId;

	}

	public void setName(String name) {

		this.name = name;

	}

	public String getName() {

		return this.name;

	}

	public void setMinutes(int minutes) {

		this.minutes = minutes;

	}

	public int getMinutes() {

		return this.minutes;

	}

	public void setDate(Long date) {

		this.date = date;

	}

	public Long getDate() {

		return this.date;

	}

	/*
	 * toString()
	 */

	@Override
	public String toString() {
		return "HistoryEvent [choreId=" + choreId + ", date=" + date + ", id="
				+ id + ", minutes=" + minutes + ", name=" + name + "]";
	}

}

/*
 * Holds one chore's id, name, description, room and estimated minutes, plus a running total of
 * minutes that is set separately and starts at zero. A chore is built empty, from explicit values,
 * or from a database cursor row whose first five columns are read by position. Two static helpers
 * turn a list of chores into a name array and map a list position back to a chore id.
 */
package com.solrevan.android.choremasterpro.chore;

import android.database.Cursor;

import java.util.ArrayList;

public class Chore {

	private String name;
	private String description;
	private String room;
	private int minutes;
	private long id;
	/**
	 * No constructor fills this; only setTotalMinutes changes it from zero.
	 */
	private long totalMinutes = 0;

	/*
	 * constructors
	 */

	public Chore() {

	}

	public Chore(long id, String name, String description, String room,
			int minutes) {

		this.id = id;
		this.name = name;
		this.description = description;
		this.room = room;
		this.minutes = minutes;

	}

	/**
	 * Reads columns 0 to 4 as id, name, description, room and minutes, so the cursor must already
	 * sit on a row whose columns come in that order, as in SQLConstants.SELECT_CHORE.
	 */
	public Chore(Cursor cursor) {

		this.id = cursor.getLong(0);
		this.name = cursor.getString(1);
		this.description = cursor.getString(2);
		this.room = cursor.getString(3);
		this.minutes = cursor.getInt(4);

	}

	/*
	 * static methods
	 */

	public static String[] getChoreNamesFromList(ArrayList<Chore> chores) {

		// A null list yields null rather than an empty array, while an empty list yields a
		// zero-length array; names keep list order, so index i of the result matches
		// chores.get(i).
		String[] choreNames = null;

		if (chores != null) {

			choreNames = new String[chores.size()];

			for (int i = 0; i < chores.size(); i++) {
				choreNames[i] = chores.get(i).getName();
			}

		}

		return choreNames;

	}

	public static long getChoreIdFromPosition(ArrayList<Chore> chores,
			int position) {

		// Zero comes back for a null list; position must lie within the list, otherwise
		// ArrayList.get throws.
		long id = 0;

		if (chores != null) {

			id = chores.get(position).getId();

		}

		return id;
	}

	/*
	 * Getters and setters
	 */
	public void setId(int id) {

		this.id = id;

	}

	public long getId() {

		return this.id;

	}

	public void setName(String name) {

		this.name = name;

	}

	public String getName() {

		return this.name;

	}

	public void setDescription(String description) {

		this.description = description;

	}

	public String getDescription() {

		return this.description;

	}

	public void setRoom(String room) {

		this.room = room;

	}

	public String getRoom() {

		return this.room;

	}

	public void setMinutes(int minutes) {

		this.minutes = minutes;

	}

	public int getMinutes() {

		return this.minutes;

	}

	/*
	 * @param totalMinutes the totalMinutes to set
	 */
	public void setTotalMinutes(long totalMinutes) {
		this.totalMinutes = totalMinutes;
	}

	/*
	 * @return the totalMinutes
	 */
	public long getTotalMinutes() {
		return totalMinutes;
	}

	/*
	 * to string method
	 */

	@Override
	public String toString() {
		return "Chore [description=" + description + ", id=" + id
				+ ", minutes=" + minutes + ", name=" + name + ", room=" + room
				+ ", totalMinutes=" + totalMinutes + "]";
	}

}

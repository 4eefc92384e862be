package com.solrevan.android.choremasterpro.profile;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A profile: its points, and the level those points have reached. A new User has id 0.
 */
public class User implements Parcelable {

	private long id;
	private String name;
	private String photo;
	private int points;
	private Level level;

	public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
		public User createFromParcel(Parcel in) {
			User user = new User();
			user.id = in.readLong();
			user.name = in.readString();
			user.photo = in.readString();
			user.points = in.readInt();
			user.level = Levels.getLevel(in.readInt());
			return user;
		}

		public User[] newArray(int size) {
			return new User[size];
		}
	};

	/*
	 * constructors
	 */

	public User() {

	}

	/**
	 * Columns are read by position, so the cursor must follow SELECT_USER order: id, name, photo,
	 * points, level.
	 */
	public User(Cursor cursor) {

		this.id = cursor.getLong(0);
		this.name = cursor.getString(1);
		this.photo = cursor.getString(2);
		this.points = cursor.getInt(3);
		this.level = Levels.getLevel(cursor.getInt(4));

	}

	/*
	 * static methods
	 */

	public static String[] getUserNamesFromList(ArrayList<User> users) {

		String[] userNames = null;

		if (users != null) {

			userNames = new String[users.size()];

			for (int i = 0; i < users.size(); i++) {
				userNames[i] = users.get(i).getName();
			}

		}

		return userNames;

	}

	public static long getUserIdFromPosition(ArrayList<User> users, int position) {

		long id = 0;

		if (users != null) {

			id = users.get(position).getId();

		}

		return id;
	}

	/**
	 * True when the points held plus the given points reach a higher level than the one held.
	 */
	public boolean needsLevelUp(int points) {

		return Levels.getLevelForPoints(this.points + points).getId() > level.getId();

	}

	/*
	 * Getters and setters
	 */
	public void setId(long id) {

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

	public String getPhoto() {

		return this.photo;

	}

	public void setPoints(int points) {

		this.points = points;

	}

	public int getPoints() {

		return this.points;

	}

	public void setLevel(Level level) {

		this.level = level;

	}

	public Level getLevel() {

		return this.level;

	}

	/*
	 * Parcelable
	 */

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(id);
		out.writeString(name);
		out.writeString(photo);
		out.writeInt(points);
		out.writeInt(level.getId());
	}

}

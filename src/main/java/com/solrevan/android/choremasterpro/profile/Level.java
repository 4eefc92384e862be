package com.solrevan.android.choremasterpro.profile;

/**
 * One step of the levels table: the points needed to reach it, its name and description.
 */
public class Level {

	private int id;
	private String name;
	private String description;
	private int points;

	public Level(int id, String name, String description, int points) {

		this.id = id;
		this.name = name;
		this.description = description;
		this.points = points;

	}

	public int getId() {

		return this.id;

	}

	public String getName() {

		return this.name;

	}

	public String getDescription() {

		return this.description;

	}

	public int getPoints() {

		return this.points;

	}

}

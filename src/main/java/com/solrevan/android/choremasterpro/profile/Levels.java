/*
 * Builds a fixed table of thirteen levels once, when the class loads, and offers lookups into it
 * by id, by last position and by accumulated points. All three lookups read the same public static
 * array, so they also see any change made through that field. The points lookup assumes each
 * entry's getPoints is no lower than the one before it.
 */
package com.solrevan.android.choremasterpro.profile;

public class Levels {

	/**
	 * Size 13 matches indices 0 to 12 filled below; an unfilled slot would make the lookup loops
	 * throw a NullPointerException.
	 */
	public static Level[] levels = new Level[13];

	static {
		levels[0] = new Level(1, "Newbie",
				"\"Chores? What are they?\" You are a total newbie and the concept of chores is new to you", 0);
		levels[1] = new Level(2, "Beginner",
				"You understand the concept. You don't like it, but you understand it. Get some more chores under your belt",
				60);
		levels[2] = new Level(3, "Dabbler",
				"This isn't so painful! You dip in and out of chores, it's more of a part-time thing for you. But it's not so bad",
				240);
		levels[3] = new Level(4, "Apprentice",
				"You are starting to know your way around a chore. Practice makes perfect! Are all the dishes clean?",
				480);
		levels[4] = new Level(5, "Participant",
				"It's starting to make sense. You do your chores. You gain experience. You are learning! Continue along the path",
				812);
		levels[5] = new Level(6, "Adventurer",
				"You and chores are like friends. You know each other pretty well. You wouldn't say you were best friends, but you do hang out a lot",
				1600);
		levels[6] = new Level(7, "Taskmaster",
				"You have done a good number of chores and are pretty sure you can't be surprised by chores anymore. But you never know...",
				2400);
		levels[7] = new Level(8, "Adept",
				"You are becoming wise in the ways of chores. You no longer hate doing chores but realise they are an essential part of life",
				3600);
		levels[8] = new Level(9, "Disciple",
				"You are becoming skillful. Chores slide off you like...uh...hot butter. You execute chores extremely well, but there is always room for improvement",
				4800);
		levels[9] = new Level(10, "Master",
				"You and the chore are one and the same. You seamlessly complete chores just by thinking about them. Contratulations! You are the chore master",
				6200);
		levels[10] = new Level(11, "Grandmaster",
				"You are still going! I didn't even know there was a level 11. You are redefining chores and breaking new ground.",
				8400);
		levels[11] = new Level(12, "Emperor of Chores",
				"You are too good at this game. You have reached the top. There are no more levels.", 10400);
		levels[12] = new Level(13, "Chore Hero",
				"No one has ever reached this level before. You are the Chore Hero. Congratulations. You have earned it",
				12400);
	}

	public static Level getLevel(int id) {
		// Linear scan that returns the first entry whose id matches, or null when no entry has
		// that id.
		for (int i = 0; i < levels.length; i++) {
			if (levels[i].getId() == id) {
				return levels[i];
			}
		}
		return null;
	}

	public static Level getLastLevel() {
		// Returns the entry in the final array slot, whatever its id, so it relies on the array
		// staying fully populated.
		return levels[levels.length - 1];
	}

	// Walks from the highest level down and returns the first one the points reach
	public static Level getLevelForPoints(long points) {
		// i runs from length down to 1 and indexes i-1, so slot 0 is checked last and slot length
		// is never read.
		for (int i = levels.length; i > 0; i--) {
			if (points >= levels[i-1].getPoints()) {
				return levels[i-1];
			}
		}
		// Reached only when points are below the getPoints of every entry, including slot 0.
		return null;
	}
}

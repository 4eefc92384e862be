/*
 * Builds a fixed array of seventeen starter chores in a public static field, once, when the class
 * is first loaded. Each entry gets an explicit id from 1 to 17, one more than its array index,
 * along with a name, description, room and estimated minutes.
 */
package com.solrevan.android.choremasterpro.chore;

public class DefaultChoreList {

	/**
	 * Filled by the static block below on first use of the class; any code can read or replace the
	 * array and its entries.
	 */
	public static Chore[] chores;

	static {

		// initialize the array
		chores = new Chore[17];

		// then add the chores
		chores[0] = new Chore(1, "Doing the dishes",
				"Washing up plates, cutlery, crockery, dishes, pots, pans. "
						+ "Includes just putting them in and running "
						+ "the dishwasher", "Kitchen", 10);
		// Ids run one ahead of the array index, so chores[i] has id i + 1; an entry added past
		// index 16 needs the array length of 17 raised, or the assignment throws
		// ArrayIndexOutOfBoundsException.
		chores[1] = new Chore(2, "Preparing dinner",
				"Preparing, cooking and serving dinner", "Kitchen", 60);
		chores[2] = new Chore(3, "Preparing lunch",
				"Preparing, cooking and serving lunch", "Kitchen", 30);
		chores[3] = new Chore(4, "Preparing breakfast",
				"Preparing, cooking and serving breakfast", "Kitchen", 15);
		chores[4] = new Chore(5, "Cleaning the kitchen",
				"Cleaning the kitchen", "Kitchen", 30);
		chores[5] = new Chore(6, "Doing the laundry",
				"Loading laundry into the washing machine, preparing, "
						+ "getting things washed and hung", "Bathroom", 10);
		chores[6] = new Chore(7, "Clearing the litter box",
				"Clearing old litter from the litter box and replacing "
						+ "with new litter", "Bathroom", 5);
		chores[7] = new Chore(8, "Cleaning the bathroom",
				"Cleaning the bathroom", "Bathroom", 30);
		// Rooms are plain strings stored in the chore table's room column, so the same spelling
		// must be reused for chores meant to share a room.
		chores[8] = new Chore(9, "Watering plants", "Watering all the plants "
				+ "around the house or garden", "Everywhere", 15);
		chores[9] = new Chore(10, "Folding and putting away laundry",
				"Folding and putting away dry laundry", "Bedroom", 15);
		chores[10] = new Chore(11, "Ironing", "Ironing the laundry and putting "
				+ "it away", "Bedroom", 30);
		chores[11] = new Chore(12, "Changing the sheets", "Changing the sheets"
				+ ", covers, pillowcases", "Bedroom", 15);
		chores[12] = new Chore(13, "Paying bills", "Paying the bills "
				+ "online or " + "offline", "Study", 30);
		chores[13] = new Chore(14, "Vacuuming", "Vacuuming carpets, "
				+ "furniture, etc. around " + "the house", "Everywhere", 20);
		chores[14] = new Chore(15, "Dusting", "Dusting surfaces and general "
				+ "cleaning", "Everywhere", 20);
		chores[15] = new Chore(16, "Grocery shopping", "Shopping for "
				+ "groceries", "Everywhere", 60);
		chores[16] = new Chore(17, "Taking out the trash", "Clearing the "
				+ "garbage", "Everywhere", 10);

	}

}

package com.solrevan.android.choremasterpro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.solrevan.android.choremasterpro.Preferences;
import com.solrevan.android.choremasterpro.chore.Chore;
import com.solrevan.android.choremasterpro.chore.DefaultChoreList;
import com.solrevan.android.choremasterpro.chore.HistoryEvent;
import com.solrevan.android.choremasterpro.profile.Levels;
import com.solrevan.android.choremasterpro.profile.User;

import java.util.ArrayList;
import java.util.Date;

/**
 * DAO type class for ChoreMaster data.
 */
public class ChoreMasterDataAdapter {

	private static final String TAG = "ChoreMasterDataAdapter";

	/**
	 * null until open is called and again after close. Every query checks it and logs instead of
	 * throwing, so callers get an empty list, null, -1 or 0 back.
	 */
	private SQLiteDatabase mDatabase;

	private ChoreMasterDataHelper mDataHelper;

	public ChoreMasterDataAdapter(Context context) {
		mDataHelper = new ChoreMasterDataHelper(context);
	}

	/**
	 * Opens a connection to the database
	 */
	public void open() {
		// The first call creates or upgrades the database file through the helper before it
		// returns.
		mDatabase = mDataHelper.getWritableDatabase();
	}

	/**
	 * Closes an open connection to the database
	 */
	public void close() {
		// Safe to call more than once. Setting the field to null makes every other method treat
		// the adapter as closed until open is called again.
		if (null != mDatabase) {
			if (mDatabase.isOpen()) {
				mDatabase.close();
			}
			mDatabase = null;
		}
	}

	/**
	 * Returns the current user's id.
	 * @param context
	 * @return Current user's id
	 */
	private int getCurrentUserId(Context context) {
		return (int) Preferences.getInstance().getUserId();
	}

	/**
	 * Inserts a single chore into the given database
	 * @param db The database that needs populating
	 * @param chore The base chore that needs inserting into the database
	 */
	private static void insertChore(SQLiteDatabase db, Chore chore) {
		// Takes the database as a parameter because the helper calls it from onCreate, before the
		// adapter's own database field is set. The insert result is not checked.
		ContentValues entry = new ContentValues(4);
		entry.put("name", chore.getName());
		entry.put("description", chore.getDescription());
		entry.put("room", chore.getRoom());
		entry.put("minutes", chore.getMinutes());
		db.insert("chore", "name", entry);
	}

	/**
	 * API for obtaining all the information about all the chores in the database
	 * @return a list of all chores in the DB
	 */
	public ArrayList<Chore> getAllChores() {
		ArrayList<Chore> chores = new ArrayList<Chore>();
		Cursor cursor = null;
		try {
			if (null != mDatabase && mDatabase.isOpen()) {
				// Chores come back ordered by name.
				cursor = mDatabase.query("chore", SQLConstants.SELECT_CHORE, null, null, null, null, "name");
				Log.d(TAG,"Getting all chores: "+cursor.getCount());
				if (cursor.getCount()>0) {
					// The cursor starts before the first row, so each moveToNext lands on row i.
					for (int i = 0; i < cursor.getCount(); i++) {
						cursor.moveToNext();
						Chore chore = new Chore(cursor);
						chores.add(chore);
					}
				}
			} else throw new ChoreMasterDataException("Database is not open");
		} catch (ChoreMasterDataException cfde) {
			Log.e(TAG, cfde.getMessage());
		} finally {
			finaliseCursor(cursor);
		}
		return chores;
	}

	/**
	 * API for obtaining all the information about all the chores in the database for the current user
	 * @param context
	 * @return a list of all chores in the DB for the current user
	 */
	public ArrayList<Chore> getAllChoresForCurrentUser(Context context) {
		ArrayList<Chore> chores = new ArrayList<Chore>();
		String query;
		Cursor cursor = null;
		try {
			if (null != mDatabase && mDatabase.isOpen()) {
				int currentUser = getCurrentUserId(context);
				// The userId test sits in the ON clause, not in WHERE. This keeps every chore in
				// the result, and chores this user has no total for come back with NULL in
				// totalminutes. Moving the test to WHERE would drop those chores from the list.
				query =
						"SELECT id, name, description, room, minutes, totalminutes " +
						" FROM chore LEFT JOIN user_chore ON id = choreId " +
						" AND userId = ?";
				String [] params = new String [] {String.valueOf(currentUser)};
				cursor = mDatabase.rawQuery(query , params);
				Log.d(TAG, "Getting all chores for user: "+currentUser+" returned: "+cursor.getCount());
				if (cursor.getCount()>0) {
					for (int i = 0; i < cursor.getCount(); i++) {
						cursor.moveToNext();
						Chore chore = new Chore(cursor);
						// Column 5 is totalminutes, by its position in the SELECT list above.
						// Reordering that list breaks this index.
						chore.setTotalMinutes(cursor.getInt(5));
						chores.add(chore);
					}
				}
			} else throw new ChoreMasterDataException("Database is not open");
		} catch (ChoreMasterDataException cfde) {
			Log.e(TAG, cfde.getMessage());
		} finally {
			finaliseCursor(cursor);
		}
		return chores;
	}

	/**
	 * API for getting a single chore item based on its ID
	 * @param choreId numerical ID of the chore item you want to retrieve
	 * @return a chore object representing the chore with that ID or null
	 */
	public Chore getChore(int choreId) {
		Chore chore = null;
		Cursor cursor = null;
		try {
			if (null != mDatabase && mDatabase.isOpen()) {
				String [] params = new String [] {String.valueOf(choreId)};
				cursor = mDatabase.query("chore", SQLConstants.SELECT_CHORE, "id = ?", params, null, null, null);
				// id is the primary key, so any count other than 1 means no match. The early
				// return still runs the finally block, which closes the cursor.
				if (cursor.getCount() != 1) {
					Log.e(TAG, "No chore found with id: "+choreId);
					return null;
				}
				cursor.moveToFirst();
				chore = new Chore(cursor);
			} else throw new ChoreMasterDataException("Database is not open");
		} catch (ChoreMasterDataException cfde) {
			Log.e(TAG, cfde.getMessage());
		} finally {
			finaliseCursor(cursor);
		}
		Log.d(TAG,"Returning chore: "+chore);
		return chore;
	}

	/**
	 * API for updating chore items
	 * @param chore The updated chore item
	 */
	public void updateChore(Chore chore) {
		try {
			if (null != mDatabase && mDatabase.isOpen()) {
				int affectedRows = 0;
				String [] whereArgs = new String [] {String.valueOf(chore.getId())};
				ContentValues values = new ContentValues(4);
				values.put("name", chore.getName());
				values.put("description", chore.getDescription());
				values.put("room", chore.getRoom());
				values.put("minutes", chore.getMinutes());
				affectedRows = mDatabase.update("chore", values, "id = ?", whereArgs);
				// A count other than 1 means no chore has this id. The error is logged and not
				// thrown.
				if (affectedRows != 1)
					throw new ChoreMasterDataException("Found rows to update: "+affectedRows);
				Log.i(TAG, "Saving chore: "+chore);
			} else throw new ChoreMasterDataException("Database is not open");
		} catch (ChoreMasterDataException cfde) {
			Log.e(TAG, cfde.getMessage());
		}
	}
	
	/**
	 * API for inserting a chore into the database
	 * @param chore The chore to insert
	 */
	public void insertChore(Chore chore) {
		try {
			if (null != mDatabase && mDatabase.isOpen()) {
				long rowId = 0;
				ContentValues values = new ContentValues(5);
				values.put("name", chore.getName());
				values.put("description", chore.getDescription());
				values.put("room", chore.getRoom());
				values.put("minutes", chore.getMinutes());
				rowId = mDatabase.insert("chore", "id", values);
				if (rowId == -1)
					throw new ChoreMasterDataException("insertChore returned row: "+rowId);
				Log.i(TAG, "Inserting chore: "+chore);
			} else throw new ChoreMasterDataException("Database is not open");
		} catch (ChoreMasterDataException cfde) {
			Log.e(TAG, cfde.getMessage());
		}
	}

	/**
	 * API for deleting a chore from the database
	 * @param chore The chore to delete
	 */
	public void deleteChore(Chore chore) {
		try {
			if (null != mDatabase && mDatabase.isOpen()) {
				int rows = 0;
				String [] whereArgs = new String [] {String.valueOf(chore.getId())};
				rows = mDatabase.delete("chore", "id = ?", whereArgs);
				// Removes only the chore row. user_chore totals and history rows that point at
				// this chore id stay in place.
				if (rows != 1)
					throw new ChoreMasterDataException("deleteChore returned rows: "+rows);
				Log.i(TAG, "Deleting chore: "+chore);
			} else throw new ChoreMasterDataException("Database is not open");
		} catch (ChoreMasterDataException cfde) {
			Log.e(TAG, cfde.getMessage());
		}
	}
	
	/**
	 * API for checking the minutes a user has spent on a given chore
	 * @param userId id of the user
	 * @param choreId id of the chore the user has added minutes to
	 * @return total of minutes this user has assigned to this chore
	 */
	public int getChoreTotal(long userId, long choreId) {
		int choreTotal = -1;
		Cursor cursor = null;
		try {
			if (null != mDatabase && mDatabase.isOpen()) {
				String [] params = new String [] {String.valueOf(userId), String.valueOf(choreId)};
				cursor = mDatabase.query("user_chore", SQLConstants.SELECT_USER_CHORE, "userId = ? and choreId = ?", params, null, null, null);
				// The composite key allows at most one row, so any other count means no total is
				// stored yet.
				if (cursor.getCount() != 1) {
					Log.e(TAG, "No total found for userId: "+userId+" and choreId: "+choreId);
					return -1;
				}
				cursor.moveToFirst();
				// Index 2 is the totals column in SQLConstants.SELECT_USER_CHORE. It must stay in
				// step with that column list.
				choreTotal = cursor.getInt(2);
				return choreTotal;
			} else throw new ChoreMasterDataException("Database is not open");
		} catch (ChoreMasterDataException cfde) {
			Log.e(TAG, cfde.getMessage());
		} finally {
			finaliseCursor(cursor);
		}
		Log.d(TAG, "Returning chore total: "+choreTotal);
		return choreTotal;
	}

	/**
	 * API for storing a minutes count for a specific chore on a specific user
	 * @param userId id of the user
	 * @param choreId id of the chore the user has added minutes to
	 * @param total total of minutes this user has assigned to this chore
	 */
	public void insertChoreTotal(long userId, long choreId, int total) {
		try {
			if (null != mDatabase && mDatabase.isOpen()) {
				long rowId = 0;
				ContentValues values = new ContentValues(3);
				values.put("userId", userId);
				values.put("choreId", choreId);
				values.put("totalminutes", total);
				rowId = mDatabase.insert("user_chore", "id", values);
				if (rowId == -1)
					throw new ChoreMasterDataException("insertChoreTotal returned row: "+rowId);
				Log.i(TAG, "Inserting choreTotal: "+total+" for user: "+userId+" and chore: "+choreId);
			} else throw new ChoreMasterDataException("Database is not open");
		} catch (ChoreMasterDataException cfde) {
			Log.e(TAG, cfde.getMessage());
		}		
	}

	/**
	 * API for updating an existing minute total for a chore
	 * @param userId id of the user
	 * @param choreId id of the chore the user has added minutes to
	 * @param total max total you want set for this chore
	 */
	public void updateChoreTotal(long userId, long choreId, int total) {
		try {
			if (null != mDatabase && mDatabase.isOpen()) {
				int affectedRows = 0;
				String [] whereArgs = new String [] {String.valueOf(userId), String.valueOf(choreId)};
				ContentValues values = new ContentValues(3);
				values.put("userId", userId);
				values.put("choreId", choreId);
				values.put("totalminutes", total);
				affectedRows = mDatabase.update("user_chore", values, "userId = ? and choreId = ?", whereArgs);
				// A count other than 1 means no stored total for this pair. In that case use
				// insertChoreTotal.
				if (affectedRows != 1)
					throw new ChoreMasterDataException("Found rows to update: "+affectedRows);
				Log.i(TAG, "Updating choreTotal: "+total+" for user: "+userId+" and chore: "+choreId);
			} else throw new ChoreMasterDataException("Database is not open");
		} catch (ChoreMasterDataException cfde) {
			Log.e(TAG, cfde.getMessage());
		}
	}

	/**
	 * API for storing or updating a minute total for a specific chore on a specific user
	 * @param choreId id of the chore the user has added minutes to
	 * @param minutes amount of minutes you want to add to the total
	 * @param user current user
	 */
	public void addToChoreTotal(long choreId, int minutes, User user)
	{
		int existingTotal;
		long userId = user.getId();
		existingTotal = getChoreTotal(userId, choreId);
		// -1 is the "no row" marker. getChoreTotal also returns -1 when the database is closed,
		// and then the insert fails in the same way and is only logged.
		if (existingTotal == -1) {
			insertChoreTotal(userId, choreId, minutes);
		} else {
			// The read and the write are separate statements. The new total is the old total plus
			// minutes; for example, 30 stored plus 15 gives 45.
			updateChoreTotal(userId, choreId, (existingTotal+minutes));
		}
	}

	/**
	 * API for deleting all user_chore totals for a user
	 * @param userId id of the user as a long
	 */
	public void deleteChoreTotalsForUser(long userId) {
		try {
			if (null != mDatabase && mDatabase.isOpen()) {
				int rows;
				String [] params = new String [] {String.valueOf(userId)};
				// Deleting zero rows is not an error here, unlike the single-row deletes.
				rows = mDatabase.delete("user_chore", "userId = ?", params);
				Log.i(TAG, "Deleting chore totals for userid: "+userId+" Rows returned: "+rows);
			} else throw new ChoreMasterDataException("Database is not open");
		} catch (ChoreMasterDataException cfde) {
			Log.e(TAG, cfde.getMessage());
		}
	}

	/**
	 * API for getting a single HistoryEvent based on its ID
	 * @param eventId numerical ID of the HistoryEvent you want to retrieve
	 * @return HistoryEvent object for the given ID
	 */
	public HistoryEvent getHistoryEvent(Long eventId) {
		HistoryEvent historyEvent = null;
		Cursor cursor = null;
		try {
			if (null != mDatabase && mDatabase.isOpen()) {
				String [] params = new String [] {String.valueOf(eventId)};
				cursor = mDatabase.query("history", SQLConstants.SELECT_HISTORY_EVENT, "id = ?", params, null, null, null);
				if (cursor.getCount() != 1) {
					Log.e(TAG, "No chore found with id: "+eventId);
					return null;
				}
				cursor.moveToFirst();
				historyEvent = new HistoryEvent(cursor);
			} else throw new ChoreMasterDataException("Database is not open");
		} catch (ChoreMasterDataException cfde) {
			Log.e(TAG, cfde.getMessage());
		} finally {
			finaliseCursor(cursor);
		}
		Log.d(TAG,"Returning event: "+historyEvent);
		return historyEvent;
	}

	/**
	 * API for inserting a completed chore into the history table
	 * @param historyEvent History event to be added to the database
	 * @param user current user
	 */
	public void addToHistory(HistoryEvent historyEvent, User user) {
		try {
			if (null != mDatabase && mDatabase.isOpen()) {
				long rowId = 0;
				ContentValues values = new ContentValues(5);
				// The chore's name and minutes are copied into the history row, so history keeps
				// its text after the chore is edited or deleted.
				values.put("choreId", historyEvent.getChoreId());
				values.put("userId", user.getId());
				values.put("name", historyEvent.getName());
				values.put("minutes", historyEvent.getMinutes());
				// The time is stored as epoch milliseconds even though the column is declared
				// DATETIME. The date-range queries compare against Date.getTime() and raw millis,
				// so every writer must use the same unit.
				values.put("datetime", System.currentTimeMillis());
				rowId = mDatabase.insert("history", "id", values);
				if (rowId == -1)
					throw new ChoreMasterDataException("completeChore returned row: "+rowId);
			} else throw new ChoreMasterDataException("Database is not open");
		} catch (ChoreMasterDataException cfde) {
			Log.e(TAG, cfde.getMessage());
		}
	}

	/**
	 * API for getting a portion of the history events for use in pagination
	 * @param offset of the first element to be returned
	 * @param limit of the elements required
	 * @param context
	 * @return ArrayList of HistoryEvent objects from the offset. The size of array is limited by limit
	 */
	public ArrayList<HistoryEvent> getHistory(int offset, int limit, Context context) {
		ArrayList<HistoryEvent> historyEvents = new ArrayList<HistoryEvent>();
		Cursor cursor = null;
		try {
			if (null != mDatabase && mDatabase.isOpen()) {
				int currentUser = getCurrentUserId(context);
				String [] params = new String [] {String.valueOf(currentUser), String.valueOf(offset), String.valueOf(limit)};
				// SQLite matches identifiers without regard to case, so "userid" finds the userId
				// column. "limit ?,?" is offset then count: offset 20 with limit 10 returns the
				// 21st to 30th newest events.
				cursor = mDatabase.rawQuery("SELECT id, choreId, name, minutes, datetime " +
									"FROM history " +
									"WHERE userid = ? " +
									" ORDER BY datetime desc limit ?,?",
									params);
				Log.d(TAG, "Getting history events: "+cursor.getCount()+" Offset: "+offset+" Limit: "+limit);
				if (cursor.getCount()>0) {
					for (int i = 0; i < cursor.getCount(); i++) {
						cursor.moveToNext();
						historyEvents.add(new HistoryEvent(cursor));
					}
				}
			} else throw new ChoreMasterDataException("Database is not open");
		} catch (ChoreMasterDataException cfde) {
			Log.e(TAG, cfde.getMessage());
		} finally {
			finaliseCursor(cursor);
		}
		return historyEvents;
	}

	/**
	 * API for finding the number of items in the History table
	 * @param context
	 * @return number of rows in the history table for the current user
	 */
	public long countHistory(Context context) {
		long count=0;
		int user = getCurrentUserId(context);
		try {
			if (null != mDatabase && mDatabase.isOpen()) {
				SQLiteStatement statement = mDatabase.compileStatement("SELECT count(id) FROM history WHERE userid = ?");
				statement.bindLong(1,user);
				count = statement.simpleQueryForLong();
				statement.close();
			} else throw new ChoreMasterDataException("Database is not open");
		} catch (ChoreMasterDataException cfde) {
			Log.e(TAG, cfde.getMessage());
		}
		return count;

	}

	/**
	 * API for deleting a single HistoryEvent row from the history table
	 * @param historyEvent the event to be deleted
	 */
	public void deleteHistoryEvent(HistoryEvent historyEvent) {
		try {
			if (null != mDatabase && mDatabase.isOpen()) {
				int rows = 0;
				String [] whereArgs = new String [] {String.valueOf(historyEvent.getId())};
				rows = mDatabase.delete("history", "id = ?", whereArgs);
				if (rows != 1)
					throw new ChoreMasterDataException("deleteHistoryEvent returned rows: "+rows);
				Log.i(TAG, "Deleting event: "+historyEvent);
			} else throw new ChoreMasterDataException("Database is not open");
		} catch (ChoreMasterDataException cfde) {
			Log.e(TAG, cfde.getMessage());
		}
	}

	/**
	 * API for getting the sum of the HistoryEvent count for a given time period for current user
	 * @param startDate Date the query should start from
	 * @param endDate Date the query should stop at
	 * @param context
	 * @return sum of the total times in minutes between the supplied dates
	 */
	public long getHistoryTotalBetweenDates(Date startDate, Date endDate, Context context) {
		long minuteCount=0;
		try {
			if (null != mDatabase && mDatabase.isOpen()) {
				int user = getCurrentUserId(context);
				// Both bounds are strict. An event stamped exactly at startDate or endDate is not
				// counted.
				SQLiteStatement statement = mDatabase.compileStatement(
						"SELECT sum(minutes) from history " +
						"WHERE datetime > ? AND datetime < ? AND userId = ?");
				statement.bindLong(1,startDate.getTime());
				statement.bindLong(2,endDate.getTime());
				statement.bindLong(3,user);
				minuteCount = statement.simpleQueryForLong();
				Log.i(TAG, "History count between dates: "+startDate+", "+endDate+" returned "+minuteCount+" for user: "+user);
				statement.close();
			} else throw new ChoreMasterDataException("Database is not open");
		} catch (ChoreMasterDataException cfde) {
			Log.e(TAG, cfde.getMessage());
		}
		return minuteCount;
	}

	/**
	 * API for getting the HistoryEvents between two dates
	 * @param startDateMillis value of the beginning date
	 * @param endDateMillis value of the ending date
	 * @param context
	 * @return ArrayList of HistoryEvents
	 */
	public ArrayList<HistoryEvent> getHistoryBetweenDates(Long startDateMillis,
			Long endDateMillis, Context context) {
		ArrayList<HistoryEvent> historyEvents = new ArrayList<HistoryEvent>();
		Cursor cursor = null;
		try {
			if (null != mDatabase && mDatabase.isOpen()) {
				int currentUser = getCurrentUserId(context);
				String [] params = new String [] {String.valueOf(currentUser), String.valueOf(startDateMillis), String.valueOf(endDateMillis)};
				// Same strict bounds as getHistoryTotalBetweenDates, newest first, with no row
				// limit.
				cursor = mDatabase.query("history", SQLConstants.SELECT_HISTORY_EVENT, "userId = ? and datetime > ? and datetime < ?", params, null, null, "datetime desc", null);
				Log.i(TAG, "Getting all history between dates: "+startDateMillis+", "+endDateMillis+" for user: "+currentUser+" returned "+cursor.getCount());
				if (cursor.getCount()>0) {
					for (int i = 0; i < cursor.getCount(); i++) {
						cursor.moveToNext();
						historyEvents.add(new HistoryEvent(cursor));
					}
				}
			} else throw new ChoreMasterDataException("Database is not open");
		} catch (ChoreMasterDataException cfde) {
			Log.e(TAG, cfde.getMessage());
		} finally {
			finaliseCursor(cursor);
		}
		return historyEvents;
	}

	/**
	 * API for deleting all rows from the history table for a user
	 * @param userId id of the user as a long
	 */
	public void deleteHistoryForUser(long userId) {
		try {
			if (null != mDatabase && mDatabase.isOpen()) {
				int rows;
				String [] params = new String [] {String.valueOf(userId)};
				rows = mDatabase.delete("history", "userId = ?", params);
				Log.i(TAG, "Deleting history for userid: "+userId+" Rows returned: "+rows);
			} else throw new ChoreMasterDataException("Database is not open");
		} catch (ChoreMasterDataException cfde) {
			Log.e(TAG, cfde.getMessage());
		}
	}

	/**
	 * API for getting the current user from the DB
	 * @param context
	 * @return The active User
	 */
	public User getCurrentUser(Context context) {
		int userId = getCurrentUserId(context);
		return getUser(userId);
	}

	/**
	 * API for getting a specific user
	 * @param userId id of the user to be retrieved as an int
	 * @return a user object or null when the user doesn't exist in the DB
	 */
	public User getUser(int userId) {
		User user = null;
		Cursor cursor = null;
		try {
			if (null != mDatabase && mDatabase.isOpen()) {
				String [] params = new String [] {String.valueOf(userId)};
				cursor = mDatabase.query("user", SQLConstants.SELECT_USER, "id = ?", params, null, null, "id");
				Log.d(TAG,"Getting user: "+cursor.getCount());
				// Only the first row is read. id is unique, so there is at most one.
				if (cursor.getCount()==0) {
					Log.i(TAG,"No user found");
					return null;
				}
				cursor.moveToFirst();
				user = new User(cursor);
			} else throw new ChoreMasterDataException("Database is not open");
		} catch (ChoreMasterDataException cfde) {
			Log.e(TAG, cfde.getMessage());
		} finally {
			finaliseCursor(cursor);
		}
		Log.i(TAG,"Returning user: "+user);
		return user;
	}

	/**
	 * API for getting a list of all users from the database
	 * @return  list of User objects
	 */
	public ArrayList<User> getAllUsers() {
		ArrayList<User> users = new ArrayList<User>();
		Cursor cursor = null;
		try {
			if (null != mDatabase && mDatabase.isOpen()) {
				// Users come back highest points first.
				cursor = mDatabase.query("user", SQLConstants.SELECT_USER, null, null, null, null, "points desc");
				Log.d(TAG,"Getting users: "+cursor.getCount());
				if (cursor.getCount()>0) {
					for (int i = 0; i < cursor.getCount(); i++) {
						cursor.moveToNext();
						users.add(new User(cursor));
					}
				}
			} else throw new ChoreMasterDataException("Database is not open");
		} catch (ChoreMasterDataException cfde) {
			Log.e(TAG, cfde.getMessage());
		} finally {
			finaliseCursor(cursor);
		}
		return users;
	}
	
	/**
	 * API to insert a new user
	 * @param newUser The user to add
	 * @return id of the newly inserted user, 0 for fail
	 */
	public long insertUser(User newUser) {
		// Returns the new row id, which is also copied onto newUser, or 0 on failure.
		long rowId = 0;
		try {
			if (null != mDatabase && mDatabase.isOpen()) {
				ContentValues values = new ContentValues(4);
				values.put("name", newUser.getName());
				values.put("photo", newUser.getPhoto());
				values.put("level", newUser.getLevel().getId());
				values.put("points", newUser.getPoints());
				rowId = mDatabase.insert("user", "id", values);
				if (rowId == -1)
					throw new ChoreMasterDataException("insertUser returned row: "+rowId);
				else
					newUser.setId(rowId);
				Log.i(TAG, "Inserting user: "+newUser);
			} else throw new ChoreMasterDataException("Database is not open");
		} catch (ChoreMasterDataException cfde) {
			Log.e(TAG, cfde.getMessage());
			// A failed insert returns 0, not -1, so callers test for 0.
			rowId = 0;
		}
		return rowId;
	}

	/**
	 * API to insert the default user (id=1) in the database
	 * @param newUser The default user to insert in the DB
	 */
	public void insertDefaultUser(User newUser) {
		// This id is not written to the table. insertUser puts no id in the values, and it
		// overwrites this field with the row id SQLite assigns. That id is 1 only when this is the
		// first row ever inserted into the user table.
		newUser.setId(SQLConstants.DEFAULT_USER_ID);
		insertUser(newUser);
	}

	/**
	 * API to update a user in the database
	 * @param user The user to update
	  */
	public void updateUser(User user) {
		try {
			if (null != mDatabase && mDatabase.isOpen()) {
				int affectedRows = 0;
				String [] whereArgs = new String [] {String.valueOf(user.getId())};
				ContentValues values = new ContentValues(4);
				values.put("name", user.getName());
				values.put("photo", user.getPhoto());
				values.put("level", user.getLevel().getId());
				values.put("points", user.getPoints());
				affectedRows = mDatabase.update("user", values, "id = ?", whereArgs);
				if (affectedRows != 1)
					throw new ChoreMasterDataException("Found rows to update: "+affectedRows);
				Log.i(TAG, "updating user: "+user);
			} else throw new ChoreMasterDataException("Database is not open");
		} catch (ChoreMasterDataException cfde) {
			Log.e(TAG, cfde.getMessage());
		}
	}

	/**
	 * API to remove a user from the database
	 * @param user The user to remove
	 */
	public void deleteUser(User user) {
		try {
			// Checked before the database state, so the default user is refused even when the
			// database is closed.
			if (user.getId() == SQLConstants.DEFAULT_USER_ID)
				throw new ChoreMasterDataException("Can't delete the default user!");
			if (null != mDatabase && mDatabase.isOpen()) {
				int rows = 0;
				String [] whereArgs = new String [] {String.valueOf(user.getId())};
				rows = mDatabase.delete("user", "id = ?", whereArgs);
				if (rows != 1)
					throw new ChoreMasterDataException("deleteUser returned rows: "+rows);
				Log.i(TAG, "Deleting user: "+user);
				// Runs only after the user row was actually deleted. If that delete fails, the
				// history and totals are left untouched. The three deletes are not in one
				// transaction.
				deleteHistoryForUser(user.getId());
				deleteChoreTotalsForUser(user.getId());
			} else throw new ChoreMasterDataException("Database is not open");
		} catch (ChoreMasterDataException cfde) {
			Log.e(TAG, cfde.getMessage());
		}

	}

	/**
	 * API for resetting user data. Saves the user and deletes
	 * previous history and chore totals
	 * @param user The user to be reset
	 */
	public void resetUser(User user) {
		// Failures inside updateUser are logged, not thrown, so the deletes below still run even
		// when the update did not save.
		updateUser(user);
		deleteChoreTotalsForUser(user.getId());
		deleteHistoryForUser(user.getId());
	}

	/**
	 * API for changing points on a user, and updating that user
	 * @param user The user to update
	 * @param points Number of points to add
	 * @return The updated user
	 */
	public User addPointsToUser(User user, int points) {
		try {
			if (null != mDatabase && mDatabase.isOpen()) {
				// The check uses the points held before this call, and the new level is taken from
				// the new total. For example, 90 points plus 20 looks up the level for 110. Points
				// must be added after this check, not before.
				if (user.needsLevelUp(points)) {
					user.setLevel(Levels.getLevelForPoints(user.getPoints() + points));
					Log.i(TAG, "Leveling up the user to level: "+user.getLevel().getId());
				}
				user.setPoints(user.getPoints() + points);
				Log.i(TAG, "Adding points: "+points+" Total: "+user.getPoints());
				updateUser(user);
			}  else throw new ChoreMasterDataException("Database is not open");
		} catch (ChoreMasterDataException cfde) {
			Log.e(TAG, cfde.getMessage());
			// null means only that the database was closed. A failed save inside updateUser still
			// returns the user with the new points and level set in memory.
			user = null;
		}
		return user;
	}

	/**
	 * Closes a cursor if it's not null and still open
	 * @param cursor The cursor to be closed
	 */
	private void finaliseCursor(Cursor cursor) {
		if (null != cursor && !cursor.isClosed()) cursor.close();
	}

	/**
	 * Owns the schema. The file is opened at version 2; onCreate builds all four tables and seeds
	 * the chore list only when the file is new, and onUpgrade alters no table.
	 */
	static class ChoreMasterDataHelper extends SQLiteOpenHelper {

		private static final String TAG="ChoreMasterDataHelper";

		public ChoreMasterDataHelper(Context context) {
			// Raising DB_VERSION makes the platform call onUpgrade on existing installs instead of
			// onCreate.
			super(context, SQLConstants.DB_NAME, null, SQLConstants.DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			try {
				Log.d(TAG, "Creating "+db);
				db.execSQL("CREATE TABLE IF NOT EXISTS chore (" +
						"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
						" name VARCHAR(255), " +
						" description VARCHAR(255), " +
						" room VARCHAR(255), " +
						" minutes INTEGER);");
				db.execSQL("CREATE TABLE IF NOT EXISTS history (" +
						"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
						" choreId INTEGER default 0, " +
						"userId INTEGER default 0, " +
						"name VARCHAR(255), " +
						" minutes INTEGER, " +
						" datetime DATETIME);");
				db.execSQL("CREATE TABLE IF NOT EXISTS user (" +
						"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
						" name VARCHAR(255), " +
						" photo VARCHAR(255), " +
						" points INTEGER, " +
						" level INTEGER);");
				db.execSQL("CREATE TABLE IF NOT EXISTS user_chore(" +
						"userId INTEGER, " +
						" choreId INTEGER, " +
						" totalminutes INTEGER, " +
						" PRIMARY KEY(userId, choreId));");  // both need to be primary
				initialPopulate(db);
			} catch (SQLException sqle) {
				Log.e(TAG, "Error onCreate" + sqle.getMessage());
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db,
				int oldVersion, int newVersion) {
			Log.i(TAG, "Need an upgrade from: "+oldVersion+" to: "+newVersion);
			// Only the step from version 1 to 2 is handled, and it changes a preference, not the
			// schema. Any other pair of versions passes through with no change.
			if (oldVersion==1 && newVersion==2) {
				Preferences.getInstance().setHistoricPaidUser(true);
				Preferences.getInstance().savePreferences();
				Log.i(TAG, "Upgrading db version from 1 to 2. Adding historic_paid_user=true, turning ads off");
			}
		}

		private void initialPopulate(SQLiteDatabase db) {
			// Runs only from onCreate, so the default chores are seeded once per new database
			// file. Later changes to DefaultChoreList do not reach existing installs.
			for (int i = 0; i < DefaultChoreList.chores.length; i++) {
				Chore chore = DefaultChoreList.chores[i];
				ChoreMasterDataAdapter.insertChore(db, chore);
				Log.d(TAG, "Inserting item: "+chore);
			}
		}

	}

}

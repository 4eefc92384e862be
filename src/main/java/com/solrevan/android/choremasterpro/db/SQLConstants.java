/*
 * Holds the database name and version, the default user id, table names, column projections and
 * SQL text for creating four tables and querying chores and history. The column arrays fix the
 * order that the cursor-reading constructors depend on, since Chore and HistoryEvent both read
 * columns 0 to 4 by position.
 */
package com.solrevan.android.choremasterpro.db;

public class SQLConstants {

	public static final String DB_NAME = "choremasterpro.db";

	public static final int DB_VERSION = 2;
	public static final int DEFAULT_USER_ID = 1;

	// table names.

	public static final String TBL_USER = "user";
	public static final String TBL_CHORE = "chore";
	public static final String TBL_HISTORY = "history";
	public static final String TBL_USER_CHORE = "user_chore";

	// column names.

	public static final String[] SELECT_CHORE = new String[] { "id", "name",
			"description", "room", "minutes" };

	/**
	 * Order must match HistoryEvent(Cursor), which reads id, choreId, name, minutes and datetime
	 * by index.
	 */
	public static final String[] SELECT_HISTORY_EVENT = { "id", "choreId",
			"name", "minutes", "datetime" };

	public static final String[] SELECT_USER = new String[] { "id", "name",
			"photo", "points", "level" };

	public static final String[] SELECT_USER_CHORE = new String[] { "userId",
			"choreId", "totalminutes" };

	// SQL statements.

	// table create.

	public static final String SQL_CREATE_USER_TABLE = "CREATE TABLE IF NOT EXISTS user ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ " name VARCHAR(255), "
			+ " photo VARCHAR(255), "
			+ " points INTEGER, "
			+ " level INTEGER"
			+ ");";

	/**
	 * CREATE TABLE IF NOT EXISTS leaves an existing table as it is, so a column added here does
	 * not reach a table already on disk.
	 */
	public static final String SQL_CREATE_CHORE_TABLE = "CREATE TABLE IF NOT EXISTS chore ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ " name VARCHAR(255), "
			+ " description VARCHAR(255), "
			+ " room VARCHAR(255), "
			+ " minutes INTEGER" + ");";

	/**
	 * choreId and userId fall back to 0 when an insert leaves them out.
	 */
	public static final String SQL_CREATE_HISTORY_TABLE = "CREATE TABLE IF NOT EXISTS history ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ " choreId INTEGER default 0,"
			+ " userId INTEGER default 0,"
			+ " name VARCHAR(255), "
			+ " minutes INTEGER, "
			+ " datetime DATETIME" + ");";

	/**
	 * The composite key allows one row per user and chore pair, so each user's total for a chore
	 * lives in a single row.
	 */
	public static final String SQL_CREATE_USER_CHORE_TABLE = "CREATE TABLE IF NOT EXISTS user_chore("
			+ "userId INTEGER, "
			+ " choreId INTEGER, "
			+ " totalminutes INTEGER, " + " PRIMARY KEY(userId, choreId));";

	// chore.

	public static final String SQL_SELECT_CHORE_WITH_TOTALS = "SELECT id, name, description, room, minutes, totalminutes "
			+ " FROM chore"
			+ " LEFT JOIN user_chore ON id = choreId "
			+ " AND userId = ?";

	// history.

	public static final String SQL_COUNT_HISTORY = "SELECT count(id) FROM history WHERE userid = ?";

	/**
	 * Both bounds are exclusive, so an event stamped exactly at either end is left out; SQL sum
	 * returns NULL rather than 0 when no rows match.
	 */
	public static final String SQL_SELECT_HISTORY_TIME = "SELECT sum(minutes)"
			+ " from history WHERE datetime > ?"
			+ " AND datetime < ?"
			+ " AND userId = ?";

	/**
	 * SQLite reads LIMIT ?,? as offset then count, so binding 20 and 10 returns the 21st to 30th
	 * newest events.
	 */
	public static final String SQL_SELECT_HISTORY = "SELECT id, choreId, name, minutes, datetime"
			+ " FROM history WHERE userid = ? "
			+ " ORDER BY datetime desc limit ?,?";

}

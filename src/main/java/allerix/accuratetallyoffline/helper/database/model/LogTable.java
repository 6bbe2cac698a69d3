/*
 * Stores and reads login log rows in the ATO_LOG_LOGIN SQLite table, one object per row, with
 * fields that map one to one onto columns of the same name. Instance methods write the object's
 * current field values through a shared ContentValues builder, and static methods read rows back
 * into new objects. Within a session, the rows form a chain: addToDB clears the last-log flag on
 * every existing row of the session, then numbers the new row by how many rows were already there.
 * getLastLog then finds the row that still carries the flag. The caller supplies the open database
 * and owns its lifecycle and transactions.
 */
package allerix.accuratetallyoffline.helper.database.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LogTable {
    /**
     * Single table name shared by every query and statement here, and also used as the tag for the
     * debug log lines.
     */
    private static String tableName = "ATO_LOG_LOGIN";
    /**
     * Primary Key
     */
    private String LOG_ID;
    /**
     * Session key
     */
    private String LOG_SES_ID;
    /**
     * User reference
     */
    private String LOG_REFF_ID_USR;
    /**
     * Equipment reference
     */
    private String LOG_REFF_ID_EQUIPMENT;
    /**
     * Operator reference
     */
    private String LOG_REFF_ID_OPERATOR;


    /**
     * Berthing reference
     */
    private String LOG_REFF_ID_BERTHING;
    /**
     * start time
     */
    private String LOG_TIME_START;
    /**
     * end time
     */
    private String LOG_TIME_END;
    /**
     * status
     */
    private String LOG_STATUS;

    /**
     * number of logs in the session before this one
     */
    private int LOG_COUNT;


    /**
     * 1 if this is the latest log of the session, otherwise 0
     */
    private int LOG_IS_LAST;

    public String getLOG_REFF_ID_OPERATOR() {
        return LOG_REFF_ID_OPERATOR;
    }

    public void setLOG_REFF_ID_OPERATOR(String LOG_REFF_ID_OPERATOR) {
        this.LOG_REFF_ID_OPERATOR = LOG_REFF_ID_OPERATOR;
    }

    public String getLOG_ID() {
        return LOG_ID;
    }

    public void setLOG_ID(String LOG_ID) {
        this.LOG_ID = LOG_ID;
    }

    public String getLOG_SES_ID() {
        return LOG_SES_ID;
    }

    public void setLOG_SES_ID(String LOG_SES_ID) {
        this.LOG_SES_ID = LOG_SES_ID;
    }

    public String getLOG_REFF_ID_USR() {
        return LOG_REFF_ID_USR;
    }

    public void setLOG_REFF_ID_USR(String LOG_REFF_ID_USR) {
        this.LOG_REFF_ID_USR = LOG_REFF_ID_USR;
    }

    public String getLOG_REFF_ID_EQUIPMENT() {
        return LOG_REFF_ID_EQUIPMENT;
    }

    public void setLOG_REFF_ID_EQUIPMENT(String LOG_REFF_ID_EQUIPMENT) {
        this.LOG_REFF_ID_EQUIPMENT = LOG_REFF_ID_EQUIPMENT;
    }

    public String getLOG_REFF_ID_BERTHING() {
        return LOG_REFF_ID_BERTHING;
    }

    public void setLOG_REFF_ID_BERTHING(String LOG_REFF_ID_BERTHING) {
        this.LOG_REFF_ID_BERTHING = LOG_REFF_ID_BERTHING;
    }

    public String getLOG_TIME_START() {
        return LOG_TIME_START;
    }

    public void setLOG_TIME_START(String LOG_TIME_START) {
        this.LOG_TIME_START = LOG_TIME_START;
    }

    public String getLOG_TIME_END() {
        return LOG_TIME_END;
    }

    public void setLOG_TIME_END(String LOG_TIME_END) {
        this.LOG_TIME_END = LOG_TIME_END;
    }

    public String getLOG_STATUS() {
        return LOG_STATUS;
    }

    public void setLOG_STATUS(String LOG_STATUS) {
        this.LOG_STATUS = LOG_STATUS;
    }

    public int getLOG_COUNT() {
        return LOG_COUNT;
    }

    public void setLOG_COUNT(int LOG_COUNT) {
        this.LOG_COUNT = LOG_COUNT;
    }

    public int getLOG_IS_LAST() {
        return LOG_IS_LAST;
    }

    public void setLOG_IS_LAST(int LOG_IS_LAST) {
        this.LOG_IS_LAST = LOG_IS_LAST;
    }

    /**
     * Copies all eleven fields into columns of the same name, so updateFromDB always rewrites
     * every column, including any that are still null on this object. LOG_COUNT and LOG_IS_LAST go
     * in as integers and the rest as strings.
     */
    private ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("LOG_ID", LOG_ID);
        values.put("LOG_SES_ID", LOG_SES_ID);
        values.put("LOG_REFF_ID_USR", LOG_REFF_ID_USR);
        values.put("LOG_REFF_ID_EQUIPMENT", LOG_REFF_ID_EQUIPMENT);
        values.put("LOG_REFF_ID_OPERATOR", LOG_REFF_ID_OPERATOR);
        values.put("LOG_REFF_ID_BERTHING", LOG_REFF_ID_BERTHING);
        values.put("LOG_TIME_START", LOG_TIME_START);
        values.put("LOG_COUNT", LOG_COUNT);
        values.put("LOG_IS_LAST", LOG_IS_LAST);
        values.put("LOG_TIME_END", LOG_TIME_END);
        values.put("LOG_STATUS", LOG_STATUS);
        return values;
    }

    /**
     * Clears the last flag on the session's earlier logs, then inserts this log
     * with LOG_COUNT set to the number of logs already in the session.
     */
    public long addToDB(SQLiteDatabase db) {
        ContentValues values;

        // A fresh ContentValues holding only LOG_IS_LAST, so the update below touches that single
        // column and leaves the other columns of the existing rows unchanged.
        values = new ContentValues();
        values.put("LOG_IS_LAST", 0);
        // Has to run before the insert, because the session filter would otherwise also clear the
        // flag on the new row. Afterwards no older row of this session is marked as last.
        db.update(tableName, values, "LOG_SES_ID = ?", new String[]{LOG_SES_ID});

        // The update above changes no row count, so the list size is the number of rows already in
        // the session. For example, with two earlier logs the new row gets LOG_COUNT 2, and the
        // first log of a new session gets 0.
        List<LogTable> tabs = LogTable.getListFromDB(db, LOG_SES_ID);
        values = getContentValues();
        // Replaces the LOG_COUNT taken from the field in the stored row only. This object's own
        // LOG_COUNT field keeps whatever the caller set.
        values.put("LOG_COUNT", tabs.size());
        // Returns the new SQLite row id, or -1 if the insert fails. LOG_IS_LAST is stored from
        // this object's field, so getLastLog finds this row only if the caller set that field to 1
        // before calling.
        long id = db.insert(tableName, null, values);
        return id;
    }

    /**
     * Matches the row by LOG_ID and overwrites all of its columns with the current fields,
     * LOG_COUNT and LOG_IS_LAST included. Returns the number of rows changed, which is 0 when no
     * row has this LOG_ID.
     */
    public long updateFromDB(SQLiteDatabase db) {
        long id = db.update(tableName, getContentValues(), "LOG_ID = ?", new String[]{LOG_ID});
        return id;
    }

    /**
     * Removes the row whose LOG_ID matches and returns how many rows were deleted. Nothing here
     * moves LOG_IS_LAST to another row of the session afterwards.
     */
    public long deleteFromDB(SQLiteDatabase db) {
        long id = db.delete(tableName, "LOG_ID = ?", new String[]{LOG_ID});
        return id;
    }

    /**
     * Returns every log of the given session as new objects. There is no ORDER BY, so the order is
     * whatever SQLite yields. The result is an empty list, never null, when the session has no
     * rows.
     */
    public static List<LogTable> getListFromDB(SQLiteDatabase db, String session) {
        List<LogTable> result = new ArrayList<LogTable>();
        String selectQuery = "SELECT  * FROM " + tableName + " WHERE LOG_SES_ID = ?";

        Log.d(tableName, selectQuery);

        // String.valueOf turns a null session into the text "null", which is then bound as an
        // ordinary parameter.
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(session)});
        // moveToFirst is false for an empty result, so the do-while body runs only when at least
        // one row exists.
        if (c.moveToFirst()) {
            do {
                LogTable t = new LogTable();
                t.setLOG_COUNT((c.getInt(c.getColumnIndex("LOG_COUNT"))));
                t.setLOG_ID((c.getString(c.getColumnIndex("LOG_ID"))));
                t.setLOG_IS_LAST((c.getInt(c.getColumnIndex("LOG_IS_LAST"))));
                t.setLOG_REFF_ID_BERTHING((c.getString(c.getColumnIndex("LOG_REFF_ID_BERTHING"))));
                t.setLOG_REFF_ID_OPERATOR((c.getString(c.getColumnIndex("LOG_REFF_ID_OPERATOR"))));
                t.setLOG_REFF_ID_EQUIPMENT((c.getString(c.getColumnIndex("LOG_REFF_ID_EQUIPMENT"))));
                t.setLOG_REFF_ID_USR((c.getString(c.getColumnIndex("LOG_REFF_ID_USR"))));
                t.setLOG_SES_ID((c.getString(c.getColumnIndex("LOG_SES_ID"))));
                t.setLOG_STATUS((c.getString(c.getColumnIndex("LOG_STATUS"))));
                t.setLOG_TIME_END((c.getString(c.getColumnIndex("LOG_TIME_END"))));
                t.setLOG_TIME_START((c.getString(c.getColumnIndex("LOG_TIME_START"))));
                result.add(t);
            } while (c.moveToNext());
        }

        c.close();
        return result;
    }

    /**
     * Returns the session's row whose LOG_IS_LAST equals 1, or null when there is none. If several
     * rows carry the flag, only the first one the cursor yields is read.
     */
    public static LogTable getLastLog(SQLiteDatabase db, String session) {
        LogTable t = null;
        String selectQuery = "SELECT  * FROM " + tableName + " WHERE LOG_SES_ID = ? AND LOG_IS_LAST = 1";

        Log.d(tableName, selectQuery);

        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(session)});
        if (c.moveToFirst()) {
            t = new LogTable();
            t.setLOG_COUNT((c.getInt(c.getColumnIndex("LOG_COUNT"))));
            t.setLOG_ID((c.getString(c.getColumnIndex("LOG_ID"))));
            t.setLOG_IS_LAST((c.getInt(c.getColumnIndex("LOG_IS_LAST"))));
            t.setLOG_REFF_ID_BERTHING((c.getString(c.getColumnIndex("LOG_REFF_ID_BERTHING"))));
            t.setLOG_REFF_ID_OPERATOR((c.getString(c.getColumnIndex("LOG_REFF_ID_OPERATOR"))));
            t.setLOG_REFF_ID_EQUIPMENT((c.getString(c.getColumnIndex("LOG_REFF_ID_EQUIPMENT"))));
            t.setLOG_REFF_ID_USR((c.getString(c.getColumnIndex("LOG_REFF_ID_USR"))));
            t.setLOG_SES_ID((c.getString(c.getColumnIndex("LOG_SES_ID"))));
            t.setLOG_STATUS((c.getString(c.getColumnIndex("LOG_STATUS"))));
            t.setLOG_TIME_END((c.getString(c.getColumnIndex("LOG_TIME_END"))));
            t.setLOG_TIME_START((c.getString(c.getColumnIndex("LOG_TIME_START"))));
            // The cursor is closed on both branches before the method returns.
            c.close();
        } else {
            c.close();
        }

        return t;
    }

}

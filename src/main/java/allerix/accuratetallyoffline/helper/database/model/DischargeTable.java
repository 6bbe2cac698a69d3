/*
 * Maps rows of one SQLite table to plain objects and back for a single-table data layer. Instance
 * methods pack all nineteen fields into a ContentValues, then insert the row, or update or delete
 * it by LLG_ID. Static methods select by session ID and rebuild one object per Cursor row, column
 * by column. The LLG_IS_DISCHARGE flag splits a session's rows into two lists, 0 for getListFromDB
 * and 1 for getDischargeList, each sorted by LLG_CROLOG_CRO_CTR_NUMBER. No connection is kept:
 * every call gets an open SQLiteDatabase from the caller, and each query closes its own Cursor
 * before returning.
 */
package allerix.accuratetallyoffline.helper.database.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance holds one row, with every column kept as a field of the same name; all SQL uses
 * those names as literal strings, so renaming a field or column means editing the getters and
 * setters, getContentValues and both readers together.
 */
public class DischargeTable {

    /**
     * Serves both as the table name in every statement and as the Log tag for the SELECT text.
     */
    private static String tableName = "ATO_TR_LIST_DISCHARGE";

    /**
     * Row key for updateFromDB and deleteFromDB; it must be set before those calls, as they match
     * on it alone.
     */
    private String LLG_ID;
    /**
     * Session ID; every static query filters on it, so a row with a different or missing value
     * never appears in the lists or the existence check.
     */
    private String LLG_SES_ID;
    private String LLG_CROLOG_ID;
    private String LLG_CROLOG_CRO_NUMBER;
    /**
     * Container number; both lists sort on it ascending as text, and isNoContainerExist matches on
     * it exactly.
     */
    private String LLG_CROLOG_CRO_CTR_NUMBER;
    private String LLG_CROLOG_CRO_TYPE_SIZE;
    private String LLG_CROLOG_CRO_LOAD_STATUS;
    private String LLG_CROLOG_CRO_CONDITION;
    private String LLG_CROLOG_CRO_DAMAGE_LEVEL;
    private String LLG_CROLOG_CRO_POL;
    private String LLG_CROLOG_CRO_POD;
    /**
     * The three int flags start at 0 when no setter is called, and that 0 is written to the
     * database as is.
     */
    private int LLG_IS_MANUAL;
    /**
     * Picks which list a row lands in: 0 puts it in getListFromDB, 1 in getDischargeList; any
     * other value appears in neither, though isNoContainerExist still finds it.
     */
    private int LLG_IS_DISCHARGE;
    private int LLG_IS_TL;
    private String LLG_LOG_ID;
    private String LLG_CREATE_BY;
    private String LLG_CREATE_TIME;
    private String LLG_UPDATE_BY;
    private String LLG_UPDATE_TIME;

    public String getLLG_CROLOG_CRO_CONDITION() {
        return LLG_CROLOG_CRO_CONDITION;
    }

    public void setLLG_CROLOG_CRO_CONDITION(String LLG_CROLOG_CRO_CONDITION) {
        this.LLG_CROLOG_CRO_CONDITION = LLG_CROLOG_CRO_CONDITION;
    }

    public String getLLG_CROLOG_CRO_DAMAGE_LEVEL() {
        return LLG_CROLOG_CRO_DAMAGE_LEVEL;
    }

    public void setLLG_CROLOG_CRO_DAMAGE_LEVEL(String LLG_CROLOG_CRO_DAMAGE_LEVEL) {
        this.LLG_CROLOG_CRO_DAMAGE_LEVEL = LLG_CROLOG_CRO_DAMAGE_LEVEL;
    }

    public String getLLG_CROLOG_CRO_LOAD_STATUS() {
        return LLG_CROLOG_CRO_LOAD_STATUS;
    }

    public void setLLG_CROLOG_CRO_LOAD_STATUS(String LLG_CROLOG_CRO_LOAD_STATUS) {
        this.LLG_CROLOG_CRO_LOAD_STATUS = LLG_CROLOG_CRO_LOAD_STATUS;
    }

    public String getLLG_CROLOG_CRO_TYPE_SIZE() {
        return LLG_CROLOG_CRO_TYPE_SIZE;
    }

    public void setLLG_CROLOG_CRO_TYPE_SIZE(String LLG_CROLOG_CRO_TYPE_SIZE) {
        this.LLG_CROLOG_CRO_TYPE_SIZE = LLG_CROLOG_CRO_TYPE_SIZE;
    }

    public String getLLG_ID() {
        return LLG_ID;
    }

    public void setLLG_ID(String LLG_ID) {
        this.LLG_ID = LLG_ID;
    }

    public String getLLG_SES_ID() {
        return LLG_SES_ID;
    }

    public void setLLG_SES_ID(String LLG_SES_ID) {
        this.LLG_SES_ID = LLG_SES_ID;
    }

    public String getLLG_CROLOG_ID() {
        return LLG_CROLOG_ID;
    }

    public void setLLG_CROLOG_ID(String LLG_CROLOG_ID) {
        this.LLG_CROLOG_ID = LLG_CROLOG_ID;
    }

    public String getLLG_CROLOG_CRO_NUMBER() {
        return LLG_CROLOG_CRO_NUMBER;
    }

    public void setLLG_CROLOG_CRO_NUMBER(String LLG_CROLOG_CRO_NUMBER) {
        this.LLG_CROLOG_CRO_NUMBER = LLG_CROLOG_CRO_NUMBER;
    }

    public String getLLG_CROLOG_CRO_CTR_NUMBER() {
        return LLG_CROLOG_CRO_CTR_NUMBER;
    }

    public void setLLG_CROLOG_CRO_CTR_NUMBER(String LLG_CROLOG_CRO_CTR_NUMBER) {
        this.LLG_CROLOG_CRO_CTR_NUMBER = LLG_CROLOG_CRO_CTR_NUMBER;
    }

    public String getLLG_CROLOG_CRO_POL() {
        return LLG_CROLOG_CRO_POL;
    }

    public void setLLG_CROLOG_CRO_POL(String LLG_CROLOG_CRO_POL) {
        this.LLG_CROLOG_CRO_POL = LLG_CROLOG_CRO_POL;
    }

    public String getLLG_CROLOG_CRO_POD() {
        return LLG_CROLOG_CRO_POD;
    }

    public void setLLG_CROLOG_CRO_POD(String LLG_CROLOG_CRO_POD) {
        this.LLG_CROLOG_CRO_POD = LLG_CROLOG_CRO_POD;
    }

    public int getLLG_IS_MANUAL() {
        return LLG_IS_MANUAL;
    }

    public void setLLG_IS_MANUAL(int LLG_IS_MANUAL) {
        this.LLG_IS_MANUAL = LLG_IS_MANUAL;
    }

    public int getLLG_IS_DISCHARGE() {
        return LLG_IS_DISCHARGE;
    }

    public void setLLG_IS_DISCHARGE(int LLG_IS_DISCHARGE) {
        this.LLG_IS_DISCHARGE = LLG_IS_DISCHARGE;
    }

    public int getLLG_IS_TL() {
        return LLG_IS_TL;
    }

    public void setLLG_IS_TL(int LLG_IS_TL) {
        this.LLG_IS_TL = LLG_IS_TL;
    }

    public String getLLG_LOG_ID() {
        return LLG_LOG_ID;
    }

    public void setLLG_LOG_ID(String LLG_LOG_ID) {
        this.LLG_LOG_ID = LLG_LOG_ID;
    }

    public String getLLG_CREATE_BY() {
        return LLG_CREATE_BY;
    }

    public void setLLG_CREATE_BY(String LLG_CREATE_BY) {
        this.LLG_CREATE_BY = LLG_CREATE_BY;
    }

    public String getLLG_CREATE_TIME() {
        return LLG_CREATE_TIME;
    }

    public void setLLG_CREATE_TIME(String LLG_CREATE_TIME) {
        this.LLG_CREATE_TIME = LLG_CREATE_TIME;
    }

    public String getLLG_UPDATE_BY() {
        return LLG_UPDATE_BY;
    }

    public void setLLG_UPDATE_BY(String LLG_UPDATE_BY) {
        this.LLG_UPDATE_BY = LLG_UPDATE_BY;
    }

    public String getLLG_UPDATE_TIME() {
        return LLG_UPDATE_TIME;
    }

    public void setLLG_UPDATE_TIME(String LLG_UPDATE_TIME) {
        this.LLG_UPDATE_TIME = LLG_UPDATE_TIME;
    }

    /**
     * Copies all nineteen fields under their column names, so an insert or update always writes
     * every column; a String field left unset goes in as SQL NULL instead of being skipped.
     */
    private ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("LLG_ID", this.LLG_ID);
        values.put("LLG_SES_ID", this.LLG_SES_ID);
        values.put("LLG_CROLOG_ID", this.LLG_CROLOG_ID);
        values.put("LLG_CROLOG_CRO_NUMBER", this.LLG_CROLOG_CRO_NUMBER);
        values.put("LLG_CROLOG_CRO_CTR_NUMBER", this.LLG_CROLOG_CRO_CTR_NUMBER);
        values.put("LLG_CROLOG_CRO_TYPE_SIZE", this.LLG_CROLOG_CRO_TYPE_SIZE);
        values.put("LLG_CROLOG_CRO_LOAD_STATUS", this.LLG_CROLOG_CRO_LOAD_STATUS);
        values.put("LLG_CROLOG_CRO_CONDITION", this.LLG_CROLOG_CRO_CONDITION);
        values.put("LLG_CROLOG_CRO_DAMAGE_LEVEL", this.LLG_CROLOG_CRO_DAMAGE_LEVEL);
        values.put("LLG_CROLOG_CRO_POL", this.LLG_CROLOG_CRO_POL);
        values.put("LLG_CROLOG_CRO_POD", this.LLG_CROLOG_CRO_POD);
        values.put("LLG_IS_MANUAL", this.LLG_IS_MANUAL);
        values.put("LLG_IS_DISCHARGE", this.LLG_IS_DISCHARGE);
        values.put("LLG_IS_TL", this.LLG_IS_TL);
        values.put("LLG_LOG_ID", this.LLG_LOG_ID);
        values.put("LLG_CREATE_BY", this.LLG_CREATE_BY);
        values.put("LLG_CREATE_TIME", this.LLG_CREATE_TIME);
        values.put("LLG_UPDATE_BY", this.LLG_UPDATE_BY);
        values.put("LLG_UPDATE_TIME", this.LLG_UPDATE_TIME);
        return values;
    }

    /**
     * SQLiteDatabase.insert gives the new row ID, or -1 if the insert fails, for example on a
     * constraint conflict.
     */
    public long addToDB(SQLiteDatabase db) {
        long id = db.insert(tableName, null, getContentValues());
        return id;
    }

    /**
     * The value returned is the count of rows changed, not an ID: 0 when no row has this LLG_ID.
     * Every column is rewritten from the fields, so a field not loaded first overwrites the stored
     * value with NULL or 0.
     */
    public long updateFromDB(SQLiteDatabase db) {
        long id = db.update(tableName, getContentValues(), "LLG_ID = ?", new String[]{LLG_ID});
        return id;
    }

    /**
     * Returns the number of rows removed by LLG_ID, which is 0 when nothing matched.
     */
    public long deleteFromDB(SQLiteDatabase db) {
        long id = db.delete(tableName, "LLG_ID = ?", new String[]{LLG_ID});
        return id;
    }

    /**
     * Gives the session's rows whose discharge flag is 0, in ascending container-number order; an
     * empty list means none, never null.
     */
    public static List<DischargeTable> getListFromDB(SQLiteDatabase db, String session) {
        List<DischargeTable> result = new ArrayList<>();

        // For session "S1" holding containers B (flag 0), A (flag 0) and C (flag 1), this returns
        // A then B; C goes to getDischargeList instead.
        String selectQuery = "SELECT  * FROM " + tableName + " WHERE LLG_SES_ID = ? AND LLG_IS_DISCHARGE = 0 ORDER BY LLG_CROLOG_CRO_CTR_NUMBER ASC";
        Log.d(tableName, selectQuery);

        // The session is bound as a ? argument, not pasted into the SQL; String.valueOf turns a
        // null session into the text "null", which then matches only rows holding that literal.
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(session)});

        // moveToFirst is false on an empty result, which skips the loop and leaves the list empty;
        // otherwise the do-while reads the first row before each moveToNext.
        if (c.moveToFirst()) {
            do {
                DischargeTable t = new DischargeTable();
                // Column indexes are looked up by name for each row, so the order of columns in
                // the table does not matter, only their names.
                t.setLLG_ID(c.getString(c.getColumnIndex("LLG_ID")));
                t.setLLG_SES_ID(c.getString(c.getColumnIndex("LLG_SES_ID")));
                t.setLLG_CROLOG_ID(c.getString(c.getColumnIndex("LLG_CROLOG_ID")));
                t.setLLG_CROLOG_CRO_NUMBER(c.getString(c.getColumnIndex("LLG_CROLOG_CRO_NUMBER")));
                t.setLLG_CROLOG_CRO_CTR_NUMBER(c.getString(c.getColumnIndex("LLG_CROLOG_CRO_CTR_NUMBER")));
                t.setLLG_CROLOG_CRO_TYPE_SIZE(c.getString(c.getColumnIndex("LLG_CROLOG_CRO_TYPE_SIZE")));
                t.setLLG_CROLOG_CRO_LOAD_STATUS(c.getString(c.getColumnIndex("LLG_CROLOG_CRO_LOAD_STATUS")));
                t.setLLG_CROLOG_CRO_CONDITION(c.getString(c.getColumnIndex("LLG_CROLOG_CRO_CONDITION")));
                t.setLLG_CROLOG_CRO_DAMAGE_LEVEL(c.getString(c.getColumnIndex("LLG_CROLOG_CRO_DAMAGE_LEVEL")));
                t.setLLG_CROLOG_CRO_POL(c.getString(c.getColumnIndex("LLG_CROLOG_CRO_POL")));
                t.setLLG_CROLOG_CRO_POD(c.getString(c.getColumnIndex("LLG_CROLOG_CRO_POD")));
                // Flag columns are read with getInt to fit the int fields; the other columns come
                // back as Strings through getString.
                t.setLLG_IS_MANUAL(c.getInt(c.getColumnIndex("LLG_IS_MANUAL")));
                t.setLLG_IS_DISCHARGE(c.getInt(c.getColumnIndex("LLG_IS_DISCHARGE")));
                t.setLLG_IS_TL(c.getInt(c.getColumnIndex("LLG_IS_TL")));
                t.setLLG_LOG_ID(c.getString(c.getColumnIndex("LLG_LOG_ID")));
                t.setLLG_CREATE_BY(c.getString(c.getColumnIndex("LLG_CREATE_BY")));
                t.setLLG_CREATE_TIME(c.getString(c.getColumnIndex("LLG_CREATE_TIME")));
                t.setLLG_UPDATE_BY(c.getString(c.getColumnIndex("LLG_UPDATE_BY")));
                t.setLLG_UPDATE_TIME(c.getString(c.getColumnIndex("LLG_UPDATE_TIME")));
                result.add(t);
            } while (c.moveToNext());
        }
        // Closed on both the empty and the filled path, once every row has been copied into new
        // objects that no longer depend on the Cursor.
        c.close();

        return result;
    }

    /**
     * Same row mapping as getListFromDB but for flag 1, the rows already marked as discharged; the
     * two lists never share a row.
     */
    public static List<DischargeTable> getDischargeList(SQLiteDatabase db, String session) {
        List<DischargeTable> result = new ArrayList<>();

        // Only the flag value differs from the getListFromDB query; ordering and session filtering
        // match so both lists line up by container number.
        String selectQuery = "SELECT  * FROM " + tableName + " WHERE LLG_SES_ID = ? AND LLG_IS_DISCHARGE = 1 ORDER BY LLG_CROLOG_CRO_CTR_NUMBER ASC";
        Log.d(tableName, selectQuery);

        // As above, both values are bound as arguments; a null session becomes the text "null".
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(session)});

        if (c.moveToFirst()) {
            do {
                DischargeTable t = new DischargeTable();
                t.setLLG_ID(c.getString(c.getColumnIndex("LLG_ID")));
                t.setLLG_SES_ID(c.getString(c.getColumnIndex("LLG_SES_ID")));
                t.setLLG_CROLOG_ID(c.getString(c.getColumnIndex("LLG_CROLOG_ID")));
                t.setLLG_CROLOG_CRO_NUMBER(c.getString(c.getColumnIndex("LLG_CROLOG_CRO_NUMBER")));
                t.setLLG_CROLOG_CRO_CTR_NUMBER(c.getString(c.getColumnIndex("LLG_CROLOG_CRO_CTR_NUMBER")));
                t.setLLG_CROLOG_CRO_TYPE_SIZE(c.getString(c.getColumnIndex("LLG_CROLOG_CRO_TYPE_SIZE")));
                t.setLLG_CROLOG_CRO_LOAD_STATUS(c.getString(c.getColumnIndex("LLG_CROLOG_CRO_LOAD_STATUS")));
                t.setLLG_CROLOG_CRO_CONDITION(c.getString(c.getColumnIndex("LLG_CROLOG_CRO_CONDITION")));
                t.setLLG_CROLOG_CRO_DAMAGE_LEVEL(c.getString(c.getColumnIndex("LLG_CROLOG_CRO_DAMAGE_LEVEL")));
                t.setLLG_CROLOG_CRO_POL(c.getString(c.getColumnIndex("LLG_CROLOG_CRO_POL")));
                t.setLLG_CROLOG_CRO_POD(c.getString(c.getColumnIndex("LLG_CROLOG_CRO_POD")));
                t.setLLG_IS_MANUAL(c.getInt(c.getColumnIndex("LLG_IS_MANUAL")));
                t.setLLG_IS_DISCHARGE(c.getInt(c.getColumnIndex("LLG_IS_DISCHARGE")));
                t.setLLG_IS_TL(c.getInt(c.getColumnIndex("LLG_IS_TL")));
                t.setLLG_LOG_ID(c.getString(c.getColumnIndex("LLG_LOG_ID")));
                t.setLLG_CREATE_BY(c.getString(c.getColumnIndex("LLG_CREATE_BY")));
                t.setLLG_CREATE_TIME(c.getString(c.getColumnIndex("LLG_CREATE_TIME")));
                t.setLLG_UPDATE_BY(c.getString(c.getColumnIndex("LLG_UPDATE_BY")));
                t.setLLG_UPDATE_TIME(c.getString(c.getColumnIndex("LLG_UPDATE_TIME")));
                result.add(t);
            } while (c.moveToNext());
        }
        c.close();

        return result;
    }

    /**
     * True when the session has at least one row with exactly this container number, whatever its
     * discharge flag; used alone, it cannot tell which list the row is in.
     */
    public static boolean isNoContainerExist(SQLiteDatabase db, String session, String noContainer) {
        // SELECT * is run, but only whether a first row exists is checked; no column is read.
        String selectQuery = "SELECT  * FROM " + tableName + " WHERE LLG_SES_ID = ? AND LLG_CROLOG_CRO_CTR_NUMBER = ?";
        Log.d(tableName, selectQuery);

        // Both values are bound as arguments; a null container number becomes the text "null", so
        // it never matches a NULL column.
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(session), String.valueOf(noContainer)});

        // A first row is enough proof; further duplicates are neither counted nor read.
        if (c.moveToFirst()) {
            // The Cursor is closed on the true path before returning, and again below on the false
            // path, so it is closed in both cases.
            c.close();
            return true;
        }

        c.close();

        return false;
    }

}

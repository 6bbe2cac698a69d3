/*
 * Maps rows of the SQLite table ATO_TR_LIST_LOADING to plain objects and back, using Android's
 * SQLiteDatabase API on a database the caller passes in and never opens or closes here. Writing
 * goes one way: getContentValues turns the current field values into a column map, which insert
 * and update use. Update and delete pick their row by this object's LLD_ID, so that field must be
 * set before either call. The static readers run queries with bound parameters, copy each column
 * into a new object through its setter, and close their cursor before returning.
 */
package allerix.accuratetallyoffline.helper.database.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LoadingTable {
    /**
     * One table name shared by every query and write in this class; it also serves as the log tag
     * for the SQL text.
     */
    private static String tableName = "ATO_TR_LIST_LOADING";
    private String LLD_ID;
    private String LLD_SES_ID;
    private String LLD_CROLOG_ID;
    private String LLD_CROLOG_CRO_NUMBER;
    private String LLD_CROLOG_CRO_CTR_NUMBER;
    private String LLD_CROLOG_CRO_TYPE_SIZE;
    private String LLD_CROLOG_CRO_LOAD_STATUS;
    private String LLD_CROLOG_CRO_CONDITION;
    private String LLD_CROLOG_CRO_DAMAGE_LEVEL;
    private String LLD_CROLOG_CRO_POL;
    private String LLD_CROLOG_CRO_POD;
    /**
     * The three flags are ints written as integer columns and start at 0 on a new object. An
     * object inserted without calling setLLD_IS_LOADED therefore stores 0, which makes it appear
     * in getListFromDB for its session.
     */
    private int LLD_IS_MANUAL;
    private int LLD_IS_LOADED;
    private int LLD_IS_TL;
    private String LLD_LOG_ID;
    private String LLD_CREATE_BY;
    private String LLD_CREATE_TIME;
    private String LLD_UPDATE_BY;
    private String LLD_UPDATE_TIME;

    /**
     * All String fields start as null, and getContentValues passes those nulls on, so an insert
     * from a partly filled object writes NULL into the unset columns.
     */
    public LoadingTable() {

    }

    public String getLLD_CROLOG_CRO_CONDITION() {
        return LLD_CROLOG_CRO_CONDITION;
    }

    public void setLLD_CROLOG_CRO_CONDITION(String LLD_CROLOG_CRO_CONDITION) {
        this.LLD_CROLOG_CRO_CONDITION = LLD_CROLOG_CRO_CONDITION;
    }

    public String getLLD_CROLOG_CRO_DAMAGE_LEVEL() {
        return LLD_CROLOG_CRO_DAMAGE_LEVEL;
    }

    public void setLLD_CROLOG_CRO_DAMAGE_LEVEL(String LLD_CROLOG_CRO_DAMAGE_LEVEL) {
        this.LLD_CROLOG_CRO_DAMAGE_LEVEL = LLD_CROLOG_CRO_DAMAGE_LEVEL;
    }

    public String getLLD_CROLOG_CRO_TYPE_SIZE() {
        return LLD_CROLOG_CRO_TYPE_SIZE;
    }

    public void setLLD_CROLOG_CRO_TYPE_SIZE(String LLD_CROLOG_CRO_TYPE_SIZE) {
        this.LLD_CROLOG_CRO_TYPE_SIZE = LLD_CROLOG_CRO_TYPE_SIZE;
    }

    public String getLLD_CROLOG_CRO_LOAD_STATUS() {
        return LLD_CROLOG_CRO_LOAD_STATUS;
    }

    public void setLLD_CROLOG_CRO_LOAD_STATUS(String LLD_CROLOG_CRO_LOAD_STATUS) {
        this.LLD_CROLOG_CRO_LOAD_STATUS = LLD_CROLOG_CRO_LOAD_STATUS;
    }

    public String getLLD_ID() {
        return LLD_ID;
    }

    public void setLLD_ID(String LLD_ID) {
        this.LLD_ID = LLD_ID;
    }

    public String getLLD_SES_ID() {
        return LLD_SES_ID;
    }

    public void setLLD_SES_ID(String LLD_SES_ID) {
        this.LLD_SES_ID = LLD_SES_ID;
    }

    public String getLLD_CROLOG_ID() {
        return LLD_CROLOG_ID;
    }

    public void setLLD_CROLOG_ID(String LLD_CROLOG_ID) {
        this.LLD_CROLOG_ID = LLD_CROLOG_ID;
    }

    public String getLLD_CROLOG_CRO_NUMBER() {
        return LLD_CROLOG_CRO_NUMBER;
    }

    public void setLLD_CROLOG_CRO_NUMBER(String LLD_CROLOG_CRO_NUMBER) {
        this.LLD_CROLOG_CRO_NUMBER = LLD_CROLOG_CRO_NUMBER;
    }

    public String getLLD_CROLOG_CRO_CTR_NUMBER() {
        return LLD_CROLOG_CRO_CTR_NUMBER;
    }

    public void setLLD_CROLOG_CRO_CTR_NUMBER(String LLD_CROLOG_CRO_CTR_NUMBER) {
        this.LLD_CROLOG_CRO_CTR_NUMBER = LLD_CROLOG_CRO_CTR_NUMBER;
    }

    public String getLLD_CROLOG_CRO_POL() {
        return LLD_CROLOG_CRO_POL;
    }

    public void setLLD_CROLOG_CRO_POL(String LLD_CROLOG_CRO_POL) {
        this.LLD_CROLOG_CRO_POL = LLD_CROLOG_CRO_POL;
    }

    public String getLLD_CROLOG_CRO_POD() {
        return LLD_CROLOG_CRO_POD;
    }

    public void setLLD_CROLOG_CRO_POD(String LLD_CROLOG_CRO_POD) {
        this.LLD_CROLOG_CRO_POD = LLD_CROLOG_CRO_POD;
    }

    public int getLLD_IS_MANUAL() {
        return LLD_IS_MANUAL;
    }

    public void setLLD_IS_MANUAL(int LLD_IS_MANUAL) {
        this.LLD_IS_MANUAL = LLD_IS_MANUAL;
    }

    public int getLLD_IS_LOADED() {
        return LLD_IS_LOADED;
    }

    public void setLLD_IS_LOADED(int LLD_IS_LOADED) {
        this.LLD_IS_LOADED = LLD_IS_LOADED;
    }

    public int getLLD_IS_TL() {
        return LLD_IS_TL;
    }

    public void setLLD_IS_TL(int LLD_IS_TL) {
        this.LLD_IS_TL = LLD_IS_TL;
    }

    public String getLLD_LOG_ID() {
        return LLD_LOG_ID;
    }

    public void setLLD_LOG_ID(String LLD_LOG_ID) {
        this.LLD_LOG_ID = LLD_LOG_ID;
    }

    public String getLLD_CREATE_BY() {
        return LLD_CREATE_BY;
    }

    public void setLLD_CREATE_BY(String LLD_CREATE_BY) {
        this.LLD_CREATE_BY = LLD_CREATE_BY;
    }

    public String getLLD_CREATE_TIME() {
        return LLD_CREATE_TIME;
    }

    public void setLLD_CREATE_TIME(String LLD_CREATE_TIME) {
        this.LLD_CREATE_TIME = LLD_CREATE_TIME;
    }

    public String getLLD_UPDATE_BY() {
        return LLD_UPDATE_BY;
    }

    public void setLLD_UPDATE_BY(String LLD_UPDATE_BY) {
        this.LLD_UPDATE_BY = LLD_UPDATE_BY;
    }

    public String getLLD_UPDATE_TIME() {
        return LLD_UPDATE_TIME;
    }

    public void setLLD_UPDATE_TIME(String LLD_UPDATE_TIME) {
        this.LLD_UPDATE_TIME = LLD_UPDATE_TIME;
    }

    /**
     * The keys here must match the schema's column names exactly, and the reader methods look up
     * the same names. LLD_ID is included, so an update also writes the id column, with the same
     * value it matched on.
     */
    private ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("LLD_ID", LLD_ID);
        values.put("LLD_SES_ID", LLD_SES_ID);
        values.put("LLD_CROLOG_ID", LLD_CROLOG_ID);
        values.put("LLD_CROLOG_CRO_NUMBER", LLD_CROLOG_CRO_NUMBER);
        values.put("LLD_CROLOG_CRO_CTR_NUMBER", LLD_CROLOG_CRO_CTR_NUMBER);
        values.put("LLD_CROLOG_CRO_TYPE_SIZE", LLD_CROLOG_CRO_TYPE_SIZE);
        values.put("LLD_CROLOG_CRO_LOAD_STATUS", LLD_CROLOG_CRO_LOAD_STATUS);
        values.put("LLD_CROLOG_CRO_CONDITION", LLD_CROLOG_CRO_CONDITION);
        values.put("LLD_CROLOG_CRO_DAMAGE_LEVEL", LLD_CROLOG_CRO_DAMAGE_LEVEL);
        values.put("LLD_CROLOG_CRO_POL", LLD_CROLOG_CRO_POL);
        values.put("LLD_CROLOG_CRO_POD", LLD_CROLOG_CRO_POD);
        values.put("LLD_IS_MANUAL", LLD_IS_MANUAL);
        values.put("LLD_IS_LOADED", LLD_IS_LOADED);
        values.put("LLD_IS_TL", LLD_IS_TL);
        values.put("LLD_LOG_ID", LLD_LOG_ID);
        values.put("LLD_CREATE_BY", LLD_CREATE_BY);
        values.put("LLD_CREATE_TIME", LLD_CREATE_TIME);
        values.put("LLD_UPDATE_BY", LLD_UPDATE_BY);
        values.put("LLD_UPDATE_TIME", LLD_UPDATE_TIME);

        return values;
    }

    /**
     * Returns the row id that SQLiteDatabase.insert gives, or -1 when the insert fails (for
     * example on a constraint conflict); insert reports failure this way instead of throwing.
     */
    public long addToDB(SQLiteDatabase database) {
        long id;

        id = database.insert(tableName, null, getContentValues());

        return id;
    }

    /**
     * Despite the variable name, the result is the number of rows changed, widened from int to
     * long. It is 0 when no row has this LLD_ID, and then nothing is inserted in its place.
     */
    public long updateFromDB(SQLiteDatabase database) {
        long id;

        id = database.update(tableName, getContentValues(), "LLD_ID = ?", new String[] { LLD_ID });

        return id;
    }

    /**
     * Returns how many rows were deleted: 0 if no row matches this LLD_ID, and more than one only
     * if the table holds duplicate ids.
     */
    public long deleteFromDB(SQLiteDatabase database) {
        long id;

        id = database.delete(tableName, "LLD_ID = ?", new String[] { LLD_ID });

        return id;
    }

    /**
     * Returns the rows of one session whose LLD_IS_LOADED is 0, sorted by container number. The
     * result is an empty list, not null, when nothing matches. The sort follows the column's
     * stored type, so for text values "C10" comes before "C9".
     */
    public static List<LoadingTable> getListFromDB(SQLiteDatabase database, String sessionID) {
        List<LoadingTable> list = new ArrayList<LoadingTable>();

        String selectQuery = "SELECT  * FROM " + tableName + " WHERE LLD_SES_ID = ? AND LLD_IS_LOADED = 0 ORDER BY LLD_CROLOG_CRO_CTR_NUMBER ASC";

        // Only the SQL with its "?" placeholders is logged; the bound session id does not appear
        // in the log.
        Log.d(tableName, selectQuery);

        // String.valueOf turns a null sessionID into the text "null", so a null argument matches
        // only rows whose session column holds that literal text.
        Cursor c = database.rawQuery(selectQuery, new String[] { String.valueOf(sessionID) });

        // moveToFirst returns false on an empty result, which skips the loop. The do-while reads
        // the first row before moveToNext advances, so no row is missed.
        if (c.moveToFirst()) {
            do {
                LoadingTable data = new LoadingTable();
                // Each lookup by name depends on the column existing. getColumnIndex returns -1
                // for an unknown name, and the following get call then fails instead of returning
                // a default.
                data.setLLD_ID(c.getString(c.getColumnIndex("LLD_ID")));
                data.setLLD_SES_ID(c.getString(c.getColumnIndex("LLD_SES_ID")));
                data.setLLD_CROLOG_ID(c.getString(c.getColumnIndex("LLD_CROLOG_ID")));
                data.setLLD_CROLOG_CRO_NUMBER(c.getString(c.getColumnIndex("LLD_CROLOG_CRO_NUMBER")));
                data.setLLD_CROLOG_CRO_CTR_NUMBER(c.getString(c.getColumnIndex("LLD_CROLOG_CRO_CTR_NUMBER")));
                data.setLLD_CROLOG_CRO_TYPE_SIZE(c.getString(c.getColumnIndex("LLD_CROLOG_CRO_TYPE_SIZE")));
                data.setLLD_CROLOG_CRO_LOAD_STATUS(c.getString(c.getColumnIndex("LLD_CROLOG_CRO_LOAD_STATUS")));
                data.setLLD_CROLOG_CRO_CONDITION(c.getString(c.getColumnIndex("LLD_CROLOG_CRO_CONDITION")));
                data.setLLD_CROLOG_CRO_DAMAGE_LEVEL(c.getString(c.getColumnIndex("LLD_CROLOG_CRO_DAMAGE_LEVEL")));
                data.setLLD_CROLOG_CRO_POL(c.getString(c.getColumnIndex("LLD_CROLOG_CRO_POL")));
                data.setLLD_CROLOG_CRO_POD(c.getString(c.getColumnIndex("LLD_CROLOG_CRO_POD")));
                data.setLLD_IS_MANUAL(c.getInt(c.getColumnIndex("LLD_IS_MANUAL")));
                data.setLLD_IS_LOADED(c.getInt(c.getColumnIndex("LLD_IS_LOADED")));
                data.setLLD_IS_TL(c.getInt(c.getColumnIndex("LLD_IS_TL")));
                data.setLLD_LOG_ID(c.getString(c.getColumnIndex("LLD_LOG_ID")));
                data.setLLD_CREATE_BY(c.getString(c.getColumnIndex("LLD_CREATE_BY")));
                data.setLLD_CREATE_TIME(c.getString(c.getColumnIndex("LLD_CREATE_TIME")));
                data.setLLD_UPDATE_BY(c.getString(c.getColumnIndex("LLD_UPDATE_BY")));
                data.setLLD_UPDATE_TIME(c.getString(c.getColumnIndex("LLD_UPDATE_TIME")));

                // A new object is built for each row, so the list entries never share state.
                list.add(data);
            } while (c.moveToNext());
        }

        // The cursor is closed only after every row has been copied into an object; the returned
        // objects keep no link to it.
        c.close();

        return list;
    }

    /**
     * Returns null when no row has the given id. If several rows share the id, only the first row
     * the cursor returns is used.
     */
    public static LoadingTable getByID(SQLiteDatabase database, String id) {
        LoadingTable data = null;

        String selectQuery = "SELECT  * FROM " + tableName + " WHERE LLD_ID = ?";

        Log.d(tableName, selectQuery);

        // As in getListFromDB, a null id is bound as the text "null" instead of as SQL NULL.
        Cursor c = database.rawQuery(selectQuery, new String[] { String.valueOf(id) });
        if (c.moveToFirst()) {
            data = new LoadingTable();
            data.setLLD_ID(c.getString(c.getColumnIndex("LLD_ID")));
            data.setLLD_SES_ID(c.getString(c.getColumnIndex("LLD_SES_ID")));
            data.setLLD_CROLOG_ID(c.getString(c.getColumnIndex("LLD_CROLOG_ID")));
            data.setLLD_CROLOG_CRO_NUMBER(c.getString(c.getColumnIndex("LLD_CROLOG_CRO_NUMBER")));
            data.setLLD_CROLOG_CRO_CTR_NUMBER(c.getString(c.getColumnIndex("LLD_CROLOG_CRO_CTR_NUMBER")));
            data.setLLD_CROLOG_CRO_TYPE_SIZE(c.getString(c.getColumnIndex("LLD_CROLOG_CRO_TYPE_SIZE")));
            data.setLLD_CROLOG_CRO_LOAD_STATUS(c.getString(c.getColumnIndex("LLD_CROLOG_CRO_LOAD_STATUS")));
            data.setLLD_CROLOG_CRO_CONDITION(c.getString(c.getColumnIndex("LLD_CROLOG_CRO_CONDITION")));
            data.setLLD_CROLOG_CRO_DAMAGE_LEVEL(c.getString(c.getColumnIndex("LLD_CROLOG_CRO_DAMAGE_LEVEL")));
            data.setLLD_CROLOG_CRO_POL(c.getString(c.getColumnIndex("LLD_CROLOG_CRO_POL")));
            data.setLLD_CROLOG_CRO_POD(c.getString(c.getColumnIndex("LLD_CROLOG_CRO_POD")));
            data.setLLD_IS_MANUAL(c.getInt(c.getColumnIndex("LLD_IS_MANUAL")));
            data.setLLD_IS_LOADED(c.getInt(c.getColumnIndex("LLD_IS_LOADED")));
            data.setLLD_IS_TL(c.getInt(c.getColumnIndex("LLD_IS_TL")));
            data.setLLD_LOG_ID(c.getString(c.getColumnIndex("LLD_LOG_ID")));
            data.setLLD_CREATE_BY(c.getString(c.getColumnIndex("LLD_CREATE_BY")));
            data.setLLD_CREATE_TIME(c.getString(c.getColumnIndex("LLD_CREATE_TIME")));
            data.setLLD_UPDATE_BY(c.getString(c.getColumnIndex("LLD_UPDATE_BY")));
            data.setLLD_UPDATE_TIME(c.getString(c.getColumnIndex("LLD_UPDATE_TIME")));

            // Both branches close the cursor, so it is released whether a row was found or not.
            c.close();
        } else {
            c.close();
        }

        return data;
    }

    /**
     * Reports whether the session already has at least one row with this container number. Unlike
     * getListFromDB it ignores LLD_IS_LOADED, so rows already marked loaded also count.
     */
    public static boolean isNoContainerExist(SQLiteDatabase database, String sessionID, String noContainer) {
        String selectQuery = "SELECT  * FROM " + tableName + " WHERE LLD_SES_ID = ? AND LLD_CROLOG_CRO_CTR_NUMBER = ?";

        Log.d(tableName, selectQuery);

        // Both arguments go through String.valueOf, so a null session or container number is
        // matched as the text "null".
        Cursor c = database.rawQuery(selectQuery, new String[] { String.valueOf(sessionID), String.valueOf(noContainer) });

        boolean exist = false;

        // Only the presence of a first row matters: the selected columns are never read, and the
        // cursor is closed in both branches.
        if (c.moveToFirst()) {
            exist = true;
            c.close();
        } else {
            c.close();
        }

        return exist;
    }
}

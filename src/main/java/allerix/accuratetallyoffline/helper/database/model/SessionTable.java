/*
 * Stores and reads session rows in the ATO_SYS_SESSION table. Each session carries references to a
 * port, CYD, vessel and discharge and load voyages, plus status, creation and upload details.
 * Instance methods persist the object's current fields by SES_ID through one shared ContentValues
 * builder. Static methods either read every session or pick a single one still flagged as not
 * synchronized. Marking a session with SES_IS_SYNC 1 and calling updateFromDB removes it from what
 * getUnsyncData can return, so repeated calls can move on to other sessions.
 */
package allerix.accuratetallyoffline.helper.database.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SessionTable {
    /**
     * Table name used by every statement in this class and as the tag for its debug log lines.
     */
    private static String tableName = "ATO_SYS_SESSION";
    /**
     * Primary Key
     */
    private String SES_ID;
    /**
     * Code of Session
     */
    private String SES_CODE;
    /**
     * Port reference
     */
    private String SES_FK_PORT;
    /**
     * CYD reference
     */
    private String SES_FK_CYD;
    /**
     * Vessel reference
     */
    private String SES_FK_VESSEL;
    /**
     * Discharge voyage reference
     */
    private String SES_FK_VOYAGE_DISCHARGE;
    /**
     * Load voyage reference
     */
    private String SES_FK_VOYAGE_LOAD;
    /**
     * 1 if synchronized, otherwise 0
     */
    private int SES_IS_SYNC;
    /**
     * session status
     */
    private String SES_STATUS;

    /**
     * Created by
     */
    private String SES_CREATE_BY;
    /**
     * Created time
     */
    private String SES_CREATE_TIME;

    /**
     * Uploaded by
     */
    private String SES_UPLOAD_BY;
    /**
     * upload time
     */
    private String SES_UPLOAD_TIME;

    /**
     * SES_IS_SYNC is stored as an integer, and getUnsyncData selects rows where it is 0.
     */
    public int getSES_IS_SYNC() {
        return SES_IS_SYNC;
    }

    public void setSES_IS_SYNC(int SES_IS_SYNC) {
        this.SES_IS_SYNC = SES_IS_SYNC;
    }

    public String getSES_ID() {
        return SES_ID;
    }

    public void setSES_ID(String SES_ID) {
        this.SES_ID = SES_ID;
    }

    public String getSES_CODE() {
        return SES_CODE;
    }

    public void setSES_CODE(String SES_CODE) {
        this.SES_CODE = SES_CODE;
    }

    public String getSES_FK_PORT() {
        return SES_FK_PORT;
    }

    public void setSES_FK_PORT(String SES_FK_PORT) {
        this.SES_FK_PORT = SES_FK_PORT;
    }

    public String getSES_FK_CYD() {
        return SES_FK_CYD;
    }

    public void setSES_FK_CYD(String SES_FK_CYD) {
        this.SES_FK_CYD = SES_FK_CYD;
    }

    public String getSES_FK_VESSEL() {
        return SES_FK_VESSEL;
    }

    public void setSES_FK_VESSEL(String SES_FK_VESSEL) {
        this.SES_FK_VESSEL = SES_FK_VESSEL;
    }

    public String getSES_FK_VOYAGE_DISCHARGE() {
        return SES_FK_VOYAGE_DISCHARGE;
    }

    public void setSES_FK_VOYAGE_DISCHARGE(String SES_FK_VOYAGE_DISCHARGE) {
        this.SES_FK_VOYAGE_DISCHARGE = SES_FK_VOYAGE_DISCHARGE;
    }

    public String getSES_FK_VOYAGE_LOAD() {
        return SES_FK_VOYAGE_LOAD;
    }

    public void setSES_FK_VOYAGE_LOAD(String SES_FK_VOYAGE_LOAD) {
        this.SES_FK_VOYAGE_LOAD = SES_FK_VOYAGE_LOAD;
    }

    public String getSES_STATUS() {
        return SES_STATUS;
    }

    public void setSES_STATUS(String SES_STATUS) {
        this.SES_STATUS = SES_STATUS;
    }

    public String getSES_CREATE_BY() {
        return SES_CREATE_BY;
    }

    public void setSES_CREATE_BY(String SES_CREATE_BY) {
        this.SES_CREATE_BY = SES_CREATE_BY;
    }

    public String getSES_CREATE_TIME() {
        return SES_CREATE_TIME;
    }

    public void setSES_CREATE_TIME(String SES_CREATE_TIME) {
        this.SES_CREATE_TIME = SES_CREATE_TIME;
    }

    public String getSES_UPLOAD_BY() {
        return SES_UPLOAD_BY;
    }

    public void setSES_UPLOAD_BY(String SES_UPLOAD_BY) {
        this.SES_UPLOAD_BY = SES_UPLOAD_BY;
    }

    public String getSES_UPLOAD_TIME() {
        return SES_UPLOAD_TIME;
    }

    public void setSES_UPLOAD_TIME(String SES_UPLOAD_TIME) {
        this.SES_UPLOAD_TIME = SES_UPLOAD_TIME;
    }

    /**
     * Copies all thirteen fields into columns of the same name, with SES_IS_SYNC as an integer and
     * the rest as strings. updateFromDB therefore overwrites every column, including upload fields
     * that may still be null on this object.
     */
    private ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("SES_ID", SES_ID);
        values.put("SES_CODE", SES_CODE);
        values.put("SES_FK_PORT", SES_FK_PORT);
        values.put("SES_FK_CYD", SES_FK_CYD);
        values.put("SES_FK_VESSEL", SES_FK_VESSEL);
        values.put("SES_FK_VOYAGE_DISCHARGE", SES_FK_VOYAGE_DISCHARGE);
        values.put("SES_FK_VOYAGE_LOAD", SES_FK_VOYAGE_LOAD);
        values.put("SES_IS_SYNC", SES_IS_SYNC);
        values.put("SES_STATUS", SES_STATUS);
        values.put("SES_CREATE_BY", SES_CREATE_BY);
        values.put("SES_CREATE_TIME", SES_CREATE_TIME);
        values.put("SES_UPLOAD_BY", SES_UPLOAD_BY);
        values.put("SES_UPLOAD_TIME", SES_UPLOAD_TIME);
        return values;
    }

    /**
     * Plain insert of the current fields. It returns the new row id, or -1 on failure, and does
     * not check whether SES_ID already exists.
     */
    public long addToDB(SQLiteDatabase db) {
        long id = db.insert(tableName, null, getContentValues());
        return id;
    }

    /**
     * Rewrites every column of the row whose SES_ID matches, and returns how many rows changed (0
     * when the id is not found). This is the path for recording sync status or upload details
     * after a session is sent.
     */
    public long updateFromDB(SQLiteDatabase db) {
        long id = db.update(tableName, getContentValues(), "SES_ID = ?", new String[]{SES_ID});
        return id;
    }

    /**
     * Removes the session row matched by SES_ID and returns the number of rows deleted. Rows in
     * other tables that refer to this session through their own session columns are not touched
     * here.
     */
    public long deleteFromDB(SQLiteDatabase db) {
        long id = db.delete(tableName, "SES_ID = ?", new String[]{SES_ID});
        return id;
    }

    /**
     * Reads every session with no filter and no ORDER BY, so the list order is whatever SQLite
     * returns. The result is an empty list when the table is empty.
     */
    public static List<SessionTable> getListFromDB(SQLiteDatabase db) {
        List<SessionTable> result = new ArrayList<SessionTable>();
        String selectQuery = "SELECT  * FROM " + tableName;

        Log.d(tableName, selectQuery);

        // The query has no placeholders, so no selection arguments are passed.
        Cursor c = db.rawQuery(selectQuery, null);
        // Only entered when the cursor has at least one row; each pass builds a new object from
        // the current row before advancing.
        if (c.moveToFirst()) {
            do {
                SessionTable session = new SessionTable();
                session.setSES_CODE((c.getString(c.getColumnIndex("SES_CODE"))));
                session.setSES_CREATE_BY((c.getString(c.getColumnIndex("SES_CREATE_BY"))));
                session.setSES_CREATE_TIME((c.getString(c.getColumnIndex("SES_CREATE_TIME"))));
                session.setSES_FK_CYD((c.getString(c.getColumnIndex("SES_FK_CYD"))));
                session.setSES_FK_PORT((c.getString(c.getColumnIndex("SES_FK_PORT"))));
                session.setSES_FK_VESSEL((c.getString(c.getColumnIndex("SES_FK_VESSEL"))));
                session.setSES_FK_VOYAGE_DISCHARGE((c.getString(c.getColumnIndex("SES_FK_VOYAGE_DISCHARGE"))));
                session.setSES_FK_VOYAGE_LOAD((c.getString(c.getColumnIndex("SES_FK_VOYAGE_LOAD"))));
                session.setSES_ID((c.getString(c.getColumnIndex("SES_ID"))));
                session.setSES_IS_SYNC((c.getInt(c.getColumnIndex("SES_IS_SYNC"))));
                session.setSES_STATUS((c.getString(c.getColumnIndex("SES_STATUS"))));
                session.setSES_UPLOAD_BY((c.getString(c.getColumnIndex("SES_UPLOAD_BY"))));
                session.setSES_UPLOAD_TIME((c.getString(c.getColumnIndex("SES_UPLOAD_TIME"))));
                result.add(session);
            } while (c.moveToNext());
        }

        // Closing here covers both the empty and the non-empty result.
        c.close();
        return result;
    }

    /**
     * Returns one session with SES_IS_SYNC equal to 0, or null when every session is synchronized
     * or the table is empty. With several unsynchronized sessions, only the first row the cursor
     * yields is returned, and with no ORDER BY which one that is is not fixed.
     */
    public static SessionTable getUnsyncData(SQLiteDatabase db) {
        SessionTable result = null;
        String selectQuery = "SELECT  * FROM " + tableName + " WHERE SES_IS_SYNC = 0";

        Log.d(tableName, selectQuery);

        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            result = new SessionTable();
            result.setSES_CODE((c.getString(c.getColumnIndex("SES_CODE"))));
            result.setSES_CREATE_BY((c.getString(c.getColumnIndex("SES_CREATE_BY"))));
            result.setSES_CREATE_TIME((c.getString(c.getColumnIndex("SES_CREATE_TIME"))));
            result.setSES_FK_CYD((c.getString(c.getColumnIndex("SES_FK_CYD"))));
            result.setSES_FK_PORT((c.getString(c.getColumnIndex("SES_FK_PORT"))));
            result.setSES_FK_VESSEL((c.getString(c.getColumnIndex("SES_FK_VESSEL"))));
            result.setSES_FK_VOYAGE_DISCHARGE((c.getString(c.getColumnIndex("SES_FK_VOYAGE_DISCHARGE"))));
            result.setSES_FK_VOYAGE_LOAD((c.getString(c.getColumnIndex("SES_FK_VOYAGE_LOAD"))));
            result.setSES_ID((c.getString(c.getColumnIndex("SES_ID"))));
            result.setSES_IS_SYNC((c.getInt(c.getColumnIndex("SES_IS_SYNC"))));
            result.setSES_STATUS((c.getString(c.getColumnIndex("SES_STATUS"))));
            result.setSES_UPLOAD_BY((c.getString(c.getColumnIndex("SES_UPLOAD_BY"))));
            result.setSES_UPLOAD_TIME((c.getString(c.getColumnIndex("SES_UPLOAD_TIME"))));

            // The cursor is closed in both branches before the single-row result, or null, is
            // returned.
            c.close();
        } else {
            c.close();
        }


        return result;
    }
}

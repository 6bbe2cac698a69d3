/*
 * Stores and reads reference entries in the ATO_SYS_REFERENSI table, each scoped to a session and
 * grouped by a type, with a code and a name. Instance methods insert, update or delete the row
 * keyed by REFF_ID using the object's current fields. Static methods look entries up within a
 * session and type, either as a whole list sorted by code or as a single match on one code.
 */
package allerix.accuratetallyoffline.helper.database.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ReferensiTable {
    private static String tableName = "ATO_SYS_REFERENSI";
    /**
     * Primary Key
     */
    private String REFF_ID;
    /**
     * session of REFF_ID
     */

    private String REFF_SES_ID;

    /**
     * Type of REFF_ID
     */
    private String REFF_TYPE;
    /**
     * code of REFF_ID
     */
    private String REFF_CODE;
    /**
     * Name of REFF_ID
     */
    private String REFF_NAME;


    public String getREFF_ID() {
        return REFF_ID;
    }

    public void setREFF_ID(String REFF_ID) {
        this.REFF_ID = REFF_ID;
    }

    public String getREFF_SES_ID() {
        return REFF_SES_ID;
    }

    public void setREFF_SES_ID(String REFF_SES_ID) {
        this.REFF_SES_ID = REFF_SES_ID;
    }

    public String getREFF_TYPE() {
        return REFF_TYPE;
    }

    public void setREFF_TYPE(String REFF_TYPE) {
        this.REFF_TYPE = REFF_TYPE;
    }

    public String getREFF_CODE() {
        return REFF_CODE;
    }

    public void setREFF_CODE(String REFF_CODE) {
        this.REFF_CODE = REFF_CODE;
    }

    public String getREFF_NAME() {
        return REFF_NAME;
    }

    public void setREFF_NAME(String REFF_NAME) {
        this.REFF_NAME = REFF_NAME;
    }

    /**
     * Maps each of the five fields to the column of the same name, and is shared by addToDB and
     * updateFromDB.
     */
    private ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("REFF_ID", REFF_ID);
        values.put("REFF_SES_ID", REFF_SES_ID);
        values.put("REFF_TYPE", REFF_TYPE);
        values.put("REFF_CODE", REFF_CODE);
        values.put("REFF_NAME", REFF_NAME);
        return values;
    }

    /**
     * Inserts a new row without checking for an existing REFF_ID or code. Returns the new row id,
     * or -1 if the insert fails.
     */
    public long addToDB(SQLiteDatabase db) {
        long id = db.insert(tableName, null, getContentValues());
        return id;
    }

    /**
     * Rewrites all five columns of the row whose REFF_ID matches, and returns the number of rows
     * changed (0 when none match).
     */
    public long updateFromDB(SQLiteDatabase db) {
        long id = db.update(tableName, getContentValues(), "REFF_ID = ?", new String[]{REFF_ID});
        return id;
    }

    /**
     * Returns the count of rows removed for this REFF_ID.
     */
    public long deleteFromDB(SQLiteDatabase db) {
        long id = db.delete(tableName, "REFF_ID = ?", new String[]{REFF_ID});
        return id;
    }

    /**
     * Returns every entry of one type in one session, sorted ascending by REFF_CODE, or an empty
     * list when nothing matches. Null arguments are bound as the text "null" by String.valueOf.
     */
    public static List<ReferensiTable> getListFromDB(SQLiteDatabase db, String session, String type) {
        List<ReferensiTable> result = new ArrayList<ReferensiTable>();
        String selectQuery = "SELECT  * FROM " + tableName + " WHERE REFF_SES_ID = ? AND REFF_TYPE = ? ORDER BY REFF_CODE ASC";
        Log.d(tableName, selectQuery);

        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(session), String.valueOf(type)});
        if (c.moveToFirst()) {
            do {
                ReferensiTable t = new ReferensiTable();
                t.setREFF_ID((c.getString(c.getColumnIndex("REFF_ID"))));
                t.setREFF_CODE((c.getString(c.getColumnIndex("REFF_CODE"))));
                t.setREFF_NAME((c.getString(c.getColumnIndex("REFF_NAME"))));
                t.setREFF_SES_ID((c.getString(c.getColumnIndex("REFF_SES_ID"))));
                t.setREFF_TYPE((c.getString(c.getColumnIndex("REFF_TYPE"))));
                result.add(t);
            } while (c.moveToNext());
        }

        c.close();
        return result;
    }

    /**
     * Despite its name, this matches on session, type and REFF_CODE, not on REFF_ID. It returns
     * the first matching row, or null when none matches.
     */
    public static ReferensiTable getByIDandType(SQLiteDatabase db, String session, String type, String code) {
        ReferensiTable t = null;
        String selectQuery = "SELECT  * FROM " + tableName + " WHERE REFF_SES_ID = ? AND REFF_TYPE = ? AND REFF_CODE = ?";
        Log.d(tableName, selectQuery);

        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(session), String.valueOf(type), String.valueOf(code)});
        if (c.moveToFirst()) {
                t = new ReferensiTable();
                t.setREFF_ID((c.getString(c.getColumnIndex("REFF_ID"))));
                t.setREFF_CODE((c.getString(c.getColumnIndex("REFF_CODE"))));
                t.setREFF_NAME((c.getString(c.getColumnIndex("REFF_NAME"))));
                t.setREFF_SES_ID((c.getString(c.getColumnIndex("REFF_SES_ID"))));
                t.setREFF_TYPE((c.getString(c.getColumnIndex("REFF_TYPE"))));

                // The cursor is closed in both branches, so no path leaves it open.
                c.close();
        }else{
            c.close();
        }


        return t;
    }

}

/*
 * Maps rows of the ATO_SYS_VOYAGE_BERTHING table to objects with six string fields.
 * getContentValues builds the column/value pairs for insert and update, and updateFromDB and
 * deleteFromDB target rows by VOB_ID. getListFromDB returns every berthing row for one session.
 * The caller passes in the database on each call, and no state is shared between instances apart
 * from the table name.
 */
package allerix.accuratetallyoffline.helper.database.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class VoyageBerthingTable {

    private static String tableName = "ATO_SYS_VOYAGE_BERTHING";

    private String VOB_ID;
    private String VOB_SES_ID;
    private String VOB_FK_VOYAGE_DISCHARGE;
    private String VOB_FK_PORT;
    private String VOB_FK_CYD;
    /**
     * Kept as a plain string, both when written and when read; this class neither parses nor
     * validates its format.
     */
    private String VOB_BERTHING_TIME;

    public String getVOB_ID() {
        return VOB_ID;
    }

    public void setVOB_ID(String VOB_ID) {
        this.VOB_ID = VOB_ID;
    }

    public String getVOB_SES_ID() {
        return VOB_SES_ID;
    }

    public void setVOB_SES_ID(String VOB_SES_ID) {
        this.VOB_SES_ID = VOB_SES_ID;
    }

    public String getVOB_FK_VOYAGE_DISCHARGE() {
        return VOB_FK_VOYAGE_DISCHARGE;
    }

    public void setVOB_FK_VOYAGE_DISCHARGE(String VOB_FK_VOYAGE_DISCHARGE) {
        this.VOB_FK_VOYAGE_DISCHARGE = VOB_FK_VOYAGE_DISCHARGE;
    }

    public String getVOB_FK_PORT() {
        return VOB_FK_PORT;
    }

    public void setVOB_FK_PORT(String VOB_FK_PORT) {
        this.VOB_FK_PORT = VOB_FK_PORT;
    }

    public String getVOB_FK_CYD() {
        return VOB_FK_CYD;
    }

    public void setVOB_FK_CYD(String VOB_FK_CYD) {
        this.VOB_FK_CYD = VOB_FK_CYD;
    }

    public String getVOB_BERTHING_TIME() {
        return VOB_BERTHING_TIME;
    }

    public void setVOB_BERTHING_TIME(String VOB_BERTHING_TIME) {
        this.VOB_BERTHING_TIME = VOB_BERTHING_TIME;
    }

    /**
     * Includes all six columns, nulls too, so an update overwrites every column of the matched
     * row.
     */
    private ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("VOB_ID",VOB_ID);
        contentValues.put("VOB_SES_ID",VOB_SES_ID);
        contentValues.put("VOB_FK_VOYAGE_DISCHARGE",VOB_FK_VOYAGE_DISCHARGE);
        contentValues.put("VOB_FK_PORT",VOB_FK_PORT);
        contentValues.put("VOB_FK_CYD",VOB_FK_CYD);
        contentValues.put("VOB_BERTHING_TIME",VOB_BERTHING_TIME);
        return contentValues;
    }

    /**
     * Returns the new row ID, or -1 if the insert fails.
     */
    public long addToDB(SQLiteDatabase db) {
        long res = db.insert(tableName, null, getContentValues());
        return res;
    }

    /**
     * Returns how many rows had this VOB_ID and were rewritten; 0 means no row matched.
     */
    public long updateFromDB(SQLiteDatabase db) {
        long res = db.update(tableName, getContentValues(),"VOB_ID = ?",new String[]{VOB_ID});
        return res;
    }

    /**
     * Returns the number of rows removed for this VOB_ID.
     */
    public long deleteFromDB(SQLiteDatabase db) {
        long res = db.delete(tableName,"VOB_ID = ?",new String[]{VOB_ID});
        return res;
    }

    /**
     * Filters on session only and has no ORDER BY, so the row order is not specified. Returns an
     * empty list when the session has no rows.
     */
    public static List<VoyageBerthingTable> getListFromDB(SQLiteDatabase db,String sessionId){
        List<VoyageBerthingTable> resultList = new ArrayList<VoyageBerthingTable>();

        String selectQuery = "SELECT  * FROM " + tableName + " WHERE VOB_SES_ID = ?";

        Log.d(tableName, selectQuery);

        // A null sessionId becomes the text "null" through String.valueOf, so it selects only rows
        // that store that literal text.
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(sessionId)});
        if (c.moveToFirst()) {
            do {
                VoyageBerthingTable berthing = new VoyageBerthingTable();
                berthing.setVOB_ID(c.getString(c.getColumnIndex("VOB_ID")));
                berthing.setVOB_SES_ID(c.getString(c.getColumnIndex("VOB_SES_ID")));
                berthing.setVOB_FK_VOYAGE_DISCHARGE(c.getString(c.getColumnIndex("VOB_FK_VOYAGE_DISCHARGE")));
                berthing.setVOB_FK_PORT(c.getString(c.getColumnIndex("VOB_FK_PORT")));
                berthing.setVOB_FK_CYD(c.getString(c.getColumnIndex("VOB_FK_CYD")));
                berthing.setVOB_BERTHING_TIME(c.getString(c.getColumnIndex("VOB_BERTHING_TIME")));
                resultList.add(berthing);

            } while (c.moveToNext());
        }
        // Closed after the loop, once every row has been copied into its object.
        c.close();
        return resultList;

    }

}

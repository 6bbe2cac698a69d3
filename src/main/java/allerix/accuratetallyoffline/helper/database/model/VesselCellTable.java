/*
 * Maps rows of the ATO_SYS_VESSEL_CELL table to objects with six string fields, using the same
 * scheme as the other table models. getContentValues feeds addToDB and updateFromDB, while
 * updateFromDB and deleteFromDB pick their rows by VSC_ID. The static reader returns the cells for
 * one combination of session, vessel, block type and cell type, sorted by VSC_CELL_VALUE. The
 * caller supplies the open database.
 */
package allerix.accuratetallyoffline.helper.database.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class VesselCellTable {

    private static String tableName = "ATO_SYS_VESSEL_CELL";

    private String VSC_ID;
    private String VSC_SES_ID;
    private String VSC_FK_VESSEL;
    private String VSC_BLOCK_TYPE;
    private String VSC_CELL_TYPE;
    private String VSC_CELL_VALUE;

    public String getVSC_ID() {
        return VSC_ID;
    }

    public void setVSC_ID(String VSC_ID) {
        this.VSC_ID = VSC_ID;
    }

    public String getVSC_SES_ID() {
        return VSC_SES_ID;
    }

    public void setVSC_SES_ID(String VSC_SES_ID) {
        this.VSC_SES_ID = VSC_SES_ID;
    }

    public String getVSC_FK_VESSEL() {
        return VSC_FK_VESSEL;
    }

    public void setVSC_FK_VESSEL(String VSC_FK_VESSEL) {
        this.VSC_FK_VESSEL = VSC_FK_VESSEL;
    }

    public String getVSC_BLOCK_TYPE() {
        return VSC_BLOCK_TYPE;
    }

    public void setVSC_BLOCK_TYPE(String VSC_BLOCK_TYPE) {
        this.VSC_BLOCK_TYPE = VSC_BLOCK_TYPE;
    }

    public String getVSC_CELL_TYPE() {
        return VSC_CELL_TYPE;
    }

    public void setVSC_CELL_TYPE(String VSC_CELL_TYPE) {
        this.VSC_CELL_TYPE = VSC_CELL_TYPE;
    }

    public String getVSC_CELL_VALUE() {
        return VSC_CELL_VALUE;
    }

    public void setVSC_CELL_VALUE(String VSC_CELL_VALUE) {
        this.VSC_CELL_VALUE = VSC_CELL_VALUE;
    }

    /**
     * Includes all six columns, nulls too, so updateFromDB replaces every column of the matched
     * row rather than only changed ones.
     */
    private ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("VSC_ID",VSC_ID);
        contentValues.put("VSC_SES_ID",VSC_SES_ID);
        contentValues.put("VSC_FK_VESSEL",VSC_FK_VESSEL);
        contentValues.put("VSC_BLOCK_TYPE",VSC_BLOCK_TYPE);
        contentValues.put("VSC_CELL_TYPE",VSC_CELL_TYPE);
        contentValues.put("VSC_CELL_VALUE",VSC_CELL_VALUE);
        return contentValues;
    }

    /**
     * Returns the new row ID, or -1 when SQLiteDatabase.insert fails.
     */
    public long addToDB(SQLiteDatabase db) {
        long res = db.insert(tableName, null, getContentValues());
        return res;
    }

    /**
     * Returns the count of rows whose VSC_ID matched; 0 means nothing was updated and no row was
     * created.
     */
    public long updateFromDB(SQLiteDatabase db) {
        long res = db.update(tableName, getContentValues(),"VSC_ID = ?",new String[]{VSC_ID});
        return res;
    }

    /**
     * Returns the number of rows deleted for this VSC_ID.
     */
    public long deleteFromDB(SQLiteDatabase db) {
        long res = db.delete(tableName,"VSC_ID = ?",new String[]{VSC_ID});
        return res;
    }

    /**
     * All four filters are required and joined with AND, and none of them acts as a wildcard. A
     * null argument becomes the text "null" through String.valueOf, so it matches only rows that
     * store that text. Returns an empty list when nothing matches.
     */
    public static List<VesselCellTable> getListFromDB(
            SQLiteDatabase db,
            String sSessionId,
            String sFkVessel,
            String sBlockType,
            String sCellType){
        List<VesselCellTable> resultList = new ArrayList<VesselCellTable>();

        // The sort follows the column's stored type; if the values are stored as text, "10" sorts
        // before "9".
        String selectQuery = "SELECT  * FROM " + tableName + " WHERE VSC_SES_ID = ? " +
                "AND VSC_FK_VESSEL = ? " +
                "AND VSC_BLOCK_TYPE = ? " +
                "AND VSC_CELL_TYPE = ? " +
                "ORDER BY VSC_CELL_VALUE ASC";

        Log.d(tableName, selectQuery);

        Cursor c = db.rawQuery(selectQuery, new String[]{
                String.valueOf(sSessionId),
                String.valueOf(sFkVessel),
                String.valueOf(sBlockType),
                String.valueOf(sCellType)});
        // For a zero-row result, moveToFirst returns false and the loop is skipped, leaving the
        // list empty.
        if (c.moveToFirst()) {
            do {
                VesselCellTable vesselCell = new VesselCellTable();
                vesselCell.setVSC_ID(c.getString(c.getColumnIndex("VSC_ID")));
                vesselCell.setVSC_SES_ID(c.getString(c.getColumnIndex("VSC_SES_ID")));
                vesselCell.setVSC_FK_VESSEL(c.getString(c.getColumnIndex("VSC_FK_VESSEL")));
                vesselCell.setVSC_BLOCK_TYPE(c.getString(c.getColumnIndex("VSC_BLOCK_TYPE")));
                vesselCell.setVSC_CELL_TYPE(c.getString(c.getColumnIndex("VSC_CELL_TYPE")));
                vesselCell.setVSC_CELL_VALUE(c.getString(c.getColumnIndex("VSC_CELL_VALUE")));
                resultList.add(vesselCell);
            } while (c.moveToNext());
        }
        // Closed only after the loop, once every row has been copied into its object.
        c.close();
        return resultList;

    }

}

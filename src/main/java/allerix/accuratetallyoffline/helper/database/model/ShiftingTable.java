/*
 * Keeps rows of the ATO_TR_LOG_SHIFTING table as plain objects and reads and writes them through
 * an SQLiteDatabase that the caller passes in. Rows that share one LOS_LLV_ID form an ordered
 * chain, where LOS_COUNT gives each row's place and LOS_IS_LAST marks a row as the chain's newest.
 * addToDB clears that flag on the whole chain and numbers the new row from the chain's size.
 * deleteFromDB removes a row and then sets the flag again on the row with the highest LOS_COUNT
 * that is left. The two static readers rebuild objects column by column from the query cursor.
 */
package allerix.accuratetallyoffline.helper.database.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ShiftingTable {

    /**
     * Each field holds the column of the same name. Adding a column needs a field, an accessor
     * pair, a put in getContentValues and a read in both static readers.
     */
    private String LOS_ID;
    private String LOS_SES_ID;
    private String LOS_LLV_ID;
    private String LOS_CELLLOC_BAY_BEFORE;
    private String LOS_CELLLOC_BLOCK_BEFORE;
    private String LOS_CELLLOC_ROW_BEFORE;
    private String LOS_CELLLOC_TIER_BEFORE;
    private String LOS_CELLLOC_BLOCK_NEXT;
    private String LOS_CELLLOC_BAY_NEXT;
    private String LOS_CELLLOC_ROW_NEXT;
    private String LOS_CELLLOC_TIER_NEXT;
    /**
     * An int field that is never set stays 0, and getContentValues stores that 0 rather than NULL.
     */
    private int LOS_IS_LANDED;
    /**
     * This is the row's place in its chain. addToDB assigns it, and both readers sort by it.
     */
    private int LOS_COUNT;
    private int LOS_IS_LAST;
    private String LOS_LOG_ID;
    private String LOS_CREATE_BY;
    private String LOS_CREATE_TIME;
    private String LOS_UPDATE_BY;
    private String LOS_UPDATE_TIME;

    /**
     * Every query here uses this table name, and the readers also use it as the log tag for their
     * debug output.
     */
    private static String tableName = "ATO_TR_LOG_SHIFTING";

    public String getLOS_ID() {
        return LOS_ID;
    }

    public void setLOS_ID(String LOS_ID) {
        this.LOS_ID = LOS_ID;
    }

    public String getLOS_SES_ID() {
        return LOS_SES_ID;
    }

    public void setLOS_SES_ID(String LOS_SES_ID) {
        this.LOS_SES_ID = LOS_SES_ID;
    }

    public String getLOS_LLV_ID() {
        return LOS_LLV_ID;
    }

    public void setLOS_LLV_ID(String LOS_LLV_ID) {
        this.LOS_LLV_ID = LOS_LLV_ID;
    }

    public String getLOS_CELLLOC_BAY_BEFORE() {
        return LOS_CELLLOC_BAY_BEFORE;
    }

    public void setLOS_CELLLOC_BAY_BEFORE(String LOS_CELLLOC_BAY_BEFORE) {
        this.LOS_CELLLOC_BAY_BEFORE = LOS_CELLLOC_BAY_BEFORE;
    }

    public String getLOS_CELLLOC_BLOCK_BEFORE() {
        return LOS_CELLLOC_BLOCK_BEFORE;
    }

    public void setLOS_CELLLOC_BLOCK_BEFORE(String LOS_CELLLOC_BLOCK_BEFORE) {
        this.LOS_CELLLOC_BLOCK_BEFORE = LOS_CELLLOC_BLOCK_BEFORE;
    }

    public String getLOS_CELLLOC_ROW_BEFORE() {
        return LOS_CELLLOC_ROW_BEFORE;
    }

    public void setLOS_CELLLOC_ROW_BEFORE(String LOS_CELLLOC_ROW_BEFORE) {
        this.LOS_CELLLOC_ROW_BEFORE = LOS_CELLLOC_ROW_BEFORE;
    }

    public String getLOS_CELLLOC_TIER_BEFORE() {
        return LOS_CELLLOC_TIER_BEFORE;
    }

    public void setLOS_CELLLOC_TIER_BEFORE(String LOS_CELLLOC_TIER_BEFORE) {
        this.LOS_CELLLOC_TIER_BEFORE = LOS_CELLLOC_TIER_BEFORE;
    }

    public String getLOS_CELLLOC_BLOCK_NEXT() {
        return LOS_CELLLOC_BLOCK_NEXT;
    }

    public void setLOS_CELLLOC_BLOCK_NEXT(String LOS_CELLLOC_BLOCK_NEXT) {
        this.LOS_CELLLOC_BLOCK_NEXT = LOS_CELLLOC_BLOCK_NEXT;
    }

    public String getLOS_CELLLOC_BAY_NEXT() {
        return LOS_CELLLOC_BAY_NEXT;
    }

    public void setLOS_CELLLOC_BAY_NEXT(String LOS_CELLLOC_BAY_NEXT) {
        this.LOS_CELLLOC_BAY_NEXT = LOS_CELLLOC_BAY_NEXT;
    }

    public String getLOS_CELLLOC_ROW_NEXT() {
        return LOS_CELLLOC_ROW_NEXT;
    }

    public void setLOS_CELLLOC_ROW_NEXT(String LOS_CELLLOC_ROW_NEXT) {
        this.LOS_CELLLOC_ROW_NEXT = LOS_CELLLOC_ROW_NEXT;
    }

    public String getLOS_CELLLOC_TIER_NEXT() {
        return LOS_CELLLOC_TIER_NEXT;
    }

    public void setLOS_CELLLOC_TIER_NEXT(String LOS_CELLLOC_TIER_NEXT) {
        this.LOS_CELLLOC_TIER_NEXT = LOS_CELLLOC_TIER_NEXT;
    }

    public int getLOS_IS_LANDED() {
        return LOS_IS_LANDED;
    }

    public void setLOS_IS_LANDED(int LOS_IS_LANDED) {
        this.LOS_IS_LANDED = LOS_IS_LANDED;
    }

    public int getLOS_COUNT() {
        return LOS_COUNT;
    }

    public void setLOS_COUNT(int LOS_COUNT) {
        this.LOS_COUNT = LOS_COUNT;
    }

    public int getLOS_IS_LAST() {
        return LOS_IS_LAST;
    }

    public void setLOS_IS_LAST(int LOS_IS_LAST) {
        this.LOS_IS_LAST = LOS_IS_LAST;
    }

    public String getLOS_LOG_ID() {
        return LOS_LOG_ID;
    }

    public void setLOS_LOG_ID(String LOS_LOG_ID) {
        this.LOS_LOG_ID = LOS_LOG_ID;
    }

    public String getLOS_CREATE_BY() {
        return LOS_CREATE_BY;
    }

    public void setLOS_CREATE_BY(String LOS_CREATE_BY) {
        this.LOS_CREATE_BY = LOS_CREATE_BY;
    }

    public String getLOS_CREATE_TIME() {
        return LOS_CREATE_TIME;
    }

    public void setLOS_CREATE_TIME(String LOS_CREATE_TIME) {
        this.LOS_CREATE_TIME = LOS_CREATE_TIME;
    }

    public String getLOS_UPDATE_BY() {
        return LOS_UPDATE_BY;
    }

    public void setLOS_UPDATE_BY(String LOS_UPDATE_BY) {
        this.LOS_UPDATE_BY = LOS_UPDATE_BY;
    }

    public String getLOS_UPDATE_TIME() {
        return LOS_UPDATE_TIME;
    }

    public void setLOS_UPDATE_TIME(String LOS_UPDATE_TIME) {
        this.LOS_UPDATE_TIME = LOS_UPDATE_TIME;
    }

    /**
     * A String field left null becomes SQL NULL. updateFromDB sends this whole set, so it
     * overwrites every column of the row, not only the ones that changed.
     */
    private ContentValues getContentValues(){
        ContentValues values = new ContentValues();
        values.put("LOS_ID", this.LOS_ID);
        values.put("LOS_SES_ID", this.LOS_SES_ID);
        values.put("LOS_IS_LANDED", this.LOS_IS_LANDED);
        values.put("LOS_COUNT", this.LOS_COUNT);
        values.put("LOS_LLV_ID", this.LOS_LLV_ID);
        values.put("LOS_CELLLOC_BAY_BEFORE", this.LOS_CELLLOC_BAY_BEFORE);
        values.put("LOS_CELLLOC_BLOCK_BEFORE", this.LOS_CELLLOC_BLOCK_BEFORE);
        values.put("LOS_CELLLOC_ROW_BEFORE", this.LOS_CELLLOC_ROW_BEFORE);
        values.put("LOS_CELLLOC_TIER_BEFORE", this.LOS_CELLLOC_TIER_BEFORE);
        values.put("LOS_CELLLOC_BLOCK_NEXT", this.LOS_CELLLOC_BLOCK_NEXT);
        values.put("LOS_CELLLOC_BAY_NEXT", this.LOS_CELLLOC_BAY_NEXT);
        values.put("LOS_CELLLOC_ROW_NEXT", this.LOS_CELLLOC_ROW_NEXT);
        values.put("LOS_CELLLOC_TIER_NEXT", this.LOS_CELLLOC_TIER_NEXT);
        values.put("LOS_IS_LAST", this.LOS_IS_LAST);
        values.put("LOS_LOG_ID", this.LOS_LOG_ID);
        values.put("LOS_CREATE_BY", this.LOS_CREATE_BY);
        values.put("LOS_CREATE_TIME", this.LOS_CREATE_TIME);
        values.put("LOS_UPDATE_BY", this.LOS_UPDATE_BY);
        values.put("LOS_UPDATE_TIME", this.LOS_UPDATE_TIME);
        return values;
    }

    /**
     * LOS_LLV_ID must be set before the call, because it selects the chain. The new row's
     * LOS_IS_LAST is taken from the field as the caller left it. Returns the row ID from
     * SQLiteDatabase.insert, which is -1 when the insert fails.
     */
    public long addToDB(SQLiteDatabase db){
        long id;
        // First LOS_IS_LAST is cleared to 0 on every row of the same chain, so earlier rows no
        // longer carry the flag.
        ContentValues values = new ContentValues();
        values.put("LOS_IS_LAST", 0);
        db.update(tableName, values, "LOS_LLV_ID = ?",
                new String[] { this.LOS_LLV_ID });
        // The chain is read before the insert, so its size counts only existing rows. With three
        // rows already stored, the new row gets LOS_COUNT 3, and the first row of a chain gets 0.
        // This value replaces whatever LOS_COUNT the caller set.
        List<ShiftingTable> shiftingTables = getListFromDB(db, this.LOS_LLV_ID);
        values = this.getContentValues();
        values.put("LOS_COUNT", shiftingTables.size());
        id = db.insert(tableName, null, values);
        return id;
    }

    /**
     * Rewrites every column of the row whose LOS_ID matches this object's. Returns the number of
     * rows changed, which is 0 when no row has that LOS_ID.
     */
    public long updateFromDB(SQLiteDatabase db){
        long id;
        id = db.update(tableName, this.getContentValues(), "LOS_ID = ?",
                new String[] { this.LOS_ID });
        return id;
    }

    /**
     * Returns the number of rows deleted. The delete runs before the lookup so the row being
     * removed cannot be picked as last. The remaining row with the highest LOS_COUNT in the chain
     * then gets LOS_IS_LAST 1, written back through updateFromDB. If the chain is now empty,
     * getLastFromDB returns null and nothing more is written. The LOS_COUNT values of the other
     * rows stay as they were, so deleting count 1 from 0,1,2 leaves 0,2.
     */
    public long deleteFromDB(SQLiteDatabase db){
        long id;
        id = db.delete(tableName, "LOS_ID = ?",
                new String[] { this.LOS_ID });
        ShiftingTable lastShiftingTable = getLastFromDB(db, this.LOS_LLV_ID);
        if(lastShiftingTable!=null){
            lastShiftingTable.setLOS_IS_LAST(1);
            lastShiftingTable.updateFromDB(db);
        }
        return id;
    }

    /**
     * Returns all rows of one chain as a new list in ascending LOS_COUNT order, or an empty list.
     * String.valueOf turns a null llvID into the text "null", which is then bound as the
     * parameter.
     */
    public static List<ShiftingTable> getListFromDB(SQLiteDatabase db, String llvID){
        List<ShiftingTable> result = new ArrayList<ShiftingTable>();
        String selectQuery = "SELECT  * FROM " + tableName
                + " WHERE LOS_LLV_ID = ? "
                + "ORDER BY LOS_COUNT ASC";
        Log.d(tableName, selectQuery);
        Cursor c = db.rawQuery(selectQuery, new String[] { String.valueOf(llvID) });
        // moveToFirst is false on an empty result, so the loop body runs only when at least one
        // row exists. Each pass builds one object from the current cursor row.
        if (c.moveToFirst()) {
            do {
                ShiftingTable t = new ShiftingTable();
                t.setLOS_ID(c.getString(c.getColumnIndex("LOS_ID") ));
                t.setLOS_SES_ID(c.getString(c.getColumnIndex("LOS_SES_ID") ));
                t.setLOS_IS_LANDED(c.getInt(c.getColumnIndex("LOS_IS_LANDED") ));
                t.setLOS_COUNT(c.getInt(c.getColumnIndex("LOS_COUNT") ));
                t.setLOS_LLV_ID(c.getString(c.getColumnIndex("LOS_LLV_ID") ));
                t.setLOS_CELLLOC_BAY_BEFORE(c.getString(c.getColumnIndex("LOS_CELLLOC_BAY_BEFORE") ));
                t.setLOS_CELLLOC_BLOCK_BEFORE(c.getString(c.getColumnIndex("LOS_CELLLOC_BLOCK_BEFORE") ));
                t.setLOS_CELLLOC_ROW_BEFORE(c.getString(c.getColumnIndex("LOS_CELLLOC_ROW_BEFORE") ));
                t.setLOS_CELLLOC_TIER_BEFORE(c.getString(c.getColumnIndex("LOS_CELLLOC_TIER_BEFORE") ));
                t.setLOS_CELLLOC_BLOCK_NEXT(c.getString(c.getColumnIndex("LOS_CELLLOC_BLOCK_NEXT") ));
                t.setLOS_CELLLOC_BAY_NEXT(c.getString(c.getColumnIndex("LOS_CELLLOC_BAY_NEXT") ));
                t.setLOS_CELLLOC_ROW_NEXT(c.getString(c.getColumnIndex("LOS_CELLLOC_ROW_NEXT") ));
                t.setLOS_CELLLOC_TIER_NEXT(c.getString(c.getColumnIndex("LOS_CELLLOC_TIER_NEXT") ));
                t.setLOS_IS_LAST(c.getInt(c.getColumnIndex("LOS_IS_LAST") ));
                t.setLOS_LOG_ID(c.getString(c.getColumnIndex("LOS_LOG_ID") ));
                t.setLOS_CREATE_BY(c.getString(c.getColumnIndex("LOS_CREATE_BY") ));
                t.setLOS_CREATE_TIME(c.getString(c.getColumnIndex("LOS_CREATE_TIME") ));
                t.setLOS_UPDATE_BY(c.getString(c.getColumnIndex("LOS_UPDATE_BY") ));
                t.setLOS_UPDATE_TIME(c.getString(c.getColumnIndex("LOS_UPDATE_TIME") ));
                result.add(t);
            } while (c.moveToNext());
        }
        c.close();
        return result;
    }

    /**
     * Runs the same query in descending order and reads only the first row, which is the row with
     * the highest LOS_COUNT, or returns null when the chain has no rows. If several rows share the
     * top LOS_COUNT, the query does not fix which one comes first.
     */
    public static ShiftingTable getLastFromDB(SQLiteDatabase db, String llvID){
        ShiftingTable t = null;
        String selectQuery = "SELECT  * FROM " + tableName
                + " WHERE LOS_LLV_ID = ? "
                + "ORDER BY LOS_COUNT DESC";
        Log.d(tableName, selectQuery);
        Cursor c = db.rawQuery(selectQuery, new String[] { String.valueOf(llvID) });
        if (c.moveToFirst()) {
            t = new ShiftingTable();
            t.setLOS_ID(c.getString(c.getColumnIndex("LOS_ID") ));
            t.setLOS_SES_ID(c.getString(c.getColumnIndex("LOS_SES_ID") ));
            t.setLOS_IS_LANDED(c.getInt(c.getColumnIndex("LOS_IS_LANDED") ));
            t.setLOS_COUNT(c.getInt(c.getColumnIndex("LOS_COUNT") ));
            t.setLOS_LLV_ID(c.getString(c.getColumnIndex("LOS_LLV_ID") ));
            t.setLOS_CELLLOC_BAY_BEFORE(c.getString(c.getColumnIndex("LOS_CELLLOC_BAY_BEFORE") ));
            t.setLOS_CELLLOC_BLOCK_BEFORE(c.getString(c.getColumnIndex("LOS_CELLLOC_BLOCK_BEFORE") ));
            t.setLOS_CELLLOC_ROW_BEFORE(c.getString(c.getColumnIndex("LOS_CELLLOC_ROW_BEFORE") ));
            t.setLOS_CELLLOC_TIER_BEFORE(c.getString(c.getColumnIndex("LOS_CELLLOC_TIER_BEFORE") ));
            t.setLOS_CELLLOC_BLOCK_NEXT(c.getString(c.getColumnIndex("LOS_CELLLOC_BLOCK_NEXT") ));
            t.setLOS_CELLLOC_BAY_NEXT(c.getString(c.getColumnIndex("LOS_CELLLOC_BAY_NEXT") ));
            t.setLOS_CELLLOC_ROW_NEXT(c.getString(c.getColumnIndex("LOS_CELLLOC_ROW_NEXT") ));
            t.setLOS_CELLLOC_TIER_NEXT(c.getString(c.getColumnIndex("LOS_CELLLOC_TIER_NEXT") ));
            t.setLOS_IS_LAST(c.getInt(c.getColumnIndex("LOS_IS_LAST") ));
            t.setLOS_LOG_ID(c.getString(c.getColumnIndex("LOS_LOG_ID") ));
            t.setLOS_CREATE_BY(c.getString(c.getColumnIndex("LOS_CREATE_BY") ));
            t.setLOS_CREATE_TIME(c.getString(c.getColumnIndex("LOS_CREATE_TIME") ));
            t.setLOS_UPDATE_BY(c.getString(c.getColumnIndex("LOS_UPDATE_BY") ));
            t.setLOS_UPDATE_TIME(c.getString(c.getColumnIndex("LOS_UPDATE_TIME") ));
        }
        c.close();
        return t;
    }

}

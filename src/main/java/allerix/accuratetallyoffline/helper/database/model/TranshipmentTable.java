/*
 * Maps rows of the ATO_TR_LIST_TRANSHIPMENT SQLite table to objects that hold one field per
 * column, and writes them back. Instance methods turn the object into ContentValues for an insert,
 * or act on the row whose LLV_ID matches the object's; one of them instead clears matching rows in
 * ATO_TR_LOG_SHIFTING. Static readers select one session's rows under fixed flag filters, sorted
 * by container number, and build a fresh object for each row by reading every column by name.
 * Callers pass an open SQLiteDatabase to every method, and the class never opens or closes one
 * itself.
 */
package allerix.accuratetallyoffline.helper.database.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance mirrors one table row. All access is by column name, so the names in
 * getContentValues, in the WHERE clauses and in the four reader loops must all match the table's
 * columns.
 */
public class TranshipmentTable {
    /**
     * Every query and write in this class uses this name, except the shifting delete, which names
     * its own table.
     */
    private static String tableName = "ATO_TR_LIST_TRANSHIPMENT";

    /**
     * Key of the row. The update and both deletes match on it, so it must be set before they are
     * called. The insert passes it along with the other columns.
     */
    private String LLV_ID;
    private String LLV_SES_ID;
    /**
     * The readers' WHERE clauses compare the int flags with exact 0 or 1 values. A new object
     * starts with every flag at 0.
     */
    private int LLV_IS_LOADING_APP;
    private int LLV_IS_LOADING;
    private String LLV_LLD_ID;
    private String LLV_CROLOG_ID;
    private String LLV_CROLOG_CRO_NUMBER;
    private String LLV_CROLOG_CRO_CTR_NUMBER;
    private String LLV_CROLOG_CRO_TYPE_SIZE;
    private String LLV_CROLOG_CRO_LOAD_STATUS;
    private String LLV_CROLOG_CRO_CONDITION;
    private String LLV_CROLOG_CRO_DAMAGE_LEVEL;
    private String LLV_CROLOG_CRO_POL;
    private String LLV_CROLOG_CRO_POD;
    private String LLV_CELLLOC_BLOCK;
    private String LLV_CELLLOC_BAY;
    private String LLV_CELLLOC_ROW;
    private String LLV_CELLLOC_TIER;
    private int LLV_IS_MANUAL;
    private int LLV_IS_LANDED;
    private int LLV_IS_DISCHARGE;
    private int LLV_IS_CANCEL;
    private int LLV_IS_TL;
    private String LLV_LOG_ID;
    private String LLV_CREATE_BY;
    private String LLV_CREATE_TIME;
    private String LLV_UPDATE_BY;
    private String LLV_UPDATE_TIME;

    /**
     * Leaves every String field null and every int flag 0. The readers fill all 28 fields through
     * the setters. A record built by hand must be filled before addToDB, because getContentValues
     * writes whatever each field holds, nulls included.
     */
    public TranshipmentTable() {
    }

    public String getLLV_CROLOG_CRO_CONDITION() {
        return LLV_CROLOG_CRO_CONDITION;
    }

    public void setLLV_CROLOG_CRO_CONDITION(String LLV_CROLOG_CRO_CONDITION) {
        this.LLV_CROLOG_CRO_CONDITION = LLV_CROLOG_CRO_CONDITION;
    }

    public String getLLV_CROLOG_CRO_DAMAGE_LEVEL() {
        return LLV_CROLOG_CRO_DAMAGE_LEVEL;
    }

    public void setLLV_CROLOG_CRO_DAMAGE_LEVEL(String LLV_CROLOG_CRO_DAMAGE_LEVEL) {
        this.LLV_CROLOG_CRO_DAMAGE_LEVEL = LLV_CROLOG_CRO_DAMAGE_LEVEL;
    }

    public String getLLV_CROLOG_CRO_TYPE_SIZE() {
        return LLV_CROLOG_CRO_TYPE_SIZE;
    }

    public void setLLV_CROLOG_CRO_TYPE_SIZE(String LLV_CROLOG_CRO_TYPE_SIZE) {
        this.LLV_CROLOG_CRO_TYPE_SIZE = LLV_CROLOG_CRO_TYPE_SIZE;
    }

    public String getLLV_CROLOG_CRO_LOAD_STATUS() {
        return LLV_CROLOG_CRO_LOAD_STATUS;
    }

    public void setLLV_CROLOG_CRO_LOAD_STATUS(String LLV_CROLOG_CRO_LOAD_STATUS) {
        this.LLV_CROLOG_CRO_LOAD_STATUS = LLV_CROLOG_CRO_LOAD_STATUS;
    }

    public String getLLV_ID() {
        return LLV_ID;
    }

    public void setLLV_ID(String LLV_ID) {
        this.LLV_ID = LLV_ID;
    }

    public String getLLV_SES_ID() {
        return LLV_SES_ID;
    }

    public void setLLV_SES_ID(String LLV_SES_ID) {
        this.LLV_SES_ID = LLV_SES_ID;
    }

    public String getLLV_LLD_ID() {
        return LLV_LLD_ID;
    }

    public void setLLV_LLD_ID(String LLV_LLD_ID) {
        this.LLV_LLD_ID = LLV_LLD_ID;
    }

    public String getLLV_CROLOG_ID() {
        return LLV_CROLOG_ID;
    }

    public void setLLV_CROLOG_ID(String LLV_CROLOG_ID) {
        this.LLV_CROLOG_ID = LLV_CROLOG_ID;
    }

    public String getLLV_CROLOG_CRO_NUMBER() {
        return LLV_CROLOG_CRO_NUMBER;
    }

    public void setLLV_CROLOG_CRO_NUMBER(String LLV_CROLOG_CRO_NUMBER) {
        this.LLV_CROLOG_CRO_NUMBER = LLV_CROLOG_CRO_NUMBER;
    }

    public String getLLV_CROLOG_CRO_CTR_NUMBER() {
        return LLV_CROLOG_CRO_CTR_NUMBER;
    }

    public void setLLV_CROLOG_CRO_CTR_NUMBER(String LLV_CROLOG_CRO_CTR_NUMBER) {
        this.LLV_CROLOG_CRO_CTR_NUMBER = LLV_CROLOG_CRO_CTR_NUMBER;
    }

    public String getLLV_CROLOG_CRO_POL() {
        return LLV_CROLOG_CRO_POL;
    }

    public void setLLV_CROLOG_CRO_POL(String LLV_CROLOG_CRO_POL) {
        this.LLV_CROLOG_CRO_POL = LLV_CROLOG_CRO_POL;
    }

    public String getLLV_CROLOG_CRO_POD() {
        return LLV_CROLOG_CRO_POD;
    }

    public void setLLV_CROLOG_CRO_POD(String LLV_CROLOG_CRO_POD) {
        this.LLV_CROLOG_CRO_POD = LLV_CROLOG_CRO_POD;
    }

    public String getLLV_CELLLOC_BLOCK() {
        return LLV_CELLLOC_BLOCK;
    }

    public void setLLV_CELLLOC_BLOCK(String LLV_CELLLOC_BLOCK) {
        this.LLV_CELLLOC_BLOCK = LLV_CELLLOC_BLOCK;
    }

    public String getLLV_CELLLOC_BAY() {
        return LLV_CELLLOC_BAY;
    }

    public void setLLV_CELLLOC_BAY(String LLV_CELLLOC_BAY) {
        this.LLV_CELLLOC_BAY = LLV_CELLLOC_BAY;
    }

    public String getLLV_CELLLOC_ROW() {
        return LLV_CELLLOC_ROW;
    }

    public void setLLV_CELLLOC_ROW(String LLV_CELLLOC_ROW) {
        this.LLV_CELLLOC_ROW = LLV_CELLLOC_ROW;
    }

    public String getLLV_CELLLOC_TIER() {
        return LLV_CELLLOC_TIER;
    }

    public void setLLV_CELLLOC_TIER(String LLV_CELLLOC_TIER) {
        this.LLV_CELLLOC_TIER = LLV_CELLLOC_TIER;
    }

    public int getLLV_IS_LOADING_APP() {
        return LLV_IS_LOADING_APP;
    }

    /**
     * No query in this class filters on this flag; it is only stored and read back.
     */
    public void setLLV_IS_LOADING_APP(int LLV_IS_LOADING_APP) {
        this.LLV_IS_LOADING_APP = LLV_IS_LOADING_APP;
    }

    public int getLLV_IS_LOADING() {
        return LLV_IS_LOADING;
    }

    /**
     * For rows with LLV_IS_DISCHARGE = 1, this flag chooses the list: 0 puts the row in
     * getDischargeList and 1 puts it in getCancelLoadingList.
     */
    public void setLLV_IS_LOADING(int LLV_IS_LOADING) {
        this.LLV_IS_LOADING = LLV_IS_LOADING;
    }

    public int getLLV_IS_MANUAL() {
        return LLV_IS_MANUAL;
    }

    public void setLLV_IS_MANUAL(int LLV_IS_MANUAL) {
        this.LLV_IS_MANUAL = LLV_IS_MANUAL;
    }

    public int getLLV_IS_LANDED() {
        return LLV_IS_LANDED;
    }

    /**
     * For rows with LLV_IS_DISCHARGE = 0, this flag chooses the list: 0 puts the row in
     * getListFromDB and 1 puts it in getLandedList.
     */
    public void setLLV_IS_LANDED(int LLV_IS_LANDED) {
        this.LLV_IS_LANDED = LLV_IS_LANDED;
    }

    public int getLLV_IS_DISCHARGE() {
        return LLV_IS_DISCHARGE;
    }

    /**
     * With 0, a row can appear only in getListFromDB or getLandedList; with 1, only in
     * getDischargeList or getCancelLoadingList. Any other value keeps the row out of all four
     * lists.
     */
    public void setLLV_IS_DISCHARGE(int LLV_IS_DISCHARGE) {
        this.LLV_IS_DISCHARGE = LLV_IS_DISCHARGE;
    }

    public int getLLV_IS_CANCEL() {
        return LLV_IS_CANCEL;
    }

    /**
     * getCancelLoadingList does not read this column; it selects rows by LLV_IS_LOADING and
     * LLV_IS_DISCHARGE instead.
     */
    public void setLLV_IS_CANCEL(int LLV_IS_CANCEL) {
        this.LLV_IS_CANCEL = LLV_IS_CANCEL;
    }

    public int getLLV_IS_TL() {
        return LLV_IS_TL;
    }

    public void setLLV_IS_TL(int LLV_IS_TL) {
        this.LLV_IS_TL = LLV_IS_TL;
    }

    public String getLLV_LOG_ID() {
        return LLV_LOG_ID;
    }

    public void setLLV_LOG_ID(String LLV_LOG_ID) {
        this.LLV_LOG_ID = LLV_LOG_ID;
    }

    public String getLLV_CREATE_BY() {
        return LLV_CREATE_BY;
    }

    public void setLLV_CREATE_BY(String LLV_CREATE_BY) {
        this.LLV_CREATE_BY = LLV_CREATE_BY;
    }

    public String getLLV_CREATE_TIME() {
        return LLV_CREATE_TIME;
    }

    public void setLLV_CREATE_TIME(String LLV_CREATE_TIME) {
        this.LLV_CREATE_TIME = LLV_CREATE_TIME;
    }

    public String getLLV_UPDATE_BY() {
        return LLV_UPDATE_BY;
    }

    public void setLLV_UPDATE_BY(String LLV_UPDATE_BY) {
        this.LLV_UPDATE_BY = LLV_UPDATE_BY;
    }

    public String getLLV_UPDATE_TIME() {
        return LLV_UPDATE_TIME;
    }

    public void setLLV_UPDATE_TIME(String LLV_UPDATE_TIME) {
        this.LLV_UPDATE_TIME = LLV_UPDATE_TIME;
    }

    /**
     * Puts all 28 columns under their exact column names. Null Strings are stored as SQL NULL and
     * the int flags as integers. Both addToDB and updateFromDB use this map. A column added to the
     * table must therefore be added here and in each of the four reader loops, or it will never be
     * written or read.
     */
    private ContentValues getContentValues() {
        ContentValues values = new ContentValues();

        values.put("LLV_ID", LLV_ID);
        values.put("LLV_SES_ID", LLV_SES_ID);
        values.put("LLV_IS_LOADING_APP", LLV_IS_LOADING_APP);
        values.put("LLV_IS_LOADING", LLV_IS_LOADING);
        values.put("LLV_LLD_ID", LLV_LLD_ID);
        values.put("LLV_CROLOG_ID", LLV_CROLOG_ID);
        values.put("LLV_CROLOG_CRO_NUMBER", LLV_CROLOG_CRO_NUMBER);
        values.put("LLV_CROLOG_CRO_CTR_NUMBER", LLV_CROLOG_CRO_CTR_NUMBER);
        values.put("LLV_CROLOG_CRO_TYPE_SIZE", LLV_CROLOG_CRO_TYPE_SIZE);
        values.put("LLV_CROLOG_CRO_LOAD_STATUS", LLV_CROLOG_CRO_LOAD_STATUS);
        values.put("LLV_CROLOG_CRO_CONDITION", LLV_CROLOG_CRO_CONDITION);
        values.put("LLV_CROLOG_CRO_DAMAGE_LEVEL", LLV_CROLOG_CRO_DAMAGE_LEVEL);
        values.put("LLV_CROLOG_CRO_POL", LLV_CROLOG_CRO_POL);
        values.put("LLV_CROLOG_CRO_POD", LLV_CROLOG_CRO_POD);
        values.put("LLV_CELLLOC_BLOCK", LLV_CELLLOC_BLOCK);
        values.put("LLV_CELLLOC_BAY", LLV_CELLLOC_BAY);
        values.put("LLV_CELLLOC_ROW", LLV_CELLLOC_ROW);
        values.put("LLV_CELLLOC_TIER", LLV_CELLLOC_TIER);
        values.put("LLV_IS_MANUAL", LLV_IS_MANUAL);
        values.put("LLV_IS_LANDED", LLV_IS_LANDED);
        values.put("LLV_IS_DISCHARGE", LLV_IS_DISCHARGE);
        values.put("LLV_IS_CANCEL", LLV_IS_CANCEL);
        values.put("LLV_IS_TL", LLV_IS_TL);
        values.put("LLV_LOG_ID", LLV_LOG_ID);
        values.put("LLV_CREATE_BY", LLV_CREATE_BY);
        values.put("LLV_CREATE_TIME", LLV_CREATE_TIME);
        values.put("LLV_UPDATE_BY", LLV_UPDATE_BY);
        values.put("LLV_UPDATE_TIME", LLV_UPDATE_TIME);

        return values;
    }

    /**
     * Returns what SQLiteDatabase.insert returns: the new row ID, or -1 when the insert fails.
     * Passing null as the nullColumnHack is fine here, because the values map always holds 28
     * entries and is never empty.
     */
    public long addToDB(SQLiteDatabase db){
        long id = db.insert(tableName, null, getContentValues());
        return id;
    }

    /**
     * Returns the number of rows changed, even though the variable is named id. With an LLV_ID
     * that no row has, the result is 0. Every column is overwritten with this object's current
     * values, so an object with only a few fields set turns the rest of the row to NULL or 0.
     */
    public long updateFromDB(SQLiteDatabase db){
        long id = db.update(tableName, getContentValues(), "LLV_ID = ?", new String[]{LLV_ID});
        return id;
    }

    /**
     * Returns the number of rows removed; with an LLV_ID that no row has, the result is 0.
     */
    public long deleteFromDB(SQLiteDatabase db){
        long id = db.delete(tableName, "LLV_ID = ?", new String[]{LLV_ID});
        return id;
    }

    /**
     * This delete and deleteFromDB are separate statements with no transaction here. A caller that
     * needs both removed together must wrap the two calls itself.
     */
    public long deleteShiftingFromDB(SQLiteDatabase db){
        // Deletes this record's shifting entries, which point to it through LOS_LLV_ID. It returns
        // the number of rows removed.
        long id = db.delete("ATO_TR_LOG_SHIFTING", "LOS_LLV_ID = ?", new String[]{LLV_ID});
        return id;
    }

    public static List<TranshipmentTable> getListFromDB(SQLiteDatabase db, String session){
        List<TranshipmentTable> temp = new ArrayList<>();
        // Selects the session's rows where both LLV_IS_DISCHARGE and LLV_IS_LANDED are 0. Together
        // with getLandedList, this covers every row with LLV_IS_DISCHARGE = 0 whose landed flag is
        // 0 or 1.
        String selectQuery = "SELECT  * FROM " + tableName
                + " WHERE LLV_SES_ID = ? "
                + "AND LLV_IS_DISCHARGE = 0 "
                + "AND LLV_IS_LANDED = 0 "
                + "ORDER BY LLV_CROLOG_CRO_CTR_NUMBER ASC";

        // The logged text still contains the ? placeholder, so the log never shows the session
        // value.
        Log.d(tableName,  selectQuery);

        // String.valueOf resolves to its Object overload here. A null session therefore becomes
        // the text "null" and matches only rows whose session column holds that exact text.
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(session)});

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            // moveToFirst returns false on an empty result, so the body never runs and an empty
            // list is returned. The do-while form reads the first row before advancing.
            do {
                TranshipmentTable data = new TranshipmentTable();
                // Each getColumnIndex looks a name up in the SELECT * result. This mapping is
                // repeated in all four readers, so a change to one must be made in every one.
                data.setLLV_ID(c.getString(c.getColumnIndex("LLV_ID")));
                data.setLLV_SES_ID(c.getString(c.getColumnIndex("LLV_SES_ID")));
                data.setLLV_IS_LOADING_APP(c.getInt(c.getColumnIndex("LLV_IS_LOADING_APP")));
                data.setLLV_IS_LOADING(c.getInt(c.getColumnIndex("LLV_IS_LOADING")));
                data.setLLV_LLD_ID(c.getString(c.getColumnIndex("LLV_LLD_ID")));
                data.setLLV_CROLOG_ID(c.getString(c.getColumnIndex("LLV_CROLOG_ID")));
                data.setLLV_CROLOG_CRO_NUMBER(c.getString(c.getColumnIndex("LLV_CROLOG_CRO_NUMBER")));
                data.setLLV_CROLOG_CRO_CTR_NUMBER(c.getString(c.getColumnIndex("LLV_CROLOG_CRO_CTR_NUMBER")));
                data.setLLV_CROLOG_CRO_TYPE_SIZE(c.getString(c.getColumnIndex("LLV_CROLOG_CRO_TYPE_SIZE")));
                data.setLLV_CROLOG_CRO_LOAD_STATUS(c.getString(c.getColumnIndex("LLV_CROLOG_CRO_LOAD_STATUS")));
                data.setLLV_CROLOG_CRO_CONDITION(c.getString(c.getColumnIndex("LLV_CROLOG_CRO_CONDITION")));
                data.setLLV_CROLOG_CRO_DAMAGE_LEVEL(c.getString(c.getColumnIndex("LLV_CROLOG_CRO_DAMAGE_LEVEL")));
                data.setLLV_CROLOG_CRO_POL(c.getString(c.getColumnIndex("LLV_CROLOG_CRO_POL")));
                data.setLLV_CROLOG_CRO_POD(c.getString(c.getColumnIndex("LLV_CROLOG_CRO_POD")));
                data.setLLV_CELLLOC_BLOCK(c.getString(c.getColumnIndex("LLV_CELLLOC_BLOCK")));
                data.setLLV_CELLLOC_BAY(c.getString(c.getColumnIndex("LLV_CELLLOC_BAY")));
                data.setLLV_CELLLOC_ROW(c.getString(c.getColumnIndex("LLV_CELLLOC_ROW")));
                data.setLLV_CELLLOC_TIER(c.getString(c.getColumnIndex("LLV_CELLLOC_TIER")));
                data.setLLV_IS_MANUAL(c.getInt(c.getColumnIndex("LLV_IS_MANUAL")));
                data.setLLV_IS_LANDED(c.getInt(c.getColumnIndex("LLV_IS_LANDED")));
                data.setLLV_IS_DISCHARGE(c.getInt(c.getColumnIndex("LLV_IS_DISCHARGE")));
                data.setLLV_IS_CANCEL(c.getInt(c.getColumnIndex("LLV_IS_CANCEL")));
                data.setLLV_IS_TL(c.getInt(c.getColumnIndex("LLV_IS_TL")));
                data.setLLV_LOG_ID(c.getString(c.getColumnIndex("LLV_LOG_ID")));
                data.setLLV_CREATE_BY(c.getString(c.getColumnIndex("LLV_CREATE_BY")));
                data.setLLV_CREATE_TIME(c.getString(c.getColumnIndex("LLV_CREATE_TIME")));
                data.setLLV_UPDATE_BY(c.getString(c.getColumnIndex("LLV_UPDATE_BY")));
                data.setLLV_UPDATE_TIME(c.getString(c.getColumnIndex("LLV_UPDATE_TIME")));

                // Each row gets its own object, so changing an item in the returned list does not
                // affect the others or the table until updateFromDB is called on it.
                temp.add(data);
            } while (c.moveToNext());
        }

        // The cursor is closed before returning, because every value has already been copied into
        // the objects.
        c.close();

        return temp;
    }

    public static List<TranshipmentTable> getLandedList(SQLiteDatabase db, String session){
        List<TranshipmentTable> temp = new ArrayList<>();
        // Selects the session's rows where LLV_IS_DISCHARGE is 0 and LLV_IS_LANDED is 1. A row
        // moves here from getListFromDB once its landed flag changes from 0 to 1 and is written
        // back.
        String selectQuery = "SELECT  * FROM " + tableName
                + " WHERE LLV_SES_ID = ? "
                + "AND LLV_IS_DISCHARGE = 0 "
                + "AND LLV_IS_LANDED = 1 "
                + "ORDER BY LLV_CROLOG_CRO_CTR_NUMBER ASC";

        // As in the other readers, the log shows the query with its ? placeholder, not the session
        // value.
        Log.d(tableName,  selectQuery);

        // A null session becomes "null" through String.valueOf, as in getListFromDB.
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(session)});

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            // The do-while loop runs once per row and returns an empty list when the session has
            // no landed rows.
            do {
                TranshipmentTable data = new TranshipmentTable();
                data.setLLV_ID(c.getString(c.getColumnIndex("LLV_ID")));
                data.setLLV_SES_ID(c.getString(c.getColumnIndex("LLV_SES_ID")));
                data.setLLV_IS_LOADING_APP(c.getInt(c.getColumnIndex("LLV_IS_LOADING_APP")));
                data.setLLV_IS_LOADING(c.getInt(c.getColumnIndex("LLV_IS_LOADING")));
                data.setLLV_LLD_ID(c.getString(c.getColumnIndex("LLV_LLD_ID")));
                data.setLLV_CROLOG_ID(c.getString(c.getColumnIndex("LLV_CROLOG_ID")));
                data.setLLV_CROLOG_CRO_NUMBER(c.getString(c.getColumnIndex("LLV_CROLOG_CRO_NUMBER")));
                data.setLLV_CROLOG_CRO_CTR_NUMBER(c.getString(c.getColumnIndex("LLV_CROLOG_CRO_CTR_NUMBER")));
                data.setLLV_CROLOG_CRO_TYPE_SIZE(c.getString(c.getColumnIndex("LLV_CROLOG_CRO_TYPE_SIZE")));
                data.setLLV_CROLOG_CRO_LOAD_STATUS(c.getString(c.getColumnIndex("LLV_CROLOG_CRO_LOAD_STATUS")));
                data.setLLV_CROLOG_CRO_CONDITION(c.getString(c.getColumnIndex("LLV_CROLOG_CRO_CONDITION")));
                data.setLLV_CROLOG_CRO_DAMAGE_LEVEL(c.getString(c.getColumnIndex("LLV_CROLOG_CRO_DAMAGE_LEVEL")));
                data.setLLV_CROLOG_CRO_POL(c.getString(c.getColumnIndex("LLV_CROLOG_CRO_POL")));
                data.setLLV_CROLOG_CRO_POD(c.getString(c.getColumnIndex("LLV_CROLOG_CRO_POD")));
                data.setLLV_CELLLOC_BLOCK(c.getString(c.getColumnIndex("LLV_CELLLOC_BLOCK")));
                data.setLLV_CELLLOC_BAY(c.getString(c.getColumnIndex("LLV_CELLLOC_BAY")));
                data.setLLV_CELLLOC_ROW(c.getString(c.getColumnIndex("LLV_CELLLOC_ROW")));
                data.setLLV_CELLLOC_TIER(c.getString(c.getColumnIndex("LLV_CELLLOC_TIER")));
                data.setLLV_IS_MANUAL(c.getInt(c.getColumnIndex("LLV_IS_MANUAL")));
                data.setLLV_IS_LANDED(c.getInt(c.getColumnIndex("LLV_IS_LANDED")));
                data.setLLV_IS_DISCHARGE(c.getInt(c.getColumnIndex("LLV_IS_DISCHARGE")));
                data.setLLV_IS_CANCEL(c.getInt(c.getColumnIndex("LLV_IS_CANCEL")));
                data.setLLV_IS_TL(c.getInt(c.getColumnIndex("LLV_IS_TL")));
                data.setLLV_LOG_ID(c.getString(c.getColumnIndex("LLV_LOG_ID")));
                data.setLLV_CREATE_BY(c.getString(c.getColumnIndex("LLV_CREATE_BY")));
                data.setLLV_CREATE_TIME(c.getString(c.getColumnIndex("LLV_CREATE_TIME")));
                data.setLLV_UPDATE_BY(c.getString(c.getColumnIndex("LLV_UPDATE_BY")));
                data.setLLV_UPDATE_TIME(c.getString(c.getColumnIndex("LLV_UPDATE_TIME")));

                temp.add(data);
            } while (c.moveToNext());
        }

        c.close();

        return temp;
    }

    public static List<TranshipmentTable> getDischargeList(SQLiteDatabase db, String session){
        List<TranshipmentTable> temp = new ArrayList<>();
        // Selects the session's rows where LLV_IS_DISCHARGE is 1 and LLV_IS_LOADING is 0. Rows
        // with both flags at 1 go to getCancelLoadingList instead, so no row appears in both
        // lists.
        String selectQuery = "SELECT  * FROM " + tableName
                + " WHERE LLV_SES_ID = ? "
                + "AND LLV_IS_DISCHARGE = 1 "
                + "AND LLV_IS_LOADING = 0 "
                + "ORDER BY LLV_CROLOG_CRO_CTR_NUMBER ASC";

        Log.d(tableName,  selectQuery);

        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(session)});

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            // The body fills all 28 fields with the same column-by-name reads as the other
            // readers.
            do {
                TranshipmentTable data = new TranshipmentTable();
                data.setLLV_ID(c.getString(c.getColumnIndex("LLV_ID")));
                data.setLLV_SES_ID(c.getString(c.getColumnIndex("LLV_SES_ID")));
                data.setLLV_IS_LOADING_APP(c.getInt(c.getColumnIndex("LLV_IS_LOADING_APP")));
                data.setLLV_IS_LOADING(c.getInt(c.getColumnIndex("LLV_IS_LOADING")));
                data.setLLV_LLD_ID(c.getString(c.getColumnIndex("LLV_LLD_ID")));
                data.setLLV_CROLOG_ID(c.getString(c.getColumnIndex("LLV_CROLOG_ID")));
                data.setLLV_CROLOG_CRO_NUMBER(c.getString(c.getColumnIndex("LLV_CROLOG_CRO_NUMBER")));
                data.setLLV_CROLOG_CRO_CTR_NUMBER(c.getString(c.getColumnIndex("LLV_CROLOG_CRO_CTR_NUMBER")));
                data.setLLV_CROLOG_CRO_TYPE_SIZE(c.getString(c.getColumnIndex("LLV_CROLOG_CRO_TYPE_SIZE")));
                data.setLLV_CROLOG_CRO_LOAD_STATUS(c.getString(c.getColumnIndex("LLV_CROLOG_CRO_LOAD_STATUS")));
                data.setLLV_CROLOG_CRO_CONDITION(c.getString(c.getColumnIndex("LLV_CROLOG_CRO_CONDITION")));
                data.setLLV_CROLOG_CRO_DAMAGE_LEVEL(c.getString(c.getColumnIndex("LLV_CROLOG_CRO_DAMAGE_LEVEL")));
                data.setLLV_CROLOG_CRO_POL(c.getString(c.getColumnIndex("LLV_CROLOG_CRO_POL")));
                data.setLLV_CROLOG_CRO_POD(c.getString(c.getColumnIndex("LLV_CROLOG_CRO_POD")));
                data.setLLV_CELLLOC_BLOCK(c.getString(c.getColumnIndex("LLV_CELLLOC_BLOCK")));
                data.setLLV_CELLLOC_BAY(c.getString(c.getColumnIndex("LLV_CELLLOC_BAY")));
                data.setLLV_CELLLOC_ROW(c.getString(c.getColumnIndex("LLV_CELLLOC_ROW")));
                data.setLLV_CELLLOC_TIER(c.getString(c.getColumnIndex("LLV_CELLLOC_TIER")));
                data.setLLV_IS_MANUAL(c.getInt(c.getColumnIndex("LLV_IS_MANUAL")));
                data.setLLV_IS_LANDED(c.getInt(c.getColumnIndex("LLV_IS_LANDED")));
                data.setLLV_IS_DISCHARGE(c.getInt(c.getColumnIndex("LLV_IS_DISCHARGE")));
                data.setLLV_IS_CANCEL(c.getInt(c.getColumnIndex("LLV_IS_CANCEL")));
                data.setLLV_IS_TL(c.getInt(c.getColumnIndex("LLV_IS_TL")));
                data.setLLV_LOG_ID(c.getString(c.getColumnIndex("LLV_LOG_ID")));
                data.setLLV_CREATE_BY(c.getString(c.getColumnIndex("LLV_CREATE_BY")));
                data.setLLV_CREATE_TIME(c.getString(c.getColumnIndex("LLV_CREATE_TIME")));
                data.setLLV_UPDATE_BY(c.getString(c.getColumnIndex("LLV_UPDATE_BY")));
                data.setLLV_UPDATE_TIME(c.getString(c.getColumnIndex("LLV_UPDATE_TIME")));

                temp.add(data);
            } while (c.moveToNext());
        }

        c.close();

        return temp;
    }

    public static List<TranshipmentTable> getCancelLoadingList(SQLiteDatabase db, String session){
        List<TranshipmentTable> temp = new ArrayList<>();
        // Selects the session's rows where both LLV_IS_LOADING and LLV_IS_DISCHARGE are 1, the
        // counterpart of getDischargeList. The LLV_IS_CANCEL column plays no part in this
        // selection.
        String selectQuery = "SELECT  * FROM " + tableName
                + " WHERE LLV_SES_ID = ? "
                + "AND LLV_IS_LOADING = 1 "
                + "AND LLV_IS_DISCHARGE = 1 "
                + "ORDER BY LLV_CROLOG_CRO_CTR_NUMBER ASC";

        Log.d(tableName,  selectQuery);

        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(session)});

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            // An empty result skips this loop and returns an empty list, as in the other readers.
            do {
                TranshipmentTable data = new TranshipmentTable();
                data.setLLV_ID(c.getString(c.getColumnIndex("LLV_ID")));
                data.setLLV_SES_ID(c.getString(c.getColumnIndex("LLV_SES_ID")));
                data.setLLV_IS_LOADING_APP(c.getInt(c.getColumnIndex("LLV_IS_LOADING_APP")));
                data.setLLV_IS_LOADING(c.getInt(c.getColumnIndex("LLV_IS_LOADING")));
                data.setLLV_LLD_ID(c.getString(c.getColumnIndex("LLV_LLD_ID")));
                data.setLLV_CROLOG_ID(c.getString(c.getColumnIndex("LLV_CROLOG_ID")));
                data.setLLV_CROLOG_CRO_NUMBER(c.getString(c.getColumnIndex("LLV_CROLOG_CRO_NUMBER")));
                data.setLLV_CROLOG_CRO_CTR_NUMBER(c.getString(c.getColumnIndex("LLV_CROLOG_CRO_CTR_NUMBER")));
                data.setLLV_CROLOG_CRO_TYPE_SIZE(c.getString(c.getColumnIndex("LLV_CROLOG_CRO_TYPE_SIZE")));
                data.setLLV_CROLOG_CRO_LOAD_STATUS(c.getString(c.getColumnIndex("LLV_CROLOG_CRO_LOAD_STATUS")));
                data.setLLV_CROLOG_CRO_CONDITION(c.getString(c.getColumnIndex("LLV_CROLOG_CRO_CONDITION")));
                data.setLLV_CROLOG_CRO_DAMAGE_LEVEL(c.getString(c.getColumnIndex("LLV_CROLOG_CRO_DAMAGE_LEVEL")));
                data.setLLV_CROLOG_CRO_POL(c.getString(c.getColumnIndex("LLV_CROLOG_CRO_POL")));
                data.setLLV_CROLOG_CRO_POD(c.getString(c.getColumnIndex("LLV_CROLOG_CRO_POD")));
                data.setLLV_CELLLOC_BLOCK(c.getString(c.getColumnIndex("LLV_CELLLOC_BLOCK")));
                data.setLLV_CELLLOC_BAY(c.getString(c.getColumnIndex("LLV_CELLLOC_BAY")));
                data.setLLV_CELLLOC_ROW(c.getString(c.getColumnIndex("LLV_CELLLOC_ROW")));
                data.setLLV_CELLLOC_TIER(c.getString(c.getColumnIndex("LLV_CELLLOC_TIER")));
                data.setLLV_IS_MANUAL(c.getInt(c.getColumnIndex("LLV_IS_MANUAL")));
                data.setLLV_IS_LANDED(c.getInt(c.getColumnIndex("LLV_IS_LANDED")));
                data.setLLV_IS_DISCHARGE(c.getInt(c.getColumnIndex("LLV_IS_DISCHARGE")));
                data.setLLV_IS_CANCEL(c.getInt(c.getColumnIndex("LLV_IS_CANCEL")));
                data.setLLV_IS_TL(c.getInt(c.getColumnIndex("LLV_IS_TL")));
                data.setLLV_LOG_ID(c.getString(c.getColumnIndex("LLV_LOG_ID")));
                data.setLLV_CREATE_BY(c.getString(c.getColumnIndex("LLV_CREATE_BY")));
                data.setLLV_CREATE_TIME(c.getString(c.getColumnIndex("LLV_CREATE_TIME")));
                data.setLLV_UPDATE_BY(c.getString(c.getColumnIndex("LLV_UPDATE_BY")));
                data.setLLV_UPDATE_TIME(c.getString(c.getColumnIndex("LLV_UPDATE_TIME")));

                temp.add(data);
            } while (c.moveToNext());
        }

        // The cursor is closed here before the list is returned, as in the other readers.
        c.close();

        return temp;
    }

    /**
     * Returns true when at least one row in the session has this exact container number. Rows
     * count whatever their flags are, including landed, discharged or cancelled ones. Duplicates
     * do not change the answer.
     */
    public static boolean isNoContainerExist(SQLiteDatabase db, String session, String noContainer){
        boolean isExist = false;
        // Both values are bound as arguments. With session "S1" and container "X", any row with
        // LLV_SES_ID "S1" and LLV_CROLOG_CRO_CTR_NUMBER "X" gives true.
        String selectQuery = "SELECT  * FROM " + tableName
                + " WHERE LLV_SES_ID = ? "
                + "AND LLV_CROLOG_CRO_CTR_NUMBER = ?";

        Log.d(tableName, selectQuery);

        // A null session or container becomes the text "null" through String.valueOf, so it
        // matches only rows that store that exact text.
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(session), String.valueOf(noContainer)});

        // Only whether a first row exists matters; the columns that SELECT * returns are never
        // read.
        if (c.moveToFirst()) {
            isExist = true;
        }

        c.close();

        // false when the cursor was empty; true as soon as any row matched.
        return isExist;
    }
}

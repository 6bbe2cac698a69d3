/*
 * Maps rows of the ATO_SYS_USER SQLite table to plain objects and back. Each instance holds one
 * row as twelve string fields. getContentValues turns those fields into column/value pairs, which
 * addToDB, updateFromDB and deleteFromDB send to the database passed in; the last two match rows
 * on USR_ID. The static readers work the other way: they run a SELECT, copy each cursor row into a
 * new instance through the setters, and close the cursor before returning. The caller supplies the
 * SQLiteDatabase and handles opening it, closing it and any transactions, because no connection is
 * kept between calls.
 */
package allerix.accuratetallyoffline.helper.database.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UserTable {

    /**
     * Used as the table name in every statement below and as the log tag.
     */
    private static String tableName = "ATO_SYS_USER";

    /**
     * Row key: updateFromDB and deleteFromDB select their rows by this value, so it must be set
     * before either is called.
     */
    private String USR_ID;
    private String USR_SES_ID;
    private String USR_LOGIN;
    private String USR_LOGIN_LOWERED;
    private String USR_NAME;
    private String USR_PASSWORD;
    private String USR_FK_ROLE;
    private String USR_FK_UNIT;
    private String USR_FK_BRANCH;
    private String USR_FK_AREA;
    private String USR_FK_PORT;
    private String USR_FK_CYD;

    public String getUSR_FK_CYD() {
        return USR_FK_CYD;
    }

    public void setUSR_FK_CYD(String USR_FK_CYD) {
        this.USR_FK_CYD = USR_FK_CYD;
    }

    public String getUSR_ID() {
        return USR_ID;
    }

    public void setUSR_ID(String USR_ID) {
        this.USR_ID = USR_ID;
    }

    public String getUSR_SES_ID() {
        return USR_SES_ID;
    }

    public void setUSR_SES_ID(String USR_SES_ID) {
        this.USR_SES_ID = USR_SES_ID;
    }

    public String getUSR_LOGIN() {
        return USR_LOGIN;
    }

    public void setUSR_LOGIN(String USR_LOGIN) {
        this.USR_LOGIN = USR_LOGIN;
    }

    public String getUSR_LOGIN_LOWERED() {
        return USR_LOGIN_LOWERED;
    }

    public void setUSR_LOGIN_LOWERED(String USR_LOGIN_LOWERED) {
        this.USR_LOGIN_LOWERED = USR_LOGIN_LOWERED;
    }

    public String getUSR_NAME() {
        return USR_NAME;
    }

    public void setUSR_NAME(String USR_NAME) {
        this.USR_NAME = USR_NAME;
    }

    public String getUSR_PASSWORD() {
        return USR_PASSWORD;
    }

    public void setUSR_PASSWORD(String USR_PASSWORD) {
        this.USR_PASSWORD = USR_PASSWORD;
    }

    public String getUSR_FK_ROLE() {
        return USR_FK_ROLE;
    }

    public void setUSR_FK_ROLE(String USR_FK_ROLE) {
        this.USR_FK_ROLE = USR_FK_ROLE;
    }

    public String getUSR_FK_UNIT() {
        return USR_FK_UNIT;
    }

    public void setUSR_FK_UNIT(String USR_FK_UNIT) {
        this.USR_FK_UNIT = USR_FK_UNIT;
    }

    public String getUSR_FK_BRANCH() {
        return USR_FK_BRANCH;
    }

    public void setUSR_FK_BRANCH(String USR_FK_BRANCH) {
        this.USR_FK_BRANCH = USR_FK_BRANCH;
    }

    public String getUSR_FK_AREA() {
        return USR_FK_AREA;
    }

    public void setUSR_FK_AREA(String USR_FK_AREA) {
        this.USR_FK_AREA = USR_FK_AREA;
    }

    public String getUSR_FK_PORT() {
        return USR_FK_PORT;
    }

    public void setUSR_FK_PORT(String USR_FK_PORT) {
        this.USR_FK_PORT = USR_FK_PORT;
    }

    /**
     * Puts all twelve columns, null fields included. An insert therefore writes NULL for any field
     * that was never set, and an update overwrites every column with the object's current values,
     * not only the ones that changed.
     */
    private ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("USR_ID",USR_ID);
        contentValues.put("USR_SES_ID",USR_SES_ID);
        contentValues.put("USR_LOGIN",USR_LOGIN);
        contentValues.put("USR_LOGIN_LOWERED",USR_LOGIN_LOWERED);
        contentValues.put("USR_NAME",USR_NAME);
        contentValues.put("USR_PASSWORD",USR_PASSWORD);
        contentValues.put("USR_FK_ROLE",USR_FK_ROLE);
        contentValues.put("USR_FK_UNIT",USR_FK_UNIT);
        contentValues.put("USR_FK_BRANCH",USR_FK_BRANCH);
        contentValues.put("USR_FK_AREA",USR_FK_AREA);
        contentValues.put("USR_FK_PORT",USR_FK_PORT);
        contentValues.put("USR_FK_CYD",USR_FK_CYD);
        return contentValues;
    }

    /**
     * Returns the new row ID from SQLiteDatabase.insert, or -1 if the insert fails, for example on
     * a constraint violation. A failed insert does not throw.
     */
    public long addToDB(SQLiteDatabase db) {
        long res = db.insert(tableName, null, getContentValues());
        return res;
    }

    /**
     * Rewrites every column of the rows whose USR_ID equals this object's and returns how many
     * rows changed. It returns 0 when no row matches, and it never inserts a missing row.
     */
    public long updateFromDB(SQLiteDatabase db) {
        long res = db.update(tableName, getContentValues(),"USR_ID = ?",new String[]{USR_ID});
        return res;
    }

    /**
     * Returns the number of rows removed, 0 if no row has this USR_ID.
     */
    public long deleteFromDB(SQLiteDatabase db) {
        long res = db.delete(tableName,"USR_ID = ?",new String[]{USR_ID});
        return res;
    }

    /**
     * Reads the whole table with no filter and no ORDER BY, so the list follows whatever order
     * SQLite returns. An empty table gives an empty list, not null.
     */
    public static List<UserTable> getListFromDB(SQLiteDatabase db){
        List<UserTable> userList = new ArrayList<UserTable>();
        String selectQuery = "SELECT  * FROM " + tableName;
        Log.d(tableName, selectQuery);

        Cursor c = db.rawQuery(selectQuery, null);
        // moveToFirst is false for a zero-row cursor, so the do/while body runs only when at least
        // one row exists; each moveToNext then advances until it passes the last row.
        if (c.moveToFirst()) {
            do {
                UserTable user = new UserTable();
                // Columns are found by name for each row, so their position in the table does not
                // matter; getColumnIndex returns -1 for a name missing from the result.
                user.setUSR_FK_AREA(c.getString(c.getColumnIndex("USR_FK_AREA")));
                user.setUSR_FK_BRANCH(c.getString(c.getColumnIndex("USR_FK_BRANCH")));
                user.setUSR_FK_CYD(c.getString(c.getColumnIndex("USR_FK_CYD")));
                user.setUSR_FK_PORT(c.getString(c.getColumnIndex("USR_FK_PORT")));
                user.setUSR_FK_ROLE(c.getString(c.getColumnIndex("USR_FK_ROLE")));
                user.setUSR_FK_UNIT(c.getString(c.getColumnIndex("USR_FK_UNIT")));
                user.setUSR_ID(c.getString(c.getColumnIndex("USR_ID")));
                user.setUSR_LOGIN(c.getString(c.getColumnIndex("USR_LOGIN")));
                user.setUSR_LOGIN_LOWERED(c.getString(c.getColumnIndex("USR_LOGIN_LOWERED")));
                user.setUSR_NAME(c.getString(c.getColumnIndex("USR_NAME")));
                user.setUSR_PASSWORD(c.getString(c.getColumnIndex("USR_PASSWORD")));
                user.setUSR_SES_ID(c.getString(c.getColumnIndex("USR_SES_ID")));
                userList.add(user);
            } while (c.moveToNext());
        }
        // Closed after the loop, once every row has been copied into its object, because the
        // objects keep no link to the cursor.
        c.close();
        return userList;
    }

    /**
     * Looks up one user by login and password, comparing both against the stored USR_LOGIN and
     * USR_PASSWORD values exactly as passed. No transformation is applied to either value here.
     * Returns null when no row matches, so callers must check for null before using the result.
     */
    public static UserTable getFromUsernameAndPassword(SQLiteDatabase db, String username, String password){
        UserTable user = null;

        // Bound parameters keep the credentials out of the SQL text and the log
        String selectQuery = "SELECT  * FROM " + tableName + " WHERE USR_LOGIN = ? " +
                             "AND USR_PASSWORD = ?";
        Log.d(tableName, selectQuery);

        // String.valueOf turns a null argument into the four-character text "null". A null
        // username or password therefore matches only a row that stores that literal text.
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(username), String.valueOf(password)});
        // Only the first matching row is read; if several rows share the same login and password,
        // the rest are ignored.
        if (c.moveToFirst()) {
            user = new UserTable();
            user.setUSR_FK_AREA(c.getString(c.getColumnIndex("USR_FK_AREA")));
            user.setUSR_FK_BRANCH(c.getString(c.getColumnIndex("USR_FK_BRANCH")));
            user.setUSR_FK_CYD(c.getString(c.getColumnIndex("USR_FK_CYD")));
            user.setUSR_FK_PORT(c.getString(c.getColumnIndex("USR_FK_PORT")));
            user.setUSR_FK_ROLE(c.getString(c.getColumnIndex("USR_FK_ROLE")));
            user.setUSR_FK_UNIT(c.getString(c.getColumnIndex("USR_FK_UNIT")));
            user.setUSR_ID(c.getString(c.getColumnIndex("USR_ID")));
            user.setUSR_LOGIN(c.getString(c.getColumnIndex("USR_LOGIN")));
            user.setUSR_LOGIN_LOWERED(c.getString(c.getColumnIndex("USR_LOGIN_LOWERED")));
            user.setUSR_NAME(c.getString(c.getColumnIndex("USR_NAME")));
            user.setUSR_PASSWORD(c.getString(c.getColumnIndex("USR_PASSWORD")));
            user.setUSR_SES_ID(c.getString(c.getColumnIndex("USR_SES_ID")));
            // The cursor is closed in both branches before the method returns.
            c.close();
        } else {
            c.close();
        }

        return user;
    }

}

/*
 * Gathers locally stored records for one upload. Six SQL texts kept as string resources get the
 * user, session and current time filled in, then each one is run. The rows come back as one JSON
 * object holding one array per query. getArrayData turns any query result into an array of row
 * objects.
 */
package allerix.accuratetallyoffline.helper.database.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import allerix.accuratetallyoffline.R;
import allerix.accuratetallyoffline.helper.DateTimeHelper;

public class SyncTable {

    /**
     * user and session must be non-null, because escapeLiteral calls replace on them. The datetime
     * is taken once, before the substitutions, so all six queries see the same value.
     */
    public static JSONObject getData(SQLiteDatabase db, Context context, String session, String user){
        // Get SQL templates
        String SQL_TALLY_LOADING = context.getString(R.string.SQL_UPLOAD_TALLYLOADING);
        String SQL_TALLY_DISCHARGE = context.getString(R.string.SQL_UPLOAD_DISCHARGE);
        String SQL_TALLY_TRANSHIPMENT = context.getString(R.string.SQL_UPLOAD_TRANSHIPMENT);
        String SQL_SHIFTING = context.getString(R.string.SQL_UPLOAD_SHIFTING);
        String SQL_CANCEL_LOADING = context.getString(R.string.SQL_UPLOAD_CANCEL_LOADING);
        String SQL_LANDED_LIST = context.getString(R.string.SQL_UPLOAD_LANDED_LIST);
        // Set SQL Query
        String datetime = DateTimeHelper.getCurrentDateTime();
        // Single quotes are doubled so a value placed inside a single-quoted SQL literal stays one
        // literal; for example, a'b becomes a''b.
        user = escapeLiteral(user);
        session = escapeLiteral(session);
        // String.replace swaps every occurrence of each placeholder, and a template that lacks a
        // placeholder is left unchanged by that call.
        SQL_TALLY_LOADING = SQL_TALLY_LOADING.replace("{USER}", user)
                .replace("{SESSION}", session)
                .replace("{DATETIME}", datetime);
        SQL_TALLY_DISCHARGE = SQL_TALLY_DISCHARGE.replace("{USER}", user)
                .replace("{SESSION}", session)
                .replace("{DATETIME}", datetime);
        SQL_TALLY_TRANSHIPMENT = SQL_TALLY_TRANSHIPMENT.replace("{USER}", user)
                .replace("{SESSION}", session)
                .replace("{DATETIME}", datetime);
        SQL_SHIFTING = SQL_SHIFTING.replace("{USER}", user)
                .replace("{SESSION}", session)
                .replace("{DATETIME}", datetime);
        SQL_CANCEL_LOADING = SQL_CANCEL_LOADING.replace("{USER}", user)
                .replace("{SESSION}", session)
                .replace("{DATETIME}", datetime);
        SQL_LANDED_LIST = SQL_LANDED_LIST.replace("{USER}", user)
                .replace("{SESSION}", session)
                .replace("{DATETIME}", datetime);
        // Start Get Data
        JSONArray arrayTallyLoading = getArrayData(
                db, SQL_TALLY_LOADING);
        JSONArray arrayTallyDischarge = getArrayData(
                db, SQL_TALLY_DISCHARGE);
        JSONArray arrayTallyTranshipment = getArrayData(
                db, SQL_TALLY_TRANSHIPMENT);
        JSONArray arrayShifting = getArrayData(
                db, SQL_SHIFTING);
        JSONArray arrayCancelLoading = getArrayData(
                db, SQL_CANCEL_LOADING);
        JSONArray arrayLandedList = getArrayData(
                db, SQL_LANDED_LIST);
        // Start Form Data
        JSONObject result = new JSONObject();
        // If a put fails, the exception is printed, the keys after the failing one are not added,
        // and the partly filled object is still returned.
        try {
            result.put("TALLYLOADING", arrayTallyLoading);
            result.put("TALLYDISCHARGE", arrayTallyDischarge);
            result.put("TALLYTRANSHIPMENT", arrayTallyTranshipment);
            result.put("SHIFTING", arrayShifting);
            result.put("CANCELLOADING", arrayCancelLoading);
            result.put("LANDEDLIST", arrayLandedList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Get Result
        return result;
    }

    private static String escapeLiteral(String value){
        return value.replace("'", "''");
    }

    /**
     * Runs selectQuery with no bound arguments, so the query must not contain ? placeholders. Each
     * row becomes an object keyed by column name, with every value read as a string. When a column
     * name repeats, the later column's value wins. A NULL value is read as null, and org.json
     * removes a key that is put with null, so that key is left out. An empty result gives an empty
     * array.
     */
    public static JSONArray getArrayData(SQLiteDatabase db, String selectQuery){
        JSONArray result = new JSONArray();
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                // Create JSON Object
                JSONObject obj = new JSONObject();
                int colCount = c.getColumnCount();
                for(int i=0 ; i<colCount ; i++){
                    String colName = c.getColumnName(i);
                    try {
                        obj.put(colName, c.getString(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                result.put(obj);
            } while (c.moveToNext());
        }
        c.close();
        return result;
    }

}

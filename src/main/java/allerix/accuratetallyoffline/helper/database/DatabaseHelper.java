/*
 * Opens the local SQLite database "ATO" and builds its schema from SQL held in string resources.
 * It creates ten tables on first use and drops and recreates all of them whenever DATABASE_VERSION
 * changes. It also closes the handle on request and can copy the raw database file to external
 * storage. Because the constructor opens a writable database straight away, onCreate or onUpgrade
 * runs during construction instead of at the first query.
 */
package allerix.accuratetallyoffline.helper.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

import allerix.accuratetallyoffline.R;

public class DatabaseHelper extends SQLiteOpenHelper {
    // Logcat tag

    private static final String LOG = "DatabaseHelper";
    private Context _context;

    // Database Version
    private static final int DATABASE_VERSION = 8;

    // Database Name
    private static final String DATABASE_NAME = "ATO";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        _context = context;
        // Forces creation or upgrade now, so schema errors surface when the helper is constructed.
        this.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each statement comes from a string resource, so changing the schema means editing those
        // resources and raising DATABASE_VERSION.
        db.execSQL(_context.getString(R.string.SQL_CREATE_ATO_LOG_LOGIN));
        db.execSQL(_context.getString(R.string.SQL_CREATE_ATO_SYS_REFERENSI));
        db.execSQL(_context.getString(R.string.SQL_CREATE_ATO_SYS_SESSION));
        db.execSQL(_context.getString(R.string.SQL_CREATE_ATO_SYS_USER));
        db.execSQL(_context.getString(R.string.SQL_CREATE_ATO_SYS_VESSEL_CELL));
        db.execSQL(_context.getString(R.string.SQL_CREATE_ATO_SYS_VOYAGE_BERTHING));
        db.execSQL(_context.getString(R.string.SQL_CREATE_ATO_TR_LIST_DISCHARGE));
        db.execSQL(_context.getString(R.string.SQL_CREATE_ATO_TR_LIST_LOADING));
        db.execSQL(_context.getString(R.string.SQL_CREATE_ATO_TR_LIST_TRANSHIPMENT));
        db.execSQL(_context.getString(R.string.SQL_CREATE_ATO_TR_LOG_SHIFTING));


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        try {

            // Any version change, up or down from 8, goes through this path, which discards all
            // local rows before recreating the empty tables.
            db.execSQL(_context.getString(R.string.SQL_DELETE_ATO_LOG_LOGIN));
            db.execSQL(_context.getString(R.string.SQL_DELETE_ATO_SYS_REFERENSI));
            db.execSQL(_context.getString(R.string.SQL_DELETE_ATO_SYS_SESSION));
            db.execSQL(_context.getString(R.string.SQL_DELETE_ATO_SYS_USER));
            db.execSQL(_context.getString(R.string.SQL_DELETE_ATO_SYS_VESSEL_CELL));
            db.execSQL(_context.getString(R.string.SQL_DELETE_ATO_SYS_VOYAGE_BERTHING));
            db.execSQL(_context.getString(R.string.SQL_DELETE_ATO_TR_LIST_DISCHARGE));
            db.execSQL(_context.getString(R.string.SQL_DELETE_ATO_TR_LIST_LOADING));
            db.execSQL(_context.getString(R.string.SQL_DELETE_ATO_TR_LIST_TRANSHIPMENT));
            db.execSQL(_context.getString(R.string.SQL_DELETE_ATO_TR_LOG_SHIFTING));

            onCreate(db);

        } catch (SQLiteException ex) {
            // Catching here lets the open complete: statements after the failing one are skipped,
            // and the helper still treats the database as being at the new version.
            Log.e("DB", ex.getMessage());
        }
    }

    public void closeDB() {

        // getReadableDatabase opens the database if it is not already open, so this returns the
        // same handle before closing it.
        SQLiteDatabase db = this.getReadableDatabase();

        if (db != null && db.isOpen())

            db.close();
    }

    public void backup(){
        try
        {
            File sd = Environment.getExternalStorageDirectory();

            // Nothing is copied unless external storage is writable and the database file exists
            // at that fixed path. The copy overwrites any earlier "ATO.db" at the storage root.
            if (sd.canWrite()) {
                String  currentDBPath= "/data/data/allerix.accuratetallyoffline/databases/ATO";
                String backupDBPath  = "ATO.db";
                File currentDB = new File(currentDBPath);
                File backupDB = new File(sd, backupDBPath);

                if (currentDB.exists()) {
                    FileChannel src = new FileInputStream(currentDB).getChannel();
                    FileChannel dst = new FileOutputStream(backupDB).getChannel();
                    // Copies the bytes from position 0 up to the source's current size. Any
                    // exception on the way is caught, so callers get no signal of success or
                    // failure.
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                }
            }
        } catch (Exception e) {

        }
    }
}

/*
 * Ships a prebuilt SQLite database as an app asset and serves it to the rest of the app. On first
 * use, getInstance builds one shared helper on the application context. It then calls
 * createDatabase, which copies the asset into the app's database path when no readable file is
 * there yet. After that it calls openDatabase to keep a read-only handle. onCreate and onUpgrade
 * do nothing because the schema and data arrive with the copied file.
 */
package com.dalnedor.SpecificReliefAct.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static String dbPath="/data/data/com.dalnedor.SpecificReliefAct/databases/";
    private static String dbName = "sra_dalnedor";
    private static DatabaseHelper instance=null;
    private final Context context;
    private SQLiteDatabase database;

    public DatabaseHelper(Context context){
        // Version 1 is passed, so onUpgrade runs only if this number is raised.
        super(context, dbName, null, 1);
        this.context=context;
    }

    /**
     * Existence is tested by trying to open the file read-only; any SQLiteException, such as a
     * missing or unreadable file, counts as absent.
     */
    private boolean isDatabaseExists()
    {
        SQLiteDatabase checkDB = null;
        try{
            String myPath = context.getDatabasePath(dbName).getPath();
            checkDB = SQLiteDatabase.openDatabase(myPath, null,
                    SQLiteDatabase.OPEN_READONLY);
        }catch(SQLiteException e){
            Log.e("err","db opening error > "+ e.toString());
        }
        if(checkDB != null){
            checkDB.close();
        }
        return checkDB != null;
    }


    public static DatabaseHelper getInstance(Context context) {
        // The application context is stored so the shared instance does not hold on to an
        // activity.
        if (instance == null) { instance = new DatabaseHelper(context.getApplicationContext());
                try {
                    instance.createDatabase();
                    instance.openDatabase();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("db","unable to create/open");
                }
            }
            return instance;
    }

    public void copyDatabase() throws IOException {
        // The asset is copied byte for byte in 1 KB chunks, replacing whatever file sits at the
        // database path.
        InputStream databaseInputStream =  context.getAssets().open(dbName);
        String outputFileName = context.getDatabasePath(dbName).getPath();
        OutputStream dbOutputStream = new FileOutputStream(outputFileName);

        byte[] buffer = new byte[1024];
        int length;
        while ((length = databaseInputStream.read(buffer)) >0){
            dbOutputStream.write(buffer, 0, length);
        }

        dbOutputStream.flush();
        dbOutputStream.close();
        databaseInputStream.close();
    }

    /**
     * Creates a empty database on the system and rewrites it with your own database.
     **/
    public void createDatabase() throws IOException
    {
        // The copy happens only when the probe fails, so an existing on-device file is never
        // replaced on later launches.
        if(!isDatabaseExists()){
            //By calling this method and empty database will be created into the default system path
            //of your application, so we are going to be able to overwrite that database with our database.
         getReadableDatabase();
            try {
                copyDatabase();
            } catch (IOException e) {
                // A copy failure becomes an unchecked Error, which the IOException catch in
                // getInstance does not intercept.
                throw new Error("Error copying database");
            }
        }
    }

    @Override
    public synchronized void close() {
        // The separate read-only handle from openDatabase is closed before the helper's own
        // connections.
        if (database != null) { database.close(); }
        super.close();
    }

    public void openDatabase(){
        String myPath = context.getDatabasePath(dbName).getPath();
        database = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    //the schema comes from the bundled asset copy
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    //the schema comes from the bundled asset copy
    }

    @Override
    public void onOpen(final SQLiteDatabase db) {
        super.onOpen(db);
        // Keeps every connection the helper opens in rollback-journal mode instead of write-ahead
        // logging.
        db.disableWriteAheadLogging();
    }

}

/*
 * Login screen that chooses between online and offline authentication. Pressing login first checks
 * for an unsynced offline session. Without one, the credentials go to the UserAsync client with
 * request code 1, and the answer arrives through OnSuccess or OnError, which this activity
 * implements as the IRestClientCallback. With one, the credentials are matched against the locally
 * saved user table. Either successful path stores ISLOGIN, USERNAME, NAME, PORT and CYD through
 * DataConfig before starting the next screen, while the options menu edits the SERVER setting and
 * shows the pending session, and back marks its last log CLOSED.
 */
package allerix.accuratetallyoffline;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONException;
import org.json.JSONObject;

import allerix.accuratetallyoffline.helper.DataConfig;
import allerix.accuratetallyoffline.helper.DateTimeHelper;
import allerix.accuratetallyoffline.helper.async.IRestClientCallback;
import allerix.accuratetallyoffline.helper.async.modul.UserAsync;
import allerix.accuratetallyoffline.helper.database.DatabaseHelper;
import allerix.accuratetallyoffline.helper.database.model.LogTable;
import allerix.accuratetallyoffline.helper.database.model.ReferensiTable;
import allerix.accuratetallyoffline.helper.database.model.SessionTable;
import allerix.accuratetallyoffline.helper.database.model.UserTable;

/**
 * Serves as its own callback for UserAsync, so login results come back into OnSuccess and OnError
 * of this same instance.
 */
public class MainActivity extends AppCompatActivity implements IRestClientCallback{

    UserAsync userAsyncClient;
    EditText etUsername;
    EditText etPassword;
    /**
     * Helper kept for the activity's lifetime and used by the info menu and onBackPressed; the
     * login click handler creates and closes its own helpers instead.
     */
    DatabaseHelper databaseHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The current time from DateTimeHelper is only written to the debug log.
        String time = DateTimeHelper.getCurrentDateTime();
        Log.d("TIME",time);

        etUsername = (EditText)findViewById(R.id.etUsername);
        etPassword = (EditText)findViewById(R.id.etPassword);
        // Constructed with this activity as callback; Login on it is called only when no offline
        // session is pending.
        userAsyncClient = new UserAsync(this);
        databaseHelper = new DatabaseHelper(this);

        Button btnLogin = (Button)findViewById(R.id.btnLogin);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Check apakah ada offline session yang belum di sync
                DatabaseHelper databaseHelper = new DatabaseHelper(MainActivity.this);
                // A null result is taken to mean no unsynced session exists; the helper is closed
                // as soon as the lookup is done.
                SessionTable offlineSession = SessionTable.getUnsyncData(databaseHelper.getReadableDatabase());
                databaseHelper.close();
                boolean IsOfflineSessionExsist = false;
                if(offlineSession != null)
                    IsOfflineSessionExsist = true;
                // No pending session, so the server authenticates, and the outcome is handled
                // asynchronously in OnSuccess or OnError rather than here.
                if(false == IsOfflineSessionExsist) {

                    // Request code 1 is handed back in the callbacks, which do not check it.
                    userAsyncClient.Login(1
                            , etUsername.getText().toString()
                            , etPassword.getText().toString());
                }
                else
                {
                    //Check apakah username dan password ada di dalam table user (data terakhir sync yg disimpan di table user)
                    DatabaseHelper db = new DatabaseHelper(getApplicationContext());
                    // While an offline session is pending, only a user stored at the last sync can
                    // log in; a null result means this username and password pair was not found.
                    UserTable userTable
                            = UserTable.getFromUsernameAndPassword(db.getReadableDatabase(),etUsername.getText().toString()
                            , etPassword.getText().toString());
                    UserTable.getListFromDB(db.getReadableDatabase());
                    db.close();
                    if(userTable == null)
                    {
                       // The dialog's OK handler does nothing, so the user stays on the login
                       // screen to try again.
                       new AlertDialog.Builder(MainActivity.this).setTitle("Accurates Tally Offline")
                                .setMessage("Offline session is exist and username or password not registered in current session!")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                }).show();
                    }else
                    {
                        // Same five keys as the online path in OnSuccess, but filled from the
                        // locally stored user row.
                        DataConfig.SetString(getApplicationContext(),"ISLOGIN", "1");
                        DataConfig.SetString(getApplicationContext(),"USERNAME", userTable.getUSR_LOGIN());
                        DataConfig.SetString(getApplicationContext(),"NAME", userTable.getUSR_NAME());
                        DataConfig.SetString(getApplicationContext(),"PORT", userTable.getUSR_FK_PORT());
                        DataConfig.SetString(getApplicationContext(),"CYD", userTable.getUSR_FK_CYD());

                        // The fields are cleared so the credentials are not still on screen when
                        // the user comes back here.
                        etUsername.setText("");
                        etPassword.setText("");

                        Toast.makeText(getApplicationContext(),"Login Success!",Toast.LENGTH_LONG).show();
                        // A pending session leads straight to OfflineSectionActivity, skipping
                        // session creation.
                        startActivity(new Intent(MainActivity.this, OfflineSectionActivity.class));

                    }



                }
            }
        });
        Button btnCancel = (Button)findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only this activity.
                finish();
            }
        });

        //Tampilkan icon dan nomor versi aplikasi
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        // If the package lookup fails, the title keeps its default and the stack trace is printed.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            String version = pInfo.versionName;
            this.setTitle("Adro ATO v" + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnSuccess(final int requestCode,Object data) {
        // The response must be a JSONObject with an object under d holding IsSuccess and
        // ErrorMessage. ErrorMessage is read before the branch, so it must be present even on
        // success. Any failure here, including data of another type, ends in the login-failed
        // toast.
        try {
            final JSONObject jsonObject = (JSONObject) data;
            final JSONObject resultObj = jsonObject.getJSONObject("d");
            boolean isSuccess = resultObj.getBoolean("IsSuccess");
            String errorMessage = resultObj.getString("ErrorMessage");

            if(isSuccess)
            {
                Toast.makeText(getApplicationContext(),"Login Success!",Toast.LENGTH_SHORT).show();

                // A successful online login stores nothing yet; DataConfig is written only if the
                // user confirms creating a new session, and No leaves everything unchanged.
                new AlertDialog.Builder(this)
                        .setTitle("Accurates Tally Offline")
                        .setMessage("Offline session not exist. Do you want to create a new offline session ? ")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                try {
                                    // Value must hold LoginName, Name, PortCode and LocationCode;
                                    // if any is missing the JSONException is only printed and no
                                    // setting is written, because every SetString call comes after
                                    // all four reads.
                                    JSONObject value = resultObj.getJSONObject("Value");
                                    String username = value.getString("LoginName");
                                    String name = value.getString("Name");
                                    String port = value.getString("PortCode");
                                    String cyd = value.getString("LocationCode");

                                    DataConfig.SetString(getApplicationContext(),"ISLOGIN", "1");
                                    DataConfig.SetString(getApplicationContext(),"USERNAME", username);
                                    DataConfig.SetString(getApplicationContext(),"NAME", name);
                                    DataConfig.SetString(getApplicationContext(),"PORT", port);
                                    DataConfig.SetString(getApplicationContext(),"CYD", cyd);

                                    etUsername.setText("");
                                    etPassword.setText("");

                                    // After an online login the next screen is
                                    // CreateSessionActivity, since no offline session exists yet.
                                    startActivity(new Intent(MainActivity.this, CreateSessionActivity.class));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        }).show();


            }else
                Toast.makeText(getApplicationContext(), "Login failed. Error : "+errorMessage,Toast.LENGTH_SHORT).show();
        }
        catch (Exception ex)
        {
            Toast.makeText(getApplicationContext(), "Login failed. Error : "+ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void OnError(int requestCode, String error) {
        // Client or network errors show the message as a short toast, and the screen stays open
        // for another try.
        Toast.makeText(getApplicationContext(), "Login failed. Error : "+error,Toast.LENGTH_SHORT).show();
    }

    @Override
    public Activity GetActivity() {
        // Lets the async client reach this activity.
        return this;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_mainactivity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Server setting: the dialog shows the example URL as a hint and prefills the currently
        // stored SERVER value.
        if(item.getItemId() == R.id.setting)
        {
            new MaterialDialog.Builder(this)
                    .title("Accurate Tally Offline")
                    .content("Input Accurate Server (Port is opsional)")
                    .inputType(InputType.TYPE_CLASS_TEXT)
                    .input("http://192.168.0.1:80"
                            , DataConfig.GetString(MainActivity.this,"SERVER")
                            , new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog dialog, CharSequence input) {
                            // Stored exactly as typed, with no check of its format; the prompt
                            // marks the port as optional.
                            DataConfig.SetString(MainActivity.this,"SERVER", input.toString());

                            DatabaseHelper databaseHelper = new DatabaseHelper(MainActivity.this);
                            // A database backup is taken each time the server setting is
                            // confirmed.
                            databaseHelper.backup();

                        }
                    }).show();
        }else if(item.getItemId() == R.id.info)
        {
            // Reads through the activity-wide helper, which stays open afterwards.
            SessionTable offlineSession = SessionTable.getUnsyncData(databaseHelper.getReadableDatabase());
            if(offlineSession != null) {

                MaterialDialog dialog = new MaterialDialog.Builder(this)
                        .title("Info Offline Session")
                        .customView(R.layout.dialog_info_sync, true)
                        .positiveText("OK")
                        .negativeText("Cancel")
                        .show();

                View customView = dialog.getCustomView();

                EditText etPort = (EditText)customView.findViewById(R.id.etPort);
                EditText etContainerYard = (EditText)customView.findViewById(R.id.etContainerYard);
                EditText etVessel = (EditText)customView.findViewById(R.id.etVessel);
                EditText etVoyageDischarge = (EditText)customView.findViewById(R.id.etVoyageDischarge);
                EditText etVoyageLoad = (EditText)customView.findViewById(R.id.etVoyageLoad);

                // Each reference row is looked up by session ID, reference type and the session's
                // key for that type, and its name is shown; the two voyage fields show the
                // session's stored values directly.
                ReferensiTable portInfo = ReferensiTable.getByIDandType(databaseHelper.getReadableDatabase(),offlineSession.getSES_ID(), "PORT", offlineSession.getSES_FK_PORT());
                ReferensiTable cydInfo = ReferensiTable.getByIDandType(databaseHelper.getReadableDatabase(),offlineSession.getSES_ID(), "CYD", offlineSession.getSES_FK_CYD());
                ReferensiTable vesselInfo = ReferensiTable.getByIDandType(databaseHelper.getReadableDatabase(),offlineSession.getSES_ID(), "VESSEL", offlineSession.getSES_FK_VESSEL());

                etPort.setText(portInfo.getREFF_NAME());
                etContainerYard.setText(cydInfo.getREFF_NAME());
                etVessel.setText(vesselInfo.getREFF_NAME());
                etVoyageDischarge.setText(offlineSession.getSES_FK_VOYAGE_DISCHARGE());
                etVoyageLoad.setText(offlineSession.getSES_FK_VOYAGE_LOAD());
            }
            else
            {
                MaterialDialog dialog = new MaterialDialog.Builder(this)
                        .title("Info Offline Session")
                        .content("Offline Session Not Exist")
                            .positiveText("OK")
                        .negativeText("Cancel")
                        .show();
            }

        }

        // Returns true for every item, including ones not handled above.
        return true;
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first; the status update below still runs afterwards on the
        // activity-wide helper.
        super.onBackPressed();

        //update status terakhir
        SessionTable offlineSession = SessionTable.getUnsyncData(databaseHelper.getReadableDatabase());
        if(offlineSession != null) {
            // Only the newest log of the unsynced session is touched, and only when such a session
            // exists.
            LogTable logTable = LogTable.getLastLog(databaseHelper.getReadableDatabase(), offlineSession.getSES_ID());
            // No work log has been started yet for a new session: nothing to mark.
            if(logTable != null) {
                logTable.setLOG_STATUS("CLOSED");
                // Writes the changed status back to the stored log row.
                logTable.updateFromDB(databaseHelper.getWritableDatabase());
            }

        }
    }
}

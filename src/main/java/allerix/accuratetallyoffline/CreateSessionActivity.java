/*
 * Builds an offline tally session on the device. It lists vessels from the server, looks up the
 * voyages for the chosen vessel, then downloads that vessel's reference, cell and container lists
 * and stores them in the local database under a new session ID. Every server call goes through a
 * UserAsync client, which reports back through OnSuccess or OnError with a request code: 1 for the
 * vessel list, 2 for the voyage lookup and 4 for the download. The fields vessel, voyageBongkar
 * and voyageMuat are set by the spinner and the voyage reply, and the download reads them later,
 * so a download only makes sense after a selection. The bulk insert runs on a worker thread and
 * reports its progress to a dialog through runOnUiThread.
 */
package allerix.accuratetallyoffline;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.toptoche.searchablespinnerlibrary.MyAdapter;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import allerix.accuratetallyoffline.helper.DataConfig;
import allerix.accuratetallyoffline.helper.DateTimeHelper;
import allerix.accuratetallyoffline.helper.async.IRestClientCallback;
import allerix.accuratetallyoffline.helper.async.modul.UserAsync;
import allerix.accuratetallyoffline.helper.database.DatabaseHelper;
import allerix.accuratetallyoffline.helper.database.model.DischargeTable;
import allerix.accuratetallyoffline.helper.database.model.LoadingTable;
import allerix.accuratetallyoffline.helper.database.model.ReferensiTable;
import allerix.accuratetallyoffline.helper.database.model.SessionTable;
import allerix.accuratetallyoffline.helper.database.model.TranshipmentTable;
import allerix.accuratetallyoffline.helper.database.model.UserTable;
import allerix.accuratetallyoffline.helper.database.model.VesselCellTable;
import allerix.accuratetallyoffline.helper.database.model.VoyageBerthingTable;

/**
 * The activity is its own REST callback. The request code passed with each UserAsync call selects
 * the branch taken in OnSuccess, so a new request type needs a new code there.
 */
public class CreateSessionActivity extends AppCompatActivity implements IRestClientCallback {

    Button btnCreate;
    SearchableSpinner spinnerVessel;
    /**
     * loadVessel replaces this adapter each time a vessel list arrives; the one built in onCreate
     * is empty.
     */
    MyAdapter<Object> vesselAdapater;
    MyAdapter<Object> voyageAdapter;
    /**
     * Holds the server VALUE codes in the same order as the spinner's display strings, so spinner
     * position i maps to vesselList.get(i). loadVessel swaps in a new list instead of clearing
     * this one.
     */
    ArrayList<String> vesselList = new ArrayList<>();
    /**
     * This field and the next show the voyage codes of the selected vessel. Each new selection
     * resets both to "-", and a successful voyage reply fills them.
     */
    EditText etVoyageLoad;
    EditText etVoyageDischarge;
    /**
     * Created in OnSuccess for request 4 before the worker thread starts. updateProgress writes
     * into it, so it must exist before loadDownload runs.
     */
    MaterialDialog progressDialog;

    /**
     * Code of the currently selected vessel. It stays empty until the spinner reports a selection,
     * and the create button refuses to download while it is empty. loadDownload also uses it as
     * the vessel key of every cell row and of the session row.
     */
    String vessel = "";
    /**
     * Discharge voyage from the last successful voyage lookup. It is cleared on every new
     * selection, so a failed or pending lookup leaves it empty when the download is sent.
     */
    String voyageBongkar = "";
    /**
     * Load voyage from the last successful voyage lookup. It follows the same reset rule as
     * voyageBongkar.
     */
    String voyageMuat = "";
    /**
     * Session ID taken from the download reply. Every row that loadDownload inserts is stamped
     * with it.
     */
    String sessionID = "";
    /**
     * Spinner position carried across activity recreation. loadVessel reapplies it once a list
     * arrives, because the restore can happen before the vessel list has loaded. It is 0 on a
     * fresh start.
     */
    int VESSEL_SELECTED = 0;

    /**
     * Sends every server request in this screen. It is built with this activity as the callback,
     * so replies come back to OnSuccess and OnError.
     */
    UserAsync userAsyncClient;

    /**
     * Wires the views and listeners, sends the first vessel-list request and sets the title. No
     * voyage or download request goes out until the user acts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_session);

        // The client must exist before the spinner listener or the button can fire, since both
        // call it.
        userAsyncClient = new UserAsync(this);

        spinnerVessel = (SearchableSpinner) findViewById(R.id.spinnerVessel);
        etVoyageLoad = (EditText)findViewById(R.id.etVoyageLoad);
        etVoyageDischarge = (EditText)findViewById(R.id.etVoyageDischarge);

        // The spinner starts with an empty adapter so it can be shown before the vessel list
        // arrives; loadVessel later replaces the adapter with a filled one.
        final ArrayList<String> itemList = new ArrayList<>();
        vesselAdapater = new MyAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, itemList.toArray());
        spinnerVessel.setAdapter(vesselAdapater);
        spinnerVessel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes vesselList because loadVessel fills that list in the same
                // order as the displayed items.
                vessel = vesselList.get(i);
                String port = DataConfig.GetString(getApplicationContext(), "PORT");
                String cyd = DataConfig.GetString(getApplicationContext(), "CYD");

                // Clears the previous vessel's voyages before the new lookup. If the lookup fails,
                // the fields show "-" and the session is created with empty voyage values, not
                // values left over from another vessel.
                etVoyageDischarge.setText("-");
                etVoyageLoad.setText("-");
                voyageBongkar = "";
                voyageMuat = "";

                // Request code 2 routes the reply to loadVoyage. The port and yard come from the
                // same DataConfig keys as the vessel-list request.
                userAsyncClient.Voyage(2, vessel, port, cyd);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Sets the title and button text of the searchable spinner's picker.
        spinnerVessel.setTitle("Select Vessel");
        spinnerVessel.setPositiveButton("OK");

        btnCreate = (Button)findViewById(R.id.btnCreate);
        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Port, yard and username are read from DataConfig on each click, so they reflect
                // whatever is stored at that moment.
                String port = DataConfig.GetString(getApplicationContext(), "PORT");
                String cyd = DataConfig.GetString(getApplicationContext(), "CYD");
                String username = DataConfig.GetString(getApplicationContext(), "USERNAME");

                // Only the vessel is checked. The voyages may still be empty if the lookup failed
                // or has not returned, and the download is sent with them as they are.
                if(vessel.equals(""))
                    Toast.makeText(CreateSessionActivity.this, "Vessel can't empty", Toast.LENGTH_LONG).show();
                else{
                    // If the package lookup throws, version stays "" and that empty value is still
                    // sent with the download.
                    String version = "";
                    try {
                        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        version = pInfo.versionName;
                        setTitle("Nordhaven ATO v" + version);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    // Request code 4. Its success reply opens the progress dialog and runs
                    // loadDownload on a worker thread, using the vessel and voyage values held in
                    // the fields at that time.
                    userAsyncClient.Download(4, vessel, port, cyd, voyageBongkar, voyageMuat, username, version);
                }
            }
        });

        // The first vessel-list request, code 1, filtered by the port and yard stored in
        // DataConfig. Its reply fills the spinner through loadVessel.
        String port = DataConfig.GetString(getApplicationContext(), "PORT");
        String cyd = DataConfig.GetString(getApplicationContext(), "CYD");
        userAsyncClient.Vessel(1, port, cyd);

        // Shows the launcher icon in the action bar next to the title.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);

        // Sets the title once at start-up; the create button's handler sets the same title again.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            setTitle("Nordhaven ATO v" + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the spinner position rather than the vessel code. The list is fetched again after
     * recreation, so the saved position picks the same vessel only if the server returns the
     * vessels in the same order.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("VESSEL_SELECTED", spinnerVessel.getSelectedItemPosition());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Android calls this after onCreate, while the vessel request sent there may still be
        // pending and the adapter still empty. Keeping the position in VESSEL_SELECTED lets
        // loadVessel apply it once the list arrives.
        VESSEL_SELECTED = savedInstanceState.getInt("VESSEL_SELECTED");
        spinnerVessel.setSelection(VESSEL_SELECTED);

        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Dispatches on the request code. Exceptions that loadVessel throws are caught by the outer
     * catch and shown as a toast. Code 3 is accepted and ignored, and any other code does nothing.
     */
    @Override
    public void OnSuccess(int requestCode, final Object data) {
        try {
            if(requestCode == 1){
                loadVessel(data);
            }else if(requestCode == 2){
                loadVoyage(data);
            }else if(requestCode == 3){

            }else if(requestCode == 4){

                // The dialog is built before the thread starts because updateProgress, called from
                // loadDownload, sets its content. The progress(true, 0) call makes it an
                // indeterminate spinner whose text shows the counts.
                progressDialog = new MaterialDialog.Builder(this)
                        .title("Create New Offline Session")
                        .content("Wait ...")
                        .progress(true, 0)
                        .show();

                // The bulk insert runs off the UI thread. The dialog stays up until loadDownload
                // either returns or throws.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            loadDownload(data);
                            progressDialog.dismiss();

                            // The success dialog is built on the UI thread. Its Finish button
                            // closes this activity.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    new AlertDialog.Builder(CreateSessionActivity.this)
                                            .setMessage("Click Finish To Login On Offline Mode")
                                            .setTitle("Offline session crated successfully!")
                                            .setPositiveButton("Finish", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    finish();
                                                }
                                            }).show();
                                }
                            });
                        }catch (final Exception ex){
                            // Any parse or insert failure inside loadDownload ends here. Rows
                            // inserted before the failure are not removed by this code, and
                            // SESSIONID in DataConfig keeps the new value.
                            progressDialog.dismiss();
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "Download data failed. Error : " + ex.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                }).start();
            }
        } catch (Exception ex) {
            // Covers failures raised synchronously while handling a reply, mainly from loadVessel.
            // Errors in the download thread are handled inside that thread.
            Toast.makeText(getApplicationContext(), "Load data failed. Error : " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Turns the download reply into local rows. It reads the "d" object, inserts each list in a
     * fixed order with the session ID, and writes the session row last. It is called only from the
     * worker thread started in OnSuccess.
     */
    void loadDownload(Object data) throws Exception {
        JSONObject jsonObject = ((JSONObject)data);
        JSONObject d = jsonObject.getJSONObject("d");

        // SESSIONID is saved to DataConfig before any list is read, so a reply that is missing a
        // list still leaves the new ID stored.
        sessionID = d.getString("SESSIONID");
        DataConfig.SetString(getApplicationContext(), "SESSIONID", sessionID);

        // All lists are fetched before any insert. org.json's getJSONArray throws when a key is
        // absent or is not an array, so a malformed reply fails before any database row is
        // written.
        JSONArray USER = d.getJSONArray("USER");
        JSONArray PORT = d.getJSONArray("PORT");
        JSONArray CYD = d.getJSONArray("CYD");
        JSONArray EQUIPMENT = d.getJSONArray("EQUIPMENT");
        JSONArray VESSEL = d.getJSONArray("VESSEL");
        JSONArray TYPE_SIZE = d.getJSONArray("TYPE_SIZE");
        JSONArray LOAD_STATUS = d.getJSONArray("LOAD_STATUS");
        JSONArray CONDITION = d.getJSONArray("CONDITION");
        JSONArray DAMAGE_LEVEL = d.getJSONArray("DAMAGE_LEVEL");
        JSONArray OPERATOR = d.getJSONArray("OPERATOR");
        JSONArray CELL_INHOLE_BAY = d.getJSONArray("CELL_INHOLE_BAY");
        JSONArray CELL_INHOLE_ROW = d.getJSONArray("CELL_INHOLE_ROW");
        JSONArray CELL_INHOLE_TIER = d.getJSONArray("CELL_INHOLE_TIER");
        JSONArray CELL_ONDECK_BAY = d.getJSONArray("CELL_ONDECK_BAY");
        JSONArray CELL_ONDECK_ROW = d.getJSONArray("CELL_ONDECK_ROW");
        JSONArray CELL_ONDECK_TIER = d.getJSONArray("CELL_ONDECK_TIER");
        JSONArray VOYAGE_BERTHING = d.getJSONArray("VOYAGE_BERTHING");
        JSONArray LOADING_LIST = d.getJSONArray("LOADING_LIST");
        JSONArray DISCHARGE_LIST = d.getJSONArray("DISCHARGE_LIST");
        JSONArray TRANSHIPMENT_LIST = d.getJSONArray("TRANSHIPMENT_LIST");
        String SETTING = d.getString("SETTING");

        // The local username becomes the creator and updater of the loading, discharge,
        // transhipment and session rows; none of those values come from the reply.
        String username = DataConfig.GetString(getApplicationContext(), "USERNAME");

        DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());

        // The progress text uses the loop index, so for a list of 5 rows the messages run 0/5,
        // 0/5, 1/5 … 4/5.
        updateProgress("Download data user " + 0 + "/" + USER.length() + " ...");
        for(int i = 0; i < USER.length(); i++){
            JSONObject c = USER.getJSONObject(i);

            UserTable userTable = new UserTable();
            userTable.setUSR_FK_AREA(c.getString("USR_AREA"));
            userTable.setUSR_FK_BRANCH(c.getString("USR_BRANCH_CODE"));
            userTable.setUSR_FK_CYD(c.getString("USR_CYD"));
            userTable.setUSR_FK_PORT(c.getString("USR_PORT"));
            userTable.setUSR_FK_ROLE(c.getString("USR_ROLE"));
            userTable.setUSR_FK_UNIT(c.getString("USR_UNIT_CODE"));
            userTable.setUSR_ID(c.getString("USR_ID"));
            userTable.setUSR_LOGIN(c.getString("USR_LOGIN"));
            // Stores a lowercased copy beside the login as sent, using the default locale; for
            // example "JDoe" is stored as "jdoe".
            userTable.setUSR_LOGIN_LOWERED(c.getString("USR_LOGIN").toLowerCase());
            userTable.setUSR_NAME(c.getString("USR_NAME"));
            userTable.setUSR_PASSWORD(c.getString("USR_PASSWORD"));
            // Ties the user row to this session, as every other insert below does.
            userTable.setUSR_SES_ID(sessionID);
            userTable.addToDB(databaseHelper.getWritableDatabase());
            updateProgress("Download data user " + i + "/" + USER.length() + " ...");
        }

        // Nine lists, from port through operator, are written to ReferensiTable in exactly the
        // same way. The REFF_TYPE value taken from each record is the only thing that tells them
        // apart in that table.
        updateProgress("Download data port " + 0 + "/" + PORT.length() + " ...");
        for(int i = 0; i < PORT.length(); i++){
            JSONObject c = PORT.getJSONObject(i);

            ReferensiTable referensiTable = new ReferensiTable();
            referensiTable.setREFF_TYPE(c.getString("REFF_TYPE"));
            referensiTable.setREFF_NAME(c.getString("REFF_NAME"));
            referensiTable.setREFF_CODE(c.getString("REFF_CODE"));
            referensiTable.setREFF_ID(c.getString("REFF_ID"));
            referensiTable.setREFF_SES_ID(sessionID);
            referensiTable.addToDB(databaseHelper.getWritableDatabase());
            updateProgress("Download data port " + i + "/" + PORT.length() + " ...");
        }

        updateProgress("Download data container yard " + 0 + "/" + CYD.length() + " ...");
        for(int i = 0; i < CYD.length(); i++){
            JSONObject c = CYD.getJSONObject(i);

            ReferensiTable referensiTable = new ReferensiTable();
            referensiTable.setREFF_TYPE(c.getString("REFF_TYPE"));
            referensiTable.setREFF_NAME(c.getString("REFF_NAME"));
            referensiTable.setREFF_CODE(c.getString("REFF_CODE"));
            referensiTable.setREFF_ID(c.getString("REFF_ID"));
            referensiTable.setREFF_SES_ID(sessionID);
            referensiTable.addToDB(databaseHelper.getWritableDatabase());
            updateProgress("Download data container yard " + i + "/" + CYD.length() + " ...");
        }

        updateProgress("Download data equipment " + 0 + "/" + EQUIPMENT.length() + " ...");
        for(int i = 0; i < EQUIPMENT.length(); i++){
            JSONObject c = EQUIPMENT.getJSONObject(i);

            ReferensiTable referensiTable = new ReferensiTable();
            referensiTable.setREFF_TYPE(c.getString("REFF_TYPE"));
            referensiTable.setREFF_NAME(c.getString("REFF_NAME"));
            referensiTable.setREFF_CODE(c.getString("REFF_CODE"));
            referensiTable.setREFF_ID(c.getString("REFF_ID"));
            referensiTable.setREFF_SES_ID(sessionID);
            referensiTable.addToDB(databaseHelper.getWritableDatabase());
            updateProgress("Download data equipment " + i + "/" + EQUIPMENT.length() + " ...");
        }

        // This is the vessel reference list as sent by the server. It is separate from the vessel
        // field, which holds the single vessel this session was created for.
        updateProgress("Download data vessel " + 0 + "/" + VESSEL.length() + " ...");
        for(int i = 0; i < VESSEL.length(); i++){
            JSONObject c = VESSEL.getJSONObject(i);

            ReferensiTable referensiTable = new ReferensiTable();
            referensiTable.setREFF_TYPE(c.getString("REFF_TYPE"));
            referensiTable.setREFF_NAME(c.getString("REFF_NAME"));
            referensiTable.setREFF_CODE(c.getString("REFF_CODE"));
            referensiTable.setREFF_ID(c.getString("REFF_ID"));
            referensiTable.setREFF_SES_ID(sessionID);
            referensiTable.addToDB(databaseHelper.getWritableDatabase());
            updateProgress("Download data vessel " + i + "/" + VESSEL.length() + " ...");
        }

        updateProgress("Download data type size " + 0 + "/" + TYPE_SIZE.length() + " ...");
        for(int i = 0; i < TYPE_SIZE.length(); i++){
            JSONObject c = TYPE_SIZE.getJSONObject(i);

            ReferensiTable referensiTable = new ReferensiTable();
            referensiTable.setREFF_TYPE(c.getString("REFF_TYPE"));
            referensiTable.setREFF_NAME(c.getString("REFF_NAME"));
            referensiTable.setREFF_CODE(c.getString("REFF_CODE"));
            referensiTable.setREFF_ID(c.getString("REFF_ID"));
            referensiTable.setREFF_SES_ID(sessionID);
            referensiTable.addToDB(databaseHelper.getWritableDatabase());
            updateProgress("Download data type size " + i + "/" + TYPE_SIZE.length() + " ...");
        }

        updateProgress("Download data load status " + 0 + "/" + LOAD_STATUS.length() + " ...");
        for(int i = 0; i < LOAD_STATUS.length(); i++){
            JSONObject c = LOAD_STATUS.getJSONObject(i);

            ReferensiTable referensiTable = new ReferensiTable();
            referensiTable.setREFF_TYPE(c.getString("REFF_TYPE"));
            referensiTable.setREFF_NAME(c.getString("REFF_NAME"));
            referensiTable.setREFF_CODE(c.getString("REFF_CODE"));
            referensiTable.setREFF_ID(c.getString("REFF_ID"));
            referensiTable.setREFF_SES_ID(sessionID);
            referensiTable.addToDB(databaseHelper.getWritableDatabase());
            updateProgress("Download data load status " + i + "/" + LOAD_STATUS.length() + " ...");
        }

        updateProgress("Download data condition " + 0 + "/" + CONDITION.length() + " ...");
        for(int i = 0; i < CONDITION.length(); i++){
            JSONObject c = CONDITION.getJSONObject(i);

            ReferensiTable referensiTable = new ReferensiTable();
            referensiTable.setREFF_TYPE(c.getString("REFF_TYPE"));
            referensiTable.setREFF_NAME(c.getString("REFF_NAME"));
            referensiTable.setREFF_CODE(c.getString("REFF_CODE"));
            referensiTable.setREFF_ID(c.getString("REFF_ID"));
            referensiTable.setREFF_SES_ID(sessionID);
            referensiTable.addToDB(databaseHelper.getWritableDatabase());
            updateProgress("Download data condition " + i + "/" + CONDITION.length() + " ...");
        }

        updateProgress("Download data damage level " + 0 + "/" + DAMAGE_LEVEL.length() + " ...");
        for(int i = 0; i < DAMAGE_LEVEL.length(); i++){
            JSONObject c = DAMAGE_LEVEL.getJSONObject(i);

            ReferensiTable referensiTable = new ReferensiTable();
            referensiTable.setREFF_TYPE(c.getString("REFF_TYPE"));
            referensiTable.setREFF_NAME(c.getString("REFF_NAME"));
            referensiTable.setREFF_CODE(c.getString("REFF_CODE"));
            referensiTable.setREFF_ID(c.getString("REFF_ID"));
            referensiTable.setREFF_SES_ID(sessionID);
            referensiTable.addToDB(databaseHelper.getWritableDatabase());
            updateProgress("Download data damage level " + i + "/" + DAMAGE_LEVEL.length() + " ...");
        }

        updateProgress("Download data operator " + 0 + "/" + OPERATOR.length() + " ...");
        for(int i = 0; i < OPERATOR.length(); i++){
            JSONObject c = OPERATOR.getJSONObject(i);

            ReferensiTable referensiTable = new ReferensiTable();
            referensiTable.setREFF_TYPE(c.getString("REFF_TYPE"));
            referensiTable.setREFF_NAME(c.getString("REFF_NAME"));
            referensiTable.setREFF_CODE(c.getString("REFF_CODE"));
            referensiTable.setREFF_ID(c.getString("REFF_ID"));
            referensiTable.setREFF_SES_ID(sessionID);
            referensiTable.addToDB(databaseHelper.getWritableDatabase());
            updateProgress("Download data operator " + i + "/" + OPERATOR.length() + " ...");
        }

        // Six cell lists, for in-hold and on-deck bay, row and tier, share the VesselCellTable
        // layout. Block and cell type come from each record, while the vessel key comes from the
        // selected vessel, not from the reply.
        updateProgress("Download data vessel cells inhole bay " + 0 + "/" + CELL_INHOLE_BAY.length() + " ...");
        for(int i = 0; i < CELL_INHOLE_BAY.length(); i++){
            JSONObject c = CELL_INHOLE_BAY.getJSONObject(i);

            VesselCellTable vesselCellTable = new VesselCellTable();
            vesselCellTable.setVSC_BLOCK_TYPE(c.getString("VSC_VESSEL_BLOCK_TYPE"));
            vesselCellTable.setVSC_CELL_TYPE(c.getString("VSC_VESSEL_CELL_TYPE"));
            vesselCellTable.setVSC_CELL_VALUE(c.getString("VSC_VESSEL_CELL_VALUE"));
            // The vessel field is read here on the worker thread, so these rows carry whatever
            // selection is current while the loop runs.
            vesselCellTable.setVSC_FK_VESSEL(vessel);
            vesselCellTable.setVSC_ID(c.getString("VSC_ID"));
            vesselCellTable.setVSC_SES_ID(sessionID);
            vesselCellTable.addToDB(databaseHelper.getWritableDatabase());
            updateProgress("Download data vessel cells inhole bay " + i + "/" + CELL_INHOLE_BAY.length() + " ...");
        }

        updateProgress("Download data vessel cells inhole row " + 0 + "/" + CELL_INHOLE_ROW.length() + " ...");
        for(int i = 0; i < CELL_INHOLE_ROW.length(); i++){
            JSONObject c = CELL_INHOLE_ROW.getJSONObject(i);

            VesselCellTable vesselCellTable = new VesselCellTable();
            vesselCellTable.setVSC_BLOCK_TYPE(c.getString("VSC_VESSEL_BLOCK_TYPE"));
            vesselCellTable.setVSC_CELL_TYPE(c.getString("VSC_VESSEL_CELL_TYPE"));
            vesselCellTable.setVSC_CELL_VALUE(c.getString("VSC_VESSEL_CELL_VALUE"));
            vesselCellTable.setVSC_FK_VESSEL(vessel);
            vesselCellTable.setVSC_ID(c.getString("VSC_ID"));
            vesselCellTable.setVSC_SES_ID(sessionID);
            vesselCellTable.addToDB(databaseHelper.getWritableDatabase());
            updateProgress("Download data vessel cells inhole row " + i + "/" + CELL_INHOLE_ROW.length() + " ...");
        }

        updateProgress("Download data vessel cells inhole tier " + 0 + "/" + CELL_INHOLE_TIER.length() + " ...");
        for(int i = 0; i < CELL_INHOLE_TIER.length(); i++){
            JSONObject c = CELL_INHOLE_TIER.getJSONObject(i);

            VesselCellTable vesselCellTable = new VesselCellTable();
            vesselCellTable.setVSC_BLOCK_TYPE(c.getString("VSC_VESSEL_BLOCK_TYPE"));
            vesselCellTable.setVSC_CELL_TYPE(c.getString("VSC_VESSEL_CELL_TYPE"));
            vesselCellTable.setVSC_CELL_VALUE(c.getString("VSC_VESSEL_CELL_VALUE"));
            vesselCellTable.setVSC_FK_VESSEL(vessel);
            vesselCellTable.setVSC_ID(c.getString("VSC_ID"));
            vesselCellTable.setVSC_SES_ID(sessionID);
            vesselCellTable.addToDB(databaseHelper.getWritableDatabase());
            updateProgress("Download data vessel cells inhole tier " + i + "/" + CELL_INHOLE_TIER.length() + " ...");
        }

        updateProgress("Download data vessel cells ondeck bay " + 0 + "/" + CELL_ONDECK_BAY.length() + " ...");
        for(int i = 0; i < CELL_ONDECK_BAY.length(); i++){
            JSONObject c = CELL_ONDECK_BAY.getJSONObject(i);

            VesselCellTable vesselCellTable = new VesselCellTable();
            vesselCellTable.setVSC_BLOCK_TYPE(c.getString("VSC_VESSEL_BLOCK_TYPE"));
            vesselCellTable.setVSC_CELL_TYPE(c.getString("VSC_VESSEL_CELL_TYPE"));
            vesselCellTable.setVSC_CELL_VALUE(c.getString("VSC_VESSEL_CELL_VALUE"));
            vesselCellTable.setVSC_FK_VESSEL(vessel);
            vesselCellTable.setVSC_ID(c.getString("VSC_ID"));
            vesselCellTable.setVSC_SES_ID(sessionID);
            vesselCellTable.addToDB(databaseHelper.getWritableDatabase());
            updateProgress("Download data vessel cells ondeck bay " + i + "/" + CELL_ONDECK_BAY.length() + " ...");
        }

        updateProgress("Download data vessel cells ondeck row " + 0 + "/" + CELL_ONDECK_ROW.length() + " ...");
        for(int i = 0; i < CELL_ONDECK_ROW.length(); i++){
            JSONObject c = CELL_ONDECK_ROW.getJSONObject(i);

            VesselCellTable vesselCellTable = new VesselCellTable();
            vesselCellTable.setVSC_BLOCK_TYPE(c.getString("VSC_VESSEL_BLOCK_TYPE"));
            vesselCellTable.setVSC_CELL_TYPE(c.getString("VSC_VESSEL_CELL_TYPE"));
            vesselCellTable.setVSC_CELL_VALUE(c.getString("VSC_VESSEL_CELL_VALUE"));
            vesselCellTable.setVSC_FK_VESSEL(vessel);
            vesselCellTable.setVSC_ID(c.getString("VSC_ID"));
            vesselCellTable.setVSC_SES_ID(sessionID);
            vesselCellTable.addToDB(databaseHelper.getWritableDatabase());
            updateProgress("Download data vessel cells ondeck row " + i + "/" + CELL_ONDECK_ROW.length() + " ...");
        }

        updateProgress("Download data vessel cells ondeck tier " + 0 + "/" + CELL_ONDECK_TIER.length() + " ...");
        for(int i = 0; i < CELL_ONDECK_TIER.length(); i++){
            JSONObject c = CELL_ONDECK_TIER.getJSONObject(i);

            VesselCellTable vesselCellTable = new VesselCellTable();
            vesselCellTable.setVSC_BLOCK_TYPE(c.getString("VSC_VESSEL_BLOCK_TYPE"));
            vesselCellTable.setVSC_CELL_TYPE(c.getString("VSC_VESSEL_CELL_TYPE"));
            vesselCellTable.setVSC_CELL_VALUE(c.getString("VSC_VESSEL_CELL_VALUE"));
            vesselCellTable.setVSC_FK_VESSEL(vessel);
            vesselCellTable.setVSC_ID(c.getString("VSC_ID"));
            vesselCellTable.setVSC_SES_ID(sessionID);
            vesselCellTable.addToDB(databaseHelper.getWritableDatabase());
            updateProgress("Download data vessel cells ondeck tier " + i + "/" + CELL_ONDECK_TIER.length() + " ...");
        }

        updateProgress("Download data voyage berthing ondeck tier " + 0 + "/" + VOYAGE_BERTHING.length() + " ...");
        for(int i = 0; i < VOYAGE_BERTHING.length(); i++){
            JSONObject c = VOYAGE_BERTHING.getJSONObject(i);

            // Each berthing row keeps its port, yard, berthing time and the voyage read from
            // VOB_VOYAGE_BONGKAR, plus the session ID.
            VoyageBerthingTable voyageBerthingTable = new VoyageBerthingTable();
            voyageBerthingTable.setVOB_BERTHING_TIME(c.getString("VOB_BERTHING_TIME"));
            voyageBerthingTable.setVOB_FK_CYD(c.getString("VOB_CYD"));
            voyageBerthingTable.setVOB_FK_PORT(c.getString("VOB_PORT"));
            voyageBerthingTable.setVOB_FK_VOYAGE_DISCHARGE(c.getString("VOB_VOYAGE_BONGKAR"));
            voyageBerthingTable.setVOB_ID(c.getString("VOB_ID"));
            voyageBerthingTable.setVOB_SES_ID(sessionID);
            voyageBerthingTable.addToDB(databaseHelper.getWritableDatabase());
            updateProgress("Download data voyage berthing " + i + "/" + VOYAGE_BERTHING.length() + " ...");
        }

        updateProgress("Download data loading list " + 0 + "/" + LOADING_LIST.length() + " ...");
        for(int i = 0; i < LOADING_LIST.length(); i++){
            JSONObject c = LOADING_LIST.getJSONObject(i);

            // Loading rows start with the loaded, manual and TL flags at 0. Creator, updater and
            // both timestamps are set locally; the rest of the fields are copied from the reply.
            LoadingTable loadingTable = new LoadingTable();
            loadingTable.setLLD_CREATE_BY(username);
            // getCurrentDateTime is called separately for the create and update times, so the two
            // values can differ if the clock moves between the calls.
            loadingTable.setLLD_CREATE_TIME(DateTimeHelper.getCurrentDateTime());
            loadingTable.setLLD_CROLOG_CRO_CTR_NUMBER(c.getString("LLD_CROLOG_CRO_CTR_NUMBER"));
            loadingTable.setLLD_CROLOG_CRO_NUMBER(c.getString("LLD_CROLOG_CRO_NUMBER"));
            loadingTable.setLLD_CROLOG_CRO_LOAD_STATUS(c.getString("LLD_CROLOG_CRO_LOAD_STATUS"));
            loadingTable.setLLD_CROLOG_CRO_TYPE_SIZE(c.getString("LLD_CROLOG_CRO_TYPE_SIZE"));
            loadingTable.setLLD_CROLOG_CRO_CONDITION(c.getString("LLD_CROLOG_CRO_CONDITION"));
            loadingTable.setLLD_CROLOG_CRO_DAMAGE_LEVEL(c.getString("LLD_CROLOG_CRO_DAMAGE_LEVEL"));
            loadingTable.setLLD_CROLOG_CRO_POD(c.getString("LLD_CROLOG_CRO_POD"));
            loadingTable.setLLD_CROLOG_CRO_POL(c.getString("LLD_CROLOG_CRO_POL"));
            loadingTable.setLLD_CROLOG_ID(c.getString("LLD_CROLOG_ID"));
            loadingTable.setLLD_ID(c.getString("LLD_ID"));
            loadingTable.setLLD_IS_LOADED(0);
            loadingTable.setLLD_IS_MANUAL(0);
            loadingTable.setLLD_IS_TL(0);
            loadingTable.setLLD_SES_ID(sessionID);
            loadingTable.setLLD_UPDATE_BY(username);
            loadingTable.setLLD_UPDATE_TIME(DateTimeHelper.getCurrentDateTime());
            loadingTable.addToDB(databaseHelper.getWritableDatabase());
            updateProgress("Download data loading list " + i + "/" + LOADING_LIST.length() + " ...");
        }

        updateProgress("Download data discharge list " + 0 + "/" + DISCHARGE_LIST.length() + " ...");
        for(int i = 0; i < DISCHARGE_LIST.length(); i++){
            JSONObject c = DISCHARGE_LIST.getJSONObject(i);

            // Discharge rows follow the loading pattern, with the discharge, manual and TL flags
            // starting at 0.
            DischargeTable dischargeTable = new DischargeTable();
            dischargeTable.setLLG_CREATE_BY(username);
            dischargeTable.setLLG_CREATE_TIME(DateTimeHelper.getCurrentDateTime());
            dischargeTable.setLLG_CROLOG_CRO_CTR_NUMBER(c.getString("LLG_CROLOG_CRO_CTR_NUMBER"));
            dischargeTable.setLLG_CROLOG_CRO_NUMBER(c.getString("LLG_CROLOG_CRO_NUMBER"));
            dischargeTable.setLLG_CROLOG_CRO_LOAD_STATUS(c.getString("LLG_CROLOG_CRO_LOAD_STATUS"));
            dischargeTable.setLLG_CROLOG_CRO_TYPE_SIZE(c.getString("LLG_CROLOG_CRO_TYPE_SIZE"));
            dischargeTable.setLLG_CROLOG_CRO_CONDITION(c.getString("LLG_CROLOG_CRO_CONDITION"));
            dischargeTable.setLLG_CROLOG_CRO_DAMAGE_LEVEL(c.getString("LLG_CROLOG_CRO_DAMAGE_LEVEL"));
            dischargeTable.setLLG_CROLOG_CRO_POD(c.getString("LLG_CROLOG_CRO_POD"));
            dischargeTable.setLLG_CROLOG_CRO_POL(c.getString("LLG_CROLOG_CRO_POL"));
            dischargeTable.setLLG_CROLOG_ID(c.getString("LLG_CROLOG_ID"));
            dischargeTable.setLLG_ID(c.getString("LLG_ID"));
            dischargeTable.setLLG_IS_DISCHARGE(0);
            dischargeTable.setLLG_IS_MANUAL(0);
            dischargeTable.setLLG_IS_TL(0);
            dischargeTable.setLLG_SES_ID(sessionID);
            dischargeTable.setLLG_UPDATE_BY(username);
            dischargeTable.setLLG_UPDATE_TIME(DateTimeHelper.getCurrentDateTime());
            dischargeTable.addToDB(databaseHelper.getWritableDatabase());
            updateProgress("Download data discharge list " + i + "/" + DISCHARGE_LIST.length() + " ...");
        }

        updateProgress("Download data transhipment list " + 0 + "/" + TRANSHIPMENT_LIST.length() + " ...");
        for(int i = 0; i < TRANSHIPMENT_LIST.length(); i++){
            JSONObject c = TRANSHIPMENT_LIST.getJSONObject(i);

            // Transhipment rows also copy the cell location (block, bay, row, tier) from the
            // reply, unlike loading and discharge rows.
            TranshipmentTable transhipmentTable = new TranshipmentTable();
            transhipmentTable.setLLV_CREATE_BY(username);
            transhipmentTable.setLLV_CREATE_TIME(DateTimeHelper.getCurrentDateTime());
            transhipmentTable.setLLV_CELLLOC_BAY(c.getString("LLV_CELLLOC_BAY"));
            transhipmentTable.setLLV_CELLLOC_BLOCK(c.getString("LLV_CELLLOC_BLOCK"));
            transhipmentTable.setLLV_CELLLOC_ROW(c.getString("LLV_CELLLOC_ROW"));
            transhipmentTable.setLLV_CELLLOC_TIER(c.getString("LLV_CELLLOC_TIER"));
            transhipmentTable.setLLV_CROLOG_CRO_CTR_NUMBER(c.getString("LLV_CROLOG_CRO_CTR_NUMBER"));
            transhipmentTable.setLLV_CROLOG_CRO_NUMBER(c.getString("LLV_CROLOG_CRO_NUMBER"));
            transhipmentTable.setLLV_CROLOG_CRO_LOAD_STATUS(c.getString("LLV_CROLOG_CRO_LOAD_STATUS"));
            transhipmentTable.setLLV_CROLOG_CRO_TYPE_SIZE(c.getString("LLV_CROLOG_CRO_TYPE_SIZE"));
            transhipmentTable.setLLV_CROLOG_CRO_CONDITION(c.getString("LLV_CROLOG_CRO_CONDITION"));
            transhipmentTable.setLLV_CROLOG_CRO_DAMAGE_LEVEL(c.getString("LLV_CROLOG_CRO_DAMAGE_LEVEL"));
            transhipmentTable.setLLV_CROLOG_CRO_POD(c.getString("LLV_CROLOG_CRO_POD"));
            transhipmentTable.setLLV_CROLOG_CRO_POL(c.getString("LLV_CROLOG_CRO_POL"));
            transhipmentTable.setLLV_CROLOG_ID(c.getString("LLV_CROLOG_ID"));
            transhipmentTable.setLLV_ID(c.getString("LLV_ID"));
            transhipmentTable.setLLV_IS_CANCEL(0);
            // Only an exact "Y" gives 1. "N", "y", "" or any other value gives 0, and a missing
            // key throws and aborts the download.
            transhipmentTable.setLLV_IS_LOADING(c.getString("LLV_IS_LOADING").equals("Y") ? 1 : 0);
            // The remaining transhipment flags start at 0 whatever the reply says.
            transhipmentTable.setLLV_IS_LOADING_APP(0);
            transhipmentTable.setLLV_IS_DISCHARGE(0);
            transhipmentTable.setLLV_IS_LANDED(0);
            transhipmentTable.setLLV_IS_MANUAL(0);
            transhipmentTable.setLLV_SES_ID(sessionID);
            transhipmentTable.setLLV_UPDATE_BY(username);
            transhipmentTable.setLLV_UPDATE_TIME(DateTimeHelper.getCurrentDateTime());
            transhipmentTable.addToDB(databaseHelper.getWritableDatabase());
            updateProgress("Download data transhipment list " + i + "/" + TRANSHIPMENT_LIST.length() + " ...");
        }

        // SETTING is kept as a raw string in DataConfig, not in the database.
        DataConfig.SetString(this, "SETTING", SETTING);

        // Port and yard are read again from DataConfig, from the same keys used for the requests.
        String port = DataConfig.GetString(getApplicationContext(), "PORT");
        String cyd = DataConfig.GetString(getApplicationContext(), "CYD");

        // The session row is written only after every list has been inserted, so an earlier
        // failure leaves list rows but no session row for this ID.
        SessionTable sessionTable = new SessionTable();
        sessionTable.setSES_CODE("");
        sessionTable.setSES_FK_CYD(cyd);
        sessionTable.setSES_FK_PORT(port);
        sessionTable.setSES_FK_VESSEL(vessel);
        sessionTable.setSES_FK_VOYAGE_DISCHARGE(voyageBongkar);
        sessionTable.setSES_FK_VOYAGE_LOAD(voyageMuat);
        sessionTable.setSES_ID(sessionID);
        sessionTable.setSES_CREATE_BY(username);
        sessionTable.setSES_CREATE_TIME(DateTimeHelper.getCurrentDateTime());
        // A new session starts as "CREATED-START", not yet synced (0), with an empty code.
        sessionTable.setSES_STATUS("CREATED-START");
        sessionTable.setSES_IS_SYNC(0);
        sessionTable.addToDB(databaseHelper.getWritableDatabase());
        databaseHelper.close();
    }

    /**
     * Posts the text to the UI thread because loadDownload runs on a worker thread. Each call
     * posts one Runnable, and messages are applied in the order they are posted. The method needs
     * progressDialog to be set already.
     */
    private void updateProgress(final String msg){
        runOnUiThread(new Runnable() {
            public void run() {
                progressDialog.setContent(msg);
            }
        });
    }

    /**
     * Rebuilds both the display list and vesselList from the reply's "d" array in one loop, which
     * keeps them index-aligned for the selection listener.
     */
    void loadVessel(Object data) throws Exception {
        JSONArray resultArray = ((JSONObject)data).getJSONArray("d");
        final ArrayList<String> itemList = new ArrayList<>();
        vesselList = new ArrayList<>();
        for (int i = 0; i < resultArray.length(); i++) {
            JSONObject resultObj = resultArray.getJSONObject(i);
            String code = resultObj.getString("VALUE");
            // Pads the brackets in the display text; for example "[ABC] Name" becomes "[ ABC ]
            // Name". The stored code in vesselList is left unchanged.
            itemList.add(resultObj.getString("DISPLAY").replace("[", "[ ").replace("]", " ]"));
            vesselList.add(code);
        }
        vesselAdapater = new MyAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, itemList.toArray());
        spinnerVessel.setAdapter(vesselAdapater);
        // Reapplies the saved or default position on the new adapter, which lets the listener read
        // vesselList at that index.
        spinnerVessel.setSelection(VESSEL_SELECTED);
        vesselAdapater.notifyDataSetChanged();
    }

    /**
     * Catches its own exceptions, so a bad voyage reply shows a toast and never reaches the catch
     * in OnSuccess.
     */
    void loadVoyage(Object data) throws Exception {
        try {
            JSONObject jsonObject = ((JSONObject)data);
            JSONObject resultObj = jsonObject.getJSONObject("d");

            boolean isSuccess = resultObj.getBoolean("IsSuccess");
            // Both keys are required. getString throws when ErrorMessage is absent, and that lands
            // in the catch below whatever IsSuccess holds.
            String errorMessage = resultObj.getString("ErrorMessage");

            if(isSuccess){
                JSONObject value = resultObj.getJSONObject("Value");
                voyageBongkar = value.getString("VOYAGE_BONGKAR");
                voyageMuat = value.getString("VOYAGE_MUAT");

                // Both voyages are also saved in DataConfig under VOYAGEBONGKAR and VOYAGEMUAT,
                // besides the fields and the text boxes.
                DataConfig.SetString(getApplicationContext(), "VOYAGEBONGKAR", voyageBongkar);
                DataConfig.SetString(getApplicationContext(), "VOYAGEMUAT", voyageMuat);

                etVoyageDischarge.setText(voyageBongkar);
                etVoyageLoad.setText(voyageMuat);
            }else{
                // On failure the text boxes keep "-" and both voyage fields stay empty from the
                // selection reset, so a later download sends empty voyages.
                Toast.makeText(getApplicationContext(), "Load data failed. Error : " + errorMessage, Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "Load data failed. Error : " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Handles errors for any request code. For code 2 the voyages stay empty. For code 4 no
     * progress dialog exists yet, since it is only created on success.
     */
    @Override
    public void OnError(int requestCode, String error) {
        Toast.makeText(getApplicationContext(), "Load data failed. Error : " + error, Toast.LENGTH_LONG).show();
    }

    /**
     * Gives the UserAsync client access to this activity; the client receives this object when it
     * is constructed in onCreate.
     */
    @Override
    public Activity GetActivity() {
        return this;
    }

}

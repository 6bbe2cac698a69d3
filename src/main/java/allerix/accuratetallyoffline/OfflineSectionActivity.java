/*
 * Screen where a user starts a work log for the pending offline session. onCreate loads the
 * unsynced session and, scoped to its ID, the vessel reference, the equipment and operator
 * reference lists and the berthing times, then fills three searchable spinners whose first entry
 * is a placeholder. Save requires a real choice in all three spinners, writes a new log row marked
 * PROSES with the chosen IDs and the stored USERNAME, closes the database and opens
 * Offline2Activity. Whatever that activity returns, this one then finishes.
 */
package allerix.accuratetallyoffline;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.toptoche.searchablespinnerlibrary.MyAdapter;
import com.toptoche.searchablespinnerlibrary.SearchableListDialog;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import allerix.accuratetallyoffline.helper.DataConfig;
import allerix.accuratetallyoffline.helper.DateTimeHelper;
import allerix.accuratetallyoffline.helper.database.DatabaseHelper;
import allerix.accuratetallyoffline.helper.database.model.LogTable;
import allerix.accuratetallyoffline.helper.database.model.ReferensiTable;
import allerix.accuratetallyoffline.helper.database.model.SessionTable;
import allerix.accuratetallyoffline.helper.database.model.VoyageBerthingTable;

public class OfflineSectionActivity extends AppCompatActivity {


    /**
     * Session loaded in onCreate whose ID scopes every list below and each new log; onCreate uses
     * it directly, so an unsynced session must exist when this screen opens.
     */
    SessionTable offlineSession;
    ReferensiTable vesselInfo;
    /**
     * These three lists line up with their spinners: item position p maps to list index p minus 1,
     * because position 0 is the placeholder.
     */
    List<ReferensiTable> equipmentList = new ArrayList<ReferensiTable>();
    List<VoyageBerthingTable> voyageBerthingTableList = new ArrayList<VoyageBerthingTable>();
    List<ReferensiTable> operatorList = new ArrayList<ReferensiTable>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_section);

        // One helper for the whole screen, captured by both button handlers and closed by
        // whichever of them runs.
        final DatabaseHelper databaseHelper = new DatabaseHelper(this);
        offlineSession = SessionTable.getUnsyncData(databaseHelper.getReadableDatabase());
        vesselInfo = ReferensiTable.getByIDandType(databaseHelper.getReadableDatabase(),offlineSession.getSES_ID(), "VESSEL", offlineSession.getSES_FK_VESSEL());
        equipmentList
                = ReferensiTable.getListFromDB(databaseHelper.getReadableDatabase()
                ,offlineSession.getSES_ID()
                ,"EQUIPMENT");

        operatorList
                = ReferensiTable.getListFromDB(databaseHelper.getReadableDatabase()
                ,offlineSession.getSES_ID()
                ,"OPERATOR");

        voyageBerthingTableList = VoyageBerthingTable.getListFromDB(databaseHelper.getReadableDatabase(),offlineSession.getSES_ID());

        EditText etVessel =(EditText)findViewById(R.id.etVessel);
        EditText etVoyageDischarge=(EditText)findViewById(R.id.etVoyageDischarge);
        EditText etVoyageLoad = (EditText)findViewById(R.id.etVoyageLoad);
        etVessel.setText(vesselInfo.getREFF_NAME());
        etVoyageDischarge.setText(offlineSession.getSES_FK_VOYAGE_DISCHARGE());
        etVoyageLoad.setText(offlineSession.getSES_FK_VOYAGE_LOAD());

        final SearchableSpinner spinnerBerthingTime = (SearchableSpinner)findViewById(R.id.spinnerBerthingTime);
        final SearchableSpinner spinnerOperator = (SearchableSpinner)findViewById(R.id.spinnerOperator);
        final SearchableSpinner spinnerEquipment = (SearchableSpinner)findViewById(R.id.spinnerEquipment);

        spinnerEquipment.setOnSearchTextChangedListener(new SearchableListDialog.OnSearchTextChanged() {
            @Override
            public void onSearchTextChanged(String strText) {

            }
        });

        // Labels get spaces inside square brackets, for example "[A]" becomes "[ A ]"; only the
        // label changes, since the IDs saved later come from equipmentList.
        ArrayList<String> equipmentItemList = new ArrayList<String>();
        equipmentItemList.add("-- Select --");
        for(int i=0;i<equipmentList.size();i++)
        {
            String reffName = equipmentList.get(i).getREFF_NAME();
                    equipmentItemList.add(reffName.replace("[","[ ").replace("]"," ]"));
        }

        // Items are passed as an Object array, in the same order as equipmentList after the
        // placeholder.
        MyAdapter<Object> equipmentAdapter = new MyAdapter<Object>(this, android.R.layout.simple_spinner_dropdown_item, equipmentItemList.toArray());
        spinnerEquipment.setAdapter(equipmentAdapter);

        //=========================================================================================
        ArrayList<String> operatorItemList = new ArrayList<String>();
        operatorItemList.add("-- Select --");
        for(int i=0;i<operatorList.size();i++)
        {
            String reffName = operatorList.get(i).getREFF_NAME();
            operatorItemList.add(reffName.replace("[","[ ").replace("]"," ]"));
        }

        MyAdapter<Object> operatorAdapter = new MyAdapter<Object>(this, android.R.layout.simple_spinner_dropdown_item, operatorItemList.toArray());
        spinnerOperator.setAdapter(operatorAdapter);

        //=========================================================================================
        ArrayList<String> berthingTimeList = new ArrayList<String>();
        berthingTimeList.add("-- Select --");
        for(int i=0;i<voyageBerthingTableList.size();i++)
        {
            // Berthing times are shown as stored, without the bracket spacing used for the other
            // two lists.
            berthingTimeList.add(voyageBerthingTableList.get(i).getVOB_BERTHING_TIME());
        }

        MyAdapter<Object> berthingTimeAdapter = new MyAdapter<Object>(this, android.R.layout.simple_spinner_dropdown_item, berthingTimeList.toArray());
        spinnerBerthingTime.setAdapter(berthingTimeAdapter);

        Button btnSave = (Button)findViewById(R.id.btnSave);

        Button btnCancel = (Button)findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the shared helper before leaving, without writing any log.
                databaseHelper.close();
                finish();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //validasi apakah semua pilihan sudah diisi

                if(spinnerBerthingTime.getSelectedItemPosition() == 0
                        || spinnerOperator.getSelectedItemPosition() == 0
                        || spinnerEquipment.getSelectedItemPosition() == 0
                        )
                {
                    // Position 0 in any spinner is the placeholder, so saving stops here until all
                    // three have a real choice.
                    new MaterialDialog.Builder(OfflineSectionActivity.this)
                            .title("Error")
                            .content("All fields is required")
                            .positiveText("Ok")
                            .show();

                    return;
                }

                // The minus one undoes the placeholder offset: picking the third entry, position
                // 3, reads index 2 of the list.
                String equipment = equipmentList.get(spinnerEquipment.getSelectedItemPosition()-1).getREFF_ID();
                String operator = operatorList.get(spinnerOperator.getSelectedItemPosition()-1).getREFF_ID();
                String berthingTime = voyageBerthingTableList.get(spinnerBerthingTime.getSelectedItemPosition()-1).getVOB_ID();
                // USERNAME is the value stored by MainActivity at login.
                String username = DataConfig.GetString(getApplicationContext(), "USERNAME");

                LogTable logTable = new LogTable();
                // A random UUID string becomes the log ID, so each save creates a distinct row.
                logTable.setLOG_ID(UUID.randomUUID().toString());
                logTable.setLOG_SES_ID(offlineSession.getSES_ID());
                logTable.setLOG_TIME_START(DateTimeHelper.getCurrentDateTime());
                logTable.setLOG_STATUS("PROSES");
                // New logs start as PROSES with the last flag set to 1; MainActivity's
                // onBackPressed later sets the session's last log to CLOSED.
                logTable.setLOG_IS_LAST(1);

                logTable.setLOG_REFF_ID_USR(username);
                logTable.setLOG_REFF_ID_EQUIPMENT(equipment);
                logTable.setLOG_REFF_ID_OPERATOR(operator);
                logTable.setLOG_REFF_ID_BERTHING(berthingTime);

                long result = logTable.addToDB(databaseHelper.getWritableDatabase());

                // Reads the session's last log back only to print its ID beside the value addToDB
                // returned.
                Log.d("ATO","Log ID : "+result + ". Log Result : " + LogTable.getLastLog(databaseHelper.getReadableDatabase(),offlineSession.getSES_ID()).getLOG_ID());
                // The helper is closed before moving on, since this activity finishes as soon as
                // Offline2Activity returns.
                databaseHelper.close();


                // Request code 1 is not checked in onActivityResult.
                startActivityForResult(new Intent(OfflineSectionActivity.this, Offline2Activity.class),1);

            }
        });

        //Tampilkan icon dan nomor versi aplikasi
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        // Same title setup as the login screen; a failed package lookup leaves the default title.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            String version = pInfo.versionName;
            this.setTitle("Adro ATO v" + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes for any request and result code, so returning from Offline2Activity never lands
        // back on this form.
        finish();
    }
}

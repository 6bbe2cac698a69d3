/*
 * Runs an offline container tally screen for one unsynced session, showing three searchable lists
 * of loading, discharge and on-vessel (transhipment) containers read from the local database.
 * Tapping a row or a footer button opens a MaterialDialog form. Its Save handler checks the
 * spinner choices, then inserts or updates rows stamped with the user name, the current time and
 * the session's last log id. It then clears the matching search box and calls refresh to rebuild
 * the affected lists. Every handler depends on the session, database helper and vessel-cell lists
 * set up in onCreate or by a block spinner. The options menu uploads the whole session as JSON
 * through UserAsync, whose reply arrives in OnSuccess or OnError, or writes a logout status and
 * closes the screen.
 */
package allerix.accuratetallyoffline;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.beardedhen.androidbootstrap.BootstrapButton;
import com.toptoche.searchablespinnerlibrary.MyAdapter;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

import allerix.accuratetallyoffline.helper.DataConfig;
import allerix.accuratetallyoffline.helper.DateTimeHelper;
import allerix.accuratetallyoffline.helper.async.IRestClientCallback;
import allerix.accuratetallyoffline.helper.async.modul.UserAsync;
import allerix.accuratetallyoffline.helper.database.DatabaseHelper;
import allerix.accuratetallyoffline.helper.database.model.DischargeTable;
import allerix.accuratetallyoffline.helper.database.model.LoadingTable;
import allerix.accuratetallyoffline.helper.database.model.LogTable;
import allerix.accuratetallyoffline.helper.database.model.ReferensiTable;
import allerix.accuratetallyoffline.helper.database.model.SessionTable;
import allerix.accuratetallyoffline.helper.database.model.ShiftingTable;
import allerix.accuratetallyoffline.helper.database.model.SyncTable;
import allerix.accuratetallyoffline.helper.database.model.TranshipmentTable;
import allerix.accuratetallyoffline.helper.database.model.VesselCellTable;
import allerix.accuratetallyoffline.view.FontFitTextView;

/**
 * Implements IRestClientCallback so the UserAsync created in onCreate can hand the sync upload
 * result back to OnSuccess or OnError and can get the hosting activity through GetActivity.
 */
public class Offline2Activity extends AppCompatActivity implements IRestClientCallback {
    /**
     * Single helper for the screen; each query or write asks it for a readable or writable
     * database at the moment of the call, so no database handle is kept in a field.
     */
    DatabaseHelper databaseHelper;
    /**
     * The three adapters hold only the display strings (and red flags) for each list; the matching
     * row objects live in the parallel lists below, kept in the same order by refresh.
     */
    ContainerAdapter loadingAdapter;
    ContainerAdapter dischargeAdapter;
    ContainerAdapter transhipmentAdapter;
    /**
     * Search boxes whose current text refresh reads each time it filters; clearing one through
     * setText fires its watcher, which reloads that list.
     */
    EditText etSearchLoading;
    EditText etSearchDischarge;
    EditText etSearchTranshipment;
    /**
     * The unsynced session read once in onCreate; its SES_ID scopes every query, insert and sync
     * in this screen, and its vessel key chooses which vessel cells the block spinners load.
     */
    SessionTable offlineSession;
    /**
     * Sends the sync upload; it was built with this activity, so results come back through the
     * callback methods at the end of the class.
     */
    UserAsync userAsync;
    /**
     * Bay, row and tier cells shared by the loading tally, shifting and manual loading dialogs.
     * Each block spinner selection overwrites all three, and the Save handlers index them with
     * spinner position minus one. They must therefore stay in step with the adapters currently on
     * the bay, row and tier spinners.
     */
    List<VesselCellTable> vesselCellBay;
    List<VesselCellTable> vesselCellRow;
    List<VesselCellTable> vesselCellTier;

    /**
     * After each refresh these lists hold only the rows that passed the search filter, in adapter
     * order, so a clicked list position i is used directly as an index into them.
     */
    List<LoadingTable> loadingTableList = new ArrayList<>();
    List<DischargeTable> dischargeTableList = new ArrayList<>();
    List<TranshipmentTable> transhipmentTableList = new ArrayList<>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline2);

        // Passing this activity makes it the callback target for the upload started from the sync
        // menu item.
        userAsync = new UserAsync(this);

        ListView listLoading = (ListView) findViewById(R.id.listLoading);
        ListView listDischarge = (ListView) findViewById(R.id.listDischarge);
        ListView listTranshipment = (ListView) findViewById(R.id.listTranshipment);
        etSearchLoading = (EditText) findViewById(R.id.etSearchLoading);
        etSearchDischarge = (EditText) findViewById(R.id.etSearchDischarge);
        etSearchTranshipment = (EditText) findViewById(R.id.etSearchTranshipment);

        // AllCaps turns typed letters to upper case in all three search boxes; refresh still
        // lowercases both sides, so matching does not depend on case.
        etSearchLoading.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        etSearchDischarge.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        etSearchTranshipment.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        // All three lists share the same adapter class and type value; the on-vessel adapter
        // differs only in passing red flags through addItem.
        loadingAdapter = new ContainerAdapter(this, 1);
        dischargeAdapter = new ContainerAdapter(this, 1);
        transhipmentAdapter = new ContainerAdapter(this, 1);
        // The helper must be created before the session query and the first refresh, both of which
        // read the database.
        databaseHelper = new DatabaseHelper(this);

        // Get Session Data
        offlineSession = SessionTable.getUnsyncData(databaseHelper.getReadableDatabase());

        // Load List
        refresh(true, true, true);

        // The adapters were filled by the refresh call just above, so the lists show data as soon
        // as they are attached.
        listLoading.setAdapter(loadingAdapter);
        listDischarge.setAdapter(dischargeAdapter);
        listTranshipment.setAdapter(transhipmentAdapter);

        // On Type Loading Search.
        etSearchLoading.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each keystroke in the loading search box reloads the loading table from the
                // database and reapplies the filter; the other two lists are left as they are.
                refresh(true, false, false);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // On Type Discharge Search.
        etSearchDischarge.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Reloads and refilters only the discharge list while its search text changes.
                refresh(false, true, false);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // On Type Transhipment Search.
        etSearchTranshipment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Reloads and refilters only the on-vessel list while its search text changes.
                refresh(false, false, true);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Remove Focus  on editText loading searching.
        etSearchLoading.clearFocus();
        // Inflate View Footer Add Container
        View footerLoading = getLayoutInflater().inflate(R.layout.footer_view, null);
        // Each list gets its own inflated footer, because one View instance can only be attached
        // to one parent list.
        View footerDischarge = getLayoutInflater().inflate(R.layout.footer_view, null);
        View footerTranshipment = getLayoutInflater().inflate(R.layout.footer_view, null);

        // Add Footer view in ListView
        String SETTING = DataConfig.GetString(Offline2Activity.this, "SETTING");

        // A stored SETTING value of "SHOW" decides whether the discharge and on-vessel lists get
        // an add button; the loading list gets its footer in every case.
        if (SETTING.equals("SHOW")) {
            listDischarge.addFooterView(footerDischarge);
            listTranshipment.addFooterView(footerTranshipment);
        }

        listLoading.addFooterView(footerLoading);

        // Discharge Log Button
        Button btnDischargeLog = (Button) findViewById(R.id.btnDischargeLog);
        btnDischargeLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the separate discharge log screen; no data is passed in the intent.
                startActivity(new Intent(Offline2Activity.this, DischargeLogActivity.class));
            }
        });

        // Add Container Button Loading (Appear on footer)
        Button btnAddContainerLoading = (Button) footerLoading.findViewById(R.id.btnAddContainer);
        btnAddContainerLoading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mode 1 creates a manual loading row plus a linked on-vessel row, as handled in
                // openLoadingManualForm.
                openLoadingManualForm(1);
            }
        });

        // Add Container Button Discharge (Appear on footer)
        Button btnAddContainerDischarge = (Button) footerDischarge.findViewById(R.id.btnAddContainer);
        btnAddContainerDischarge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the form that inserts a manual discharge row after the duplicate check.
                openDischargeManualForm();
            }
        });

        // Add Container Button Transhipment (Appear on footer)
        Button btnAddContainerTranshipment = (Button) footerTranshipment.findViewById(R.id.btnAddContainer);
        btnAddContainerTranshipment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mode 2 creates only an on-vessel row, with no loading row and the TL box hidden.
                openLoadingManualForm(2);
            }
        });

        // On Click Tally Loading
        listLoading.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int index, long l) {
                // Get Position List. (Classified from all)
                final LoadingTable loadingTable = loadingTableList.get(index);
                // Tally form for an existing loading row; Save marks the row loaded and places the
                // container on the vessel by creating a linked on-vessel row.
                final MaterialDialog dialog = new MaterialDialog.Builder(Offline2Activity.this)
                        .title("Form Tally Loading")
                        .customView(R.layout.dialog_tally_loading_detail, true)
                        .positiveText("Save")
                        .negativeText("Cancel")
                        .show();

                // The custom view is available once show() has built the dialog, so the widgets
                // are looked up after it.
                View customView = dialog.getCustomView();

                // Initial Dialog Loading Detail view
                final FontFitTextView etNoContainer = (FontFitTextView) customView.findViewById(R.id.etNoContainer);
                final SearchableSpinner spinnerBlock = (SearchableSpinner) customView.findViewById(R.id.spinnerBlock);
                final SearchableSpinner spinnerRow = (SearchableSpinner) customView.findViewById(R.id.spinnerRow);
                final SearchableSpinner spinnerBay = (SearchableSpinner) customView.findViewById(R.id.spinnerBay);
                final SearchableSpinner spinnerTier = (SearchableSpinner) customView.findViewById(R.id.spinnerTier);
                final LinearLayout lnDamageLevel = (LinearLayout) customView.findViewById(R.id.lnDamageLevel);
                final SearchableSpinner spinnerCondition = (SearchableSpinner) customView.findViewById(R.id.spinnerCondition);
                final SearchableSpinner spinnerDamageLevel = (SearchableSpinner) customView.findViewById(R.id.spinnerDamageLevel);

                // Get Data Reference Condition
                final ArrayList<String> conditionList = new ArrayList<>();
                // Reference rows of type CONDITION for this session; the spinner shows their
                // names, while Save stores their codes.
                final List<ReferensiTable> conditionRow = ReferensiTable.getListFromDB(databaseHelper.getReadableDatabase(), offlineSession.getSES_ID(), "CONDITION");
                // A placeholder sits at position 0, so spinner position p maps to conditionRow
                // element p - 1, and position 0 means nothing has been chosen.
                conditionList.add("-- Select --");
                for (int i = 0; i < conditionRow.size(); i++) {
                    conditionList.add(conditionRow.get(i).getREFF_NAME());
                }

                MyAdapter<Object> conditionItemAdapter = new MyAdapter<>(Offline2Activity.this, android.R.layout.simple_spinner_dropdown_item, conditionList.toArray());
                spinnerCondition.setAdapter(conditionItemAdapter);
                spinnerCondition.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Position 2 is the second condition reference row, counting after the
                        // placeholder. Only that choice shows the damage level box. Any other
                        // choice resets the damage spinner to its placeholder and hides the box,
                        // so a hidden box never keeps a stale value.
                        if (i == 2) {
                            // Demage Layout Appear
                            lnDamageLevel.setVisibility(View.VISIBLE);
                        } else {
                            // Demage Layout not Appear
                            // Demage Spinner is not Selected
                            spinnerDamageLevel.setSelection(0);
                            lnDamageLevel.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                        // Demage Spinner is not Selected
                        spinnerDamageLevel.setSelection(0);
                        // With no selection the damage box is reset and hidden, the same as for a
                        // non-damage condition.
                        lnDamageLevel.setVisibility(View.GONE);
                    }
                });

                // Get Data Reference Damage Level
                final ArrayList<String> damageLevelList = new ArrayList<>();
                // Damage level reference rows, again with a placeholder first so that position p
                // maps to damageLevelRow element p - 1.
                final List<ReferensiTable> damageLevelRow = ReferensiTable.getListFromDB(databaseHelper.getReadableDatabase(), offlineSession.getSES_ID(), "DAMAGELEVEL");
                damageLevelList.add("-- Select --");
                for (int i = 0; i < damageLevelRow.size(); i++) {
                    damageLevelList.add(damageLevelRow.get(i).getREFF_NAME());
                }

                MyAdapter<Object> damageLevelItemAdapter = new MyAdapter<>(Offline2Activity.this, android.R.layout.simple_spinner_dropdown_item, damageLevelList.toArray());
                spinnerDamageLevel.setAdapter(damageLevelItemAdapter);


                final CheckBox checkIsTL = (CheckBox) customView.findViewById(R.id.checkIsTL);

                // Shows the container number of the tapped loading row in read-only form.
                etNoContainer.setText(loadingTable.getLLD_CROLOG_CRO_CTR_NUMBER());

                // Get Data Block
                final ArrayList<String> blockList = new ArrayList<>();
                // A fixed block list: the placeholder, INHOLE and ONDECK. Because the placeholder
                // is part of blockList itself, Save reads the block at the spinner position
                // directly, with no minus one.
                blockList.add("-- Select --");
                blockList.add("INHOLE");
                blockList.add("ONDECK");

                MyAdapter<Object> blockItemAdapter = new MyAdapter<>(Offline2Activity.this, android.R.layout.simple_spinner_dropdown_item, blockList.toArray());
                spinnerBlock.setAdapter(blockItemAdapter);
                spinnerBlock.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                        // Also runs for the placeholder at position 0 when the spinner first
                        // selects it, so the cell queries below are then made with the placeholder
                        // text as the block.
                        String block = blockList.get(position);

                        // Reloads the shared bay, row and tier cells for the session's vessel and
                        // the chosen block; these same lists are read later by the Save handler.
                        vesselCellBay = VesselCellTable.getListFromDB(databaseHelper.getReadableDatabase(), offlineSession.getSES_ID(), offlineSession.getSES_FK_VESSEL(), block, "BAY");
                        vesselCellRow = VesselCellTable.getListFromDB(databaseHelper.getReadableDatabase(), offlineSession.getSES_ID(), offlineSession.getSES_FK_VESSEL(), block, "ROW");
                        vesselCellTier = VesselCellTable.getListFromDB(databaseHelper.getReadableDatabase(), offlineSession.getSES_ID(), offlineSession.getSES_FK_VESSEL(), block, "TIER");

                        // Each cell spinner gets the placeholder followed by the cell values,
                        // keeping the p - 1 mapping into the matching vessel cell list.
                        ArrayList<String> rowList = new ArrayList<>();
                        rowList.add("-- Select --");
                        for (int i = 0; i < vesselCellRow.size(); i++) {
                            rowList.add(vesselCellRow.get(i).getVSC_CELL_VALUE());
                        }

                        MyAdapter<Object> rowAdater = new MyAdapter<>(Offline2Activity.this, android.R.layout.simple_spinner_dropdown_item, rowList.toArray());

                        ArrayList<String> bayList = new ArrayList<>();
                        bayList.add("-- Select --");
                        for (int i = 0; i < vesselCellBay.size(); i++) {
                            bayList.add(vesselCellBay.get(i).getVSC_CELL_VALUE());
                        }

                        MyAdapter<Object> bayAdater = new MyAdapter<>(Offline2Activity.this, android.R.layout.simple_spinner_dropdown_item, bayList.toArray());

                        ArrayList<String> tierList = new ArrayList<>();
                        tierList.add("-- Select --");
                        for (int i = 0; i < vesselCellTier.size(); i++) {
                            tierList.add(vesselCellTier.get(i).getVSC_CELL_VALUE());
                        }

                        MyAdapter<Object> tierAdapter = new MyAdapter<>(Offline2Activity.this, android.R.layout.simple_spinner_dropdown_item, tierList.toArray());

                        // New adapters are set on every block change, so row, bay and tier choices
                        // made for an earlier block are dropped and must be picked again.
                        spinnerRow.setAdapter(rowAdater);
                        spinnerBay.setAdapter(bayAdater);
                        spinnerTier.setAdapter(tierAdapter);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                // Setting this listener replaces the dialog's own positive-button handling, so the
                // form stays open on a validation error and closes only through the explicit
                // dismiss after saving.
                dialog.getActionButton(DialogAction.POSITIVE)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Every spinner must be off its placeholder; the damage level is
                                // required only while its box is visible, that is, when the damage
                                // condition is chosen.
                                if (spinnerCondition.getSelectedItemPosition() == 0 ||
                                        (lnDamageLevel.getVisibility() == View.VISIBLE && spinnerDamageLevel.getSelectedItemPosition() == 0) ||
                                        spinnerBay.getSelectedItemPosition() == 0 ||
                                        spinnerBlock.getSelectedItemPosition() == 0 ||
                                        spinnerRow.getSelectedItemPosition() == 0 ||
                                        spinnerTier.getSelectedItemPosition() == 0) {
                                    // If Any Spinner is not selected, the dialog will show error
                                    new MaterialDialog.Builder(Offline2Activity.this)
                                            .title("Error")
                                            .content("All fields is required")
                                            .positiveText("Ok")
                                            .show();
                                }
                                else        // proceess
                                {
                                    // GET USERNAME
                                    String username = DataConfig.GetString(getApplicationContext(), "USERNAME");
                                    // The last log entry of the session supplies the log id
                                    // stamped on the updated loading row and on the new on-vessel
                                    // row.
                                    LogTable logTable = LogTable.getLastLog(databaseHelper.getReadableDatabase(), offlineSession.getSES_ID());
                                    // Update Container Loaded
                                    loadingTable.setLLD_IS_LOADED(1);
                                    // Example: if the user picks spinner position 3, conditionRow
                                    // element 2 is used and its code is stored, not its displayed
                                    // name.
                                    loadingTable.setLLD_CROLOG_CRO_CONDITION(conditionRow.get(spinnerCondition.getSelectedItemPosition() - 1).getREFF_CODE());

                                    // A hidden damage box stores an empty string, so only the
                                    // damage condition saves a damage level code.
                                    if (lnDamageLevel.getVisibility() == View.GONE) {
                                        loadingTable.setLLD_CROLOG_CRO_DAMAGE_LEVEL("");
                                    } else {
                                        loadingTable.setLLD_CROLOG_CRO_DAMAGE_LEVEL(damageLevelRow.get(spinnerDamageLevel.getSelectedItemPosition() - 1).getREFF_CODE());
                                    }

                                    // The TL checkbox is stored as 1 when checked and 0 otherwise,
                                    // on both the loading row and the new on-vessel row.
                                    loadingTable.setLLD_IS_TL(checkIsTL.isChecked() ? 1 : 0);
                                    // The log id, user and times are set before updateFromDB
                                    // writes the loading row, which happens before the on-vessel
                                    // row is built.
                                    loadingTable.setLLD_LOG_ID(logTable.getLOG_ID());
                                    loadingTable.setLLD_CREATE_BY(username);
                                    loadingTable.setLLD_CREATE_TIME(DateTimeHelper.getCurrentDateTime());
                                    loadingTable.setLLD_UPDATE_BY(username);
                                    loadingTable.setLLD_UPDATE_TIME(DateTimeHelper.getCurrentDateTime());
                                    // The loading row is written back first; the new on-vessel row
                                    // copies its id, CRO fields and container number from this
                                    // updated object.
                                    loadingTable.updateFromDB(databaseHelper.getWritableDatabase());

                                    // Add to Transhipment
                                    TranshipmentTable transhipmentTable = new TranshipmentTable();
                                    // A fresh random UUID identifies the on-vessel row;
                                    // LLV_LLD_ID, set further down, links it back to the loading
                                    // row so that Delete Loading can find and reset it.
                                    transhipmentTable.setLLV_ID(UUID.randomUUID().toString());
                                    transhipmentTable.setLLV_CROLOG_ID(loadingTable.getLLD_CROLOG_ID());
                                    transhipmentTable.setLLV_CROLOG_CRO_NUMBER(loadingTable.getLLD_CROLOG_CRO_NUMBER());
                                    transhipmentTable.setLLV_CROLOG_CRO_CTR_NUMBER(loadingTable.getLLD_CROLOG_CRO_CTR_NUMBER());
                                    // The same condition code chosen above is copied to the
                                    // on-vessel row, so both rows agree.
                                    transhipmentTable.setLLV_CROLOG_CRO_CONDITION(conditionRow.get(spinnerCondition.getSelectedItemPosition() - 1).getREFF_CODE());

                                    if (lnDamageLevel.getVisibility() == View.GONE) {
                                        transhipmentTable.setLLV_CROLOG_CRO_DAMAGE_LEVEL("");
                                    } else {
                                        transhipmentTable.setLLV_CROLOG_CRO_DAMAGE_LEVEL(damageLevelRow.get(spinnerDamageLevel.getSelectedItemPosition() - 1).getREFF_CODE());
                                    }

                                    // Bay, row and tier come from the shared cell lists at spinner
                                    // position minus one; the block is the blockList string at its
                                    // position.
                                    transhipmentTable.setLLV_CELLLOC_BAY(vesselCellBay.get(spinnerBay.getSelectedItemPosition() - 1).getVSC_CELL_VALUE());
                                    transhipmentTable.setLLV_CELLLOC_ROW(vesselCellRow.get(spinnerRow.getSelectedItemPosition() - 1).getVSC_CELL_VALUE());
                                    transhipmentTable.setLLV_CELLLOC_TIER(vesselCellTier.get(spinnerTier.getSelectedItemPosition() - 1).getVSC_CELL_VALUE());
                                    transhipmentTable.setLLV_CELLLOC_BLOCK(blockList.get(spinnerBlock.getSelectedItemPosition()));
                                    transhipmentTable.setLLV_SES_ID(offlineSession.getSES_ID());
                                    // This flag set (from app 1, loading 1, manual 0, not landed,
                                    // not discharged) is the one refresh paints red and the
                                    // on-vessel dialog offers Delete Loading for.
                                    transhipmentTable.setLLV_IS_LOADING_APP(1);
                                    transhipmentTable.setLLV_IS_LOADING(1);
                                    transhipmentTable.setLLV_IS_MANUAL(0);
                                    transhipmentTable.setLLV_IS_LANDED(0);
                                    transhipmentTable.setLLV_IS_DISCHARGE(0);
                                    transhipmentTable.setLLV_IS_CANCEL(0);
                                    transhipmentTable.setLLV_IS_TL(checkIsTL.isChecked() ? 1 : 0);
                                    transhipmentTable.setLLV_LOG_ID(logTable.getLOG_ID());
                                    transhipmentTable.setLLV_LLD_ID(loadingTable.getLLD_ID());
                                    transhipmentTable.setLLV_CREATE_BY(username);
                                    transhipmentTable.setLLV_CREATE_TIME(DateTimeHelper.getCurrentDateTime());
                                    transhipmentTable.addToDB(databaseHelper.getWritableDatabase());

                                    // Clearing the loading search text fires its watcher, which
                                    // reloads the loading list; the explicit refresh below reloads
                                    // both the loading and on-vessel lists.
                                    dialog.dismiss();
                                    etSearchLoading.setText("");
                                    Toast.makeText(getApplicationContext(), "Success!", Toast.LENGTH_SHORT).show();
                                    // Reload ListView
                                    refresh(true, false, true);
                                }
                            }
                        });
            }
        });

        // Discharge rows open the discharge tally form for the row at the clicked position in the
        // filtered list.
        listDischarge.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                DischargeTable dischargeTable = dischargeTableList.get(i);
                showDischarge(dischargeTable);
            }
        });

        listTranshipment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row at the clicked position in the filtered on-vessel list; every button
                // handler in this dialog acts on this same object.
                final TranshipmentTable transhipmentTable = transhipmentTableList.get(i);
                // The dialog has only an Ok button; every action runs from the buttons inside the
                // custom view, and each action closes this dialog itself.
                final MaterialDialog dialog = new MaterialDialog.Builder(Offline2Activity.this)
                        .title("Form Tally On Vessel")
                        .customView(R.layout.dialog_tally_transhipment_detail, true)
                        .negativeText("Ok")
                        .show();

                View customView = dialog.getCustomView();
                BootstrapButton btnTransit = (BootstrapButton) customView.findViewById(R.id.btnTransit);
                BootstrapButton btnShifting = (BootstrapButton) customView.findViewById(R.id.btnShifting);
                BootstrapButton btnLanded = (BootstrapButton) customView.findViewById(R.id.btnLanded);
                BootstrapButton btnShiftingLog = (BootstrapButton) customView.findViewById(R.id.btnShiftingLog);
                BootstrapButton btnDeleteLoading = (BootstrapButton) customView.findViewById(R.id.btnDeleteLoading);
                BootstrapButton btnDeleteTranshipment = (BootstrapButton) customView.findViewById(R.id.btnDeleteTranshipment);
                BootstrapButton btnDeleteOnVessel = (BootstrapButton) customView.findViewById(R.id.btnDeleteOnVessel);
                FontFitTextView etNoContainer = (FontFitTextView) customView.findViewById(R.id.etNoContainer);

                // Set Container Number
                etNoContainer.setText(transhipmentTable.getLLV_CROLOG_CRO_CTR_NUMBER());

                // The label depends on the loading flag: "Cancel Loading" when the row is loaded,
                // "Transit" otherwise. Both labels lead to the same handler,
                // showTranshipmentTransit.
                if (transhipmentTable.getLLV_IS_LOADING() == 1) {
                    btnTransit.setText("Cancel Loading");
                } else {
                    btnTransit.setText("Transit");
                }

                // Delete Loading is shown only for rows in the same state the loading tally
                // creates (from app, loading, not discharged, not landed).
                if (transhipmentTable.getLLV_IS_LOADING_APP() == 1 && transhipmentTable.getLLV_IS_LOADING() == 1 && transhipmentTable.getLLV_IS_DISCHARGE() == 0 && transhipmentTable.getLLV_IS_LANDED() == 0) {
                    btnDeleteLoading.setVisibility(View.VISIBLE);
                } else {
                    btnDeleteLoading.setVisibility(View.GONE);
                }

                // Delete Transhipment is shown only for a manual row with every status flag at 0,
                // which is the state openLoadingManualForm(2) creates.
                if (transhipmentTable.getLLV_IS_LOADING_APP() == 0 && transhipmentTable.getLLV_IS_LOADING() == 0 && transhipmentTable.getLLV_IS_DISCHARGE() == 0 && transhipmentTable.getLLV_IS_LANDED() == 0 && transhipmentTable.getLLV_IS_MANUAL() == 1) {
                    btnDeleteTranshipment.setVisibility(View.VISIBLE);
                } else {
                    btnDeleteTranshipment.setVisibility(View.GONE);
                }

                // Delete On Vessel depends only on loading being 0 and manual being 1, whatever
                // the landed and discharge flags, so it can appear together with Delete
                // Transhipment.
                if (transhipmentTable.getLLV_IS_LOADING() == 0 && transhipmentTable.getLLV_IS_MANUAL() == 1) {
                    btnDeleteOnVessel.setVisibility(View.VISIBLE);
                } else {
                    btnDeleteOnVessel.setVisibility(View.GONE);
                }

                btnDeleteOnVessel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // deleteShiftingFromDB runs before deleteFromDB removes the row itself;
                        // the loading list is refreshed as well as the on-vessel list.
                        transhipmentTable.deleteShiftingFromDB(databaseHelper.getWritableDatabase());
                        transhipmentTable.deleteFromDB(databaseHelper.getWritableDatabase());
                        dialog.dismiss();
                        etSearchTranshipment.setText("");
                        Toast.makeText(getApplicationContext(), "Success!", Toast.LENGTH_SHORT).show();
                        // Reload ListView
                        refresh(true, false, true);
                    }
                });

                // Button Transit On Click
                btnTransit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The parent dialog is passed in so the transit form can close it after a
                        // successful save.
                        showTranshipmentTransit(dialog, transhipmentTable);
                    }
                });

                // Button Shifting On Click
                btnShifting.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Shifting form that moves the container to a new cell; Save records the
                        // old and new location and then updates the row.
                        final MaterialDialog dlgShifting = new MaterialDialog.Builder(Offline2Activity.this)
                                .title("Form Shifting")
                                .customView(R.layout.dialog_form_shifting, true)
                                .positiveText("Save")
                                .negativeText("Cancel")
                                .show();

                        View customView = dlgShifting.getCustomView();
                        final SearchableSpinner spinnerRow = (SearchableSpinner) customView.findViewById(R.id.spinnerRow);
                        final SearchableSpinner spinnerBay = (SearchableSpinner) customView.findViewById(R.id.spinnerBay);
                        final SearchableSpinner spinnerBlock = (SearchableSpinner) customView.findViewById(R.id.spinnerBlock);
                        final SearchableSpinner spinnerTier = (SearchableSpinner) customView.findViewById(R.id.spinnerTier);
                        FontFitTextView etNoContainer = (FontFitTextView) customView.findViewById(R.id.etNoContainer);

                        etNoContainer.setText(transhipmentTable.getLLV_CROLOG_CRO_CTR_NUMBER());

                        // Get Data Block
                        final ArrayList<String> blockList = new ArrayList<>();
                        blockList.add("-- Select --");
                        blockList.add("INHOLE");
                        blockList.add("ONDECK");

                        MyAdapter<Object> blockItemAdapter = new MyAdapter<>(Offline2Activity.this, android.R.layout.simple_spinner_dropdown_item, blockList.toArray());
                        spinnerBlock.setAdapter(blockItemAdapter);
                        // Preselects the row's stored block. The block listener registered next
                        // still runs for this selection when the spinner lays out, which loads the
                        // cells and preselects the current row, bay and tier.
                        spinnerBlock.setSelection(blockList.indexOf(transhipmentTable.getLLV_CELLLOC_BLOCK()));
                        spinnerBlock.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                                // Same cell reload as in the loading tally: it overwrites the
                                // shared bay, row and tier lists that this form's Save handler
                                // indexes.
                                String block = blockList.get(position);

                                vesselCellBay = VesselCellTable.getListFromDB(databaseHelper.getReadableDatabase(), offlineSession.getSES_ID(), offlineSession.getSES_FK_VESSEL(), block, "BAY");
                                vesselCellRow = VesselCellTable.getListFromDB(databaseHelper.getReadableDatabase(), offlineSession.getSES_ID(), offlineSession.getSES_FK_VESSEL(), block, "ROW");
                                vesselCellTier = VesselCellTable.getListFromDB(databaseHelper.getReadableDatabase(), offlineSession.getSES_ID(), offlineSession.getSES_FK_VESSEL(), block, "TIER");

                                ArrayList<String> rowList = new ArrayList<>();
                                rowList.add("-- Select --");
                                for (int i = 0; i < vesselCellRow.size(); i++) {
                                    rowList.add(vesselCellRow.get(i).getVSC_CELL_VALUE());
                                }

                                MyAdapter<Object> rowAdater = new MyAdapter<>(Offline2Activity.this, android.R.layout.simple_spinner_dropdown_item, rowList.toArray());

                                ArrayList<String> bayList = new ArrayList<>();
                                bayList.add("-- Select --");
                                for (int i = 0; i < vesselCellBay.size(); i++) {
                                    bayList.add(vesselCellBay.get(i).getVSC_CELL_VALUE());
                                }

                                MyAdapter<Object> bayAdater = new MyAdapter<>(Offline2Activity.this, android.R.layout.simple_spinner_dropdown_item, bayList.toArray());

                                ArrayList<String> tierList = new ArrayList<>();
                                tierList.add("-- Select --");
                                for (int i = 0; i < vesselCellTier.size(); i++) {
                                    tierList.add(vesselCellTier.get(i).getVSC_CELL_VALUE());
                                }

                                MyAdapter<Object> tierAdapter = new MyAdapter<>(Offline2Activity.this, android.R.layout.simple_spinner_dropdown_item, tierList.toArray());

                                spinnerRow.setAdapter(rowAdater);
                                spinnerBay.setAdapter(bayAdater);
                                spinnerTier.setAdapter(tierAdapter);

                                // The index comes from the displayed lists, which include the
                                // placeholder. It is therefore a spinner position with no offset,
                                // e.g. a stored row that is the second cell value gives position
                                // 2.
                                spinnerRow.setSelection(rowList.indexOf(transhipmentTable.getLLV_CELLLOC_ROW()));
                                spinnerBay.setSelection(bayList.indexOf(transhipmentTable.getLLV_CELLLOC_BAY()));
                                spinnerTier.setSelection(tierList.indexOf(transhipmentTable.getLLV_CELLLOC_TIER()));
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });

                        dlgShifting.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // All four location spinners must be off their placeholder; there
                                // is no condition check in this form.
                                if (spinnerBay.getSelectedItemPosition() == 0 ||
                                        spinnerBlock.getSelectedItemPosition() == 0 ||
                                        spinnerRow.getSelectedItemPosition() == 0 ||
                                        spinnerTier.getSelectedItemPosition() == 0) {
                                    // If Any Spinner is not selected, the dialog will show error
                                    new MaterialDialog.Builder(Offline2Activity.this)
                                            .title("Error")
                                            .content("All fields is required")
                                            .positiveText("Ok")
                                            .show();
                                } else {
                                    String username = DataConfig.GetString(getApplicationContext(), "USERNAME");
                                    LogTable logTable = LogTable.getLastLog(databaseHelper.getReadableDatabase(), offlineSession.getSES_ID());

                                    // A new shifting record with a random UUID, linked to the row
                                    // by LLV_ID and to the session.
                                    ShiftingTable shiftingTable = new ShiftingTable();
                                    shiftingTable.setLOS_ID(UUID.randomUUID().toString());
                                    shiftingTable.setLOS_SES_ID(offlineSession.getSES_ID());
                                    shiftingTable.setLOS_LLV_ID(transhipmentTable.getLLV_ID());
                                    // The before values are read from the on-vessel row before the
                                    // updates below overwrite its location, which is what lets the
                                    // shifting log revert a move.
                                    shiftingTable.setLOS_CELLLOC_BAY_BEFORE(transhipmentTable.getLLV_CELLLOC_BAY());
                                    shiftingTable.setLOS_CELLLOC_BLOCK_BEFORE(transhipmentTable.getLLV_CELLLOC_BLOCK());
                                    shiftingTable.setLOS_CELLLOC_ROW_BEFORE(transhipmentTable.getLLV_CELLLOC_ROW());
                                    shiftingTable.setLOS_CELLLOC_TIER_BEFORE(transhipmentTable.getLLV_CELLLOC_TIER());
                                    shiftingTable.setLOS_CELLLOC_BAY_NEXT(vesselCellBay.get(spinnerBay.getSelectedItemPosition() - 1).getVSC_CELL_VALUE());
                                    shiftingTable.setLOS_CELLLOC_ROW_NEXT(vesselCellRow.get(spinnerRow.getSelectedItemPosition() - 1).getVSC_CELL_VALUE());
                                    shiftingTable.setLOS_CELLLOC_TIER_NEXT(vesselCellTier.get(spinnerTier.getSelectedItemPosition() - 1).getVSC_CELL_VALUE());
                                    shiftingTable.setLOS_CELLLOC_BLOCK_NEXT(blockList.get(spinnerBlock.getSelectedItemPosition()));
                                    // The record keeps the row's current landed flag at the time
                                    // of the shift.
                                    shiftingTable.setLOS_IS_LANDED(transhipmentTable.getLLV_IS_LANDED());
                                    shiftingTable.setLOS_LOG_ID(logTable.getLOG_ID());
                                    // IS_LAST 1 marks this as the latest move; the shifting log
                                    // adapter shows the revert button only for records with this
                                    // flag.
                                    shiftingTable.setLOS_IS_LAST(1);
                                    shiftingTable.setLOS_CREATE_BY(username);
                                    shiftingTable.setLOS_CREATE_TIME(DateTimeHelper.getCurrentDateTime());
                                    shiftingTable.addToDB(databaseHelper.getWritableDatabase());

                                    // The row then takes the same new location that was written
                                    // into the NEXT fields of the shifting record.
                                    transhipmentTable.setLLV_CELLLOC_BAY(vesselCellBay.get(spinnerBay.getSelectedItemPosition() - 1).getVSC_CELL_VALUE());
                                    transhipmentTable.setLLV_CELLLOC_ROW(vesselCellRow.get(spinnerRow.getSelectedItemPosition() - 1).getVSC_CELL_VALUE());
                                    transhipmentTable.setLLV_CELLLOC_TIER(vesselCellTier.get(spinnerTier.getSelectedItemPosition() - 1).getVSC_CELL_VALUE());
                                    transhipmentTable.setLLV_CELLLOC_BLOCK(blockList.get(spinnerBlock.getSelectedItemPosition()));
                                    transhipmentTable.setLLV_LOG_ID(logTable.getLOG_ID());
                                    transhipmentTable.setLLV_CREATE_BY(username);
                                    transhipmentTable.setLLV_CREATE_TIME(DateTimeHelper.getCurrentDateTime());
                                    transhipmentTable.setLLV_UPDATE_BY(username);
                                    transhipmentTable.setLLV_UPDATE_TIME(DateTimeHelper.getCurrentDateTime());
                                    transhipmentTable.updateFromDB(databaseHelper.getWritableDatabase());

                                    // Both the shifting form and the on-vessel dialog are closed,
                                    // so the list and dialogs shown afterwards reflect the saved
                                    // row.
                                    dlgShifting.dismiss();
                                    dialog.dismiss();
                                    etSearchTranshipment.setText("");
                                    Toast.makeText(getApplicationContext(), "Success!", Toast.LENGTH_SHORT).show();
                                    // Reload ListView
                                    refresh(false, false, true);
                                }
                            }
                        });
                    }
                });

                // Button Landed On Click
                btnLanded.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Landed needs no form: it applies straight away, and only the on-vessel
                        // list is refreshed.
                        String username = DataConfig.GetString(getApplicationContext(), "USERNAME");
                        LogTable logTable = LogTable.getLastLog(databaseHelper.getReadableDatabase(), offlineSession.getSES_ID());

                        // Marking landed also clears the discharge and TL flags, so the transit
                        // outcome and landed outcome replace each other on the same row.
                        transhipmentTable.setLLV_IS_LANDED(1);
                        transhipmentTable.setLLV_IS_DISCHARGE(0);
                        transhipmentTable.setLLV_IS_TL(0);
                        transhipmentTable.setLLV_LOG_ID(logTable.getLOG_ID());
                        transhipmentTable.setLLV_CREATE_BY(username);
                        transhipmentTable.setLLV_CREATE_TIME(DateTimeHelper.getCurrentDateTime());
                        transhipmentTable.setLLV_UPDATE_BY(username);
                        transhipmentTable.setLLV_UPDATE_TIME(DateTimeHelper.getCurrentDateTime());
                        transhipmentTable.updateFromDB(databaseHelper.getWritableDatabase());

                        dialog.dismiss();
                        etSearchTranshipment.setText("");
                        Toast.makeText(getApplicationContext(), "Success!", Toast.LENGTH_SHORT).show();
                        // Reload ListView
                        refresh(false, false, true);
                    }
                });

                // Button Delete Loading On Cliked
                btnDeleteLoading.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Finds the loading row through the link that the loading tally or manual
                        // loading form stored in LLV_LLD_ID.
                        LoadingTable loadingTable = LoadingTable.getByID(databaseHelper.getReadableDatabase(), transhipmentTable.getLLV_LLD_ID());
                        // A manually added loading row is deleted outright. A row from the
                        // session's loading data is kept and reset to not loaded, with TL 0, so it
                        // can be tallied again.
                        if (loadingTable.getLLD_IS_MANUAL() == 1) {
                            loadingTable.deleteFromDB(databaseHelper.getWritableDatabase());
                        } else {
                            String username = DataConfig.GetString(getApplicationContext(), "USERNAME");
                            LogTable logTable = LogTable.getLastLog(databaseHelper.getReadableDatabase(), offlineSession.getSES_ID());
                            loadingTable.setLLD_IS_LOADED(0);
                            loadingTable.setLLD_IS_TL(0);
                            loadingTable.setLLD_LOG_ID(logTable.getLOG_ID());
                            loadingTable.setLLD_CREATE_BY(username);
                            loadingTable.setLLD_CREATE_TIME(DateTimeHelper.getCurrentDateTime());
                            loadingTable.setLLD_UPDATE_BY(username);
                            loadingTable.setLLD_UPDATE_TIME(DateTimeHelper.getCurrentDateTime());
                            loadingTable.updateFromDB(databaseHelper.getWritableDatabase());
                        }

                        // In both branches the on-vessel row is then deleted, and both the loading
                        // and on-vessel lists are refreshed.
                        transhipmentTable.deleteFromDB(databaseHelper.getWritableDatabase());
                        dialog.dismiss();
                        etSearchTranshipment.setText("");
                        Toast.makeText(getApplicationContext(), "Success!", Toast.LENGTH_SHORT).show();
                        // Reload ListView
                        refresh(true, false, true);
                    }
                });

                // Button Delete Transhipment On Clicked
                btnDeleteTranshipment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removes the manual on-vessel row; the loading list is also refreshed,
                        // although no loading row is touched here.
                        transhipmentTable.deleteFromDB(databaseHelper.getWritableDatabase());
                        dialog.dismiss();
                        etSearchTranshipment.setText("");
                        Toast.makeText(getApplicationContext(), "Success!", Toast.LENGTH_SHORT).show();
                        // Reload ListView
                        refresh(true, false, true);
                    }
                });

                // Button Shifting Log On Clicked
                btnShiftingLog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Lists the row's shifting records, showing each one's NEXT location; a
                        // record marked as last can be reverted from here.
                        MaterialDialog dlgShiftingLog = new MaterialDialog.Builder(Offline2Activity.this)
                                .title("Shifting Log")
                                .customView(R.layout.dialog_shifting_log, true)
                                .negativeText("Ok")
                                .show();

                        View customView = dlgShiftingLog.getCustomView();
                        final ListView listView = (ListView) customView.findViewById(R.id.listView);
                        FontFitTextView etNoContainer = (FontFitTextView) customView.findViewById(R.id.etNoContainer);

                        etNoContainer.setText(transhipmentTable.getLLV_CROLOG_CRO_CTR_NUMBER());

                        // Shifting records are loaded for this row's LLV_ID.
                        final List<ShiftingTable> shiftingTableList = ShiftingTable.getListFromDB(databaseHelper.getReadableDatabase(), transhipmentTable.getLLV_ID() );

                        // The adapter keeps this same list object, so the position passed to the
                        // listener indexes shiftingTableList directly.
                        ShiftingLogAdapter shiftingLogAdapter = new ShiftingLogAdapter(Offline2Activity.this, shiftingTableList);
                        // Called from a row's button with that row's position; the adapter view
                        // and view arguments are null, so this listener must not use them.
                        shiftingLogAdapter.clickListener = new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                                // Revert the container to its location before this shifting

                                String username = DataConfig.GetString(getApplicationContext(), "USERNAME");
                                LogTable logTable = LogTable.getLastLog(databaseHelper.getReadableDatabase(), offlineSession.getSES_ID());

                                // The record chosen for revert; its BEFORE fields hold the
                                // location the row had before that move.
                                ShiftingTable shiftingTable = shiftingTableList.get(position);

                                // Restores all four location parts from the record's BEFORE values
                                // and stamps the current log id, user and times before writing the
                                // row.
                                transhipmentTable.setLLV_CELLLOC_BAY(shiftingTable.getLOS_CELLLOC_BAY_BEFORE());
                                transhipmentTable.setLLV_CELLLOC_BLOCK(shiftingTable.getLOS_CELLLOC_BLOCK_BEFORE());
                                transhipmentTable.setLLV_CELLLOC_TIER(shiftingTable.getLOS_CELLLOC_TIER_BEFORE());
                                transhipmentTable.setLLV_CELLLOC_ROW(shiftingTable.getLOS_CELLLOC_ROW_BEFORE());

                                transhipmentTable.setLLV_LOG_ID(logTable.getLOG_ID());
                                transhipmentTable.setLLV_CREATE_BY(username);
                                transhipmentTable.setLLV_CREATE_TIME(DateTimeHelper.getCurrentDateTime());
                                transhipmentTable.setLLV_UPDATE_BY(username);
                                transhipmentTable.setLLV_UPDATE_TIME(DateTimeHelper.getCurrentDateTime());
                                transhipmentTable.updateFromDB(databaseHelper.getWritableDatabase());

                                // Removes the reverted record; nothing here changes IS_LAST on any
                                // remaining record.
                                shiftingTable.deleteFromDB(databaseHelper.getWritableDatabase());

                                // The list is reloaded and a new adapter built; reusing this
                                // listener keeps later reverts working on the new list.
                                List<ShiftingTable> newShiftingTableList = ShiftingTable.getListFromDB(databaseHelper.getReadableDatabase(), transhipmentTable.getLLV_ID() );
                                ShiftingLogAdapter shiftingLogAdapter =  new ShiftingLogAdapter(Offline2Activity.this, newShiftingTableList);
                                shiftingLogAdapter.clickListener = this;

                                // Swapping in the new adapter redraws the log without closing the
                                // dialog.
                                listView.setAdapter(shiftingLogAdapter);
                            }
                        };

                        // The list is made clickable, but reverts are started from each row's
                        // button through clickListener rather than through item clicks.
                        listView.setClickable(true);
                        listView.setAdapter(shiftingLogAdapter);

                    }
                });
            }
        });

        // Offline BAR NAME
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Shows the launcher icon in the action bar next to the title.
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);

        // The title shows the installed package's versionName; if package lookup fails, the stack
        // trace is printed and the title is left as it was.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            setTitle("Adro ATO v" + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds only the lists whose flag is true. Each list is re-queried for the session, then
     * filtered by a case-insensitive substring of its search box, and the kept rows replace the
     * list field in adapter order. Example: with search "X000", a row numbered ABCX0001234 is kept
     * and one numbered ABCU0000123 is not.
     */
    private void refresh(boolean isLoading, boolean isDischarge, boolean isTranshipment) {

        // Loading Refresh
        if (isLoading) {
            // A fresh database read each time, so changes from any dialog appear without tracking
            // them in memory.
            loadingTableList = LoadingTable.getListFromDB(databaseHelper.getReadableDatabase(), offlineSession.getSES_ID());
            List<LoadingTable> newLoadingTableList = new ArrayList<>();
            // The adapter is emptied before the loop refills it, so its items and states never
            // carry rows from an earlier filter.
            loadingAdapter.clearItems();

            for (int i = 0; i < loadingTableList.size(); i++) {
                String ctrNumber = loadingTableList.get(i).getLLD_CROLOG_CRO_CTR_NUMBER();
                // An empty search keeps every row; otherwise both sides are lowercased, so "x000"
                // and "X000" match the same rows.
                if (etSearchLoading.getText().toString().length() == 0 || ctrNumber.toLowerCase().contains(etSearchLoading.getText().toString().toLowerCase())) {
                    newLoadingTableList.add(loadingTableList.get(i));
                    loadingAdapter.addItem(ctrNumber);
                }
            }

            // Replacing the field with the filtered list keeps list index i equal to adapter
            // position i, which the item click handlers rely on.
            loadingTableList = newLoadingTableList;
            loadingAdapter.notifyDataSetChanged();
        }

        // Discharge Refresh
        if (isDischarge) {
            // Same reload and filter as for loading, keyed on the discharge container number
            // field.
            dischargeTableList = DischargeTable.getListFromDB(databaseHelper.getReadableDatabase(), offlineSession.getSES_ID());
            List<DischargeTable> newDischargeTableList = new ArrayList<>();
            dischargeAdapter.clearItems();

            for (int i = 0; i < dischargeTableList.size(); i++) {
                String ctrNumber = dischargeTableList.get(i).getLLG_CROLOG_CRO_CTR_NUMBER();
                if (etSearchDischarge.getText().toString().length() == 0 || ctrNumber.toLowerCase().contains(etSearchDischarge.getText().toString().toLowerCase())) {
                    newDischargeTableList.add(dischargeTableList.get(i));
                    dischargeAdapter.addItem(ctrNumber);
                }
            }

            dischargeTableList = newDischargeTableList;
            dischargeAdapter.notifyDataSetChanged();
        }

        // Transhipment Refresh
        if (isTranshipment) {
            // Same reload and filter for on-vessel rows, with a red flag worked out for each kept
            // row.
            transhipmentTableList = TranshipmentTable.getListFromDB(databaseHelper.getReadableDatabase(), offlineSession.getSES_ID());
            List<TranshipmentTable> newTranshipmentTableList = new ArrayList<>();
            transhipmentAdapter.clearItems();

            for (int i = 0; i < transhipmentTableList.size(); i++) {
                String ctrNumber = transhipmentTableList.get(i).getLLV_CROLOG_CRO_CTR_NUMBER();
                if (etSearchTranshipment.getText().toString().length() == 0 || ctrNumber.toLowerCase().contains(etSearchTranshipment.getText().toString().toLowerCase())) {
                    newTranshipmentTableList.add(transhipmentTableList.get(i));
                    TranshipmentTable item = transhipmentTableList.get(i);
                    Boolean isRed = false;

                    // Red case one: loaded from the app tally and neither discharged nor landed,
                    // the same state that shows Delete Loading.
                    if (item.getLLV_IS_LOADING_APP() == 1 && item.getLLV_IS_LOADING() == 1 && item.getLLV_IS_DISCHARGE() == 0 && item.getLLV_IS_LANDED() == 0) {
                        isRed = true;
                    }

                    // Red case two: loaded but not from the app and not manual, again neither
                    // discharged nor landed. Every other flag combination is added without the red
                    // state.
                    if (item.getLLV_IS_LOADING_APP() == 0 && item.getLLV_IS_LOADING() == 1 && item.getLLV_IS_DISCHARGE() == 0 && item.getLLV_IS_LANDED() == 0 && item.getLLV_IS_MANUAL() == 0) {
                        isRed = true;
                    }

                    // The red flag travels with the number into the adapter, whose getView paints
                    // such rows red with white text.
                    transhipmentAdapter.addItem(ctrNumber, isRed);
                }
            }

            transhipmentTableList = newTranshipmentTableList;
            transhipmentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Transit form for an on-vessel row. Save marks it discharged and not landed, storing
     * condition, damage level and TL. Then this form, and the parent dialog if one was given, are
     * closed.
     */
    private void showTranshipmentTransit(final MaterialDialog dialogParent, final TranshipmentTable transhipmentTable) {
        final MaterialDialog dialog = new MaterialDialog.Builder(Offline2Activity.this)
                .title("Form Tally Discharge")
                .customView(R.layout.dialog_tally_discharge_detail, true)
                .positiveText("Save")
                .negativeText("Cancel")
                .show();

        View customView = dialog.getCustomView();
        FontFitTextView etNoContainer = (FontFitTextView) customView.findViewById(R.id.etNoContainer);
        final CheckBox checkIsTL = (CheckBox) customView.findViewById(R.id.checkIsTL);
        final LinearLayout lnDamageLevel = (LinearLayout) customView.findViewById(R.id.lnDamageLevel);
        final SearchableSpinner spinnerCondition = (SearchableSpinner) customView.findViewById(R.id.spinnerCondition);
        final SearchableSpinner spinnerDamageLevel = (SearchableSpinner) customView.findViewById(R.id.spinnerDamageLevel);

        // Get Data Reference Condition
        final ArrayList<String> conditionList = new ArrayList<>();
        // Condition and damage level spinners are built the same way as in the loading tally, with
        // a placeholder first and names shown but codes saved.
        final List<ReferensiTable> conditionRow = ReferensiTable.getListFromDB(databaseHelper.getReadableDatabase(), offlineSession.getSES_ID(), "CONDITION");
        conditionList.add("-- Select --");
        for (int i = 0; i < conditionRow.size(); i++) {
            conditionList.add(conditionRow.get(i).getREFF_NAME());
        }

        MyAdapter<Object> conditionItemAdapter = new MyAdapter<>(Offline2Activity.this, android.R.layout.simple_spinner_dropdown_item, conditionList.toArray());
        spinnerCondition.setAdapter(conditionItemAdapter);

        spinnerCondition.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 2, the second condition reference row, again is the only choice that
                // shows the damage level box.
                if (i == 2) {
                    // Demage Layout Appear
                    lnDamageLevel.setVisibility(View.VISIBLE);
                } else {
                    // Demage Layout not Appear
                    // Demage Spinner is not Selected
                    spinnerDamageLevel.setSelection(0);
                    lnDamageLevel.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Demage Spinner is not Selected
                spinnerDamageLevel.setSelection(0);
                lnDamageLevel.setVisibility(View.GONE);
            }
        });

        // Get Data Reference Damage Level
        final ArrayList<String> damageLevelList = new ArrayList<>();
        final List<ReferensiTable> damageLevelRow = ReferensiTable.getListFromDB(databaseHelper.getReadableDatabase(), offlineSession.getSES_ID(), "DAMAGELEVEL");
        damageLevelList.add("-- Select --");
        for (int i = 0; i < damageLevelRow.size(); i++) {
            damageLevelList.add(damageLevelRow.get(i).getREFF_NAME());
        }

        MyAdapter<Object> damageLevelItemAdapter = new MyAdapter<>(Offline2Activity.this, android.R.layout.simple_spinner_dropdown_item, damageLevelList.toArray());
        spinnerDamageLevel.setAdapter(damageLevelItemAdapter);

        // With a null row, nothing is prefilled and the Save handler below does nothing.
        if (transhipmentTable != null) {
            ReferensiTable.getByIDandType(databaseHelper.getReadableDatabase(), offlineSession.getSES_ID(), "PORT", transhipmentTable.getLLV_CROLOG_CRO_POD());
            etNoContainer.setText(transhipmentTable.getLLV_CROLOG_CRO_CTR_NUMBER());
        }

        dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving requires a non-null row, a condition and, only when the damage box is
                // visible, a damage level.
                if (transhipmentTable != null) {
                    if (spinnerCondition.getSelectedItemPosition() == 0 ||
                            (lnDamageLevel.getVisibility() == View.VISIBLE && spinnerDamageLevel.getSelectedItemPosition() == 0)) {
                        // If Any Spinner is not selected, the dialog will show error
                        new MaterialDialog.Builder(Offline2Activity.this)
                                .title("Error")
                                .content("All fields is required")
                                .positiveText("Ok")
                                .show();
                    } else {
                        String username = DataConfig.GetString(getApplicationContext(), "USERNAME");
                        LogTable logTable = LogTable.getLastLog(databaseHelper.getReadableDatabase(), offlineSession.getSES_ID());

                        // Discharged and landed are set as opposites here, while Landed sets them
                        // the other way round, so a row ends up in the state of the last action.
                        transhipmentTable.setLLV_IS_DISCHARGE(1);
                        transhipmentTable.setLLV_IS_LANDED(0);
                        transhipmentTable.setLLV_IS_TL(checkIsTL.isChecked() ? 1 : 0);
                        // Spinner position minus one selects the condition reference row whose
                        // code is stored.
                        transhipmentTable.setLLV_CROLOG_CRO_CONDITION(conditionRow.get(spinnerCondition.getSelectedItemPosition() - 1).getREFF_CODE());

                        if (lnDamageLevel.getVisibility() == View.GONE) {
                            transhipmentTable.setLLV_CROLOG_CRO_DAMAGE_LEVEL("");
                        } else {
                            transhipmentTable.setLLV_CROLOG_CRO_DAMAGE_LEVEL(damageLevelRow.get(spinnerDamageLevel.getSelectedItemPosition() - 1).getREFF_CODE());
                        }

                        transhipmentTable.setLLV_CREATE_BY(username);
                        transhipmentTable.setLLV_CREATE_TIME(DateTimeHelper.getCurrentDateTime());
                        transhipmentTable.setLLV_UPDATE_BY(username);
                        transhipmentTable.setLLV_UPDATE_TIME(DateTimeHelper.getCurrentDateTime());
                        // The session's last log id is stamped along with the user and the create
                        // and update times before the row is written.
                        transhipmentTable.setLLV_LOG_ID(logTable.getLOG_ID());
                        transhipmentTable.updateFromDB(databaseHelper.getWritableDatabase());

                        dialog.dismiss();

                        // Closing the on-vessel dialog as well takes the user straight back to the
                        // list.
                        if (dialogParent != null) {
                            dialogParent.dismiss();
                        }

                        etSearchTranshipment.setText("");
                        Toast.makeText(getApplicationContext(), "Success!", Toast.LENGTH_SHORT).show();
                        // Reload ListView
                        refresh(false, false, true);
                    }
                }
            }
        });
    }

    /**
     * Discharge tally form for an existing discharge row; Save marks it discharged with condition,
     * optional damage level and TL, then refreshes only the discharge list.
     */
    private void showDischarge(final DischargeTable dischargeTable) {
        final MaterialDialog dialog = new MaterialDialog.Builder(Offline2Activity.this)
                .title("Form Tally Discharge")
                .customView(R.layout.dialog_tally_discharge_detail, true)
                .positiveText("Save")
                .negativeText("Cancel")
                .show();

        View customView = dialog.getCustomView();
        FontFitTextView etNoContainer = (FontFitTextView) customView.findViewById(R.id.etNoContainer);

        final CheckBox checkIsTL = (CheckBox) customView.findViewById(R.id.checkIsTL);

        // A null row leaves the number blank, and Save then does nothing.
        if (dischargeTable != null) {
            etNoContainer.setText(dischargeTable.getLLG_CROLOG_CRO_CTR_NUMBER());
        }

        final LinearLayout lnDamageLevel = (LinearLayout) customView.findViewById(R.id.lnDamageLevel);
        final SearchableSpinner spinnerCondition = (SearchableSpinner) customView.findViewById(R.id.spinnerCondition);
        final SearchableSpinner spinnerDamageLevel = (SearchableSpinner) customView.findViewById(R.id.spinnerDamageLevel);

        // Get Data Reference Condition
        final ArrayList<String> conditionList = new ArrayList<>();
        // Same condition and damage spinners as the other tally forms, mapping position p to
        // reference element p - 1.
        final List<ReferensiTable> conditionRow = ReferensiTable.getListFromDB(databaseHelper.getReadableDatabase(), offlineSession.getSES_ID(), "CONDITION");
        conditionList.add("-- Select --");
        for (int i = 0; i < conditionRow.size(); i++) {
            conditionList.add(conditionRow.get(i).getREFF_NAME());
        }

        MyAdapter<Object> conditionItemAdapter = new MyAdapter<>(Offline2Activity.this, android.R.layout.simple_spinner_dropdown_item, conditionList.toArray());
        spinnerCondition.setAdapter(conditionItemAdapter);

        spinnerCondition.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 2) {
                    // Demage Layout Appear
                    lnDamageLevel.setVisibility(View.VISIBLE);
                } else {
                    // Demage Layout not Appear
                    // Demage Spinner is not Selected
                    spinnerDamageLevel.setSelection(0);
                    lnDamageLevel.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Demage Spinner is not Selected
                spinnerDamageLevel.setSelection(0);
                lnDamageLevel.setVisibility(View.GONE);
            }
        });


        // Get Data Reference Damage Level
        final ArrayList<String> damageLevelList = new ArrayList<>();
        final List<ReferensiTable> damageLevelRow = ReferensiTable.getListFromDB(databaseHelper.getReadableDatabase(), offlineSession.getSES_ID(), "DAMAGELEVEL");
        damageLevelList.add("-- Select --");
        for (int i = 0; i < damageLevelRow.size(); i++) {
            damageLevelList.add(damageLevelRow.get(i).getREFF_NAME());
        }

        MyAdapter<Object> damageLevelItemAdapter = new MyAdapter<>(Offline2Activity.this, android.R.layout.simple_spinner_dropdown_item, damageLevelList.toArray());
        spinnerDamageLevel.setAdapter(damageLevelItemAdapter);

        dialog.getActionButton(DialogAction.POSITIVE)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only condition is required, plus damage level while its box is visible;
                        // there are no location spinners in this form.
                        if (dischargeTable != null) {
                            if (spinnerCondition.getSelectedItemPosition() == 0 ||
                                    (lnDamageLevel.getVisibility() == View.VISIBLE && spinnerDamageLevel.getSelectedItemPosition() == 0)) {
                                // If Any Spinner is not selected, the dialog will show error
                                new MaterialDialog.Builder(Offline2Activity.this)
                                        .title("Error")
                                        .content("All fields is required")
                                        .positiveText("Ok")
                                        .show();
                            } else {
                                String username = DataConfig.GetString(getApplicationContext(), "USERNAME");
                                LogTable logTable = LogTable.getLastLog(databaseHelper.getReadableDatabase(), offlineSession.getSES_ID());

                                // Sets the discharged flag and TL on the existing row; the row's
                                // identity and session fields are left as loaded.
                                dischargeTable.setLLG_IS_DISCHARGE(1);
                                dischargeTable.setLLG_IS_TL(checkIsTL.isChecked() ? 1 : 0);
                                dischargeTable.setLLG_CROLOG_CRO_CONDITION(conditionRow.get(spinnerCondition.getSelectedItemPosition() - 1).getREFF_CODE());

                                if (lnDamageLevel.getVisibility() == View.GONE) {
                                    dischargeTable.setLLG_CROLOG_CRO_DAMAGE_LEVEL("");
                                } else {
                                    dischargeTable.setLLG_CROLOG_CRO_DAMAGE_LEVEL(damageLevelRow.get(spinnerDamageLevel.getSelectedItemPosition() - 1).getREFF_CODE());
                                }

                                dischargeTable.setLLG_LOG_ID(logTable.getLOG_ID());
                                dischargeTable.setLLG_CREATE_BY(username);
                                dischargeTable.setLLG_CREATE_TIME(DateTimeHelper.getCurrentDateTime());
                                dischargeTable.setLLG_UPDATE_BY(username);
                                dischargeTable.setLLG_UPDATE_TIME(DateTimeHelper.getCurrentDateTime());
                                // Written with the session's last log id and the current user and
                                // times.
                                dischargeTable.updateFromDB(databaseHelper.getWritableDatabase());

                                dialog.dismiss();
                                etSearchDischarge.setText("");
                                Toast.makeText(getApplicationContext(), "Success!", Toast.LENGTH_SHORT).show();
                                // Reload ListView
                                refresh(false, true, false);
                            }
                        }
                    }
                });
    }


    /**
     * Manual entry form. Type 1 adds a loading row and a linked on-vessel row, both marked loaded.
     * Type 2 adds only an on-vessel row, with loading flags 0 and TL forced to 0. Both types
     * require a new container number and a full location.
     */
    private void openLoadingManualForm(final int type) {
        final MaterialDialog dialog = new MaterialDialog.Builder(Offline2Activity.this)
                .title(type == 1 ? "Form Tally Loading" : "Form Add On Vessel List")
                .customView(R.layout.dialog_tally_loading_manual, true)
                .positiveText("Save")
                .negativeText("Cancel")
                .show();

        // Open Keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open so the container number can be typed straight away.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        View customView = dialog.getCustomView();

        // Initial Form on Loading Manual Form
        final CheckBox checkIsTL = (CheckBox) customView.findViewById(R.id.checkIsTL);
        // The container number is entered in two parts: a 4-character prefix and a 7-character
        // serial, joined with no separator when checked and saved.
        final EditText etNoContainer1 = (EditText) customView.findViewById(R.id.etNoContainer1);
        final EditText etNoContainer2 = (EditText) customView.findViewById(R.id.etNoContainer2);
        final SearchableSpinner spinnerRow = (SearchableSpinner) customView.findViewById(R.id.spinnerRow);
        final SearchableSpinner spinnerBay = (SearchableSpinner) customView.findViewById(R.id.spinnerBay);
        final SearchableSpinner spinnerBlock = (SearchableSpinner) customView.findViewById(R.id.spinnerBlock);
        final SearchableSpinner spinnerTier = (SearchableSpinner) customView.findViewById(R.id.spinnerTier);
        final LinearLayout lnDamageLevel = (LinearLayout) customView.findViewById(R.id.lnDamageLevel);
        final SearchableSpinner spinnerCondition = (SearchableSpinner) customView.findViewById(R.id.spinnerCondition);
        final SearchableSpinner spinnerDamageLevel = (SearchableSpinner) customView.findViewById(R.id.spinnerDamageLevel);

        // Get Data Reference Condition
        final ArrayList<String> conditionList = new ArrayList<>();
        final List<ReferensiTable> conditionRow = ReferensiTable.getListFromDB(databaseHelper.getReadableDatabase(), offlineSession.getSES_ID(), "CONDITION");
        conditionList.add("-- Select --");
        for (int i = 0; i < conditionRow.size(); i++) {
            conditionList.add(conditionRow.get(i).getREFF_NAME());
        }

        MyAdapter<Object> conditionItemAdapter = new MyAdapter<>(Offline2Activity.this, android.R.layout.simple_spinner_dropdown_item, conditionList.toArray());
        spinnerCondition.setAdapter(conditionItemAdapter);
        spinnerCondition.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Same damage box rule as the other forms: only condition position 2 shows it, and
                // every other case resets and hides it.
                if (i == 2) {
                    // Demage Layout Appear
                    lnDamageLevel.setVisibility(View.VISIBLE);
                } else {
                    // Demage Layout not Appear
                    // Demage Spinner is not Selected
                    spinnerDamageLevel.setSelection(0);
                    lnDamageLevel.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Demage Spinner is not Selected
                spinnerDamageLevel.setSelection(0);
                lnDamageLevel.setVisibility(View.GONE);
            }
        });

        // Get Data Reference Damage Level
        final ArrayList<String> damageLevelList = new ArrayList<>();
        final List<ReferensiTable> damageLevelRow = ReferensiTable.getListFromDB(databaseHelper.getReadableDatabase(), offlineSession.getSES_ID(), "DAMAGELEVEL");
        damageLevelList.add("-- Select --");
        for (int i = 0; i < damageLevelRow.size(); i++) {
            damageLevelList.add(damageLevelRow.get(i).getREFF_NAME());
        }

        MyAdapter<Object> damageLevelItemAdapter = new MyAdapter<>(Offline2Activity.this, android.R.layout.simple_spinner_dropdown_item, damageLevelList.toArray());
        spinnerDamageLevel.setAdapter(damageLevelItemAdapter);

        // Start Action
        etNoContainer1.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        // When the prefix field loses focus, a short prefix is padded on the right with X up to 4
        // characters, e.g. "AB" becomes "ABXX"; 4 or more characters are left as typed.
        etNoContainer1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    String noContainer1 = etNoContainer1.getText().toString();
                    if (noContainer1.length() < 4) {
                        // The bound reads the field, which is not changed until after the loop, so
                        // it stays fixed: for "AB" the loop runs 4 - 2 = 2 times.
                        for (int i = 0; i < (4 - etNoContainer1.getText().toString().length()); i++) {
                            noContainer1 += "X";
                        }
                    }

                    etNoContainer1.setText(noContainer1);
                }
            }
        });

        // When the serial field loses focus, a short serial is padded on the left with zeros up to
        // 7 digits, e.g. "123" becomes "0000123".
        etNoContainer2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    String noContainer2 = etNoContainer2.getText().toString();
                    if (noContainer2.length() < 7) {
                        // The bound again uses the unchanged field text: for "123" the loop
                        // prefixes 7 - 3 = 4 zeros.
                        for (int i = 0; i < (7 - etNoContainer2.getText().toString().length()); i++) {
                            noContainer2 = "0" + noContainer2;
                        }
                    }
                    etNoContainer2.setText(noContainer2);
                }
            }
        });

        // Typing the fourth prefix character moves focus to the serial field, which also triggers
        // the prefix padding through its focus listener.
        etNoContainer1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.toString().length() == 4) {
                    etNoContainer2.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Editor Action Keyboard
        etNoContainer1.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Pressing Done on the keyboard pads the prefix the same way as losing
                        // focus does.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {

                            String noContainer1 = etNoContainer1.getText().toString();
                            if (noContainer1.length() < 4) {
                                for (int i = 0; i < (4 - etNoContainer1.getText().toString().length()); i++) {
                                    noContainer1 += "X";
                                }
                            }

                            etNoContainer1.setText(noContainer1);
                        }
                        // Returning false leaves the keyboard's normal Done handling in place
                        // after the padding.
                        return false;
                    }
                });

        etNoContainer2.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Done on the serial field applies the same zero padding as losing focus.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            String noContainer2 = etNoContainer2.getText().toString();
                            if (noContainer2.length() < 7) {
                                for (int i = 0; i < (7 - etNoContainer2.getText().toString().length()); i++) {
                                    noContainer2 = "0" + noContainer2;
                                }
                            }
                            etNoContainer2.setText(noContainer2);
                        }

                        return false;
                    }
                });

        // On-vessel-only entries never carry TL, so the box is unchecked and hidden; Save also
        // forces TL to 0 for type 2.
        if (type == 2) {
            checkIsTL.setChecked(false);
            checkIsTL.setVisibility(View.GONE);
        }

        final ArrayList<String> blockList = new ArrayList<>();
        blockList.add("-- Select --");
        blockList.add("INHOLE");
        blockList.add("ONDECK");

        MyAdapter<Object> blockItemAdapter = new MyAdapter<>(Offline2Activity.this, android.R.layout.simple_spinner_dropdown_item, blockList.toArray());
        spinnerBlock.setAdapter(blockItemAdapter);
        // Same block listener as the loading tally: it reloads the shared cell lists and replaces
        // the row, bay and tier adapters, clearing earlier choices.
        spinnerBlock.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                String block = blockList.get(position);

                vesselCellBay = VesselCellTable.getListFromDB(databaseHelper.getReadableDatabase(), offlineSession.getSES_ID(), offlineSession.getSES_FK_VESSEL(), block, "BAY");
                vesselCellRow = VesselCellTable.getListFromDB(databaseHelper.getReadableDatabase(), offlineSession.getSES_ID(), offlineSession.getSES_FK_VESSEL(), block, "ROW");
                vesselCellTier = VesselCellTable.getListFromDB(databaseHelper.getReadableDatabase(), offlineSession.getSES_ID(), offlineSession.getSES_FK_VESSEL(), block, "TIER");

                ArrayList<String> rowList = new ArrayList<>();
                rowList.add("-- Select --");
                for (int i = 0; i < vesselCellRow.size(); i++) {
                    rowList.add(vesselCellRow.get(i).getVSC_CELL_VALUE());
                }

                MyAdapter<Object> rowAdater = new MyAdapter<>(Offline2Activity.this, android.R.layout.simple_spinner_dropdown_item, rowList.toArray());

                ArrayList<String> bayList = new ArrayList<>();
                bayList.add("-- Select --");
                for (int i = 0; i < vesselCellBay.size(); i++) {
                    bayList.add(vesselCellBay.get(i).getVSC_CELL_VALUE());
                }

                MyAdapter<Object> bayAdater = new MyAdapter<>(Offline2Activity.this, android.R.layout.simple_spinner_dropdown_item, bayList.toArray());

                ArrayList<String> tierList = new ArrayList<>();
                tierList.add("-- Select --");
                for (int i = 0; i < vesselCellTier.size(); i++) {
                    tierList.add(vesselCellTier.get(i).getVSC_CELL_VALUE());
                }

                MyAdapter<Object> tierAdapter = new MyAdapter<>(Offline2Activity.this, android.R.layout.simple_spinner_dropdown_item, tierList.toArray());

                spinnerRow.setAdapter(rowAdater);
                spinnerBay.setAdapter(bayAdater);
                spinnerTier.setAdapter(tierAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Replaces the default positive handling so the form stays open on either error dialog.
        dialog.getActionButton(DialogAction.POSITIVE)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clearing focus runs the focus listeners, so both parts are padded before
                        // the number is read below.
                        etNoContainer1.clearFocus();
                        etNoContainer2.clearFocus();

                        // The joined number, e.g. "ABXX" + "0000123" = "ABXX0000123", is checked
                        // against loading, discharge and on-vessel rows of this session.
                        boolean isNoContainerExist = isNoContainerExist(etNoContainer1.getText().toString() + etNoContainer2.getText().toString());

                        if (isNoContainerExist) {
                            // Error, container number already exists
                            new MaterialDialog.Builder(Offline2Activity.this)
                                    .title("Error")
                                    .content("No Container is exist")
                                    .positiveText("Ok")
                                    .show();
                        } else {
                            // Only a new number gets this far; then the condition, damage level
                            // when visible, and all four location spinners must be set.
                            if (spinnerCondition.getSelectedItemPosition() == 0 ||
                                    (lnDamageLevel.getVisibility() == View.VISIBLE && spinnerDamageLevel.getSelectedItemPosition() == 0) ||
                                    spinnerBay.getSelectedItemPosition() == 0 ||
                                    spinnerBlock.getSelectedItemPosition() == 0 ||
                                    spinnerRow.getSelectedItemPosition() == 0 ||
                                    spinnerTier.getSelectedItemPosition() == 0) {
                                // If Any Spinner is not selected, the dialog will show error
                                new MaterialDialog.Builder(Offline2Activity.this)
                                        .title("Error")
                                        .content("All fields is required")
                                        .positiveText("Ok")
                                        .show();
                            } else {
                                String username = DataConfig.GetString(getApplicationContext(), "USERNAME");
                                LogTable logTable = LogTable.getLastLog(databaseHelper.getReadableDatabase(), offlineSession.getSES_ID());

                                // Defaults for type 2: the on-vessel row is not marked loading and
                                // has an empty loading link.
                                int IS_LOADING = 0;
                                String LLD_ID = "";
                                // Type 1 first inserts the loading row so its id can be linked
                                // from the on-vessel row.
                                if (type == 1) {
                                    LoadingTable loadingTable = new LoadingTable();
                                    loadingTable.setLLD_ID(UUID.randomUUID().toString());
                                    loadingTable.setLLD_SES_ID(offlineSession.getSES_ID());
                                    loadingTable.setLLD_CROLOG_CRO_CTR_NUMBER(etNoContainer1.getText().toString() + etNoContainer2.getText().toString());
                                    loadingTable.setLLD_CROLOG_CRO_CONDITION(conditionRow.get(spinnerCondition.getSelectedItemPosition() - 1).getREFF_CODE());

                                    if (lnDamageLevel.getVisibility() == View.GONE) {
                                        loadingTable.setLLD_CROLOG_CRO_DAMAGE_LEVEL("");
                                    } else {
                                        loadingTable.setLLD_CROLOG_CRO_DAMAGE_LEVEL(damageLevelRow.get(spinnerDamageLevel.getSelectedItemPosition() - 1).getREFF_CODE());
                                    }
                                    // Manual and already loaded; Delete Loading therefore deletes
                                    // this row rather than resetting it.
                                    loadingTable.setLLD_IS_MANUAL(1);
                                    loadingTable.setLLD_IS_LOADED(1);
                                    loadingTable.setLLD_IS_TL(checkIsTL.isChecked() ? 1 : 0);
                                    loadingTable.setLLD_LOG_ID(logTable.getLOG_ID());
                                    loadingTable.setLLD_CREATE_BY(username);
                                    loadingTable.setLLD_CREATE_TIME(DateTimeHelper.getCurrentDateTime());
                                    loadingTable.addToDB(databaseHelper.getWritableDatabase());

                                    // The new loading id and loading flag 1 are carried into the
                                    // on-vessel row below.
                                    LLD_ID = loadingTable.getLLD_ID();
                                    IS_LOADING = 1;
                                }

                                // An on-vessel row is created for both types, with the joined
                                // number, condition, optional damage level and location from the
                                // shared cell lists.
                                TranshipmentTable transhipmentTable = new TranshipmentTable();
                                transhipmentTable.setLLV_ID(UUID.randomUUID().toString());
                                transhipmentTable.setLLV_SES_ID(offlineSession.getSES_ID());
                                // For type 1 both loading flags are 1, which puts the row in the
                                // red, Delete Loading state; for type 2 both are 0.
                                transhipmentTable.setLLV_IS_LOADING_APP(IS_LOADING);
                                transhipmentTable.setLLV_IS_LOADING(IS_LOADING);
                                transhipmentTable.setLLV_LLD_ID(LLD_ID);
                                transhipmentTable.setLLV_CROLOG_CRO_CTR_NUMBER(etNoContainer1.getText().toString() + etNoContainer2.getText().toString());
                                transhipmentTable.setLLV_CROLOG_CRO_CONDITION(conditionRow.get(spinnerCondition.getSelectedItemPosition() - 1).getREFF_CODE());

                                if (lnDamageLevel.getVisibility() == View.GONE) {
                                    transhipmentTable.setLLV_CROLOG_CRO_DAMAGE_LEVEL("");
                                } else {
                                    transhipmentTable.setLLV_CROLOG_CRO_DAMAGE_LEVEL(damageLevelRow.get(spinnerDamageLevel.getSelectedItemPosition() - 1).getREFF_CODE());
                                }

                                transhipmentTable.setLLV_CELLLOC_BAY(vesselCellBay.get(spinnerBay.getSelectedItemPosition() - 1).getVSC_CELL_VALUE());
                                transhipmentTable.setLLV_CELLLOC_ROW(vesselCellRow.get(spinnerRow.getSelectedItemPosition() - 1).getVSC_CELL_VALUE());
                                transhipmentTable.setLLV_CELLLOC_TIER(vesselCellTier.get(spinnerTier.getSelectedItemPosition() - 1).getVSC_CELL_VALUE());
                                transhipmentTable.setLLV_CELLLOC_BLOCK(blockList.get(spinnerBlock.getSelectedItemPosition()));
                                // Marked manual, so for type 2 the row gets the Delete
                                // Transhipment and Delete On Vessel buttons.
                                transhipmentTable.setLLV_IS_MANUAL(1);
                                transhipmentTable.setLLV_IS_LANDED(0);
                                transhipmentTable.setLLV_IS_DISCHARGE(0);
                                transhipmentTable.setLLV_IS_CANCEL(0);
                                // TL comes from the checkbox only for type 1; type 2 always stores
                                // 0.
                                transhipmentTable.setLLV_IS_TL(type == 1 ? (checkIsTL.isChecked() ? 1 : 0) : 0);
                                transhipmentTable.setLLV_LOG_ID(logTable.getLOG_ID());
                                transhipmentTable.setLLV_CREATE_BY(username);
                                transhipmentTable.setLLV_CREATE_TIME(DateTimeHelper.getCurrentDateTime());
                                transhipmentTable.addToDB(databaseHelper.getWritableDatabase());

                                dialog.dismiss();

                                // Clears the search box of the list the user started from; both
                                // the loading and on-vessel lists are refreshed afterwards.
                                if (type == 1) {
                                    etSearchLoading.setText("");
                                } else {
                                    etSearchTranshipment.setText("");
                                }

                                Toast.makeText(getApplicationContext(), "Success!", Toast.LENGTH_SHORT).show();
                                // Reload ListView
                                refresh(true, false, true);
                            }
                        }
                    }
                });
    }

    /**
     * Manual discharge entry: the same two-part number input and duplicate check as the loading
     * form, then a single discharge row marked manual and discharged, with no location.
     */
    private void openDischargeManualForm() {
        final MaterialDialog dialog = new MaterialDialog.Builder(Offline2Activity.this)
                .title("Form Tally Discharge")
                .customView(R.layout.dialog_tally_discharge_manual, true)
                .positiveText("Save")
                .negativeText("Cancel")
                .show();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open for the number fields.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        View customView = dialog.getCustomView();

        // Initial Form on Discharge Manual Form
        final CheckBox checkIsTL = (CheckBox) customView.findViewById(R.id.checkIsTL);
        final EditText etNoContainer1 = (EditText) customView.findViewById(R.id.etNoContainer1);
        final EditText etNoContainer2 = (EditText) customView.findViewById(R.id.etNoContainer2);

        // Start Action
        etNoContainer1.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        // Pads the prefix on the right with X to 4 characters on focus loss, as in the loading
        // form.
        etNoContainer1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    String noContainer1 = etNoContainer1.getText().toString();
                    if (noContainer1.length() < 4) {
                        for (int i = 0; i < (4 - etNoContainer1.getText().toString().length()); i++) {
                            noContainer1 += "X";
                        }
                    }

                    etNoContainer1.setText(noContainer1);
                }
            }
        });

        // Pads the serial on the left with zeros to 7 digits on focus loss.
        etNoContainer2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    String noContainer2 = etNoContainer2.getText().toString();
                    if (noContainer2.length() < 7) {
                        for (int i = 0; i < (7 - etNoContainer2.getText().toString().length()); i++) {
                            noContainer2 = "0" + noContainer2;
                        }
                    }
                    etNoContainer2.setText(noContainer2);
                }
            }
        });

        etNoContainer1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Moves focus on at 4 prefix characters, which triggers the padding of the prefix.
                if (charSequence.toString().length() == 4) {
                    etNoContainer2.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Editor Action Keyboard
        etNoContainer1.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Done on the prefix field pads it and leaves normal keyboard handling in
                        // place by returning false.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {

                            String noContainer1 = etNoContainer1.getText().toString();
                            if (noContainer1.length() < 4) {
                                for (int i = 0; i < (4 - etNoContainer1.getText().toString().length()); i++) {
                                    noContainer1 += "X";
                                }
                            }

                            etNoContainer1.setText(noContainer1);
                        }
                        return false;
                    }
                });

        etNoContainer2.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Done on the serial field applies the same zero padding.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            String noContainer2 = etNoContainer2.getText().toString();
                            if (noContainer2.length() < 7) {
                                for (int i = 0; i < (7 - etNoContainer2.getText().toString().length()); i++) {
                                    noContainer2 = "0" + noContainer2;
                                }
                            }
                            etNoContainer2.setText(noContainer2);
                        }

                        return false;
                    }
                });

        ReferensiTable.getByIDandType(databaseHelper.getReadableDatabase(), offlineSession.getSES_ID(), "PORT", offlineSession.getSES_FK_PORT());

        final LinearLayout lnDamageLevel = (LinearLayout) customView.findViewById(R.id.lnDamageLevel);
        final SearchableSpinner spinnerCondition = (SearchableSpinner) customView.findViewById(R.id.spinnerCondition);
        final SearchableSpinner spinnerDamageLevel = (SearchableSpinner) customView.findViewById(R.id.spinnerDamageLevel);

        // Get Data Reference Condition
        final ArrayList<String> conditionList = new ArrayList<>();
        // Condition and damage spinners with a placeholder first, codes stored from element p - 1.
        final List<ReferensiTable> conditionRow = ReferensiTable.getListFromDB(databaseHelper.getReadableDatabase(), offlineSession.getSES_ID(), "CONDITION");
        conditionList.add("-- Select --");
        for (int i = 0; i < conditionRow.size(); i++) {
            conditionList.add(conditionRow.get(i).getREFF_NAME());
        }

        MyAdapter<Object> conditionItemAdapter = new MyAdapter<>(Offline2Activity.this, android.R.layout.simple_spinner_dropdown_item, conditionList.toArray());
        spinnerCondition.setAdapter(conditionItemAdapter);

        spinnerCondition.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 2) {
                    // Demage Layout Appear
                    lnDamageLevel.setVisibility(View.VISIBLE);
                } else {
                    // Demage Layout not Appear
                    // Demage Spinner is not Selected
                    spinnerDamageLevel.setSelection(0);
                    lnDamageLevel.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Demage Spinner is not Selected
                spinnerDamageLevel.setSelection(0);
                lnDamageLevel.setVisibility(View.GONE);
            }
        });

        // Get Data Reference Damage Level
        final ArrayList<String> damageLevelList = new ArrayList<>();
        final List<ReferensiTable> damageLevelRow = ReferensiTable.getListFromDB(databaseHelper.getReadableDatabase(), offlineSession.getSES_ID(), "DAMAGELEVEL");
        damageLevelList.add("-- Select --");
        for (int i = 0; i < damageLevelRow.size(); i++) {
            damageLevelList.add(damageLevelRow.get(i).getREFF_NAME());
        }

        MyAdapter<Object> damageLevelItemAdapter = new MyAdapter<>(Offline2Activity.this, android.R.layout.simple_spinner_dropdown_item, damageLevelList.toArray());
        spinnerDamageLevel.setAdapter(damageLevelItemAdapter);

        dialog.getActionButton(DialogAction.POSITIVE)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clearing focus pads both parts before the joined number is checked.
                        etNoContainer1.clearFocus();
                        etNoContainer2.clearFocus();

                        // A number already present in any of the three tables of the session is
                        // rejected before any other check.
                        boolean isNoContainerExist = isNoContainerExist(etNoContainer1.getText().toString() + etNoContainer2.getText().toString());

                        if (isNoContainerExist) {
                            // Error, container number already exists
                            new MaterialDialog.Builder(Offline2Activity.this)
                                    .title("Error")
                                    .content("No Container is exist")
                                    .positiveText("Ok")
                                    .show();
                        } else {
                            // Only condition is required, and damage level while visible; there
                            // are no location fields in this form.
                            if (spinnerCondition.getSelectedItemPosition() == 0 ||
                                    (lnDamageLevel.getVisibility() == View.VISIBLE && spinnerDamageLevel.getSelectedItemPosition() == 0)) {
                                // If Any Spinner is not selected, the dialog will show error
                                new MaterialDialog.Builder(Offline2Activity.this)
                                        .title("Error")
                                        .content("All fields is required")
                                        .positiveText("Ok")
                                        .show();
                            } else {
                                String username = DataConfig.GetString(getApplicationContext(), "USERNAME");
                                LogTable logTable = LogTable.getLastLog(databaseHelper.getReadableDatabase(), offlineSession.getSES_ID());

                                // The new discharge row gets a random UUID, the session id, the
                                // joined number and the chosen condition code.
                                DischargeTable dischargeTable = new DischargeTable();
                                dischargeTable.setLLG_ID(UUID.randomUUID().toString());
                                dischargeTable.setLLG_SES_ID(offlineSession.getSES_ID());
                                dischargeTable.setLLG_CROLOG_CRO_CTR_NUMBER(etNoContainer1.getText().toString() + etNoContainer2.getText().toString());
                                dischargeTable.setLLG_CROLOG_CRO_CONDITION(conditionRow.get(spinnerCondition.getSelectedItemPosition() - 1).getREFF_CODE());

                                if (lnDamageLevel.getVisibility() == View.GONE) {
                                    dischargeTable.setLLG_CROLOG_CRO_DAMAGE_LEVEL("");
                                } else {
                                    dischargeTable.setLLG_CROLOG_CRO_DAMAGE_LEVEL(damageLevelRow.get(spinnerDamageLevel.getSelectedItemPosition() - 1).getREFF_CODE());
                                }
                                // Manual and already discharged on creation, with TL from the
                                // checkbox and the session's last log id.
                                dischargeTable.setLLG_IS_MANUAL(1);
                                dischargeTable.setLLG_IS_DISCHARGE(1);
                                dischargeTable.setLLG_IS_TL(checkIsTL.isChecked() ? 1 : 0);
                                dischargeTable.setLLG_LOG_ID(logTable.getLOG_ID());
                                dischargeTable.setLLG_CREATE_BY(username);
                                dischargeTable.setLLG_CREATE_TIME(DateTimeHelper.getCurrentDateTime());
                                dischargeTable.addToDB(databaseHelper.getWritableDatabase());

                                dialog.dismiss();
                                etSearchDischarge.setText("");
                                Toast.makeText(getApplicationContext(), "Success!", Toast.LENGTH_SHORT).show();
                                // Reload ListView
                                refresh(false, true, false);
                            }
                        }
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_offlineactivity, menu);
        // Returning true shows the inflated sync and logout items.
        return true;
    }

    /**
     * Handles the two menu items; any other id falls through and is still reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.sync_offline) {
            // The sync dialog shows the vessel name and both voyages of the session; Upload sends
            // the whole session.
            MaterialDialog dialog = new MaterialDialog.Builder(this)
                    .title("Existing Offline Session")
                    .customView(R.layout.dialog_sync, true)
                    .positiveText("Upload Data")
                    .negativeText("Cancel")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                            String username = DataConfig.GetString(getApplicationContext(), "USERNAME");
                            // SyncTable builds the JSON payload for this session and user from the
                            // local tables.
                            JSONObject data = SyncTable.getData(databaseHelper.getReadableDatabase(), Offline2Activity.this, offlineSession.getSES_ID(), username);
                            String strData = data.toString();

                            // Request code 1 is passed with the payload; the reply arrives later
                            // in OnSuccess or OnError, not here.
                            userAsync.Sync(1, offlineSession.getSES_ID(), username, strData);
                        }
                    })
                    .show();

            View customView = dialog.getCustomView();
            EditText etVessel = (EditText) customView.findViewById(R.id.etVessel);
            EditText etVoyageDischarge = (EditText) customView.findViewById(R.id.etVoyageDischarge);
            EditText etVoyageLoad = (EditText) customView.findViewById(R.id.etVoyageLoad);

            // Set Vessel Name
            ReferensiTable vesselInfo = ReferensiTable.getByIDandType(databaseHelper.getReadableDatabase(), offlineSession.getSES_ID(), "VESSEL", offlineSession.getSES_FK_VESSEL());

            // The vessel name comes from the VESSEL reference row matching the session's vessel
            // key; the voyages are shown as stored on the session.
            etVessel.setText(vesselInfo.getREFF_NAME());
            etVoyageDischarge.setText(offlineSession.getSES_FK_VOYAGE_DISCHARGE());
            etVoyageLoad.setText(offlineSession.getSES_FK_VOYAGE_LOAD());
        } else if (id == R.id.logout) {
            // Logout asks first; only Ok writes the status and closes the screen.
            new MaterialDialog.Builder(this)
                    .title("Log Out")
                    .content("Are you sure to log out ?")
                    .negativeText("Cancel")
                    .positiveText("Ok")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                            // The session's last log entry gets status LOGOUT and is written back
                            // before the activity finishes.
                            LogTable logTable = LogTable.getLastLog(databaseHelper.getReadableDatabase(), offlineSession.getSES_ID());
                            logTable.setLOG_STATUS("LOGOUT");
                            logTable.updateFromDB(databaseHelper.getWritableDatabase());
                            finish();
                        }
                    })
                    .show();
        }

        // Always reports the item as handled, including ids not matched above.
        return true;
    }

    /**
     * True when the number already exists in any one of the loading, discharge or on-vessel tables
     * of the current session; all three queries run every time.
     */
    public boolean isNoContainerExist(String noContainer) {
        boolean loading = LoadingTable.isNoContainerExist(databaseHelper.getReadableDatabase(), offlineSession.getSES_ID(), noContainer);
        boolean discharge = DischargeTable.isNoContainerExist(databaseHelper.getReadableDatabase(), offlineSession.getSES_ID(), noContainer);
        boolean transhipment = TranshipmentTable.isNoContainerExist(databaseHelper.getReadableDatabase(), offlineSession.getSES_ID(), noContainer);

        return loading || discharge || transhipment;
    }

    /**
     * Back presses are consumed with no action, so the screen closes only through logout or the
     * Finish button after a successful sync.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Expects a JSONObject with a "d" object holding IsSuccess and ErrorMessage, e.g.
     * {"d":{"IsSuccess":true,"ErrorMessage":""}}. A failed cast or a missing key is caught below
     * and shown as a failure toast.
     */
    @Override
    public void OnSuccess(int requestCode, Object data) {
        try {

            JSONObject jsonObject = (JSONObject) data;
            JSONObject resultObj = jsonObject.getJSONObject("d");
            boolean isSuccess = resultObj.getBoolean("IsSuccess");
            String errorMessage = resultObj.getString("ErrorMessage");

            // Only IsSuccess true leads to the Finish dialog; otherwise the server's ErrorMessage
            // is shown in a toast and the local data stays in place.
            if (isSuccess) {
                // Success Sync Data
                new AlertDialog.Builder(this)
                        .setMessage("Complete ..")
                        .setTitle("Sync Data Offline Session Process")
                        .setPositiveButton("Finish", new DialogInterface.OnClickListener() {
                            // Finish calls onUpgrade directly with versions 0 and 0 on the
                            // writable database, then closes the activity.
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Reset database after successful sync
                                databaseHelper.onUpgrade(databaseHelper.getWritableDatabase(), 0, 0);
                                finish();
                            }
                        }).show();

            } else {
                // Failed Sync Data
                Toast.makeText(getApplicationContext(), "Sync failed. Error : " + errorMessage, Toast.LENGTH_SHORT).show();
            }

        } catch (Exception ex) {
            // The exception message is shown with the same prefix as a server-side failure.
            Toast.makeText(getApplicationContext(), "Sync failed. Error : " + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void OnError(int requestCode, String error) {
        // Transport errors from UserAsync are shown as a short toast; no local data is changed.
        Toast.makeText(getApplicationContext(), "Sync failed. Error : " + error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public Activity GetActivity() {
        // Gives UserAsync this activity through the callback interface.
        return Offline2Activity.this;
    }

    /**
     * List adapter for a row's shifting records. It shows each record's NEXT location and a revert
     * button on records marked last, and button presses go to clickListener with the row's
     * position.
     */
    public static class ShiftingLogAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        Context context;
        List<ShiftingTable> mItems = new ArrayList<>();
        /**
         * Must be assigned before any row button is pressed; the caller sets it right after
         * construction and again on each new adapter.
         */
        AdapterView.OnItemClickListener clickListener;

        @Override
        public int getCount() {
            return mItems.size();
        }

        public ShiftingLogAdapter(Context context, List<ShiftingTable> items) {
            this.context = context;
            // The caller's list object itself is kept, so its positions are the ones passed to
            // clickListener.
            mItems = items;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public Object getItem(int i) {
            // Returns the position rather than a record; callers read records from their own list.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call and the recycled view is ignored, so no state
            // leaks between rows.
            View rowView = inflater.inflate(R.layout.item_shifting_log, null);
            final Button btnDelete = (Button) rowView.findViewById(R.id.btnDelete);
            final TextView tvValue = (TextView) rowView.findViewById(R.id.tvValue);
            final ShiftingTable shiftingTable = mItems.get(i);

            // Shows where the container was moved to by this record: block, bay, row and tier from
            // the NEXT fields.
            tvValue.setText("BLOCK : " + shiftingTable.getLOS_CELLLOC_BLOCK_NEXT() + ", BAY : " + shiftingTable.getLOS_CELLLOC_BAY_NEXT() + ", ROW : " + shiftingTable.getLOS_CELLLOC_ROW_NEXT() + ", TIER : " + shiftingTable.getLOS_CELLLOC_TIER_NEXT());
            // The button is hidden by default and shown only for the record flagged as last, so
            // only the latest move can be reverted.
            btnDelete.setVisibility(View.INVISIBLE);

            if (shiftingTable.getLOS_IS_LAST() == 1) {
                btnDelete.setVisibility(View.VISIBLE);
            }

            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The adapter view and view are passed as null and the id as 0; only the
                    // position is meaningful to the listener.
                    clickListener.onItemClick(null, null, i, 0);
                }
            });

            return rowView;
        }
    }


    /**
     * List adapter of container numbers with one red flag per item, rebuilt by refresh through
     * clearItems and addItem.
     */
    public static class ContainerAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        Context context;
        List<String> mItems = new ArrayList<>();
        /**
         * Kept the same length and order as mItems, since getView reads both at the same position.
         */
        List<Boolean> mStates = new ArrayList<>();
        int type;

        @Override
        public int getCount() {
            return mItems.size();
        }


        public ContainerAdapter(Context context, int type) {
            this.context = context;
            this.type = type;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void addItem(String item) {
            // Items added without a state are not red; the loading and discharge lists always use
            // this form.
            addItem(item, false);
        }

        public void addItem(String item, Boolean state) {
            mItems.add(item);
            mStates.add(state);
        }

        public void clearItems() {
            // Both parallel lists are cleared together so their lengths stay equal.
            mItems.clear();
            mStates.clear();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position; the row objects are kept in the activity's filtered lists
            // instead.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on each call, so a row painted red is never reused for a
            // non-red item.
            View rowView = inflater.inflate(R.layout.item_container, null);
            final FontFitTextView etNoContainer = (FontFitTextView) rowView.findViewById(R.id.etNoContainer);
            // The row is measured with unspecified width and height to get its natural height,
            // which is handed to the text view's mHeight before the text is set.
            rowView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            etNoContainer.mHeight = rowView.getMeasuredHeight();
            etNoContainer.setText(mItems.get(i));
            Boolean isRed = mStates.get(i);
            
            // Red rows get a red background and white text; other rows keep the layout's default
            // colours.
            if (isRed) {
                rowView.setBackgroundColor(Color.RED);
                etNoContainer.setTextColor(Color.WHITE);
            }

            return rowView;
        }
    }
}

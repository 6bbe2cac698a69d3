/*
 * Shows three searchable lists of containers for the current offline session: landed transhipment
 * records, discharged containers drawn from two tables, and transhipment records eligible for
 * cancel-loading. Tapping an item opens a dialog that cancels the action or, for landed items,
 * records a shift to a new vessel cell, writes the change to the local database and reloads the
 * lists. Each list field is rebuilt by refresh in the same order as its adapter, so click handlers
 * can index the field directly by row position. refresh needs databaseHelper and offlineSession,
 * which onCreate sets before its first refresh call.
 */
package allerix.accuratetallyoffline;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.beardedhen.androidbootstrap.BootstrapButton;
import com.toptoche.searchablespinnerlibrary.MyAdapter;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import allerix.accuratetallyoffline.helper.DataConfig;
import allerix.accuratetallyoffline.helper.DateTimeHelper;
import allerix.accuratetallyoffline.helper.database.DatabaseHelper;
import allerix.accuratetallyoffline.helper.database.model.DischargeTable;
import allerix.accuratetallyoffline.helper.database.model.LoadingTable;
import allerix.accuratetallyoffline.helper.database.model.LogTable;
import allerix.accuratetallyoffline.helper.database.model.SessionTable;
import allerix.accuratetallyoffline.helper.database.model.ShiftingTable;
import allerix.accuratetallyoffline.helper.database.model.TranshipmentTable;
import allerix.accuratetallyoffline.helper.database.model.VesselCellTable;
import allerix.accuratetallyoffline.view.FontFitTextView;

/**
 * Screen state is held in fields shared by the anonymous listeners below. Each list field is
 * replaced, never appended to, on every refresh of its section.
 */
public class DischargeLogActivity extends AppCompatActivity {
    /**
     * Created in onCreate. Every query and write on this screen opens its database through this
     * helper.
     */
    DatabaseHelper databaseHelper;
    /**
     * After a refresh this holds only the landed records whose container number matches the landed
     * search box, in adapter order. A click at position p therefore maps to
     * landedTableList.get(p).
     */
    List<TranshipmentTable> landedTableList = new ArrayList<TranshipmentTable>();
    /**
     * These three lists hold the bay, row and tier cells loaded for the block last chosen in the
     * shifting dialog. The save handler maps spinner positions back to them, so they must come
     * from the same query that filled the spinners.
     */
    List<VesselCellTable> vesselCellBay;
    List<VesselCellTable> vesselCellRow;
    List<VesselCellTable> vesselCellTier;
    EditText etSearchCancelLoading;
    EditText etSearchLanded;
    EditText etSearchDischarge;
    /**
     * One adapter per visible list. Each is cleared and refilled by refresh in step with its list
     * field.
     */
    Offline2Activity.ContainerAdapter landedAdapter;
    Offline2Activity.ContainerAdapter dischargeAdapter;
    Offline2Activity.ContainerAdapter cancelLoadingAdapter;

    /**
     * Filtered cancel-loading records, kept in the same order as cancelLoadingAdapter.
     */
    List<TranshipmentTable> cancelLoadingTableList = new ArrayList<TranshipmentTable>();
    /**
     * Merged discharge entries: transhipment-based ones first, then discharge-table ones, matching
     * the order of rows in dischargeAdapter.
     */
    List<DischargeLog> dischargeTableList = new ArrayList<DischargeLog>();
    /**
     * The unsynced session returned by SessionTable.getUnsyncData. Its ID scopes every list query,
     * and its vessel ID scopes the cell lookups.
     */
    SessionTable offlineSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discharge_log);

        ListView listLanded = (ListView) findViewById(R.id.listLanded);
        ListView listDischarge = (ListView) findViewById(R.id.listDischarge);
        ListView listCanceLoading = (ListView) findViewById(R.id.listCanceLoading);

        landedAdapter = new Offline2Activity.ContainerAdapter(this, 1);
        dischargeAdapter = new Offline2Activity.ContainerAdapter(this, 1);
        cancelLoadingAdapter = new Offline2Activity.ContainerAdapter(this, 1);

        etSearchLanded = (EditText) findViewById(R.id.etSearchLanded);
        etSearchDischarge = (EditText) findViewById(R.id.etSearchDischarge);
        etSearchCancelLoading = (EditText) findViewById(R.id.etSearchCancelLoading);

        // Typed search text is forced to upper case. refresh lowercases both the text and the
        // container number before comparing, so matching ignores case either way.
        etSearchLanded.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        etSearchDischarge.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        etSearchCancelLoading.setFilters(new InputFilter[] { new InputFilter.AllCaps() });

        etSearchLanded.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing in the landed box reloads only the landed list. The other two lists keep
                // their current contents.
                refresh(true, false, false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etSearchDischarge.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The discharge box reloads both the discharge and cancel-loading sections. Each
                // section reads its own search box, so the cancel-loading list is simply rebuilt
                // with its unchanged filter.
                refresh(false, true, true);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etSearchCancelLoading.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same pair of sections as the discharge watcher. Only the cancel-loading filter
                // text has changed.
                refresh(false, true, true);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The adapters are attached while still empty. Rows appear after the first refresh below.
        listLanded.setAdapter(landedAdapter);
        listDischarge.setAdapter(dischargeAdapter);
        listCanceLoading.setAdapter(cancelLoadingAdapter);

        // The watchers above call refresh, which uses this helper and offlineSession. They only
        // fire on text changes, so these two assignments must stay ahead of anything that sets
        // search text.
        databaseHelper = new DatabaseHelper(this);
        offlineSession = SessionTable.getUnsyncData(databaseHelper.getReadableDatabase());
        // Initial load of all three sections with whatever is in the search boxes, normally empty.
        refresh(true, true, true);
        Button btnBack = (Button)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listLanded.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks up the filtered list, not the database, so the record is the same one the
                // tapped row shows.
                final TranshipmentTable landedTable = landedTableList.get(position);
                final MaterialDialog dialog = new MaterialDialog.Builder(DischargeLogActivity.this)
                        .title("Form Landed List")
                        .customView(R.layout.dialog_form_landed_list, true)
                        .negativeText("Cancel")
                        .show();

                View customView = dialog.getCustomView();

                FontFitTextView etNoContainer = (FontFitTextView)customView.findViewById(R.id.etNoContainer);
                BootstrapButton btnCancelLanded = (BootstrapButton)customView.findViewById(R.id.btnCancelLanded);
                BootstrapButton btnShifting = (BootstrapButton)customView.findViewById(R.id.btnShifting);
                etNoContainer.setText(landedTable.getLLV_CROLOG_CRO_CTR_NUMBER());

                // Cancel landed: clears the landed flag and tags the record with the session's
                // last log ID and the current user and time.
                btnCancelLanded.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The log ID returned for this session is stamped on the changed record.
                        // The same lookup is repeated in every save handler on this screen.
                        LogTable logTable = LogTable.getLastLog(databaseHelper.getReadableDatabase(), offlineSession.getSES_ID());
                        String username = DataConfig.GetString(getApplicationContext(), "USERNAME");

                        landedTable.setLLV_IS_LANDED(0);
                        landedTable.setLLV_LOG_ID(logTable.getLOG_ID());
                        landedTable.setLLV_CREATE_BY(username);
                        // Create and update fields are both overwritten with the current user and
                        // time, so the record looks newly created after this change.
                        landedTable.setLLV_CREATE_TIME(DateTimeHelper.getCurrentDateTime());
                        landedTable.setLLV_UPDATE_BY(username);
                        landedTable.setLLV_UPDATE_TIME(DateTimeHelper.getCurrentDateTime());
                        landedTable.updateFromDB(databaseHelper.getWritableDatabase());
                        // Once the flag is cleared, the record drops out of the reloaded landed
                        // list. Clearing the search box afterwards fires its watcher, which
                        // reloads the list again without a filter.
                        refresh(true, false, false);
                        dialog.dismiss();
                        etSearchLanded.setText("");
                        Toast.makeText(getApplicationContext(), "Success!", Toast.LENGTH_SHORT).show();
                    }
                });

                btnShifting.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shifting dialog. It records the container's old cell, moves it to the
                        // chosen block, bay, row and tier, and stores both in a ShiftingTable row.
                        final MaterialDialog dlgShifting = new MaterialDialog.Builder(DischargeLogActivity.this)
                                .title("Form Shifting")
                                .customView(R.layout.dialog_form_shifting, true)
                                .positiveText("Save")
                                .negativeText("Cancel")
                                .show();

                        View customView = dlgShifting.getCustomView();

                        final SearchableSpinner spinnerRow = (SearchableSpinner)customView.findViewById(R.id.spinnerRow);
                        final SearchableSpinner spinnerBay = (SearchableSpinner)customView.findViewById(R.id.spinnerBay);
                        final SearchableSpinner spinnerBlock = (SearchableSpinner)customView.findViewById(R.id.spinnerBlock);
                        final SearchableSpinner spinnerTier = (SearchableSpinner)customView.findViewById(R.id.spinnerTier);
                        FontFitTextView etNoContainer = (FontFitTextView)customView.findViewById(R.id.etNoContainer);
                        etNoContainer.setText(landedTable.getLLV_CROLOG_CRO_CTR_NUMBER());
                        // Position 0 is a placeholder, so a real block sits at its list index. For
                        // example, position 2 is "ONDECK", and that string is saved as is.
                        final ArrayList<String> blockList = new ArrayList<String>();
                        blockList.add("-- Select --");
                        blockList.add("INHOLE");
                        blockList.add("ONDECK");
                        MyAdapter blockItemAdapter = new MyAdapter(DischargeLogActivity.this, android.R.layout.simple_spinner_dropdown_item, blockList.toArray());
                        spinnerBlock.setAdapter(blockItemAdapter);
                        // Preselects the container's current block by matching its stored block
                        // string against the list entries.
                        spinnerBlock.setSelection(blockList.indexOf(landedTable.getLLV_CELLLOC_BLOCK()));

                        // Each block choice reloads the three cell lists for that block and
                        // vessel. It then rebuilds the row, bay and tier spinners, so earlier
                        // choices in them are replaced.
                        spinnerBlock.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                String block = blockList.get(position);
                                // These assignments overwrite the shared fields. The save handler
                                // depends on them matching the spinners built just below.
                                vesselCellBay = VesselCellTable.getListFromDB(databaseHelper.getReadableDatabase(), offlineSession.getSES_ID(), offlineSession.getSES_FK_VESSEL(), block, "BAY");
                                vesselCellRow = VesselCellTable.getListFromDB(databaseHelper.getReadableDatabase(), offlineSession.getSES_ID(), offlineSession.getSES_FK_VESSEL(), block, "ROW");
                                vesselCellTier = VesselCellTable.getListFromDB(databaseHelper.getReadableDatabase(), offlineSession.getSES_ID(), offlineSession.getSES_FK_VESSEL(), block, "TIER");

                                // Each spinner list starts with a placeholder, then the cell
                                // values in query order. Spinner position i + 1 therefore
                                // corresponds to cell i of the matching field list.
                                ArrayList<String> rowList = new ArrayList<String>();

                                rowList.add("-- Select --");
                                for (int i=0; i<vesselCellRow.size(); i++)
                                {
                                    rowList.add(vesselCellRow.get(i).getVSC_CELL_VALUE());
                                }
                                MyAdapter rowAdater = new MyAdapter(DischargeLogActivity.this, android.R.layout.simple_spinner_dropdown_item, rowList.toArray());

                                ArrayList<String> bayList = new ArrayList<String>();

                                bayList.add("-- Select --");
                                for (int i=0; i<vesselCellBay.size(); i++)
                                {
                                    bayList.add(vesselCellBay.get(i).getVSC_CELL_VALUE());
                                }
                                MyAdapter bayAdater = new MyAdapter(DischargeLogActivity.this, android.R.layout.simple_spinner_dropdown_item, bayList.toArray());

                                ArrayList<String> tierList = new ArrayList<String>();

                                tierList.add("-- Select --");
                                for (int i=0; i<vesselCellTier.size(); i++)
                                {
                                    tierList.add(vesselCellTier.get(i).getVSC_CELL_VALUE());
                                }
                                MyAdapter tierAdapter = new MyAdapter(DischargeLogActivity.this, android.R.layout.simple_spinner_dropdown_item, tierList.toArray());

                                spinnerRow.setAdapter(rowAdater);
                                spinnerBay.setAdapter(bayAdater);
                                spinnerTier.setAdapter(tierAdapter);

                                // Re-selects the container's current row, bay and tier by value in
                                // the new lists, so they stay chosen when they exist in the new
                                // block.
                                spinnerRow.setSelection(rowList.indexOf(landedTable.getLLV_CELLLOC_ROW()));
                                spinnerBay.setSelection(bayList.indexOf(landedTable.getLLV_CELLLOC_BAY()));
                                spinnerTier.setSelection(tierList.indexOf(landedTable.getLLV_CELLLOC_TIER()));
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });

                        // This listener replaces the Save button's own click handling. The dialog
                        // then closes only through the dismiss calls in the success branch, so it
                        // stays open after a validation error.
                        dlgShifting.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Position 0 is the placeholder in every spinner. If any of the
                                // four is still on it, an error dialog is shown and nothing is
                                // written.
                                if (spinnerBay.getSelectedItemPosition() == 0 || spinnerBlock.getSelectedItemPosition() == 0 || spinnerRow.getSelectedItemPosition() == 0 || spinnerTier.getSelectedItemPosition() == 0)
                                {
                                    new MaterialDialog.Builder(DischargeLogActivity.this).title("Error").content("All fields is required").positiveText("Ok").show();
                                }
                                else
                                {
                                    String username = DataConfig.GetString(getApplicationContext(), "USERNAME");
                                    LogTable logTable = LogTable.getLastLog(databaseHelper.getReadableDatabase(), offlineSession.getSES_ID());

                                    // The shift history row gets a fresh random UUID as its ID. It
                                    // copies the container's current cell as the "before" values,
                                    // read from landedTable before those fields are overwritten
                                    // below.
                                    ShiftingTable shiftingTable = new ShiftingTable();
                                    shiftingTable.setLOS_ID(UUID.randomUUID().toString());
                                    shiftingTable.setLOS_SES_ID(offlineSession.getSES_ID());
                                    shiftingTable.setLOS_LLV_ID(landedTable.getLLV_ID());
                                    shiftingTable.setLOS_CELLLOC_BAY_BEFORE(landedTable.getLLV_CELLLOC_BAY());
                                    shiftingTable.setLOS_CELLLOC_BLOCK_BEFORE(landedTable.getLLV_CELLLOC_BLOCK());
                                    shiftingTable.setLOS_CELLLOC_ROW_BEFORE(landedTable.getLLV_CELLLOC_ROW());
                                    shiftingTable.setLOS_CELLLOC_TIER_BEFORE(landedTable.getLLV_CELLLOC_TIER());
                                    // Spinner positions are offset by the placeholder. For
                                    // example, bay position 3 reads vesselCellBay.get(2), the
                                    // third cell loaded for the chosen block.
                                    shiftingTable.setLOS_CELLLOC_BAY_NEXT(vesselCellBay.get(spinnerBay.getSelectedItemPosition() - 1).getVSC_CELL_VALUE());
                                    shiftingTable.setLOS_CELLLOC_ROW_NEXT(vesselCellRow.get(spinnerRow.getSelectedItemPosition() - 1).getVSC_CELL_VALUE());
                                    shiftingTable.setLOS_CELLLOC_TIER_NEXT(vesselCellTier.get(spinnerTier.getSelectedItemPosition() - 1).getVSC_CELL_VALUE());
                                    // The block has no placeholder offset because blockList itself
                                    // contains the placeholder at index 0.
                                    shiftingTable.setLOS_CELLLOC_BLOCK_NEXT(blockList.get(spinnerBlock.getSelectedItemPosition()));
                                    shiftingTable.setLOS_IS_LANDED(landedTable.getLLV_IS_LANDED());
                                    shiftingTable.setLOS_LOG_ID(logTable.getLOG_ID());
                                    shiftingTable.setLOS_IS_LAST(1);
                                    shiftingTable.setLOS_CREATE_BY(username);
                                    shiftingTable.setLOS_CREATE_TIME(DateTimeHelper.getCurrentDateTime());
                                    // The history row is inserted before the landed record is
                                    // updated. The before values must be taken from landedTable
                                    // while it still holds the old cell.
                                    shiftingTable.addToDB(databaseHelper.getWritableDatabase());

                                    // Moves the container itself to the chosen cell, using the
                                    // same position-to-cell mapping as the history row.
                                    landedTable.setLLV_CELLLOC_BAY(vesselCellBay.get(spinnerBay.getSelectedItemPosition() - 1).getVSC_CELL_VALUE());
                                    landedTable.setLLV_CELLLOC_ROW(vesselCellRow.get(spinnerRow.getSelectedItemPosition() - 1).getVSC_CELL_VALUE());
                                    landedTable.setLLV_CELLLOC_TIER(vesselCellTier.get(spinnerTier.getSelectedItemPosition() - 1).getVSC_CELL_VALUE());
                                    landedTable.setLLV_CELLLOC_BLOCK(blockList.get(spinnerBlock.getSelectedItemPosition()));
                                    landedTable.setLLV_LOG_ID(logTable.getLOG_ID());
                                    landedTable.setLLV_CREATE_BY(username);
                                    landedTable.setLLV_CREATE_TIME(DateTimeHelper.getCurrentDateTime());
                                    landedTable.setLLV_UPDATE_BY(username);
                                    landedTable.setLLV_UPDATE_TIME(DateTimeHelper.getCurrentDateTime());
                                    // Clears the landed flag as part of the shift, so after the
                                    // refresh below the record no longer appears in the landed
                                    // list.
                                    landedTable.setLLV_IS_LANDED(0);
                                    landedTable.updateFromDB(databaseHelper.getWritableDatabase());

                                    // Both the shifting form and the landed form that opened it
                                    // are closed.
                                    dlgShifting.dismiss();
                                    dialog.dismiss();
                                    etSearchLanded.setText("");
                                    Toast.makeText(getApplicationContext(), "Success!", Toast.LENGTH_SHORT).show();
                                    refresh(true, false, false);
                                }
                            }
                        });
                    }
                });
            }
        });

        listDischarge.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the merged order built in refresh: all matching transhipment
                // entries first, then discharge-table entries.
                final DischargeLog dischargeLog = dischargeTableList.get(position);
                final MaterialDialog dialog = new MaterialDialog.Builder(DischargeLogActivity.this)
                        .title("Form Discharge List")
                        .customView(R.layout.dialog_form_discharge_list, true)
                        .negativeText("Cancel")
                        .show();

                View customView = dialog.getCustomView();

                FontFitTextView etNoContainer = (FontFitTextView)customView.findViewById(R.id.etNoContainer);
                BootstrapButton btnCancelDischarge = (BootstrapButton)customView.findViewById(R.id.btnCancelDischarge);
                etNoContainer.setText(dischargeLog.getNoContainer());

                // Cancel discharge: the action depends on which kind of record the entry wraps.
                btnCancelDischarge.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogTable logTable = LogTable.getLastLog(databaseHelper.getReadableDatabase(), offlineSession.getSES_ID());
                        String username = DataConfig.GetString(getApplicationContext(), "USERNAME");

                        // Status 1 wraps a transhipment record, which has its discharge and TL
                        // flags cleared and is kept. Any other status wraps a discharge-table
                        // record.
                        if (dischargeLog.getStatus() == 1)
                        {
                            TranshipmentTable transhipmentTable = dischargeLog.getTranshipmentTable();
                            transhipmentTable.setLLV_IS_DISCHARGE(0);
                            transhipmentTable.setLLV_IS_TL(0);
                            transhipmentTable.setLLV_LOG_ID(logTable.getLOG_ID());
                            transhipmentTable.setLLV_CREATE_BY(username);
                            transhipmentTable.setLLV_CREATE_TIME(DateTimeHelper.getCurrentDateTime());
                            transhipmentTable.setLLV_UPDATE_BY(username);
                            transhipmentTable.setLLV_UPDATE_TIME(DateTimeHelper.getCurrentDateTime());
                            transhipmentTable.updateFromDB(databaseHelper.getWritableDatabase());
                        }
                        else
                        {
                            DischargeTable dischargeTable = dischargeLog.getDischargeTable();
                            // A discharge-table record with a manual flag of 0 is kept with its
                            // flags cleared. Any other value deletes the row outright.
                            if (dischargeTable.getLLG_IS_MANUAL() == 0)
                            {
                                dischargeTable.setLLG_IS_DISCHARGE(0);
                                dischargeTable.setLLG_IS_TL(0);
                                dischargeTable.setLLG_LOG_ID(logTable.getLOG_ID());
                                dischargeTable.setLLG_CREATE_BY(username);
                                dischargeTable.setLLG_CREATE_TIME(DateTimeHelper.getCurrentDateTime());
                                dischargeTable.setLLG_UPDATE_BY(username);
                                dischargeTable.setLLG_UPDATE_TIME(DateTimeHelper.getCurrentDateTime());
                                dischargeTable.updateFromDB(databaseHelper.getWritableDatabase());
                            }
                            else
                            {
                                dischargeTable.deleteFromDB(databaseHelper.getWritableDatabase());
                            }
                        }

                        // The cancel-loading section is reloaded too, along with the discharge
                        // section.
                        refresh(false, true, true);
                        dialog.dismiss();
                        etSearchDischarge.setText("");
                        Toast.makeText(getApplicationContext(), "Success!", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        listCanceLoading.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexes the filtered cancel-loading list, matching the tapped row.
                final TranshipmentTable cancelLoadingTable = cancelLoadingTableList.get(position);
                final MaterialDialog dialog = new MaterialDialog.Builder(DischargeLogActivity.this)
                        .title("Form Cancel Loading")
                        .customView(R.layout.dialog_form_cancel_loading_list, true)
                        .negativeText("Cancel")
                        .show();

                View customView = dialog.getCustomView();
                BootstrapButton btnCancelDischarge = (BootstrapButton)customView.findViewById(R.id.btnCancelDischarge);
                BootstrapButton btnDeleteLoading = (BootstrapButton)customView.findViewById(R.id.btnDeleteLoading);

                FontFitTextView etNoContainer = (FontFitTextView)customView.findViewById(R.id.etNoContainer);
                etNoContainer.setText(cancelLoadingTable.getLLV_CROLOG_CRO_CTR_NUMBER());

                btnDeleteLoading.setVisibility(View.GONE);
                // Cancel loading: clears the discharge, landed and TL flags on the transhipment
                // record and stamps it with the session's last log ID, user and time.
                btnCancelDischarge.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogTable logTable = LogTable.getLastLog(databaseHelper.getReadableDatabase(), offlineSession.getSES_ID());
                        String username = DataConfig.GetString(getApplicationContext(), "USERNAME");

                        cancelLoadingTable.setLLV_IS_DISCHARGE(0);
                        cancelLoadingTable.setLLV_IS_LANDED(0);
                        cancelLoadingTable.setLLV_IS_TL(0);
                        cancelLoadingTable.setLLV_LOG_ID(logTable.getLOG_ID());
                        cancelLoadingTable.setLLV_UPDATE_BY(username);
                        cancelLoadingTable.setLLV_UPDATE_TIME(DateTimeHelper.getCurrentDateTime());
                        cancelLoadingTable.setLLV_CREATE_BY(username);
                        cancelLoadingTable.setLLV_CREATE_TIME(DateTimeHelper.getCurrentDateTime());
                        cancelLoadingTable.updateFromDB(databaseHelper.getWritableDatabase());
                        // Both sections are reloaded, so the record's new state shows in the
                        // discharge and cancel-loading lists.
                        refresh(false, true, true);
                        dialog.dismiss();
                        etSearchCancelLoading.setText("");
                        Toast.makeText(getApplicationContext(), "Success!", Toast.LENGTH_SHORT).show();
                    }
                });

                btnDeleteLoading.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoadingTable loadingTable = LoadingTable.getByID(databaseHelper.getReadableDatabase(), cancelLoadingTable.getLLV_LLD_ID());
                        if (cancelLoadingTable.getLLV_IS_MANUAL() == 1)
                        {
                            loadingTable.deleteFromDB(databaseHelper.getWritableDatabase());
                        }
                        else
                        {
                            loadingTable.setLLD_IS_TL(0);
                            loadingTable.setLLD_IS_LOADED(0);
                            loadingTable.updateFromDB(databaseHelper.getWritableDatabase());
                        }

                        cancelLoadingTable.deleteFromDB(databaseHelper.getWritableDatabase());
                        dialog.dismiss();
                        etSearchCancelLoading.setText("");
                        Toast.makeText(getApplicationContext(), "Success!", Toast.LENGTH_SHORT).show();
                        refresh(false, true, true);
                    }
                });
            }
        });

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
    }

    /**
     * Each flag selects one section to rebuild. A section reloads its rows for the session from
     * the database, keeps those whose container number contains the search text (ignoring case),
     * then replaces both the list field and the adapter items in the same order. Sections whose
     * flag is false are left untouched.
     */
    private void refresh(boolean isLanded, boolean isDischarge, boolean isCanceLoading)
    {
        if (isLanded)
        {
            // The unfiltered query result is stored briefly, then replaced below by the filtered
            // copy.
            landedTableList = TranshipmentTable.getLandedList(databaseHelper.getReadableDatabase(), offlineSession.getSES_ID());
            List<TranshipmentTable> newLandedTableList = new ArrayList<TranshipmentTable>();
            landedAdapter.clearItems();
            for (int i = 0; i<landedTableList.size(); i++)
            {
                String ctrNumber = landedTableList.get(i).getLLV_CROLOG_CRO_CTR_NUMBER();
                // An entry passes when the filter test is empty or the number contains the text.
                // For example, "abc" matches "XABC1234" after both are lowercased.
                if (etSearchLanded.toString().length() == 0 || ctrNumber.toLowerCase().contains(etSearchLanded.getText().toString().toLowerCase()))
                {
                    newLandedTableList.add(landedTableList.get(i));
                    landedAdapter.addItem(ctrNumber);
                }
            }
            // Swapping in the filtered list keeps list index and adapter position equal, which the
            // click handlers depend on.
            landedTableList = newLandedTableList;
            landedAdapter.notifyDataSetChanged();
        }

        if (isDischarge)
        {
            // Two separate sources feed the one discharge list: transhipment records and
            // discharge-table records for the session.
            List<TranshipmentTable> transhipmentTableList = TranshipmentTable.getDischargeList(databaseHelper.getReadableDatabase(), offlineSession.getSES_ID());
            List<DischargeTable> dischargeTableList = DischargeTable.getDischargeList(databaseHelper.getReadableDatabase(), offlineSession.getSES_ID());
            List<DischargeLog> newDischargeTableList = new ArrayList<DischargeLog>();
            dischargeAdapter.clearItems();

            // Transhipment entries are added first and are passed to the adapter with true. The
            // discharge-table loop below does not pass that flag.
            for (int i = 0; i<transhipmentTableList.size(); i++)
            {
                String ctrNumber = transhipmentTableList.get(i).getLLV_CROLOG_CRO_CTR_NUMBER();
                if (etSearchDischarge.getText().toString().length() == 0 || ctrNumber.toLowerCase().contains(etSearchDischarge.getText().toString().toLowerCase()))
                {
                    newDischargeTableList.add(new DischargeLog(transhipmentTableList.get(i)));
                    dischargeAdapter.addItem(ctrNumber, true);
                }
            }

            for (int i = 0; i<dischargeTableList.size(); i++)
            {
                String ctrNumber = dischargeTableList.get(i).getLLG_CROLOG_CRO_CTR_NUMBER();
                if (etSearchDischarge.getText().toString().length() == 0 || ctrNumber.toLowerCase().contains(etSearchDischarge.getText().toString().toLowerCase()))
                {
                    newDischargeTableList.add(new DischargeLog(dischargeTableList.get(i)));
                    dischargeAdapter.addItem(ctrNumber);
                }
            }

            // The "this." qualifier is needed because a local variable with the same name hides
            // the field inside this block.
            this.dischargeTableList = newDischargeTableList;
            dischargeAdapter.notifyDataSetChanged();
        }

        if (isCanceLoading)
        {
            // Same filter-then-replace pattern as the landed section, using the cancel-loading
            // search box.
            cancelLoadingTableList = TranshipmentTable.getCancelLoadingList(databaseHelper.getReadableDatabase(), offlineSession.getSES_ID());
            List<TranshipmentTable> newCancelLoadingTableList = new ArrayList<TranshipmentTable>();
            cancelLoadingAdapter.clearItems();
            for (int i = 0; i<cancelLoadingTableList.size(); i++)
            {
                String ctrNumber = cancelLoadingTableList.get(i).getLLV_CROLOG_CRO_CTR_NUMBER();
                if (etSearchCancelLoading.getText().toString().length() == 0 || ctrNumber.toLowerCase().contains(etSearchCancelLoading.getText().toString().toLowerCase()))
                {
                    newCancelLoadingTableList.add(cancelLoadingTableList.get(i));
                    cancelLoadingAdapter.addItem(ctrNumber);
                }
            }
            cancelLoadingTableList = newCancelLoadingTableList;
            cancelLoadingAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Wraps either a transhipment record or a discharge-table record, so the merged discharge list
     * can hold both kinds. The status field decides which one the getters read.
     */
    class DischargeLog
    {
        private TranshipmentTable transhipmentTable;
        private DischargeTable dischargeTable;
        private int status; // 1 = transhipment, 2 = discharge

        /**
         * Returns the container number from whichever record the status selects. Only the record
         * matching the status is set by the constructors.
         */
        public String getNoContainer()
        {
            return status == 1 ? getTranshipmentTable().getLLV_CROLOG_CRO_CTR_NUMBER() : getDischargeTable().getLLG_CROLOG_CRO_CTR_NUMBER();
        }

        /**
         * Returns the POD field from the record chosen by status, in the same way as
         * getNoContainer.
         */
        public String getPOD()
        {
            return status == 1 ? getTranshipmentTable().getLLV_CROLOG_CRO_POD() : getDischargeTable().getLLG_CROLOG_CRO_POD();
        }

        /**
         * A transhipment entry leaves dischargeTable null. Its status of 1 keeps the getters away
         * from that null field.
         */
        public DischargeLog(TranshipmentTable transhipmentTable)
        {
            this.transhipmentTable = transhipmentTable;
            this.status = 1;
        }

        /**
         * A discharge-table entry leaves transhipmentTable null and sets status 2.
         */
        public DischargeLog(DischargeTable dischargeTable)
        {
            this.dischargeTable = dischargeTable;
            this.status = 2;
        }

        public TranshipmentTable getTranshipmentTable() {
            return transhipmentTable;
        }

        public void setTranshipmentTable(TranshipmentTable transhipmentTable) {
            this.transhipmentTable = transhipmentTable;
        }

        public DischargeTable getDischargeTable() {
            return dischargeTable;
        }

        public void setDischargeTable(DischargeTable dischargeTable) {
            this.dischargeTable = dischargeTable;
        }

        public int getStatus() {
            return status;
        }

        /**
         * Changing status without also setting the matching record makes getNoContainer and getPOD
         * read a null record.
         */
        public void setStatus(int status) {
            this.status = status;
        }
    }
}

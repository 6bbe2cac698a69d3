/*
 * Checks the refusals and corner cases that the jobs rely on: server and offline login errors,
 * empty or failed downloads, required fields, duplicate numbers, and the view states driven by
 * record flags. It also covers shift reversal, the layout of the upload and a sync the server
 * refuses. Each test builds its state through AppTest's screen walks, then taps the one control
 * whose rule it checks. The small helpers read dialog text, view visibility and stored on-vessel
 * records, so the assertions can cover both the screen and the database.
 */
package allerix.accuratetallyoffline;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import allerix.accuratetallyoffline.helper.DataConfig;
import allerix.accuratetallyoffline.helper.database.model.DischargeTable;
import allerix.accuratetallyoffline.helper.database.model.LoadingTable;
import allerix.accuratetallyoffline.helper.database.model.SessionTable;
import allerix.accuratetallyoffline.helper.database.model.ShiftingTable;
import allerix.accuratetallyoffline.helper.database.model.TranshipmentTable;
import companyserver.CompanyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules and error paths that the jobs rest on. */
public class RulesTest extends AppTest {
    /**
     * Toasts caused by server answers appear only after the main looper runs. This method
     * therefore polls through waitFor until the latest toast text matches exactly.
     */
    static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String content(MaterialDialog dialog) {
        return dialog.getContentView().getText().toString();
    }

    static int visibility(MaterialDialog dialog, int id) {
        return dialog.getCustomView().findViewById(id).getVisibility();
    }

    /**
     * Scans the session's on-vessel records by container number and returns null when none
     * matches, which is how tests confirm a delete.
     */
    static TranshipmentTable onVessel(String container) {
        for (TranshipmentTable record : TranshipmentTable.getListFromDB(db().getReadableDatabase(), unsyncedSession().getSES_ID()))
            if (record.getLLV_CROLOG_CRO_CTR_NUMBER().equals(container))
                return record;
        return null;
    }

    /**
     * Puts the cell in the same block, bay, row, tier order that the form's spinners and the shift
     * helper use.
     */
    static List<String> cell(TranshipmentTable record) {
        return Arrays.asList(record.getLLV_CELLLOC_BLOCK(), record.getLLV_CELLLOC_BAY(), record.getLLV_CELLLOC_ROW(), record.getLLV_CELLLOC_TIER());
    }

    /**
     * Both failures come back as toasts carrying the server's message, no screen opens and no
     * username is stored. The second login builds its own screen, so only the first screen is
     * checked for a started activity.
     */
    @Test
    public void serverRefusesWrongPasswordAndEmptyUserName() throws Exception {
        MainActivity main = login("clerk1", "secret2");
        waitForToast("Login failed. Error : Invalid username or password");
        login("", "secret1");
        waitForToast("Login failed. Error : Username is required");
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("", DataConfig.GetString(main, "USERNAME"));
    }

    /**
     * Once a session exists, a user who is not among its stored users is stopped by an alert, and
     * no next screen starts.
     */
    @Test
    public void offlineLoginRefusesUserNotInSession() throws Exception {
        createSession();
        MainActivity main = login("clerk3", "secret3");
        TextView message = (TextView) latestDialog().findViewById(android.R.id.message);
        assertEquals("Offline session is exist and username or password not registered in current session!", message.getText().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * vesselList is captured before setup, so the wait can tell when the download's answer has
     * assigned a new list object; as long as the reference is unchanged, the answer has not
     * arrived. Started without a login, the screen ends with an empty vessel spinner, and Create
     * is refused with a toast and no session.
     */
    @Test
    public void sessionNeedsVessel() throws Exception {
        ActivityController<CreateSessionActivity> controller = Robolectric.buildActivity(CreateSessionActivity.class);
        List<String> noAnswer = controller.get().vesselList;
        CreateSessionActivity create = controller.setup().get();
        // The answer's JSON is parsed off the main thread and may arrive after the progress dialog closes.
        waitFor(() -> create.vesselList != noAnswer);
        assertEquals(0, ((Spinner) create.findViewById(R.id.spinnerVessel)).getCount());
        click(create.findViewById(R.id.btnCreate));
        assertEquals("Vessel can't empty", ShadowToast.getTextOfLatestToast());
        assertNull(unsyncedSession());
    }

    /**
     * The answer handler is called directly with 4 and an empty object. The missing key is toasted
     * as a download failure, and the progress dialog must close.
     */
    @Test
    public void failedAnswersLeaveNoProgressOrEarlierVoyages() throws Exception {
        CreateSessionActivity create = createSessionScreen();
        create.OnSuccess(4, new JSONObject());
        waitForToast("Download data failed. Error : No value for d");
        assertFalse(create.progressDialog.isShowing());

        // Pointing SERVER at a missing path makes the voyage load for the newly picked vessel fail
        // with a 404.
        DataConfig.SetString(create, "SERVER", server.getAddress() + "/missing");
        choose((Spinner) create.findViewById(R.id.spinnerVessel), 1);
        waitForToast("Load data failed. Error : Server error status code: 404, reason phrase: Not Found");
        // SERVER is restored so that Create's own calls succeed. The session then keeps vessel
        // MRPT but empty voyages, not the first vessel's voyages.
        DataConfig.SetString(create, "SERVER", server.getAddress());
        click(create.findViewById(R.id.btnCreate));
        waitFor(() -> unsyncedSession() != null);
        SessionTable session = unsyncedSession();
        assertEquals(Arrays.asList("MRPT", "", ""), Arrays.asList(session.getSES_FK_VESSEL(), session.getSES_FK_VOYAGE_DISCHARGE(), session.getSES_FK_VOYAGE_LOAD()));
    }

    /**
     * Leaving equipment unpicked blocks the section form with a dialog and starts no screen.
     * Picking equipment at position 2 then lets the form through.
     */
    @Test
    public void formsRequireAllFields() throws Exception {
        createSession();
        OfflineSectionActivity section = next(login("clerk1", "secret1"), OfflineSectionActivity.class);
        choose((Spinner) section.findViewById(R.id.spinnerBerthingTime), 1);
        choose((Spinner) section.findViewById(R.id.spinnerOperator), 1);
        click(section.findViewById(R.id.btnSave));
        assertEquals("All fields is required", content(materialDialog()));
        assertNull(shadowOf(section).getNextStartedActivity());

        choose((Spinner) section.findViewById(R.id.spinnerEquipment), 2);
        click(section.findViewById(R.id.btnSave));
        Offline2Activity tally = next(section, Offline2Activity.class);
        // Only four picks are given here, condition plus block, bay and row, with tier left
        // unpicked. Saving is refused, and the container stays in the three-row loading list.
        save(open(tally, R.id.listLoading, "TGHU1234560"), 1, 1, 1, 1);
        assertEquals("All fields is required", content(materialDialog()));
        assertEquals(3, rows(tally, R.id.listLoading).size());
    }

    /**
     * A number already in the session is refused with the same message, whether it comes from the
     * discharge list and is added for loading, or from the on-vessel list and is added for
     * discharge. Nothing is added in either case.
     */
    @Test
    public void containerNumberAlreadyInSessionIsRefused() throws Exception {
        Offline2Activity tally = tallyScreen();
        add(tally, R.id.listLoading, "CMAU", "4567893", 1, 1, 1, 1, 1);
        assertEquals("No Container is exist", content(materialDialog()));
        add(tally, R.id.listDischarge, "HLXU", "7890126", 1);
        assertEquals("No Container is exist", content(materialDialog()));
        assertEquals(3, rows(tally, R.id.listTranshipment).size());
        assertEquals(0, DischargeTable.getDischargeList(db().getReadableDatabase(), unsyncedSession().getSES_ID()).size());
    }

    /**
     * The damage level row appears only for condition position 2; position 3 keeps it hidden.
     */
    @Test
    public void damageLevelOnlyWithSecondCondition() throws Exception {
        Offline2Activity tally = tallyScreen();
        MaterialDialog form = open(tally, R.id.listLoading, "TGHU1234560");
        Spinner condition = (Spinner) form.getCustomView().findViewById(R.id.spinnerCondition);
        choose(condition, 3);
        assertEquals(View.GONE, visibility(form, R.id.lnDamageLevel));
        // Saving with condition 2 and no damage level is refused, and the form stays open.
        save(form, 2, 1, 1, 1, 1);
        assertEquals(View.VISIBLE, visibility(form, R.id.lnDamageLevel));
        assertEquals("All fields is required", content(materialDialog()));
        choose((Spinner) form.getCustomView().findViewById(R.id.spinnerDamageLevel), 3);
        // The same form is still open, so a second tap on Save stores the loaded flag with DM and
        // the level picked at position 3, L3.
        click(form, DialogAction.POSITIVE);
        LoadingTable loaded = LoadingTable.getByID(db().getReadableDatabase(), "LD-1");
        assertEquals(Arrays.asList(1, "DM", "L3"), Arrays.asList(loaded.getLLD_IS_LOADED(), loaded.getLLD_CROLOG_CRO_CONDITION(), loaded.getLLD_CROLOG_CRO_DAMAGE_LEVEL()));
    }

    /**
     * Rows are red for loaded records: the one downloaded as loaded and the one tallied from
     * loading. The hand-added on-vessel record, with LLV_IS_LOADING 0, is not red.
     */
    @Test
    public void onVesselRowsAreRedWhileLoaded() throws Exception {
        Offline2Activity tally = tallyScreen();
        save(open(tally, R.id.listLoading, "TGHU1234560"), 1, 1, 1, 1, 1);
        add(tally, R.id.listTranshipment, "CDEF", "7654321", 1, 1, 1, 1, 1);

        ListView list = (ListView) tally.findViewById(R.id.listTranshipment);
        ListAdapter adapter = list.getAdapter();
        List<String> red = new ArrayList<>();
        // The loop stops at the number of container rows, so the footer at the end of the adapter
        // is skipped. Each row view is built fresh, so its colour comes from getView itself.
        for (int i = 0; i < rows(tally, R.id.listTranshipment).size(); i++) {
            View row = adapter.getView(i, null, list);
            if (row.getBackground() instanceof ColorDrawable && ((ColorDrawable) row.getBackground()).getColor() == Color.RED)
                red.add(rows(tally, R.id.listTranshipment).get(i));
        }
        assertEquals(Arrays.asList("HLXU8901237", "TGHU1234560"), red);
    }

    /**
     * Which delete button shows depends on the record's flags. A downloaded loaded record shows
     * none and labels its transit button Cancel Loading.
     */
    @Test
    public void deleteButtonsFollowRecordFlags() throws Exception {
        Offline2Activity tally = tallyScreen();
        int[] deletes = {R.id.btnDeleteLoading, R.id.btnDeleteTranshipment, R.id.btnDeleteOnVessel};

        MaterialDialog record = open(tally, R.id.listTranshipment, "HLXU8901237");
        assertEquals("Cancel Loading", ((TextView) record.getCustomView().findViewById(R.id.btnTransit)).getText().toString());
        for (int id : deletes)
            assertEquals(View.GONE, visibility(record, id));
        record.dismiss();

        save(open(tally, R.id.listLoading, "TGHU1234560"), 1, 1, 1, 1, 1);
        record = open(tally, R.id.listTranshipment, "TGHU1234560");
        // A record tallied from loading shows only delete-loading.
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE, View.GONE),
                Arrays.asList(visibility(record, deletes[0]), visibility(record, deletes[1]), visibility(record, deletes[2])));
        click(record.getCustomView().findViewById(R.id.btnDeleteLoading));
        // Delete-loading returns the container to the loading list, in second place, and removes
        // its on-vessel record.
        assertEquals("TGHU1234560", rows(tally, R.id.listLoading).get(1));
        assertNull(onVessel("TGHU1234560"));

        add(tally, R.id.listTranshipment, "CDEF", "7654321", 1, 1, 1, 1, 1);
        click(open(tally, R.id.listTranshipment, "CDEF7654321").getCustomView().findViewById(R.id.btnShifting));
        shift(materialDialog(), 2, 2, 2, 2);
        // The id is read before the delete, because onVessel returns null afterwards and the
        // shifting rows are looked up by this id.
        String id = onVessel("CDEF7654321").getLLV_ID();
        record = open(tally, R.id.listTranshipment, "CDEF7654321");
        // A hand-added record that has been shifted shows delete-transhipment and
        // delete-on-vessel. Delete-on-vessel closes the form and removes the record together with
        // its shifting rows.
        assertEquals(Arrays.asList(View.GONE, View.VISIBLE, View.VISIBLE),
                Arrays.asList(visibility(record, deletes[0]), visibility(record, deletes[1]), visibility(record, deletes[2])));
        click(record.getCustomView().findViewById(R.id.btnDeleteOnVessel));
        assertFalse(record.isShowing());
        assertFalse(rows(tally, R.id.listTranshipment).contains("CDEF7654321"));
        assertNull(onVessel("CDEF7654321"));
        assertEquals(Collections.emptyList(), ShiftingTable.getListFromDB(db().getReadableDatabase(), id));
    }

    /**
     * Only the last shift can be undone. After two shifts, the first row's delete button is
     * hidden, and the second row's button is tapped.
     */
    @Test
    public void shiftingLogRevertsLastShift() throws Exception {
        Offline2Activity tally = tallyScreen();
        click(open(tally, R.id.listTranshipment, "HLXU7890126").getCustomView().findViewById(R.id.btnShifting));
        shift(materialDialog(), 2, 2, 2, 3);
        click(open(tally, R.id.listTranshipment, "HLXU7890126").getCustomView().findViewById(R.id.btnShifting));
        shift(materialDialog(), 1, 3, 3, 3);
        assertEquals(Arrays.asList("INHOLE", "05", "03", "06"), cell(onVessel("HLXU7890126")));

        click(open(tally, R.id.listTranshipment, "HLXU7890126").getCustomView().findViewById(R.id.btnShiftingLog));
        ListView log = (ListView) materialDialog().getCustomView().findViewById(R.id.listView);
        assertEquals(View.INVISIBLE, log.getAdapter().getView(0, null, log).findViewById(R.id.btnDelete).getVisibility());
        click(log.getAdapter().getView(1, null, log).findViewById(R.id.btnDelete));

        // Deleting the last shift puts the record back to ONDECK 03 02 86, the cell the first
        // shift set. The one remaining row's delete button is then visible, and the list's adapter
        // is updated in place.
        assertEquals(Arrays.asList("ONDECK", "03", "02", "86"), cell(onVessel("HLXU7890126")));
        assertEquals(1, log.getAdapter().getCount());
        assertEquals(View.VISIBLE, log.getAdapter().getView(0, null, log).findViewById(R.id.btnDelete).getVisibility());
    }

    /**
     * Each upload key holds the rows of one kind, and every row is stamped with the uploading
     * user. The on-vessel key keeps all four records whether landed, shifted, transited or loaded
     * in. The transited record was a loaded one, so it also appears under CANCELLOADING. The shift
     * is keyed by its record id, TS-1.
     */
    @Test
    public void uploadSendsEachKeyWithItsRows() throws Exception {
        Offline2Activity tally = tallyScreen();
        save(open(tally, R.id.listLoading, "TGHU1234560"), 1, 1, 1, 1, 1);
        save(open(tally, R.id.listDischarge, "CMAU4567893"), 1);
        click(open(tally, R.id.listTranshipment, "HLXU7890126").getCustomView().findViewById(R.id.btnShifting));
        shift(materialDialog(), 2, 1, 1, 1);
        click(open(tally, R.id.listTranshipment, "HLXU8901237").getCustomView().findViewById(R.id.btnTransit));
        save(materialDialog(), 1);
        click(open(tally, R.id.listTranshipment, "EGLU9012348").getCustomView().findViewById(R.id.btnLanded));
        String session = unsyncedSession().getSES_ID();
        shadowOf(tally).clickMenuItem(R.id.sync_offline);
        click(materialDialog(), DialogAction.POSITIVE);
        waitFor(() -> latestDialog() instanceof AlertDialog);

        JSONObject upload = server.getUpload(session);
        String[][] expected = {
                {"TALLYLOADING", "LLD_CROLOG_CRO_CTR_NUMBER", "TGHU1234560"},
                {"TALLYDISCHARGE", "LLG_CROLOG_CRO_CTR_NUMBER", "CMAU4567893"},
                {"TALLYTRANSHIPMENT", "LLV_CROLOG_CRO_CTR_NUMBER", "EGLU9012348", "HLXU7890126", "HLXU8901237", "TGHU1234560"},
                {"SHIFTING", "LOS_LLV_ID", "TS-1"},
                {"CANCELLOADING", "LLV_CROLOG_CRO_CTR_NUMBER", "HLXU8901237"},
                {"LANDEDLIST", "LLV_CROLOG_CRO_CTR_NUMBER", "EGLU9012348"}};
        for (String[] key : expected) {
            JSONArray rows = upload.getJSONArray(key[0]);
            List<String> values = new ArrayList<>();
            for (int i = 0; i < rows.length(); i++) {
                values.add(rows.getJSONObject(i).getString(key[1]));
                assertEquals("clerk1", rows.getJSONObject(i).getString("UPLOAD_BY"));
            }
            // The values are sorted before comparing, so the order of rows is not part of what is
            // checked. subList(2) drops the key name and the field name from each expected row.
            Collections.sort(values);
            assertEquals(key[0], Arrays.asList(key).subList(2, key.length), values);
        }
    }

    /**
     * A new server instance has no record of the session's id and answers Unknown session. The
     * failure is toasted, and the session stays unsynced under the same id.
     */
    @Test
    public void syncRefusedByServerKeepsSession() throws Exception {
        Offline2Activity tally = tallyScreen();
        // The old server is stopped before the field is reassigned, so the teardown step stops the
        // new one.
        server.stop();
        server = new CompanyServer("stubs/companyserver/data.json");
        DataConfig.SetString(tally, "SERVER", server.getAddress());
        String session = unsyncedSession().getSES_ID();
        shadowOf(tally).clickMenuItem(R.id.sync_offline);
        click(materialDialog(), DialogAction.POSITIVE);
        waitForToast("Sync failed. Error : Unknown session " + session);
        assertEquals(session, unsyncedSession().getSES_ID());
    }
}

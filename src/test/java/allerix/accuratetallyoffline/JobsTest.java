/*
 * Drives each clerk job end to end through the real activities, and checks both what the screens
 * show and what lands in the local database. The server from AppTest's setup answers the online
 * steps. Most tests begin from tallyScreen, which downloads a session and opens a work log, and
 * then tap the same dialogs and list rows a clerk taps. Within a test, order matters: a session
 * must exist before an offline login or a work log can start. offlineSessionInfo shows that the
 * test expects to start with no session at all.
 */
package allerix.accuratetallyoffline;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import allerix.accuratetallyoffline.helper.DataConfig;
import allerix.accuratetallyoffline.helper.database.model.DischargeTable;
import allerix.accuratetallyoffline.helper.database.model.LoadingTable;
import allerix.accuratetallyoffline.helper.database.model.LogTable;
import allerix.accuratetallyoffline.helper.database.model.SessionTable;
import allerix.accuratetallyoffline.helper.database.model.ShiftingTable;
import allerix.accuratetallyoffline.helper.database.model.TranshipmentTable;
import allerix.accuratetallyoffline.helper.database.model.UserTable;
import allerix.accuratetallyoffline.helper.database.model.VesselCellTable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One test a job of shared/JOBS.md, each started as the clerk starts it. */
public class JobsTest extends AppTest {
    /**
     * Reads the same settings store that AccurateRestClient reads the SERVER address from. It uses
     * the test application's context, so it sees what the activities saved.
     */
    static String setting(String key) {
        return DataConfig.GetString(RuntimeEnvironment.getApplication(), key);
    }

    /**
     * The Setting dialog shows a fixed example address as its hint and the saved SERVER value as
     * its text. Confirming it writes the edited text back under SERVER.
     */
    @Test
    public void setServerAddress() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.setting);
        MaterialDialog dialog = materialDialog();
        assertEquals("http://192.168.0.1:80", dialog.getInputEditText().getHint().toString());
        assertEquals(server.getAddress(), dialog.getInputEditText().getText().toString());
        dialog.getInputEditText().setText("http://localhost:8080");
        click(dialog, DialogAction.POSITIVE);
        assertEquals("http://localhost:8080", setting("SERVER"));
    }

    /**
     * Nothing is saved until the clerk answers the confirm dialog: USERNAME is still empty while
     * the dialog shows. Only the positive answer stores the login flag, user, name, port and yard,
     * and then opens the create-session screen.
     */
    @Test
    public void onlineLogin() throws Exception {
        MainActivity main = login("clerk1", "secret1");
        waitFor(() -> latestDialog() instanceof AlertDialog);
        assertEquals("", setting("USERNAME"));
        click(((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Arrays.asList("1", "clerk1", "Budi Santoso", "IDTPP", "CY01"), Arrays.asList(
                setting("ISLOGIN"), setting("USERNAME"), setting("NAME"), setting("PORT"), setting("CYD")));
        next(main, CreateSessionActivity.class);
    }

    /**
     * Once a session exists, a second clerk whose user came down with that session can log in. The
     * name shown comes from the stored user, and the section screen opens.
     */
    @Test
    public void offlineLogin() throws Exception {
        createSession();
        MainActivity main = login("clerk2", "secret2");
        assertEquals("Login Success!", ShadowToast.getTextOfLatestToast());
        assertEquals("Sari Dewi", setting("NAME"));
        next(main, OfflineSectionActivity.class);
    }

    /**
     * The same MainActivity is used before and after the session exists. The info dialog therefore
     * reflects the database at the moment of each click, not at the moment the screen was created.
     */
    @Test
    public void offlineSessionInfo() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.info);
        assertEquals("Offline Session Not Exist", materialDialog().getContentView().getText().toString());

        createSession();
        shadowOf(main).clickMenuItem(R.id.info);
        View info = materialDialog().getCustomView();
        int[] fields = {R.id.etPort, R.id.etContainerYard, R.id.etVessel, R.id.etVoyageDischarge, R.id.etVoyageLoad};
        String[] shown = new String[fields.length];
        for (int i = 0; i < fields.length; i++)
            shown[i] = ((EditText) info.findViewById(fields[i])).getText().toString();
        // These are the first vessel's details, because createSession never changes the vessel
        // spinner's selection.
        assertEquals(Arrays.asList("Tanjung Priok", "Koja Container Yard", "Sinar Jaya", "SJ041D", "SJ041L"), Arrays.asList(shown));
    }

    /**
     * Back finishes the login screen both before and after a work log starts. The Cancel button
     * finishes it as well.
     */
    @Test
    public void leaveLoginScreen() throws Exception {
        createSession();
        MainActivity beforeWorkLog = Robolectric.buildActivity(MainActivity.class).setup().get();
        beforeWorkLog.onBackPressed();
        assertTrue(beforeWorkLog.isFinishing());

        workLogScreen();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // With a work log open, Back on the login screen also marks the session's last log as
        // CLOSED.
        assertEquals("CLOSED", LogTable.getLastLog(db().getReadableDatabase(), unsyncedSession().getSES_ID()).getLOG_STATUS());

        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(other.findViewById(R.id.btnCancel));
        assertTrue(other.isFinishing());
    }

    /**
     * Picking the second vessel reloads its voyages from the server, so the test waits for the new
     * discharge voyage before tapping Create. Creating stores the session as CREATED-START and
     * copies the users, vessel cells and the three container lists under its id.
     */
    @Test
    public void createOfflineSession() throws Exception {
        CreateSessionActivity create = createSessionScreen();
        Spinner vessels = (Spinner) create.findViewById(R.id.spinnerVessel);
        assertEquals(2, vessels.getCount());
        choose(vessels, 1);
        waitFor(() -> ((EditText) create.findViewById(R.id.etVoyageDischarge)).getText().toString().equals("MP112D"));
        click(create.findViewById(R.id.btnCreate));
        waitFor(() -> unsyncedSession() != null && latestDialog() instanceof AlertDialog);

        SessionTable session = unsyncedSession();
        assertEquals(Arrays.asList("MRPT", "MP112D", "MP112L", "CREATED-START"), Arrays.asList(session.getSES_FK_VESSEL(),
                session.getSES_FK_VOYAGE_DISCHARGE(), session.getSES_FK_VOYAGE_LOAD(), session.getSES_STATUS()));
        String id = session.getSES_ID();
        assertEquals(2, UserTable.getListFromDB(db().getReadableDatabase()).size());
        // With these filter arguments the download yields three cell rows for the vessel.
        assertEquals(3, VesselCellTable.getListFromDB(db().getReadableDatabase(), id, "MRPT", "ONDECK", "TIER").size());
        assertEquals("MRTU1000017", LoadingTable.getListFromDB(db().getReadableDatabase(), id).get(0).getLLD_CROLOG_CRO_CTR_NUMBER());
        assertEquals("MRTU2000023", DischargeTable.getListFromDB(db().getReadableDatabase(), id).get(0).getLLG_CROLOG_CRO_CTR_NUMBER());
        assertEquals("MRTU3000039", TranshipmentTable.getListFromDB(db().getReadableDatabase(), id).get(0).getLLV_CROLOG_CRO_CTR_NUMBER());
        // The test confirms the final dialog, which finishes the screen.
        click(((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(create.isFinishing());
    }

    /**
     * Saving the section form opens a PROSES log. That log links the clerk to the berthing time,
     * operator and equipment picked at position 1 of each spinner, and stores their reference ids
     * rather than the positions.
     */
    @Test
    public void startWorkLog() throws Exception {
        tallyScreen();
        LogTable log = LogTable.getLastLog(db().getReadableDatabase(), unsyncedSession().getSES_ID());
        assertEquals(Arrays.asList("PROSES", "clerk1", "VOB-SJ-1", "OP-OPA", "EQ-QC01"), Arrays.asList(log.getLOG_STATUS(),
                log.getLOG_REFF_ID_USR(), log.getLOG_REFF_ID_BERTHING(), log.getLOG_REFF_ID_OPERATOR(), log.getLOG_REFF_ID_EQUIPMENT()));

        // A fresh section screen's Cancel button finishes it.
        OfflineSectionActivity section = Robolectric.buildActivity(OfflineSectionActivity.class).setup().get();
        click(section.findViewById(R.id.btnCancel));
        assertTrue(section.isFinishing());
    }

    @Test
    public void searchLists() throws Exception {
        Offline2Activity tally = tallyScreen();
        // Tallying two discharge containers first moves them out of the tally list and into the
        // discharge log. This is why a CMAU search later finds one row, and why the log's own
        // search is checked at the end.
        save(open(tally, R.id.listDischarge, "CMAU4567893"), 1);
        save(open(tally, R.id.listDischarge, "OOLU6789015"), 1);
        ((EditText) tally.findViewById(R.id.etSearchLoading)).setText("msku");
        ((EditText) tally.findViewById(R.id.etSearchDischarge)).setText("CMAU");
        ((EditText) tally.findViewById(R.id.etSearchTranshipment)).setText("HLXU");
        // The search matches regardless of case: "msku" finds an upper-case number.
        assertEquals(Collections.singletonList("MSKU3456782"), rows(tally, R.id.listLoading));
        assertEquals(Collections.singletonList("CMAU5678904"), rows(tally, R.id.listDischarge));
        assertEquals(Arrays.asList("HLXU7890126", "HLXU8901237"), rows(tally, R.id.listTranshipment));

        click(tally.findViewById(R.id.btnDischargeLog));
        DischargeLogActivity log = next(tally, DischargeLogActivity.class);
        ((EditText) log.findViewById(R.id.etSearchDischarge)).setText("OOLU");
        assertEquals(Collections.singletonList("OOLU6789015"), rows(log, R.id.listDischarge));
    }

    /**
     * Saving a loading container with a condition and a cell removes it from the loading list. It
     * also adds an on-vessel record, the fourth one read back, which points to its loading record
     * LD-1 through LLV_LLD_ID.
     */
    @Test
    public void tallyLoading() throws Exception {
        Offline2Activity tally = tallyScreen();
        save(open(tally, R.id.listLoading, "TGHU1234560"), 1, 1, 2, 3, 1);
        assertEquals(Arrays.asList("MSKU3456782", "TGHU2345671"), rows(tally, R.id.listLoading));
        TranshipmentTable onVessel = TranshipmentTable.getListFromDB(db().getReadableDatabase(), unsyncedSession().getSES_ID()).get(3);
        // The positions picked are 1 for condition, then 1, 2, 3, 1 for block, bay, row and tier.
        // They are stored as AV, INHOLE, 03, 03, 02, the codes taken from the spinners' downloaded
        // lists, not the positions themselves.
        assertEquals(Arrays.asList("TGHU1234560", "AV", "INHOLE", "03", "03", "02"), Arrays.asList(onVessel.getLLV_CROLOG_CRO_CTR_NUMBER(),
                onVessel.getLLV_CROLOG_CRO_CONDITION(), onVessel.getLLV_CELLLOC_BLOCK(), onVessel.getLLV_CELLLOC_BAY(),
                onVessel.getLLV_CELLLOC_ROW(), onVessel.getLLV_CELLLOC_TIER()));
        assertEquals("LD-1", onVessel.getLLV_LLD_ID());
    }

    /**
     * The TL checkbox is stored as LLG_IS_TL 1, and condition position 3 is stored as DT. The
     * container leaves the discharge list and becomes the first discharged record.
     */
    @Test
    public void tallyDischarge() throws Exception {
        Offline2Activity tally = tallyScreen();
        MaterialDialog form = open(tally, R.id.listDischarge, "CMAU5678904");
        ((CheckBox) form.getCustomView().findViewById(R.id.checkIsTL)).setChecked(true);
        save(form, 3);
        assertEquals(Arrays.asList("CMAU4567893", "OOLU6789015"), rows(tally, R.id.listDischarge));
        DischargeTable discharged = DischargeTable.getDischargeList(db().getReadableDatabase(), unsyncedSession().getSES_ID()).get(0);
        assertEquals(Arrays.asList("CMAU5678904", "DT", 1), Arrays.asList(discharged.getLLG_CROLOG_CRO_CTR_NUMBER(),
                discharged.getLLG_CROLOG_CRO_CONDITION(), discharged.getLLG_IS_TL()));
    }

    /**
     * Transit opens a second form, which is saved like a tally form and moves the record to the
     * transhipment discharge list. Landed moves another record to the landed list with no form.
     * Both records leave the on-vessel list, so one row remains.
     */
    @Test
    public void onVesselRecordActions() throws Exception {
        Offline2Activity tally = tallyScreen();
        MaterialDialog record = open(tally, R.id.listTranshipment, "HLXU7890126");
        TextView transit = (TextView) record.getCustomView().findViewById(R.id.btnTransit);
        assertEquals("Transit", transit.getText().toString());
        click(transit);
        save(materialDialog(), 1);
        click(open(tally, R.id.listTranshipment, "EGLU9012348").getCustomView().findViewById(R.id.btnLanded));

        assertEquals(Collections.singletonList("HLXU8901237"), rows(tally, R.id.listTranshipment));
        String session = unsyncedSession().getSES_ID();
        assertEquals("HLXU7890126", TranshipmentTable.getDischargeList(db().getReadableDatabase(), session).get(0).getLLV_CROLOG_CRO_CTR_NUMBER());
        assertEquals("EGLU9012348", TranshipmentTable.getLandedList(db().getReadableDatabase(), session).get(0).getLLV_CROLOG_CRO_CTR_NUMBER());
    }

    /**
     * The add flow differs by list. Loading numbers go straight on vessel with LLD_IS_MANUAL 1 on
     * their loading record. On-vessel numbers carry LLV_IS_LOADING 0. Discharge numbers go
     * straight to the discharged list.
     */
    @Test
    public void addContainersByHand() throws Exception {
        Offline2Activity tally = tallyScreen();
        add(tally, R.id.listLoading, "ab", "123", 1, 2, 1, 1, 1);
        add(tally, R.id.listTranshipment, "CDEF", "7654321", 1, 1, 1, 1, 1);
        add(tally, R.id.listDischarge, "GHIJ", "1111111", 1);

        String session = unsyncedSession().getSES_ID();
        // The prefix "ab" and serial "123" are listed as ABXX0000123: the prefix upper-cased and
        // filled out to four letters with X, and the serial zero-padded to seven digits.
        assertEquals(Arrays.asList("ABXX0000123", "CDEF7654321", "EGLU9012348", "HLXU7890126", "HLXU8901237"), rows(tally, R.id.listTranshipment));
        // Read back by position, the hand-loaded record comes first and the hand-added on-vessel
        // record second.
        TranshipmentTable loaded = TranshipmentTable.getListFromDB(db().getReadableDatabase(), session).get(0);
        assertEquals(1, LoadingTable.getByID(db().getReadableDatabase(), loaded.getLLV_LLD_ID()).getLLD_IS_MANUAL());
        assertEquals(0, TranshipmentTable.getListFromDB(db().getReadableDatabase(), session).get(1).getLLV_IS_LOADING());
        assertEquals("GHIJ1111111", DischargeTable.getDischargeList(db().getReadableDatabase(), session).get(0).getLLG_CROLOG_CRO_CTR_NUMBER());
    }

    /**
     * The discharge log splits finished work into three lists: landed, discharged and
     * cancel-loading. Each row's form undoes the action, so after the four undos below every list
     * is empty. A landed container can also be shifted instead of cancelled.
     */
    @Test
    public void dischargeLog() throws Exception {
        Offline2Activity tally = tallyScreen();
        click(open(tally, R.id.listTranshipment, "HLXU7890126").getCustomView().findViewById(R.id.btnLanded));
        click(open(tally, R.id.listTranshipment, "EGLU9012348").getCustomView().findViewById(R.id.btnLanded));
        save(open(tally, R.id.listDischarge, "CMAU4567893"), 1);
        click(open(tally, R.id.listTranshipment, "HLXU8901237").getCustomView().findViewById(R.id.btnTransit));
        save(materialDialog(), 1);
        click(tally.findViewById(R.id.btnDischargeLog));
        DischargeLogActivity log = next(tally, DischargeLogActivity.class);
        assertEquals(Arrays.asList("EGLU9012348", "HLXU7890126"), rows(log, R.id.listLanded));
        assertEquals(Collections.singletonList("CMAU4567893"), rows(log, R.id.listDischarge));
        assertEquals(Collections.singletonList("HLXU8901237"), rows(log, R.id.listCanceLoading));

        click(open(log, R.id.listLanded, "EGLU9012348").getCustomView().findViewById(R.id.btnCancelLanded));
        click(open(log, R.id.listLanded, "HLXU7890126").getCustomView().findViewById(R.id.btnShifting));
        shift(materialDialog(), 2, 1, 1, 1);
        click(open(log, R.id.listDischarge, "CMAU4567893").getCustomView().findViewById(R.id.btnCancelDischarge));
        click(open(log, R.id.listCanceLoading, "HLXU8901237").getCustomView().findViewById(R.id.btnCancelDischarge));
        assertEquals(Collections.emptyList(), rows(log, R.id.listLanded));
        assertEquals(Collections.emptyList(), rows(log, R.id.listDischarge));
        assertEquals(Collections.emptyList(), rows(log, R.id.listCanceLoading));
        // Shifting the landed record TS-1 with block position 2 logs ONDECK as its next block.
        assertEquals("ONDECK", ShiftingTable.getLastFromDB(db().getReadableDatabase(), "TS-1").getLOS_CELLLOC_BLOCK_NEXT());

        // The log screen's Back button finishes it.
        click(log.findViewById(R.id.btnBack));
        assertTrue(log.isFinishing());
    }

    /**
     * Sync first shows the session's vessel for confirmation and then posts the session's rows.
     * After the server answers and the clerk confirms, no unsynced session is left and the tally
     * screen finishes.
     */
    @Test
    public void upload() throws Exception {
        Offline2Activity tally = tallyScreen();
        save(open(tally, R.id.listLoading, "TGHU1234560"), 1, 1, 1, 1, 1);
        String session = unsyncedSession().getSES_ID();
        shadowOf(tally).clickMenuItem(R.id.sync_offline);
        MaterialDialog dialog = materialDialog();
        assertEquals("Sinar Jaya", ((EditText) dialog.getCustomView().findViewById(R.id.etVessel)).getText().toString());
        click(dialog, DialogAction.POSITIVE);
        waitFor(() -> latestDialog() instanceof AlertDialog);

        // The server keeps each upload under its session id, so the test can read back exactly
        // what was posted.
        JSONObject upload = server.getUpload(session);
        assertEquals("TGHU1234560", upload.getJSONArray("TALLYLOADING").getJSONObject(0).getString("LLD_CROLOG_CRO_CTR_NUMBER"));
        click(((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertNull(unsyncedSession());
        assertTrue(tally.isFinishing());
    }

    /**
     * Logout asks for confirmation, writes a LOGOUT log on the session and closes the tally
     * screen. The session itself stays unsynced.
     */
    @Test
    public void logOut() throws Exception {
        Offline2Activity tally = tallyScreen();
        shadowOf(tally).clickMenuItem(R.id.logout);
        click(materialDialog(), DialogAction.POSITIVE);
        assertEquals("LOGOUT", LogTable.getLastLog(db().getReadableDatabase(), unsyncedSession().getSES_ID()).getLOG_STATUS());
        assertTrue(tally.isFinishing());
    }
}

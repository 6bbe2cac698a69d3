package allerix.accuratetallyoffline;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.function.BooleanSupplier;

import allerix.accuratetallyoffline.helper.DataConfig;
import allerix.accuratetallyoffline.helper.database.DatabaseHelper;
import allerix.accuratetallyoffline.helper.database.model.SessionTable;
import companyserver.CompanyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's screens under Robolectric against the company server stand-in on 127.0.0.1, and
 * walks the paths that the later jobs start from, as a clerk does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    CompanyServer server;

    @Before
    public void startServer() throws Exception {
        server = new CompanyServer("stubs/companyserver/data.json");
        DataConfig.SetString(RuntimeEnvironment.getApplication(), "SERVER", server.getAddress());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, where the server's answers arrive, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        ShadowLooper.idleMainLooper();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    static MaterialDialog materialDialog() {
        return (MaterialDialog) latestDialog();
    }

    static void click(MaterialDialog dialog, DialogAction action) {
        dialog.getActionButton(action).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Picks the item at position, as the searchable spinner's list does. */
    static void choose(Spinner spinner, int position) {
        spinner.setSelection(position);
        ShadowLooper.idleMainLooper();
    }

    /** The container numbers a list shows, footer left out. */
    static List<String> rows(Activity activity, int listId) {
        ListAdapter adapter = ((ListView) activity.findViewById(listId)).getAdapter();
        if (adapter instanceof HeaderViewListAdapter)
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        return ((Offline2Activity.ContainerAdapter) adapter).mItems;
    }

    /** Taps the list's row that shows the container number; returns the form it opens. */
    static MaterialDialog open(Activity activity, int listId, String container) {
        int position = rows(activity, listId).indexOf(container);
        assertTrue(container + " not listed", position >= 0);
        ((ListView) activity.findViewById(listId)).performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
        return materialDialog();
    }

    /** Taps the Add Container button in the list's footer; returns the form it opens. */
    static MaterialDialog addContainer(Activity activity, int listId) {
        ListView list = (ListView) activity.findViewById(listId);
        int footer = list.getAdapter().getCount() - 1;
        click(list.getAdapter().getView(footer, null, list).findViewById(R.id.btnAddContainer));
        return materialDialog();
    }

    /** Picks the condition, then block, bay, row and tier where given, and taps Save. */
    static void save(MaterialDialog form, int condition, int... cell) {
        choose((Spinner) form.getCustomView().findViewById(R.id.spinnerCondition), condition);
        shift(form, cell);
    }

    /** Picks block, bay, row and tier where given, and taps Save. */
    static void shift(MaterialDialog form, int... cell) {
        int[] ids = {R.id.spinnerBlock, R.id.spinnerBay, R.id.spinnerRow, R.id.spinnerTier};
        for (int i = 0; i < cell.length; i++)
            choose((Spinner) form.getCustomView().findViewById(ids[i]), cell[i]);
        click(form, DialogAction.POSITIVE);
    }

    /** Adds a container by hand through the list's footer: prefix, then serial, then the form's fields. */
    static void add(Activity activity, int listId, String prefix, String serial, int condition, int... cell) {
        MaterialDialog form = addContainer(activity, listId);
        EditText prefixField = (EditText) form.getCustomView().findViewById(R.id.etNoContainer1);
        prefixField.requestFocus();
        prefixField.setText(prefix);
        ((EditText) form.getCustomView().findViewById(R.id.etNoContainer2)).setText(serial);
        save(form, condition, cell);
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static DatabaseHelper db() {
        return new DatabaseHelper(RuntimeEnvironment.getApplication());
    }

    static SessionTable unsyncedSession() {
        return SessionTable.getUnsyncData(db().getReadableDatabase());
    }

    static MainActivity login(String username, String password) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.etUsername)).setText(username);
        ((EditText) main.findViewById(R.id.etPassword)).setText(password);
        click(main.findViewById(R.id.btnLogin));
        return main;
    }

    /** Online login of clerk1, answered Yes: the create-session screen with the first vessel's voyages. */
    static CreateSessionActivity createSessionScreen() throws InterruptedException {
        MainActivity main = login("clerk1", "secret1");
        waitFor(() -> latestDialog() instanceof AlertDialog && latestDialog().isShowing());
        click(((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        CreateSessionActivity create = next(main, CreateSessionActivity.class);
        waitFor(() -> ((EditText) create.findViewById(R.id.etVoyageLoad)).getText().toString().startsWith("SJ"));
        return create;
    }

    /** Creates an offline session for vessel SNJY from the server's download. */
    static void createSession() throws InterruptedException {
        CreateSessionActivity create = createSessionScreen();
        click(create.findViewById(R.id.btnCreate));
        waitFor(() -> unsyncedSession() != null && latestDialog() instanceof AlertDialog);
    }

    /** Creates a session, logs in offline and starts a work log: the tally screen. */
    static Offline2Activity tallyScreen() throws InterruptedException {
        createSession();
        return workLogScreen();
    }

    /** Logs in offline to the existing session and starts a work log: the tally screen. */
    static Offline2Activity workLogScreen() {
        OfflineSectionActivity section = next(login("clerk1", "secret1"), OfflineSectionActivity.class);
        choose((Spinner) section.findViewById(R.id.spinnerBerthingTime), 1);
        choose((Spinner) section.findViewById(R.id.spinnerOperator), 1);
        choose((Spinner) section.findViewById(R.id.spinnerEquipment), 1);
        click(section.findViewById(R.id.btnSave));
        return next(section, Offline2Activity.class);
    }
}

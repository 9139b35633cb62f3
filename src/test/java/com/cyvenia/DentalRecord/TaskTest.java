/*
 * Robolectric tests drive the task list, the task form and the main menu against a DatabaseHelper
 * on the test application. Each test seeds rows straight through the helper and starts screens
 * with the Screens helpers. It then acts through Robolectric shadows on clicks, menus, dialogs and
 * intents, and checks both the rows the user sees and the rows stored. The list opens the form
 * with an "id" extra: the add button sends 0 and a row click sends that row's id. The list shows
 * the form's save only after the form's result is handed back to it.
 */
package com.cyvenia.DentalRecord;

import static com.cyvenia.DentalRecord.Screens.appointment;
import static com.cyvenia.DentalRecord.Screens.confirm;
import static com.cyvenia.DentalRecord.Screens.patient;
import static com.cyvenia.DentalRecord.Screens.pdfText;
import static com.cyvenia.DentalRecord.Screens.row;
import static com.cyvenia.DentalRecord.Screens.search;
import static com.cyvenia.DentalRecord.Screens.specialist;
import static com.cyvenia.DentalRecord.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvenia.DentalRecord.database.DatabaseHelper;
import com.cyvenia.DentalRecord.model.Task;
import com.cyvenia.DentalRecord.model.Treatment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Tasks: list, search, form, delete, PDF; the first start's seed is not repeated. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaskTest {

    /**
     * The tests expect to start with no task rows; for example, a rejected save must leave
     * countRows("task") at 0 and searchTasks("") must return only the task just added.
     */
    private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

    /**
     * Saves a new task with id 0 and an empty description, and returns the id that saveTask gave
     * it, narrowed from long to int.
     */
    private int addTask(String code, String name, double cost) {
        return (int) db.saveTask(new Task(0, code, name, "", cost));
    }

    /** Each row as the user reads it: "[code] name cost". */
    private static List<String> rows(TaskActivity activity) {
        // The task screen's ListView is found under the platform id android.R.id.list.
        ListView list = activity.findViewById(android.R.id.list);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing null as the recycled view makes the adapter build a fresh row. This reads
            // the adapter's current filtered content without any layout pass.
            View row = list.getAdapter().getView(i, null, list);
            // The name view already holds "[code] name", so with the cost added this gives, for
            // example, "[A1] Filling 25.5".
            rows.add(((TextView) row.findViewById(R.id.task_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.task_cost)).getText());
        }
        return rows;
    }

    /**
     * Only sets the four fields; saving is a separate menu click.
     */
    private static void fill(TaskFormActivity form, String code, String name, String description, String cost) {
        ((EditText) form.findViewById(R.id.et_task_code)).setText(code);
        ((EditText) form.findViewById(R.id.et_task_name)).setText(name);
        ((EditText) form.findViewById(R.id.et_task_description)).setText(description);
        ((EditText) form.findViewById(R.id.et_task_cost)).setText(cost);
    }

    /**
     * Returns null when the field carries no error mark.
     */
    private static CharSequence error(TaskFormActivity form, int id) {
        return ((EditText) form.findViewById(id)).getError();
    }

    @Test
    public void listShowsCodeNameAndCostAndSearchMatchesNameOrCode() {
        addTask("A1", "Filling", 25.5);
        addTask("B2", "Cleaning", 0);
        TaskActivity list = start(TaskActivity.class, new Intent());
        // A cost of 0 is shown as "0.0", the plain double form.
        assertEquals(Arrays.asList("[A1] Filling 25.5", "[B2] Cleaning 0.0"), rows(list));
        // The search ignores case and matches the name ("fill" finds Filling) or the code ("b2"
        // finds B2).
        search(list, "fill");
        assertEquals(Arrays.asList("[A1] Filling 25.5"), rows(list));
        search(list, "b2");
        assertEquals(Arrays.asList("[B2] Cleaning 0.0"), rows(list));
    }

    @Test
    public void addThenEditFromTheListStoresTheFormAndReloadsTheList() {
        TaskActivity list = start(TaskActivity.class, new Intent());
        list.findViewById(R.id.btn_add).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        assertEquals(0, add.getIntExtra("id", -1));
        TaskFormActivity form = start(TaskFormActivity.class, add);
        // The code is typed with spaces around it; it is stored as "D4", so the code is trimmed.
        fill(form, " D4 ", "Root canal", "Molar", "120.5");
        shadowOf(form).clickMenuItem(R.id.action_bt_save);
        assertTrue(form.isFinishing());
        Task stored = db.searchTasks("").get(0);
        assertEquals("D4", stored.getCode());
        assertEquals("Molar", stored.getDescription());
        // The form's result code and intent are passed back by hand; the list shows the new row
        // only after this.
        shadowOf(list).receiveResult(add, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertEquals(Arrays.asList("[D4] Root canal 120.5"), rows(list));

        // The ListView needs its child views before performItemClick can click one.
        shadowOf((ListView) list.findViewById(android.R.id.list)).populateItems();
        shadowOf((ListView) list.findViewById(android.R.id.list)).performItemClick(0);
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(stored.getId(), edit.getIntExtra("id", 0));
        form = start(TaskFormActivity.class, edit);
        assertEquals("120.5", ((EditText) form.findViewById(R.id.et_task_cost)).getText().toString());
        ((EditText) form.findViewById(R.id.et_task_cost)).setText("0");
        shadowOf(form).clickMenuItem(R.id.action_bt_save);
        // A save from the edit form updates the row in place, so the count stays at one.
        assertEquals(1, db.countRows("task"));
        // A cost of 0 is accepted, while -5 is rejected in the next test.
        assertEquals(0, db.getTask(stored.getId()).getCost(), 0);
        assertEquals("Root canal", db.getTask(stored.getId()).getName());
    }

    @Test
    public void emptyCodeOrNameAndABadCostAreMarkedAndNothingIsStored() {
        TaskFormActivity form = start(TaskFormActivity.class, new Intent().putExtra("id", 0));
        // A name made only of spaces counts as empty, and "abc" fails as a cost; all three fields
        // get the same "required" mark.
        fill(form, "", "  ", "", "abc");
        shadowOf(form).clickMenuItem(R.id.action_bt_save);
        String required = form.getString(R.string.dialog_validation_required);
        for (int id : new int[] {R.id.et_task_code, R.id.et_task_name, R.id.et_task_cost}) {
            assertEquals(required, error(form, id).toString());
        }
        assertEquals(form.getString(R.string.dialog_validation_message), ShadowToast.getTextOfLatestToast());

        // With code and name valid, the marks on them are cleared and only the negative cost stays
        // marked.
        fill(form, "E5", "Extraction", "", "-5");
        shadowOf(form).clickMenuItem(R.id.action_bt_save);
        assertNull(error(form, R.id.et_task_code));
        assertNull(error(form, R.id.et_task_name));
        assertEquals(required, error(form, R.id.et_task_cost).toString());
        // The form stays open after a failed save.
        assertTrue(!form.isFinishing());
        assertEquals(0, db.countRows("task"));
    }

    @Test
    public void deleteFromTheRowMenuRemovesItsTreatmentsAndRecomputesThePatientsTotals() {
        int gone = addTask("A1", "Filling", 30);
        int kept = addTask("B2", "Cleaning", 20);
        int patientId = patient(db, "Pat");
        int appointmentId = appointment(db, patientId, specialist(db, "Dr. K"), 0);
        for (int task : new int[] {gone, kept}) {
            Treatment treatment = new Treatment();
            treatment.setTaskId(task);
            treatment.setAppointmentId(appointmentId);
            // Each treatment charges its task's cost and is marked done, so both count in the
            // totals.
            treatment.setCharge(task == gone ? 30 : 20);
            treatment.setDone(1);
            db.saveTreatment(treatment);
        }
        // The patient's charge is the sum of the done treatments: 30 + 20 = 50.
        assertEquals(50, db.refreshPatient(patientId).getCharge(), 0);

        TaskActivity list = start(TaskActivity.class, new Intent());
        // Row 0 is A1, the task being deleted; the long click opens the row's menu.
        row(list, 0).performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(list.getString(R.string.common_bt_delete),
                ((MenuItem) menu.getListView().getAdapter().getItem(1)).getTitle().toString());
        shadowOf(menu).clickOnItem(1);
        assertEquals(list.getString(R.string.dialog_del_message_warning),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The delete runs only after the warning dialog is confirmed.
        confirm();

        assertEquals(Arrays.asList("[B2] Cleaning 20.0"), rows(list));
        assertNull(db.getTask(gone));
        assertEquals(1, db.countRows("treatment"));
        // Removing the 30 treatment leaves 50 - 30 = 20 for the patient's charge and balance and
        // for the appointment's charge. Balance equals charge because no payment was made.
        assertEquals(20, db.getPatient(patientId).getCharge(), 0);
        assertEquals(20, db.getPatient(patientId).getBalance(), 0);
        assertEquals(20, db.getAppointment(appointmentId).getCharge(), 0);
    }

    @Test
    public void pdfExportWritesTheListedTasksAndOpensTheViewer() throws Exception {
        // The export writes to external storage, so it must be reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        addTask("A1", "Filling", 25.5);
        addTask("B2", "Cleaning", 0);
        TaskActivity list = start(TaskActivity.class, new Intent());
        // The PDF holds only the rows the search left, so Cleaning must be missing from it.
        search(list, "fill");
        shadowOf(list).clickMenuItem(R.id.action_view_pdf);
        // The viewer is started from the application, not from the list activity, so the next
        // started activity is read from the application.
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ViewPDFActivity.class.getName(), viewer.getComponent().getClassName());
        File pdf = new File(viewer.getStringExtra("path"));
        // The report is always written to the same file name under a DentalRecord folder.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DentalRecord/report.pdf"), pdf);
        String text = pdfText(pdf);
        for (int header : new int[] {R.string.field_task_code, R.string.action_task, R.string.field_task_cost}) {
            assertTrue(text, text.contains(list.getString(header)));
        }
        assertTrue(text, text.contains("[A1]") && text.contains("Filling") && text.contains("25.5"));
        assertTrue(text, !text.contains("Cleaning"));
    }

    @Test
    public void aSecondStartSeedsNothingMore() {
        // The first launch of the main menu seeds specialties and tasks.
        start(MenuActivity.class, new Intent(Intent.ACTION_MAIN));
        int specialties = db.countRows("specialty");
        int tasks = db.countRows("task");
        assertTrue(specialties > 0 && tasks > 0);
        // A second launch must leave both counts as they were.
        start(MenuActivity.class, new Intent(Intent.ACTION_MAIN));
        assertEquals(specialties, db.countRows("specialty"));
        assertEquals(tasks, db.countRows("task"));
    }
}

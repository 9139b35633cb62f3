/*
 * Robolectric tests for the specialist list, its edit form, its row menu, its PDF export and the
 * specialty screen, all run against a real DatabaseHelper on the test application. The private
 * helpers seed rows: addSpecialty and addSpecialist return the new ids used to link records, and
 * addAppointment ties an appointment to a specialist. Each test seeds data before it starts the
 * activity, drives clicks through the shared Screens helpers, and checks both the visible rows and
 * the stored rows. The delete tests check the cascade: removing a specialist takes its
 * appointments, and removing a specialty takes its specialists and their appointments.
 * exportedText mounts storage, runs the export and extracts the text of the PDF the export
 * reports.
 */
package com.cyvenia.DentalRecord;

import static com.cyvenia.DentalRecord.Screens.appointment;
import static com.cyvenia.DentalRecord.Screens.confirm;
import static com.cyvenia.DentalRecord.Screens.exportPdf;
import static com.cyvenia.DentalRecord.Screens.idle;
import static com.cyvenia.DentalRecord.Screens.mountStorage;
import static com.cyvenia.DentalRecord.Screens.patient;
import static com.cyvenia.DentalRecord.Screens.pdfText;
import static com.cyvenia.DentalRecord.Screens.row;
import static com.cyvenia.DentalRecord.Screens.rowAction;
import static com.cyvenia.DentalRecord.Screens.rows;
import static com.cyvenia.DentalRecord.Screens.search;
import static com.cyvenia.DentalRecord.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvenia.DentalRecord.database.DatabaseHelper;
import com.cyvenia.DentalRecord.model.Specialist;
import com.cyvenia.DentalRecord.model.Specialty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** Specialists (list, search, form, delete, appointments, call, PDF) and specialties. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpecialistTest {

    /**
     * JUnit creates a new instance for each test method, so each test gets its own helper on that
     * test's application.
     */
    private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

    private int addSpecialty(String name) {
        Specialty specialty = new Specialty();
        specialty.setName(name);
        // saveSpecialty returns a long row id; it is narrowed to int because the models and intent
        // extras use int ids.
        return (int) db.saveSpecialty(specialty);
    }

    private int addSpecialist(String name, int specialtyId) {
        Specialist specialist = new Specialist();
        specialist.setName(name);
        // The phone is derived from the name, so "Kim" gets "555-Kim". The call, SMS and PDF tests
        // rely on this to predict the expected text.
        specialist.setPhone("555-" + name);
        specialist.setSpecialtyId(specialtyId);
        return (int) db.saveSpecialist(specialist);
    }

    private void addAppointment(int specialistId) {
        // Each call adds a patient named Pat through the Screens helper and books one appointment
        // for that patient with the given specialist.
        appointment(db, patient(db, "Pat"), specialistId, 0);
    }

    private static String exportedText(Activity activity) throws Exception {
        // The export writes to external storage, so storage must be mounted first. The intent it
        // starts carries the written file in the "path" extra.
        mountStorage();
        return pdfText(new File(exportPdf(activity).getStringExtra("path")));
    }

    @Test
    public void searchListsMatchingSpecialistsWithTheirSpecialty() {
        int ortho = addSpecialty("Orthodontics");
        addSpecialist("Ann Lee", ortho);
        addSpecialist("Bo Chan", addSpecialty("Surgery"));
        addSpecialist("Anna Ray", ortho);
        SpecialistActivity list = start(SpecialistActivity.class, new Intent());
        // Rows keep insertion order, and each shows the specialty name resolved from its id;
        // Orthodontics appears twice because two specialists share it.
        assertEquals(Arrays.asList("Orthodontics", "Surgery", "Orthodontics"), rows(list, "specialist_specialty"));
        assertEquals("Surgery", ((TextView) row(list, 1).findViewById(R.id.specialist_specialty)).getText().toString());
        // The search is not case-sensitive: "ann" keeps "Ann Lee" and "Anna Ray" and drops "Bo
        // Chan".
        search(list, "ann");
        assertEquals(Arrays.asList("Ann Lee", "Anna Ray"), rows(list, "specialist_name"));
    }

    @Test
    public void addFormOffersTheSpecialtiesAndStatusAndSaveStoresThem() {
        int surgery = addSpecialty("Surgery");
        addSpecialty("Endodontics");
        SpecialistActivity list = start(SpecialistActivity.class, new Intent());
        list.findViewById(R.id.btn_add).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        // The add button opens the form with id 0, which the form treats as a new record.
        assertEquals(0, next.getIntExtra("id", -1));
        SpecialistFormActivity form = start(SpecialistFormActivity.class, next);
        Spinner specialty = form.findViewById(R.id.sp_specialist_specialty_id);
        // There are three entries: a "-" placeholder at 0, then the two specialties. Surgery was
        // saved first but sits at position 2, behind Endodontics, so a selection by position must
        // follow this order and not the ids.
        assertEquals(3, specialty.getCount());
        assertEquals("-", specialty.getItemAtPosition(0).toString());
        assertEquals("Surgery", specialty.getItemAtPosition(2).toString());
        Spinner status = form.findViewById(R.id.sp_specialist_status_id);
        // The status spinner has one entry per item in the options_specialist_status array.
        assertEquals(form.getResources().getStringArray(R.array.options_specialist_status).length, status.getCount());

        ((EditText) form.findViewById(R.id.et_specialist_name)).setText("Dr. Cole");
        ((EditText) form.findViewById(R.id.et_specialist_phone)).setText(" 555-9 ");
        // The phone was typed with surrounding spaces; the assertion below shows it is trimmed
        // before being stored.
        specialty.setSelection(2);
        status.setSelection(1);
        shadowOf(form).clickMenuItem(R.id.action_bt_save);

        // Index 0 is the only specialist, since this test's database started empty.
        Specialist stored = db.getAllSpecialists().get(0);
        assertEquals("Dr. Cole", stored.getName());
        assertEquals("555-9", stored.getPhone());
        assertEquals(surgery, stored.getSpecialtyId());
        assertEquals(1, stored.getStatusId());
        assertTrue(form.isFinishing());
        // The form finishes and returns the new row's id in its result intent, so the caller can
        // tell which record was saved.
        assertEquals(stored.getId(), shadowOf(form).getResultIntent().getIntExtra("id", 0));
    }

    @Test
    public void tappingARowEditsThatSpecialistWithItsSpecialtySelected() {
        // Adding Endodontics first means Surgery's spinner position differs from its order of
        // creation. The form must therefore map the stored specialty id to the right entry rather
        // than match by chance.
        addSpecialty("Endodontics");
        int surgery = addSpecialty("Surgery");
        int id = addSpecialist("Dr. Old", surgery);
        SpecialistActivity list = start(SpecialistActivity.class, new Intent());
        // Tapping a row opens the form for that specialist's id.
        shadowOf((ListView) list.findViewById(android.R.id.list)).performItemClick(0);
        SpecialistFormActivity form = start(SpecialistFormActivity.class, shadowOf(list).getNextStartedActivity());
        assertEquals("Surgery", ((Spinner) form.findViewById(R.id.sp_specialist_specialty_id)).getSelectedItem().toString());
        ((EditText) form.findViewById(R.id.et_specialist_name)).setText("Dr. New");
        shadowOf(form).clickMenuItem(R.id.action_bt_save);
        // There is still one row, so saving with an existing id updates the record in place
        // instead of inserting, and the specialty is kept.
        assertEquals(1, db.countRows("specialist"));
        assertEquals("Dr. New", db.getSpecialist(id).getName());
        assertEquals(surgery, db.getSpecialist(id).getSpecialtyId());
    }

    @Test
    public void saveNeedsANameAndASpecialty() {
        addSpecialty("Surgery");
        SpecialistFormActivity form = start(SpecialistFormActivity.class, new Intent().putExtra("id", 0));
        EditText name = form.findViewById(R.id.et_specialist_name);
        View specialtyError = form.findViewById(R.id.sp_specialist_specialty_id_error);
        // With both fields empty, save marks the name field, shows the separate specialty error
        // view and toasts the general validation message.
        shadowOf(form).clickMenuItem(R.id.action_bt_save);
        assertEquals(form.getString(R.string.dialog_validation_required), name.getError().toString());
        assertEquals(View.VISIBLE, specialtyError.getVisibility());
        assertEquals(form.getString(R.string.dialog_validation_message), ShadowToast.getTextOfLatestToast());

        name.setText("Dr. Nobody");
        // The name error clears, but the missing specialty still blocks saving: nothing is stored
        // and the form stays open.
        shadowOf(form).clickMenuItem(R.id.action_bt_save);
        assertNull(name.getError());
        assertEquals(View.VISIBLE, specialtyError.getVisibility());
        assertEquals(0, db.countRows("specialist"));
        assertTrue(!form.isFinishing());
    }

    @Test
    public void deleteFromTheRowMenuRemovesTheSpecialistAndItsAppointmentsOnly() {
        int specialty = addSpecialty("Surgery");
        int gone = addSpecialist("Gone", specialty);
        int keep = addSpecialist("Keep", specialty);
        addAppointment(gone);
        addAppointment(keep);
        SpecialistActivity list = start(SpecialistActivity.class, new Intent());
        // rowAction opens row 0's menu and picks the item with this label; delete first asks for
        // confirmation.
        rowAction(list, 0, R.string.common_bt_delete);
        assertEquals(list.getString(R.string.dialog_del_message_specialist),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        confirm();
        // After confirming, only Keep remains in the list, and only Gone's appointment is removed
        // from the table.
        assertEquals(Arrays.asList("Keep"), rows(list, "specialist_name"));
        assertEquals(1, db.countRows("appointment"));
        assertEquals(keep, db.getAllAppointments().get(0).getSpecialistId());
    }

    @Test
    public void rowMenuOpensTheSpecialistsAppointmentsAndCallsAndTextsThem() {
        int id = addSpecialist("Kim", addSpecialty("Surgery"));
        SpecialistActivity list = start(SpecialistActivity.class, new Intent());
        rowAction(list, 0, R.string.action_appointments);
        Intent appointments = shadowOf(list).getNextStartedActivity();
        assertEquals(AppointmentActivity.class.getName(), appointments.getComponent().getClassName());
        // The appointments screen receives the specialist's id in the "specialist_id" extra.
        assertEquals(id, appointments.getIntExtra("specialist_id", 0));
        rowAction(list, 0, R.string.common_bt_call);
        Intent call = shadowOf(list).getNextStartedActivity();
        // ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals(Uri.parse("tel:555-Kim"), call.getData());
        rowAction(list, 0, R.string.common_bt_sms);
        Intent sms = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // SENDTO with an smsto: URI opens a messaging app addressed to that phone.
        assertEquals(Uri.parse("smsto:555-Kim"), sms.getData());
    }

    @Test
    public void pdfHasTheSpecialistPhoneAndSpecialtyColumns() throws Exception {
        addSpecialist("Dr. Lane", addSpecialty("Periodontics"));
        SpecialistActivity list = start(SpecialistActivity.class, new Intent());
        // The extracted text joins the cells of a row with spaces. The header is therefore the
        // three column titles, separated by single spaces.
        String text = exportedText(list);
        assertTrue(text, text.contains(list.getString(R.string.action_specialist) + " "
                + list.getString(R.string.field_specialist_phone) + " " + list.getString(R.string.field_specialist_specialty)));
        // Worked row: name "Dr. Lane", phone "555-Dr. Lane" derived from the name, then the
        // specialty name.
        assertTrue(text, text.contains("Dr. Lane 555-Dr. Lane Periodontics"));
    }

    @Test
    public void specialtiesListAddsFromTheFieldAndRefusesAnEmptyName() {
        addSpecialty("Surgery");
        SpecialtyActivity screen = start(SpecialtyActivity.class, new Intent());
        assertEquals(Arrays.asList("Surgery"), rows(screen, "specialty_name"));
        EditText field = screen.findViewById(R.id.et_add);
        // A name of only spaces counts as empty: the toast appears and no row is added.
        field.setText("   ");
        screen.findViewById(R.id.btn_add).performClick();
        assertEquals(screen.getString(R.string.dialog_validation_message), ShadowToast.getTextOfLatestToast());
        assertEquals(1, db.countRows("specialty"));
        // The surrounding spaces are trimmed before saving, and the field is cleared after a
        // successful add.
        field.setText(" Implants ");
        screen.findViewById(R.id.btn_add).performClick();
        assertEquals(Arrays.asList("Surgery", "Implants"), rows(screen, "specialty_name"));
        assertEquals("", field.getText().toString());
    }

    @Test
    public void editButtonRenamesTheSpecialtyAndAnEmptyNameKeepsIt() {
        addSpecialty("Surgery");
        int id = addSpecialty("Endo");
        SpecialtyActivity screen = start(SpecialtyActivity.class, new Intent());
        // The edit button on row 1 opens a dialog whose text field is filled with the current
        // name, "Endo".
        row(screen, 1).findViewById(R.id.btn_edit).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText text = dialog.findViewById(R.id.text);
        assertEquals("Endo", text.getText().toString());
        text.setText("");
        // Confirming an empty name toasts the validation message and leaves the stored name
        // unchanged.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(screen.getString(R.string.dialog_validation_message), ShadowToast.getTextOfLatestToast());
        assertEquals("Endo", db.getSpecialty(id).getName());

        row(screen, 1).findViewById(R.id.btn_edit).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.text)).setText("Endodontics");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("Surgery", "Endodontics"), rows(screen, "specialty_name"));
        // The rename updates the row in place, so the count stays at 2.
        assertEquals(2, db.countRows("specialty"));
    }

    @Test
    public void deleteButtonRemovesTheSpecialtyItsSpecialistsAndTheirAppointments() {
        int gone = addSpecialty("Gone");
        int keep = addSpecialty("Keep");
        addAppointment(addSpecialist("Dr. Gone", gone));
        addAppointment(addSpecialist("Dr. Keep", keep));
        SpecialtyActivity screen = start(SpecialtyActivity.class, new Intent());
        // The delete button asks for confirmation; idle lets the dialog appear before it is read.
        row(screen, 0).findViewById(R.id.btn_delete).performClick();
        idle();
        assertEquals(screen.getString(R.string.dialog_del_message_specialty),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        confirm();
        assertEquals(Arrays.asList("Keep"), rows(screen, "specialty_name"));
        assertEquals("Dr. Keep", db.getSpecialistsBySpecialty(0).get(0).getName());
        // Cascade: Dr. Gone and that specialist's appointment are removed, while Keep's specialist
        // and appointment remain.
        assertEquals(1, db.countRows("specialist"));
        assertEquals(1, db.countRows("appointment"));
    }

    @Test
    public void specialtiesPdfListsTheirNames() throws Exception {
        addSpecialty("Orthodontics");
        addSpecialty("Prosthodontics");
        SpecialtyActivity screen = start(SpecialtyActivity.class, new Intent());
        // The export runs from the specialty screen this time, so the PDF holds the specialty
        // list.
        String text = exportedText(screen);
        assertTrue(text, text.contains(screen.getString(R.string.action_specialty)));
        assertTrue(text, text.contains("Orthodontics") && text.contains("Prosthodontics"));
    }
}

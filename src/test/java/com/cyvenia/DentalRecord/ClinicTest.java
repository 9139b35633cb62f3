/*
 * Robolectric tests that drive the clinic screens through real activities and one DatabaseHelper
 * on the application context. Each test seeds rows with the Screens helpers, starts an activity,
 * fires a click or menu item, and checks the started Intent, the visible rows, a toast or the
 * database. The list hands off to the form, contacts, appointments and PDF viewer screens through
 * Intent extras (id, clinic_id, path). A test follows that hand-off by starting the next activity
 * from the captured Intent. Export tests read the written report back with PDFBox to check its
 * page count, rotation and text.
 */
package com.cyvenia.DentalRecord;

import static com.cyvenia.DentalRecord.Screens.appointment;
import static com.cyvenia.DentalRecord.Screens.clinic;
import static com.cyvenia.DentalRecord.Screens.confirm;
import static com.cyvenia.DentalRecord.Screens.exportPdf;
import static com.cyvenia.DentalRecord.Screens.idle;
import static com.cyvenia.DentalRecord.Screens.mountStorage;
import static com.cyvenia.DentalRecord.Screens.patient;
import static com.cyvenia.DentalRecord.Screens.row;
import static com.cyvenia.DentalRecord.Screens.rowAction;
import static com.cyvenia.DentalRecord.Screens.rows;
import static com.cyvenia.DentalRecord.Screens.search;
import static com.cyvenia.DentalRecord.Screens.specialist;
import static com.cyvenia.DentalRecord.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.cyvenia.DentalRecord.database.DatabaseHelper;
import com.cyvenia.DentalRecord.model.Clinic;
import com.cyvenia.DentalRecord.model.Contact;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.text.PDFTextStripper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** Clinics: list, search, form, delete, contacts, appointments, and the PDF export and viewer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClinicTest {

    /**
     * Tests seed rows through this helper and check the screens' writes through it, so both sides
     * must reach the same database.
     */
    private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
    /**
     * Fixed export location under external storage; export tests compare the viewer Intent's path
     * extra to it and read it back with report().
     */
    private final File report = new File(Environment.getExternalStorageDirectory(), "DentalRecord/report.pdf");

    @Before
    public void storage() {
        // Export and viewer tests write and read the report under external storage, so storage is
        // mounted before every test.
        mountStorage();
    }

    private int addContact(int clinicId, String name) {
        Contact contact = new Contact();
        contact.setClinicId(clinicId);
        contact.setName(name);
        contact.setPhone("555-" + name);
        contact.setEmail(name + "@mail.test");
        return (int) db.saveContact(contact);
    }

    private void addAppointment(int clinicId) {
        // Only the clinic id matters to the tests; the patient and specialist exist just so the
        // appointment has both links.
        appointment(db, patient(db, "Pat"), specialist(db, "Dr. S"), clinicId);
    }

    /** The report's text, preceded by its page count and first page rotation. */
    private String report() throws Exception {
        // PDFBox's Android port must load its resources before a document can be opened.
        PDFBoxResourceLoader.init(RuntimeEnvironment.getApplication());
        // The try block closes the document. The prefix turns one unrotated page into "1 pages, 0"
        // plus a newline, so a whole report compares as one string.
        try (PDDocument document = PDDocument.load(report)) {
            return document.getNumberOfPages() + " pages, " + document.getPage(0).getRotation() + "\n"
                    + new PDFTextStripper().getText(document);
        }
    }

    @Test
    public void searchListsClinicsWhoseNameContainsTheKeyword() {
        clinic(db, "North Dental");
        clinic(db, "South Care");
        clinic(db, "Northwest Smiles");
        ClinicActivity list = start(ClinicActivity.class, new Intent());
        // Before searching, all three rows show in insertion order.
        assertEquals(Arrays.asList("North Dental", "South Care", "Northwest Smiles"), rows(list, "clinic_name"));
        // The lowercase keyword still matches North Dental and Northwest Smiles, and South Care
        // drops out.
        search(list, "north");
        assertEquals(Arrays.asList("North Dental", "Northwest Smiles"), rows(list, "clinic_name"));
    }

    @Test
    public void addButtonOpensAnEmptyFormWhoseSaveStoresTheClinicAndShowsContacts() {
        ClinicActivity list = start(ClinicActivity.class, new Intent());
        list.findViewById(R.id.btn_add).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        // The add button sends id 0, the same extra emptyNameShowsRequiredAndStoresNothing uses to
        // open a blank form.
        assertEquals(0, next.getIntExtra("id", -1));
        ClinicFormActivity form = start(ClinicFormActivity.class, next);
        // Contacts need a clinic id, so the button stays hidden until the first save.
        assertEquals(View.GONE, form.findViewById(R.id.btn_contacts).getVisibility());
        ((EditText) form.findViewById(R.id.et_clinic_name)).setText("Bright Teeth");
        shadowOf(form).clickMenuItem(R.id.action_bt_save);

        // This is the only clinic, so index 0 is the one just saved; its generated id must then
        // appear as clinic_id in the contacts Intent.
        Clinic stored = db.getAllClinics().get(0);
        assertEquals("Bright Teeth", stored.getName());
        assertEquals(form.getString(R.string.dialog_saved_message), ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.btn_contacts).performClick();
        Intent contacts = shadowOf(form).getNextStartedActivity();
        assertEquals(ClinicContactsActivity.class.getName(), contacts.getComponent().getClassName());
        assertEquals(stored.getId(), contacts.getIntExtra("clinic_id", 0));
    }

    @Test
    public void tappingARowEditsThatClinicInPlace() {
        int id = clinic(db, "Old Name");
        ClinicActivity list = start(ClinicActivity.class, new Intent());
        // Taps the first and only row, which opens the form prefilled with that clinic's name.
        shadowOf((ListView) list.findViewById(android.R.id.list)).performItemClick(0);
        Intent next = shadowOf(list).getNextStartedActivity();
        ClinicFormActivity form = start(ClinicFormActivity.class, next);
        EditText name = form.findViewById(R.id.et_clinic_name);
        assertEquals("Old Name", name.getText().toString());
        name.setText("New Name");
        shadowOf(form).clickMenuItem(R.id.action_bt_save);
        // A row count of 1 shows the save updated the existing clinic instead of inserting a
        // second one.
        assertEquals(1, db.countRows("clinic"));
        assertEquals("New Name", db.getClinic(id).getName());
    }

    @Test
    public void emptyNameShowsRequiredAndStoresNothing() {
        ClinicFormActivity form = start(ClinicFormActivity.class, new Intent().putExtra("id", 0));
        // Saving with the name untouched flags the field, shows the validation toast and writes no
        // row.
        shadowOf(form).clickMenuItem(R.id.action_bt_save);
        assertEquals(form.getString(R.string.dialog_validation_required),
                ((EditText) form.findViewById(R.id.et_clinic_name)).getError().toString());
        assertEquals(form.getString(R.string.dialog_validation_message), ShadowToast.getTextOfLatestToast());
        assertEquals(0, db.countRows("clinic"));
    }

    @Test
    public void deleteFromTheRowMenuRemovesTheClinicItsContactsAndItsAppointmentsOnly() {
        int gone = clinic(db, "Gone");
        int keep = clinic(db, "Keep");
        // Both clinics get one contact and one appointment, so a delete that spilled over would
        // leave fewer than two rows in total.
        for (int clinic : new int[] {gone, keep}) {
            addContact(clinic, "C" + clinic);
            addAppointment(clinic);
        }
        ClinicActivity list = start(ClinicActivity.class, new Intent());
        // Row 0 is Gone, the first clinic inserted; the delete item shows a confirmation dialog,
        // whose message is checked before confirm() accepts it.
        rowAction(list, 0, R.string.common_bt_delete);
        assertEquals(list.getString(R.string.dialog_del_message_clinic),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        confirm();

        assertEquals(Arrays.asList("Keep"), rows(list, "clinic_name"));
        // Exactly two rows remain: Keep's contact and Keep's appointment.
        assertEquals(2, db.countRows("contact") + db.countRows("appointment"));
        assertEquals(keep, db.getContactsByClinic(0).get(0).getClinicId());
        assertEquals(keep, db.getAllAppointments().get(0).getClinicId());
    }

    @Test
    public void contactsFromTheRowMenuRefuseAnEmptyNameAndAddOne() {
        int id = clinic(db, "Care");
        // A contact on another clinic checks that the screen filters by clinic: Care's list starts
        // empty while the table already holds one row.
        addContact(clinic(db, "Other"), "Elsewhere");
        ClinicActivity list = start(ClinicActivity.class, new Intent());
        rowAction(list, 0, R.string.action_contacts);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(id, next.getIntExtra("clinic_id", 0));
        ClinicContactsActivity contacts = start(ClinicContactsActivity.class, next);
        assertEquals(0, rows(contacts, "contact_name").size());

        EditText name = contacts.findViewById(R.id.et_contact_name);
        EditText phone = contacts.findViewById(R.id.et_contact_phone);
        // A phone without a name is refused. The name field gets the required error, and the table
        // still holds only the Other clinic's row.
        phone.setText("555-1");
        contacts.findViewById(R.id.btn_add).performClick();
        assertEquals(contacts.getString(R.string.dialog_validation_required), name.getError().toString());
        assertEquals(1, db.countRows("contact"));

        name.setText("Ann");
        // With a name the add goes through: it lists Ann, stores the phone under Care's id and
        // clears both inputs, which is checked by joining them to an empty string.
        contacts.findViewById(R.id.btn_add).performClick();
        assertEquals(Arrays.asList("Ann"), rows(contacts, "contact_name"));
        assertEquals("555-1", db.getContactsByClinic(id).get(0).getPhone());
        assertEquals("", name.getText().toString() + phone.getText());
    }

    private static void popupAction(ClinicContactsActivity contacts, int row, int itemId) {
        // Opens the row's popup and calls its click listener directly with the menu item found by
        // id, then calls idle() before the caller asserts.
        row(contacts, row).findViewById(R.id.btn_popup).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        idle();
    }

    @Test
    public void contactPopupCallsTextsMailsAndDeletesThatContact() {
        int id = clinic(db, "Care");
        addContact(id, "Bea");
        int cid = addContact(id, "Cy");
        ClinicContactsActivity contacts = start(ClinicContactsActivity.class, new Intent().putExtra("clinic_id", id));
        popupAction(contacts, 1, R.id.action_call);
        Intent call = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals(Uri.parse("tel:555-Cy"), call.getData());
        popupAction(contacts, 1, R.id.action_sms);
        Intent sms = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals(Uri.parse("smsto:555-Cy"), sms.getData());
        popupAction(contacts, 1, R.id.action_email);
        assertEquals(Uri.parse("mailto:Cy@mail.test"), shadowOf(contacts).getNextStartedActivity().getData());

        // Delete also waits for confirm(), after which the row and the database record are both
        // gone.
        popupAction(contacts, 1, R.id.action_delete);
        confirm();
        assertEquals(Arrays.asList("Bea"), rows(contacts, "contact_name"));
        assertNull(db.getContact(cid));
    }

    @Test
    public void rowMenuOpensTheAppointmentsOfThatClinicOnly() {
        int id = clinic(db, "Mine");
        addAppointment(id);
        // Theirs' appointment must not appear in the list opened for Mine.
        addAppointment(clinic(db, "Theirs"));
        ClinicActivity list = start(ClinicActivity.class, new Intent());
        rowAction(list, 0, R.string.action_appointments);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(AppointmentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getIntExtra("clinic_id", 0));
        AppointmentActivity appointments = start(AppointmentActivity.class, next);
        // Exactly one row is shown, and its clinic id column holds Mine's id as text.
        assertEquals(Arrays.asList(String.valueOf(id)), rows(appointments, "appointment_clinic_id"));
    }

    @Test
    public void pdfHoldsTheShownClinicsTheViewerShowsItAndShareSendsIt() throws Exception {
        clinic(db, "Alpha Clinic");
        clinic(db, "Beta Clinic");
        clinic(db, "Gamma Dental");
        ClinicActivity list = start(ClinicActivity.class, new Intent());
        // The keyword clinic leaves out Gamma Dental, and the export must hold only the rows
        // shown, not the whole table.
        search(list, "clinic");
        Intent next = exportPdf(list);
        assertEquals(report.getAbsolutePath(), next.getStringExtra("path"));
        // One unrotated page holding the Clinic header line and then the two matching names.
        assertEquals("1 pages, 0\nClinic\nAlpha Clinic\nBeta Clinic\n", report());

        ViewPDFActivity viewer = start(ViewPDFActivity.class, next);
        // The count of 1 under pdfView's first child matches the report's single page.
        assertEquals(1, ((ViewGroup) ((ViewGroup) viewer.findViewById(R.id.pdfView)).getChildAt(0)).getChildCount());
        // Share wraps an ACTION_SEND typed application/pdf in a chooser, and the stream extra is a
        // file Uri for the same report path.
        shadowOf(viewer).clickMenuItem(R.id.action_share_pdf);
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        assertEquals(Uri.fromFile(report), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void longListsRunOnOverPagesEachWithTheHeader() throws Exception {
        // Thirty rows do not fit on one page. Both pages start with the Clinic header, and the
        // second holds Clinic 28 to 30, so the first holds 27 rows.
        for (int i = 1; i <= 30; i++) {
            clinic(db, "Clinic " + i);
        }
        // Exports straight from the list with no search, so all 30 rows go in.
        shadowOf(start(ClinicActivity.class, new Intent())).clickMenuItem(R.id.action_view_pdf);
        String text = report();
        assertTrue(text, text.startsWith("2 pages, 0\nClinic\nClinic 1\n") && text.endsWith("Clinic\nClinic 28\nClinic 29\nClinic 30\n"));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeTurnsThePage() throws Exception {
        clinic(db, "Wide");
        shadowOf(start(ClinicActivity.class, new Intent())).clickMenuItem(R.id.action_view_pdf);
        // Under the land qualifier the page reports rotation 90 instead of 0, with the same header
        // and row.
        assertEquals("1 pages, 90\nClinic\nWide\n", report());
    }

    @Test
    public void aNameOutsideThePdfFontShowsTheStorageErrorAndOpensNoViewer() {
        // A Cyrillic name outside the report's font makes the export fail, which shows the storage
        // error toast and starts no activity.
        clinic(db, "Клиника");
        ClinicActivity list = start(ClinicActivity.class, new Intent());
        shadowOf(list).clickMenuItem(R.id.action_view_pdf);
        assertEquals(list.getString(R.string.dialog_sd_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void viewerClosesWhenTheFileIsMissing() {
        // No export ran in this test, so the path names a file that does not exist, and the viewer
        // finishes itself on start.
        ViewPDFActivity viewer = start(ViewPDFActivity.class, new Intent().putExtra("path", report.getAbsolutePath()));
        assertTrue(!report.exists() && viewer.isFinishing());
    }
}

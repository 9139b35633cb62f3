/*
 * Robolectric tests for the patient screens: the list in PatientActivity with search, ordering and
 * a long-press row menu, and the add and edit form. They also cover delete across dependent
 * tables, the medical history tabs, the image pager with the camera, contact intents, appointment
 * links and PDF export. Fixtures are written straight through DatabaseHelper, and the screens are
 * then started and pressed through the Screens helpers before the tests check the views, toasts,
 * started intents and stored rows. Native graphics mode makes Bitmap encoding, decoding and
 * drawing run real graphics code.
 */
package com.cyvenia.DentalRecord;

import static com.cyvenia.DentalRecord.Screens.appointment;
import static com.cyvenia.DentalRecord.Screens.chooseFromMenu;
import static com.cyvenia.DentalRecord.Screens.confirm;
import static com.cyvenia.DentalRecord.Screens.exportPdf;
import static com.cyvenia.DentalRecord.Screens.field;
import static com.cyvenia.DentalRecord.Screens.idle;
import static com.cyvenia.DentalRecord.Screens.mountStorage;
import static com.cyvenia.DentalRecord.Screens.pdfText;
import static com.cyvenia.DentalRecord.Screens.rowAction;
import static com.cyvenia.DentalRecord.Screens.search;
import static com.cyvenia.DentalRecord.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;

import com.cyvenia.DentalRecord.database.DatabaseHelper;
import com.cyvenia.DentalRecord.model.MedicalHistory;
import com.cyvenia.DentalRecord.model.Patient;
import com.cyvenia.DentalRecord.model.PatientImage;
import com.cyvenia.DentalRecord.model.Payment;
import com.cyvenia.DentalRecord.model.Specialist;
import com.cyvenia.DentalRecord.model.Treatment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The patient screens: list, form, delete, history, images, contact, appointments, PDF. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PatientTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own helper.
     */
    private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

    private int addPatient(String name, String pid, String ssn) {
        Patient patient = new Patient();
        patient.setName(name);
        patient.setPid(pid);
        patient.setSsn(ssn);
        patient.setCellPhone("555-" + name);
        patient.setEmail(name + "@mail.test");
        return (int) db.savePatient(patient);
    }

    private static PatientActivity openList() {
        return start(PatientActivity.class, new Intent());
    }

    /**
     * Reads the name of each row through the activity's adapter, under the "patient_name" key of
     * its row map.
     */
    private static List<String> names(PatientActivity activity) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < activity.adapter.getCount(); i++) {
            names.add(activity.adapter.getPatient(i).get("patient_name"));
        }
        return names;
    }

    /**
     * Encodes an 8x8 empty bitmap as PNG at quality 100 and stores the bytes for the patient,
     * returning the new image id.
     */
    private int addImage(int patientId) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        PatientImage image = new PatientImage();
        image.setPatientId(patientId);
        image.setImage(png.toByteArray());
        return (int) db.savePatientImage(image);
    }

    @Test
    public void searchFiltersByNamePidAndSsnAndTheChosenOrderIsKept() {
        addPatient("Anna", "", "");
        addPatient("Zed", "ANN-2", "");
        addPatient("Carl", "", "ann3");
        addPatient("Bob", "", "");
        PatientActivity activity = openList();
        // With no saved order, newest comes first: the reverse of insertion order.
        assertEquals(Arrays.asList("Bob", "Carl", "Zed", "Anna"), names(activity));

        // "ann" matches Anna by name, Zed by pid "ANN-2" (so case is ignored) and Carl by ssn
        // "ann3"; only Bob drops out.
        search(activity, "ann");
        assertEquals(Arrays.asList("Carl", "Zed", "Anna"), names(activity));

        shadowOf(activity).clickMenuItem(R.id.action_order_by);
        idle();
        AlertDialog orders = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(4, orders.getListView().getAdapter().getCount());
        // Picks the third order option by its title; the active search stays applied and the rows
        // come back sorted by name.
        chooseFromMenu(orders, activity.getResources().getStringArray(R.array.options_records_order)[2]);
        assertEquals(Arrays.asList("Anna", "Carl", "Zed"), names(activity));
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(activity).getInt("conf_app_patient_order", -1));
        // The chosen order is saved as int 2, so a newly opened list without a search lists all
        // four patients by name.
        assertEquals(Arrays.asList("Anna", "Bob", "Carl", "Zed"), names(openList()));
    }

    @Test
    public void addFormPicksBirthdayAndSpinnersThenSaveStoresAndShowsTheButtons() {
        // Date format "1" makes the form show the birthday as dd-MM-yyyy while the tag keeps
        // yyyy-MM-dd.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("conf_app_date_format", "1").commit();
        PatientActivity list = openList();
        list.findViewById(R.id.btn_add).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        // The add button opens the form with id 0, and a new patient's form hides btn_history
        // until the patient is saved.
        assertEquals(0, next.getIntExtra("id", -1));
        PatientFormActivity form = start(PatientFormActivity.class, next);
        assertEquals(View.GONE, form.findViewById(R.id.btn_history).getVisibility());

        form.findViewById(R.id.btn_datepicker).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 4 is May, which gives "15-05-1990".
        picker.updateDate(1990, 4, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        EditText birthday = field(form, R.id.et_patient_birthday);
        assertEquals("15-05-1990", birthday.getText().toString());
        assertEquals("1990-05-15", birthday.getTag());
        // The expected age is the whole years between the birthday and today, so this check
        // follows the current date.
        int age = Period.between(LocalDate.of(1990, 5, 15), LocalDate.now()).getYears();
        assertEquals(String.valueOf(age), field(form, R.id.et_patient_age).getText().toString());

        field(form, R.id.et_patient_name).setText("Dora");
        ((Spinner) form.findViewById(R.id.sp_patient_gender_id)).setSelection(2);
        ((Spinner) form.findViewById(R.id.sp_patient_marital_status_id)).setSelection(3);
        shadowOf(form).clickMenuItem(R.id.action_bt_save);

        // Finds the stored row by searching "Dora" with order 0 and taking the first hit.
        Patient stored = db.getPatient(db.searchPatients("Dora", 0).get(0).getId());
        assertEquals("1990-05-15", stored.getBirthday());
        assertEquals(age, stored.getAge());
        assertEquals(2, stored.getGenderId());
        assertEquals(3, stored.getMaritalStatusId());
        assertEquals(form.getString(R.string.dialog_saved_message), ShadowToast.getTextOfLatestToast());
        // After the first save the form shows the history, diagram and images buttons.
        for (int id : new int[] {R.id.btn_history, R.id.btn_diagram, R.id.btn_images}) {
            assertEquals(View.VISIBLE, form.findViewById(id).getVisibility());
        }
    }

    @Test
    public void tappingARowEditsThatPatientInPlace() {
        int id = addPatient("Eve", "P5", "");
        PatientActivity list = openList();
        ListView rows = list.findViewById(android.R.id.list);
        // populateItems lays out the rows so getChildAt(0) returns a real view to click.
        shadowOf(rows).populateItems();
        rows.performItemClick(rows.getChildAt(0), 0, rows.getAdapter().getItemId(0));
        PatientFormActivity form = start(PatientFormActivity.class, shadowOf(list).getNextStartedActivity());
        EditText name = field(form, R.id.et_patient_name);
        assertEquals("Eve", name.getText().toString());
        name.setText("Eve Adams");
        shadowOf(form).clickMenuItem(R.id.action_bt_save);
        // Saving an edited patient updates its row; the count stays at one.
        assertEquals(1, db.countRows("patient"));
        assertEquals("Eve Adams P5", db.getPatient(id).getName() + " " + db.getPatient(id).getPid());
    }

    @Test
    public void emptyNameOrAClearedChargeShowsTheMessageAndStoresNothing() {
        // Id 0 opens an empty form for a new patient.
        PatientFormActivity form = start(PatientFormActivity.class, new Intent().putExtra("id", 0));
        shadowOf(form).clickMenuItem(R.id.action_bt_save);
        assertEquals(form.getString(R.string.dialog_validation_required),
                field(form, R.id.et_patient_name).getError().toString());
        assertEquals(form.getString(R.string.dialog_validation_message), ShadowToast.getTextOfLatestToast());
        assertEquals(0, db.countRows("patient"));
        field(form, R.id.et_patient_name).setText("Ann");
        // Even with a name, clearing the charge field fails validation with the same toast.
        field(form, R.id.et_patient_charge).setText("");
        // The toast log is reset so that the next assertion sees only the toast from the second
        // save.
        ShadowToast.reset();
        shadowOf(form).clickMenuItem(R.id.action_bt_save);
        assertEquals(form.getString(R.string.dialog_validation_message), ShadowToast.getTextOfLatestToast());
        assertEquals(0, db.countRows("patient"));
    }

    /**
     * Gives the patient one row in each dependent table: an appointment with clinic 0 and a
     * payment for it, an image, a history, a diagram made through getOrCreateDiagram, and a
     * treatment on that diagram.
     */
    private void addRecords(int patientId, int specialistId) {
        Payment payment = new Payment();
        payment.setAppointmentId(appointment(db, patientId, specialistId, 0));
        db.savePayment(payment);
        addImage(patientId);
        MedicalHistory history = new MedicalHistory();
        history.setPatientId(patientId);
        db.saveMedicalHistory(history);
        Treatment treatment = new Treatment();
        treatment.setDiagramId(db.getOrCreateDiagram(patientId).getId());
        db.saveTreatment(treatment);
    }

    @Test
    public void deleteFromTheRowMenuRemovesThePatientAndAllItsRecordsOnly() {
        int specialistId = (int) db.saveSpecialist(new Specialist());
        addRecords(addPatient("Keep", "", ""), specialistId);
        addRecords(addPatient("Gone", "", ""), specialistId);
        PatientActivity list = openList();
        // "Gone" was added last, so it is row 0 under the newest-first order.
        assertEquals("Gone", names(list).get(0));

        rowAction(list, 0, R.string.common_bt_delete);
        assertEquals(list.getString(R.string.dialog_del_message_patient),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        confirm();

        assertEquals(Arrays.asList("Keep"), names(list));
        // Each of these tables ends with exactly one row, Keep's: the delete removed all of Gone's
        // rows and none of Keep's; the shared specialist is not checked.
        for (String table : new String[] {"patient", "appointment", "payment", "patient_image", "medical_history", "diagram", "treatment"}) {
            assertEquals(table, 1, db.countRows(table));
        }
    }

    @Test
    public void historyHasFourTabsAndStoresAnUnchangedTemplateAsEmpty() {
        int id = addPatient("Hal", "", "");
        PatientActivity list = openList();
        rowAction(list, 0, R.string.action_history);
        PatientHistoryActivity history = start(PatientHistoryActivity.class, shadowOf(list).getNextStartedActivity());

        TabHost tabs = history.findViewById(R.id.tabhost);
        for (int tab : new int[] {R.string.field_history_tab1, R.string.field_history_general_info,
                R.string.field_history_lifestyle_info, R.string.field_history_dental_info}) {
            // Tabs are tagged by their titles, so each of the four titles must find a tab spec.
            assertTrue(shadowOf(tabs).getSpecByTag(history.getString(tab)) != null);
        }
        // The general info field opens filled with its template text.
        assertEquals(history.getString(R.string.history_template_general_info),
                field(history, R.id.et_history_general_info).getText().toString());
        field(history, R.id.et_history_number).setText("H-7");
        // An empty height fails validation: the toast shows and the activity stays open.
        field(history, R.id.et_history_height).setText("");
        shadowOf(history).clickMenuItem(R.id.action_bt_save);
        assertEquals(history.getString(R.string.dialog_validation_message), ShadowToast.getTextOfLatestToast());
        assertTrue(!history.isFinishing());
        field(history, R.id.et_history_height).setText("1.75");
        field(history, R.id.et_history_weight).setText("70");
        field(history, R.id.et_history_lifestyle_info).setText("Smoking: no");
        shadowOf(history).clickMenuItem(R.id.action_bt_save);

        MedicalHistory stored = db.getMedicalHistoryByPatient(id);
        assertEquals("H-7", stored.getHistoryNumber());
        assertEquals(1.75, stored.getHeight(), 0.001);
        assertEquals(70, stored.getWeight(), 0.001);
        // The general and dental fields were left at their templates and are stored as empty
        // strings; lifestyle keeps the typed text.
        assertEquals("", stored.getGeneralInfo());
        assertEquals("Smoking: no", stored.getLifestyleInfo());
        assertEquals("", stored.getDentalInfo());
        assertTrue(history.isFinishing());
        // Reopening shows the template again for the empty general field and loads the saved
        // lifestyle text.
        history = start(PatientHistoryActivity.class, new Intent().putExtra("patient_id", id));
        assertEquals(history.getString(R.string.history_template_general_info),
                field(history, R.id.et_history_general_info).getText().toString());
        assertEquals("Smoking: no", field(history, R.id.et_history_lifestyle_info).getText().toString());
        // Saving an existing history updates it, so there is still one row.
        shadowOf(history).clickMenuItem(R.id.action_bt_save);
        assertEquals(1, db.countRows("medical_history"));
    }

    @Test
    public void imagesAreProOnlyAndThePagerPagesAddsFromTheCameraAndDeletesTheShownImage() {
        int id = addPatient("Jo", "", "");
        PatientFormActivity form = start(PatientFormActivity.class, new Intent().putExtra("id", id));
        // Without the pro option, btn_images only toasts and starts nothing, even for a saved
        // patient.
        form.findViewById(R.id.btn_images).performClick();
        assertEquals(form.getString(R.string.available_option_only_in_pro), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());

        int first = addImage(id);
        int second = addImage(id);
        addImage(addPatient("Other", "", ""));
        // The pager is started directly; it lists only this patient's two images, not the other
        // patient's.
        PatientImagePagerActivity pager = start(PatientImagePagerActivity.class, new Intent().putExtra("patient_id", id));
        ViewPager view = pager.findViewById(R.id.pager);
        assertEquals(2, view.getAdapter().getCount());
        assertTrue(((ImageView) view.findViewById(R.id.iv_image)).getDrawable() != null);

        // Without the camera permission granted, the camera action asks for it; Robolectric
        // records the request as an activity start with the REQUEST_PERMISSIONS action.
        shadowOf(pager).clickMenuItem(R.id.action_from_camera);
        idle();
        assertEquals(Manifest.permission.CAMERA, shadowOf(pager).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(pager).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The permission is granted and the result is delivered by hand with request code 77,
        // after which the pager starts the image capture intent.
        pager.onRequestPermissionsResult(77, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent camera = shadowOf(pager).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The camera result carries a 4x4 bitmap under "data"; the pager then has three pages and
        // moves to the new last one, index 2.
        shadowOf(pager).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        idle();
        assertEquals(3, view.getAdapter().getCount());
        assertEquals(2, view.getCurrentItem());

        // Going back to page 0 before deleting makes the delete remove the first image, keeping
        // the second and the one from the camera.
        view.setCurrentItem(0);
        idle();
        shadowOf(pager).clickMenuItem(R.id.action_delete);
        idle();
        List<Integer> left = new ArrayList<Integer>();
        for (PatientImage image : db.getPatientImagesByPatient(id)) {
            left.add(image.getId());
        }
        assertEquals(2, left.size());
        assertTrue(!left.contains(first) && left.contains(second));
        assertEquals(2, view.getAdapter().getCount());
        // Finishing returns the patient id in the result intent.
        pager.finish();
        assertEquals(id, shadowOf(pager).getResultIntent().getIntExtra("patient_id", 0));
    }

    @Test
    public void callSmsAndEmailOpenTheContactApps() {
        addPatient("Kim", "", "");
        PatientActivity list = openList();
        int[] titles = {R.string.common_bt_call, R.string.common_bt_sms, R.string.common_bt_email};
        String[] actions = {Intent.ACTION_DIAL, Intent.ACTION_SENDTO, Intent.ACTION_SENDTO};
        String[] uris = {"tel:555-Kim", "smsto:555-Kim", "mailto:Kim@mail.test"};
        // Each row menu entry is pressed in turn, and each must start the matching action with a
        // tel, smsto or mailto URI built from the addPatient values.
        for (int i = 0; i < 3; i++) {
            rowAction(list, 0, titles[i]);
            Intent intent = shadowOf(list).getNextStartedActivity();
            assertEquals(actions[i], intent.getAction());
            assertEquals(Uri.parse(uris[i]), intent.getData());
        }
    }

    @Test
    public void rowMenuOpensThePatientsAppointmentsAndANewAppointment() {
        int id = addPatient("Lou", "", "");
        PatientActivity list = openList();
        rowAction(list, 0, R.string.action_appointments);
        Intent appointments = shadowOf(list).getNextStartedActivity();
        assertEquals(AppointmentActivity.class.getName(), appointments.getComponent().getClassName());
        assertEquals(id, appointments.getIntExtra("patient_id", 0));
        // The appointments screen gets the patient id and the patient's name as its search text.
        assertEquals("Lou", appointments.getStringExtra("search"));
        rowAction(list, 0, R.string.action_appointment_new);
        Intent form = shadowOf(list).getNextStartedActivity();
        assertEquals(AppointmentFormActivity.class.getName(), form.getComponent().getClassName());
        // The new appointment form gets id 0 with the patient id filled in.
        assertEquals(0, form.getIntExtra("id", -1));
        assertEquals(id, form.getIntExtra("patient_id", 0));
    }

    @Test
    public void pdfExportWritesTheListedPatientsAndOpensTheViewer() throws Exception {
        // Mounted storage and the write permission are set up before exporting.
        mountStorage();
        addPatient("Mia", "", "");
        addPatient("Ned", "", "");
        Intent viewer = exportPdf(openList());
        // The viewer intent carries the file path under "path", and the PDF text is extracted from
        // that file.
        String text = pdfText(new File(viewer.getStringExtra("path")));
        // The extracted text is the failure message, so a failing run shows what the PDF held.
        assertTrue(text, text.contains("Mia") && text.contains("Ned@mail.test"));
        assertTrue(!start(ViewPDFActivity.class, viewer).isFinishing());
    }
}

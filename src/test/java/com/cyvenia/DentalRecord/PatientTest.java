package com.cyvenia.DentalRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;

import com.cyvenia.DentalRecord.database.DatabaseHelper;
import com.cyvenia.DentalRecord.model.Appointment;
import com.cyvenia.DentalRecord.model.MedicalHistory;
import com.cyvenia.DentalRecord.model.Patient;
import com.cyvenia.DentalRecord.model.PatientImage;
import com.cyvenia.DentalRecord.model.Payment;
import com.cyvenia.DentalRecord.model.Specialist;
import com.cyvenia.DentalRecord.model.Treatment;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.text.PDFTextStripper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Patients: list, search, sort, form, delete, medical history, images, contact, appointments, PDF. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PatientTest {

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

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PatientActivity openList() {
        PatientActivity activity = Robolectric.buildActivity(PatientActivity.class).setup().get();
        idle();
        return activity;
    }

    private static List<String> names(PatientActivity activity) {
        ListView list = activity.findViewById(android.R.id.list);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((Map<String, String>) list.getAdapter().getItem(i)).get("patient_name"));
        }
        return names;
    }

    private static void chooseFromMenu(AlertDialog menu, String title) {
        List<CharSequence> items = new ArrayList<CharSequence>();
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            items.add(((android.view.MenuItem) menu.getListView().getAdapter().getItem(i)).getTitle());
        }
        shadowOf(menu).clickOnItem(items.indexOf(title));
        idle();
    }

    /** Long-presses the list row and picks the context menu entry with the given title. */
    private static void rowAction(PatientActivity activity, int row, int titleRes) {
        ListView list = activity.findViewById(android.R.id.list);
        shadowOf(list).populateItems();
        list.getChildAt(row).performLongClick();
        idle();
        chooseFromMenu(ShadowAlertDialog.getLatestAlertDialog(), activity.getString(titleRes));
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private int addImage(int patientId) {
        PatientImage image = new PatientImage();
        image.setPatientId(patientId);
        image.setImage(png(Color.RED));
        return (int) db.savePatientImage(image);
    }

    @Test
    public void searchFiltersByNamePidAndSsnAndTheChosenOrderIsKept() {
        addPatient("Anna", "", "");
        addPatient("Zed", "ANN-2", "");
        addPatient("Carl", "", "ann3");
        addPatient("Bob", "", "");
        PatientActivity activity = openList();
        assertEquals(Arrays.asList("Bob", "Carl", "Zed", "Anna"), names(activity));

        ((EditText) activity.findViewById(R.id.et_search)).setText("ann");
        activity.findViewById(R.id.btn_search).performClick();
        assertEquals(Arrays.asList("Carl", "Zed", "Anna"), names(activity));

        shadowOf(activity).clickMenuItem(R.id.action_order_by);
        idle();
        AlertDialog orders = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(4, orders.getListView().getAdapter().getCount());
        chooseFromMenu(orders, activity.getResources().getStringArray(R.array.options_records_order)[2]);
        assertEquals(Arrays.asList("Anna", "Carl", "Zed"), names(activity));
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(activity).getInt("conf_app_patient_order", -1));
        assertEquals(Arrays.asList("Anna", "Bob", "Carl", "Zed"), names(openList()));
    }

    @Test
    public void addFormPicksBirthdayAndSpinnersThenSaveStoresAndShowsTheButtons() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("conf_app_date_format", "1").commit();
        PatientActivity list = openList();
        list.findViewById(R.id.btn_add).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(0, next.getIntExtra("id", -1));
        PatientFormActivity form = start(PatientFormActivity.class, next);
        assertEquals(View.GONE, form.findViewById(R.id.btn_history).getVisibility());

        form.findViewById(R.id.btn_datepicker).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1990, 4, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        EditText birthday = form.findViewById(R.id.et_patient_birthday);
        assertEquals("15-05-1990", birthday.getText().toString());
        assertEquals("1990-05-15", birthday.getTag());
        int age = Period.between(LocalDate.of(1990, 5, 15), LocalDate.now()).getYears();
        assertEquals(String.valueOf(age), ((EditText) form.findViewById(R.id.et_patient_age)).getText().toString());

        ((EditText) form.findViewById(R.id.et_patient_name)).setText("Dora");
        ((Spinner) form.findViewById(R.id.sp_patient_gender_id)).setSelection(2);
        ((Spinner) form.findViewById(R.id.sp_patient_marital_status_id)).setSelection(3);
        shadowOf(form).clickMenuItem(R.id.action_bt_save);

        Patient stored = db.getPatient(db.searchPatients("Dora", 0).get(0).getId());
        assertEquals("1990-05-15", stored.getBirthday());
        assertEquals(age, stored.getAge());
        assertEquals(2, stored.getGenderId());
        assertEquals(3, stored.getMaritalStatusId());
        assertEquals(form.getString(R.string.dialog_saved_message), ShadowToast.getTextOfLatestToast());
        for (int id : new int[] {R.id.btn_history, R.id.btn_diagram, R.id.btn_images}) {
            assertEquals(View.VISIBLE, form.findViewById(id).getVisibility());
        }
    }

    @Test
    public void tappingARowEditsThatPatientInPlace() {
        int id = addPatient("Eve", "P5", "");
        PatientActivity list = openList();
        ListView rows = list.findViewById(android.R.id.list);
        shadowOf(rows).performItemClick(0);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(id, next.getIntExtra("id", -1));
        PatientFormActivity form = start(PatientFormActivity.class, next);
        EditText name = form.findViewById(R.id.et_patient_name);
        assertEquals("Eve", name.getText().toString());
        name.setText("Eve Adams");
        shadowOf(form).clickMenuItem(R.id.action_bt_save);
        assertEquals(1, db.countRows("patient"));
        assertEquals("Eve Adams", db.getPatient(id).getName());
        assertEquals("P5", db.getPatient(id).getPid());
    }

    @Test
    public void emptyNameShowsRequiredAndStoresNothing() {
        PatientFormActivity form = start(PatientFormActivity.class, new Intent().putExtra("id", 0));
        shadowOf(form).clickMenuItem(R.id.action_bt_save);
        assertEquals(form.getString(R.string.dialog_validation_required),
                ((EditText) form.findViewById(R.id.et_patient_name)).getError().toString());
        assertEquals(form.getString(R.string.dialog_validation_message), ShadowToast.getTextOfLatestToast());
        assertEquals(0, db.countRows("patient"));
        assertEquals(View.GONE, form.findViewById(R.id.btn_history).getVisibility());
    }

    private void addRecords(int patientId, int specialistId) {
        Appointment appointment = new Appointment();
        appointment.setPatientId(patientId);
        appointment.setSpecialistId(specialistId);
        Payment payment = new Payment();
        payment.setAppointmentId((int) db.saveAppointment(appointment));
        payment.setCredit(10);
        db.savePayment(payment);
        addImage(patientId);
        MedicalHistory history = new MedicalHistory();
        history.setPatientId(patientId);
        db.saveMedicalHistory(history);
        Treatment treatment = new Treatment();
        treatment.setDiagramId(db.getOrCreateDiagram(patientId).getId());
        treatment.setToothId(3);
        db.saveTreatment(treatment);
    }

    @Test
    public void deleteFromTheRowMenuRemovesThePatientAndAllItsRecordsOnly() {
        Specialist specialist = new Specialist();
        specialist.setName("Dr. K");
        int specialistId = (int) db.saveSpecialist(specialist);
        int keep = addPatient("Keep", "", "");
        addRecords(keep, specialistId);
        addRecords(addPatient("Gone", "", ""), specialistId);
        PatientActivity list = openList();
        assertEquals("Gone", names(list).get(0));

        rowAction(list, 0, R.string.common_bt_delete);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(list.getString(R.string.dialog_del_message_patient), shadowOf(confirm).getMessage());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(Arrays.asList("Keep"), names(list));
        for (String table : new String[] {"patient", "appointment", "payment", "patient_image", "medical_history", "diagram", "treatment"}) {
            assertEquals(table, 1, db.countRows(table));
        }
        assertEquals(keep, db.getMedicalHistoryByPatient(keep).getPatientId());
    }

    @Test
    public void historyHasFourTabsAndStoresAnUnchangedTemplateAsEmpty() {
        int id = addPatient("Hal", "", "");
        PatientActivity list = openList();
        rowAction(list, 0, R.string.action_history);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(id, next.getIntExtra("patient_id", 0));
        PatientHistoryActivity history = start(PatientHistoryActivity.class, next);

        assertEquals(4, ((TabHost) history.findViewById(R.id.tabhost)).getTabWidget().getTabCount());
        EditText general = history.findViewById(R.id.et_history_general_info);
        assertEquals(history.getString(R.string.history_template_general_info), general.getText().toString());
        ((EditText) history.findViewById(R.id.et_history_number)).setText("H-7");
        ((EditText) history.findViewById(R.id.et_history_height)).setText("1.75");
        ((EditText) history.findViewById(R.id.et_history_weight)).setText("70");
        ((EditText) history.findViewById(R.id.et_history_lifestyle_info)).setText("Smoking: no");
        shadowOf(history).clickMenuItem(R.id.action_bt_save);

        MedicalHistory stored = db.getMedicalHistoryByPatient(id);
        assertEquals("H-7", stored.getHistoryNumber());
        assertEquals(1.75, stored.getHeight(), 0.001);
        assertEquals(70, stored.getWeight(), 0.001);
        assertEquals("", stored.getGeneralInfo());
        assertEquals("Smoking: no", stored.getLifestyleInfo());
        assertEquals("", stored.getDentalInfo());
        assertTrue(history.isFinishing());
        assertEquals(id, shadowOf(history).getResultIntent().getIntExtra("patient_id", 0));
    }

    @Test
    public void historyWithoutPatientOrNumberIsRefused() {
        PatientHistoryActivity history = start(PatientHistoryActivity.class, new Intent());
        shadowOf(history).clickMenuItem(R.id.action_bt_save);
        assertEquals(history.getString(R.string.dialog_validation_message), ShadowToast.getTextOfLatestToast());
        assertEquals(0, db.countRows("medical_history"));
    }

    @Test
    public void imagesButtonUnlicensedShowsTheProMessage() {
        int id = addPatient("Ivy", "", "");
        PatientFormActivity form = start(PatientFormActivity.class, new Intent().putExtra("id", id));
        form.findViewById(R.id.btn_images).performClick();
        assertEquals(form.getString(R.string.available_option_only_in_pro), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void imagePagerPagesAddsFromTheCameraAndDeletesTheShownImage() {
        int id = addPatient("Jo", "", "");
        int first = addImage(id);
        int second = addImage(id);
        addImage(addPatient("Other", "", ""));
        PatientImagePagerActivity pager = start(PatientImagePagerActivity.class, new Intent().putExtra("patient_id", id));
        ViewPager view = pager.findViewById(R.id.pager);
        assertEquals(2, view.getAdapter().getCount());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(pager).clickMenuItem(R.id.action_from_camera);
        Intent camera = shadowOf(pager).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        shadowOf(pager).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        idle();
        assertEquals(3, view.getAdapter().getCount());
        assertEquals(2, view.getCurrentItem());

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
        pager.finish();
        assertEquals(id, shadowOf(pager).getResultIntent().getIntExtra("patient_id", 0));
    }

    @Test
    public void callSmsAndEmailOpenTheContactApps() {
        addPatient("Kim", "", "");
        PatientActivity list = openList();
        rowAction(list, 0, R.string.common_bt_call);
        Intent call = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals(Uri.parse("tel:555-Kim"), call.getData());
        rowAction(list, 0, R.string.common_bt_sms);
        Intent sms = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals(Uri.parse("smsto:555-Kim"), sms.getData());
        rowAction(list, 0, R.string.common_bt_email);
        assertEquals(Uri.parse("mailto:Kim@mail.test"), shadowOf(list).getNextStartedActivity().getData());
    }

    @Test
    public void rowMenuOpensThePatientsAppointmentsAndANewAppointment() {
        int id = addPatient("Lou", "", "");
        PatientActivity list = openList();
        rowAction(list, 0, R.string.action_appointments);
        Intent appointments = shadowOf(list).getNextStartedActivity();
        assertEquals(AppointmentActivity.class.getName(), appointments.getComponent().getClassName());
        assertEquals(id, appointments.getIntExtra("patient_id", 0));
        assertEquals("Lou", appointments.getStringExtra("search"));
        rowAction(list, 0, R.string.action_appointment_new);
        Intent form = shadowOf(list).getNextStartedActivity();
        assertEquals(AppointmentFormActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(0, form.getIntExtra("id", -1));
        assertEquals(id, form.getIntExtra("patient_id", 0));
    }

    @Test
    public void pdfExportWritesTheListedPatientsAndOpensTheViewer() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        addPatient("Mia", "", "");
        addPatient("Ned", "", "");
        PatientActivity list = openList();
        shadowOf(list).clickMenuItem(R.id.action_view_pdf);
        idle();
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ViewPDFActivity.class.getName(), viewer.getComponent().getClassName());
        File pdf = new File(viewer.getStringExtra("path"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DentalRecord/report.pdf"), pdf);
        PDFBoxResourceLoader.init(RuntimeEnvironment.getApplication());
        try (PDDocument document = PDDocument.load(pdf)) {
            String text = new PDFTextStripper().getText(document);
            assertTrue(text, text.contains("Mia") && text.contains("Ned@mail.test"));
        }
        assertTrue(!start(ViewPDFActivity.class, viewer).isFinishing());
    }
}

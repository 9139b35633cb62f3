/*
 * Drives the appointment screens through Robolectric against a fresh DatabaseHelper, checking what
 * the user sees and what lands in the database. The helpers seed rows directly: patients,
 * specialists and clinics come from Screens, and appointments, payments and treatments are built
 * here. Screens are then started from real intents, so list, form, charges and payments screens
 * are reached the same way a tap would reach them. Results that Robolectric does not route on its
 * own, such as the charges screen returning to the form, are handed back by hand.
 */
package com.cyvenia.DentalRecord;

import static com.cyvenia.DentalRecord.Screens.chooseFromMenu;
import static com.cyvenia.DentalRecord.Screens.clinic;
import static com.cyvenia.DentalRecord.Screens.confirm;
import static com.cyvenia.DentalRecord.Screens.idle;
import static com.cyvenia.DentalRecord.Screens.patient;
import static com.cyvenia.DentalRecord.Screens.pdfText;
import static com.cyvenia.DentalRecord.Screens.row;
import static com.cyvenia.DentalRecord.Screens.search;
import static com.cyvenia.DentalRecord.Screens.select;
import static com.cyvenia.DentalRecord.Screens.specialist;
import static com.cyvenia.DentalRecord.Screens.start;
import static com.cyvenia.DentalRecord.Screens.text;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvenia.DentalRecord.database.DatabaseHelper;
import com.cyvenia.DentalRecord.model.Appointment;
import com.cyvenia.DentalRecord.model.Patient;
import com.cyvenia.DentalRecord.model.Payment;
import com.cyvenia.DentalRecord.model.Task;
import com.cyvenia.DentalRecord.model.Treatment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Appointments: list, form, charges, payments, delete and PDF export, each from the screen the user is on. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentTest {
    /**
     * Expected rows in the "patient|specialist|date time" shape that rows() builds. Each date is
     * the shown form of a stored value; for example, 2024-03-05 09:30:00 is shown as 05-03-2024
     * 09:30.
     */
    private static final String ANN_A = "Ann|Dr A|05-03-2024 09:30", BOB_B = "Bob|Dr B|01-04-2024 14:00", ANN_B = "Ann|Dr B|10-01-2024 08:00";
    private final Application app = RuntimeEnvironment.getApplication();
    private DatabaseHelper db;

    @Before
    public void setUp() {
        db = new DatabaseHelper(app);
        // Sets both format preferences before any screen starts, so the shown dates and times
        // match the expected strings whatever the defaults are.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("conf_app_date_format", "1").putString("conf_app_hour_format", "1").commit();
    }

    // rows show patient, specialist and formatted date-time; clinic, specialist, search and patient filters; the order is kept.
    @Test
    public void listFiltersSortsAndKeepsTheOrder() {
        int ann = patient(db, "Ann"), bob = patient(db, "Bob"), drA = specialist(db, "Dr A"), drB = specialist(db, "Dr B"), north = clinic(db, "North");
        appointment(ann, drA, north, "2024-03-05 09:30:00", 0);
        appointment(bob, drB, clinic(db, "South"), "2024-04-01 14:00:00", 0);
        appointment(ann, drB, north, "2024-01-10 08:00:00", 0);
        AppointmentActivity list = start(AppointmentActivity.class, null);
        // With no order chosen, the list runs newest first: Bob in April, then Ann in March, then
        // Ann in January.
        assertEquals(asList(BOB_B, ANN_A, ANN_B), rows(list));
        select(list, R.id.sp_appointment_clinic_id, "North");
        // The clinic filter alone keeps Ann's two North appointments and drops Bob's South one.
        assertEquals(asList(ANN_A, ANN_B), rows(list));
        select(list, R.id.sp_appointment_specialist_id, "Dr B");
        // Filters combine: North together with Dr B leaves only the January appointment.
        assertEquals(asList(ANN_B), rows(list));
        select(list, R.id.sp_appointment_clinic_id, "-");
        select(list, R.id.sp_appointment_specialist_id, "-");
        // With both filters reset to "-", the lower-case search "bo" still matches Bob and not
        // Ann.
        search(list, "bo");
        assertEquals(asList(BOB_B), rows(list));
        ((TextView) list.findViewById(R.id.et_search)).setText("");

        shadowOf(list).clickMenuItem(R.id.action_order_by);
        idle();
        // Picks the first order option. The choice is stored as preference value 0, and a newly
        // started list then shows rows oldest first.
        chooseFromMenu(ShadowAlertDialog.getLatestAlertDialog(), list.getResources().getStringArray(R.array.options_records_order)[0]);
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("conf_app_appointment_order", -1));
        assertEquals(asList(ANN_B, ANN_A, BOB_B), rows(start(AppointmentActivity.class, null)));
        appointment(patient(db, "Bobby"), drB, clinic(db, "East"), "2024-05-02 10:00:00", 0);
        // Opens the list as a patient screen would. The patient_id extra limits rows to Bob, even
        // though the search extra "Bob" would also match Bobby.
        Intent fromPatient = new Intent(app, AppointmentActivity.class).putExtra("patient_id", bob).putExtra("search", "Bob");
        AppointmentActivity bobs = start(AppointmentActivity.class, fromPatient);
        assertEquals(asList(BOB_B), rows(bobs));
        select(bobs, R.id.sp_appointment_specialist_id, "Dr B");
        assertEquals(asList(BOB_B), rows(bobs));
        search(bobs, "Bob");
        // Typing a search lifts the patient restriction, so Bobby's appointment appears too. It
        // comes after Bob's because the stored order is still oldest first.
        assertEquals(asList(BOB_B, "Bobby|Dr B|02-05-2024 10:00"), rows(bobs));
    }

    // each missing choice shows its marker and stores nothing; save stores and shows the buttons; a date pick keeps the time; edit.
    @Test
    public void formValidatesSavesKeepsTimeAndEdits() {
        patient(db, "Ann");
        specialist(db, "Dr A");
        clinic(db, "North");
        AppointmentActivity list = start(AppointmentActivity.class, null);
        list.findViewById(R.id.btn_add).performClick();
        // The add button's intent is started as the form, just as a tap on it would.
        AppointmentFormActivity form = start(AppointmentFormActivity.class, shadowOf(list).getNextStartedActivity());
        select(form, R.id.sp_appointment_patient_id, "Ann");
        shadowOf(form).clickMenuItem(R.id.action_bt_save);
        // Markers read patient, specialist, clinic. With only the patient chosen, the other two
        // error markers show and a validation toast appears.
        assertEquals("-XX", markers(form));
        assertEquals(form.getString(R.string.dialog_validation_message), ShadowToast.getTextOfLatestToast());
        select(form, R.id.sp_appointment_patient_id, "-");
        select(form, R.id.sp_appointment_specialist_id, "Dr A");
        select(form, R.id.sp_appointment_clinic_id, "North");
        shadowOf(form).clickMenuItem(R.id.action_bt_save);
        // The reverse case, with only the patient missing, flags just the patient. Nothing is
        // stored, and the charges button stays hidden because the appointment has not been saved.
        assertEquals("X--", markers(form));
        assertEquals(0, db.countRows("appointment"));
        assertTrue(!form.findViewById(R.id.btn_charges).isShown());

        select(form, R.id.sp_appointment_patient_id, "Ann");
        form.findViewById(R.id.btn_timepicker).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(9, 30);
        confirm();
        // The date is picked twice; month index 2 is March because the picker counts months from
        // 0. The second pick, the 8th, must keep the 09:30 set earlier rather than reset the time.
        for (int day : new int[] {7, 8}) {
            form.findViewById(R.id.btn_datepicker).performClick();
            ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2024, 2, day);
            confirm();
        }
        assertEquals("08-03-2024 09:30", text(form, R.id.et_appointment_date) + " " + text(form, R.id.et_appointment_time));
        ((TextView) form.findViewById(R.id.et_appointment_charge)).setText("");
        // Clears earlier toasts so the next assertion sees the one raised by this save of an empty
        // charge.
        ShadowToast.reset();
        shadowOf(form).clickMenuItem(R.id.action_bt_save);
        assertEquals(form.getString(R.string.dialog_validation_message), ShadowToast.getTextOfLatestToast());
        assertEquals(0, db.countRows("appointment"));
        ((TextView) form.findViewById(R.id.et_appointment_charge)).setText("0");
        shadowOf(form).clickMenuItem(R.id.action_bt_save);
        assertEquals(form.getString(R.string.dialog_saved_message), ShadowToast.getTextOfLatestToast());
        assertTrue(form.findViewById(R.id.btn_charges).isShown() && form.findViewById(R.id.btn_payments).isShown());
        assertEquals(1, db.countRows("appointment"));
        // The form shows dd-MM-yyyy and HH:mm but stores yyyy-MM-dd HH:mm:ss.
        assertEquals("2024-03-08 09:30:00", db.getAllAppointments().get(0).getDateTime());

        AppointmentActivity reopened = start(AppointmentActivity.class, null);
        shadowOf((ListView) reopened.findViewById(android.R.id.list)).performItemClick(0);
        // Clicking the first row opens the form with that appointment loaded. Saving it again
        // updates the row, so the count stays at 1.
        AppointmentFormActivity edit = start(AppointmentFormActivity.class, shadowOf(reopened).getNextStartedActivity());
        assertEquals("08-03-2024", text(edit, R.id.et_appointment_date));
        ((TextView) edit.findViewById(R.id.et_appointment_notes)).setText("Check-up");
        shadowOf(edit).clickMenuItem(R.id.action_bt_save);
        assertEquals(1, db.countRows("appointment"));
        assertEquals("Check-up", db.getAllAppointments().get(0).getNotes());
    }

    // ticking marks a treatment done on the appointment, unticking returns it; back in the form the totals are recomputed.
    @Test
    public void chargesMarkTreatmentsDoneAndTheFormRecomputesTotals() {
        int ann = patient(db, "Ann");
        // The appointment has 10 already paid. This seeds the patient's credit before any charge
        // exists.
        int id = appointment(ann, specialist(db, "Dr A"), clinic(db, "North"), "2024-03-05 09:30:00", 10);
        int done = treatment(ann, 11, 30, 0, 0), open = treatment(ann, 12, 20, 0, 0);
        // This treatment was already done on another appointment id. The charges list must leave
        // it out, which is why the list shows 2 rows.
        treatment(ann, 13, 5, 1, id + 1);
        AppointmentFormActivity form = start(AppointmentFormActivity.class, new Intent(app, AppointmentFormActivity.class).putExtra("id", id));
        form.findViewById(R.id.btn_charges).performClick();
        Intent opened = shadowOf(form).getNextStartedActivity();
        AppointmentChargesActivity charges = start(AppointmentChargesActivity.class, opened);
        assertEquals(2, ((ListView) charges.findViewById(android.R.id.list)).getCount());
        row(charges, 0).findViewById(R.id.treatment_done).performClick();
        // The second row is ticked and then unticked, so only the 30 treatment ends up done and
        // the shown total is 30.0.
        row(charges, 1).findViewById(R.id.treatment_done).performClick();
        row(charges, 1).findViewById(R.id.treatment_done).performClick();
        Treatment ticked = db.getTreatment(done), unticked = db.getTreatment(open);
        assertEquals("1|" + id + "|2024-03-05 09:30:00", ticked.getDone() + "|" + ticked.getAppointmentId() + "|" + ticked.getPlanned());
        assertEquals("0|0|" + db.getOrCreateDiagram(ann).getDate(), unticked.getDone() + "|" + unticked.getAppointmentId() + "|" + unticked.getPlanned());
        assertEquals("30.0", text(charges, R.id.et_charges_total_charge));

        charges.onBackPressed();
        // Feeds the result from the charges screen back to the form by hand. The form then
        // recomputes totals: the appointment's charge becomes 30, and the patient has 30 charged,
        // 10 paid and 20 owed.
        shadowOf(form).receiveResult(opened, shadowOf(charges).getResultCode(), shadowOf(charges).getResultIntent());
        assertEquals(30.0, db.getAppointment(id).getCharge(), 0.001);
        Patient patient = db.getPatient(ann);
        assertEquals("30.0|10.0|20.0", patient.getCharge() + "|" + patient.getCredit() + "|" + patient.getBalance());
        assertEquals("30.0", text(form, R.id.et_appointment_charge));
        Intent gone = new Intent().putExtra("id", id + 99);
        // An id with no appointment makes both the charges and the payments screen finish during
        // create.
        assertTrue(Robolectric.buildActivity(AppointmentChargesActivity.class, gone).create().get().isFinishing());
        assertTrue(Robolectric.buildActivity(AppointmentPaymentsActivity.class, gone).create().get().isFinishing());
    }

    // a credit of 0 is refused; add and delete (confirmed) keep the appointment's and the patient's totals.
    @Test
    public void paymentsAddAndDeleteKeepTheTotals() {
        int ann = patient(db, "Ann");
        int id = appointment(ann, specialist(db, "Dr A"), clinic(db, "North"), "2024-03-05 09:30:00", 0);
        // A done treatment of 50 on this appointment gives the patient 50 owed before any payment.
        treatment(ann, 11, 50, 1, id);
        AppointmentFormActivity form = start(AppointmentFormActivity.class, new Intent(app, AppointmentFormActivity.class).putExtra("id", id));
        form.findViewById(R.id.btn_payments).performClick();
        AppointmentPaymentsActivity payments = start(AppointmentPaymentsActivity.class, shadowOf(form).getNextStartedActivity());
        TextView credit = payments.findViewById(R.id.et_payment_credit);
        credit.setText("0");
        payments.findViewById(R.id.btn_add).performClick();
        assertEquals(payments.getString(R.string.dialog_validation_message), ShadowToast.getTextOfLatestToast());
        assertEquals(0, db.countRows("payment"));

        credit.setText("40");
        payments.findViewById(R.id.btn_add).performClick();
        assertEquals(1, db.getPaymentsByAppointment(id).size());
        assertEquals(40.0, db.getAppointment(id).getCredit(), 0.001);
        // The 40 payment reaches three places: the appointment's credit, the patient's credit and
        // balance (50 - 40 = 10), and the total on screen.
        assertEquals("40.0|10.0", db.getPatient(ann).getCredit() + "|" + db.getPatient(ann).getBalance());
        assertEquals("40.0", text(payments, R.id.et_payment_total_credit));

        row(payments, 0).findViewById(R.id.btn_delete).performClick();
        // The delete is confirmed, and the totals go back to 0 paid and 50 owed.
        confirm();
        assertEquals(0, db.countRows("payment"));
        assertEquals(0.0, db.getAppointment(id).getCredit(), 0.001);
        assertEquals("0.0|50.0", db.getPatient(ann).getCredit() + "|" + db.getPatient(ann).getBalance());
        assertEquals("0.0", text(payments, R.id.et_payment_total_credit));
    }

    // context menu Delete, confirmed, removes the appointment and its payments only.
    @Test
    public void deleteFromTheContextMenuRemovesTheAppointmentAndItsPayments() {
        int ann = patient(db, "Ann"), drA = specialist(db, "Dr A"), north = clinic(db, "North");
        // The April appointment, with a payment of 25, is the one deleted. The March one keeps its
        // payment of 5, so the check shows the delete removes only the target's payments.
        int gone = appointment(ann, drA, north, "2024-04-01 14:00:00", 25);
        int kept = appointment(ann, drA, north, "2024-03-05 09:30:00", 5);
        AppointmentActivity list = start(AppointmentActivity.class, null);
        ListView rows = list.findViewById(android.R.id.list);
        // Row 0 is the April appointment because the default order is newest first.
        assertTrue(rows.showContextMenuForChild(rows.getChildAt(0)));
        idle();
        chooseFromMenu(ShadowAlertDialog.getLatestAlertDialog(), list.getString(R.string.common_bt_delete));
        confirm();
        assertNull(db.getAppointment(gone));
        assertEquals(0, db.getPaymentsByAppointment(gone).size());
        assertEquals(1, db.getPaymentsByAppointment(kept).size());
        assertEquals(asList(ANN_A), rows(list));
    }

    // the PDF holds the rows on screen and the viewer opens it.
    @Test
    public void exportWritesThePdfOfTheListAndOpensTheViewer() throws Exception {
        // The export needs mounted external storage. The PDF is written to DentalRecord/report.pdf
        // under it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        appointment(patient(db, "Ann"), specialist(db, "Dr A"), clinic(db, "North"), "2024-03-05 09:30:00", 0);
        shadowOf(start(AppointmentActivity.class, null)).clickMenuItem(R.id.action_view_pdf);
        File pdf = new File(Environment.getExternalStorageDirectory(), "DentalRecord/report.pdf");
        String text = pdfText(pdf);
        // Passing the extracted text as the message shows what the PDF held if the check fails.
        assertTrue(text, text.contains("Ann") && text.contains("Dr A") && text.contains("05-03-2024 09:30"));
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(ViewPDFActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer is started with the PDF's absolute path in its "path" extra.
        assertEquals(pdf.getAbsolutePath(), viewer.getStringExtra("path"));
    }

    private static List<String> rows(AppointmentActivity activity) {
        // Runs pending main-thread work first, so the rows reflect the latest filter, search or
        // delete.
        idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < ((ListView) activity.findViewById(android.R.id.list)).getCount(); i++) {
            View row = row(activity, i);
            rows.add(((TextView) row.findViewById(R.id.appointment_patient)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.appointment_specialist)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.appointment_date_time)).getText());
        }
        return rows;
    }

    private static String markers(Activity form) {
        String markers = "";
        for (int id : new int[] {R.id.sp_appointment_patient_id_error, R.id.sp_appointment_specialist_id_error, R.id.sp_appointment_clinic_id_error}) {
            // Builds one character per marker, in the order patient, specialist, clinic: "X" when
            // the error view is visible and "-" otherwise. For example, "-XX" means only the
            // patient was chosen.
            markers += form.findViewById(id).getVisibility() == View.VISIBLE ? "X" : "-";
        }
        return markers;
    }

    /**
     * Saves an appointment with no charge set. A payment is added only when paid is above 0, and
     * the patient's totals are refreshed after it so that credit and balance include it.
     */
    private int appointment(int patientId, int specialistId, int clinicId, String dateTime, double paid) {
        Appointment appointment = new Appointment();
        appointment.setPatientId(patientId);
        appointment.setSpecialistId(specialistId);
        appointment.setClinicId(clinicId);
        appointment.setDateTime(dateTime);
        int id = (int) db.saveAppointment(appointment);
        if (paid > 0) {
            Payment payment = new Payment();
            payment.setAppointmentId(id);
            payment.setCredit(paid);
            db.savePayment(payment);
            db.refreshPatient(patientId);
        }
        return id;
    }

    private int treatment(int patientId, int tooth, double charge, int done, int appointmentId) {
        Treatment treatment = new Treatment();
        treatment.setDiagramId(db.getOrCreateDiagram(patientId).getId());
        treatment.setToothId(tooth);
        // Makes a new task for each treatment, coded "T" plus the tooth, with a cost equal to the
        // charge. Tooth 11 with a charge of 30 gives task T11 costing 30. The treatment goes on
        // the patient's diagram, which is created if it is missing.
        treatment.setTaskId((int) db.saveTask(new Task(0, "T" + tooth, "Filling", "", charge)));
        treatment.setCharge(charge);
        treatment.setDone(done);
        treatment.setAppointmentId(appointmentId);
        return (int) db.saveTreatment(treatment);
    }
}

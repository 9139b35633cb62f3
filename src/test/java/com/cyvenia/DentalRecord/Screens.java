/*
 * Static helpers shared by the Robolectric screen tests: start an activity, run queued main-looper
 * work, read views and list rows, press row menus, dialogs and spinners, set up storage, read PDF
 * text and write minimal fixture rows. Most actions end with idle so posted work and dialogs are
 * done before a test asserts. The database helpers fill only the given fields of a model, save it
 * and return the new row id as an int.
 */
package com.cyvenia.DentalRecord;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvenia.DentalRecord.database.DatabaseHelper;
import com.cyvenia.DentalRecord.model.Appointment;
import com.cyvenia.DentalRecord.model.Clinic;
import com.cyvenia.DentalRecord.model.Patient;
import com.cyvenia.DentalRecord.model.Specialist;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.text.PDFTextStripper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** What the screen tests share: start a screen, run the main looper, read and press list rows, dialogs, storage, PDF text, rows in the database. */
final class Screens {

    /**
     * Only static members; the private constructor keeps it from being instantiated.
     */
    private Screens() {
    }

    static void idle() {
        // Runs every task queued on the main looper, so posted UI work finishes before the caller
        // goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible; idle then runs
        // what those steps posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The texts of the visible text views in the tree, in layout order. */
    static List<String> texts(View view) {
        // Walks the tree depth first; an invisible or gone view returns nothing for itself or its
        // children, and empty texts are skipped.
        List<String> texts = new ArrayList<String>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    static String text(Activity activity, int id) {
        // A missing id makes findViewById return null, so the cast call fails with a
        // NullPointerException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static EditText field(Activity activity, int id) {
        return activity.findViewById(id);
    }

    static void search(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.et_search)).setText(text);
        activity.findViewById(R.id.btn_search).performClick();
    }

    /** The value under key of each row map of the screen's list. */
    static List<String> rows(Activity activity, String key) {
        ListView list = activity.findViewById(android.R.id.list);
        List<String> values = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The cast is unchecked: the adapter items are read as maps from column key to string.
            values.add(((Map<String, String>) list.getAdapter().getItem(i)).get(key));
        }
        return values;
    }

    /** The row view the list shows at that position. */
    static View row(Activity activity, int position) {
        ListView list = activity.findViewById(android.R.id.list);
        // populateItems lays out the rows first; getChildAt then indexes the laid-out children,
        // not adapter positions.
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    /** Long-presses the list row and picks the context menu entry with the given title. */
    static void rowAction(Activity activity, int position, int titleRes) {
        // A long press opens the row context menu, which is then read as the latest AlertDialog.
        row(activity, position).performLongClick();
        idle();
        chooseFromMenu(ShadowAlertDialog.getLatestAlertDialog(), activity.getString(titleRes));
    }

    static void chooseFromMenu(AlertDialog menu, String title) {
        List<CharSequence> items = new ArrayList<CharSequence>();
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            // The menu's list entries are MenuItem objects, and the one whose title equals the
            // given text is clicked.
            items.add(((android.view.MenuItem) menu.getListView().getAdapter().getItem(i)).getTitle());
        }
        shadowOf(menu).clickOnItem(items.indexOf(title));
        idle();
    }

    /** Presses OK on the latest AlertDialog. */
    static void confirm() {
        // Presses the positive button of the most recent AlertDialog, then runs the work it
        // posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void select(Activity activity, int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        idle();
    }

    static void select(Activity activity, int spinnerId, String label) {
        select(activity, spinnerId, indexOf(activity, spinnerId, label));
    }

    static int indexOf(Activity activity, int spinnerId, String label) {
        Spinner spinner = activity.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Compares each spinner item with equals; if no item matches, the AssertionError names
            // the missing label.
            if (spinner.getItemAtPosition(i).equals(label)) {
                return i;
            }
        }
        throw new AssertionError(label);
    }

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static void mountStorage() {
        // Export code that checks for mounted external storage with the write permission sees both
        // after this call.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        grantStorage();
    }

    /** The toolbar's PDF action; returns the viewer it starts. */
    static Intent exportPdf(Activity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_view_pdf);
        idle();
        // The viewer start is read from the application shadow, and it must name ViewPDFActivity.
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ViewPDFActivity.class.getName(), viewer.getComponent().getClassName());
        return viewer;
    }

    static String pdfText(File pdf) throws IOException {
        // PDFBox resources are set up before loading, and try-with-resources closes the document
        // after the text is stripped.
        PDFBoxResourceLoader.init(RuntimeEnvironment.getApplication());
        try (PDDocument document = PDDocument.load(pdf)) {
            return new PDFTextStripper().getText(document);
        }
    }

    static int patient(DatabaseHelper db, String name) {
        Patient patient = new Patient();
        patient.setName(name);
        return (int) db.savePatient(patient);
    }

    static int specialist(DatabaseHelper db, String name) {
        Specialist specialist = new Specialist();
        specialist.setName(name);
        return (int) db.saveSpecialist(specialist);
    }

    static int clinic(DatabaseHelper db, String name) {
        Clinic clinic = new Clinic();
        clinic.setName(name);
        return (int) db.saveClinic(clinic);
    }

    /**
     * Saves an appointment with only the patient, specialist and clinic ids set; a clinic id of 0
     * is passed where a test needs no clinic.
     */
    static int appointment(DatabaseHelper db, int patientId, int specialistId, int clinicId) {
        Appointment appointment = new Appointment();
        appointment.setPatientId(patientId);
        appointment.setSpecialistId(specialistId);
        appointment.setClinicId(clinicId);
        return (int) db.saveAppointment(appointment);
    }
}

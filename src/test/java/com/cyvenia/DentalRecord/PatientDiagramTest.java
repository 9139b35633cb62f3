/*
 * Robolectric tests for the patient dental chart, PatientDiagramActivity. Each test seeds rows
 * through a fresh DatabaseHelper, opens the chart with a patient_id extra through Screens.start,
 * and drives it with touches, clicks, menu items and dialogs. Each test then checks both the views
 * and the stored diagram and treatment rows. Chart teeth are found by their chart number used as
 * view id, so tap sends ToothView a touch event and presses every other view with performClick.
 * setUp builds the helper before each test and tearDown closes its database afterwards.
 */
package com.cyvenia.DentalRecord;

import static com.cyvenia.DentalRecord.Screens.confirm;
import static com.cyvenia.DentalRecord.Screens.idle;
import static com.cyvenia.DentalRecord.Screens.patient;
import static com.cyvenia.DentalRecord.Screens.start;
import static com.cyvenia.DentalRecord.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.cyvenia.DentalRecord.database.DatabaseHelper;
import com.cyvenia.DentalRecord.dental.ToothView;
import com.cyvenia.DentalRecord.model.Diagram;
import com.cyvenia.DentalRecord.model.Task;
import com.cyvenia.DentalRecord.model.Treatment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PatientDiagramTest {
    /**
     * The mark string that every tooth of a fresh or cleared diagram holds, as the asserts below
     * expect.
     */
    private static final String BLANK = "--------------";
    private Context app;
    private DatabaseHelper db;

    @Before
    public void setUp() {
        // A new helper is made for each test on the test application context, and tearDown closes
        // it again.
        app = RuntimeEnvironment.getApplication();
        db = new DatabaseHelper(app);
    }

    @After
    public void tearDown() {
        db.closeDatabase();
    }

    /**
     * Passes 0 as the id, names the task "Task <code>" and returns the row id that saveTask gives,
     * narrowed to int for the id parameters used elsewhere.
     */
    private int addTask(String code, double cost) {
        return (int) db.saveTask(new Task(0, code, "Task " + code, "", cost));
    }

    /**
     * Links a treatment to a diagram, tooth and task with a charge and leaves its notes unset, so
     * filter and total tests control every charge.
     */
    private int addTreatment(int diagramId, int toothId, int taskId, double charge) {
        Treatment treatment = new Treatment();
        treatment.setDiagramId(diagramId);
        treatment.setToothId(toothId);
        treatment.setTaskId(taskId);
        treatment.setCharge(charge);
        return (int) db.saveTreatment(treatment);
    }

    /**
     * getOrCreateDiagram makes the patient's diagram on the first call and reuses it later, so
     * repeated calls add marks to one row; saving before the activity opens lets the chart load
     * these marks when it starts.
     */
    private Diagram markTooth(int patientId, int tooth, String marks) {
        Diagram diagram = db.getOrCreateDiagram(patientId);
        diagram.setTooth(tooth, marks);
        db.saveDiagram(diagram);
        return diagram;
    }

    private PatientDiagramActivity open(int patientId) {
        return start(PatientDiagramActivity.class, new Intent(app, PatientDiagramActivity.class).putExtra("patient_id", patientId));
    }

    /**
     * Only an ACTION_UP at (0,0) is sent, and that is enough for ToothView to act; idle then runs
     * the work the touch posted.
     */
    private static void touch(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
    }

    /**
     * Ids of chart teeth and palette teeth lead to ToothView, which reacts to touch events, while
     * buttons and other views take performClick.
     */
    private static void tap(PatientDiagramActivity activity, int id) {
        View view = activity.findViewById(id);
        if (view instanceof ToothView) {
            touch(view);
        } else {
            view.performClick();
            idle();
        }
    }

    private static ToothView tooth(PatientDiagramActivity activity, int id) {
        return (ToothView) activity.findViewById(id);
    }

    /**
     * The treatment list lives inside fragment_container, which only the phone layout has; in the
     * two-pane test fragment_container is null, so this helper is not used there.
     */
    private static ListView list(PatientDiagramActivity activity) {
        return (ListView) activity.findViewById(R.id.fragment_container).findViewById(android.R.id.list);
    }

    // btn_diagram of the patient form opens the chart; the blank diagram row is made; 32 teeth in the FDI notation.
    @Test
    public void openFromPatientFormMakesBlankDiagramAndDraws32TeethInSettingsNotation() {
        // Notation "1" is stored before any screen opens; with it, the first and last chart teeth
        // are labelled 18 and 48.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("conf_app_notation", "1").commit();
        int patientId = patient(db, "Ana");
        PatientFormActivity form = Robolectric.buildActivity(PatientFormActivity.class,
                new Intent(app, PatientFormActivity.class).putExtra("id", patientId)).setup().get();
        form.findViewById(R.id.btn_diagram).performClick();
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(PatientDiagramActivity.class.getName(), next.getComponent().getClassName());
        // Pressing btn_diagram only queues the intent, so no diagram row exists yet.
        assertEquals(0, db.countRows("diagram"));

        PatientDiagramActivity activity = start(PatientDiagramActivity.class, next);
        // Starting the chart creates the diagram row for the patient.
        assertEquals(1, db.countRows("diagram"));
        Diagram diagram = db.getDiagram(activity.diagramId);
        assertEquals(patientId, diagram.getPatientId());
        // The stored diagram has slots 1 to 52, and each starts blank, though only 32 tooth views
        // are drawn.
        for (int i = 1; i <= 52; i++) {
            assertEquals(BLANK, diagram.getTooth(i));
        }
        ViewGroup area = (ViewGroup) activity.findViewById(R.id.dental_area);
        int teeth = 0;
        for (int i = 0; i < area.getChildCount(); i++) {
            teeth += area.getChildAt(i) instanceof ToothView ? 1 : 0;
        }
        assertEquals(32, teeth);
        assertEquals("18", tooth(activity, 1).getLabel());
        assertEquals("48", tooth(activity, 32).getLabel());
        assertEquals(BLANK, tooth(activity, 1).getData());
        // No view has id 33, so the ids of the drawn teeth stop at 32.
        assertNull(activity.findViewById(33));
    }

    // a touch on a chart tooth opens the form with its title (notation, type, dentition, location) and marks, drawn tinted.
    @Test
    public void touchingAToothShowsItsTitleAndMarks() {
        int patientId = patient(db, "Ben");
        // Marks are written before the chart opens, so the selected tooth must show what was
        // loaded from the database.
        markTooth(patientId, 3, "B---R---------");
        PatientDiagramActivity activity = open(patientId);
        tap(activity, 3);
        assertEquals("Tooth: 03\nMolar\nPermanent\nUpper right", text(activity, R.id.tv_title));
        ToothView selected = tooth(activity, R.id.toothview_selected);
        assertEquals("03", selected.getLabel());
        assertEquals("B---R---------", selected.getData());
        // Drawing into an off-screen bitmap runs the tinted draw path; no pixel is checked, only
        // that it draws without error.
        Bitmap picture = Bitmap.createBitmap(selected.getWidth(), selected.getHeight(), Bitmap.Config.ARGB_8888);
        selected.draw(new Canvas(picture));
        // With a MATCH_PARENT width and an EXACTLY 120 spec, the measured width must come out as
        // 120.
        selected.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        int exactly = View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY);
        selected.measure(exactly, exactly);
        assertEquals(120, selected.getMeasuredWidth());
    }

    // On a phone: colour button then palette tooth paints and saves; Back shows it on the chart; btn_clear blanks it.
    @Test
    public void paintingASurfaceSavesItAndClearBlanksTheTooth() {
        int patientId = patient(db, "Cid");
        PatientDiagramActivity activity = open(patientId);
        tap(activity, 14);
        // A colour button is pressed first, then a palette tooth applies it: top writes G in the
        // first mark position.
        tap(activity, R.id.btn_green);
        tap(activity, R.id.toothview_top);
        assertEquals("G-------------", tooth(activity, R.id.toothview_selected).getData());
        assertEquals("G-------------", db.getDiagram(activity.diagramId).getTooth(14));
        tap(activity, R.id.btn_violet);
        // full overwrites the first five positions, replacing the earlier G, and saves at once.
        tap(activity, R.id.toothview_full);
        assertEquals("VVVVV---------", db.getDiagram(activity.diagramId).getTooth(14));

        // Back returns from the tooth form to the chart, and tooth 14 there shows the saved marks.
        activity.onBackPressed();
        idle();
        assertEquals("VVVVV---------", tooth(activity, 14).getData());
        tap(activity, 14);
        tap(activity, R.id.btn_clear);
        assertEquals(BLANK, db.getDiagram(activity.diagramId).getTooth(14));
    }

    // Two panes (sw600dp): no tooth selected, palette and btn_add do nothing but toast; after a touch, paint refreshes the chart in place.
    @Test
    @Config(qualifiers = "sw600dp")
    public void twoPaneFormNeedsAToothThenPaintsTheChartInPlace() {
        int patientId = patient(db, "Dee");
        PatientDiagramActivity activity = open(patientId);
        // The sw600dp layout shows chart and form side by side, so it has no fragment_container.
        assertNull(activity.findViewById(R.id.fragment_container));
        // With no tooth picked, both the palette and btn_add only toast, and tooth 5 stays blank.
        tap(activity, R.id.toothview_left);
        tap(activity, R.id.btn_add);
        assertEquals(app.getString(R.string.field_diagram_no_tooth_selected), ShadowToast.getTextOfLatestToast());
        assertEquals(BLANK, db.getDiagram(activity.diagramId).getTooth(5));

        tap(activity, 5);
        assertTrue(text(activity, R.id.tv_title).startsWith("Tooth: 05"));
        // No colour button was pressed in this test, and left writes R in position four.
        tap(activity, R.id.toothview_left);
        assertEquals("---R----------", db.getDiagram(activity.diagramId).getTooth(5));
        // The chart's tooth 5 is refreshed in the same activity, without going back.
        assertEquals("---R----------", tooth(activity, 5).getData());
        // btn_add with the spinner left untouched stores no treatment.
        tap(activity, R.id.btn_add);
        assertEquals(0, db.countRows("treatment"));
    }

    // picking a task fills its cost; btn_add stores the treatment with that task and lists it.
    @Test
    public void addingATreatmentStoresTheChosenTaskForTheTooth() {
        addTask("T1", 25.5);
        int crown = addTask("T2", 40);
        int patientId = patient(db, "Eva");
        PatientDiagramActivity activity = open(patientId);
        tap(activity, 3);
        ((Spinner) activity.findViewById(R.id.sp_task)).setSelection(2);
        idle();
        assertEquals("40.0", text(activity, R.id.et_amount));
        ((EditText) activity.findViewById(R.id.et_notes)).setText("crown");
        tap(activity, R.id.btn_add);

        List<Treatment> stored = db.getTreatmentsByDiagramAndTooth(activity.diagramId, 3);
        assertEquals(1, stored.size());
        assertEquals(crown, stored.get(0).getTaskId());
        assertEquals(40, stored.get(0).getCharge(), 0.001);
        assertEquals("crown", stored.get(0).getNotes());
        assertEquals(1, list(activity).getAdapter().getCount());
        // Only one treatment is listed, so the total equals its charge, 40.0.
        assertEquals("40.0", text(activity, R.id.tv_total));
    }

    // chk_filtered switches between the tooth's and the diagram's treatments, tv_total follows; row btn_delete deletes after OK.
    @Test
    public void filterTotalAndDeleteOfTreatments() {
        int task = addTask("T1", 10);
        int patientId = patient(db, "Fay");
        // The diagram is made before the chart opens, so the activity must reuse it rather than
        // make another.
        int diagramId = db.getOrCreateDiagram(patientId).getId();
        int first = addTreatment(diagramId, 3, task, 10);
        addTreatment(diagramId, 3, task, 15);
        addTreatment(diagramId, 7, task, 5);
        // A treatment on tooth 3 of another patient's diagram, with charge 100, must not show up
        // in any list or total below.
        addTreatment(db.getOrCreateDiagram(patient(db, "Other")).getId(), 3, task, 100);
        assertEquals(3, db.getTreatmentsByDiagram(diagramId).size());
        PatientDiagramActivity activity = open(patientId);
        tap(activity, 3);
        // With the tooth filter on, tooth 3 lists its 2 treatments: 10 + 15 = 25.0.
        assertEquals(2, list(activity).getAdapter().getCount());
        assertEquals("25.0", text(activity, R.id.tv_total));

        ((CheckBox) activity.findViewById(R.id.chk_filtered)).performClick();
        idle();
        ListView list = list(activity);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("30.0", text(activity, R.id.tv_total));

        // getView builds a fresh row view for position 0, and its btn_delete asks first; after OK,
        // row 0 (the charge-10 treatment) is gone and the total is 15 + 5 = 20.0.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_delete).performClick();
        confirm();
        assertNull(db.getTreatment(first));
        assertEquals(2, list(activity).getAdapter().getCount());
        assertEquals("20.0", text(activity, R.id.tv_total));
    }

    // menu action_clear_all, confirmed, blanks every tooth of the diagram and redraws the chart.
    @Test
    public void clearAllBlanksEveryToothAfterConfirm() {
        int patientId = patient(db, "Gus");
        markTooth(patientId, 1, "R-------------");
        // Tooth 40 is beyond the 32 drawn views, so clearing all must also blank diagram slots
        // that have no view on the chart.
        markTooth(patientId, 40, "-B------------");
        PatientDiagramActivity activity = open(patientId);
        assertEquals("R-------------", tooth(activity, 1).getData());

        shadowOf(activity).clickMenuItem(R.id.action_clear_all);
        confirm();
        Diagram diagram = db.getDiagram(activity.diagramId);
        for (int i = 1; i <= 52; i++) {
            assertEquals(BLANK, diagram.getTooth(i));
        }
        assertEquals(BLANK, tooth(activity, 1).getData());
    }
}

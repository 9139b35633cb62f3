/*
 * Robolectric tests for the statistics screen, which draws one chart at a time into chart_area
 * from database totals. sp_chart picks one of eight charts, and the specialist, clinic and period
 * spinners filter the data. setUp seeds a fixed data set of two specialists, two clinics, two
 * tasks, three appointments spread over two months and four treatments, three of them done, so
 * each expected number can be traced by hand. chart asserts that exactly one chart of the expected
 * class is shown and returns its data; values flattens its entries. The private appointment and
 * treatment helpers build the rows, and one more test saves the drawn chart as a PNG.
 */
package com.cyvenia.DentalRecord;

import static com.cyvenia.DentalRecord.Screens.clinic;
import static com.cyvenia.DentalRecord.Screens.indexOf;
import static com.cyvenia.DentalRecord.Screens.mountStorage;
import static com.cyvenia.DentalRecord.Screens.patient;
import static com.cyvenia.DentalRecord.Screens.select;
import static com.cyvenia.DentalRecord.Screens.specialist;
import static com.cyvenia.DentalRecord.Screens.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.LinearLayout;

import com.cyvenia.DentalRecord.database.DatabaseHelper;
import com.cyvenia.DentalRecord.model.Appointment;
import com.cyvenia.DentalRecord.model.Task;
import com.cyvenia.DentalRecord.model.Treatment;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Statistics (a pro section, started directly): the 8 charts computed from the database, their filters, and saving one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatisticTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created fresh in setUp before each test.
     */
    private DatabaseHelper db;
    private int drB;
    private int north;
    private int south;

    // This month: Dr A at North (charge 100, credit 40; tasks T01, T02 done) and Dr B at South (50, 45; T01 done, T02 open).
    // Two months ago: Dr A at North (30, 10).
    @Before
    public void setUp() {
        db = new DatabaseHelper(app);
        int patient = patient(db, "Ann");
        int drA = specialist(db, "Dr A");
        drB = specialist(db, "Dr B");
        north = clinic(db, "North");
        south = clinic(db, "South");
        // Tasks are saved with id 0 so they are inserted; their codes T01 and T02 become the slice
        // labels of the task pie.
        int t01 = (int) db.saveTask(new Task(0, "T01", "Cleaning", "", 10));
        int t02 = (int) db.saveTask(new Task(0, "T02", "Filling", "", 20));
        // A monthsAgo of 0 dates these two appointments in the current month.
        int first = appointment(patient, drA, north, 0, 100, 40);
        int second = appointment(patient, drB, south, 0, 50, 45);
        // A monthsAgo of -2 moves this appointment two months back. With twelve monthly slots
        // ending at index 11, it lands in slot 9.
        appointment(patient, drA, north, -2, 30, 10);
        treatment(patient, t01, first, 1);
        treatment(patient, t02, first, 1);
        treatment(patient, t01, second, 1);
        // Done flags: T01 is done for both appointments and T02 only for Dr A's, so the task pie
        // counts T01 as 2 and T02 as 1.
        treatment(patient, t02, second, 0);
    }

    // each of the 8 charts of sp_chart, its kind, its values per month or per specialist / task code, its labels.
    @Test
    public void eachChartIsComputedFromAppointmentsPaymentsAndDoneTreatments() {
        StatisticActivity stats = start(StatisticActivity.class, null);
        String[] names = stats.getResources().getStringArray(R.array.options_chart);
        assertEquals(8, names.length);
        // Each row gives {slot 9, unused, slot 11} for charts 0 to 3. Credits: 10 and 40+45=85.
        // Charges: 30 and 100+50=150. Charge minus credit: 30-10=20 and 150-85=65. Appointment
        // counts: 1 and 2.
        float[][] months = {{10, 0, 85}, {30, 0, 150}, {20, 0, 65}, {1, 0, 2}};
        for (int i = 0; i < 4; i++) {
            select(stats, R.id.sp_chart, i);
            // Chart 3, the appointment count, is a line chart; the other three are bar charts.
            ChartData<?> data = chart(stats, i == 3 ? LineChart.class : BarChart.class);
            assertEquals(12, data.getXVals().size());
            float[] expected = new float[12];
            expected[9] = months[i][0];
            expected[11] = months[i][2];
            assertArrayEquals(expected, values(data), 0.001f);
            // Money charts use "$" and the count chart "#". Only the start of the label is
            // compared, because the label continues after the unit.
            assertTrue(data.getDataSet().getLabel().startsWith(names[i] + " (" + (i == 3 ? "#" : "$") + ")"));
        }
        // Pies with worked values: credit per specialist is A 40+10=50 and B 45. Charge is A
        // 100+30=130 and B 50. Appointments are A 2 and B 1. Done treatments per task code are T01
        // 2 and T02 1.
        Object[][] pies = {{"Dr A", "Dr B", 50f, 45f}, {"Dr A", "Dr B", 130f, 50f}, {"Dr A", "Dr B", 2f, 1f}, {"T01", "T02", 2f, 1f}};
        for (int i = 0; i < 4; i++) {
            select(stats, R.id.sp_chart, 4 + i);
            ChartData<?> data = chart(stats, PieChart.class);
            assertEquals(Arrays.asList(pies[i][0], pies[i][1]), data.getXVals());
            assertArrayEquals(new float[] {(Float) pies[i][2], (Float) pies[i][3]}, values(data), 0.001f);
            // Pie labels end exactly at the unit: "$" for the two money pies and "#" for the
            // counts.
            assertEquals(names[4 + i] + " (" + (i < 2 ? "$" : "#") + ")", data.getDataSet().getLabel());
        }
    }

    // the specialist, clinic and period filters (the specialist one is off for pies).
    @Test
    public void chartsFollowTheSpecialistClinicAndPeriodFilters() {
        StatisticActivity stats = start(StatisticActivity.class, null);
        // indexOf finds the spinner position of the given text. The default chart 0 (credit by
        // month) then holds only Dr B's 45 in slot 11.
        select(stats, R.id.sp_statistic_specialist_id, indexOf(stats, R.id.sp_statistic_specialist_id, "Dr B"));
        float[] credit = new float[12];
        credit[11] = 45;
        assertArrayEquals(credit, values(chart(stats, BarChart.class)), 0.001f);
        // Position 0 removes the specialist filter, as the later pie with both specialists also
        // shows.
        select(stats, R.id.sp_statistic_specialist_id, 0);
        select(stats, R.id.sp_statistic_clinic_id, indexOf(stats, R.id.sp_statistic_clinic_id, "North"));
        // The North filter keeps only Dr A's credits: 10 two months ago and 40 this month.
        credit[9] = 10;
        credit[11] = 40;
        assertArrayEquals(credit, values(chart(stats, BarChart.class)), 0.001f);
        // Period position 3 shrinks the series to a single slot, holding this month's North credit
        // of 40.
        select(stats, R.id.sp_statistic_period_id, 3);
        assertArrayEquals(new float[] {40}, values(chart(stats, BarChart.class)), 0.001f);

        select(stats, R.id.sp_chart, 7);
        // On the task pie the specialist spinner is disabled.
        assertEquals(false, stats.findViewById(R.id.sp_statistic_specialist_id).isEnabled());
        assertEquals(Arrays.asList("T01", "T02"), chart(stats, PieChart.class).getXVals());
        select(stats, R.id.sp_statistic_clinic_id, indexOf(stats, R.id.sp_statistic_clinic_id, "South"));
        // South has only Dr B's appointment. Its done treatment is T01, and its T02 is open, so
        // T02 drops out.
        assertEquals(Arrays.asList("T01"), chart(stats, PieChart.class).getXVals());
        select(stats, R.id.sp_chart, 5);
        select(stats, R.id.sp_statistic_clinic_id, 0);
        // The clinic filter is cleared, but period position 3 still limits the charge pie to this
        // month: 100 and 50. Period 0 then brings back Dr A's earlier 30, giving 130.
        assertArrayEquals(new float[] {100, 50}, values(chart(stats, PieChart.class)), 0.001f);
        select(stats, R.id.sp_statistic_period_id, 0);
        assertArrayEquals(new float[] {130, 50}, values(chart(stats, PieChart.class)), 0.001f);
        // Blank dates and no clinic filter nothing.
        assertEquals(2, db.getSpecialistAppointmentSummary("", "", 0).size());
        // Both task codes appear because each has at least one done treatment across all dates.
        assertEquals(2, db.getCompletedTaskCounts("", "", 0).size());
    }

    // with the storage permission, save writes the drawn chart as a PNG named after it in <external storage>/DentalRecord.
    @Test
    public void saveWritesThePngOfTheChartToDentalRecord() throws Exception {
        // Storage is mounted before the activity starts, so the save can write to external
        // storage.
        mountStorage();
        StatisticActivity stats = start(StatisticActivity.class, null);
        select(stats, R.id.sp_chart, 4);
        // clickMenuItem returns true only if the activity handled the save item.
        assertTrue(shadowOf(stats).clickMenuItem(R.id.action_bt_save));
        // The file name starts with the chart name, spaces turned into underscores, followed by
        // "_"; the rest of the name is not checked.
        String prefix = stats.getResources().getStringArray(R.array.options_chart)[4].replace(" ", "_") + "_";
        // Only .png files are counted, and exactly one must have been written.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "DentalRecord").listFiles((dir, name) -> name.endsWith(".png"));
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName(), saved[0].getName().startsWith(prefix));
        byte[] bytes = Files.readAllBytes(saved[0].toPath());
        Bitmap png = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        LinearLayout area = stats.findViewById(R.id.chart_area);
        // The image width equals the drawn chart view's width, so the bitmap is the view as laid
        // out.
        assertEquals(area.getChildAt(0).getWidth(), png.getWidth());
        assertTrue(png.getHeight() > 0);
    }

    // The one chart drawn in chart_area, of the expected kind.
    private static ChartData<?> chart(StatisticActivity stats, Class<?> kind) {
        LinearLayout area = stats.findViewById(R.id.chart_area);
        // Exactly one child means that choosing a chart or filter replaces the previous chart
        // rather than adding another.
        assertEquals(1, area.getChildCount());
        assertEquals(kind, area.getChildAt(0).getClass());
        return ((Chart<?>) area.getChildAt(0)).getData();
    }

    private static float[] values(ChartData<?> data) {
        List<? extends Entry> entries = data.getDataSet().getYVals();
        float[] values = new float[entries.size()];
        for (int i = 0; i < values.length; i++) {
            // Entries must be in x order with no gaps, so array position equals month or slice
            // index. An empty month must still have a zero entry, or this check fails.
            assertEquals(i, entries.get(i).getXIndex());
            values[i] = entries.get(i).getVal();
        }
        return values;
    }

    private int appointment(int patientId, int specialistId, int clinicId, int monthsAgo, double charge, double credit) {
        Calendar day = Calendar.getInstance();
        // A negative count moves back, so -2 goes two months earlier. Pinning the date to the
        // first of the month below keeps the day from spilling into another month.
        day.add(Calendar.MONTH, monthsAgo);
        Appointment appointment = new Appointment();
        appointment.setPatientId(patientId);
        appointment.setSpecialistId(specialistId);
        appointment.setClinicId(clinicId);
        // %<tm reuses the same Calendar for the two-digit month, giving text like year-month-01
        // 10:00:00.
        appointment.setDateTime(String.format("%tY-%<tm-01 10:00:00", day));
        appointment.setCharge(charge);
        appointment.setCredit(credit);
        return (int) db.saveAppointment(appointment);
    }

    private void treatment(int patientId, int taskId, int appointmentId, int done) {
        Treatment treatment = new Treatment();
        // getOrCreateDiagram returns the patient's diagram, creating it on first use, so all four
        // treatments share one diagram. Tooth 11 is fixed because the charts do not group by
        // tooth.
        treatment.setDiagramId(db.getOrCreateDiagram(patientId).getId());
        treatment.setToothId(11);
        treatment.setTaskId(taskId);
        treatment.setDone(done);
        treatment.setAppointmentId(appointmentId);
        db.saveTreatment(treatment);
    }
}

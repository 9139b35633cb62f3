/*
 * Draws statistics charts for appointments and completed tasks, and can save the drawn chart as an
 * image. onCreate fills the specialist and clinic spinners from the database and wires every
 * spinner and the refresh button to updateChart, which does nothing until onStart sets the started
 * flag. updateChart stores the chart spinner position in selectedChartIndex. Positions 0 to 3 go
 * to drawBarOrLineChart, which queries one total per month from getDateRanges and labels it with
 * getMonthLabels; positions 4 to 7 go to drawPieChart, which queries one row per specialist or
 * task code over the span from getPeriodBounds. The menu's save action goes through
 * runPermissionRequest and handleRequest to saveChart, which writes whichever chart view is in the
 * chart area.
 */
package com.cyvenia.DentalRecord;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.cyvenia.DentalRecord.base.PermissionActivity;
import com.cyvenia.DentalRecord.database.DatabaseHelper;
import com.cyvenia.DentalRecord.database.DateUtils;
import com.cyvenia.DentalRecord.database.DeviceUtils;
import com.cyvenia.DentalRecord.database.SpinnerItems;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class StatisticActivity extends PermissionActivity {


    public static class PeriodKind {
        public static final int DAY = 0;
        public static final int WEEK = 1;
        public static final int MONTH = 2;
        public static final int YEAR = 3;
    }

    /**
     * drawPieChart compares its valueKind with these constants, but drawBarOrLineChart uses its
     * own 0 to 3 numbering, so the same number picks a different total there: 0 is credit in bars
     * but CHARGE here.
     */
    public static class ValueKind {
        public static final int CHARGE = 0;
        public static final int CREDIT = 1;
        public static final int BALANCE = 2;
        public static final int COUNT = 3;
    }

    /**
     * Each array has eight entries, one per chart spinner position 0 to 7, and is read with
     * selectedChartIndex; a new chart position needs an entry in each array, or the lookups throw
     * ArrayIndexOutOfBoundsException.
     */
    public static class ChartStyle {
        public static final int COLORS[] = {
                Color.parseColor("#91d100"),
                Color.parseColor("#FF1A00"),
                Color.parseColor("#FF981D"),
                Color.parseColor("#CE93D8"),
                Color.parseColor("#7DBDD5"),
                Color.parseColor("#643B0F"),
                Color.parseColor("#999966"),
                Color.parseColor("#444848")
        };

        // Unit shown in the legend; an empty prefix means the currency
        public static final String PREFIXES[] = {
                "",
                "",
                "",
                "#",
                "",
                "",
                "#",
                "#"
        };

        // 0 = bar chart, 1 = line chart, 2 = pie chart
        public static final int CHART_TYPES[] = {
                0,
                0,
                0,
                1,
                2,
                2,
                2,
                2
        };
    }

    /**
     * Request codes passed to runPermissionRequest together with REQUEST_STORAGE and matched again
     * in handleRequest.
     */
    protected static final int REFRESH_REQUEST = 10;
    protected static final int SAVE_REQUEST = 99;

    ImageButton refreshButton;
    Spinner chartSpinner;
    Spinner specialistSpinner;
    Spinner clinicSpinner;
    Spinner periodSpinner;
    /**
     * Built with the activity at field initialization and filled by loadItems in onCreate;
     * getIntValueAt turns a spinner position into the int id passed to the queries.
     */
    SpinnerItems specialistList = new SpinnerItems(this);
    SpinnerItems clinicList = new SpinnerItems(this);
    /**
     * Set by updateChart before any drawing; the draw methods read PREFIXES and CHART_TYPES with
     * it and saveChart uses it for the file name, so it follows the chart last passed to
     * updateChart.
     */
    int selectedChartIndex = 0;
    /**
     * False until onStart; while it is false updateChart returns at once, so spinner callbacks
     * that arrive before onStart draw nothing.
     */
    boolean started = false;

    @Override
    protected int getLayoutResId() {
        // Read by onCreate for setContentView.
        return R.layout.statistic_activity;
    }

    @Override
    protected void handleRequest(int request) {
        // Every branch, unknown codes included, calls clearPendingRequest after its work.
        switch (request) {
            case REFRESH_REQUEST:
                updateChart();
                clearPendingRequest();
                break;
            case SAVE_REQUEST:
                saveChart();
                clearPendingRequest();
                break;
            default:
                clearPendingRequest();
                break;
        }
    }

    private void updateChart() {
        if (! started)
            return;

        // Re-enabled for every chart and disabled again below only for the pie charts, whose
        // queries take a clinic id but no specialist id.
        specialistSpinner.setEnabled(true);
        selectedChartIndex = chartSpinner.getSelectedItemPosition();

        // Positions 0 to 3 pass the position itself as drawBarOrLineChart's value kind; positions
        // 4 to 7 map to ValueKind constants, and position 6 passes BALANCE, which drawPieChart
        // reads as appointment_count.
        switch (selectedChartIndex) {
            case 0: // Credit (bar chart)
                drawBarOrLineChart(0); break;
            case 1: // Charge (bar chart)
                drawBarOrLineChart(1); break;
            case 2: // Balance (bar chart)
                drawBarOrLineChart(2); break;
            case 3: // Appointment count (line chart)
                drawBarOrLineChart(3);
                break;
            case 4: // Pie : Credit
                specialistSpinner.setEnabled(false);
                drawPieChart(ValueKind.CREDIT);
                break;
            case 5: // Pie : Charge
                specialistSpinner.setEnabled(false);
                drawPieChart(ValueKind.CHARGE);
                break;
            case 6: // Pie : Appointment count
                specialistSpinner.setEnabled(false);
                drawPieChart(ValueKind.BALANCE);
                break;
            case 7: // Pie : Task count
                specialistSpinner.setEnabled(false);
                drawPieChart(ValueKind.COUNT);
                break;
        }
    }

    /**
     * Writes each chart view found in the chart area as an image named after the last drawn chart
     * and the current date and time.
     */
    private void saveChart() {

        // Without storage permission only the permission snackbar is shown and nothing is written.
        if (! hasStoragePermission()) {
            showStoragePermissionSnackbar();
            return;
        }

        String[] chartNames = getResources().getStringArray(R.array.options_chart);
        String savedChartName = chartNames[selectedChartIndex] + "_" + DateUtils.getCurrentDateTime();

        // Spaces become underscores, and hyphens and colons are removed from both the chart name
        // and the time stamp before the name is used as a file name.
        savedChartName = savedChartName.replace(" ", "_").replace("-", "").replace(":", "");

        LinearLayout chartLayout = (LinearLayout) findViewById(R.id.chart_area);

        if (chartLayout != null) {
            for (int i = 0; i < chartLayout.getChildCount(); i++) {
                View v = chartLayout.getChildAt(i);
                if (v != null) {
                    // Exact class comparison: only views whose runtime class is BarChart,
                    // LineChart or PieChart are saved, and subclasses are skipped; the second
                    // saveToPath argument is the target folder.
                    Class cls = v.getClass();
                    if (cls == BarChart.class) {
                        BarChart bc = ((BarChart) v);
                        bc.saveToPath(savedChartName, "//DentalRecord");
                    }
                    else if (cls == LineChart.class) {
                        LineChart lc = ((LineChart) v);
                        lc.saveToPath(savedChartName, "//DentalRecord");
                    }
                    else if (cls == PieChart.class) {
                        PieChart pc = ((PieChart) v);
                        pc.saveToPath(savedChartName, "//DentalRecord");
                    }
                }
            }
            // Shown after the loop whether or not a chart view was found; it is skipped only when
            // the chart area view is missing.
            Toast.makeText(getApplicationContext(), "Done..!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds one value per month of the selected period from getAppointmentTotals, filtered by the
     * selected specialist and clinic, and draws the values as bars or a line according to
     * CHART_TYPES for the current chart.
     */
    private void drawBarOrLineChart(int valueKind) {

        int specialistId = specialistList.getIntValueAt(specialistSpinner.getSelectedItemPosition());
        int clinicId = clinicList.getIntValueAt(clinicSpinner.getSelectedItemPosition());
        // The period spinner position is used directly as the kind for getDateRanges and
        // getMonthLabels, which both index the table {12, 6, 3, 1}, so positions 0 to 3 give 12,
        // 6, 3 and 1 months.
        int period = periodSpinner.getSelectedItemPosition();
        String[] chartNames = getResources().getStringArray(R.array.options_chart);
        String[] dateRanges = getDateRanges(period);
        DatabaseHelper db = new DatabaseHelper(this);
        ArrayList<BarEntry> barEntries = new ArrayList<>();
        ArrayList<Entry> lineEntries = new ArrayList<>();
        int i = 0;
        String startDate = "";
        String endDate = "";

        // Each range has the form start|end, and the regex [|]+ splits on one or more pipe
        // characters. startDate keeps the first range's start while endDate is overwritten on each
        // pass, so after the loop they span the whole period.
        for (String range : dateRanges) {
            String rangeStart = range.split("[|]+")[0];
            endDate = range.split("[|]+")[1];
            startDate = startDate.equals("") ? rangeStart : startDate;
            // Only the first row is read, giving one set of totals per month.
            Map<String, String> totals = db.getAppointmentTotals(rangeStart, endDate, specialistId, clinicId).get(0);
            float val = 0;
            // 0 = credit, 1 = charge, 2 = charge minus credit, 3 = appointment count
            switch (valueKind) {
                case 0:
                    val = Float.parseFloat(totals.get("appointment_sum_credit"));
                    break;
                case 1:
                    val = Float.parseFloat(totals.get("appointment_sum_charge"));
                    break;
                case 2:
                    float charge = Float.parseFloat(totals.get("appointment_sum_charge"));
                    float credit = Float.parseFloat(totals.get("appointment_sum_credit"));
                    val = charge - credit;
                    break;
                case 3:
                    val = Float.parseFloat(totals.get("appointment_count"));
            }
            // Both lists get the same value at x index i, so entry i lines up with the i-th month
            // label; only the list for the chosen chart type is used below.
            barEntries.add(new BarEntry(val, i));
            lineEntries.add(new Entry(val, i));
            i++;
        }
        // Closed once all months are queried, before any drawing.
        db.closeDatabase();

        // substring(0, 10) keeps the yyyy-MM-dd part of the "yyyy-MM-dd 00:00:00" strings, and
        // formatDateString renders it in the configured date format; for six months ending in June
        // the text spans the first of January to June 30.
        String chartDesc = "["
                + DateUtils.formatDateString(startDate.substring(0, 10), DateUtils.getDateFormat(this))
                + " / "
                + DateUtils.formatDateString(endDate.substring(0, 10), DateUtils.getDateFormat(this))
                + "]";
        // An empty entry in PREFIXES is replaced by the currency from DateUtils.getCurrency, while
        // "#" is used as is, so chart 3's legend reads as its name followed by " (#)".
        String prefix = ChartStyle.PREFIXES[selectedChartIndex].equals("") ? DateUtils.getCurrency(this) : ChartStyle.PREFIXES[selectedChartIndex];
        String chartValueName = chartNames[chartSpinner.getSelectedItemPosition()] + " (" + prefix + ")";

        // On large screens or in landscape the date range moves into the legend text and the chart
        // description is emptied.
        if (DeviceUtils.isLargeScreen(this) || DeviceUtils.isLandscape(this)) {
            chartValueName += " " + chartDesc;
            chartDesc = "";
        }

        // Uses the same month count as dateRanges, so there are as many labels as entries.
        ArrayList<String> xLabels = new ArrayList<String>(Arrays.asList(getMonthLabels(period)));

        LinearLayout chartLayout = (LinearLayout) findViewById(R.id.chart_area);
        // Clears the previous chart so that only one chart view sits in the chart area, which
        // saveChart later scans.
        chartLayout.removeAllViews();

        // A CHART_TYPES value of 0 draws bars and any other value draws a line; among positions 0
        // to 3 only position 3 has a value other than 0.
        if (ChartStyle.CHART_TYPES[selectedChartIndex] == 0) {
            BarChart barChart = new BarChart(this);
            // Customize chart
            barChart.setBackgroundColor(Color.WHITE);
            barChart.setTouchEnabled(true);
            barChart.setDragEnabled(true);
            barChart.setScaleEnabled(true);
            barChart.setPinchZoom(true);
            barChart.setDescription(chartDesc);
            barChart.setDescriptionTextSize(14f);
            barChart.setNoDataTextDescription("No data");
            XAxis xAxis = barChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setSpaceBetweenLabels(2);
            YAxis rightAxis = barChart.getAxisRight();
            rightAxis.setEnabled(false);
            rightAxis.setAxisMinValue(0f);
            BarDataSet barDataSet = new BarDataSet(barEntries, chartValueName);
            barDataSet.setColors(ColorTemplate.COLORFUL_COLORS);
            barDataSet.setValueTextSize(8f);
            barChart.setData(new BarData(xLabels, barDataSet));
            Legend l = barChart.getLegend();
            l.setPosition(Legend.LegendPosition.ABOVE_CHART_CENTER);
            l.setTextSize(12f);
            // A form size of 0 hides the legend's color box and leaves only the label text.
            l.setFormSize(0f);
            l.setWordWrapEnabled(true);
            barChart.animateY(1500);
            barChart.setLayoutParams(
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            chartLayout.addView(barChart);
        }
        else {
            LineChart lineChart = new LineChart(this);
            // Customize chart
            lineChart.setBackgroundColor(Color.WHITE);
            lineChart.setTouchEnabled(true);
            lineChart.setDragEnabled(true);
            lineChart.setScaleEnabled(true);
            lineChart.setPinchZoom(true);
            lineChart.setDescription(chartDesc);
            lineChart.setDescriptionTextSize(14f);
            lineChart.setNoDataTextDescription("No data");
            XAxis xAxis = lineChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setSpaceBetweenLabels(2);
            YAxis rightAxis = lineChart.getAxisRight();
            rightAxis.setEnabled(false);
            rightAxis.setAxisMinValue(0f);
            LineDataSet lineDataSet = new LineDataSet(lineEntries, chartValueName);
            lineDataSet.setColors(ColorTemplate.COLORFUL_COLORS);
            lineDataSet.setColor(Color.BLACK);
            lineDataSet.setCircleColor(Color.BLACK);
            lineDataSet.setLineWidth(1f);
            lineDataSet.setCircleRadius(4f);
            lineDataSet.setDrawCircleHole(true);
            lineDataSet.setValueTextSize(8f);
            lineDataSet.setDrawFilled(true);
            lineChart.setData(new LineData(xLabels, lineDataSet));
            Legend l = lineChart.getLegend();
            l.setPosition(Legend.LegendPosition.ABOVE_CHART_CENTER);
            l.setTextSize(12f);
            l.setFormSize(0f);
            l.setWordWrapEnabled(true);
            lineChart.animateY(1500);
            lineChart.setLayoutParams(
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            chartLayout.addView(lineChart);
        }
    }

    /**
     * Sums one value per specialist, or per task code for COUNT, for the selected clinic over the
     * whole period and draws the values as pie slices with their total in the center; the
     * specialist spinner is not read.
     */
    private void drawPieChart(int valueKind) {

        int clinicId = clinicList.getIntValueAt(clinicSpinner.getSelectedItemPosition());
        int period = periodSpinner.getSelectedItemPosition();
        String[] chartNames = getResources().getStringArray(R.array.options_chart);
        // Only the outer bounds are needed because each returned row already covers the whole
        // period.
        String[] dateRanges = getPeriodBounds(period);
        String startDate = dateRanges[0];
        String endDate = dateRanges[1];
        float yValue = 0f;
        String xValue = "";
        ArrayList<Entry> yEntries = new ArrayList<>();
        ArrayList<String> xEntries = new ArrayList<>();
        DatabaseHelper db = new DatabaseHelper(this);
        // COUNT reads task_count and task_code from getCompletedTaskCounts; the other kinds read
        // the per-specialist summary and label each slice with appointment_sp_name.
        List<Map<String, String>> recordList =
                (valueKind == ValueKind.COUNT ?
                        db.getCompletedTaskCounts(startDate, endDate, clinicId)
                        : db.getSpecialistAppointmentSummary(startDate, endDate, clinicId));
        // The rows are already in recordList, so the database can be closed before the loop.
        db.closeDatabase();
        // Sum of all slice values for the center text; slices of 40, 50 and 30 give
        // "Total:\n120.0", because String.valueOf of a double always prints a decimal part.
        double totalValue = 0f;
        int i = 0;

        for (Map<String, String> rec : recordList) {
            switch (valueKind) {
                case ValueKind.CREDIT:
                    yValue = Float.parseFloat(rec.get("appointment_sum_credit"));
                    xValue = rec.get("appointment_sp_name");
                    break;
                case ValueKind.CHARGE:
                    yValue = Float.parseFloat(rec.get("appointment_sum_charge"));
                    xValue = rec.get("appointment_sp_name");
                    break;
                case ValueKind.BALANCE:
                    yValue = Float.parseFloat(rec.get("appointment_count"));
                    xValue = rec.get("appointment_sp_name");
                    break;
                case ValueKind.COUNT:
                    yValue = Float.parseFloat(rec.get("task_count"));
                    xValue = rec.get("task_code");
                    break;
            }
            totalValue += yValue;
            // The entry at index i pairs with the label at xEntries index i.
            yEntries.add(new Entry(yValue, i));
            xEntries.add(xValue);
            i++;
        }

        String chartDesc = "["
                + DateUtils.formatDateString(startDate.substring(0, 10), DateUtils.getDateFormat(this))
                + " / "
                + DateUtils.formatDateString(endDate.substring(0, 10), DateUtils.getDateFormat(this))
                + "]";
        String prefix = ChartStyle.PREFIXES[selectedChartIndex].equals("") ? DateUtils.getCurrency(this) : ChartStyle.PREFIXES[selectedChartIndex];
        String chartValueName = chartNames[chartSpinner.getSelectedItemPosition()] + " (" + prefix + ")";
        // Unlike the bar and line charts, the value name and date range always go into the
        // description, because the legend is turned off below.
        chartDesc = chartValueName + " " + chartDesc;

        PieChart pieChart = new PieChart(this);
        pieChart.setBackgroundColor(Color.WHITE);
        pieChart.setDescription(chartDesc);
        pieChart.setDescriptionTextSize(10f);
        pieChart.setCenterText("Total:\n" + String.valueOf(totalValue));
        pieChart.setCenterTextSize(16f);
        PieDataSet pieDataSet = new PieDataSet(yEntries, chartValueName);
        pieDataSet.setColors(ColorTemplate.COLORFUL_COLORS);
        pieDataSet.setValueTextSize(10f);
        pieChart.setData(new PieData(xEntries, pieDataSet));
        // Legend
        Legend l = pieChart.getLegend();
        // Each slice carries its own label from xEntries, so the legend is not needed.
        l.setEnabled(false);
        // Animation
        pieChart.animateY(1500);
        LinearLayout chartLayout = (LinearLayout) findViewById(R.id.chart_area);
        // Removes the previous chart before the pie chart is added.
        chartLayout.removeAllViews();
        pieChart.setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        chartLayout.addView(pieChart);
    }

    /**
     * Returns month names for the last 12, 6, 3 or 1 months ending with the current month, oldest
     * first, used as x labels by drawBarOrLineChart.
     */
    public String[] getMonthLabels(int kind) {
        int monthCounts[] = { 12, 6, 3, 1};
        int numberOfMonths = monthCounts[kind];
        // Applied before options_chart_months is read, as onCreate does before inflating the
        // layout.
        DateUtils.applyLanguage(getApplication().getApplicationContext());
        String[] monthNames = getResources().getStringArray(R.array.options_chart_months);
        Date date = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int month = c.get(Calendar.MONTH) + 1;
        String[] months = new String[numberOfMonths];
        for (int i = 0; i < numberOfMonths; i++) {
            // Counts back from the current month and wraps values below 1 into the previous year;
            // in March with 6 months, i = 0 gives 3 - 6 + 1 = -2, wrapped to 10 (October), and i =
            // 5 gives 3 (March).
            int monthIdx = month - (numberOfMonths - i) + 1;
            monthIdx = (monthIdx >= 1) ? monthIdx : monthIdx + 12;
            // Label length depends on the count: 12 months use three letters on large screens and
            // one letter otherwise, 6 months use three letters, and 3 or 1 months use the full
            // name.
            if (numberOfMonths == 12) {
                if (DeviceUtils.isLargeScreen(this)) {
                    months[i] = monthNames[monthIdx - 1].substring(0, 3);
                } else {
                    months[i] = monthNames[monthIdx - 1].substring(0, 1);
                }
            }
            else if (numberOfMonths == 6) {
                months[i] = monthNames[monthIdx - 1].substring(0, 3);
            }
            else {
                months[i] = monthNames[monthIdx - 1];
            }
        }
        return months;
    }

    /**
     * Returns one start|end string per month for the same months as getMonthLabels, oldest first,
     * from the first day to the last day of each month, both at 00:00:00.
     */
    public String[] getDateRanges(int kind) {
        // Month lengths for a common year; February becomes 29 below when isLeapYear holds.
        int days[] = { /* Jan, Feb, Mar, Apr, May, Jun, Jul, Aug, Sep, Oct, Nov, Dec */
                31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31
        };
        int monthCounts[] = { 12, 6, 3, 1};
        int numberOfMonths = monthCounts[kind];
        Date date = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int currentYear = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        String[] dateRanges = new String[numberOfMonths];
        for (int i = 0; i < numberOfMonths; i++) {
            int monthIdx = month - (numberOfMonths - i) + 1;

            String start = "";
            String end = "";

            int year = currentYear;
            // Months before January belong to the previous year, so the year drops along with the
            // wrapped month index.
            if (monthIdx < 1) {
                monthIdx += 12;
                year = currentYear - 1;
            }

            start = String.format("%4d", year) + "-" + String.format("%02d", monthIdx) + "-" + String.format("%02d", 1) + " 00:00:00";
            // In February of a leap year with 3 months this gives December of the previous year
            // ending on day 31, January ending on 31, and February ending on 29.
            end = String.format("%4d", year) + "-" +  String.format("%02d", monthIdx) + "-" + String.format("%02d", (monthIdx == 2 && isLeapYear(year) ? 29 : days[monthIdx - 1])) + " 00:00:00";

            dateRanges[i] = start + "|" + end;
        }
        return dateRanges;
    }

    /**
     * Returns {start, end} covering the same months as getDateRanges: the first day of the oldest
     * month and the last day of the current month.
     */
    public String[] getPeriodBounds(int kind) {
        int days[] = { /* Jan, Feb, Mar, Apr, May, Jun, Jul, Aug, Sep, Oct, Nov, Dec */
                31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31
        };
        int monthCounts[] = { 12, 6, 3, 1};
        int numberOfMonths = monthCounts[kind];
        Date date = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int currentYear = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        String start = "";
        String end = "";
        // Start of the first month and end of the last month of the period
        for (int i = 0; i < numberOfMonths; i++) {
            int monthIdx = month - (numberOfMonths - i) + 1;
            int year = currentYear;
            if (monthIdx < 1) {
                monthIdx += 12;
                year = currentYear - 1;
            }

            String monthStart = String.format("%4d", year) + "-" + String.format("%02d", monthIdx) + "-" + String.format("%02d", 1) + " 00:00:00";
            end = String.format("%4d", year) + "-" +  String.format("%02d", monthIdx) + "-" + String.format("%02d", (monthIdx == 2 && isLeapYear(year) ? 29 : days[monthIdx - 1])) + " 00:00:00";

            // start is taken only on the first pass while end is overwritten on each pass; in June
            // with 6 months start is January 1 and end is June 30, both at 00:00:00.
            start = start.equals("") ? monthStart : start;
        }
        return new String[]{start, end};
    }

    /**
     * Sets only the year on a calendar for the current moment and reports whether that year has
     * 366 days.
     */
    public boolean isLeapYear(int year){
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        return calendar.getActualMaximum(Calendar.DAY_OF_YEAR) > 365;
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish is called again after the default back handling.
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView, so the layout is inflated after the language is applied.
        DateUtils.applyLanguage(getApplication().getApplicationContext());

        setContentView(getLayoutResId());

        setupDefaultToolbar();

        actionBar.setDisplayHomeAsUpEnabled(true);

        // Prompt texts passed to loadItems with each spinner's query.
        String specialistPrompt = "- " + getResources().getString(R.string.action_specialist) + " ?";
        String clinicPrompt = "- " + getResources().getString(R.string.action_clinic) + " ?";

        // Load parameters and initialize the context
        Bundle extra = getIntent().getExtras();
        int clinicId = 0;
        int specialistId = 0;

        // Optional extras preselect a specialist and a clinic; a missing key or a value of 0
        // leaves that spinner at its default position.
        if (extra != null) {
            specialistId = extra.containsKey("specialist_id") ? extra.getInt("specialist_id") : 0;
            clinicId = extra.containsKey("clinic_id") ? extra.getInt("clinic_id") : 0;
        }

        // Initalize chart panel spinner
        chartSpinner = (Spinner) findViewById(R.id.sp_chart);
        // This listener relies on the started guard inside updateChart, while the clinic and
        // period listeners also check started themselves.
        chartSpinner.setOnItemSelectedListener(
                new Spinner.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        updateChart();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        // Do nothing
                    }
                });

        // Database connection
        DatabaseHelper db = new DatabaseHelper(this);

        // Loading Specialist spinner with all Specialists
        specialistSpinner = (Spinner) findViewById(R.id.sp_statistic_specialist_id);
        specialistList.loadItems(db.getSpecialistQuery(), specialistPrompt);
        specialistSpinner.setAdapter(specialistList.createAdapter());
        if (specialistId > 0)
            specialistSpinner.setSelection(specialistList.indexOfValue(specialistId));
        specialistSpinner.setOnItemSelectedListener(
                new Spinner.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        updateChart();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        // Do nothing
                    }
                });

        // Loading Clinic spinner with all Clinics
        clinicSpinner = (Spinner) findViewById(R.id.sp_statistic_clinic_id);
        clinicList.loadItems(db.getClinicQuery(), clinicPrompt);
        clinicSpinner.setAdapter(clinicList.createAdapter());
        if (clinicId > 0)
            clinicSpinner.setSelection(clinicList.indexOfValue(clinicId));
        clinicSpinner.setOnItemSelectedListener(
                new Spinner.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (started)
                            updateChart();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        // Do nothing
                    }
                });

        // Its position is read directly as the period kind by the drawing and date methods.
        periodSpinner = (Spinner) findViewById(R.id.sp_statistic_period_id);
        periodSpinner.setOnItemSelectedListener(
                new Spinner.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (started)
                            updateChart();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        // Do nothing
                    }
                });

        refreshButton = (ImageButton) findViewById(R.id.btn_refresh);
        refreshButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        updateChart();
                    }
                });

        // Close the database
        db.closeDatabase();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.stats_save_refresh, menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_bt_refresh:
                // Refresh starts a storage permission request with REFRESH_REQUEST and also calls
                // updateChart directly.
                runPermissionRequest(REFRESH_REQUEST, REQUEST_STORAGE);
                updateChart();
                break;
            case R.id.action_bt_save:
                // Save only starts the request; the chart is written when handleRequest receives
                // SAVE_REQUEST, and saveChart still checks hasStoragePermission.
                runPermissionRequest(SAVE_REQUEST, REQUEST_STORAGE);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // started has to be set before updateChart, or its guard would skip this draw; every start
        // of the activity redraws the chart.
        started = true;
        updateChart();
    }
}

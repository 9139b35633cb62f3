/*
 * Shows the treatments linked to one appointment, each with a done checkbox, next to the sum of
 * the done charges, and lets the user move a treatment onto or off that appointment. onCreate
 * reads the appointment id from the "id" extra and loads the appointment and patient for the
 * subtitle. onStart and the refresh button then call loadTreatments, which rebuilds the adapter
 * from the database and refreshes the total. Ticking or clearing a checkbox writes the treatment
 * back through saveTreatmentDone and reloads the list, and finish hands the appointment id back to
 * the caller with result code 10.
 */
package com.cyvenia.DentalRecord;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvenia.DentalRecord.base.BaseActivity;
import com.cyvenia.DentalRecord.database.DatabaseHelper;
import com.cyvenia.DentalRecord.database.DateUtils;
import com.cyvenia.DentalRecord.dental.ToothTable;
import com.cyvenia.DentalRecord.model.Appointment;
import com.cyvenia.DentalRecord.model.Diagram;
import com.cyvenia.DentalRecord.model.Patient;
import com.cyvenia.DentalRecord.model.Treatment;

import java.util.List;
import java.util.Map;

public class AppointmentChargesActivity extends BaseActivity {
	/**
	 * Result code sent back in finish; the form screen checks for this same value 10 before it
	 * reloads its appointment.
	 */
	private static final int RESULT_CODE = 10;

	ListView listView;
	EditText totalChargeField;
	ImageButton refreshButton;
	TreatmentAdapter adapter;

	/**
	 * Stays 0 when no "id" extra is given; then nothing is read from the database and the default
	 * empty Appointment is kept.
	 */
	int appointmentId = 0;
	Appointment appointment = new Appointment();
	Patient patient = new Patient();
	/**
	 * Patient diagram loaded the first time a treatment is unticked, then reused for later unticks
	 * on this screen.
	 */
	Diagram clinicalRecord = null;

	/**
	 * List adapter over treatment rows, each a map from column name to string value; every numeric
	 * column is parsed from its string form when used.
	 */
	public class TreatmentAdapter extends BaseAdapter {
		Context context;
		List<Map<String, String>> treatments;
		ToothTable toothTable;

		public TreatmentAdapter(Context context, List<Map<String, String>> treatments) {
			this.context = context;
			this.treatments = treatments;
			this.toothTable = new ToothTable(context);
		}

		// Sums the charges of the treatments done in this appointment
		public double getTotalCharge() {
			// Only rows that are marked done and tied to the current appointmentId count: a done
			// row charging 50 plus an undone row charging 30 give 50.0. A missing or non-numeric
			// value throws.
			double totalCharge = 0.0;
			for (Map<String, String> treatment : treatments) {
				if (Integer.parseInt(treatment.get("treatment_done")) > 0 && treatment.get("treatment_appointment_id").equals(String.valueOf(appointmentId))) {
					totalCharge += Double.parseDouble(treatment.get("treatment_charge"));
				}
			}
			return totalCharge;
		}

		public Map<String, String> getTreatment(int position) {
			return treatments.get(position);
		}

		@Override
		public int getCount() {
			return treatments.size();
		}

		@Override
		public Object getItem(int position) {
			return treatments.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the database treatment id as the row id, so that column must parse as an int.
			return Integer.parseInt(treatments.get(position).get("treatment_id"));
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TreatmentViewHolder holder;
			View rowView = convertView;
			// Rows are recycled: a fresh row is inflated and its views cached in a holder stored
			// as the row tag, and a recycled row reuses that holder.
			if (rowView == null) {
				LayoutInflater inflater = getLayoutInflater();
				rowView = inflater.inflate(R.layout.appointment_charges_list_row, null);
				holder = new TreatmentViewHolder();
				holder.treatmentIdView = (TextView) rowView.findViewById(R.id.treatment_id);
				holder.toothIdView = (TextView) rowView.findViewById(R.id.treatment_tooth_id);
				holder.nameView = (TextView) rowView.findViewById(R.id.treatment_name);
				holder.chargeView = (TextView) rowView.findViewById(R.id.treatment_charge);
				holder.datetimeView = (TextView) rowView.findViewById(R.id.treatment_datetime);
				holder.doneCheckBox = (CheckBox) rowView.findViewById(R.id.treatment_done);
				rowView.setTag(holder);
			} else {
				holder = (TreatmentViewHolder) rowView.getTag();
			}
			Map<String, String> treatment = treatments.get(position);
			// The single toothTable is repositioned for each row, so setPosition must run before
			// getNotation to get this row's tooth notation.
			toothTable.setPosition(Integer.parseInt(treatment.get("treatment_tooth_id")));
			holder.treatmentIdView.setText(treatment.get("treatment_id"));
			holder.toothIdView.setText(toothTable.getNotation());
			holder.nameView.setText(treatment.get("treatment_aux_code_name"));
			holder.chargeView.setText(treatment.get("treatment_charge"));
			holder.datetimeView.setText(treatment.get("treatment_planned"));
			// The checkbox tag carries this row's treatment id and the listener is set again on
			// every bind, so a recycled checkbox acts on the row it now shows rather than the one
			// it was inflated for.
			holder.doneCheckBox.setTag(treatment.get("treatment_id"));
			holder.doneCheckBox.setChecked(Integer.parseInt(treatment.get("treatment_done")) > 0);
			holder.doneCheckBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CheckBox checkBoxView = (CheckBox) v;
					int treatmentId = Integer.parseInt(checkBoxView.getTag().toString());
					// isChecked already holds the new state when onClick runs, so it is passed on
					// as the wanted done flag.
					saveTreatmentDone(treatmentId, checkBoxView.isChecked());
				}
			});
			return rowView;
		}

		public class TreatmentViewHolder {
			TextView treatmentIdView;
			TextView toothIdView;
			TextView nameView;
			TextView chargeView;
			TextView datetimeView;
			CheckBox doneCheckBox;
		}
	}

	private void saveTreatmentDone(int treatmentId, boolean checked) {
		// Ids of 0 or below are ignored and nothing is written or reloaded.
		if (treatmentId > 0) {
			DatabaseHelper db = new DatabaseHelper(getApplicationContext());
			Treatment treatment = db.getTreatment(treatmentId);
			// Ticking ties the treatment to this appointment, marks it done and dates it to the
			// appointment's date-time.
			if (checked) {
				treatment.setAppointmentId(appointmentId);
				treatment.setDone(1);
				treatment.setPlanned(appointment.getDateTime());
			} else {
				// An undone treatment goes back to the patient's diagram
				if (clinicalRecord == null) {
					clinicalRecord = db.getOrCreateDiagram(appointment.getPatientId());
				}
				treatment.setAppointmentId(0);
				treatment.setDone(0);
				// Once detached, the treatment takes the diagram's date as its planned date.
				treatment.setPlanned(clinicalRecord.getDate());
			}
			db.saveTreatment(treatment);
			db.closeDatabase();
			// loadTreatments sets a new adapter, which resets the scroll, so the first visible row
			// is saved here and restored afterwards.
			int listIndex = listView.getFirstVisiblePosition();
			loadTreatments();
			listView.setSelection(listIndex);
		}
	}

	private void loadTreatments() {
		// The list, adapter and total are rebuilt on every call, so they show the stored state
		// after a save or a refresh.
		DatabaseHelper db = new DatabaseHelper(this);
		List<Map<String, String>> treatmentList = db.toTreatmentMaps(db.getTreatmentsByAppointment(appointmentId, true));
		db.closeDatabase();
		listView = (ListView) findViewById(android.R.id.list);
		adapter = new TreatmentAdapter(this, treatmentList);
		try {
			listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		} catch (Exception e) {
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		listView.setAdapter(adapter);
		// totalChargeField is assigned in onCreate, which runs before onStart calls this method.
		totalChargeField.setText(String.valueOf(adapter.getTotalCharge()));
		this.setAdjustResizeInput();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Loading here rather than in onCreate reloads the list each time the screen becomes
		// visible again.
		loadTreatments();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.appointment_charges_activity;
	}

	@Override
	public void finish() {
		Intent dataIntent = new Intent();
		dataIntent.putExtra("id", appointmentId);
		// Result code 10 plus the "id" extra is what AppointmentFormActivity.onActivityResult
		// matches before it recalculates patient totals and reloads the appointment.
		setResult(RESULT_CODE, dataIntent);
		super.finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DateUtils.applyLanguage(this.getApplication().getApplicationContext());
		setContentView(this.getLayoutResId());
		setupDefaultToolbar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		Bundle extras = getIntent().getExtras();
		// Without an "id" extra appointmentId stays 0, so the database block below is skipped.
		if ((extras != null) && (extras.containsKey("id"))) {
			appointmentId = extras.getInt("id");
		}
		if (appointmentId > 0) {
			DatabaseHelper db = new DatabaseHelper(this);
			appointment = db.getAppointment(appointmentId);
			if (appointment != null) {
				patient = db.getPatient(appointment.getPatientId());
			}
			db.closeDatabase();
		}
		// An appointment that no longer exists leaves nothing to show.
		if (appointment == null) {
			finish();
			return;
		}
		// The first ten characters of the stored date-time are its date part, which is reformatted
		// to the format DateUtils.getDateFormat returns for the subtitle.
		String formattedDate = DateUtils.formatDateString(appointment.getDateTime().substring(0, 10), DateUtils.getDateFormat(this));
		totalChargeField = (EditText) findViewById(R.id.et_charges_total_charge);
		// Shown until loadTreatments, called from onStart, replaces it with the real sum.
		totalChargeField.setText("0.0");
		refreshButton = (ImageButton) findViewById(R.id.btn_refresh);
		refreshButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				loadTreatments();
			}
		});
		actionBar.setSubtitle(patient.getName() + " " + formattedDate);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
}

/*
 * Edits one appointment's clinic, specialist, patient, date, time, notes, charge and credit, and
 * creates a new one when no id is passed. onCreate takes the id and any preset clinic, specialist
 * or patient from the intent, and loadForm reads the appointment and fills the spinners and
 * fields. The date and time fields keep raw date-time values in their tags while their texts show
 * formatted values. The save menu action validates and writes through saveAppointment, after which
 * the Charges and Payments buttons appear and open child screens with the id. When a child returns
 * result 10, reloadAppointment recalculates patient totals and rebuilds the form.
 */
package com.cyvenia.DentalRecord;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import com.cyvenia.DentalRecord.base.BaseActivity;
import com.cyvenia.DentalRecord.database.DatabaseHelper;
import com.cyvenia.DentalRecord.database.DateUtils;
import com.cyvenia.DentalRecord.database.SpinnerItems;
import com.cyvenia.DentalRecord.model.Appointment;

import java.util.Calendar;
import java.util.Date;

public class AppointmentFormActivity extends BaseActivity {
	/**
	 * Result code returned by finish; onActivityResult accepts only this value from child screens.
	 */
	private static final int RESULT_CODE = 10;
	/**
	 * Shared by the charges and payments screens, so a result from either triggers the same
	 * reload.
	 */
	private static final int REQUEST_CODE = 10;

	Spinner clinicSpinner;
	Spinner specialistSpinner;
	Spinner patientSpinner;
	EditText dateField;
	EditText timeField;
	EditText chargeField;
	EditText creditField;
	EditText notesField;
	View clinicError;
	View specialistError;
	View patientError;
	ImageButton datePickerButton;
	ImageButton timePickerButton;
	LinearLayout bottomOptions;
	Button chargesButton;
	Button paymentsButton;
	/**
	 * 0 means a new appointment; it is set from saved state, the "id" extra, a child's result or a
	 * successful save.
	 */
	int appointmentId = 0;
	Appointment appointment = new Appointment();
	/**
	 * Each SpinnerItems maps spinner positions to database ids; loadForm fills them and
	 * saveAppointment reads the selected ids back.
	 */
	SpinnerItems clinicAdapter = new SpinnerItems(this);
	SpinnerItems specialistAdapter = new SpinnerItems(this);
	SpinnerItems patientAdapter = new SpinnerItems(this);

	private void applyPickedDate(DatePicker datePicker) {
		// The tags hold the raw date-time values, the texts the formatted ones
		dateField.setText(DateUtils.formatDatePicker(datePicker, DateUtils.getDateFormat(this)));
		dateField.setTag(DateUtils.formatDatePicker(datePicker, DateUtils.DateFormats.FORMAT_YMD));
		// saveAppointment stores the time tag, so it is rebuilt from the new date plus the time
		// part of the old tag; an old tag ending in " 09:30:00" keeps 09:30:00 on the picked date.
		// Both tags need at least ten characters or substring throws.
		timeField.setTag(dateField.getTag().toString().substring(0, 10) + " " + timeField.getTag().toString().substring(10).trim());
	}

	private void loadForm() {
		DatabaseHelper db = new DatabaseHelper(this);
		// With a stored id the appointment is replaced by the database row, dropping any presets
		// from onCreate; otherwise the new Appointment with its presets is shown.
		if (appointmentId > 0) {
			appointment = db.getAppointment(appointmentId);
		}
		if (appointment.getId() > 0) {
			actionBar.setSubtitle(getResources().getString(R.string.common_bt_edit));
		} else {
			actionBar.setSubtitle(getResources().getString(R.string.common_bt_new));
		}
		clinicSpinner = (Spinner) findViewById(R.id.sp_appointment_clinic_id);
		specialistSpinner = (Spinner) findViewById(R.id.sp_appointment_specialist_id);
		patientSpinner = (Spinner) findViewById(R.id.sp_appointment_patient_id);
		dateField = (EditText) findViewById(R.id.et_appointment_date);
		timeField = (EditText) findViewById(R.id.et_appointment_time);
		notesField = (EditText) findViewById(R.id.et_appointment_notes);
		chargeField = (EditText) findViewById(R.id.et_appointment_charge);
		creditField = (EditText) findViewById(R.id.et_appointment_credit);
		patientError = (View) findViewById(R.id.sp_appointment_patient_id_error);
		specialistError = (View) findViewById(R.id.sp_appointment_specialist_id_error);
		clinicError = (View) findViewById(R.id.sp_appointment_clinic_id_error);

		datePickerButton = (ImageButton) findViewById(R.id.btn_datepicker);
		datePickerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showDatePicker();
			}
		});

		timePickerButton = (ImageButton) findViewById(R.id.btn_timepicker);
		timePickerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showTimePicker();
			}
		});

		// The spinners' selection listeners do nothing, so a choice is only read back when saving.
		patientAdapter.loadItems(db.getPatientQuery(), "-");
		patientSpinner.setAdapter(this.patientAdapter.createAdapter());
		patientSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		specialistAdapter.loadItems(db.getSpecialistQuery(), "-");
		specialistSpinner.setAdapter(this.specialistAdapter.createAdapter());
		specialistSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		clinicAdapter.loadItems(db.getClinicQuery(), "-");
		clinicSpinner.setAdapter(this.clinicAdapter.createAdapter());
		clinicSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// Selections are set after the adapters are attached; indexOfValue turns the appointment's
		// ids into spinner positions.
		patientSpinner.setSelection(this.patientAdapter.indexOfValue(appointment.getPatientId()));
		specialistSpinner.setSelection(this.specialistAdapter.indexOfValue(appointment.getSpecialistId()));
		clinicSpinner.setSelection(this.clinicAdapter.indexOfValue(appointment.getClinicId()));
		String dateText = DateUtils.formatDateString(appointment.getDateTime().substring(0, 10), DateUtils.getDateFormat(this));
		dateField.setText(dateText);
		// Both tags start as the full stored date-time; the pickers update them and
		// saveAppointment reads timeField's tag.
		dateField.setTag(appointment.getDateTime());
		timeField.setText(DateUtils.getTimePart(this, appointment.getDateTime()));
		timeField.setTag(appointment.getDateTime());
		notesField.setText(appointment.getNotes());
		chargeField.setText(String.valueOf(appointment.getCharge()));
		creditField.setText(String.valueOf(appointment.getCredit()));

		bottomOptions = (LinearLayout) findViewById(R.id.bottom_options);
		chargesButton = (Button) findViewById(R.id.btn_charges);
		chargesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				openCharges();
			}
		});
		paymentsButton = (Button) findViewById(R.id.btn_payments);
		paymentsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				openPayments();
			}
		});
		// The database is closed only after the three spinner queries have been loaded.
		db.closeDatabase();
		updateButtonVisibility();
	}

	private void updateButtonVisibility() {
		// Charges and payments need a stored appointment id, so the buttons stay GONE until the
		// appointment has an id above 0.
		int newVisibility = View.GONE;
		if (appointment.getId() > 0) {
			newVisibility = View.VISIBLE;
		}
		bottomOptions.setVisibility(newVisibility);
		chargesButton.setVisibility(newVisibility);
		paymentsButton.setVisibility(newVisibility);
	}

	private void openCharges() {
		Intent i = new Intent(getApplicationContext(), AppointmentChargesActivity.class);
		// saveAppointment sets appointmentId for a new appointment before these buttons become
		// visible, so the child always gets a stored id.
		i.putExtra("id", this.appointmentId);
		startActivityForResult(i, AppointmentFormActivity.REQUEST_CODE);
	}

	private void openPayments() {
		Intent i = new Intent(getApplicationContext(), AppointmentPaymentsActivity.class);
		i.putExtra("id", this.appointmentId);
		startActivityForResult(i, AppointmentFormActivity.REQUEST_CODE);
	}

	private void showDatePicker() {
		// The first ten characters are the date part, whether the tag holds a full date-time from
		// loadForm or a date written by applyPickedDate.
		String storedDate = this.dateField.getTag().toString().substring(0, 10);
		String dateValue = storedDate.equals("") ? DateUtils.getCurrentDate() : storedDate;
		Date currentDate = DateUtils.parseDate(dateValue);
		Calendar c = Calendar.getInstance();
		c.setTime(currentDate);
		int year = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so no adjustment
		// is needed.
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		// No date-set listener is given; the date is read from the dialog's picker only when
		// accept is pressed, so cancel or an outside touch leaves the fields unchanged.
		final DatePickerDialog dialog = new DatePickerDialog(this, null, year, month, day);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setButton(DatePickerDialog.BUTTON_POSITIVE, getResources().getString(R.string.common_bt_accept), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				applyPickedDate(dialog.getDatePicker());
			}
		});
		dialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, this.getResources().getString(R.string.common_bt_cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.appointment_form_activity;
	}

	public void applyPickedTime(int hour, int minute) {
		// Joins the date part of the time tag with the zero-padded hour and minute and seconds
		// fixed at 00; hour 9 and minute 5 give "09:05:00" after the date.
		String timeValue = timeField.getTag().toString().substring(0, 10) + " " + String.format("%02d", hour) + ":" + String.format("%02d", minute)
				+ ":00";
		// The text comes from DateUtils.getTimePart while the tag keeps the raw value that
		// saveAppointment stores.
		timeField.setText(DateUtils.getTimePart(this, timeValue));
		timeField.setTag(timeField.getTag().toString().substring(0, 10) + " " + String.format("%02d", hour) + ":" + String.format("%02d", minute) + ":00");
	}

	public void reloadAppointment() {
		// Runs only for a stored appointment; totals are recalculated before loadForm re-reads the
		// appointment and rebuilds every field and spinner.
		if (appointmentId > 0) {
			DatabaseHelper db = new DatabaseHelper(this);
			appointment = db.getAppointment(appointmentId);
			if (appointment != null) {
				db.recalculatePatientTotals(appointment.getPatientId(), appointmentId);
			}
			db.closeDatabase();
			loadForm();
		}
	}

	public void saveAppointment() {
		// Field values are copied into the appointment first, so the checks below test exactly
		// what would be saved.
		appointment.setClinicId(clinicAdapter.getIntValueAt(clinicSpinner.getSelectedItemPosition()));
		appointment.setSpecialistId(specialistAdapter.getIntValueAt(specialistSpinner.getSelectedItemPosition()));
		appointment.setPatientId(patientAdapter.getIntValueAt(patientSpinner.getSelectedItemPosition()));
		appointment.setDateTime(timeField.getTag().toString());
		appointment.setNotes(notesField.getText().toString());
		// An empty or non-numeric charge or credit blocks saving like the checks below.
		boolean amountsValid = true;
		try {
			// If the charge fails to parse, the credit is not read either, and the form is marked
			// invalid.
			appointment.setCharge(Double.parseDouble(chargeField.getText().toString()));
			appointment.setCredit(Double.parseDouble(creditField.getText().toString()));
		} catch (NumberFormatException ex) {
			amountsValid = false;
		}
		boolean invalidForm = !amountsValid;
		// Every marker is hidden first so a field fixed since the last try loses its marker; each
		// check below runs, so every choice left at id 0 is flagged at once.
		patientError.setVisibility(View.INVISIBLE);
		specialistError.setVisibility(View.INVISIBLE);
		clinicError.setVisibility(View.INVISIBLE);
		if (appointment.getPatientId() == 0) {
			patientError.setVisibility(View.VISIBLE);
			invalidForm = true;
		}
		if (appointment.getSpecialistId() == 0) {
			specialistError.setVisibility(View.VISIBLE);
			invalidForm = true;
		}
		if (appointment.getClinicId() == 0) {
			clinicError.setVisibility(View.VISIBLE);
			invalidForm = true;
		}
		// An empty date-time blocks saving without any marker; only the toast reports it.
		if (appointment.getDateTime().equals("")) {
			invalidForm = true;
		}
		if (invalidForm) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.dialog_validation_message), Toast.LENGTH_SHORT).show();
		} else {
			DatabaseHelper db = new DatabaseHelper(this);
			// The returned row id is cast to int and kept as appointmentId, so the charges,
			// payments and finish calls use it.
			appointmentId = (int) db.saveAppointment(appointment);
			if (appointmentId > 0) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.dialog_saved_message), Toast.LENGTH_SHORT).show();
				// Re-reading the stored row gives the appointment its id, which switches the
				// subtitle to edit and shows the charge and payment buttons.
				appointment = db.getAppointment(appointmentId);
				if (appointment != null && appointment.getId() > 0) {
					actionBar.setSubtitle(getResources().getString(R.string.common_bt_edit));
					updateButtonVisibility();
				}
			}
			db.closeDatabase();
		}
	}

	public void cancel() {
		finish();
	}

	public void showTimePicker() {
		// The time tag is parsed as a full date-time to seed the picker with its hour and minute.
		Date currentDate = DateUtils.parseDateTime(this.timeField.getTag().toString());
		Calendar c = Calendar.getInstance();
		c.setTime(currentDate);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				applyPickedTime(hourOfDay, minute);
			}
		}, hour, minute, false);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@Override
	public void finish() {
		Intent dataIntent = new Intent();
		dataIntent.putExtra("id", appointmentId);
		// The caller receives result code 10 and the id, which is 0 for a new appointment that was
		// never saved.
		setResult(RESULT_CODE, dataIntent);
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results with code 10, from a request made with code 10 and carrying an "id" extra,
		// reload the form.
		if ((resultCode == AppointmentFormActivity.RESULT_CODE) && (requestCode == AppointmentFormActivity.REQUEST_CODE) && (data.hasExtra("id"))) {
			appointmentId = data.getExtras().getInt("id");
			reloadAppointment();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The saved id is read first, and an "id" extra in the intent replaces it below.
		if ((savedInstanceState != null) && (savedInstanceState.containsKey("appointment_id"))) {
			appointmentId = savedInstanceState.getInt("appointment_id");
		}
		DateUtils.applyLanguage(this.getApplication().getApplicationContext());
		setContentView(getLayoutResId());
		setupDefaultToolbar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		// Preset clinic, specialist and patient ids from the extras show only for a new
		// appointment, since loadForm replaces this object when appointmentId is above 0.
		appointment = new Appointment();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("id")) {
				appointmentId = extras.getInt("id");
			}
			if (extras.containsKey("clinic_id")) {
				appointment.setClinicId(extras.getInt("clinic_id"));
			}
			if (extras.containsKey("specialist_id")) {
				appointment.setSpecialistId(extras.getInt("specialist_id"));
			}
			if (extras.containsKey("patient_id")) {
				appointment.setPatientId(extras.getInt("patient_id"));
			}
		}
		loadForm();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_generic_cancel_save, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		int itemId = item.getItemId();
		// The superclass sees every item before the switch; items other than cancel and save
		// return false.
		super.onOptionsItemSelected(item);
		switch (itemId) {
		case R.id.action_bt_cancel:
			cancel();
			break;
		case R.id.action_bt_save:
			saveAppointment();
			break;
		default:
			handled = false;
			break;
		}
		return handled;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// This runs after onCreate has already loaded the form, so it only updates appointmentId.
		if (savedInstanceState.containsKey("appointment_id")) {
			appointmentId = savedInstanceState.getInt("appointment_id");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Stored under "appointment_id" so a recreated activity keeps the id of an appointment
		// saved in this session.
		savedInstanceState.putInt("appointment_id", appointmentId);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Keeps the soft keyboard hidden when the screen appears.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
}

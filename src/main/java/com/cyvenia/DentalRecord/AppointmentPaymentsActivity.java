/*
 * Lists the payments recorded against one appointment and lets the user add or delete them. The
 * appointment id arrives as the "id" extra. onCreate loads the appointment and its patient and
 * prefills the form. onStart calls reloadPayments, which queries the payments and rebuilds the
 * list and total. Every save or delete goes through DatabaseHelper in the same order: change the
 * payment, recalculate the appointment totals, refresh the patient, close the database, then
 * reload. A delete is confirmed through a dialog first, and finish hands the appointment id back
 * to the caller.
 */
package com.cyvenia.DentalRecord;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvenia.DentalRecord.base.BaseActivity;
import com.cyvenia.DentalRecord.database.DatabaseHelper;
import com.cyvenia.DentalRecord.database.DateUtils;
import com.cyvenia.DentalRecord.model.Appointment;
import com.cyvenia.DentalRecord.model.Patient;
import com.cyvenia.DentalRecord.model.Payment;

import java.util.List;
import java.util.Map;

public class AppointmentPaymentsActivity extends BaseActivity {

	/**
	 * Result code given to setResult in finish, so the caller receives 10 along with the "id"
	 * extra.
	 */
	private static final int RESULT_CODE = 10;

	EditText paymentDateEdit;
	EditText creditEdit;
	EditText notesEdit;
	EditText totalCreditEdit;

	ListView listView;
	
	PaymentAdapter paymentAdapter;
	ImageButton addButton;
	ImageButton deleteButton;

	/**
	 * Stays 0 when the intent carries no "id" extra; savePayment then rejects every entry, because
	 * its validation requires a non-zero appointment id.
	 */
	int appointmentId = 0;
	/**
	 * Replaced in onCreate by the stored appointment when appointmentId is positive. Otherwise
	 * this empty instance remains and supplies the date, charge and patient id used below.
	 */
	Appointment appointment = new Appointment();
	Patient patient = new Patient();


	/**
	 * Asks for confirmation before deleting.
	 */
	private void confirmDeletePayment(final int paymentId) {

		String title = getResources().getString(R.string.dialog_del_title);
		String message = getResources().getString(R.string.dialog_del_message);
		String positive = getResources().getString(R.string.common_bt_ok);
		String negative = getResources().getString(R.string.common_bt_cancel);

		AlertDialog.Builder builder;

		builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);

		builder.setTitle(title);
		builder.setMessage(message);
		builder.setIcon(R.drawable.ic_info_outline_grey600_36dp);
		builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which){
				deletePayment(paymentId);
			}
		});

		builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		builder.show();

	}

	/**
	 * Reached only from the confirmation dialog's positive button. Totals are recalculated after
	 * the delete so the appointment and patient reflect the remaining payments before the list is
	 * rebuilt.
	 */
	private void deletePayment(int paymentId) {
		DatabaseHelper db = new DatabaseHelper(this);
		db.deletePayment(paymentId);
		db.recalculateAppointmentTotals(this.appointmentId);
		db.refreshPatient(appointment.getPatientId());
		db.closeDatabase();
		this.reloadPayments();
	}

	/**
	 * Re-reads the payments on each call and builds a fresh PaymentAdapter, so the list mirrors
	 * the database instead of being patched in place.
	 */
	private void reloadPayments() {

		DatabaseHelper db = new DatabaseHelper(this);
		List<Map<String, String>> paymentList = db.toPaymentMaps(db.getPaymentsByAppointment(appointmentId));
		Appointment appointment = db.getAppointment(this.appointmentId);
		// An id above 0 means the lookup found a stored appointment.
		if (appointment.getId() > 0) {
			totalCreditEdit.setText(String.valueOf(appointment.getCredit()));
		}
		db.closeDatabase();

		this.listView = (ListView)findViewById(android.R.id.list);
		this.paymentAdapter = new PaymentAdapter(this, paymentList);

		try {
			listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		} catch(Exception ignored) {}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				v.setSelected(false);
			}
		});

		listView.setAdapter(paymentAdapter);

		// The field is looked up again and set to the adapter's sum, so after a reload the total
		// shows the sum of the listed payments; for example, rows of 40.0 and 25.5 show 65.5.
		this.totalCreditEdit = (EditText) findViewById(R.id.et_payment_total_credit);
		this.totalCreditEdit.setText(String.valueOf(paymentAdapter.getTotalCredit()));
		this.setAdjustResizeInput();

	}


	@Override
	protected int getLayoutResId() {
		return R.layout.appointment_payments_activity;
	}


	public void savePayment() {

		Payment payment = new Payment();

		// The payment takes the appointment's full stored date-time, not the formatted text shown
		// in paymentDateEdit.
		payment.setDateTime(this.appointment.getDateTime());
		payment.setAppointmentId(this.appointmentId);
		// an empty or malformed amount is left at 0 so the validation below rejects it
		double credit = 0.0;
		try {
			// Trims before parsing, so " 25.5 " gives 25.5, while "abc" or an empty field throws
			// and leaves 0.0.
			credit = Double.parseDouble((this.creditEdit.getText().toString()).trim());
		} catch (NumberFormatException ignored) {}
		payment.setCredit(credit);
		payment.setNotes(this.notesEdit.getText().toString());
		
		boolean isValid = true;
		
		// Any one of these rejects the entry: an empty date-time, a credit of zero or less (e.g.
		// -5, or the 0.0 left by a bad parse), or appointment id 0. A toast is shown and nothing
		// is written.
		if (payment.getDateTime().equals("")
			|| payment.getCredit() <= 0
			|| payment.getAppointmentId() == 0) {
			String message = getResources().getString(R.string.dialog_validation_message);
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			isValid = false;
		}
		
		if (isValid) {
			DatabaseHelper db = new DatabaseHelper(this);
			db.savePayment(payment);
			// Recalculation follows the insert so the appointment totals include the new payment,
			// and the patient is refreshed after that, in the same order deletePayment uses.
			db.recalculateAppointmentTotals(this.appointmentId);
			db.refreshPatient(appointment.getPatientId());
			db.closeDatabase();
			// Resets the form for the next entry. The credit field goes to "0.0" rather than back
			// to the appointment charge it was prefilled with.
			this.notesEdit.setText("");
			this.creditEdit.setText("0.0");
			this.reloadPayments();
		}

	}


	/**
	 * Returns the appointment id under "id", with RESULT_CODE (10) as the result code.
	 */
	@Override
	public void finish() {
		Intent i = new Intent();
		i.putExtra("id", this.appointmentId);
		setResult(AppointmentPaymentsActivity.RESULT_CODE, i);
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

		setContentView(getLayoutResId());
		setupDefaultToolbar();
		actionBar.setDisplayHomeAsUpEnabled(false);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		// Without an "id" extra, appointmentId stays 0 and no database lookup takes place.
		if (bundle != null && bundle.containsKey("id")) {
			this.appointmentId = bundle.getInt("id");
		}

		if (appointmentId > 0) {
			DatabaseHelper db = new DatabaseHelper(this);
			this.appointment = db.getAppointment(this.appointmentId);
			if (this.appointment != null) {
				this.patient = db.getPatient(appointment.getPatientId());
			}
			db.closeDatabase();
		}
		// An appointment that no longer exists leaves nothing to show.
		if (appointment == null) {
			finish();
			return;
		}

		paymentDateEdit = (EditText) findViewById(R.id.et_payment_datetime);
		// Only the first ten characters of the stored date-time are formatted with the user's date
		// format; a stored string shorter than ten characters would throw here.
		String apDate = appointment.getDateTime().substring(0, 10);
		String formattedDate = DateUtils.formatDateString(apDate, DateUtils.getDateFormat(this));
		paymentDateEdit.setText(formattedDate);
		
		creditEdit = (EditText) findViewById(R.id.et_payment_credit);
		// Prefills the amount with the appointment's charge, so a full payment needs no typing.
		creditEdit.setText(String.valueOf(appointment.getCharge()));

		notesEdit = (EditText) findViewById(R.id.et_payment_notes);
		totalCreditEdit = (EditText) findViewById(R.id.et_payment_total_credit);
		// Placeholder until onStart runs reloadPayments and writes the real total.
		totalCreditEdit.setText("0.0");

		addButton = (ImageButton) findViewById(R.id.btn_add);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				savePayment();
			}
		});

		// Subtitle joins the patient name and the formatted appointment date; patient stays the
		// empty default when no appointment id was given.
		actionBar.setSubtitle(patient.getName() + " " + formattedDate);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {

			default:
				return super.onOptionsItemSelected(item);
	    }
	}


	/**
	 * onStart runs after onCreate and again whenever the screen returns to view, so the payments
	 * are reloaded each time.
	 */
	@Override
	public void onStart() {
			super.onStart();
		this.reloadPayments();
	}

	
	/**
	 * Adapter over the row maps from DatabaseHelper.toPaymentMaps; each map is read by the keys
	 * payment_id, payment_datetime, payment_credit and payment_notes.
	 */
	public class PaymentAdapter extends BaseAdapter{
	    Context context;
	    List<Map<String, String>> payments;
	
	    public PaymentAdapter(Context context, List<Map<String, String>> payments) {
	        this.context = context;
	        this.payments = payments;
	    }


		/**
		 * Sums payment_credit over every row: "40.0" and "25.5" give 65.5, and an empty list gives
		 * 0.0. A value that does not parse throws NumberFormatException.
		 */
		public double getTotalCredit() {
			double totalCredit = 0.0f;
			for (Map<String, String> value : this.payments) {
				double credit = Double.parseDouble(value.get("payment_credit"));
				totalCredit += credit;
			}
			return totalCredit;
		}


		public Map<String, String> getPayment(int position) {
			return this.payments.get(position); 
		}


	    @Override
	    public int getCount() {
	        return this.payments.size();
	    }
	
	    @Override
	    public Object getItem(int position) {
	        return this.payments.get(position);
	    }
	
	    @Override
	    public long getItemId(int position) {
	        // The row id is the payment's database id, parsed from its string, not the list
	        // position.
	        return Integer.parseInt(this.payments.get(position).get("payment_id"));
	    }
	
	    @SuppressLint("InflateParams") @Override
	    public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;
			PaymentRowHolder holder;
	        
	        // Inflates a row only when no recycled view is offered. The holder kept in the view's
	        // tag avoids repeating the findViewById lookups when a view is reused.
	        if (v == null) {
	            LayoutInflater inflater = getLayoutInflater();
	            v = inflater.inflate(R.layout.appointment_payments_list_row, null);
	            
	            holder = new PaymentRowHolder();
	            
	            holder.idText = (TextView) v.findViewById(R.id.payment_id);
	            holder.datetimeText = (TextView) v.findViewById(R.id.payment_datetime);
	            holder.creditText = (TextView) v.findViewById(R.id.payment_credit);
	            holder.notesText = (TextView) v.findViewById(R.id.payment_notes);

	            v.setTag(holder);
	        } else {
	            holder = (PaymentRowHolder) v.getTag();
	        }
	        
	        Map<String, String> payment = this.payments.get(position);

	        String fDate = DateUtils.formatDateString(payment.get("payment_datetime"), DateUtils.getDateFormat(getApplicationContext()));
			holder.idText.setText(payment.get("payment_id"));
			holder.datetimeText.setText(fDate);
			holder.creditText.setText(payment.get("payment_credit"));
			holder.notesText.setText(payment.get("payment_notes"));


			// The delete button is rebound on every getView call, including for recycled rows, and
			// its tag is set to this row's payment id. The click reads the id back from the tag,
			// so a reused view deletes the payment it currently shows. The activity's deleteButton
			// field ends up holding the button of the last row bound.
			deleteButton = (ImageButton) v.findViewById(R.id.btn_delete);
			deleteButton.setTag(Integer.parseInt(payment.get("payment_id")));
			deleteButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					confirmDeletePayment(Integer.parseInt(view.getTag().toString()));
				}
			});

	        return v;
	    }

		public class PaymentRowHolder{
			TextView idText;
			TextView titleText;
			TextView datetimeText;
			TextView creditText;
			TextView notesText;
		}
	}
	
}

/*
 * Lists patients, filtered by a search box and sorted by a stored order, and sends each row to
 * edit, delete, history, diagram, appointment and contact actions. loadPatients queries
 * DatabaseHelper, turns rows into string maps keyed "patient_id", "patient_name" and similar, and
 * installs a PatientAdapter; the row context menu and the PDF report both read those maps by list
 * position. The toolbar's context menu picks the sort order and is told apart from row menus by
 * group id -1. Child screens started with REQUEST_CODE trigger a reload when they come back with
 * RESULT_CODE and an "id" extra, and finish always hands RESULT_CODE back to this screen's caller.
 */
package com.cyvenia.DentalRecord;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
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

import com.cyvenia.DentalRecord.base.AdsActivity;
import com.cyvenia.DentalRecord.database.ContactIntents;
import com.cyvenia.DentalRecord.database.DatabaseHelper;
import com.cyvenia.DentalRecord.database.DateUtils;
import com.cyvenia.DentalRecord.model.Patient;
import com.cyvenia.DentalRecord.pdf.PdfExporter;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;

import java.util.List;
import java.util.Map;

public class PatientActivity extends AdsActivity{

	/**
	 * Request code for every child screen opened from this list.
	 */
	private static final int REQUEST_CODE = 10;
	/**
	 * Result code this screen returns from finish and the one it expects from child screens before
	 * reloading.
	 */
	private static final int RESULT_CODE =10;

	MenuItem orderByItem ;
	TextView searchField;
	ImageButton searchButton;
	ImageButton addButton;
	ListView listView;
	PatientAdapter adapter;
	/**
	 * Index of the chosen sort option, 0–3; restored from DateUtils in onStart and saved there
	 * when changed.
	 */
	int orderBy=0;


	/**
	 * The patient's id and name go along as extras only if the patient is found with a positive
	 * id; otherwise the appointment screen opens without them.
	 */
	private void openAppointments(int patientId) {
		Intent intent = new Intent(getApplicationContext(), AppointmentActivity.class);

		DatabaseHelper db = new DatabaseHelper(this);
		Patient patient = db.getPatient(patientId);
		if(patient!=null && patient.getId()>0) {
			intent.putExtra("patient_id",patient.getId());
			intent.putExtra("search", patient.getName());
		}
		db.closeDatabase();

		startActivityForResult(intent, REQUEST_CODE);
	}


	/**
	 * An "id" of 0 together with the patient id opens the appointment form for a new appointment
	 * for that patient.
	 */
	private void openNewAppointment(int patientId) {
		Intent intent = new Intent(getApplicationContext(), AppointmentFormActivity.class);
		intent.putExtra("id",0);
		intent.putExtra("patient_id",patientId);
		startActivityForResult(intent, REQUEST_CODE);
	}
	
	
	/**
	 * PDFBox must be initialised before PdfExporter is used. Rows come from the current adapter,
	 * so the report holds exactly the filtered, sorted list on screen.
	 */
	private void printReport(){

		//Initialize PDFBox
		PDFBoxResourceLoader.init(getApplicationContext());
		PdfExporter pdfExporter = new PdfExporter(getApplicationContext());
		pdfExporter.saveTable(pdfExporter.createTable(getReportHeaders(), getReportRows()), "report.pdf");
	}

	private void openPatientForm(int patientId) {
		Intent intent = new Intent(getApplicationContext(), PatientFormActivity.class);
		intent.putExtra("id",patientId);
		startActivityForResult(intent, REQUEST_CODE);
	}

	private void openHistory(int id) {
		Intent intent = new Intent(getApplicationContext(), PatientHistoryActivity.class);
		intent.putExtra("patient_id", id);
		startActivityForResult(intent, REQUEST_CODE);
	}

	private String[] getReportHeaders(){
		String[] headers = {
			getResources().getString(R.string.action_patient),
			getResources().getString(R.string.field_patient_email),
			getResources().getString(R.string.field_patient_cellphone),
			getResources().getString(R.string.field_patient_age)
		};
		return headers;
	}

	private void openDiagram(int patientId) {
		Intent intent = new Intent(getApplicationContext(), PatientDiagramActivity.class);
		intent.putExtra("patient_id", patientId);
		startActivityForResult(intent, REQUEST_CODE);
	}

	/**
	 * One row per adapter entry, with columns in the same order as getReportHeaders: name, email,
	 * cell phone, age.
	 */
	private String[][] getReportRows(){
		int count = adapter.getCount();
		String[][] content = new String[count][] ;
		for (int j = 0; j < count; j++) {
			String[] row = new String[4];
			Map<String, String> pt_row = adapter.getPatient(j);
			row[0] = pt_row.get("patient_name");
			row[1] = pt_row.get("patient_email");
			row[2] = pt_row.get("patient_cell_phone");
			row[3] = pt_row.get("patient_age");
			content[j] = row;
		}
		return content;
	}

	private void onSearch(){
		loadPatients();
	}

	private void loadPatients(){
			// Called on start, on search, after a delete and on qualifying child results, so it
			// re-reads the keywords and rebinds listeners and the adapter each time.
			searchField = (EditText)findViewById(R.id.et_search);
			String keywords ="";
			if(searchField!=null){
				keywords = searchField.getText().toString();
			}

			searchButton = (ImageButton) findViewById(R.id.btn_search);
			searchButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onSearch();
				}
			});

			addButton = (ImageButton) findViewById(R.id.btn_add);
			addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openPatientForm(0);
				}
			});

			DatabaseHelper db = new DatabaseHelper(this);
			List<Map<String, String>> mapList = db.toPatientMaps(db.searchPatients(keywords, orderBy));
			db.closeDatabase();

			listView = (ListView) findViewById(android.R.id.list);
			// Both the list and the toolbar are registered for context menus; onCreateContextMenu
			// tells them apart by view class name.
			registerForContextMenu(listView);
			adapter = new PatientAdapter(this, mapList);
			try {
				listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
			} catch (Exception ignored) {
			}
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					view.setSelected(false);
					// The item id comes from PatientAdapter.getItemId, which is the patient id, so
					// a click opens that patient's edit form.
					int patientId = (int) id;
					openPatientForm(patientId);
				}
			});
			listView.setAdapter(adapter);
			super.setAdjustResizeInput();

	}

	/**
	 * The patient is deleted only on the positive button; cancel just closes the dialog.
	 */
	private void confirmDelete(final int patientId) {

		String title = getResources().getString(R.string.dialog_del_title);
		String message = getResources().getString(R.string.dialog_del_message_patient);
		String positive = getResources().getString(R.string.common_bt_ok);
		String negative = getResources().getString(R.string.common_bt_cancel);

		AlertDialog.Builder alertDialogBuilder;
			alertDialogBuilder = new AlertDialog.Builder(this,
					R.style.AppCompatAlertDialogStyle);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(message);

		alertDialogBuilder.setIcon(R.drawable.ic_info_outline_grey600_36dp);

		alertDialogBuilder.setPositiveButton(positive, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int i) {
				deletePatient(patientId);
			}
		});

		alertDialogBuilder.setNegativeButton(negative, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
			}
		});

		AlertDialog alertDialog =  alertDialogBuilder.create();
		alertDialog.show();
	}


	private void deletePatient(int patientId){
		DatabaseHelper db = new DatabaseHelper(this);
		db.deletePatient(patientId);
		db.closeDatabase();
		
		// Reloads so the deleted row disappears and the adapter's positions match the new data.
		loadPatients();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.patient_activity;
	}

	@Override
	public void finish() {

	    // Every exit returns RESULT_CODE with an empty intent, whatever happened on this screen.
	    Intent data = new Intent();
	    setResult(RESULT_CODE, data);
	    super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){

		// Reloads only when a child screen started here returns RESULT_CODE with an "id" extra.
		if ( resultCode == RESULT_CODE&& requestCode==REQUEST_CODE && data.hasExtra("id")) {   
			loadPatients();
		}
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}


	@Override
	public boolean onContextItemSelected(MenuItem item) {
		super.onContextItemSelected(item);
		
		// Group -1 marks the sort entries built for the toolbar, whose item id is the new order
		// index; the list reloads in that order.
		if(item.getGroupId()<0){
			orderBy =item.getItemId();
			DateUtils.setPatientOrder(this, orderBy);
		    loadPatients();
		    return false;
		}

		// Row entries use the list position as group id, the patient id as item id and an action
		// code 1–9 as order. For example, choosing Delete on the third row for patient 42 gives
		// group 2, id 42, order 2, so confirmDelete(42) runs.
		int patientId = item.getItemId();
		Map<String, String> patient = adapter.getPatient(item.getGroupId());

		switch(item.getOrder())
		{
		case 1:
			openPatientForm(patientId);
			return true;
		case 2:
			confirmDelete(patientId);
			return true;
		case 3:
			openHistory(patientId);
			return true;
		case 4:
			openDiagram(patientId);
			return true;
		case 5:
			openAppointments(patientId);
			return true;
		case 6:
			openNewAppointment(patientId);
			return true;
		case 7:
			ContactIntents.callPhone(this, patient.get("patient_cell_phone"));
			return true;
		case 8:
			ContactIntents.sendSms(this, patient.get("patient_cell_phone"));
			return true;
		case 9:
			ContactIntents.sendEmail(this, patient.get("patient_email"));
			return true;
		}
		return false;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The language is applied before the layout is inflated.
		DateUtils.applyLanguage(getApplication().getApplicationContext());
    	setContentView(getLayoutResId());
		setupDefaultToolbar();
    	actionBar.setDisplayHomeAsUpEnabled(true);
    	loadBannerAd();

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);

		String className = v.getClass().getSimpleName();

		// The list yields the nine row actions; any other registered view, here the toolbar,
		// yields the sort menu.
		if(className.equals("ListView")){
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			Map<String, String> patient = adapter.getPatient(info.position);
			menu.setHeaderTitle(getResources().getString(R.string.action_patient)+": "+patient.get("patient_name"));
			// The patient id is parsed from its string form, so a missing or non-numeric value
			// throws NumberFormatException.
			menu.add(info.position, Integer.parseInt(patient.get("patient_id")), 1, R.string.common_bt_edit);
			menu.add(info.position, Integer.parseInt(patient.get("patient_id")), 2, R.string.common_bt_delete);
			menu.add(info.position, Integer.parseInt(patient.get("patient_id")), 3, R.string.action_history);
			menu.add(info.position, Integer.parseInt(patient.get("patient_id")), 4, R.string.action_diagram);
			menu.add(info.position, Integer.parseInt(patient.get("patient_id")), 5, R.string.action_appointments);
			menu.add(info.position, Integer.parseInt(patient.get("patient_id")), 6, R.string.action_appointment_new);
			menu.add(info.position, Integer.parseInt(patient.get("patient_id")), 7, R.string.common_bt_call);
			menu.add(info.position, Integer.parseInt(patient.get("patient_id")), 8, R.string.common_bt_sms);
			menu.add(info.position, Integer.parseInt(patient.get("patient_id")), 9, R.string.common_bt_email);
		}else{

			// Four sort choices whose item ids 0–3 become orderBy.
			String [] listItems = themedContext.getResources().getStringArray(R.array.options_records_order);
			menu.setHeaderTitle(getResources().getString(R.string.common_bt_order_by));
			menu.add(-1, 0, 1, listItems[0]);
			menu.add(-1, 1, 2, listItems[1]);
			menu.add(-1, 2, 3, listItems[2]);
			menu.add(-1, 3, 4, listItems[3]);
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.list, menu);
		orderByItem = menu.findItem(R.id.action_order_by);
		// Registering the toolbar lets openContextMenu(toolbar) in onOptionsItemSelected show the
		// sort menu.
		registerForContextMenu(toolbar);
		return super.onCreateOptionsMenu(menu);
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
	    // Handle presses on the action bar items
	    switch (item.getItemId()) {
	        case R.id.action_order_by:
	        	openContextMenu(toolbar);
	            break;
	        case R.id.action_view_pdf:
				printReport();
	            break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
	    }
	    return result;
	}





	/**
	 * Backs the list with the patient maps from loadPatients; positions index straight into that
	 * list.
	 */
	public class PatientAdapter extends BaseAdapter {
		List<Map<String, String>> patients;
		Context context;

		public PatientAdapter(Context context, List<Map<String, String>> patients) {
			this.context = context;
			this.patients = patients;
		}
		
		public Map<String, String> getPatient(int rowPosition) {
			return patients.get(rowPosition);
		}

		public int getCount() {
			return patients.size();
		}

		public Object getItem(int position) {
			return patients.get(position);
		}

		public long getItemId(int position) {
			// The row id is the parsed "patient_id", which the item click handler casts back to
			// int.
			return Integer.parseInt(patients.get(position).get("patient_id"));
		}


		public class ViewHolder {
			TextView idView;
			TextView nameView;
			TextView pidView;
			TextView cellphoneView;
		}

		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = null;
			ViewHolder vh;
			// New rows cache their four text views in a ViewHolder tag; recycled rows read the tag
			// back instead of searching again.
			if(convertView==null){
				LayoutInflater inflater = getLayoutInflater();
				rowView = inflater.inflate(R.layout.patient_list_row, null);
				vh = new ViewHolder();
				vh.idView =  (TextView) rowView.findViewById(R.id.patient_id);
				vh.nameView =  (TextView) rowView.findViewById(R.id.patient_name);
				vh.pidView =  (TextView) rowView.findViewById(R.id.patient_pid);
				vh.cellphoneView =  (TextView) rowView.findViewById(R.id.patient_cellphone);
				rowView.setTag(vh);
			}else{
				rowView =convertView;
				vh = (ViewHolder) rowView.getTag() ;
			}

			Map<String, String> patient = patients.get(position);

			vh.idView.setText(patient.get("patient_id"));
			vh.nameView.setText(patient.get("patient_name"));
			vh.pidView.setText(patient.get("patient_pid"));
			vh.cellphoneView.setText(patient.get("patient_cell_phone"));
			

			return rowView;
		}

	}

	@Override
	public void onStart() {
		super.onStart();

		// The stored sort order is read before every load, so a change made elsewhere applies when
		// the screen returns.
		orderBy = DateUtils.getPatientOrder(this);
		loadPatients();
	}

}

/*
 * Lists clinics with a keyword search and offers edit, delete, contacts and appointments for each
 * clinic, plus a PDF export of the listed names. setupList is where the list is built: it queries
 * DatabaseHelper.searchClinics with the keyword, wraps the rows in ClinicAdapter and rebinds the
 * search and add buttons. onStart, search, delete and a matching activity result all go through
 * it. The long-press menu stores the clinic id as each item's group id, and onContextItemSelected
 * dispatches on item ids 1 to 4. The export reads from the current adapter, so it reflects
 * whatever search is showing.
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvenia.DentalRecord.base.BaseActivity;
import com.cyvenia.DentalRecord.database.DatabaseHelper;
import com.cyvenia.DentalRecord.database.DateUtils;
import com.cyvenia.DentalRecord.pdf.PdfExporter;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;

import java.util.List;
import java.util.Map;

public class ClinicActivity extends BaseActivity {

	/**
	 * Both request codes are 10, so onActivityResult cannot tell the form apart from the list
	 * screens by code alone.
	 */
	private static final int REQUEST_CODE_EDIT = 10;
	private static final int REQUEST_CODE_LIST = 10;

    TextView searchText;
	ImageButton searchButton;
	ImageButton addButton;

	ListView listView;
	ClinicAdapter clinicAdapter;

	/**
	 * Passes the clinic id as "id"; the add button passes 0 instead of an existing id.
	 */
	private void openClinicForm(int id) {
		Intent i = new Intent(getApplicationContext(), ClinicFormActivity.class);
		i.putExtra("id", id);
		startActivityForResult(i, REQUEST_CODE_EDIT);
	}


	private void setupList(String keyword) {

		// Views and listeners are looked up again on every call, so each reload or search rebinds
		// them.
		searchText = (EditText) findViewById(R.id.et_search);
		searchButton = (ImageButton) findViewById(R.id.btn_search);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				search();
			}
		});

		addButton = (ImageButton) findViewById(R.id.btn_add);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openClinicForm(0);
			}
		});

		DatabaseHelper db = new DatabaseHelper(this);
		List<Map<String, String>> clinicList = db.toClinicMaps(db.searchClinics(keyword));
		db.closeDatabase();

		listView = (ListView)findViewById(android.R.id.list);
		// Registers the list for the long-press menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		clinicAdapter = new ClinicAdapter(this, clinicList);

		try {
			listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		} catch(Exception ignored) {}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				v.setSelected(false);
				// The id comes from ClinicAdapter.getItemId, which is the clinic_id, so the form
				// opens on the tapped clinic.
				openClinicForm((int) id);
			}
		});

		listView.setAdapter(clinicAdapter);
		// Keeps the keyboard hidden after the list is rebuilt.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

	}


	private void exportPdf() {
		// PDFBox's resource loader is initialised before the exporter is built. The table has one
		// header and one cell per row, and is saved as "report.pdf".
		PDFBoxResourceLoader.init(this.getApplicationContext());
		PdfExporter pdf = new PdfExporter(this.getApplicationContext());
		pdf.saveTable(pdf.createTable(this.getReportHeaders(), this.getReportRows()), "report.pdf");
	}


	private void openContacts(int clinicId) {
		Intent i = new Intent(getApplicationContext(), ClinicContactsActivity.class);
		// The contacts and appointments screens receive the id under "clinic_id", not "id".
		i.putExtra("clinic_id", clinicId);
		startActivityForResult(i, REQUEST_CODE_LIST);
	}


	private void openAppointments(int clinicId) {
		Intent i = new Intent(getApplicationContext(), AppointmentActivity.class);
		i.putExtra("clinic_id", clinicId);
		startActivityForResult(i, REQUEST_CODE_LIST);
	}


	/**
	 * One header cell, matching the single column built by getReportRows.
	 */
	private String[] getReportHeaders() {
		return new String[] {
				getResources().getString(R.string.action_clinic)
		};
	}

	private void confirmDeleteClinic(final int clinicId) {

		String title = getResources().getString(R.string.dialog_del_title);
		String message = getResources().getString(R.string.dialog_del_message_clinic);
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
				deleteClinic(clinicId);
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
	 * Builds one single-cell row per adapter entry, in list order; an empty search result gives a
	 * zero-length array.
	 */
	private String[][] getReportRows() {
		int rowCount = this.clinicAdapter.getCount();

		String[][] rows = new String[rowCount][];
		for (int i = 0; i < rowCount; i++) {
			Map<String, String> clinic = this.clinicAdapter.getClinic(i);
			rows[i] = new String[]{
					clinic.get("clinic_name")
			};
		}

		return rows;
	}


	private void search() {
		searchText = (EditText) findViewById(R.id.et_search);
		// The typed keyword is passed on as it is, without trimming.
		String keyword = searchText.getText().toString();
		try {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		} catch(Exception ignored) {}
		setupList(keyword);
	}


	private void deleteClinic(int clinicId) {
		DatabaseHelper db = new DatabaseHelper(this);
		// Reached only through the positive button of confirmDeleteClinic's dialog.
		db.deleteClinic(clinicId);
		db.closeDatabase();
		this.reloadClinics();
	}


	private void reloadClinics() {
		// Rebuilds with an empty keyword, so the list no longer follows any text left in the
		// search box.
		setupList("");
	}


	@Override
	protected int getLayoutResId() {
		return R.layout.clinic_activity;
	}


	@Override
	public void finish() {
		super.finish();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both constants are 10, so this matches result code 10 from any screen started here. The
		// list is reloaded only when that result also carries an "id" extra.
		if (resultCode == this.REQUEST_CODE_LIST
		&& requestCode == this.REQUEST_CODE_EDIT
		&& data.hasExtra("id")) {
			this.reloadClinics();
		}
	}

	@Override
	public void onBackPressed() { 
		super.onBackPressed();
		this.finish(); 
	}


	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    super.onContextItemSelected(item);
	    
	    // the menu group id carries the clinic id
	    int clinicId = item.getGroupId();
		// Item ids match those added in onCreateContextMenu: 1 edits, 2 asks before deleting, 3
		// opens contacts and 4 opens appointments. Any other id returns false, so the event is not
		// consumed.
		switch(item.getItemId()) {
            case 1: {
                this.openClinicForm(clinicId);
                break;
            }

            case 2: {
                this.confirmDeleteClinic(clinicId);
                break;
            }

            case 3: {
                this.openContacts(clinicId);
                break;
            }

			case 4: {
				this.openAppointments(clinicId);
				break;
			}

			default:
				return false;
			}
		return true;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DateUtils.applyLanguage(this.getApplication().getApplicationContext());

		// Only the layout and toolbar are set here; the list is filled in onStart.
		setContentView(R.layout.clinic_activity);
		setupDefaultToolbar();
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// The adapter position picks the clinic. Its clinic_id string is parsed and becomes the
		// group id of all four items, whose item ids and order run from 1 to 4.
		AdapterView.AdapterContextMenuInfo itemInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
		Map<String, String> clinic = this.clinicAdapter.getClinic(itemInfo.position);

		menu.setHeaderTitle(getResources().getString(R.string.action_clinic) + ": " + clinic.get("clinic_name"));
			menu.add(Integer.parseInt(clinic.get("clinic_id")), 1, 1, R.string.common_bt_edit);
		menu.add(Integer.parseInt(clinic.get("clinic_id")), 2, 2, R.string.common_bt_delete);
		menu.add(Integer.parseInt(clinic.get("clinic_id")), 3, 3, R.string.action_contacts);
		menu.add(Integer.parseInt(clinic.get("clinic_id")), 4, 4, R.string.action_appointments);

    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.view_pdf, menu);
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {

			case R.id.action_view_pdf:
				this.exportPdf();
				return true;

		default:
			return super.onOptionsItemSelected(item);
	    }
	}


	@Override
	public void onStart() {
		super.onStart();
		// Reloads each time the screen starts, so returning from a child screen also refreshes the
		// list.
		this.reloadClinics();
	}


	/**
	 * Adapter over the maps from toClinicMaps, read by the keys clinic_id and clinic_name.
	 */
	public class ClinicAdapter extends BaseAdapter{
	    Context context;
	    List<Map<String, String>> clinics;
	
	    public ClinicAdapter(Context context, List<Map<String, String>> clinics) {
	        this.context = context;
	        this.clinics = clinics;
	    }

		public Map<String, String> getClinic(int position) {
			return this.clinics.get(position); 
		}
	
	    @Override
	    public int getCount() {
	        return this.clinics.size();
	    }
	
	    @Override
	    public Object getItem(int position) {
	        return this.clinics.get(position);
	    }
	
	    @Override
	    public long getItemId(int position) {
	        // The row id is the clinic id parsed from its string, which the item click passes to
	        // openClinicForm.
	        return Integer.parseInt(this.clinics.get(position).get("clinic_id"));
	    }
	
	    @SuppressLint("InflateParams") @Override
	    public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;
			ClinicActivity.ClinicRowHolder holder;
	        
	        // Inflates only when no recycled view is offered; reused views take their holder from
	        // the tag.
	        if (v == null) {
	            LayoutInflater inflater = getLayoutInflater();
	            v = inflater.inflate(R.layout.clinic_list_row, null);
	            
	            holder = new ClinicActivity.ClinicRowHolder();
	            holder.idText = (TextView) v.findViewById(R.id.clinic_id);
	            holder.nameText = (TextView) v.findViewById(R.id.clinic_name);

	            v.setTag(holder);
	        } else {
	            holder = (ClinicActivity.ClinicRowHolder) v.getTag();
	        }
	        
	        Map<String, String> clinic = this.clinics.get(position);
	        holder.idText.setText(clinic.get("clinic_id"));
	        holder.nameText.setText(clinic.get("clinic_name"));

	        return v;
	    }
	}
	
	public class ClinicRowHolder{
		TextView idText;
		TextView nameText;
	}

}

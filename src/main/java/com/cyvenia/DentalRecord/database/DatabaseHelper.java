/*
 * Stores a dental practice's records in a local SQLite database through one SQLiteOpenHelper
 * subclass that declares every table as string constants, creates them in onCreate and adds the
 * later ones in onUpgrade. Most entities follow one pattern: a save method that inserts when the
 * object's ID is not positive and updates otherwise, a get by ID, list or search queries that copy
 * cursor rows into model objects, and a to...Maps method that flattens objects into string maps.
 * Money moves upward: done treatments and payments are summed into an appointment's charge and
 * credit, and appointment totals are summed into the patient's charge, credit and balance. Delete
 * methods cascade to related rows by hand, and three report methods return aggregated maps
 * filtered by date range, specialist or clinic.
 */
package com.cyvenia.DentalRecord.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvenia.DentalRecord.R;
import com.cyvenia.DentalRecord.model.Appointment;
import com.cyvenia.DentalRecord.model.Clinic;
import com.cyvenia.DentalRecord.model.Contact;
import com.cyvenia.DentalRecord.model.CustomHistory;
import com.cyvenia.DentalRecord.model.Diagram;
import com.cyvenia.DentalRecord.model.MedicalHistory;
import com.cyvenia.DentalRecord.model.Patient;
import com.cyvenia.DentalRecord.model.PatientImage;
import com.cyvenia.DentalRecord.model.Payment;
import com.cyvenia.DentalRecord.model.Specialist;
import com.cyvenia.DentalRecord.model.Specialty;
import com.cyvenia.DentalRecord.model.Task;
import com.cyvenia.DentalRecord.model.Treatment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The framework opens the file lazily: the first getReadableDatabase or getWritableDatabase call
 * runs onCreate for a new file, or onUpgrade when the stored version is below DATABASE_VERSION, so
 * any method of this class may trigger schema work on its first call.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	
	// Database Information
	public static final String DATABASE_NAME = "Dental.db";
	public static final String LOG_FILE_NAME = "Dental.log";
	
	/**
	 * Several tables reuse the same column names (id, name, notes, charge, credit). Joined queries
	 * therefore select one table's columns by bare name and rename the others (aux_...), so that
	 * getColumnIndex by bare name finds exactly one column.
	 */
	private static final String TABLE_MEDICAL_HISTORY = "medical_history";
	private static final String MEDICAL_HISTORY_ID = "id";
	private static final String MEDICAL_HISTORY_NUMBER = "history_number";
	private static final String MEDICAL_HISTORY_PATIENT_ID = "patient_id";
	private static final String MEDICAL_HISTORY_DATE_LAST_EXAM = "date_last_exam";
	private static final String MEDICAL_HISTORY_HEIGHT = "height";
	private static final String MEDICAL_HISTORY_WEIGHT = "weight";
	
	private static final String MEDICAL_HISTORY_GENERAL_INFO = "general_info";
	private static final String MEDICAL_HISTORY_LIFESTYLE_INFO = "lifestyle_info";
	private static final String MEDICAL_HISTORY_DENTAL_INFO = "dental_info";
	
	private static final String TABLE_CLINIC = "clinic";
	private static final String CLINIC_ID = "id";
	private static final String CLINIC_NAME = "name";
	private static final String CLINIC_ADDRESS = "address";
	private static final String CLINIC_WEBPAGE = "webpage";
	private static final String CLINIC_NOTES = "notes";
	
	private static final String TABLE_CONTACT = "contact";
	private static final String CONTACT_ID = "id";
	private static final String CONTACT_CLINIC_ID = "clinic_id";
	private static final String CONTACT_NAME = "name";
	private static final String CONTACT_PHONE = "phone";
	private static final String CONTACT_EMAIL = "email";
	
	private static final String TABLE_SPECIALTY = "specialty";
	private static final String SPECIALTY_ID = "id";
	private static final String SPECIALTY_NAME = "name";
	
	/**
	 * Unlike the other table names this one is public, so code outside this class can refer to it,
	 * for example as the argument of countRows.
	 */
	public static final String TABLE_SPECIALIST = "specialist";
	private static final String SPECIALIST_ID = "id";
	private static final String SPECIALIST_SID = "sid";
	private static final String SPECIALIST_SSN = "ssn";
	private static final String SPECIALIST_NAME = "name";
	private static final String SPECIALIST_PHONE = "phone";
	private static final String SPECIALIST_ADDRESS = "address";
	private static final String SPECIALIST_SPECIALTY_ID = "specialty_id";
	private static final String SPECIALIST_ROOM = "room";
	private static final String SPECIALIST_STATUS_ID = "status_id";
	private static final String SPECIALIST_NOTES = "notes";
	
	/**
	 * Public for the same reason as TABLE_SPECIALIST.
	 */
	public static final String TABLE_TASK = "task";
	private static final String TASK_ID = "id";
	private static final String TASK_CODE = "code";
	private static final String TASK_NAME = "name";
	private static final String TASK_DESCRIPTION = "description";
	private static final String TASK_COST = "cost";
	
	private static final String TABLE_PATIENT = "patient";
	private static final String PATIENT_ID = "id";
	private static final String PATIENT_PID = "pid";
	private static final String PATIENT_SSN = "ssn";
	private static final String PATIENT_NAME = "name";
	private static final String PATIENT_BIRTHDAY = "birthday";
	private static final String PATIENT_AGE = "age";
	private static final String PATIENT_GENDER_ID = "gender_id";
	private static final String PATIENT_MARITAL_STATUS_ID = "marital_status_id";
	private static final String PATIENT_ADDRESS = "address";
	private static final String PATIENT_EMAIL = "email";
	private static final String PATIENT_CELL_PHONE = "cell_phone";
	private static final String PATIENT_HOME_PHONE = "home_phone";
	private static final String PATIENT_WORK_PHONE = "work_phone";
	private static final String PATIENT_EMERGENCY_CONTACT = "emergency_contact";
	private static final String PATIENT_EMERGENCY_PHONE = "emergency_phone";
	private static final String PATIENT_NOTES = "notes";
	private static final String PATIENT_CHARGE = "charge";
	private static final String PATIENT_CREDIT = "credit";
	private static final String PATIENT_BALANCE = "balance";
	
	private static final String TABLE_APPOINTMENT = "appointment";
	private static final String APPOINTMENT_ID = "id";
	private static final String APPOINTMENT_PATIENT_ID = "patient_id";
	private static final String APPOINTMENT_SPECIALIST_ID = "specialist_id";
	private static final String APPOINTMENT_CLINIC_ID = "clinic_id";
	private static final String APPOINTMENT_DATE_TIME = "date_time";
	private static final String APPOINTMENT_CHARGE = "charge";
	private static final String APPOINTMENT_CREDIT = "credit";
	private static final String APPOINTMENT_NOTES = "notes";
	
	private static final String TABLE_PAYMENT = "payment";
	private static final String PAYMENT_ID = "id";
	private static final String PAYMENT_APPOINTMENT_ID = "appointment_id";
	private static final String PAYMENT_DATETIME = "datetime";
	private static final String PAYMENT_CREDIT = "credit";
	private static final String PAYMENT_NOTES = "notes";
	
	private static final String TABLE_DIAGRAM = "diagram";
	private static final String DIAGRAM_ID = "id";
	private static final String DIAGRAM_PATIENT_ID = "patient_id";
	private static final String DIAGRAM_DATE = "date";
	/**
	 * Fifty-two per-tooth text columns, one for each index 1 to 52 that this class passes to
	 * Diagram.getTooth and setTooth. Adding or removing one means changing CREATE_DIAGRAM_TABLE,
	 * saveDiagram, getDiagram, getAllDiagrams and toDiagramMaps together, since each lists them
	 * one by one.
	 */
	private static final String DIAGRAM_TOOTH_01 = "tooth_01";
	private static final String DIAGRAM_TOOTH_02 = "tooth_02";
	private static final String DIAGRAM_TOOTH_03 = "tooth_03";
	private static final String DIAGRAM_TOOTH_04 = "tooth_04";
	private static final String DIAGRAM_TOOTH_05 = "tooth_05";
	private static final String DIAGRAM_TOOTH_06 = "tooth_06";
	private static final String DIAGRAM_TOOTH_07 = "tooth_07";
	private static final String DIAGRAM_TOOTH_08 = "tooth_08";
	private static final String DIAGRAM_TOOTH_09 = "tooth_09";
	private static final String DIAGRAM_TOOTH_10 = "tooth_10";
	private static final String DIAGRAM_TOOTH_11 = "tooth_11";
	private static final String DIAGRAM_TOOTH_12 = "tooth_12";
	private static final String DIAGRAM_TOOTH_13 = "tooth_13";
	private static final String DIAGRAM_TOOTH_14 = "tooth_14";
	private static final String DIAGRAM_TOOTH_15 = "tooth_15";
	private static final String DIAGRAM_TOOTH_16 = "tooth_16";
	private static final String DIAGRAM_TOOTH_17 = "tooth_17";
	private static final String DIAGRAM_TOOTH_18 = "tooth_18";
	private static final String DIAGRAM_TOOTH_19 = "tooth_19";
	private static final String DIAGRAM_TOOTH_20 = "tooth_20";
	private static final String DIAGRAM_TOOTH_21 = "tooth_21";
	private static final String DIAGRAM_TOOTH_22 = "tooth_22";
	private static final String DIAGRAM_TOOTH_23 = "tooth_23";
	private static final String DIAGRAM_TOOTH_24 = "tooth_24";
	private static final String DIAGRAM_TOOTH_25 = "tooth_25";
	private static final String DIAGRAM_TOOTH_26 = "tooth_26";
	private static final String DIAGRAM_TOOTH_27 = "tooth_27";
	private static final String DIAGRAM_TOOTH_28 = "tooth_28";
	private static final String DIAGRAM_TOOTH_29 = "tooth_29";
	private static final String DIAGRAM_TOOTH_30 = "tooth_30";
	private static final String DIAGRAM_TOOTH_31 = "tooth_31";
	private static final String DIAGRAM_TOOTH_32 = "tooth_32";
	private static final String DIAGRAM_TOOTH_33 = "tooth_33";
	private static final String DIAGRAM_TOOTH_34 = "tooth_34";
	private static final String DIAGRAM_TOOTH_35 = "tooth_35";
	private static final String DIAGRAM_TOOTH_36 = "tooth_36";
	private static final String DIAGRAM_TOOTH_37 = "tooth_37";
	private static final String DIAGRAM_TOOTH_38 = "tooth_38";
	private static final String DIAGRAM_TOOTH_39 = "tooth_39";
	private static final String DIAGRAM_TOOTH_40 = "tooth_40";
	private static final String DIAGRAM_TOOTH_41 = "tooth_41";
	private static final String DIAGRAM_TOOTH_42 = "tooth_42";
	private static final String DIAGRAM_TOOTH_43 = "tooth_43";
	private static final String DIAGRAM_TOOTH_44 = "tooth_44";
	private static final String DIAGRAM_TOOTH_45 = "tooth_45";
	private static final String DIAGRAM_TOOTH_46 = "tooth_46";
	private static final String DIAGRAM_TOOTH_47 = "tooth_47";
	private static final String DIAGRAM_TOOTH_48 = "tooth_48";
	private static final String DIAGRAM_TOOTH_49 = "tooth_49";
	private static final String DIAGRAM_TOOTH_50 = "tooth_50";
	private static final String DIAGRAM_TOOTH_51 = "tooth_51";
	private static final String DIAGRAM_TOOTH_52 = "tooth_52";
	
	/**
	 * A treatment row links a diagram, a tooth index, a task and optionally an appointment; its
	 * done flag decides whether its charge counts toward the appointment total in
	 * recalculateAppointmentTotals.
	 */
	private static final String TABLE_TREATMENT = "treatment";
	private static final String TREATMENT_ID = "id";
	private static final String TREATMENT_DIAGRAM_ID = "diagram_id";
	private static final String TREATMENT_TOOTH_ID = "tooth_id";
	private static final String TREATMENT_TASK_ID = "task_id";
	private static final String TREATMENT_PLANNED = "planned";
	private static final String TREATMENT_CHARGE = "charge";
	private static final String TREATMENT_DONE = "done";
	private static final String TREATMENT_APPOINTMENT_ID = "appointment_id";
	private static final String TREATMENT_NOTES = "notes";
	
	private static final String TABLE_CUSTOM_HISTORY = "custom_history";
	private static final String CUSTOM_HISTORY_ID = "id";
	private static final String CUSTOM_HISTORY_LANG_CODE = "lang_code";
	private static final String CUSTOM_HISTORY_GENERAL = "general";
	private static final String CUSTOM_HISTORY_LIFESTYLE = "lifestyle";
	private static final String CUSTOM_HISTORY_DENTAL = "dental";
	
	/**
	 * Images are stored inline as BLOBs, so every query here that selects * from this table loads
	 * the image bytes of each matching row into memory.
	 */
	private static final String TABLE_PATIENT_IMAGE = "patient_image";
	private static final String PATIENT_IMAGE_ID = "id";
	private static final String PATIENT_IMAGE_PATIENT_ID = "patient_id";
	private static final String PATIENT_IMAGE_IMG = "img";
	private static final String PATIENT_IMAGE_NOTES = "notes";
	
	// Database creation SQL statement
	private static final String CREATE_MEDICAL_HISTORY_TABLE = "CREATE TABLE " + TABLE_MEDICAL_HISTORY + "(" +
			MEDICAL_HISTORY_ID + " INTEGER PRIMARY KEY, " +
			MEDICAL_HISTORY_NUMBER + " TEXT(10), " +
			MEDICAL_HISTORY_PATIENT_ID + " INTEGER(10), " +
			MEDICAL_HISTORY_DATE_LAST_EXAM + " TEXT(10), " +
			MEDICAL_HISTORY_HEIGHT + " REAL(10,2) DEFAULT 0, " +
			MEDICAL_HISTORY_WEIGHT + " REAL(10,2) DEFAULT 0, " +
			MEDICAL_HISTORY_GENERAL_INFO + " TEXT(1000), " +
			MEDICAL_HISTORY_LIFESTYLE_INFO + " TEXT(1000), " +
			MEDICAL_HISTORY_DENTAL_INFO + " TEXT(1000) " +
	            ")";
	
	/**
	 * SQLite keeps sizes such as TEXT(100) or REAL(10,2) only as part of the declared type name
	 * and does not enforce them, so longer strings and extra decimals are stored as given. INTEGER
	 * PRIMARY KEY makes id the rowid, which is the value insert returns in the save methods.
	 */
	private static final String CREATE_CLINIC_TABLE = "CREATE TABLE " + TABLE_CLINIC + "(" +
			CLINIC_ID + " INTEGER PRIMARY KEY, " +
			CLINIC_NAME + " TEXT(100), " +
			CLINIC_ADDRESS + " TEXT(250), " +
			CLINIC_WEBPAGE + " TEXT(100), " +
			CLINIC_NOTES + " TEXT(500) " +
            ")";
	
	/**
	 * clinic_id ties a contact to a clinic; deleteClinic finds and removes the contacts through
	 * this column.
	 */
	private static final String CREATE_CONTACT_TABLE = "CREATE TABLE " + TABLE_CONTACT + "(" +
			CONTACT_ID + " INTEGER PRIMARY KEY, " +
			CONTACT_CLINIC_ID + " INTEGER(10), " +
			CONTACT_NAME + " TEXT(100), " +
			CONTACT_PHONE + " TEXT(50), " +
			CONTACT_EMAIL + " TEXT(100) " +
            ")";
	
	/**
	 * Specialists point at a row here through specialty_id; searchSpecialists joins on it, so
	 * specialists whose specialty row is missing drop out of that list.
	 */
	private static final String CREATE_SPECIALTY_TABLE = "CREATE TABLE " + TABLE_SPECIALTY + "(" +
			SPECIALTY_ID + " INTEGER PRIMARY KEY, " +
			SPECIALTY_NAME + " TEXT(50) " +
            ")";
	
	/**
	 * status_id and specialty_id are plain integers; no column anywhere in the schema carries a
	 * REFERENCES clause, so links between tables are kept only by the delete methods of this
	 * class.
	 */
	private static final String CREATE_SPECIALIST_TABLE = "CREATE TABLE " + TABLE_SPECIALIST + "(" +
			SPECIALIST_ID + " INTEGER PRIMARY KEY, " +
			SPECIALIST_SID + " TEXT(50), " +
			SPECIALIST_SSN + " TEXT(50), " +
			SPECIALIST_NAME + " TEXT(100), " +
			SPECIALIST_PHONE + " TEXT(50), " +
			SPECIALIST_ADDRESS + " TEXT(250), " +
			SPECIALIST_SPECIALTY_ID + " INTEGER(10), " +
			SPECIALIST_ROOM + " TEXT(20), " +
			SPECIALIST_STATUS_ID + " INTEGER(10), " +
			SPECIALIST_NOTES + " TEXT(500) " +
            ")";
	
	/**
	 * cost is stored per task; nothing in this class copies it into treatment.charge, which
	 * saveTreatment takes from the Treatment object, so changing a task's cost leaves existing
	 * treatments as they are.
	 */
	private static final String CREATE_TASK_TABLE = "CREATE TABLE " + TABLE_TASK + "(" +
			TASK_ID + " INTEGER PRIMARY KEY, " +
			TASK_CODE + " TEXT(10), " +
			TASK_NAME + " TEXT(100), " +
			TASK_DESCRIPTION + " TEXT(250), " +
			TASK_COST + " REAL(10,2) DEFAULT 0 " +
            ")";
	
	/**
	 * charge, credit and balance are derived totals rewritten by recalculatePatientTotals; pid and
	 * ssn are text columns matched with LIKE in searchPatients and searchAppointments.
	 */
	private static final String CREATE_PATIENT_TABLE = "CREATE TABLE " + TABLE_PATIENT + "(" +
			PATIENT_ID + " INTEGER PRIMARY KEY, " +
			PATIENT_PID + " TEXT(50), " +
			PATIENT_SSN + " TEXT(50), " +
			PATIENT_NAME + " TEXT(100), " +
			PATIENT_BIRTHDAY + " TEXT(10), " +
			PATIENT_AGE + " INTEGER(10), " +
			PATIENT_GENDER_ID + " INTEGER(10), " +
			PATIENT_MARITAL_STATUS_ID + " INTEGER(10), " +
			PATIENT_ADDRESS + " TEXT(250), " +
			PATIENT_EMAIL + " TEXT(100), " +
			PATIENT_CELL_PHONE + " TEXT(50), " +
			PATIENT_HOME_PHONE + " TEXT(50), " +
			PATIENT_WORK_PHONE + " TEXT(50), " +
			PATIENT_EMERGENCY_CONTACT + " TEXT(50), " +
			PATIENT_EMERGENCY_PHONE + " TEXT(50), " +
			PATIENT_NOTES + " TEXT(500), " +
			PATIENT_CHARGE + " REAL(10,2) DEFAULT 0, " +
			PATIENT_CREDIT + " REAL(10,2) DEFAULT 0, " +
			PATIENT_BALANCE + " REAL(10,2) DEFAULT 0 " +
            ")";
	
	/**
	 * charge and credit are derived totals rewritten by recalculateAppointmentTotals. date_time is
	 * text and the report methods pass it through SQLite's date() function, so it must be stored
	 * in a format date() understands or the date filters match nothing.
	 */
	private static final String CREATE_APPOINTMENT_TABLE = "CREATE TABLE " + TABLE_APPOINTMENT + "(" +
			APPOINTMENT_ID + " INTEGER PRIMARY KEY, " +
			APPOINTMENT_PATIENT_ID + " INTEGER(10), " +
			APPOINTMENT_SPECIALIST_ID + " INTEGER(10), " +
			APPOINTMENT_CLINIC_ID + " INTEGER(10), " +
			APPOINTMENT_DATE_TIME + " TEXT(20), " +
			APPOINTMENT_CHARGE + " REAL(10,2) DEFAULT 0, " +
			APPOINTMENT_CREDIT + " REAL(10,2) DEFAULT 0, " +
			APPOINTMENT_NOTES + " TEXT(500) " +
            ")";
	
	/**
	 * credit is summed per appointment_id into the appointment's credit by
	 * recalculateAppointmentTotals.
	 */
	private static final String CREATE_PAYMENT_TABLE = "CREATE TABLE " + TABLE_PAYMENT + "(" +
			PAYMENT_ID + " INTEGER PRIMARY KEY, " +
			PAYMENT_APPOINTMENT_ID + " INTEGER(10), " +
			PAYMENT_DATETIME + " TEXT(20), " +
			PAYMENT_CREDIT + " REAL(12,2) DEFAULT 0, " +
			PAYMENT_NOTES + " TEXT(100) " +
            ")";
	
	/**
	 * getOrCreateDiagram reads only the first row for a patient_id; the schema itself allows
	 * several diagrams per patient.
	 */
	private static final String CREATE_DIAGRAM_TABLE = "CREATE TABLE " + TABLE_DIAGRAM + "(" +
			DIAGRAM_ID + " INTEGER PRIMARY KEY, " +
			DIAGRAM_PATIENT_ID + " INTEGER(10), " +
			DIAGRAM_DATE + " TEXT(10), " +
			DIAGRAM_TOOTH_01 + " TEXT(14), " +
			DIAGRAM_TOOTH_02 + " TEXT(14), " +
			DIAGRAM_TOOTH_03 + " TEXT(14), " +
			DIAGRAM_TOOTH_04 + " TEXT(14), " +
			DIAGRAM_TOOTH_05 + " TEXT(14), " +
			DIAGRAM_TOOTH_06 + " TEXT(14), " +
			DIAGRAM_TOOTH_07 + " TEXT(14), " +
			DIAGRAM_TOOTH_08 + " TEXT(14), " +
			DIAGRAM_TOOTH_09 + " TEXT(14), " +
			DIAGRAM_TOOTH_10 + " TEXT(14), " +
			DIAGRAM_TOOTH_11 + " TEXT(14), " +
			DIAGRAM_TOOTH_12 + " TEXT(14), " +
			DIAGRAM_TOOTH_13 + " TEXT(14), " +
			DIAGRAM_TOOTH_14 + " TEXT(14), " +
			DIAGRAM_TOOTH_15 + " TEXT(14), " +
			DIAGRAM_TOOTH_16 + " TEXT(14), " +
			DIAGRAM_TOOTH_17 + " TEXT(14), " +
			DIAGRAM_TOOTH_18 + " TEXT(14), " +
			DIAGRAM_TOOTH_19 + " TEXT(14), " +
			DIAGRAM_TOOTH_20 + " TEXT(14), " +
			DIAGRAM_TOOTH_21 + " TEXT(14), " +
			DIAGRAM_TOOTH_22 + " TEXT(14), " +
			DIAGRAM_TOOTH_23 + " TEXT(14), " +
			DIAGRAM_TOOTH_24 + " TEXT(14), " +
			DIAGRAM_TOOTH_25 + " TEXT(14), " +
			DIAGRAM_TOOTH_26 + " TEXT(14), " +
			DIAGRAM_TOOTH_27 + " TEXT(14), " +
			DIAGRAM_TOOTH_28 + " TEXT(14), " +
			DIAGRAM_TOOTH_29 + " TEXT(14), " +
			DIAGRAM_TOOTH_30 + " TEXT(14), " +
			DIAGRAM_TOOTH_31 + " TEXT(14), " +
			DIAGRAM_TOOTH_32 + " TEXT(14), " +
			DIAGRAM_TOOTH_33 + " TEXT(14), " +
			DIAGRAM_TOOTH_34 + " TEXT(14), " +
			DIAGRAM_TOOTH_35 + " TEXT(14), " +
			DIAGRAM_TOOTH_36 + " TEXT(14), " +
			DIAGRAM_TOOTH_37 + " TEXT(14), " +
			DIAGRAM_TOOTH_38 + " TEXT(14), " +
			DIAGRAM_TOOTH_39 + " TEXT(14), " +
			DIAGRAM_TOOTH_40 + " TEXT(14), " +
			DIAGRAM_TOOTH_41 + " TEXT(14), " +
			DIAGRAM_TOOTH_42 + " TEXT(14), " +
			DIAGRAM_TOOTH_43 + " TEXT(14), " +
			DIAGRAM_TOOTH_44 + " TEXT(14), " +
			DIAGRAM_TOOTH_45 + " TEXT(14), " +
			DIAGRAM_TOOTH_46 + " TEXT(14), " +
			DIAGRAM_TOOTH_47 + " TEXT(14), " +
			DIAGRAM_TOOTH_48 + " TEXT(14), " +
			DIAGRAM_TOOTH_49 + " TEXT(14), " +
			DIAGRAM_TOOTH_50 + " TEXT(14), " +
			DIAGRAM_TOOTH_51 + " TEXT(14), " +
			DIAGRAM_TOOTH_52 + " TEXT(14) " +
            ")";
	
	/**
	 * done defaults to 0. The code treats 1 as done (counted in appointment charge) and 0 as open
	 * (listed by getTreatmentsByAppointment with include_open_treatments), so any other value is
	 * neither counted nor listed as open.
	 */
	private static final String CREATE_TREATMENT_TABLE = "CREATE TABLE " + TABLE_TREATMENT + "(" +
			TREATMENT_ID + " INTEGER PRIMARY KEY, " +
			TREATMENT_DIAGRAM_ID + " INTEGER(10), " +
			TREATMENT_TOOTH_ID + " INTEGER(10), " +
			TREATMENT_TASK_ID + " INTEGER(10), " +
			TREATMENT_PLANNED + " TEXT(20), " +
			TREATMENT_CHARGE + " REAL(12,2) DEFAULT 0, " +
			TREATMENT_DONE + " INTEGER(10) DEFAULT 0, " +
			TREATMENT_APPOINTMENT_ID + " INTEGER(10), " +
			TREATMENT_NOTES + " TEXT(100) " +
            ")";
	
	/**
	 * lang_code is matched with LIKE in getCustomHistoryByLanguage, not with equality.
	 */
	private static final String CREATE_CUSTOM_HISTORY_TABLE = "CREATE TABLE " + TABLE_CUSTOM_HISTORY + "(" +
			CUSTOM_HISTORY_ID + " INTEGER PRIMARY KEY, " +
			CUSTOM_HISTORY_LANG_CODE + " TEXT(2), " +
			CUSTOM_HISTORY_GENERAL + " TEXT(1000), " +
			CUSTOM_HISTORY_LIFESTYLE + " TEXT(1000), " +
			CUSTOM_HISTORY_DENTAL + " TEXT(1000) " +
            ")";
	
	private static final String CREATE_PATIENT_IMAGE_TABLE = "CREATE TABLE " + TABLE_PATIENT_IMAGE + "(" +
			PATIENT_IMAGE_ID + " INTEGER PRIMARY KEY, " +
			PATIENT_IMAGE_PATIENT_ID + " INTEGER(10), " +
			PATIENT_IMAGE_IMG + " BLOB, " +
			PATIENT_IMAGE_NOTES + " TEXT(100) " +
            ")";
	
	/**
	 * Raising this number makes the framework call onUpgrade for existing files with the old
	 * number; onUpgrade must then gain a case that creates whatever the new version adds, and
	 * onCreate must create it too for fresh installs.
	 */
	private static final int DATABASE_VERSION = 3;
	private static final boolean ENABLED_FLAG = true;
	
	/**
	 * Used only by getOrCreateCustomHistory to read the history template strings from resources.
	 */
	Context context;
	
	public DatabaseHelper(Context context) {
		// A null CursorFactory gives the default cursor type; the file itself is not opened until
		// a method asks for a database.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}
	
	/*****************************************************************************************************************/	
	// Metodos generales
	
	public int countRows(String tableName) {
		// Stays 0 when rawQuery returns null or the cursor has no first row.
		int c = 0;
		
		SQLiteDatabase database = this.getReadableDatabase();
		// The table name is concatenated into the SQL text, so it must be an existing table such
		// as one of the public TABLE_ constants; an unknown name makes rawQuery throw an
		// SQLiteException.
		String query = "SELECT COUNT(*) FROM " + tableName;
		
		Cursor cursor = database.rawQuery(query, null);
		if (cursor != null) {
			// COUNT(*) without GROUP BY always yields exactly one row, so moveToFirst succeeds
			// whenever the table exists; for an empty table the value read is 0.
			if (cursor.moveToFirst())
				c = cursor.getInt(0);
			cursor.close();
		}		
		return c;
	}	
	
	/*****************************************************************************************************************/
	// Método crear base de datos
	// Method is called during creation of the database	
	@Override
	public void onCreate(SQLiteDatabase database) {
		// With no REFERENCES clauses the order of these thirteen statements carries no dependency.
		// Every table must be listed here, because onUpgrade only adds the tables newer versions
		// introduced and a fresh install goes through this method alone.
		database.execSQL(CREATE_SPECIALTY_TABLE);
		database.execSQL(CREATE_SPECIALIST_TABLE);
		database.execSQL(CREATE_CLINIC_TABLE);
		database.execSQL(CREATE_CONTACT_TABLE);
		database.execSQL(CREATE_PATIENT_TABLE);
		database.execSQL(CREATE_APPOINTMENT_TABLE);
		database.execSQL(CREATE_TASK_TABLE);
		database.execSQL(CREATE_MEDICAL_HISTORY_TABLE);
		database.execSQL(CREATE_PAYMENT_TABLE);
		database.execSQL(CREATE_DIAGRAM_TABLE);
		database.execSQL(CREATE_TREATMENT_TABLE);
		database.execSQL(CREATE_CUSTOM_HISTORY_TABLE);
		database.execSQL(CREATE_PATIENT_IMAGE_TABLE);
	}

	// Method is called during an upgrade of the database, e.g. if
	// you increase the database version
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Only oldVersion is consulted; newVersion is not needed because every path ends at the
        // current schema.
        switch (oldVersion) 
        {
        // Case 1 has no break, so a version-1 file runs both creations and ends with the same
        // tables as version 3; a version-2 file runs only the second.
        case 1:
        	database.execSQL(CREATE_CUSTOM_HISTORY_TABLE);
        	
        // Reached both from a version-2 file and by fall-through from case 1.
        case 2:
        	database.execSQL(CREATE_PATIENT_IMAGE_TABLE);
            
            break;
        // Any other old version leaves the schema unchanged.
        default:
        	break;
        } 
	}
	
	public void closeDatabase() {
        // getReadableDatabase reopens the database if it was already closed, so this call may open
        // it only to close it; any later method call opens it again through the helper.
        SQLiteDatabase database = this.getReadableDatabase();
        if(database != null && database.isOpen())
        	database.close();    	
    }
	
	/*****************************************************************************************************************/
	// PATIENT IMAGE
	
	// Save patient image. If the image ID is equal to zero, insert the image, otherwise, it updates the image.
	// Return the affected row ID
	public long savePatientImage(PatientImage patient_image) {
		// Holds the value returned to the caller: 0 when nothing is written, the given ID on
		// update, or the insert result.
		long affected_recorded_id;
		
		// A null image returns 0 without touching the table. Because insert returns -1 on failure,
		// both 0 and -1 mean nothing was saved.
		if (patient_image.getImage() == null) {
			affected_recorded_id = 0;
		}
		else {
			// SQLite database manager
			SQLiteDatabase database = this.getWritableDatabase();
			
			// Define content values		
			ContentValues content_values = new ContentValues();
			// The patient ID, image bytes and notes are written on both insert and update; the row
			// ID is never put in the values, so an update cannot change it.
			content_values.put(PATIENT_IMAGE_PATIENT_ID, patient_image.getPatientId());
			content_values.put(PATIENT_IMAGE_IMG, patient_image.getImage());
			content_values.put(PATIENT_IMAGE_NOTES, patient_image.getNotes());
			
			// Insert row if no ID, update row otherwise
			if (patient_image.getId() > 0) {
				// update on an ID that no row has changes nothing, yet the method still returns
				// that ID as if a row had been saved.
				database.update(TABLE_PATIENT_IMAGE, content_values, PATIENT_IMAGE_ID + "=?", new String[] { String.valueOf(patient_image.getId()) });
				affected_recorded_id = patient_image.getId();
			}
			else {
				// insert returns the new rowid, or -1 if the insert fails.
				affected_recorded_id = database.insert(TABLE_PATIENT_IMAGE, null, content_values);
			}
		}			
		
		return affected_recorded_id;
	}

	/**
	 * Returns null when no row has this ID.
	 */
	public PatientImage getPatientImage(long patient_image_id) {
		PatientImage patient_image = null;
		
		SQLiteDatabase database = this.getReadableDatabase();
		// Only one row can match the primary key, so the ORDER BY does not change the result.
		String select_query = "SELECT * FROM " + TABLE_PATIENT_IMAGE + " WHERE " + PATIENT_IMAGE_ID + "=" + String.valueOf(patient_image_id) + " ORDER BY " + PATIENT_IMAGE_ID + " DESC";
		Cursor cursor = database.rawQuery(select_query, null);
		if (cursor != null) {			
			if (cursor.moveToFirst()) {
				patient_image = new PatientImage();
				// Columns are looked up by name, so the column order in CREATE_PATIENT_IMAGE_TABLE
				// does not matter to the readers.
				patient_image.setId(cursor.getInt(cursor.getColumnIndex(PATIENT_IMAGE_ID)));
				patient_image.setPatientId(cursor.getInt(cursor.getColumnIndex(PATIENT_IMAGE_PATIENT_ID)));
				patient_image.setImage(cursor.getBlob(cursor.getColumnIndex(PATIENT_IMAGE_IMG)));
				patient_image.setNotes(cursor.getString(cursor.getColumnIndex(PATIENT_IMAGE_NOTES)));
			}
			cursor.close();
		}		
		return patient_image;
	}
	
	// Retrieve the list of images of a patient
	public List<PatientImage> getPatientImagesByPatient(int patient_id) {
		// Returned empty, never null, when the patient has no images.
		List<PatientImage> patient_image_list = new ArrayList<PatientImage>();
		
		// SQLite query
		SQLiteDatabase database = this.getReadableDatabase();
		// The patient ID is an int formatted into the SQL text, so only digits and a possible
		// minus sign reach the query.
		String select_query = "SELECT * FROM " + TABLE_PATIENT_IMAGE + " WHERE " + PATIENT_IMAGE_PATIENT_ID + "=" + String.valueOf(patient_id);
		Cursor cursor = database.rawQuery(select_query, null);
		if (cursor != null) {			
			
			// moveToFirst returns false on an empty result, which skips the do-while; without it
			// the first read would hit an invalid cursor position.
			if (cursor.moveToFirst()) {
				do {
					PatientImage patient_image = new PatientImage();
					patient_image.setId(cursor.getInt(cursor.getColumnIndex(PATIENT_IMAGE_ID)));
					patient_image.setPatientId(cursor.getInt(cursor.getColumnIndex(PATIENT_IMAGE_PATIENT_ID)));
					patient_image.setImage(cursor.getBlob(cursor.getColumnIndex(PATIENT_IMAGE_IMG)));
					patient_image.setNotes(cursor.getString(cursor.getColumnIndex(PATIENT_IMAGE_NOTES)));
					
					patient_image_list.add(patient_image);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return patient_image_list;
	}

	public void deletePatientImage(long patient_image_id) {
		// Non-positive IDs are ignored before any database is opened, since no stored row has such
		// an ID.
		if (patient_image_id > 0) {
			SQLiteDatabase database = this.getWritableDatabase();		
			
			// Delete record
			database.delete(TABLE_PATIENT_IMAGE, PATIENT_IMAGE_ID + "=?", new String[] { String.valueOf(patient_image_id) });
		}
	}
	
	/*****************************************************************************************************************/
	// MEDICAL_HISTORY
	
	// Save medical_history. If the medical_history ID is equal to zero, insert the record, otherwise, it updates the record.
	// Return the affected row ID
	public long saveMedicalHistory(MedicalHistory medical_history) {
		// Same insert-or-update contract as savePatientImage, without the null check on content.
		long affected_recorded_id;
		
		// SQLite database manager
		SQLiteDatabase database = this.getWritableDatabase();
		
		// Define content values		
		ContentValues content_values = new ContentValues();
		
		content_values.put(MEDICAL_HISTORY_NUMBER, medical_history.getHistoryNumber());
		content_values.put(MEDICAL_HISTORY_PATIENT_ID, medical_history.getPatientId());
		content_values.put(MEDICAL_HISTORY_DATE_LAST_EXAM, medical_history.getDateLastExam());
		// Height and weight are doubles put into REAL columns that default to 0 when an insert
		// leaves them out; here they are always supplied.
		content_values.put(MEDICAL_HISTORY_HEIGHT, medical_history.getHeight());
		content_values.put(MEDICAL_HISTORY_WEIGHT, medical_history.getWeight());
		content_values.put(MEDICAL_HISTORY_GENERAL_INFO, medical_history.getGeneralInfo());
		content_values.put(MEDICAL_HISTORY_LIFESTYLE_INFO, medical_history.getLifestyleInfo());
		content_values.put(MEDICAL_HISTORY_DENTAL_INFO, medical_history.getDentalInfo());
		
		// Insert row if no ID, update row otherwise
		if (medical_history.getId() > 0) {
			// Updating rewrites all eight columns from the object, so fields the caller did not
			// set overwrite stored values.
			database.update(TABLE_MEDICAL_HISTORY, content_values, MEDICAL_HISTORY_ID + "=?", new String[] { String.valueOf(medical_history.getId()) });
			affected_recorded_id = medical_history.getId();
		}
		else {
			// The new rowid is returned; the object passed in keeps its old ID, so a second save
			// with the same object inserts another row unless the caller stores this result on it.
			affected_recorded_id = database.insert(TABLE_MEDICAL_HISTORY, null, content_values);
		}
		
		return affected_recorded_id;
	}

	// Delete medical_history record given an ID
	public void deleteMedicalHistory(long medical_history_id) {
		// Only the history row is removed; nothing else in the schema refers to medical history
		// IDs.
		if (medical_history_id > 0) {
			SQLiteDatabase database = this.getWritableDatabase();		
			
			// Delete record
			database.delete(TABLE_MEDICAL_HISTORY, MEDICAL_HISTORY_ID + "=?", new String[] { String.valueOf(medical_history_id) });
		}
	}
	
	// Retrieve a medical history given its ID
	public MedicalHistory getMedicalHistory(long medical_history_id) {
		MedicalHistory medical_history = null;
		
		// SQLite query
		SQLiteDatabase database = this.getReadableDatabase();
		// The long ID is formatted straight into the SQL; a missing ID gives an empty cursor and a
		// null result.
		String select_query = "SELECT * FROM " + TABLE_MEDICAL_HISTORY + " WHERE " + MEDICAL_HISTORY_ID + "=" + medical_history_id;
		Cursor cursor = database.rawQuery(select_query, null);
		if (cursor != null) {			
			
			if (cursor.moveToFirst()) {
				medical_history = new MedicalHistory();
				medical_history.setId(cursor.getInt(cursor.getColumnIndex(MEDICAL_HISTORY_ID)));
				medical_history.setHistoryNumber(cursor.getString(cursor.getColumnIndex(MEDICAL_HISTORY_NUMBER)));
				medical_history.setPatientId(cursor.getInt(cursor.getColumnIndex(MEDICAL_HISTORY_PATIENT_ID)));
				medical_history.setDateLastExam(cursor.getString(cursor.getColumnIndex(MEDICAL_HISTORY_DATE_LAST_EXAM)));
				// getDouble reads the REAL columns; a NULL stored value comes back as 0.0 from
				// Android's cursor.
				medical_history.setHeight(cursor.getDouble(cursor.getColumnIndex(MEDICAL_HISTORY_HEIGHT)));
				medical_history.setWeight(cursor.getDouble(cursor.getColumnIndex(MEDICAL_HISTORY_WEIGHT)));
				medical_history.setGeneralInfo(cursor.getString(cursor.getColumnIndex(MEDICAL_HISTORY_GENERAL_INFO)));
				medical_history.setLifestyleInfo(cursor.getString(cursor.getColumnIndex(MEDICAL_HISTORY_LIFESTYLE_INFO)));
				medical_history.setDentalInfo(cursor.getString(cursor.getColumnIndex(MEDICAL_HISTORY_DENTAL_INFO)));
			}
			cursor.close();
		}		
		return medical_history;
	}

	// Retrieve a medical history given a patient
	public MedicalHistory getMedicalHistoryByPatient(long patient_id) {
		// Several rows may share a patient_id; only the first row the query returns is read, and
		// no ORDER BY fixes which one.
		MedicalHistory medical_history = null;
		
		// SQLite query
		SQLiteDatabase database = this.getReadableDatabase();
		// Used to find a patient's history without knowing its own ID.
		String select_query = "SELECT * FROM " + TABLE_MEDICAL_HISTORY + " WHERE " + MEDICAL_HISTORY_PATIENT_ID + "=" + patient_id;
		Cursor cursor = database.rawQuery(select_query, null);
		if (cursor != null) {			
			
			if (cursor.moveToFirst()) {
				medical_history = new MedicalHistory();
				medical_history.setId(cursor.getInt(cursor.getColumnIndex(MEDICAL_HISTORY_ID)));
				medical_history.setHistoryNumber(cursor.getString(cursor.getColumnIndex(MEDICAL_HISTORY_NUMBER)));
				medical_history.setPatientId(cursor.getInt(cursor.getColumnIndex(MEDICAL_HISTORY_PATIENT_ID)));
				medical_history.setDateLastExam(cursor.getString(cursor.getColumnIndex(MEDICAL_HISTORY_DATE_LAST_EXAM)));
				medical_history.setHeight(cursor.getDouble(cursor.getColumnIndex(MEDICAL_HISTORY_HEIGHT)));
				medical_history.setWeight(cursor.getDouble(cursor.getColumnIndex(MEDICAL_HISTORY_WEIGHT)));
				medical_history.setGeneralInfo(cursor.getString(cursor.getColumnIndex(MEDICAL_HISTORY_GENERAL_INFO)));
				medical_history.setLifestyleInfo(cursor.getString(cursor.getColumnIndex(MEDICAL_HISTORY_LIFESTYLE_INFO)));
				medical_history.setDentalInfo(cursor.getString(cursor.getColumnIndex(MEDICAL_HISTORY_DENTAL_INFO)));
			}
			cursor.close();
		}		
		return medical_history;
	}
	
	// Retrieve list of medical histories from the database
	public List<MedicalHistory> getAllMedicalHistories() {
		// Returns every history in table order; an empty table gives an empty list.
		List<MedicalHistory> medical_history_list = new ArrayList<MedicalHistory>();
		
		// SQLite query
		SQLiteDatabase database = this.getReadableDatabase();
		String select_query = "SELECT * FROM " + TABLE_MEDICAL_HISTORY;
		Cursor cursor = database.rawQuery(select_query, null);
		if (cursor != null) {			
			
			if (cursor.moveToFirst()) {
				do {
					MedicalHistory medical_history = new MedicalHistory();
					medical_history.setId(cursor.getInt(cursor.getColumnIndex(MEDICAL_HISTORY_ID)));
					medical_history.setHistoryNumber(cursor.getString(cursor.getColumnIndex(MEDICAL_HISTORY_NUMBER)));
					medical_history.setPatientId(cursor.getInt(cursor.getColumnIndex(MEDICAL_HISTORY_PATIENT_ID)));
					medical_history.setDateLastExam(cursor.getString(cursor.getColumnIndex(MEDICAL_HISTORY_DATE_LAST_EXAM)));
					medical_history.setHeight(cursor.getDouble(cursor.getColumnIndex(MEDICAL_HISTORY_HEIGHT)));
					medical_history.setWeight(cursor.getDouble(cursor.getColumnIndex(MEDICAL_HISTORY_WEIGHT)));
					medical_history.setGeneralInfo(cursor.getString(cursor.getColumnIndex(MEDICAL_HISTORY_GENERAL_INFO)));
					medical_history.setLifestyleInfo(cursor.getString(cursor.getColumnIndex(MEDICAL_HISTORY_LIFESTYLE_INFO)));
					medical_history.setDentalInfo(cursor.getString(cursor.getColumnIndex(MEDICAL_HISTORY_DENTAL_INFO)));
					
					medical_history_list.add(medical_history);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return medical_history_list;
	}
	
	// Converts the list of medical history objects to a list of hashmaps
	public List<Map<String, String>> toMedicalHistoryMaps(List<MedicalHistory> medical_histories) {
		// Numbers become strings through String.valueOf, so height 1.75 gives "1.75" and patient
		// ID 7 gives "7"; text fields are stored as they are, including null, which HashMap
		// accepts.
		List<Map<String, String>> list = new ArrayList<Map<String,String>>();
		
		// An empty input list gives an empty result; a null list throws when the loop starts.
		for (MedicalHistory element : medical_histories) {
			Map<String, String> map = new HashMap<String, String>();
			
			// Keys are the column names prefixed with the table name, and the consumers of these
			// maps look them up by these exact strings.
			map.put("medical_history_id", String.valueOf(element.getId()));
			map.put("medical_history_history_number", element.getHistoryNumber());			
			map.put("medical_history_patient_id", String.valueOf(element.getPatientId()));
			map.put("medical_history_date_last_exam", element.getDateLastExam());
			map.put("medical_history_height", String.valueOf(element.getHeight()));
			map.put("medical_history_weight", String.valueOf(element.getWeight()));
			map.put("medical_history_general_info", element.getGeneralInfo());
			map.put("medical_history_lifestyle_info", element.getLifestyleInfo());
			map.put("medical_history_dental_info", element.getDentalInfo());
			
			list.add(map);
		}
		return list;
	}
	
	/*****************************************************************************************************************/
	// TASK
	
	// Save task. If the task ID is equal to zero, insert the record, otherwise, it updates the record.
	// Return the affected row ID
	public long saveTask(Task task) {
		// Same insert-or-update contract as the other save methods.
		long affected_recorded_id;
		
		// SQLite database manager
		SQLiteDatabase database = this.getWritableDatabase();
		
		// Define content values		
		ContentValues content_values = new ContentValues();
		
		content_values.put(TASK_CODE, task.getCode());
		content_values.put(TASK_NAME, task.getName());
		content_values.put(TASK_DESCRIPTION, task.getDescription());
		// Cost goes into a REAL column; a task saved with cost 0 is indistinguishable from one
		// whose cost was never set.
		content_values.put(TASK_COST, task.getCost());
		
		// Insert row if no ID, update row otherwise
		if (task.getId() > 0) {
			database.update(TABLE_TASK, content_values, TASK_ID + "=?", new String[] { String.valueOf(task.getId()) });
			affected_recorded_id = task.getId();
		}
		else {
			affected_recorded_id = database.insert(TABLE_TASK, null, content_values);
		}
		
		return affected_recorded_id;
	}

	// Delete task record given an ID
	public void deleteTask(long task_id) {
		// Removes the task's treatments, recalculates totals when any were removed, then removes
		// the task itself.
		if (task_id > 0) {
			SQLiteDatabase database = this.getWritableDatabase();		
			
			// Delete related treatments and refresh patient totals if any was deleted
			int affected_rows = database.delete(TABLE_TREATMENT, TREATMENT_TASK_ID + "=?", new String[] { String.valueOf(task_id) });
			// The treatment delete above returns the number of removed rows. Recalculation walks
			// every patient and every appointment, so it only runs when at least one treatment
			// used this task; those treatments are already gone, so the new appointment charges no
			// longer include them.
			if (affected_rows > 0)
				this.refreshAllPatients();
			
			// Delete record
			database.delete(TABLE_TASK, TASK_ID + "=?", new String[] { String.valueOf(task_id) });
		}
	}
	
	// Retrieve a task given its ID
	public Task getTask(long task_id) {
		Task task = null;
		
		// SQLite query
		SQLiteDatabase database = this.getReadableDatabase();
		// A missing ID yields null.
		String select_query = "SELECT * FROM " + TABLE_TASK + " WHERE " + TASK_ID + "=" + task_id;
		Cursor cursor = database.rawQuery(select_query, null);
		if (cursor != null) {			
			
			if (cursor.moveToFirst()) {
				task = new Task();
				task.setId(cursor.getInt(cursor.getColumnIndex(TASK_ID)));
				task.setCode(cursor.getString(cursor.getColumnIndex(TASK_CODE)));
				task.setName(cursor.getString(cursor.getColumnIndex(TASK_NAME)));
				task.setDescription(cursor.getString(cursor.getColumnIndex(TASK_DESCRIPTION)));
				task.setCost(cursor.getDouble(cursor.getColumnIndex(TASK_COST)));
			}
			cursor.close();
		}		
		return task;
	}
		
	// Get query for searching for a task
	public String getTaskQuery() {
		// Returns SQL text, not results, for callers to run themselves. The code and name are
		// concatenated as "code : name" under the alias name, so a consumer reading the name
		// column gets the combined label; in SQLite, || with a NULL operand gives NULL, so a task
		// missing either part has a null label.
		String query = "SELECT " + TASK_ID + ", (" + TASK_CODE + " || ' : ' || " + TASK_NAME + ") as " + TASK_NAME + " FROM " + TABLE_TASK + " ORDER BY " + TASK_CODE;
		return query;
	}
	
	// Retrieve list of tasks from the database
	public List<Task> getAllTasks() {
		// An empty search string adds no WHERE clause, so every task comes back in table order.
		return searchTasks("");
	}
	
	// Retrieve list of tasks from the database given search criteria
	public List<Task> searchTasks(String search_string) {
		List<Task> task_list = new ArrayList<Task>();
		
		// trim is called on the argument, so a null search string throws; callers pass "" for no
		// filter.
		search_string = search_string.trim();
		String where_clause = "";
		String[] selection_args = null;
		
		if (search_string.length() > 0) {			
			// Without an ORDER BY, matching tasks come back in whatever order SQLite scans them.
			where_clause = " WHERE (code like ? OR name like ?)";
			// The same pattern is bound twice, once per placeholder. SQLite's LIKE ignores case
			// for ASCII letters by default, so "fil" matches a name containing "Filling"; % and _
			// typed by the user act as wildcards.
			selection_args = new String[] { "%" + search_string + "%", "%" + search_string + "%" };
		}
		
		// SQLite query
		SQLiteDatabase database = this.getReadableDatabase();
		String select_query = "SELECT * FROM " + TABLE_TASK + where_clause;
		Cursor cursor = database.rawQuery(select_query, selection_args);
		if (cursor != null) {			
			
			if (cursor.moveToFirst()) {
				do {
					Task task = new Task();
					task.setId(cursor.getInt(cursor.getColumnIndex(TASK_ID)));
					task.setCode(cursor.getString(cursor.getColumnIndex(TASK_CODE)));
					task.setName(cursor.getString(cursor.getColumnIndex(TASK_NAME)));
					task.setDescription(cursor.getString(cursor.getColumnIndex(TASK_DESCRIPTION)));
					task.setCost(cursor.getDouble(cursor.getColumnIndex(TASK_COST)));
					
					task_list.add(task);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return task_list;
	}
		
	// Converts the list of task objects to a list of hashmaps
	public List<Map<String, String>> toTaskMaps(List<Task> tasks) {
		// cost is formatted with String.valueOf, so 25 is stored as "25.0".
		List<Map<String, String>> list = new ArrayList<Map<String,String>>();
		
		for (Task element : tasks) {
			Map<String, String> map = new HashMap<String, String>();
			
			map.put("task_id", String.valueOf(element.getId()));
			map.put("task_code", element.getCode());
			map.put("task_name", element.getName());
			map.put("task_description", element.getDescription());
			map.put("task_cost", String.valueOf(element.getCost()));
			
			list.add(map);
		}
		return list;
	}
	
	/*****************************************************************************************************************/	
	// DIAGRAM
	
	// Save diagram. If the diagram ID is equal to zero, insert the diagram, otherwise, it updates the diagram.
	// Return the affected row ID
	public long saveDiagram(Diagram diagram) {
		// Same insert-or-update contract as the other save methods; all fifty-two tooth values are
		// written on both paths.
		long affected_recorded_id;
		
		// SQLite database manager
		SQLiteDatabase database = this.getWritableDatabase();
		
		// Define content values		
		ContentValues content_values = new ContentValues();
		
		content_values.put(DIAGRAM_PATIENT_ID, diagram.getPatientId());
		content_values.put(DIAGRAM_DATE, diagram.getDate());
		// Tooth index i goes to column tooth_i, with i from 1 to 52; a null tooth value is stored
		// as NULL.
		content_values.put(DIAGRAM_TOOTH_01, diagram.getTooth(1));
		content_values.put(DIAGRAM_TOOTH_02, diagram.getTooth(2));
		content_values.put(DIAGRAM_TOOTH_03, diagram.getTooth(3));
		content_values.put(DIAGRAM_TOOTH_04, diagram.getTooth(4));
		content_values.put(DIAGRAM_TOOTH_05, diagram.getTooth(5));
		content_values.put(DIAGRAM_TOOTH_06, diagram.getTooth(6));
		content_values.put(DIAGRAM_TOOTH_07, diagram.getTooth(7));
		content_values.put(DIAGRAM_TOOTH_08, diagram.getTooth(8));
		content_values.put(DIAGRAM_TOOTH_09, diagram.getTooth(9));
		content_values.put(DIAGRAM_TOOTH_10, diagram.getTooth(10));
		content_values.put(DIAGRAM_TOOTH_11, diagram.getTooth(11));
		content_values.put(DIAGRAM_TOOTH_12, diagram.getTooth(12));
		content_values.put(DIAGRAM_TOOTH_13, diagram.getTooth(13));
		content_values.put(DIAGRAM_TOOTH_14, diagram.getTooth(14));
		content_values.put(DIAGRAM_TOOTH_15, diagram.getTooth(15));
		content_values.put(DIAGRAM_TOOTH_16, diagram.getTooth(16));
		content_values.put(DIAGRAM_TOOTH_17, diagram.getTooth(17));
		content_values.put(DIAGRAM_TOOTH_18, diagram.getTooth(18));
		content_values.put(DIAGRAM_TOOTH_19, diagram.getTooth(19));
		content_values.put(DIAGRAM_TOOTH_20, diagram.getTooth(20));
		content_values.put(DIAGRAM_TOOTH_21, diagram.getTooth(21));
		content_values.put(DIAGRAM_TOOTH_22, diagram.getTooth(22));
		content_values.put(DIAGRAM_TOOTH_23, diagram.getTooth(23));
		content_values.put(DIAGRAM_TOOTH_24, diagram.getTooth(24));
		content_values.put(DIAGRAM_TOOTH_25, diagram.getTooth(25));
		content_values.put(DIAGRAM_TOOTH_26, diagram.getTooth(26));
		content_values.put(DIAGRAM_TOOTH_27, diagram.getTooth(27));
		content_values.put(DIAGRAM_TOOTH_28, diagram.getTooth(28));
		content_values.put(DIAGRAM_TOOTH_29, diagram.getTooth(29));
		content_values.put(DIAGRAM_TOOTH_30, diagram.getTooth(30));
		content_values.put(DIAGRAM_TOOTH_31, diagram.getTooth(31));
		content_values.put(DIAGRAM_TOOTH_32, diagram.getTooth(32));
		content_values.put(DIAGRAM_TOOTH_33, diagram.getTooth(33));
		content_values.put(DIAGRAM_TOOTH_34, diagram.getTooth(34));
		content_values.put(DIAGRAM_TOOTH_35, diagram.getTooth(35));
		content_values.put(DIAGRAM_TOOTH_36, diagram.getTooth(36));
		content_values.put(DIAGRAM_TOOTH_37, diagram.getTooth(37));
		content_values.put(DIAGRAM_TOOTH_38, diagram.getTooth(38));
		content_values.put(DIAGRAM_TOOTH_39, diagram.getTooth(39));
		content_values.put(DIAGRAM_TOOTH_40, diagram.getTooth(40));
		content_values.put(DIAGRAM_TOOTH_41, diagram.getTooth(41));
		content_values.put(DIAGRAM_TOOTH_42, diagram.getTooth(42));
		content_values.put(DIAGRAM_TOOTH_43, diagram.getTooth(43));
		content_values.put(DIAGRAM_TOOTH_44, diagram.getTooth(44));
		content_values.put(DIAGRAM_TOOTH_45, diagram.getTooth(45));
		content_values.put(DIAGRAM_TOOTH_46, diagram.getTooth(46));
		content_values.put(DIAGRAM_TOOTH_47, diagram.getTooth(47));
		content_values.put(DIAGRAM_TOOTH_48, diagram.getTooth(48));
		content_values.put(DIAGRAM_TOOTH_49, diagram.getTooth(49));
		content_values.put(DIAGRAM_TOOTH_50, diagram.getTooth(50));
		content_values.put(DIAGRAM_TOOTH_51, diagram.getTooth(51));
		content_values.put(DIAGRAM_TOOTH_52, diagram.getTooth(52));
		
		// Insert row if no ID, update row otherwise
		if (diagram.getId() > 0) {
			// The patient ID and date are rewritten on update too, so saving a diagram with
			// another patient ID moves it to that patient.
			database.update(TABLE_DIAGRAM, content_values, DIAGRAM_ID + "=?", new String[] { String.valueOf(diagram.getId()) });
			affected_recorded_id = diagram.getId();
		}
		else {
			affected_recorded_id = database.insert(TABLE_DIAGRAM, null, content_values);
		}
		
		return affected_recorded_id;
	}
	
	// Delete diagram record given an ID
	public void deleteDiagram(long diagram_id) {
		// Only the diagram row is removed here; treatments whose diagram_id names it are not
		// touched by this method.
		if (diagram_id > 0) {
			SQLiteDatabase database = this.getWritableDatabase();		
			
			// Delete record
			database.delete(TABLE_DIAGRAM, DIAGRAM_ID + "=?", new String[] { String.valueOf(diagram_id) });
		}
	}
	
	// Retrieve the diagram of a patient, creating it when the patient has none yet
	public Diagram getOrCreateDiagram(long patient_id) {
		// Returns null when patient_id is not positive and no row matches, or when the insert
		// fails.
		Diagram diagram = null;
		// Holds the diagram ID found or created; 0 means none found yet.
		int affected_recorded_id = 0;
		
		// SQLite query
		SQLiteDatabase database = this.getReadableDatabase();
		// Only the ID is read here; the full row is loaded once, by getDiagram, at the end.
		String select_query = "SELECT " + DIAGRAM_ID + " FROM " + TABLE_DIAGRAM + " WHERE " + DIAGRAM_PATIENT_ID + "=" + patient_id;
		Cursor cursor = database.rawQuery(select_query, null);
		if (cursor != null) {			
			
			// With several diagrams for the same patient, the first row returned is used.
			if (cursor.moveToFirst())
				affected_recorded_id = cursor.getInt(0);
			cursor.close();
		}
		
		// A new diagram is inserted only when none exists and the patient ID is positive, so a
		// call with 0 never writes a row.
		if (affected_recorded_id == 0 && patient_id > 0) {
			// The creation time is taken from DateUtils and stored as the diagram's date.
			String curr_datetime = DateUtils.getCurrentDateTime();
			// The dental diagram is created only for a valid patient ID
			diagram = new Diagram();			
			diagram.setPatientId((int)patient_id);
			diagram.setDate(curr_datetime);
			
			// saveDiagram returns the new rowid, or -1 if the insert fails; -1 fails the check
			// below, so null is returned in that case.
			affected_recorded_id = (int) this.saveDiagram(diagram);
		}
		
		// The diagram is always read back from the table, even right after creating it. Example:
		// patient 7 has no diagram, the insert returns 12, and getDiagram(12) returns the stored
		// row, so the caller receives exactly what was saved.
		if (affected_recorded_id > 0)
			diagram = this.getDiagram(affected_recorded_id);
		
		return diagram;
	}
	
	/**
	 * Returns null when no diagram has this ID.
	 */
	public Diagram getDiagram(long diagram_id) {
		Diagram diagram = null;
		
		// SQLite query
		SQLiteDatabase database = this.getReadableDatabase();
		String select_query = "SELECT * FROM " + TABLE_DIAGRAM + " WHERE " + DIAGRAM_ID + "=" + diagram_id;
		Cursor cursor = database.rawQuery(select_query, null);
		if (cursor != null) {			
			
			if (cursor.moveToFirst()) {
				diagram = new Diagram();
				diagram.setId(cursor.getInt(cursor.getColumnIndex(DIAGRAM_ID)));
				diagram.setPatientId(cursor.getInt(cursor.getColumnIndex(DIAGRAM_PATIENT_ID)));
				diagram.setDate(cursor.getString(cursor.getColumnIndex(DIAGRAM_DATE)));
				// Column tooth_01 is loaded into tooth 1, and so on up to tooth_52 into tooth 52,
				// mirroring saveDiagram.
				diagram.setTooth(1, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_01)));
				diagram.setTooth(2, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_02)));
				diagram.setTooth(3, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_03)));
				diagram.setTooth(4, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_04)));
				diagram.setTooth(5, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_05)));
				diagram.setTooth(6, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_06)));
				diagram.setTooth(7, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_07)));
				diagram.setTooth(8, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_08)));
				diagram.setTooth(9, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_09)));
				diagram.setTooth(10, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_10)));
				diagram.setTooth(11, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_11)));
				diagram.setTooth(12, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_12)));
				diagram.setTooth(13, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_13)));
				diagram.setTooth(14, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_14)));
				diagram.setTooth(15, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_15)));
				diagram.setTooth(16, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_16)));
				diagram.setTooth(17, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_17)));
				diagram.setTooth(18, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_18)));
				diagram.setTooth(19, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_19)));
				diagram.setTooth(20, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_20)));
				diagram.setTooth(21, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_21)));
				diagram.setTooth(22, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_22)));
				diagram.setTooth(23, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_23)));
				diagram.setTooth(24, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_24)));
				diagram.setTooth(25, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_25)));
				diagram.setTooth(26, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_26)));
				diagram.setTooth(27, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_27)));
				diagram.setTooth(28, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_28)));
				diagram.setTooth(29, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_29)));
				diagram.setTooth(30, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_30)));
				diagram.setTooth(31, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_31)));
				diagram.setTooth(32, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_32)));
				diagram.setTooth(33, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_33)));
				diagram.setTooth(34, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_34)));
				diagram.setTooth(35, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_35)));
				diagram.setTooth(36, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_36)));
				diagram.setTooth(37, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_37)));
				diagram.setTooth(38, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_38)));
				diagram.setTooth(39, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_39)));
				diagram.setTooth(40, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_40)));
				diagram.setTooth(41, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_41)));
				diagram.setTooth(42, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_42)));
				diagram.setTooth(43, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_43)));
				diagram.setTooth(44, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_44)));
				diagram.setTooth(45, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_45)));
				diagram.setTooth(46, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_46)));
				diagram.setTooth(47, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_47)));
				diagram.setTooth(48, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_48)));
				diagram.setTooth(49, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_49)));
				diagram.setTooth(50, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_50)));
				diagram.setTooth(51, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_51)));
				diagram.setTooth(52, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_52)));
			}
			cursor.close();
		}
		return diagram;
	}
	
	// Retrieve list of all diagrams from the database
	public List<Diagram> getAllDiagrams() {
		// Each row is read with the same column-to-tooth mapping as getDiagram; an empty table
		// gives an empty list.
		List<Diagram> diagram_list = new ArrayList<Diagram>();
		
		// SQLite query
		SQLiteDatabase database = this.getReadableDatabase();
		String select_query = "SELECT * FROM " + TABLE_DIAGRAM;
		Cursor cursor = database.rawQuery(select_query, null);
		if (cursor != null) {			
			
			if (cursor.moveToFirst()) {
				do {
					Diagram diagram = new Diagram();
					diagram.setId(cursor.getInt(cursor.getColumnIndex(DIAGRAM_ID)));
					diagram.setPatientId(cursor.getInt(cursor.getColumnIndex(DIAGRAM_PATIENT_ID)));
					diagram.setDate(cursor.getString(cursor.getColumnIndex(DIAGRAM_DATE)));
					diagram.setTooth(1, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_01)));
					diagram.setTooth(2, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_02)));
					diagram.setTooth(3, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_03)));
					diagram.setTooth(4, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_04)));
					diagram.setTooth(5, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_05)));
					diagram.setTooth(6, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_06)));
					diagram.setTooth(7, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_07)));
					diagram.setTooth(8, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_08)));
					diagram.setTooth(9, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_09)));
					diagram.setTooth(10, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_10)));
					diagram.setTooth(11, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_11)));
					diagram.setTooth(12, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_12)));
					diagram.setTooth(13, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_13)));
					diagram.setTooth(14, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_14)));
					diagram.setTooth(15, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_15)));
					diagram.setTooth(16, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_16)));
					diagram.setTooth(17, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_17)));
					diagram.setTooth(18, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_18)));
					diagram.setTooth(19, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_19)));
					diagram.setTooth(20, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_20)));
					diagram.setTooth(21, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_21)));
					diagram.setTooth(22, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_22)));
					diagram.setTooth(23, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_23)));
					diagram.setTooth(24, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_24)));
					diagram.setTooth(25, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_25)));
					diagram.setTooth(26, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_26)));
					diagram.setTooth(27, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_27)));
					diagram.setTooth(28, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_28)));
					diagram.setTooth(29, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_29)));
					diagram.setTooth(30, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_30)));
					diagram.setTooth(31, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_31)));
					diagram.setTooth(32, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_32)));
					diagram.setTooth(33, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_33)));
					diagram.setTooth(34, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_34)));
					diagram.setTooth(35, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_35)));
					diagram.setTooth(36, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_36)));
					diagram.setTooth(37, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_37)));
					diagram.setTooth(38, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_38)));
					diagram.setTooth(39, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_39)));
					diagram.setTooth(40, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_40)));
					diagram.setTooth(41, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_41)));
					diagram.setTooth(42, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_42)));
					diagram.setTooth(43, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_43)));
					diagram.setTooth(44, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_44)));
					diagram.setTooth(45, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_45)));
					diagram.setTooth(46, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_46)));
					diagram.setTooth(47, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_47)));
					diagram.setTooth(48, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_48)));
					diagram.setTooth(49, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_49)));
					diagram.setTooth(50, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_50)));
					diagram.setTooth(51, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_51)));
					diagram.setTooth(52, cursor.getString(cursor.getColumnIndex(DIAGRAM_TOOTH_52)));
					
					diagram_list.add(diagram);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return diagram_list;
	}
	
	// Converts the list of diagram objects to a list of hashmaps
	public List<Map<String, String>> toDiagramMaps(List<Diagram> diagrams) {
		// Tooth keys are zero-padded to two digits (diagram_tooth_01 to diagram_tooth_52),
		// matching the column names, while getTooth is called with the plain number.
		List<Map<String, String>> list = new ArrayList<Map<String,String>>();
		
		for (Diagram element : diagrams) {
			Map<String, String> map = new HashMap<String, String>();
			
			map.put("diagram_id", String.valueOf(element.getId()));
			map.put("diagram_patient_id", String.valueOf(element.getPatientId()));
			map.put("diagram_date", element.getDate());
			map.put("diagram_tooth_01", element.getTooth(1));
			map.put("diagram_tooth_02", element.getTooth(2));
			map.put("diagram_tooth_03", element.getTooth(3));
			map.put("diagram_tooth_04", element.getTooth(4));
			map.put("diagram_tooth_05", element.getTooth(5));
			map.put("diagram_tooth_06", element.getTooth(6));
			map.put("diagram_tooth_07", element.getTooth(7));
			map.put("diagram_tooth_08", element.getTooth(8));
			map.put("diagram_tooth_09", element.getTooth(9));
			map.put("diagram_tooth_10", element.getTooth(10));
			map.put("diagram_tooth_11", element.getTooth(11));
			map.put("diagram_tooth_12", element.getTooth(12));
			map.put("diagram_tooth_13", element.getTooth(13));
			map.put("diagram_tooth_14", element.getTooth(14));
			map.put("diagram_tooth_15", element.getTooth(15));
			map.put("diagram_tooth_16", element.getTooth(16));
			map.put("diagram_tooth_17", element.getTooth(17));
			map.put("diagram_tooth_18", element.getTooth(18));
			map.put("diagram_tooth_19", element.getTooth(19));
			map.put("diagram_tooth_20", element.getTooth(20));
			map.put("diagram_tooth_21", element.getTooth(21));
			map.put("diagram_tooth_22", element.getTooth(22));
			map.put("diagram_tooth_23", element.getTooth(23));
			map.put("diagram_tooth_24", element.getTooth(24));
			map.put("diagram_tooth_25", element.getTooth(25));
			map.put("diagram_tooth_26", element.getTooth(26));
			map.put("diagram_tooth_27", element.getTooth(27));
			map.put("diagram_tooth_28", element.getTooth(28));
			map.put("diagram_tooth_29", element.getTooth(29));
			map.put("diagram_tooth_30", element.getTooth(30));
			map.put("diagram_tooth_31", element.getTooth(31));
			map.put("diagram_tooth_32", element.getTooth(32));
			map.put("diagram_tooth_33", element.getTooth(33));
			map.put("diagram_tooth_34", element.getTooth(34));
			map.put("diagram_tooth_35", element.getTooth(35));
			map.put("diagram_tooth_36", element.getTooth(36));
			map.put("diagram_tooth_37", element.getTooth(37));
			map.put("diagram_tooth_38", element.getTooth(38));
			map.put("diagram_tooth_39", element.getTooth(39));
			map.put("diagram_tooth_40", element.getTooth(40));
			map.put("diagram_tooth_41", element.getTooth(41));
			map.put("diagram_tooth_42", element.getTooth(42));
			map.put("diagram_tooth_43", element.getTooth(43));
			map.put("diagram_tooth_44", element.getTooth(44));
			map.put("diagram_tooth_45", element.getTooth(45));
			map.put("diagram_tooth_46", element.getTooth(46));
			map.put("diagram_tooth_47", element.getTooth(47));
			map.put("diagram_tooth_48", element.getTooth(48));
			map.put("diagram_tooth_49", element.getTooth(49));
			map.put("diagram_tooth_50", element.getTooth(50));
			map.put("diagram_tooth_51", element.getTooth(51));
			map.put("diagram_tooth_52", element.getTooth(52));
			
			list.add(map);
		}
		return list;
	}
	
	/*****************************************************************************************************************/
	// TREATMENT
	
	// Save treatment. If the treatment ID is equal to zero, insert the treatment, otherwise, it updates the treatment.
	// Return the affected row ID
	public long saveTreatment(Treatment treatment) {
		// Same insert-or-update contract as the other save methods; stored appointment and patient
		// totals are not recalculated here.
		long affected_recorded_id;
		
		// SQLite database manager
		SQLiteDatabase database = this.getWritableDatabase();
		
		// Define content values		
		ContentValues content_values = new ContentValues();
		
		content_values.put(TREATMENT_DIAGRAM_ID, treatment.getDiagramId());
		content_values.put(TREATMENT_TOOTH_ID, treatment.getToothId());
		content_values.put(TREATMENT_TASK_ID, treatment.getTaskId());
		// planned is stored as text exactly as the object holds it.
		content_values.put(TREATMENT_PLANNED, treatment.getPlanned());
		content_values.put(TREATMENT_CHARGE, treatment.getCharge());
		// Only a done value of 1 makes recalculateAppointmentTotals count this treatment's charge.
		content_values.put(TREATMENT_DONE, treatment.getDone());
		// appointment_id links the treatment to the appointment whose charge it feeds; 0 leaves it
		// outside every appointment total.
		content_values.put(TREATMENT_APPOINTMENT_ID, treatment.getAppointmentId());
		content_values.put(TREATMENT_NOTES, treatment.getNotes());
		
		// Insert row if no ID, update row otherwise
		if (treatment.getId() > 0) {
			// Updating can move a treatment to another appointment; both appointments keep their
			// old stored totals until they are recalculated.
			database.update(TABLE_TREATMENT, content_values, TREATMENT_ID + "=?", new String[] { String.valueOf(treatment.getId()) });
			affected_recorded_id = treatment.getId();
		}
		else {
			affected_recorded_id = database.insert(TABLE_TREATMENT, null, content_values);
		}
		
		return affected_recorded_id;
	}
	
	// Delete treatment record given ID
	public void deleteTreatment(long treatment_id) {
		// Only the treatment row is removed; the appointment and patient totals keep the old
		// charge until recalculated.
		if (treatment_id > 0) {
			SQLiteDatabase database = this.getWritableDatabase();
			
			// Delete record
			database.delete(TABLE_TREATMENT, TREATMENT_ID + "=?", new String[] { String.valueOf(treatment_id) });
		}
	}
	
	// Get treatment according to ID
	public Treatment getTreatment(long treatment_id) {
		Treatment treatment = null;
		
		// SQLite query
		SQLiteDatabase database = this.getReadableDatabase();
		// A missing ID yields null; codeName stays unset because this query does not join the task
		// table.
		String select_query = "SELECT * FROM " + TABLE_TREATMENT + " WHERE " + TREATMENT_ID + "=" + treatment_id;
		Cursor cursor = database.rawQuery(select_query, null);
		if (cursor != null) {			
			
			if (cursor.moveToFirst()) {
				treatment = new Treatment();
				treatment.setId(cursor.getInt(cursor.getColumnIndex(TREATMENT_ID)));
				treatment.setDiagramId(cursor.getInt(cursor.getColumnIndex(TREATMENT_DIAGRAM_ID)));
				treatment.setToothId(cursor.getInt(cursor.getColumnIndex(TREATMENT_TOOTH_ID)));
				treatment.setTaskId(cursor.getInt(cursor.getColumnIndex(TREATMENT_TASK_ID)));
				treatment.setPlanned(cursor.getString(cursor.getColumnIndex(TREATMENT_PLANNED)));
				treatment.setCharge(cursor.getDouble(cursor.getColumnIndex(TREATMENT_CHARGE)));
				treatment.setDone(cursor.getInt(cursor.getColumnIndex(TREATMENT_DONE)));
				treatment.setAppointmentId(cursor.getInt(cursor.getColumnIndex(TREATMENT_APPOINTMENT_ID)));
				treatment.setNotes(cursor.getString(cursor.getColumnIndex(TREATMENT_NOTES)));
			}
			cursor.close();
		}		
		return treatment;
	}	
	
	// Retrieve list of all treatments from the database
	public List<Treatment> getAllTreatments() {
		// With appointment ID 0 and no open treatments, the only filter left is the join on task,
		// so every treatment with an existing task row is returned.
		return getTreatmentsByAppointment(0, false);
	}
	// Retrieve treatments of an appointment (all treatments if the appointment ID is zero).
	// If include_open_treatments is set, the treatments not done yet in the diagram of the appointment's patient are included too.
	// Sorted ascending by tooth_id, id
	public List<Treatment> getTreatmentsByAppointment(int appointment_id, boolean include_open_treatments) {
		// Each Treatment in the result also carries codeName, the task's "code : name" label.
		List<Treatment> treatment_list = new ArrayList<Treatment>();
		String where_clause = "";
		
		// The flag takes priority over the plain appointment filter below.
		if (include_open_treatments) {
			// getAppointment returns null for an unknown ID, and getPatientId on it would then
			// throw, so this branch needs an existing appointment.
			Appointment appointment = this.getAppointment(appointment_id);
			// This read may insert a diagram for the patient as a side effect, when the patient
			// had none.
			Diagram diagram = this.getOrCreateDiagram(appointment.getPatientId());
			// Example: appointment 5 whose patient has diagram 9 gives " AND (tr.appointment_id=5
			// OR (tr.done=0 AND tr.diagram_id=9)) ", which lists the treatments booked on this
			// appointment plus every open treatment in that patient's diagram.
			where_clause = " AND (tr." + TREATMENT_APPOINTMENT_ID + "=" + String.valueOf(appointment_id) + " OR (tr." + TREATMENT_DONE + "=0 AND tr." + TREATMENT_DIAGRAM_ID + "=" + diagram.getId() + ")) ";
		}
		else if (appointment_id > 0) {
			// Only reached when the flag is false; an appointment ID of 0 adds no filter at all.
			where_clause = " AND tr." + TREATMENT_APPOINTMENT_ID + " = " + String.valueOf(appointment_id);
		}
		
		// SQLite query
		SQLiteDatabase database = this.getReadableDatabase();
		// The comma join with the task table is an inner join, so a treatment whose task_id has no
		// task row is left out of this list and therefore out of appointment totals. Each clause
		// above starts with AND because the join condition already opens the WHERE; rows come
		// sorted by tooth, then by treatment ID.
		String select_query = "SELECT tr.*, (ta." + TASK_CODE + " || ' : ' || ta." + TASK_NAME + ") as aux_code_name" + 
							  " FROM " + TABLE_TREATMENT + " tr, " + TABLE_TASK + " ta  WHERE tr." + TREATMENT_TASK_ID + " = ta." + TASK_ID + where_clause + " ORDER BY tr." + TREATMENT_TOOTH_ID + ", tr." + TREATMENT_ID + " ASC";
		Cursor cursor = database.rawQuery(select_query, null);
		if (cursor != null) {			
			
			if (cursor.moveToFirst()) {
				do {
					Treatment treatment = new Treatment();
					// tr.* returns only treatment columns under their bare names, so id and notes
					// here are the treatment's, not the task's.
					treatment.setId(cursor.getInt(cursor.getColumnIndex(TREATMENT_ID)));
					treatment.setDiagramId(cursor.getInt(cursor.getColumnIndex(TREATMENT_DIAGRAM_ID)));
					treatment.setToothId(cursor.getInt(cursor.getColumnIndex(TREATMENT_TOOTH_ID)));
					treatment.setTaskId(cursor.getInt(cursor.getColumnIndex(TREATMENT_TASK_ID)));
					treatment.setPlanned(cursor.getString(cursor.getColumnIndex(TREATMENT_PLANNED)));
					treatment.setCharge(cursor.getDouble(cursor.getColumnIndex(TREATMENT_CHARGE)));
					treatment.setDone(cursor.getInt(cursor.getColumnIndex(TREATMENT_DONE)));
					treatment.setAppointmentId(cursor.getInt(cursor.getColumnIndex(TREATMENT_APPOINTMENT_ID)));
					treatment.setNotes(cursor.getString(cursor.getColumnIndex(TREATMENT_NOTES)));
					// aux_code_name is not a table column; it fills the transient codeName field,
					// which the single-row getTreatment never sets.
					treatment.codeName = cursor.getString(cursor.getColumnIndex("aux_code_name"));
					
					treatment_list.add(treatment);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return treatment_list;
	}
		
	/**
	 * Tooth 0 means any tooth.
	 */
	public List<Treatment> getTreatmentsByDiagram(int diagram_id) {
		return this.getTreatmentsByDiagramAndTooth(diagram_id, 0);
	}
	
	/**
	 * Both filters are optional; diagram 0 with tooth 0 lists every treatment that has a task row.
	 */
	public List<Treatment> getTreatmentsByDiagramAndTooth(int diagram_id, int tooth_id) {
		List<Treatment> treatment_list = new ArrayList<Treatment>();
		String where_clause = "";
		
		if (diagram_id > 0) {
			// Example: diagram 9 and tooth 14 build " AND tr.diagram_id = 9 AND tr.tooth_id = 14".
			where_clause = " AND tr." + TREATMENT_DIAGRAM_ID + " = " + String.valueOf(diagram_id);
		}
		if (tooth_id > 0) {
			// Appended with += so it follows the diagram filter when there is one; starting with
			// AND works either way because the join condition opens the WHERE.
			where_clause += " AND tr." + TREATMENT_TOOTH_ID + " = " + String.valueOf(tooth_id);
		}
		
		// SQLite query
		SQLiteDatabase database = this.getReadableDatabase();
		// Same join, projection and ordering as getTreatmentsByAppointment, so the two lists can
		// be mapped by the same readers.
		String select_query = "SELECT tr.*, (ta." + TASK_CODE + " || ' : ' || ta." + TASK_NAME + ") as aux_code_name" + 
							  "  FROM " + TABLE_TREATMENT + " tr, " + TABLE_TASK + " ta  WHERE tr." + TREATMENT_TASK_ID + " = ta." + TASK_ID + where_clause + " ORDER BY tr." + TREATMENT_TOOTH_ID + ", tr." + TREATMENT_ID + " ASC";
		Cursor cursor = database.rawQuery(select_query, null);
		if (cursor != null) {			
			
			if (cursor.moveToFirst()) {
				do {
					Treatment treatment = new Treatment();
					treatment.setId(cursor.getInt(cursor.getColumnIndex(TREATMENT_ID)));
					treatment.setDiagramId(cursor.getInt(cursor.getColumnIndex(TREATMENT_DIAGRAM_ID)));
					treatment.setToothId(cursor.getInt(cursor.getColumnIndex(TREATMENT_TOOTH_ID)));
					treatment.setTaskId(cursor.getInt(cursor.getColumnIndex(TREATMENT_TASK_ID)));
					treatment.setPlanned(cursor.getString(cursor.getColumnIndex(TREATMENT_PLANNED)));
					treatment.setCharge(cursor.getDouble(cursor.getColumnIndex(TREATMENT_CHARGE)));
					treatment.setDone(cursor.getInt(cursor.getColumnIndex(TREATMENT_DONE)));
					treatment.setAppointmentId(cursor.getInt(cursor.getColumnIndex(TREATMENT_APPOINTMENT_ID)));
					treatment.setNotes(cursor.getString(cursor.getColumnIndex(TREATMENT_NOTES)));
					treatment.codeName = cursor.getString(cursor.getColumnIndex("aux_code_name"));
					
					treatment_list.add(treatment);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return treatment_list;
	}
	
	// Converts the list of treatments objects to a list of hashmaps
	public List<Map<String, String>> toTreatmentMaps(List<Treatment> treatments) {
		// codeName is only filled by the list queries, so treatments loaded through getTreatment
		// map to a null treatment_aux_code_name.
		List<Map<String, String>> list = new ArrayList<Map<String,String>>();
		
		for (Treatment element : treatments) {
			Map<String, String> map = new HashMap<String, String>();
			
			map.put("treatment_id", String.valueOf(element.getId()));
			map.put("treatment_diagram_id", String.valueOf(element.getDiagramId()));
			map.put("treatment_tooth_id", String.valueOf(element.getToothId()));
			map.put("treatment_task_id", String.valueOf(element.getTaskId()));
			map.put("treatment_planned", element.getPlanned());
			// charge and done are formatted with String.valueOf, so a charge of 40 becomes "40.0"
			// and done becomes "0" or "1".
			map.put("treatment_charge", String.valueOf(element.getCharge()));
			map.put("treatment_done", String.valueOf(element.getDone()));
			map.put("treatment_appointment_id", String.valueOf(element.getAppointmentId()));
			map.put("treatment_notes", element.getNotes());			
			map.put("treatment_aux_code_name", element.codeName);
			
			list.add(map);
		}
		return list;
	}
	
	/*****************************************************************************************************************/
	// PATIENT
	
	// Save patient. If the patient ID is equal to zero, insert the patient, otherwise, it updates the patient.
	// Return the affected row ID
	public long savePatient(Patient patient) {
		// Same insert-or-update contract as the other save methods.
		long affected_recorded_id;
		
		// SQLite database manager
		SQLiteDatabase database = this.getWritableDatabase();
		
		// Define content values		
		ContentValues content_values = new ContentValues();
		content_values.put(PATIENT_PID, patient.getPid());
		content_values.put(PATIENT_SSN, patient.getSsn());
		content_values.put(PATIENT_NAME, patient.getName());
		content_values.put(PATIENT_BIRTHDAY, patient.getBirthday());
		content_values.put(PATIENT_AGE, patient.getAge());
		content_values.put(PATIENT_GENDER_ID, patient.getGenderId());
		content_values.put(PATIENT_MARITAL_STATUS_ID, patient.getMaritalStatusId());
		content_values.put(PATIENT_ADDRESS, patient.getAddress());
		content_values.put(PATIENT_EMAIL, patient.getEmail());
		content_values.put(PATIENT_CELL_PHONE, patient.getCellPhone());
		content_values.put(PATIENT_HOME_PHONE, patient.getHomePhone());
		content_values.put(PATIENT_WORK_PHONE, patient.getWorkPhone());
		content_values.put(PATIENT_EMERGENCY_CONTACT, patient.getEmergencyContact());
		content_values.put(PATIENT_EMERGENCY_PHONE, patient.getEmergencyPhone());
		content_values.put(PATIENT_NOTES, patient.getNotes());
		// The three totals are written exactly as the object holds them; recalculatePatientTotals
		// loads the patient just before setting them, so the other columns it saves are current.
		content_values.put(PATIENT_CHARGE, patient.getCharge());
		content_values.put(PATIENT_CREDIT, patient.getCredit());
		content_values.put(PATIENT_BALANCE, patient.getBalance());		
		
		// Insert row if no ID, update row otherwise
		if (patient.getId() > 0) {
			database.update(TABLE_PATIENT, content_values, PATIENT_ID + "=?", new String[] { String.valueOf(patient.getId()) });
			affected_recorded_id = patient.getId();
		}
		else {
			affected_recorded_id = database.insert(TABLE_PATIENT, null, content_values);
		}
		
		return affected_recorded_id;
	}

	// Delete patient record given an ID including related records: 
	//		Appointments, payments, images, diagrams, treatments, medical_history
	public void deletePatient(long patient_id) {
		// Removes, in order, the patient's appointments with their payments, images, medical
		// histories, the treatments of the diagram, all diagrams, and finally the patient row.
		if (patient_id > 0) {
			SQLiteDatabase database = this.getWritableDatabase();			
			
			// Delete related records
			// 1. Appointments
			List<Appointment> appointment_list = this.searchAppointments("", 0, 0, (int) patient_id, 0);
			// The appointment list comes from searchAppointments filtered by this patient; it
			// joins the patient and specialist tables, so only appointments with a matching
			// specialist row are found and removed here.
			for (Appointment element : appointment_list) {
				// deleteAppointment also deletes each appointment's payments before the
				// appointment row.
				this.deleteAppointment(element.getId());
			}
			// 2. Patient images
			database.delete(TABLE_PATIENT_IMAGE, PATIENT_IMAGE_PATIENT_ID + "=?", new String[] { String.valueOf(patient_id) });
			// 3. Medical history records
			database.delete(TABLE_MEDICAL_HISTORY, MEDICAL_HISTORY_PATIENT_ID + "=?", new String[] { String.valueOf(patient_id) });
			// 4. Diagrams
			Diagram diagram = this.getOrCreateDiagram(patient_id);
			// getOrCreateDiagram is used to learn the diagram ID; if the patient had none it
			// inserts one, which the delete below removes again. Only this one diagram's
			// treatments are deleted by diagram_id.
			if (diagram != null) {				
				// 4.1 Treatments
				database.delete(TABLE_TREATMENT, TREATMENT_DIAGRAM_ID + "=?", new String[] { String.valueOf(diagram.getId()) });
			}
			// Deleting by patient_id removes every diagram of the patient, including one just
			// created above.
			database.delete(TABLE_DIAGRAM, DIAGRAM_PATIENT_ID + "=?", new String[] { String.valueOf(patient_id) });
			
			// Delete record
			database.delete(TABLE_PATIENT, PATIENT_ID + "=?", new String[] { String.valueOf(patient_id) });
		}
	}

	// Retrieve patient object given its ID
	public Patient getPatient(long patient_id) {
		// Returns null when no patient has this ID.
		Patient patient = null;
		
		// SQLite query
		SQLiteDatabase database = this.getReadableDatabase();
		String select_query = "SELECT * FROM " + TABLE_PATIENT + " WHERE " + PATIENT_ID + "=" + patient_id;
		Cursor cursor = database.rawQuery(select_query, null);
		if (cursor != null) {			
			
			if (cursor.moveToFirst()) {
				patient = new Patient();
				patient.setId(cursor.getInt(cursor.getColumnIndex(PATIENT_ID)));
				patient.setPid(cursor.getString(cursor.getColumnIndex(PATIENT_PID)));
				patient.setSsn(cursor.getString(cursor.getColumnIndex(PATIENT_SSN)));
				patient.setName(cursor.getString(cursor.getColumnIndex(PATIENT_NAME)));
				patient.setBirthday(cursor.getString(cursor.getColumnIndex(PATIENT_BIRTHDAY)));
				patient.setAge(cursor.getInt(cursor.getColumnIndex(PATIENT_AGE)));
				patient.setGenderId(cursor.getInt(cursor.getColumnIndex(PATIENT_GENDER_ID)));
				patient.setMaritalStatusId(cursor.getInt(cursor.getColumnIndex(PATIENT_MARITAL_STATUS_ID)));
				patient.setAddress(cursor.getString(cursor.getColumnIndex(PATIENT_ADDRESS)));
				patient.setEmail(cursor.getString(cursor.getColumnIndex(PATIENT_EMAIL)));
				patient.setCellPhone(cursor.getString(cursor.getColumnIndex(PATIENT_CELL_PHONE)));
				patient.setHomePhone(cursor.getString(cursor.getColumnIndex(PATIENT_HOME_PHONE)));
				patient.setWorkPhone(cursor.getString(cursor.getColumnIndex(PATIENT_WORK_PHONE)));
				patient.setEmergencyContact(cursor.getString(cursor.getColumnIndex(PATIENT_EMERGENCY_CONTACT)));
				patient.setEmergencyPhone(cursor.getString(cursor.getColumnIndex(PATIENT_EMERGENCY_PHONE)));
				patient.setNotes(cursor.getString(cursor.getColumnIndex(PATIENT_NOTES)));
				// The totals are read as stored; they reflect the last recalculation, not the
				// current treatments and payments.
				patient.setCharge(cursor.getDouble(cursor.getColumnIndex(PATIENT_CHARGE)));
				patient.setCredit(cursor.getDouble(cursor.getColumnIndex(PATIENT_CREDIT)));
				patient.setBalance(cursor.getDouble(cursor.getColumnIndex(PATIENT_BALANCE)));
			}
			cursor.close();
		}		
		return patient;
	}
	
	// Refreshes the totals for all patients: total charge, total credit, and balance
	public void refreshAllPatients() {
		// Each patient triggers a recalculation of all of its appointments: per patient one
		// lookup, one appointment query and one save, plus per appointment one lookup, a treatment
		// query, a payment query and one save.
		List<Patient> patient_list = this.getAllPatients();
		
		for (Patient element : patient_list) {
			this.refreshPatient(element.getId());
		}
	}
	
	// Retrieve list of patients from the database
	public List<Patient> getAllPatients() {
		// Order 1 lists patients by ID descending, so the most recently inserted come first.
		return searchPatients("", 1);
	}
			
	// Retrieve list of patients from the database given search criteria:
	//		1.- patient's name
	//		2.- patient's pid (patient ID)
	//		3.- patient's ssn (social secure number)
	public List<Patient> searchPatients(String search_string, int order_id) {
		List<Patient> patient_list = new ArrayList<Patient>();
		
		// trim is called on the argument, so a null search string throws; "" means no filter.
		search_string = search_string.trim();
		String where_clause = "";
		String[] selection_args = null;
				
		// search_string is already trimmed, so the second trim changes nothing.
		if (search_string.trim().length() > 0) {			
			// The three ORs are the only condition in the WHERE, so they need no parentheses.
			where_clause = " WHERE name like ? OR pid like ? OR ssn like ?";
			String like_pattern = "%" + search_string + "%";
			// One pattern bound three times: searching "ana" becomes "%ana%" and matches any
			// patient whose name, pid or ssn contains it, ignoring ASCII case.
			selection_args = new String[] { like_pattern, like_pattern, like_pattern };
		}
		
		String order_clause = "";
		// order_id 0 sorts by ID ascending, 1 by ID descending, 2 by name ascending, and any other
		// value by name descending.
		switch (order_id) {
		case 0:
			order_clause = " ORDER BY " + PATIENT_ID + " ASC";
			break;
		case 1:
			order_clause = " ORDER BY " + PATIENT_ID + " DESC";
			break;
		case 2:
			order_clause = " ORDER BY " + PATIENT_NAME + " ASC";
			break;
		default:
			order_clause = " ORDER BY " + PATIENT_NAME + " DESC";
			break;	
		}
		
		// SQLite query
		SQLiteDatabase database = this.getReadableDatabase();
		String select_query = "SELECT * FROM " + TABLE_PATIENT + where_clause + order_clause;
		Cursor cursor = database.rawQuery(select_query, selection_args);
		if (cursor != null) {			
			
			if (cursor.moveToFirst()) {
				do {
					Patient patient = new Patient();
					patient.setId(cursor.getInt(cursor.getColumnIndex(PATIENT_ID)));
					patient.setPid(cursor.getString(cursor.getColumnIndex(PATIENT_PID)));
					patient.setSsn(cursor.getString(cursor.getColumnIndex(PATIENT_SSN)));
					patient.setName(cursor.getString(cursor.getColumnIndex(PATIENT_NAME)));
					patient.setBirthday(cursor.getString(cursor.getColumnIndex(PATIENT_BIRTHDAY)));
					patient.setAge(cursor.getInt(cursor.getColumnIndex(PATIENT_AGE)));
					patient.setGenderId(cursor.getInt(cursor.getColumnIndex(PATIENT_GENDER_ID)));
					patient.setMaritalStatusId(cursor.getInt(cursor.getColumnIndex(PATIENT_MARITAL_STATUS_ID)));
					patient.setAddress(cursor.getString(cursor.getColumnIndex(PATIENT_ADDRESS)));
					patient.setEmail(cursor.getString(cursor.getColumnIndex(PATIENT_EMAIL)));
					patient.setCellPhone(cursor.getString(cursor.getColumnIndex(PATIENT_CELL_PHONE)));
					patient.setHomePhone(cursor.getString(cursor.getColumnIndex(PATIENT_HOME_PHONE)));
					patient.setWorkPhone(cursor.getString(cursor.getColumnIndex(PATIENT_WORK_PHONE)));
					patient.setEmergencyContact(cursor.getString(cursor.getColumnIndex(PATIENT_EMERGENCY_CONTACT)));
					patient.setEmergencyPhone(cursor.getString(cursor.getColumnIndex(PATIENT_EMERGENCY_PHONE)));
					patient.setNotes(cursor.getString(cursor.getColumnIndex(PATIENT_NOTES)));
					patient.setCharge(cursor.getDouble(cursor.getColumnIndex(PATIENT_CHARGE)));
					patient.setCredit(cursor.getDouble(cursor.getColumnIndex(PATIENT_CREDIT)));
					patient.setBalance(cursor.getDouble(cursor.getColumnIndex(PATIENT_BALANCE)));					
					
					patient_list.add(patient);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return patient_list;
	}

	// Updates the totals of a patient from the totals of the patient's appointments.
	// If appointment_id is zero, every appointment of the patient is recalculated first;
	// otherwise only the given appointment is recalculated.
	public Patient recalculatePatientTotals(int patient_id, int appointment_id) {
		// Returns an empty Patient when patient_id is not positive and null when no such patient
		// exists, so callers must handle both.
		Patient patient = new Patient();
		
		if (patient_id > 0) {
			patient = this.getPatient(patient_id);
			
			// Totals are only written for a patient that was actually found.
			if (patient != null && patient.getId() > 0) {
				double total_charge = 0.0;
				double total_credit = 0.0;
				
				// The list comes through the join with the patient and specialist tables, so only
				// appointments with a matching specialist row contribute to the totals.
				List<Appointment> appointments = this.getAppointmentsByPatient(patient_id);
				for (Appointment element : appointments) {
					// appointment_id 0 recalculates every appointment first; a positive ID
					// recalculates only that one and takes the other appointments' stored charge
					// and credit as they are.
					if (appointment_id == 0 || appointment_id == element.getId()) {
						// The returned appointment replaces the loop variable only for reading
						// charge and credit; it has no patient or specialist name because
						// getAppointment does not fill those.
						element = this.recalculateAppointmentTotals(element.getId());
					}
					total_charge += element.getCharge();
					total_credit += element.getCredit();
				}
				patient.setCharge(total_charge);
				patient.setCredit(total_credit);
				// Example: appointments with charge 100 and credit 80 and with charge 50 and
				// credit 0 give charge 150, credit 80 and balance 150 - 80 = 70.
				patient.setBalance(total_charge - total_credit);
				// The patient loaded above has a positive ID, so savePatient updates the existing
				// row rather than inserting.
				this.savePatient(patient);
			}
		}
		
		return patient;
	}
	
	public Patient refreshPatient(int patient_id) {
		// Passing 0 makes recalculatePatientTotals recalculate every appointment of the patient
		// before summing.
		return this.recalculatePatientTotals(patient_id, 0);
	}
	
	// Converts the list of patient objects to a list of hashmaps
	public List<Map<String, String>> toPatientMaps(List<Patient> patients) {
		List<Map<String, String>> list = new ArrayList<Map<String,String>>();
		
		for (Patient element : patients) {
			Map<String, String> map = new HashMap<String, String>();
			
			map.put("patient_id", String.valueOf(element.getId()));
			map.put("patient_pid", element.getPid());
			map.put("patient_ssn", element.getSsn());
			map.put("patient_name", element.getName());
			map.put("patient_birthday", element.getBirthday());
			map.put("patient_age", String.valueOf(element.getAge()));
			map.put("patient_gender_id", String.valueOf(element.getGenderId()));
			map.put("patient_marital_status_id", String.valueOf(element.getMaritalStatusId()));
			map.put("patient_address", element.getAddress());
			map.put("patient_email", element.getEmail());
			map.put("patient_cell_phone", element.getCellPhone());			
			map.put("patient_home_phone", element.getHomePhone());
			map.put("patient_work_phone", element.getWorkPhone());
			map.put("patient_emergency_contact", element.getEmergencyContact());
			map.put("patient_emergency_phone", element.getEmergencyPhone());
			map.put("patient_notes", element.getNotes());
			// Totals are formatted with String.valueOf, so a balance of 70 becomes "70.0".
			map.put("patient_charge", String.valueOf(element.getCharge()));
			map.put("patient_credit", String.valueOf(element.getCredit()));
			map.put("patient_balance", String.valueOf(element.getBalance()));
			
			list.add(map);
		}
		return list;
	}

	// Get query for searching for a patient
	public String getPatientQuery() {
		// Returns SQL text with the ID and name ordered by name, for callers to run themselves.
		String query = "SELECT " + PATIENT_ID + ", " + PATIENT_NAME + " FROM " + TABLE_PATIENT + " ORDER BY " + PATIENT_NAME;
		return query;
	}
	
	/*****************************************************************************************************************/
	// APPOINTMENT
	
	// Save appointment. If the appointment ID is equal to zero, insert the appointment, otherwise, it updates the appointment.
	// Return the affected row ID
	public long saveAppointment(Appointment appointment) {
		// Same insert-or-update contract as the other save methods; patient totals are not touched
		// here.
		long affected_recorded_id;
		
		// SQLite database manager
		SQLiteDatabase database = this.getWritableDatabase();
		
		// Define content values		
		ContentValues content_values = new ContentValues();
		content_values.put(APPOINTMENT_PATIENT_ID, appointment.getPatientId());
		content_values.put(APPOINTMENT_SPECIALIST_ID, appointment.getSpecialistId());
		content_values.put(APPOINTMENT_CLINIC_ID, appointment.getClinicId());
		content_values.put(APPOINTMENT_DATE_TIME, appointment.getDateTime());
		// charge and credit are written as the object holds them; recalculateAppointmentTotals
		// overwrites them with sums when it runs.
		content_values.put(APPOINTMENT_CHARGE, appointment.getCharge());
		content_values.put(APPOINTMENT_CREDIT, appointment.getCredit());
		content_values.put(APPOINTMENT_NOTES, appointment.getNotes());
		
		// Insert row if no ID, update row otherwise
		if (appointment.getId() > 0) {
			database.update(TABLE_APPOINTMENT, content_values, APPOINTMENT_ID + "=?", new String[] { String.valueOf(appointment.getId()) });
			affected_recorded_id = appointment.getId();
		}
		else {
			affected_recorded_id = database.insert(TABLE_APPOINTMENT, null, content_values);
		}
		
		return affected_recorded_id;
	}

	// Delete appointment record given an ID, including all payments related to the appointment.
	public void deleteAppointment(long appointment_id) {
		// Payments are deleted first, then the appointment row. Treatments that name this
		// appointment keep their appointment_id, and the patient's stored totals stay as they were
		// until recalculatePatientTotals or refreshPatient runs.
		if (appointment_id > 0) {
			SQLiteDatabase database = this.getWritableDatabase();			

			// Delete related records
			// 1. Payments
			List<Payment> payment_list = this.getPaymentsByAppointment((int) appointment_id);
			// The payment list is read by appointment ID, so a positive ID never falls into the
			// all-payments case of getPaymentsByAppointment.
			for (Payment element : payment_list) {
				this.deletePayment(element.getId());
			}
			
			// Delete record
			database.delete(TABLE_APPOINTMENT, APPOINTMENT_ID + "=?", new String[] { String.valueOf(appointment_id) });
		}
	}

	// Retrieve list of all appointments from the database
	public List<Appointment> getAllAppointments() {
		// All filters empty or 0 and order 1, so every joinable appointment comes back, latest
		// date_time first.
		return searchAppointments("", 0, 0, 0, 1);
	}
	
	// Retrieve list of appointments from the database that could be filtered by patient's name, clinic, specialist and patient. 
	// In addition, the list could be retrieved for a given sort order.
	public List<Appointment> searchAppointments(String patient_name, int clinic_id, int specialist_id, int patient_id, int order_id) {
		// Each filter is optional: an empty name and zero IDs turn it off.
		List<Appointment> appointment_list = new ArrayList<Appointment>();
		
		String where_clause = "";
		String patient_where_clause = "";
		String clinic_where_clause = "";
		String specialist_where_clause = "";
		String custom_patient_id_where_clause = "";
		String[] selection_args = null;
		
		// trim is called on patient_name below, so a null name throws; "" means no name filter.
		SQLiteDatabase database = this.getReadableDatabase();
		
		// By patient's name
		if (patient_name.trim().length() > 0) {			
			// The name filter matches either the patient's name or pid.
			patient_where_clause = "(p." + PATIENT_NAME + " like ? OR p." + PATIENT_PID + " like ?)";
			// The name is trimmed again here so leading or trailing spaces never end up inside the
			// pattern.
			selection_args = new String[] { "%" + patient_name.trim() + "%", "%" + patient_name.trim() + "%" };
		}
		
		// By clinic (given an ID)
		if (clinic_id > 0) {
			// IDs are ints formatted directly into the SQL text; only the name travels as a bound
			// argument.
			clinic_where_clause = "a." + APPOINTMENT_CLINIC_ID + " = " + String.valueOf(clinic_id);
		}
		
		// By specialist (given an ID)
		if (specialist_id > 0) {
			specialist_where_clause = "a." + APPOINTMENT_SPECIALIST_ID + " = " + String.valueOf(specialist_id);
		}
		
		// By patient (given an ID)
		if (patient_id > 0) {
			custom_patient_id_where_clause = "a." + APPOINTMENT_PATIENT_ID + " = " + String.valueOf(patient_id);
		}
		
		// Construct final WHERE clause
		String final_where_clause = patient_where_clause + clinic_where_clause + specialist_where_clause + custom_patient_id_where_clause;
		// where_clause starts with " AND " because the join conditions already open the WHERE;
		// each later piece gets its own " AND " only when an earlier piece exists. Example: clinic
		// 3 and specialist 5 with no name give " AND a.clinic_id = 3 AND a.specialist_id = 5".
		if (final_where_clause.trim().length() > 0) {
			where_clause = " AND ";
			// When the name filter exists, it replaces the bare " AND " rather than following it.
			if (!patient_where_clause.trim().equals(""))
				where_clause = " AND " + patient_where_clause;
			
			if (!clinic_where_clause.equals(""))
				where_clause += (patient_where_clause.equals("")) ? clinic_where_clause : " AND " + clinic_where_clause;
			
			if (!specialist_where_clause.equals(""))
				where_clause += (patient_where_clause.equals("") && clinic_where_clause.equals("")) ? specialist_where_clause : " AND " + specialist_where_clause;
			
			if (!custom_patient_id_where_clause.equals(""))
				where_clause += (patient_where_clause.equals("") && clinic_where_clause.equals("") && specialist_where_clause.equals("")) ? custom_patient_id_where_clause : " AND " + custom_patient_id_where_clause;
		}
		
		String order_clause = "";
		// order_id 0 sorts by date_time ascending, 1 by date_time descending, 2 by patient name
		// ascending, and any other value by patient name descending; date_time is text, so the
		// sort is by string.
		switch (order_id) {
		case 0:
			order_clause = " ORDER BY a." + APPOINTMENT_DATE_TIME + " ASC";
			break;
		case 1:
			order_clause = " ORDER BY a." + APPOINTMENT_DATE_TIME + " DESC";
			break;
		case 2:
			order_clause = " ORDER BY p." + PATIENT_NAME + " ASC";
			break;
		default:
			order_clause = " ORDER BY p." + PATIENT_NAME + " DESC";
			break;	
			
		}
		// Query
		String final_query = "SELECT a.*, " + 
						 		" p." + PATIENT_NAME + " as aux_patient, " + 
						 		"s." + SPECIALIST_NAME + " as aux_specialist" + 
								" FROM " + 
						 		TABLE_APPOINTMENT + " a, " +
						 		TABLE_PATIENT + " p, " +
								TABLE_SPECIALIST + " s " + 
						 		" WHERE " + 
						 		"a." + APPOINTMENT_PATIENT_ID + "=p." + PATIENT_ID + 
						 		" and " +
						 		"a." + APPOINTMENT_SPECIALIST_ID + "=s." + SPECIALIST_ID + 
						 		where_clause + order_clause;
		// The comma joins are inner joins, so appointments whose patient or specialist row is
		// missing are left out of every result of this method. selection_args is null when no name
		// filter exists, which matches the absence of ? placeholders.
		Cursor cursor = database.rawQuery(final_query, selection_args);
		if (cursor != null) {
			
			if (cursor.moveToFirst()) {
				do {
					Appointment appointment = new Appointment();
					appointment.setId(cursor.getInt(cursor.getColumnIndex(APPOINTMENT_ID)));
					appointment.setPatientId(cursor.getInt(cursor.getColumnIndex(APPOINTMENT_PATIENT_ID)));
					appointment.setSpecialistId(cursor.getInt(cursor.getColumnIndex(APPOINTMENT_SPECIALIST_ID)));
					appointment.setClinicId(cursor.getInt(cursor.getColumnIndex(APPOINTMENT_CLINIC_ID)));
					appointment.setDateTime(cursor.getString(cursor.getColumnIndex(APPOINTMENT_DATE_TIME)));
					appointment.setCharge(cursor.getDouble(cursor.getColumnIndex(APPOINTMENT_CHARGE)));
					appointment.setCredit(cursor.getDouble(cursor.getColumnIndex(APPOINTMENT_CREDIT)));
					appointment.setNotes(cursor.getString(cursor.getColumnIndex(APPOINTMENT_NOTES)));
					// aux_patient and aux_specialist fill transient fields; appointments loaded by
					// getAppointment leave them unset.
					appointment.patientName = cursor.getString(cursor.getColumnIndex("aux_patient"));
					appointment.specialistName = cursor.getString(cursor.getColumnIndex("aux_specialist"));
					
					appointment_list.add(appointment);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return appointment_list;
	}

	// Updates the totals of an appointment: the charge is the sum of its done treatments
	// and the credit is the sum of its payments. Then the appointment is saved.
	public Appointment recalculateAppointmentTotals(int appointment_id) {
		// Returns an empty Appointment when appointment_id is not positive and null when no such
		// appointment exists.
		Appointment appointment = new Appointment();
		
		if (appointment_id > 0) {
			appointment = this.getAppointment(appointment_id);
			
			if (appointment != null && appointment.getId() > 0) {
				double total_charge = 0.0;
				double total_credit = 0.0;
				
				// With the flag false the treatments are filtered by appointment ID only, and only
				// those with an existing task row are summed.
				List<Treatment> treatments = this.getTreatmentsByAppointment(appointment_id, false);
				for (Treatment element : treatments) {
					// Only done treatments count. Example: a done treatment charging 40 and an
					// open one charging 60, with payments of 30 and 10, give charge 40 and credit
					// 40.
					total_charge += (element.getDone() == 1) ? element.getCharge() : 0.0;
				}
				List<Payment> payments = this.getPaymentsByAppointment(appointment_id);
				for (Payment element : payments) {
					total_credit += element.getCredit();
				}
				appointment.setCharge(total_charge);
				appointment.setCredit(total_credit);
				// The loaded appointment has a positive ID, so this updates the row; all its other
				// columns are written back unchanged.
				this.saveAppointment(appointment);
			}
		}
		
		return appointment;
	}
	
	// Converts the list of appointment objects to a list of hashmaps
	public List<Map<String, String>> toAppointmentMaps(List<Appointment> appointments) {
		// patientName and specialistName are null for appointments that did not come from
		// searchAppointments.
		List<Map<String, String>> list = new ArrayList<Map<String,String>>();
		
		for (Appointment element : appointments) {
			Map<String, String> map = new HashMap<String, String>();
			
			map.put("appointment_id", String.valueOf(element.getId()));
			map.put("appointment_patient_id", String.valueOf(element.getPatientId()));
			map.put("appointment_specialist_id", String.valueOf(element.getSpecialistId()));
			map.put("appointment_clinic_id", String.valueOf(element.getClinicId()));
			map.put("appointment_date_time", element.getDateTime());
			map.put("appointment_charge", String.valueOf(element.getCharge()));
			map.put("appointment_credit", String.valueOf(element.getCredit()));
			map.put("appointment_notes", element.getNotes());	
			map.put("appointment_patient", element.patientName);	
			map.put("appointment_specialist", element.specialistName);	
			
			list.add(map);
		}
		return list;
	}

	// Retrieve appointment given ID
	public Appointment getAppointment(long appointment_id) {
		Appointment appointment = null;
		
		// SQLite query
		SQLiteDatabase database = this.getReadableDatabase();
		// This reads the appointment table alone, so it finds appointments that the joined search
		// methods skip.
		String select_query = "SELECT * FROM " + TABLE_APPOINTMENT + " WHERE " + APPOINTMENT_ID + "=" + appointment_id;
		Cursor cursor = database.rawQuery(select_query, null);
		if (cursor != null) {			
			
			if (cursor.moveToFirst()) {
				appointment = new Appointment();
				appointment.setId(cursor.getInt(cursor.getColumnIndex(APPOINTMENT_ID)));
				appointment.setPatientId(cursor.getInt(cursor.getColumnIndex(APPOINTMENT_PATIENT_ID)));
				appointment.setSpecialistId(cursor.getInt(cursor.getColumnIndex(APPOINTMENT_SPECIALIST_ID)));
				appointment.setClinicId(cursor.getInt(cursor.getColumnIndex(APPOINTMENT_CLINIC_ID)));
				appointment.setDateTime(cursor.getString(cursor.getColumnIndex(APPOINTMENT_DATE_TIME)));
				appointment.setCharge(cursor.getDouble(cursor.getColumnIndex(APPOINTMENT_CHARGE)));
				appointment.setCredit(cursor.getDouble(cursor.getColumnIndex(APPOINTMENT_CREDIT)));
				// patientName and specialistName are not set by this query.
				appointment.setNotes(cursor.getString(cursor.getColumnIndex(APPOINTMENT_NOTES)));	
			}
			cursor.close();
		}		
		return appointment;
	}
	
	// Retrieve list of appointments from the database given a patient ID. By default, the record are ordered DESC by datetime
	public List<Appointment> getAppointmentsByPatient(int patient_id) {
		// Order 1 lists the patient's appointments by date_time descending; only appointments with
		// a matching specialist row appear.
		return searchAppointments("", 0, 0, patient_id, 1);
	}
	
	/*****************************************************************************************************************/
	// PAYMENT
	
	// Save payment. If the payment ID is equal to zero, insert the payment, otherwise, it updates the payment.
	// Return the affected row ID
	public long savePayment(Payment payment) {
		// Same insert-or-update contract as the other save methods; the appointment's credit is
		// not recalculated here.
		long affected_recorded_id;
		
		// SQLite database manager
		SQLiteDatabase database = this.getWritableDatabase();
		
		// Define content values		
		ContentValues content_values = new ContentValues();
		content_values.put(PAYMENT_APPOINTMENT_ID, payment.getAppointmentId());
		content_values.put(PAYMENT_DATETIME, payment.getDateTime());
		// This amount becomes part of the appointment's credit the next time
		// recalculateAppointmentTotals runs.
		content_values.put(PAYMENT_CREDIT, payment.getCredit());
		content_values.put(PAYMENT_NOTES, payment.getNotes());
		
		// Insert row if no ID, update row otherwise
		if (payment.getId() > 0) {
			database.update(TABLE_PAYMENT, content_values, PAYMENT_ID + "=?", new String[] { String.valueOf(payment.getId()) });
			affected_recorded_id = payment.getId();
		}
		else {
			affected_recorded_id = database.insert(TABLE_PAYMENT, null, content_values);
		}
		
		return affected_recorded_id;
	}
	
	// Delete payment record given an ID
	public void deletePayment(long payment_id) {
		// Only the payment row goes; the appointment's stored credit still includes it until
		// recalculateAppointmentTotals runs.
		if (payment_id > 0) {
			SQLiteDatabase database = this.getWritableDatabase();			
			
			// Delete record
			database.delete(TABLE_PAYMENT, PAYMENT_ID + "=?", new String[] { String.valueOf(payment_id) });
		}
	}
	
	// Get payment according to ID
	public Payment getPayment(long payment_id) {
		Payment payment = null;
		
		
		// SQLite query
		SQLiteDatabase database = this.getReadableDatabase();
		// A missing ID yields null.
		String select_query = "SELECT * FROM " + TABLE_PAYMENT + " WHERE " + PAYMENT_ID + "=" + payment_id;
		Cursor cursor = database.rawQuery(select_query, null);
		if (cursor != null) {			
			
			if (cursor.moveToFirst()) {
				payment = new Payment();
				payment.setId(cursor.getInt(cursor.getColumnIndex(PAYMENT_ID)));
				payment.setAppointmentId(cursor.getInt(cursor.getColumnIndex(PAYMENT_APPOINTMENT_ID)));
				payment.setDateTime(cursor.getString(cursor.getColumnIndex(PAYMENT_DATETIME)));
				payment.setCredit(cursor.getDouble(cursor.getColumnIndex(PAYMENT_CREDIT)));
				payment.setNotes(cursor.getString(cursor.getColumnIndex(PAYMENT_NOTES)));
			}
			cursor.close();
		}		
		return payment;
	}
	
	// Retrieve list of all payments from the database
	public List<Payment> getAllPayments() {
		// Appointment ID 0 drops the WHERE clause, so every payment is returned.
		return getPaymentsByAppointment(0);
	}

	// Retrieve payments according to their appointment. If the appointment_id is zero, then
	// all payments are retrieved
	public List<Payment> getPaymentsByAppointment(int appointment_id) {
		List<Payment> payment_list = new ArrayList<Payment>();
		String where_clause = "";
		
		// A non-positive appointment ID adds no filter, which returns all payments, not none.
		if (appointment_id > 0)
			where_clause = " WHERE " + PAYMENT_APPOINTMENT_ID + " = " + String.valueOf(appointment_id);
		
		// SQLite query
		SQLiteDatabase database = this.getReadableDatabase();
		// No ORDER BY, so payments come back in scan order.
		String select_query = "SELECT * FROM " + TABLE_PAYMENT + where_clause;
		Cursor cursor = database.rawQuery(select_query, null);
		if (cursor != null) {			
			
			if (cursor.moveToFirst()) {
				do {
					Payment payment = new Payment();
					payment.setId(cursor.getInt(cursor.getColumnIndex(PAYMENT_ID)));
					payment.setAppointmentId(cursor.getInt(cursor.getColumnIndex(PAYMENT_APPOINTMENT_ID)));
					payment.setDateTime(cursor.getString(cursor.getColumnIndex(PAYMENT_DATETIME)));
					payment.setCredit(cursor.getDouble(cursor.getColumnIndex(PAYMENT_CREDIT)));
					payment.setNotes(cursor.getString(cursor.getColumnIndex(PAYMENT_NOTES)));
					
					payment_list.add(payment);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return payment_list;
	}
	
	// Converts the list of payment objects to a list of hashmaps
	public List<Map<String, String>> toPaymentMaps(List<Payment> payments) {
		List<Map<String, String>> list = new ArrayList<Map<String,String>>();
		
		for (Payment element : payments) {
			Map<String, String> map = new HashMap<String, String>();
			
			map.put("payment_id", String.valueOf(element.getId()));
			map.put("payment_appointment_id", String.valueOf(element.getAppointmentId()));
			map.put("payment_datetime", element.getDateTime());			
			// credit is formatted with String.valueOf, so 30 becomes "30.0".
			map.put("payment_credit", String.valueOf(element.getCredit()));
			map.put("payment_notes", element.getNotes());
			
			list.add(map);
		}
		return list;
	}
	
	/*****************************************************************************************************************/
	// SPECIALTY
	
	// Save specialty. If the specialty ID is equal to zero, insert the specialty, otherwise, it updates the specialty.
	// Return the affected row ID
	public long saveSpecialty(Specialty specialty) {
		// Same insert-or-update contract as the other save methods; only the name is stored.
		long affected_recorded_id;
		
		// SQLite database manager
		SQLiteDatabase database = this.getWritableDatabase();
		
		// Define content values		
		ContentValues content_values = new ContentValues();
		
		content_values.put(SPECIALTY_NAME, specialty.getName());
		
		// Insert row if no ID, update row otherwise
		if (specialty.getId() > 0) {
			database.update(TABLE_SPECIALTY, content_values, SPECIALTY_ID + "=?", new String[] { String.valueOf(specialty.getId()) });
			affected_recorded_id = specialty.getId();
		}
		else {
			affected_recorded_id = database.insert(TABLE_SPECIALTY, null, content_values);
		}
		
		return affected_recorded_id;
	}
	
	// Delete specialty record given an ID
	public void deleteSpecialty(long specialty_id) {
		// Deleting a specialty cascades: each of its specialists goes through deleteSpecialist,
		// which removes that specialist's appointments and their payments, before the specialty
		// row itself is deleted.
		if (specialty_id > 0) {
			SQLiteDatabase database = this.getWritableDatabase();			
			
			// The ID is positive here, so getSpecialistsBySpecialty filters by it; with 0 it would
			// have returned every specialist, which the guard above rules out.
			List<Specialist> specialist_list = this.getSpecialistsBySpecialty((int) specialty_id);
			for (Specialist element : specialist_list) {
				this.deleteSpecialist(element.getId());
			}
			
			// Delete record
			database.delete(TABLE_SPECIALTY, SPECIALTY_ID + "=?", new String[] { String.valueOf(specialty_id) });
		}
	}
	
	// Get specialty according to ID
	public Specialty getSpecialty(long specialty_id) {
		Specialty specialty = null;
		
		// SQLite query
		SQLiteDatabase database = this.getReadableDatabase();
		// A missing ID yields null.
		String select_query = "SELECT * FROM " + TABLE_SPECIALTY + " WHERE " + SPECIALTY_ID + "=" + specialty_id;
		Cursor cursor = database.rawQuery(select_query, null);
		if (cursor != null) {			
			
			if (cursor.moveToFirst()) {
				specialty = new Specialty();
				specialty.setId(cursor.getInt(cursor.getColumnIndex(SPECIALTY_ID)));
				specialty.setName(cursor.getString(cursor.getColumnIndex(SPECIALTY_NAME)));
			}
			cursor.close();
		}		
		return specialty;
	}	
	
	// Retrieve list of specialties from the database given search criteria
	public List<Specialty> searchSpecialties(String search_string) {
		List<Specialty> specialty_list = new ArrayList<Specialty>();
		
		search_string = search_string.trim();
		String where_clause = "";
		String[] selection_args = null;
		
		// An empty search string adds no WHERE clause and lists every specialty.
		if (search_string.length() > 0) {			
			where_clause = " WHERE " + SPECIALTY_NAME + " like ?";
			// The pattern "%text%" matches any specialty name containing the text, ignoring ASCII
			// case.
			selection_args = new String[] { "%" + search_string + "%" };
		}
		
		// SQLite query
		SQLiteDatabase database = this.getReadableDatabase();
		String select_query = "SELECT * FROM " + TABLE_SPECIALTY + where_clause;
		Cursor cursor = database.rawQuery(select_query, selection_args);
		if (cursor != null) {			
			
			if (cursor.moveToFirst()) {
				do {
					Specialty specialty = new Specialty();
					specialty.setId(cursor.getInt(cursor.getColumnIndex(SPECIALTY_ID)));
					specialty.setName(cursor.getString(cursor.getColumnIndex(SPECIALTY_NAME)));
					
					specialty_list.add(specialty);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return specialty_list;
	}
	
	// Retrieve list of all specialties from the database
	public List<Specialty> getAllSpecialties() {
		// Delegates with an empty string, which means no filter.
		return searchSpecialties("");
	}
		
	// Converts the list of specialty objects to a list of hashmaps
	public List<Map<String, String>> toSpecialtyMaps(List<Specialty> specialties) {
		List<Map<String, String>> list = new ArrayList<Map<String,String>>();
		
		for (Specialty element : specialties) {
			Map<String, String> map = new HashMap<String, String>();
			
			map.put("specialty_id", String.valueOf(element.getId()));
			map.put("specialty_name", element.getName());
			
			list.add(map);
		}
		return list;
	}
	
	// Get query for searching for a specialty
	public String getSpecialtyQuery() {
		// Returns SQL text with ID and name ordered by name, for callers to run themselves.
		String query = "SELECT " + SPECIALTY_ID + ", " + SPECIALTY_NAME + " FROM " + TABLE_SPECIALTY + " ORDER BY " + SPECIALTY_NAME;
		return query;
	}
	
	/*****************************************************************************************************************/
	// SPECIALIST
		
	// Save specialist. If the specialist ID is equal to zero, insert the specialist, otherwise, it updates the specialist.
	// Return the affected row ID
	public long saveSpecialist(Specialist specialist) {
		// Same insert-or-update contract as the other save methods.
		long affected_recorded_id;
		
		// SQLite database manager
		SQLiteDatabase database = this.getWritableDatabase();
		
		// Define content values		
		ContentValues content_values = new ContentValues();
		content_values.put(SPECIALIST_SID, specialist.getSid());
		content_values.put(SPECIALIST_SSN, specialist.getSsn());
		content_values.put(SPECIALIST_NAME, specialist.getName());
		content_values.put(SPECIALIST_PHONE, specialist.getPhone());
		content_values.put(SPECIALIST_ADDRESS, specialist.getAddress());
		// specialty_id must name an existing specialty for the specialist to appear in
		// searchSpecialists, which joins on it.
		content_values.put(SPECIALIST_SPECIALTY_ID, specialist.getSpecialtyId());
		content_values.put(SPECIALIST_ROOM, specialist.getRoom());
		content_values.put(SPECIALIST_STATUS_ID, specialist.getStatusId());
		content_values.put(SPECIALIST_NOTES, specialist.getNotes());
		
		
		// Insert row if no ID, update row otherwise
		if (specialist.getId() > 0) {
			database.update(TABLE_SPECIALIST, content_values, SPECIALIST_ID + "=?", new String[] { String.valueOf(specialist.getId()) });
			affected_recorded_id = specialist.getId();
		}
		else {
			affected_recorded_id = database.insert(TABLE_SPECIALIST, null, content_values);
		}
		
		return affected_recorded_id;
	}
	
	// Delete specialist record given an ID
	public void deleteSpecialist(long specialist_id) {
		// The specialist's appointments and their payments are deleted first, then the specialist
		// row.
		if (specialist_id > 0) {
			SQLiteDatabase database = this.getWritableDatabase();			
			
			// Delete related records
			// 1. Appointments
			List<Appointment> appointment_list = this.searchAppointments("", 0, (int) specialist_id, 0, 1);
			// The list comes from searchAppointments filtered by this specialist, which also joins
			// the patient table, so appointments whose patient row is gone are not found and stay.
			for (Appointment element : appointment_list) {
				this.deleteAppointment(element.getId());
			}
			
			// Delete record
			database.delete(TABLE_SPECIALIST, SPECIALIST_ID + "=?", new String[] { String.valueOf(specialist_id) });
		}
	}
	
	// Get specialist according to ID
	public Specialist getSpecialist(long specialist_id) {
		Specialist specialist = null;
		
		// SQLite query
		SQLiteDatabase database = this.getReadableDatabase();
		// A missing ID yields null; specialtyName is not set by this query.
		String select_query = "SELECT * FROM " + TABLE_SPECIALIST + " WHERE " + SPECIALIST_ID + "=" + specialist_id;
		Cursor cursor = database.rawQuery(select_query, null);
		if (cursor != null) {			
			
			if (cursor.moveToFirst()) {
				specialist = new Specialist();
				specialist.setId(cursor.getInt(cursor.getColumnIndex(SPECIALIST_ID)));
				specialist.setSid(cursor.getString(cursor.getColumnIndex(SPECIALIST_SID)));
				specialist.setSsn(cursor.getString(cursor.getColumnIndex(SPECIALIST_SSN)));
				specialist.setName(cursor.getString(cursor.getColumnIndex(SPECIALIST_NAME)));
				specialist.setPhone(cursor.getString(cursor.getColumnIndex(SPECIALIST_PHONE)));
				specialist.setAddress(cursor.getString(cursor.getColumnIndex(SPECIALIST_ADDRESS)));
				specialist.setSpecialtyId(cursor.getInt(cursor.getColumnIndex(SPECIALIST_SPECIALTY_ID)));
				specialist.setRoom(cursor.getString(cursor.getColumnIndex(SPECIALIST_ROOM)));
				specialist.setStatusId(cursor.getInt(cursor.getColumnIndex(SPECIALIST_STATUS_ID)));
				specialist.setNotes(cursor.getString(cursor.getColumnIndex(SPECIALIST_NOTES)));
			}
			cursor.close();
		}		
		return specialist;
	}
	
	// Retrieve list of specialists from the database given search criteria
	public List<Specialist> searchSpecialists(String search_string) {
		List<Specialist> specialist_list = new ArrayList<Specialist>();
		
		// trim is called on the argument, so a null search string throws; "" lists every
		// specialist.
		search_string = search_string.trim();
		String where_clause = "";
		String[] selection_args = null;
		
		if (search_string.length() > 0) {			
			// Starts with AND because the join condition already opens the WHERE.
			where_clause = " AND t1." + SPECIALIST_NAME + " like ?";
			selection_args = new String[] { "%" + search_string + "%" };
		}
		
		// SQLite query
		SQLiteDatabase database = this.getReadableDatabase();		
		// The comma join with the specialty table is an inner join, so specialists whose
		// specialty_id matches no specialty row, such as 0, are not listed;
		// getSpecialistsBySpecialty reads the table without this join.
		String select_query = "SELECT t1.*, t2." + SPECIALTY_NAME + " as aux_specialty  FROM " + TABLE_SPECIALIST + " t1, " + TABLE_SPECIALTY +" t2  WHERE " +
				              "t1." + SPECIALIST_SPECIALTY_ID + "=t2." + SPECIALTY_ID + " " + where_clause; 
		Cursor cursor = database.rawQuery(select_query, selection_args);
		
		if (cursor != null) {			
			
			if (cursor.moveToFirst()) {
				do {
					Specialist specialist = new Specialist();
					specialist.setId(cursor.getInt(cursor.getColumnIndex(SPECIALIST_ID)));
					specialist.setSid(cursor.getString(cursor.getColumnIndex(SPECIALIST_SID)));
					specialist.setSsn(cursor.getString(cursor.getColumnIndex(SPECIALIST_SSN)));
					specialist.setName(cursor.getString(cursor.getColumnIndex(SPECIALIST_NAME)));
					specialist.setPhone(cursor.getString(cursor.getColumnIndex(SPECIALIST_PHONE)));
					specialist.setAddress(cursor.getString(cursor.getColumnIndex(SPECIALIST_ADDRESS)));
					specialist.setSpecialtyId(cursor.getInt(cursor.getColumnIndex(SPECIALIST_SPECIALTY_ID)));
					specialist.setRoom(cursor.getString(cursor.getColumnIndex(SPECIALIST_ROOM)));
					specialist.setStatusId(cursor.getInt(cursor.getColumnIndex(SPECIALIST_STATUS_ID)));
					specialist.setNotes(cursor.getString(cursor.getColumnIndex(SPECIALIST_NOTES)));
					// aux_specialty fills the transient specialtyName; the other specialist
					// readers leave it unset.
					specialist.specialtyName = cursor.getString(cursor.getColumnIndex("aux_specialty"));
					
					specialist_list.add(specialist);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return specialist_list;
	}
	
	// Retrieve list of all specialists from the database
	public List<Specialist> getAllSpecialists() {
		// Goes through the specialty join, so specialists without a matching specialty are
		// excluded from this full list too.
		return searchSpecialists("");
	}
	
	// Retrieve list of specialists from the database given an specialty ID
	public List<Specialist> getSpecialistsBySpecialty(int specialty_id) {
		List<Specialist> specialist_list = new ArrayList<Specialist>();
		String where_clause = "";
		
		// A non-positive specialty ID adds no filter and returns every specialist, with no join.
		if (specialty_id > 0) {
			where_clause = " WHERE " + SPECIALIST_SPECIALTY_ID + "=" + specialty_id;
		}
		
		// SQLite query
		SQLiteDatabase database = this.getReadableDatabase();
		String select_query = "SELECT * FROM " + TABLE_SPECIALIST + where_clause;
		Cursor cursor = database.rawQuery(select_query, null);
		if (cursor != null) {			
			
			if (cursor.moveToFirst()) {
				do {
					Specialist specialist = new Specialist();
					specialist.setId(cursor.getInt(cursor.getColumnIndex(SPECIALIST_ID)));
					specialist.setSid(cursor.getString(cursor.getColumnIndex(SPECIALIST_SID)));
					specialist.setSsn(cursor.getString(cursor.getColumnIndex(SPECIALIST_SSN)));
					specialist.setName(cursor.getString(cursor.getColumnIndex(SPECIALIST_NAME)));
					specialist.setPhone(cursor.getString(cursor.getColumnIndex(SPECIALIST_PHONE)));
					specialist.setAddress(cursor.getString(cursor.getColumnIndex(SPECIALIST_ADDRESS)));
					specialist.setSpecialtyId(cursor.getInt(cursor.getColumnIndex(SPECIALIST_SPECIALTY_ID)));
					specialist.setRoom(cursor.getString(cursor.getColumnIndex(SPECIALIST_ROOM)));
					specialist.setStatusId(cursor.getInt(cursor.getColumnIndex(SPECIALIST_STATUS_ID)));
					specialist.setNotes(cursor.getString(cursor.getColumnIndex(SPECIALIST_NOTES)));
					
					specialist_list.add(specialist);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return specialist_list;
	}
			
	// Converts the list of specialist objects to a list of hashmaps
	public List<Map<String, String>> toSpecialistMaps(List<Specialist> specialists) {
		List<Map<String, String>> list = new ArrayList<Map<String,String>>();
		
		for (Specialist element : specialists) {
			Map<String, String> map = new HashMap<String, String>();
			
			map.put("specialist_id", String.valueOf(element.getId()));
			map.put("specialist_sid", element.getSid());
			map.put("specialist_ssn", element.getSsn());
			map.put("specialist_name", element.getName());
			map.put("specialist_phone", element.getPhone());
			map.put("specialist_address", element.getAddress());
			map.put("specialist_specialty_id", String.valueOf(element.getSpecialtyId()));
			map.put("specialist_room", element.getRoom());
			map.put("specialist_status_id", String.valueOf(element.getStatusId()));
			map.put("specialist_notes", element.getNotes());
			// specialtyName is null unless the specialist came from searchSpecialists or
			// getAllSpecialists.
			map.put("specialist_specialty", element.specialtyName);
			list.add(map);
		}
		return list;
	}	

	// Get query for searching for a specialist
	public String getSpecialistQuery() {
		// Returns SQL text with ID and name ordered by name, for callers to run themselves.
		String query = "SELECT " + SPECIALIST_ID + ", " + SPECIALIST_NAME + " FROM " + TABLE_SPECIALIST + " ORDER BY " + SPECIALIST_NAME;
		return query;
	}
	
	/*****************************************************************************************************************/
	// CLINIC
	
	// Save clinic. If the clinic ID is equal to zero, insert the clinic, otherwise, it updates the clinic.
	// Return the affected row ID
	public long saveClinic(Clinic clinic) {
		// Same insert-or-update contract as the other save methods.
		long affected_recorded_id;
		
		// SQLite database manager
		SQLiteDatabase database = this.getWritableDatabase();
		
		// Define content values		
		ContentValues content_values = new ContentValues();
		
		content_values.put(CLINIC_NAME, clinic.getName());
		content_values.put(CLINIC_ADDRESS, clinic.getAddress());
		content_values.put(CLINIC_WEBPAGE, clinic.getWebpage());
		content_values.put(CLINIC_NOTES, clinic.getNotes());
		
		// Insert row if no ID, update row otherwise
		if (clinic.getId() > 0) {
			database.update(TABLE_CLINIC, content_values, CLINIC_ID + "=?", new String[] { String.valueOf(clinic.getId()) });
			affected_recorded_id = clinic.getId();
		}
		else {
			affected_recorded_id = database.insert(TABLE_CLINIC, null, content_values);
		}
		
		return affected_recorded_id;
	}
	
	// Delete clinic record given an ID
	public void deleteClinic(long clinic_id) {
		// Deletes the clinic's appointments with their payments, then its contacts, then the
		// clinic row.
		if (clinic_id > 0) {
			SQLiteDatabase database = this.getWritableDatabase();			
			
			// Delete related records
			// 1. Appointments
			List<Appointment> appointment_list = this.searchAppointments("", (int) clinic_id, 0, 0, 1);
			// The appointments come from searchAppointments filtered by clinic, which joins
			// patient and specialist, so appointments lacking either row are not found and stay.
			for (Appointment element : appointment_list) {
				this.deleteAppointment(element.getId());
			}
			// 2. Contacts
			List<Contact> contact_list = this.getContactsByClinic((int) clinic_id);
			// Contacts are removed one at a time through deleteContact.
			for (Contact element : contact_list) {
				this.deleteContact(element.getId());
			}
			
			// Delete record
			database.delete(TABLE_CLINIC, CLINIC_ID + "=?", new String[] { String.valueOf(clinic_id) });
		}
	}
	
	// Get clinic according to ID
	public Clinic getClinic(long clinic_id) {
		Clinic clinic = null;
		
		// SQLite query
		SQLiteDatabase database = this.getReadableDatabase();
		// A missing ID yields null.
		String select_query = "SELECT * FROM " + TABLE_CLINIC + " WHERE " + CLINIC_ID + "=" + clinic_id;
		Cursor cursor = database.rawQuery(select_query, null);
		if (cursor != null) {			
			
			if (cursor.moveToFirst()) {
				clinic = new Clinic();
				clinic.setId(cursor.getInt(cursor.getColumnIndex(CLINIC_ID)));
				clinic.setName(cursor.getString(cursor.getColumnIndex(CLINIC_NAME)));
				clinic.setAddress(cursor.getString(cursor.getColumnIndex(CLINIC_ADDRESS)));
				clinic.setWebpage(cursor.getString(cursor.getColumnIndex(CLINIC_WEBPAGE)));
				clinic.setNotes(cursor.getString(cursor.getColumnIndex(CLINIC_NOTES)));
			}
			cursor.close();
		}		
		return clinic;
	}
	
	// Retrieve list of clinics from the database given search criteria
	public List<Clinic> searchClinics(String search_string) {
		List<Clinic> clinic_list = new ArrayList<Clinic>();
		
		// trim is called on the argument, so a null search string throws; "" lists every clinic.
		search_string = search_string.trim();
		String where_clause = "";
		String[] selection_args = null;
		
		if (search_string.length() > 0) {			
			where_clause = " WHERE " + CLINIC_NAME + " like ?";
			// The pattern "%text%" matches any clinic name containing the text, ignoring ASCII
			// case.
			selection_args = new String[] { "%" + search_string + "%" };
		}
		
		// SQLite query
		SQLiteDatabase database = this.getReadableDatabase();
		String select_query = "SELECT * FROM " + TABLE_CLINIC + where_clause;
		Cursor cursor = database.rawQuery(select_query, selection_args);
		if (cursor != null) {			
			
			if (cursor.moveToFirst()) {
				do {
					Clinic clinic = new Clinic();
					clinic.setId(cursor.getInt(cursor.getColumnIndex(CLINIC_ID)));
					clinic.setName(cursor.getString(cursor.getColumnIndex(CLINIC_NAME)));
					clinic.setAddress(cursor.getString(cursor.getColumnIndex(CLINIC_ADDRESS)));
					clinic.setWebpage(cursor.getString(cursor.getColumnIndex(CLINIC_WEBPAGE)));
					clinic.setNotes(cursor.getString(cursor.getColumnIndex(CLINIC_NOTES)));
					
					clinic_list.add(clinic);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return clinic_list;
	}
	
	// Retrieve list of all clinic from the database
	public List<Clinic> getAllClinics() {
		// Delegates with an empty string, which means no filter.
		return searchClinics("");
	}
	
	// Converts the list of clinic objects to a list of hashmaps
	public List<Map<String, String>> toClinicMaps(List<Clinic> clinics) {
		List<Map<String, String>> list = new ArrayList<Map<String,String>>();
		
		for (Clinic element : clinics) {
			Map<String, String> map = new HashMap<String, String>();
			
			map.put("clinic_id", String.valueOf(element.getId()));
			map.put("clinic_name", element.getName());
			map.put("clinic_address", element.getAddress());
			map.put("clinic_webpage", element.getWebpage());
			map.put("clinic_notes", element.getNotes());			
			list.add(map);
		}
		return list;
	}
	
	// Get query for searching for a clinic
	public String getClinicQuery() {
		// Returns SQL text with ID and name ordered by name, for callers to run themselves.
		String query = "SELECT " + CLINIC_ID + ", " + CLINIC_NAME + " FROM " + TABLE_CLINIC + " ORDER BY " + CLINIC_NAME;
		return query;
	}
	
	/*****************************************************************************************************************/
	// CONTACT
	
	// Save contact. If the contact ID is equal to zero, insert the contact, otherwise, it updates the contact.
	// Return the affected row ID
	public long saveContact(Contact contact) {
		// Same insert-or-update contract as the other save methods; clinic_id is stored as given
		// without checking the clinic exists.
		long affected_recorded_id;
		
		// SQLite database manager
		SQLiteDatabase database = this.getWritableDatabase();
		
		// Define content values		
		ContentValues content_values = new ContentValues();
		
		content_values.put(CONTACT_CLINIC_ID, contact.getClinicId());
		content_values.put(CONTACT_NAME, contact.getName());
		content_values.put(CONTACT_PHONE, contact.getPhone());
		content_values.put(CONTACT_EMAIL, contact.getEmail());
		
		// Insert row if no ID, update row otherwise
		if (contact.getId() > 0) {
			database.update(TABLE_CONTACT, content_values, CONTACT_ID + "=?", new String[] { String.valueOf(contact.getId()) });
			affected_recorded_id = contact.getId();
		}
		else {
			affected_recorded_id = database.insert(TABLE_CONTACT, null, content_values);
		}
		
		return affected_recorded_id;
	}
	
	// Delete contact record given an ID
	public void deleteContact(long contact_id) {
		// Only the contact row is removed.
		if (contact_id > 0) {
			SQLiteDatabase database = this.getWritableDatabase();			
			
			// Delete record
			database.delete(TABLE_CONTACT, CONTACT_ID + "=?", new String[] { String.valueOf(contact_id) });
		}
	}
	
	// Get contact according to ID
	public Contact getContact(long contact_id) {
		Contact contact = null;
		
		// SQLite query
		SQLiteDatabase database = this.getReadableDatabase();
		// A missing ID yields null.
		String select_query = "SELECT * FROM " + TABLE_CONTACT + " WHERE " + CONTACT_ID + "=" + contact_id;
		Cursor cursor = database.rawQuery(select_query, null);
		if (cursor != null) {			
			
			if (cursor.moveToFirst()) {
				contact = new Contact();
				contact.setId(cursor.getInt(cursor.getColumnIndex(CONTACT_ID)));
				contact.setClinicId(cursor.getInt(cursor.getColumnIndex(CONTACT_CLINIC_ID)));
				contact.setName(cursor.getString(cursor.getColumnIndex(CONTACT_NAME)));
				contact.setPhone(cursor.getString(cursor.getColumnIndex(CONTACT_PHONE)));
				contact.setEmail(cursor.getString(cursor.getColumnIndex(CONTACT_EMAIL)));
			}
			cursor.close();
		}		
		return contact;
	}
	
	// Retrieve list of contacts from the database given a clinic ID (all contacts if it is zero)
	public List<Contact> getContactsByClinic(int clinic_id) {
		List<Contact> contact_list = new ArrayList<Contact>();
		String where_clause = "";
		
		// A non-positive clinic ID adds no filter and returns every contact.
		if (clinic_id > 0) {			
			where_clause = " WHERE " + CONTACT_CLINIC_ID + "=" + String.valueOf(clinic_id);
		}
		
		// SQLite query
		SQLiteDatabase database = this.getReadableDatabase();
		String select_query = "SELECT * FROM " + TABLE_CONTACT + where_clause;
		Cursor cursor = database.rawQuery(select_query, null);
		if (cursor != null) {			
			
			if (cursor.moveToFirst()) {
				do {
					Contact contact = new Contact();
					contact.setId(cursor.getInt(cursor.getColumnIndex(CONTACT_ID)));
					contact.setClinicId(cursor.getInt(cursor.getColumnIndex(CONTACT_CLINIC_ID)));
					contact.setName(cursor.getString(cursor.getColumnIndex(CONTACT_NAME)));
					contact.setPhone(cursor.getString(cursor.getColumnIndex(CONTACT_PHONE)));
					contact.setEmail(cursor.getString(cursor.getColumnIndex(CONTACT_EMAIL)));
					
					contact_list.add(contact);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return contact_list;
	}
	
	// Converts the list of contact objects to a list of hashmaps
	public List<Map<String, String>> toContactMaps(List<Contact> contacts) {
		List<Map<String, String>> list = new ArrayList<Map<String,String>>();
		
		for (Contact element : contacts) {
			Map<String, String> map = new HashMap<String, String>();
			
			map.put("contact_id", String.valueOf(element.getId()));
			// clinic_id is formatted with String.valueOf, so 3 becomes "3".
			map.put("contact_clinic_id", String.valueOf(element.getClinicId()));
			map.put("contact_name", element.getName());
			map.put("contact_phone", element.getPhone());
			map.put("contact_email", element.getEmail());
			
			list.add(map);
		}
		return list;
	}
	
	/*****************************************************************************************************************/
	// CUSTOM HISTORY
	
	// Save custom history. If the custom history ID is equal to zero, insert the custom history, otherwise, it updates the custom history.
	// Return the affected row ID
	public long saveCustomHistory(CustomHistory custom_history) {
		// Same insert-or-update contract as the other save methods.
		long affected_recorded_id;
		
		// SQLite database manager
		SQLiteDatabase database = this.getWritableDatabase();
		
		// Define content values		
		ContentValues content_values = new ContentValues();
		
		content_values.put(CUSTOM_HISTORY_LANG_CODE, custom_history.getLangCode());
		content_values.put(CUSTOM_HISTORY_GENERAL, custom_history.getGeneral());
		content_values.put(CUSTOM_HISTORY_LIFESTYLE, custom_history.getLifestyle());
		content_values.put(CUSTOM_HISTORY_DENTAL, custom_history.getDental());
		
		// Insert row if no ID, update row otherwise
		if (custom_history.getId() > 0) {
			database.update(TABLE_CUSTOM_HISTORY, content_values, CUSTOM_HISTORY_ID + "=?", new String[] { String.valueOf(custom_history.getId()) });
			affected_recorded_id = custom_history.getId();
		}
		else {
			affected_recorded_id = database.insert(TABLE_CUSTOM_HISTORY, null, content_values);
		}
		
		return affected_recorded_id;
	}
	
	// Delete custom history giben an ID
	public void deleteCustomHistory(long custom_history_id) {
		// Only the custom history row is removed; getOrCreateCustomHistory recreates one from the
		// templates the next time that language is requested.
		if (custom_history_id > 0) {
			SQLiteDatabase sqlite_database = this.getWritableDatabase();			
			
			// Delete record
			sqlite_database.delete(TABLE_CUSTOM_HISTORY, CUSTOM_HISTORY_ID + "=?", new String[] { String.valueOf(custom_history_id) });
		}
	}

	/**
	 * Returns null when no row has this ID.
	 */
	public CustomHistory getCustomHistory(long custom_history_id) {
		CustomHistory custom_history = null;
		
		// SQLite query
		SQLiteDatabase database = this.getReadableDatabase();
		String select_query = "SELECT * FROM " + TABLE_CUSTOM_HISTORY + " WHERE " + CUSTOM_HISTORY_ID + "=" + String.valueOf(custom_history_id);							  
		Cursor cursor = database.rawQuery(select_query, null);
		if (cursor != null) {			
			
			if (cursor.moveToFirst()) {
				custom_history = new CustomHistory();
				custom_history.setId(cursor.getInt(cursor.getColumnIndex(CUSTOM_HISTORY_ID)));
				custom_history.setLangCode(cursor.getString(cursor.getColumnIndex(CUSTOM_HISTORY_LANG_CODE)));
				custom_history.setGeneral(cursor.getString(cursor.getColumnIndex(CUSTOM_HISTORY_GENERAL)));
				custom_history.setLifestyle(cursor.getString(cursor.getColumnIndex(CUSTOM_HISTORY_LIFESTYLE)));
				custom_history.setDental(cursor.getString(cursor.getColumnIndex(CUSTOM_HISTORY_DENTAL)));
			}
			cursor.close();
		}
		return custom_history;
	}
	
	/**
	 * Returns the first row whose lang_code contains the given text, or null when none does.
	 */
	public CustomHistory getCustomHistoryByLanguage(String lang_code) {
		CustomHistory custom_history = null;
		
		// trim is called on the argument, so a null code throws.
		lang_code = lang_code.trim();
		// LIKE with wildcards on both sides means the code is matched as a substring, ignoring
		// ASCII case: an empty code becomes "%%" and matches any row with a non-null lang_code.
		String where_clause = " WHERE " + CUSTOM_HISTORY_LANG_CODE + " like ?";
		
		// SQLite query
		SQLiteDatabase database = this.getReadableDatabase();
		String select_query = "SELECT * FROM " + TABLE_CUSTOM_HISTORY + where_clause;
		Cursor cursor = database.rawQuery(select_query, new String[] { "%" + lang_code + "%" });
		if (cursor != null) {			
			
			if (cursor.moveToFirst()) {
				custom_history = new CustomHistory();
				custom_history.setId(cursor.getInt(cursor.getColumnIndex(CUSTOM_HISTORY_ID)));
				custom_history.setLangCode(cursor.getString(cursor.getColumnIndex(CUSTOM_HISTORY_LANG_CODE)));
				custom_history.setGeneral(cursor.getString(cursor.getColumnIndex(CUSTOM_HISTORY_GENERAL)));
				custom_history.setLifestyle(cursor.getString(cursor.getColumnIndex(CUSTOM_HISTORY_LIFESTYLE)));
				custom_history.setDental(cursor.getString(cursor.getColumnIndex(CUSTOM_HISTORY_DENTAL)));
			}
			cursor.close();
		}		
		return custom_history;
	}
	
	// Retrieve the custom history of a language, creating it from the resource templates when missing
	public CustomHistory getOrCreateCustomHistory(String lang_code) {
		// A language with no stored row gets one built from the three resource template strings,
		// so the first call for a language writes to the database.
		CustomHistory custom_history = this.getCustomHistoryByLanguage(lang_code);
		if (custom_history == null) {
			custom_history = new CustomHistory();
			custom_history.setLangCode(lang_code);
			// The templates come from the string resources of the context given to the
			// constructor, so their text depends on the resource configuration in effect.
			custom_history.setGeneral(context.getResources().getString(R.string.history_template_general_info));
			custom_history.setLifestyle(context.getResources().getString(R.string.history_template_lifestyle_info));
			custom_history.setDental(context.getResources().getString(R.string.history_template_dental_info));
			
			// The row ID returned by saveCustomHistory is not stored on the object, so the
			// returned object keeps whatever ID it was constructed with.
			this.saveCustomHistory(custom_history);
		}	
		
		return custom_history;
	}
	
	/*****************************************************************************************************************/
	
	// Gets the appointment summary for every specialist for a period of time (between a given date range if given). Optionally, 
	// it could filter by clinic
	// PARAMETERS:
	// 	- from_date, to_date are from date and to date input parameters
	// 	- clinic_id - is the clinic filter (optional)
	public List<Map<String, String>> getSpecialistAppointmentSummary(String from_date, String to_date, int clinic_id) {
		// Returns one map per specialist name with its summed charge, summed credit and
		// appointment count, sorted by name; an empty list when nothing matches.
		List<Map<String, String>> list = new ArrayList<Map<String,String>>();
		
		String where_clause = "";
		String dates_where_clause = "";
		String clinic_where_clause = "";
		String[] selection_args = null;
		
		// Dates
		if (from_date.trim().length() > 0 && to_date.trim().length() > 0) {
			// Both dates must be non-blank for a date filter; one alone is ignored. date() reduces
			// both sides to a calendar date, so the time part of date_time is dropped and BETWEEN
			// includes both end days in full.
			dates_where_clause =  "( date(a." + APPOINTMENT_DATE_TIME + ") BETWEEN date(?) AND date(?) )";
			selection_args = new String[] { from_date.trim(), to_date.trim() };
		}
		
		// Clinic
		if (clinic_id > 0)
			clinic_where_clause = " a." + APPOINTMENT_CLINIC_ID + " = " + String.valueOf(clinic_id);
		
		// Construct final WHERE clause
		String final_where_clause = dates_where_clause + clinic_where_clause;
		// where_clause starts with " and " because the join condition opens the WHERE. Example:
		// both dates and clinic 2 give " and ( date(a.date_time) BETWEEN date(?) AND date(?) ) AND
		// a.clinic_id = 2".
		if (final_where_clause.trim().length() > 0) {
			where_clause = " and ";
			if (!dates_where_clause.equals(""))
				where_clause += dates_where_clause; 
			
			if (!clinic_where_clause.equals(""))
				where_clause += (dates_where_clause.equals("")) ? clinic_where_clause : " AND " + clinic_where_clause;
		}
		
		SQLiteDatabase database = this.getReadableDatabase();
		
		// Query
		String final_query = "SELECT  s." + SPECIALIST_NAME + " as sp_name, " +
									   "sum(" + APPOINTMENT_CHARGE + ") as sum_charge, " + 
									   "sum(" + APPOINTMENT_CREDIT + ") as sum_credit, " + 
									   "count(a." + APPOINTMENT_ID + ") as count_appointments " +
								" FROM " + 
				 				 		 TABLE_APPOINTMENT + " a, " +
								 		 TABLE_SPECIALIST + " s " + 
				 				" WHERE " + 
				 					"a." + APPOINTMENT_SPECIALIST_ID + "=s." + SPECIALIST_ID + where_clause + 
				 				" GROUP BY s." + SPECIALIST_NAME + " ORDER BY s." + SPECIALIST_NAME + " ASC";
		// The assembled SQL is printed to standard output before it runs.
		System.out.println(final_query);
		// selection_args is null when no date filter exists, matching the absence of ?
		// placeholders.
		Cursor cursor = database.rawQuery(final_query, selection_args);
		if (cursor != null) {
			
			if (cursor.moveToFirst()) {
				do {
					Map<String, String> map = new HashMap<String, String>();
					// String.valueOf of a null specialist name gives the text "null" rather than a
					// null map value.
					map.put("appointment_sp_name", String.valueOf(cursor.getString(cursor.getColumnIndex("sp_name"))));
					map.put("appointment_sum_charge", String.valueOf(cursor.getDouble(cursor.getColumnIndex("sum_charge"))));
					map.put("appointment_sum_credit", String.valueOf(cursor.getDouble(cursor.getColumnIndex("sum_credit"))));
					// The count is read with getDouble, so three appointments become "3.0".
					map.put("appointment_count", String.valueOf(cursor.getDouble(cursor.getColumnIndex("count_appointments"))));
					list.add(map);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		
		return list;
	}
	
	// Gets the total sum charge, total sum credit and total appointments for all specialist for a period of time (between a given date range if given). Optionally, 
	// it could filter by: specialist and clinic
	// PARAMETERS:
	// 	- from_date, to_date are from date and to date input parameters
	// 	- specialist_id is the specialist filter (optional)
	// 	- clinic_id - is the clinic filter (optional)
	public List<Map<String, String>> getAppointmentTotals(String from_date, String to_date, int specialist_id, int clinic_id) {
		// Returns a list with one map of overall totals for the matching appointments.
		List<Map<String, String>> list = new ArrayList<Map<String,String>>();
		
		String where_clause = "";
		String dates_where_clause = "";
		String specialist_where_clause = "";
		String clinic_where_clause = "";
		String[] selection_args = null;
		
		// Dates
		if (from_date.trim().length() > 0 && to_date.trim().length() > 0) {
			// Columns are unqualified because only the appointment table is queried; both dates
			// must be non-blank for this filter.
			dates_where_clause =  "( date(" + APPOINTMENT_DATE_TIME + ") BETWEEN date(?) AND date(?) )";
			selection_args = new String[] { from_date.trim(), to_date.trim() };
		}
		
		// Specialist
		if (specialist_id > 0)
			specialist_where_clause = APPOINTMENT_SPECIALIST_ID + " = " + String.valueOf(specialist_id);
		
		// Clinic
		if (clinic_id > 0)
			clinic_where_clause = APPOINTMENT_CLINIC_ID + " = " + String.valueOf(clinic_id);	
		
		// Construct final WHERE clause
		String final_where_clause = dates_where_clause + specialist_where_clause + clinic_where_clause;
		// No join precedes, so this builds its own WHERE. Example: specialist 4 alone gives "
		// WHERE specialist_id = 4"; with dates too it gives " WHERE ( date(date_time) BETWEEN
		// date(?) AND date(?) ) AND specialist_id = 4".
		if (final_where_clause.trim().length() > 0) {
			where_clause = " WHERE ";
			if (!dates_where_clause.equals(""))
				where_clause = " WHERE " + dates_where_clause; 
			
			if (!specialist_where_clause.equals(""))
				where_clause += (dates_where_clause.equals("")) ? specialist_where_clause : " AND " + specialist_where_clause;
			
			if (!clinic_where_clause.equals(""))
				where_clause += (dates_where_clause.equals("") && specialist_where_clause.equals("")) ? clinic_where_clause : " AND " + clinic_where_clause;
		}
		
		SQLiteDatabase database = this.getReadableDatabase();
	
		// Query
		String final_query = "SELECT  " +
									   "sum(" + APPOINTMENT_CHARGE + ") as sum_charge, " + 
									   "sum(" + APPOINTMENT_CREDIT + ") as sum_credit, " + 
									   " count(" + APPOINTMENT_ID + ") as count_appointments " +
								" FROM " + 
				 				 		 TABLE_APPOINTMENT + where_clause; 
		// An aggregate without GROUP BY returns one row even when no appointment matches, so the
		// list holds exactly one map when the query runs.
		Cursor cursor = database.rawQuery(final_query, selection_args);
		if (cursor != null) {
			
			if (cursor.moveToFirst()) {
				Map<String, String> map = new HashMap<String, String>();				
				map.put("appointment_sum_charge", String.valueOf(cursor.getDouble(cursor.getColumnIndex("sum_charge"))));
				map.put("appointment_sum_credit", String.valueOf(cursor.getDouble(cursor.getColumnIndex("sum_credit"))));
				// The count is read with getDouble, so it is formatted like "3.0".
				map.put("appointment_count", String.valueOf(cursor.getDouble(cursor.getColumnIndex("count_appointments"))));
				list.add(map);
			}
			cursor.close();
		}
		
		return list;
	}
	
	// Gets the number of done treatments per task code for a period of time (between a given date range if given).
	// Optionally, it could filter by clinic
	public List<Map<String, String>> getCompletedTaskCounts(String from_date, String to_date, int clinic_id) {
		// Returns one map per task code with the number of done treatments linked to appointments
		// that pass the filters, sorted by code.
		List<Map<String, String>> list = new ArrayList<Map<String,String>>();
		
		String where_clause = "";
		String dates_where_clause = "";
		String clinic_where_clause = "";
		String[] selection_args = null;
		
		// Dates
		if (from_date.trim().length() > 0 && to_date.trim().length() > 0) {
			// Both dates must be non-blank for this filter; as in the other reports, date() drops
			// the time part so both end days are included.
			dates_where_clause =  "( date(a." + APPOINTMENT_DATE_TIME + ") BETWEEN date(?) AND date(?) )";
			selection_args = new String[] { from_date.trim(), to_date.trim() };
		}
		
		// Clinic
		if (clinic_id > 0)
			clinic_where_clause = " a." + APPOINTMENT_CLINIC_ID + " = " + String.valueOf(clinic_id);
		
		// Construct final WHERE clause
		String final_where_clause = dates_where_clause + clinic_where_clause;
		// where_clause starts with " and " because the join conditions and the done test already
		// open the WHERE.
		if (final_where_clause.trim().length() > 0) {
			where_clause = " and ";
			if (!dates_where_clause.equals(""))
				where_clause += dates_where_clause; 
			
			if (!clinic_where_clause.equals(""))
				where_clause += (dates_where_clause.equals("")) ? clinic_where_clause : " AND " + clinic_where_clause;
		}
		
		SQLiteDatabase database = this.getReadableDatabase();
		
		// Query
		String final_query = "SELECT  tk." + TASK_CODE + " as task_code, " +
									   "count(tk." + TASK_ID + ") as task_count " +
								" FROM " + 
				 				 		 TABLE_APPOINTMENT + " a, " +
				 				 		 TABLE_TREATMENT + " tr, " +
								 		 TABLE_TASK + " tk " + 
				 				" WHERE " + 
				 					"a." + APPOINTMENT_ID + "=tr." + TREATMENT_APPOINTMENT_ID + " and " + 
				 					" tr." + TREATMENT_TASK_ID + "=tk." + TASK_ID + " and " +
				 					"tr." + TREATMENT_DONE + "=1" +
				 					where_clause + 
				 				" GROUP BY tk." + TASK_CODE + " ORDER BY tk." + TASK_CODE + " ASC";
		// The assembled SQL is printed to standard output before it runs.
		System.out.println(final_query);
		Cursor cursor = database.rawQuery(final_query, selection_args);
		if (cursor != null) {
			
			if (cursor.moveToFirst()) {
				do {
					Map<String, String> map = new HashMap<String, String>();
					map.put("task_code", String.valueOf(cursor.getString(cursor.getColumnIndex("task_code"))));
					// The count is read as an int, so it is formatted like "3", unlike the "3.0"
					// counts of the other two reports.
					map.put("task_count", String.valueOf(cursor.getInt(cursor.getColumnIndex("task_count"))));
					list.add(map);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		
		return list;
	}
}

/*
 * Shows a patient's dental diagram and lets the user mark tooth surfaces and record treatments for
 * a chosen tooth. The activity looks up the patient and that patient's diagram id, then places a
 * DiagramFragment that draws one ToothView per chart position. On two-pane layouts a
 * DiagramFormFragment sits beside the chart; on one-pane layouts it replaces the chart when a
 * tooth is tapped. Taps flow from a tooth view to selectTooth, which loads that tooth into the
 * form, and the form writes marks and treatments through DatabaseHelper and, on tablets, calls
 * refreshDiagram so the drawn chart matches. The diagram id held by the activity is the shared key
 * that every fragment and database call uses.
 */
package com.cyvenia.DentalRecord;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvenia.DentalRecord.base.BaseActivity;
import com.cyvenia.DentalRecord.base.LicenseManager;
import com.cyvenia.DentalRecord.database.DatabaseHelper;
import com.cyvenia.DentalRecord.database.DateUtils;
import com.cyvenia.DentalRecord.database.DebugHelper;
import com.cyvenia.DentalRecord.database.DeviceUtils;
import com.cyvenia.DentalRecord.database.FileUtils;
import com.cyvenia.DentalRecord.database.SpinnerItems;
import com.cyvenia.DentalRecord.database.SpinnerItems.Alignment;
import com.cyvenia.DentalRecord.model.Diagram;
import com.cyvenia.DentalRecord.model.Patient;
import com.cyvenia.DentalRecord.model.Task;
import com.cyvenia.DentalRecord.model.Treatment;
import com.cyvenia.DentalRecord.dental.ToothChart;
import com.cyvenia.DentalRecord.dental.ToothChart.ChartSurface;
import com.cyvenia.DentalRecord.dental.ToothTable;
import com.cyvenia.DentalRecord.dental.ToothView;

import java.util.List;
import java.util.Map;

/**
 * Hosts both fragments and routes events between them; its diagramId is saved across recreation
 * and passed to each fragment it creates.
 */
public class PatientDiagramActivity extends BaseActivity implements OnClickListener {
	/**
	 * Static, so every instance of the activity and both nested fragments see the same flag;
	 * drawTeeth sets it from the license check on each draw, and it decides between MAX_POSITION
	 * and MAX_PERMANENT_POSITION teeth.
	 */
	protected static boolean		extendedDiagram	= false;
	Patient			patient;
	/**
	 * Read from the "patient_id" intent extra; 0 means no patient was passed, and onCreate then
	 * shows no fragments.
	 */
	int				patientId		= 0;
	/**
	 * Id of the patient's diagram, obtained in onCreate from getOrCreateDiagram and restored from
	 * "diagram_id" after recreation.
	 */
	int				diagramId		= 0;
	/**
	 * Held from onCreateOptionsMenu, where the item is hidden.
	 */
	MenuItem		screenshotItem	= null;

	/**
	 * Editing panel for one tooth: a palette of sample teeth, a preview of the selected tooth, a
	 * treatment entry row, and the list of saved treatments with their total charge.
	 */
	public static class DiagramFormFragment extends Fragment {
		public static final String		ARG_TOOTH_ID		= "DiagramFormFragment.tooth_id";
		public static final String		ARG_DIAGRAM_ID		= "DiagramFormFragment.diagram_id";
		private static final String		LINE_SEPARATOR		= System.getProperty("line.separator");

		/**
		 * Backs the treatment ListView with rows from toTreatmentMaps; each row is a map keyed by
		 * column names such as "treatment_id" and "treatment_charge", with all values held as
		 * strings.
		 */
		public class TreatmentAdapter extends BaseAdapter {
			Context						context;
			List<Map<String, String>>	treatments;
			ToothTable					toothHelper;

			public TreatmentAdapter(Context ctx, List<Map<String, String>> entries) {
				context = ctx;
				treatments = entries;
				// One ToothTable is reused for all rows; getView moves it to each row's tooth
				// before reading the notation.
				toothHelper = new ToothTable(context);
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
				// The row id is the treatment's database id parsed from its string; a non-numeric
				// value would throw NumberFormatException.
				return Integer.parseInt(treatments.get(position).get("treatment_id"));
			}

			public Map<String, String> getTreatment(int position) {
				return treatments.get(position);
			}

			/**
			 * Sums the charge strings of every row, e.g. "12.5" and "30" give 42.5; an empty list
			 * gives 0.
			 */
			public double getTotalCharge() {
				double total = 0;
				for (Map<String, String> rec : treatments) {
					total += Double.parseDouble(rec.get("treatment_charge"));
				}
				return total;
			}

			@SuppressLint("InflateParams")
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// View-holder pattern: a new row is inflated and its text views cached in the tag,
				// while a recycled row reuses the cached views.
				ViewHolder holder;
				if (convertView == null) {
					convertView = getActivity().getLayoutInflater().inflate(R.layout.patient_diagram_form_treatment_row, null);
					holder = new ViewHolder();
					holder.idView = (TextView) convertView.findViewById(R.id.treatment_id);
					holder.toothIdView = (TextView) convertView.findViewById(R.id.treatment_tooth_id);
					holder.nameView = (TextView) convertView.findViewById(R.id.treatment_name);
					holder.chargeView = (TextView) convertView.findViewById(R.id.treatment_charge);
					holder.notesView = (TextView) convertView.findViewById(R.id.treatment_notes);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				Map<String, String> treatment = treatments.get(position);

				// Must run before getNotation so the tooth column shows this row's tooth and not
				// the previously bound row's.
				toothHelper.setPosition(Integer.parseInt(treatment.get("treatment_tooth_id")));

				holder.idView.setText(treatment.get("treatment_id"));
				holder.toothIdView.setText(toothHelper.getNotation());
				holder.nameView.setText(treatment.get("treatment_aux_code_name"));
				holder.chargeView.setText(treatment.get("treatment_charge"));
				holder.notesView.setText(treatment.get("treatment_notes"));

				// The delete button is looked up on every bind rather than cached in the holder,
				// and its tag is reset to the current treatment id so a recycled row deletes the
				// right record; the fragment's deleteButton field ends up pointing at the last
				// bound row.
				deleteButton = (ImageButton) convertView.findViewById(R.id.btn_delete);
				deleteButton.setTag(treatment.get("treatment_id"));
				deleteButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// The tag holds the id as a string, so it is parsed back before the
						// confirmation dialog.
						confirmDelete(Integer.parseInt(view.getTag().toString()));
					}
				});
				return convertView;
			}
		}

		public class ViewHolder {
			TextView	idView;
			TextView	toothIdView;
			TextView	nameView;
			TextView	chargeView;
			TextView	notesView;
		}

		/**
		 * Used on one-pane layouts; the ids travel in the arguments bundle so they survive
		 * fragment recreation and are read back in onCreate.
		 */
		public static DiagramFormFragment newInstance(int diagramId, int toothId) {
			DiagramFormFragment f = new DiagramFormFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_DIAGRAM_ID, diagramId);
			args.putInt(ARG_TOOTH_ID, toothId);
			f.setArguments(args);
			return f;
		}

		/**
		 * Null until onCreateView runs; loadTreatments returns early while it is null.
		 */
		View		rootView							= null;

		/**
		 * Both ids stay 0 until arguments or loadTreatments supply them; a toothId of 0 means no
		 * tooth is selected, which the paint, clear and add actions check.
		 */
		int			diagramId							= 0;
		int			toothId								= 0;

		// general
		Context		context;
		/**
		 * Loaded by loadTreatments; the paint and clear actions change one tooth in it and save
		 * the whole diagram back.
		 */
		Diagram	diagram;

		// Fields
		TextView	titleView;
		TextView	totalView;
		ToothView	selectedTooth;
		Button		redButton, blueButton, yellowButton, violetButton, greenButton, orangeButton, whiteButton;
		ImageButton	clearButton;

		/**
		 * Palette of sample teeth: fillTeeth gives each one the current colour on a single mark,
		 * and tapping one copies that mark onto the selected tooth through paintSide.
		 */
		ToothView	leftTooth, topTooth, rightTooth, bottomTooth, centerTooth, fullTooth, circleTooth, crossTooth, barTooth, breakTooth;

		SpinnerItems		taskAdapter;
		Spinner				taskSpinner;
		EditText			amountField;
		EditText			notesField;
		ImageButton			addButton;

		CheckBox			filterCheck;
		ListView			treatmentList;
		TreatmentAdapter	treatmentAdapter;
		ImageButton			deleteButton;

		/**
		 * Clears the selected tooth: its marks become BLANK_MARKS, the diagram entry for toothId
		 * is replaced and the diagram is saved. Only on tablets is the visible chart refreshed at
		 * once, since only there does the diagram fragment sit beside the form.
		 */
		private void saveSelectedTooth() {
			if (toothId == 0) {
				return; // no tooth selected...
			}
			selectedTooth.setData(ToothChart.BLANK_MARKS);
			String data = selectedTooth.getData();
			DatabaseHelper db = new DatabaseHelper(context);
			diagram.setTooth(this.toothId, data);
			db.saveDiagram(diagram);
			db.closeDatabase();
			if (DeviceUtils.isTablet(context)) {
				((PatientDiagramActivity) getActivity()).refreshDiagram(diagram);
			}
		}

		/**
		 * Recolours the palette. Each template is fourteen characters with "-" for no mark, and
		 * replace swaps every "?" for the colour letter, so "B" gives the top sample
		 * "B-------------" and the full sample "BBBBB---------", which marks the first five
		 * positions.
		 */
		private void fillTeeth(String color) {
			String template = "?-------------";
			topTooth.setData(template.replace("?", color));

			template = "-?------------";
			rightTooth.setData(template.replace("?", color));

			template = "--?-----------";
			bottomTooth.setData(template.replace("?", color));

			template = "---?----------";
			leftTooth.setData(template.replace("?", color));

			template = "----?---------";
			centerTooth.setData(template.replace("?", color));

			template = "?????---------";
			fullTooth.setData(template.replace("?", color));

			template = "-----?--------";
			circleTooth.setData(template.replace("?", color));

			template = "------?-------";
			crossTooth.setData(template.replace("?", color));

			template = "-------?------";
			barTooth.setData(template.replace("?", color));

			template = "--------?-----";
			breakTooth.setData(template.replace("?", color));
		}

		/**
		 * Copies one mark from the matching palette tooth onto the selected tooth and saves. Both
		 * strings are parsed into ToothChart objects so only the chosen surface changes; e.g. with
		 * a blue palette, tapping the top sample reads the TOP mark from "B-------------" and
		 * writes it into the selected tooth's TOP slot, while the other surfaces keep their
		 * values.
		 */
		private void paintSide(ChartSurface surface) {
			if (this.toothId == 0) {
				return; // no tooth selected...
			}

			ToothChart newTooth = new ToothChart(), sourceTooth = new ToothChart();
			String data, mark;
		
			newTooth.setMarks(selectedTooth.getData());
			
			switch (surface) {
			case LEFT:
				sourceTooth.setMarks(leftTooth.getData());
				mark = sourceTooth.getMark(ChartSurface.LEFT);
				newTooth.setMark(ChartSurface.LEFT, mark);
				data = newTooth.getMarks();
				selectedTooth.setData(data);				
				break;
			case TOP:
				sourceTooth.setMarks(topTooth.getData());
				mark = sourceTooth.getMark(ChartSurface.TOP);
				newTooth.setMark(ChartSurface.TOP, mark);
				data = newTooth.getMarks();
				selectedTooth.setData(data);				
				break;
			case RIGHT:
				sourceTooth.setMarks(rightTooth.getData());
				mark = sourceTooth.getMark(ChartSurface.RIGHT);
				newTooth.setMark(ChartSurface.RIGHT, mark);
				data = newTooth.getMarks();
				selectedTooth.setData(data);
				break;
			case BOTTOM:
				sourceTooth.setMarks(bottomTooth.getData());
				mark = sourceTooth.getMark(ChartSurface.BOTTOM);
				newTooth.setMark(ChartSurface.BOTTOM, mark);
				data = newTooth.getMarks();
				selectedTooth.setData(data);
				break;
			case CENTER:
				sourceTooth.setMarks(centerTooth.getData());
				mark = sourceTooth.getMark(ChartSurface.CENTER);
				newTooth.setMark(ChartSurface.CENTER, mark);
				data = newTooth.getMarks();
				selectedTooth.setData(data);
				break;
			case CIRCLE:
				sourceTooth.setMarks(circleTooth.getData());
				mark = sourceTooth.getMark(ChartSurface.CIRCLE);
				newTooth.setMark(ChartSurface.CIRCLE, mark);
				data = newTooth.getMarks();
				selectedTooth.setData(data);
				break;
			case CROSS:
				sourceTooth.setMarks(crossTooth.getData());
				mark = sourceTooth.getMark(ChartSurface.CROSS);
				newTooth.setMark(ChartSurface.CROSS, mark);
				data = newTooth.getMarks();
				selectedTooth.setData(data);
				break;
			case BAR:
				sourceTooth.setMarks(barTooth.getData());
				mark = sourceTooth.getMark(ChartSurface.BAR);
				newTooth.setMark(ChartSurface.BAR, mark);
				data = newTooth.getMarks();
				selectedTooth.setData(data);
				break;
			case BREAK:
				sourceTooth.setMarks(breakTooth.getData());
				mark = sourceTooth.getMark(ChartSurface.BREAK);
				newTooth.setMark(ChartSurface.BREAK, mark);
				data = newTooth.getMarks();
				selectedTooth.setData(data);
				break;
			// The full sample carries the same colour on its first five positions, so its TOP mark
			// is read once and written to the top, right, bottom, left and center surfaces.
			case EXTRA:
				sourceTooth.setMarks(fullTooth.getData());
				mark = sourceTooth.getMark(ChartSurface.TOP);				
				newTooth.setMark(ChartSurface.TOP, mark);
				newTooth.setMark(ChartSurface.RIGHT, mark);
				newTooth.setMark(ChartSurface.BOTTOM, mark);
				newTooth.setMark(ChartSurface.LEFT, mark);
				newTooth.setMark(ChartSurface.CENTER, mark);
				data = newTooth.getMarks();
				selectedTooth.setData(data);
				break;
			default:
				break;
			}
			
			// Runs after every case, including default, so the diagram is saved even when no mark
			// changed.
			data = selectedTooth.getData();
			DatabaseHelper db = new DatabaseHelper(context);
			diagram.setTooth(this.toothId, data);
			db.saveDiagram(diagram);
			db.closeDatabase();
			if (DeviceUtils.isTablet(context)) {
				((PatientDiagramActivity) getActivity()).refreshDiagram(diagram);
			}
		}

		/**
		 * Adds a treatment for the selected tooth from the spinner, amount and notes fields, then
		 * reloads the list so the new row and total show.
		 */
		private void addTreatment() {
			if (this.toothId == 0) {
				Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.field_diagram_no_tooth_selected),
						Toast.LENGTH_LONG).show();
				return;
			}
			DatabaseHelper db = new DatabaseHelper(context);
			// Only a positive id from the spinner leads to a save; otherwise nothing is written,
			// but the list still reloads.
			int auxCodeId = taskAdapter.getIntValueAt(taskSpinner.getSelectedItemPosition());
			if (auxCodeId > 0) {
				Treatment treatment = new Treatment();
				treatment.setToothId(this.toothId);
				treatment.setDiagramId(this.diagramId);
				treatment.setTaskId(auxCodeId);
				treatment.setNotes(notesField.getText().toString());
				// The amount field must hold text that parseDouble accepts, such as the "0.0" that
				// loadTreatments writes or the cost that the spinner listener fills in.
				treatment.setCharge(Double.parseDouble(amountField.getText().toString()));
				db.saveTreatment(treatment);
			}
			db.closeDatabase();
			this.loadTreatments(this.diagramId, this.toothId);
		}

		private void deleteTreatment(int treatmentId) {
			DatabaseHelper db = new DatabaseHelper(context);
			db.deleteTreatment(treatmentId);
			db.closeDatabase();
			this.loadTreatments(this.diagramId, this.toothId);
		}

		/**
		 * Asks before deleting; only the OK button calls deleteTreatment, which removes the record
		 * and reloads the list.
		 */
		public void confirmDelete(final int treatmentId) {
			String delTitle = getResources().getString(R.string.dialog_del_title);
			String delMessage = getResources().getString(R.string.dialog_del_message_warning);
			String okLabel = getResources().getString(R.string.common_bt_ok);
			String cancelLabel = getResources().getString(R.string.common_bt_cancel);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
			builder.setTitle(delTitle);
			builder.setMessage(delMessage);
			builder.setIcon(R.drawable.ic_info_outline_grey600_36dp);
			builder.setPositiveButton(okLabel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteTreatment(treatmentId);
				}
			});
			builder.setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			builder.show();
		}

		/**
		 * Central refresh for the form, called by onCreateView, the filter box, add, delete and
		 * the activity's selectTooth. It stores the ids first, so a call made before the view
		 * exists still leaves them for onCreateView to use.
		 */
		public void loadTreatments(int diagramId, int toothId) {
			this.toothId = toothId;
			this.diagramId = diagramId;
			// Nothing is loaded without a tooth, a diagram and an inflated view.
			if (this.toothId == 0 || this.diagramId == 0 || this.rootView == null) {
				return;
			}

			ToothTable toothTable = new ToothTable(context);
			toothTable.selectPosition(toothId);

			DatabaseHelper db = new DatabaseHelper(context);
			this.diagram = db.getDiagram(this.diagramId);
			selectedTooth.setLabel(toothTable.getNotationLabel());
			selectedTooth.setData(diagram.getTooth(toothId));
			// When the filter box is checked, only this tooth's treatments are requested; when it
			// is unchecked, 0 is passed in place of the tooth id. filterCheck must already be
			// found, which onCreateView does before its own call.
			List<Map<String, String>> treatments = db.toTreatmentMaps(db.getTreatmentsByDiagramAndTooth(diagramId, filterCheck.isChecked() ? toothId : 0));
			db.closeDatabase();

			String title = context.getResources().getString(R.string.field_diagram_tooth);
			titleView = (TextView) this.rootView.findViewById(R.id.tv_title);
			titleView.setText(title + ": " + toothTable.getNotation() + LINE_SEPARATOR + toothTable.getToothType()
					+ LINE_SEPARATOR + toothTable.getDentition() + LINE_SEPARATOR + toothTable.getLocation());

			amountField = (EditText) this.rootView.findViewById(R.id.et_amount);
			// The entry fields are reset on every load, so text typed before selecting another
			// tooth is dropped.
			amountField.setText("0.0");
			notesField = (EditText) this.rootView.findViewById(R.id.et_notes);
			notesField.setText("");

			treatmentList = (ListView) this.rootView.findViewById(android.R.id.list);
			this.registerForContextMenu(treatmentList);

			// A new adapter is built on each load, so the list and total always reflect the last
			// query.
			treatmentAdapter = new TreatmentAdapter(getActivity().getApplicationContext(), treatments);
			try { treatmentList.setChoiceMode(ListView.CHOICE_MODE_NONE); } catch (Exception ignored) { }
			treatmentList.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Tapping a row only clears its selection; deletion goes through each row's
					// button.
					view.setSelected(false);
				}
			});
			treatmentList.setAdapter(treatmentAdapter);

			totalView = (TextView) this.rootView.findViewById(R.id.tv_total);
			// Shows the sum from getTotalCharge as a plain double string, e.g. 42.5.
			totalView.setText(String.valueOf(treatmentAdapter.getTotalCharge()));
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Bundle args = getArguments();
			if (args != null) {
				if (args.containsKey(ARG_DIAGRAM_ID)) {
					this.diagramId = args.getInt(ARG_DIAGRAM_ID);
				}
				if (args.containsKey(ARG_TOOTH_ID)) {
					this.toothId = args.getInt(ARG_TOOTH_ID);
				}
			}			
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Wires the controls: colour buttons recolour the palette, palette teeth paint the
			// selected tooth, and the clear, add and filter controls act on the stored ids.
			this.rootView = inflater.inflate(R.layout.patient_diagram_form_fragment, container, false);
			this.context = getActivity().getApplicationContext();

			titleView = (TextView) this.rootView.findViewById(R.id.tv_title);
			// Placeholder title; loadTreatments replaces it once a tooth is known.
			titleView.setText(this.context.getString(R.string.field_diagram_info));
			selectedTooth = (ToothView) this.rootView.findViewById(R.id.toothview_selected);

			redButton = (Button) this.rootView.findViewById(R.id.btn_red);
			redButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					fillTeeth("R");
				}
			});

			blueButton = (Button) this.rootView.findViewById(R.id.btn_blue);
			blueButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					fillTeeth("B");
				}
			});

			yellowButton = (Button) this.rootView.findViewById(R.id.btn_yellow);
			yellowButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					fillTeeth("Y");
				}
			});

			violetButton = (Button) this.rootView.findViewById(R.id.btn_violet);
			violetButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					fillTeeth("V");
				}
			});

			greenButton = (Button) this.rootView.findViewById(R.id.btn_green);
			greenButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					fillTeeth("G");
				}
			});

			orangeButton = (Button) this.rootView.findViewById(R.id.btn_orange);
			orangeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					fillTeeth("O");
				}
			});

			whiteButton = (Button) this.rootView.findViewById(R.id.btn_white);
			whiteButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					fillTeeth("W");
				}
			});

			clearButton = (ImageButton) this.rootView.findViewById(R.id.btn_clear);
			clearButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {					
					saveSelectedTooth();
				}
			});

			leftTooth = (ToothView) this.rootView.findViewById(R.id.toothview_left);
			leftTooth.setShowWhiteAsGray(true);
			leftTooth.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {	
					paintSide(ChartSurface.LEFT);
				}
			});
			
			topTooth = (ToothView) this.rootView.findViewById(R.id.toothview_top);
			topTooth.setShowWhiteAsGray(true);
			topTooth.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					paintSide(ChartSurface.TOP);
				}
			});			

			rightTooth = (ToothView) this.rootView.findViewById(R.id.toothview_right);
			rightTooth.setShowWhiteAsGray(true);
			rightTooth.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					paintSide(ChartSurface.RIGHT);
				}
			});

			bottomTooth = (ToothView)this.rootView.findViewById(R.id.toothview_bottom);
			bottomTooth.setShowWhiteAsGray(true);
			bottomTooth.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					paintSide(ChartSurface.BOTTOM);
				}
			});

			centerTooth = (ToothView) this.rootView.findViewById(R.id.toothview_center);
			centerTooth.setShowWhiteAsGray(true);
			centerTooth.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					paintSide(ChartSurface.CENTER);
				}
			});

			fullTooth = (ToothView) this.rootView.findViewById(R.id.toothview_full);
			fullTooth.setShowWhiteAsGray(true);
			fullTooth.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					paintSide(ChartSurface.EXTRA);
				}
			});

			circleTooth = (ToothView) this.rootView.findViewById(R.id.toothview_circle);
			circleTooth.setShowWhiteAsGray(true);
			circleTooth.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					paintSide(ChartSurface.CIRCLE);
				}
			});

			barTooth = (ToothView) this.rootView.findViewById(R.id.toothview_bar);
			barTooth.setShowWhiteAsGray(true);
			barTooth.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					paintSide(ChartSurface.BAR);
				}
			});

			crossTooth = (ToothView) this.rootView.findViewById(R.id.toothview_cross);
			crossTooth.setShowWhiteAsGray(true);
			crossTooth.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					paintSide(ChartSurface.CROSS);
				}
			});

			breakTooth = (ToothView) this.rootView.findViewById(R.id.toothview_break);
			breakTooth.setShowWhiteAsGray(true);
			breakTooth.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					paintSide(ChartSurface.BREAK);
				}
			});
			
			taskSpinner = (Spinner) this.rootView.findViewById(R.id.sp_task);
			// The spinner's items are loaded once per view from the task query, and the database
			// is closed right after.
			DatabaseHelper db = new DatabaseHelper(context);
			taskAdapter = new SpinnerItems(context);
			taskAdapter.loadItems(db.getTaskQuery(), "-");
			db.closeDatabase();
			taskSpinner.setAdapter(taskAdapter.createAlignedAdapter(Alignment.LEFT));
			// Picking a task fills the amount with that task's cost and clears the notes; when
			// getTask returns null the fields are left as they are.
			taskSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapter, View arg1, int position, long arg3) {					
					DatabaseHelper db = new DatabaseHelper(context);
					Task task = db.getTask(taskAdapter.getIntValueAt(position));					
					if (task != null) {
						amountField = (EditText) rootView.findViewById(R.id.et_amount);
						amountField.setText(String.valueOf(task.getCost()));
						notesField = (EditText) rootView.findViewById(R.id.et_notes);
						notesField.setText("");
					}
					db.closeDatabase();
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});

			addButton = (ImageButton) this.rootView.findViewById(R.id.btn_add);
			addButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					addTreatment();
				}
			});

			// Checked before the listener is attached, so this initial state does not trigger a
			// reload; later toggles reload the list with the current ids.
			filterCheck = (CheckBox) this.rootView.findViewById(R.id.chk_filtered);
			filterCheck.setChecked(true);
			filterCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					loadTreatments(diagramId, toothId);
				}
			});

			// Runs after filterCheck and the other views exist, then paints the palette red so the
			// samples have a colour from the start.
			loadTreatments(this.diagramId, this.toothId);
			fillTeeth("R"); // red marks
			return this.rootView;
		}
	}

	/**
	 * Draws the chart: one ToothView per position, laid out on a grid over the dental area, with
	 * each tap forwarding its position to the activity.
	 */
	public static class DiagramFragment extends Fragment {
		public View		rootView	= null;
		Context			context;
		FrameLayout		dentalArea;

		Diagram		diagram;
		ToothView		teeth[];

		/**
		 * Filled from the measured dental area once layout happens; drawTeeth measures the area
		 * itself if they are still 0.
		 */
		int				areaWidth	= 0;
		int				areaHeight	= 0;
		int				toothSize	= 0;
		/**
		 * Set by the global layout listener; drawTeeth does nothing until then, since tooth
		 * positions depend on the area's size.
		 */
		boolean			laidOut		= false;
		int				diagramId	= 0;

		public DiagramFragment() {
			super();
			teeth = new ToothView[0];
			areaWidth = 0;
			areaHeight = 0;
			toothSize = 0;
			laidOut = false;
			diagramId = 0;
		}

		/**
		 * Builds the tooth views from the diagram; a diagramId of 0 leaves a new, empty Diagram,
		 * and the teeth are drawn from it.
		 */
		public void drawTeeth() {
			if (!laidOut) {
				return;
			}

			extendedDiagram = LicenseManager.getInstance().isLicensed(this.context);
			this.diagram = new Diagram();
			if (this.diagramId > 0) {
				DatabaseHelper db = new DatabaseHelper(context);
				this.diagram = db.getDiagram(this.diagramId);
				db.closeDatabase();
			}

			dentalArea.setFocusable(true);
			// More than six children means tooth views from an earlier pass are present; children
			// whose ids lie within the position range are removed before new ones are added.
			if (dentalArea.getChildCount() > 6) {
				for (int n = 0; n < dentalArea.getChildCount(); n++) {
					int childId = dentalArea.getChildAt(n).getId();
					if (childId >= ToothTable.MIN_POSITION && childId <= (extendedDiagram ? ToothTable.MAX_POSITION : ToothTable.MAX_PERMANENT_POSITION)) {
						dentalArea.removeViewAt(n);
					}
				}
			}

			if (this.areaWidth == 0 || this.areaHeight == 0) {
				dentalArea.measure(0, 0);
				this.areaWidth = dentalArea.getMeasuredWidth();
				this.areaHeight = dentalArea.getMeasuredHeight();
			}

			// The area is split into an 18 by 26 grid, and both divisions are integer divisions,
			// e.g. a width of 1000 gives a unitWidth of 55 with the remainder dropped.
			double unitWidth = this.areaWidth / 18;
			double unitHeight = this.areaHeight / 26;
			double toothX, toothY;
			int xPos = 0;
			int yPos = 0;

			toothSize = (int) context.getResources().getDimension(R.dimen.tooth_size);
			// With toothSize 40, x of 3 units and unitWidth 55, the left margin is 165 - 20 = 145,
			// which centres the tooth on its grid point.

			ToothTable toothTable = new ToothTable(this.context);
			// Licensed installs draw MAX_POSITION teeth and others MAX_PERMANENT_POSITION; index i
			// in teeth always holds position i + 1.
			int toothCount = (extendedDiagram ? ToothTable.MAX_POSITION : ToothTable.MAX_PERMANENT_POSITION);
			teeth = new ToothView[toothCount];
			for (int i = 0; i < teeth.length; i++) {
				toothTable.setPosition(i + 1);

				teeth[i] = new ToothView(context);
				// The view id is the tooth's position, which the click listener passes to
				// selectTooth.
				teeth[i].setId(toothTable.getPosition());  
				teeth[i].setTag("ToothView:" + toothTable.getId());
				teeth[i].setLabel(toothTable.getNotationLabel());
				teeth[i].setRotation(toothTable.getRotation());				
				teeth[i].setData(this.diagram.getTooth(toothTable.getPosition()));
				teeth[i].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						((PatientDiagramActivity) getActivity()).selectTooth(view.getId());
					}
				});

				toothX = toothTable.getX();
				toothY = toothTable.getY();

				xPos = (int) Math.round((toothX * unitWidth) - (toothSize / 2));				
				// The grid point becomes a top-left margin by subtracting half the tooth size;
				// e.g. an areaHeight of 1300 gives a unitHeight of 50, and y 4 with a toothSize of
				// 40 gives 200 - 20 = 180.
				yPos = (int) Math.round((toothY * unitHeight) - (toothSize / 2));

				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(toothSize, toothSize, Gravity.NO_GRAVITY);
				layoutParams.setMargins(xPos, yPos, 0, 0);				
				dentalArea.addView(teeth[i], layoutParams);
			}
		}

		public void setDiagramId(int id) {
			this.diagramId = id;
		}

		/**
		 * Brings the drawn teeth in line with a diagram, reading it from the database when null is
		 * passed. Only views whose data differs are updated, and nothing happens before drawTeeth
		 * has built the array.
		 */
		public void updateTeeth(Diagram newDiagram) {
			String teethData = "";
			if (newDiagram == null) {
				DatabaseHelper db = new DatabaseHelper(this.context);
				newDiagram = db.getDiagram(this.diagramId);
				db.closeDatabase();
			}
			if (teeth.length > 0) {
				int toothCount = teeth.length;
				for (int i = 0; i < toothCount; i++) {
					teethData = newDiagram.getTooth(i + 1);
					if (!teeth[i].getData().equals(teethData)) {
						teeth[i].setData(teethData);
					}
				}
			}
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The application context is stored for the database helpers and tooth views created
			// later.
			this.context = getActivity().getApplicationContext();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Reset because a recreated view has not been measured yet.
			this.laidOut = false;
			this.rootView = inflater.inflate(R.layout.patient_diagram_fragment, container, false);
			this.dentalArea = (FrameLayout) rootView.findViewById(R.id.dental_area);
			// Drawing waits for the first layout pass, since the area has no size before it.
			dentalArea.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@SuppressLint("NewApi")
				@Override
				public void onGlobalLayout() {
					// removeOnGlobalLayoutListener exists from API 16, and older releases use the
					// deprecated name. Removing the listener makes this code run once per view.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						dentalArea.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					} else {
						@SuppressWarnings("deprecation")
						ViewTreeObserver obs = dentalArea.getViewTreeObserver();
						obs.removeGlobalOnLayoutListener(this);
					}

					areaWidth = dentalArea.getMeasuredWidth();
					areaHeight = dentalArea.getMeasuredHeight();

					laidOut = true;
					drawTeeth();
				}
			});
			return this.rootView;
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.patient_diagram_activity;
	}

	/**
	 * Replaces the fragments in whatever layout is loaded: a single container means a one-pane
	 * layout holding only the chart, otherwise the chart and the form each get their own frame.
	 * Calling it again builds new fragments, which reloads the chart from the database.
	 */
	@SuppressLint("CommitTransaction")
	private void showFragments() {		
		DiagramFragment dFragment = new DiagramFragment();
		dFragment.setDiagramId(this.diagramId);

		if (findViewById(R.id.fragment_container) != null) {
			// Create new fragment & add it!
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, dFragment, null).commit();
		} else {
			// Both fragments! diagram & task areas...
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_diagram, dFragment, null).commit();
			// The form starts with no arguments, so it shows its placeholder title until a tooth
			// is tapped.
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_diagram_form, new DiagramFormFragment(), null)
					.commit();
		}
	}

	/**
	 * Called from each tooth's click listener with the tooth's position. With the form on screen
	 * it reloads the form in place; otherwise a new form replaces the chart in the container and
	 * is pushed on the back stack so that Back returns to the chart.
	 */
	public void selectTooth(int id) {
		// From Tablet...
		DiagramFormFragment dformFragment = (DiagramFormFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_diagram_form);
		if (dformFragment != null) {			
			dformFragment.loadTreatments(this.diagramId, id);
		} else {
			// From Phone...
			actionBar.setDisplayHomeAsUpEnabled(true);
			DiagramFormFragment fragment = DiagramFormFragment.newInstance(this.diagramId, id);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			// Replace whatever is in the fragment_container view with this fragment,
			transaction.replace(R.id.fragment_container, fragment, null);
			// and add the transaction to the back stack so the user can navigate back
			transaction.addToBackStack(null);
			// Commit the transaction
			transaction.commit();
		}
	}

	/**
	 * Called by the form after saving on tablets; with the two-pane frame present it updates that
	 * chart, otherwise it updates the one in the single container, if any.
	 */
	public void refreshDiagram(Diagram diagram) {
		if (findViewById(R.id.fragment_diagram) != null) {
			DiagramFragment fragment = (DiagramFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_diagram);
			fragment.updateTeeth(diagram);
		} else {
			DiagramFragment fragment = (DiagramFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			if (fragment != null) {
				fragment.updateTeeth(diagram);
			}
		}
	}

	/**
	 * Asks before clearing. On OK every position up to MAX_POSITION is set to BLANK_MARKS, whether
	 * or not the extended chart is shown, and the fragments are rebuilt to show the result.
	 */
	public void confirmClearDiagram() {
		String delTitle = getResources().getString(R.string.dialog_del_title);
		String delMessage = getResources().getString(R.string.dialog_clear_message_warning);
		String okLabel = getResources().getString(R.string.common_bt_ok);
		String cancelLabel = getResources().getString(R.string.common_bt_cancel);
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
		builder.setTitle(delTitle);
		builder.setMessage(delMessage);
		builder.setIcon(R.drawable.ic_info_outline_grey600_36dp);
		builder.setPositiveButton(okLabel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DatabaseHelper db = new DatabaseHelper(getApplicationContext());
				Diagram diagram = db.getDiagram(diagramId);
				for (int i = 1; i <= ToothTable.MAX_POSITION; i++) {
					diagram.setTooth(i, ToothChart.BLANK_MARKS);
				}
				db.saveDiagram(diagram);
				db.closeDatabase();
				showFragments(); // force <reload> fragments...
			}
		});
		builder.setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.show();
	}

	/**
	 * Saves an image of the chart fragment's root view, looking first in the two-pane frame and
	 * then in the single container. The file name is the patient name, an underscore, the current
	 * date with its dashes removed, and ".jpg".
	 */
	public void saveScreenshot() {
		View rootView = null;

		DiagramFragment fragment = (DiagramFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_diagram);
		if (fragment != null) {
			rootView = fragment.rootView;
		} else {
			fragment = (DiagramFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			if (fragment != null) {
				rootView = fragment.rootView;
			}
		}

		if (rootView != null) {
			FileUtils fileUtils = new FileUtils();
			String currentDate = DateUtils.getCurrentDate().replace("-", "");
			String fileName = patient.getName() + "_" + currentDate + ".jpg";
			boolean result = fileUtils.saveViewWithCache("DentalRecord", fileName, rootView, 100);
			if (result) {
				Toast.makeText(themedContext, R.string.msg_task_completed, Toast.LENGTH_LONG).show();
			} else {
				DebugHelper.logMessage("Fail...!");
			}
		} else {
			DebugHelper.logMessage("Not available or Fail...!");
		}
	}

	/**
	 * Empty; clicks are handled by listeners set in the fragments.
	 */
	@Override
	public void onClick(View view) { }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set app locale...
		DateUtils.applyLanguage(getApplication().getApplicationContext());
		setContentView(this.getLayoutResId());
		setupDefaultToolbar();
		// Show up navigation...
		actionBar.setDisplayHomeAsUpEnabled(true);
		// Read extras...
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("patient_id")) {
			this.patientId = extras.getInt("patient_id");
		}
		// Only with a patient id are the patient loaded and a diagram found or created; the
		// fragments take that diagram's id, so showFragments must follow the lookup.
		if (this.patientId > 0) {
			DatabaseHelper db = new DatabaseHelper(this);
			this.patient = db.getPatient(this.patientId);
			// The patient is kept for the screenshot file name.
			actionBar.setSubtitle(this.patient.getName());
			Diagram diagram = db.getOrCreateDiagram(this.patientId);
			this.diagramId = diagram.getId();
			db.closeDatabase();
			// Show fragment(s)...
			showFragments();
		} else {
			actionBar.setSubtitle("Error..");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_diagram, menu);
		this.screenshotItem = menu.findItem(R.id.action_screenshot);
		if (this.screenshotItem != null) {
			this.screenshotItem.setVisible(false);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Clear and screenshot are handled here; any other item goes to the base class.
		switch (item.getItemId()) {
		case R.id.action_clear_all:
			confirmClearDiagram();
			return true;
		case R.id.action_screenshot:
			saveScreenshot();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);		
		// Restores the diagram id saved by onSaveInstanceState and rebuilds the fragments with it.
		if (savedInstanceState.containsKey("diagram_id")) {
			this.diagramId = savedInstanceState.getInt("diagram_id");		
		}
		showFragments();
	}	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("diagram_id", this.diagramId);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Keeps the soft keyboard hidden when the screen opens, even though the form has text
		// fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
}

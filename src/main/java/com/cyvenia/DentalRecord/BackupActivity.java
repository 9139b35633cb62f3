/*
 * Manages database backup files through DbBackup: it lists them, creates a new one, and deletes or
 * restores a chosen one. Listing and creating go through runPermissionRequest with a request code.
 * handleRequest then creates a backup for REQUEST_BACKUP (99) or reloads the list for any other
 * code. Each storage action also checks hasStoragePermission itself and shows the permission
 * snackbar instead of going on. Delete and restore are each confirmed in a dialog opened from the
 * row listener built in loadBackups.
 */
package com.cyvenia.DentalRecord;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.cyvenia.DentalRecord.adapters.DividerItemDecoration;
import com.cyvenia.DentalRecord.base.AppConfig;
import com.cyvenia.DentalRecord.base.PermissionActivity;
import com.cyvenia.DentalRecord.database.DateUtils;
import com.cyvenia.DentalRecord.database.DbBackup;
import com.cyvenia.DentalRecord.model.BackupItem;

import java.util.ArrayList;
import java.util.List;

public class BackupActivity extends PermissionActivity {
	/**
	 * REQUEST_CODE is the result code set in finish. REQUEST_REFRESH shares the value 10 and lands
	 * in handleRequest's default branch.
	 */
	protected static final int REQUEST_CODE = 10;
	protected static final int REQUEST_BACKUP = 99;
	private static final int REQUEST_REFRESH = 10;

	FloatingActionButton fabButton;

	RecyclerView recyclerView;
	LinearLayoutManager layoutManager;
	BackupAdapter backupAdapter;
	BackupAdapter.OnBackupActionListener adapterListener;
	/**
	 * Created with this activity when the activity is constructed, and shared by every backup
	 * action below.
	 */
	DbBackup backupManager = new DbBackup(this);

	private void confirmDeleteBackup(final String name) {
		if (!this.hasStoragePermission()) {
			this.showStoragePermissionSnackbar();
			return;
		}

		String title = getResources().getString(R.string.dialog_del_title);
		String message = getResources().getString(R.string.dialog_backup_delete);
		String positive = getResources().getString(R.string.common_bt_ok);
		String negative = getResources().getString(R.string.common_bt_cancel);

		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setIcon(R.drawable.ic_report_problem_grey600_36dp);

		builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The list is rebuilt after the delete so the removed file disappears from view.
				backupManager.deleteBackup(name);
				loadBackups();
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


	private void loadBackups() {
		if (!this.hasStoragePermission()) {
			this.showStoragePermissionSnackbar();
			return;
		}

		// If the folder check fails, the load stops with an error toast and the list shown before
		// is left untouched.
		boolean isBackupFolderOk = this.backupManager.ensureBackupFolder();
		if (!isBackupFolderOk) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.dialog_sd_error), Toast.LENGTH_SHORT).show();
			return;
		}

		List<BackupItem> backupItems = new ArrayList<>();
		String[] backups = this.backupManager.listBackups();

		// Ids are 1-based in listing order: with names a and b, a gets 1 and b gets 2, because id
		// is incremented before it is used.
		int id = 0;
		for (String name : backups) {
			backupItems.add(new BackupItem(++id, name));
		}
		
		// The divider is added only when the view is still unset, so repeated reloads do not stack
		// decorations.
		if (this.recyclerView == null) {
			this.recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
			this.recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
		}

		recyclerView.setHasFixedSize(true);
		// A new layout manager, animator and adapter are made on each load, replacing the previous
		// ones.
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		// Rows report actions by backup name, and both actions open a confirmation dialog before
		// DbBackup is called.
		this.adapterListener = new BackupAdapter.OnBackupActionListener() {

			@Override
			public void onDelete(int position, String name) {
				confirmDeleteBackup(name);
			}

			@Override
			public void onRestore(int position, String name) {
				confirmRestoreBackup(name);
			}

		};


		backupAdapter = new BackupAdapter(backupItems, this.adapterListener);
		this.recyclerView.setAdapter(backupAdapter);
		this.setAdjustResizeInput();

	}


	private void confirmRestoreBackup(final String name) {
		if (!this.hasStoragePermission()) {
			this.showStoragePermissionSnackbar();
			return;
		}

		String title = getResources().getString(R.string.action_restore);
		String message = getResources().getString(R.string.dialog_restore_question);
		String positive = getResources().getString(R.string.common_bt_ok);
		String negative = getResources().getString(R.string.common_bt_cancel);

		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setIcon(R.drawable.ic_report_problem_grey600_36dp);

		builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only success shows a toast; when restore returns false the dialog closes without
				// a message.
				if (backupManager.restore(name)) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.dialog_restore_ok), Toast.LENGTH_SHORT).show();
				}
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


	@Override
	protected int getLayoutResId() {
		return R.layout.backup_activity;
	}


	@Override
	protected void handleRequest(int request) {
		// Both branches call clearPendingRequest after the action runs.
		switch (request) {
			case REQUEST_BACKUP:
				this.createBackup();
				this.clearPendingRequest();
				break;
			default:
				this.loadBackups();
				this.clearPendingRequest();
				break;
		}
	}


	public void createBackup() {

		if (!this.hasStoragePermission()) {
			this.showStoragePermissionSnackbar();
			return;
		}

		// The name is generated once and used both for the backup and for the success message.
		String name = this.backupManager.generateBackupName();

		if (this.backupManager.backup(name)) {
			// On success the message names the file on its own line, as the text followed by
			// AppConfig.LINE_SEPARATOR and "[ name ]", and the list is reloaded to include it.
			String message = getResources().getString(R.string.dialog_backup_ok) + AppConfig.LINE_SEPARATOR + "[ " + name + " ]";
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			this.loadBackups();
		} else {
			String message = getResources().getString(R.string.dialog_backup_error);
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
		}

	}


	@Override
	public void finish() {
		// Returns REQUEST_CODE (10) with an empty intent.
		Intent i = new Intent();
		setResult(BackupActivity.REQUEST_CODE, i);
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
		actionBar.setDisplayHomeAsUpEnabled(true);

		this.fabButton = (FloatingActionButton) findViewById(R.id.fab);
		this.fabButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Sends the backup through the permission flow instead of calling createBackup
				// directly.
				BackupActivity.this.runPermissionRequest(REQUEST_BACKUP, REQUEST_STORAGE);
			}
		});

		// Set here so that loadBackups finds the view already assigned and keeps its single
		// divider.
		this.recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		this.recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.backup, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {

		case R.id.btn_refresh:
			// A refresh goes through the permission flow just like the one issued in onStart.
			this.runPermissionRequest(REQUEST_REFRESH, REQUEST_STORAGE);
			return true;

		default:
			return super.onOptionsItemSelected(item);
	    }
	}


	@Override
	public void onStart() {
		super.onStart();
		// Runs each time the screen is shown, so the list is loaded only through the permission
		// flow.
		this.runPermissionRequest(REQUEST_REFRESH, REQUEST_STORAGE);
	}

}

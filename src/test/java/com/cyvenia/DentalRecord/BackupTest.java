/*
 * Drives the backup screen through Robolectric against an external storage folder in a temporary
 * directory. Before each test the folder is mounted and its DentalRecord subfolder emptied, so
 * each test sees only the files it makes. Tests create backups with the button, seed files by
 * name, and read rows by laying the RecyclerView out at a fixed size. They check backup naming,
 * order, restore, delete, the button hiding on scroll, and that a backup tried without storage
 * permission runs once the permission arrives.
 */
package com.cyvenia.DentalRecord;

import static com.cyvenia.DentalRecord.Screens.grantStorage;
import static com.cyvenia.DentalRecord.Screens.idle;
import static com.cyvenia.DentalRecord.Screens.start;
import static com.cyvenia.DentalRecord.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyvenia.DentalRecord.database.DatabaseHelper;
import com.cyvenia.DentalRecord.model.Task;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** Backups: create, list, restore, delete, and the storage permission asked for on the way. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackupTest {

    /** One external storage for the whole class, as on a phone: DbBackup.BACKUP_DIR is fixed at class load. */
    private static final File EXTERNAL = createExternal();

    /**
     * Opens the same app database that the backup screen copies and restores, so tasks added here
     * appear in the backups.
     */
    private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

    /**
     * Wraps IOException as an unchecked exception, because a static field initializer cannot throw
     * a checked one.
     */
    private static File createExternal() {
        try {
            return Files.createTempDirectory("external").toFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void mountEmptyStorage() {
        ShadowEnvironment.setExternalStorageDirectory(EXTERNAL.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File[] left = folder().listFiles();
        // listFiles gives null when the folder does not exist yet, which counts as empty. A
        // leftover that cannot be deleted fails the test instead of leaking into the row checks.
        for (File file : left == null ? new File[0] : left) {
            assertTrue(file.delete());
        }
    }

    private static File folder() {
        return new File(Environment.getExternalStorageDirectory(), "DentalRecord");
    }

    private static BackupActivity open() {
        return start(BackupActivity.class, null);
    }

    private static RecyclerView list(BackupActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The RecyclerView creates no child rows until it is measured and laid out; without this,
        // getChildCount would be 0. A 1080 by 1920 area leaves room for every row these tests
        // make.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** The rows as shown: "id name". */
    private static List<String> rows(BackupActivity activity) {
        RecyclerView list = list(activity);
        List<String> rows = new ArrayList<String>();
        // Reads only the laid-out children, which covers all rows here because each test makes
        // only a few backups.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.backup_id)).getText() + " "
                    + ((TextView) row.findViewById(R.id.backup_name)).getText());
        }
        return rows;
    }

    /** Clicks a row's button and confirms the dialog that follows. */
    private static void confirmRowAction(BackupActivity activity, int row, int button) {
        list(activity).getChildAt(row).findViewById(button).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void touch(String... names) throws Exception {
        folder().mkdirs();
        for (String name : names) {
            // createNewFile must return true, so each name has to be new in the emptied folder.
            assertTrue(new File(folder(), name).createNewFile());
        }
    }

    private int addTask(String code) {
        return (int) db.saveTask(new Task(0, code, "Task " + code, "", 1));
    }

    @Test
    public void fabCopiesTheDatabaseToTodaysBackupAndListsIt() throws Exception {
        grantStorage();
        addTask("A1");
        BackupActivity activity = open();
        activity.findViewById(R.id.fab).performClick();
        idle();
        // The expected name is built from today's date, such as Dental_20250315.bk. It is created
        // with the same pattern in the same run, so it matches unless midnight passes between the
        // click and this line.
        String name = "Dental_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".bk";
        File backup = new File(folder(), name);
        assertTrue(backup.exists());
        // An equal length to Dental.db is taken as proof that the whole database was copied.
        assertEquals(activity.getDatabasePath("Dental.db").length(), backup.length());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast()
                .startsWith(activity.getString(R.string.dialog_backup_ok)) && ShadowToast.getTextOfLatestToast().contains(name));
        assertEquals(Arrays.asList("1 " + name), rows(activity));
    }

    @Test
    public void fabHidesOnScrollDownAndComesBackOnScrollUp() {
        grantStorage();
        BackupActivity activity = open();
        CoordinatorLayout coordinator = activity.findViewById(R.id.coordinatorLayout);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        View fab = activity.findViewById(R.id.fab);
        // A downward scroll of 40 must hide the button and the following upward 40 must show it
        // again. Idling the main looper for a second lets the hide and show animations finish
        // before the visibility is read.
        for (int dy : new int[] {40, -40}) {
            assertTrue(coordinator.onStartNestedScroll(list, list, ViewCompat.SCROLL_AXIS_VERTICAL));
            coordinator.onNestedScroll(list, 0, dy, 0, 0);
            coordinator.onStopNestedScroll(list);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(dy > 0 ? View.INVISIBLE : View.VISIBLE, fab.getVisibility());
        }
    }

    @Test
    public void listShowsOnlyBackupsNewestFirstAndRefreshFollowsTheFolder() throws Exception {
        grantStorage();
        touch("Dental_20240101.bk", "Dental_20250315.bk", "Dental_20231231.bk", "report.pdf");
        BackupActivity activity = open();
        // report.pdf is not listed, and the .bk files run newest date first, numbered from 1.
        assertEquals(Arrays.asList("1 Dental_20250315.bk", "2 Dental_20240101.bk", "3 Dental_20231231.bk"), rows(activity));
        touch("Dental_20250401.bk");
        shadowOf(activity).clickMenuItem(R.id.btn_refresh);
        idle();
        // Refresh rereads the folder: the new April 2025 file goes to the top and the count grows
        // to 4.
        assertEquals("1 Dental_20250401.bk", rows(activity).get(0));
        assertEquals(4, rows(activity).size());
    }

    @Test
    public void restoreBringsTheDatabaseBackToTheBackup() throws Exception {
        grantStorage();
        int before = addTask("A1");
        BackupActivity activity = open();
        activity.findViewById(R.id.fab).performClick();
        idle();
        addTask("B2");
        assertEquals(2, db.countRows("task"));

        // Row 0 is the backup taken before B2 was added. Restoring it must leave only A1.
        confirmRowAction(activity, 0, R.id.btn_restore);
        assertEquals(activity.getString(R.string.dialog_restore_ok), ShadowToast.getTextOfLatestToast());
        // A new helper reads the restored file, so the count comes from what is now on disk.
        DatabaseHelper reopened = new DatabaseHelper(activity);
        assertEquals(1, reopened.countRows("task"));
        assertEquals("A1", reopened.getTask(before).getCode());
    }

    @Test
    public void deleteRemovesTheFileAndTheRow() throws Exception {
        grantStorage();
        touch("Dental_20240101.bk", "Dental_20250315.bk");
        BackupActivity activity = open();
        // Row 0 is the newest file, 20250315, so that is the one removed and the older one stays.
        confirmRowAction(activity, 0, R.id.btn_delete);
        assertFalse(new File(folder(), "Dental_20250315.bk").exists());
        assertTrue(new File(folder(), "Dental_20240101.bk").exists());
        assertEquals(Arrays.asList("1 Dental_20240101.bk"), rows(activity));
    }

    @Test
    public void withoutPermissionTheSnackbarAsksAndTheBackupRunsOnceGranted() throws Exception {
        addTask("A1");
        BackupActivity activity = open();
        activity.findViewById(R.id.fab).performClick();
        idle();
        // Builds the snackbar text by putting the storage-access string in place of %s in the
        // permission message.
        String message = activity.getString(R.string.permission_not_available)
                .replace("%s", activity.getString(R.string.permission_storage_access));
        assertTrue(texts(activity.findViewById(R.id.coordinatorLayout)).contains(message));
        assertEquals(99, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Without permission nothing may be written, whether or not the folder exists.
        assertFalse(folder().exists() && folder().list().length > 0);

        grantStorage();
        // Calling onRequestPermissionsResult with request code 99 and a grant must run the pending
        // backup. Afterwards there is one file and one row.
        activity.onRequestPermissionsResult(99, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(1, folder().list().length);
        assertEquals(1, rows(activity).size());
    }
}

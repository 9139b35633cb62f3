/*
 * Resolves the launcher activity through the package manager from an ACTION_MAIN and
 * CATEGORY_LAUNCHER intent scoped to the app's package, then builds it. Its decor view is laid out
 * at display size so the texts can be collected and the screen drawn to a bitmap saved as PNG. The
 * test then checks that the nine section labels and the LITE marker are shown. It also checks that
 * starting the app filled the specialty and task tables from the bundled initial lists.
 */
package com.cyvenia.DentalRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.cyvenia.DentalRecord.database.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts the app as the phone's launcher does: the activity comes from the manifest's MAIN/LAUNCHER
 * filter. Prints the texts of the first screen and saves its picture as target/start-screen.png
 * (the README's start command runs this class alone).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest {

    @Test
    public void launcherShowsTheNineSectionsAndSeedsTheDatabase() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setPackage keeps resolution inside this app, so another installed launcher cannot be
        // picked.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        View screen = activity.getWindow().getDecorView();
        int width = screen.getResources().getDisplayMetrics().widthPixels;
        int height = screen.getResources().getDisplayMetrics().heightPixels;
        // The view is measured and laid out by hand at the full display size so drawing and text
        // collection see real bounds, not zero-sized views.
        screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, width, height);
        List<String> texts = Screens.texts(screen);
        System.out.println("Started " + launcher.getName() + "; the screen shows:");
        for (String text : texts) {
            System.out.println("  " + text);
        }
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File png = new File("target", "start-screen.png");
        // Creates the target folder if it is missing so the stream can open; quality 100 has no
        // effect for PNG, which is lossless.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen picture: " + png.getAbsolutePath());

        for (int id : new int[] {R.string.action_clinics, R.string.action_specialists, R.string.action_patients,
                R.string.action_appointments, R.string.action_specialties, R.string.action_tasks,
                R.string.action_backup, R.string.action_history_template, R.string.action_statistics}) {
            assertTrue(texts.contains(activity.getString(id)));
        }
        assertTrue(texts.contains("LITE"));
        DatabaseHelper db = new DatabaseHelper(activity);
        // Seeding is checked by count: each table holds exactly as many rows as its init array has
        // entries.
        assertEquals(activity.getResources().getStringArray(R.array.options_init_specialties).length, db.countRows("specialty"));
        assertEquals(activity.getResources().getStringArray(R.array.options_init_tasks).length, db.countRows("task"));
    }
}

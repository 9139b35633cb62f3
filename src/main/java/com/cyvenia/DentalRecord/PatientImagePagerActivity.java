/*
 * Loads all images of one patient from DatabaseHelper into a list that the ViewPager shows one
 * fragment per page, and reloads that list after each add or delete. The patient id comes from the
 * launching intent and goes back to the caller in finish(). A camera capture passes through the
 * permission request, then handleRequest, then onActivityResult, which stores the returned bitmap
 * as PNG bytes before the reload.
 */
package com.cyvenia.DentalRecord;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.cyvenia.DentalRecord.base.PermissionActivity;
import com.cyvenia.DentalRecord.database.DatabaseHelper;
import com.cyvenia.DentalRecord.database.DateUtils;
import com.cyvenia.DentalRecord.database.ImageUtils;
import com.cyvenia.DentalRecord.model.PatientImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through a patient's stored images; adds one from the camera and deletes the shown one.
 */
public class PatientImagePagerActivity extends PermissionActivity {

    /**
     * Passed to setResult in finish() as the result code; it is not used as a request code here.
     */
    private static final int REQUEST_CODE_PATIENT = 10;

    DatabaseHelper db;
    ViewPager pager;
    FragmentStatePagerAdapter adapter;
    List<PatientImage> images = new ArrayList<PatientImage>();
    /**
     * Stays 0 when the intent has no patient_id extra.
     */
    int patientId = 0;

    @Override
    protected int getLayoutResId() {
        return R.layout.patient_image_pager_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DateUtils.applyLanguage(getApplication().getApplicationContext());
        setContentView(getLayoutResId());
        setupDefaultToolbar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        db = new DatabaseHelper(this);
        patientId = getIntent().getIntExtra("patient_id", 0);
        pager = (ViewPager) findViewById(R.id.pager);
        // The adapter reads the images field on each call, so loadImages() can swap in a new list
        // without a new adapter.
        adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                PatientImage image = images.get(position);
                return ImageViewerFragment.newInstance(position, image.getId(), image.getImage());
            }

            @Override
            public int getCount() {
                return images.size();
            }

            // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged(),
            // so a deleted image does not linger at its old position.
            @Override
            public int getItemPosition(Object object) {
                return PagerAdapter.POSITION_NONE;
            }
        };
        pager.setAdapter(adapter);
        loadImages();
    }

    private void loadImages() {
        images = db.getPatientImagesByPatient(patientId);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void handleRequest(int request) {
        // The capture uses the same request code, so onActivityResult can pick out its result.
        if (request == REQUEST_CAMERA) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
        }
        super.handleRequest(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // With no output URI given, the camera returns a small Bitmap under the data extra; a
        // cancelled capture or a missing extra saves nothing.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && intent != null && intent.getExtras() != null) {
            PatientImage image = new PatientImage();
            image.setPatientId(patientId);
            image.setImage(ImageUtils.bitmapToBytes((Bitmap) intent.getExtras().get("data")));
            db.savePatientImage(image);
            loadImages();
            // Moves to the last page of the reloaded list; with five images that is index 4.
            pager.setCurrentItem(images.size() - 1);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.patient_images, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_from_camera:
                runPermissionRequest(REQUEST_CAMERA, REQUEST_CAMERA);
                return true;
            case R.id.action_delete:
                // The guard keeps instantiateItem from reaching getItem on an empty list, where
                // images.get would throw.
                if (!images.isEmpty()) {
                    // instantiateItem returns the fragment already built for the current page, so
                    // its image id is that of the shown image.
                    ImageViewerFragment shown = (ImageViewerFragment) adapter.instantiateItem(pager, pager.getCurrentItem());
                    db.deletePatientImage(shown.getImageId());
                    loadImages();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("patient_id", patientId);
        setResult(REQUEST_CODE_PATIENT, intent);
        super.finish();
    }
}

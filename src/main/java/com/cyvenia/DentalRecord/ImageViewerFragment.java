/*
 * Shows one image from bytes passed in its arguments inside a zoomable TouchImageView. newInstance
 * puts the position, id and bytes into the argument bundle, and onCreateView reads them back.
 * onSaveInstanceState stores the position and id under separate keys. onActivityCreated restores
 * them, and because it runs after onCreateView, saved values replace those read from the
 * arguments.
 */
package com.cyvenia.DentalRecord;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvenia.DentalRecord.database.ImageUtils;
import com.cyvenia.DentalRecord.views.TouchImageView;

public class ImageViewerFragment extends Fragment {
    //region Attributes
    private static final String KEY_IMAGE_POS = "image_pos";
    private static final String KEY_IMAGE_ID = "image_id";
    private static final String KEY_IMAGE_BYTES = "image_bytes";
    View rootView;
    TouchImageView imageView;
    int imagePosition = 0;
    int imageId = 0;
    int currentPage = 0;
    //endregion

    public static ImageViewerFragment newInstance(int pos, int imageId, byte[] image) {
        ImageViewerFragment viewer = new ImageViewerFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_IMAGE_POS, pos);
        args.putInt(KEY_IMAGE_ID, imageId);
        args.putByteArray(KEY_IMAGE_BYTES, image);
        viewer.setArguments(args);
        return viewer;
    }

    public int getImageId() {
        return imageId;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("current_image_pos")) {
                imagePosition = savedInstanceState.getInt("current_image_pos");
            }
            if (savedInstanceState.containsKey("current_image_id")) {
                imageId = savedInstanceState.getInt("current_image_id");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.patient_image_viewer, container, false);
        // Defaults to 0 when the key is missing.
        imagePosition = getArguments().getInt(KEY_IMAGE_POS, 0);
        imageId = getArguments().getInt(KEY_IMAGE_ID, 0);

        imageView = (TouchImageView) rootView.findViewById(R.id.iv_image);

        // With no bytes the view is left empty and no decode is attempted.
        if (getArguments().getByteArray(KEY_IMAGE_BYTES) != null) {
            Bitmap image = ImageUtils.bytesToBitmap(getArguments().getByteArray(KEY_IMAGE_BYTES));
            imageView.setImageBitmap(image);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under keys different from the argument keys, so onActivityCreated can tell them
        // apart from the values in the arguments.
        outState.putInt("current_image_pos", imagePosition);
        outState.putInt("current_image_id", imageId);
        super.onSaveInstanceState(outState);
    }
}

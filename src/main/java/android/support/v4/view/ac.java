package android.support.v4.view;

import android.view.View;

public class ac {

    public static float H(View view) {
        return ViewCompat.getElevation(view);
    }

    public static void m(View view, float elevation) {
        ViewCompat.setElevation(view, elevation);
    }
}

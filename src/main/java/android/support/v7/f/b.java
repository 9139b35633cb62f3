package android.support.v7.f;

public final class b {

    public static final class f {
        public static final int item_touch_helper_previous_elevation = android.support.v7.recyclerview.R.id.item_touch_helper_previous_elevation;
    }
}

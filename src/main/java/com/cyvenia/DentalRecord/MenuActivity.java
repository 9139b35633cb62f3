/*
 * Shows the app's home screen as a grid of nine feature tiles, each opening its own screen, and
 * keeps the grid and toolbar in step with the licence state. buildOptionsGrid sizes square cells
 * from the screen width and column count and installs a fresh OptionsAdapter, whose click handler
 * sends the position to onOptionSelected. Tiles flagged pro-only refuse to open unless
 * LicenseManager reports a licence. The billing callbacks inherited from BillingActivity end in
 * onPurchaseFlowDone, which rebuilds the grid, hides the upgrade menu item once licensed and
 * labels the version. onStart seeds default data on the first launch before building the grid.
 */
package com.cyvenia.DentalRecord;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;
import com.cyvenia.DentalRecord.base.BillingActivity;
import com.cyvenia.DentalRecord.base.LicenseManager;
import com.cyvenia.DentalRecord.database.AppRater;
import com.cyvenia.DentalRecord.database.DatabaseHelper;
import com.cyvenia.DentalRecord.database.DateUtils;
import com.cyvenia.DentalRecord.database.DeviceUtils;
import com.cyvenia.DentalRecord.database.InitialDataLoader;

public class MenuActivity extends BillingActivity {

    /**
     * Used only when opening settings; onActivityResult rebuilds the grid only for REQUEST_CODE,
     * so a return from settings alone does not rebuild it there.
     */
    private static final int SETTINGS_REQUEST_CODE = 1;
    /**
     * Pseudo-position for settings, outside the grid's 0–8 range, so it can never collide with a
     * tile.
     */
    private static final int SETTINGS_OPTION = 100;
    private static final int REQUEST_CODE = 10;

    /**
     * Assigned in onCreateOptionsMenu and null until the menu exists, which is why
     * onPurchaseFlowDone checks it before use.
     */
    MenuItem proUpgradeItem = null;
    /**
     * Assigned only when the activity is created fresh; on recreation the fragment manager
     * restores the fragment and this field stays null.
     */
    MenuFragment menuFragment = null;
    /**
     * Replaced on every buildOptionsGrid call; onOptionSelected reads its pro-only flags, so it
     * reflects the licence state from the last rebuild.
     */
    OptionsAdapter adapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.menu_activity;
    }

    public void onOptionSelected(int position, View view){
        // The settings test comes first so isProOnly is never asked about position 100, which lies
        // past its nine-entry array. A locked tile only shows a toast and launches nothing.
        if(position!=SETTINGS_OPTION && adapter.isProOnly(position) && !LicenseManager.getInstance().isLicensed(this)){
            Toast.makeText(getApplicationContext(), R.string.available_option_only_in_pro, Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent ;
        // Cases 0–8 follow the order of the adapter's labels and icons arrays, so a new tile needs
        // a case here plus an entry in all three arrays; for example, position 2 opens
        // PatientActivity.
        switch (position) {
            case 0:
                intent = new Intent(this, ClinicActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
                break;
            case 1:
                intent = new Intent(this, SpecialistActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
                break;
            case 2:
                intent = new Intent(this, PatientActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
                break;
            case 3:
                intent = new Intent(this, AppointmentActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
                break;
            case 4:
                intent = new Intent(this, SpecialtyActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
                break;
            case 5:
                intent = new Intent(this, TaskActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
                break;
            case 6:
                intent = new Intent(this, BackupActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
                break;
            case 7:
                intent = new Intent(this, CustomHistoryActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
                break;
            case 8:
                intent = new Intent(this, StatisticActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
                break;
            case SETTINGS_OPTION:
                intent = new Intent(this, SettingsActivity.class);
                startActivityForResult(intent, SETTINGS_REQUEST_CODE);
                break;
        }
    }


    /**
     * labels, proOnly and icons are parallel arrays indexed by grid position; they must keep the
     * same length and order, since getCount uses labels.length and the other two are indexed with
     * the same position.
     */
    public class OptionsAdapter extends BaseAdapter {
        private Context context;
        int itemWidth = 100, itemHeight = 100;
        int accentColor, secondaryColor;
        /**
         * Read once in the constructor, so a licence change shows on the tiles only after
         * buildOptionsGrid builds a new adapter.
         */
        private Boolean isPro = false;
        /**
         * Resolved when the adapter is constructed, not on each bind.
         */
        String[] labels = {
                getApplicationContext().getResources().getString(R.string.action_clinics),
                getApplicationContext().getResources().getString(R.string.action_specialists),
                getApplicationContext().getResources().getString(R.string.action_patients),
                getApplicationContext().getResources().getString(R.string.action_appointments),
                getApplicationContext().getResources().getString(R.string.action_specialties),
                getApplicationContext().getResources().getString(R.string.action_tasks),
                getApplicationContext().getResources().getString(R.string.action_backup),
                getApplicationContext().getResources().getString(R.string.action_history_template),
                getApplicationContext().getResources().getString(R.string.action_statistics)
        };
        /**
         * Only the last two tiles, the history template and statistics, are locked without a
         * licence.
         */
        boolean[] proOnly = {false, false, false, false, false, false, false, true, true};
        int[] icons = {
                R.drawable.ic_communication_business_white,
                R.drawable.ic_action_perm_contact_cal_white,
                R.drawable.ic_action_account_child_white,
                R.drawable.ic_action_event_white,
                R.drawable.ic_social_school_white,
                R.drawable.ic_action_view_list_white,
                R.drawable.ic_action_database_white,
                R.drawable.ic_action_assignment_white,
                R.drawable.ic_action_assessment_white
        };

        /**
         * width and height are the cell size in pixels computed by buildOptionsGrid.
         */
        public OptionsAdapter(int width, int height) {
            context = getApplicationContext();
            isPro = LicenseManager.getInstance().isLicensed(context);
            accentColor = ContextCompat.getColor(context, R.color.colorAccent);
            secondaryColor = ContextCompat.getColor(context, R.color.textColorSecondary);
            itemWidth = width;
            itemHeight = height;
        }

        public boolean isProOnly(int position){
            return proOnly[position];
        }

        @Override
        public int getCount() {
            return labels.length;
        }

        @Override
        public Object getItem(int position) {
            return labels[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View v = convertView;
            // A recycled cell is reused when the grid offers one; inflation happens only for new
            // cells.
            if (v == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                v = inflater.inflate(R.layout.menu_list_gallery_item, viewGroup, false);
            }
            int colorPrimaryDark = ContextCompat.getColor(getContext(), R.color.colorPrimaryDark);
            ImageView imageview = ((ImageView) v.findViewById(R.id.imageView1));
            imageview.setBackgroundResource(icons[position]);
            // LightingColorFilter multiplies the icon background's colour channels by the dark
            // primary colour.
            imageview.getBackground().setColorFilter(new LightingColorFilter(colorPrimaryDark, 1));
            ((TextView) v.findViewById(R.id.option_name)).setText(labels[position]);
            View line = v.findViewById(R.id.option_line);
            // The accent colour and full opacity are set on every bind, so a recycled cell does not
            // keep the grey line or the dimming of a locked item.
            line.setBackgroundColor(accentColor);
            v.setAlpha(1f);
            // Locked tiles get the secondary-colour line and 70% opacity while still being
            // clickable; onOptionSelected enforces the lock.
            if(proOnly[position] && !isPro ) {
                line.setBackgroundColor(secondaryColor);
                v.setAlpha(0.7f);
            }
            // Tags the cell with its position.
            v.setTag(Integer.valueOf(position));
            // Forces every cell to the square size chosen in buildOptionsGrid.
            v.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
            return v;
        }

    }
    
    public static class MenuFragment extends Fragment {

        public MenuFragment() {

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.menu_fragment, container, false);
        }

    }


    /**
     * Columns are 4 in portrait or 6 in landscape on tablets, and 3 or 5 on phones. Cell size is
     * screen width divided by columns minus 10 px and is used for both width and height; for a
     * 1080 px portrait phone that is 1080 / 3 = 360, minus 10 = 350 px square cells. Integer
     * division drops any remainder.
     */
    public void buildOptionsGrid(){
        int columns = 3;
        if(DeviceUtils.isTablet(this)){
            columns = DeviceUtils.isLandscape(this)?6:4;
        }else{
            columns = DeviceUtils.isLandscape(this)?5:3;
        }
        int itemWidth = DeviceUtils.getScreenWidth(this) / columns ;
        itemWidth = itemWidth - 10;
        GridView gridView = (GridView) findViewById(R.id.gv_options);


        // If the layout has no grid, nothing is installed and the previous adapter, possibly null,
        // stays in place.
        if(gridView!=null) {
            gridView.setNumColumns(columns);
            adapter = new OptionsAdapter(itemWidth, itemWidth) ;
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    onOptionSelected(position, view);
                }
            });
        }

    }

    /**
     * A failed query still ends the flow, so the menu and grid show the current licence state.
     */
    @Override
    protected void onQueryFailed(IabResult result){
        onPurchaseFlowDone();
    }

    @Override
    protected void onPurchaseSucceeded(IabResult result, Purchase purchase){
        // The licence is read before any refresh; the toast appears only when the purchase matches
        // Skus.SKUS[1] and LicenseManager does not yet report a licence.
        boolean licensed = LicenseManager.getInstance().isLicensed(this);
        if(purchase.d().equals(Skus.SKUS[1]) && !licensed) {
            Toast.makeText(this, R.string.action_iap_valid_pro, Toast.LENGTH_SHORT).show();
        }
        onPurchaseFlowDone();
    }

    @Override
    protected void onPurchaseFlowDone(){
        // The rebuild creates a new adapter, which reads the licence again, so locked tiles unlock
        // after a successful purchase.
        super.onPurchaseFlowDone();
        buildOptionsGrid();
        boolean licensed = LicenseManager.getInstance().isLicensed(this);
        if(proUpgradeItem!=null){
            proUpgradeItem.setVisible(!licensed);
        }
        TextView tv_version = (TextView) findViewById(R.id.tv_version);
        if(tv_version!=null) {
            tv_version.setText(licensed?"PRO":"LITE");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Only feature screens started with REQUEST_CODE that return RESULT_OK with an "id" extra
        // trigger a rebuild.
        if ( resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE && data.hasExtra("id")) {
            buildOptionsGrid();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = getApplication().getApplicationContext();
        // applyLanguage returns the preferred language, which picks the custom history to get or
        // create; both run before setContentView, so the layout is inflated after the language is
        // applied.
        String preferredLanguage = DateUtils.applyLanguage(context);

        DatabaseHelper db = new  DatabaseHelper(this);
        db.getOrCreateCustomHistory(preferredLanguage);
        db.closeDatabase();

        setContentView(getLayoutResId());
        super.setContext(this);
        // Added only on first creation; after recreation the fragment manager restores the
        // existing fragment, and adding another would stack a duplicate in the container.
        if (savedInstanceState == null) {
            menuFragment = new MenuFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, menuFragment)
                    .commit();
        }
        setToolbarPadding(R.mipmap.ic_launcher, 3);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        proUpgradeItem = menu.findItem(R.id.action_pro_upgrade);
        // Runs once the menu exists so the upgrade item's visibility matches the licence from the
        // start.
        onPurchaseFlowDone();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        boolean result = true;
        switch (id) {
            case R.id.action_settings:
                // Settings goes through the pseudo-position with no view, skipping the pro check.
                onOptionSelected(SETTINGS_OPTION, null);
                onPurchaseFlowDone();
                break;
            case R.id.action_pro_upgrade:
                // The refresh after purchaseItem shows whatever licence state is current when it
                // returns.
                purchaseItem(1);
                onPurchaseFlowDone();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A launch count of 1 or less marks the first launch, when default specialties and tasks
        // are seeded.
        int launchCount = AppRater.incrementLaunchCount(this);
        if (launchCount <= 1) {
            InitialDataLoader loader = new InitialDataLoader(this);
            loader.seedSpecialties();
            loader.seedTasks();
        }
        // The grid is rebuilt on every start, so licence changes and new screen sizes after
        // rotation take effect.
        buildOptionsGrid();
        super.setAdjustResizeInput();
    }
}

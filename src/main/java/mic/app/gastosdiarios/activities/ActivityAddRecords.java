/*
 * Hosts three record-entry pages, income, expense and transfer, in a ViewPager2 kept in step with
 * a TabLayout, plus one shared save button. Each page registers its own OnSaveListener through the
 * setters. updateTitle rebinds the save button to the listener of the page on screen, sets the
 * title and stores the position under pager_index, which onCreate reads to reopen the last page.
 * The banner manager follows the activity's pause, resume and destroy calls, and show() runs a
 * two-step tap-target tour on the close button for the expense page.
 */
package mic.app.gastosdiarios.activities;

import android.content.SharedPreferences;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.ads.BannerManager;
import mic.app.gastosdiarios.fragments.FragmentAddExpense;
import mic.app.gastosdiarios.fragments.FragmentAddIncome;
import mic.app.gastosdiarios.fragments.FragmentTransfer;
import mic.app.gastosdiarios.google.SetAnalytics;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.Theme;

public class ActivityAddRecords extends AppCompatActivity implements FragmentAddExpense.OnToolTipListener {

    /**
     * SRC_IN tints selected and unselected icons on versions before Q; SRC_ATOP gives new tabs
     * their starting text color.
     */
    private static final PorterDuff.Mode MODE_IN = PorterDuff.Mode.SRC_IN;
    private static final PorterDuff.Mode MODE_ATOP = PorterDuff.Mode.SRC_ATOP;
    private SharedPreferences preferences;
    private TabLayout tabLayout;
    /**
     * These positions must match both the order in which tabs are added in onCreate and the
     * adapter's page order.
     */
    public static final int FRAGMENT_ADD_INCOME = 0;
    public static final int FRAGMENT_ADD_EXPENSE = 1;
    public static final int FRAGMENT_TRANSFER = 2;
    private TextView textTitle;
    private ViewPager2 viewPager;
    private ImageButton actionButtonSave;
    private ImageButton actionButtonClose;
    private BannerManager bannerManager;
    private Theme theme;

    // Click listeners
    public OnSaveListener saveIncome;
    public OnSaveListener saveExpense;
    public OnSaveListener saveTransfer;

    /* AUXILIARY METHODS */

    private TabLayout.Tab newTabWithIcon(int resource){
        // Every new tab starts in the text color; setTab later switches it to the accent color
        // once selected.
        Drawable icon = ContextCompat.getDrawable(this, resource);
        icon.setColorFilter(new PorterDuffColorFilter(theme.getTextColor(),
                MODE_ATOP));
        return tabLayout.newTab().setIcon(icon);
    }

    /* CLICK METHODS */

    private void onGoBackClick(View view){
        onBackPressed();
    }

    /**
     * Requires the income page to have registered a listener through setSaveIncome; until then the
     * field is null.
     */
    private void onSaveIncomeClick(View view){
        saveIncome.save();
    }

    private void onSaveExpenseClick(View view){
        saveExpense.save();
    }

    private void onSaveTransferClick(View view){
        saveTransfer.save();
    }

    /* VISUAL METHODS */

    // Put title drawables
    private Drawable putDrawable(int index, boolean selected){
        // Index 0 gives the income icon, 1 the expense icon, and any other value the transfer
        // icon.
        int resource = 0;
        // Check the index
        switch(index){
            case FRAGMENT_ADD_INCOME:
                resource = R.drawable.drawer_add_income;
                break;
            case FRAGMENT_ADD_EXPENSE:
                resource = R.drawable.drawer_add_expense;
                break;
            default:
                resource = R.drawable.drawer_transfer;
                break;
        }
        Drawable icon = ContextCompat.getDrawable(this, resource);
        int color;
        if(selected)
            color = theme.getAccentColor();
        else
            color = theme.getTextColor();
        if(icon != null) {
            // BlendModeColorFilter exists only from API 29 (Q); older versions take the PorterDuff
            // overload with the same SRC_IN effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                icon.setColorFilter(new BlendModeColorFilter(color, BlendMode.SRC_IN));
            }
            else
                icon.setColorFilter(color, MODE_IN);
        }
        return icon;
    }

    // Set tab content
    private void setTab(TabLayout.Tab tab, boolean selected){
        // Recolors the icon already on the tab: accent color when selected, text color otherwise.
        Drawable icon = tab.getIcon();
        int color;
        if(selected)
            color = theme.getAccentColor();
        else
            color = theme.getTextColor();
        if(icon != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                icon.setColorFilter(new BlendModeColorFilter(color, BlendMode.SRC_IN));
            }
            else {
                icon.setColorFilter(color, MODE_IN);
            }
        }
    }

    // Set the title and buttons by position of current selected tab
    private void updateTitle(int position){

        // The pager and tabs call each other without looping: selecting tab 2 calls
        // setCurrentItem(2), whose onPageSelected(2) selects tab 2 again, which only reaches the
        // empty onTabReselected. A swipe runs the same chain from the pager side and stops at
        // setCurrentItem on the page already shown.
        viewPager.setCurrentItem(position);
        // Stored so onCreate can reopen this page the next time the screen opens.
        preferences.edit().putInt("pager_index", position).apply();

        // With no default branch, a position outside 0 to 2 leaves the title and the save handler
        // unchanged.
        switch (position) {
            case FRAGMENT_ADD_INCOME:
                textTitle.setText(R.string.title_add_income);
                // Change button save income action
                actionButtonSave.setOnClickListener(view -> onSaveIncomeClick(view));
                break;
            case FRAGMENT_ADD_EXPENSE:
                textTitle.setText(R.string.title_add_expense);
                // Change button save expense action
                actionButtonSave.setOnClickListener(view -> onSaveExpenseClick(view));
                break;
            case FRAGMENT_TRANSFER:
                textTitle.setText(R.string.title_transfer);
                // Change button save transfer action
                actionButtonSave.setOnClickListener(view -> onSaveTransferClick(view));
                break;
        }
    }

    @Override
    public void show(TapTargetView.Listener listener, int page) {
        // A page other than 1 or 2 keeps these empty strings and a tour step that cannot be
        // dismissed by tapping outside.
        String mTitle = "";
        String mDescription = "";
        boolean mCancelable = false;
        switch (page) {
            case 1:
                mTitle = getString(R.string.tutor_add_expenses_title_05);
                mDescription = getString(R.string.tutor_add_expenses_text_05);
                break;
            case 2:
                mTitle = getString(R.string.tutor_add_expenses_title_06);
                mDescription = getString(R.string.tutor_add_expenses_text_06);
                mCancelable = true;
                break;
        }

        // Generates the viewTarget
        TapTarget target = TapTarget.forView(
                actionButtonClose,
                mTitle,
                mDescription)
                // All options below are optional
                .outerCircleColor(R.color.tourBackground) // Specify a color for the outer circle
                .targetCircleColor(R.color.tourCircle) // Specify a color for the target circle
                .textColor(R.color.tourTextColor) // Specify a color for both the title and description text
                .cancelable(mCancelable) // Whether tapping outside the outer circle dismisses the view
                .drawShadow(true) // Whether to draw a drop shadow or not
                .tintTarget(false); // Whether to tint the target view's color
        // The caller's listener decides what happens when this step is tapped or dismissed.
        TapTargetView.showFor(ActivityAddRecords.this, target, listener);
    }

    /* SETUP METHODS */

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so fade-in and slide-down replace the default exit transition.
        overridePendingTransition(R.anim.fade_in,  R.anim.bottom_out);
    }

    /**
     * A button_save preference of 1, which is also the default, hides the save button with
     * INVISIBLE, so it keeps its space in the layout; any other value leaves it visible.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_records);

        Functions functions = new Functions(this);

        this.preferences = functions.getSharedPreferences();

        // Initialize the banner manager
        this.bannerManager = new BannerManager(this);
        // The banner is created first so the lifecycle methods below always find it set.
        this.bannerManager.setBanner(R.string.id_admob_banner_add_records);

        // Set the themes
        this.theme = new Theme(this, findViewById(android.R.id.content));
        // Theme styles views inside the root content view, so the layout must be set before this
        // call.
        Toolbar toolbar = this.theme.setToolbar(R.id.toolbar);

        // Add the custom toolbar
        setSupportActionBar(toolbar);
        // Get the toolbar content
        textTitle = findViewById(R.id.textTitle);
        // Set the toolbar behavior
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
        }

        // Set the base layout
        this.theme.setConstraintLayoutMain(R.id.layoutMain);
        // Set the action button
        this.actionButtonSave = this.theme.setActionButton(R.id.actionButtonSave);
        // Set the close button
        this.actionButtonClose  = this.theme.setActionButton(R.id.actionButtonClose);
        // Set the close button click action
        this.actionButtonClose.setOnClickListener(view -> onGoBackClick(view));
        // Set the action button visibility
        if(this.preferences.getInt("button_save", 1) == 1)
            this.actionButtonSave.setVisibility(View.INVISIBLE);
        // Set the tabLayout
        this.tabLayout = this.theme.setTabLayout(R.id.tabLayout);
        // TabLayout selects the first tab added on its own, before any listener is attached, so no
        // handler runs for it.
        this.tabLayout.addTab(newTabWithIcon(R.drawable.drawer_add_income));
        this.tabLayout.addTab(newTabWithIcon(R.drawable.drawer_add_expense));
        this.tabLayout.addTab(newTabWithIcon(R.drawable.drawer_transfer));
        // Set the pager content
        viewPager = findViewById(R.id.viewPager);
        viewPager.setBackgroundResource(this.theme.getBackgroundResource());
        // The adapter takes this activity so its pages are managed by this activity's fragment
        // manager.
        AdapterViewPager adapterViewPager = new AdapterViewPager(this);
        viewPager.setAdapter(adapterViewPager);
        // Pager changes
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback(){
            @Override
            public void onPageSelected(final int position) {
                // Set the current tab selected
                TabLayout.Tab tab = tabLayout.getTabAt(position);
                // getTabAt returns null for a position outside the tab range, so an unknown page
                // does nothing.
                if(tab != null) {
                    tab.select();
                }
            }
        });
        // Tabs changes
        this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Highlight the tab and open its page
                setTab(tab, true);
                // Opening the page from here is what rebinds the save button and stores the
                // position.
                updateTitle(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                setTab(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

        });
        // Open the last page visited
        preferences = functions.getSharedPreferences();
        // Defaults to 1, so the expense page opens the first time; a stored 5 is reset to 1, while
        // a negative value makes getTabAt return null and nothing is restored.
        int index = this.preferences.getInt("pager_index", 1);
        if(index >= 3) {
            index = 1;
        }
        TabLayout.Tab tab = tabLayout.getTabAt(index);
        if(tab != null) {
            // Update title and selected tabLayout and open the last page visited
            tab.select();
            setTab(tab, true);
            updateTitle(tab.getPosition());
        }
    }

    @Override
    public void onDestroy() {
        // The banner is released before super.onDestroy tears down the activity.
        this.bannerManager.setDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Here we override the back button action
        if(keyCode == KeyEvent.KEYCODE_BACK)
            onBackPressed();
        // Every key returns false, reporting it as not consumed; back has already gone to
        // onBackPressed for its custom animation.
        return false;
    }

    @Override
    public void onPause() {
        // The banner is paused before super.onPause and resumed after super.onResume.
        this.bannerManager.setPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.bannerManager.setResume();
        new SetAnalytics(this);
    }

    /* SETTERS & GETTERS */

    public void setSaveIncome(OnSaveListener listener){
        // Called by the income page; each call overwrites the previous listener, so a page that is
        // created again registers afresh.
        this.saveIncome = listener;
    }

    public void setSaveExpense(OnSaveListener listener){
        this.saveExpense = listener;
    }

    public void setSaveTransfer(OnSaveListener listener){
        this.saveTransfer = listener;
    }

    /* ADAPTER CLASS */

    public static class AdapterViewPager extends FragmentStateAdapter {

        /**
         * One of each page in their order; their number is the pager's item count, while
         * createFragment builds the pages that the pager shows.
         */
        private final ArrayList<Fragment> listFragments = new ArrayList<>();

        /**
         * Private, so onCreate is the only place that builds it; the three instances added here
         * fix the item count at 3.
         */
        private AdapterViewPager(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
            // Add the fragment pages
            this.listFragments.add(new FragmentAddIncome());
            this.listFragments.add(new FragmentAddExpense());
            this.listFragments.add(new FragmentTransfer());
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // A new page on every call, as the pager can't add again a page that it has removed
            return position == 0 ? new FragmentAddIncome() : position == 1 ? new FragmentAddExpense() : new FragmentTransfer();
        }

        @Override
        public int getItemCount() {
            return this.listFragments.size();
        }

    }

}

/*
 * Applies the app's colour and drawable resources to views looked up by id under one root view.
 * The get methods resolve colours through ContextCompat on each call and return drawable ids. The
 * set methods find a view, paint it and hand it back so callers can keep configuring it. All four
 * layout setters give the same main background.
 */
package mic.app.gastosdiarios.utils;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;

import mic.app.gastosdiarios.R;

/**
 * Gives the views of one screen (found under the root view) the app's colours and backgrounds.
 */
public class Theme {

    private final Context context;
    private final View view;

    public Theme(Context context, View view) {
        this.context = context;
        this.view = view;
    }

    private int getColor(int resource) {
        // ContextCompat resolves the colour through the context, so the colour follows the
        // context's resources and theme.
        return ContextCompat.getColor(context, resource);
    }

    /*
     * Colours and backgrounds.
     */
    public int getAccentColor() {
        return getColor(R.color.colorAccent);
    }

    public int getTextColor() {
        return getColor(R.color.colorText);
    }

    public int getColorIncome() {
        return getColor(R.color.colorIncome);
    }

    public int getColorExpense() {
        return getColor(R.color.colorExpense);
    }

    public int getCellSundayTextColor() {
        return getColor(R.color.colorSunday);
    }

    public int getBackgroundResource() {
        return R.drawable.background_main;
    }

    public int getCellNormalResource() {
        return R.drawable.cell_normal;
    }

    public int getCellSundayResource() {
        return R.drawable.cell_sunday;
    }

    public int getCellFocusedResource() {
        return R.drawable.cell_focused;
    }

    public int getCellBalanceResource() {
        return R.drawable.cell_balance;
    }

    /*
     * Views.
     */
    private void setBackground(int id) {
        // findViewById returns null for an id that is absent under this root, which makes this
        // call throw NullPointerException.
        view.findViewById(id).setBackgroundResource(getBackgroundResource());
    }

    public void setLayoutMain(int id) {
        setBackground(id);
    }

    public void setRelativeLayoutMain(int id) {
        setBackground(id);
    }

    public void setConstraintLayoutMain(int id) {
        setBackground(id);
    }

    public void setScrollMain(int id) {
        setBackground(id);
    }

    // Any text view: a TextView, an EditText or a Button.
    private <T extends TextView> T setText(int id, int color) {
        // T is inferred from the caller's return type, so a view of a different class throws
        // ClassCastException at the call site.
        T textView = view.findViewById(id);
        textView.setTextColor(color);
        return textView;
    }

    public TextView setTextView(int id) {
        return setText(id, getTextColor());
    }

    public TextView setTitleDialog(int id) {
        return setText(id, getAccentColor());
    }

    // A TextView that opens a list of choices: accent text marks it as clickable.
    public TextView setSpinner(int id) {
        return setText(id, getAccentColor());
    }

    public EditText setEditText(int id) {
        return setText(id, getTextColor());
    }

    public Button setButton(int id) {
        // Buttons and spinners share the dialog-title accent colour; text views and edit fields
        // use the plain text colour.
        return setText(id, getAccentColor());
    }

    public ImageButton setActionButton(int id) {
        ImageButton button = view.findViewById(id);
        // The colour filter tints the icon image, not the button's background.
        button.setColorFilter(getAccentColor());
        return button;
    }

    public CardView setCardView(int id) {
        CardView cardView = view.findViewById(id);
        // The card colour is the same one the tab strip uses as its background.
        cardView.setCardBackgroundColor(getColor(R.color.colorCard));
        return cardView;
    }

    public Toolbar setToolbar(int id) {
        Toolbar toolbar = view.findViewById(id);
        toolbar.setBackgroundColor(getColor(R.color.colorPrimary));
        // Only the title colour is set; subtitle and icons keep their own colours.
        toolbar.setTitleTextColor(getColor(R.color.colorHeaderText));
        return toolbar;
    }

    public TabLayout setTabLayout(int id) {
        TabLayout tabLayout = view.findViewById(id);
        tabLayout.setBackgroundColor(getColor(R.color.colorCard));
        // The first colour is for unselected tabs, the second for the selected one.
        tabLayout.setTabTextColors(getTextColor(), getAccentColor());
        tabLayout.setSelectedTabIndicatorColor(getAccentColor());
        return tabLayout;
    }
}

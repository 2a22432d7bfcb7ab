/*
 * Inflates the shared record layout and hands ActivityAddRecords a RecordForm for the expense
 * page. While the "tour_add_expense" preference is true, it also runs a two-page tour through the
 * activity's OnToolTipListener. The second page is shown from the dismiss callback of the first,
 * and the flag is cleared only when the second page is dismissed, so leaving halfway through
 * repeats the tour next time. The activity must be an ActivityAddRecords that also implements
 * OnToolTipListener, or the casts fail.
 */
package mic.app.gastosdiarios.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.getkeepsafe.taptargetview.TapTargetView;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityAddRecords;
import mic.app.gastosdiarios.utils.Functions;

/**
 * Expense page of ActivityAddRecords; on the first run it shows the two pages of the tour.
 */
public class FragmentAddExpense extends Fragment {

    /**
     * Shows page 1 or 2 of the tour; implemented by ActivityAddRecords.
     */
    public interface OnToolTipListener {
        /**
         * The listener is told when the page is dismissed, which is how the first page chains to
         * the second.
         */
        void show(TapTargetView.Listener listener, int page);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_record, container, false);
        ((ActivityAddRecords) requireActivity()).setSaveExpense(
                new RecordForm(this, view, ActivityAddRecords.FRAGMENT_ADD_EXPENSE));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set by the welcome pages; cleared once the second page is dismissed
        SharedPreferences preferences = new Functions(requireContext()).getSharedPreferences();
        // The default is false, so the tour does not run when no flag is stored.
        if (preferences.getBoolean("tour_add_expense", false)) {
            OnToolTipListener toolTip = (OnToolTipListener) requireActivity();
            toolTip.show(new TapTargetView.Listener() {
                @Override
                public void onTargetDismissed(TapTargetView tapTargetView, boolean userInitiated) {
                    toolTip.show(new TapTargetView.Listener() {
                        @Override
                        public void onTargetDismissed(TapTargetView tapTargetView, boolean userInitiated) {
                            // Runs on any dismissal of page 2, whether or not the user started it,
                            // and apply saves the change without blocking the UI thread.
                            preferences.edit().putBoolean("tour_add_expense", false).apply();
                        }
                    }, 2);
                }
            }, 1);
        }
    }
}

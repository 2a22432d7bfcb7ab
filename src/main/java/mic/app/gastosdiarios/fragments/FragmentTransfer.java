/*
 * Inflates the shared record layout and gives ActivityAddRecords a RecordForm for the transfer
 * page. That form lists accounts in both pickers and saves a matching pair of movements.
 */
package mic.app.gastosdiarios.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityAddRecords;

/**
 * Transfer page of ActivityAddRecords: an amount moved from one account to another.
 */
public class FragmentTransfer extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With the FRAGMENT_TRANSFER code, RecordForm labels the two pickers as the account money
        // comes from and the account it goes to.
        View view = inflater.inflate(R.layout.fragment_add_record, container, false);
        ((ActivityAddRecords) requireActivity()).setSaveTransfer(
                new RecordForm(this, view, ActivityAddRecords.FRAGMENT_TRANSFER));
        return view;
    }
}

package com.hk1949.jkhypat.medic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hk1949.jkhypat.R;

/**
 * "饮食" tab of MedicRecordActivity. The app keeps no diet records, so the tab shows that there
 * are none.
 */
public class DietFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView empty = new TextView(getActivity());
        empty.setGravity(Gravity.CENTER);
        empty.setText(R.string.medic_no_record);
        return empty;
    }
}

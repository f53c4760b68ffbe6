/*
 * Hosts one interpretation list inside a FrameLayout created in code. onCreateView gives the frame
 * a generated id, and onViewCreated uses that id as the container for a child fragment picked by
 * the "defaultPage" argument.
 */
package com.hk1949.jkhypat.physicalexam.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.hk1949.jkhypat.disease.ui.fragment.SortAbnormalFragment;
import com.hk1949.jkhypat.disease.ui.fragment.SortExamFragment;

/**
 * The interpretation lists in alphabetical order, the counterpart of CategoryFragment: argument
 * "defaultPage" 1 shows the exam items (SortExamFragment), any other value the abnormal items
 * (SortAbnormalFragment).
 */
public class SortFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(getActivity());
        // A child transaction needs a container id, and a generated one cannot clash with ids from
        // layouts.
        frame.setId(View.generateViewId());
        return frame;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only on first creation. After recreation the child fragment manager restores the child
        // itself, and adding it again would stack a second list.
        if (savedInstanceState == null) {
            // No arguments, or no "defaultPage" key, gives 1 and so the exam-item list.
            int page = getArguments() == null ? 1 : getArguments().getInt("defaultPage", 1);
            Fragment list = page == 1 ? new SortExamFragment() : new SortAbnormalFragment();
            getChildFragmentManager().beginTransaction().add(view.getId(), list).commit();
        }
    }
}

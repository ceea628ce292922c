/*
 * Shows a pump list in a bottom sheet that fills the screen, using whatever adapter newInstance
 * was given. The host activity must implement OnFragmentInteractionListener; onAttach keeps it,
 * and onButtonPressed closes the sheet and hands the chosen pump back to that host.
 */
package ng.com.epump.truck;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ng.com.epump.truck.adapter.PumpAdapter;
import ng.com.epump.truck.model.Pump;

public class PumpBottomDialogFragment extends BottomSheetDialogFragment {
    RecyclerView lvPump;
    PumpAdapter _pumpAdapter;

    public PumpBottomDialogFragment() {

    }

    public static PumpBottomDialogFragment newInstance(PumpAdapter adapter) {
        PumpBottomDialogFragment fragment = new PumpBottomDialogFragment();
        // Each sheet keeps its own adapter. A sheet the system restores has none.
        fragment._pumpAdapter = adapter;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface makes attaching fail with a
            // ClassCastException carrying the host's name.
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnPumpSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A restored sheet has no list to show, so it closes.
        if (_pumpAdapter == null) dismiss();
        View v = inflater.inflate(R.layout.pump_bottom_sheet, container, false);
        lvPump = v.findViewById(R.id.lvPump);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        lvPump.setLayoutManager(linearLayoutManager);
        lvPump.setAdapter(_pumpAdapter);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);

        // Height is the full display height in pixels (factor 1.0), for example 1920 on a
        // 1080x1920 screen, and width matches the parent.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, (int) (displaymetrics.heightPixels * 1.0));
        // Clears the window background, so only the inflated layout draws.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void onButtonPressed(Pump pump) {
        // Before onAttach has run, mListener is null and the press is ignored.
        if (mListener != null) {
            // The sheet is dismissed before the host is told, so the host's reaction runs with the
            // sheet already closing.
            dismiss();
            mListener.onFragmentInteraction(pump);
        }
    }

    /**
     * Set only in onAttach.
     */
    private OnFragmentInteractionListener mListener;

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Pump pump);
    }
}

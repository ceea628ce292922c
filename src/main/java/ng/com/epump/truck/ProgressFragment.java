/*
 * The host activity writes the live status, amounts, litres and timer straight into the public
 * view fields; the fragment only forwards button taps. The fields are bound in onCreateView, so
 * they stay null until the view exists. The listener is set in onAttach and cleared in onDetach,
 * and the click handler checks it, so a tap after detach does nothing.
 */
package ng.com.epump.truck;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * The progress panel laid over a sale screen while the pump dispenses: status, live amount and
 * litres, timer. Its button tells the host (which must implement OnFragmentInteractionListener):
 * stop the sale while it reads "Stop Transaction", finish it once it reads "Done".
 */
public class ProgressFragment extends Fragment {

    /**
     * All public view fields are null until onCreateView has run.
     */
    public Button btnPrint;
    public View layProgress;
    public ProgressBar progressBar;
    public TextView txtTransStatus, txtAmtSold, txtLitreSold, txtTimer, txtFailOver, txtVoucherValue;
    public View rlDigiView;
    private OnFragmentInteractionListener mListener;

    public ProgressFragment() {
    }

    public static ProgressFragment newInstance() {
        return new ProgressFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof OnFragmentInteractionListener)) {
            // A host without the listener fails as soon as the fragment attaches, not later on a
            // tap.
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
        mListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_progress, container, false);
        layProgress = v.findViewById(R.id.layProgress);
        progressBar = v.findViewById(R.id.progressBar);
        txtTransStatus = v.findViewById(R.id.txtTransStatus);
        txtAmtSold = v.findViewById(R.id.txtAmtSold);
        txtLitreSold = v.findViewById(R.id.txtLitreSold);
        txtTimer = v.findViewById(R.id.txtTimer);
        txtFailOver = v.findViewById(R.id.txtFailOver);
        txtVoucherValue = v.findViewById(R.id.txtVoucherValue);
        rlDigiView = v.findViewById(R.id.rlDigiView);
        btnPrint = v.findViewById(R.id.btnPrint);
        btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mListener is null once onDetach has run, so a late tap is dropped.
                if (mListener != null) {
                    mListener.onFragmentInteraction();
                }
            }
        });
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction();
    }
}

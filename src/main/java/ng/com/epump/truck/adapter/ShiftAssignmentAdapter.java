/*
 * Lists pump shift assignments with the staff name, the pump name, the opening reading and, when
 * present, the closing reading. A long press on an open assignment asks for confirmation and
 * builds a close-shift payload from the assignment's shift id. The confirmation dialog is then
 * swapped for a loader, and closeShift sends the payload through BranchPresenter and reports the
 * outcome in a dialog. One Dialog field and one Payload field are shared by all rows and
 * overwritten at each step. Listeners therefore reach the current dialog through the field.
 */
package ng.com.epump.truck.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ng.com.epump.truck.Branch.BranchPresenter;
import ng.com.epump.truck.R;
import ng.com.epump.truck.data.Callbacks;
import ng.com.epump.truck.model.Payload;
import ng.com.epump.truck.model.PayloadBuilder;
import ng.com.epump.truck.model.ShiftAssignment;
import ng.com.epump.truck.model.Util;

import org.json.JSONObject;

public class ShiftAssignmentAdapter extends RecyclerView.Adapter<ShiftAssignmentAdapter.ViewHolder> {

    private ArrayList<ShiftAssignment> IShiftAssignments;
    private LayoutInflater mInflater;
    /**
     * The builder and payload live in fields because the confirm listener fills them and
     * closeShift reads reqPayload afterwards; reqPayload must be set before closeShift runs.
     */
    PayloadBuilder builder;
    Payload reqPayload;
    /**
     * Holds whichever dialog is currently in use: info, confirm, loader or result. Each listener
     * dismisses whatever the field holds at the moment it runs.
     */
    Dialog alert;
    private Context mContext;
    BranchPresenter presenter;

    public ShiftAssignmentAdapter(Context context, List<ShiftAssignment> shiftAssignments) {
        try {
            mContext = context;
            // A list that is not an ArrayList makes this cast throw. The catch hides the error,
            // and mInflater and presenter stay null.
            IShiftAssignments = (ArrayList<ShiftAssignment>) shiftAssignments;
            this.mInflater = LayoutInflater.from(context);
            // The context must be an Activity. It is cast here and again for the loader.
            presenter = new BranchPresenter((Activity)context);
        } catch (Exception e) {
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.lv_shift_assignment, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (position >= 0) {
            try {
                ShiftAssignment shiftAssignment = IShiftAssignments.get(position);
                holder.pumpName.setText(String.valueOf(shiftAssignment.getPumpName()));
                holder.staffName.setText( shiftAssignment.getFirstName() + " " + shiftAssignment.getLastName() );
                // Util.decThousand formats the reading after a fixed label.
                holder.openingRead.setText("Opening:  " + Util.decThousand( shiftAssignment.getOpeningReading()));

                // A null closing reading marks a still-open assignment. Visibility is reset in
                // both branches because a reused row may still show the other state.
                if (shiftAssignment.getClosingReading() == null)
                    holder.closingRead.setVisibility(View.GONE);
                else {
                    holder.closingRead.setVisibility(View.VISIBLE);
                    holder.closingRead.setText("Closing:  " + Util.decThousand(shiftAssignment.getClosingReading()));
                }

            } catch (Exception e) {
            }
        }
    }

    @Override
    public int getItemCount() {
        return IShiftAssignments.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        TextView pumpName, staffName, openingRead, closingRead;

        public ViewHolder(View itemView) {
            super(itemView);
            staffName = itemView.findViewById(R.id.txtStaffName);
            pumpName = itemView.findViewById(R.id.txtPumpName);
            openingRead = itemView.findViewById(R.id.txtOpening);
            closingRead = itemView.findViewById(R.id.txtClosing);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            // The row's current adapter position selects the assignment. It is declared final so
            // the confirm listener below can capture it.
            final ShiftAssignment shiftAssignment = IShiftAssignments.get(getAdapterPosition());
                // An assignment that already has a closing reading cannot be closed again, so it
                // only gets an info dialog.
                if(shiftAssignment.closingReading != null){
                    alert = Util.alert("Closed Shift Assignment","Shift Assignment has already been closed",mContext,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alert.dismiss();
                                }
                            },false);
                }else{
                final EditText input = new EditText(mContext);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                input.setLayoutParams(lp);
                input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                    // Two listeners are passed: the first performs the close and the second only
                    // dismisses the dialog.
                    alert = Util.alert("Close Shift Assignment",
                        "Are you sure you want to close this shift Assignment?", mContext, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The payload carries only the shift id taken from this
                                // assignment.
                                builder = new PayloadBuilder();
                                builder.setShiftId(shiftAssignment.getShiftId());
                                reqPayload = builder.closeShiftPayload();
                                // The confirm dialog is dismissed before the field is reassigned,
                                // because after reassignment it could no longer be reached.
                                // Util.loader takes an Activity, hence the cast.
                                alert.dismiss();
                                alert = Util.loader("Closing shift Assignment...",(Activity)mContext);
                                closeShift();

                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                            }
                        });
            }
            // Returning true marks the long press as handled.
            return true;
        }
    }

    public void closeShift(){
        // Shows the loader that the confirm listener put into alert, so this must be called after
        // that assignment.
        alert.show();
        presenter.closeShift(reqPayload, new Callbacks.OnCloseShiftComplete() {
            @Override
            public void onSuccess(String result, String response) {
                alert.dismiss();
                // A null result is treated as a failure: the response is parsed as JSON and its
                // "message" value is shown. If parsing or the key lookup throws, the exception's
                // message is shown instead.
                if (result == null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        alert = Util.alert("Error", jsonObject.getString("message"), mContext, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                            }
                        }, false);
                    } catch (Exception ex) {
                        alert = Util.alert("Error", ex.getMessage(), mContext, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                            }
                        }, false);
                    }
                } else {
                    // Any non-null result counts as success; unlike the error dialogs, true is
                    // passed as the last argument to Util.alert.
                    alert = Util.alert("Successful", "Shift Closed", mContext,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alert.dismiss();
                                }
                            }, true);
                }
            }

            @Override
            public void onError(String error, String response) {
                // The loader is dismissed before the field is pointed at the error dialog.
                alert.dismiss();
                alert = Util.alert("Error", error, mContext, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                    }
                }, false);
            }
        });
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
}

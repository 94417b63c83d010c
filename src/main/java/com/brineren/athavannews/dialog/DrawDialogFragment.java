/*
 * Runs the prize-draw popup: onCreateView fills the popup image and terms from the PopupConfig
 * argument and wires the form. submit packs the typed fields into WorkManager input, enqueues
 * SubmitDrawWorker to run once a network is connected, and watches that work's status. When the
 * work finishes, its output decides whether the host activity, which must implement
 * DrawDialogListener, gets onSuccess or onFailure, and then the dialog dismisses itself.
 */
package com.brineren.athavannews.dialog;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkStatus;

import com.brineren.athavannews.R;
import com.brineren.athavannews.model.PopupConfig;
import com.brineren.athavannews.util.ImageLoader;
import com.brineren.athavannews.worker.SubmitDrawWorker;

/**
 * The prize-draw popup: the popup image, its terms and the entry form. The entry is sent by
 * SubmitDrawWorker and its result goes to the host's DrawDialogListener.
 */
public class DrawDialogFragment extends DialogFragment {

    /**
     * Implemented by the host activity; the fragment casts getActivity to this type only when the
     * work has finished.
     */
    public interface DrawDialogListener {
        void onSuccess(String message);

        void onFailure(String message);
    }

    /**
     * The form views are set in onCreateView and read in submit, so submit needs the view to exist
     * first.
     */
    private EditText nameView;
    private EditText mobileView;
    private EditText emailView;
    private CheckBox sendEmailView;
    private CheckBox sendSmsView;
    private View submitButton;

    /**
     * The popup goes into the arguments bundle under "argPopup", which onCreateView reads back.
     */
    public static DrawDialogFragment newInstance(PopupConfig popup) {
        DrawDialogFragment fragment = new DrawDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("argPopup", popup);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_draw, container, false);
        PopupConfig popup = getArguments().getParcelable("argPopup");
        ImageLoader.loadImage(this, popup.androidImage, (ImageView) view.findViewById(R.id.imageViewPopup));
        ((TextView) view.findViewById(R.id.textViewTerms)).setText(popup.terms);
        nameView = view.findViewById(R.id.editTextName);
        mobileView = view.findViewById(R.id.editTextMobile);
        emailView = view.findViewById(R.id.editTextEmail);
        sendEmailView = view.findViewById(R.id.checkBoxSendEmail);
        sendSmsView = view.findViewById(R.id.checkBoxSendSms);
        submitButton = view.findViewById(R.id.buttonSubmit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        return view;
    }

    /**
     * The fields are sent as typed; the server judges them and its "msg" comes back as the result.
     */
    private void submit() {
        // These input keys must match the ones SubmitDrawWorker reads; the two checkbox states are
        // sent as booleans.
        Data data = new Data.Builder()
                .putString("name", nameView.getText().toString())
                .putString("mobile", mobileView.getText().toString())
                .putString("email", emailView.getText().toString())
                .putBoolean("sendEmail", sendEmailView.isChecked())
                .putBoolean("sendSms", sendSmsView.isChecked())
                .build();
        // With this constraint the work stays queued until a network connection exists, instead of
        // failing at once while offline.
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(SubmitDrawWorker.class)
                .setInputData(data)
                .setConstraints(constraints)
                .build();
        WorkManager workManager = WorkManager.getInstance();
        workManager.enqueue(request);
        // One entry at a time: the form stays disabled until the dialog closes with the result.
        submitButton.setEnabled(false);
        // This LiveData is tied to this request's id and emits on each change of state, such as
        // ENQUEUED, then RUNNING, then SUCCEEDED or FAILED.
        final LiveData<WorkStatus> status = workManager.getStatusById(request.getId());
        // With this fragment as lifecycle owner, no status arrives while the fragment is stopped,
        // and the observer goes away with the fragment.
        status.observe(this, new Observer<WorkStatus>() {
            @Override
            public void onChanged(@Nullable WorkStatus workStatus) {
                // Only a finished state counts, whether succeeded, failed or cancelled; the states
                // before it are ignored.
                if (workStatus != null && workStatus.getState().isFinished()) {
                    // Removed first, so that a later emission of the same finished status cannot
                    // call the listener a second time.
                    status.removeObserver(this);
                    Data output = workStatus.getOutputData();
                    DrawDialogListener listener = (DrawDialogListener) getActivity();
                    // A missing resultSuccess counts as failure. A missing resultMessage gives an
                    // empty string, and a missing resultError falls back to the unknown-error
                    // string.
                    if (output.getBoolean("resultSuccess", false)) {
                        listener.onSuccess(output.getString("resultMessage", ""));
                    } else {
                        listener.onFailure(output.getString("resultError",
                                getString(R.string.error_raffle_draw_unknown)));
                    }
                    // Closing the dialog ends the single entry that the disabled button allowed.
                    dismiss();
                }
            }
        });
    }
}

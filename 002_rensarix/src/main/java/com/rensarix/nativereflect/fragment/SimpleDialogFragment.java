package com.rensarix.nativereflect.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.rensarix.nativereflect.R;

/**
 * Title/message dialog with OK and (optionally) Cancel. The id given to get() is passed back to
 * the callback.
 */
public class SimpleDialogFragment extends DialogFragment {
    private static final String KEY_ID = "id";
    private static final String KEY_TITLE = "title";
    private static final String KEY_MSG = "msg";
    private static final String KEY_SHOW_CANCEL = "showCancel";
    private static final String KEY_MUST_ANSWER = "mustAnswer";

    public interface Callback {
        void onClickOK(int id);

        void onClickCancel(int id);

        void onCheckedChanged(boolean checked);
    }

    private Callback callback;

    public static SimpleDialogFragment get(int id, String title, String msg, boolean showCancel) {
        return get(id, title, msg, showCancel, false);
    }

    /**
     * mustAnswer: back and touches outside do not close the dialog, only the buttons do.
     */
    public static SimpleDialogFragment get(int id, String title, String msg, boolean showCancel, boolean mustAnswer) {
        SimpleDialogFragment fragment = new SimpleDialogFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_ID, id);
        args.putString(KEY_TITLE, title);
        args.putString(KEY_MSG, msg);
        args.putBoolean(KEY_SHOW_CANCEL, showCancel);
        args.putBoolean(KEY_MUST_ANSWER, mustAnswer);
        fragment.setArguments(args);
        return fragment;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        final int id = args.getInt(KEY_ID);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(args.getString(KEY_TITLE));
        String msg = args.getString(KEY_MSG);
        if (!TextUtils.isEmpty(msg)) {
            builder.setMessage(msg);
        }
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.onClickOK(id);
                }
            }
        });
        if (args.getBoolean(KEY_SHOW_CANCEL)) {
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) {
                        callback.onClickCancel(id);
                    }
                }
            });
        }
        boolean mustAnswer = args.getBoolean(KEY_MUST_ANSWER);
        setCancelable(!mustAnswer);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(!mustAnswer);
        return dialog;
    }
}

/*
 * Edits a user name in a centred dialog. The caller sets the old name and the callback before the
 * dialog is shown. The input starts filled with the old name and the cursor at its end. Sure
 * refuses empty text with a toast; otherwise it hands the text to the callback and closes. Cancel
 * closes the dialog without calling back.
 */
package com.rensarix.nativereflect.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.inf.DataCallback;
import com.rensarix.sdk.util.HSUtils;

public class SettingUserNameDialogFragment extends DialogFragment implements View.OnClickListener {
    private View mLayout;
    private EditText mInput;
    private View mCancelBt;
    private View mSureBt;
    private String oldName;

    public void setDataCallback(DataCallback dataCallback) {
        this.dataCallback = dataCallback;
    }

    private DataCallback dataCallback;

    /**
     * The name is only read in onCreateView, so set it first; a 12-character name keeps its first
     * 10 characters, and null stays null.
     */
    public void setOldName(String oldName) {
        if (oldName != null && oldName.length() > 10) {
            oldName = oldName.substring(0, 10);
        }
        this.oldName = oldName;
    }


    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int screenSize[] = HSUtils.getScreenSize(getContext());
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // The width is three quarters of the first screen-size value, e.g. 0.75 * 1080 = 810 px,
        // cast to int.
        params.width = (int) (0.75 * screenSize[0]);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        getDialog().setCanceledOnTouchOutside(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.dialog_fragment_set_username, container, false);
        mInput = mLayout.findViewById(R.id.inputet);
        mCancelBt = mLayout.findViewById(R.id.cancel);
        mSureBt = mLayout.findViewById(R.id.sure);
        mCancelBt.setOnClickListener(this);
        mSureBt.setOnClickListener(this);
        mInput.setText(oldName);
        // This places the cursor after the last character; a null old name puts it at 0.
        Selection.setSelection(mInput.getText(), oldName == null ? 0 : oldName.length());

        return mLayout;
    }


    @Override
    public void onClick(View view) {
        if (view == mCancelBt) {
            dismiss();
        } else if (view == mSureBt) {
            // isEmpty only rejects zero-length text, so a name of spaces is accepted.
            if (TextUtils.isEmpty(mInput.getText())) {
                Toast.makeText(getContext(), getString(R.string.user_name_not_null), Toast.LENGTH_SHORT).show();
                return;
            }

            // With no callback set, Sure still closes the dialog and the text is dropped.
            if (dataCallback != null) {
                dataCallback.callback(mInput.getText().toString());
            }
            dismiss();
        }
    }

}

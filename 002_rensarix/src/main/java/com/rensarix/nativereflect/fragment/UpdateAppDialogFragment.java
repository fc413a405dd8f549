/*
 * Shows update text and a progress bar for an app update, and serves as the download and
 * local-update callback. Progress reports from any thread reach the bar through a main-looper
 * handler. When a download succeeds, the Sure button's label changes to the install string and its
 * tag holds the file path. Sure then starts installApk with request code 100. A result for code
 * 100 in onActivityResult starts one more install with code 101.
 */
package com.rensarix.nativereflect.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.bean.UpdateAppBean;
import com.rensarix.nativereflect.inf.IDownloadCallback;
import com.rensarix.nativereflect.inf.ILocalUpdateCallback;
import com.rensarix.nativereflect.utils.Utils;

import java.io.File;

public class UpdateAppDialogFragment extends DialogFragment implements View.OnClickListener, IDownloadCallback, ILocalUpdateCallback {
    public static final String TAG = UpdateAppDialogFragment.class.getName();
    private View mLayout;
    private TextView mUpdateContent;
    private ProgressBar mProgress;
    private String updatecontent;
    /**
     * Created in onCreate; progress calls made before then are dropped, because progress checks
     * for null.
     */
    private Handler mMainHandler;
    private TextView mCancelBt;
    private TextView mSureTv;
    /**
     * finish and filePath are shown by initview, so set them before the view is created. filePath
     * is also the path the install retry in onActivityResult uses.
     */
    private boolean finish = false;
    private String filePath = "";

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    public void setUpdatecontent(String updatecontent) {
        this.updatecontent = updatecontent;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is bound to the main looper, so the posted progress updates touch views on
        // the UI thread.
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onStart() {
        super.onStart();
        // A tap outside does not close this dialog; only the two buttons do.
        getDialog().setCanceledOnTouchOutside(false);
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);//初始化获取
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // The dialog is three quarters of the screen width, e.g. 1080 * 3 / 4 = 810 px.
        params.width = getResources().getDisplayMetrics().widthPixels * 3 / 4;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.fragment_updateapp, null);
        initview();
        return mLayout;
    }

    private void initview() {
        mUpdateContent = mLayout.findViewById(R.id.updatecontent);
        mProgress = mLayout.findViewById(R.id.update_seek);
        mCancelBt = mLayout.findViewById(R.id.button);
        mSureTv = mLayout.findViewById(R.id.sure);

        mCancelBt.setOnClickListener(this);
        mSureTv.setOnClickListener(this);
        mUpdateContent.setText(updatecontent);
        if (finish) {
            mProgress.setProgress(100);
        }
        // The label and the tag set here are what onClick later checks and reads.
        if (!TextUtils.isEmpty(filePath)) {
            mSureTv.setTag(filePath);
            mSureTv.setText(getString(R.string.install));
        }
    }

    /**
     * The value goes to the bar as it is, so callers pass a percentage from 0 to 100.
     */
    public void progress(int progess) {
        if (mMainHandler != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The download can report before the dialog's view exists.
                    if (mProgress != null) {
                        mProgress.setProgress(progess);
                    }
                }
            });
        }
    }


    @Override
    public void onClick(View view) {
        if (mCancelBt == view) {
            dismiss();
        }
        if (mSureTv == view) {
            // The choice to install is made by comparing the button's text with the install
            // string, and the path comes from the tag, not from filePath.
            if (getString(R.string.install).equals(mSureTv.getText())) {
                String filePath = (String) mSureTv.getTag();
                Utils.installApk(UpdateAppDialogFragment.this, new File(filePath), 100);
            }
            dismiss();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result for code 100 triggers a retry; the retry uses code 101, which is not
        // handled, so there is at most one retry.
        if (requestCode == 100) {
            Utils.installApk(UpdateAppDialogFragment.this, new File(filePath), 101);
        }
    }

    @Override
    public void download(long total, long read) {
        // The product is computed in long before the cast, e.g. read 512 of total 2048 gives 100 *
        // 512 / 2048 = 25.
        progress((int) (100 * read / total));
    }

    @Override
    public void update(boolean update, String versionname, String updatecontent) {
        // The bar fills for any result. When no update is needed, the text is replaced and centred
        // through the text view's post, which relies on the view already existing.
        progress(100);
        if (!update) {
            mUpdateContent.post(new Runnable() {
                @Override
                public void run() {
                    mUpdateContent.setGravity(Gravity.CENTER);
                    mUpdateContent.setText(getString(R.string.noneedupdate));
                }
            });
        }
    }

    @Override
    public void updateFw(UpdateAppBean bean) {

    }

    @Override
    public void updateLocal(String filePath, String updateContent) {
        progress(100);
        // The path is stored so the code-100 retry in onActivityResult installs the same file.
        this.filePath = filePath;
        Utils.installApk(UpdateAppDialogFragment.this, new File(filePath), 100);
    }


    @Override
    public void downfinish(final boolean success, final String filePath) {
        // A failed download leaves the dialog as it is, without the install button.
        if (!success) {
            return;
        }
        // A download that ends before the view exists is shown by initview (full bar, install).
        if (mUpdateContent == null) {
            this.finish = true;
            this.filePath = filePath;
            return;
        }
        // Posting to the view's thread lets the label and tag change safely; progress posts a
        // second time through the handler.
        mUpdateContent.post(new Runnable() {
            @Override
            public void run() {
                progress(100);
                UpdateAppDialogFragment.this.filePath = filePath;
                mSureTv.setTag(filePath);
                mSureTv.setText(getString(R.string.install));
            }
        });

    }

    @Override
    public void downloadfinish() {

    }

    @Override
    public void downloadfailed() {

    }
}

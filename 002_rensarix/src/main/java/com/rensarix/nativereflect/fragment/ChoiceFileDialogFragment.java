/*
 * Shows a chooser dialog that turns a page's file request into a specific picker or capture
 * intent. show() stores the request intent, a target Uri for photos and a callback. onCreateView
 * fills or hides up to four text items according to the request's MIME type and tags each item
 * with an action string. onClick reads that tag, starts the matching activity on the host activity
 * with one of the SELECT_* request codes, reports to the callback and dismisses. The host
 * activity's onActivityResult then receives the outcome under that request code.
 */
package com.rensarix.nativereflect.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.inf.FragmentCallback;

public class ChoiceFileDialogFragment extends DialogFragment implements View.OnClickListener {
    public static final String TAG = DeviceConnectDialogFragment.class.getName();
    private FragmentCallback fragmentCallback;

    private View mLayout;
    private TextView mItemATv, mItemBTv, mItemCTv, mItemDTv;

    /**
     * initdata() stores these action tags on the item views and onClick reads them back, so a
     * given item's meaning depends on the current layout.
     */
    private final static String TAG_RECORD = "record";
    private final static String TAG_CANCEL = "cancel";
    private final static String TAG_TAKE = "take";
    private final static String TAG_IMAGE = "image";
    private final static String TAG_FILE = "file";

    private final static String TAG_MP4 = "mp4";


    //显示数据类型
    public final static int SELECT_IMAGE = 0x0A;
    /**
     * The values 10 to 14 are request codes for startActivityForResult. SELECT_IMAGE, SELECT_VIDEO
     * and SELECT_ALL also serve as layout modes in initdata(), while SELECT_MP4 and SELECT_TAKE
     * are only request codes.
     */
    public final static int SELECT_MP4 = 0x0b;
    public final static int SELECT_TAKE = 0x0C;
    public final static int SELECT_VIDEO = 0x0D;
    public final static int SELECT_ALL = 0x0E;

    /**
     * Starts as SELECT_ALL and is recomputed on each initdata() call.
     */
    private int selectType = SELECT_ALL;
    /**
     * Sent to the camera as EXTRA_OUTPUT so the photo is written to this Uri; it is null if the
     * caller passed none.
     */
    private Uri imageUri = null;
    /**
     * The page's original request. Its MIME type picks the layout, and the file option launches it
     * again unchanged.
     */
    private Intent callerIntent;

    public static ChoiceFileDialogFragment show(FragmentManager fragmentManager, Intent intent, Uri uri, FragmentCallback fragmentCallback) {
        ChoiceFileDialogFragment choiceFileDialogFragment = new ChoiceFileDialogFragment();
        choiceFileDialogFragment.callerIntent = intent;
        choiceFileDialogFragment.imageUri = uri;
        choiceFileDialogFragment.fragmentCallback = fragmentCallback;
        choiceFileDialogFragment.show(fragmentManager, TAG);
        return choiceFileDialogFragment;
    }

    /**
     * 调整dialog的大小
     */
    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        //设置居中显示
        DisplayMetrics dm = new DisplayMetrics();

        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        WindowManager.LayoutParams params = window.getAttributes();

        params.gravity = Gravity.CENTER;


        params.width = getResources().getDisplayMetrics().widthPixels * 3 / 4;

        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;


        window.setAttributes(params);
//点击外部不可取消显示
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.fragment_choicefile, container, false);
        initview();
        // initdata() reads callerIntent, so it is skipped when the field is missing.
        if (callerIntent == null) {
            // recreated by the system without the page's request: nothing to answer
            dismissAllowingStateLoss();
            return mLayout;
        }
        initdata();
        return mLayout;
    }

    private void initview() {

        mItemATv = mLayout.findViewById(R.id.item_a);
        mItemBTv = mLayout.findViewById(R.id.item_b);
        mItemCTv = mLayout.findViewById(R.id.item_c);
        mItemDTv = mLayout.findViewById(R.id.item_d);
        mItemATv.setOnClickListener(this);
        mItemBTv.setOnClickListener(this);
        mItemCTv.setOnClickListener(this);
        mItemDTv.setOnClickListener(this);

    }

    private void initdata() {
        selectType = SELECT_ALL;
        if (callerIntent.getType().contains("video")) {
            selectType = SELECT_VIDEO;
        } else if (callerIntent.getType().contains("image")) {
            selectType = SELECT_IMAGE;
        }
        switch (selectType) {
            case SELECT_IMAGE:
                // 显示从图库 相机 中选择
                mItemATv.setVisibility(View.VISIBLE);
                mItemBTv.setVisibility(View.VISIBLE);
                mItemCTv.setVisibility(View.VISIBLE);
                // In the three-item layouts the third item is the last one visible, so it gets the
                // bottom frame background.
                mItemCTv.setBackgroundResource(R.drawable.dialog_buttom_frame);
                mItemDTv.setVisibility(View.GONE);
                mItemATv.setText(getString(R.string.select_image));
                mItemATv.setTag(TAG_IMAGE);
                mItemBTv.setText(getString(R.string.select_takephoto));
                mItemBTv.setTag(TAG_TAKE);
                mItemCTv.setText(getString(R.string.cancel));
                mItemCTv.setTag(TAG_CANCEL);
                break;
            case SELECT_VIDEO:
                //视频选择相册  录制视频 取消
                mItemATv.setVisibility(View.VISIBLE);
                mItemBTv.setVisibility(View.VISIBLE);
                mItemCTv.setVisibility(View.VISIBLE);
                mItemCTv.setBackgroundResource(R.drawable.dialog_buttom_frame);
                mItemDTv.setVisibility(View.GONE);

                // The first item reuses the select_image label but is tagged TAG_MP4, so in this
                // layout it opens the video gallery.
                mItemATv.setText(getString(R.string.select_image));
                mItemATv.setTag(TAG_MP4);
                mItemBTv.setText(getString(R.string.select_record));
                mItemBTv.setTag(TAG_RECORD);
                mItemCTv.setText(getString(R.string.cancel));
                mItemCTv.setTag(TAG_CANCEL);

                break;
            case SELECT_ALL:

                //文件选择相册 拍照 文件 取消

                mItemATv.setVisibility(View.VISIBLE);
                mItemBTv.setVisibility(View.VISIBLE);
                mItemCTv.setVisibility(View.VISIBLE);
                mItemDTv.setVisibility(View.VISIBLE);
                mItemATv.setText(getString(R.string.select_image));
                mItemATv.setTag(TAG_IMAGE);

                mItemBTv.setText(getString(R.string.select_takephoto));
                mItemBTv.setTag(TAG_TAKE);
                mItemCTv.setText(getString(R.string.select_file));
                mItemCTv.setTag(TAG_FILE);

                mItemDTv.setText(getString(R.string.cancel));
                mItemDTv.setTag(TAG_CANCEL);

                break;


        }

    }

    @Override
    public void onClick(View v) {
        // Every visible item has a tag from initdata(), so the cast yields an action string; the
        // final else branch handles TAG_CANCEL.
        String type = (String) v.getTag();
        if (type.equals(TAG_MP4)) {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI);

            // The picker is started on the host activity, not this fragment, so the result arrives
            // in the activity's onActivityResult with request code SELECT_MP4 (11).
            getActivity().startActivityForResult(intent, SELECT_MP4);
            fragmentCallback.onResult(true);
            this.dismiss();
        } else if (type.equals(TAG_IMAGE)) {
            // Setting data and type together keeps both values; calling setData or setType alone
            // would clear the other.
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "image/*");


            getActivity().startActivityForResult(intent, SELECT_IMAGE);
            fragmentCallback.onResult(true);
            this.dismiss();
        } else if (type.equals(TAG_TAKE)) {


            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // Capture is launched only if some activity can handle it. Otherwise the dialog
            // reports false, as for cancel, and dismisses.
            if (intent.resolveActivity(getContext().getPackageManager()) != null) {

                // With EXTRA_OUTPUT set, the camera writes the full image to imageUri instead of
                // returning it in the result intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

                getActivity().startActivityForResult(intent, SELECT_TAKE);
                fragmentCallback.onResult(true);

            } else {
                fragmentCallback.onResult(false);
            }
            this.dismiss();

        } else if (type.equals(TAG_RECORD)) {
            //调用视频录制api,质量为1，不限定大小
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, Integer.MIN_VALUE);
            getActivity().startActivityForResult(intent, SELECT_VIDEO);
            fragmentCallback.onResult(false);
            this.dismiss();

        } else if (type.equals(TAG_FILE)) {
            // The caller's own intent is launched again unchanged, so its action and type decide
            // what the file chooser shows; the result comes back under SELECT_ALL (14).
            getActivity().startActivityForResult(callerIntent, SELECT_ALL);
            fragmentCallback.onResult(true);
            this.dismiss();
        } else {
            // Reached for TAG_CANCEL; it reports false so the caller knows no picker was started.
            fragmentCallback.onResult(false);
            this.dismiss();
        }
    }

}

/*
 * Hosts a customer-service chat page in a WebView, with a button that opens the same address in an
 * external viewer. When the page asks for a file, the WebChromeClient stores the WebView's
 * callback, prepares a camera target file for image requests and shows ChoiceFileDialogFragment.
 * The answer comes back through onActivityResult, which passes the picked Uri or null, or through
 * onResult when the dialog closes without a choice. Each answer clears filePathCallback so the
 * next request starts fresh.
 */
package com.rensarix.nativereflect.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.fragment.ChoiceFileDialogFragment;
import com.rensarix.nativereflect.inf.FragmentCallback;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class KefuActivity extends AppCompatActivity implements FragmentCallback {

    private WebView mKefuWebView;
    /**
     * Pending answer for the page's file request; the WebView expects one onReceiveValue call for
     * each request this code accepted.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Camera target for a photo. It is set only for image requests and keeps its last value
     * between requests.
     */
    private Uri imageUri = null;


    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, KefuActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kefu);
        mKefuWebView = findViewById(R.id.kefu_webview);
        mKefuWebView.loadUrl("https://kefu.easemob.com/webim/im.html?configId=YOUR_EASEMOB_CONFIG_ID");
        // Opens the chat address outside the app; it throws ActivityNotFoundException if nothing
        // can view it.
        findViewById(R.id.open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://kefu.easemob.com/webim/im.html?configId=YOUR_EASEMOB_CONFIG_ID");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setWebClient();
        setWebChromeClient();
        getResources().getColor(R.color.colorMain);
    }

    private void setWebClient() {
        WebSettings webSettings = mKefuWebView.getSettings();
        // A wide viewport with overview mode lays the page out at its declared width and scales it
        // to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setAllowContentAccess(true); // 是否可访问Content Provider的资源
        webSettings.setAllowFileAccess(true);    // 是否可访问本地文件
        webSettings.setAllowFileAccessFromFileURLs(false);    // 是否允许通过file url加载的Javascript读取本地文件
        webSettings.setAllowUniversalAccessFromFileURLs(false);    // 是否允许通过file url加载的Javascript读取全部资源(包括文件,http,https)
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
    }

    private void setWebChromeClient() {
        // 设置WebChromeClient以处理网页的文件选择
        mKefuWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                Intent lIntent = fileChooserParams.createIntent();
                // Returning false for video tells the WebView that this code won't answer, so the
                // callback is neither stored nor called.
                if (lIntent.getType().contains("video")) {
                    Toast.makeText(KefuActivity.this, getString(R.string.not_support_video), Toast.LENGTH_SHORT).show();
                    return false;
                }
                // Stored before the dialog opens so that onActivityResult or onResult can answer
                // it later.
                KefuActivity.this.filePathCallback = filePathCallback;
                if (lIntent.getType().contains("image")) {
                    File photoFile = null;
                    try {
                        // A failure to create the file is only logged; imageUri then keeps
                        // whatever value it had before.
                        photoFile = createImageFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (photoFile != null) {
                        // 版本适配
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            imageUri = FileProvider.getUriForFile(KefuActivity.this, "com.android.ex.fileprovider", photoFile);
                        } else {
                            imageUri = Uri.fromFile(photoFile);
                        }
                    }
                }
                // The dialog receives the chooser intent, the camera Uri and this activity, and
                // reports back to it through onResult.
                ChoiceFileDialogFragment.show(getSupportFragmentManager(), lIntent, imageUri, KefuActivity.this);
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // SELECT_TAKE answers with the pre-made imageUri, not with data; the other codes take
            // the Uri from the returned intent.
            if (requestCode == ChoiceFileDialogFragment.SELECT_TAKE) {
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(new Uri[]{imageUri});
                    filePathCallback = null;
                }
            } else if (requestCode == ChoiceFileDialogFragment.SELECT_ALL) {
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(new Uri[]{data.getData()});
                    filePathCallback = null;
                }
            } else if (requestCode == ChoiceFileDialogFragment.SELECT_VIDEO) {
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(new Uri[]{data.getData()});
                    filePathCallback = null;
                }
            } else if (requestCode == ChoiceFileDialogFragment.SELECT_IMAGE) {
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(new Uri[]{data.getData()});
                    filePathCallback = null;
                }
            } else if (requestCode == ChoiceFileDialogFragment.SELECT_MP4) {
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(new Uri[]{data.getData()});
                    filePathCallback = null;
                }
            }
        } else {
            // Any result other than RESULT_OK answers null, which the WebView takes as a cancelled
            // choice.
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clients are detached first so no callbacks reach the finishing activity. A blank page
        // and cleared history then release content before destroy. The field is nulled so later
        // code sees no WebView.
        super.onDestroy();
        if (mKefuWebView != null) {
            mKefuWebView.setWebViewClient(null);
            mKefuWebView.setWebChromeClient(null);
            mKefuWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mKefuWebView.clearHistory();
            mKefuWebView.destroy();
            mKefuWebView = null;
        }
    }

    /**
     * File.createTempFile adds its own unique part between prefix and suffix, so two photos in the
     * same second still get different files. The file is created empty in the external cache
     * directory.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalCacheDir();
        return File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
    }

    @Override
    public void onResult(boolean cliked) {
        if (!cliked) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }
}

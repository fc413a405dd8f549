/*
 * Displays a single image in a ScaleShowImageView. The image is either a path string or a Uri,
 * depending on which of the two launchers was used.
 */
package com.rensarix.nativereflect.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.widget.ScaleShowImageView;

public class CutImageActivity extends Activity {

    private ScaleShowImageView scaleShowImageView;
    private String imagePath;
    private Uri imageUri;

    public static void startActivity(Context context, String data){
        Intent intent=new Intent(context,CutImageActivity.class);
        intent.putExtra("data",data);
        context.startActivity(intent);
    }

    /**
     * A Uri is Parcelable, so it travels under its own key "url" instead of as a string.
     */
    public static void startActivity(Context context, Uri data){
        Intent intent=new Intent(context,CutImageActivity.class);
        intent.putExtra("url",data);
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cutimage);
        imagePath=getIntent().getStringExtra("data");
        imageUri=getIntent().getParcelableExtra("url");
        scaleShowImageView=findViewById(R.id.mimage);
        // The Uri wins when both extras are present. With neither extra, nothing is loaded.
        if (imageUri!=null){
            scaleShowImageView.load(imageUri);
        }else if(imagePath!=null){
            scaleShowImageView.load(imagePath);
        }
    }
}

/*
 * Shows a static FAQ screen with eight question rows, a more button and a back button, all handled
 * by one click listener. Each row opens a fixed article address with ACTION_VIEW in whatever app
 * handles it. The more button picks one of two homepage addresses by MyApplication's isCn setting.
 * Views are looked up once in onCreate and matched in onClick by reference.
 */
package com.rensarix.nativereflect.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.utils.Utils;

public class FaqActivity extends Activity implements View.OnClickListener {
    private ImageView mBackIv;
    private View mFaq_1;
    private View mFaq_2;
    private View mFaq_3;
    private View mFaq_4;
    private View mFaq_5;
    private View mFaq_6;
    private View mFaq_7;
    private View mFaq_8;
    private ImageView mMoreFaqIv;

    /**
     * Convenience launcher. When the caller passes a Context that is not an activity, the caller
     * must add FLAG_ACTIVITY_NEW_TASK, since none is added here.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, FaqActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs after setContentView because findViewById needs the inflated layout; an id
        // missing from the layout gives null, and the setOnClickListener calls in init would then
        // throw.
        setContentView(R.layout.activity_faq);
        init();
        Utils.setStatusBarLightMode(this, getResources().getColor(R.color.white), true);
    }

    /**
     * Registers this activity as the listener for all ten views; a view added to the layout needs
     * a field here, a listener call and a branch in onClick.
     */
    private void init() {
        mBackIv = findViewById(R.id.back);
        mFaq_1 = findViewById(R.id.faq_1);
        mFaq_2 = findViewById(R.id.faq_2);
        mFaq_3 = findViewById(R.id.faq_3);
        mFaq_4 = findViewById(R.id.faq_4);
        mFaq_5 = findViewById(R.id.faq_5);
        mFaq_6 = findViewById(R.id.faq_6);
        mFaq_7 = findViewById(R.id.faq_7);
        mFaq_8 = findViewById(R.id.faq_8);
        mMoreFaqIv = findViewById(R.id.more_faq);
        mMoreFaqIv.setOnClickListener(this);
        mBackIv.setOnClickListener(this);
        mFaq_1.setOnClickListener(this);
        mFaq_2.setOnClickListener(this);
        mFaq_3.setOnClickListener(this);
        mFaq_4.setOnClickListener(this);
        mFaq_5.setOnClickListener(this);
        mFaq_6.setOnClickListener(this);
        mFaq_7.setOnClickListener(this);
        mFaq_8.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity, so branch order does not matter; a click from any other
        // view falls through with no action.
        if (mMoreFaqIv == v) {
            // isCn chooses between two homepage addresses; the eight question rows open the same
            // address whatever the setting.
            if(MyApplication.getApplication().isCn()){
                Uri uri = Uri.parse("https://mp.weixin.qq.com/mp/homepage?__biz=YOUR_WECHAT_BIZ_ID&hid=10&sn=edfa6add843aebfac2adac60a22ee133");
                // startActivity throws ActivityNotFoundException when no installed app can view
                // the address, and none of these calls catch it.
                startActivity(new Intent(Intent.ACTION_VIEW,uri));
            }else{
                Uri uri = Uri.parse("http://mp.weixin.qq.com/mp/homepage?__biz=YOUR_WECHAT_BIZ_ID&hid=12&sn=dca943dffae2659e82b6f8511377437f&scene=18#wechat_redirect");
                startActivity(new Intent(Intent.ACTION_VIEW,uri));
            }

        } else if (mFaq_1 == v) {
            Uri uri = Uri.parse("http://mp.weixin.qq.com/s?__biz=YOUR_WECHAT_BIZ_ID&mid=100000961&idx=1&sn=75504870fd2e034a7d4f3ff784873a1a&chksm=7bc2f9724cb57064540656c573cb2bfd4d97d516d1608f288091f9a313f1b7155173d8861eab#rd");
            startActivity(new Intent(Intent.ACTION_VIEW,uri));
        } else if (mFaq_2 == v) {
            Uri uri = Uri.parse("http://mp.weixin.qq.com/s?__biz=YOUR_WECHAT_BIZ_ID&mid=100000958&idx=1&sn=417fd8b5da30de52cd85e1b4885000c5&chksm=7bc2f90d4cb5701b7fc963cd7a79e8e041d8f380c2258ff81b8a94ccdeaca01f8a9ac5397c29#rd");
            startActivity(new Intent(Intent.ACTION_VIEW,uri));
        } else if (mFaq_3 == v) {
            Uri uri = Uri.parse("http://mp.weixin.qq.com/s?__biz=YOUR_WECHAT_BIZ_ID&mid=100000955&idx=1&sn=bba3fbb213f15d0f09fbdf8d736ee7e5&chksm=7bc2f9084cb5701eca86586dd292b49f9509cf55a9493b0061a46658e97244f846989be66ebe#rd");
            startActivity(new Intent(Intent.ACTION_VIEW,uri));
        } else if (mFaq_4 == v) {
            Uri uri = Uri.parse("http://mp.weixin.qq.com/s?__biz=YOUR_WECHAT_BIZ_ID&mid=100000965&idx=1&sn=ab0b5c73583a08495860aeef1a195e0f&chksm=7bc2f9764cb570605f8ef154f7105bada72359a972ebe33d76584aa054bd1201a726b3246b30#rd");
            startActivity(new Intent(Intent.ACTION_VIEW,uri));
        } else if (mFaq_5 == v) {
            Uri uri = Uri.parse("http://mp.weixin.qq.com/s?__biz=YOUR_WECHAT_BIZ_ID&mid=100000968&idx=1&sn=77e81c371d0267fafe30b7f7415fabdc&chksm=7bc2f97b4cb5706daf23b046a42c08e04e5729c93dda87ae149e26b348068a06c90f9686d990#rd");
            startActivity(new Intent(Intent.ACTION_VIEW,uri));
        } else if (mFaq_6 == v) {
            Uri uri = Uri.parse("http://mp.weixin.qq.com/s?__biz=YOUR_WECHAT_BIZ_ID&mid=100000972&idx=1&sn=e8ff6e0c32d6ba7001c9214e29fdf60b&chksm=7bc2f97f4cb5706913ac3df4d85595b7527d75a8e708157145d236cb51d2f018545cf1f57d3d#rd");
            startActivity(new Intent(Intent.ACTION_VIEW,uri));
        } else if (mFaq_7 == v) {
            Uri uri = Uri.parse("http://mp.weixin.qq.com/s?__biz=YOUR_WECHAT_BIZ_ID&mid=100000989&idx=1&sn=47e83c115e48bfa941f5268eb6d14af4&chksm=7bc2f96e4cb570786cdcf3527a6da91ef953e49eff9149268ca495fffca912e3206e7b1ba93e#rd");
            startActivity(new Intent(Intent.ACTION_VIEW,uri));
        } else if (mFaq_8 == v) {
            Uri uri = Uri.parse("http://mp.weixin.qq.com/s?__biz=YOUR_WECHAT_BIZ_ID&mid=100001001&idx=1&sn=ba8b447787db24139417c83ccb4c7b36&chksm=7bc2f95a4cb5704cb7bd448f39ca8e92164b810d004a5d05b9eb544549f6203924c23f4be9f8#rd");
            startActivity(new Intent(Intent.ACTION_VIEW,uri));
        } else if (mBackIv == v) {
            // Back acts like the system back key and finishes this activity.
            onBackPressed();
        }
    }
}

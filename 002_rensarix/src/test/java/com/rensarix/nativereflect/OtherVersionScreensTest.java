package com.rensarix.nativereflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rensarix.nativereflect.activity.GoodsDetailActivity;
import com.rensarix.nativereflect.activity.HomeActivity;
import com.rensarix.nativereflect.activity.MyConfigActivity;
import com.rensarix.nativereflect.utils.LocalConfigUtil;
import com.rensarix.nativereflect.utils.SharePerfenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * Other-version classes: the two Kotlin screens that came into the build (nothing in the
 * app opens them; they are started by their class).
 */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionScreensTest {
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        home = LocalJobs.home();
    }

    @Test
    public void goodsDetailShowsTheProductAndOpensItsShopPage() {
        Intent intent = new Intent(home, GoodsDetailActivity.class).putExtra("TYPE", "MUJA");
        GoodsDetailActivity goods = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
        assertEquals(goods.getString(R.string.mojia), ((TextView) goods.findViewById(R.id.tv_mall_title)).getText().toString());
        assertEquals("￥199", ((TextView) goods.findViewById(R.id.tv_sell_price)).getText().toString());
        LinearLayout images = goods.findViewById(R.id.ll_goods_parent);
        assertEquals(7, images.getChildCount());
        assertNotNull(images.getChildAt(6).getBackground());

        // the shop's app is not installed: the item opens in a browser
        goods.findViewById(R.id.tv_buy).performClick();
        Intent shop = shadowOf(goods).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals("http://item.taobao.com/item.htm?spm=a230r.7195193.1997079397.9.111a2965kaYNU3&id=609911299226&abbucket=4", shop.getDataString());
    }

    @Test
    public void myConfigsListsTheSavedConfigsButTheStampedOnes() {
        SharePerfenceUtils.getInstance().putValueSyn(LocalConfigUtil.KEY_LOCAL_CONFIGS,
                "[{\"configName\":\"Mine\",\"tempstemp\":5},{\"configName\":\"Hidden\",\"tempstemp\":110}]");
        final MyConfigActivity configs = Robolectric.buildActivity(MyConfigActivity.class).setup().get();
        final RecyclerView list = configs.findViewById(R.id.rv_me_local_config);
        LocalJobs.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 1;
            }
        });
        View row = LocalJobs.find(firstRow(list), TextView.class);
        assertEquals("Mine", ((TextView) row).getText().toString());
        assertEquals(View.GONE, configs.findViewById(R.id.tv_empty).getVisibility());

        configs.findViewById(R.id.iv_local_config_back).performClick();
        assertEquals(true, configs.isFinishing());
    }

    @Test
    public void myConfigsShowsTheEmptyHintWithNothingSaved() {
        final MyConfigActivity configs = Robolectric.buildActivity(MyConfigActivity.class).setup().get();
        LocalJobs.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return configs.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(0, ((RecyclerView) configs.findViewById(R.id.rv_me_local_config)).getAdapter().getItemCount());
    }

    private static View firstRow(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(0);
    }
}

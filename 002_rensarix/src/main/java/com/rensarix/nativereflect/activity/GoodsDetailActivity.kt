/*
 * Shows one product page chosen by the "TYPE" intent extra, using a product list parsed with Gson
 * from a JSON string built inline. initViews reads the extra and takes one entry from the parsed
 * sectionData list by its position. That entry sets the title, the "￥" price and targetUrl, and
 * its images are stacked into the parent layout by addImageViews. targetUrl is the only state
 * shared between that setup and the buy button's listener, which later opens it in a given app or
 * in a browser.
 */
package com.rensarix.nativereflect.activity

import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.rensarix.nativereflect.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.rensarix.nativereflect.base.BaseActivity
import com.rensarix.nativereflect.bean.GoodsDetailBean
import com.rensarix.nativereflect.utils.Utils

class GoodsDetailActivity : BaseActivity() {
    /**
     * Stays empty unless a recognized TYPE extra was handled in initViews. It holds a host and
     * path without a scheme, which the two buy branches treat differently.
     */
    private var targetUrl: String = ""
    override fun getLayoutId(): Int {
        return R.layout.activity_goods_detail
    }

    companion object

    /**
     * The subclass gives Gson the type of GoodsDetailBean through its type property when parsing.
     */
    private class GoodsDetailTypeToken : TypeToken<GoodsDetailBean>()

    override fun initViews() {
        val goods_parent: LinearLayout = findViewById(R.id.ll_goods_parent)
        val mall_title: TextView = findViewById(R.id.tv_mall_title)
        val mall_back: ImageView = findViewById(R.id.iv_mall_back)
        val to_buy: TextView = findViewById(R.id.tv_buy)
        val sell_price: TextView = findViewById(R.id.tv_sell_price)
        val gson = Gson()
        /**
         * Four entries, each with an img drawable prefix, a title, an image count in size, a
         * scheme-less zh_url and a price string. Their order matters because the TYPE branches
         * below read them by fixed index.
         */
        val goodsDetailInfo = "{ " +
                "\"templateName\": \"goods\"," +
                " \"sectionName\": \"商城\"," +
                " \"sectionData\": [ " +
                "{ \"cell\": \"\"," +
                " \"img\": \"product_introduction_mini\", " +
                "\"title\": \"MUJA_Mini\"," +
                " \"size\": 8," +
                " \"zh_url\": \"item.taobao.com/item.htm?spm=a230r.7195193.1997079397.10.111a2965kaYNU3&id=609190472444&abbucket=4\"," +
                " \"price\": \"119\" }, " +
                "{ \"cell\": \"\", " +
                "\"img\": \"product_introduction_muja\", " +
                "\"title\": \"MUJA\", " +
                "\"size\": 7, " +
                "\"zh_url\": \"item.taobao.com/item.htm?spm=a230r.7195193.1997079397.9.111a2965kaYNU3&id=609911299226&abbucket=4\", " +
                "\"price\": \"199\" }, " +
                "{ \"cell\": \"\", " +
                "\"img\": \"product_introduct_pro\", " +
                "\"title\": \"MUJA_Pro\", " +
                "\"size\": 7, " +
                "\"zh_url\": \"item.taobao.com/item.htm?spm=a230r.7195193.1997079397.11.111a2965kaYNU3&id=609189504437&abbucket=4\", " +
                "\"price\": \"269\" }, " +
                "{ \"cell\": \"\", " +
                "\"img\": \"product_introduce_activator\", " +
                "\"title\": \"Activator\", " +
                "\"size\": 1, " +
                "\"zh_url\": \"item.taobao.com/item.htm?spm=a1z10.1-c.w4004-22360003565.10.28797434tTYfJt&id=609738305128\", " +
                "\"price\": \"29\" } ] }"
        val goodDetailBean = gson.fromJson<GoodsDetailBean>(goodsDetailInfo, GoodsDetailTypeToken().type)
        /**
         * With no TYPE extra or an unmatched value, no branch runs, so the title, price and images
         * stay at their layout defaults.
         */
        if (intent.hasExtra("TYPE")) {
            when (intent.getStringExtra("TYPE")) {
                "MUJA_MINI" -> {
                    mall_title.setText(R.string.mojiamini)
                    // Example: for "MUJA_MINI" the first entry's price "119" becomes "￥119", and
                    // its size of 8 makes addImageViews add eight images.
                    sell_price.text = "￥${goodDetailBean.sectionData[0].price}"
                    targetUrl = goodDetailBean.sectionData[0].zh_url
                    addImageViews(goods_parent, goodDetailBean.sectionData[0].img, goodDetailBean.sectionData[0].size)
                }
                "MUJA" -> {
                    mall_title.setText(R.string.mojia)
                    sell_price.text = "￥${goodDetailBean.sectionData[1].price}"
                    targetUrl = goodDetailBean.sectionData[1].zh_url
                    addImageViews(goods_parent, goodDetailBean.sectionData[1].img, goodDetailBean.sectionData[1].size)
                }
                "MUJA_PRO" -> {
                    mall_title.setText(R.string.mojiapro)
                    sell_price.text = "￥${goodDetailBean.sectionData[2].price}"
                    targetUrl = goodDetailBean.sectionData[2].zh_url
                    addImageViews(goods_parent, goodDetailBean.sectionData[2].img, goodDetailBean.sectionData[2].size)
                }
                "MUJA_ACTIVE" -> {
                    mall_title.setText(R.string.activator)
                    sell_price.text = "￥${goodDetailBean.sectionData[3].price}"
                    targetUrl = goodDetailBean.sectionData[3].zh_url
                    addImageViews(goods_parent, goodDetailBean.sectionData[3].img, goodDetailBean.sectionData[3].size)
                }
            }
        }

        mall_back.setOnClickListener {
            finish()
        }

        // Open the item in the Taobao app when installed, otherwise in a browser
        to_buy.setOnClickListener {
            // A non-null result from the helper is taken to mean the app is installed; the intent
            // it returns is not used.
            if (Utils.getAppOpenIntentByPackageName(this, "com.taobao.taobao") != null) {
                val taoBaoIntent: Intent? = packageManager.getLaunchIntentForPackage("com.taobao.taobao")
                // The package's launch intent is reused with its action switched to VIEW and its
                // component pinned to the named detail activity, so targetUrl reaches that screen
                // as data.
                taoBaoIntent?.action = Intent.ACTION_VIEW
                taoBaoIntent?.setClassName("com.taobao.taobao", "com.taobao.tao.detail.activity.DetailActivity")
                taoBaoIntent?.data = Uri.parse(targetUrl)
                startActivity(taoBaoIntent)
            } else {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://" + targetUrl)))
            }

        }
    }

    // Adds one image per drawable named imageName1 .. imageName<size>
    fun addImageViews(parent: ViewGroup, imageName: String, size: Int) {
        // One LayoutParams instance is shared by every ImageView added in the loop: full width,
        // height from content.
        val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // A size of 0 or less gives an empty range and adds nothing.
        for (index in 1..size) {
            val imageIV = ImageView(this@GoodsDetailActivity)
            imageIV.layoutParams = lp
            // For example, "product_introduct_pro" and index 3 are looked up as the drawable
            // "product_introduct_pro3" in this app's package. The image is set as the background,
            // not as the view's source.
            imageIV.setBackgroundResource(resources.getIdentifier("$imageName$index", "drawable", packageName))
            parent.addView(imageIV)
        }

    }
}

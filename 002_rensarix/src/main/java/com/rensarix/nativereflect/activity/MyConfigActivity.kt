/*
 * Lists locally saved configurations in a RecyclerView. initViews binds an adapter to the configs
 * list, then a coroutine loads configs off the main thread and appends those that pass a filter.
 * It then shows an empty-state text if none remain and refreshes the adapter.
 */
package com.rensarix.nativereflect.activity

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rensarix.nativereflect.R
import com.rensarix.nativereflect.base.BaseActivity
import com.rensarix.nativereflect.bean.LocalPressConfigBean
import com.rensarix.nativereflect.activity.adapter.LocalConfigAdapter
import com.rensarix.nativereflect.utils.LocalConfigUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MyConfigActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_me_config
    }

    /**
     * The adapter is given this same list instance, so items added here appear after
     * notifyDataSetChanged.
     */
    private val configs: ArrayList<LocalPressConfigBean> by lazy {
        ArrayList<LocalPressConfigBean>()
    }

    override fun initViews() {
        val configAdapter = LocalConfigAdapter(this@MyConfigActivity, configs)
        val configList: RecyclerView = findViewById(R.id.rv_me_local_config)
        configList.layoutManager = LinearLayoutManager(this@MyConfigActivity)
        configList.adapter = configAdapter
        // Launched in GlobalScope, so the coroutine is not tied to this activity's lifecycle.
        GlobalScope.launch(Dispatchers.Main) {
            // Loading runs on IO; the adapter's list is filled back on the main thread. A null
            // result from loadConfigs adds nothing.
            withContext(Dispatchers.IO) {
                LocalConfigUtil.loadConfigs()
            }?.forEach { config ->
                // Configs stamped 110 are skipped
                if (config.getTempstemp() != 110L) {
                    this@MyConfigActivity.configs.add(config)
                }
            }

            // The empty text is only made visible here; nothing hides it again.
            if (this@MyConfigActivity.configs.size <= 0) {
                findViewById<TextView>(R.id.tv_empty).visibility = View.VISIBLE
            }

            // Called once after all additions, including when nothing was added.
            configAdapter.notifyDataSetChanged()
        }


        findViewById<ImageView>(R.id.iv_local_config_back).setOnClickListener {
            finish()
        }
    }

}

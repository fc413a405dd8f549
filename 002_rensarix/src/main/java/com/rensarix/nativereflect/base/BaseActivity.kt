package com.rensarix.nativereflect.base

import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initBeforeContent()
        setContentView(getLayoutId())
        initViews()
    }

    /**
     * use to init variables
     */
    open protected fun initBeforeContent(){}

    /**
     * use to load contentView
     */
    @LayoutRes
    abstract protected fun getLayoutId(): Int

    abstract protected fun initViews()
}

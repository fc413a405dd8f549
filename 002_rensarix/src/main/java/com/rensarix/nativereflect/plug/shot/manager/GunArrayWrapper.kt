package com.rensarix.nativereflect.plug.shot.manager

import android.util.SparseArray

/**
 * @describe:枪支数组，记录枪支梳理，1，2号为主次枪
 */
class GunArrayWrapper {


    private object Holder {
        val instance = GunArrayWrapper()
    }

    companion object {
        val instance: GunArrayWrapper
            get() = Holder.instance
    }

    private val gunArray = lazy { SparseArray<Int>(3) }

    init {
        //init
        put(0, -1)
        put(1, 0)
        put(2, 0)
    }


    //是否是相同bag
    var isEqualBag = true


    operator fun get(index: Int): Int {
        var realIndex = index
        if (!isEqualBag) {
            if (realIndex == 1) {
                realIndex = 2
            } else if (realIndex == 2) {
                realIndex = 1
            }
        }
        return gunArray.value[realIndex]
    }

    fun put(index: Int, value: Int) {
        gunArray.value.put(index, value)
    }

    fun putConvertIndex(index: Int, value: Int) {
        var realIndex = index
        if (!isEqualBag) {
            if (realIndex == 1) {
                realIndex = 2
            } else if (realIndex == 2) {
                realIndex = 1
            }
        }
        gunArray.value.put(realIndex, value)
    }


}

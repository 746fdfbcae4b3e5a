package com.ss.baselib.base.cashout.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * @param adType  广告类型
 */
@Keep
data class UploadAdParam (
    @SerializedName("lx")
    val adType: String
)

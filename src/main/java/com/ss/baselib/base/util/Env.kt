/*
 * Holds storage path roots under external storage plus policy links. APP_FILE and IMAGES_DIR are
 * vars that updateFilePathConfig rebuilds from a new directory.
 */
package com.ss.baselib.base.util

import android.os.Environment

object Env {

    val SD_CARD_NAME: String = "palmreader"

    var APP_FILE: String = Environment.getExternalStorageDirectory().toString() + "/${SD_CARD_NAME}/"

    var IMAGES_DIR: String = APP_FILE + "/cache/image/"
    var IMAGES_SAVE_DIR: String = APP_FILE + "/DCIM/futureMe/"

    var PDF_DIR: String = APP_FILE + "/cache/pdf/"


    /**
     * APP_FILE is assigned before IMAGES_DIR because IMAGES_DIR is built from it.
     */
    fun updateFilePathConfig(dirPath: String) {
        APP_FILE = dirPath + "/${SD_CARD_NAME}/"
        IMAGES_DIR = APP_FILE + "/cache/image/"
    }

    val PRIVACY_POLICY_TEXT = "https://static.publisher.example/policy/chengyu_policy.html" // 隐私政策
    val PRIVACY_TERM_OF_USE = "https://static.publisher.example/policy/chengyu_user_agreement.html"  // 服务协议


}

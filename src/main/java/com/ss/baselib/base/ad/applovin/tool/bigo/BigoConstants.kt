/*
 * Shared string constants for the Bigo platform name and the entrance key.
 */
package com.ss.baselib.base.ad.applovin.tool.bigo

object BigoConstants {
    val platformName = "Bigo"
    val entranceKey = "entrance"
}

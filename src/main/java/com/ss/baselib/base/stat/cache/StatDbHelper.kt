/*
 * Keeps analytics events as LitePal CacheStat rows tagged with msg "cache" and reads them back
 * oldest first. getLogFromStat turns a Stat into such a row, and saveCacheState stores it unless a
 * row with the same logTime and event already exists. deleteMulti removes a list of rows by their
 * LitePal ids in one statement. getStatBatchFromStat copies the app, device and campaign fields of
 * a Stat into a StatBatch object.
 */
package com.ss.baselib.base.stat.cache

import com.ss.baselib.base.stat.bean.Stat
import com.ss.baselib.base.util.LogUtil
import org.litepal.LitePal

object StatDbHelper {

    /**
     * Returns only rows whose msg is "cache", the value getLogFromStat sets, sorted by logTime
     * ascending.
     */
    fun getCacheStats(): MutableList<CacheStat>? {
        return LitePal.where(" msg = ? ", "cache")
            .order("logTime").find(CacheStat::class.java)
    }

    /**
     * Builds one where clause with one "id = ?" per row joined by " or ", so three rows give "id =
     * ? or id = ? or id = ?" bound to their baseObjId values. An empty list returns at once. Any
     * exception is logged and swallowed, so the caller cannot tell whether rows were removed.
     */
    @JvmStatic
    fun deleteMulti(cacheStatList: List<CacheStat>) {
        try {
            if (cacheStatList.isEmpty()) return
            val ids = mutableListOf<String>()
            var tempWhere = StringBuilder()
            var index = 0
            cacheStatList.forEach { cache ->
                LogUtil.i("StatDbHelper", "uploadStatMulti:  -------event = ${cache.event} +  id = ${cache.baseObjId}")
                ids.add(cache.baseObjId.toString())
                if (index != 0)
                    tempWhere.append(" or ")
                tempWhere.append("id = ?")
                // index only decides whether " or " goes before the next clause, so the first
                // clause has none.
                index++
            }
            // count is the number of rows LitePal reports as deleted.
            val count = LitePal.deleteAll(CacheStat::class.java, tempWhere.toString(), *ids.toTypedArray())
            LogUtil.i("StatDbHelper", "deleteMulti: ------- account = $count ")
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtil.e("StatDbHelper", "deleteMulti: ----- delete error ")
        }

    }

    /**
     * Treats the pair of logTime and event as the identity of a cached event. A second call with
     * the same pair saves nothing and only logs, so a repeated submission is stored once.
     */
    fun saveCacheState(cacheStat: CacheStat) {
        val cacheStatList = LitePal.where(" logTime = ? and event = ? ", cacheStat.logTime.toString(), cacheStat.event).order("logTime")
            .find(CacheStat::class.java)
        if (cacheStatList.isNullOrEmpty()) {
            cacheStat.save()
        } else {
            LogUtil.i("TAG", "saveCacheState: --------event has cache")
        }
    }

    /**
     * Copies the per-event fields of a Stat into a new, unsaved CacheStat. installDays and
     * operationType go through toInt and eventDuration through toLong to fit the CacheStat field
     * types.
     */
    fun getLogFromStat(stat: Stat): CacheStat {
        val cacheStat = CacheStat()
        cacheStat.adNetwork = stat.adNetwork
        cacheStat.installDays = stat.installDays.toInt()
        cacheStat.netType = stat.netType
        cacheStat.event = stat.event
        cacheStat.eventDuration = stat.eventDuration.toLong()
        cacheStat.entrance = stat.entrance
        cacheStat.location = stat.location
        // Without this marker the row would not be returned by getCacheStats.
        cacheStat.msg = "cache"
        cacheStat.remark = stat.remark
        cacheStat.remark2 = stat.remark2
        cacheStat.plan = stat.plan
        cacheStat.revenue = stat.revenue
        cacheStat.logTime = stat.logTime
        cacheStat.operationType = stat.operationType.toInt()
        cacheStat.currCount = stat.currCount
        cacheStat.transCount = stat.transCount
        cacheStat.installDaysNature = stat.installDaysNature
        return cacheStat
    }

    /**
     * Copies only the fields shared by a whole batch; the StatBatch is returned unsaved.
     */
    fun getStatBatchFromStat(stat: Stat): StatBatch {
        val statBatch = StatBatch()
        statBatch.packageName = stat.packageName
        statBatch.appVersion = stat.appVersion
        statBatch.appRawVersion = stat.appRawVersion
        statBatch.appVersionName = stat.appVersionName
        statBatch.mobileId = stat.mobileId
        statBatch.mediaSource = stat.mediaSource
        statBatch.adCampaign = stat.adCampaign
        statBatch.adGroup = stat.adGroup
        statBatch.adSet = stat.adSet
        statBatch.adCampaignId = stat.adCampaignId
        statBatch.adCreativeId = stat.adCreativeId
        statBatch.adSiteId = stat.adSiteId
        statBatch.firstInstall = stat.firstInstall
        statBatch.os = stat.os
        statBatch.osVersion = stat.osVersion
        statBatch.phoneModel = stat.phoneModel
        statBatch.screenInch = stat.screenInch
        statBatch.screenWH = stat.screenWH
        statBatch.dpi = stat.dpi
        statBatch.upgradeUser = stat.upgradeUser
        statBatch.country = stat.country
        statBatch.lang = stat.lang
        statBatch.firstDate = stat.firstDate
        statBatch.agentCode = stat.agentCode
        return statBatch
    }
}

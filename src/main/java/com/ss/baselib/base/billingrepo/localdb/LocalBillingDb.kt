/*
 * Keeps one Room database per process, caching AugmentedSkuDetails rows; getDatabase builds it on
 * first use and SkuDetailsDao reads and writes it.
 */
package com.ss.baselib.base.billingrepo.localdb

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

//使用Room作为商品信息的本地缓存格式
@Database(entities = [AugmentedSkuDetails::class], version = 1, exportSchema = false)
abstract class LocalBillingDb : RoomDatabase() {

    abstract fun dao(): SkuDetailsDao

    companion object {
        private const val DB_NAME = "purchase_db"

        @Volatile
        private var instance: LocalBillingDb? = null

        private fun buildDatabase(context: Context): LocalBillingDb {
            // When the schema version changes and no migration exists, the table is dropped and
            // rebuilt, so cached rows are lost.
            return Room.databaseBuilder(context, LocalBillingDb::class.java, DB_NAME)
                .fallbackToDestructiveMigration()
                .build()
        }

        fun getDatabase(context: Context): LocalBillingDb =
            instance ?: synchronized(this) {
                // Checked again under the lock so callers that race here build only one instance.
                instance ?: buildDatabase(context.applicationContext).also { instance = it }
            }
    }
}

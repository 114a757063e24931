package com.example.bithumbtrader

import android.app.Application

/**
 * The Application: one database and one repository for the whole process. MainViewModel and
 * TradingForegroundService cast their application to this class to reach both.
 */
class TraderApp : Application() {
    val database: AppDatabase by lazy { AppDatabase.get(this) }
    val repository: TradingRepository by lazy { TradingRepository(this, database.dao()) }
}

/*
 * Plain scope constants with no data or behavior attached.
 */
package com.example.bithumbtrader

enum class NewsScope { COIN, SECTOR, MARKET }

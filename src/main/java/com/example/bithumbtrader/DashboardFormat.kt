package com.example.bithumbtrader

import java.util.Locale

// Text formats of the dashboard and its position cards. Locale.KOREA fixes the separators
// whatever the device locale is.

/** A KRW amount, possibly negative: -1234.5 gives "-1,235원". */
fun won(value: Double): String = "%,.0f원".format(Locale.KOREA, value)

/** A rate already in percentage points: 1.234 gives "1.23%". */
fun pct(value: Double): String = "%.2f%%".format(Locale.KOREA, value)

/** A coin price: cheap coins keep decimals, so 0.01234 gives "0.0123원" and 98,500,000 "98,500,000원". */
fun priceKrw(value: Double): String = when {
    value >= 100.0 -> "%,.0f원".format(Locale.KOREA, value)
    value >= 1.0 -> "%,.2f원".format(Locale.KOREA, value)
    else -> "%,.4f원".format(Locale.KOREA, value)
}

/** Time from an open time (epoch ms or s) to now; a missing time (<= 0) gives "-". */
fun holdingDuration(openedAt: Long): String {
    val start = TimestampUnits.toEpochMs(openedAt)
    if (start <= 0L) return EmptyDashboardValue
    val minutes = ((System.currentTimeMillis() - start) / 60_000L).coerceAtLeast(0L)
    return when {
        minutes >= 24 * 60 -> "${minutes / (24 * 60)}일 ${minutes % (24 * 60) / 60}시간"
        minutes >= 60 -> "${minutes / 60}시간 ${minutes % 60}분"
        else -> "${minutes}분"
    }
}

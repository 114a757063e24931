package com.example.bithumbtrader

import java.util.Locale

/**
 * A KRW amount for the dashboard, whole won with thousands separators, e.g. "-12,345원".
 */
fun won(value: Double): String = "%,.0f원".format(Locale.KOREA, value)

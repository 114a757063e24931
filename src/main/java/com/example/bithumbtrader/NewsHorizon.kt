/*
 * Three horizon values ordered from shortest to longest: minutes, hours, days.
 */
package com.example.bithumbtrader

enum class NewsHorizon { MINUTES, HOURS, DAYS }

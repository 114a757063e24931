/*
 * Three possible states: fully online, degraded, or offline.
 */
package com.example.bithumbtrader

enum class NewsEngineStatus { ONLINE, DEGRADED, OFFLINE }

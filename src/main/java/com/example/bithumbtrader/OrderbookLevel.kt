package com.example.bithumbtrader

// 시장가 호가 walking 및 실행 가능 체결 단위
data class OrderbookLevel(val price: Double, val size: Double)

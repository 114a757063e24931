/*
 * The two directions an order can take, BUY or SELL.
 */
package com.example.bithumbtrader

enum class OrderSide { BUY, SELL }

/*
 * Order states, from IDLE through submitting, waiting and fills to canceled, failed or UNKNOWN.
 */
package com.example.bithumbtrader

enum class OrderState { IDLE, SUBMITTING, WAITING, PARTIAL_FILLED, FILLED, CANCELING, CANCELED, FAILED, UNKNOWN }

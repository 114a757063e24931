/*
 * Connection health states, ranging from normal to fully disconnected.
 */
package com.example.bithumbtrader

enum class WebSocketHealth { NORMAL, DEGRADED, WEBSOCKET_ZOMBIE, DISCONNECTED }

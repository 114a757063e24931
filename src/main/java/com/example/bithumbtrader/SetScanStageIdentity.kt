package com.example.bithumbtrader

// Leaves the dashboard state unchanged.
private val keepDashboardState: DashboardState.() -> DashboardState = { this }

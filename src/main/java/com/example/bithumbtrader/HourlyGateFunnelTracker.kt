/*
 * Keeps a rolling window of gate funnel snapshots, by default one hour, and access to it is
 * synchronized on the instance.
 */
package com.example.bithumbtrader

class HourlyGateFunnelTracker(private val retainMs: Long = 60 * 60_000L) {
    private val samples = ArrayDeque<GateFunnelSnapshot>()

    @Synchronized fun record(snapshot: GateFunnelSnapshot) {
        samples.addLast(snapshot)
        // Trimming uses the new snapshot's own time, so recording alone drops entries older than
        // the window.
        trim(snapshot.time)
    }

    @Synchronized fun snapshots(now: Long = System.currentTimeMillis()): List<GateFunnelSnapshot> {
        trim(now)
        return samples.toList()
    }

    private fun trim(now: Long) {
        // Removal stops at the first sample inside the window, so this relies on snapshots
        // arriving in time order.
        while (samples.isNotEmpty() && now - samples.first().time > retainMs) samples.removeFirst()
    }
}

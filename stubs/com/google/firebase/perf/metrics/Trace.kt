/*
 * Stand-in for Firebase Performance's Trace (not served): records its start, stop, metrics and
 * attributes.
 */
package com.google.firebase.perf.metrics

class Trace(val name: String) {
    val metrics = HashMap<String, Long>()
    val attributes = HashMap<String, String>()
    var started = false
        private set
    var stopped = false
        private set

    fun start() {
        started = true
    }

    fun stop() {
        stopped = true
    }

    fun putMetric(metricName: String, value: Long) {
        // This records even after stop, which the SDK ignores.
        metrics[metricName] = value
    }

    fun incrementMetric(metricName: String, incrementBy: Long) {
        metrics[metricName] = (metrics[metricName] ?: 0L) + incrementBy
    }

    fun putAttribute(attribute: String, value: String) {
        attributes[attribute] = value
    }
}

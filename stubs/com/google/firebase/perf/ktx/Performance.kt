/*
 * Stand-in for Firebase Performance (com.google.firebase:firebase-perf is not served): hands out
 * traces that record what they are given.
 */
package com.google.firebase.perf.ktx

import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.metrics.Trace

class FirebasePerformance {
    val traces = ArrayList<Trace>()

    fun newTrace(name: String): Trace = Trace(name).also { synchronized(traces) { traces.add(it) } }
}

private val performanceInstance = FirebasePerformance()

val Firebase.performance: FirebasePerformance
    get() = performanceInstance

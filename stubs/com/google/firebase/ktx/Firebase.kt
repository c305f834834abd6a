/*
 * Stand-in for Firebase's KTX entry point (the Firebase libraries are not served).
 */
package com.google.firebase.ktx

object Firebase

/*
 * Outcome of an analytics call: success, failure or none.
 */
package com.syrovik.samapp.Analytics

enum class AnalyticsStatus(val value: String) {

    success("success"),
    failure("failure"),
    none("none");
}

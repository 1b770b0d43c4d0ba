/*
 * Holds one device's parental-control policy: an on switch, the MAC, safe search, eight category
 * blocks and named time intervals, which the SamCloud requests read from and write to JSON.
 */
package com.syrovik.samtools.Objects

import java.util.Arrays
import java.util.HashMap

class ParentalControlPolicy {
    var enabled: Boolean = false
    var mac: String = ""
    var safeSearch: Boolean = false
    var config: ParentalControlConfig = ParentalControlConfig()
    /**
     * Only the values of this map are sent on update, and the fetch leaves it empty.
     */
    var timeIntervals: HashMap<String, TimeInterval> = HashMap(0)

    class TimeInterval {
        var name: String = ""
        var day: Int = 1
        var start: String = ""
        var end: String = ""
        var categories = Arrays.asList("")
    }

    class ParentalControlConfig {
        var adult: Boolean = false
        var social: Boolean = false
        var violence: Boolean = false
        var weapons: Boolean = false
        var religious: Boolean = false
        var gambling: Boolean = false
        var ecommerce: Boolean = false
        var alcohol: Boolean = false
    }
}

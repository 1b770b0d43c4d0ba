/*
 * Results of PasswordValidator.validatePassword; VALID accepts, and each other constant carries in
 * msg a key string naming why the password was rejected.
 */
package com.syrovik.samapp.Misc

enum class PasswordValidity(val msg: String) {
    VALID(""),
    SHORT("wifi_password_is_too_short"),
    LONG("wifi_password_is_too_long"),
    INVALID_CHARACTERS("wifi_password_contains_an_invalid_character"),
    SAME_AS_LAST("wifi_password_similar_to_the_last_password"),
    ONLY_LETTERS("wifi_password_only_letters"),
    ONLY_DIGITS("wifi_password_only_digits"),
    ONLY_CAPTIALS("wifi_password_only_capitals"),
    ONLY_SPECIALS("wifi_password_only_specials"),
}

/*
 * Checks a new Wi-Fi password in a fixed order and returns the first rule it breaks: length,
 * allowed characters, reuse, then a single character class.
 */
package com.syrovik.samapp.Misc

object PasswordValidator {
    val regex_only_digits = Regex("[0-9]*")
    val regex_only_uppercase = Regex("[A-Z]*")
    val regex_only_lowercase = Regex("[a-z]*")
    /**
     * Each regex uses * and matches() must cover the whole string; the space character counts as a
     * special.
     */
    val regex_only_specials = Regex("[\$@^`, |%;.~()/{}:?\\[\\]=\\-+_#!]*")
    val regex_only_valid = Regex("[A-Za-z0-9\$@^`, |%;.~()/{}:?\\[\\]=\\-+_#!]*")

    fun validatePassword(oldPassword: String, newPassword: String): PasswordValidity {
        if (newPassword.length < 8)
            return PasswordValidity.SHORT
        if (newPassword.length > 32)
            return PasswordValidity.LONG
        if (!newPassword.matches(regex_only_valid))
            return PasswordValidity.INVALID_CHARACTERS
        // Reusing the previous password is refused
        if (newPassword == oldPassword)
            return PasswordValidity.SAME_AS_LAST
        // Only reached for 8 to 32 allowed characters; abcdefgh stops here as ONLY_LETTERS, while
        // Abcdefgh mixes classes and returns VALID.
        if (newPassword.matches(regex_only_lowercase))
            return PasswordValidity.ONLY_LETTERS
        if (newPassword.matches(regex_only_digits))
            return PasswordValidity.ONLY_DIGITS
        if (newPassword.matches(regex_only_uppercase))
            return PasswordValidity.ONLY_CAPTIALS
        if (newPassword.matches(regex_only_specials))
            return PasswordValidity.ONLY_SPECIALS

        return PasswordValidity.VALID
    }

}

package com.syrovik.samapp;

import android.text.TextUtils;

public class Utils {

    /**
     * Checks whether a "major.minor.build" version string is at least the given version.
     *
     * @param requiredMajor major part of the version to compare with
     * @param requiredMinor minor part of the version to compare with
     * @param requiredBuild build part of the version to compare with
     * @param compareTo     the dotted version string to check
     * @return true if compareTo is equal to or higher than the given version
     */
    public static boolean isVersionHigher(int requiredMajor, int requiredMinor, int requiredBuild, String compareTo) {
        // Null or empty input counts as not high enough.
        if(TextUtils.isEmpty(compareTo))
            return false;

        // Expects at least three numeric dot-separated parts; parts after the third are ignored.
        String[] versionsSplit = compareTo.split("\\.");
        String major = versionsSplit[0];
        String minor = versionsSplit[1];
        String build = versionsSplit[2];

        // Compares numerically, part by part, e.g. required 2.9.0 against "2.10.0" gives true
        // because 10 > 9.
        if (Integer.parseInt(major) < requiredMajor)
            return false;
        else if (Integer.parseInt(major) > requiredMajor)
            return true;

        if (Integer.parseInt(minor) < requiredMinor)
            return false;
        else if (Integer.parseInt(minor) > requiredMinor)
            return true;

        // An equal build counts as high enough, so "2.5.0" passes for 2.5.0.
        if (Integer.parseInt(build) < requiredBuild)
            return false;
        else
            return true;
    }

}

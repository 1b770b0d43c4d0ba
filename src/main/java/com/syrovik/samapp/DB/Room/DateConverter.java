package com.syrovik.samapp.DB.Room;

import androidx.room.TypeConverter;

import java.util.Date;

/**
 * Room type converter between Date and its epoch milliseconds; null stays null.
 */
public class DateConverter {

    @TypeConverter
    public static Date toDate(Long timestamp) {
        return timestamp == null ? null : new Date(timestamp);
    }

    @TypeConverter
    public static Long toTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}

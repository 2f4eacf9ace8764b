package com.bralenor.delivery.appnew.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    // RFC 3339 date-time with the device's offset, for example 2026-12-17T09:40:29.123+03:00
    public static String convertToRFC3339(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US).format(date);
    }
}

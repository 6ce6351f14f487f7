/*
 * Reads the first line of a file as a long, dividing by 1000 when asked. It returns null when the
 * file cannot be opened, is empty, or its line is not a plain integer.
 */
package com.ixvanex.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class OneLineReader {

    public static Long getValue(File file, boolean convertToMillis) {
        String val = null;
        try (FileInputStream fis = new FileInputStream(file);
             InputStreamReader isr = new InputStreamReader(fis);
             BufferedReader br = new BufferedReader(isr)) {
            val = br.readLine();
        } catch (Exception e) {
            Log.e("CurrentWidget", e.getMessage());
            e.printStackTrace();
        }

        // Parse the long
        Long value = null;
        if(val != null) {
            try {
                // parseLong does not trim, so a line with spaces or a unit suffix fails and yields
                // null.
                value = Long.parseLong(val);
                // Some devices report current in microamps, not milliamps
                if (convertToMillis && null != value) {
                    // Integer division truncates toward zero: -1234567 becomes -1234.
                    value = (value/1000);
                }
            } catch (NumberFormatException e) {
                Log.e("CurrentWidget", e.getMessage());
            }
        }


        return value;
    }

}

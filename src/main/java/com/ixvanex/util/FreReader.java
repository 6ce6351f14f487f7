/*
 * Reads a whole text file into one string with its line breaks removed. It returns "0" when the
 * file does not exist, and on a read error it returns whatever was read so far.
 */
package com.ixvanex.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class FreReader {
    public FreReader(){
    }

    public static String  readFileByLines(File file) {
        String fres="";
        if (!file.exists()){
            fres="0";
            return fres;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
           String tempString;
            while ((tempString = reader.readLine()) != null) {
                fres=fres+tempString;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return fres;
        }
        return fres;
    }

}

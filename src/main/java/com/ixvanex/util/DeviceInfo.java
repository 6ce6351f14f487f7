/*
 * Reads device details. The kernel version is parsed from /proc/version, and the device identifier
 * is taken from the telephony service.
 */
package com.ixvanex.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DeviceInfo {

    /** 
     * 获取内核版本 
     */  
   public static String getKernelVersion() {  
        // Stays empty when the file is missing or the text cannot be parsed.
        String kernelVersion = ""; 
        InputStream inputStream = null; 
        try {  
            inputStream = new FileInputStream("/proc/version"); 
        } catch (FileNotFoundException e) {  
            e.printStackTrace(); 
            return kernelVersion; 
        }  
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(  
                inputStream), 8 * 1024);  
        String info = "";  
        String line = "";  
        try {  
            // readLine drops line breaks, so all lines are joined with no separator before
            // parsing.
            while((line = bufferedReader.readLine())!=null) 
            {  
                info += line;  
            }  
        } catch (IOException e) {  
            e.printStackTrace();  
        } finally {  
            try { 
                bufferedReader.close(); 
                inputStream.close(); 
            } catch (IOException e) {  
                e.printStackTrace(); 
            }  
        } 
        try{  
            if (info != "") {  
                // Takes the token after the first "version " up to the next space; for "Linux
                // version 3.4.0 (gcc...)" the result is "3.4.0".
                final String keyword = "version ";  
                int index = info.indexOf(keyword);  
                line = info.substring(index + keyword.length()); 
                index = line.indexOf(" ");  
                // If no space follows the token, indexOf gives -1, substring throws, and the catch
                // below leaves the result empty.
                kernelVersion = line.substring(0, index); 
            }  
        }catch (IndexOutOfBoundsException e) {  
            e.printStackTrace(); 
        }  
        return kernelVersion;
    }

    public static String getIMEI(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns whatever getDeviceId gives, which can be null.
        String imei_key = tm.getDeviceId();
        return imei_key;
    }
}

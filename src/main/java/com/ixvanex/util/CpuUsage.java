/*
 * Reads the first line of /proc/stat and passes the sum of its time counters and its idle counter
 * to info; returns null on an I/O error.
 */
package com.ixvanex.util;

import java.io.IOException;
import java.io.RandomAccessFile;

public class CpuUsage {

	public static int coreNum = 3;
	
	public static cpuUsageInfo readUsage(cpuUsageInfo info) {
		try (RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r")) {  
            String load = reader.readLine();  
  
            String[] toks = load.split(" ");  
  
            // The aggregate line has two spaces after "cpu", so split leaves an empty token at
            // index 1; the counters start at index 2, and idle is at index 5.
            long idle = Long.parseLong(toks[5]);  
            long cpu = 0;
            for(int i=0; i<toks.length-2; i++)
            {
            	cpu += Long.parseLong(toks[i+2]);
            }
            return info.setData(cpu, idle);  
        } catch (IOException ex) {  
            ex.printStackTrace();  
        }  
  
        return null;  
	}
}

/*
 * Scans a text attribute file line by line for a "flag: value" entry and returns the value as a
 * Long. The value is positive for the positive flag and forced negative for the negative flag.
 * Null is returned when nothing parses or the file cannot be read.
 */
package com.ixvanex.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class BattAttrTextReader {
	
	 public static Long getValue(File attrTextFile,
		      String negFlagString, String posFlagString) {
		    String valueString = null;
		    Long returnVal = null;
		    try (FileReader reader = new FileReader(attrTextFile);
		         BufferedReader bufferedReader = new BufferedReader(reader)) {
		      String line = bufferedReader.readLine();

		      String posFlagStringWithSeparator = posFlagString + ": ";
		      int posOffsetWithSeparator = posFlagStringWithSeparator.length();

		      String negFlagStringWithSeparator = negFlagString + ": ";
		      int negOffsetWithSeparator = negFlagStringWithSeparator.length();

		      while (line != null) {
		        // A positive match that parses to zero does not stop the scan, so a later line can
		        // still supply a value: with flags "POS" and "NEG", the lines "POS: 0" then "NEG:
		        // 120" yield -120.
		        if (line.contains(posFlagString)) {
		          valueString =
		            line.substring(line.indexOf(posFlagStringWithSeparator) +
		                           posOffsetWithSeparator);
		          try {
		            returnVal = Long.parseLong(valueString);
		            if (returnVal != 0)
		              break;
		          } catch (NumberFormatException nfe) {
		        	  Log.e("CurrentWidget", nfe.getMessage(), nfe);
		          }
		        }
		        // A negative match ends the scan even when its value fails to parse; in that case
		        // the last positive value, or null, is returned.
		        if (line.contains(negFlagString)) {
		          valueString =
		            line.substring(line.indexOf(negFlagStringWithSeparator) +
		                           negOffsetWithSeparator);
		          try {
		            returnVal = -1 * Math.abs(Long.parseLong(valueString));
		          } catch (NumberFormatException nfe) {
		        	  Log.e("CurrentWidget", nfe.getMessage(), nfe);
		          }
		          break;
		        }

		        line = bufferedReader.readLine();
		      }
		    } catch (Exception ioe) {
		      Log.e("CurrentWidget", ioe.getMessage(), ioe);
		    }
		    return returnVal;
		  }
}

/*
 * Holds a fixed table that maps model names to four-digit hexadecimal identifier strings, and
 * prints each identifier in decimal. The private constructor fills a LinkedHashMap in a fixed
 * order. main builds one instance, copies the keys in that order, parses each value in base 16 and
 * prints it beside its key. The getter and setter expose the map field itself, so changes made
 * through either show up in later reads.
 */
package com.quanora.cosmos.persistence.sql.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * This class holds a map whose entries are:
 * model
 * hex identifier
 *  
 * and prints each identifier converted to decimal.
 * 
 **/

public class Hex2Decimal {
	/**
	 * Raw-typed map from model name to hex string; its insertion order fixes the print order in
	 * main.
	 */
	private LinkedHashMap cosmosProducts;

	/**
	 * Only code in this class can create an instance, so the table always starts out exactly as
	 * listed below.
	 */
	private Hex2Decimal() {
		cosmosProducts = new LinkedHashMap(); 
		
		//Zed Wave Base Stations
		cosmosProducts.put("ZW-RCVR", "0005");
		cosmosProducts.put("ZW-ROUTER", "0004");
		
		//Zed Wave Devices
		cosmosProducts.put("ZW-001", "0008");
		cosmosProducts.put("ZW-003", "0009");
		cosmosProducts.put("ZW-005", "0006");
		cosmosProducts.put("ZW-006", "0003");
		cosmosProducts.put("ZW-007", "0002");
		cosmosProducts.put("ZW-008", "0007");
		cosmosProducts.put("ZW-013", "0001");
		
		//W Base Stations
		cosmosProducts.put("W-RCVR-USB", "1001");
		cosmosProducts.put("W-REPEATER", "1010");
		
		//W Devices
		cosmosProducts.put("W-TMB", "1030");
		cosmosProducts.put("W-SMC", "1031");
		
		//I2C Sensors
		cosmosProducts.put("TMCX-HX", "0095");
		
		//W Sensors
		cosmosProducts.put("CTV-A", "008A");
		cosmosProducts.put("CTV-B", "008B");
		cosmosProducts.put("CTV-C", "008C");
		cosmosProducts.put("CTV-D", "008D");
		cosmosProducts.put("CTV-E", "008E");
		
		//T Sensors
		cosmosProducts.put("TEL-7001", "00C2");
		
		//V Sensors
		cosmosProducts.put("CABLE-4-20mA", "008F");
		cosmosProducts.put("CABLE-2.5-STEREO", "0084");
		cosmosProducts.put("CABLE-ADAP5", "0085");
		cosmosProducts.put("CABLE-ADAP10", "0086");
		
		//Zed Wave Temp/RH Sensors
		cosmosProducts.put("ZW-INT-TMP1", "0001");
		cosmosProducts.put("ZW-INT-RH1", "0002");
		cosmosProducts.put("ZW-INT-TMP1-LOW", "0003");
		
		//W Sensors
		cosmosProducts.put("T-CON-ACT-150", "0090");
		cosmosProducts.put("T-CON-ACT-300", "0091");
		
		cosmosProducts.put("T-DCI-F900-S-O", "009B");
		cosmosProducts.put("T-DCI-F900-S-P", "009C");
		cosmosProducts.put("T-DCI-F900-L-O", "009D");
		cosmosProducts.put("T-DCI-F900-L-P", "009E");
		
		cosmosProducts.put("T-CDI-5400-20S", "00A1");
		cosmosProducts.put("T-CDI-5200-10S", "00A2");
		
		cosmosProducts.put("T-VER-H970-200", "00A5");
		cosmosProducts.put("T-VER-971BP-200", "00A6");
		
		cosmosProducts.put("T-MINOL-130", "00AA");
		
		cosmosProducts.put("T-ASH-G2-100", "00B0");
		cosmosProducts.put("T-ASH-G2-200", "00B1");
		cosmosProducts.put("T-ASH-G2-500", "00B2");
		
		cosmosProducts.put("T-VER-PXU-L", "00B6");
		cosmosProducts.put("T-VER-PXX-L", "00B7");
		
		cosmosProducts.put("T-ION-TVOC", "00C6");
		
		cosmosProducts.put("T-VER-8044-100", "00D0");
		cosmosProducts.put("T-WNB-3Y-208", "00D4");
		cosmosProducts.put("T-WNB-3D-240", "00D5");
		cosmosProducts.put("T-WNB-3D-480", "00D6");
		
		cosmosProducts.put("T-VER-8051-300", "00D7");
		cosmosProducts.put("T-VER-8053-800", "00D8");
		
		cosmosProducts.put("SS-EXT-ANALOG", "00FE");
		// Values may repeat across keys, as these two do. Keys must stay distinct, since putting
		// an existing key replaces its value but keeps its first position.
		cosmosProducts.put("SS-EXT-PULSE", "00FE");
		
		
		//V Sensors
		cosmosProducts.put("CABLE-U23-002 (Temp)", "00BB");
		cosmosProducts.put("CABLE-U23-002 (RH)", "00BC");
		cosmosProducts.put("20-Soil-5", "00BD");
		
	}
	
	public static void main(String[] args) {

        //The existing HashMap
        Hex2Decimal hex2dec = new Hex2Decimal();
        //Model names in insertion order
        List<String> keysAsList = new ArrayList<String>(hex2dec.getCosmosProducts().keySet());
 
        // Iterates a list copy of the key set, in insertion order.
        for (String key : keysAsList) {
            String hex = (String) hex2dec.getCosmosProducts().get(key);
            // Base-16 parse: a string such as 1A gives 26, while a value that is not valid hex
            // throws NumberFormatException and ends the run.
            int intValue = Integer.parseInt(hex,16);
            System.out.println("Key: " + key + " Value: " + intValue);
        }
	}
	
	/**
	 * Returns the field itself, not a copy.
	 */
	public LinkedHashMap getCosmosProducts() {
		return cosmosProducts;
	}

	/**
	 * main casts each value to String, so a replacement map must hold String values.
	 */
	public void setCosmosProducts(LinkedHashMap cosmosProducts) {
		this.cosmosProducts = cosmosProducts;
	}
}

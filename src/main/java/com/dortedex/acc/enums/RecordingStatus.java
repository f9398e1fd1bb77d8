/*
 * Pairs each recording status with an int code from 0 to 3, and the static block indexes them so
 * valueOf(int) can turn a stored code back into a constant.
 */
package com.dortedex.acc.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration containing recording status values, the int values refer to database values
 * 
 */
public enum RecordingStatus {
	UNKNOWN (0),
	ENABLED (1),
	DISABLED (2),
	NO_ACTION_RULE (3);
    
	private static Map map = new HashMap<>();    
	private int value;
	
	static {
		for (RecordingStatus recordingStatus : RecordingStatus.values()) {
			map.put(recordingStatus.value, recordingStatus);
		}
	}
	
	RecordingStatus(int value){
		this.value = value;
	}
	
	public int getValue(){
		return value;
	}
	
	/**
	 * Unmapped codes such as 4 or -1 yield null.
	 */
	public static RecordingStatus valueOf(int recordingStatus){
		return (RecordingStatus) map.get(recordingStatus);
	}
}

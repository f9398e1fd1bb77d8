/*
 * Maps each connection status to a fixed int code and back, using a static map that is filled once
 * when the enum class initializes.
 */
package com.dortedex.acc.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration containing connection status values, the int values refer to database values
 * 
 */
public enum ConnectionStatus {
	
	UNKNOWN(0), 
	CONNECTED(1),
	DISCONNECTED(2), 
	INVALID_CREDENTIALS(3);
	
	private final int value;
	private static Map map = new HashMap<>();
	
	ConnectionStatus(int value) {
		this.value = value;
	}
	
	static {
		for (ConnectionStatus connectionStatus : ConnectionStatus.values()) {
			map.put(connectionStatus.value, connectionStatus);
		}
	}
	
	/**
	 * Looks the code up in the map, so a code outside 0 to 3 returns null rather than throwing.
	 */
	public static ConnectionStatus valueOf(int connectionStatus) {
		return (ConnectionStatus)map.get(connectionStatus);
	}
	
	public int getValue() {
		return value;
	}
}

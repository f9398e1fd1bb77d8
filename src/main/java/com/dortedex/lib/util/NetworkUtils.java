/*
 * Checks whether two IPv4 addresses share a subnet by ANDing each byte with the mask and comparing
 * the results.
 */
package com.dortedex.lib.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetworkUtils {

	private NetworkUtils() {}
	
	public static boolean areIpv4AddressesInSameSubnet(String address1, String address2, String subnetmask) throws UnknownHostException {
		byte[] subIpv4Bytes1 = InetAddress.getByName(address1).getAddress();
		byte[] subIpv4Bytes2 = InetAddress.getByName(address2).getAddress();
		byte[] subIpv4BytesSubnetmask = InetAddress.getByName(subnetmask).getAddress();
		
		for (int i = 0; i < subIpv4Bytes1.length; i++) {
			if ((subIpv4Bytes1[i] & subIpv4BytesSubnetmask[i]) != (subIpv4Bytes2[i] & subIpv4BytesSubnetmask[i])) {
				return false;
			}
		}
		
		return true;
	}
}

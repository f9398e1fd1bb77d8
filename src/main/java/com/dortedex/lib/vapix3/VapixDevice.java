/*
 * Immutable, serializable value holding a device's address, port, username, password and serial
 * number. usesProxyUrl returns false here and is the hook that ProxyUrlVapixDevice overrides. The
 * deprecated PasswordAuthentication constructor and getter convert to and from the plain username
 * and password fields. equals and hashCode cover the same five fields, and toString prints all of
 * them except the password.
 */
package com.dortedex.lib.vapix3;

import java.io.Serializable;
import java.net.PasswordAuthentication;

public class VapixDevice implements Serializable {
	private final String address;
	private final int port;
	private final String username;
	private final String password;
	private final String serialNumber;
	
	public VapixDevice(String address, int port, String username, String password, String serialNumber) {
		this.address = address;
		this.port = port;
		this.username = username;
		this.password = password;
		this.serialNumber = serialNumber;
	}

	@Deprecated
	public VapixDevice(String address, int port, PasswordAuthentication credentials, String serialNumber) {
		// Copies the password char array into a new String; credentials must not be null.
		this(address, port, credentials.getUserName(), new String(credentials.getPassword()), serialNumber);
	}
	
	public String getAddress() {
		return address;
	}

	public int getPort() {
		return port;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
	
	public String getSerialNumber() {
		return serialNumber;
	}

	public boolean usesProxyUrl() {
		return false;
	}

	@Deprecated
	public PasswordAuthentication getCredentials() {
		// Builds a fresh PasswordAuthentication on each call; password must be non-null, since
		// toCharArray is called on it.
		return new PasswordAuthentication(this.username, this.password.toCharArray());
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Uses instanceof rather than a class comparison, and ProxyUrlVapixDevice does not
		// override this method. A proxy device therefore equals a plain device that has the same
		// five fields, and scheme plays no part.
		if (!(o instanceof VapixDevice)) return false;
		VapixDevice that = (VapixDevice) o;
		if (port != that.port) return false;
		if (address != null ? !address.equals(that.address) : that.address != null) return false;
		if (username != null ? !username.equals(that.username) : that.username != null) return false;
		if (password != null ? !password.equals(that.password) : that.password != null) return false;
		return serialNumber != null ? serialNumber.equals(that.serialNumber) : that.serialNumber == null;
	}

	@Override
	public int hashCode() {
		// Standard 31-multiplier hash over the fields that equals compares, with null counting as
		// 0. For example, with only port 80 set the steps give 0, 80, 2480, 76880 and 2383280.
		int result = address != null ? address.hashCode() : 0;
		result = 31 * result + port;
		result = 31 * result + (username != null ? username.hashCode() : 0);
		result = 31 * result + (password != null ? password.hashCode() : 0);
		result = 31 * result + (serialNumber != null ? serialNumber.hashCode() : 0);
		return result;
	}
	
	@Override
	public String toString() {
		// The password is replaced by a fixed placeholder; every other field is printed as is.
		return "VapixDevice{" +
				"address='" + address + '\'' +
				", port=" + port +
				", username='" + username + '\'' +
				", password=<redacted>" +
				", serialNumber='" + serialNumber + '\'' +
				'}';
	}
}

/*
 * Holds one named SOAP call's outcome: result or exception, plus a Tag.
 */
package com.dortedex.acc.sitesync.autogen;

public class SoapOperationResult<T> {
	public T Result;
	public Exception Exception;
	public String MethodName;
	public Object Tag;
}

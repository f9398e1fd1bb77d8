/*
 * Runs one request against a device and turns its HTTP outcome into a parsed result or a typed
 * exception. call assigns a request number shared across the process and lets the request update
 * its URL. It then sends the request through the digest helper with the device's stored
 * authentication session and saves the returned session for the device's next request. A 2xx
 * response goes to the parser; 401, 400 and 404 map to locked-device or invalid-credential,
 * invalid-request and not-found exceptions, and other codes or I/O failures to a no-contact
 * exception. The connection is disconnected afterwards unless keepConnectionOpen is set.
 */
package com.dortedex.lib.vapix3.internal.cgi;

import android.util.Pair;

import bolts.CancellationToken;

import com.dortedex.lib.http.httpdigest.HttpDigestAuthenticationSession;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.InvalidCredentialsVapixException;
import com.dortedex.lib.vapix3.InvalidRequestVapixException;
import com.dortedex.lib.vapix3.LockedDeviceVapixException;
import com.dortedex.lib.vapix3.NoContactVapixException;
import com.dortedex.lib.vapix3.NotFoundVapixException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.configuration.VapixGlobalConfig;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

class MakeRequestCallable<T> implements Callable<T> {
	/**
	 * Shared by all instances, so numbers are unique within the process and start at 1.
	 */
	private static final AtomicInteger requestCounter = new AtomicInteger(0);

	private final VapixDevice device;
	private final VapixRequest request;
	private final ResponseParser<T> responseParser;
	/**
	 * Must be true when the parser returns the connection itself, or the caller receives a
	 * connection that is already disconnected.
	 */
	private final boolean keepConnectionOpen;
	private final CancellationToken cancellationToken;
	private int requestId;

	MakeRequestCallable(VapixDevice device, VapixRequest request,
			ResponseParser<T> responseParser, CancellationToken cancellationToken) {
		this(device, request, responseParser, false, cancellationToken);
	}

	MakeRequestCallable(VapixDevice device, VapixRequest request,
			ResponseParser<T> responseParser, boolean keepConnectionOpen, CancellationToken cancellationToken) {
		this.device = device;
		this.request = request;
		this.responseParser = responseParser;
		this.keepConnectionOpen = keepConnectionOpen;
		this.cancellationToken = cancellationToken;
	}

	@Override
	public T call() throws InvalidCredentialsVapixException,
			NoContactVapixException, InvalidRequestVapixException, NotFoundVapixException, LockedDeviceVapixException {
		requestId = requestCounter.incrementAndGet();

		// Runs before sending, so the request uses the URL as adjusted by the global
		// configuration.
		request.reconfigureRequestUrl();
		try {
			return sendRequestToDevice();
		} finally {
			if (cancellationToken.isCancellationRequested()) {
				AxisLog.i("Request cancelled (request #" + requestId + ")");
			}

			// Because this is thrown from finally, on cancellation the exception replaces both a
			// returned value and any exception raised while sending.
			cancellationToken.throwIfCancellationRequested();
		}
	}

	private T sendRequestToDevice() throws InvalidCredentialsVapixException,
			NoContactVapixException, InvalidRequestVapixException, NotFoundVapixException, LockedDeviceVapixException {
		HttpURLConnection connection = null;
		try {
			request.logRequest(requestId);
			Pair<HttpURLConnection, HttpDigestAuthenticationSession> connectionAndSessionPair
					= VapixHttpDigestHelper.makeRequest(device, request, requestId,
					HttpDigestAuthenticationSessions.getSessionForDevice(device), cancellationToken);
			connection = connectionAndSessionPair.first;
			HttpDigestAuthenticationSessions.setSessionForDevice(device, connectionAndSessionPair.second);
			VapixGlobalConfig.getLogConfigurationInstance().logResponse(requestId,
					connection);
			if (isHttpResponse2xxOk(connection)) {
				return responseParser.parseResponse(connection, requestId);
			} else if (connection.getResponseCode() == 401) {
				AxisLog.w("Unauthorized (request #" + requestId + ")");
				// A 401 is split: if the unlock check says the device needs unlocking, a
				// locked-device exception is raised instead of a credentials error.
				if (UnlockVerifier.INSTANCE.getUnlockState(connection) == UnlockVerifier.UnlockState.UNLOCK_NEEDED) {
					AxisLog.w("Device is locked and needs to be unlocked before attempting any vapix requests (request #"
							+ requestId + ")");

					throw createLockedDeviceVapixException(device.getUsername(), connection);
				} else {
					throw createInvalidCredentialsException(device.getUsername(), connection);
				}
			} else if (connection.getResponseCode() == 400) {
				// Warnings are skipped when cancellation was requested, since the failure is then
				// expected.
				if (!cancellationToken.isCancellationRequested()) {
					AxisLog.w("Request failed (request #" + requestId + "): "
							+ connection.getResponseCode() + ", '" + connection.getResponseMessage() + "'");
				}

				throw new InvalidRequestVapixException("HTTP error: "
						+ connection.getResponseCode() + ", '"
						+ connection.getResponseMessage() + "'");
			} else if (connection.getResponseCode() == 404) {
				if (!cancellationToken.isCancellationRequested()) {
					AxisLog.w("Not found (request #" + requestId + "): "
							+ connection.getResponseCode() + ", '" + connection.getResponseMessage() + "'");
				}

				throw new NotFoundVapixException(connection.getResponseMessage());
			} else {
				if (!cancellationToken.isCancellationRequested()) {
					AxisLog.w("Request failed (request #" + requestId + ")");
				}

				throw new NoContactVapixException(connection.getResponseCode(),
						connection.getResponseMessage());
			}
		} catch (IOException e) {
			// Covers network failures and IOExceptions thrown by the parser alike; both become a
			// no-contact exception.
			AxisLog.w("Request failed with an IOException (request #" + requestId + "): " + e);
			throw new NoContactVapixException(e);
		} finally {
			// connection is still null if the helper threw, so there is nothing to close.
			if (connection != null && !keepConnectionOpen) {
				connection.disconnect();
			}
		}
	}

	private InvalidCredentialsVapixException createInvalidCredentialsException(
			String userName, HttpURLConnection connection) {
		return new InvalidCredentialsVapixException(
				getErrorMessageFromConnection(userName, connection));
	}

	private LockedDeviceVapixException createLockedDeviceVapixException(String userName, HttpURLConnection connection) {
		return new LockedDeviceVapixException(
				getErrorMessageFromConnection(userName, connection));
	}

	/**
	 * Collects every WWW-Authenticate value, matching the header name in any case, each quoted and
	 * joined with commas. Example: user root with challenges Digest a and Basic b gives:
	 * Authentication failed for user name 'root', challenge(s): WWW-Authenticate = "Digest a",
	 * "Basic b". With no such header, only the first clause remains.
	 */
	private String getErrorMessageFromConnection(String userName, HttpURLConnection connection) {
		StringBuilder challengesAsString = new StringBuilder();
		Map<String, List<String>> headerFields = connection
				.getHeaderFields();
		for (String key : headerFields.keySet()) {
			if ("www-authenticate".equalsIgnoreCase(key)) {
				for (String value : headerFields.get(key)) {
					if (challengesAsString.length() > 0) {
						challengesAsString.append(", ");
					}

					challengesAsString.append("\"").append(value).append("\"");
				}
			}
		}

		String message = "Authentication failed for user name '"
				+ userName + "'";
		if (challengesAsString.length() > 0) {
			message += ", challenge(s): "
					+ "WWW-Authenticate = " + challengesAsString.toString();
		}
		return message;
	}

	private boolean isHttpResponse2xxOk(HttpURLConnection connection)
			throws IOException {
		// Accepts 200 through 299 inclusive.
		return connection.getResponseCode() >= 200
				&& connection.getResponseCode() < 300;
	}
}

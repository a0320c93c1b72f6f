/*
 * Logs in to a REST service as an Android service. onStartCommand reads uuid, sessionId, urlString
 * and an optional isVoting flag and opens a database handle through a reflectively loaded class.
 * It then fetches two strings for the uuid and posts them, with the session id and uuid, as form
 * fields through CinRestClient with a LoginResponseHandler. Results go out as a loginComplete
 * broadcast from sendResultAndStop, which does nothing until the static finishRequested flag is
 * set, either on the failure paths here or through markFinishRequested.
 */
package com.beltefen.capturein.services;

import android.support.v4.content.LocalBroadcastManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.CinRestClient;
import unnamed.LoginResponseHandler;
import unnamed.ReflectiveLoader;

/**
 * A service for communicating with a REST web service to log in.
 */
public class CinRestLogin extends Service {
	private static final byte[] NAME_DATA = {110, -122, -51, 5};
	private static int nameSeed = 128;

	/**
	 * Sets the flag that lets the next sendResultAndStop broadcast and stop, and returns the
	 * assigned value, which is always true.
	 */
	public static boolean markFinishRequested() {
		 return finishRequested = true;
	}
	public static Logger getLogger() {
		return log;
	}
	/**
	 * Static bridge for code outside the class; it reports only if finishRequested has already
	 * been set.
	 */
	public static void finishLogin(CinRestLogin service, boolean error, String description) {
		service.sendResultAndStop(error, description);
	}

	private static final Logger log = LoggerFactory.getLogger(CinRestLogin.class);
	private final IBinder binder = new LoginBinder();
	private Object databaseHandle = null;
	/**
	 * Static, so it outlives a single start and is shared by every instance; nothing in this class
	 * resets it to false.
	 */
	private static boolean finishRequested = false;
	/**
	 * Set on each start from isVoting and copied into the result broadcast.
	 */
	private static boolean voting = false;
	
	public final class LoginBinder extends Binder {}

	public CinRestLogin() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		log.debug("started");
		log.trace("finished");
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		try {
			log.debug("started");
			do {
				// some basic verification
				if (null == intent || null == intent.getExtras()) {
					finishRequested = true;
					sendResultAndStop(true,null);
					break;
				}
				Bundle bundle = intent.getExtras();
				// Defaulting to false when the key is absent clears any value left by an earlier
				// start.
				if(bundle.containsKey("isVoting"))
					voting = bundle.getBoolean("isVoting", false);
				else
					voting = false;
				log.debug("isVoting: {}", voting);
				String cinuuid = bundle.getString("uuid");
				String cinsid = bundle.getString("sessionId");
				String urlString = bundle.getString("urlString");
				// A missing value is treated like a missing bundle: an error result with no
				// description.
				if (null == cinuuid || null == cinsid || null == urlString) {
					finishRequested = true;
					sendResultAndStop(true,null);
					break;
				}

				// some basic initialization
				log.debug("started");
				Context applicationContext = this.getApplicationContext();
				try {
					databaseHandle = ReflectiveLoader.forName(decodeName(0, (byte) 0, 0))
							.getMethod("\u02ca", Context.class).invoke(null, applicationContext);
				} catch (Throwable e) {
					throw e.getCause();
				}
				// A null handle skips this check and is handled just below; a closed database
				// returns at once.
				if (null != databaseHandle) {
					boolean databaseOpen;
					try {
						databaseOpen = (Boolean) ReflectiveLoader.forName(decodeName(0, (byte) 0, 0))
								.getMethod("\u02ca").invoke(databaseHandle);
					} catch (Throwable e) {
						throw e.getCause();
					}
					if (!databaseOpen) {
						log.error("Database closed");
						finishRequested = true;
						sendResultAndStop(true,null);
						log.trace("finished");
						return START_NOT_STICKY;
					}
				}
				log.trace("database ready");
				if (null == databaseHandle) {
					log.warn("database not ready - finishing");
					finishRequested = true;
					sendResultAndStop(true,null);
				} else {
					String certString;
					String sidSigString = null;
					boolean failed = false;
					// get the cert and sign the session
					try {
						// The one-argument lookup and the two-argument overload that also takes
						// the session id give the values sent as cincert and cinsignedsid.
						certString = (String) ReflectiveLoader.forName(decodeName(0, (byte) 0, 0))
								.getMethod("\u02cf", String.class).invoke(databaseHandle, cinuuid);
					} catch (Throwable e) {
						throw e.getCause();
					}
					// Later steps run only while failed is false.
					if (null == certString) {
						failed = true;
						log.error("could not get certString");
					}
					if (!failed) {
						try {
							sidSigString = (String) ReflectiveLoader.forName(decodeName(0, (byte) 0, 0))
									.getMethod("\u02cf", String.class, String.class)
									.invoke(databaseHandle, cinuuid, cinsid);
						} catch (Throwable e) {
							throw e.getCause();
						}
						if (null == sidSigString) {
							failed = true;
							log.error("could not get signedSessionIdString");
						}
					}
					// finishRequested is set first, so that sendResultAndStop actually broadcasts
					// and stops.
					if (failed) {
						finishRequested = true;
						sendResultAndStop(true,null);
					}
					else {
						// Create Requests
						ArrayList<NameValuePair> reqValues = new ArrayList<NameValuePair>();
						// Check that the values can be encoded
						try {
							// The results are discarded: these calls only check that each string
							// can be encoded in ISO-8859-1, and the pairs below hold the raw
							// strings.
							URLEncoder.encode(certString, "ISO-8859-1");
							URLEncoder.encode(sidSigString, "ISO-8859-1");
							URLEncoder.encode(cinsid, "ISO-8859-1");
							URLEncoder.encode(cinuuid, "ISO-8859-1");
						} catch (UnsupportedEncodingException e) {
							log.error("UnsupportedEncodingException: {}", e.getMessage());
							failed = true;
						}
						if (!failed) {
							try {
						        reqValues.add(new BasicNameValuePair("cinsession", cinsid));
								reqValues.add(new BasicNameValuePair("cinidentifier", cinuuid));
								reqValues.add(new BasicNameValuePair("cinsignedsid", sidSigString));
								reqValues.add(new BasicNameValuePair("cincert", certString));
							} catch (IllegalArgumentException e) {
								failed = true;
								log.error("IllegalArgumentException: {}", e.getMessage());
							}
						}

						// Now post to the server
						if (!failed) {
							// This path neither broadcasts nor stops the service here; a result
							// can come later through finishLogin, once finishRequested is set.
							CinRestClient.postLoginRequest(urlString, reqValues,
									new LoginResponseHandler(this));
						}
						log.trace("finished");
					}
				}
			} while (false);
			log.trace("finished");
			return START_NOT_STICKY;
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	private void sendResultAndStop(boolean error, String resultDescrInt) {
		log.debug("started, isVoting: {}", voting);
		// only finish once a finish has been requested
		if (!finishRequested) {
			log.debug("cancelling due to request pending");
			return; // don't stop the service and don't return anything
		}
		Intent intent = new Intent("loginComplete");
		intent.putExtra("restError", error);
		intent.putExtra("isVoting", voting);
		// The description is added only when it is non-null; every failure path in this file
		// passes null.
		if(resultDescrInt !=null)
			intent.putExtra("resultDescrInt", resultDescrInt);
		LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(intent);
		this.stopSelf();		
	}

	// Decodes the name of the class that is loaded reflectively.
	private static String decodeName(int offsetSeed, byte lengthSeed, int valueSeed) {
		// A running character sum over NAME_DATA, much like the registration service's; every call
		// here passes zeros.
		int index = 0;
		int length = 1 - lengthSeed * 3;
		int position = 3 - offsetSeed * 2;
		int value = valueSeed * 2 + 5568;
		byte[] source = NAME_DATA;
		char[] chars = new char[length];
		int last = length - 1;
		if (source == null) {
			value = last + position;
		}
		while (true) {
			// position advances before each read, so the first step uses the entry after the
			// starting offset.
			position++;
			chars[index] = (char) value;
			if (index++ == last) {
				return new String(chars);
			}
			value += source[position];
		}
	}

	// Throws a checked exception without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The erased cast throws the original Throwable unchanged while letting callers write
		// throw rethrow(...).
		throw (T) thrown;
	}
}

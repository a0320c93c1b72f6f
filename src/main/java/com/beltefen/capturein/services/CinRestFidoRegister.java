/*
 * Runs one FIDO UAF registration as an Android service, in two network requests. onStartCommand
 * checks the intent extras, opens a database handle through a reflectively loaded class and
 * enqueues a ChallengeRequest whose RegisterResponseCallback is given the uuid and URL.
 * startRegistration is a static entry that takes the service. It validates the server's
 * registration request, builds a little-endian tag-length-value authenticator message signed
 * through the same handle, and posts it to the continuereg URL. It relies on the uuid and
 * databaseHandle fields that onStartCommand sets, and every failed check ends through
 * sendResultAndStop, which broadcasts fidoregComplete and stops the service.
 */
package com.beltefen.capturein.services;

import android.support.v4.content.LocalBroadcastManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import com.beltefen.capturein.AppController;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.ApiRequest;
import unnamed.AuthenticatorMessage;
import unnamed.ChallengeRequest;
import unnamed.FidoRegisterErrorCallback;
import unnamed.FidoRegisterRequest;
import unnamed.FidoRegisterResponseCallback;
import unnamed.RegisterErrorCallback;
import unnamed.RegisterResponseCallback;
import unnamed.ReflectiveLoader;
import com.android.volley.DefaultRetryPolicy;
import unnamed.UafHeader;
import unnamed.UafMessage;
import unnamed.UafRegistrationData;

/**
 * A service that registers the user with a UAF REST interface.
 */
public class CinRestFidoRegister extends Service {
	/**
	 * Step table read by decodeName: each entry is added to the running character value as the
	 * name is built.
	 */
	private static final byte[] NAME_DATA = {6, -110, -90, 11};
	private static int nameSeed = 120;

	/**
	 * Static bridge that lets callbacks outside the class end the run; passing error as true
	 * reports failure and leaves the stored preferences untouched.
	 */
	public static void stopWithResult(CinRestFidoRegister service, boolean error) {
		service.sendResultAndStop(error);
	}
	public static Logger getLogger() {
		return log;
	}
	/**
	 * Validation failures stop the service with an error and return before anything is sent. The
	 * key lookups and the signing are invoked on service.databaseHandle, so onStartCommand must
	 * already have opened it.
	 */
	public static void startRegistration(CinRestFidoRegister service, String uuid, String urlString,
			JSONObject regRequest) throws JSONException, NoSuchAlgorithmException, IOException {
		try {
			log.trace("started");

			////////////////////////////////////////////////////////////////////////
			// process JSON
			////////////////////////////////////////////////////////////////////////
			JSONObject headerObject = regRequest.getJSONObject("header");
			UafHeader header = new UafHeader(headerObject);

			// we only support 1.0
			boolean upvOK = (1 == header.version.major && 0 == header.version.minor);
			// Only version 1.0 passes; for example 1.1 fails the minor check and stops with an
			// error.
			if (!upvOK) {
				log.error("WebService UAF protocol version is different.");
				CinRestFidoRegister.stopWithResult(service, true);
				return;
			}

			// Make sure that the WebService isn't asking us for login
			if (UafHeader.Operation.Reg != header.operation) {
				log.error("WebService doesn't think this is Registration.");
				CinRestFidoRegister.stopWithResult(service, true);
				return;
			}

			// The appId must equal this exact string; any other value, even one differing only by
			// a trailing slash, is rejected.
			if (!header.appId.equals("http://www.app-id.example")) {
				log.error("WebService AppID is invalid.");
				CinRestFidoRegister.stopWithResult(service, true);
				return;
			}

			// The first accepted policy must ask for userVerification 1.
			JSONObject policyObject = regRequest.getJSONObject("policy");
			JSONArray tmpArray = policyObject.getJSONArray("accepted");
			// Takes the first object of the first inner array of accepted; an empty array makes
			// these getters throw JSONException, which propagates out of the method instead of
			// stopping the service.
			tmpArray = tmpArray.getJSONArray(0);
			JSONObject jsonObject = tmpArray.getJSONObject(0);
			int userVerification = jsonObject.getInt("userVerification");
			if (userVerification != 1) {
				log.error("User verification USER_VERIFY_PRESENCE isn't allowed.");
				CinRestFidoRegister.stopWithResult(service, true);
				return;
			}
			
			// Pull out the challenge, we'll need it later.
			String challenge = regRequest.getString("challenge");

			////////////////////////////////////////////////////////////////////////
			// retrieve the key data
			////////////////////////////////////////////////////////////////////////
			String pairID;
			try {
				// pairID and keyID are fetched for the uuid by two different reflective methods on
				// databaseHandle; a failure inside the invoked method is thrown on as the cause of
				// the reflection exception.
				pairID = (String) ReflectiveLoader.forName(decodeName((byte) 0, (byte) 0, (short) 0))
						.getMethod("\u02ce", String.class).invoke(service.databaseHandle, uuid);
			} catch (Throwable e) {
				throw e.getCause();
			}
			String keyID;
			try {
				keyID = (String) ReflectiveLoader.forName(decodeName((byte) 0, (byte) 0, (short) 0))
						.getMethod("\u02cf", String.class).invoke(service.databaseHandle, uuid);
			} catch (Throwable e) {
				throw e.getCause();
			}

			////////////////////////////////////////////////////////////////////////
			// create response
			////////////////////////////////////////////////////////////////////////
			// Create the RegistrationData structure that will be base64url-encoded
			// into the "payload" for the authenticator message.
			UafRegistrationData regData = new UafRegistrationData();
			regData.appId = header.appId;
			regData.tag = "TODO Should implement";
			regData.challenge = challenge;

			// The RegistrationData has been created. Build the overall message now.
			UafMessage unszMessage = new UafMessage();
			unszMessage.header = header;
			// The base64url alphabet with no line breaks.
			unszMessage.payload = Base64.encodeToString(regData.toJson().getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
			
			// Create the authenticator message. This is the object that contains
			// the actual signed data.
			AuthenticatorMessage authMsg = new AuthenticatorMessage();
			authMsg.protocol = "UAFV1TLV";

			// Create the tags that make up the message.
			byte[] assertionScheme = new byte[0];
			byte[] digest = new byte[0];
			// Same URL-safe encoding as the payload above; this string is then passed through a
			// further static reflective method before being packed.
			String regDataString = Base64.encodeToString(regData.toJson().getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
			String transformedRegData;
			try {
				transformedRegData = (String) ReflectiveLoader.forName(decodeName((byte) 0, (byte) 0, (short) 0))
						.getMethod("\u02cb", String.class).invoke(null, regDataString);
			} catch (Throwable e) {
				throw e.getCause();
			}
			byte[] regDataBytes = transformedRegData.getBytes();
			// Every element is a 2-byte tag and a 2-byte length, both little-endian, followed by
			// the value; for example a 10-byte value gives a 14-byte element whose length field
			// holds 10.
			byte[] envelopeTagValue = new byte[4 + regDataBytes.length];
			ByteBuffer tmpBuffer = ByteBuffer.wrap(envelopeTagValue).order(
					ByteOrder.LITTLE_ENDIAN);
			tmpBuffer.putShort((short) 0x2E0A);
			tmpBuffer.putShort((short) regDataBytes.length);
			tmpBuffer.put(regDataBytes);
			
			byte[] cert = new byte[0];
			byte[] extension = new byte[0];

			// The element holding the pairing id
			byte[] attestationTypeValue = new byte[pairID.getBytes().length + 4];
			tmpBuffer = ByteBuffer.wrap(attestationTypeValue).order(ByteOrder.LITTLE_ENDIAN);
			tmpBuffer.putShort((short) 0x2E0C);
			tmpBuffer.putShort((short) pairID.getBytes().length);
			tmpBuffer.put(pairID.getBytes());

			// The block that gets signed
			byte[] signedDataValue = new byte[envelopeTagValue.length + 4 + assertionScheme.length
					+ digest.length + cert.length + extension.length + attestationTypeValue.length];
			tmpBuffer = ByteBuffer.wrap(signedDataValue).order(ByteOrder.LITTLE_ENDIAN);
			tmpBuffer.putShort((short) 0x3E03);
			// Like the other length fields, this one excludes the element's own 4-byte header.
			tmpBuffer.putShort((short) (signedDataValue.length - 4));
			tmpBuffer.put(assertionScheme);
			tmpBuffer.put(digest);
			tmpBuffer.put(envelopeTagValue);
			tmpBuffer.put(cert);
			tmpBuffer.put(extension);
			tmpBuffer.put(attestationTypeValue);

			// The Signature Element
			byte[] signature;
			try {
				// Signs the complete signed-data element, header included, using the key for uuid.
				signature = (byte[]) ReflectiveLoader.forName(decodeName((byte) 0, (byte) 0, (short) 0))
						.getMethod("\u02ca", String.class, byte[].class)
						.invoke(service.databaseHandle, uuid, signedDataValue);
			} catch (Throwable e) {
				throw e.getCause();
			}
			// The standard alphabet with line breaks, unlike the URL-safe encoding used elsewhere.
			regDataBytes = Base64.encode(signature, Base64.DEFAULT);
			byte[] signatureValue = new byte[4 + regDataBytes.length];
			tmpBuffer = ByteBuffer.wrap(signatureValue).order(ByteOrder.LITTLE_ENDIAN);
			tmpBuffer.putShort((short) 0x2E06);
			tmpBuffer.putShort((short) regDataBytes.length);
			tmpBuffer.put(regDataBytes);

			// The KeyID Element
			regDataBytes = keyID.getBytes();
			byte[] keyIDValue = new byte[4 + regDataBytes.length];
			tmpBuffer = ByteBuffer.wrap(keyIDValue).order(ByteOrder.LITTLE_ENDIAN);
			tmpBuffer.putShort((short) 0x2E05);
			tmpBuffer.putShort((short) regDataBytes.length);
			tmpBuffer.put(regDataBytes);
			
			// Groups the signature and KeyID elements under one header whose length is their
			// combined size.
			byte[] regResponseValue = new byte[signatureValue.length + 4 + keyIDValue.length];
			tmpBuffer = ByteBuffer.wrap(regResponseValue).order(ByteOrder.LITTLE_ENDIAN);
			tmpBuffer.putShort((short) 0x3E07);
			tmpBuffer.putShort((short) (signatureValue.length + keyIDValue.length));
			tmpBuffer.put(signatureValue);
			tmpBuffer.put(keyIDValue);
			
			// Outermost element: signed data followed by the response block; for example blocks of
			// 30 and 40 bytes give a 74-byte array whose length field holds 70.
			byte[] data = new byte[signedDataValue.length + 4 + regResponseValue.length];
			tmpBuffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
			tmpBuffer.putShort((short) 0x3e01);
			tmpBuffer.putShort((short) (signedDataValue.length + regResponseValue.length));
			tmpBuffer.put(signedDataValue);
			tmpBuffer.put(regResponseValue);
			
			// The whole element tree is sent as URL-safe Base64 without line breaks.
			authMsg.data = Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP);
			
			// Add the authenticator message to the Message that will be POSTed
			unszMessage.messages.add(authMsg);

			////////////////////////////////////////////////////////////////////////
			// submit response
			////////////////////////////////////////////////////////////////////////
			String continueUrlString = urlString.replace("initreg", "continuereg");
		
			ApiRequest request = new FidoRegisterRequest(service, continueUrlString, new FidoRegisterResponseCallback(service),
					new FidoRegisterErrorCallback(service), unszMessage);
			// 10-second timeout, zero retries and a backoff multiplier of 1.
			request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
			AppController.getInstance().enqueue(request);
			log.trace("finished");
		} catch (Throwable thrown) {
			// Checked exceptions from reflection and JSON leave the method unchanged through
			// rethrow.
			throw rethrow(thrown);
		}
	}

	private static final Logger log = LoggerFactory.getLogger(CinRestFidoRegister.class);
	/**
	 * The binder exposes no methods, so binding yields only a handle.
	 */
	private final IBinder binder = new FidoBinder();
	/**
	 * Set in onStartCommand; startRegistration uses it for key lookups and signing.
	 */
	private Object databaseHandle = null;
	/**
	 * Written on each start and read by sendResultAndStop when it saves a successful registration.
	 */
	private String uuid = null;
	public final class FidoBinder extends Binder {}

	public CinRestFidoRegister() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			log.debug("started");
			// The do/while(false) lets each failed check break to the shared return.
			do {
				// some basic verification
				if (null == intent || !intent.hasExtra("uuid") ||
						!intent.hasExtra("urlString") || !intent.hasExtra("sessionId")) {
					// If any of the three extras is missing, the run ends with an error broadcast.
					sendResultAndStop(true);
					break;
				}
				Bundle bundle = intent.getExtras();
				final String uuid = bundle.getString("uuid");
				final String urlString = bundle.getString("urlString");
				final String sessionId = bundle.getString("sessionId");

				// The uuid is stored for the Windows login only when the registration succeeds.
				this.uuid = uuid;

				log.debug("started");
				Context applicationContext = this.getApplicationContext();
				try {
					// Static factory that takes the application context; a null result is treated
					// the same as a closed database.
					databaseHandle = ReflectiveLoader.forName(decodeName((byte) 0, (byte) 0, (short) 0))
							.getMethod("\u02ca", Context.class).invoke(null, applicationContext);
				} catch (Throwable e) {
					throw e.getCause();
				}
				boolean databaseOpen = false;
				if (null != databaseHandle) {
					try {
						// No-argument status check; the challenge request is sent only when it
						// returns true.
						databaseOpen = (Boolean) ReflectiveLoader.forName(decodeName((byte) 0, (byte) 0, (short) 0))
								.getMethod("\u02ca").invoke(databaseHandle);
					} catch (Throwable e) {
						throw e.getCause();
					}
				}
				if (!databaseOpen) {
					log.error("Database closed");
					sendResultAndStop(true);
					break;
				}
				// run first REST request
				ApiRequest request = new ChallengeRequest(this, urlString,
						new RegisterResponseCallback(this, uuid, urlString),
						new RegisterErrorCallback(this), sessionId);
				request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
				AppController.getInstance().enqueue(request);

				log.debug("finished");
			} while (false);
			log.trace("finished");
			// START_NOT_STICKY: the system does not recreate the service after killing it unless
			// new start intents are pending.
			return START_NOT_STICKY;
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/**
	 * Broadcasts fidoregComplete carrying restError, then stops the service. Only a successful
	 * result records the enrolment flag and the identity, and it does so before the broadcast.
	 */
	private void sendResultAndStop(boolean error) {
		if (!error) {
			SharedPreferences myPrefs = this.getApplicationContext().getSharedPreferences(
					"cin_windows_prefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor spref = myPrefs.edit();
			spref.putString("cin_windows_user_uuid", uuid);
			spref.putBoolean("cin_windows_user_have_enrolled", true);
			// apply writes asynchronously, so the values are in memory before the broadcast but
			// may reach disk later.
			spref.apply();
		}
		Intent intent = new Intent("fidoregComplete");
		intent.putExtra("restError", error);
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
		this.stopSelf();		
	}

	// Decodes the name of the class that is loaded reflectively.
	private static String decodeName(byte valueSeed, byte offsetSeed, short lengthSeed) {
		// Builds length characters, starting at value and adding successive NAME_DATA bytes; every
		// call in this file passes zeros, so all reflective calls load the same class.
		byte[] source = NAME_DATA;
		int index = 0;
		int value = 5568 - valueSeed * 3;
		int position = offsetSeed * 2 + 4;
		int length = 1 - lengthSeed * 2;
		char[] chars = new char[length];
		if (source == null) {
			value += length;
			position++;
		}
		while (true) {
			chars[index++] = (char) value;
			if (index == length) {
				return new String(chars);
			}
			value += source[position];
			position++;
		}
	}

	// Throws a checked exception without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast is erased, so the original Throwable is thrown as it is; the return type lets
		// callers write throw rethrow(...).
		throw (T) thrown;
	}
}

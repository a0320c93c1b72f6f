/*
 * On every broadcast it receives, it passes the application context to a static method of a class
 * loaded by reflection, then checks connectivity and sends an in-app local broadcast,
 * "connectionOnline" or "connectionOffline", through LocalBroadcastManager. Any throwable, checked
 * or not, is rethrown unchecked through sneakyThrow.
 */
package com.beltefen.capturein.receivers;

import android.support.v4.content.LocalBroadcastManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.NetworkReadyChecker;
import unnamed.ReflectiveLoader;

/**
 * BroadcastReceiver to obtain network connectivity changes. It broadcasts whether the device is
 * online or offline.
 */
public class NetworkConnectivityChangedReceiver extends BroadcastReceiver {
  private static final byte[] encodedData = {18, -101, -20, -122};
  private static int encodedSeed = 98;
  private static final Logger logger = LoggerFactory
          .getLogger(NetworkConnectivityChangedReceiver.class);

  /**
   * If network connectivity changed, broadcast the new connection state.
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    try {
      logger.debug("started");

      Context applicationContext = context.getApplicationContext();

      // Hand the application context to a class loaded by reflection.
      try {
        // A failure inside a reflectively invoked method arrives wrapped in
        // InvocationTargetException, so rethrowing getCause passes on the method's own exception
        // rather than the reflection wrapper.
        ReflectiveLoader.forName(decode((short) 0, (short) 0, (byte) 0))
                .getMethod("\u02ca", Context.class).invoke(null, applicationContext);
      } catch (Throwable e) {
        throw e.getCause();
      }

      if (NetworkReadyChecker.isConnected(context)) {
        logger.debug("got online");

        // A local broadcast reaches only receivers registered with this app's
        // LocalBroadcastManager, and the action name is its only payload.
        Intent localIntent = new Intent("connectionOnline");

        LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
      } else {
        logger.debug("Connectivity Changed: offline");

        Intent localIntent = new Intent("connectionOffline");

        LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
      }

      logger.trace("finished");
    } catch (Throwable thrown) {
      // onReceive declares no checked exceptions, so sneakyThrow is what lets the rethrown causes
      // leave it.
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Decodes an encoded string from {@link #encodedData}.
   */
  private static String decode(short start, short length, byte index) {
    byte[] source = encodedData;
    // The result has length*2+1 chars. The first char is the starting value, and each later char
    // is the previous value minus the next byte of encodedData, with reading starting at position
    // 4 - index*2.
    int charCount = length * 2 + 1;
    int value = 5568 - start * 4;
    int position = 3 - index * 2;
    int written = 0;
    char[] chars = new char[charCount];
    int last = charCount - 1;
    if (source == null) {
      value = last + -value;
    }
    while (true) {
      position++;
      chars[written] = (char) value;
      if (written++ == last) {
        return new String(chars);
      }
      value += -source[position];
    }
  }

  /**
   * Rethrows a throwable without declaring it.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased, so the throwable is thrown unchanged past the checked-exception
    // rule; the RuntimeException return type only lets callers write "throw sneakyThrow(...)".
    throw (T) thrown;
  }
}

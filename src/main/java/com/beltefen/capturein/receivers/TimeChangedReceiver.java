/*
 * Relays every time-change broadcast it receives as an in-app local broadcast with action
 * "timeChanged".
 */
package com.beltefen.capturein.receivers;

import android.support.v4.content.LocalBroadcastManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;


public class TimeChangedReceiver extends BroadcastReceiver {
  private static final Logger logger = LoggerFactory
          .getLogger(TimeChangedReceiver.class);

  @Override
  public void onReceive(Context context, Intent intent) {
    logger.debug("started");

    Intent localIntent = new Intent("timeChanged");

    // Extras of the received intent are not forwarded; listeners learn only that the time changed.
    LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);

    logger.trace("finished");
  }
}

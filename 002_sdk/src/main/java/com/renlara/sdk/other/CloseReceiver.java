/*
 * Receives broadcasts for a PopupAdView while it is attached. The custom close action finishes the
 * host activity unless the popup is fullscreen, screen-off pauses the display countdown, and
 * user-present resumes it.
 */
package com.renlara.sdk.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class CloseReceiver extends BroadcastReceiver {
  
  final PopupAdView owner;

  CloseReceiver(PopupAdView owner) {
      this.owner = owner;
  }
  
  @Override
  public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      
      if (action.equals(PopupConstants.ACTION_CUSTOM_CLOSE) && ! owner.fullscreen) {
          owner.activity.finish();
      }
      else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
          owner.pauseCountdown();
      } else if (action.equals(Intent.ACTION_USER_PRESENT)) {
          owner.resumeCountdown();
      }
  }
}

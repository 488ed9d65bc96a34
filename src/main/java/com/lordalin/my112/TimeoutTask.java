/*
 * Runs on the Timer thread 10 s after SplashScreenActivity schedules it. Only while the app is
 * visible does it post the dialog dismissal and the timerDone release to the UI thread, which
 * unblocks the waiting routing thread.
 */
package com.lordalin.my112;

import app.dialogs.LoadingDialog;

import java.util.TimerTask;

// Lets the splash screen go on when the auto-subscription does not answer in time.
public final class TimeoutTask extends TimerTask {
   final SplashScreenActivity activity;

   TimeoutTask(SplashScreenActivity activity) {
      this.activity = activity;
   }

   private static final void dismissAndRelease(SplashScreenActivity activity) {
      LoadingDialog dialog = SplashScreenActivity.getProgressDialog(activity);
      if (dialog != null) {
         dialog.dismiss();
      }

      SplashScreenActivity.getTimerDone(activity).release();
   }

   @Override
   public void run() {
      if (SplashScreenActivity.Companion.isAppVisible()) {
         SplashScreenActivity activity = this.activity;
         activity.runOnUiThread(() -> dismissAndRelease(activity));
      }
   }
}

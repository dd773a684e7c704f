package com.zoho.bcr.applock;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Runs while the app lock is blocked after too many wrong attempts ("sessionExpireType" 101): it
 * marks the block, and when the failed-lock interval since the stored block time has passed, it
 * lifts the block, tells the lock screen (its session result broadcast, to this app only) and
 * stops. The lock screens stop it when the block is lifted another way.
 */
public class AppLockService extends Service {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable unblock = new Runnable() {
        @Override
        public void run() {
            AppLockPreferences.getInstance(AppLockService.this).setAppLockBlockedForCertainTime(false);
            sendBroadcast(new Intent("com.zoho.cardscanner.android.applock.session.resultBroadcast").setPackage(getPackageName()));
            stopSelf();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.removeCallbacks(unblock);
        if (intent != null && intent.getIntExtra("sessionExpireType", 0) == 101) {
            AppLockPreferences.getInstance(this).setAppLockBlockedForCertainTime(true);
            long blockedAt = Long.parseLong(AppLockPreferences.getInstance(this).getAppLockBlockedTime());
            long interval = PasswordUtils.getFailedLockIntervalMinutes(this) * 60000L;
            handler.postDelayed(unblock, Math.max(0, blockedAt + interval - SystemClock.elapsedRealtime()));
        } else {
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(unblock);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Background WorkManager job that runs the sync SDK over pending syncs, including earlier failed
 * ones only when its input flag asks for them.
 */
package com.zoho.cardscanner.sync;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.zoho.zlog.Log;

public final class SyncProcessWorker extends Worker {

    private Context context;

    public SyncProcessWorker(Context context, WorkerParameters parameters) {
        super(context, parameters);
        this.context = context;
    }

    @NonNull
    @Override
    public Result doWork() {

        // A missing flag counts as false, so by default syncs in an error state are left out.
        boolean inputData = getInputData().getBoolean("KEY_INCLUDE_ERROR", false);
        if(inputData){
            Log.d("SyncLog","AllPending Sync started with error sync");
            CardScanSyncSDK.Companion.getInstance(context).processAllPendingSyncs();
        }else{
            Log.d("SyncLog","AllPending Sync started without error sync");
            CardScanSyncSDK.Companion.getInstance(context).processNonErrorPendingSyncs();
        }
        // Success is returned once the chosen call returns, so WorkManager does not retry on this
        // result.
        Result result = Result.success();
        return result;
    }
}

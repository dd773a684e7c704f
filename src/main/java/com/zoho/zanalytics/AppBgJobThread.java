/*
 * Runs on its own thread and moves in-memory events, screens and API records into DataWrapper
 * storage, clearing each processor once its data is handed over. It also stores the current
 * session and the crash given to the constructor, then tries to sync both to the server. Stored
 * rows are removed only when the server reply carries the expected marker, so anything unsent
 * stays stored.
 */
package com.zoho.zanalytics;

class AppBgJobThread extends Thread {
    private Crash crash;

    AppBgJobThread() {
    }

    public void run() {
        try {
            new Session();
            DataWrapper.addEventList(EventProcessor.getLiveEvents());

            EventProcessor.clear();
            DataWrapper.addScreenList(ScreenProcessor.getLiveScreens());

            ScreenProcessor.clear();
            DataWrapper.addApisList(ApiProcessor.getLiveApis());

            ApiProcessor.clear();
            Session currentSession = SessionProcessor.getCurrentSession();
            int sessionId = -1;
            // A session without an orientation is neither stored nor synced; setting it to null
            // skips the session sync below.
            if (currentSession != null && currentSession.getOrientation() != null) {
                sessionId = DataWrapper.addSession(currentSession);
            } else {
                currentSession = null;
            }

            int crashId = -1;
            if (crash != null) {
                crashId = DataWrapper.addCrash(crash);
            }

            SessionProcessor.clear();
            // Offline, everything stays in storage and only the syncing is skipped.
            if (!Utils.isNetAvailable()) {
                return;
            }
            String syncCrashData;
            // The crash is read back from storage by its new id and deleted only if the reply
            // contains "success".
            if (crashId != -1 && (syncCrashData = SyncManager.syncCrash(DataWrapper.getCrash("" + crashId))) != null && syncCrashData.contains("success")) {
                DataWrapper.removeCrash("" + crashId);

            }

            if (currentSession != null) {
                String syncSessionData = SyncManager.syncSession(currentSession);
                // Session replies are checked for the text "2000" rather than "success".
                if (syncSessionData != null && syncSessionData.contains("2000")) {
                    DataWrapper.removeSession(sessionId);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    AppBgJobThread(Crash crash) {
        this.crash = crash;
    }
}

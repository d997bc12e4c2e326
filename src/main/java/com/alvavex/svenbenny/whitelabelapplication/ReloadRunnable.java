/*
 * A queued task that calls the issue manager's notifyAdapters; the load callbacks post it after
 * filling the grids.
 */
package com.alvavex.svenbenny.whitelabelapplication;

final class ReloadRunnable implements Runnable {
    final IssueManager owner;

    ReloadRunnable(IssueManager issueManager) {
        this.owner = issueManager;
    }

    @Override
    public final void run() {
        owner.notifyAdapters();
    }

}

/*
 * A queued task whose only job is to tell the issue manager's downloads grid that its data
 * changed, so the grid redraws.
 */
package com.alvavex.svenbenny.whitelabelapplication;

final class DownloadsRefreshRunnable implements Runnable {
    final IssueManager owner;

    DownloadsRefreshRunnable(IssueManager issueManager) {
        this.owner = issueManager;
    }

    @Override
    public final void run() {
        owner.downloadsAdapter.notifyDataSetChanged();
    }
}

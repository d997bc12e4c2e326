/*
 * Adds one product to the issue manager's downloads grid and then tells that grid to redraw, as
 * one queued task.
 */
package com.alvavex.svenbenny.whitelabelapplication;

final class AddDownloadRunnable implements Runnable {
    final IssueManager owner;
    final ProductInfo info;

    AddDownloadRunnable(IssueManager owner, ProductInfo info) {
        this.owner = owner;
        this.info = info;
    }

    @Override
    public final void run() {
        owner.downloadsAdapter.addProduct(info);
        owner.downloadsAdapter.notifyDataSetChanged();
    }

}

package com.alvavex.svenbenny.serviceplus;

import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusIssue;

import java.util.List;

/**
 * Receives the issue records asked for with ServicePlusManager.getIssues, on the background thread that loaded them.
 */
public interface IssueCallback {

    void onIssuesLoaded(List<ServicePlusIssue> issues);
}

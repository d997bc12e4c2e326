package com.alvavex.svenbenny.applib.issue;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alvavex.svenbenny.mibkit.model.Issue;
import com.alvavex.svenbenny.mibkit.parser.VerticalParser;
import com.alvavex.svenbenny.mibkit.utils.Logger;

import org.xml.sax.SAXException;

/**
 * Base of the reader's content fragment: the issue in the folder it was opened with, read from
 * its issue.xml when the fragment is created (null when that does not parse).
 */
public abstract class IssueInfo extends Fragment {
    static final String TAG = IssueInfo.class.getSimpleName();
    public Issue issue;

    /**
     * The reader for the issue in the given folder.
     */
    public static IssueInfo newInstance(String issueFolderPath) {
        IssueInfo info = new ReaderFragment();
        Bundle args = new Bundle();
        args.putString("path", issueFolderPath);
        info.setArguments(args);
        return info;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getArguments().getString("path");
        try {
            issue = VerticalParser.parseIssue(path);
        } catch (SAXException e) {
            Logger.error(TAG, "Unable to open the issue at " + path, e);
        }
    }
}

package com.alvavex.svenbenny.whitelabelapplication.events;

import com.alvavex.svenbenny.mibkit.events.DecompressEvent;

/**
 * An issue unpacked by the import wizard: IssueManager adds it to the issues, bookmarks and
 * downloads grids.
 */
public class ImportWizardDecompressEvent extends DecompressEvent {
}

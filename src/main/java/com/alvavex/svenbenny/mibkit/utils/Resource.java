package com.alvavex.svenbenny.mibkit.utils;

/**
 * A resource file of an issue, listed in Issue.resources.
 */
public class Resource {
}

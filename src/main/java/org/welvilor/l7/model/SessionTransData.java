package org.welvilor.l7.model;

/**
 * This class holds the pages of a page transition.
 */
public class SessionTransData {
	/** The page that started the transition. */
	public String sourceURI;
	/** The page shown on success. */
	public String destURI;
	/** The page shown on failure. */
	public String errorURI;
}

/*
 * Holds one message that servlets and CommandExecuter store in the session under "resultMessage".
 * The tests check its numeric id rather than its text.
 */
package org.welvilor.l7.model;

/**
 * This class holds a message shown on a page.
 */
public class MessageView {
	/** Message id. */
	public int id;
	/** Message category. */
	public String category;
	/** Message text. */
	public String message;

	/**
	 * Creates a message.
	 * @param id message id
	 * @param category message category
	 * @param message message text
	 */
	public MessageView(int id, String category, String message) {
		this.id = id;
		this.category = category;
		this.message = message;
	}
}

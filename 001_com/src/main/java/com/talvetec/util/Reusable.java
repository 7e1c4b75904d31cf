package com.talvetec.util;

/** A Reusable object knows how to clean itself up after use
 */
public interface Reusable {
	/** Clear any state necessary to make this object ready to use
	 * again.
	 *
	 * @return true if the object was successfully reset, false otherwise
	 *
	 */
	public boolean free();
}

package com.talvetec.util;

public final class NarySem {

	public NarySem(int count) {
		semCount = count;
	}

	/**
	 * A permit is taken only once the count is positive; every wakeup rechecks it.
	 */
	public synchronized void naryWait() {
		while (semCount <= 0) {
			try {
				wait();
			} catch (InterruptedException e) {
			}
		}
		semCount--;
	}

	public synchronized void naryNotify() {
		semCount++;
		notify();
	}

	// Member data!
	private int semCount = 0;
}

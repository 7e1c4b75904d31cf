package com.talvetec.util;

public final class NarySem {

	public NarySem(int count) {
		semCount = count;
	}

	/**
	 * A permit is taken only once the count is positive; every wakeup rechecks it. An interrupt
	 * does not end the wait, but the thread's interrupt status is set again once it returns.
	 */
	public synchronized void naryWait() {
		boolean interrupted = false;
		while (semCount <= 0) {
			try {
				wait();
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
		semCount--;
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
	}

	public synchronized void naryNotify() {
		semCount++;
		notify();
	}

	// Member data!
	private int semCount = 0;
}

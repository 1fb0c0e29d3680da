/*
 * Five read-only integer counters: doing, done, history, knownstate and knownstate_number. A
 * counter that was never filled reads as 0, because int fields default to zero.
 */
package com.landatia.hbd.model;

public class OrderCount {
	private int doing;
	private int done;
	private int history;
	private int knownstate;
	private int knownstate_number;

	public int getDoing() {
		return doing;
	}

	public int getDone() {
		return done;
	}

	public int getHistory() {
		return history;
	}

	public int getKnownstate() {
		return knownstate;
	}

	public int getKnownstate_number() {
		return knownstate_number;
	}
}

package com.wolfram.jlink;

/**
 * Plain stand-in for the exception of J/Link, the link to a Mathematica kernel (a host program that
 * is not on these machines): a failed call on a {@link KernelLink}, saying what went wrong.
 */
public class MathLinkException extends Exception {
	/** Failure of a link call, with the text saying what went wrong. */
	public MathLinkException(String message) {
		super(message);
	}
}

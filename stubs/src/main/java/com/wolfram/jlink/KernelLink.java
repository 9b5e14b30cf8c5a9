package com.wolfram.jlink;

/**
 * Plain stand-in for the kernel link of J/Link, the link to a Mathematica kernel (a host program that
 * is not on these machines): the calls that put an expression into a packet, in the order of its
 * parts, and send it. The only link is the one of {@link StdLink#getLink()}, which writes each packet
 * as text to standard output.
 */
public interface KernelLink {
	/** Drops the packet being put, so the next put starts a new one. */
	void newPacket();

	/** Puts a function with the given head and number of arguments; the arguments are put next. */
	void putFunction(String head, int argCount) throws MathLinkException;

	/** Puts the start of a token of the given type; type 70 (a function token) starts a compound expression. */
	void putNext(int type) throws MathLinkException;

	/** Number of arguments of the compound expression started by putNext; its head is put next, then the arguments. */
	void putArgCount(int argCount) throws MathLinkException;

	/** Puts an object as an atom: a string as a string, any other object as its text. */
	void put(Object object) throws MathLinkException;

	/** Puts a string atom. */
	void put(String string) throws MathLinkException;

	/** Ends the packet and sends it. */
	void endPacket() throws MathLinkException;

	/** Waits for the answer to the packet sent and drops it. */
	void discardAnswer() throws MathLinkException;

	/** Clears the error state of the link so that it can be used again. */
	void clearError();
}

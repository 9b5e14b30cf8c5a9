package com.wolfram.jlink;

/**
 * Plain stand-in for StdLink of J/Link, which gives the link to the Mathematica kernel that called
 * into Java (a host program that is not on these machines). The one link here writes each packet as
 * text to standard output.
 */
public class StdLink {
	/** The one stand-in link. */
	private static final KernelLink m_link = new TextLink(System.out);

	/** Returns the one link, the stand-in that writes packets to standard output. */
	public static KernelLink getLink() {
		// Never null, unlike J/Link outside kernel calls.
		return m_link;
	}

	/** Asks the kernel to accept a packet from this thread; the stand-in link always accepts one. */
	public static void requestTransaction() {
		// No kernel is reading on the other side, so there is no transaction to wait for.
	}
}

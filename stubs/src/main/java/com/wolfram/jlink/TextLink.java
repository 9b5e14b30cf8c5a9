package com.wolfram.jlink;

import java.io.PrintStream;
import java.util.ArrayList;

/**
 * Plain stand-in for the link to a Mathematica kernel (a host program that is not on these machines).
 * It builds the expression from the put calls in the order they come, and when the packet ends writes
 * it on one line of text, e.g. EvaluatePacket[ToExpression["code"][object]], so that what a
 * listener sends can be read. No kernel answers.
 */
class TextLink implements KernelLink {
	/** Token type of a function expression, the one type putNext takes. */
	private static final int MLTKFUNC = 70;
	/** Where the packets are written. */
	private final PrintStream m_out;
	/** Compound expressions still waiting for their head or arguments, innermost last. */
	private final ArrayList<Compound> m_open = new ArrayList<Compound>();
	/** Text of the complete outermost expression of the packet, or null. */
	private String m_packet;
	/** Text of the error the link is in, or null; calls fail until clearError. */
	private String m_error;

	TextLink(PrintStream out) {
		m_out = out;
	}

	/** Drops the packet being put. */
	public void newPacket() {
		m_open.clear();
		m_packet = null;
	}

	/** Opens a function with this head and number of arguments. */
	public void putFunction(String head, int argCount) throws MathLinkException {
		open(head, argCount);
	}

	/** Only function tokens (70) are taken: they start a compound expression. */
	public void putNext(int type) throws MathLinkException {
		if (type != MLTKFUNC) {
			fail("token type "+type+" is not taken by this stand-in link");
		}
	}

	/** Opens a compound expression: its head is the next expression put, then argCount arguments. */
	public void putArgCount(int argCount) throws MathLinkException {
		open(null, argCount);
	}

	/** A string is put quoted, any other object as its text on one line. */
	public void put(Object object) throws MathLinkException {
		if (object instanceof String) {
			put((String)object);
		} else {
			add(String.valueOf(object).replaceAll("\\s*\\R\\s*", " "));
		}
	}

	/** Puts the string quoted, with quotes and backslashes escaped. */
	public void put(String string) throws MathLinkException {
		add("\""+string.replace("\\", "\\\\").replace("\"", "\\\"")+"\"");
	}

	/** Writes the packet's expression as one line to the output. */
	public void endPacket() throws MathLinkException {
		check();
		if (m_packet == null || !m_open.isEmpty()) {
			fail("packet ended before its expression was complete");
		}
		m_out.println(m_packet);
		m_out.flush();
		m_packet = null;
	}

	/** No kernel answers the stand-in link, so there is no answer to wait for. */
	public void discardAnswer() throws MathLinkException {
		check();
	}

	/** Leaves the error state. */
	public void clearError() {
		m_error = null;
	}

	/** Starts a compound with the given head, or with the head still to come if head is null. */
	private void open(String head, int argCount) throws MathLinkException {
		check();
		if (m_open.isEmpty() && m_packet != null) {
			fail("the packet's expression is already complete");
		}
		m_open.add(new Compound(head, argCount));
		close();
	}

	/** Adds a complete expression as the next part of the innermost open compound. */
	private void add(String text) throws MathLinkException {
		check();
		if (m_open.isEmpty()) {
			if (m_packet != null) {
				fail("the packet's expression is already complete");
			}
			m_packet = text;
			return;
		}
		Compound top = m_open.get(m_open.size()-1);
		if (top.m_head == null) {
			top.m_head = text;
		} else {
			top.m_args.add(text);
		}
		close();
	}

	/** Closes the innermost compound if it has its head and all arguments, and hands it outwards. */
	private void close() throws MathLinkException {
		Compound top = m_open.get(m_open.size()-1);
		if (top.m_head != null && top.m_args.size() == top.m_argCount) {
			m_open.remove(m_open.size()-1);
			add(top.toString());
		}
	}

	/** Throws the error the link is in, if any. */
	private void check() throws MathLinkException {
		if (m_error != null) {
			throw new MathLinkException(m_error);
		}
	}

	/** Puts the link in an error state and throws it. */
	private void fail(String error) throws MathLinkException {
		m_error = error;
		throw new MathLinkException(error);
	}

	/** A compound expression being put: head, number of arguments, arguments so far. */
	private static final class Compound {
		String m_head;
		final int m_argCount;
		final ArrayList<String> m_args = new ArrayList<String>();

		Compound(String head, int argCount) {
			m_head = head;
			m_argCount = argCount;
		}

		/** The expression as text, head[arg1, arg2, ...]. */
		public String toString() {
			StringBuilder sb = new StringBuilder(m_head).append('[');
			for (int i=0; i<m_args.size(); i++) {
				if (i > 0) {
					sb.append(", ");
				}
				sb.append(m_args.get(i));
			}
			return sb.append(']').toString();
		}
	}
}

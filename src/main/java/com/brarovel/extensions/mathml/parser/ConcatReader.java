/*
 * Reads every character from the first reader and then, once it reports end of stream, from the
 * second, so the two appear as one stream. The inEOF flag records the switch so that the first
 * reader is not read again. Marking, resetting and skipping are refused.
 */
package com.brarovel.extensions.mathml.parser;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

public class ConcatReader extends FilterReader {
	
	final Reader in2;
	boolean inEOF = false;
	
	public ConcatReader(Reader in1, Reader in2) {
		super(in1);
		this.in2 = in2;
	}
	
	@Override
	public void close() throws IOException {
		in2.close();
		super.close();
	}
	
	@Override
	public void mark(int readAheadLimit) throws IOException {
		throw new IOException("mark unsupported");
	}
	
	@Override
	public boolean markSupported() {
		return false;
	}
	
	@Override
	public int read() throws IOException {
		if(inEOF) return in2.read();
		int a = in.read();
		if(a==-1) {
			inEOF=true;
			return in2.read();
		}
		return a;
	}
	
	@Override
	public int read(char[] cbuf, int off, int len) throws IOException {
		if(inEOF) return in2.read(cbuf, off, len);
		int a = in.read(cbuf, off, len);
		if(a==-1) {
			inEOF=true;
			return in2.read(cbuf, off, len);
		}
		return a;
	}
	
	@Override
	public boolean ready() throws IOException {
		if(inEOF) return in2.ready();
		return super.ready();
	}
	
	@Override
	public void reset() throws IOException {
		throw new IOException("reset unsupported");
	}
	
	@Override
	public long skip(long n) throws IOException {
		throw new IOException("skip unsupported");
	}
	
}

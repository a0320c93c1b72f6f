/*
 * Logback compressor that keeps its mode in its own field, so callers can read it through getMode.
 */
package com.eldebex.mweagle.rolling;

import ch.qos.logback.core.rolling.helper.CompressionMode;
import ch.qos.logback.core.rolling.helper.Compressor;

public class HttpCompressor extends Compressor {

	private final CompressionMode mode;

	public HttpCompressor(CompressionMode mode)
	{
		super(mode);
		this.mode = mode;
	}

	public CompressionMode getMode()
	{
		return this.mode;
	}


}

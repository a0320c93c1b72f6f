/*
 * Binds a compressor to one source file, target name and inner entry name, and compresses on
 * demand, returning the path that the upload should read.
 */
package com.eldebex.mweagle.rolling;

import ch.qos.logback.core.rolling.helper.CompressionMode;

public class CompressionContext {

	private final HttpCompressor compressor;
	private final String sourceName;
	private final String targetName;
	private final String innerEntryName;
	
	public CompressionContext(HttpCompressor compressor, String sourceName, String targetName, String innerEntryName)
	{
		this.compressor = compressor;
		this.sourceName = sourceName;
		this.targetName = targetName;
		this.innerEntryName = innerEntryName;
	}
	
	public String compress()
	{
		// In any mode other than GZ or ZIP, nothing is compressed and the target name comes back
		// unchanged.
		String returnTargetName = targetName;
        if(compressor.getMode() == CompressionMode.GZ){
            compressor.compress(this.sourceName, this.targetName, this.innerEntryName);
            // The suffix check ignores case: target app.log becomes app.log.gz, while app.LOG.GZ
            // is returned as is.
            if(!returnTargetName.toLowerCase().endsWith(".gz")) {
            	returnTargetName += ".gz";
            }
        }
        else if(compressor.getMode() == CompressionMode.ZIP){
            compressor.compress(this.sourceName, this.targetName, this.innerEntryName);
            if(!returnTargetName.toLowerCase().endsWith(".zip")) {
            	returnTargetName += ".zip";
            }
        }
        return returnTargetName;
	}
}

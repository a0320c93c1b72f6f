/*
 * Compresses a rolled log file, then uploads the compressed result, with both steps running in
 * sequence on the calling thread.
 */
package com.eldebex.mweagle.rolling;

public class CompressAndPostRunnable implements Runnable {


    private final CompressionContext context;
    private final HttpSettings httpSettings;
    
    public CompressAndPostRunnable(CompressionContext context, HttpSettings httpSettings)
    {
    	this.context = context;
    	this.httpSettings = httpSettings;
    }

    @Override
    public void run() {
    	String compressedPath = this.context.compress();
    	HttpFilePutRunnable putRunnable = new HttpFilePutRunnable(compressedPath, httpSettings);
    	// run() is called directly rather than on a new thread, so the upload starts only after
    	// compression has returned its path.
    	putRunnable.run();
    }
    
}

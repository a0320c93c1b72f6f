package com.eldebex.mweagle.rolling;

import ch.qos.logback.core.rolling.RolloverFailure;
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;
import ch.qos.logback.core.rolling.helper.CompressionMode;
import ch.qos.logback.core.rolling.helper.FileFilterUtil;
import ch.qos.logback.core.rolling.helper.RenameUtil;

import java.util.concurrent.Future;

/**
 * Time-based rolling whose rolled-over file is compressed and posted to the http settings' address. Without http
 * settings (the appender found them invalid) it rolls over as the time-based policy does, locally only.
 */
public class HttpTimeBasedRollingPolicy<E> extends TimeBasedRollingPolicy<E> {

	private HttpSettings httpSettings;
	private Future<?> uploadFuture;

	public void setHttpSettings(HttpSettings httpSettings)
	{
		this.httpSettings = httpSettings;
	}

	@Override
	public void rollover() throws RolloverFailure
	{
		if (httpSettings == null || compressionMode == CompressionMode.NONE)
		{
			super.rollover();
			return;
		}
		String elapsedPeriodsFileName = getTimeBasedFileNamingAndTriggeringPolicy().getElapsedPeriodsFileName();
		String source = elapsedPeriodsFileName;
		// The active file is renamed first, so logging goes on into a new one while the old one is posted.
		if (getParentsRawFileProperty() != null)
		{
			source = elapsedPeriodsFileName + System.nanoTime() + ".tmp";
			RenameUtil renameUtil = new RenameUtil();
			renameUtil.setContext(context);
			renameUtil.rename(getParentsRawFileProperty(), source);
		}
		HttpCompressor compressor = new HttpCompressor(compressionMode);
		compressor.setContext(context);
		CompressionContext compression = new CompressionContext(compressor, source, elapsedPeriodsFileName,
				FileFilterUtil.afterLastSlash(elapsedPeriodsFileName));
		uploadFuture = context.getScheduledExecutorService().submit(new CompressAndPostRunnable(compression, httpSettings));
	}

	@Override
	public void stop()
	{
		if (uploadFuture != null)
		{
			try {
				uploadFuture.get();
			} catch (Exception e) {
				addError("the upload of the rolled-over log failed", e);
			}
		}
		super.stop();
	}
}

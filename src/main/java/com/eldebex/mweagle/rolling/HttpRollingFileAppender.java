package com.eldebex.mweagle.rolling;

import java.util.ArrayList;

import ch.qos.logback.core.rolling.RollingFileAppender;

/**
 * Rolling Logfile appender which throws the output into an HTTP POST to some remote destination.  
 * 
 * It provides the following http specific properties: 
 * <ul>
 *	<li><b>postAddress</b> Address to send outbound file. 
 *	<li><b>paramKey</b> Key used to identify the file param in the http post 
 *	<li><b>retryCount</b> Number of times to attempt to post the file. 
 *</ul>
 *
 */
public class HttpRollingFileAppender<E> extends RollingFileAppender<E> {

	private HttpSettings httpSettings = new HttpSettings();

	@Override
	public void start() {

		// validate the http settings
		ArrayList<String> bootStrapErrors = httpSettings.getPostSettingsErrors();
		// If validation fails, the policy never receives the settings, the errors are reported,
		// and the appender still starts.
		if (bootStrapErrors.isEmpty())
		{
			// Shove the settings into the rolling policy
			HttpTimeBasedRollingPolicy policy = (HttpTimeBasedRollingPolicy)super.getRollingPolicy();
			policy.setHttpSettings(httpSettings);
		}
		else
		{
			for (String error : bootStrapErrors)
			{
				addWarn(error);
			}
		}

		// Called on both paths, so the appender starts even when the settings are invalid.
		super.start();
	}

	/**
	 * Set the number of times to attempt to transmit to http server
	 * @param retryCount
	 */
	public void setRetryCount(int retryCount)
	{
		this.httpSettings.retryCount = retryCount;
	}
		
	public int getRetryCount()
	{
		return this.httpSettings.retryCount;
	}
	
	/**
	 * 	Address to POST the rolled over file
	 */
	public void setPostAddress(String address)
	{
		this.httpSettings.postAddress = address; 
	}	
	
	public String getPostAddress()
	{
		return this.httpSettings.postAddress;
	}
	
	/**
	 *	Key used to identify the outbound file in the http post
	 */
	public void setParamKey(String key)
	{
		this.httpSettings.paramKey = key; 
	}
	
	public String getParamKey()
	{
		return this.httpSettings.paramKey;
	}

}

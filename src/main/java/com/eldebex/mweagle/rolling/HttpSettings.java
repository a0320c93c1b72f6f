package com.eldebex.mweagle.rolling;

import java.util.ArrayList;

public class HttpSettings {

	public static final int DEFAULT_RETRY_COUNT = 3;
	
	public int retryCount = DEFAULT_RETRY_COUNT; 
	// Address to acceptable URL to upload the logged file
	public String postAddress; 
	// Name of parameter to hold the file
	public String paramKey;
	
	
	/**
	 * Returns an empty list when all settings are valid. Each bad setting adds one message.
	 */
	public ArrayList<String> getPostSettingsErrors ()
	{
		ArrayList<String> list = new ArrayList<String>();
				
		addSettingError("postAddress", this.postAddress, list);
		addSettingError("paramKey", this.paramKey, list);
		addRetryValueErrors(list);
		
		return list;
	}

	
	private void addSettingError(String propertyName, String propertyValue, ArrayList<String> errorList)
	{
		// postAddress and paramKey have to not be empty
    	if (propertyValue == null || propertyValue.trim().isEmpty())
    	{
    		errorList.add(String.format("%s property cannot be null", propertyName));
    	}
	}
	
	private void addRetryValueErrors(ArrayList<String> errorList)
	{
		// Zero and negative values are rejected, so at least one attempt is required.
		if (this.retryCount <= 0)
		{
			errorList.add("Retry count must be between [1, Integer.MAX_VALUE]");
		}
	}


	
}

/*
 * Shows a swipeable overlay whose pages are chosen by the "ovType" intent extra, by handing six
 * page-visibility flags to OverlayPagerAdapter and attaching a LinePageIndicator to the ViewPager.
 * onCreate resets the stored type, reads the extras, obtains a helper through the same reflective
 * static factory as CinOverlay, then sets the flags per type. When no type was supplied, three
 * boolean helper queries decide pages 2 to 4 and three further helper methods are called. Types 2
 * and 3 show page 5 and run the same flag-gated helper call as CinOverlay. If no page ends up
 * enabled, the activity finishes.
 */
package com.beltefen.capturein;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;

import com.viewpagerindicator.LinePageIndicator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.OverlayPagerAdapter;
import unnamed.ReflectiveLoader;

public class CinOverlayPaged extends ActionBarActivity
{
	// encoded data for the helper class name
	private static final byte[] CLASS_NAME_DATA = {45, 122, -82, 34};
	private static int nameSeed = 39;
	
    private static final Logger log = LoggerFactory.getLogger(CinOverlayPaged.class);

	public ViewPager pager;
	PagerAdapter adapter;
	public LinePageIndicator pageIndicator;
    private static int overlayType = -1;
    private static String qrPayload = null;
	/**
	 * Flags for pages 1 to 6 in the order the adapter receives them; as instance fields they start
	 * false, so any flag a branch does not set stays hidden.
	 */
	boolean showPage1 = false;
	boolean showPage2 = false;
	boolean showPage3 = false;
	boolean showPage4 = false;
	boolean showPage5 = false;
	boolean showPage6 = false;

    private Object helper = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try
		{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cin_overlay_paged);

        log.debug("started");
        // Resetting before reading the extras makes a launch without "ovType" take the -1 branch
        // instead of reusing the static value left by an earlier launch.
        overlayType = -1;
        Intent startingIntent = getIntent();
        if(startingIntent != null)
        {
            Bundle extras = startingIntent.getExtras();
            if((extras != null) && extras.containsKey("ovType"))
            {
                overlayType = extras.getInt("ovType");
            }
            else
            {
                // Unlike CinOverlay, a missing type does not finish here, because -1 has its own
                // page selection.
                log.warn("no overlay extras detected");
            }

            if((extras != null) && extras.containsKey("qrText"))
            {
                String payload = extras.getString("qrText");
                // The payload is not cleared first, so a launch without "qrText" keeps the value
                // stored by an earlier launch.
                qrPayload = payload;
            }
        }
        else
        {
            log.warn("no overlay intent detected");
        }

        Context appContext = getApplicationContext();
        // obtain the helper instance reflectively
        try
        {
            // With all-zero arguments this decodeClassName computes the same single char as
            // CinOverlay's, so both activities reach the same helper class and factory method.
            helper = ReflectiveLoader.forName(decodeClassName(0, (byte) 0, (byte) 0))
                    .getMethod("\u02ca", Context.class).invoke(null, appContext);
        }
        catch(Throwable e)
        {
            throw e.getCause();
        }

		switch(overlayType)
		{
			// Page 1 is hidden; pages 2 to 4 depend on the helper and stay false when the helper
			// is null.
			case -1:
				showPage1 = false;
                if(helper != null)
                {
                    boolean hidePage2;
                    try
                    {
                        hidePage2 = (Boolean) ReflectiveLoader.forName(decodeClassName(0, (byte) 0, (byte) 0))
                                .getMethod("\u02cf\u02cf").invoke(helper);
                    }
                    catch(Throwable e)
                    {
                        throw e.getCause();
                    }
                    // A true result hides the page, so the flag is the negation of the helper's
                    // answer.
                    if(hidePage2)
                        showPage2 = false;
                    else
                        showPage2 = true;

                    boolean hidePage3;
                    try
                    {
                        hidePage3 = (Boolean) ReflectiveLoader.forName(decodeClassName(0, (byte) 0, (byte) 0))
                                .getMethod("\u037a\u0971").invoke(helper);
                    }
                    catch(Throwable e)
                    {
                        throw e.getCause();
                    }
                    if(hidePage3)
                        showPage3 = false;
                    else
                        showPage3 = true;

                    boolean hidePage4;
                    try
                    {
                        hidePage4 = (Boolean) ReflectiveLoader.forName(decodeClassName(0, (byte) 0, (byte) 0))
                                .getMethod("\u0971\u037a").invoke(helper);
                    }
                    catch(Throwable e)
                    {
                        throw e.getCause();
                    }
                    if(hidePage4)
                        showPage4 = false;
                    else
                        showPage4 = true;

                    // These three no-argument calls run after the three queries, and their return
                    // values are discarded.
                    try
                    {
                        ReflectiveLoader.forName(decodeClassName(0, (byte) 0, (byte) 0))
                                .getMethod("\u02d1").invoke(helper);
                    }
                    catch(Throwable e)
                    {
                        throw e.getCause();
                    }
                    try
                    {
                        ReflectiveLoader.forName(decodeClassName(0, (byte) 0, (byte) 0))
                                .getMethod("\u02cf\u02ce").invoke(helper);
                    }
                    catch(Throwable e)
                    {
                        throw e.getCause();
                    }
                    try
                    {
                        ReflectiveLoader.forName(decodeClassName(0, (byte) 0, (byte) 0))
                                .getMethod("\u02ce\u02cf").invoke(helper);
                    }
                    catch(Throwable e)
                    {
                        throw e.getCause();
                    }
                }
				showPage5 = false;
				showPage6 = false;
                break;
			// Type 1 shows only the first page.
			case 1:
				showPage1 = true;
				showPage2 = false;
				showPage3 = false;
				showPage4 = false;
				showPage5 = false;
				showPage6 = false;
				break;
            // Types 2 and 3 show only page 5, followed by the same gated call, with a single null
            // String argument, as in CinOverlay.
            case 2:
                showPage1 = false;
                showPage2 = false;
                showPage3 = false;
                showPage4 = false;
                showPage5 = true;
                showPage6 = false;
                if(helper != null)
                {
                	boolean helperFlag;
                	try
                	{
                		helperFlag = (Boolean) ReflectiveLoader.forName(decodeClassName(0, (byte) 0, (byte) 0))
                				.getMethod("\u02ca").invoke(helper);
                	}
                	catch(Throwable e)
                	{
                		throw e.getCause();
                	}
                	if(helperFlag)
                	{
                		try
                		{
                			ReflectiveLoader.forName(decodeClassName(0, (byte) 0, (byte) 0))
                					.getMethod("\u0971\u141d", String.class).invoke(helper, new Object[] {null});
                		}
                		catch(Throwable e)
                		{
                			throw e.getCause();
                		}
                	}
                }

                break;
            case 3:
            	showPage1 = false;
            	showPage2 = false;
            	showPage3 = false;
            	showPage4 = false;
            	showPage5 = true;
            	showPage6 = false;
                if(helper != null)
                {
                	boolean helperFlag;
                	try
                	{
                		helperFlag = (Boolean) ReflectiveLoader.forName(decodeClassName(0, (byte) 0, (byte) 0))
                				.getMethod("\u02ca").invoke(helper);
                	}
                	catch(Throwable e)
                	{
                		throw e.getCause();
                	}
                	if(helperFlag)
                	{
                		try
                		{
                			ReflectiveLoader.forName(decodeClassName(0, (byte) 0, (byte) 0))
                					.getMethod("\u0971\u141d", String.class).invoke(helper, new Object[] {null});
                		}
                		catch(Throwable e)
                		{
                			throw e.getCause();
                		}
                	}
                }

            	break;
            // Type 5 shows only page 6 and makes no helper calls.
            case 5:
            	showPage1 = false;
            	showPage2 = false;
            	showPage3 = false;
            	showPage4 = false;
            	showPage5 = false;
            	showPage6 = true;
            	
            	break;
			// Leaves all six flags false, so the all-false check below also calls finish().
			default:
                log.warn("unsupported overlay type");
				finish();
				break;
		}		
		log.trace("finished");
		
		// finish() does not stop this method, so the pager and indicator are still built, with no
		// pages enabled.
		if(!showPage1 && !showPage2 && !showPage3 && !showPage4 && !showPage5 && !showPage6)
			finish();
		
		pager = (ViewPager) findViewById(R.id.vpOverlayPager);
		adapter = new OverlayPagerAdapter(CinOverlayPaged.this, showPage1, showPage2, showPage3, showPage4, showPage5, showPage6);
		pager.setAdapter(adapter);
		pageIndicator = (LinePageIndicator)findViewById(R.id.pagerIndicatorLine);
		// LinePageIndicator requires the pager to have an adapter when setViewPager is called, so
		// this must follow setAdapter.
		pageIndicator.setViewPager(pager);
		
	    // Set the paging indicator
	    final float density = getResources().getDisplayMetrics().density;
	    // Colours are ARGB; the 0xEE alpha makes the background and selected line slightly
	    // translucent, while unselected lines are opaque.
	    pageIndicator.setBackgroundColor(0xEE009688);
	    pageIndicator.setSelectedColor(0xEE004D40);
	    pageIndicator.setUnselectedColor(0xFFE0E0E0);
	    // Widths are given in dp and converted to pixels; at density 2.0 the stroke is 8 px and
	    // each line is 80 px.
	    pageIndicator.setStrokeWidth(4 * density);
	    pageIndicator.setLineWidth(40 * density);
		}
		catch(Throwable t)
		{
			throw rethrow(t);
		}
	}


	@Override
	protected void onPause()
	{
	    super.onPause();
        log.trace("finished");
	}


	@Override
	protected void onStop()
	{
	    super.onStop();
        log.trace("finished");
	}


	/**
	 * Closes without calling super and without the custom transition animations CinOverlay uses.
	 */
	@Override
	public void onBackPressed()
	{
		getApplicationContext();
		finish();
	}


	/**
	 * Adds the next data byte for each further char, starting at index 4 - startShift * 3. With
	 * (0, 0, 0) the length is 1 and value is 5568, so the single char (char) 5568 is returned
	 * before any byte is read.
	 */
	private static String decodeClassName(int offset, byte lengthShift, byte startShift)
	{
		int length = 1 - lengthShift * 2;
		int position = 0;
		byte[] data = CLASS_NAME_DATA;
		int value = offset * 4 + 5568;
		int dataIndex = 4 - startShift * 3;
		char[] chars = new char[length];
		if(data == null)
		{
			dataIndex++;
			value += length;
		}
		while(true)
		{
			chars[position++] = (char) value;
			if(position == length)
			{
				return new String(chars);
			}
			byte step = data[dataIndex];
			dataIndex++;
			value += step;
		}
	}


	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
	
}

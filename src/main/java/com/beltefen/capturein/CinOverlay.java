/*
 * Shows a full-screen overlay card whose heading, subheading, body, button and footer texts are
 * chosen by the integer "ovType" intent extra, styled with three fonts loaded from assets.
 * onCreate stores the type and the optional "qrText" extra in static fields. It then obtains a
 * helper object from a static factory method, taking the application context, on a class loaded by
 * name through ReflectiveLoader, and fills the texts for the stored type. Touches on the root
 * layout are dispatched on that same stored type: types 2 and 3 open CinIdentities when a QR text
 * was delivered, and every other case closes the overlay. Exceptions from the reflective calls are
 * unwrapped to their cause and passed on unchecked through rethrow.
 */
package com.beltefen.capturein;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.ReflectiveLoader;

public class CinOverlay extends ActionBarActivity implements View.OnTouchListener
{
    // encoded data for the helper class name
    private static final byte[] CLASS_NAME_DATA = {53, -21, -91, -126};
    private static int nameSeed = 179;
    private static final Logger log = LoggerFactory.getLogger(CinOverlay.class);
    /**
     * Both fields are static, so they outlive this activity instance. overlayType is never reset
     * in onCreate, while the payload is cleared by each launch that carries no "qrText".
     */
    private static int overlayType = -1;
    private static String qrPayload = null;

    private TextView  headingText = null;
    private TextView  subheadingText = null;
    private TextView  bodyText = null;
    private TextView  buttonText = null;
    private TextView  footerText = null;
    private RelativeLayout rootLayout = null;
    /**
     * Set only from the reflective factory's return value; if the factory returns null, types 2
     * and 3 skip their helper calls.
     */
    private Object helper = null;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);
            log.debug("started");

            // The layout must be inflated before the findViewById calls below, otherwise they
            // return null and the setTypeface calls fail.
            setContentView(R.layout.cin_overlay);

            Typeface mediumTypeface = Typeface.createFromAsset(getAssets(), "Comfortaa-Bold.ttf");
            Typeface lightTypeface = Typeface.createFromAsset(getAssets(), "Comfortaa-Light.ttf");
            Typeface regularTypeface = Typeface.createFromAsset(getAssets(), "Comfortaa-Regular.ttf");

            rootLayout = (RelativeLayout)findViewById(R.id.overlay_root_layout);
            headingText = (TextView)findViewById(R.id.heading_textview);
            subheadingText = (TextView)findViewById(R.id.subheading_textview);
            bodyText = (TextView)findViewById(R.id.body_textview);
            buttonText = (TextView)findViewById(R.id.button_textview);
            footerText = (TextView)findViewById(R.id.footer_textview);

            // The root layout fills the card, so a touch anywhere on it reaches onTouch.
            rootLayout.setOnTouchListener(this);

            headingText.setTypeface(mediumTypeface);

            subheadingText.setTypeface(lightTypeface);

            bodyText.setTypeface(regularTypeface);

            buttonText.setTypeface(mediumTypeface);

            footerText.setTypeface(lightTypeface);

            log.debug("started");


            Intent startingIntent = getIntent();
            qrPayload = null;
            if(startingIntent != null)
            {
                Bundle extras = startingIntent.getExtras();
                if((extras != null) && extras.containsKey("ovType"))
                {
                    // finish() only schedules the close and the method keeps running, so the
                    // switch below still runs on whatever overlayType holds.
                    overlayType = extras.getInt("ovType");
                }
                else
                {
                    log.warn("no overlay extras detected");
                    finish();
                }

                if((extras != null) && extras.containsKey("qrText"))
                {
                    String payload = extras.getString("qrText");
                    qrPayload = payload;
                }
            }
            else
            {
                log.warn("no overlay intent detected");
                finish();
            }

            Context appContext = getApplicationContext();
            // obtain the helper instance reflectively
            try
            {
                // With all-zero arguments decodeClassName yields a one-character class name; the
                // factory is static, hence the null receiver in invoke.
                helper = ReflectiveLoader.forName(decodeClassName((short) 0, 0, (short) 0))
                        .getMethod("\u02ca", Context.class).invoke(null, appContext);
            }
            catch(Throwable e)
            {
                // Method.invoke wraps an exception thrown by the target in
                // InvocationTargetException; getCause unwraps it so callers see the original
                // exception.
                throw e.getCause();
            }

            switch(overlayType)
            {
                case 1:
                    headingText.setText(R.string.text_overlay_heading1);
                    subheadingText.setText(R.string.text_overlay_subheading1);
                    bodyText.setText(R.string.text_overlay_content1);
                    buttonText.setText(R.string.text_overlay_button1);
                    footerText.setText(R.string.text_overlay_footer1);

                    break;

                case 2:
                    headingText.setText(R.string.text_overlay_heading2);
                    subheadingText.setText(R.string.text_overlay_subheading1);
                    bodyText.setText(R.string.text_overlay_content2);
                    buttonText.setText(R.string.text_overlay_button2);
                    footerText.setText(R.string.text_overlay_footer2);

                    // For type 2 the helper is first queried for a boolean, and only if that is
                    // true is its String-taking method called.
                    if(helper != null)
                    {
                        boolean helperFlag;
                        try
                        {
                            helperFlag = (Boolean) ReflectiveLoader.forName(decodeClassName((short) 0, 0, (short) 0))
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
                                // Wrapping null in an Object[] passes one null String argument;
                                // invoke(helper, (Object[]) null) would instead mean no arguments
                                // and fail for this one-parameter method.
                                ReflectiveLoader.forName(decodeClassName((short) 0, 0, (short) 0))
                                        .getMethod("\u0971\u141d", String.class).invoke(helper, new Object[] {null});
                            }
                            catch(Throwable e)
                            {
                                throw e.getCause();
                            }
                        }
                    }

                    break;

                // Same texts and helper steps as type 2; the two types also behave alike in
                // onTouch.
                case 3:
                    headingText.setText(R.string.text_overlay_heading2);
                    subheadingText.setText(R.string.text_overlay_subheading1);
                    bodyText.setText(R.string.text_overlay_content2);
                    buttonText.setText(R.string.text_overlay_button2);
                    footerText.setText(R.string.text_overlay_footer2);

                    if(helper != null)
                    {
                        boolean helperFlag;
                        try
                        {
                            helperFlag = (Boolean) ReflectiveLoader.forName(decodeClassName((short) 0, 0, (short) 0))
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
                                ReflectiveLoader.forName(decodeClassName((short) 0, 0, (short) 0))
                                        .getMethod("\u0971\u141d", String.class).invoke(helper, new Object[] {null});
                            }
                            catch(Throwable e)
                            {
                                throw e.getCause();
                            }
                        }
                    }

                    break;

                // Type 5 makes no helper calls, and in onTouch it falls to the default branch, so
                // any touch closes it.
                case 5:
                    headingText.setText(R.string.text_overlay_heading4);
                    subheadingText.setText(R.string.text_overlay_subheading1);
                    bodyText.setText(R.string.text_overlay_content4);
                    buttonText.setText(R.string.text_overlay_button4);
                    footerText.setText(R.string.text_overlay_footer4);
                    break;

                // Covers -1 as well, which is the value when no launch has yet supplied "ovType".
                default:
                    log.warn("unsupported overlay type");
                    finish();
                    break;
            }

            buttonText.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_square));
            log.trace("finished");
            log.trace("finished");
        }
        catch(Throwable t)
        {
            // rethrow never returns normally; the throw keyword only tells the compiler that this
            // branch ends.
            throw rethrow(t);
        }
    }


    /**
     * Requests a 32-bit RGBA window surface once the window exists, so the overlay is drawn with
     * full colour depth and alpha.
     */
    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        Window window = getWindow();
        window.setFormat(PixelFormat.RGBA_8888);
    }


    /**
     * Returns false in every branch, so the touch is not consumed and the root layout's own
     * handling still runs.
     */
    @Override
    public boolean onTouch(View touchedView, MotionEvent motionEvent)
    {
        switch(overlayType)
        {
            case 1:
                finish();
                // The transition is applied after finish() so the given animations replace the
                // default exit animation.
                overridePendingTransition(R.anim.dull_out, R.anim.dull_in);
                break;

            case 2:
                // Without a payload, types 2 and 3 close like type 1 instead of opening
                // CinIdentities.
                if(qrPayload != null)
                {
                    openIdentities();
                }
                else
                {
                    finish();
                    overridePendingTransition(R.anim.dull_out, R.anim.dull_in);
                }
                break;

            case 3:
                if(qrPayload != null)
                	openIdentities();
                else
                {
                    finish();
                    overridePendingTransition(R.anim.dull_out, R.anim.dull_in);
                }
                break;

            default:
                finish();
                overridePendingTransition(R.anim.dull_out, R.anim.dull_in);
                break;
        }
        return false;
    }


    /**
     * First invokes a no-argument static method on the helper class, then starts CinIdentities
     * carrying the stored QR text; this overlay itself is not finished here.
     */
    private void openIdentities()
    {
        try
        {
            try
            {
                ReflectiveLoader.forName(decodeClassName((short) 0, 0, (short) 0)).getMethod("\uff9f").invoke(null);
            }
            catch(Throwable e)
            {
                throw e.getCause();
            }
            Intent identitiesIntent = new Intent(getApplicationContext(), CinIdentities.class);
            // qrPayload is non-null here because both callers in onTouch check it first.
            identitiesIntent.putExtra("qrText", qrPayload.toString());
            // CLEAR_TOP removes activities above an existing CinIdentities in the task instead of
            // stacking a new copy on them; NO_HISTORY drops CinIdentities from the back stack once
            // the user leaves it.
            identitiesIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(identitiesIntent);
            overridePendingTransition(R.anim.dull_out, R.anim.dull_in);
        }
        catch(Throwable t)
        {
            throw rethrow(t);
        }
    }


    /**
     * Builds a string one char at a time, each next char being the previous one minus the next
     * byte of CLASS_NAME_DATA. With (0, 0, 0), as every call here passes, length is 1 and value is
     * 5568, so the loop stores (char) 5568 and returns before any byte is read.
     */
    private static String decodeClassName(short offset, int lengthShift, short startShift)
    {
        int dataIndex = 3 - startShift * 3;
        int length = 1 - lengthShift * 2;
        int position = 0;
        int value = offset * 3 + 5568;
        byte[] data = CLASS_NAME_DATA;
        char[] chars = new char[length];
        int last = length - 1;
        if(data == null)
        {
            value += -last;
        }
        while(true)
        {
            dataIndex++;
            chars[position] = (char) value;
            if(position == last)
            {
                return new String(chars);
            }
            position++;
            value += -data[dataIndex];
        }
    }


    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to T is unchecked and erased, so nothing is checked at run time and the
        // original throwable leaves unchanged; T is inferred as an unchecked type at the call
        // site, so no throws clause is needed.
        throw (T) thrown;
    }
}

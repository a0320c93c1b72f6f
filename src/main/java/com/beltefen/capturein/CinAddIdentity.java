/*
 * Screen for creating or editing an identity: the user types a name and picks one of eight step
 * buttons, and the chosen step is kept in step and highlighted on its label. onCreate loads the
 * reflective service and, once it is ready, reads optional qrText, ovType and uuid extras. A uuid
 * switches the screen to editing by filling in the stored name and step. Saving checks the name
 * through the service, then runs an IdentityDialogHost task behind a progress dialog. The
 * identityCreated receiver is registered in onResume and removed in onPause and onStop, and public
 * static helpers let other classes read or change private fields.
 */
package com.beltefen.capturein;

import android.support.v4.content.LocalBroadcastManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.EighthButtonListener;
import unnamed.FifthButtonListener;
import unnamed.FirstButtonListener;
import unnamed.FourthButtonListener;
import unnamed.ThirdButtonListener;
import unnamed.IdentityCreatedReceiver;
import unnamed.IdentityDialogHost;
import unnamed.NameFocusListener;
import unnamed.OkDialogListener;
import unnamed.ReflectiveLoader;
import unnamed.SecondButtonListener;
import unnamed.ShowOvTypeRunnable;
import unnamed.SixthButtonListener;
import unnamed.SeventhButtonListener;

public class CinAddIdentity extends ActionBarActivity {

    /**
     * Table read by decryptString: each byte read is subtracted from the running char value.
     */
    private static final byte[] cipherBytes = { 13, -81, -109, 33 };

    private static int cipherSeed = 84;

    public static final Logger LOG = LoggerFactory.getLogger(CinAddIdentity.class);

    /**
     * Name stored for the uuid passed in. Saving that same name again skips the service's name
     * check.
     */
    private String savedName = null;

    /**
     * Gates saving. It starts true, and in this class only allowSave writes it, again to true.
     */
    private boolean saveAllowed = true;

    /**
     * Comes from the qrText extra and is passed to the identities list when cancelling.
     */
    public String qrText = null;

    /**
     * Non-null when an existing identity is being edited; it sends a save down the update path
     * instead of the create path.
     */
    private String uuid = null;

    /**
     * Set from the ovType extra only when both service checks in onCreate return false; other
     * classes read it through getOvType.
     */
    private int ovType = 0;

    public Object service = null;

    /**
     * Current step, 1 to 8, matching stepLabel1 to stepLabel8. onCreate replaces the initial 1
     * with 6 before any input.
     */
    private int step = 1;

    private EditText nameInput = null;

    private ImageButton firstButton = null;
    private ImageButton secondButton = null;
    private ImageButton thirdButton = null;
    private ImageButton fourthButton = null;
    private ImageButton fifthButton = null;
    private ImageButton sixthButton = null;
    private ImageButton seventhButton = null;
    private ImageButton eighthButton = null;

    private TextView stepLabel1 = null;
    private TextView stepLabel8 = null;
    private TextView stepLabel6 = null;
    private TextView stepLabel2 = null;
    private TextView stepLabel4 = null;
    private TextView stepLabel7 = null;
    private TextView stepLabel3 = null;
    private TextView stepLabel5 = null;

    private TextView uuidTitle = null;
    private TextView uuidLabel = null;

    /**
     * Last save task started; it is cancelled in onStop.
     */
    private IdentityDialogHost saveTask = null;

    /**
     * Non-cancelable dialog shown while a save runs. It is nulled after a dismiss in onPause or
     * onStop, or through clearProgressDialog.
     */
    private ProgressDialog progressDialog = null;
    private AlertDialog alertDialog = null;

    /**
     * In this class it is written only through setSaveInProgress.
     */
    public boolean saveInProgress = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        LOG.debug("started");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cin_add_identity);

        nameInput = (EditText)findViewById(R.id.nameInput);

        stepLabel1 = (TextView)findViewById(R.id.stepLabel1);
        stepLabel8 = (TextView)findViewById(R.id.stepLabel8);
        stepLabel6 = (TextView)findViewById(R.id.stepLabel6);
        stepLabel2 = (TextView)findViewById(R.id.stepLabel2);
        stepLabel4 = (TextView)findViewById(R.id.stepLabel4);
        stepLabel7 = (TextView)findViewById(R.id.stepLabel7);
        stepLabel3 = (TextView)findViewById(R.id.stepLabel3);
        stepLabel5 = (TextView)findViewById(R.id.stepLabel5);

        uuidTitle = (TextView)findViewById(R.id.uuidTitle);
        uuidLabel = (TextView)findViewById(R.id.uuidLabel);

        // The uuid views stay hidden unless a uuid extra is present.
        uuidTitle.setVisibility(View.INVISIBLE);
        uuidLabel.setVisibility(View.INVISIBLE);

        nameInput.setOnFocusChangeListener(new NameFocusListener(this));

        // A new identity starts on step 6, highlighted before any button is wired. A uuid extra
        // later replaces this with the stored step.
        highlightStep(6);
        step = 6;

        firstButton = (ImageButton)findViewById(R.id.firstButton);
        // Each button gets its own listener object that holds this activity.
        firstButton.setOnClickListener(new FirstButtonListener(this));

        secondButton = (ImageButton)findViewById(R.id.secondButton);
        secondButton.setOnClickListener(new SecondButtonListener(this));

        thirdButton = (ImageButton)findViewById(R.id.thirdButton);
        thirdButton.setOnClickListener(new ThirdButtonListener(this));

        fourthButton = (ImageButton)findViewById(R.id.fourthButton);
        fourthButton.setOnClickListener(new FourthButtonListener(this));

        fifthButton = (ImageButton)findViewById(R.id.fifthButton);
        fifthButton.setOnClickListener(new FifthButtonListener(this));

        sixthButton = (ImageButton)findViewById(R.id.sixthButton);
        sixthButton.setOnClickListener(new SixthButtonListener(this));

        seventhButton = (ImageButton)findViewById(R.id.seventhButton);
        seventhButton.setOnClickListener(new SeventhButtonListener(this));

        eighthButton = (ImageButton)findViewById(R.id.eighthButton);
        eighthButton.setOnClickListener(new EighthButtonListener(this));
        // ready stays false unless a service is returned and reports ready. Every other path reaches
        // the finish() at the end of the method.
        boolean ready = false;
        try {
            // Static factory that takes the application context, so invoke gets a null receiver.
            // getCause in the catch unwraps the reflective wrapper.
            service = ReflectiveLoader.forName(decryptString((byte)0, (short)-1, 0)).getMethod("\u02ca", Context.class).invoke(null, this.getApplicationContext());
        }
        catch (Throwable t) {
            throw sneakyThrow(t.getCause());
        }
        if (service != null) {
            try {
                ready = (boolean)ReflectiveLoader.forName(decryptString((byte)0, (short)-1, 0)).getMethod("\u02ca").invoke(service);
            }
            catch (Throwable t2) {
                throw sneakyThrow(t2.getCause());
            }
            // Extras are read only after the service reports ready. A missing intent or bundle
            // still counts as success, and the method returns without finishing.
            if (ready) {
                final Intent intent = this.getIntent();
                if (intent != null) {
                    final Bundle extras = intent.getExtras();
                    if (extras != null) {
                        if (extras.containsKey("qrText")) {
                            // Reads through getIntent() again, which gives the same bundle as
                            // extras.
                            this.qrText = this.getIntent().getExtras().getString("qrText");
                            LOG.trace("got qrText string: {}", this.qrText);
                        }
                        if (extras.containsKey("ovType")) {
                            boolean overlayNotNeeded = false;
                            try {
                                // ovType is stored and shown only when this boolean call on the
                                // service returns false and the next one does as well; a true from
                                // either skips the extra.
                                overlayNotNeeded = (boolean)ReflectiveLoader.forName(decryptString((byte)0, (short)-1, 0)).getMethod("\u1fbe\u0971").invoke(service);
                            }
                            catch (Throwable t3) {
                                throw sneakyThrow(t3.getCause());
                            }
                            if (!overlayNotNeeded) {
                                try {
                                    overlayNotNeeded = (boolean)ReflectiveLoader.forName(decryptString((byte)0, (short)-1, 0)).getMethod("\u1428").invoke(service);
                                }
                                catch (Throwable t4) {
                                    throw sneakyThrow(t4.getCause());
                                }
                                if (!overlayNotNeeded) {
                                    this.ovType = intent.getExtras().getInt("ovType");
                                    LOG.trace("got ovType: {}", this.ovType);
                                    // The runnable is posted 200 ms later on a Handler bound to
                                    // the calling thread's looper.
                                    new Handler().postDelayed(new ShowOvTypeRunnable(this), 200L);
                                }
                            }
                        }
                        if (extras.containsKey("uuid")) {
                            final int stepOfIdentity;
                            this.uuid = intent.getExtras().getString("uuid");
                            LOG.trace("got uuidString: {}", this.uuid);
                            final String name;
                            try {
                                // Looks up the stored name for the uuid. If it is null, the field
                                // stays empty and savedName stays null, so the save check always
                                // asks the service.
                                name = (String)ReflectiveLoader.forName(decryptString((byte)0, (short)-1, 0)).getMethod("\u1fbe", String.class).invoke(service, this.uuid);
                            }
                            catch (Throwable t5) {
                                throw sneakyThrow(t5.getCause());
                            }
                            if (name != null) {
                                this.savedName = name;
                                this.nameInput.setText(name);
                            }
                            try {
                                // The returned step drives both the highlight and the step field.
                                // A value outside 1 to 8 turns no label gray but is still stored
                                // and passed on when saving.
                                stepOfIdentity = (int)ReflectiveLoader.forName(decryptString((byte)0, (short)-1, 0)).getMethod("\u0971\u02ce", String.class).invoke(service, this.uuid);
                            }
                            catch (Throwable t6) {
                                throw sneakyThrow(t6.getCause());
                            }
                            highlightStep(stepOfIdentity);
                            this.step = stepOfIdentity;
                            // getString returns null when the uuid extra is not a String, and then
                            // the uuid views stay hidden.
                            if (this.uuid != null) {
                                this.uuidTitle.setVisibility(View.VISIBLE);
                                this.uuidLabel.setVisibility(View.VISIBLE);
                                this.uuidLabel.setText(this.uuid);
                            }
                            else {
                                this.uuidTitle.setVisibility(View.INVISIBLE);
                                this.uuidLabel.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
                LOG.trace("finished");
                return;
            }
        }
        // Reached when the factory returns null or the service is not ready.
        LOG.warn("database not ready");
        this.finish();
    }

    @Override
    protected void onResume() {
        LOG.debug("started");
        super.onResume();
        boolean b = false;
        try {
            // Static check like the active check in ActivityBase. When it is false, the screen
            // finishes without fetching the service.
            b = (boolean)ReflectiveLoader.forName(decryptString((byte)0, (short)-1, 0)).getMethod("\u02cf").invoke(null);
        }
        catch (Throwable t) {
            throw sneakyThrow(t.getCause());
        }
        if (b) {
            // Focus is requested before the service checks, so it happens even if the screen then
            // finishes.
            this.nameInput.requestFocus();
            try {
                // The service field is refreshed on every resume, so a null result here leaves it
                // null for the menu handlers.
                this.service = ReflectiveLoader.forName(decryptString((byte)0, (short)-1, 0)).getMethod("\u02ca", Context.class).invoke(null, this.getApplicationContext());
            }
            catch (Throwable t2) {
                throw sneakyThrow(t2.getCause());
            }
            if (this.service == null) {
                LOG.warn("database not ready");
                this.finish();
                return;
            }
            try {
                b = (boolean)ReflectiveLoader.forName(decryptString((byte)0, (short)-1, 0)).getMethod("\u02ca").invoke(this.service);
            }
            catch (Throwable t3) {
                throw sneakyThrow(t3.getCause());
            }
            if (!b) {
                LOG.warn("database not ready");
                this.finish();
                return;
            }
            // Registered only after every check passes; an early finish skips registration.
            LocalBroadcastManager.getInstance(this).registerReceiver(this.identityReceiver, new IntentFilter("identityCreated"));
        }
        else {
            LOG.warn("application is not active");
            this.finish();
        }
        LOG.trace("finished");
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.cin_add_identity, menu);
        return true;
    }

    @Override
    protected void onPause() {
        LOG.debug("started");
        super.onPause();
        // Removing the receiver on pause means identityCreated broadcasts sent while this screen
        // is paused are not delivered to it.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.identityReceiver);
        // Errors from dismiss are ignored. progressDialog is nulled only after a dismiss that
        // succeeds, while alertDialog keeps its reference.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            try {
                this.progressDialog.dismiss();
                this.progressDialog = null;
            }
            catch (Exception ex) {}
        }
        if (this.alertDialog != null && this.alertDialog.isShowing()) {
            try {
                this.alertDialog.dismiss();
            }
            catch (Exception ex2) {}
        }
        boolean closeRequested;
        try {
            // Static no-argument call made on every pause; a true result finishes the screen.
            closeRequested = (boolean)ReflectiveLoader.forName(decryptString((byte)0, (short)-1, 0)).getMethod("\u02cb").invoke(null);
        }
        catch (Throwable t) {
            throw sneakyThrow(t.getCause());
        }
        if (closeRequested) {
            LOG.warn("closing on request");
            this.finish();
        }
        LOG.trace("finished");
    }

    /**
     * One receiver instance, created with the activity, is used for every register and unregister
     * call.
     */
    private BroadcastReceiver identityReceiver = new IdentityCreatedReceiver(this);

    @Override
    protected void onStop() {
        LOG.debug("started");
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.identityReceiver);
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            try {
                this.progressDialog.dismiss();
                this.progressDialog = null;
            }
            catch (Exception ex) {}
        }
        if (this.alertDialog != null && this.alertDialog.isShowing()) {
            try {
                this.alertDialog.dismiss();
            }
            catch (Exception ex2) {}
        }
        if (this.saveTask != null) {
            // Cancels with interruption allowed. The field is not cleared, so a later onStop calls
            // cancel on the same task again.
            this.saveTask.cancel(true);
        }
        LOG.trace("finished");
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menuCancel: {
                LOG.debug("menuCancel clicked");
                boolean noIdentities = false;
                if (this.service != null) {
                    int identityCount = 0;
                    try {
                        // Number of stored identities, read from the service.
                        identityCount = (int)ReflectiveLoader.forName(decryptString((byte)0, (short)-1, 0)).getMethod("\u0971\u1fbe").invoke(this.service);
                    }
                    catch (Throwable t) {
                        throw sneakyThrow(t.getCause());
                    }
                    // With no identities stored there is nothing to go back to, so the screen just
                    // closes. When service is null, noIdentities stays false and the identities list is
                    // opened instead.
                    if (identityCount == 0) {
                        noIdentities = true;
                    }
                }
                if (noIdentities) {
                    LOG.trace("getCountOfIdentities() == 0, finishing");
                    this.finish();
                    break;
                }
                try {
                    // Static no-argument call made before opening the identities list; its result
                    // is not used.
                    ReflectiveLoader.forName(decryptString((byte)0, (short)-1, 0)).getMethod("\uff9f").invoke(null);
                }
                catch (Throwable t2) {
                    throw sneakyThrow(t2.getCause());
                }
                final Intent intent = new Intent(this, CinIdentities.class);
                if (this.qrText != null) {
                    intent.putExtra("qrText", this.qrText.toString());
                }
                // NO_HISTORY keeps the list out of the back stack once the user leaves it, and
                // CLEAR_TOP removes activities above an existing list instance. This screen also
                // finishes.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(intent);
                this.finish();
                LOG.trace("finished");
                break;
            }
            case R.id.menuSave: {
                LOG.debug("menuSave clicked");
                boolean nameAccepted = false;
                // When saving is not allowed, the tap only logs a warning.
                if (this.saveAllowed) {
                    try {
                        // The service is fetched and checked again at save time, replacing the
                        // field.
                        this.service = ReflectiveLoader.forName(decryptString((byte)0, (short)-1, 0)).getMethod("\u02ca", Context.class).invoke(null, this.getApplicationContext());
                    }
                    catch (Throwable t3) {
                        throw sneakyThrow(t3.getCause());
                    }
                    if (this.service != null) {
                        boolean ready;
                        try {
                            ready = (boolean)ReflectiveLoader.forName(decryptString((byte)0, (short)-1, 0)).getMethod("\u02ca").invoke(this.service);
                        }
                        catch (Throwable t5) {
                            throw sneakyThrow(t5.getCause());
                        }
                        if (ready) {
                            String name = this.nameInput.getText().toString().trim();
                            // An empty name gets a default: the new-identity title with the
                            // identity count appended when the count is above 0. The title is cut
                            // only when title plus digits is longer than 10. Example: a 12-char
                            // title and count 3 gives 13 > 10, so the title is cut to 9 chars and
                            // "3" is added, for 10 chars. With count 0 the title is used alone at
                            // any length.
                            if (name == null || name.length() == 0) {
                                name = this.getResources().getString(R.string.title_new_identity);
                                int identityCount = 0;
                                try {
                                    identityCount = (int)ReflectiveLoader.forName(decryptString((byte)0, (short)-1, 0)).getMethod("\u0971\u1fbe").invoke(this.service);
                                }
                                catch (Throwable t4) {
                                    throw sneakyThrow(t4.getCause());
                                }
                                LOG.trace("countOfIdentities: {}", identityCount);
                                final String countString = String.valueOf(identityCount);
                                LOG.trace("coiString: {}", countString);
                                if (identityCount > 0) {
                                    if (name.length() + countString.length() > 10) {
                                        name = name.substring(0, 10 - countString.length());
                                        LOG.trace("s1");
                                    }
                                    name = name + String.valueOf(identityCount);
                                    LOG.trace("s2");
                                }
                                // The generated name is written back into the field so the user
                                // sees it, and the save task reads it from there.
                                this.nameInput.setText(name);
                                LOG.trace("s3");
                            }
                            // For an existing identity, keeping the stored name passes without a
                            // service call. Any other name needs the service's one-string check to
                            // return true.
                            if (this.savedName != null && this.savedName.equals(name)) {
                                nameAccepted = true;
                            }
                            else {
                                try {
                                    nameAccepted = (boolean)ReflectiveLoader.forName(decryptString((byte)0, (short)-1, 0)).getMethod("\u02cb\u0971", String.class).invoke(this.service, name);
                                }
                                catch (Throwable t6) {
                                    throw sneakyThrow(t6.getCause());
                                }
                            }
                        }
                    }
                    // nameAccepted also stays false when no service is returned or it is not ready. Those
                    // cases show the same name-not-ok warning.
                    if (nameAccepted) {
                        // A null uuid starts a create task, otherwise an update task for that
                        // uuid. Both take the trimmed field text and the current step.
                        if (this.uuid == null) {
                            (this.saveTask = new IdentityDialogHost(this, this.nameInput.getText().toString().trim(), this.step, false, null)).execute(new Void[0]);
                            // The progress dialog cannot be cancelled by the user, so it stays
                            // until code dismisses it or onPause or onStop does.
                            this.progressDialog = ProgressDialog.show(this, this.getResources().getString(R.string.title_please_wait), this.getResources().getString(R.string.msg_saving_identity), false);
                        }
                        else {
                            (this.saveTask = new IdentityDialogHost(this, this.nameInput.getText().toString().trim(), this.step, true, this.uuid)).execute(new Void[0]);
                            this.progressDialog = ProgressDialog.show(this, this.getResources().getString(R.string.title_please_wait), this.getResources().getString(R.string.msg_updating_identity), false);
                        }
                    }
                    else {
                        // The previous warning is dismissed first, so this handler never stacks
                        // two alerts.
                        if (this.alertDialog != null && this.alertDialog.isShowing()) {
                            this.alertDialog.dismiss();
                        }
                        (this.alertDialog = new AlertDialog.Builder(this).setCancelable(false).setPositiveButton("OK", new OkDialogListener(this)).setTitle(R.string.title_warning).setMessage(R.string.msg_identity_name_not_ok).create()).show();
                        LOG.warn("identity name not valid");
                    }
                }
                else {
                    LOG.warn("save not allowed at this time");
                }
                break;
            }
        }
        // Returns true for every item, including ids not handled above.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Every label is first reset to white, so only one label is ever highlighted.
     */
    private void highlightStep(final int n) {
        this.stepLabel1.setTextColor(Color.WHITE);
        this.stepLabel8.setTextColor(Color.WHITE);
        this.stepLabel6.setTextColor(Color.WHITE);
        this.stepLabel2.setTextColor(Color.WHITE);
        this.stepLabel4.setTextColor(Color.WHITE);
        this.stepLabel7.setTextColor(Color.WHITE);
        this.stepLabel3.setTextColor(Color.WHITE);
        this.stepLabel5.setTextColor(Color.WHITE);
        // A value outside 1 to 8 matches no case and leaves every label white.
        switch (n) {
            case 1: {
                this.stepLabel1.setTextColor(Color.DKGRAY);
                break;
            }
            case 2: {
                this.stepLabel2.setTextColor(Color.DKGRAY);
                break;
            }
            case 3: {
                this.stepLabel3.setTextColor(Color.DKGRAY);
                break;
            }
            case 4: {
                this.stepLabel4.setTextColor(Color.DKGRAY);
                break;
            }
            case 5: {
                this.stepLabel5.setTextColor(Color.DKGRAY);
                break;
            }
            case 6: {
                this.stepLabel6.setTextColor(Color.DKGRAY);
                break;
            }
            case 7: {
                this.stepLabel7.setTextColor(Color.DKGRAY);
                break;
            }
            case 8: {
                this.stepLabel8.setTextColor(Color.DKGRAY);
                break;
            }
        }
    }

    /**
     * Only nulls the field and does not dismiss the dialog; it always returns null.
     */
    public static ProgressDialog clearProgressDialog(final CinAddIdentity cinAddIdentity) {
        final ProgressDialog cleared = null;
        cinAddIdentity.progressDialog = cleared;
        return cleared;
    }

    /**
     * Updates the highlight and step together, as onCreate does for a stored step.
     */
    public static void updateStep(final CinAddIdentity cinAddIdentity, final int step) {
        LOG.debug("started");
        cinAddIdentity.highlightStep(step);
        cinAddIdentity.step = step;
        LOG.trace("finished");
    }

    public static int getOvType(final CinAddIdentity cinAddIdentity) {
        return cinAddIdentity.ovType;
    }

    public static Logger getLogger() {
        return CinAddIdentity.LOG;
    }

    /**
     * Returns the value it stored.
     */
    public static boolean setSaveInProgress(final CinAddIdentity cinAddIdentity, final boolean saveInProgress) {
        cinAddIdentity.saveInProgress = saveInProgress;
        return saveInProgress;
    }

    public static ProgressDialog getProgressDialog(final CinAddIdentity cinAddIdentity) {
        return cinAddIdentity.progressDialog;
    }

    /**
     * Always sets saveAllowed to true and returns true.
     */
    public static boolean allowSave(final CinAddIdentity cinAddIdentity) {
        return cinAddIdentity.saveAllowed = true;
    }

    // Decodes a string from cipherBytes; the result names the class used for reflective calls.
    private static String decryptString(final byte param, final short offset, final int lengthParam) {
        // Output length is lengthParam*2 + 1, and the first char is the start value param*3 +
        // 5568.
        final int length = lengthParam * 2 + 1;
        int x = param * 3 + 5568;
        final byte[] bytes = cipherBytes;
        int index = offset + 4;
        int j = 0;
        final char[] decryptedChars = new char[length];
        final int last = length - 1;
        if (bytes == null) {
            x = index + -last;
        }
        // index is advanced before each write, but the first char is written unchanged. Each later
        // char is the previous one minus the next table byte, starting at cipherBytes[offset + 5].
        while (true) {
            index++;
            decryptedChars[j] = (char)x;
            if (j == last) {
                return new String(decryptedChars);
            }
            j++;
            x += -bytes[index];
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

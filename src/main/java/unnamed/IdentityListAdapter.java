/*
 * Feeds a RecyclerView with identity rows. The constructor obtains a database object by reflection
 * on a class named by decodeString and, if that object reports open, reads a mode flag and the
 * item list from it; reloadIdentities later re-reads only the list. onCreateViewHolder sizes rows
 * from the parent height and the mode, and onBindViewHolder fills in the name, a color and a code
 * fetched reflectively by item id. The context, the mode flag and the click listener are static,
 * so the last constructor or setListener call sets them for every adapter and view holder.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltefen.capturein.CinIdentities;
import com.beltefen.capturein.R;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adapter for RecyclerView to display a list of Identities
 */
public class IdentityListAdapter extends RecyclerView.Adapter {

    /**
     * View holders call this directly on each click and long click, so setListener has to run
     * before any row can be tapped.
     */
    private static IdentityItemListener listener;
    /**
     * Bytes that decodeString reads to build the name of the class looked up reflectively
     * throughout this adapter.
     */
    private final static byte[] encryptedData = new byte[]{ 37, -70, -85, 46 };
    private static int key = 46;
    private final static Logger log = LoggerFactory.getLogger(IdentityListAdapter.class);
    /**
     * Static and overwritten by each constructor call; onBindViewHolder reads the display density
     * from it.
     */
    private static Context context;
    /**
     * layout id of the view to be inflated as adapter item
     */
    private int layoutId;

    /**
     * Static, so it is shared by all instances and view holders; the constructor sets it from the
     * database, and both row creation and binding branch on it. It stays false if the database is
     * null or closed.
     */
    private static boolean simpleMode = false;

    /**
     * Result of the reflective factory call; reloadIdentities treats null the same as a closed
     * database.
     */
    private Object database = null;

    /**
     * Supplies the label shown instead of the identity name in simple mode
     */
    public AuthAction labelSource = null;

    /**
     * Stays null if the constructor could not read it, which getItemCount reports as zero;
     * reloadIdentities replaces it with an empty list instead of null when the database is missing
     * or closed.
     */
    public List<IdentityItem> identities;

    /**
     * Create a new Adapter and fill it with the database entries
     *
     * @param layoutId int layoutId of the view to be inflated as adapter item
     *
     * @throws Throwable if the database lookup fails
     */
    public IdentityListAdapter(int layoutId, CinIdentities context, AuthAction labelSource) throws Throwable {
        // Stores the application context instead of the passed object, so the static field does
        // not hold on to the caller itself.
        this.context = context.getApplicationContext();

        this.layoutId = layoutId;
        this.labelSource = labelSource;

        /* Database stuff */
        try {
            // Invokes the looked-up static method with a null receiver and the context to get the
            // database object. Reflection wraps failures of the invoked method, so the catch
            // throws the cause instead, giving callers the exception the method itself raised.
            this.database = ReflectiveLoader.forName(decodeString(0, (byte) 0, (byte) 0)).getMethod("\u02ca", Context.class).invoke(null, new Object[]{ this.context });
        } catch (Throwable e1) {
            throw e1.getCause();
        }

        if (this.database != null) {
            boolean open;
            try {
                // A no-argument method on the database object whose Boolean result gates both
                // reads; when it is false, identities stays null.
                open = (Boolean) ReflectiveLoader.forName(decodeString(0, (byte) 0, (byte) 0)).getMethod("\u02ca").invoke(database);
            } catch (Throwable e1) {
                throw e1.getCause();
            }
            if (open) {
                log.debug("db is open, fetching identities");

                // Only a DbAccessException cause from either read is caught here: it is logged and
                // the constructor returns with identities unchanged, still null if the list read
                // failed. Any other cause propagates.
                try {
                    try {
                        simpleMode = (Boolean) ReflectiveLoader.forName(decodeString(0, (byte) 0, (byte) 0)).getMethod("\u0971\u02bd").invoke(database);
                    } catch (Throwable e2) {
                        throw e2.getCause();
                    }

                    try {
                        identities = (List) ReflectiveLoader.forName(decodeString(0, (byte) 0, (byte) 0)).getMethod("\u141d\u02cb").invoke(database);
                    } catch (Throwable e3) {
                        throw e3.getCause();
                    }

                    log.debug("identities fetched, count: {}", identities.size());
                } catch (DbAccessException e4) {
                    log.error("failed to fetch all identities");
                }
            }
        }
    }

    /**
     * Static setter: the listener applies to the holders of all adapter instances, and a later
     * call replaces it for all of them.
     */
    public static void setListener(AdapterItemListener itemListener) {
        listener = itemListener;
    }

    @Override
    public final int getItemCount() {
        if (this.identities == null) {
            return 0;
        }
        return this.identities.size();
    }

    /**
     * Unlike the constructor, this never leaves identities null and does not re-read the mode
     * flag. It only swaps the list; nothing in this method notifies the RecyclerView of the
     * change.
     */
    public final void reloadIdentities() {
        log.debug("started");
        if (database == null) {
            identities = new ArrayList<>();
            log.error("Database closed");
        } else {
            boolean open;
            try {
                open = (Boolean) ReflectiveLoader.forName(decodeString(0, (byte) 0, (byte) 0)).getMethod("\u02ca").invoke(database);
            } catch (Throwable e1) {
                // rethrow lets the unwrapped cause escape, checked or not, from a method that
                // declares no exceptions; the throw keyword marks the branch as ending, so open is
                // definitely assigned afterwards.
                throw rethrow(e1.getCause());
            }
            if (open) {
                log.debug("db is open, fetching identities");

                try {
                    identities = (List) ReflectiveLoader.forName(decodeString(0, (byte) 0, (byte) 0)).getMethod("\u141d\u02cb").invoke(database);
                } catch (Throwable e0) {
                    throw rethrow(e0.getCause());
                }
                log.debug("identities fetched, count: {}", identities.size());
            } else {
                identities = new ArrayList<>();
                log.error("Database closed");
            }
        }

        log.trace("finished");
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(this.layoutId, parent, false);

        int vHeight, intendedHeightSingle;
        // Parent height in pixels; it is 0 if the parent has not been laid out yet, which the
        // clamps below raise to the minimum row height.
        vHeight = parent.getHeight();
        log.trace("vHeight: {}", vHeight);

        // Simple mode aims at three rows and adds equal top and bottom padding to the parent: a
        // 900 px parent gives rows of 300 and padding (900 - 300) / 3 = 200, while 450 px gives
        // 150, raised to 200, and padding (450 - 200) / 3 = 83.
        if(simpleMode) {
             intendedHeightSingle = vHeight / 3;
             log.trace("intendedHeightSingle: {}", intendedHeightSingle);
             if (intendedHeightSingle < 200) {
                 intendedHeightSingle = 200;
             }
             int padding = (vHeight - intendedHeightSingle) / 3;
             log.trace("view padding: {}", padding);
             parent.setPadding(0, padding, 0, padding);
        }
        else {
            // Otherwise a third of the height left after 5 * 8 = 40 px: 640 px gives (640 - 40) /
            // 3 = 200, while 300 px gives 86, raised to 100.
            intendedHeightSingle = (vHeight - 5 * 8) / 3;
            log.trace("else intendedHeightSingle: {}", intendedHeightSingle);
            if (intendedHeightSingle < 100) {
                intendedHeightSingle = 100;
            }
        }
        // The same height goes to the holder, which also applies it to the inner layout.
        view.setMinimumHeight(intendedHeightSingle);
        return new IdentityViewHolder(view, intendedHeightSingle);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
        IdentityViewHolder holder = (IdentityViewHolder) viewHolder;
        IdentityItem identity = identities.get(pos);

        if (simpleMode) {
            log.debug("simpleModeActivated");
            // The label source replaces the name only if it exists and reports a nonzero icon
            // resource id; otherwise the identity name is shown.
            if (labelSource != null && labelSource.getIconResId() != 0) {
                holder.nameText.setText(labelSource.toString());
            }
            else {
                holder.nameText.setText(identity.name);
            }
        }
        else {
            log.debug("simpleModeActivated NO");
            holder.nameText.setText(identity.name);
        }
        holder.nameText.setBackgroundColor(getRGB(identity.color));
        log.trace("identity.identityColor: {}", identity.color);

        long id = identity.id;
        CharSequence code;

        try {
            // Calls a static method of the same reflectively loaded class with the identity id,
            // and its CharSequence result becomes the code text; failures are unwrapped and
            // rethrown as in reloadIdentities.
            code = (CharSequence) ReflectiveLoader.forName(decodeString(0, (byte) 0, (byte) 0)).getMethod("\u02cb", long.class).invoke(null, id);
        } catch (Throwable e0) {
            throw rethrow(e0.getCause());
        }
        holder.codeText.setText(code);

        // The item with id 1 gets its own code background and white name text; every other item
        // shares one code background with black name text. Code text is white in both cases.
        if (identity.id == 1) {
            holder.codeText.setBackgroundColor(-16728155);
            holder.nameText.setTextColor(Color.WHITE);
            holder.codeText.setTextColor(Color.WHITE);
        } else {
            holder.codeText.setBackgroundColor(-720809);
            holder.nameText.setTextColor(Color.BLACK);
            holder.codeText.setTextColor(Color.WHITE);
        }

        // set elevation on the card
        final float scale = context.getResources().getDisplayMetrics().density;
        // Binding runs after the holder constructor, so on API 21 and later this density-scaled
        // elevation, e.g. 2 * 3.0 = 6 px at density 3, replaces the raw 5 set there, and
        // translationZ is reset to 0.
        if (Build.VERSION.SDK_INT >= 21) {
            log.trace("setting elevation");
            holder.cardView.setElevation(2 * scale);
            holder.cardView.setTranslationZ(0 * scale);
        }
    }

    /**
     * Maps indexes 0 to 8 to opaque ARGB colors, e.g. 2 gives 0xFF2196F3; any other index,
     * negative or above 8, gets the same color as 8.
     */
    private static int getRGB(int color) {
        switch(color)
        {
            case 0:
                return 0xFFFFFFFF;
            case 1:
                return 0xFF4CAF50;
            case 2:
                return 0xFF2196F3;
            case 3:
                return 0xFF795548;
            case 4:
                return 0xFF9E9E9E;
            case 5:
                return 0xFFE91E63;
            case 6:
                return 0xFFFF9800;
            case 7:
                return 0xFF9C27B0;
            case 8:
                return 0xFFFFEB3B;
        }

        return 0xFFFFEB3B;
    }

    public interface IdentityItemListener {
        void onItemClick(int pos);
        void onItemLongClick(int pos, View v);
    }


    /**
     * Holds the row's child views and forwards clicks on the whole item view to the static
     * listener.
     */
    public final class IdentityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView nameText;
        public TextView codeText;
        public CardView cardView;
        public LinearLayout layout;


        public IdentityViewHolder(View itemView, int intendedHeightSingle) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            // The layout given by layoutId must contain the card, which is used below on API 21
            // and later; a missing inner layout is tolerated.
            this.nameText = (TextView) itemView.findViewById(R.id.itemName);
            this.codeText = (TextView) itemView.findViewById(R.id.itemCode);
            this.cardView = (CardView) itemView.findViewById(R.id.cv);
            this.layout = (LinearLayout) itemView.findViewById(R.id.llayout);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.cardView.setElevation(5);
            }

            // Rows get 5 px padding only outside simple mode, where onCreateViewHolder leaves the
            // parent padding alone.
            if (!simpleMode) {
                itemView.setPadding(5, 5, 5, 5);
            }

            if (this.layout != null) {
                log.trace("setting minimum heigth for lllayout: {}", intendedHeightSingle);
                this.layout.setMinimumHeight(intendedHeightSingle);
            } else {
                log.trace("llayout null");
            }

        }

        @Override
        public final void onClick(View v) {
            // The position is read at click time, so it reflects inserts or removals made after
            // the row was bound.
            listener.onItemClick(this.getAdapterPosition());
        }

        @Override
        public final boolean onLongClick(View v) {
            listener.onItemLongClick(this.getAdapterPosition(), v);
            // Returning true consumes the long press, so no onClick follows when the touch ends.
            return true;
        }
    }

    // Decodes a name from encryptedData
    private static String decodeString( int offset, byte lengthStep, byte startStep ){int base=3;byte[] data=encryptedData;int length=1+lengthStep*4;int pos=base-offset*4;int value=(startStep*4)+5568;char[] chars=new char[length];int count=0;if( data==null ){value=length+pos;}while(true){int current=count;count+=1;chars[current]=(char)value;pos+=1;if(count==length){return new String(chars);}value+=data[pos]; }}

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Generic types are erased, so this cast is not checked at runtime and the original
        // throwable is thrown unchanged; callers infer T as an unchecked type.
        throw (T) thrown;
    }
}

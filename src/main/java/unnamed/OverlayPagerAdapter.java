/*
 * Builds a page list from a fixed table of six heading and text pairs, keeping only the pairs
 * whose flag is set, and lets a ViewPager inflate, add and remove one view per remaining position.
 */
package unnamed;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltefen.capturein.CinOverlayPaged;
import com.beltefen.capturein.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the paged overlay: of its six pages, those that are to be shown, each a heading and a text.
 */
public final class OverlayPagerAdapter extends PagerAdapter {

    /**
     * Each row holds a heading string, then a content string; row order is the order the pages
     * appear.
     */
    private static final int[][] PAGES = {
            {R.string.text_overlay_heading1, R.string.text_overlay_content1},
            {R.string.text_overlay_heading2, R.string.text_overlay_content2},
            {R.string.overlay_fingerprint_heading, R.string.overlay_fingerprint_content},
            {R.string.overlay_settings_heading, R.string.overlay_settings_content},
            {R.string.text_overlay_heading2, R.string.text_overlay_content2},
            {R.string.text_overlay_heading4, R.string.text_overlay_content4},
    };

    private final CinOverlayPaged activity;
    private final List<int[]> pages = new ArrayList<>();

    /**
     * Flags are matched to the table by index, so at least six are needed: fewer throws
     * ArrayIndexOutOfBoundsException and extra ones are ignored. For example true, false, true,
     * false, false, true gives three pages: the first row, the fingerprint row and the heading4
     * row.
     */
    public OverlayPagerAdapter(CinOverlayPaged activity, boolean... shown) {
        this.activity = activity;
        for (int i = 0; i < PAGES.length; i++) {
            if (shown[i]) {
                pages.add(PAGES[i]);
            }
        }
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(activity).inflate(R.layout.cin_overlay_page, container, false);
        ((TextView) page.findViewById(R.id.heading_textview)).setText(pages.get(position)[0]);
        ((TextView) page.findViewById(R.id.body_textview)).setText(pages.get(position)[1]);
        // The view is inflated unattached and added here because the pager expects instantiateItem
        // to add it; it is also the page key that isViewFromObject compares by identity.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object page) {
        container.removeView((View) page);
    }

    @Override
    public boolean isViewFromObject(View view, Object page) {
        return view == page;
    }
}

/*
 * List adapter that reuses the base adapter's rows and only chooses a background drawable for each
 * by its position. The rows can form one grouped panel, or be plain selectable rows when styling
 * is off.
 */
package com.mivorio.dev331365.app438304;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public final class ListBackgroundAdapter extends BaseListAdapter {

    /**
     * Styling applies only when both styleEnabled and styleLevels are non-zero; with styleEnabled
     * at 0, every row gets defaultBackground.
     */
    private int styleEnabled = 0;
    private int styleLevels = 3;
    private boolean stretched;
    private int defaultBackground = R.drawable.dash_list_selector_holo_light_000;
    private int topStretchedBackground = R.drawable.selector_panel_list_top_when_stretched_000;
    private int middleStretchedBackground = R.drawable.selector_panel_list_middle_when_stretched_000;
    private int singleBackground = R.drawable.selector_panel_list_single_000;
    private int topBackground = R.drawable.selector_panel_list_top_000;
    private int middleBackground = R.drawable.selector_panel_list_middle_000;
    private int bottomBackground = R.drawable.selector_panel_list_bottom_000;


    public ListBackgroundAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        // A null row from the base adapter is returned untouched.
        if (v != null) {
            if (styleEnabled != 0 && styleLevels != 0) {
                // Stretched mode has no bottom or single piece: row 0 gets the top drawable and
                // every later row the middle one.
                if (stretched) {
                    if (position == 0) {
                        v.setBackgroundResource(topStretchedBackground);
                    } else {
                        v.setBackgroundResource(middleStretchedBackground);
                    }
                } else {
                    if (position == 0) {
                        // A single row uses the single drawable; with three rows, row 0 is top,
                        // row 1 middle and row 2 bottom.
                        if (super.getCount() == 1) {
                            v.setBackgroundResource(singleBackground);
                        } else {
                            v.setBackgroundResource(topBackground);
                        }
                    } else {
                        if (position == super.getCount() - 1) {
                            v.setBackgroundResource(bottomBackground);
                        } else {
                            v.setBackgroundResource(middleBackground);
                        }
                    }
                }
            } else {
                v.setBackgroundResource(defaultBackground);
            }
        }
        return v;
    }
}

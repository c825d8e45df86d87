/*
 * Inflates the fast comment input guide layout and sets its tv_text label only when textRes holds
 * a nonzero resource id.
 */
package com.dradenix.novice.component;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dradenix.novice.R;
import com.dradenix.novice.guide.Component;

public class NewLiveFastCommentComponent implements Component {

    private int textRes;

    @Override
    public View createView(LayoutInflater inflater) {

        View rootView = inflater.inflate(R.layout.layout_tab_new_live_fast_comment_input, null);
        TextView tvText = (TextView) rootView.findViewById(R.id.tv_text);
        // An id of zero keeps the text defined in the layout, because setText with that id would
        // fail the resource lookup.
        if (textRes != 0) {
            tvText.setText(textRes);
        }

        return rootView;
    }
}

package com.dortedex.lib.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortedex.lib.ui.R;

/**
 * A fragment to display a single message on the
 * inline_info_fragment_container
 *
 * <p>This is used in layouts as follows:
 *{@code
 * <FrameLayout
 *     android:id="@+id/inline_info_fragment_container"
 *     android:layout_width="wrap_content"
 *     android:layout_height="wrap_content"
 *     android:layout_gravity="center_horizontal|bottom"
 *     android:visibility="gone"
 *     android:layout_margin="15dp">
 * </FrameLayout>
 * }</p>
 *
 * <p> The fragment is created like this:
 * {@code
 * InlineMessageFragment fragment = new InlineMessageFragment();
 * Bundle arguments = new Bundle();
 * arguments.putInt(InlineMessageFragment.ARGUMENT_MESSAGE_TEXT, messageTextId);
 * fragment.setArguments(arguments);
 * getFragmentManager().beginTransaction().add(R.id.inline_info_fragment_container, fragment, InlineMessageFragment.FRAGMENT_TAG).commit();
 * }</p>
 */
public class InlineMessageFragment extends Fragment {

    /**
     * The value under this key must be a string resource id. Arguments must be set before the view
     * is created.
     */
    public static final String ARGUMENT_MESSAGE_TEXT = "message_text";
    public static final String FRAGMENT_TAG = "INLINE_FRAGMENT";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = null;
        // With a null inflater no view is created and null is returned.
        if (inflater != null) {
            int messageResourceId;
            view = inflater.inflate(R.layout.fragment_inline_info_container, container, false);
            // A missing key yields 0, which is not a valid string resource id.
            messageResourceId = getArguments().getInt(ARGUMENT_MESSAGE_TEXT);
            TextView inlineInfoTextView = (TextView) view.findViewById(R.id.inline_info_text);
            inlineInfoTextView.setText(messageResourceId);
        }

        return view;
    }
}

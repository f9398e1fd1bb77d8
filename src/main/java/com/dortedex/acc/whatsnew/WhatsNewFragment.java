/*
 * Builds the what's-new card list: a horizontal RecyclerView that snaps one card per swipe, draws
 * page dots below the cards, and fills its adapter from the parsed features XML.
 */
package com.dortedex.acc.whatsnew;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dortedex.acc.R;

public class WhatsNewFragment extends Fragment {
  public final static String FRAGMENT_TAG = "WHATS_NEW_FRAGMENT";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The fragment object survives configuration changes, but onCreateView still runs again and
    // builds a new list each time.
    setRetainInstance(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_whats_new_list, container, false);

    RecyclerView recyclerView = v.findViewById(R.id.whats_new_recyclerView);

    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(v.getContext(), LinearLayoutManager.HORIZONTAL, false);
    recyclerView.setLayoutManager(linearLayoutManager);

    PagerSnapHelper dataSnapHelper = new PagerSnapHelper();
    // Snapping to one whole card per fling keeps the highlighted dot on a single page.
    dataSnapHelper.attachToRecyclerView(recyclerView);
    recyclerView.addItemDecoration(new CirclePagerIndicatorDecoration());

    // Creates a new parser each time the view is built, since getWhatsNewFeatures closes its
    // parser; the parsing runs synchronously here.
    FeatureListAdapter recyclerViewAdapter = new FeatureListAdapter(new FeatureXmlParser(getActivity()).getWhatsNewFeatures());
    recyclerView.setAdapter(recyclerViewAdapter);

    return v;
  }
}

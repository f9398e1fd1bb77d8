/*
 * Adapter for the swipeable list of feature cards. It wraps each Feature in a FeatureItemViewModel
 * once, when it is built. It inflates one data-bound card layout per view holder, and on binding
 * it hands that holder's binding the view model at the same position; the item count is the size
 * of the wrapped list.
 */
package com.dortedex.acc.whatsnew;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.dortedex.acc.AccApplication;
import com.dortedex.acc.R;
import com.dortedex.acc.databinding.FragmentWhatsNewItemBinding;

import java.util.ArrayList;
import java.util.List;

public class FeatureListAdapter extends RecyclerView.Adapter<FeatureListAdapter.ViewHolder> {
  private final List<FeatureItemViewModel> featureList;

  /**
   * Wraps the features up front into a new list owned by this adapter, so later changes to the
   * caller's list do not show up here.
   */
  FeatureListAdapter(List<Feature> featureList) {
    List<FeatureItemViewModel> tempFeatures = new ArrayList<>();
    for (Feature feature : featureList) {
      tempFeatures.add(new FeatureItemViewModel(feature));
    }
    this.featureList = tempFeatures;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // attachToRoot is false because RecyclerView adds the item view to the parent itself; the
    // parent only supplies layout parameters.
    FragmentWhatsNewItemBinding binding = DataBindingUtil.inflate(
        LayoutInflater.from(AccApplication.getContext()), R.layout.fragment_whats_new_item, parent, false);
    return new ViewHolder(binding);
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    holder.getBinding().setFeature(featureList.get(position));
  }

  @Override
  public int getItemCount() {
    return featureList.size();
  }

  class ViewHolder extends RecyclerView.ViewHolder {
    private FragmentWhatsNewItemBinding binding;

    ViewHolder(FragmentWhatsNewItemBinding binding) {
      super(binding.getRoot());
      this.binding = binding;
      binding.executePendingBindings();
    }

    public FragmentWhatsNewItemBinding getBinding() {
      return binding;
    }
  }
}

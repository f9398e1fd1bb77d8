/*
 * Binds the one PTZ presets layout: getDataBinder turns a resource layout id into a local constant
 * through INTERNAL_LAYOUT_ID_LOOKUP, checks the view's tag and builds the binding, while
 * getLayoutId maps a tag back to the resource id. convertBrIdToString reads InnerBrLookup, and
 * collectDependencies adds the base adapters mapper.
 */
package com.dortedex.lib.ptz;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dortedex.lib.ptz.databinding.FragmentPtzPresetsBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Maps the PTZ library's bound layout to its binding class. Layouts not listed here yield null.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local constants start at 1 because SparseIntArray.get gives 0 for a missing key, so 0 marks a
   * layout this mapper does not own.
   */
  private static final int LAYOUT_FRAGMENTPTZPRESETS = 1;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.lib.ptz.R.layout.fragment_ptz_presets, LAYOUT_FRAGMENTPTZPRESETS);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        // A known layout without a tag throws rather than returning null.
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGMENTPTZPRESETS: {
          // This string is also the key in InnerLayoutIdLookup; the two must change together or
          // getLayoutId and binding disagree.
          if ("layout/fragment_ptz_presets_0".equals(tag)) {
            return new FragmentPtzPresetsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_ptz_presets is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  /**
   * Only the first view's tag is checked; no layout here has several roots, so even a known id
   * ends in null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gives 0, the same result as an unknown tag.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Ids not put in InnerBrLookup give null.
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Names of the BR ids the PTZ layout uses.
   */
  private static class InnerBrLookup {
    /**
     * Sized for the four entries below.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(4);

    static {
      sKeys.put(BR._all, "_all");
      sKeys.put(BR.closeClickListener, "closeClickListener");
      sKeys.put(BR.initialPtzModeState, "initialPtzModeState");
      sKeys.put(BR.presetsViewModel, "presetsViewModel");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(1);

    static {
      sKeys.put("layout/fragment_ptz_presets_0", com.dortedex.lib.ptz.R.layout.fragment_ptz_presets);
    }
  }
}

/*
 * Flattens sections and their children into one list: each section takes one header position,
 * followed by its children. Positions are resolved by walking the sections in order and
 * subtracting each section's size, header included. The total count is cached until the data set
 * changes.
 */
package com.zenlano.android.rsl.adapters;

/**
 * List Adapter that allows for sections in the list
 * 
 */
public class ViewlessHeaderListAdapter extends ViewlessListAdapter {

  public static final int TYPE_SECTION_HEADER = 0;
  public static final int TYPE_SECTION_ITEM = 1;
  
  private int _totalItemCount = -1;
  
  @Override
  public void notifyDataSetChanged() {
    super.notifyDataSetChanged();
    // Invalidates the cached total so the next getCount recomputes it.
    _totalItemCount = -1;
  }
  
  @Override
  public int getCount() {
    if (_totalItemCount > -1)
      return _totalItemCount;
    
    int sectionCount = super.getCount();
    int totalCount = sectionCount;
    
    // Example: two sections with 2 and 3 children give 2 + 5 = 7 positions.
    for (int i = 0; i < sectionCount ; i++) {
      totalCount += getChildCount(i);
    }
    
    _totalItemCount = totalCount;
    
    return totalCount;
    
  }
  
  @Override
  public Object getItem(int position) {
    int sectionCount = super.getCount(); 
    int itemCount = 0;

    // With those sections, position 0 is section 0, and position 1 passes child offset 1 for
    // section 0. Position 3 becomes 0 after subtracting 3, which gives section 1. Positions past
    // the end return null.
    for (int i = 0; i < sectionCount ; i++, position -= itemCount) {
      itemCount = getChildCount(i) + 1;
      if (position == 0) {
        return super.getItem(i);
      }else if (position < itemCount) {
        return getChildItem(i, position);
      }
    }

    return null;
  }

  @Override
  public int getItemViewType(int position) {
    int sectionCount = super.getCount();
    int itemCount = 0;

    for (int i = 0; i < sectionCount ; i++, position -= itemCount) {
      itemCount = getChildCount(i) + 1;
      
      if (position == 0) {
        return TYPE_SECTION_HEADER;
      }else if (position < itemCount) {
        return TYPE_SECTION_ITEM;
      }
    }

    return -1;
  }

  @Override
  public boolean isEnabled(int position) {
    // Positions past the end get type -1, so they count as enabled.
    return (getItemViewType(position) != TYPE_SECTION_HEADER);
  }

  public boolean areAllItemsSelectable() {
    return false;
  }

  @Override
  public int getViewTypeCount() {
    return 2;
  }
}

/*
 * Routes comparator changes to the static headerComparatorChanged method of CharmListViewSkin with
 * the skin captured by create. The private constructor leaves create as the only way to build one.
 */
package com.gluonhq.impl.charm.listview;

import java.util.Comparator;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

// Listener for comparator changes
final class ComparatorChangeListener implements ChangeListener
{
  private final CharmListViewSkin owner;
  
  @Override
  public final void changed(ObservableValue value, Object oldValue, Object newValue)
  {
    // Both values are cast to Comparator, so a property holding another type throws
    // ClassCastException here.
    CharmListViewSkin.headerComparatorChanged(owner, value, (Comparator)oldValue, (Comparator)newValue);
  }
  
  public static ChangeListener create(CharmListViewSkin skin)
  {
    return new ComparatorChangeListener(skin);
  }
  
  private ComparatorChangeListener(CharmListViewSkin skin)
  {
    owner = skin;
  }
}

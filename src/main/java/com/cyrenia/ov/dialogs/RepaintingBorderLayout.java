package com.cyrenia.ov.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;

/**
* A Border Layout modified to include a repaint call on the embedded
* component that was most recently added, each time the container is laid out.<br>
*
* @see BorderLayout
*/
public final class RepaintingBorderLayout extends BorderLayout {

  private Component lastComponent;

  /**
   * Only components added with a constraints object are tracked; the latest one replaces any
   * earlier.
   */
  public final void addLayoutComponent( Component comp, Object constraints ) {
    super.addLayoutComponent(comp, constraints);
    lastComponent = comp;
  }

  public final void layoutContainer(Container parent) {
    super.layoutContainer(parent);
    // lastComponent is null until addLayoutComponent has run, and then this call throws.
    lastComponent.repaint();
  }

}

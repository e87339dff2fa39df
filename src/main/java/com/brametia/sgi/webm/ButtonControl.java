/*
 * AWT button that keeps a tooltip string alongside its label.
 */
package com.brametia.sgi.webm;

import java.awt.Button;

class ButtonControl extends Button {

  String tooltip = "";

  ButtonControl(String a) {
    this.setLabel(a);
  }
  void setToolTipText(String s) {
    tooltip = s;
  }
}

/*
 * Callbacks a Spring reports to: updates, coming to rest, activation and end-state changes.
 */
package com.brilarix.dpapp.ui.view.toggle.rebound;

public interface SpringListener {


  public void onSpringUpdate(Spring spring);


  public void onSpringAtRest(Spring spring);

  public void onSpringActivate(Spring spring);

  public void onSpringEndStateChange(Spring spring);

}

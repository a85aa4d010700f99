/*
 * Hooks called on a BaseSpringSystem before and after it integrates.
 */
package com.brilarix.dpapp.ui.view.toggle.rebound;

public interface SpringSystemListener {


  public void onBeforeIntegrate(BaseSpringSystem springSystem);


  public void onAfterIntegrate(BaseSpringSystem springSystem);
}

package cn.com.solvovex.bacchus.modules.scanner.camera;

/**
 * Front light (torch) modes.
 */
public enum FrontLightMode {
  /**
   * Code that relies on ordinal() or values() depends on this order.
   */
  ON, AUTO, OFF;
}

package cn.com.solvovex.bacchus.modules.scanner.camera.open;

/**
 * Which side of the device a camera faces. Only back and front are told apart.
 */
public enum CameraFacing {

  /** The back camera **/
  BACK,

  /** The front camera **/
  FRONT;
}

/*
 * A SurfaceHandle subclass that adds nothing and keeps the inherited release flag.
 */
package app.callbacks

import cameracore.SurfaceHandle

class ProcessingSurface : SurfaceHandle()

/*
 * GlProcessor subclass with no additions, so it has the same renderer and GL executor.
 */
package dualprocessing

import processing.GlProcessor

class DualGlProcessor : GlProcessor()

/*
 * Empty action object passed to focus and metering; it holds no settings.
 */
package app.callbacks

class MeteringAction

/*
 * Lists the dynamic ranges, where every value except SDR counts as HDR.
 */
package app.callbacks

enum class DynamicRange {
    SDR,
    HLG;

    fun isHdr(): Boolean = this != SDR
}

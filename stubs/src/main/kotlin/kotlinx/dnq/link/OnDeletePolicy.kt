// Stand-in of the YouTrack host for the reports module: what happens to linked entities on delete.
package kotlinx.dnq.link

/**
 * This stub has only three policies. The library also has fail policies per type and per entity
 * that carry a message.
 */
enum class OnDeletePolicy { FAIL, CASCADE, CLEAR }

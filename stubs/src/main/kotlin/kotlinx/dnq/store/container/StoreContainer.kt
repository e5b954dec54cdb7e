// Stand-in of the YouTrack host for the reports module: the store an entity type lives in (there is one).
package kotlinx.dnq.store.container

/**
 * Empty in this stub, unlike Xodus-DNQ, whose interface gives its entity store through a store
 * property.
 */
interface StoreContainer

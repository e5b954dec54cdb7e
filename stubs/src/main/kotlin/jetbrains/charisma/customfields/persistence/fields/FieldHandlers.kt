// Stand-in of the YouTrack host for the reports module: beans told when a bundle value is removed or merged into another.
package jetbrains.charisma.customfields.persistence.fields

interface RemoveFieldHandler {
    /** [field] is being removed from [bundle]. */
    fun handleFieldRemove(field: XdField, bundle: XdFieldBundle<*>)
}

interface MergeFieldHandler {
    /** [from] is being merged into [to]. */
    fun handleFieldMerge(from: XdField, to: XdField?)
}

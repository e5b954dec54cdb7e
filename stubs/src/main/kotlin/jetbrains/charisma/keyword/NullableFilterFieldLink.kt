// Stand-in of the YouTrack host for the reports module: the link of an optional query field (none stored reads as null).
package jetbrains.charisma.keyword

/** An optional field kept in the entity's field slots: [FilterFieldLink] holds the logic. */
fun NullableFilterFieldLink(predefinedFieldPresentation: String?, customFieldPrototype: String?, board: String?) =
        FilterFieldLink(predefinedFieldPresentation, customFieldPrototype, board)

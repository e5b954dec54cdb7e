/*
 * Picks the accessor behind a NumberAggregator for a field. No field counts issues, the votes
 * field counts votes, and a prototyped custom field maps by its value type to a period, int or
 * float accessor. toValueType reports the value type name for the same set of fields.
 */
package jetbrains.youtrack.reports.impl

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.keyword.predefinedFieldVotes
import jetbrains.youtrack.api.parser.IField
import kotlinx.dnq.toXd

fun XdCustomFieldPrototype.createAggregator(): NumberAggregator {
    val typeName = type.valueType;
    when (typeName) {
        "Period" -> return AbstractNumberAggregator(PeriodFieldAccessor(this))
        "int" -> return AbstractNumberAggregator(IntFieldAccessor(this))
        "float" -> return AbstractNumberAggregator(FloatFieldAccessor(this))
    }
    // Any value type other than the three above falls through the when to this throw.
    throw IllegalArgumentException("Aggregation in custom field with type [$typeName] is not supported")
}

fun IField?.createAggregator(): NumberAggregator =
        if (this == null) AbstractNumberAggregator(IssueCountAccessor())
        else when {
            // A prototyped field whose prototype is missing throws IllegalStateException rather
            // than falling back to issue counting.
            this.isPrototyped -> customFieldPrototype?.toXd<XdCustomFieldPrototype>()?.createAggregator() ?: throw IllegalStateException("Prototyped field $presentation has no prototype");
            this == predefinedFieldVotes -> AbstractNumberAggregator(VotesAccessor())
            else -> throw IllegalArgumentException("Field $presentation does not support aggregation")
        }

/**
 * Null and votes both report int, matching the Int-based IssueCountAccessor and VotesAccessor that
 * createAggregator picks for them.
 */
fun IField?.toValueType(): String =
        if (this == null || this == predefinedFieldVotes)
            "int"
        else when {
            this.isPrototyped -> customFieldPrototype?.toXd<XdCustomFieldPrototype>()?.type?.valueType ?: throw IllegalStateException("Prototyped field $presentation has no prototype");
            else -> throw IllegalArgumentException("Field $presentation does not support aggregation")
        }

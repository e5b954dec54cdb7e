/*
 * Extension functions that support reports: they pick a comparator for ordering field values
 * across a set of projects, build an issue search query for a set of filter parameters, and turn
 * grids of query strings into URLs or issue queries. Both comparator functions fall back to the
 * base custom field comparator when the projects attach different bundles to the same bundle-typed
 * prototype. In every other case they use the field's own comparator. getQueryString returns null
 * instead of a query when any user in the parameters must be anonymized.
 */
package jetbrains.youtrack.reports

import jetbrains.charisma.customfields.complex.common.BundleCustomFieldType
import jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField
import jetbrains.charisma.customfields.parser.baseCustomFieldValueComparator
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle
import jetbrains.charisma.parser.queryBuilderProvider
import jetbrains.youtrack.api.parser.FilterParam
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.api.parser.IParseResult
import jetbrains.youtrack.api.user.userAnonymizationService
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.reports.impl.XdReport
import jetbrains.youtrack.reports.impl.XdReportAxis
import jetbrains.youtrack.reports.plugin.getQuery
import jetbrains.youtrack.reports.plugin.getQueryUrl
import jetbrains.youtrack.reports.plugin.joinQueries
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.iterator
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.singleOrNull
import kotlinx.dnq.query.size
import kotlinx.dnq.toXd

// limit for the number of projects to include in a search query
private val maxProjectsToIncludeInQuery: Int
    get() = Integer.getInteger("youtrack.reports.maxProjectsToIncludeInQuery", 10)

/**
 * mapDistinct over the bundles yields one element only when every project field shares a bundle.
 * singleOrNull is therefore null both when the bundles differ and when no project has the field,
 * and both cases pick the base comparator. A prototyped field without a prototype link throws.
 */
fun IField.getComparator(projects: XdQuery<XdProject>): Comparator<in IFieldValue<*>> {
    if (projects.isNotEmpty && isPrototyped) {
        val prototype = customFieldPrototype?.toXd<XdCustomFieldPrototype>()
            ?: throw RuntimeException("Prototyped filter field $presentation has no link to the custom field prototype")
        if (prototype.type is BundleCustomFieldType<*>) {
            val projectFields = projects.asIterable().mapNotNull { prototype.getProjectCustomField(it)?.entity }
            val hasDifferentBundles = projectFields.asQuery(XdBundleProjectCustomField).mapDistinct { it.bundle }.singleOrNull() == null
            if (hasDifferentBundles) {
                @Suppress("UNCHECKED_CAST")
                return ServiceLocator.getBean("baseCustomFieldValueComparator") as Comparator<in IFieldValue<*>>
            }
        }
    }
    return fieldValuesComparator
}

/**
 * If any parameter's value is a user that should be anonymized, the function returns null so that
 * no query names that user. Otherwise each parameter's group and field name are appended to a new
 * builder, and the result is joined with this parse result's input query.
 */
fun IParseResult<*>.getQueryString(report: XdReport<*>, vararg params: FilterParam): String? {
    val shouldAnonymize = params.any { v -> (v.filterField.fieldValue as? XdUser)?.let { userAnonymizationService.shouldAnonymize(it) } ?: false }
    if (shouldAnonymize) {
        return null
    }
    val queryBuilder = queryBuilderProvider.createBuilder()
    params.forEach { p ->
        queryBuilder.append(p.filterGroup, p.filterField.name)
    }
    return joinQueries(inputQuery, queryBuilder.toQuery())
}

/**
 * Shows the entity id together with whichever field reference the axis has. The other reference
 * prints as null.
 */
fun XdReportAxis.toDebugString(): String {
    return "ReportAxis: ${this.entity.toIdString()} (predefined field: $predefinedFieldPresentation, custom field: $customFieldPrototype)"
}

fun XdReportAxis.filterFieldPresentation(): String {
    return customFieldPrototype?.let { "issue custom field: ${it.name}" }
        ?: "issue predefined field: $predefinedFieldPresentation"
}

/**
 * Unlike getComparator, this only checks when there is more than one project. It remembers the
 * first bundle it sees and returns the base comparator at the first later project whose bundle
 * differs. Projects without the field are skipped, and a missing prototype link falls through to
 * fieldValuesComparator instead of throwing.
 */
fun IField.comparatorOf(projects: XdQuery<XdProject>): Comparator<IFieldValue<*>> {
    if (projects.size() > 1 && isPrototyped) {
        val customFieldPrototype = this.customFieldPrototype?.toXd<XdCustomFieldPrototype>()
        if (customFieldPrototype != null && customFieldPrototype.type is BundleCustomFieldType<*>) {
            var bundle: XdFieldBundle<*>? = null
            for (project in projects) {
                val field = customFieldPrototype.getProjectCustomField(project) as? XdBundleProjectCustomField
                if (field != null) {
                    if (bundle != null && field.bundle != bundle) {
                        // projects use different bundles
                        return baseCustomFieldValueComparator
                    }
                    bundle = field.bundle
                }
            }
        }
    }
    return fieldValuesComparator
}

/**
 * Maps every cell through projects.getQueryUrl and keeps the grid's shape, so a 2×3 input gives a
 * 2×3 output.
 */
fun XdReport<*>.toQueriesUrls(queryStrings: Array<Array<String?>>): Array<Array<String?>> {
    return queryStrings.map { queryString -> queryString.map { projects.getQueryUrl(it) }.toTypedArray() }.toTypedArray()
}

/**
 * Same shape-preserving mapping as toQueriesUrls, but each cell goes through projects.getQuery
 * instead.
 */
fun XdReport<*>.toIssuesQueries(queryStrings: Array<Array<String?>>): Array<Array<String?>> {
    return queryStrings.map { queryString -> queryString.map { projects.getQuery(it) }.toTypedArray() }.toTypedArray()
}

package jetbrains.youtrack.reports.impl

import kotlin.reflect.KProperty1

import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.util.getAddedLinks
import kotlinx.dnq.util.getRemovedLinks
import kotlinx.dnq.util.hasChanges

fun <R : XdEntity, T : XdEntity> R.hasRealChanges(property: KProperty1<R, XdMutableQuery<T>>) =
        hasChanges(property) &&
                (getAddedLinks(property).isNotEmpty() || getRemovedLinks(property).isNotEmpty())

package jetbrains.youtrack.reports.impl.gantt.gap

import jetbrains.gap.resource.metadata.StoredPropertyDelegate

fun integer_nullable() = StoredPropertyDelegate<Int?>({ (it as Number).toInt() })

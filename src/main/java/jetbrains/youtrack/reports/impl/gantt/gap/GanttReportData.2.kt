package jetbrains.youtrack.reports.impl.gantt.gap

import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.metadata.Delegate
import jetbrains.gap.resource.metadata.DelegateProvider

fun <Type : Entity, Self : DelegateProvider<in Type>> Self.long_nullable(): Delegate<Type, Long?> = doCreateNullableDelegate()

fun <Type : Entity, Self : DelegateProvider<in Type>> Self.integer_nullable(): Delegate<Type, Int?> = doCreateNullableDelegate()

// Stand-in of the YouTrack host for the reports module: orders values of one field taken from different bundles, by their text.
package jetbrains.charisma.customfields.parser

import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.spring.runtime.ServiceLocator
import org.springframework.stereotype.Component

@Component("baseCustomFieldValueComparator")
class BaseCustomFieldValueComparator : Comparator<IFieldValue<*>> {
    override fun compare(a: IFieldValue<*>, b: IFieldValue<*>) = a.presentation.compareTo(b.presentation, ignoreCase = true)
}

@Suppress("UNCHECKED_CAST")
val baseCustomFieldValueComparator: Comparator<IFieldValue<*>>
    get() = ServiceLocator.getBean("baseCustomFieldValueComparator") as Comparator<IFieldValue<*>>

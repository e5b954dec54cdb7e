// Stand-in of the YouTrack host for the reports module: the names a predefined field has in a language; the stand-in has one language.
package jetbrains.charisma.keyword

import jetbrains.youtrack.api.parser.FieldAlias
import jetbrains.youtrack.api.parser.IField
import org.springframework.stereotype.Component
import java.util.Locale

interface IPredefinedFieldAliasesHolder {
    fun getFieldAliasesInLocale(field: IField, locale: Locale): List<FieldAlias>
}

@Component("predefinedFieldAliasesHolder")
class PredefinedFieldAliasesHolder : IPredefinedFieldAliasesHolder {
    override fun getFieldAliasesInLocale(field: IField, locale: Locale) = listOf(FieldAlias(field.presentation, true))
}

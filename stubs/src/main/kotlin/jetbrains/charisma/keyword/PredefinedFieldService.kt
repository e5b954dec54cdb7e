// Stand-in of the YouTrack host for the reports module: the predefined fields under the service's name.
package jetbrains.charisma.keyword

class PredefinedFieldService {
    fun findPredefinedField(presentation: String): PredefinedField? = jetbrains.charisma.keyword.findPredefinedField(presentation)
}

val predefinedFieldService = PredefinedFieldService()

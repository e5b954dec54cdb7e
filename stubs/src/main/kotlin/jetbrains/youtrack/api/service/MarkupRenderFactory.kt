// Stand-in of the YouTrack host for the reports module: renders wiki markup to HTML; the stand-in escapes the text (no markup).
package jetbrains.youtrack.api.service

class MarkupRenderBuilder {
    fun render(text: String?): String? = text?.replace("&", "&amp;")?.replace("<", "&lt;")?.replace(">", "&gt;")
}

class MarkupRenderFactory {
    fun createBuilder() = MarkupRenderBuilder()
}

val markupRenderFactory = MarkupRenderFactory()

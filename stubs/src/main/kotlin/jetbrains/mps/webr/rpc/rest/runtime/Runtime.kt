// Stand-in of the YouTrack host for the reports module: webr REST resources and path parameter transformers.
package jetbrains.mps.webr.rpc.rest.runtime

/** A webr REST resource: its Spring bean is served under `/rest`. */
interface Resource

/** Converts the annotated parameter with the [TransformerStringReader] named [value]. */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class Transformer(val value: String)

/** A Spring bean that reads a path parameter; [name] is what `@Transformer` names. */
abstract class TransformerStringReader<T>(val name: String) {
    abstract fun fromString(value: String): T
}

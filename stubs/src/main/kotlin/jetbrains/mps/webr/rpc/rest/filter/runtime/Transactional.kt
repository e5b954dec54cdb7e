// Stand-in of the YouTrack host for the reports module: marks webr resources whose requests run in a transaction (every request of the stand-in does).
package jetbrains.mps.webr.rpc.rest.filter.runtime

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Transactional

// Stand-in of the YouTrack host for the reports module: bean lookup under its older name (delegates to spring.runtime).
package jetbrains.springframework.configuration.runtime

object ServiceLocator {
    fun getBean(name: String): Any = jetbrains.youtrack.spring.runtime.ServiceLocator.getBean(name)
}

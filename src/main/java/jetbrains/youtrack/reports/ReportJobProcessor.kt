/*
 * Runs report jobs through a thread-delegating job processor sized by a system property; the
 * container calls start after construction and finish before destruction.
 */
package jetbrains.youtrack.reports

import javax.annotation.PostConstruct
import javax.annotation.PreDestroy

import jetbrains.youtrack.api.webr.LocalScoped

import org.springframework.stereotype.Component

import webr.framework.controller.BeanContainerAwareThreadDelegatingJobProcessor

@LocalScoped
@Component("reportJobProcessor")
class ReportJobProcessor: BeanContainerAwareThreadDelegatingJobProcessor("ReportJobProcessor", getReportThreadCount()) {
  @Throws(Exception::class)
  fun afterPropertiesSet() {
  }

  @PostConstruct
  override fun start() {
    super.start()
  }

  @PreDestroy
  override fun finish() {
    super.finish()
  }
}

private fun getReportThreadCount(): Int {
  // Integer.getInteger returns 1 when the property is unset or is not a parsable integer.
  return Integer.getInteger("jetbrains.youtrack.reportThreadCount", 1)
}

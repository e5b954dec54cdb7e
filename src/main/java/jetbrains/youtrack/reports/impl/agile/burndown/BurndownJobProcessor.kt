/*
 * Registers a local-scoped Spring component, burndownJobProcessor, backed by a single-thread
 * delegating job processor; the container's lifecycle hooks start it after construction and finish
 * it before destruction, each simply calling the superclass.
 */
package jetbrains.youtrack.reports.impl.agile.burndown

import javax.annotation.PostConstruct
import javax.annotation.PreDestroy

import jetbrains.youtrack.api.webr.LocalScoped

import org.springframework.stereotype.Component

import webr.framework.controller.BeanContainerAwareSingleThreadDelegatingJobProcessor

@LocalScoped
@Component("burndownJobProcessor")
class BurndownJobProcessor : BeanContainerAwareSingleThreadDelegatingJobProcessor("BurndownJobProcessor") {
    @PostConstruct override fun start() {
        super.start()
    }

    @PreDestroy override fun finish() {
        super.finish()
    }
}

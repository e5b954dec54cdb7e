// Stand-in of the YouTrack host for the reports module: a Spring bean that listens to one entity type's changes.
package jetbrains.youtrack.core.persistent

import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.XdModel
import kotlinx.dnq.listener.XdEntityListener
import kotlinx.dnq.listener.XdListeners
import java.lang.reflect.ParameterizedType

abstract class SelfRegisteredXdListener<T : XdEntity> : XdEntityListener<T> {
    /** By default the entity type of the class's type argument. */
    @Suppress("UNCHECKED_CAST")
    open val entityType: XdEntityType<T>
        get() {
            var c: Class<*> = javaClass
            while (c.superclass != SelfRegisteredXdListener::class.java) c = c.superclass
            val argument = (c.genericSuperclass as ParameterizedType).actualTypeArguments[0]
            val raw = (argument as? ParameterizedType)?.rawType ?: argument
            return XdModel.typeOf(raw as Class<*>) as XdEntityType<T>
        }

    init {
        XdListeners.add({ entityType }, this)
    }
}

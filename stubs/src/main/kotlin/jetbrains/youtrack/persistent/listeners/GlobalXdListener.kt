// Stand-in of the YouTrack host for the reports module: a Spring bean that listens to every entity of one type.
package jetbrains.youtrack.persistent.listeners

import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.XdModel
import kotlinx.dnq.listener.XdEntityListener
import kotlinx.dnq.listener.XdListeners
import java.lang.reflect.ParameterizedType

abstract class GlobalXdListener<T : XdEntity> : XdEntityListener<T> {
    /** The entity type of the class's type argument. */
    @Suppress("UNCHECKED_CAST")
    private val entityType: XdEntityType<T>
        get() {
            var c: Class<*> = javaClass
            while (c.superclass != GlobalXdListener::class.java) c = c.superclass
            return XdModel.typeOf((c.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<*>) as XdEntityType<T>
        }

    init {
        XdListeners.add({ entityType }, this)
    }
}

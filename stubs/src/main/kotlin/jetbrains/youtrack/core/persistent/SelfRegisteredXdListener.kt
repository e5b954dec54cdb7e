// Stand-in of the YouTrack host for the reports module: a Spring bean that listens to one entity type's changes.
package jetbrains.youtrack.core.persistent

import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.XdModel
import kotlinx.dnq.listener.XdEntityListener
import kotlinx.dnq.listener.XdListeners
import java.lang.reflect.ParameterizedType

abstract class SelfRegisteredXdListener<T : XdEntity> : XdEntityListener<T> {
    /** By default the entity type of the first class type argument up the class hierarchy. */
    @Suppress("UNCHECKED_CAST")
    open val entityType: XdEntityType<T>
        get() {
            var c: Class<*> = javaClass
            while (true) {
                val argument = (c.genericSuperclass as? ParameterizedType)?.actualTypeArguments?.get(0)
                val raw = (argument as? ParameterizedType)?.rawType ?: argument
                if (raw is Class<*>) return XdModel.typeOf(raw) as XdEntityType<T>
                c = c.superclass
            }
        }

    init {
        XdListeners.add({ entityType }, this)
    }
}

package jetbrains.youtrack.reports.timesheets.persistence

import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.util.getDBName

// Copies all properties and links of an existing time sheet into the new one and assigns the given owner
internal class XdTimeSheetCompanionNewCopyInitializer(private val existing: XdTimeSheet,
                                               private val owner: XdUser,
                                               private val initializer: XdTimeSheet.() -> Unit) : (XdTimeSheet) -> Unit {
    override fun invoke(newTs: XdTimeSheet) {
        for (prop in existing.entity.propertyNames) {
            // Null properties are skipped and left unset on the new sheet.
            existing.entity.getProperty(prop)?.let { newTs.entity.setProperty(prop, it) }
        }
        for (link in existing.entity.linkNames) {
            for (linkedEntity in existing.entity.getLinks(link)) {
                newTs.entity.addLink(link, linkedEntity)
            }
        }
        // setLink replaces the owner link copied in the loop above, so the copy belongs to the
        // given owner.
        newTs.entity.setLink(XdTimeSheet::owner.getDBName(), owner.entity)
        // The caller's initializer runs last, so it can override the copied values and the owner.
        initializer(newTs)
    }
}

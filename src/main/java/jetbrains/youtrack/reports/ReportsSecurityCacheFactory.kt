/*
 * Spring service that creates a new ReportsSecurityCache on each newCache call.
 */
package jetbrains.youtrack.reports

import org.springframework.stereotype.Service

@Service
class ReportsSecurityCacheFactory {

  fun newCache(): ReportsSecurityCache {
    return ReportsSecurityCache()
  }
}

package jetbrains.youtrack.reports.impl.agile

import jetbrains.youtrack.agile.persistence.XdAgile
import kotlinx.dnq.link.xdChild1

var XdAgile.reportSettings: XdAgileReportSettings by xdChild1(XdAgileReportSettings::agile)

// Stand-in of the YouTrack host for the reports module: the date field service under its package name in the parser's date API.
package jetbrains.charisma.parser.date

typealias DateFieldService = jetbrains.charisma.parser.DateFieldService

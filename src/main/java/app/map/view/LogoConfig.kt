/*
 * Groups logo alignment and extra paddings, both defaulted, compared by value.
 */
package app.map.view

public data class LogoConfig(
    public val logoAlignment: LogoAlignment = LogoAlignments.DEFAULT,
    public val logoAdditionalPaddings: LogoPaddings = LogoPaddings()
)

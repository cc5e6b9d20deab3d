/*
 * The four kinds of plan, by how a purchase renews or is used up.
 */
package io.fenteno.ext

internal enum class DistributionType {
    RENEWING_SUBSCRIPTION,
    NON_RENEWING_SUBSCRIPTION,
    NON_CONSUMABLE,
    CONSUMABLE
}

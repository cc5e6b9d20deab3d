/*
 * A product, given as the list of its plans.
 */
package io.fenteno.models

internal data class PLYProduct(val plans: List<PLYPlan>)

/*
 * Mutable holder for one button's pending React props, all null until set.
 */
package com.evmerex

data class EvmerexButtonData(
  var productId: String? = null,
  var user: String? = null,
  var logoResName: String? = null,
  var title: String? = null,
  var titleColor: Int? = null,
  var iconResName: String? = null
)

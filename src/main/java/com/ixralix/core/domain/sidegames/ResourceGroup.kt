package com.ixralix.core.domain.sidegames

/**
 * A resource group. Ladder groups are tiered lines; parallel groups are
 * flat sets of kinds.
 *
 * @property displayName human group name.
 * @property shape ladder vs parallel.
 * @property nameSuffix trailing text for labels, empty by default.
 */
enum class ResourceGroup(
  val displayName: String,
  val shape: GroupShape,
  val nameSuffix: String = "",
) {
  /**
   * Only ORE and BAR carry a suffix; every other group keeps the empty default.
   */
  ORE("Ore", GroupShape.LADDER, nameSuffix = " Ore"),
  COAL("Coal", GroupShape.LADDER),
  WOOD("Wood", GroupShape.LADDER),
  HERB("Herb", GroupShape.PARALLEL),
  PRODUCE("Produce", GroupShape.PARALLEL),
  CROP("Crop", GroupShape.PARALLEL),
  BAIT("Bait", GroupShape.LADDER),
  FISH("Fish", GroupShape.PARALLEL),
  MATERIAL("Material", GroupShape.LADDER),
  GEM("Gem", GroupShape.LADDER),
  BAR("Bar", GroupShape.LADDER, nameSuffix = " Bar"),
  MEAL("Meal", GroupShape.LADDER);

  /**
   * True for HERB, PRODUCE, CROP and FISH; all other groups are ladders.
   */
  val isParallel: Boolean get() = shape == GroupShape.PARALLEL
}

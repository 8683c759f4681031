/*
 * Exposes a collectible's passive skill under the name shrine; it is null when there is none.
 */
package com.ixralix.core.domain.model

val CollectibleDef.shrine: PassiveSkillDef?
    get() = passiveSkill

package animation

import androidx.dynamicanimation.animation.DynamicAnimation

/** One spring animation of a view property: from startValue to finalValue. */
data class SpringAnimationConfig(
    val property: DynamicAnimation.ViewProperty,
    val startValue: Float,
    val finalValue: Float,
    val stiffness: Float,
    val dampingRatio: Float
)

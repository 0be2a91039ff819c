/*
 * Lists the tutorial steps in order, each with the string resource of its message.
 */
package ui.dialogs

import androidx.annotation.StringRes
import com.bridano.lorvirio.R

enum class TutorialStep(private val rawValue: Int, @StringRes val titleRes: Int) {
    STEP_1(0, R.string.dialog_tutorial_message_1), STEP_2(1, R.string.dialog_tutorial_message_2), STEP_3(2, R.string.dialog_tutorial_message_3);
}

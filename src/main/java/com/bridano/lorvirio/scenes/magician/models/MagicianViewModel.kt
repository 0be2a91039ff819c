/*
 * Gives each magician step its own observable slot, holding the image row chosen for that step.
 */
package com.bridano.lorvirio.scenes.magician.models

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class MagicianViewModel : ViewModel() {
    val step1Data = MutableLiveData<ThemeRow.ImageThemeRow>()
    val step2Data = MutableLiveData<ThemeRow.ImageThemeRow>()
    val step3Data = MutableLiveData<ThemeRow.ImageThemeRow>()
}
